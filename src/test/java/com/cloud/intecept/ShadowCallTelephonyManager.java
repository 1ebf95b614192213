/*
 * getITelephony() hands the app a fresh lambda on every call. Its endCall looks up the
 * application's TelephonyManager when it runs, switches that manager's shadow to CALL_STATE_IDLE
 * and reports success. Code that hangs up through this interface therefore sees the call state
 * change, and all state lives in the shadow TelephonyManager.
 */
package com.cloud.intecept;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stands in for the device's telephony service behind TelephonyManager's hidden getITelephony():
 * its ITelephony (stubs/) ends the ringing call, so the call state goes idle. AppTestRunner adds it.
 */
@Implements(TelephonyManager.class)
public class ShadowCallTelephonyManager extends ShadowTelephonyManager {

    @Implementation
    protected static ITelephony getITelephony() {
        // A lambda fits because the ITelephony used here declares a single method, endCall.
        return () -> {
            TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            ((ShadowTelephonyManager) Shadow.extract(tm)).setCallState(TelephonyManager.CALL_STATE_IDLE);
            // Reports the call as ended whatever the state was before.
            return true;
        };
    }
}
