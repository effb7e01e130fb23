/*
 * Gives callers one place to get MD5 and Base64 strings and HMAC-SHA1 signatures, passing each
 * call straight to the shared helpers and letting their checked exceptions propagate.
 */
package com.seltetec.nfmedia.utils;

import com.seltetec.common.utils.encrypt.Base64Util;
import com.seltetec.common.utils.encrypt.HMACSHA1;
import com.seltetec.common.utils.encrypt.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {
	public static String MD5(byte[] source) throws NoSuchAlgorithmException {
		return MD5Util.encode(source);
	}

	public static String Base64Encode(byte[] source) {
		return Base64Util.encode(source);
	}

	public static byte[] HMACSHA1Encode(byte[] source, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			UnsupportedEncodingException {
		return HMACSHA1.getSignature(source, key);
	}
}
