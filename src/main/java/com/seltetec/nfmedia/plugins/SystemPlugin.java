/*
 * Exposes device, clipboard, login-state and navigation helpers to page JavaScript under the name
 * "sys". Every method reaches Android through getActivity, which prefers the activity given to the
 * constructor and otherwise falls back to the base plugin's, so the no-argument constructor relies
 * on the base class to supply one. User data comes from the DBManager singleton. Navigation either
 * starts activities with slide transitions or finishes the current one. imageSelected is not
 * exposed to JavaScript; it is a result callback that pushes a picked image's URI back into the
 * page through runJS.
 */
package com.seltetec.nfmedia.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.tools.EncryptUtils;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.CaptureActivity;
import com.seltetec.nfmedia.ui.LoginActivity;
import com.seltetec.nfmedia.ui.WebPageActivity;
import com.seltetec.vobilesyncapi.JSPlugin;

import org.json.JSONException;
import org.json.JSONObject;


public class SystemPlugin extends JSPlugin {
	private Activity mActivity;

	public SystemPlugin() {
	}

	public SystemPlugin(Activity activity) {
		mActivity = activity;
	}
	
	
	@Override
	public Activity getActivity() {
		return mActivity!=null?mActivity:super.getActivity();
	}

	@Override
	public String name() {
		return "sys";
	}
	
	@JavascriptInterface
	public String getUUID() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		try {
			// getDeviceId throws SecurityException when the phone-state permission is missing;
			// swallowing it leaves id null, so the ANDROID_ID fallback below covers both that case
			// and a null device id.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		return id != null ? id : Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	@JavascriptInterface
	public void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
	}
	
 	@JavascriptInterface
	 public String get_user_info() {
		// The result looks like {"user_id":...,"user_type":...}; on a JSONException an empty
		// string is returned instead, so the page sees "" rather than partial JSON.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id",DBManager.getInstance(getActivity()).getUserId());
			json.put("user_type",DBManager.getInstance(getActivity()).getUserType());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}	
		return json.toString();
	}
	 
 	@JavascriptInterface
	 public String getUserId() {
		return DBManager.getInstance(getActivity()).getUserId();
	 }
 	
 	@JavascriptInterface
	 public void clearLoginUserInfo() {
		DBManager.getInstance(this.getActivity()).setLogout(getActivity());
	 }
	 @JavascriptInterface
	 public String getAppVersion(){
		 return Utils.getVersionName(getActivity());
	 }
	 
	 @JavascriptInterface
	 public void openCaptureView(){
		 // The no-argument form is the same as passing scan mode "0".
		 openCaptureView(String.valueOf(0));
	 }
	 
	 @JavascriptInterface
	 public void openCaptureView(String scanMode){
		 if(getActivity()!=null){
			 Intent intent = null;
			 
			 // Users who are not logged in get the login screen instead of the scanner; either way
			 // exactly one activity is started.
			 if(!DBManager.getInstance(getActivity()).isLogin()){
				 intent = new Intent(getActivity(), LoginActivity.class);
			 }else{
				 // the scan mode is parsed but not passed on to the capture screen
				 try{
					 Integer.parseInt(scanMode);
				 }catch(Exception ex){
				 }
				 intent = new Intent(getActivity(), CaptureActivity.class);
			 }
			 getActivity().startActivity(intent);
		 }
	 }
	 
	 @JavascriptInterface
	 public String checkNetWorkStatus(){
		// Availability is reported to the page as the string "1" or "0", not as a boolean.
		return Utils.isNetAvailable(getActivity())?"1":"0";
	 }
	 
	 
	 @JavascriptInterface
	 public void openBrowser(String url){
		 if(getActivity()!=null){
			 Utils.openBrowser(getActivity(), url);
		 }
	 }
	 
	 
	 @JavascriptInterface
	 public void openWebView(String url){
		 if(getActivity()!=null){
			 Intent intent = new Intent(getActivity(), WebPageActivity.class);
			 intent.putExtra("title", "");
			 intent.putExtra("load_url", url);
			 intent.putExtra("show_titlebar", false);
			 getActivity().startActivity(intent);
			 // The transition has to be set right after startActivity to apply to this screen
			 // change.
			 getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
		 }
	 }
	 
	 @JavascriptInterface
	 public void closeWindow(){
		 if(getActivity()!=null){
			 // Overriding right after finish makes the closing screen slide out in the direction
			 // opposite to openWebView's.
			 getActivity().finish();
			 getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
		 }
	 }
	 @JavascriptInterface
	 public void updateUserPoint(){
		 if(getActivity()!=null){
			 LogUtil.d("updateUserPoint");
			 Intent intent = new Intent("com.seltetec.nfmedia.ACTION_UPDATE_USERPOINT");
			 getActivity().sendBroadcast(intent);
		 }
	 }
	 
	 @JavascriptInterface
	 public String getSigntrue(String value){
		 if(getActivity()==null){
			 return "";
		 }
		 // The signature is the SHA-1 of the stored appSecret with value appended, so secret "k1"
		 // and value "a=1" hash the string "k1a=1".
		 String secret = DBManager.getInstance(getActivity()).getValue("appSecret");
		 String sign = secret+value;
		 String result = EncryptUtils.SHA1Encode(sign);
		 return result;
	 }

	 /** Hands the image picked for request 4322 to the page as its content URI. */
	 public void imageSelected(int resultCode, Intent data){
		 // Only a successful result that carries a URI reaches the page; a cancel or empty result
		 // calls nothing. The URI is placed between single quotes inside the JavaScript call.
		 if(resultCode==Activity.RESULT_OK && data!=null && data.getData()!=null){
			 runJS("javascript:imageSelected('"+data.getData().toString()+"')");
		 }
	 }
}
