/*
 * Reads and writes the user's call-filtering toggles as booleans in the private shared-preferences
 * file com.cloud.user_switches, fetching the preferences object on every call. The setters use
 * commit, so the value is written to disk before they return. The contact and do-not-disturb
 * methods are synchronized on the class, while the stranger-tip and no-caller readers are not.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserSwitches {
    
    public synchronized static void setIgnoreContact(Context context, boolean ignore) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ignoreContact", ignore);
        editor.commit();
    }
    
    public synchronized static boolean isIgnoreContact(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        // Defaults to true, so contacts count as ignored until the switch is turned off.
        return sharedPreferences.getBoolean("ignoreContact", true);
    }
    
    public synchronized static void setDontDisturb(Context context, boolean donot) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("dontDisturb", donot);
        editor.commit();
    }
    
    public synchronized static boolean isDontDisturb(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        // Defaults to false until setDontDisturb stores a value.
        return sharedPreferences.getBoolean("dontDisturb", false);
    }
    
    public static boolean isStrangerTip(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        // Defaults to true when no value has been stored.
        return sharedPreferences.getBoolean("strangerTip", true);
    }
    
    public static boolean isNoCaller(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.cloud.user_switches", Context.MODE_PRIVATE);
        // Defaults to false when no value has been stored.
        return sharedPreferences.getBoolean("noCaller", false);
    }
}
