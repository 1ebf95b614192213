package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * Deletes the number from the black list in the main store, and also in the backup store when
 * backupEnabled is set.
 */
final class RemoveRecordTask implements Runnable {
    final BlockDao dao;
    final String number;

    RemoveRecordTask(BlockDao dao, String number) {
        this.dao = dao;
        this.number = number;
    }

    @Override
    public void run() {
        dao.deleteBlack(number);
        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.removeBlack(number);
        }
    }
}
