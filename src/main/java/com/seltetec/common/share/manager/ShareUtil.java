/*
 * Wraps the QQ, Weibo and WeChat share objects and the system SMS and mail composers behind static
 * one-call helpers. Each social helper creates its share object when the caller passes null, swaps
 * in a non-null handler, and calls sendContent. Any exception is turned into result -202 through
 * sendShareResult, a code that SharePlugin's handler treats as an error. The object is returned so
 * the caller can keep it and pass it back next time instead of building a new one.
 */
package com.seltetec.common.share.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.seltetec.common.share.BaseShare;
import com.seltetec.common.share.SinaWeiboShare;
import com.seltetec.common.share.TencentQQShare;
import com.seltetec.common.share.WechatShare;

public class ShareUtil {
	
	/**
	 * Passing the returned object in again reuses it; a null handler keeps whichever handler the
	 * object already holds.
	 */
	public static TencentQQShare sendQQ(TencentQQShare tencentQQShare,
			Activity activity, Handler handler, String appKey,String title,
			String desc, String thumburl, String target){
		
		if(tencentQQShare==null){
			tencentQQShare= new TencentQQShare(activity, handler);
		}
		
		if(handler!=null){
			tencentQQShare.setHandler(handler);
		}
		
		try{
			tencentQQShare.sendContent(appKey, title, desc, thumburl, target);
		}catch(Exception e){
			// Reached for any exception from sendContent, so a failure still produces a result
			// instead of propagating to the caller.
			tencentQQShare.sendShareResult(-202);
		}
		
		return tencentQQShare;
	}
	
	public static SinaWeiboShare sendWeibo(SinaWeiboShare sinaWeiboShare,Activity activity , Handler handler, String appKey, String thumburl, String shareContent){
		
		if(sinaWeiboShare==null){
			sinaWeiboShare= new SinaWeiboShare(activity, handler);
		}
		
		if(handler!=null){
			sinaWeiboShare.setHandler(handler);
		}
		
		try{
			sinaWeiboShare.sendContent(appKey, thumburl, shareContent);
		}catch(Exception e){
			sinaWeiboShare.sendShareResult(-202);
		}
		return sinaWeiboShare;
	}
	
	public static WechatShare sendWeChat(WechatShare wechatShare,Activity activity , Handler handler, String appKey,String title,String desc, String thumburl, String target){
		if(wechatShare==null){
			wechatShare= new WechatShare(activity, handler);
		}
		
		if(handler!=null){
			wechatShare.setHandler(handler);
		}
		
		try{
			// scene 0: chat session
			wechatShare.sendContent(appKey, 0, thumburl, title, desc, target, BaseShare.ShareType.Link);
		}catch(Exception e){
			wechatShare.sendShareResult(-202);
		}
		
		return wechatShare;
	}
	
	/**
	 * Same flow as sendWeChat; only the scene argument passed to sendContent differs.
	 */
	public static WechatShare sendWeChatPyq(WechatShare wechatShare,Activity activity , Handler handler, String appKey,String title,String desc, String thumburl, String target){
		if(wechatShare==null){
			wechatShare= new WechatShare(activity, handler);
		}
		
		if(handler!=null){
			wechatShare.setHandler(handler);
		}
		
		try{
			// scene 1: moments timeline
			wechatShare.sendContent(appKey, 1, thumburl, title, desc, target, BaseShare.ShareType.Link);
		}catch(Exception e){
			wechatShare.sendShareResult(-202);
		}
		return wechatShare;
	}
	
	/**
	 * Text and URL are joined with no separator, so "ab" and "cd" send "abcd", and a null URL
	 * sends just the text; "smsto:" with no number leaves the recipient to the SMS app.
	 */
	public static void sendSms(Activity activity,String shareText,String shareUrl){
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		String sms_body;
		
		if(shareUrl!=null){
			sms_body=shareText+shareUrl;
		}else{
			sms_body=shareText;
		}
		
		it.putExtra("sms_body", sms_body);
		activity.startActivity(it);
	}
	
	/**
	 * The text becomes the mail subject and the URL the body; "mailto:" with no address leaves the
	 * recipients to the mail app.
	 */
	public static void sendEmail(Activity activity,String shareText,String shareUrl){
		Uri uri = Uri.parse("mailto:");
		Intent myIntent = new Intent(Intent.ACTION_SENDTO,uri);
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,shareText);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareUrl);
		activity.startActivity(myIntent);
	}
	

}
