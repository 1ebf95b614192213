package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the vendor analytics SDK's MobclickAgent (crash reports and page sessions), which
 * no registry serves. Only the calls the app makes; they do nothing.
 */
public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
