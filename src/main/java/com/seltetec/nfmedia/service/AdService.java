/*
 * Fetches a home-page advertisement description from the server in a background IntentService and
 * caches its settings through DBManager so later screens can decide whether to show it. Each
 * handled intent runs requestAvd, which works only when the network is up. It issues a GET, stores
 * the on/off flag and display seconds, and, if the flag is "true", loads the picture sized for the
 * screen density. The three picture URLs are stored only after that picture loads, while failure
 * or cancellation stores empty strings instead. The static showAvdPage and getAvdPicUrl read that
 * cached state back, using getScreenType to pick the same size slot that was loaded.
 */
package com.seltetec.nfmedia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.AdResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdService extends IntentService {
    /**
     * 屏幕尺寸
     */
    public enum ScreenType {
        /**
         * Large maps to the first picture URL, Middle to the second and Small to the third, both
         * when loading and when reading back.
         */
        Large,// 大尺寸
        Middle,// 中尺寸
        Small// 小尺寸
    }

    /**
     * Constructor
     */
    public AdService() {
        // The string names the worker thread that IntentService uses to run onHandleIntent.
        super("AvdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; the intent's contents are not read, so every
        // start triggers the same request.
        requestAvd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** request avd */
    private void requestAvd() {
        // Without a connection nothing is sent, and the previously cached flag, seconds and URLs
        // stay unchanged.
        if (!Utils.isNetAvailable(this)) {
            return;
        }
        // 请求
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        final String url = DBManager.getInstance(this).getMainHost()
                + "/voteFlow/get_comm_ad_homepage_info_new";
        LogUtil.d("请求服务器：url=" + url);
        Map<String, String> params = new HashMap<String, String>();
        // The fixed value 2 is sent as deviceType on every request.
        params.put("deviceType", "2");
        builder.url(url).params(params).get(new ResultCallback<AdResultModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.e("服务器返回：error=" + e);
            }

            @Override
            public void onResponse(AdResultModel response) {
                LogUtil.d("服务器返回：response=" + response);
                if (response != null) {
                    try {
                        // Any other status, including null, leaves all cached values unchanged.
                        if ("success".equalsIgnoreCase(response.getStatus())) {
                            DBManager dbManager = DBManager.getInstance(AdService.this);
                            // 开关标识
                            String active_flg = response.getActive_flg();
                            dbManager.setAvdActiveFlg(active_flg);
                            // 广告显示时长
                            String show_times = response.getShow_seconds();
                            // An empty value is stored as 0; otherwise the trimmed text is parsed,
                            // and a non-numeric value throws into the surrounding catch, so the
                            // picture step below is skipped while the flag stays stored.
                            dbManager.setAvdShowSeconds(CheckUtil.isEmpty(show_times) ? 0 : Integer.valueOf(show_times.trim()));
                            // When the flag is anything other than "true" (ignoring case), the old
                            // picture URLs are left as they were; showAvdPage still returns false
                            // because it checks the flag first.
                            if ("true".equalsIgnoreCase(active_flg)) {
                                // 根据屏幕尺寸加载大图 中图或小图
                                String url = null;
                                // Uses the same density rule as getAvdPicUrl, so the picture
                                // loaded here is the one later read back for this device.
                                ScreenType mScreenType = getScreenType(AdService.this);
                                switch (mScreenType) {
                                case Large:
                                    url = response.getPic1_url();
                                    break;
                                case Middle:
                                    url = response.getPic2_url();
                                    break;
                                case Small:
                                    url = response.getPic3_url();
                                    break;
                                default:
                                    break;
                                }
                                // 加载图片数据
                                loadImage(url, response.getPic1_url(), response.getPic2_url(),
                                        response.getPic3_url());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /** 加载图片数据 */
    private void loadImage(String url, final String pic1_url, final String pic2_url,
            final String pic3_url) {
        // The manager is captured by the listener because the callbacks run after this method
        // returns.
        final DBManager dbManager = DBManager.getInstance(this);
        ImageLoader mImageLoader = ImageLoader.getInstance();
        // Only the picture for this screen is fetched, yet success stores all three URLs, so the
        // stored set is kept or cleared as a group.
        mImageLoader.loadImage(url, AppApplication.getDefaultImageOptions(),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // Failure clears all three stored URLs, so no URL from an earlier response
                    // remains for getAvdPicUrl to return.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // 图片数据加载不成功
                        dbManager.setAvdPicUrls("", "", "");
                    }

                    // Success records the URLs from the same response that supplied the flag and
                    // seconds.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 图片数据加载成功
                        dbManager.setAvdPicUrls(pic1_url, pic2_url, pic3_url);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // 图片数据取消
                        dbManager.setAvdPicUrls("", "", "");
                    }
                });
    }

    /** Get Screen Type */
    public static ScreenType getScreenType(Context context) {
        // A null context falls back to the system resources, whose display metrics still carry a
        // density.
        Resources mResources;
        if (context == null) {
            mResources = Resources.getSystem();
        } else {
            mResources = context.getResources();
        }
        DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
        ScreenType type = ScreenType.Large;
        Integer screenSize = mDisplayMetrics.densityDpi;
        // Example: 160 dpi gives Small, 240 and 320 give Middle, and 480 gives Large; a density of
        // 0 or below fails the first test and also ends as Large.
        if (screenSize > 0 && screenSize < 240)// Small
            type = ScreenType.Small;
        else if (screenSize >= 240 && screenSize <= 320)// 240 ~ 320
            type = ScreenType.Middle;
        else
            // >320
            type = ScreenType.Large;
        return type;
    }

    /** 显示广告界面 */
    public static boolean showAvdPage(Context context) {
        boolean b = false;
        DBManager dbManager = DBManager.getInstance(context);
        String avd_active_flg = dbManager.getAvdActiveFlg();
        // Both conditions must hold: the stored flag must equal "true" ignoring case, and the URL
        // for this screen's size slot must be non-empty according to CheckUtil.
        if ("true".equalsIgnoreCase(avd_active_flg)) {
            String url = getAvdPicUrl(context);
            if (!CheckUtil.isEmpty(url)) {
                b = true;
            }
        }
        return b;
    }

    /** 获取广告对应的尺寸图片链接 */
    public static String getAvdPicUrl(Context context) {
        // Picks the stored URL whose slot matches the current density, mirroring the choice made
        // when the picture was loaded.
        DBManager dbManager = DBManager.getInstance(context);
        ScreenType type = getScreenType(context);
        String url = null;
        switch (type) {
        case Large:
            url = dbManager.getAvdPic1Url();
            break;
        case Middle:
            url = dbManager.getAvdPic2Url();
            break;
        case Small:
            url = dbManager.getAvdPic3Url();
            break;
        default:
            break;
        }
        return url;
    }
}
