/*
 * Hashes UTF-8 text with SHA-1, or raw bytes with MD5, through MessageDigest and turns the digest
 * into lower-case hex through toHex; any failure is logged and returns null.
 */
package com.seltetec.nfmedia.tools;

import java.security.MessageDigest;

/** Digests as lower-case hex text. */
public class EncryptUtils {

	public static String SHA1Encode(String text) {
		try {
			return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtil.e("SHA1Encode: " + e);
			return null;
		}
	}

	public static String md5Encode(byte[] data) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			LogUtil.e("md5Encode: " + e);
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes the byte unsigned, so -1 prints as ff and each byte gives
			// exactly two characters: 32 for MD5, 40 for SHA-1.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
