/*
 * Fetches one list of discovery items from the server when its view is created and shows them in a
 * ListView. Rows are grouped under a date-tip header, and some rows carry a topic icon.
 * requestInfo replaces mDiscoveryList with the server result, and the inner adapter reads that
 * field on every call, so notifyDataSetChanged is enough to refresh the rows. Tapping a row that
 * has a topic opens TopicDetailsActivity. The pending request is kept in mRequest so that
 * onDestroy can cancel it.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.base.BaseFragment;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.DiscoveryModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.ui.TopicDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private DiscoveryAdapter mAdapter;

    /**
     * Replaced as a whole on a successful response; the adapter always reads this field and not a
     * copy.
     */
    private List<DiscoveryModel> mDiscoveryList;
    /**
     * Held only so that onDestroy can cancel an in-flight request.
     */
    private OkHttpRequest mRequest;

    public static BaseFragment getInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarTitle(R.string.discover);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_discovery, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        // The empty-state layout is shown whenever the adapter reports zero rows, including before
        // the first response.
        mListView.setEmptyView(view.findViewById(R.id.layout_empty));
        mDiscoveryList = new ArrayList<DiscoveryModel>();
        mAdapter = new DiscoveryAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        showOrHideTitlebar(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request is sent only after the view and adapter exist, because the callback calls
        // mAdapter.notifyDataSetChanged.
        requestInfo();
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getFragmentName() {
        return "DiscoverFragment";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateToolbarTitle(R.string.discover);
            showOrHideTitlebar(true);
        }
    }

    private void requestInfo() {
        // Nothing is requested while the fragment is detached from its activity.
        if (null != getActivity()) {
            // Without a network the user gets a toast and no loading dialog is shown.
            if (!Utils.isNetAvailable(getActivity())) { // 网络不可用
                showToast(getString(R.string.network_connection_failed));
                return;
            }
            showLoadingDialog();
            DBManager dbManager = DBManager.getInstance(getActivity());
            String url = dbManager.getNewHost() + "/show/find";
            LogUtil.d("请求服务器：url=" + url);
            OkHttpRequest.Builder builder = getBuilder()
                    .url(url)
                    .tag(toString());
            mRequest = buildGet(builder, new ResultCallback<ResultModel<DiscoveryModel>>() {
                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                    dismissLoadingDialog();
                    // Both a transport error and a null parsed result end in showBusy; a nonzero
                    // code instead shows the server's own message.
                    showBusy();
                }

                @Override
                public void onResponse(ResultModel<DiscoveryModel> model) {
                    dismissLoadingDialog();
                    LogUtil.d("返回结果：response = " + model);
                    if (model != null) {
                        if (model.getCode() == 0) {
                            // On success the list is replaced, not appended, so each call shows
                            // only the latest server result.
                            mDiscoveryList = model.getResult();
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
    }

    private class DiscoveryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while the list is null, which lets the empty view show.
            return null == mDiscoveryList ? 0 : mDiscoveryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDiscoveryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When the fragment is detached, the recycled view is returned without binding data.
            if (getActivity() == null) {
                return convertView;
            }
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery, null);

                holder.layout_tag = convertView.findViewById(R.id.layout_tag);
                holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.layout_topic_icon = convertView.findViewById(R.id.layout_topic_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DiscoveryModel entity = mDiscoveryList.get(position);
            holder.tv_title.setText(entity.getChannelName());
            holder.tv_desc.setText(entity.getSubject());
            holder.tv_time.setText(entity.getBegin_at());
            holder.tv_tag.setText(entity.getShowDateTip());
            // The date header is shown on the first row and on any row whose date tip differs from
            // the row above. For example, tips A, A, B give visible, hidden, visible. Groups come
            // out right only if the server returns items ordered by that tip.
            if (position == 0
                    || !Utils.stringCompare(mDiscoveryList.get(position - 1).getShowDateTip(), entity.getShowDateTip())) {
                holder.layout_tag.setVisibility(View.VISIBLE);
            } else {
                holder.layout_tag.setVisibility(View.GONE);
            }

            // Compared without case here, while onItemClick uses an exact "1" match.
            if ("1".equalsIgnoreCase(entity.getHasTopic())) {
                holder.layout_topic_icon.setVisibility(View.VISIBLE);
            } else {
                holder.layout_topic_icon.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views on the row itself through setTag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            private View layout_tag;
            private TextView tv_tag;
            private TextView tv_title;
            private TextView tv_time;
            private TextView tv_desc;
            private View layout_topic_icon;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks while detached, before data arrives, or at positions past the end of the
        // list.
        if (null == getActivity() || mDiscoveryList == null || position >= mDiscoveryList.size()) {
            return;
        }
        DiscoveryModel discoveryModel = mDiscoveryList.get(position);
        // Rows without a topic do nothing when tapped.
        if ("1".equals(discoveryModel.getHasTopic())) {
            Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
            intent.putExtra("topic_id", discoveryModel.getTopicId());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        LogUtil.d("DiscoverFragment:: onDestroy()");
        if (mRequest != null) {
            // Cancelling the request keeps its callback from touching the dialog or the adapter
            // after the fragment is gone.
            mRequest.cancel();
        }
        super.onDestroy();
    }
}
