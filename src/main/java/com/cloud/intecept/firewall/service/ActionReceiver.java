/*
 * Dispatches the app's own broadcasts and the system call broadcasts to the owning
 * FireWallService, reading and changing its fields such as the telephony manager, window manager,
 * toast view and database helper. Call-related actions show or hide the on-screen cover.
 * Scheduling actions start the countdown or queue an update on the shared thread pool. The notify
 * action posts a reminder that opens Main. The end-call action passes the blocked number to
 * FirewallActions for reporting.
 */
package com.cloud.intecept.firewall.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cloud.intecept.Main;
import com.cloud.intecept.R;
import com.cloud.intecept.util.AppConfig;
import com.cloud.intecept.util.FirewallActions;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.UserPrefs;

final class ActionReceiver extends BroadcastReceiver {
	final FireWallService service;
	
	ActionReceiver(FireWallService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Every branch compares the action string, so the receiver only does work for actions it
		// knows; any other action falls through with no effect.
		final String action = intent.getAction();
		if(action.equals("com.cloud.intecept.showpopup")) {
			String number = intent.getStringExtra("inteceptNum");
			// The number comes from the "inteceptNum" extra and may be null if the sender left it
			// out.
			FireWallService.showCallEndPopup(service, number);
		} else if(action.equals("com.cloud.intecept.task")) {
			Logger.log("任务到期");
		} else if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 拨打电话的时候执行该语句
			if(AppConfig.outgoingEnabled) {
				String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
				Logger.log("呼出号码" + number);
				// The cover is shown only while AppConfig.outgoingEnabled is set, so turning that
				// flag off stops covers for outgoing calls but still lets them be removed on idle.
				service.showCover(number);
			}
		} else if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) { 
			// The call state is read again from the service's TelephonyManager instead of from the
			// intent, and the cover is removed only once no call is ringing or active.
			if(service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) { 
				FireWallService.hideCover(service);
			} 
		} else if(action.equals("com.cloud.intecept.startcount")) {
			FireWallService.startCount(service);
		} else if (action.equals("com.cloud.intecept.update")) {
			// UpdateTask runs on the shared executor so that network and file work stays off the
			// main thread that runs onReceive.
			ThreadPool.getExecutor().execute(new UpdateTask(service));
		} else if (action.equals("com.cloud.intecept.notify_user")) {
			if(AppConfig.notifyEnabled) {
				// The stored notify time is cleared before the notification is built, and this
				// happens only when notifications are enabled.
				UserPrefs.clearNotifyTime(service);
				Notification notification = new Notification();
	            notification.icon = R.drawable.drawer_side;
	            notification.sound = null;
	            notification.vibrate = null;
	            notification.defaults =  Notification.DEFAULT_LIGHTS;
	            notification.flags |= Notification.FLAG_AUTO_CANCEL;
	            notification.when = System.currentTimeMillis();
	            notification.tickerText = "云端黑名单已经更新，“别烦我”时刻保护您的手机";
	            final Intent appIntent = new Intent(service, Main.class);
	            appIntent.putExtra("type", -1);
	            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            PendingIntent pending = PendingIntent.getActivity(service, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	            // recoverBuilder copies the icon, lights, auto-cancel flag and timestamp set above
	            // into a builder, which then adds the title, text and the pending intent for Main.
	            notification = Notification.Builder.recoverBuilder(service, notification).setContentTitle("提醒").setContentText("云端黑名单已经更新，“别烦我”时刻保护您的手机").setContentIntent(pending).build();
	            NotificationManager man = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	            // A fixed tag and id mean each new reminder replaces the one already shown instead
	            // of stacking.
	            man.notify("LMA", 5, notification);
			}
		} else if (action.equals("com.cloud.intecept.hide_cover")) {
			// The null check means the view is removed only while it is attached; clearToastView
			// then resets the field so a repeated hide does nothing.
			if(service.toastView != null) {
				service.windowManager.removeView(service.toastView);
				FireWallService.clearToastView(service);
			}
		} else if (action.equals("com.cloud.intecept.show_cover")) {
		} else if (action.equals("com.cloud.intecept.endcall")) {
			Logger.log("挂断广播");
			String num = intent.getStringExtra("incomeNumber");
			String desc = intent.getStringExtra("mode");
			// Null, empty or very short numbers (for example "10") are ignored, so only numbers of
			// three or more characters are reported.
			if((num == null) || num.equals("") || num.length() < 3)
				return;
			FirewallActions.reportBlock(context, service.firewallHelper, num, desc);
		}
	}
}
