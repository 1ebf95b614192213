/*
 * Phone-number helpers built on Android content providers and a bundled SQLite attribution
 * database. Contact lookups read both the phone contacts provider and the SIM provider (icc/adn),
 * and call-log reads take incoming and missed calls only. getLocation sends mobile and landline
 * numbers to two synchronized queries. Each opens the database file, extracting it through
 * AppSetup first when absent, and shares queryLocation to turn the first matching row into a place
 * name. syncCallLog ties these together: it reads the call log, drops known numbers, attaches area
 * and location, and rebuilds RecordQueue.
 */
package com.cloud.intecept.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.history.InterceptRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class PhoneInfo {

    /**
     * Both sources are always queried; the contacts result wins, and the SIM result is used only
     * when the contacts result is null.
     */
    public static String findContactName(Context context, String phoneNumber) {
        String name1 = queryContactName(context, phoneNumber, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        String name2 = queryContactName(context, phoneNumber, Uri.parse("content://icc/adn"));
        return name1 != null ? name1 : name2;
    }

    private static String queryContactName(Context context, String phoneNumber, Uri uri) {
        String contactName = null;
        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            Logger.log("resolver为空");
            return contactName;
        }
        try {
            // data1 is compared exactly with the number as given, so a stored form with spaces or
            // a prefix does not match a bare number.
            cursor = resolver.query(uri, null, "data1=?",
                    new String[]{
                            phoneNumber
                    }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.log("cursor is null " + (cursor == null));
                if (cursor != null) {
                    Logger.log("cursor move " + cursor.moveToFirst());
                }
                return null;
            } else {
                Logger.log("查到号码");
                // Only the first matching row's display_name is used.
                contactName = cursor.getString(cursor.getColumnIndex("display_name"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }

    // Returns "province city", or only the city when both are the same; closes the database after a hit
    private static String queryLocation(SQLiteDatabase db, String sql, String selectArg) {
        String zone = null;

        Cursor cursor = db.rawQuery(sql, new String[]{
                selectArg
        });
        // Only the first row is read. With no row, the cursor is closed, null is returned and
        // closing the database is left to the caller.
        if (cursor.moveToNext()) {
            try {
                zone = cursor.getString(cursor.getColumnIndexOrThrow("_city"));
                String province = cursor.getString(cursor.getColumnIndexOrThrow("_province"));
                cursor.close();
                if (!province.equals(zone)) {
                    return province + " " + zone;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            }
        }
        cursor.close();
        return zone;
    }

    public static String digitsOnly(String s) {
        // Removes every non-digit, e.g. "+1 (555) 010" becomes "1555010"; a null input throws from
        // the matcher.
        return Pattern.compile("[^0-9]").matcher(s).replaceAll("").trim();
    }

    public static HashMap<String, String> loadContactMap(Context context) {
        HashMap<String, String> contacts = new HashMap<String, String>();
        // The SIM map is merged second, so for a number present in both, the SIM name replaces the
        // contacts name.
        contacts.putAll(loadContactMapFrom(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
        contacts.putAll(loadContactMapFrom(context, Uri.parse("content://icc/adn")));
        return contacts;
    }

    private static HashMap<String, String> loadContactMapFrom(Context context, Uri uri) {
        HashMap<String, String> contacts = new HashMap<String, String>();
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            Cursor cursor = null;
            try {
                // Keys go through normalizeNumber; empty numbers are skipped, and a later row with
                // the same normalized number replaces the earlier name.
                cursor = cr.query(uri, new String[]{"data1", "display_name"}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(0);
                        Logger.log(number);
                        if (!TextUtils.isEmpty(number)) {
                            String name = cursor.getString(1);
                            contacts.put(normalizeNumber(number), name);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contacts;
    }

    public static String getCallTime(Context context, String phoneNumber) {
        String callTime = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            try {
                // Only incoming and missed calls (CallLog types 1 and 3) with an exact number
                // match are read, newest first, so the first row is the latest call.
                cursor = resolver.query(CallLog.Calls.CONTENT_URI, null,
                        "(type='1' OR type='3') AND number=?",
                        new String[]{String.valueOf(phoneNumber)}, "date DESC");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("date");
                    long dateMillis = cursor.getLong(columnIndex);
                    // Formats the epoch millis in the default time zone as yyyy-MM-dd HH:mm:ss;
                    // with no matching call the result stays null.
                    callTime = format.format(dateMillis);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return callTime;
    }

    public static String normalizeNumber(String number) {
        String res = null;
        if (number != null) {
            String numStr = null;
            // Every entry in CODES is tried without stopping early, so when several prefixes
            // match, the last match in array order decides what is cut.
            for (int i = 0; i < CountryCodes.CODES.length; i++) {
                if (number.startsWith("+" + CountryCodes.CODES[i])) {
                    // Only the leading prefix is cut; the same digits later in the number stay.
                    numStr = number.substring(("+" + CountryCodes.CODES[i]).length());
                } else if (number.startsWith("00" + CountryCodes.CODES[i])) {
                    numStr = number.substring(("00" + CountryCodes.CODES[i]).length());
                }
            }
            // With a prefix cut, only the rest is reduced to digits; with none, the whole number
            // is, so an unmatched "+..." number just loses its non-digits.
            if (numStr != null) {
                numStr = PhoneInfo.digitsOnly(numStr).trim();
                res = numStr;
            } else {
                numStr = PhoneInfo.digitsOnly(number).trim();
                res = numStr;
            }
        }
        return res;
    }

    public static HashMap<String, String> loadNumberLocations(Context context) {
        HashMap<String, String> locations = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            // Each asset line is split on commas, with the first field as key and the second as
            // value; a repeated key keeps the last line's value.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("numbers.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                locations.put(parts[0], parts[1]);
            }
            return locations;
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null rather than an empty map; syncCallLog checks for that.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An 11-character number starting with "1" that AppSetup.hasMobilePrefix accepts goes to the
     * mobile tables. A number starting with "0" goes to the area-code table. Everything else gets
     * the unknown-location text. A null number throws.
     */
    public static String getLocation(Context context, String phoneNumber) {
        String area = null;
        // For example, "13800001111" (11 characters, leading 1) uses queryMobileLocation if
        // hasMobilePrefix agrees, "02012345678" uses queryAreaByPrefix, and "12345" gets the
        // unknown-location text.
        if (phoneNumber.startsWith("1") && (phoneNumber.length() == 11) && AppSetup.hasMobilePrefix(phoneNumber)) {
            area = queryMobileLocation(context, phoneNumber);
        } else if (phoneNumber.startsWith("0")) {
            area = queryAreaByPrefix(context, phoneNumber);
        } else {
            area = "未知归属地";
        }
        return area;
    }

    /**
     * True for a number that the strangers queue leaves out: a contact, a favourite, a listed or
     * intercepted number, or one for which checkBase is not 0.
     */
    public static boolean isKnownNumber(Context context, HashMap<String, String> contactMap, String number) {
        // Because || stops at the first true, the native checkBase call runs only when every
        // earlier check fails.
        return contactMap.containsKey(number) ||
                RecordIndex.containsKey(number) ||
                RecentRecords.containsKey(number) ||
                RecordHistory.contains(number) ||
                NativeHelpers.checkBase(number, DeviceInfo.getBasePath(context)) != 0;
    }

    public static void syncCallLog(Context context) {
        ArrayList<InterceptRecord> records = new ArrayList<InterceptRecord>();

        ArrayList<InterceptRecord> list = readCallLog(context);
        HashMap<String, String> contactMap = loadContactMap(context);
        HashMap<String, String> locationMap = loadNumberLocations(context);
        // A null list (no resolver or an empty call log) leaves RecordQueue untouched.
        if (list != null) {
            for (InterceptRecord record : list) {
                String number = record.getPhoneNum();
                if (number != null) {
                    if (isKnownNumber(context, contactMap, number))
                        continue;

                    String area = null;
                    if (locationMap != null) {
                        // area comes from numbers.txt and may stay null, while group always gets a
                        // value, either from getLocation or the unknown text.
                        area = locationMap.get(number);
                    }

                    String location = PhoneInfo.getLocation(context, number);
                    if (null == location) {
                        location = "未知归属地";
                    }

                    record.setRegion(area);
                    record.setGroup(location);
                    records.add(record);
                    RecordQueue.add(record);
                }
            }
            // clear discards the old queue, including the adds made in the loop above; the
            // collected records are then added again and sorted.
            RecordQueue.clear();

            for (InterceptRecord record : records) {
                RecordQueue.add(record);
            }
            RecordQueue.sort();
        }
    }

    private static ArrayList<InterceptRecord> readCallLog(Context context) {
        ArrayList<InterceptRecord> records = new ArrayList<InterceptRecord>();
        // logMap only tracks numbers already seen; since rows come newest first, each number keeps
        // its latest call.
        HashMap logMap = new HashMap();

        ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return null;

        Cursor cursor = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cursor = cr.query(CallLog.Calls.CONTENT_URI, null,
                    "type='1' OR type='3'", null, "date DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndexOrThrow("number");
                    // A row with a null number normalizes to null, so one record with a null
                    // number may be added; syncCallLog skips it.
                    String number = normalizeNumber(cursor.getString(index));
                    index = cursor.getColumnIndexOrThrow("date");
                    long date = cursor.getLong(index);
                    // A zero date is replaced with the current time.
                    if (date == 0) {
                        date = System.currentTimeMillis();
                    }

                    if (!logMap.containsKey(number)) {
                        logMap.put(number, null);
                        records.add(new InterceptRecord(null, number,
                                format.format(new Date(date)), null, 0, null, null, null));
                    }
                }
            } else {
                // An empty or missing cursor returns null rather than an empty list.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    public static void openInsertContact(Context context, String number) {
        Uri uri = Uri.parse("content://com.android.contacts");
        // Opens the system insert-contact screen with the number prefilled; FLAG_ACTIVITY_NEW_TASK
        // lets a non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(uri, "contacts"));
        intent.putExtra("phone", number);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Both database queries are static synchronized on PhoneInfo, so only one of them opens the
     * file at a time.
     */
    private static synchronized String queryAreaByPrefix(Context context, String phoneNumber) {
        String prefix = null;
        // The prefix is three characters for 010 and 02x, five for a 00 number, and four
        // otherwise: "02012345678" gives "020" and "07551234567" gives "0755". A number shorter
        // than its prefix throws StringIndexOutOfBoundsException.
        if (phoneNumber.startsWith("010") ||
                phoneNumber.startsWith("02")) {
            prefix = phoneNumber.substring(0, 3);
        } else if (phoneNumber.startsWith("00")) {
            prefix = phoneNumber.substring(0, 5);
        } else {
            prefix = phoneNumber.substring(0, 4);
        }

        File file = new File("/data/data/com.cloud.intecept/databases/db");
        if (!file.exists()) {
            AppSetup.extractAttributionDb(context);
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.cloud.intecept/databases/db",
                null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String sql = "select province._province as _province,city._city as _city from province,city,post where post._pro_link = province._id and city._id = post._city_link and post._post = ?";
        String location = null;

        try {
            // There is no catch here, so a query error reaches getLocation's caller;
            // queryMobileLocation instead maps errors to the unknown text.
            location = queryLocation(db, sql, prefix);
        } finally {
            if (db != null)
                db.close();
        }
        return location;
    }

    private static synchronized String queryMobileLocation(Context context, String phoneNumber) {
        String location = null;
        // For example, "13812345678" gives table "tab138" and lookup key "1234".
        String prefix = phoneNumber.substring(0, 3);
        String segment = phoneNumber.substring(3, 7);
        String tab = "tab" + prefix;

        File file = new File("/data/data/com.cloud.intecept/databases/db");
        if (!file.exists()) {
            AppSetup.extractAttributionDb(context);
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.cloud.intecept/databases/db",
                null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The table name is built from the number's first three characters; a missing table
        // throws, and the catch below turns that into the unknown-location text.
        String sql = "select province._province as _province,city._city as _city from province,city,"
                + tab + " where "
                + tab + "._pro_link = province._id and city._id = "
                + tab + "._city_link and " + tab + "._number = ?";

        try {
            location = queryLocation(db, sql, segment);
        } catch (Exception e) {
            location = "未知归属地";
        } finally {
            if (db != null)
                db.close();
        }
        return location;
    }
}
