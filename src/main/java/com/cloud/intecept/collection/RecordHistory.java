/*
 * Keeps one intercept record per number in a static list shared across the app, ordered newest
 * first. merge folds a repeat into the stored record by counting it and perhaps moving it forward,
 * and sort restores DateComparator order over the whole list.
 */
package com.cloud.intecept.collection;

import com.cloud.intecept.firewall.service.DateComparator;
import com.cloud.intecept.history.InterceptRecord;

import java.util.Collections;
import java.util.LinkedList;

/**
 * The intercept records, one per number, newest first. The records panel removes items from the
 * list itself, so numbers are looked up in the list.
 */
public final class RecordHistory {
    private static LinkedList<InterceptRecord> records = new LinkedList<InterceptRecord>();
    private static DateComparator comparator = new DateComparator();

    public static LinkedList<InterceptRecord> getRecords() {
        return records;
    }

    public static InterceptRecord getRecord(int index) {
        return records.get(index);
    }

    public static int indexOf(InterceptRecord record) {
        return records.indexOf(record);
    }

    public static boolean contains(String number) {
        return find(number) != null;
    }

    /**
     * A new number goes first. A number already there is counted once more and takes the newer
     * time (company), moving to the front with it.
     */
    public static void merge(InterceptRecord record) {
        InterceptRecord old = find(record.getPhoneNum());
        if (old == null) {
            records.addFirst(record);
        } else {
            old.setCount(old.getCount() + 1);
            // Only when the comparator places the incoming record ahead of the stored one does the
            // stored record take its company value and move to the front. Example: stored count 2,
            // incoming record sorting after it: count becomes 3 and the position stays.
            if (comparator.compare(record, old) < 0) {
                old.setCompany(record.getCompany());
                records.remove(old);
                records.addFirst(old);
            }
        }
    }

    public static void sort() {
        Collections.sort(records, comparator);
    }

    public static void clear() {
        records.clear();
    }

    /**
     * Linear scan by number; returns the first match, or null.
     */
    private static InterceptRecord find(String number) {
        for (InterceptRecord record : records) {
            if (record.getPhoneNum().equals(number)) {
                return record;
            }
        }
        return null;
    }
}
