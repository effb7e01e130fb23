/*
 * Carries one vote id that Gson maps from the "voteId" key; it stays null until it is set or
 * deserialized.
 */
package com.seltetec.nfmedia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoteList implements Serializable {

	@SerializedName("voteId")
	@Expose
	private Integer voteId;

	/**
	 * 
	 * @return
	 *     The voteId
	 */
	public Integer getVoteId() {
		return voteId;
	}

	/**
	 * 
	 * @param voteId
	 *     The voteId
	 */
	public void setVoteId(Integer voteId) {
		this.voteId = voteId;
	}

}
