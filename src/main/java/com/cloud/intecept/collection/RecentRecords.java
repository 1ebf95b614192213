/*
 * Holds the personal blacklist in two static structures shared by the whole process: an ordered
 * list for display and index access, and a hash set for quick number checks. Code that changes one
 * must also change the other, or containsKey and the list disagree.
 */
package com.cloud.intecept.collection;

import com.cloud.intecept.history.InterceptRecord;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * The personal blacklist. The black panel holds the list itself and adds or removes records in it,
 * so the set of numbers is kept beside it and putKey and remove keep the two in step.
 */
public final class RecentRecords {
    private static LinkedList<InterceptRecord> records = new LinkedList<InterceptRecord>();
    /**
     * Number lookup set, which the panel's direct list edits do not touch; putKey and remove bring
     * it back in step.
     */
    private static HashSet<String> keys = new HashSet<String>();

    public static LinkedList<InterceptRecord> getRecords() {
        return records;
    }

    public static void add(InterceptRecord record) {
        records.add(record);
        keys.add(record.getPhoneNum());
    }

    /**
     * Adds only the number; the record is already in the list through the panel.
     */
    public static void putKey(String number) {
        keys.add(number);
    }

    public static boolean containsKey(String number) {
        return keys.contains(number);
    }

    public static InterceptRecord getRecord(int index) {
        return records.get(index);
    }

    public static String getKey(int index) {
        return records.get(index).getPhoneNum();
    }

    /**
     * Returns the listed record with this number, or null.
     */
    public static InterceptRecord findRecord(String number) {
        // Linear scan; the first record with an equal number wins, so with duplicates only the
        // earliest is found.
        for (InterceptRecord record : records) {
            if (number.equals(record.getPhoneNum())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Drops the number, and its record too when the panel has not removed it already.
     */
    public static void remove(String number) {
        keys.remove(number);
        // When findRecord returns null, LinkedList.remove(null) matches nothing and the list stays
        // as it was.
        records.remove(findRecord(number));
    }

    public static boolean isEmpty() {
        return records.isEmpty();
    }

    public static int size() {
        return records.size();
    }

    public static void clear() {
        records.clear();
        keys.clear();
    }
}
