package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * The record's time from reportBlocked fills the same addBlack slot that IncomingCallTask fills
 * with the time, and the type is null.
 */
final class ReportBlockTask implements Runnable {
    final BlockDao dao;
    final String number;
    final String time;
    final String location;

    ReportBlockTask(BlockDao dao, String number, String time, String location) {
        this.dao = dao;
        this.number = number;
        this.time = time;
        this.location = location;
    }

    @Override
    public void run() {
        dao.addBlack(number, time, null, location);
        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.addBlack(number, time, null, location);
        }
    }
}
