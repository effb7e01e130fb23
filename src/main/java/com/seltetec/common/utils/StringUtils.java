/*
 * Gathers string helpers for reading input, sizing text and formatting dates and numbers. The date
 * helpers read the current Calendar fields and format them through getDateString, which expects
 * Calendar's zero-based month. Number formatting goes through BigDecimal, so extra digits are cut
 * off rather than rounded.
 */
package com.seltetec.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Calendar;

public class StringUtils {
	public static boolean isEmpty(String paramString) {
		// Whitespace-only text also counts as empty, so "  " returns true.
		if ((paramString == null) || (paramString.trim().length() == 0)) {
			return true;
		}
		return false;
	}
	public static String convertStreamToString(InputStream inputStream) {
		// No charset is given, so bytes are decoded with the platform default.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream)
				);
		   // 声明字符串 sb 进行拼接，动态改变字符串，减小性能消耗
		StringBuilder sb = new StringBuilder();
		   // 声明 line 字符串，接收读取字符串
		String line = null;
		try {
		// readLine strips line endings and none are added back, so "a\nb" comes back as "ab".
		while ((line = bufferedReader.readLine()) != null ) {
		   sb.append(line);
		}
		} catch (IOException e ) {
		    e.printStackTrace();
		    // A read failure yields null rather than the partial text; the finally block still
		    // closes the stream.
		    return null;
		} finally {
		try {
		    inputStream.close();
		} catch (IOException e ) {
		    e.printStackTrace();
		}
		}

		return sb.toString();
 
	}

	/**
	 * 获取字符长度(字母 1，汉字2)
	 */
	public static int getCharsLen(String text){
		int len = 0;
		if(text == null){
			return len;
		}
		int templen = text.length();
		for(int i = 0 ; i < templen ; i++)
		{
			 char tempc = text.charAt(i);
			 // For example, "a中" counts 1 + 2 = 3.
			 if(tempc > 128)
			  len = len + 2;
			 else
			  len = len + 1;
		}
		return len;
	}

	/**
	 * 获取当前日期,返回格式为 yyyy-MM-dd
	 */
	public static String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		return getDateString(mYear, mMonth, mDay);
	}

	public static String getDateString(int mYear, int mMonth, int mDay) {
		String month = (mMonth + 1) + "";
		// mMonth is zero-based, so values 0 to 8 (January to September) get a leading zero; 8
		// becomes "09".
		if(mMonth < 9){
			month = "0" + month;
		}
		String day = mDay + "";
		if(mDay < 10){
			day = "0" + day;
		}
		return  mYear + "-" + month + "-" + day;
	}


	/**
	 * 得到上个月同一天
	 */
	public static String getLastMonthDate(){
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		// The day is clamped to the last day of the previous month, so 31 March yields "…-02-28" or "…-02-29".
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		// January (0) wraps to December (11) of the previous year.
		if(mMonth == 0){
			mMonth = 11;
			mYear = mYear - 1;
		}else{
			mMonth = mMonth -1;
		}
		// Setting day 1 first makes getActualMaximum report the length of the target month.
		c.set(mYear, mMonth, 1);
		mDay = Math.min(mDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return getDateString(mYear, mMonth, mDay);
	}

	 public static String getFixedLengthString(String src,int length){
		// Null or whitespace-only input is returned unchanged, without padding.
		if (isEmpty(src)) {
			 return src;
		}else{
			if (src.length()>=length) {
				return src.substring(0, length);
			} else {
				// Pads with zeros on the left: ("42", 5) gives "00042", while ("123456", 3) keeps
				// the first three characters, "123".
				int leftSize = length - src.length();
				String result = src;
				for (int i = 0; i < leftSize; i++) {
					result = "0" + result;
				}
				return result;
			}
		}
		 
	 }

	/**
	 * 将double转换成为字符串（保留两位小数，多余部分截断）
	 */
	public static String getDoubleString(double d){
		// String.valueOf gives the short decimal form, so 0.1 is scaled as 0.1 rather than as its
		// binary expansion.
		BigDecimal big = new BigDecimal(String.valueOf(d));
		// ROUND_DOWN cuts toward zero: 2.999 gives "2.99", -1.239 gives "-1.23", and 2.0 gives
		// "2.00".
		return big.setScale(2, BigDecimal.ROUND_DOWN)+"";
	}


	/**
	 * 将double转换成为字符串（保留指定位数小数，多余部分截断）
	 */
	public static String getDoubleString(double d,int decimalLength){
		BigDecimal big = new BigDecimal(String.valueOf(d));
		// A negative length is treated as zero and keeps only the integer part, so 3.7 gives "3".
		if(decimalLength < 0){
			decimalLength = 0;
		}
		return big.setScale(decimalLength, BigDecimal.ROUND_DOWN)+"";
	}
}
