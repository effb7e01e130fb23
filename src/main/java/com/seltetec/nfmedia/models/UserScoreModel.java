/*
 * Data holder for the my_total_point result: status, head photo URL and point, all kept as strings
 * with plain getters and setters, so callers must parse point themselves before doing any
 * arithmetic.
 */
package com.seltetec.nfmedia.models;

/** Result of /userManage/my_total_point. */
public class UserScoreModel {
	private String status;
	private String head_photo_url;
	private String point;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHead_photo_url() {
		return head_photo_url;
	}

	public void setHead_photo_url(String head_photo_url) {
		this.head_photo_url = head_photo_url;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
