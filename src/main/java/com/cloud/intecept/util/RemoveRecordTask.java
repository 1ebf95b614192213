package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * Deletes the number from the black list in the main store, and also in the backup store when
 * firewallEnabled is set.
 */
final class RemoveRecordTask implements Runnable {
    final BlockDao listener;
    final String number;

    RemoveRecordTask(BlockDao listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    @Override
    public void run() {
        listener.deleteBlack(number);
        if (AppConfig.firewallEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.removeBlack(number);
        }
    }
}
