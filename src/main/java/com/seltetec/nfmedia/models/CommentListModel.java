/*
 * Holds a single comment's text and its examine flag as strings, with accessors and a debug
 * toString.
 */
package com.seltetec.nfmedia.models;

public class CommentListModel {
	
	private String comment;
	
	private String examine_flg;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getExamine_flg() {
		return examine_flg;
	}

	public void setExamine_flg(String examine_flg) {
		this.examine_flg = examine_flg;
	}

	@Override
	public String toString() {
		return "CommentListModel [comment=" + comment + ", examine_flg="
				+ examine_flg + "]";
	}
	
	

}
