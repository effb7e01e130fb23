/*
 * Application subclass that, at process start, stores a static application context, sets up the
 * shared Universal Image Loader with memory and disk caches, and starts the Testin, Umeng and
 * JPush SDKs. The static image-option getters and cache-directory getters depend on state set in
 * onCreate: getDefaultImageOptions returns null until then, and the directory getters would pass a
 * null context. initAreaDb loads province data from the area database on a background thread and
 * caches the list under the key area_model.
 */
package com.seltetec.nfmedia.app;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.AreaDBHelper;
import com.seltetec.nfmedia.model.ProvinceModel;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.io.File;
import java.util.ArrayList;

public class AppApplication extends com.seltetec.nfmedia.AppApplication{

	/**
	 * Set in onCreate and kept static so static getters and background threads can reach a context
	 * without an instance.
	 */
	public static Context APP_CONTEXT;
	private static DisplayImageOptions mImageOptions = null;
	private File mImageCacheDir = null;

	@Override
	public void onCreate() {
		super.onCreate();
		APP_CONTEXT = this;
		// Resolved before initImageLoader because the disk cache is built on this directory.
		mImageCacheDir = Utils.initCacheDir(this, "image");
		initImageLoader(getApplicationContext());
		TestinAgent.init(getApplicationContext());
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.setDebugMode(true);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);		
		JPushInterface.setLatestNotificationNumber(this, 5);
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), below normal, so image work
		// competes less with the UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		// LIFO order loads the most recently requested images first, such as rows that have just
		// scrolled into view.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// 2 * 1024 * 1024 is 2,097,152 bytes, an LRU cache that evicts the least recently used
		// bitmaps first.
		config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		config.memoryCacheSize(2 * 1024 * 1024);
		config.memoryCacheSizePercentage(13);
		config.diskCache(new UnlimitedDiskCache(mImageCacheDir));
		config.discCacheSize(50 * 1024 * 1024);
		config.discCacheFileCount(100);
		// Disk cache file names are MD5 hashes of the image URI, so any URI maps to a valid file
		// name.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.imageDownloader(new BaseImageDownloader(context));
		config.imageDecoder(new BaseImageDecoder(true));
		config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		config.writeDebugLogs();
		config.build();
		ImageLoader.getInstance().init(config.build());

		// Shared default options use ic_default_image while loading, for an empty URI and on
		// failure, and cache each image in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default_image)
				.showImageForEmptyUri(R.drawable.ic_default_image)
				.showImageOnFail(R.drawable.ic_default_image)
				.cacheInMemory().cacheOnDisc().build();
	}

	public static DisplayImageOptions getDefaultImageOptions() {
		return mImageOptions;
	}

	/**
	 * Each call builds a new options object that uses resID for the loading, empty-URI and failure
	 * states.
	 */
	public static DisplayImageOptions getCustomImageOptions(int resID) {
		return new DisplayImageOptions.Builder()
				.showStubImage(resID)
				.showImageForEmptyUri(resID)
				.showImageOnFail(resID)
				.cacheInMemory().cacheOnDisc().build();
	}

    /**
     * Matches the default options except that a failed load shows ic_image_load_error.
     */
    public static DisplayImageOptions getTopicImageOptions(){
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_default_image)
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_image_load_error)
                .cacheInMemory().cacheOnDisc().build();
    }
	
	private void initAreaDb(){
		Object obj = CacheHelper.getAsObject(AppApplication.this, "area_model");
		// The database is read only when the cache has nothing under area_model or holds something
		// other than an ArrayList.
		if (obj == null || !(obj instanceof ArrayList)) {
			Thread thread = new Thread() {
				public void run() {
					LogUtil.d("provinceModels START");
					// Runs off the main thread and uses the static context, since database access
					// may be slow.
					AreaDBHelper areaDBHelper = new AreaDBHelper(
							AppApplication.APP_CONTEXT);
					ArrayList<ProvinceModel> provinceModels = areaDBHelper
							.getAllProvinceData();
					LogUtil.d("provinceModels END :" + provinceModels);
					// Only a non-null list is cached, so a failed load is retried the next time
					// this runs.
					if(provinceModels != null){
						CacheHelper.putObj(AppApplication.APP_CONTEXT,
								"area_model", provinceModels);
					}
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Each call resolves the directory again through Utils.initCacheDir and needs APP_CONTEXT to
	 * be set by onCreate.
	 */
	public static File getmWebViewCacheDir() {
    	return Utils.initCacheDir(APP_CONTEXT, "webViewCache");
	}

	public static File getmVideoCacheDir() {
    	return Utils.initCacheDir(APP_CONTEXT, "video");
	}
	
	public static File getmVideoDownloadDir() {
    	return Utils.initCacheDir(APP_CONTEXT, "video_download");
	}
	
	public static File getmImageCacheDir() {
    	return Utils.initCacheDir(APP_CONTEXT, "image");
	}

}
