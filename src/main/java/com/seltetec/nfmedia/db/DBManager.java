/*
 * Stores app-wide flags, the signed-in user's details, server hosts and ad settings as key/value
 * pairs through MyPreferenceManager, all behind one shared DBManager. Each getter/setter pair
 * reads and writes under a single OPKey constant, so a value is visible only through an accessor,
 * or getValue, that uses the same key. One-time flags are stored as the integer 1 once set, and
 * any other stored value reads as "not yet done". Login state comes from the stored user id, and
 * setLogout clears that id before it may open ShareActivity.
 */
package com.seltetec.nfmedia.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seltetec.nfmedia.ui.ShareActivity;

public class DBManager {

	/**
	 * Shared instance, built on the first getInstance call and returned by every later call.
	 */
	private static DBManager instance;
	/**
	 * Context from the first getInstance call; contexts passed to later calls are never stored.
	 */
	private Context mContext;
	private MyPreferenceManager mPreferenceManager;

	private DBManager(Context context) {
		mContext = context;
		mPreferenceManager = MyPreferenceManager.getInstance(mContext);
	}

	/**
	 * singleton mode create instance method
	 * 
	 * @param context
	 * @return
	 */

	public static DBManager getInstance(Context context) {
		// Only the first call constructs the manager, so the context given on any later call has
		// no effect.
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	// Valid key in the preference

	public final class OPKey {
		/**
		 * Key names used both by the typed accessors below and by saveValue/getValue; changing a
		 * value here stops the code from reading data already stored under the old name.
		 */
		public static final String FIRST_LOAD = "first_load";
		public static final String FIRST_SHOOT = "first_shoot";
		public static final String FIRST_VIDEO = "first_video";
		 public static final String POINT_APP_KEY = "appKey";
		 public static final String POINT_APP_SECRET = "appSecret";
		 public static final String POINT_DOMAIN = "pointDomain";
		 public static final String USE_GUIDE = "useGuide";

		public static final String Favor_Domain = "Favor_Domain";
		public static final String Video_Capture_Domain = "Video_Capture_Domain";

		public static final String HTML_DOMAIN = "html_domain";

		public static final String USER_ID = "user_id";
		public static final String PHONE_NUMBEr = "phone_number";
		public static final String SHOW_ID = "show_id";
		public static final String COMMON_SHOW_ID = "common_show_id";
		public static final String DV_WEB_URL = "dv_web_url";
		public static final String JPUSH = "jpush";
		public static final String USER_TYPE = "user_type";
		public static final String TYPE_B = "type_b";
		public static final String USER_NICKNAME = "user_nickname";
		public static final String USER_AVATAR_URL = "user_avatar_url";

		public static final String NEW_HOST = "new_host";
		public static final String MAIN_HOST = "main_host";
		public static final String TYPE_B_HOST = "type_b_host";

		public static final String AVD_SHOW_SECONDS = "avd_show_seconds";

		public static final String AVD_ACTIVE_FLG = "avd_active_flg";

		public static final String AVD_PIC1_URL = "avd_pic1_url";
		public static final String AVD_PIC2_URL = "avd_pic2_url";
		public static final String AVD_PIC3_URL = "avd_pic3_url";
	}

	/**
	 * Marks the flag by storing 1; the boolean returned is whatever putInteger reports.
	 */
	public boolean setFirstLoaded() {
		return mPreferenceManager.putInteger(OPKey.FIRST_LOAD, 1);
	}

	public boolean isFirstLoad() {
		// Any stored value other than exactly 1 counts as first load, including whatever
		// getInteger yields for a key never written.
		return mPreferenceManager.getInteger(OPKey.FIRST_LOAD) != 1;
	}

	public boolean setFirstShoot() {
		return mPreferenceManager.putInteger(OPKey.FIRST_SHOOT, 1);
	}

	public boolean isFirstShoot() {
		return mPreferenceManager.getInteger(OPKey.FIRST_SHOOT) != 1;
	}

	public boolean setFirstVideo() {
		return mPreferenceManager.putInteger(OPKey.FIRST_VIDEO, 1);
	}

	public boolean isFirstVideo() {
		return mPreferenceManager.getInteger(OPKey.FIRST_VIDEO) != 1;
	}

	public boolean setUserId(String userid) {
		return mPreferenceManager.putString(OPKey.USER_ID, userid);
	}

	public String getUserId() {
		return mPreferenceManager.getString(OPKey.USER_ID);
	}

	public boolean setUserType(int usertype) {
		return mPreferenceManager.putInteger(OPKey.USER_TYPE, usertype);
	}

	public int getUserType() {
		return mPreferenceManager.getInteger(OPKey.USER_TYPE);
	}

	public boolean setUserNickName(String nickname) {
		return mPreferenceManager.putString(OPKey.USER_NICKNAME, nickname);
	}

	public String getUserNickName() {
		return mPreferenceManager.getString(OPKey.USER_NICKNAME);
	}

	public boolean setUserAvatarUrl(String avatarUrl) {
		return mPreferenceManager.putString(OPKey.USER_AVATAR_URL, avatarUrl);
	}

	public String getUserAvatarUrl() {
		return mPreferenceManager.getString(OPKey.USER_AVATAR_URL);
	}

	public boolean setPhoneNumber(String phone) {
		return mPreferenceManager.putString(OPKey.PHONE_NUMBEr, phone);
	}

	public String getPhoneNumber() {
		return mPreferenceManager.getString(OPKey.PHONE_NUMBEr);
	}

	public boolean setShowId(String showid) {
		return mPreferenceManager.putString(OPKey.SHOW_ID, showid);
	}

	public String getShowId() {
		return mPreferenceManager.getString(OPKey.SHOW_ID);
	}

	public boolean isJPushOn() {
		// Only the value 1 means on; setJPushOn writes 1 or 0.
		return mPreferenceManager.getInteger(OPKey.JPUSH) == 1;
	}

	public boolean setJPushOn(boolean on) {
		return mPreferenceManager.putInteger(OPKey.JPUSH, on ? 1 : 0);
	}

	public void setLogout(Activity activity) {
		// The id is cleared first and unconditionally, so isLogin turns false even when the switch
		// below returns without opening a screen.
		setUserId("");
		Intent intent = null;
		int _type = 2;
		// Maps the stored user type to the logout type sent on: 3 gives 3, 4 gives 4, 5 gives 2,
		// and any other type returns before an Intent is built.
		switch (getUserType()) {
		case 3:
			_type = 3;
			break;
		case 4:
			_type = 4;
			break;
		case 5:
			_type = 2;
			break;
		default:
			return;
		}

		intent = new Intent(activity, ShareActivity.class);
		// ShareActivity receives the mapped value under the extra "logout_type".
		intent.putExtra("logout_type", _type);
		activity.startActivity(intent);
	}

	public void setLogout() {
		setUserId("");
	}

	public boolean setCommonShowId(String showid) {
		return mPreferenceManager.putString(OPKey.COMMON_SHOW_ID, showid);
	}

	public boolean setDVWebUrl(String url) {
		return mPreferenceManager.putString(OPKey.DV_WEB_URL, url);
	}

	public boolean isLogin() {
		// A user counts as logged in when the stored id is non-empty, so the "" written by
		// setLogout reads as logged out.
		return !TextUtils.isEmpty(getUserId());
	}

	public String getNewHost() {
		return mPreferenceManager.getString(OPKey.NEW_HOST);
	}

	public void setNewHost(String host) {
		// Unlike most setters here, the host setters discard the result of the write.
		mPreferenceManager.putString(OPKey.NEW_HOST, host);
	}

	public String getMainHost() {
		return mPreferenceManager.getString(OPKey.MAIN_HOST);
	}

	public void setMainHost(String host) {
		mPreferenceManager.putString(OPKey.MAIN_HOST, host);
	}

	public String getTypeBHost() {
		return mPreferenceManager.getString(OPKey.TYPE_B_HOST);
	}

	public void setTypeBHost(String host) {
		mPreferenceManager.putString(OPKey.TYPE_B_HOST, host);
	}

	public boolean setAvdShowSeconds(Integer show_seconds) {
		return mPreferenceManager.putInteger(OPKey.AVD_SHOW_SECONDS, show_seconds);
	}

	public Integer getAvdShowSeconds() {
		return mPreferenceManager.getInteger(OPKey.AVD_SHOW_SECONDS);
	}

	public boolean setAvdActiveFlg(String active_flg) {
		return mPreferenceManager.putString(OPKey.AVD_ACTIVE_FLG, active_flg);
	}

	public String getAvdActiveFlg() {
		return mPreferenceManager.getString(OPKey.AVD_ACTIVE_FLG);
	}

	/**
	 * Generic string access by any key; keys that have no typed accessor here, such as
	 * POINT_DOMAIN or HTML_DOMAIN, are reached through this pair.
	 */
	public boolean saveValue(String key, String value) {
		return mPreferenceManager.putString(key, value);
	}
	
	public void setAvdPicUrls(String pic1_url,String pic2_url,String pic3_url) {
		// Three separate writes with their results ignored; each URL is stored independently of
		// the others.
		mPreferenceManager.putString(OPKey.AVD_PIC1_URL, pic1_url);
		mPreferenceManager.putString(OPKey.AVD_PIC2_URL, pic2_url);
		mPreferenceManager.putString(OPKey.AVD_PIC3_URL, pic3_url);
	}
	
	public String getAvdPic1Url() {
		return mPreferenceManager.getString(OPKey.AVD_PIC1_URL);
	}
	
	public String getAvdPic2Url() {
		return mPreferenceManager.getString(OPKey.AVD_PIC2_URL);
	}
	
	public String getAvdPic3Url() {
		return mPreferenceManager.getString(OPKey.AVD_PIC3_URL);
	}
	
	public String getValue(String key) {
		return mPreferenceManager.getString(key);
	}

}
