/*
 * Watches a content URI registered elsewhere; on each change it removes known numbers from
 * RecordQueue and then broadcasts that the stranger list changed.
 */
package com.cloud.intecept.firewall.service;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import com.cloud.intecept.collection.RecordQueue;

public final class StrangerObserver extends ContentObserver {
	private Context context;
	
	public StrangerObserver(Context context) {
		// No Handler is passed, so onChange is not posted to a particular looper.
		super(null);
		this.context = context;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// The queue is pruned before the broadcast, so receivers read the updated list.
		RecordQueue.removeKnown(context);
		context.sendBroadcast(new Intent("com.cloud.intecept.stranger_changed"));
	}
}
