/*
 * Does the same routing as CallListener for a second SIM, but only when the stored sims preference
 * is 2. Both receivers write the same AppSetup fields and call the same CallActions methods, so
 * calls on either SIM share one state.
 */
package com.cloud.intecept.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.AppSetup;

public class CallListener2 extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
            Logger.log("sim2 income");
            //在这之前先判断是否是双sim卡版本
            if (context.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).getInt("sims", 0) == 2) {
                // The second line's manager is looked up under the service name "phone2", which is
                // also passed to onCallRinging as the service. Where that service returns null,
                // the broadcast is ignored.
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone2");
                if (tm == null) return;

                switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    CallActions.onCallIdle(context);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppSetup.offHookTime = System.currentTimeMillis();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //响铃状态
                    CallActions.onCallRinging(context, intent, tm, "phone2");
                    break;
                }
            }
                
    }
}
