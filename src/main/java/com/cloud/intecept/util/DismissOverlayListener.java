/*
 * Click handler that removes the clicked view from its WindowManager and recycles the bitmap of
 * the given ImageView. The parent check turns any later click into a no-op once the view is
 * detached.
 */
package com.cloud.intecept.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class DismissOverlayListener implements View.OnClickListener {
	final WindowManager windowManager;
	final ImageView imageView;

	DismissOverlayListener(WindowManager wm, ImageView imageView) {
		this.windowManager = wm;
		this.imageView = imageView;
	}

	@Override
	public final void onClick(View v) {
		if (v.getParent() != null) {
			windowManager.removeView(v);
			// The drawable must be a BitmapDrawable, which setImageBitmap in
			// ViewUtil.setScaledImage provides.
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bitmap = drawable.getBitmap();
            bitmap.recycle();
		}
	}
}
