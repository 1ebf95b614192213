/*
 * Decides what happens to each incoming call and reports the outcome. The receivers pass each
 * call-state change here. onCallRinging mutes the ringer and stores the caller in
 * AppSetup.ringingNumber. It then either restores the ringer so the call rings on, or ends the
 * call through notifyIntercept, which posts a notification and broadcasts the interception.
 * onCallIdle later reads the same AppSetup fields, with the off-hook time the receivers store, to
 * offer a stranger popup after an answered call and to reset that shared state.
 */
package com.cloud.intecept.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.cloud.intecept.Main;
import com.cloud.intecept.R;
import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.firewall.util.SilentModeController;
import com.cloud.intecept.firewall.util.TelephonyHelper;
import com.cloud.intecept.util.PhoneInfo;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.UserSwitches;
import com.cloud.intecept.util.AppSetup;

import java.util.HashMap;

public final class CallActions {
    /**
     * Shown in the notification text as the running number of intercepts. notifyIntercept reads it
     * before raising it, so the first intercept reports 1. Blocked calls and do-not-disturb calls
     * share this one counter.
     */
    private static int interceptCount = 1;
    private static Handler handler = new Handler();

    /**
     * Puts the counter back to 1, so the next notification reports a count of 1 again.
     */
    public static void resetInterceptCount() {
        interceptCount = 1;
    }

	/**
	 * Runs when the line goes idle. The popup is offered only for a call that rang first and
	 * stayed off-hook at least 2000 ms. For example, off-hook at 10,000 and hang-up at 11,500
	 * gives 1,500 ms, so no popup is shown.
	 */
	public static void onCallIdle(Context context) {
    	//记录挂断时间
        AppSetup.hangUpTime = System.currentTimeMillis();
        SilentModeController smc = new SilentModeController(context);
        // ringingNumber is set by onCallRinging, so an idle state with no preceding ring only
        // clears the off-hook time.
        if (AppSetup.ringingNumber != null) {
            // offHookTime is 0 when the call was never answered, which rules out missed and
            // rejected calls.
            if (AppSetup.offHookTime != 0
                    && AppSetup.hangUpTime - AppSetup.offHookTime >= 2000) {
                String thisNumber = PhoneInfo.normalizeNumber(AppSetup.ringingNumber);
                // This early return restores the ringer but leaves ringingNumber and the saved
                // times as they are.
                if (thisNumber == null){
                	smc.restoreRingerLater();
                    return;
                }
            	if (UserSwitches.isStrangerTip(context)){
                    HashMap numberLocations = PhoneInfo.loadNumberLocations(context);
                    HashMap contactMap = PhoneInfo.loadContactMap(context);
            		// The popup needs all four tests to pass: checkBase returns 0, and the number
            		// is absent from the recent records, the contacts and the number-location map.
            		if (NativeHelpers.checkBase(thisNumber, DeviceInfo.getBasePath(context)) == 0
            				&& !RecentRecords.containsKey(thisNumber)
            				&& !contactMap.containsKey(thisNumber)
            				&& !numberLocations.containsKey(thisNumber)){
            			//不在通话记录与联系人的陌生来电提示	
    		            Logger.log("通话号码：" + thisNumber);
                        // The broadcast is limited to this package, and its receiver gets the
                        // number under inteceptNum.
                        Intent popupIntent = new Intent("com.cloud.intecept.showpopup");
                        popupIntent.setPackage(context.getPackageName());
                        popupIntent.putExtra("inteceptNum", thisNumber);
                        context.sendBroadcast(popupIntent);	
            		} 
            	}
            }
            // Clearing the shared fields stops the next idle event from treating this call as the
            // one that rang.
            AppSetup.ringingNumber = null;
        	AppSetup.hangUpTime = 0;
        	AppSetup.offHookTime = 0;
            smc.restoreRingerLater();
        } else {
            // An idle with no ring before it (an outgoing call) clears its off-hook time too.
            AppSetup.offHookTime = 0;
        }
    }

