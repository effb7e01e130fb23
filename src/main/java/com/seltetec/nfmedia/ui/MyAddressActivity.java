/*
 * Shows the signed-in user's saved addresses and either lets them manage the list or, when
 * launched with start_from set to "address_select", pick one and return its id to the caller.
 * onCreate reads the launch mode, builds the views and fetches the list from the server. The list
 * arrives in mAddressList, which AddressAdapter renders; later delete and set-default requests
 * edit that same list in place and refresh the adapter. A broadcast receiver re-fetches the whole
 * list whenever an address is changed elsewhere. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two must stay paired.
 */
package com.seltetec.nfmedia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.AddressListModel;
import com.seltetec.nfmedia.model.SaveResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.SlideListView;
import com.seltetec.nfmedia.widget.SlideView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own button clicks, for slide-open events from each row's SlideView, and for row
 * taps; all three are handled by this one activity instance.
 */
public class MyAddressActivity extends BaseNetActivity implements View.OnClickListener,
        SlideView.OnSlideListener, AdapterView.OnItemClickListener {
    /**
     * Operation codes passed to requestSave; they choose between the delete and setdefault
     * endpoints.
     */
    private static final int OP_DELETE = 1;
    private static final int OP_SETDEFAULT = 2;

    /**
     * An HTML fragment placed in front of the address text of the default entry, so the row is
     * drawn through Html.fromHtml.
     */
    private static final String STRING_DEFAULT = "<font color=\"#ef3438\">[默认]</font>";
    private Button btn_add;
    private SlideView mLastSlideViewWithStatusOn;
    private SlideListView mListView;
    private List<AddressListModel.ResultEntity> mAddressList;
    private AddressAdapter mAdapter;
    /**
     * 地址详情按钮
     */
    private View tv_new;
    /**
     * 选择地址
     */
    private View tv_ok;
    /**
     * 控制菜单区
     */
    private View mContollerView;
    /**
     * Id of the address most recently made default by a successful setdefault call; resetDefault
     * compares every entry against it.
     */
    private int mDefaultId;
    /**
     * The start_from extra; the value "address_select" switches the screen into picking mode, and
     * every mode check compares against it.
     */
    private String mStartFrom;
    /**
     * Row chosen in picking mode; -1 means nothing is chosen, and the confirm button then refuses
     * to return a result.
     */
    private int mSelectPosition = -1;
    /**
     * Lets the first rendered default entry become the initial selection exactly once; after that,
     * redraws never move the selection on their own.
     */
    private boolean mFirstLoad = true;
    /**
     * Reloads the whole list from the server instead of patching it, so edits made in
     * EditAddressActivity show up when the user comes back.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seltetec.nfmedia.ACTION_ADDRESS_UPDATE".equals(action)) {
                requestAddressInfo();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Read before initView, because initView and the adapter branch on this value.
        mStartFrom = getIntent().getStringExtra("start_from");
        showBackBtn();
        setTitle(R.string.my_address);
        initView();
        requestAddressInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seltetec.nfmedia.ACTION_ADDRESS_UPDATE");
        // Registered only after the first request has started; each update broadcast then triggers
        // one more full reload.
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        mListView = (SlideListView) findViewById(R.id.listview);
        mListView.setEmptyView(findViewById(R.id.layout_empty));
        mAdapter = new AddressAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mContollerView = findViewById(R.id.control_menu);
        tv_new = findViewById(R.id.tv_new);
        tv_ok = findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(this);
        tv_new.setOnClickListener(this);

        // Picking mode hides the add button and shows the control menu with the new and confirm
        // actions; management mode does the opposite.
        if ("address_select".equals(mStartFrom)) {
            btn_add.setVisibility(View.GONE);
            mContollerView.setVisibility(View.VISIBLE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            mContollerView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求地址信息
     */
    private void requestAddressInfo() {
        // When the network is down, no request is made and the current list stays on screen
        // unchanged.
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }
        showLoadingDialog();
        // The userId is the only parameter; the request goes through getBuilderMd5, while save
        // requests use getBuilder.
        String url = mDBManager.getMainHost() + "/userAddress/list";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", mDBManager.getUserId());
        buildGet(getBuilderMd5(url, params), new ResultCallback<AddressListModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(AddressListModel model) {
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + model);
                // A null model is handled like a transport error (showBusy); a non-success status
                // shows the server's message and keeps the old list.
                if (model != null) {
                    if ("success".equalsIgnoreCase(model.getStatus())) {
                        mAddressList = model.getResult();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(model.getMsg());
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; leaving it registered would keep this activity
        // receiving broadcasts after it is destroyed.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
            case R.id.tv_new:
                startAddressDetailActivity(null);
                break;
            case R.id.layout_delete:
                // The same handler serves every row; the row is found from the clicked view at
                // click time, so no position needs to be stored in the listener.
                int deletePosition = mListView.getPositionForView(v);
                if (deletePosition != -1)
                    requestSave(OP_DELETE, mAddressList.get(deletePosition).getAddressId());
                // The row is collapsed right away, before the request finishes; the list itself
                // changes only when the server confirms.
                mListView.shrinkListItem(deletePosition);
                break;
            case R.id.layout_default:
                int defaultPosition = mListView.getPositionForView(v);
                if (defaultPosition != -1)
                    requestSave(OP_SETDEFAULT, mAddressList.get(defaultPosition).getAddressId());
                mListView.shrinkListItem(defaultPosition);
                break;
            case R.id.tv_ok:
                // Covers both a list that never loaded or is empty and a list where no row has
                // been chosen.
                if (CheckUtil.isEmpty(mAddressList) || mSelectPosition == -1) {
                    showToast("请选择地址");
                    return;
                }
                sendResult(1, mAddressList.get(mSelectPosition).getAddressId());
                break;
        }
    }

    /**
     * Both outcomes use RESULT_OK; the caller tells them apart by the result extra: 1 carries the
     * chosen address_id, 3 carries -1.
     */
    private void sendResult(int result, int addressId) {
        LogUtil.print("sendResult: mSelectPosition = " + mSelectPosition);
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("address_id", addressId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 删除地址或设为默认地址
     *
     * @param op OP_DELETE 或 OP_SETDEFAULT
     */
    private void requestSave(int op, int id) {
        // Shares the network check and loading-dialog handling with requestAddressInfo, but it
        // posts instead of gets, and success is signalled by msgType rather than by status.
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("addressId", String.valueOf(id));
        params.put("userId", mDBManager.getUserId());
        // The delete endpoint is the default; only OP_SETDEFAULT swaps the path, so any other op
        // value ends up deleting.
        String url = mDBManager.getMainHost() + "/userAddress/delete";
        if (op == OP_SETDEFAULT) {
            url = mDBManager.getMainHost() + "/userAddress/setdefault";
        }
        buildPost(getBuilder(url, params), new ResultCallback<SaveResultModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(SaveResultModel model) {
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + model);
                if (model != null) {
                    // On success the list is edited locally rather than fetched again, which saves
                    // a round trip.
                    if ("P".equalsIgnoreCase(model.getMsgType())) {
                        if (op == OP_SETDEFAULT) {
                            mDefaultId = id;
                            resetDefault();
                        } else {
                            // The entry is removed by passing a new ResultEntity built from the id
                            // to List.remove, which drops the first element that equals it.
                            mAddressList.remove(new AddressListModel.ResultEntity(id));
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(model.getMessage());
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    /**
     * Keeps exactly one entry marked default; for example, with mDefaultId 7 and ids [3, 7, 9] the
     * flags become "0", "1", "0".
     */
    private void resetDefault() {
        for (int i = 0; i < mAddressList.size(); i++) {
            if (mAddressList.get(i).getAddressId() == mDefaultId) {
                mAddressList.get(i).setIsdefault("1");
            } else {
                mAddressList.get(i).setIsdefault("0");
            }
        }
    }

    private void startAddressDetailActivity(AddressListModel.ResultEntity model) {
        Intent intent = new Intent();
        intent.setClass(mContext, EditAddressActivity.class);
        // A null extra means a new address is being created; a tapped row passes its entity so it
        // can be edited.
        intent.putExtra("address_info", model);
        startActivity(intent);
    }

    @Override
    public void onSlide(View view, int status) {
        // Only one row may be open at a time: the previously opened row is collapsed when a
        // different one slides.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // Only status 2 makes the sliding view the remembered one; any other status is applied to
        // whatever view is currently remembered.
        if (status == 2)
            mLastSlideViewWithStatusOn = (SlideView) view;
        if (null != mLastSlideViewWithStatusOn)
            mLastSlideViewWithStatusOn.setSlideStatus(status);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In picking mode a tap only moves the selection and redraws the list; otherwise it opens
        // the address for editing.
        if ("address_select".equals(mStartFrom)) {
            mSelectPosition = position;
            mFirstLoad = false;
            mAdapter.notifyDataSetChanged();
        } else {
            startAddressDetailActivity(mAddressList.get(position));
        }
    }

    /**
     * 重写返回操作，返回3。
     */
    @Override
    public void onBackPressed() {
        // The result is set before the default back handling closes the screen, so the caller
        // always gets a result even when nothing was chosen.
        sendResult(3, -1);
        super.onBackPressed();
    }

    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 until the first successful load, so the empty view is shown instead of a
            // crash on a null list.
            return mAddressList == null ? 0 : mAddressList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAddressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always the SlideView built below, so the cast holds for this list.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                holder = new ViewHolder();
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_address, null);

                slideView = new SlideView(mContext);
                // Puts the delete and set-default menu behind the row content, sized by the
                // two-item width dimension.
                slideView.replaceView(R.layout.slide_view_delete_default_merge, Math.round(getResources().getDimension(R.dimen.slideview_two_item_width)));
                slideView.setContentView(itemView);
                holder.layout_container = slideView.findViewById(R.id.layout_container);
                holder.tv_name = (TextView) slideView.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) slideView.findViewById(R.id.tv_phone);
                holder.tv_address = (TextView) slideView.findViewById(R.id.tv_address);
                holder.defaultView = slideView.findViewById(R.id.layout_default);
                holder.deleteView = slideView.findViewById(R.id.layout_delete);
                holder.img_next = (ImageView) slideView.findViewById(R.id.img_next);
                slideView.setOnSlideListener(MyAddressActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            // Listeners are attached on every bind, whether the row is new or recycled; onClick
            // resolves the row from the view, so reuse is harmless.
            holder.deleteView.setOnClickListener(MyAddressActivity.this);
            holder.defaultView.setOnClickListener(MyAddressActivity.this);
            AddressListModel.ResultEntity entity = mAddressList.get(position);

            //选择地址模式
            if ("address_select".equals(mStartFrom)) {
                // Sliding stays off in picking mode, so delete and set-default cannot be reached
                // there.
                slideView.enableSlide(false);
            }

            holder.tv_name.setText(entity.getName());
            holder.tv_phone.setText(entity.getPhone_number());
            // The parts are joined with no separator, in the order province, city, area, detail.
            String address = entity.getProvince() + entity.getCity() + entity.getArea() + entity.getDetailed_address();
            if ("1".equals(entity.getIsdefault())) {
                holder.tv_address.setText(Html.fromHtml(STRING_DEFAULT + address));
                // For example, if the default entry sits at position 2, the first time that row is
                // drawn the selection becomes 2 and mFirstLoad turns false.
                if (mFirstLoad) {
                    mSelectPosition = position;
                    mFirstLoad = false;
                }
            } else {
                holder.tv_address.setText(address);
            }
            //选择地址模式
            if ("address_select".equals(mStartFrom)) {
                // The highlight is recomputed on every bind, so notifyDataSetChanged alone is
                // enough to move it.
                if (mSelectPosition == position) {
                    holder.img_next.setVisibility(View.VISIBLE);
                    holder.img_next.setImageResource(R.drawable.ic_chk_selected);
                    holder.layout_container.setBackgroundColor(getResources().getColor(R.color.item_bg_selected));
                } else {
                    // INVISIBLE rather than GONE keeps the check-mark space, so the row layout
                    // does not shift when the selection moves.
                    holder.img_next.setVisibility(View.INVISIBLE);
                    holder.layout_container.setBackgroundColor(getResources().getColor(R.color.item_bg));
                }
            }
            return slideView;
        }

        /**
         * Caches the row's child views in the SlideView tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_phone;
            private TextView tv_address;
            private View defaultView;
            private View deleteView;
            private View layout_container;
            private ImageView img_next;
        }
    }
}
