/*
 * Sends text, image, link or video messages to WeChat and starts WeChat authorization through one
 * IWXAPI client, which is registered on first use. Both sendContent overloads check installation
 * on the UI thread and then build the message on a worker thread, because the thumbnail may be
 * downloaded. Any exception there, and any unknown type, is reported as share result -202. The
 * overloads differ in how the kind is chosen (a string or a ShareType) and in text mode, where the
 * ShareType version appends the URL to the title. No success code is sent from this class; sendReq
 * only hands the request to WeChat.
 */
package com.seltetec.common.share;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.seltetec.common.share.net.HttpNetworkUtils;

public class WechatShare extends BaseShare {
	public static final String NAME = "WECHAT";
	
	/**
	 * Fixed values placed on every SendAuth request that login builds.
	 */
	private static final String SCOPE_USER_INFO = "snsapi_userinfo";
	private static final String STATE = "wechat_login";

	/**
	 * Built and registered by getApi on first use, then reused by every send, login and
	 * isInstalled call.
	 */
	private IWXAPI api = null;
	
	public WechatShare(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	/**
	 * Creates and registers the client only once, so any later appKey is ignored once api is set.
	 */
	private IWXAPI getApi(String appKey) {
		if(api == null) {
			api = WXAPIFactory.createWXAPI(mActivity, appKey, false);
			api.registerApp(appKey);
		}
		return api;
	}
	
	public void sendContent(final String appKey, final int scene, final String type,
			final String title, final String description, final String thumbURL, final String data) {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isInstalled(appKey)) {
					sendShareResult(-200);
					return;
				} 
				
				new Thread(new Runnable() {
					public void run() {
				try{
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					WXMediaMessage msg = new WXMediaMessage();
					
					WXMediaMessage.IMediaObject mediaObject = null;
					// A null type throws here, and the catch below turns that into result -202.
					// For text, only the title is sent, as both the text body and the description.
					if(type.equals("text")) {
						WXTextObject textObject = new WXTextObject();
						textObject.text = title;
						
						mediaObject = textObject;
						msg.description = title;
					} else {
						msg.title = title;
						msg.description = description;
						
						// An empty URL or the literal text "null" means no thumbnail at all. A
						// failed download (null bytes) uses getDefaultImage instead, and a fetched
						// image goes through getBitamapData with 150.
						if(!TextUtils.isEmpty(thumbURL) && !"null".equalsIgnoreCase(thumbURL)) {
							byte[] imageData = HttpNetworkUtils.getHttpData(mActivity, thumbURL);
							if(imageData != null) {
								msg.thumbData = getBitamapData(imageData, 150);
							} else {
								msg.thumbData = getDefaultImage();
							}
						}
						
						if(type.equals("image")) {
							WXImageObject imageObject = new WXImageObject();
							imageObject.imageUrl = data;
							mediaObject = imageObject;
						} else if(type.equals("link")) {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = data;
							mediaObject = webpage;
						} else if(type.equals("video")) {
							WXVideoObject videoObject = new WXVideoObject();
							videoObject.videoUrl = data;
							mediaObject = videoObject;
						} else {
							// Reports failure and returns before sendReq, so an unrecognised type
							// never reaches WeChat.
							sendShareResult(-202);
							return;
						}
					}
					
					msg.mediaObject = mediaObject;
					
					// The transaction id is the type followed by the current millisecond count, so
					// two requests of one type made in different milliseconds get distinct ids.
					req.transaction = type + System.currentTimeMillis();
					req.message = msg;
					// scene is passed through unchanged; the caller picks the WeChat destination.
					req.scene = scene;
					getApi(appKey).sendReq(req);
				} catch(Exception e) {
					sendShareResult(-202);
				}
					}
				}).start();
			}
		});
		
	}
	
	public void sendContent(final String appKey, final int scene, final String imgUrl, 
			final String title, final String description, final String url, final ShareType type) {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isInstalled(appKey)) {
					sendShareResult(-200);
					return;
				} 
				
				// the thumbnail is downloaded, so build the message off the UI thread
				new Thread(new Runnable() {
					
					public void run() {
						try{
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							WXMediaMessage msg = new WXMediaMessage();
							
							WXMediaMessage.IMediaObject mediaObject = null;
							// Unlike the string overload, text mode sends the title and URL joined
							// by a space, e.g. title "Hi" and url "u" give "Hi u".
							if(ShareType.Text == type) {
								WXTextObject textObject = new WXTextObject();
								textObject.text = title + " " + url;
								
								mediaObject = textObject;
								msg.description = title + " " + url;
							} else {
								msg.title = title;
								msg.description = description;
								
								if(!TextUtils.isEmpty(imgUrl) && !"null".equalsIgnoreCase(imgUrl)) {
									byte[] imageData = HttpNetworkUtils.getHttpData(mActivity, imgUrl);
									if(imageData != null) {
										msg.thumbData = getBitamapData(imageData, 150);
									} else {
										msg.thumbData = getDefaultImage();
									}
								}
									
									if(ShareType.Image == type) {
										WXImageObject imageObject = new WXImageObject();
										imageObject.imageUrl = url;
										mediaObject = imageObject;
									} else if(ShareType.Link == type) {
										WXWebpageObject webpage = new WXWebpageObject();
										webpage.webpageUrl = url;
										mediaObject = webpage;
									} else if(ShareType.Video == type) {
										WXVideoObject videoObject = new WXVideoObject();
										videoObject.videoUrl = url;
										mediaObject = videoObject;
									} else {
										sendShareResult(-202);
										return;
									}
							}
							msg.mediaObject = mediaObject;
							
							// type.toString() gives the enum constant name, e.g. Link, as the
							// transaction prefix. A null type has already returned through the
							// else branch above.
							req.transaction = type.toString() + System.currentTimeMillis();
							req.message = msg;
							req.scene = scene;
							getApi(appKey).sendReq(req);
						} catch(Exception e) {
							sendShareResult(-202);
						}
					}
				}).start();
			
			}
		});
		
	}
	
	@Override
	protected String getName() {
		return NAME;
	}
	
	public void login(final String appKey) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(!isInstalled(appKey)) {
					sendLoginResult(-200);
					return;
				} 
				
				SendAuth.Req auth = new SendAuth.Req();
				auth.scope = SCOPE_USER_INFO;
				auth.state = STATE;
				// This method reports only the not-installed case; it sends no result for the
				// authorization itself.
				getApi(appKey).sendReq(auth);
			}
		});
	}

	private boolean isInstalled(String appKey) {
		// Called for its side effect of creating api, which the next lines read directly.
		getApi(appKey);
		
		boolean installed = api.isWXAppInstalled();
		boolean support = api.isWXAppSupportAPI();
		// Both checks are required: the app must be present and must support the SDK API,
		// otherwise every entry point reports -200.
		return installed && support;
	}
}
