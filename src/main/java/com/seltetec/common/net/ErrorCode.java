/*
 * Lists request outcomes as constants pairing an integer code with a message: 1 for success, 0 for
 * unknown, and negative hexadecimal codes for specific failures.
 */
package com.seltetec.common.net;

public enum ErrorCode {

	ERROR_NONE(1, "没有异常"),

	ERROR_ERROR(0, "未知异常"),

	ERROR_REQUEST_PARAMS(-0x10001, "请求参数异常"),

	ERROR_RESPONSE_PARAMS(-0x10002, "返回参数异常"),

	ERROR_NETWORK(-0x10003, "网络异常"),

	ERROR_PARSE(-0x10004, "参数解析异常"),

	ERROR_TIME_OUT(-0x10005, "网络连接超时");

	private int value;
	private String message;

	ErrorCode(int value, String message) {
		this.value = value;
		this.message = message;
	}

	public int value() {
		return value;
	}

	public String message() {
		return message;
	}

	public static ErrorCode getInstance(int value) {

		for (ErrorCode errorCode : ErrorCode.values()) {

			if (errorCode.value == value) {

				return errorCode;
			}
		}

		// Any code not listed, e.g. 2, yields null.
		return null;
	}
}
