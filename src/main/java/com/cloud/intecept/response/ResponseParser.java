/*
 * Parses a JSON string and returns its response object. Yields null for null input, the text null,
 * or JSON containing error_response, and throws on malformed JSON or a missing response.
 */
package com.cloud.intecept.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

	public static JSONObject parse(String responseJson) throws JSONException {
		JSONObject jsonReponse;
		JSONObject reponse = null;

		if (responseJson == null || responseJson.equals("null")) {
			return null;
		}

		jsonReponse = new JSONObject(responseJson);
		try {
			jsonReponse.getJSONObject("error_response");
		} catch (JSONException e) {
			reponse = jsonReponse.getJSONObject("response");
		}

		return reponse;
	}
}
