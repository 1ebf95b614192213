/*
 * Static entry points into the native NDKTest library, which loads when the class initialises;
 * being synchronized on the class, no two calls overlap.
 */
package com.cloud.intecept.firewall.util;

public final class NativeHelpers {

	public static synchronized native int checkBase(String number, String dataPath);
	
	public static synchronized native void doUpdate(String dataPath);
	
	public static synchronized native String getGroup(String number, String dataPath);
	
	static {
		System.loadLibrary("NDKTest");// 加載鏈接库：libNDKTest.so
	}

}
