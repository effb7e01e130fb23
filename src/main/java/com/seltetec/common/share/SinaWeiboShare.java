/*
 * Connects the Weibo SDK to BaseShare. Login runs SSO authorization; on success it fetches the
 * user's profile and posts SUCCESS with the profile fields. Logout calls LogoutAPI with the token
 * kept from login, so it only succeeds after a login. sendContent downloads the image on a worker
 * thread, fills reused text and image objects, and sends a multi-object or single-object request
 * depending on the installed client's support level. mWeiboShareAPI is created lazily by register
 * or isInstalled, using the appKey of whichever runs first.
 */
package com.seltetec.common.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;
import com.seltetec.common.share.net.HttpNetworkUtils;
import com.seltetec.common.share.sinawb.LogoutAPI;
import com.seltetec.common.share.sinawb.User;
import com.seltetec.common.share.sinawb.UsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享
 */
public class SinaWeiboShare extends BaseShare {
	/**
	 * Returned by getName, so every result message carries it under EXTRA_FROM.
	 */
	public static final String NAME = "SINA";
	
	/**
	 * The redirect URL and scope are passed to WeiboAuth when login builds it.
	 */
	private final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private final String SCOPE = "all";
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	private IWeiboShareAPI mWeiboShareAPI;
	private IWeiboHandlerResponse mHandlerResponse = new IWeiboHandlerResponse();
	/**
	 * Set by AuthListener.onComplete on every authorization; logout reads it.
	 */
	private Oauth2AccessToken mAccessToken; 
	private UsersAPI mUsersAPI;
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
	
	public SsoHandler getSsoHandler(){
		return mSsoHandler;
	}
	
	public IWeiboShareAPI getWeiboShareAPI() {
		return mWeiboShareAPI;
	}
	
	public IWeiboHandlerResponse getWeiboHandlerResponse() {
		return mHandlerResponse;
	}
	