    /**
     * Runs when a call starts ringing. The ringer is muted first so the phone stays silent while
     * the lists are checked. Every branch then either restores the ringer, letting the call ring,
     * or ends the call through notifyIntercept; in that case the ringer stays muted until
     * onCallIdle restores it.
     */
    public static void onCallRinging(final Context context, Intent intent,
    		final TelephonyManager incomingTM, String incomingService) {
    	Logger.log("start:"+System.currentTimeMillis());
        final SilentModeController smc = new SilentModeController(context);
        smc.muteRinger();

        String thisNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        AppSetup.ringingNumber = thisNumber;
        // Only the intercept paths use this, to end the call.
        final ITelephony telephony = TelephonyHelper.getTelephony(incomingTM);

        // A withheld number arrives as a null extra. With the no-caller switch on, ringingNumber
        // becomes the non-null "-2", so the following idle state still takes its ringing branch
        // and restores the ringer. notifyIntercept gets the null number, which points its
        // notification at the call log.
        if (thisNumber == null) {
            if (UserSwitches.isNoCaller(context)) {
            	AppSetup.ringingNumber = "-2";
                try {
                	notifyIntercept(context, incomingService, thisNumber, "无主叫", telephony, true);
                } catch (RemoteException e) {
                	smc.restoreRingerLater();
                    e.printStackTrace();
                }
                return;
            } else
                smc.restoreRingerLater();
    		return;
        }
    	// The lists below are queried with the normalised number, not the raw extra.
    	thisNumber = PhoneInfo.normalizeNumber(thisNumber);

        try {
            HashMap contactMap = PhoneInfo.loadContactMap(context);
            boolean isContact = contactMap.containsKey(thisNumber);
            // Do-not-disturb takes precedence over every other check. Its intercepts pass blocked
            // false and use notification id 1.
            if (UserSwitches.isDontDisturb(context)) {
                Logger.log("免打扰模式");
            	// With ignore-contact on, a number in the recent records is intercepted even if it
            	// is also a contact, and only other contacts ring. With it off, every caller is
            	// intercepted.
            	if (UserSwitches.isIgnoreContact(context)) {
                	Logger.log("忽略联系人");
    		        if (RecentRecords.containsKey(thisNumber)) {
    		        	Logger.log("个人黑名单");
    		        	notifyIntercept(context, incomingService, thisNumber, "免打扰", telephony, false);
    		        } else if (isContact) {
                		Logger.log("是联系人");
                		smc.restoreRingerLater();
            		} else {
                		Logger.log("陌生号码");
                        notifyIntercept(context, incomingService, thisNumber, "免打扰", telephony, false);
            		}
            	} else {
            		Logger.log("非忽略联系人");
                    notifyIntercept(context, incomingService, thisNumber, "免打扰", telephony, false);
        		}
    		} else    if (UserSwitches.isNoCaller(context)
                    && (thisNumber.equals("") || thisNumber.length() < 3)) {
                /* 需要阻止无主叫的情况： 1. 无主叫 */ 
                notifyIntercept(context, incomingService, thisNumber, "无主叫", telephony, true);
            } else {
    		// Outside do-not-disturb, a number shorter than 3 characters is intercepted as
    		// no-caller when that switch is on. Otherwise the order is: recent records are
    		// blocked, contacts and RecordIndex entries ring, numbers that checkBase scores above
    		// 0 are blocked, and anything else rings.
    		Logger.log("非免打扰模式");
    		    if (RecentRecords.containsKey(thisNumber)) {
    		        	Logger.log("个人黑名单");
                    notifyIntercept(context, incomingService, thisNumber, "私有拦截", telephony, true);
    		    } else if (isContact || RecordIndex.containsKey(thisNumber)) {
                		Logger.log("是联系人");
                		smc.restoreRingerLater();
                	} else {
                    if (NativeHelpers.checkBase(thisNumber, DeviceInfo.getBasePath(context)) > 0) {
                        Logger.log("基库号码");
                        notifyIntercept(context, incomingService, thisNumber, "基库", telephony, true);
                    } else {
                		Logger.log("陌生号码");
                    	smc.restoreRingerLater();
                	    }
    		    } 
            }
        } catch (RemoteException e) {
            // endCall failed, so the call is still ringing and the ringer must be heard again.
            smc.restoreRingerLater();
            e.printStackTrace();
        }
    }

