/*
 * Background job for an unlisted incoming number. It fills a missing group from getLocation and
 * writes a black-list entry. When cloudEnabled is set it reports through reportResult, and when
 * backupEnabled is set it copies the entry to the backup store.
 */
package com.cloud.intecept.util;

import android.content.Context;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.history.InterceptRecord;

final class IncomingCallTask implements Runnable {
    final InterceptRecord record;
    final Context context;
    final BlockDao dao;

    IncomingCallTask(InterceptRecord record, Context context, BlockDao dao) {
        this.record = record;
        this.context = context;
        this.dao = dao;
    }

    @Override
    public void run() {
        if (record.getGroup() == null) {
            String location = PhoneInfo.getLocation(context, record.getPhoneNum());
            record.setGroup(location);
        }
        dao.addBlack(record.getPhoneNum(), record.getTime(),
                record.getType(), record.getGroup());
        // reportResult may do network work on this thread, so the backup write waits until it
        // returns.
        if (AppConfig.cloudEnabled) {
            FirewallActions.reportResult(context, dao,
                    record.getPhoneNum(), record.getTime());
        }

        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.addBlack(record.getPhoneNum(), record.getTime(),
                    record.getType(), record.getGroup());
        }
    }
}
