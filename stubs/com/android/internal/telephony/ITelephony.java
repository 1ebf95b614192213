package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the platform's hidden ITelephony binder interface (reached through
 * TelephonyManager.getITelephony by reflection), which no longer has endCall. Only the call the
 * app makes: ending the ringing call.
 */
public interface ITelephony {

    boolean endCall() throws RemoteException;
}
