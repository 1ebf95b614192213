/*
 * Reaches the hidden ITelephony binder by calling TelephonyManager's private getITelephony method
 * through reflection; any exception is caught and null is returned, so callers must check for
 * null.
 */
package com.cloud.intecept.firewall.util;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public final class TelephonyHelper {

    public static ITelephony getTelephony(TelephonyManager telephonyManager) {
        ITelephony iTelephony = null;
        try {
            Method iTelephonyMethod = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            iTelephonyMethod.setAccessible(true);
            iTelephony = (ITelephony) iTelephonyMethod.invoke(telephonyManager);
        } catch (Exception e) {

        }
        return iTelephony;
    }
}
