/*
 * Wraps a list of ShareEntity objects so the list can be stored and read as one value through a
 * field or its accessors.
 */
package com.seltetec.nfmedia.models;

import java.util.ArrayList;

public class ShareList {
	public ArrayList<ShareEntity> share_list;

	/**
	 * Leaves the list null, so callers must set it before reading entries.
	 */
	public ShareList() {
	}

	public ShareList(ArrayList<ShareEntity> share_list) {
		this.share_list = share_list;
	}

	public ArrayList<ShareEntity> getShare_list() {
		return share_list;
	}

	public void setShare_list(ArrayList<ShareEntity> share_list) {
		this.share_list = share_list;
	}

}
