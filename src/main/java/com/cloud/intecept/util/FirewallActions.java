/*
 * Static entry points for call and intercept events. Most of them first update the in-memory
 * collections (RecentRecords, RecordQueue, RecordIndex) on the calling thread, then hand the store
 * write to a task on ThreadPool's executor, so memory changes before the store catches up.
 * handleIncoming sends a number to a white-list clear, a group clear or IncomingCallTask.
 * IncomingCallTask and PrivateBlockTask call back into reportResult, which uploads the number or
 * queues it with addUnupload.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.os.Handler;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.service.CloudApi;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.response.ResponseParser;

public final class FirewallActions {

    /**
     * The number is queued as a stranger only if updateCallTime accepts it; a DeleteInterceptTask
     * for the record's id runs either way.
     */
    public static void recordStranger(Context context, BlockDao dao, InterceptRecord record) {
        updateCallTime(context, record);
        String id = record.getId();
        ThreadPool.getExecutor().execute(new DeleteInterceptTask(dao, id));
    }

    public static void privateBlock(Context context, BlockDao dao, InterceptRecord record, Handler handler) {
        String number = record.getPhoneNum();
        // The number leaves RecordQueue and is put in RecentRecords before the background task
        // starts.
        RecordQueue.removeAndGetValue(number);
        RecentRecords.putKey(number);
        ThreadPool.getExecutor().execute(new PrivateBlockTask(context, number, record, handler, dao));
    }

    public static void reportBlock(Context context, BlockDao dao,
                                   String number, String mode) {
        ThreadPool.getExecutor().execute(new StrangerRecordTask(number, context, dao, mode));
    }

    public static void addWhite(BlockDao dao, InterceptRecord record) {
        String number = record.getPhoneNum();
        // The index entry is added before the store write, so RecordIndex lookups see the number
        // at once.
        RecordIndex.addFirst(record);
        ThreadPool.getExecutor().execute(new AddRecordTask(dao, number, record));
    }

    public static void handleIncoming(Context context, BlockDao dao, InterceptRecord record) {
        // Handled only when the number is not in RecentRecords and checkBase returns 0 or less;
        // otherwise the call is ignored.
        if (!RecentRecords.containsKey(record.getPhoneNum()) &&
                NativeHelpers.checkBase(record.getPhoneNum(), DeviceInfo.getBasePath(context)) <= 0) {
            RecentRecords.add(record);

            String number = record.getPhoneNum();
            // For an indexed number, a missing group is copied from the index. A null type clears
            // just this number, while a non-null type goes to removeByGroup and ClearGroupTask.
            if (RecordIndex.containsKey(number)) {
                if (record.getGroup() == null) {
                    record.setGroup(RecordIndex.getGroup(number));
                }
                String type = RecordIndex.getType(number);
                if (type == null) {
                    clearRecord(dao, record);
                } else {
                    RecordIndex.removeByGroup(type);
                    ThreadPool.getExecutor().execute(new ClearGroupTask(dao, type));
                }
            } else {
                ThreadPool.getExecutor().execute(new IncomingCallTask(record, context, dao));
            }
        }
    }

    public static void reportResult(Context context, BlockDao dao,
                                    String number, String time) {
        // Does nothing when cloudEnabled is off. With no network the number and time go straight
        // to addUnupload. Otherwise a null reply, a parse error or any result other than 1 or -1
        // queues them, and uploadPending runs after every online attempt.
        if (AppConfig.cloudEnabled) {
            if (!DeviceInfo.isNetworkAvailable(context)) {
                dao.addUnupload(number, time);
            } else {
                String userId = UserPrefs.getUserId(context);
                String response = CloudApi.reportNumber(context, userId, number, time);
                Logger.log("举报返回：" + response);

                boolean result = false;

                if (response != null) {
                    try {
                        // For example, a result of -1 gives abs 1 and counts as uploaded, while 0
                        // or 2 does not.
                        result = Math.abs(ResponseParser.parse(response).getInt("result")) == 1;
                    } catch (Exception e) {
                        // an unreadable reply counts as a failed upload
                    }
                }

                if (!result) {
                    dao.addUnupload(number, time);
                }
                dao.uploadPending();
            }
        }
    }

    public static void reportBlocked(BlockDao dao, InterceptRecord record) {
        String number = record.getPhoneNum();
        String time = record.getTime();
        String location = record.getGroup();
        RecentRecords.add(record);
        RecordQueue.removeAndGetValue(number);
        ThreadPool.getExecutor().execute(new ReportBlockTask(dao, number, time, location));
    }

    public static void removeRecord(Context context, BlockDao dao,
                                    InterceptRecord record) {
        String number = record.getPhoneNum();
        // The number leaves RecentRecords and may be requeued as a stranger; RemoveRecordTask then
        // deletes the black-list row.
        RecentRecords.remove(number);
        updateCallTime(context, record);
        ThreadPool.getExecutor().execute(new RemoveRecordTask(dao, number));
    }

    public static void clearRecord(BlockDao dao, InterceptRecord record) {
        String number = record.getPhoneNum();
        RecordIndex.remove(number);
        ThreadPool.getExecutor().execute(new ClearRecordTask(dao, number));
    }

    /**
     * A number enters RecordQueue only when the call log has an incoming or missed call for it, it
     * is not in RecordHistory and no contact name is found. The latest call time is stored with
     * setCompany, then the queue is re-sorted.
     */
    private static void updateCallTime(Context context, InterceptRecord record) {
        String number = record.getPhoneNum();
        String time = PhoneInfo.getCallTime(context, number);
        if (time != null && !RecordHistory.contains(number)
                && PhoneInfo.findContactName(context, number) == null) {
            record.setCompany(time);
            RecordQueue.add(record);
            RecordQueue.sort();
        }
    }
}
