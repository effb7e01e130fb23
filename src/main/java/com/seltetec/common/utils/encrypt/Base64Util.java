/*
 * Base64-encodes bytes with NO_WRAP, so the result contains no line breaks.
 */
package com.seltetec.common.utils.encrypt;

import android.util.Base64;

public class Base64Util {

	public static String encode(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}
}
