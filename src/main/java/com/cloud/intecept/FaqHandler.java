/*
 * Appends each FAQ line posted by FaqLoadRunnable to the activity's text view, dropping it once
 * the activity or the view is gone.
 */
package com.cloud.intecept;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;

import java.lang.ref.WeakReference;

final class FaqHandler extends Handler {
	private final WeakReference<FaqActivity> activityRef;

	public FaqHandler(FaqActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		FaqActivity activity = activityRef.get();
		if (activity != null && activity.contentView != null) {
			activity.contentView.append((SpannableString)msg.obj);
			// Question lines (what 0) are followed by one blank line and answer lines (what 1) by
			// two. Any other line (what 2) gets no line break, so the next appended line runs
			// straight on from it.
			switch (msg.what) {
			case 0:
				activity.contentView.append("\r\n\r\n");
				break;
			case 1:
				activity.contentView.append("\r\n\r\n\r\n");
			}
		}
	}
}
