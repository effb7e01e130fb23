/*
 * Plain holder of a response's code, message and access fields, with a toString that lists all
 * five values.
 */
package com.seltetec.nfmedia.upload;

public class UploadFTPInfo {
	
	public String code;
	public String msg;
	public String access_url;
	public String access_name;
	public String access_key;
	
	@Override
	public String toString() {
		return "UploadFTPInfo [code=" + code + ", msg=" + msg + ", access_url=" + access_url + ", access_name="
				+ access_name + ", access_key=" + access_key + "]";
	}	

}
