/*
 * Turns share and login results posted to a Handler into JavaScript callback strings for a web
 * page. Senders put the platform name under "from" and a numeric code under "result" in the
 * message bundle. With what 1 the handler calls that platform's share method; with what 2 it calls
 * the login method, and success also carries openid, nickname and figureurl. Each return method
 * builds a "javascript:" string that calls a page function only when the page defines it, passing
 * JSON text in single quotes, and hands the string to runJS.
 */
package com.seltetec.common.share.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class SharePlugin {
	/**
	 * These are the codes the handler passes to the return methods; the share callbacks send
	 * CODE_CANCEL and CODE_NOT_INSTALLED to the page as the JSON numbers -10000 and -10002, and
	 * every other non-OK code as -10001.
	 */
	protected final static String CODE_OK = "1";
	protected final static String CODE_ERROR = "0";
	protected final static String CODE_CANCEL = "10000";
	protected final static String CODE_NOT_INSTALLED = "-10002";
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the plugin, so the
	 * plugin must be created on a thread with a Looper, and messages are handled on that thread.
	 */
	protected Handler mHandler =new Handler(){
		public void handleMessage(Message msg){
			Bundle bundle=msg.getData();
			String from=bundle.getString("from");
			int code=bundle.getInt("result");
			
			// result codes: -201 ok, -202 error, -203 cancelled, -200 not installed
			switch (code) {
			case -201:
				// An unrecognised "from" value matches no branch and produces no callback.
				if(msg.what==1){
					if("SINA".equals(from)){
						returnWeiboShareResult(CODE_OK, "");
					}else if("QQ".equals(from)){
						returnQQShareResult(CODE_OK, "");
					}else if("WECHAT".equals(from)){
						returnWechatShareResult(CODE_OK, "");
					}
					
				}else if(msg.what==2){
					String openId=bundle.getString("openid");
					String nickName=bundle.getString("nickname");
					String figureUrl=bundle.getString("figureurl");
					
					if("SINA".equals(from)){
						returnWeiboResult(CODE_OK, openId, nickName, figureUrl);
					}else if("QQ".equals(from)){
						returnQQResult(CODE_OK, openId, nickName, figureUrl);
					}else if("WECHAT".equals(from )){
						returnWechatResult(CODE_OK, openId, nickName, figureUrl);
					}
				
				}else if (msg.what == 3) {
					if ("SINA".equals(from)) {

					} else if ("QQ".equals(from)) {

					} else if ("WECHAT".equals(from)) {

					}
				}
				break;
			case -202:
				if(msg.what==1){
					if ("SINA".equals(from)) {
						returnWeiboShareResult(CODE_ERROR, "");
					} else if ("QQ".equals(from)) {
						returnQQShareResult(CODE_ERROR, "");
					} else if ("WECHAT".equals(from)) {
						returnWechatShareResult(CODE_ERROR, "");
					}
				
				}else if(msg.what==2){
					if("SINA".equals(from)){
						returnWeiboResult(CODE_ERROR, "", "", "");
					}else if("QQ".equals(from)){
						returnQQResult(CODE_ERROR, "", "", "");
					}else if("WECHAT".equals(from)){
						returnWechatResult(CODE_ERROR, "", "", "");
					}
				}
				
				break;
			case -203:
				// Cancellation is reported only for shares; a cancelled login (what 2) produces no
				// callback.
				if(msg.what==1){
					if("SINA".equals(from)){
						returnWeiboShareResult(CODE_CANCEL, "");
					}else if("QQ".equals(from)){
						returnQQShareResult(CODE_CANCEL, "");
					}else if("WECHAT".equals(from)){
						returnWechatShareResult(CODE_CANCEL, "");
					}
				}
				break;
			case -200:
				if(msg.what==1){
					if("SINA".equals(from)){
						returnWeiboShareResult(CODE_NOT_INSTALLED, "");
					}else if("QQ".equals(from)){
						returnQQShareResult(CODE_NOT_INSTALLED, "");
					}else if("WECHAT".equals(from)){
						returnWechatShareResult(CODE_NOT_INSTALLED, "");
					}
				}else if(msg.what==2){
					if("SINA".equals(from)){
						returnWeiboResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
					}else if("QQ".equals(from)){
						returnQQResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
					}else if("WECHAT".equals(from )){
						returnWechatResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
					}
				}else if(msg.what==3){
					
					if ("SINA".equals(from)) {
						returnWeiboResult(CODE_NOT_INSTALLED, "Not Installed", "", "");
					} else if ("QQ".equals(from)) {
						returnQQResult(CODE_NOT_INSTALLED, "", "", "");
					} else if ("WECHAT".equals(from)) {
						returnWechatResult(CODE_NOT_INSTALLED, "", "", "");
					}
				}
				
				break;

			default:
				break;
			}
		};
	};
	
	/*************************************************************QQ login and share***********************************************************************/
	private void returnQQResult(String code,String openId,String nickName,String profileImg){
		// On success the JSON holds code "1" as a string plus openId, nickName and profileImg.
		// Other non-OK codes put the openId argument into description, and the handler fills that
		// with "" or "Not Installed".
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof qqLoginResp != 'undefined')qqLoginResp('"+
					"{\"code\":\""+code+"\",\"openId\":\""+openId+"\",\"nickName\":\""+nickName+"\",\"profileImg\":\""+profileImg+"\"}"+
					"');";
			
		}else if(CODE_NOT_INSTALLED.equals(code)){
			// A not-installed result goes to the share callback qqResp, not to qqLoginResp, with
			// code inserted unquoted as the number -10002.
			javascriptStr="javascript:if(typeof qqResp != 'undefined')qqResp('"+"{\"code\":"+code+",\"description\":\"Not installed\"}"+"');";
			
		}else{
			javascriptStr="javascript:if(typeof qqLoginResp != 'undefined')qqLoginResp('"+
					"{\"code\":\""+code+"\",\"description\":\""+openId+"\"}"+
					"');";
		}
		
		runJS(javascriptStr);
	}

	/**
	 * On success, result itself becomes the callback argument, so the handler's "" gives
	 * qqResp(''). The other branches send fixed JSON with numeric codes; a cancel, for example,
	 * yields qqResp('{"code":-10000,"description":"Cancelled"}').
	 */
	protected void returnQQShareResult(String code, String result) {
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof qqResp != 'undefined')qqResp('"+result+"');";
			
		}else if(CODE_NOT_INSTALLED.equals(code)){
			javascriptStr="javascript:if(typeof qqResp != 'undefined')qqResp('"+"{\"code\":-10002,\"description\":\"Not installed\"}"+"');";
			
		}else if(CODE_CANCEL.equals(code)){
			javascriptStr="javascript:if(typeof qqResp != 'undefined')qqResp('"+"{\"code\":-10000,\"description\":\"Cancelled\"}"+"');";
			
		}else{
			// Any code not matched above, CODE_ERROR included, is reported as -10001 with result
			// as the description.
			javascriptStr = "javascript:if(typeof qqResp != 'undefined')qqResp('" + "{\"code\":-10001,\"description\":\""+ result+"\"}" + "');";
		}
		
		runJS(javascriptStr);
	}
	
	/*************************************************************Sina weibo login and share*************************************************************************/
	private void returnWeiboResult(String code,String openId,String nickName,String profileImg){
		// Unlike the QQ version, every non-OK code, not-installed included, goes to weiboLoginResp
		// with openId as the description.
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof weiboLoginResp != 'undefined')weiboLoginResp('"+
					"{\"code\":\""+code+"\",\"openId\":\""+openId+"\",\"nickName\":\""+nickName+"\",\"profileImg\":\""+profileImg+"\"}"+
					"');";
			
		}else{
			javascriptStr="javascript:if(typeof weiboLoginResp != 'undefined')weiboLoginResp('"+
					"{\"code\":\""+code+"\",\"description\":\""+openId+"\"}"+
					"');";
		}
		
		runJS(javascriptStr);
	}
	
	/**
	 * Invoke this method to return share result.
	 * @param code
	 * @param result
	 */
	protected void returnWeiboShareResult(String code, String result) {
		// Same mapping as returnQQShareResult, aimed at the weiboResp callback.
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof weiboResp != 'undefined')weiboResp('"+result+"');";
			
		}else if(CODE_NOT_INSTALLED.equals(code)){
			javascriptStr="javascript:if(typeof weiboResp != 'undefined')weiboResp('"+"{\"code\":-10002,\"description\":\"Not installed\"}"+"');";
			
		}else if(CODE_CANCEL.equals(code)){
			javascriptStr="javascript:if(typeof weiboResp != 'undefined')weiboResp('"+"{\"code\":-10000,\"description\":\"Cancelled\"}"+"');";
			
		}else{
			javascriptStr = "javascript:if(typeof weiboResp != 'undefined')weiboResp('" + "{\"code\":-10001,\"description\":\""+ result+"\"}" + "');";
		}
		
		runJS(javascriptStr);
	}
	
	/*************************************************************Wechat login and share*************************************************************************/
	protected void returnWechatResult(String code,String openId,String nickName,String profileImg){
		// Same shape as returnWeiboResult, calling wechatLoginResp.
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof wechatLoginResp != 'undefined')wechatLoginResp('"+
					"{\"code\":\""+code+"\",\"openId\":\""+openId+"\",\"nickName\":\""+nickName+"\",\"profileImg\":\""+profileImg+"\"}"+
					"');";
			
		}else{
			javascriptStr="javascript:if(typeof wechatLoginResp != 'undefined')wechatLoginResp('"+
					"{\"code\":\""+code+"\",\"description\":\""+openId+"\"}"+
					"');";
		}
		
		runJS(javascriptStr);
	}
	
	/**
	 * Wechat result
	 * @param code
	 */
	protected void returnWechatShareResult(String code, String result) {
		// Same mapping as returnQQShareResult, aimed at the wechatResp callback.
		final String javascriptStr;
		
		if(CODE_OK.equals(code)){
			javascriptStr="javascript:if(typeof wechatResp != 'undefined')wechatResp('"+result+"');";
			
		}else if(CODE_NOT_INSTALLED.equals(code)){
			javascriptStr="javascript:if(typeof wechatResp != 'undefined')wechatResp('"+"{\"code\":-10002,\"description\":\"Not installed\"}"+"');";
			
		}else if(CODE_CANCEL.equals(code)){
			javascriptStr="javascript:if(typeof wechatResp != 'undefined')wechatResp('"+"{\"code\":-10000,\"description\":\"Cancelled\"}"+"');";
			
		}else{
			javascriptStr = "javascript:if(typeof wechatResp != 'undefined')wechatResp('" + "{\"code\":-10001,\"description\":\""+ result+"\"}" + "');";
		}
		
		runJS(javascriptStr);
	}
	
	
	

	/**
	 * Shared exit point for all six return methods, each passing one complete "javascript:"
	 * string.
	 */
	private void runJS(String javascriptStr){
		//Do nothing
	}
	
	
}
