/*
 * Holds the result of an ad-picture request as plain strings: code, message, a next-request
 * interval and list data, with accessors and a debug toString.
 */
package com.seltetec.nfmedia.models;

public class ADPicResultModel{
	private String code;
	private String msg;
	/**
	 * Kept as a String, so a caller must convert it before using it as a number of seconds.
	 */
	private String next_request_seconds;
	/**
	 * Stored unparsed, so any list inside it must be decoded by the caller.
	 */
	private String list_data;
	
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getNext_request_seconds() {
		return next_request_seconds;
	}
	public void setNext_request_seconds(String next_request_seconds) {
		this.next_request_seconds = next_request_seconds;
	}
	public String getList_data() {
		return list_data;
	}
	public void setList_data(String list_data) {
		this.list_data = list_data;
	}
	@Override
	public String toString() {
		return "ADPicResultModel [code=" + code + ", msg=" + msg
				+ ", next_request_seconds=" + next_request_seconds
				+ ", list_data=" + list_data + "]";
	}
	
	

}
