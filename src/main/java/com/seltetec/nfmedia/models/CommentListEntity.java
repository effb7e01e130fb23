/*
 * Parses a JSON comment response into a success flag and a list of comments, each holding optional
 * string fields.
 */
package com.seltetec.nfmedia.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListEntity {
	
	public boolean status;
	
	public ArrayList<CommentEntity> comment_list;
	
	/**
	 * Empty input or the text "null" sets status to false. Any status other than "failed" counts
	 * as success. On a JSONException the stack trace is printed and status is set to false;
	 * comment_list may be null or hold a partial list.
	 */
	public void parserJson(String json){
		try {
			if(TextUtils.isEmpty(json) || "null".equalsIgnoreCase(json)) {
				status = false;
				return ;
			}
			JSONObject jsonObj = new JSONObject(json);
			String s = jsonObj.getString("status");
			if(!"failed".equalsIgnoreCase(s)) {
				this.status = true;
				JSONArray jsonArr = jsonObj.getJSONArray("comment_list");
				comment_list = new ArrayList<CommentListEntity.CommentEntity>();
				for(int i=0, j=jsonArr.length(); i<j; i++){
					JSONObject jo = jsonArr.getJSONObject(i);
					CommentEntity ce = new CommentEntity();
					// Keys that are absent or JSON null leave the field null.
					if(!jo.isNull("pic_url"))
						ce.pic_url= jo.getString("pic_url");
					if(!jo.isNull("desc"))
						ce.desc= jo.getString("desc");
					if(!jo.isNull("comment"))
						ce.comment= jo.getString("comment");
					if(!jo.isNull("cid"))
						ce.cid = jo.getString("cid");
					comment_list.add(ce);
				}
			} else {
				this.status = false;
			}
		} catch (JSONException e) {
			this.status = false;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A non-static inner class, so an instance needs an enclosing CommentListEntity.
	 */
	public class CommentEntity {
		public String cid;
		public String pic_url;
		public String desc;
		public String comment;
	}

}
