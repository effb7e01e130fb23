/*
 * Full-screen pager over the image URLs passed in the "imgs" extra, opened at
 * "current_page_index", with a page counter, a download button and a share button. Each page is a
 * PicFragment built from its URL and page label. Download fetches the current image through
 * Universal Image Loader, writes it into the public Downloads folder under the URL's MD5, and
 * passes the path to ScanMediaService. Sharing reuses the same file naming: QQ shares a local copy
 * of the image, while other targets pass the remote URL to ShareActivity.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.service.ScanMediaService;
import com.seltetec.nfmedia.tools.BitmapUtils;
import com.seltetec.nfmedia.tools.FileUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.fragment.PicFragment;
import com.seltetec.nfmedia.widget.HackyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class PicListActivity extends BaseToolBarActivity implements View.OnClickListener {
    HackyViewPager mViewPager;
    String[] mUrls = null;
    /**
     * Holds the starting page, then the page most recently selected; share() reads it, while
     * download asks the pager for its current item.
     */
    int mCurrentPageIndex = 0;
    private TextView mTxt_PageNum;
    private ImageView back;
    TextView download;
    TextView share;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_list);
        hideToolbar();

        mUrls = getIntent().getStringArrayExtra("imgs");
        mCurrentPageIndex = getIntent().getIntExtra("current_page_index", 0);
        initView();
    }

    private void initView() {
        back =(ImageView) findViewById(R.id.id_back);
        mViewPager = (HackyViewPager) findViewById(R.id.id_vp_imgs);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Keeps up to ten pages on each side alive, so nearby images need not be rebuilt while
        // swiping.
        mViewPager.setOffscreenPageLimit(10);
        // Set after the adapter is attached so the index refers to an existing page.
        mViewPager.setCurrentItem(mCurrentPageIndex);

        mTxt_PageNum = (TextView) findViewById(R.id.id_txt_pagenum);

        download = (TextView) findViewById(R.id.id_download_img);
        share = (TextView) findViewById(R.id.id_share_img);

        download.setOnClickListener(this);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        // The counter is one-based: index 2 of 5 URLs shows "3/5张".
        String info = mCurrentPageIndex + 1 + "/" + mUrls.length + "张";
        mTxt_PageNum.setText(info);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter and mCurrentPageIndex in step with every swipe.
                String info = position + 1 + "/" + mUrls.length + "张";
                mTxt_PageNum.setText(info);
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * FragmentStatePagerAdapter may destroy and rebuild off-screen fragments, so each page's
     * content comes only from the bundle made in getItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("pic_url", mUrls[position]);
            String info = (position + 1) + "/" + mUrls.length + "张";
            bundle.putString("pic_page_info", info);
            // Each fragment receives its URL and its own one-based label, such as "1/4张".
            return PicFragment.getInstance(bundle);
        }

        @Override
        public int getCount() {
            return mUrls.length;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                this.pressBack();
                break;
            case R.id.id_download_img:
                // External storage must be mounted and the network reachable before a download
                // starts; if either check fails, the user only sees a toast.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showToast("当前存储卡不可用,请检查后再试!");
                    return;
                }
                if (!Utils.isNetAvailable(this)) {
                    showToast("当前网络不可用!");
                    return;
                }
                //保存当前图片到中间目录,并刷新媒体库,显示到图库里
                int pos = mViewPager.getCurrentItem();
                final String url = mUrls[pos];
                // The path depends only on the URL, so an existing file means this image was saved
                // before and no fetch is made.
                final String file_path = getFilePath(url);
                File temp = new File(file_path);
                if (!temp.exists()) {
                    ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            showToast("下载失败!");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                // ScanMediaService gets a one-element path array; the download
                                // analytics event is logged only after the write succeeds.
                                BitmapUtils.saveBitmap2file(loadedImage, getFilePath(imageUri));
                                Intent intent = new Intent(PicListActivity.this, ScanMediaService.class);
                                intent.putExtra("path_list", new String[]{getFilePath(imageUri)});
                                startService(intent);
                                MobclickAgent.onEvent(mContext, "hdpic_download");
                                showToast("下载成功!");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                showToast("下载失败!");
                            }
                            loadedImage.recycle();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            showToast("下载失败!");
                        }
                    });
                } else {
                    showToast("已经下载过了!");
                }
                break;
            case R.id.id_share_img:
                showShareDialog();
                break;
        }
    }

    @Override
    protected void share(ShareType type) {
        super.share(type);
        String user_id = getUserId_2();
        if (user_id != null) {
            // Starts with the current page's URL as the thumb URL and share type 3; the non-QQ
            // cases overwrite the type.
            final ShareInfo shareInfo = new ShareInfo(3, "", "", mUrls[mCurrentPageIndex], "");
            String shareTraceType = "";
            switch (type) {
                case QQ:
                    // QQ returns early because sendToQQ opens ShareActivity itself once a local
                    // file exists, so its analytics event is logged here instead of below.
                    sendToQQ(shareInfo);
                    shareTraceType = "qq";
                    HashMap<String, String> map = new HashMap<>();
                    map.put("share_type", shareTraceType);
                    MobclickAgent.onEvent(mContext, "hdpic_share", map);
                    return;
                case WECHAT:
                    shareInfo.setShareType(2);
                    shareTraceType = "Wechat_timeline";
                    break;
                case PYQ:
                    shareInfo.setShareType(1);
                    shareTraceType = "Wechat_friend";
                    break;
                case SINA:
                    shareInfo.setShareType(4);
                    shareTraceType = "Weibo";
                    break;
            }
            // The remaining cases log the chosen target and hand the remote URL to ShareActivity.
            HashMap<String, String> map = new HashMap<>();
            map.put("share_type", shareTraceType);
            MobclickAgent.onEvent(mContext, "hdpic_share", map);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_info", shareInfo);
            startActivityForResult(intent, 1000);
        }
    }

    private void sendToQQ(final ShareInfo shareInfo) {
        // Uses the same MD5 file name as downloads, so an image already downloaded is shared
        // without fetching it again.
        final String file_path = getFilePath(shareInfo.getThumbUrl());
        File temp = new File(file_path);
        if (!temp.exists()) {
            ImageLoader.getInstance().loadImage(shareInfo.getThumbUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showToast("分享失败!");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        BitmapUtils.saveBitmap2file(loadedImage, getFilePath(imageUri));
                        // thumbUrl is switched from the remote URL to the local file path before
                        // ShareActivity starts.
                        shareInfo.setThumbUrl(file_path);
                        shareInfo.setShareType(3);
                        Intent intent = new Intent(PicListActivity.this, ShareActivity.class);
                        intent.putExtra("share_info", shareInfo);
                        startActivityForResult(intent, 1000);
                    } catch (FileNotFoundException e) {
                        showToast("分享失败!");
                        // When the write fails, the bitmap is freed and no share screen opens.
                        BitmapUtils.recycleBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    showToast("分享失败!");
                }
            });
        } else {
            shareInfo.setThumbUrl(file_path);
            shareInfo.setShareType(3);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_info", shareInfo);
            startActivityForResult(intent, 1077);
        }
    }

    /**
     * Builds "<Downloads>/<MD5 of url>.png", creating the folder first; returns null if MD5 is
     * unavailable.
     */
    public String getFilePath(String url) {
        String path= null;
        try {
            //创建目录
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            FileUtil.createDirectory(dirPath);
            path = dirPath + File.separator + Utils.getMD5(url) + ".png";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return path;
    }
}
