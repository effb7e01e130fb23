/*
 * Holds the base hosts and request paths that the older screens join to build URLs. The hosts are
 * not final because they are overwritten at run time. The paths are constants that get appended to
 * a host.
 */
package com.seltetec.nfmedia;

/**
 * Hosts and request paths of the older screens. The hosts are replaced from the entry config
 * (NFMediaActivity) at run time.
 */
public class AppConstants {

	public static String MAIN_HOST = "http://main.example";
	public static String TYPE_A_HOST = "http://typea.example";
	public static String TYPE_B_HOST = "http://typeb.example";
	public static String Favor_Domain = "http://favor.example";
	public static String Video_Capture_Domain = "http://capture.example";

	public static final String GET_COMMENT_LIST = "/voteFlow/get_comment_list";
	public static final String SAVE_COMMENT = "/voteFlow/post_comment";
	/**
	 * Paths ending in "=" or "?" expect the caller to append a value. For example, a host plus
	 * VIDEO_DATA plus "12" ends in "/voteFlow/get_video_data?show_id=12".
	 */
	public static final String VIDEO_DATA = "/voteFlow/get_video_data?show_id=";
	public static final String VOTE_PAGE_DATA = "/voteFlow/vote_page_data?show_id=";
	public static final String POST_VOTE = "/voteFlow/post_vote";
	public static final String SHARE_VIDEO = "/voteFlow/share_video";
	public static final String GET_ADVS_NEW = "/voteFlow/get_ad_video_list";
	public static final String GET_VIDEO_LIST = "/voteFlow/get_video_list";
	public static final String GET_LOTTERY = "/voteFlow/get_lottery";
	public static final String GET_FAVO_LIST = "/voteFlow/get_favo_list";
	public static final String DEL_FAVO = "/voteFlow/del_favo";
	public static final String SAVE_FAVO = "/voteFlow/save_favo";
	public static final String PLAYBACK3 = "/mpool/playback3?";

	/**
	 * Six share targets. BaseToolBarActivity declares its own ShareType with four of these names.
	 */
	public enum ShareType {
		WECHAT, PYQ, QQ, SINA, MESSAGE, COPY
	}
}
