/*
 * Holds one prize-win record: lottery and prize ids, subject, picture id, type and category
 * fields, an amount, times, a status, plus the contact phone and delivery address attached to it.
 * It is a plain mutable holder with one getter and one setter per field and a toString that lists
 * them all. No field is checked, defaulted or derived from another. Being Serializable, it can
 * pass through Java serialization as long as the field types stay serializable.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

public class AwardModel implements Serializable{

	/**
	 * The acceptAddress* fields store address parts as separate strings rather than a reference to
	 * an address row. Editing an AddressListModel.ResultEntity later does not change what is
	 * stored here.
	 */
	private String acceptAddressArea;
	/**
	 * A primitive int, so it reads 0 when never set. An unset id cannot be told apart from a real
	 * id of 0.
	 */
	private int lotteryId;
	private String binding;
	private int prizeId;
	private String subject;
	private String picId;
	private String prizeType;
	private String receiveType;
	/**
	 * An int holds whole numbers only, so a fractional amount would have to be converted by the
	 * caller before setMoney.
	 */
	private int money;
	private String category;
	/**
	 * Kept as raw text and never parsed. It holds whatever format the setter receives, and
	 * comparing two such strings orders them character by character, not by time.
	 */
	private String winningTime;
	private String acceptedMethod;
	private String acceptedAt;
	private String status;
	/**
	 * Independent of acceptAddressPhone. The two are set separately and nothing here keeps them in
	 * step.
	 */
	private String acceptPhone;
	private String acceptAddressUsername;
	private String acceptAddressPhone;
	private String acceptAddressProvince;
	private String acceptAddressCity;
	private String acceptAddressDetailAddress;
	/**
	 * A String here, while AddressListModel.ResultEntity keeps addressId as an int. Matching the
	 * two needs a conversion, for example Integer.parseInt("12") == 12.
	 */
	private String addressId;
	/**
	 * A String rather than a boolean, so it holds any text the setter receives and is null until
	 * set.
	 */
	private String contactSubmitted;

	public void setLotteryId(int lotteryId) {
		this.lotteryId = lotteryId;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public void setPrizeId(int prizeId) {
		this.prizeId = prizeId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setPrizeType(String prizeType) {
		this.prizeType = prizeType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setWinningTime(String winningTime) {
		this.winningTime = winningTime;
	}

	public void setAcceptedMethod(String acceptedMethod) {
		this.acceptedMethod = acceptedMethod;
	}

	public void setAcceptedAt(String acceptedAt) {
		this.acceptedAt = acceptedAt;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLotteryId() {
		return lotteryId;
	}

	public String getBinding() {
		return binding;
	}

	public int getPrizeId() {
		return prizeId;
	}

	public String getSubject() {
		return subject;
	}

	public String getPicId() {
		return picId;
	}

	public String getPrizeType() {
		return prizeType;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public int getMoney() {
		return money;
	}

	public String getCategory() {
		return category;
	}

	public String getWinningTime() {
		return winningTime;
	}

	public String getAcceptedMethod() {
		return acceptedMethod;
	}

	public String getAcceptedAt() {
		return acceptedAt;
	}

	public String getStatus() {
		return status;
	}

	public String getAcceptAddressArea() {
		return acceptAddressArea;
	}

	public void setAcceptAddressArea(String acceptAddressArea) {
		this.acceptAddressArea = acceptAddressArea;
	}

	public String getAcceptAddressCity() {
		return acceptAddressCity;
	}

	public void setAcceptAddressCity(String acceptAddressCity) {
		this.acceptAddressCity = acceptAddressCity;
	}

	public String getAcceptAddressDetailAddress() {
		return acceptAddressDetailAddress;
	}

	public void setAcceptAddressDetailAddress(String acceptAddressDetailAddress) {
		this.acceptAddressDetailAddress = acceptAddressDetailAddress;
	}

	public String getAcceptAddressPhone() {
		return acceptAddressPhone;
	}

	public void setAcceptAddressPhone(String acceptAddressPhone) {
		this.acceptAddressPhone = acceptAddressPhone;
	}

	public String getAcceptAddressProvince() {
		return acceptAddressProvince;
	}

	public void setAcceptAddressProvince(String acceptAddressProvince) {
		this.acceptAddressProvince = acceptAddressProvince;
	}

	public String getAcceptAddressUsername() {
		return acceptAddressUsername;
	}

	public void setAcceptAddressUsername(String acceptAddressUsername) {
		this.acceptAddressUsername = acceptAddressUsername;
	}

	public String getAcceptPhone() {
		return acceptPhone;
	}

	public void setAcceptPhone(String acceptPhone) {
		this.acceptPhone = acceptPhone;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getContactSubmitted() {
		return contactSubmitted;
	}

	public void setContactSubmitted(String contactSubmitted) {
		this.contactSubmitted = contactSubmitted;
	}

	@Override
	public String toString() {
		// Ints print unquoted. Strings print in single quotes, and a null string prints as 'null',
		// so an unset value and the literal text "null" look the same in this output.
		return "AwardModel{" +
				"acceptAddressArea='" + acceptAddressArea + '\'' +
				", lotteryId=" + lotteryId +
				", binding='" + binding + '\'' +
				", prizeId=" + prizeId +
				", subject='" + subject + '\'' +
				", picId='" + picId + '\'' +
				", prizeType='" + prizeType + '\'' +
				", receiveType='" + receiveType + '\'' +
				", money=" + money +
				", category='" + category + '\'' +
				", winningTime='" + winningTime + '\'' +
				", acceptedMethod='" + acceptedMethod + '\'' +
				", acceptedAt='" + acceptedAt + '\'' +
				", status='" + status + '\'' +
				", acceptPhone='" + acceptPhone + '\'' +
				", acceptAddressUsername='" + acceptAddressUsername + '\'' +
				", acceptAddressPhone='" + acceptAddressPhone + '\'' +
				", acceptAddressProvince='" + acceptAddressProvince + '\'' +
				", acceptAddressCity='" + acceptAddressCity + '\'' +
				", acceptAddressDetailAddress='" + acceptAddressDetailAddress + '\'' +
				", addressId='" + addressId + '\'' +
				", contactSubmitted='" + contactSubmitted + '\'' +
				'}';
	}
}
