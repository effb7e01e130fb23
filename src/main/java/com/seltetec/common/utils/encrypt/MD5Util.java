/*
 * Hashes bytes, or a string encoded as UTF-8, with MD5 and returns the 16-byte digest as 32
 * lowercase hex characters. getMD5 encodes the text and passes the bytes to encode.
 */
package com.seltetec.common.utils.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String encode(byte[] source) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(source);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff makes each byte unsigned, so the byte -1 prints as "ff" and not as
			// a negative number.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String getMD5(String source) throws NoSuchAlgorithmException {
		return encode(source.getBytes(Charset.forName("UTF-8")));
	}
}
