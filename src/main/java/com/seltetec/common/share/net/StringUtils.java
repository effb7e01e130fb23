/*
 * Static helpers for blank checks, reading a stream into text, width counting, yyyy-MM-dd date
 * strings, zero padding and decimal truncation; they hold no state, and only the two date getters
 * read the clock, both formatting through getDateString.
 */
package com.seltetec.common.share.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Calendar;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return null == str || str.trim().length() == 0;
	}

	/**
	 * readLine drops line breaks, so lines are joined with nothing between them; the reader uses
	 * the platform default charset, a read error returns null, and the stream is closed either
	 * way.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Each char above 128 counts as 2 and every other char as 1, so "a中" gives 3; null gives 0.
	 */
	public static int getCharsLen(String s) {
		int lenCount = 0;

		if (s == null) {
			return lenCount;
		}

		int templen = s.length();

		for (int i = 0; i < templen; i++) {
			if (s.charAt(i) > 128) { // 编码大于128就是双字节，这里用128区分
				lenCount += 2;
			} else {
				lenCount = lenCount + 1;
			}
		}

		return lenCount;
	}

	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		return getDateString(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * month is Calendar's zero-based value, so 0 prints "01", 8 prints "09" and 9 prints "10";
	 * days below 10 get a leading zero.
	 */
	public static String getDateString(int year, int month, int day) {
		String nowMonth = month + 1 + "";

		if (month < 9) {
			nowMonth = "0" + nowMonth;
		}

		String nowDay = day + "";

		if (day < 10) {
			nowDay = "0" + nowDay;
		}

		return year + "-" + nowMonth + "-" + nowDay;
	}

	public static String getLastMonthDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		int lastYear = year;
		int lastMonth = month;

		// January rolls back to December of the year before; the day is capped at the last day of
		// that month, so on 31 March this gives the last day of February.
		if (lastMonth == 0) {
			lastMonth = 11;
			lastYear -= 1;
		} else {
			lastMonth -= 1;
		}

		Calendar last = Calendar.getInstance();
		last.clear();
		last.set(lastYear, lastMonth, 1);
		int maxDay = last.getActualMaximum(Calendar.DAY_OF_MONTH);

		return getDateString(lastYear, lastMonth, Math.min(day, maxDay));
	}

	/**
	 * Pads with leading zeros or truncates to exactly w chars: "7" with w 3 gives "007", and
	 * "12345" gives "123"; null or blank input is returned unchanged.
	 */
	public static String getFixedLengthString(String src, int w) {
		String tgt = src;

		if (!StringUtils.isEmpty(tgt)) {
			int n = w - src.length();

			if (tgt.length() >= w) {

				tgt = tgt.substring(0, w);

			} else {
				for (int i = 0; i < n; i++)
					tgt = "0" + tgt;
			}

		}

		return tgt;
	}

	public static String getDoubleString(double src) {
		BigDecimal b = new BigDecimal(String.valueOf(src));

		// Rounding mode 1 is BigDecimal.ROUND_DOWN, which truncates toward zero: 3.149 gives
		// "3.14" and 2.5 gives "2.50".
		return b.setScale(2, 1) + "";
	}

	public static String getDoubleString(double src, int digit) {
		BigDecimal b = new BigDecimal(String.valueOf(src));

		// A negative digit count is clamped to 0, so 7.9 with -1 gives "7".
		if (digit < 0) {
			digit = 0;
		}

		return b.setScale(digit, 1) + "";
	}

}
