/*
 * Wraps one BlockDao.deleteIntercept call with its row id, so the deletion can be queued as a
 * Runnable.
 */
package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BlockDao;

/**
 * Receives the record id from recordStranger and deletes that intercept row.
 */
final class DeleteInterceptTask implements Runnable {
    final BlockDao dao;
    final String id;

    DeleteInterceptTask(BlockDao dao, String id) {
        this.dao = dao;
        this.id = id;
    }

    @Override
    public void run() {
        dao.deleteIntercept(id);
    }
}
