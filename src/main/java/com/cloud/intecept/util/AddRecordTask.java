/*
 * Adds a number to the white list in the main store and, when backupEnabled is set, also in the
 * backup store.
 */
package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.history.InterceptRecord;

final class AddRecordTask implements Runnable {
    final BlockDao dao;
    final String number;
    final InterceptRecord record;
    final String remark;

    AddRecordTask(BlockDao dao, String number, InterceptRecord record) {
        this.dao = dao;
        this.number = number;
        this.record = record;
        this.remark = null;
    }

    @Override
    public void run() {
        dao.addWhite(number, record.getRegion(), null,
                record.getGroup(), remark);
        if (AppConfig.backupEnabled) {
            BackupDatabase database = new BackupDatabase();

            // The backup copy is keyed on the record's own phone number and carries its type,
            // while the main store got the constructor's number and a null type.
            database.addWhite(record.getPhoneNum(), record.getRegion(),
                    record.getType(), record.getGroup(), remark);
        }
    }
}
