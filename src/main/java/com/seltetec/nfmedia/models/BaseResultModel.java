package com.seltetec.nfmedia.models;

import org.json.JSONObject;

/** Common part of the old API's results: {"status": "success"|..., "message": "..."}. */
public class BaseResultModel {
	private String status;
	private String message;
	private String msg;
	private String json;

	public BaseResultModel() {
	}

	/** Reads status and message from the JSON text; null when it is not a JSON object. */
	public BaseResultModel parserJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			setStatus(json.optString("status", null));
			setMessage(json.optString("message", null));
			msg = json.optString("msg", null);
			this.json = data;
			return this;
		} catch (Exception e) {
			return null;
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/** The video part of the parsed response. */
	public VideoEntity getVideoEntity() {
		return new VideoEntity().parseJson(json);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
