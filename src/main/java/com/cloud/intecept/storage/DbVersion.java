/*
 * Reads and writes one int in the app's private preferences; the getter falls back to 0 when
 * nothing is stored.
 */
package com.cloud.intecept.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version of the cloud base library, kept as "dbVersion" in "com.cloud.intecept_preferences"
 * (0 until the first start stores one).
 */
public final class DbVersion {

	public static int getDbVersion(Context ctx) {
		return ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).getInt("dbVersion", 0);
	}

	public static void setDbVersion(Context ctx, int version) {
		SharedPreferences.Editor edit = ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).edit();
		edit.putInt("dbVersion", version);
		// commit writes synchronously, so a read right after sees the new version, and change
		// listeners on the file are notified.
		edit.commit();
	}
}
