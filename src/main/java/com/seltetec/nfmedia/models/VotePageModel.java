/*
 * Turns a JSON vote-page response into a model holding topic texts, lottery fields, a list of vote
 * options and a list of lottery status entries, all exposed through getters and setters.
 * parserJson is the entry point. It reads the scalar keys first, then replaces both lists with
 * fresh empty ones, then fills them from the "lottery_status" and "option" arrays. It returns this
 * on success and null when org.json throws a JSONException for a malformed structure.
 */
package com.seltetec.nfmedia.models;

import com.seltetec.common.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotePageModel extends BaseResultModel {
	private String status;
	private String vote_status;
	private String show_subject;
	private String topic_pic;
	private String topic_title;
	private String option;
	private String lottery_tip;
	private String lottery_msg;
	private String lottery_count;
	

	/**
	 * Rebuilt on every parserJson call, so a second parse discards the first parse's entries;
	 * after a parse whose JSON lacks the key, the list is empty rather than null.
	 */
	private List<VoteOptionModel> optionModels;
	private ArrayList<LotteryStatus> lottery_status;
	
	private String vote_topic_id;
	
	
	@Override
	public VotePageModel parserJson(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			status= JSONUtil.getString(jsonObject, "status");
			vote_status= JSONUtil.getString(jsonObject, "vote_status");
			show_subject= JSONUtil.getString(jsonObject, "show_subject");
			topic_pic= JSONUtil.getString(jsonObject, "topic_pic");
			topic_title= JSONUtil.getString(jsonObject, "topic_title");
			vote_topic_id= JSONUtil.getString(jsonObject, "vote_topic_id");
			lottery_tip= JSONUtil.getString(jsonObject, "lottery_tip");
			lottery_msg= JSONUtil.getString(jsonObject, "lottery_msg");
			lottery_count= JSONUtil.getString(jsonObject, "lottery_count");
			
			// Both lists are replaced before either array is read, so a parse that fails later
			// leaves them empty or partly filled while the scalar fields already hold the new
			// values.
			optionModels = new ArrayList<VoteOptionModel>();
			lottery_status = new ArrayList<VotePageModel.LotteryStatus>();
			
			// Each array element must be a JSON object or getJSONObject throws and the whole parse
			// returns null; an element with only "wid" gives an entry whose status and timestamp
			// stay null.
			if(jsonObject.has("lottery_status")){
				JSONArray jsonArray = jsonObject.getJSONArray("lottery_status");
				int len = jsonArray.length();
				for(int i=0; i<len; i++){
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					// The implicit outer instance is this model, because LotteryStatus is an inner
					// class.
					LotteryStatus ls = new LotteryStatus();
					if(jsonObject2.has("status")){
						ls.status = JSONUtil.getString(jsonObject2, "status");
					}
					if(jsonObject2.has("timestamp")){
						ls.timestamp = JSONUtil.getString(jsonObject2, "timestamp");
					}
					if(jsonObject2.has("wid")){
						ls.wid = JSONUtil.getString(jsonObject2, "wid");
					}
					lottery_status.add(ls);
				}
			}
		
			if(jsonObject.has("option")){
				JSONArray jsonArray = jsonObject.getJSONArray("option");
				
				int len = jsonArray.length();
				for(int i=0; i<len; i++){
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					VoteOptionModel optionModel= new VoteOptionModel();
					String id= JSONUtil.getString(jsonObject2, "id");
					optionModel.setId(id);
					optionModel.setOption(JSONUtil.getString(jsonObject2, "option"));
					optionModel.setSubject(JSONUtil.getString(jsonObject2, "subject"));
					
					// Integer.parseInt throws NumberFormatException for text such as "12a"; that
					// is not a JSONException, so it leaves parserJson instead of producing null,
					// while height goes through JSONUtil.getInt.
					if(jsonObject2.has("count")){
						optionModel.setCount(Integer.parseInt(JSONUtil.getString(jsonObject2, "count")));
					}
					if(jsonObject2.has("height")){
						optionModel.setHeight(JSONUtil.getInt(jsonObject2, "height"));
					}
					optionModels.add(optionModel);
					
				}
			}
			System.out.println("optionModels:" + optionModels.size());	
		} catch (JSONException e) {
			e.printStackTrace();
			// Null tells the caller the parse failed, but fields assigned before the failing key
			// keep their new values on this object.
			return null;
		}
		return this;
	}
	

	
	
	
	
	/**
	 * Non-static, so every instance is tied to an enclosing VotePageModel; outside code must
	 * create one with model.new LotteryStatus().
	 */
	public class LotteryStatus {
		public String wid;
		public String timestamp;
		public String status;
	}
	
	public String getLottery_tip() {
		return lottery_tip;
	}




	public void setLottery_tip(String lottery_tip) {
		this.lottery_tip = lottery_tip;
	}




	public String getLottery_msg() {
		return lottery_msg;
	}




	public void setLottery_msg(String lottery_msg) {
		this.lottery_msg = lottery_msg;
	}




	public String getLottery_count() {
		return lottery_count;
	}




	public void setLottery_count(String lottery_count) {
		this.lottery_count = lottery_count;
	}




	/**
	 * Returns the stored list itself, so a caller's changes alter this model.
	 */
	public ArrayList<LotteryStatus> getLottery_status() {
		return lottery_status;
	}




	public void setLottery_status(ArrayList<LotteryStatus> lottery_status) {
		this.lottery_status = lottery_status;
	}




	public String getVote_status() {
		return vote_status;
	}




	public void setVote_status(String vote_status) {
		this.vote_status = vote_status;
	}




	/**
	 * Overrides the base accessor so callers holding a BaseResultModel reference read the status
	 * parsed here.
	 */
	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	public String getShow_subject() {
		return show_subject;
	}

	public void setShow_subject(String show_subject) {
		this.show_subject = show_subject;
	}

	public String getTopic_pic() {
		return topic_pic;
	}

	public void setTopic_pic(String topic_pic) {
		this.topic_pic = topic_pic;
	}

	public String getTopic_title() {
		return topic_title;
	}

	public void setTopic_title(String topic_title) {
		this.topic_title = topic_title;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public List<VoteOptionModel> getOptionModels() {
		return optionModels;
	}

	public void setOptionModels(List<VoteOptionModel> optionModels) {
		this.optionModels = optionModels;
	}

	

	

	public String getVote_topic_id() {
		return vote_topic_id;
	}

	public void setVote_topic_id(String vote_topic_id) {
		this.vote_topic_id = vote_topic_id;
	}




	/**
	 * Lottery fields and vote_topic_id are left out of this text.
	 */
	@Override
	public String toString() {
		return "VotePageModel [status=" + status + ", show_subject="
				+ show_subject + ", topic_pic=" + topic_pic + ", topic_title="
				+ topic_title + ", option=" + option + ", optionModels="
				+ optionModels + "]";
	}
	
}
