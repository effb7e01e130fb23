/*
 * Shows a five-page swipeable guide of full-size images with a row of dot indicators, and calls
 * loadComplete when the user drags past the last page. onCreate sets the layout, finds the pager
 * and the dot container, builds the pages and dots, then registers the activity as its own
 * page-change listener. onPageSelected keeps the highlighted dot and currentIndex in step with the
 * pager, and onPageScrollStateChanged records the drag state. onPageScrolled combines both to
 * detect the drag past the end. The page bitmaps stay referenced through img1 to img5 so onDestroy
 * can recycle them.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private GuidePageAdapter mAdapter;
    private List<View> mViews;
    private ViewGroup viewGroup;
    private ImageView[] indicators;
    private ImageView img1, img2, img3, img4, img5;
    /**
     * Starts at 0 to match setCurrentItem(0), and only onPageSelected changes it.
     */
    private int currentIndex; // 当前页面Index
    /**
     * Holds the latest ViewPager scroll state; onPageScrolled resets it to 0 (idle) after firing.
     */
    private int currentPageScrollStatus; // 当前页面滑屏状态

    /**
     * Must run after setContentView and before initData, which adds dots to viewGroup and sets the
     * adapter on mViewPager.
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        viewGroup = (ViewGroup) findViewById(R.id.BtnsGroup);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        View v1 = mInflater.inflate(R.layout.viewpager_item, null);
        View v2 = mInflater.inflate(R.layout.viewpager_item, null);
        View v3 = mInflater.inflate(R.layout.viewpager_item, null);
        View v4 = mInflater.inflate(R.layout.viewpager_item, null);
        View v5 = mInflater.inflate(R.layout.viewpager_item, null);
        img1 = (ImageView) v1.findViewById(R.id.img);
        img2 = (ImageView) v2.findViewById(R.id.img);
        img3 = (ImageView) v3.findViewById(R.id.img);
        img4 = (ImageView) v4.findViewById(R.id.img);
        img5 = (ImageView) v5.findViewById(R.id.img);

        // Each bitmap stays referenced by its ImageView field so onDestroy can recycle it later.
        img1.setImageBitmap(Utils.createBitmap(getResources(), R.drawable.guide_page_1, 0, 0));
        img2.setImageBitmap(Utils.createBitmap(getResources(), R.drawable.guide_page_2, 0, 0));
        img3.setImageBitmap(Utils.createBitmap(getResources(), R.drawable.guide_page_3, 0, 0));
        img4.setImageBitmap(Utils.createBitmap(getResources(), R.drawable.guide_page_4, 0, 0));
        img5.setImageBitmap(Utils.createBitmap(getResources(), R.drawable.guide_page_5, 0, 0));

        mViews = new ArrayList<View>();
        mViews.add(v1);
        mViews.add(v2);
        mViews.add(v3);
        mViews.add(v4);
        mViews.add(v5);

        // There is one dot per page, indexed by page position, so indicators[i] belongs to
        // mViews.get(i).
        indicators = new ImageView[mViews.size()];
        // add point
        for (int i = 0; i < mViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(20, 20);
            imageView.setLayoutParams(lp);
            imageView.setPadding(20, 0, 20, 0);
            indicators[i] = imageView;
            // Page 0 is shown first, so only its dot starts focused.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.ic_page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.ic_page_indicator);
            }
            viewGroup.addView(indicators[i]);
        }

        mAdapter = new GuidePageAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onHttpResult(int which, String result) {
    }

    @Override
    protected void onHttpResultError(int whichRequest, ErrorCode errCode) {
    }

    @Override
    public void onPageScrollStateChanged(int status) {
        currentPageScrollStatus = status;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // 如果这次现实的是最后一张图片
        if (currentIndex == (mViews.size() - 1) && arg2 == 0
                && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
            // Reached when a drag is under way on the last page with a pixel offset of 0, which
            // happens because the pager cannot move past its final item. Resetting the state to 0
            // stops later scroll callbacks of the same drag from calling loadComplete again.
            currentPageScrollStatus = 0;
            loadComplete();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 修改状态及按钮
        for (int i = 0; i < indicators.length; i++) {
            // The selected dot is set inside the loop and every other dot is reset, so exactly one
            // dot ends up focused. For example, position 2 of 5 leaves only indicators[2] focused.
            indicators[position].setBackgroundResource(R.drawable.ic_page_indicator_focused);
            if (position != i) {
                indicators[i].setBackgroundResource(R.drawable.ic_page_indicator);
            }
        }
        // onPageScrolled reads this to know when the last page is showing.
        currentIndex = position;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back closes the guide at once and returns true so the event is consumed; other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An exception from one recycle skips the remaining ones but is only printed, not
        // rethrown, so teardown still completes.
        try {
            Utils.recycleImageViewBitmap(img1);
            Utils.recycleImageViewBitmap(img2);
            Utils.recycleImageViewBitmap(img3);
            Utils.recycleImageViewBitmap(img4);
            Utils.recycleImageViewBitmap(img5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
