package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * The field named number holds the type that handleIncoming passes in. Every white entry of that
 * group is deleted, and the backup store is also updated when firewallEnabled is set.
 */
final class NumberReportTask implements Runnable {
    final BlockDao listener;
    final String number;

    NumberReportTask(BlockDao listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    @Override
    public void run() {
        listener.deleteWhiteByGroup(number);
        if (AppConfig.firewallEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.removeWhiteByGroup(number);
        }
    }
}
