/*
 * Shows the user's favorites fetched from the server and lets them open one for playback, delete a
 * single row by swiping to reveal its delete control, or enter edit mode to check several rows and
 * delete them in one request. Both requests build their URL from the "Favor_Domain" value read
 * through mDBManager and post through buildPost. Their callbacks change mFavoLists and refresh
 * FavoAdapter, which reads that list directly. Selection state lives in mSelectIds and is shared
 * by the toolbar handlers, the row checkboxes and the bulk delete. Leaving edit mode through
 * setEditView(false) always empties it.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.FavoEditResultModel_Old;
import com.seltetec.nfmedia.model.FavoEntity_Old;
import com.seltetec.nfmedia.model.FavoListEntity_Old;
import com.seltetec.nfmedia.model.VideoEntity;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.SlideListView;
import com.seltetec.nfmedia.widget.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activity is the click listener for the toolbar texts, the bottom menu and every row's delete
 * view, the list's item listener, and the slide listener for every row.
 */
public class MyFavoriteActivity extends BaseNetActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlideView.OnSlideListener {
    private SlideListView mListView;
    private TextView tv_selectall;
    private TextView tv_delete;
    private View control_menu;
    private FavoAdapter mAdapter;
    /**
     * Set to an empty list in initView and later replaced wholesale by the server's list. Any
     * change must be followed by notifyDataSetChanged, because the adapter reads this field on
     * every call.
     */
    private List<FavoEntity_Old> mFavoLists = null;
    /**
     * The row last reported with status 2 in onSlide, kept so it can be collapsed when a different
     * row slides.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * While true, checkboxes are shown, swiping is disabled and item clicks are ignored.
     */
    private boolean mIsEdit = false;
    /**
     * Changed only by the select-all button and reset by setEditView(false) or a successful bulk
     * delete. Toggling single checkboxes does not update it.
     */
    private boolean mIsSelectAll = false;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Keys are adapter positions and values are favorite ids. Each position appears at most once,
     * and a key is only meaningful for the list as it stood when the row was checked.
     */
    private HashMap<Integer, String> mSelectIds = new HashMap<Integer, String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favo);
        showBackBtn();
        setTitle(R.string.my_fav);
        // Must run before requestFavoInfo, since the response callback uses mAdapter.
        initView();
        requestFavoInfo();
    }

    private void initView() {
        mListView = (SlideListView) findViewById(R.id.listview);
        // The empty layout is shown whenever the adapter count is 0, including when the server
        // returns a null list.
        mListView.setEmptyView(findViewById(R.id.layout_empty));
        mToolbarLeftTxt.setText("取消");
        mToolbarRightTxt.setOnClickListener(this);
        mToolbarLeftTxt.setOnClickListener(this);
        tv_selectall = (TextView) findViewById(R.id.tv_selectall);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_selectall.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        mFavoLists = new ArrayList<FavoEntity_Old>();
        mAdapter = new FavoAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        control_menu = findViewById(R.id.control_menu);
        // Starts out of edit mode: right text reads "编辑", left text is hidden and the back button
        // is shown.
        setEditView(false);
    }

    private void requestFavoInfo() {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
        } else {
            showLoadingDialog();
            String url = mDBManager.getValue("Favor_Domain") + "/voteFlow/get_favo_list";
            // The list request sends no form parameters of its own.
            Map<String, String> params = null;
            buildPost(getBuilder(url, params), new ResultCallback<FavoListEntity_Old>() {

                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                    dismissLoadingDialog();
                    showBusy();
                }

                @Override
                public void onResponse(FavoListEntity_Old model) {
                    dismissLoadingDialog();
                    LogUtil.d("返回结果：response = " + model);
                    if (model != null) {
                        if ("success".equalsIgnoreCase(model.getStatus())) {
                            // Replaces the list rather than merging into it. A null list is
                            // treated as empty by getCount.
                            mFavoLists = model.getFavo_list();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selectall:
                if (mIsSelectAll) {
                    mIsSelectAll = false;
                    tv_selectall.setText("全选");
                    mSelectIds.clear();
                } else {
                    mIsSelectAll = true;
                    tv_selectall.setText("取消全选");
                    if (mFavoLists != null) {
                        int index = mFavoLists.size();
                        for (int i = 0; i < index; i++) {
                            // Records every current position with its id, e.g. three rows give
                            // keys 0, 1 and 2.
                            mSelectIds.put(Integer.valueOf(i), mFavoLists.get(i).getFavo_id());
                        }
                    }
                }
                updateDeleteButton();
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // Besides warning the user, this guarantees the joined string below ends in a
                // comma that can be trimmed.
                if (mSelectIds.isEmpty()) {
                    showToast("请选择需要删除的收藏项");
                    return;
                }
                StringBuilder sbId = new StringBuilder();
                Iterator<Map.Entry<Integer, String>> its = mSelectIds.entrySet().iterator();
                while (its.hasNext()) {
                    Map.Entry<Integer, String> entry = its.next();
                    sbId.append(entry.getValue());
                    sbId.append(",");
                }

                String ids = sbId.toString();
                // Drops the trailing comma: ids 7 and 9 build "7,9," and become "7,9".
                ids = ids.substring(0, ids.length() - 1);
                // On success, rows are removed by the positions still in mSelectIds when the
                // response arrives.
                requestSave(false, ids);
                break;
            // Cancel leaves edit mode and drops the selection, just like the right text does when
            // already editing.
            case R.id.id_actionbar_leftttxt:
                control_menu.setVisibility(View.GONE);
                //取消
                mSelectIds.clear();
                mIsEdit = false;
                setEditView(false);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.id_actionbar_righttxt:
                // The right text toggles edit mode and shows or hides the bottom select/delete
                // menu with it.
                if (mIsEdit) {
                    setEditView(false);
                    mIsEdit = false;
                    mSelectIds.clear();
                    control_menu.setVisibility(View.GONE);
                } else {
                    mIsEdit = true;
                    setEditView(true);
                    control_menu.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.id_actionbar_rightimg:
                //编辑模式
                mIsEdit = true;
                setEditView(true);
                break;
            case R.id.layout_delete:
                //删除按钮
                int position = mListView.getPositionForView(v);
                if (position != AdapterView.INVALID_POSITION) {
                    String favoId = mFavoLists.get(position).getFavo_id();
                    requestSave(true, favoId);
                    // Collapses the row at once, before the server answers. The entry itself is
                    // removed only on a success response.
                    mListView.shrinkListItem(position);
                }
                break;
            default:
                break;
        }
    }

    private void updateDeleteButton() {
        if (mSelectIds.size() > 0) {
            // e.g. two checked rows show "删除(2)".
            tv_delete.setText("删除(" + mSelectIds.size() + ")");
        } else {
            tv_delete.setText("删除");
        }
    }

    /**
     * slide picks the single-row path, where favoId is one id. Otherwise favoId is the
     * comma-joined list and removal uses mSelectIds.
     */
    private void requestSave(final boolean slide, final String favoId) {
        if (!Utils.isNetAvailable(mContext)) {
            showNetworkError();
        } else {
            showLoadingDialog();
            // Stays disabled until either callback runs, so a second bulk delete can't be sent
            // while one is pending.
            tv_delete.setEnabled(false);
            Map<String, String> params = new HashMap<String, String>();
            params.put("favo_id_list", favoId);
            String url = mDBManager.getValue("Favor_Domain") + "/voteFlow/del_favo";
            buildPost(getBuilder(url, params), new ResultCallback<FavoEditResultModel_Old>() {

                @Override
                public void onError(Request request, Exception e) {
                    LogUtil.d("返回结果：Error = " + e);
                    tv_delete.setEnabled(true);
                    dismissLoadingDialog();
                    showBusy();
                }

                @Override
                public void onResponse(FavoEditResultModel_Old model) {
                    dismissLoadingDialog();
                    tv_delete.setEnabled(true);
                    LogUtil.d("返回结果：response = " + model);
                    if (model != null) {
                        if ("success".equalsIgnoreCase(model.getStatus())) {
                            if (slide) {
                                // List.remove(Object) matches through FavoEntity_Old.equals
                                // against an entity built only from favoId. If nothing compares
                                // equal, the list is left unchanged.
                                mFavoLists.remove(new FavoEntity_Old(favoId));
                            } else {
                                // Remove selected positions walking backwards through the selection
                                ListIterator<Map.Entry<Integer, String>> its =
                                        (new ArrayList<Map.Entry<Integer, String>>(
                                                new TreeMap<Integer, String>(mSelectIds).entrySet())).listIterator(mSelectIds.size());
                                // The entries are copied into a separate list before rows are
                                // removed. Starting the iterator at the copy's size makes
                                // previous() return the last copied entry first.
                                while (its.hasPrevious()) {
                                    Map.Entry<Integer, String> entry = its.previous();
                                    // Skips positions no longer inside the list, e.g. key 5 when
                                    // only four rows remain.
                                    if (entry.getKey().intValue() < mFavoLists.size()) {
                                        mFavoLists.remove(entry.getKey().intValue());
                                    }
                                }
                                // The positions are stale once rows have been removed, so the
                                // selection is dropped.
                                mSelectIds.clear();
                                mIsSelectAll = false;
                                tv_selectall.setText("全选");
                                updateDeleteButton();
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // In edit mode a tap does nothing here; selection happens only through the checkbox.
        if (!mIsEdit) {
            if (position < mFavoLists.size()) {
                startVideoPlayActivity(position);
            }
        }
    }

    private void startVideoPlayActivity(int index) {
        // The favorite is converted to a VideoEntity and handed to VideoPlayerActivity under the
        // "video_entity" extra.
        VideoEntity entity = new VideoEntity().getVideoEntity(mFavoLists.get(index));
        Intent intent = new Intent();
        intent.setClass(mContext, VideoPlayerActivity.class);
        intent.putExtra("video_entity", entity);
        startActivity(intent);
    }

    @Override
    public void onSlide(View view, int status) {
        // Collapses a previously opened, different row so at most one row is tracked as open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

        // Forwards the status to the tracked row, which is still the earlier row when the new
        // status is not 2.
        if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.setSlideStatus(status);
        }
    }

    private void setEditView(boolean edit) {
        if (edit) {
            mToolbarRightTxt.setText("完成");
            mToolbarLeftTxt.setVisibility(View.VISIBLE);
            mToolbarRightTxt.setVisibility(View.VISIBLE);
            hideBackBtn();
        } else {
            // Every exit from edit mode passes through here, resetting the select-all label and
            // emptying the selection.
            mIsSelectAll = false;
            tv_selectall.setText("全选");
            mSelectIds.clear();
            mToolbarRightTxt.setText("编辑");
            mToolbarLeftTxt.setVisibility(View.GONE);
            mToolbarRightTxt.setVisibility(View.VISIBLE);
            showBackBtn();
        }
    }

    /**
     * Binds mFavoLists to rows that are SlideViews wrapping item_favo. Checkbox visibility and
     * state follow mIsEdit and mSelectIds.
     */
    private class FavoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFavoLists == null ? 0 : mFavoLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mFavoLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views always come from this method, so they are SlideViews whose tag holds
            // a ViewHolder.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder = null;
            if (slideView == null) {
                holder = new ViewHolder();
                View itemView = LayoutInflater.from(MyFavoriteActivity.this).inflate(
                        R.layout.item_favo, null);

                slideView = new SlideView(mContext);
                slideView.setContentView(itemView);

                holder.chk = (CheckBox) slideView.findViewById(R.id.chk);
                holder.image = (ImageView) slideView.findViewById(R.id.img);
                holder.tv_title = (TextView) slideView.findViewById(R.id.tv_title);
                holder.tv_desc = (TextView) slideView.findViewById(R.id.tv_desc);
                holder.deleteView = slideView.findViewById(R.id.layout_delete);
                // Every row reports its slides to the activity, which keeps a single row open.
                slideView.setOnSlideListener(MyFavoriteActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            // Swiping is turned off in edit mode so it can't compete with checking rows.
            slideView.enableSlide(!mIsEdit);
            // Assigned on every bind. The click handler works out the row from the view, so no
            // position is captured here.
            holder.deleteView.setOnClickListener(MyFavoriteActivity.this);

            final FavoEntity_Old entity = mFavoLists.get(position);
            mImageLoader.displayImage(entity.getShare_pic(), holder.image, AppApplication.getDefaultImageOptions());
            holder.tv_title.setText(entity.getTitle());
            holder.tv_desc.setText(entity.getFavor_time());

            // Detach the recycled row's listener so restoring the check state doesn't touch another position
            holder.chk.setOnCheckedChangeListener(null);
            // The checkbox state is restored from mSelectIds, so a recycled view shows the
            // selection of the row it now displays.
            if (mIsEdit) {
                holder.chk.setVisibility(View.VISIBLE);
                if (mSelectIds.containsKey(Integer.valueOf(position))) {
                    holder.chk.setChecked(true);
                } else {
                    holder.chk.setChecked(false);
                }
            } else {
                holder.chk.setVisibility(View.GONE);
            }

            // The new listener captures this binding's position and entity, so toggling writes
            // that row's id into mSelectIds.
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        if (!mSelectIds.containsKey(Integer.valueOf(position))) {
                            mSelectIds.put(Integer.valueOf(position), entity.getFavo_id());
                        }
                    } else {
                        if (mSelectIds.containsKey(Integer.valueOf(position))) {
                            mSelectIds.remove(Integer.valueOf(position));
                        }
                    }
                    // Keeps the delete count current after each toggle. mIsSelectAll is not
                    // changed.
                    updateDeleteButton();
                }
            });
            return slideView;
        }

        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            private CheckBox chk;
            private ImageView image;
            private TextView tv_title;
            private TextView tv_desc;
            private View deleteView;
        }
    }
}
