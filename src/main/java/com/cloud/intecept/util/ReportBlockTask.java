package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * name carries the record's time from reportBlocked. It fills the same addBlack slot that
 * IncomingCallTask fills with the time, and the type is null.
 */
final class ReportBlockTask implements Runnable {
    final BlockDao listener;
    final String number;
    final String name;
    final String location;

    ReportBlockTask(BlockDao listener, String number, String name, String location) {
        this.listener = listener;
        this.number = number;
        this.name = name;
        this.location = location;
    }

    @Override
    public void run() {
        listener.addBlack(number, name, null, location);
        if (AppConfig.firewallEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.addBlack(number, name, null, location);
        }
    }
}
