/*
 * Holds a favorites response: status and message in fields of its own that override
 * BaseResultModel's accessors, plus the favorites list both as a raw JSON string and as a parsed
 * list.
 */
package com.seltetec.nfmedia.models;

import java.util.ArrayList;

public class FavoListEntity extends BaseResultModel{

	private String status;
	private String message;
	/**
	 * json string
	 */
	private String favo_list;
	/**
	 * Set separately from favo_list, so nothing here keeps the raw string and the parsed list
	 * consistent.
	 */
	private ArrayList<FavoEntity> favoList;
	
	/**
	 * Reads this class's own field, so a value stored through BaseResultModel's field is not seen
	 * here.
	 */
	@Override
	public String getStatus() {
		return status;
	}
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	@Override
	public String getMessage() {
		return message;
	}
	@Override
	public void setMessage(String message) {
		this.message = message;
	}
	public String getFavo_list() {
		return favo_list;
	}
	public void setFavo_list(String favo_list) {
		this.favo_list = favo_list;
	}
	
	public ArrayList<FavoEntity> getFavoList() {
		return favoList;
	}
	public void setFavoList(ArrayList<FavoEntity> favoList) {
		this.favoList = favoList;
	}
	@Override
	public String toString() {
		return "FavoListEntity [status=" + status + ", message=" + message
				+ ", favo_list=" + favo_list + ", favoList=" + favoList + "]";
	}
	
	
}
