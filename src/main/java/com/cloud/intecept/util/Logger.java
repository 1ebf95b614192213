/*
 * Writes debug messages to logcat under a fixed tag only while debugEnabled is true; it starts
 * false and nothing here changes it.
 */
package com.cloud.intecept.util;

import android.util.Log;

public final class Logger {

	private static boolean debugEnabled = false;
	private static String logTag = "abc";
	
	public static void log(String message) {
		if (debugEnabled) {
			Log.d(logTag,message + "");
		}
	}
}
