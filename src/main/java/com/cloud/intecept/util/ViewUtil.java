/*
 * Helpers for screen metrics, a loading dialog, bitmap backgrounds and images, and red
 * highlighting of a spam label. The metric getters cast the Context to Activity, so they and
 * setScaledImage need an Activity. recycleBackground expects a BitmapDrawable background of the
 * kind that setBackgroundImage installs.
 */
package com.cloud.intecept.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.intecept.R;

public final class ViewUtil {

	public static int getScreenHeight(Context ctx) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	public static int getScreenWidth(Context ctx) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}
	
	public static float getScreenDensity(Context ctx) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.density;
	}

	public static AlertDialog showLoadingDialog(Context ctx, String message) {
		LayoutInflater layoutInflater = LayoutInflater.from(ctx);
		LinearLayout loadingLL = (LinearLayout) layoutInflater.inflate(R.layout.loading_dialog, null);
		TextView messageView = loadingLL.findViewById(R.id.loading_dialog_msg);
		if (message != null) {
			messageView.setText(message);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(loadingLL);
		// show() both creates and displays the dialog; the returned dialog is what the caller
		// dismisses later.
		return builder.show();
	}

	public static void setBackgroundImage(Context ctx, View v, int drawableId) {
		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), drawableId);
		BitmapDrawable d = new BitmapDrawable(bm);
		if (v != null) {
			v.setBackgroundDrawable(d);
		}
	}
	
	public static void setScaledImage(Context ctx, ImageView imgView, int drawableId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Integer division picks the downsampling factor. A 480 px high screen gives 2, halving
		// width and height. Any screen taller than 960 px gives 0, which BitmapFactory treats like
		// 1.
		int inSampleSize = (960 / getScreenHeight(ctx));
		if (inSampleSize < 0) {
			inSampleSize = 1;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawableId, options);
		imgView.setImageBitmap(bitmap);
	}
	
	public static void recycleBackground(View v) {
		if (v != null) {
			Drawable d = v.getBackground();
			d.setCallback(null);
			// The view must have a background and it must be a BitmapDrawable, such as one set by
			// setBackgroundImage.
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap b = bd.getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
				System.gc();
			}
		}
	}
	
	public static void highlightSpamKeywords(String content, TextView tv) {
		String keywords[] = new String[] { "推销", "诈骗", "骚扰", "诈骗或骚扰",
				"其他", "私有拦截" };
		SpannableString sp = new SpannableString(content);

		// Keywords are tried in array order and only the first one found is coloured before the
		// loop stops. Text containing "诈骗或骚扰" therefore matches "诈骗" first and only those two
		// characters turn red. The last keyword colours four characters to match its length.
		for (int i = 0; i < keywords.length; i++) {
			int start = content.indexOf(keywords[i]);
			if (start >= 0) {
				if (i == 5) {
					sp.setSpan(new ForegroundColorSpan(Color.RED), start, start + 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new ForegroundColorSpan(Color.RED), start, start + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				tv.setText(sp);

				break;
			} else {
				// Set on each miss so the view shows plain text when no keyword occurs.
				tv.setText(content);
			}
		}
	}

}
