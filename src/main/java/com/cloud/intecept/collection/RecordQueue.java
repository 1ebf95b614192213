/*
 * Holds the call-log strangers in one static list with no separate index, so every lookup by
 * number scans the list. removeKnown prunes numbers that have since become known using the same
 * check as the call-log sync, and sort orders them by DateComparator.
 */
package com.cloud.intecept.collection;

import android.content.Context;

import com.cloud.intecept.firewall.service.DateComparator;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.PhoneInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The strangers from the call log (company holds the call time), listed for the strangers panel.
 */
public final class RecordQueue {
    private static LinkedList<InterceptRecord> records = new LinkedList<InterceptRecord>();

    public static LinkedList<InterceptRecord> getRecords() {
        return records;
    }

    public static void add(InterceptRecord record) {
        records.add(record);
    }

    public static InterceptRecord getRecord(int index) {
        return records.get(index);
    }

    public static void remove(String number) {
        // The removed record is discarded.
        removeAndGetValue(number);
    }

    /**
     * Removes the record with this number and returns it, or null when there is none.
     */
    public static InterceptRecord removeAndGetValue(String number) {
        Iterator<InterceptRecord> iter = records.iterator();
        while (iter.hasNext()) {
            InterceptRecord record = iter.next();
            // Only the first record with this number is removed; later duplicates stay.
            if (record.getPhoneNum().equals(number)) {
                iter.remove();
                return record;
            }
        }
        return null;
    }

    /**
     * Drops the numbers that PhoneInfo.syncCallLog would now skip (PhoneInfo.isKnownNumber).
     */
    public static void removeKnown(Context context) {
        // Contacts are loaded once and reused for every number rather than once per record.
        HashMap<String, String> contactMap = PhoneInfo.loadContactMap(context);
        Iterator<InterceptRecord> iter = records.iterator();
        while (iter.hasNext()) {
            if (PhoneInfo.isKnownNumber(context, contactMap, iter.next().getPhoneNum())) {
                // Removal must go through the iterator; removing through the list during the loop
                // would throw ConcurrentModificationException.
                iter.remove();
            }
        }
    }

    /**
     * Newest call first.
     */
    public static void sort() {
        Collections.sort(records, new DateComparator());
    }

    public static void clear() {
        records.clear();
    }
}
