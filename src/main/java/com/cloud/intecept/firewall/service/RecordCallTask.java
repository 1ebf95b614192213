/*
 * Stores a reported stranger call off the UI thread. It builds an InterceptRecord stamped with the
 * current local time and the number's location, takes the number out of RecordQueue and passes the
 * record to FirewallActions.handleIncoming with the service's firewall helper. It then broadcasts
 * a stranger-changed intent so receivers can refresh.
 */
package com.cloud.intecept.firewall.service;

import android.content.Intent;

import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.FirewallActions;
import com.cloud.intecept.util.PhoneInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

final class RecordCallTask implements Runnable {

    RecordCallTask(ActionClickListener actionClickListener, String category) {
        this.clickListener = actionClickListener;
        this.category = category;
    }
    
    @Override
    public void run() {
        // A new formatter per run, because SimpleDateFormat is not thread-safe and tasks may run
        // on different pool threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String location = PhoneInfo.getLocation(clickListener.service, clickListener.number);
        InterceptRecord record = new InterceptRecord(null, clickListener.number, format
                .format(new Date()), null, 0, null, location, category);
        RecordQueue.remove(clickListener.number);
        FirewallActions.handleIncoming(clickListener.service, clickListener.service.firewallHelper, record);
        clickListener.service.sendBroadcast(new Intent("com.cloud.intecept.stranger_changed"));
    }

    final ActionClickListener clickListener;
    
    final String category;
}
