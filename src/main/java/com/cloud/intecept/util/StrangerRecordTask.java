/*
 * Builds a stranger intercept record for a reported number and fills its location either fresh or
 * from a recent intercept. It then merges the record into RecordHistory, broadcasts the change,
 * saves it to the store and, when cacheEnabled is set, reports the action.
 * FirewallActions.reportBlock runs it on the executor.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.content.Intent;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.history.InterceptRecord;

import java.util.Date;
import java.util.HashMap;

final class StrangerRecordTask implements Runnable {
    final String number;
    final Context context;
    final BlockDao dao;
    final String mode;

    StrangerRecordTask(String number, Context context, BlockDao dao, String mode) {
        this.number = number;
        this.context = context;
        this.dao = dao;
        this.mode = mode;
    }

    @Override
    public void run() {
        // 获取号码的类型信息
        String basePath = DeviceInfo.getBasePath(context);
        String group = NativeHelpers.getGroup(number, basePath);
        InterceptRecord record = new InterceptRecord(IdGenerator.generateId(), number,
                BlockDao.dateTimeFormat.format(new Date()), null,
                1, group, null, null);

        // 尝试从最近拦截记录中查找相关号码记录
        InterceptRecord recent = RecentRecords.findRecord(number);
        // With no recent intercept, the area comes from numbers.txt and the group from
        // getLocation. Otherwise the recent record's group and time replace the fresh ones, so the
        // new record keeps the earlier time.
        if (recent == null) {
            // 获取号码的地区信息
            HashMap<String, String> locations = PhoneInfo.loadNumberLocations(context);
            String area = locations.get(number);
            String location = PhoneInfo.getLocation(context, number);

            record.setRegion(area);
            record.setGroup(location);
        } else {
            record.setGroup(recent.getGroup());
            record.setTime(recent.getTime());
        }

        RecordHistory.merge(record);

        // The broadcast goes out before insertOrUpdateIntercept, so a receiver that reads the
        // store right away may not find the record yet.
        context.sendBroadcast(new Intent("com.cloud.intecept.stranger_changed"));

        dao.insertOrUpdateIntercept(record);

        // The asset is read a second time here. The action is reported (cached when that fails)
        // only for numbers absent from numbers.txt.
        if (AppConfig.cacheEnabled
                && !PhoneInfo.loadNumberLocations(context).containsKey(number)) {
            Logger.log("提交拦截动作");
            ActionReporter.reportAction(context, number, mode);
        }
    }
}
