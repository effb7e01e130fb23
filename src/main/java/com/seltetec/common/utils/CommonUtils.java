/*
 * Small stand-alone helpers: the current time in milliseconds, a random number from 0 to 9999, and
 * regex checks for mobile numbers and alphanumeric strings.
 */
package com.seltetec.common.utils;

import java.util.Random;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * 当前UTC时间，毫秒
	 */
	public static long getUtcTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 0-9999之间的随机数
	 */
	public static int getRandom() {
		return new Random().nextInt(10000);
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isPhoneNumber(String number) {
		// Requires 1, then a digit from 3 to 9, then nine more digits, so exactly 11 digits in
		// all; null gives false.
		return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
	}

	/**
	 * 只含字母和数字
	 */
	public static boolean isIntegerAndAlpha(String str) {
		return str != null && Pattern.matches("^[0-9a-zA-Z]+$", str);
	}
}
