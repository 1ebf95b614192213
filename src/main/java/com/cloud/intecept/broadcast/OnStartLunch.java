/*
 * When its broadcast arrives, reschedules the stored reminder alarm and starts FireWallService if
 * it is not already running.
 */
package com.cloud.intecept.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.util.UserPrefs;
import com.cloud.intecept.util.AppSetup;

public class OnStartLunch extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        //恢复上次设置的提醒闹钟
        long time = context.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).getLong("notifyTime", 0);
        // A stored time of 0 means there is no reminder. A time already past is cleared rather
        // than fired late.
        if (time > 0) {
            if (time > System.currentTimeMillis()) {
                Intent i = new Intent("com.cloud.intecept.notify_user");
                // Request code 3 with FLAG_ONE_SHOT gives a pending intent that fires the
                // notify_user broadcast once, waking the device at the stored wall-clock time.
                PendingIntent pi = PendingIntent.getBroadcast(context, 3, i, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, time, pi);
            } else {
                UserPrefs.clearNotifyTime(context);
            }
             
        }
        
        // Starting the service only when it is not running avoids a second start request.
        if (!AppSetup.isServiceRunning(context)) {
            Intent startService = new Intent(context, FireWallService.class);
            startService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(startService);
        }
    }

}
