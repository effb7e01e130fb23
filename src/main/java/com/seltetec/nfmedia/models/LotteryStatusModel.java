package com.seltetec.nfmedia.models;

/** Lottery state of one vote window; status 1 means a lottery is open. */
public class LotteryStatusModel {
	private String timestamp;
	private int status;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
