/*
 * Shows topics in a two-column staggered grid that supports pull-to-refresh and load-more, both
 * driven by the base list fragment's callbacks. On view creation it first fills the adapter from
 * the "home" cache and then, if mConfigModel is present, asks the server for a fresh first page.
 * requestTopicList handles both modes: a refresh replaces the adapter data, while load-more
 * appends after a beginAt cursor taken from the last item. After every success the whole adapter
 * list is written back to the cache. Image cell heights follow each topic's picture aspect ratio,
 * and image loading is paused while the grid scrolls.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseFragment;
import com.seltetec.nfmedia.base.BaseListFragment;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.Topic;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.CacheHelper;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.TopicDetailsActivity;
import com.seltetec.nfmedia.widget.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseListFragment {
    private RecyclerViewAdapter mAdapter;
    private ImageLoader mImageLoader;
    /**
     * Width of one grid column's image: half the screen width minus twice spacesItem. For a
     * 1080-pixel screen that is 540 - 14 = 526.
     */
    private int mImageWidth;

    public static BaseFragment getInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        // spacesItem returns 7, so 14 pixels are taken off each column.
        int margin = spacesItem() * 2;
        int half_width = Utils.getScreenWidth(getActivity()) / 2;
        mImageWidth = half_width - margin;
        setHasOptionsMenu(true);
        updateToolbarTitle(R.string.home_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Cached data is shown right away, so the grid is not empty while the refresh request
        // runs.
        initData();
        showOrHideTitlebar(true);
    }

    private void initData() {
        @SuppressWarnings("unchecked")
        ResultModel<Topic> cacheData = (ResultModel<Topic>) CacheHelper.getAsObject(getActivity(), "home");
        if (null != cacheData) {
            mAdapter.addAll(cacheData.getResult());
        }

        // A refresh is sent only when the config model exists, because it supplies the request
        // domain.
        if (mConfigModel != null) {
            requestTopicList(1, null);
        }
    }

    /**
     * @param mode    刷新：1，加载更多：0
     * @param beginAt
     */
    private void requestTopicList(final int mode, String beginAt) {
        //无网络状态
        if (!Utils.isNetAvailable(getActivity())) {
            showToast(R.string.network_connection_failed);
            if (mode == 1) refreshingCompleted();
            else loadingMoreCompleted();
            return;
        }

        if (mConfigModel == null) {
            if (mode == 1) refreshingCompleted();
            else loadingMoreCompleted();
            return;
        }

        // Mode 1 gives "...list?limit=20&mode=1". Mode 0 with beginAt "X" gives
        // "...list?beginAt=X&limit=20&mode=0". Both modes ask for pages of 20.
        String url = mConfigModel.getJavaDomain() + "/topic/falls/list?";
        if (mode == 1) {
            url += "limit=20&mode=" + mode;
        } else {
            url += "beginAt=" + beginAt + "&limit=20&mode=" + mode;
        }
        OkHttpRequest.Builder builder = getBuilder()
                .url(url)
                .tag(getActivity().toString());
        LogUtil.print("请求服务器：url=" + url);
        buildGet(builder, new ResultCallback<ResultModel<Topic>>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.print("返回结果：eroro=" + e);
                if (mode == 1) refreshingCompleted();
                else loadingMoreCompleted();
            }

            @Override
            public void onResponse(ResultModel<Topic> response) {
                LogUtil.print("返回结果：response=" + response);

                List<Topic> topics = response.getResult();
                LogUtil.d("count--->" + topics.size());

                if (getActivity() != null) {
                    // The old cache entry is cleared before the adapter changes, and the full
                    // adapter list is saved again afterward.
                    CacheHelper.clear(getActivity(), "home");
                }

                if (mode == 1) {
                    // A refresh replaces everything, including rows that came from the cache;
                    // load-more appends to the current list.
                    mAdapter.replaceAll(response.getResult());
                    refreshingCompleted();
                } else {
                    mAdapter.addAll(response.getResult());
                    loadingMoreCompleted();
                }


                // The saved cache holds every loaded row, including load-more pages, and not just
                // the last response.
                ResultModel<Topic> cacheList = new ResultModel<Topic>((ArrayList<Topic>) mAdapter.getDatas());
                if (getActivity() != null) {
                    CacheHelper.putObj(getActivity(), "home", cacheList);
                }
            }
        });
    }


    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Two columns in vertical orientation; items can have different heights.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        return manager;
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        // The adapter is created once and reused, since mAdapter also holds the data for caching
        // and paging.
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter<Topic>(R.layout.item_topic_normal) {
                @Override
                public void convert(Topic topic, AdapterViewHolder holder, int position) {
                    ImageView hot = (ImageView) holder.getView(R.id.topic_hot_img);
                    ImageView topic_photo = (ImageView) holder.getView(R.id.topic_photo);

                    // getPicSize is split as "width,height". For "600,400" and a column width of
                    // 526, the height is 526 * 400 / 600.0 = 350.67, truncated to 350. If parsing
                    // fails, for example with a missing second value, the height stays at
                    // mImageWidth and the cell is square.
                    String[] size = topic.getPicSize().split(",");
                    int height = mImageWidth;
                    try {
                        int width = Integer.valueOf(size[0]);
                        height = Integer.valueOf(size[1]);
                        height = (int) (mImageWidth * height / (1.0 * width));
                    } catch (Exception e) {
                        LogUtil.e("getImageSize, size=" + topic.getPicSize() + ", error=" + e);
                    }
                    // The image view's size is set before loading, so the staggered grid knows the
                    // cell height before the bitmap arrives.
                    AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(mImageWidth, height);
                    topic_photo.setLayoutParams(params);

                    // The second argument, false, is passed to ImageViewAware.
                    ImageAware imageAware = new ImageViewAware(topic_photo, false);
                    // The decode target matches the cell size, so the bitmap is not decoded larger
                    // than it is shown.
                    ImageSize imageSize = new ImageSize(mImageWidth, height);
                    mImageLoader.displayImage(topic.getPicId(), imageAware, AppApplication.getCustomImageOptions(R.drawable.bg_topic_item), imageSize, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, null);

                    // The hot badge is shown only for the exact value "1". Each branch sets
                    // visibility both ways, because holders are recycled between topics.
                    if ("1".equals(topic.getIsHot())) {
                        hot.setVisibility(View.VISIBLE);
                    } else {
                        hot.setVisibility(View.GONE);
                    }

                    String tag = topic.getShowFlow();
                    // The tag label is hidden when the topic has no show-flow text.
                    if (!TextUtils.isEmpty(tag)) {
                        holder.getView(R.id.topic_tag).setVisibility(View.VISIBLE);
                        holder.setText(R.id.topic_tag, tag);
                    } else {
                        holder.getView(R.id.topic_tag).setVisibility(View.GONE);
                    }

                    holder.setText(R.id.topic_title, topic.getTopicTitle());
                    if (!CheckUtil.isEmpty(topic.getTopicAbstract())) {
                        holder.setText(R.id.topic_abstract, topic.getTopicAbstract());
                        holder.getView(R.id.topic_abstract).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.topic_abstract).setVisibility(View.GONE);
                    }
                }
            };
        }
        return mAdapter;
    }

    @Override
    public void onItemClickListener(View view, int position) {

        Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
        // One is subtracted from the click position before indexing the adapter data, so position
        // 1 opens the first topic.
        String topic_id = ((Topic) mAdapter.getDatas().get(position - 1)).getTopicId() + "";
        intent.putExtra("topic_id", topic_id);
        startActivity(intent);
    }

    @Override
    public void onViewRefresh() {
        requestTopicList(1, null);
    }

    @Override
    public void onViewLoadMore() {
        List<Topic> datas = mAdapter.getDatas();
        if (datas.size() != 0) {
            // The beginAt of the last loaded topic is the cursor for the next page. With no data
            // yet, load-more falls back to a full refresh.
            requestTopicList(0, String.valueOf(datas.get(datas.size() - 1).getBeginAt()));
        } else {
            requestTopicList(1, null);
        }
    }

    @Override
    public int spacesItem() {
        return 7;
    }

    @Override
    public void fetchData() {

    }

    private void initView(View view) {
        // Image loading is paused while the grid is dragged or settling and resumed when it goes
        // idle, so fetching does not compete with scrolling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mImageLoader.resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mImageLoader.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mImageLoader.pause();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return "HomeFragment";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateToolbarTitle(R.string.home_title);
            showOrHideTitlebar(true);
        }
    }
}
