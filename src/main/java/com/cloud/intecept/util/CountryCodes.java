/*
 * A fixed array of calling-code strings used in normalising numbers; entries run from one to three
 * digits, so a match strips at most three characters.
 */
package com.cloud.intecept.util;

/**
 * Country calling codes that PhoneInfo.normalizeNumber strips after "+" or "00". No code is the
 * start of another, so at most one matches.
 */
public final class CountryCodes {
	public static final String[] CODES = {
		"86", "852", "853", "886", "1", "7", "20", "27", "30", "31", "32", "33", "34", "39",
		"41", "44", "45", "46", "47", "48", "49", "55", "60", "61", "62", "63", "64", "65",
		"66", "81", "82", "84", "90", "91", "92", "95", "971", "972", "966"
	};
}
