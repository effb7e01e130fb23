package com.seltetec.nfmedia.tools;

import android.text.TextUtils;

import com.seltetec.common.utils.CommonUtils;

import java.util.Collection;

/** Input checks used by the forms. */
public class CheckUtil {

	/** null, "" and the text "null" count as empty. */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
	}

	/** True when the array is null or any of its items is empty. */
	public static boolean isEmpty(String[] strs) {
		if (strs == null || strs.length == 0) {
			return true;
		}
		for (String str : strs) {
			if (isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String number) {
		return CommonUtils.isPhoneNumber(number);
	}

	/** Letters and digits only. */
	public static boolean isValidPassword(String pwd) {
		return CommonUtils.isIntegerAndAlpha(pwd);
	}
}
