package com.cloud.intecept.util;

/**
 * Feature flags read across the app.
 */
public final class AppConfig {
	// reports to the cloud server
	public static boolean cloudEnabled = true;
	// backup copy of black and white changes on external storage
	public static boolean backupEnabled = true;
	// intercept actions cached for the cloud report
	public static boolean cacheEnabled = true;
	// the "notify_user" reminder
	public static boolean notifyEnabled = true;
	// the cover over outgoing calls to listed numbers
	public static boolean outgoingEnabled = true;
	// dated white-list entries; off, because AddRecordTask hands BlockDao.addWhite a null date
	public static boolean taskSupport = false;
}
