/*
 * Sends form-encoded POST requests to the cloud API and computes the MD5 sign those requests
 * carry. post builds the body in the map's iteration order and reads the whole reply as UTF-8;
 * sign walks a TreeMap, so keys are always joined in sorted order.
 */
package com.cloud.intecept.communication;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form POSTs to the cloud API at getServer() + "/api". Parameters with a null value are left out
 * of both the request and the sign.
 */
public final class HttpApiClient {
	static final String APP_KEY = "10001";
	private static final String APP_SECRET = "c10ud1ntecept";

	/**
	 * The server address: the system property "cloud.server" (e.g. a local server), else the
	 * cloud's own.
	 */
	public static String getServer() {
		// The property is read on every call, so setting it at runtime redirects later requests.
		return System.getProperty("cloud.server", "http://api.blocklist.example:8088");
	}

	/**
	 * Returns the reply body, or null when the server cannot be reached or does not answer 200.
	 */
	public static String post(Map<String, String> params, Context context) {
		StringBuilder body = new StringBuilder();
		HttpURLConnection connection = null;
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					// The separator is added only once body is non-empty, so the first pair has no
					// leading '&'. Example: {a=1, b=null, c=x y} gives a=1&c=x+y.
					body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(getServer() + "/api").openConnection();
			connection.setConnectTimeout(6 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// Any status but 200, redirects and errors included, ends with null and no body read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Upper-case hex MD5 of secret + each key and value in key order + secret.
	 */
	public static String sign(TreeMap<String, String> params) {
		StringBuilder text = new StringBuilder(APP_SECRET);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				text.append(entry.getKey()).append(entry.getValue());
			}
		}
		text.append(APP_SECRET);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
				// Each digest byte becomes two upper-case hex digits, so the result is always 32
				// characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
