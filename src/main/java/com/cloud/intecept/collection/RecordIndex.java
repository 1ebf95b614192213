/*
 * Two static views of the favourites shared across the app: an ordered list for the panel and a
 * number-to-record map for lookups. Changes go through both, so containsKey, getGroup and getType
 * see the records the panel shows.
 */
package com.cloud.intecept.collection;

import com.cloud.intecept.history.InterceptRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The favourites (white list), listed for the favourites panel and looked up by number.
 */
public final class RecordIndex {
    private static LinkedList<InterceptRecord> records = new LinkedList<InterceptRecord>();
    private static HashMap<String, InterceptRecord> map = new HashMap<String, InterceptRecord>();

    public static LinkedList<InterceptRecord> getRecords() {
        return records;
    }

    public static void add(InterceptRecord record) {
        records.add(record);
        // A repeated number replaces the map entry but leaves the earlier record in the list, so
        // the list can hold two records for one number.
        map.put(record.getPhoneNum(), record);
    }

    public static void addFirst(InterceptRecord record) {
        records.addFirst(record);
        map.put(record.getPhoneNum(), record);
    }

    public static boolean containsKey(String number) {
        return map.containsKey(number);
    }

    public static InterceptRecord getRecord(int index) {
        return records.get(index);
    }

    /**
     * The group of the record with this number.
     */
    public static String getGroup(String number) {
        // The number must be present: map.get gives null for an unknown one and the call on it
        // then throws NullPointerException.
        return map.get(number).getGroup();
    }

    /**
     * The type of the record with this number.
     */
    public static String getType(String number) {
        return map.get(number).getType();
    }

    /**
     * Drops the number, and its record too when the panel has not removed it already.
     */
    public static void remove(String number) {
        // map.remove returns the record it dropped, or null; the list then removes that exact
        // record, or nothing.
        records.remove(map.remove(number));
    }

    /**
     * Drops every record of this type.
     */
    public static void removeByGroup(String type) {
        Iterator<InterceptRecord> iter = records.iterator();
        while (iter.hasNext()) {
            InterceptRecord record = iter.next();
            if (type.equals(record.getType())) {
                // Removing through the iterator keeps the traversal valid; the map entry goes with
                // it.
                iter.remove();
                map.remove(record.getPhoneNum());
            }
        }
    }

    public static boolean isEmpty() {
        return records.isEmpty();
    }

    public static int size() {
        return records.size();
    }

    public static void clear() {
        records.clear();
        map.clear();
    }
}
