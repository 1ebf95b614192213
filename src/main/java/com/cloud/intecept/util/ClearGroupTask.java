/*
 * Deletes one white-list group as a Runnable: first through BlockDao, then from a new
 * BackupDatabase as well when backups are on.
 */
package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;

/**
 * group holds the type that handleIncoming passes in. Every white entry of that group is
 * deleted, and the backup store is also updated when backupEnabled is set.
 */
final class ClearGroupTask implements Runnable {
    final BlockDao dao;
    final String group;

    ClearGroupTask(BlockDao dao, String group) {
        this.dao = dao;
        this.group = group;
    }

    @Override
    public void run() {
        dao.deleteWhiteByGroup(group);
        // The flag is read when the task runs, not when it is created.
        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            database.removeWhiteByGroup(group);
        }
    }
}
