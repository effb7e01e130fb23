/*
 * Builds a crash record from a thread label and a throwable, then either uploads it over HTTP or
 * stores it locally, depending on the configured upload mode. In immediate mode with a network, a
 * background thread posts the serialized record and caches it if the post fails in any way. The
 * calling thread blocks until a shared volatile flag shows that the upload or cache step has
 * ended.
 */
package com.testin.agent.common;

import android.content.Context;
import android.util.Log;

import com.testin.agent.base.AgentCore;
import com.testin.agent.db.CrashRecord;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetInfo;
import com.testin.agent.utils.AgentSettings;
import com.testin.agent.utils.CommonUtils;
import com.testin.agent.utils.NetworkUtils;
import com.testin.agent.utils.StorageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CrashHandler {

	private static final String TAG = "CustomExceptionHandler";

	private static final int SEND_NOW = 0;
	private static final int CACHE_ONLY = 1;
	
	private Context mContext;
	private HttpUploader uploader = null;
	/**
	 * The upload thread writes this flag and the calling thread reads it, so volatile is needed
	 * for the wait loop in handleCrash to see the change.
	 */
	private volatile boolean finished = false;

	public CrashHandler() {
	}

	public CrashHandler(Context context) {
		this.mContext = context;
		
		// The uploader is created only here, so the upload path needs an instance built with this
		// constructor.
		if(uploader == null){
			uploader = new HttpUploader();
		}
	}

	/**
	 * 捕获Java崩溃的异常信息，生成相应的崩溃报告，并根据设置立即上传或缓存
	 **/
	public final void handleCrash(final String thread,
		final Throwable expection) {
		
		final CrashRecord annal = createCrashRecord(thread, expection);

		// The mode comes from stored settings: SEND_NOW posts right away, and CACHE_ONLY only
		// saves the record locally.
		switch (AgentSettings.getUploadMode(mContext)) {
		case SEND_NOW:
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// The record is serialized before the thread starts, so the thread posts a fixed
				// string.
				final String  crashMsg = StorageUtils.serialize(annal);
				Thread handleThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							CommonUtils.initEnvironment(null);							
							int socketTimeout = AgentSettings.getSocketTimeout(mContext);
							// 拼凑Url地址，生成HttpRequest
							
							String ep = NetworkUtils.buildUrl("/cpi/crash");
							HttpResponse response = uploader.post(ep, crashMsg, "exception", socketTimeout);
							// An upload counts as accepted only with HTTP 200 and an "en" value of
							// 0; for example, status 500, or 200 with en 3, both lead to the
							// record being cached.
							if (response.getStatusLine().getStatusCode() == 200) {
								String returnData = EntityUtils.toString(response.getEntity(), "UTF-8");
								JSONObject reObj = new JSONObject(returnData);
								switch (reObj.getInt("en")) {
								case 0:
									break;
								default:
									/*
									 * if data upload failled ,then it would be
									 * cached
									 */
									StorageUtils.saveCrashRecord(mContext, annal);
									break;
								}
							} else {
								StorageUtils.saveCrashRecord(mContext, annal);
							}
						} catch (Exception e) {
							/* if data upload failled then it would be cached */
							StorageUtils.saveCrashRecord(mContext, annal);

							CrashHandler
									.logInfo("Java code Crash info upload failled");
						} finally {
							// This runs on every exit from run, including after caching on
							// failure, so the caller's wait always ends once the thread is done.
							finished = true;
						}						
					}
				});
				
				handleThread.start();

			} else {
				// With no network the record is cached at once and the flag is set without a
				// thread.
				finished = true;
				StorageUtils.saveCrashRecord(mContext, annal);
			}
			
			break;
		case CACHE_ONLY:
			try {
				StorageUtils.saveCrashRecord(mContext, annal);
			} catch (Exception e) {
				logInfo("Java code Crash info cache failled");
			} finally {
				finished = true;
			}
			break;
		}
		
		// This polls every millisecond so handleCrash does not return before the record is sent or
		// saved; interrupts are swallowed and the loop keeps waiting.
		while(!finished){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void logInfo(String msg) {
		Log.i("TestAgent", msg);
	}

	private CrashRecord createCrashRecord(final String thread,
			final Throwable expection) {
		
		CrashRecord annal = new CrashRecord();
		// If any step throws, the error is logged and the partly filled record is still returned,
		// with the later fields left unset.
		try {
			DeviceInfo deviceInfo = AgentCore.getInstance().getDeviceInfo();
			NetInfo netInfo = AgentCore.getInstance().getNetInfo();
			
			annal.setPlatform("1");
			// The timestamp is in whole seconds, so 12345678 ms becomes "12345".
			annal.setTimestamp(String.valueOf(System.currentTimeMillis()/1000));
			annal.setType("exception");
			annal.setSdkVersion("4.0");
			annal.setDeviceInfo(deviceInfo.toJson().toString());
			annal.setAppInfo(CommonUtils.getAppInfo().toString());
			
			//Cause
			annal.setMessage(thread);
			
			annal.setNetInfo(netInfo.toJson().toString());
			annal.setActivity(CommonUtils.getTopActivity(mContext));
			
			//Stack Information
			StringWriter stackWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(stackWriter);
			// The printed trace includes the cause chain and is captured as text through the
			// StringWriter.
			expection.printStackTrace(pWriter);	
			String trace = stackWriter.toString();
			pWriter.close();
			annal.setStackTrace(trace);
			
			annal.setRuntimeInfo(CommonUtils.getRuntimeInfo());
			annal.setStorageInfo(StorageUtils.getStorageInfo().toString());
			annal.setStatus(0);
			annal.setAppKey(AgentSettings.getAppKey(mContext));
		} catch (Exception e) {
			logInfo(TAG + ": createCrashAnnal() throw exception");
		}
		
		return annal;
	}
	
	/**
	 * Returns the same text as the inline trace capture in createCrashRecord.
	 */
	private static String stackTraceToString(Throwable throwable) {
	    Writer writer = new StringWriter();
	    PrintWriter pw = new PrintWriter(writer);
	    throwable.printStackTrace(pw);
	    String trace = writer.toString();
	    pw.close();
	    return trace;
	}
}