	public SinaWeiboShare(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	protected String getName() {
		return NAME;
	}

	public void login(final String appKey) {
		// Runs on the UI thread. The auth objects are built on the first call and reused, so a
		// later appKey does not replace them.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isInstalled(appKey)) {
					sendLoginResult(ResultCode.NOT_INSTALL);
				} else {
					if (mWeiboAuth == null) {
						mWeiboAuth = new WeiboAuth(mActivity, appKey, REDIRECT_URL, SCOPE);
					}
					if (mSsoHandler == null && mWeiboAuth != null) {
						mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
					}
					if (mSsoHandler != null) {
						// The outcome arrives through AuthListener, not as a return value.
						mSsoHandler.authorize(new AuthListener());
					} else {
						sendLoginResult(ResultCode.FAILURE);
					}
				}
			}
		});

	}

	public void logout(final String appKey) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isInstalled(appKey)) {
					sendLogoutResult(ResultCode.NOT_INSTALL);
				} else {
					// The token is null until an authorization completes, so logout before login
					// posts FAILURE.
					if (mAccessToken != null) {
						new LogoutAPI(mAccessToken).logout(mLogoutListener);
					} else {
						sendLogoutResult(ResultCode.FAILURE);
					}
				}
			}
		});

	}

	public boolean register(String appKey) {
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, appKey, false);
		}
		// Returns registerApp's result to the caller unchanged.
		return mWeiboShareAPI.registerApp();
	}

	private boolean isInstalled(String appKey) {
		boolean result = false;
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, appKey, false);
		}
		try {
			// Any exception from checkEnvironment leaves result false, which is treated as not
			// installed.
			result = mWeiboShareAPI.checkEnvironment(false);
		} catch (Exception e) {
		}
		return result;
	}

	public void sendContent(final String appKey, final String imgUrl, final String shareContent) {
		// The install check runs on the calling thread; the download and send run on a new thread,
		// and any exception there posts FAILURE.
		if (!isInstalled(appKey)) {
			sendShareResult(ResultCode.NOT_INSTALL);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean hasImg = false;
						boolean hasTxt = false;
						
						// The literal string "null", in any letter case, counts as no image, the
						// same as an empty value.
						if (!TextUtils.isEmpty(imgUrl) && !"null".equalsIgnoreCase(imgUrl)) {
							byte[] imgData = HttpNetworkUtils.getHttpData(mActivity, imgUrl );
							// If the download fails, the default icon is used, so hasImg is true
							// either way; downloaded bytes are passed on without scaling.
							if (imgData != null) {
								setShareImage(imgData);
							} else {
								setShareImage(getDefaultImage());
							}
							hasImg=true;
						}
						
						if (!TextUtils.isEmpty(shareContent) && !"null".equalsIgnoreCase(shareContent)) {
							setShareText(shareContent);
							hasTxt = true;
						}
						
						// Only the text and image flags are used by sendContent.
						sendMessage(hasTxt,hasImg,false,false,false,false);
					} catch (Exception e) {
						e.printStackTrace();
						sendShareResult(ResultCode.FAILURE);
					}
				}
			}).start();

		}
	} 
	
	private  void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice){
		// At or above the support level 10351 the request can carry text and image together; below
		// it, a single-object message is sent.
		if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
			sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
		} else {
			sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
		}
	}
	
	
	//文本对象
	private TextObject textObject = new TextObject();
	private void setShareText(String shareText) {
		textObject.text = shareText;
	}

	//图片对象
	private ImageObject imageObject = new ImageObject();
	private void setShareImage(byte[] imageData) {
		imageObject.imageData = imageData;
	}

	//网页对象
	private WebpageObject webPageObject = new WebpageObject();
	private void setShareWebPage(String title, String shareDesc, byte[] imageData, String actionUrl, String defaultText) {
		// A new GUID is generated on each call; the thumbnail is set only when imageData is
		// non-null.
		webPageObject.identify = Utility.generateGUID();
		webPageObject.title = title;
		webPageObject.description = shareDesc;
		if(imageData!=null) {
			webPageObject.setThumbImage(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		}
		webPageObject.actionUrl = actionUrl;
		webPageObject.defaultText = defaultText;
	}
	//音乐对象
	private MusicObject musicObject = new MusicObject();
	private void setShareMusic(String title, String shareDesc, byte[] imageData, String actionUrl, String dataUrl,
			String dataHdUrl, int duration, String defaultText) {
		musicObject.identify = Utility.generateGUID();
		musicObject.title = title;
		musicObject.description = shareDesc;
		// imageData must be non-null, because its length is read directly.
		musicObject.setThumbImage(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		musicObject.actionUrl = actionUrl;
		musicObject.dataUrl = dataUrl;
		musicObject.dataHdUrl = dataHdUrl;
		musicObject.duration = duration;
		musicObject.defaultText = defaultText;
	}
	//视频对象
	private VideoObject videoObject = new VideoObject();
	private void setShareVideo(String title, String shareDesc, byte[] imageData, String actionUrl, String dataUrl,
			String dataHdUrl, int duration, String defaultText) {
		videoObject.identify = Utility.generateGUID();
		videoObject.title = title;
		videoObject.description = shareDesc;
		videoObject.setThumbImage(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		videoObject.actionUrl = actionUrl;
		videoObject.dataUrl = dataUrl;
		videoObject.dataHdUrl = dataHdUrl;
		videoObject.duration = duration;
		videoObject.defaultText = defaultText;
	}
	//音频对象
	private VoiceObject voiceObject = new VoiceObject();
	private void setShareVoice(String title, String shareDesc, byte[] imageData, String actionUrl, String dataUrl,
			String dataHdUrl, int duration, String defaultText) {
		voiceObject.identify = Utility.generateGUID();
		voiceObject.title = title;
		voiceObject.description = shareDesc;
		voiceObject.setThumbImage(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
		voiceObject.actionUrl = actionUrl;
		voiceObject.dataUrl = dataUrl;
		voiceObject.dataHdUrl = dataHdUrl;
		voiceObject.duration = duration;
		voiceObject.defaultText = defaultText;
	}
	
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo, boolean hasVoice) {

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = textObject;
		}

		if (hasImage) {
			weiboMessage.imageObject = imageObject;
		}

		// mediaObject holds one object, so later flags override earlier ones: voice over video
		// over music over webpage.
		if (hasWebpage) {
			weiboMessage.mediaObject = webPageObject;
		}
		if (hasMusic) {
			weiboMessage.mediaObject = musicObject;
		}
		if (hasVideo) {
			weiboMessage.mediaObject = videoObject;
		}
		if (hasVoice) {
			weiboMessage.mediaObject = voiceObject;
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(request);
	}

	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
			boolean hasVideo) {

		WeiboMessage weiboMessage = new WeiboMessage();
		// Every flag writes the same mediaObject. For example, with hasText and hasImage both
		// true, only the image is sent.
		if (hasText) {
			weiboMessage.mediaObject = textObject;
		}

		if (hasImage) {
			weiboMessage.mediaObject = imageObject;
		}

		if (hasWebpage) {
			weiboMessage.mediaObject = webPageObject;
		}
		if (hasMusic) {
			weiboMessage.mediaObject = musicObject;
		}
		if (hasVideo) {
			weiboMessage.mediaObject = videoObject;
		}

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}
	
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// If the parsed token has a valid session, the profile lookup follows; otherwise
			// FAILURE is posted.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				ssoAuthCallBack(true, "");
			} else {
				String code = values.getString("code");
				ssoAuthCallBack(false, code);
			}
		}

		private void ssoAuthCallBack(boolean result, String message) {
			if (result) {
				weiboUserInfo();
			} else {
				sendLoginResult(ResultCode.FAILURE);
			}
		}
		

		@Override
		public void onWeiboException(WeiboException e) {
			sendLoginResult(ResultCode.FAILURE);
		}

		@Override
		public void onCancel() {
			sendLoginResult(ResultCode.CANCEL);
		}

		private void weiboUserInfo() {
			if (mAccessToken != null) {
				mUsersAPI = new UsersAPI(mAccessToken);
				// getUid is parsed as a long; a non-numeric uid throws NumberFormatException.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
			} else {
				sendLoginResult(ResultCode.FAILURE);
			}
		}
	}

	/**
	 * Receives the profile JSON requested by weiboUserInfo. If User.parse succeeds, it posts
	 * SUCCESS with idstr, screen_name and profile_image_url; an empty response posts no message.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					sendLoginResult(ResultCode.SUCCESS, user.idstr, user.screen_name, user.profile_image_url);
				} else {
					sendLoginResult(ResultCode.FAILURE);
				}
			} 
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sendLoginResult(ResultCode.FAILURE);
		}
	};

	private class IWeiboHandlerResponse implements IWeiboHandler.Response {
		@Override
		public void onResponse(BaseResponse baseResp) {
			// 分享结果暂不处理
			switch (baseResp.errCode) {
			default:
				break;
			}
		}
	}
	
	private class LogOutRequestListener implements RequestListener{

		@Override
		public void onComplete(String response) {
			// Success needs a "result" field equal to "true", ignoring case. If the key is
			// missing, JSONException is thrown and FAILURE follows; the early return stops a
			// FAILURE message after a SUCCESS.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						sendLogoutResult(ResultCode.SUCCESS);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sendLogoutResult(ResultCode.FAILURE);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sendLogoutResult(ResultCode.FAILURE);		
		}
	}
}
