/*
 * Holds the result of a vote: share texts and links, download details, display flags, option
 * tallies and lottery outcome, each with a paired getter and setter. Nothing in the class parses,
 * computes or validates. Each getter returns exactly what its setter last stored, so a field read
 * before being set is null, or 0 for the two int fields. It extends BaseResultModel and overrides
 * only the message accessors and toString.
 */
package com.seltetec.nfmedia.models;

import java.util.List;

public class VoteResultModel extends BaseResultModel {
	private String stauts;
	private String option;
	private String binding;
	private String comment;
	private String content_id;
	private String vote_id;
	private String detail_title1;
	private String detail_share_text;
	private String long_url_timeline;
	private String short_url;
	private String message;
	private String long_url_app;
	/**
	 * can_share and can_share_comment are Strings, not booleans, so the code that reads them
	 * decides which value means yes.
	 */
	private String can_share_comment;
	private String can_share;
	private String long_url;
	private String td;
	private String pic_url;
	private String title;
	private String desc;
	private String thumb;
	private String link;
	private String cannot_share_msg;
	private String download_image_url;
	private String download_title;
	private String sharePanelShow;
	private String screenMode;
	/**
	 * A plain String here, unlike the parsed list kept by VotePageModel; structured lottery
	 * entries have their own field, lotteryModels.
	 */
	private String lottery_status;
	/**
	 * Stored as int, unlike the String lottery_count and lottery_tip of VotePageModel, so a value
	 * taken from that model must be parsed before setLottery_count or setLottery_tip. An unset
	 * value reads as 0, which cannot be told apart from a real zero.
	 */
	private int lottery_count;
	private int lottery_tip;
	private String lottery_msg;

	/**
	 * Both lists stay null until set, because no empty default is created, so callers must check
	 * before iterating.
	 */
	private List<VoteOptionModel> optionModels;
	private List<LotteryStatusModel> lotteryModels;

	public String getStauts() {
		return stauts;
	}

	public void setStauts(String stauts) {
		this.stauts = stauts;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public String getVote_id() {
		return vote_id;
	}

	public void setVote_id(String vote_id) {
		this.vote_id = vote_id;
	}

	public String getDetail_title1() {
		return detail_title1;
	}

	public void setDetail_title1(String detail_title1) {
		this.detail_title1 = detail_title1;
	}

	public String getDetail_share_text() {
		return detail_share_text;
	}

	public void setDetail_share_text(String detail_share_text) {
		this.detail_share_text = detail_share_text;
	}

	public String getLong_url_timeline() {
		return long_url_timeline;
	}

	public void setLong_url_timeline(String long_url_timeline) {
		this.long_url_timeline = long_url_timeline;
	}

	public String getShort_url() {
		return short_url;
	}

	public void setShort_url(String short_url) {
		this.short_url = short_url;
	}

	/**
	 * Overrides the base accessor so calls through a BaseResultModel reference read this class's
	 * own message field.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * Writes only this class's message field, the same one getMessage returns.
	 */
	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public String getLong_url_app() {
		return long_url_app;
	}

	public void setLong_url_app(String long_url_app) {
		this.long_url_app = long_url_app;
	}

	public String getCan_share_comment() {
		return can_share_comment;
	}

	public void setCan_share_comment(String can_share_comment) {
		this.can_share_comment = can_share_comment;
	}

	public String getCan_share() {
		return can_share;
	}

	public void setCan_share(String can_share) {
		this.can_share = can_share;
	}

	public String getLong_url() {
		return long_url;
	}

	public void setLong_url(String long_url) {
		this.long_url = long_url;
	}

	public String getTd() {
		return td;
	}

	public void setTd(String td) {
		this.td = td;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCannot_share_msg() {
		return cannot_share_msg;
	}

	public void setCannot_share_msg(String cannot_share_msg) {
		this.cannot_share_msg = cannot_share_msg;
	}

	public String getDownload_image_url() {
		return download_image_url;
	}

	public void setDownload_image_url(String download_image_url) {
		this.download_image_url = download_image_url;
	}

	public String getDownload_title() {
		return download_title;
	}

	public void setDownload_title(String download_title) {
		this.download_title = download_title;
	}

	public String getSharePanelShow() {
		return sharePanelShow;
	}

	public void setSharePanelShow(String sharePanelShow) {
		this.sharePanelShow = sharePanelShow;
	}

	/**
	 * Returns the stored reference, so adding to the list changes this model's contents and what
	 * toString prints.
	 */
	public List<VoteOptionModel> getOptionModels() {
		return optionModels;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show up
	 * here.
	 */
	public void setOptionModels(List<VoteOptionModel> optionModels) {
		this.optionModels = optionModels;
	}

	public String getScreenMode() {
		return screenMode;
	}

	public void setScreenMode(String screenMode) {
		this.screenMode = screenMode;
	}

	public String getLottery_status() {
		return lottery_status;
	}

	/**
	 * Takes free text; nothing ties it to the entries in lotteryModels, so the two can disagree
	 * unless the caller sets both.
	 */
	public void setLottery_status(String lottery_status) {
		this.lottery_status = lottery_status;
	}

	



	

	public int getLottery_count() {
		return lottery_count;
	}

	/**
	 * Accepts any int, including negatives, since no range check is done.
	 */
	public void setLottery_count(int lottery_count) {
		this.lottery_count = lottery_count;
	}

	public int getLottery_tip() {
		return lottery_tip;
	}

	/**
	 * Same as lottery_count: any int is kept, and 0 is both the default and a storable value.
	 */
	public void setLottery_tip(int lottery_tip) {
		this.lottery_tip = lottery_tip;
	}

	public String getLottery_msg() {
		return lottery_msg;
	}

	public void setLottery_msg(String lottery_msg) {
		this.lottery_msg = lottery_msg;
	}

	public List<LotteryStatusModel> getLotteryModels() {
		return lotteryModels;
	}

	/**
	 * Stores the given reference, so a null argument makes getLotteryModels return null again.
	 */
	public void setLotteryModels(List<LotteryStatusModel> lotteryModels) {
		this.lotteryModels = lotteryModels;
	}

	/**
	 * Prints every field, with each list shown through its elements' toString; a null field or
	 * list appears as the text "null" through string concatenation.
	 */
	@Override
	public String toString() {
		return "VoteResultModel [stauts=" + stauts + ", option=" + option
				+ ", binding=" + binding + ", comment=" + comment
				+ ", content_id=" + content_id + ", vote_id=" + vote_id
				+ ", detail_title1=" + detail_title1
				+ ", detail_share_text=" + detail_share_text
				+ ", long_url_timeline=" + long_url_timeline + ", short_url="
				+ short_url + ", message=" + message + ", long_url_app="
				+ long_url_app + ", can_share_comment=" + can_share_comment
				+ ", can_share=" + can_share + ", long_url=" + long_url
				+ ", td=" + td + ", pic_url=" + pic_url + ", title=" + title
				+ ", desc=" + desc + ", thumb=" + thumb + ", link=" + link
				+ ", cannot_share_msg=" + cannot_share_msg
				+ ", download_image_url=" + download_image_url
				+ ", download_title=" + download_title + ", sharePanelShow="
				+ sharePanelShow + ", screenMode=" + screenMode
				+ ", lottery_status=" + lottery_status + ", lottery_count="
				+ lottery_count + ", lottery_tip=" + lottery_tip
				+ ", lottery_msg=" + lottery_msg + ", optionModels="
				+ optionModels + ", lotteryModels=" + lotteryModels + "]";
	}

}
