/*
 * Reads device state: storage mount status, network availability, the app's base data folder and
 * the serving cell. getCellInfo picks the GSM or CDMA reader from the network and phone type. It
 * falls back to the other reader when the cell location turns out to be the other class. Both
 * readers return five strings whose first element is "0" for GSM or "1" for CDMA. The GSM layout
 * is type, MCC, MNC, LAC, cell id; the CDMA layout is type, MCC, base station id, network id,
 * system id.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class DeviceInfo {

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	private static String[] getCdmaCellInfo(TelephonyManager tm,
			CdmaCellLocation cdmaCellLocation) {
		String[] cellInfo = null;
		if (cdmaCellLocation != null) {
			int networkID = cdmaCellLocation.getNetworkId();
			String mcc = tm.getNetworkOperator();
			if (mcc == null || mcc.length() == 0) {
				// With no operator string, the MCC defaults to "460"; otherwise the first three
				// characters are used.
				mcc = "460";
			} else {
				mcc = mcc.substring(0, 3);
			}

			String sid = String.valueOf(cdmaCellLocation.getSystemId());

			cellInfo = new String[] { "1", mcc, cdmaCellLocation.getBaseStationId() + "", networkID + "", sid};
		} else {
			cellInfo = new String[] { "1", "", "", "", ""};
		}

		return cellInfo;
	}

	private static String[] getGsmCellInfo(TelephonyManager tm,
			GsmCellLocation gsmCellLocation) {
		String[] cellInfo = null;
		if (gsmCellLocation != null) {
			int lac = gsmCellLocation.getLac();
			String mcc = null;
			String mnc = null;
			// MCC and MNC stay null when the operator string is shorter than five characters, so
			// this array can hold nulls, unlike the empty strings of the no-location case.
			if (tm.getNetworkOperator().length() >= 5) {
				mcc = tm.getNetworkOperator().substring(0, 3);
				mnc = tm.getNetworkOperator().substring(3, 5);
			}
			int cid = gsmCellLocation.getCid();

			cellInfo = new String[] { "0", mcc, mnc, lac + "", cid +""};
		} else {
			cellInfo = new String[] { "0", "", "", "", ""};
		}

		return cellInfo;
	}
	
	public static String getBasePath(Context ctx) {
		return ctx.getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/base/";
	}
	
	/**
	 * Returns null when neither branch matches, for example an unlisted network type on a phone
	 * that is neither GSM nor CDMA. Any exception yields the empty CDMA-shaped array instead.
	 */
	public static String[] getCellInfo(Context ctx) {
		String cellInfo[] = null;

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			int networkType = tm.getNetworkType();
			int phoneType = tm.getPhoneType();

			if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
					|| networkType == TelephonyManager.NETWORK_TYPE_EDGE
					|| phoneType == TelephonyManager.PHONE_TYPE_GSM) {
				try {
					cellInfo = getGsmCellInfo(tm,
							(GsmCellLocation) tm.getCellLocation());
				} catch (ClassCastException cce) {
					cellInfo = getCdmaCellInfo(tm,
							(CdmaCellLocation) tm.getCellLocation());
				}
			} else if (networkType == TelephonyManager.NETWORK_TYPE_CDMA
					|| networkType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
				try {
					cellInfo = getCdmaCellInfo(tm,
							(CdmaCellLocation) tm.getCellLocation());
				} catch (ClassCastException cce) {
					cellInfo = getGsmCellInfo(tm,
							(GsmCellLocation) tm.getCellLocation());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cellInfo = new String[] { "1", "", "", "", ""};
		}

		return cellInfo;
	}
}
