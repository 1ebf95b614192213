/*
 * Builds signed requests to the cloud service and posts them through HttpApiClient: version check,
 * number lookup, and two kinds of number report. Each request starts from the shared system
 * parameters in a TreeMap, adds the method, a timestamp and its own fields, and puts "sign" last,
 * so the signature is computed over every other parameter. Network errors are swallowed, and
 * callers get null or 0 instead of an exception, except in downloadUpdate.
 */
package com.cloud.intecept.firewall.service;

import android.content.Context;

import com.cloud.intecept.communication.HttpApiClient;
import com.cloud.intecept.communication.SysParams;
import com.cloud.intecept.response.ResponseParser;
import com.cloud.intecept.util.AppSetup;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.util.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public final class CloudApi {
	/**
	 * Format of the timestamp sent with every request.
	 */
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Returns the server's "result" value as the version, or 0 if the response is null, cannot be
	 * parsed, or the request throws.
	 */
	public static int getServerVersion(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		SysParams.fillParams(params);
		params.put("method", "cloud.system.version.get");
		params.put("timestamp", timeFormat.format(new Date()));
		params.put("sign", HttpApiClient.sign(params));
	    int version = 0;
	    try {
			String response = HttpApiClient.post(params, context);
			Logger.log(response);
			if(response != null) {
				JSONObject jsonObj = ResponseParser.parse(response);
				version = jsonObj.getInt("result");
			}
		} catch (Exception e1) {
		}
	    
	    return version;
	}
	
	public static String queryPhoneNumber(Context context, String number) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		SysParams.fillParams(params);
		params.put("method", "cloud.phonenumber.query");
		params.put("timestamp", timeFormat.format(new Date()));
		params.put("number", number);
		params.put("sign", HttpApiClient.sign(params));
		String response = null;
		try {
			response = HttpApiClient.post(params, context);
		} catch (Exception e) {}
		return response;
	}
	
	public static String reportNumber(Context context, String user, String number, String type) {
	    TreeMap<String, String> params = new TreeMap<String, String>();
		SysParams.fillParams(params);
		// The cell info array must have at least five items: item 0 goes to "type" and items 1 to
		// 4 go to arg[0] to arg[3].
		String[] cellInfo = DeviceInfo.getCellInfo(context);
		params.put("method", "cloud.reportnumber.add");
		params.put("timestamp", timeFormat.format(new Date()));
		params.put("uid", user);
		params.put("number", number);
		params.put("description", type);
		params.put("arg[0]", cellInfo[1]);
		params.put("arg[1]", cellInfo[2]);
		params.put("arg[2]", cellInfo[3]);
		params.put("arg[3]", cellInfo[4]);
		params.put("type", cellInfo[0]);
		params.put("sign", HttpApiClient.sign(params));
		String response = null;
		try {
			response = HttpApiClient.post(params, context);
		} catch (Exception e) {}
		return response;
	}
	
	/**
	 * Same as reportNumber plus a "blocktime" field; it uses a different method name and returns
	 * the raw response, or null on failure.
	 */
	public static String reportBlockedNumber(Context context, String user, String number, String recordDate, String type) {
	    TreeMap<String, String> params = new TreeMap<String, String>();
		SysParams.fillParams(params);
		String[] cellInfo = DeviceInfo.getCellInfo(context);
		params.put("method", "cloud.reportnumber.analyse.blocknumber.report");
		params.put("timestamp", timeFormat.format(new Date()));
		params.put("uid", user);
		params.put("number", number);
		params.put("arg[0]", cellInfo[1]);
		params.put("arg[1]", cellInfo[2]);
		params.put("arg[2]", cellInfo[3]);
		params.put("arg[3]", cellInfo[4]);
		params.put("type", cellInfo[0]);
		params.put("description", type);
		params.put("blocktime", recordDate);
		
		params.put("sign", HttpApiClient.sign(params));
		String response = null;
		try {
			response = HttpApiClient.post(params, context);
		} catch (Exception e) {}
		return response;
	}
	
	/**
	 * Builds the update URL from the server base and version, for example version 7 gives
	 * "<server>/block/version/7/update.zip", and writes it to a fixed path in the app's files;
	 * IOException goes to the caller.
	 */
	public static void downloadUpdate(int version) throws IOException {
		String url = HttpApiClient.getServer() + "/block/version/" + version + "/update.zip";
		String toPath = "/data/data/com.cloud.intecept/files/base/update.zip";
		AppSetup.downloadFile(url, toPath);
	}
}
