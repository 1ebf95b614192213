/*
 * Adds the fixed app key, reply format, API version and sign method to a caller's map, replacing
 * any same-named entries already there.
 */
package com.cloud.intecept.communication;

import java.util.Map;

/**
 * The system parameters that every cloud API request carries besides its own.
 */
public final class SysParams {

	public static void fillParams(Map<String, String> params) {
		params.put("app_key", HttpApiClient.APP_KEY);
		params.put("format", "json");
		params.put("v", "1.0");
		params.put("sign_method", "md5");
	}
}
