/*
 * Static helpers that run a login or logout on a Weibo, QQ or WeChat share object, creating one
 * when the caller passes null. Each helper points the object at the given handler when one is
 * supplied, then turns an exception thrown by the call into a -202 result on that object. The
 * login helpers return the object so the caller can keep it for later calls. The logout helpers
 * return nothing, so an object they create exists only for that call.
 */
package com.seltetec.common.share.manager;

import android.app.Activity;
import android.os.Handler;

import com.seltetec.common.share.SinaWeiboShare;
import com.seltetec.common.share.TencentQQShare;
import com.seltetec.common.share.WechatShare;

public class LoginLogoutUtil {
	
	public static SinaWeiboShare loginByWeibo(SinaWeiboShare sinaShare, Activity activity, 
			Handler handler, String appKey) {
		if(sinaShare == null) {
			sinaShare = new SinaWeiboShare(activity, handler);
		}
		// A null handler keeps whatever handler the object already had, including the one given at
		// construction.
		if(handler != null) {
			sinaShare.setHandler(handler);
		}
		
		// Only exceptions thrown while login is being called are caught here; outcomes reported
		// later go through the handler.
		try{
			sinaShare.login(appKey);
		} catch(Exception e) {
			sinaShare.sendLoginResult(-202);
		}
		return sinaShare;
	}
	
	public static void logoutByWeibo(SinaWeiboShare sinaShare, Activity activity, 
			Handler handler, String appKey) {
		if(sinaShare == null) {
			sinaShare = new SinaWeiboShare(activity,handler);
		}
		if(handler != null) {
			sinaShare.setHandler(handler);
		}
		try{
			sinaShare.logout(appKey);
		} catch(Exception e) {
			sinaShare.sendLogoutResult(-202);
		}
	}
	
	public static TencentQQShare loginByQQ(TencentQQShare qqShare, Activity activity, 
			Handler handler, String appKey) {
		if(qqShare == null) {
			qqShare = new TencentQQShare(activity, handler);
		}
		if(handler != null) {
			qqShare.setHandler(handler);
		}
		
		try{
			qqShare.login(appKey);
		} catch(Exception e) {
			qqShare.sendLoginResult(-202);
		}
		return qqShare;
	}
	
	public static void logoutByQQ(TencentQQShare qqShare, Activity activity, 
			Handler handler, String appKey) {
		if(qqShare == null) {
			qqShare = new TencentQQShare(activity, handler);
		}
		if(handler != null) {
			qqShare.setHandler(handler);
		}
		try{
			qqShare.logout(appKey);
		} catch(Exception e) {
			qqShare.sendLogoutResult(-202);
		}
	}
	
	public static WechatShare loginByWechat(WechatShare wechatShare, Activity activity, 
			Handler handler, String appKey) {
		if(wechatShare == null) {
			wechatShare = new WechatShare(activity, handler);
		}
		if(handler != null) {
			wechatShare.setHandler(handler);
		}
		
		try{
			wechatShare.login(appKey);
		} catch(Exception e) {
			wechatShare.sendLoginResult(-202);
		}
		return wechatShare;
	}
	
	public static void logoutByWechat(WechatShare wechatShare, Activity activity, 
			Handler handler, String appKey) {
	}
}
