/*
 * Reacts to changes in the observed content by pruning RecordQueue for Main, then asking Main's
 * handler for a full refresh with message 2.
 */
package com.cloud.intecept;

import android.database.ContentObserver;

import com.cloud.intecept.collection.RecordQueue;

import java.lang.ref.WeakReference;

final class MainContentObserver extends ContentObserver {
	private WeakReference<Main> mainRef;

	public MainContentObserver(Main main) {
		// With a null handler, onChange runs on whatever thread delivers the notification, so the
		// UI refresh is routed through Main's handler.
		super(null);
		mainRef = new WeakReference<>(main);
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Main main = mainRef.get();
		if (main != null) {
			RecordQueue.removeKnown(main);
			if (main.handler != null)
				main.handler.obtainMessage(2).sendToTarget();
		}
	}
}
