/*
 * Holds a response made of a message, a status string and a list of address rows. Each row is a
 * ResultEntity whose identity is its integer addressId alone. Both classes are plain mutable
 * holders. Setters store the reference they are given, and getters hand back that same reference,
 * so changing the returned list changes this model's list. Both implement Serializable, so for
 * Java serialization to work, the runtime list class and every field type must also be
 * serializable.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.List;

public class AddressListModel implements Serializable{

	private String msg;
	private String status;
	/**
	 * Stays null until setResult is called. In that case toString prints "result=null" and
	 * getResult returns null rather than an empty list.
	 */
	private List<ResultEntity> result;

	public void setStatus(String status){
		this.status = status;
	}

	public void setMsg(String msg){
		this.msg = msg;
	}

	public void setResult(List<ResultEntity> result){
		this.result = result;
	}

	public String getStatus(){
		return status;
	}

	public String getMsg(){
		return msg;
	}

	public List<ResultEntity> getResult(){
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as the text null. For standard list classes such as ArrayList, the
		// list is rendered by its own toString, which calls ResultEntity.toString on each row.
		return "AddressListModel{" +
				"msg='" + msg + '\''+
				", status='" + status + '\''+
				", result=" + result +
				'}';
	}

	/**
	 * Static nested, so a row can be built without an enclosing AddressListModel, as in new
	 * AddressListModel.ResultEntity(5).
	 */
	public static class ResultEntity implements Serializable{
		private String phone_number;
		private String detailed_address;
		private String zip;
		private String province;
		private String name;
		/**
		 * A primitive int that defaults to 0. Rows made by the no-argument or six-argument
		 * constructor keep id 0 until setAddressId is called, so all such rows are equal to one
		 * another.
		 */
		private int addressId;
		private String city;
		private String id_card_number;
		private String area;
		private String isdefault;

		public ResultEntity() {
		}

		/**
		 * Leaves every other field null. Because equality compares only addressId, such a row
		 * works as a lookup key: list.indexOf(new ResultEntity(7)) finds the row whose id is 7.
		 */
		public ResultEntity(int addressId) {
			this.addressId = addressId;
		}

		/**
		 * The argument order differs from the field order. zip, id_card_number and isdefault stay
		 * null, and addressId stays 0.
		 */
		public ResultEntity(String name, String phone_number, String province, String city, String area, String detailed_address){
			this.area = area;
			this.city = city;
			this.detailed_address = detailed_address;
			this.name = name;
			this.phone_number = phone_number;
			this.province = province;
		}

		public void setPhone_number(String phone_number){
			this.phone_number = phone_number;
		}

		public void setDetailed_address(String detailed_address){
			this.detailed_address = detailed_address;
		}

		public void setZip(String zip){
			this.zip = zip;
		}

		public void setProvince(String province){
			this.province = province;
		}

		public void setName(String name){
			this.name = name;
		}

		public void setAddressId(int addressId){
			this.addressId = addressId;
		}

		public void setCity(String city){
			this.city = city;
		}

		public void setId_card_number(String id_card_number){
			this.id_card_number = id_card_number;
		}

		public void setArea(String area){
			this.area = area;
		}

		public void setIsdefault(String isdefault){
			this.isdefault = isdefault;
		}

		public String getPhone_number(){
			return phone_number;
		}

		public String getDetailed_address(){
			return detailed_address;
		}

		public String getZip(){
			return zip;
		}

		public String getProvince(){
			return province;
		}

		public String getName(){
			return name;
		}

		public int getAddressId(){
			return addressId;
		}

		public String getCity(){
			return city;
		}

		public String getId_card_number(){
			return id_card_number;
		}

		public String getArea(){
			return area;
		}

		public String getIsdefault(){
			return isdefault;
		}

		@Override
		public String toString() {
			return "ResultEntity{" +
					"addressId=" + addressId +
					", phone_number='" + phone_number + '\'' +
					", detailed_address='" + detailed_address + '\'' +
					", zip='" + zip + '\'' +
					", province='" + province + '\'' +
					", name='" + name + '\'' +
					", city='" + city + '\'' +
					", id_card_number='" + id_card_number + '\'' +
					", area='" + area + '\'' +
					", isdefault='" + isdefault + '\'' +
					'}';
		}

		/**
		 * hashCode also depends only on addressId, so equal rows hash alike; a hash-based set or map
		 * treats them as the same key.
		 */
		@Override
		public boolean equals(Object obj) {
			// Name, phone and address are ignored, so a row (id 3, name "A") equals a row (id 3,
			// name "B"). Instances of subclasses also pass the instanceof test.
			return obj != null && (obj instanceof ResultEntity) && ((ResultEntity)obj).getAddressId() == addressId;
		}

		@Override
		public int hashCode() {
			// Calling setAddressId on a row already inside a HashSet or used as a HashMap key
			// changes its hash, so later lookups for it miss.
			return addressId;
		}
	}
}
