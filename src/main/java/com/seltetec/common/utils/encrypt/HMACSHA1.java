/*
 * Computes the HMAC-SHA1 of data under key and returns the 20-byte MAC. A new Mac instance is
 * created on every call, so calls share no state.
 */
package com.seltetec.common.utils.encrypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {

	private static final String HMAC_SHA1 = "HmacSHA1";

	public static byte[] getSignature(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(new SecretKeySpec(key, HMAC_SHA1));
		return mac.doFinal(data);
	}
}
