/*
 * Holds one award record as plain fields with accessors and a debug toString. It has no validation
 * and no parsing.
 */
package com.seltetec.nfmedia.models;

public class AwardModel {
	
	/**
	 * Held as an int, so a missing value reads as 0, the same as an explicit 0.
	 */
	private int prize_type;
	
	private int coupon_id;
	
	private int award_id;
	
	private String coupon_number;
	
	/**
	 * Kept as a raw String, so no date format is checked or applied here.
	 */
	private String date;
	
	private String pic_url;
	
	private String subject;

	public int getPrize_type() {
		return prize_type;
	}

	public void setPrize_type(int prize_type) {
		this.prize_type = prize_type;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public int getAward_id() {
		return award_id;
	}

	public void setAward_id(int award_id) {
		this.award_id = award_id;
	}

	

	public String getCoupon_number() {
		return coupon_number;
	}

	public void setCoupon_number(String coupon_number) {
		this.coupon_number = coupon_number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	

	@Override
	public String toString() {
		return "AwardModel [prize_type=" + prize_type + ", coupon_id="
				+ coupon_id + ", award_id=" + award_id + ", coupon_number="
				+ coupon_number + ", date=" + date + ", pic_url=" + pic_url
				+ ", subject=" + subject + "]";
	}
	
	

}
