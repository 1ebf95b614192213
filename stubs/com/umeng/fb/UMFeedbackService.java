package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor feedback SDK, which no registry serves; it would open the vendor's
 * feedback screen. Here it only logs the request.
 */
public class UMFeedbackService {

    public static void openUmengFeedbackSDK(Context context) {
        Log.i("UMFeedbackService", "feedback screen requested");
    }
}
