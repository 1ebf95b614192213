/*
 * Reads and writes the app's main preferences file. It resets the send counter and notify time to
 * zero, and returns the user id, generating and saving one with IdGenerator on first use.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPrefs {
	
	public static void resetSendCount(Context ctx) {
		SharedPreferences.Editor edit = ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).edit();
		edit.putInt("sendCount", 0);
		edit.commit();
	}
	
	public static void clearNotifyTime(Context ctx) {
		SharedPreferences.Editor edit = ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).edit();
		edit.putLong("notifyTime", 0);
		edit.commit();
	}
	
	public static String getUserId(Context ctx) {
		SharedPreferences sharedPref = ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE);
		String userId = sharedPref.getString("userId", null);
		// The id is created once and committed immediately, so every later call returns the stored
		// value.
		if (userId == null) {
			SharedPreferences.Editor edit = sharedPref.edit();
			userId = IdGenerator.generateId();
			edit.putString("userId", userId);
			edit.commit();
		}
		
		return userId;
	}
}
