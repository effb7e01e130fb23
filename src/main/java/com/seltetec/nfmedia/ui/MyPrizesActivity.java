/*
 * Shows the signed-in user's prizes in a list and guides them through giving delivery contact
 * details. onCreate builds the list and fetches prizes from the server. Tapping an undistributed
 * prize does one of two things: it opens a screen to pick an address or bind a phone, or it shows
 * the details already submitted. A picked address comes back through onActivityResult, which posts
 * the address-to-prize binding and then refetches the list; a successful phone binding also
 * refetches. mSelectedLotteryId carries the tapped prize's id across that round trip, and is kept
 * in instance state so it survives the screen being recreated.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.AwardModel;
import com.seltetec.nfmedia.model.BaseModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的奖品
 */
public class MyPrizesActivity extends BaseNetActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;// 内容区域

    /**
     * Request codes that tell apart the two screens opened for a result; onActivityResult matches
     * on these values, so they must stay distinct.
     */
    private static int mAddressRequestCode = 1200;
    private static int mPhoneRequestCode = 1201;

    /**
     * 内容区域适配器
     */
    private AwardAdapter mAdapter;

    /**
     * 奖品数据
     */
    private List<AwardModel> mAwardList;

    /**
     * Prize last tapped in onItemClick.
     */
    private AwardModel mSelectedAwardModel;

    /**
     * Lottery id of the prize last tapped. onActivityResult reads it when an address comes back,
     * so it is the link between the tap and the binding request.
     */
    private int mSelectedLotteryId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedLotteryId = savedInstanceState.getInt("selected_lottery_id", -1);
        }

        setContentView(R.layout.activity_myprizes);

        showBackBtn();
        setTitle(R.string.my_prizes);

        // initView must run before requestInfo, since the response callback calls
        // notifyDataSetChanged on the adapter created there.
        initView();

        requestInfo();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        // While the adapter reports zero items, including before the first response arrives, the
        // list shows the empty layout instead.
        mListView.setEmptyView(findViewById(R.id.layout_empty));

        mAwardList = new ArrayList<>();
        mAdapter = new AwardAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
    }

    /**
     * 列表
     */
    private void requestInfo() {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }

        showLoadingDialog();

        Map<String, String> params = new LinkedHashMap<>();
        // userId is the only parameter; a LinkedHashMap keeps parameters in insertion order when
        // getBuilderMd5 builds the signed URL.
        params.put("userId", mDBManager.getUserId());

        String url = mDBManager.getNewHost() + "/user/lottery";
        OkHttpRequest.Builder signUrl = getBuilderMd5(url, params);
        buildGet(signUrl, new ResultCallback<ResultModel<AwardModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                // A transport failure hides the loader and shows the busy state, and the list
                // keeps its previous contents.
                showBusy();
            }

            @Override
            public void onResponse(ResultModel<AwardModel> response) {
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + response);
                if (response != null) {
                    int mCode = response.getCode();
                    switch (mCode) {
                        case 0:
                            // Code 0 means success. The list field is replaced, not merged, and
                            // because the adapter reads mAwardList directly, notifying it redraws
                            // the new rows. A null result makes getCount return 0, which shows the
                            // empty view.
                            mAwardList = response.getResult();
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            // Any other code shows the server's message and leaves the current
                            // list as it is.
                            showToast(response.getMsg());
                            break;
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    /**
     * 列表项点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps on positions the current list no longer has, for example after it was
        // replaced by a shorter or null list.
        if (mAwardList == null || position >= mAwardList.size()) {
            return;
        }

        mSelectedAwardModel = mAwardList.get(position);
        mSelectedLotteryId = mSelectedAwardModel.getLotteryId();
        LogUtil.d("mSelectedAwardModel::" + mSelectedAwardModel);
        // 只处理未发放的奖品
        if (!"0".equals(mSelectedAwardModel.getStatus())) {
            return;
        }

        // Any contactSubmitted value other than "0" or "1", or any receiveType other than "1" or
        // "2", makes the tap do nothing.
        if ("0".equals(mSelectedAwardModel.getContactSubmitted())) {// 去填写
            if ("1".equals(mSelectedAwardModel.getReceiveType())) {// 选择收件地址
                Intent intent = new Intent(mContext, MyAddressActivity.class);
                // start_from puts the address screen into picking mode; the chosen id comes back
                // as the address_id extra.
                intent.putExtra("start_from", "address_select");
                startActivityForResult(intent, mAddressRequestCode);
            } else if ("2".equals(mSelectedAwardModel.getReceiveType())) {// 绑定手机号
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                intent.putExtra("start_from", "bind_for_prizes");
                // The phone screen gets the prize id itself and reports its outcome in the result
                // extra, so this screen only refreshes afterwards and sends no binding request of
                // its own.
                intent.putExtra("prizeId", mSelectedAwardModel.getLotteryId());
                intent.putExtra("message", getString(R.string.string_distribute_prize_later));
                startActivityForResult(intent, mPhoneRequestCode);
            }
        } else if ("1".equals(mSelectedAwardModel.getContactSubmitted())) {// 查看联系信息
            if ("1".equals(mSelectedAwardModel.getReceiveType())) {// 收件地址
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("start_from", "address_info");
                intent.putExtra("nickname", mSelectedAwardModel.getAcceptAddressUsername());
                intent.putExtra("phone", mSelectedAwardModel.getAcceptAddressPhone());
                // The address parts are joined with no separator; for example, parts "A", "B", "C"
                // and "D" become "ABCD".
                intent.putExtra("address_info"
                        , mSelectedAwardModel.getAcceptAddressProvince() +
                                mSelectedAwardModel.getAcceptAddressCity() +
                                mSelectedAwardModel.getAcceptAddressArea() +
                                mSelectedAwardModel.getAcceptAddressDetailAddress());
                // Plain startActivity, because viewing details returns nothing to handle.
                startActivity(intent);
            } else if ("2".equals(mSelectedAwardModel.getReceiveType())) {// 手机号
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("start_from", "phone");
                intent.putExtra("phone", mSelectedAwardModel.getAcceptPhone());
                startActivity(intent);
            }
        }
    }

    // 绑定了地址之后刷新列表

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // The binding request is sent only when the pick succeeded and carried an address_id; -1
        // is the default meaning no id was set.
        if (requestCode == mAddressRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int addressId = data.getIntExtra("address_id", -1);
                    if (addressId != -1) {
                        bindPrizeWithAddress(addressId, mSelectedLotteryId);
                    }
                }
            }
        } else if (requestCode == mPhoneRequestCode) {
            if (data != null) {
                // The phone outcome is read from the result extra, which defaults to 3 when
                // absent. Only RESULT_OK with result 1 refreshes the list; every other combination
                // is ignored.
                int status = data.getIntExtra("result", 3);
                switch (resultCode) {
                    case RESULT_OK:
                        if (status == 1) {
                            refreshData();
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                }
            }
        }
    }

    /**
     * 绑定收件地址
     */
    private void bindPrizeWithAddress(int addressId, int prizeId) {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
            return;
        }

        showLoadingDialog();

        Map<String, String> params = new HashMap<>();
        params.put("userId", mDBManager.getUserId());
        params.put("addressId", addressId + "");
        // Ids are sent as strings; for example, addressId 7 becomes "7".
        params.put("lotteryId",prizeId + "");

        String url = mDBManager.getNewHost() + "/lottery/address/save";
        buildPost(getBuilder(url, params), new ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d("返回结果：Error = " + e);
                dismissLoadingDialog();
                showBusy();
            }

            @Override
            public void onResponse(BaseModel response) {
                dismissLoadingDialog();
                LogUtil.d("返回结果：response = " + response);
                if (response != null) {
                    int mCode = response.getCode();
                    switch (mCode) {
                        case 0:
                            // On success the user is told the prize will be sent later, and the
                            // list is refetched so the prize shows its submitted contact details.
                            showToast(R.string.string_distribute_prize_later);
                            refreshData();
                            break;
                        default:
                            showToast(response.getMsg());
                            break;
                    }
                } else {
                    showBusy();
                }
            }
        });
    }

    /**
     * Refreshing is a full refetch through requestInfo, including its network check and loading
     * dialog.
     */
    private void refreshData() {
        requestInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_lottery_id", mSelectedLotteryId);
    }

    /**
     * Reads mAwardList live instead of holding its own copy, so replacing the field and calling
     * notifyDataSetChanged is enough to update the list.
     */
    private class AwardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAwardList == null ? 0 : mAwardList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAwardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, not stable ids taken from the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows get their ViewHolder back from the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favo, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AwardModel entity = mAwardList.get(position);
            // getPicId is passed as the image URI, and the image loader fills the view using the
            // app's default image options.
            ImageLoader.getInstance().displayImage(entity.getPicId(), holder.img
                    , AppApplication.getDefaultImageOptions());
            holder.tv_title.setText(entity.getSubject());
            holder.tv_desc.setText(entity.getWinningTime());
            // 0：未发放 1：已发放 其他：过期
            String status = "过期";
            if ("0".equals(entity.getStatus())) {
                status = "未发放";
            } else if ("1".equals(entity.getStatus())) {
                status = "已发放";
            }
            holder.tv_status.setText(status);

            return convertView;
        }

        private class ViewHolder {
            private ImageView img;
            private TextView tv_title;
            private TextView tv_desc;
            private TextView tv_status;
        }
    }


}
