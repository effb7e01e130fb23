/*
 * Bundles an upload URL with two tables keyed by name, one of string values and one of byte
 * arrays.
 */
package com.seltetec.common.net.simple;

import java.util.Hashtable;

public class UploadParams {
	public String url;
	public Hashtable<String, String> valueList;
	public Hashtable<String, byte[]> dataList;

	public UploadParams(String url, Hashtable<String, String> valueList, Hashtable<String, byte[]> dataList) {
		this.url = url;
		this.valueList = valueList;
		this.dataList = dataList;
	}
}
