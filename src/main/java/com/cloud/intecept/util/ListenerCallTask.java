package com.cloud.intecept.util;

import com.cloud.intecept.firewall.service.BlockDao;

/**
 * Receives the record id from recordStranger and deletes that intercept row.
 */
final class ListenerCallTask implements Runnable {
    final BlockDao listener;
    final String number;

    ListenerCallTask(BlockDao listener, String number) {
        this.listener = listener;
        this.number = number;
    }

    @Override
    public void run() {
        listener.deleteIntercept(number);
    }
}
