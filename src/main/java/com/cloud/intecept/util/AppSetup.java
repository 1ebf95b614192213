/*
 * Groups one-off setup helpers: downloading a URL to a file, checking whether the firewall service
 * is running, matching a number's first three digits against NumberPrefixes, and unpacking bundled
 * zip assets with ZipUtil. extractBlackList writes to DeviceInfo.getBasePath. isDataExtracted
 * reports whether that same folder exists with at least one entry, so the check and the extraction
 * rely on one path. The three static fields are plain shared values that no method here reads or
 * writes.
 */
package com.cloud.intecept.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class AppSetup {
	public static String ringingNumber;
	public static long hangUpTime = 0;
	public static long offHookTime = 0;
	
	/**
	 * Does nothing when either argument is null or blank. Only the connect step has a timeout (6
	 * s). An existing file is overwritten from the start, and IOExceptions from the connection or
	 * the write reach the caller.
	 */
	public static void downloadFile(final String url, final String file) throws IOException {
		if (url != null && !url.trim().equals("") && file != null && !file.trim().equals("")) {
			HttpURLConnection connection = null;
			BufferedInputStream bi = null;
			FileOutputStream fo = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(6 * 1000);
				connection.setDoInput(true);
				connection.connect();
				bi = new BufferedInputStream(connection.getInputStream());
				
				File newFile = new File(file);
				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				
				fo = new FileOutputStream(newFile);
				byte[] buff = new byte[16 * 1024];
				int hasRead = 0;
				while ((hasRead = bi.read(buff)) != -1) {
					fo.write(buff, 0, hasRead);
					fo.flush();
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (fo != null) {
					try {
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static boolean isServiceRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 200 running services are examined, and a match needs the exact class
		// name.
		List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(200);

		for (ActivityManager.RunningServiceInfo service : lists) {
			Logger.log(service.service.getClassName());
			if (service.service.getClassName().equals("com.cloud.intecept.firewall.service.FireWallService")) {
				return true;
			}
		}
		
		return false;
	}

	public static boolean hasMobilePrefix(String number) {
		boolean found = false;
		// Needs a number of at least three characters, since substring throws otherwise. For
		// example, "139..." returns true only when "139" is listed in NumberPrefixes.prefixes.
		String prefix = number.substring(0, 3);
		for (int i = 0; i < NumberPrefixes.prefixes.length; i++) {
			if (NumberPrefixes.prefixes[i].equals(prefix)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	public static boolean isDataExtracted(Context ctx) {
		boolean dataExtracted = false;
		
		String path = DeviceInfo.getBasePath(ctx);
		File baseDir = new File(path);
		dataExtracted = baseDir.exists();
		if (dataExtracted) {
			// A folder that exists but has no entries counts as not extracted.
			String[] fileSets = baseDir.list();
			if (fileSets.length <= 0) {
				dataExtracted = false;
			}
		}
		
		return dataExtracted;
		
	}

	public static void extractBlackList(Context ctx) throws IOException {
		String dbPath = DeviceInfo.getBasePath(ctx);
		File dbDir = new File(dbPath);
		
		FileOutputStream fop = null;
		InputStream in = null;
		try {
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}

			// The asset is first copied to a file named "tmp" because ZipUtil.unzip reads from a
			// File, not a stream. The copy is deleted after unpacking; if unzip throws, the
			// exception propagates and the temp file stays.
			File tmp = new File(dbDir, "tmp");
			tmp.createNewFile();
			fop = new FileOutputStream(tmp);

			in = ctx.getAssets().open("black.zip");
			byte[] buffer = new byte[2048];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				fop.write(buffer, 0, read);
				fop.flush();
			}
			
			ZipUtil.unzip(tmp, dbDir);
			if (tmp.exists()) {
				tmp.delete();
			}
		} finally {
			if (fop != null) {
				fop.close();
			}
			if (in != null) {
				in.close();
			}
		}
		
	}
	
	public static String getAppVersion(Context ctx) throws PackageManager.NameNotFoundException {
		// Requires ctx to be an Activity; any other Context throws ClassCastException.
		Activity activity = (Activity) ctx;
		PackageManager packageManager = ctx.getPackageManager();
		String packageName = activity.getApplication().getPackageName();
		PackageInfo pinfo = packageManager.getPackageInfo(packageName, 0);
		return pinfo.versionName;
	}
	
	public static void extractAttributionDb(Context ctx) {
		String dbPath = "/data/data/com.cloud.intecept/databases";
		File dbDir = new File(dbPath);
		
		// Does nothing when a "db" file already exists there, so the asset is unpacked only once.
		// Unlike extractBlackList, failures are printed and swallowed.
		if (!new File(dbPath, "db").exists()) {
			FileOutputStream fop = null;
			InputStream in = null;
			try {
				if (!dbDir.exists()) {
					dbDir.mkdirs();
				}
	
				File tmp = new File(dbDir, "temp");
				tmp.createNewFile();
				fop = new FileOutputStream(tmp);
	
				in = ctx.getAssets().open("attribution.zip");
				byte[] buffer = new byte[2048];
				int read = 0;
				while ((read = in.read(buffer)) != -1) {
					fop.write(buffer, 0, read);
					fop.flush();
				}
	
				ZipUtil.unzip(tmp, dbDir);
				if (tmp.exists()) {
					tmp.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fop != null) {
						fop.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
