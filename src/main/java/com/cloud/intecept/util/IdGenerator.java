/*
 * Builds a 32-character hex id from the local IP, the class-load time, the current time and a
 * wrapping counter. UserPrefs uses it to create the stored user id.
 */
package com.cloud.intecept.util;

import java.net.InetAddress;

public final class IdGenerator {
	
	// ip to hex
	private static final int ipHash;
	static {
		int ipidentifier;
		try {
			byte[] bytes = InetAddress.getLocalHost().getAddress();
			int tmpHash = 0;
			for (int i = 0; i < 4; i++) {
				int shift = (4 - 1 - i) * 8;
				// Each byte is shifted from -128..127 to 0..255 and placed in its own byte of the
				// int, so bytes {1, 2, 3, 4} give 0x81828384. If the lookup fails, 0 is used.
				tmpHash += (bytes[i] + 0x80) << shift;
			}
			ipidentifier = tmpHash;
		} catch (Exception e) {
			ipidentifier = 0;
		}
		ipHash = ipidentifier;
	}
	
	private static short sequence = 0;
	
	private static final int startTime = (int) (System.currentTimeMillis() >>> 8);

	public static String generateId() {
		StringBuffer sb = new StringBuffer(36);
		sb.append(toHex8(ipHash));
		sb.append(toHex8(startTime));
		// Casting to short keeps only bits 32 to 47 of the current millis.
		sb.append(toHex4((short) (System.currentTimeMillis() >>> 32)));
		sb.append(toHex8((int) System.currentTimeMillis()));
		sb.append(toHex4(nextSequence()));
		
		return sb.toString();
	}
	
	private static String toHex8(int value) {
		String out = Integer.toHexString(value);
		StringBuffer sb = new StringBuffer("00000000");
		sb.replace(8 - out.length(), 8, out);
		return sb.toString();
	}
	
	private static String toHex4(short value) {
		String out = Integer.toHexString(value);
		StringBuffer sb = new StringBuffer("0000");
		sb.replace(4 - out.length(), 4, out);
		return sb.toString();
	}
	
	private static short nextSequence() {
		synchronized (IdGenerator.class) {
			// After 32767 the short wraps to negative and is reset here, so the counter runs
			// 0..32767 and then repeats.
			if (sequence < 0) {
				sequence = 0;
			}
			
			return sequence++;
		}
	}

}
