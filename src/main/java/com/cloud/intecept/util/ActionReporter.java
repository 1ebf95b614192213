/*
 * Reports each blocked call to the server through CloudApi and keeps any report that cannot be
 * delivered in a preferences file. Undelivered reports are stored under their number as
 * comma-joined "time and mode" entries. reportAction sends the new report first. It caches that
 * report when there is no network, when the reply is null, when a call throws, or when the result
 * is anything other than 1 or -1. After any online attempt it calls resendCachedReports to retry
 * the whole cache, which rewrites each key with only the entries that failed again.
 * resendCachedReports and cacheAction name the cache file as the same literal, so both must change
 * together.
 */
package com.cloud.intecept.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.intecept.response.ResponseParser;
import com.cloud.intecept.firewall.service.CloudApi;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Sends blocked-call reports to the server. Failed reports are kept in the
 * "com.cloud.intecept_action" preferences, keyed by number.
 */
public final class ActionReporter {

	/**
	 * Retries every cached entry. For a value "t1andm1,t2andm2" where only the second send fails,
	 * the key is rewritten to "t2andm2". The network is checked again before each entry, so if the
	 * connection drops midway, the remaining entries are kept unchanged.
	 */
	private static void resendCachedReports(final Context context, final String userId) {
		SharedPreferences sp = context.getSharedPreferences("com.cloud.intecept_action", Context.MODE_PRIVATE);
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) sp.getAll();
		
		if (!map.isEmpty()) {
			Set<Map.Entry<String, String>> actions = map.entrySet();
			Iterator<Entry<String, String>> iter = actions.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();

				if (val != null && !val.equals("")) {
					Logger.log("缓存数据" + val);
					
					String[] entries = val.split(",");
					StringBuilder sb = new StringBuilder();
					
					for (int i = 0; i < entries.length; i++) {
						// The -1 limit keeps a trailing empty mode, so "t1and" splits into ["t1",
						// ""] and index 1 still exists.
						String[] timeAndMode = entries[i].split("and", -1);
						
						if (DeviceInfo.isNetworkAvailable(context)) {
							String result = CloudApi.reportBlockedNumber(context, userId, key, timeAndMode[0], timeAndMode[1]);
							Logger.log("提交缓存数据返回：" + result);
							
							try {
								if (result != null) {
									// 提交失败
									if (Math.abs(ResponseParser.parse(result).getInt("result")) != 1) {
										sb.append("," + entries[i]);
									}
								} else {
									sb.append("," + entries[i]);
								}
							} catch (Exception e) {
								sb.append("," + entries[i]);
							}
						} else {
							sb.append("," + entries[i]);
						}
					}

					// 删除第一个逗号
					if (sb.length() > 0) {
						// Each kept entry was appended with a leading comma, so dropping index 0
						// gives, for example, "t2andm2,t3andm3".
						sb.deleteCharAt(0);
					}

					// An empty builder means every entry was accepted, so the key is removed
					// instead of being stored as an empty string.
					if (sb.length() <= 0) {
						SharedPreferences.Editor editor = context.getSharedPreferences("com.cloud.intecept_action", Context.MODE_PRIVATE).edit();
						editor.remove(key);
						editor.commit();
					} else {
						val = sb.toString();
						SharedPreferences.Editor editor = context.getSharedPreferences(
								"com.cloud.intecept_action", Context.MODE_PRIVATE)
								.edit();
						editor.putString(key, val);
						editor.commit();
					}
				}
			}
		}
	}
	
	/**
	 * The timestamp is taken once here, so a report that is cached now and resent later keeps the
	 * original call time.
	 */
	public static void reportAction(final Context context, String number, String mode) {
		
		final String time = CloudApi.timeFormat.format(new Date());
		final String userId = UserPrefs.getUserId(context);
		
		if (DeviceInfo.isNetworkAvailable(context)) {
			try {
				Logger.log("网络正常");
				String result = CloudApi.reportBlockedNumber(context, userId, number, time, mode);
				Logger.log("report action return:" + result);
				if (result != null) {
					// 提交失败缓存
					if (Math.abs(ResponseParser.parse(result).getInt("result")) != 1) {
						cacheAction(context, number, time, mode);
					}
				} else {
					// 超时在缓存
					cacheAction(context, number, time, mode);
				}
			} catch (Exception e) {
				Logger.log("超时");
				// 超时在缓存
				cacheAction(context, number, time, mode);

				e.printStackTrace();
			}
			// This runs after the new report even when that report was just cached, so a freshly
			// cached report is retried again within the same call.
			resendCachedReports(context, userId);
		} else {
			// 无网络则缓存
			cacheAction(context, number, time, mode);
		}
	}

	// Entries per number are "time" + "and" + "mode", joined by commas
	private static void cacheAction(Context context, String number, String time, String mode) {
		// Appending keeps older entries, e.g. "t1andm1" becomes "t1andm1,t2andm2".
		SharedPreferences sp = context.getSharedPreferences("com.cloud.intecept_action", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (sp.contains(number)) {
			editor.putString(number, sp.getString(number, null) + "," + time + "and" + mode);
		} else {
			editor.putString(number, time + "and" + mode);
		}
		editor.commit();
		
	}
}
