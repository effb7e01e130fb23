/*
 * Lists the user's push messages in a pull-to-refresh list, loaded 20 at a time from the server's
 * /push/list endpoint. requestData is the single load path: refresh (mode 1) replaces the adapter
 * contents, and load-more (mode 0) appends and pages by the last item's push id. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy does two things: it reloads when a
 * new push arrives, and it marks one item read when another screen reports it. Tapping an item
 * opens its H5 page and marks it read locally, and leaving by back broadcasts a read-all action.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.NotificationMessageModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.JSONUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.DividerItemDecoration;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 消息列表页
 *
 */

public class NotificationListActivity extends BaseNetActivity {
    private XRecyclerView mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    private View mEmptyView;
    /**
     * Launch source from the "start_from" extra; finish() compares it with "jpush_notification" to
     * decide whether to open MainActivity first.
     */
    private String mStartFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        initView();

        // The first load runs as a refresh (mode 1); initView must run before it because
        // requestData reads mAdapter.
        requestData(1);

        mStartFrom = getIntent().getStringExtra("start_from");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED");
        filter.addAction("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ONE");
        // Both actions share one receiver that dispatches on the action string; the matching
        // unregister is in onDestroy.
        registerReceiver(mNotificationReceiver, filter);
    }

    private void initView() {
        showBackBtn();
        setTitle("消息");

        mEmptyView = findViewById(R.id.layout_empty);
        mRecyclerView = (XRecyclerView) findViewById(R.id.id_recycler_view);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // Pull-down maps to mode 1 (replace) and pull-up to mode 0 (append), the same codes
        // completeLoaded uses to stop the matching indicator.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestData(1);
            }

            @Override
            public void onLoadMore() {
                requestData(0);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);//1：每行Item个数
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RecyclerViewAdapter<NotificationMessageModel>(R.layout.item_notification) {
            @Override
            public void convert(NotificationMessageModel model, AdapterViewHolder holder, int pos) {
                holder.setImageURI(R.id.img, model.getMessageTypePicUrl());
                holder.setText(R.id.tv_title, model.getMessage());
                // The red dot shows for any isRead value other than "1", including null.
                holder.setViewVisibility(R.id.image_red_dot, !"1".equals(model.getIsRead()));
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                List<NotificationMessageModel> list = mAdapter.getDatas();
                // Click positions run one ahead of list indices, so position 0 is ignored and item
                // pos - 1 is used; e.g. a tap at position 3 opens the third message.
                if (list != null && pos - 1 < list.size() && pos > 0) {
                    Intent intent = new Intent(mContext, WebPageActivity.class);
                    intent.putExtra("load_url", list.get(pos - 1).getPushH5Url());
                    intent.putExtra("title", "消息");
                    intent.putExtra("push_id", String.valueOf(list.get(pos - 1).getPushId()));
                    startActivity(intent);
                    // The item is marked read only in memory, right after its page is launched,
                    // and the list is redrawn so its red dot disappears.
                    list.get(pos - 1).setIsRead("1");
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView.setEmptyView(findViewById(R.id.layout_empty));
    }

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //有新推送消息时，刷新列表
            if ("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_RECEIVED".equals(action)) {
                requestData(1);
            } else if ("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ONE".equals(action)) {
                String pushId = intent.getStringExtra("push_id");
                // Only the matching loaded item changes; no request is sent.
                updateReadStatus(pushId);
            }
        }
    };

    private void requestData(final int mode) {
        // Without network the method returns before showing the loading dialog or sending any
        // request.
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            completeLoaded(mode);
            return;
        }
        showLoadingDialog();
        List<NotificationMessageModel> datas = mAdapter.getDatas();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", mDBManager.getUserId());
        params.put("mode", String.valueOf(mode));
        // Load-more sends the last loaded item's push id as the offset so the server continues
        // after it; a refresh, or a load-more on an empty list, sends 0. E.g. with items ending at
        // push id 580, mode 0 sends offset=580 and limit=20.
        if (mode == 0 && datas.size() != 0) {
            params.put("offset", String.valueOf(datas.get(datas.size() - 1).getPushId()));
        } else {
            params.put("offset", "0");
        }
        params.put("limit", String.valueOf(20));

        String url = mDBManager.getNewHost() + "/push/list";
        buildGet(getBuilderMd5(url, params), new ResultCallback<ResultModel<NotificationMessageModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                showBusy();
                dismissLoadingDialog();
                // Errors still end the refresh or load-more animation and re-check the empty view,
                // so the list is not left in a loading state.
                completeLoaded(mode);
                checkShowEmpty();
            }

            @Override
            public void onResponse(ResultModel<NotificationMessageModel> response) {
                LogUtil.d("返回结果：response = " + response);
                dismissLoadingDialog();
                completeLoaded(mode);
                if (response != null) {
                    ArrayList<NotificationMessageModel> list = response.getResult();
                    // A null or empty result leaves the current items untouched, so a refresh that
                    // returns nothing keeps the previous list.
                    if (!CheckUtil.isEmpty(list)) {
                        if (mode == 0) {
                            mAdapter.addAll(list);
                        } else {
                            mAdapter.replaceAll(list);
                        }
                    }
                } else {
                    showBusy();
                }
                checkShowEmpty();
            }
        });
    }

    @Override
    public void pressBack() {
        // Announces on exit that all messages count as read, before the normal back handling
        // closes the page.
        Intent intent = new Intent("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ALL");
        sendBroadcast(intent);
        super.pressBack();
    }

    private void updateReadStatus() {
        if (!Utils.isNetAvailable(mContext) || CheckUtil.isEmpty(mAdapter.getDatas())) {
            return;
        }
        StringBuilder pushIds = new StringBuilder();
        List<NotificationMessageModel> datas = mAdapter.getDatas();
        for (NotificationMessageModel model : datas) {
            if ("0".equals(model.getIsRead())) {
                pushIds.append(model.getPushId()).append(",");
            }
        }
        if (pushIds.length() == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", mDBManager.getUserId());
        params.put("pushIds", pushIds.substring(0, pushIds.length() - 1));
        String url = mDBManager.getNewHost() + "/push/read";
        buildPost(getBuilder(url, params), new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtil.d("返回结果：response = " + response);
                if (!Utils.isEmpty(response)) {
                    int code = JSONUtil.getInt(JSONUtil.parseJSONObject(response), "code");
                    if (code == 0) {
                        try {
                            Intent intent = new Intent("com.seltetec.nfmedia.ACTION_PUSH_NOTIFICATION_READ_ALL");
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            LogUtil.e("pressback, sendBroadcast, e=" + e);
                        }
                    }
                }
            }
        });
    }

    /**
     * The empty view is shown whenever the adapter holds no items; this runs after every load
     * result, success or error.
     */
    private void checkShowEmpty() {
        boolean showEmpty = CheckUtil.isEmpty(mAdapter.getDatas());
        mEmptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    private void completeLoaded(int mode) {
        if (mode == 0) {
            mRecyclerView.loadMoreComplete();
        } else {
            mRecyclerView.refreshComplete();
        }
    }

    @Override
    public void finish() {
        // When the page was opened from a push, MainActivity is started before closing, so the
        // user lands on the main screen.
        if ("jpush_notification".equals(mStartFrom)) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void finishImmediately() {
        // Closes without the MainActivity redirect done in finish().
        super.finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    /**
     * Marks the first loaded item whose push id, as a string, equals pushId; an empty id or an
     * empty list returns without redrawing.
     */
    private void updateReadStatus(String pushId) {
        if (Utils.isEmpty(pushId) || CheckUtil.isEmpty(mAdapter.getDatas())) {
            return;
        }
        List<NotificationMessageModel> datas = mAdapter.getDatas();
        for (NotificationMessageModel model : datas) {
            if (pushId.equals(String.valueOf(model.getPushId()))) {
                model.setIsRead("1");
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
