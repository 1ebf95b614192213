/*
 * Delivers the results of CloudDetailActivity's background work on the handler's thread. The
 * activity is held only through a weak reference, so a message that arrives after the activity is
 * gone is dropped. Otherwise any progress dialog still showing is cancelled first, and msg.what
 * then picks the view to show; code 13 is the one CloudDetailCheckRunnable sends.
 */
package com.cloud.intecept;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class CloudDetailHandler extends Handler {
	private final WeakReference<CloudDetailActivity> activityRef;

	public CloudDetailHandler(CloudDetailActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		CloudDetailActivity activity = activityRef.get();
		if (activity != null) {
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.cancel();
			}
			switch (msg.what) {
				case R.id.block:
					activity.returnToMain();
					break;
				case R.id.favorite:
					activity.setResultOk();
					// CloudDetailCheckRunnable set isIntercepted, so an intercepted number is
					// offered the cancel dialog and any other number the restore dialog.
					if (activity.isIntercepted)
						activity.showCancelDialog();
					else {
						activity.showRestoreDialog();
					}
					break;
				case 13:
					activity.showBlacklistDetail();
					break;
				case 11:
					activity.showDefaultDetail();
					break;
				case 12:
					activity.showDefaultDetail();
					// Code 12 shows the same default detail as code 11, plus a short toast.
					Toast.makeText(activity, "\u83b7\u53d6\u516c\u53f8\u4fe1\u606f\u9700\u8054\u7f51", Toast.LENGTH_SHORT)
						.show();
					break;
				case 10:
					activity.showCloudDetail();
			}
		}
	}
}
