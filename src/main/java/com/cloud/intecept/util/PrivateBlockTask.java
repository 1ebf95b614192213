/*
 * Background job for a private block. It resolves the number's location and stamps the record with
 * the "私有拦截" marker in place of a time, then posts the record to the handler. It then writes
 * black-list entries to the main store and, when enabled, the backup store, and reports to the
 * cloud with the same marker as the time.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.history.InterceptRecord;

final class PrivateBlockTask implements Runnable {
    final Context context;
    final String number;
    final InterceptRecord record;
    final Handler handler;
    final BlockDao dao;

    PrivateBlockTask(Context context, String number, InterceptRecord record, Handler handler, BlockDao dao) {
        this.context = context;
        this.number = number;
        this.record = record;
        this.handler = handler;
        this.dao = dao;
    }

    @Override
    public void run() {
        String location = PhoneInfo.getLocation(context, number);
        record.setGroup(location);
        record.setTime("私有拦截");
        if (handler != null) {
            // The handler receives message what 1 with the updated record before any store write,
            // so its thread may see the record before it is saved.
            Message msg = handler.obtainMessage(1, record);
            msg.sendToTarget();
        }
        dao.addBlack(number, "私有拦截", null, location);

        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.addBlack(number, "私有拦截", null, location);
        }
        if (AppConfig.cloudEnabled) {
            FirewallActions.reportResult(context, dao, number, "私有拦截");
        }
    }
}
