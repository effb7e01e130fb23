/*
 * Checked exception that carries a message and an ExceptionStatus, which tells whether the
 * parameters, the server or JSON parsing failed.
 */
package com.seltetec.http.net;

/**
 * 请求、服务器或解析出错时抛出，status说明出错的环节
 */
public class AppException extends Exception {

	public enum ExceptionStatus {
		ParameterException, ServerException, ParserJsonException
	}

	private ExceptionStatus status;

	public AppException(ExceptionStatus status, String message) {
		super(message);
		this.status = status;
	}

	public ExceptionStatus getStatus() {
		return status;
	}
}
