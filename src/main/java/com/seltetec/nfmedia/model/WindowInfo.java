package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model carrying a timestamp and wid, both kept as the raw strings received.
 */
public class WindowInfo implements Serializable {

	/**
	 * Timestamp is kept as text; no parsing or range check is done here.
	 */
	@SerializedName("timestamp")
	@Expose
	private String timestamp;
	@SerializedName("wid")
	@Expose
	private String wid;

	/**
	 * 
	 * @return
	 *     The timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * 
	 * @param timestamp
	 *     The timestamp
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 
	 * @return
	 *     The wid
	 */
	public String getWid() {
		return wid;
	}

	/**
	 * 
	 * @param wid
	 *     The wid
	 */
	public void setWid(String wid) {
		this.wid = wid;
	}

}
