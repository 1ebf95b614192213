/*
 * Forwards each stranger_changed broadcast, as message 2, to whatever Handler is stored in the
 * static field.
 */
package com.cloud.intecept.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 接收陌生号码变化的广播并通知主界面
 */
public class MainListener extends BroadcastReceiver {
    
    /**
     * While this is null, no screen is listening and the broadcast is dropped.
     */
    public static Handler handler = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cloud.intecept.stranger_changed")){
        	if (handler != null)
        		handler.obtainMessage(2).sendToTarget();
        }
    }

}
