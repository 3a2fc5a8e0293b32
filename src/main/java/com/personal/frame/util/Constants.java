/*
 * Shared static flags, each false until set, that any code can set and read.
 */
package com.personal.frame.util;

public class Constants {

	public static boolean is_refresh0;
	public static boolean is_refresh1;
	public static boolean is_refresh2;
	public static boolean is_refresh3;
	public static boolean is_refresh4;
	public static boolean is_refresh_detail;
}
