package com.seltetec.nfmedia;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.seltetec.nfmedia.models.LocationModel;
import com.seltetec.nfmedia.models.UserInfoModel;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.io.File;
import java.util.List;

/**
 * App-wide state of the older screens. The manifest's app.AppApplication extends this class, so
 * its onCreate runs first and the older screens can cast the Application to it.
 */
public class AppApplication extends Application {

	public static Context APP_CONTEXT;
	public static Typeface TYPE_FACE;
	public static File CATCH_DIR;

	public static UserInfoModel mUserInfo = new UserInfoModel();
	public static LocationModel mLoacation;
	public static List<String> mUrlList;
	public static String mShowId;
	public static String mContentInfos;
	public static String mProgramType;
	public static String mContentId;
	public static String mReferenceOffset;

	private HandlerCloseActivity mHandlerClose;

	/** Implemented by a screen that the app may ask to close. */
	public interface HandlerCloseActivity {
		void close();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		APP_CONTEXT = this;
		// The older screens download into CATCH_DIR and find the files again by name directly under
		// getExternalCacheDir(), so it is that directory itself.
		CATCH_DIR = getExternalCacheDir() != null ? getExternalCacheDir() : Utils.initCacheDir(this, "catch");
		try {
			TYPE_FACE = Typeface.createFromAsset(getAssets(), "MFYueHei_Noncommercial-ExLight.otf");
		} catch (RuntimeException e) {
			LogUtil.e("font not loaded: " + e);
		}
	}

	public static boolean useCustomTypeFace() {
		return TYPE_FACE != null;
	}

	public static DisplayImageOptions getDefaultImageOptions() {
		return com.seltetec.nfmedia.app.AppApplication.getDefaultImageOptions();
	}

	public void setIFHandlerClose(HandlerCloseActivity handlerClose) {
		mHandlerClose = handlerClose;
	}

	/** Closes the screen registered with setIFHandlerClose, if any. */
	public void invokeCloseActivity() {
		if (mHandlerClose != null) {
			mHandlerClose.close();
			mHandlerClose = null;
		}
	}
}
