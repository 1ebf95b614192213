/*
 * Routes call-state broadcasts for the first SIM into CallActions, reading the current state from
 * the system telephony manager rather than from the intent.
 */
package com.cloud.intecept.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.AppSetup;

public class CallListener extends BroadcastReceiver {
        
    @Override
    public void onReceive(Context context, Intent intent) {
    	//处理来电话
        Logger.log("sim1 income");
    	 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         if (tm == null) return;

         switch (tm.getCallState()) {
         case TelephonyManager.CALL_STATE_IDLE:
        	 CallActions.onCallIdle(context);
             break;
         // onCallIdle compares this off-hook time with the hang-up time for its 2000 ms rule.
         case TelephonyManager.CALL_STATE_OFFHOOK:
             AppSetup.offHookTime = System.currentTimeMillis();
             break;
         // The intent is passed on so onCallRinging can read the incoming number; "phone" becomes
         // the service named in the end-call broadcast.
         case TelephonyManager.CALL_STATE_RINGING:
            //响铃状态
        	CallActions.onCallRinging(context, intent, tm, "phone");
        	break;
         }
                         
    }
}
