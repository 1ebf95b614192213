/*
 * A constant list of three-character prefix strings; each entry names one table, so adding a
 * prefix here assumes the matching table exists.
 */
package com.cloud.intecept.util;

/**
 * The three-digit prefixes of China's mobile numbers; the attribution database keeps one table
 * (tabNNN) per prefix.
 */
public final class NumberPrefixes {
	public static final String[] prefixes = {
		"130", "131", "132", "133", "134", "135", "136", "137", "138", "139",
		"145", "147", "150", "151", "152", "153", "155", "156", "157", "158", "159",
		"170", "176", "177", "178", "180", "181", "182", "183", "184", "185", "186",
		"187", "188", "189"
	};
}
