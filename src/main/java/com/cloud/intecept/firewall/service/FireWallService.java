/*
 * Runs as a sticky background service that screens calls. onCreate wires up the telephony and
 * window services, daily alarms, a broadcast receiver for call-state and app-specific actions, and
 * a contacts observer, and it starts background loading and backup tasks. The static helpers each
 * take the service and act on its package-visible fields. This lets the objects built with the
 * service (receiver, timers, click listener) show or remove overlay windows, start the countdown
 * and run updates. The overlay views are held in popupView, coverView and toastView and are added
 * to and removed from the shared windowManager.
 */
package com.cloud.intecept.firewall.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.cloud.intecept.R;
import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.firewall.util.TelephonyHelper;
import com.cloud.intecept.startup.StartupTask;
import com.cloud.intecept.storage.DbVersion;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.NotificationHelper;
import com.cloud.intecept.util.PhoneInfo;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.UserPrefs;
import com.cloud.intecept.util.UserSwitches;
import com.cloud.intecept.util.ViewUtil;
import com.cloud.intecept.util.ZipUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class FireWallService extends Service {

	TelephonyManager telephonyManager;
	private StrangerObserver contactObserver;
	private ITelephony telephony;
	LinearLayout popupView;
	RelativeLayout coverView;
	BlockDao firewallHelper;
	WindowManager windowManager;
	private Handler handler = new Handler();
	LinearLayout toastView;
	/**
	 * Static, so it is shared by every instance; it is true while no countdown is running.
	 */
	static boolean countdownIdle = true;
	CountDownTimer countTimer;
	private ActionReceiver actionReceiver;

	/**
	 * Inflates the post-call popup, puts the number into its title and lets one shared
	 * ActionClickListener handle the close button and the four action buttons. The window uses
	 * TYPE_SYSTEM_ALERT so it appears over other apps, sized to its content. The new view is
	 * stored in popupView, which clearPopupView later sets back to null.
	 */
	static void showCallEndPopup(FireWallService service, String phoneNum) {
		service.popupView = (LinearLayout) LayoutInflater.from(service)
				.inflate(R.layout.stranger_popup, null);
		TextView titleView = service.popupView.findViewById(R.id.stranger_title);
		ImageView closeView = service.popupView.findViewById(R.id.stranger_hangup);
		LinearLayout advertisementButton = service.popupView.findViewById(R.id.stranger_advertisement);
		LinearLayout fraudButton = service.popupView.findViewById(R.id.stranger_fraud);
		LinearLayout harassButton = service.popupView.findViewById(R.id.stranger_harass);
		LinearLayout addContactButton = service.popupView.findViewById(R.id.stranger_add_contact);
		ViewUtil.setBackgroundImage(service, service.popupView, R.drawable.popup_bg);
		titleView.setText("\u4e0e\u964c\u751f\u53f7\u7801 " + phoneNum
				+ " \u901a\u8bdd\u7ed3\u675f");
		ActionClickListener listener = new ActionClickListener(service, phoneNum);
		closeView.setOnClickListener(listener);
		advertisementButton.setOnClickListener(listener);
		fraudButton.setOnClickListener(listener);
		harassButton.setOnClickListener(listener);
		addContactButton.setOnClickListener(listener);
		WindowManager.LayoutParams popupParams = new WindowManager.LayoutParams();
		popupParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		popupParams.format = PixelFormat.RGBA_8888;
		popupParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		popupParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		service.windowManager.addView(service.popupView, popupParams);
	}

	/**
	 * Acts only when a cover exists and is still attached to a window, so a second call does
	 * nothing. It recycles the icon bitmap that showCover decoded, removes the view, then drops
	 * the reference.
	 */
	static void hideCover(FireWallService service) {
		if (service.coverView != null && service.coverView.getParent() != null) {
			ImageView icon = service.coverView.findViewById(R.id.icon);
			if (icon != null) {
				((BitmapDrawable) icon.getDrawable()).getBitmap().recycle();
			}
			service.windowManager.removeView(service.coverView);
			service.coverView = null;
		}
	}

	/**
	 * Starts the countdown only when none is running. The timer is created on first use and then
	 * reused. While countdownIdle is false, further calls do nothing, so the flag must be set back
	 * to true before another count can start.
	 */
	static void startCount(FireWallService service) {
		if (countdownIdle) {
			countdownIdle = false;
			if (service.countTimer == null) {
				service.countTimer = new CountdownTimer(service);
			}
			service.countTimer.start();
		}
	}

	// Downloads and applies every database update between the stored and the latest version,
	// stopping at the first one that fails.
	static void updateDatabase(FireWallService service) {
		// For example, a stored version of 30 and a server version of 32 first download, unzip and
		// apply 31 and store 31, then do the same for 32. The zip is deleted after every step,
		// whether or not that step succeeded.
		int currentVersion = DbVersion.getDbVersion(service);
		int latestVersion = CloudApi.getServerVersion(service);
		Logger.log("\u6700\u65b0\u7248\u672c\u53f7\u662f\uff1a" + latestVersion);
		while (currentVersion < latestVersion) {
			File updateFile = null;
			try {
				Logger.log("\u5347\u7ea7\u7248\u672c" + (currentVersion + 1));
				CloudApi.downloadUpdate(currentVersion + 1);
				Logger.log("\u4e0b\u8f7d\u5b8c\u6210");
				updateFile = new File(DeviceInfo.getBasePath(service) + "update.zip");
				if (updateFile.exists()) {
					ZipUtil.unzip(updateFile, new File(DeviceInfo.getBasePath(service)));
					Logger.log("\u89e3\u538b\u5b8c\u6210");
					NativeHelpers.doUpdate(DeviceInfo.getBasePath(service));
					currentVersion++;
					DbVersion.setDbVersion(service, currentVersion);
					Logger.log("\u7248\u672c" + currentVersion + "\u5347\u7ea7\u5b8c\u6210");
				} else {
					Logger.log("\u89e3\u538b\u6587\u4ef6\u4e0d\u5b58\u5728");
					break;
				}
			} catch (Exception e) {
				// A failed version is not stored; the next update alarm tries it again.
				Logger.log("\u5f02\u5e38");
				break;
			} finally {
				if (updateFile != null && updateFile.exists()) {
					updateFile.delete();
				}
			}
		}
		// Runs whether or not any version was applied, so the call log is synced and
		// stranger_changed is broadcast on every call.
		PhoneInfo.syncCallLog(service);
		service.sendBroadcast(new Intent("com.cloud.intecept.stranger_changed"));
	}

	static LinearLayout clearToastView(FireWallService service) {
		service.toastView = null;
		return null;
	}

	/**
	 * Sets a daily repeating wake-up alarm, starting at 08:00:00 tomorrow, that broadcasts
	 * com.cloud.intecept.update, an action the receiver registered in onCreate listens for.
	 * Because the PendingIntent matches on the action, calling this again replaces the earlier
	 * alarm instead of adding a second one. Request code 1 is also used for the interval alarm in
	 * onCreate, but the two actions differ, so the alarms stay separate.
	 */
	static void scheduleUpdate(FireWallService service) {
		AlarmManager am = (AlarmManager) service
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(service, 1, new Intent(
				"com.cloud.intecept.update"), 0);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 8);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	static LinearLayout clearPopupView(FireWallService service) {
		service.popupView = null;
		return null;
	}

	/**
	 * Shows a non-focusable system overlay with the app icon when the number is in RecentRecords
	 * or checkBase reports a positive result for it against the base path. A CallTimeoutTimer is
	 * started in both cases.
	 */
	protected final void showCover(String phoneNum) {

		WindowManager.LayoutParams wdParams = new WindowManager.LayoutParams();
		wdParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		wdParams.format = PixelFormat.RGBA_8888;
		wdParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wdParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wdParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wdParams.windowAnimations = android.R.style.Animation_Toast;
		int height = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay().getHeight();
		// Moves the window by minus a fifth of the display height; for example, a 1920-pixel
		// display gives y = -384.
		wdParams.y = (int) (-height * 0.20);

		if (RecentRecords.containsKey(phoneNum)
				|| NativeHelpers.checkBase(phoneNum,
						DeviceInfo.getBasePath(this)) > 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			coverView = (RelativeLayout) inflater.inflate(R.layout.show_cover,
					null);
			Bitmap coverBitMap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			ImageView icon = coverView.findViewById(R.id.icon);
			icon.setImageBitmap(coverBitMap);
			windowManager.addView(coverView, wdParams);
		}
		new CallTimeoutTimer(this).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		windowManager = (WindowManager) this.getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		SharedPreferences sp = getSharedPreferences("com.cloud.intecept_preferences",
				MODE_PRIVATE);
		// countTime defaults to 0, which is the epoch and so is always before today's 00:00:01, so
		// a first run resets the send count. A stored time from yesterday or earlier also resets
		// it, while a time after 00:00:01 today keeps it.
		long countTime = sp.getLong("countTime", 0);
		Calendar calendar = Calendar.getInstance();
		Calendar today_morning = Calendar.getInstance();
		calendar.setTime(new Date(countTime));
		today_morning.set(Calendar.HOUR_OF_DAY, 0);
		today_morning.set(Calendar.MINUTE, 0);
		today_morning.set(Calendar.SECOND, 1);
		Logger.log("today morning " + today_morning.getTime().toString());
		if (calendar.before(today_morning)) {
			UserPrefs.resetSendCount(this);
		}

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent resetCountIntent = new Intent("com.cloud.intecept.interval");
		PendingIntent pi = PendingIntent.getBroadcast(this, 1,
				resetCountIntent, 0);
		// The interval alarm fires daily at 23:59:59. If that moment has already passed today, the
		// first run moves to tomorrow, because setRepeating with a past start time fires at once.
		Calendar today_last = Calendar.getInstance();
		today_last.set(Calendar.HOUR_OF_DAY, 23);
		today_last.set(Calendar.MINUTE, 59);
		today_last.set(Calendar.SECOND, 59);
		if (today_last.getTimeInMillis() < System.currentTimeMillis()) {
			today_last.add(Calendar.DATE, 1);
		}
		Logger.log("today night " + today_last.getTime().toString());
		am.setRepeating(AlarmManager.RTC_WAKEUP, today_last.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);

		if (UserSwitches.isDontDisturb(this)) {
			NotificationHelper.showDisturbModeNotification(this);
		}

		// Raises a stored database version below 30 to 30, so updateDatabase only ever requests
		// versions from 31 upward.
		if (DbVersion.getDbVersion(this) < 30) {
			DbVersion.setDbVersion(this, 30);
		}

		telephony = TelephonyHelper.getTelephony(telephonyManager);
		firewallHelper = new BlockDao(this);

		// StartupTask clears and reloads the record caches. It is queued only when RecentRecords
		// is empty, and because its handler is null it reports no timing back.
		if (RecentRecords.isEmpty()) {
			ThreadPool.getExecutor()
					.execute(new StartupTask(this, null));
		}

		contactObserver = new StrangerObserver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cloud.intecept.hide_cover");
		intentFilter.addAction("com.cloud.intecept.show_cover");
		intentFilter.addAction("com.cloud.intecept.showpopup");
		intentFilter.addAction("com.cloud.intecept.endcall");
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("com.cloud.intecept.startcount");
		intentFilter.addAction("com.cloud.intecept.update");
		intentFilter.addAction("com.cloud.intecept.notify_user");
		actionReceiver = new ActionReceiver(this);
		registerReceiver(actionReceiver, intentFilter);

		// notifyForDescendants is true, so changes to any phone-data row under this URI reach
		// contactObserver.
		getContentResolver().registerContentObserver(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
				contactObserver);
		// BackupTask is queued every time the service is created, including each sticky restart.
		ThreadPool.getExecutor().execute(new BackupTask(this));
	}

	@Override
	public void onDestroy() {
		// Unregisters exactly the observer and receiver that onCreate registered; the alarms set
		// there stay scheduled with AlarmManager.
		getContentResolver().unregisterContentObserver(contactObserver);
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and registers everything anew.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