    /**
     * Ends the call first. If endCall throws, the exception propagates before any notification,
     * broadcast or count change. blocked chooses between the block notice (tag LMA, id 0) and the
     * do-not-disturb notice (id 1), so each kind replaces its own previous notice instead of
     * stacking.
     */
    private static void notifyIntercept(Context context,
    		String incomingService, String thisNumber,
    		String mode, ITelephony telephony, boolean blocked) throws RemoteException {
    	telephony.endCall();
		Notification nMain;
    	Intent startMain;
    	String tickerEnd;
    	String title = "拦截记录";
    	// Example: after two earlier intercepts the counter is 3, so this notice reads 3 calls.
    	int blackCount = interceptCount;
    	nMain = new Notification();
    	nMain.icon = R.drawable.notification;
    	nMain.defaults = Notification.DEFAULT_SOUND;
    	nMain.flags |= Notification.FLAG_AUTO_CANCEL;
    	nMain.when = System.currentTimeMillis();
    	NotificationManager mNotificationManager = (NotificationManager) context
    		.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (blocked){
    		// A missing number, or one under 3 characters, has no list entry to show, so the
    		// notice opens the system call log instead of page 0 of Main.
    		if (thisNumber == null
    			|| thisNumber.equals("") || thisNumber.length() < 3) {
    			startMain = new Intent(Intent.ACTION_VIEW);		
    			startMain.setType("vnd.android.cursor.dir/calls");
    			startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
    			tickerEnd = "别烦我为您拦截了无主叫电话，点击查看";
    		} else {
    			startMain = new Intent(context, Main.class);
    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startMain.putExtra("pageIndex", 0);
    			tickerEnd = "别烦我为您拦截了" + blackCount + "个电话，点击查看";
    		}  
		} else {
			startMain = new Intent(Intent.ACTION_VIEW);		
			startMain.setType("vnd.android.cursor.dir/calls");
			startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
			tickerEnd = "在免打扰模式中您已忽略" + blackCount + "次来电，如需接听请关闭免打扰模式";
			title = "免打扰模式";
		}
    	
    	nMain.tickerText = tickerEnd;
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its intent
    	// extras with this call's.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
    			startMain, PendingIntent.FLAG_UPDATE_CURRENT);
    	// recoverBuilder carries the fields set above into a builder, so the title, text and tap
    	// action can be added.
    	nMain = Notification.Builder.recoverBuilder(context, nMain).setContentTitle(title).setContentText(tickerEnd)
    			.setContentIntent(contentIntent).build();
    	
    	if (blocked)
    		mNotificationManager.notify("LMA", 0, nMain);
    	else
    		mNotificationManager.notify("LMA", 1, nMain);
    	
    	// Other components learn of the intercept through this package-limited broadcast. endFlag
    	// carries blocked, and mode names the rule that matched.
    	Intent sendBlack = new Intent("com.cloud.intecept.endcall");
    	sendBlack.setPackage(context.getPackageName());
    	sendBlack.putExtra("incomeNumber", thisNumber);
    	sendBlack.putExtra("incomeService", incomingService);
    	sendBlack.putExtra("endFlag", blocked);
    	sendBlack.putExtra("mode", mode);
		context.sendBroadcast(sendBlack);
		// Raised only after endCall and the notification succeed.
		interceptCount ++;
    }

}
