/*
 * Shows the comment list for one live show and lets the user like a comment. The parent passes the
 * show in the arguments, and onViewCreated starts the first load in refresh mode. requestData
 * builds the paged query and sends it. The callback appends to or replaces the adapter data and
 * ends the list's refresh or load-more state. LoadingListener reports the first load's progress,
 * failure or empty result to the host. addCommentPraise posts a like and patches that single row
 * in the adapter.
 */
package com.seltetec.nfmedia.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.base.BaseListFragment;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.CommentModel;
import com.seltetec.nfmedia.model.LivingModel;
import com.seltetec.nfmedia.model.PraiseModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.widget.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivingCommentFragment extends BaseListFragment {
    RecyclerViewAdapter<CommentModel> mAdapter;
    LivingModel mLivingModel;
    LoadingListener mListener;
    private OkHttpRequest mRequest;
    /**
     * True from onViewCreated until the first non-empty response arrives. While it is true,
     * failures and empty results are reported to the host, so later refreshes or load-mores cannot
     * reset the host's placeholder.
     */
    private boolean isFirstLoading = false;

    /**
     * Callbacks to the host about the first load. onLoadingSuccess is sent on every non-empty
     * response, not only the first.
     */
    public interface LoadingListener{
        void onLoading();
        void onLoadingFailed();
        void onEmptyLoading();
        void onLoadingSuccess();
    }

    public static LivingCommentFragment getInstance(Bundle bundle){
        LivingCommentFragment fragment = new LivingCommentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set through getInstance. If nothing is stored under "LivingModel",
        // mLivingModel stays null and every requestData call reports failure without sending a
        // request.
        mLivingModel = (LivingModel) getArguments().getSerializable("LivingModel");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag must be set before requestData so that the listener receives onLoading for this
        // first request.
        isFirstLoading = true;
        // Mode "1" replaces the list (refresh) and mode "0" appends a page (load more);
        // completeLoaded uses the same codes.
        requestData("1");
        // Both list gestures are switched off, so this view never starts a refresh or load-more
        // from a swipe.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onViewRefresh() {
        requestData("1");
    }

    @Override
    public void onViewLoadMore() {
        requestData("0");
    }

    @Override
    public int spacesItem() {
        return 0;
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        // The adapter is created once and then reused, so requestData and the like callback always
        // work on the same data list.
        if(mAdapter == null){
            mAdapter = new RecyclerViewAdapter<CommentModel>(R.layout.item_comment) {
                @Override
                public void convert(final CommentModel commentModel, AdapterViewHolder holder, final int position) {
                    holder.setImageURI(R.id.id_circle_header, commentModel.getHeadPhotoUrl());
                    holder.setText(R.id.id_txt_user, commentModel.getNickName());
                    holder.setText(R.id.id_txt_time, commentModel.getCreatedAt());
                    // A missing like count is shown as 0.
                    int num = commentModel.getPraiseNum() == null ? 0 : commentModel.getPraiseNum();
                    holder.setText(R.id.id_txt_praise_num, num + "");
                    holder.setText(R.id.id_txt_comment, commentModel.getComment());
                    ImageView praise = (ImageView) holder.getView(R.id.id_ic_praise);
                    // A null flag counts as not liked; any non-zero value shows the liked icon.
                    int IsPraise = commentModel.getIsPraise() == null ? 0 : commentModel.getIsPraise();
                    if (IsPraise == 0) {
                        praise.setImageResource(R.drawable.ic_comment_praise);
                    } else {
                        praise.setImageResource(R.drawable.ic_comment_praised);
                    }
                    // Position and comment id are stored as view tags so the click handler reads
                    // the values from this bind, even after the view is recycled. Both are cast
                    // back with (int), so the comment id must be an Integer.
                    praise.setTag(R.id.position, position);
                    praise.setTag(R.id.comment_id, commentModel.getCommentId());
                    praise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag(R.id.position);
                            int comment_id = (int) v.getTag(R.id.comment_id);
                            // The flag is read again at click time, so once a successful like sets
                            // it to 1, further taps do nothing.
                            int isPraise = commentModel.getIsPraise() == null ? 0 : commentModel.getIsPraise();
                            if (isPraise == 0) {
                                addCommentPraise(comment_id, pos);
                            }
                        }
                    });
                }
            };
        }
        return mAdapter;
    }

    /**
     * Posts a like for one comment. It does nothing at all, with no toast, when the config or the
     * user id is missing.
     */
    private void addCommentPraise(int comment_id, final int pos) {
        if (mConfigModel != null) {
            String user_id = getUserId();
            if (user_id != null) {
                Map<String, String> params = new HashMap<>();
                params.put("commentId", "" + comment_id);
                params.put("userId", user_id);

                OkHttpRequest.Builder builder = getBuilder()
                        .url(mConfigModel.getJavaDomain() + "/user/comment/praise")
                        .params(params);
                // TypeToken keeps the generic ResultModel<PraiseModel> type so the response can be
                // parsed into it.
                Type type = new TypeToken<ResultModel<PraiseModel>>() {
                }.getType();
                buildPost(builder, true, type,new Callback<ResultModel<PraiseModel>>() {
                    @Override
                    public void onFailed(Request request, Exception e) {
                        showToast("点赞失败!");
                    }

                    @Override
                    public void onSuccess(ResultModel<PraiseModel> result) {
                        // The first PraiseModel holds the new total. For example, a comment
                        // showing 4 whose response carries 5 is updated to 5 with the liked icon.
                        // An empty result changes nothing and shows no toast.
                        int size = result.getResult().size();
                        if (size != 0) {
                            PraiseModel model = result.getResult().get(0);
                            int praise_num = model.getPraiseNum();
                            CommentModel commentModel = mAdapter.getDatas().get(pos);
                            commentModel.setPraiseNum(praise_num);
                            commentModel.setIsPraise(1);
                            // replace is what makes the row rebind; setting the fields alone would
                            // not refresh the visible icon or count.
                            mAdapter.replace(pos, commentModel);
                            showToast("点赞成功!");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {

    }

    @Override
    public void fetchData() {

    }

    @Override
    public String getFragmentName() {
        return "LivingCommentFragment";
    }

    /**
     * Builds the paged query. For load more ("0") with rows already shown, the offset is the last
     * row's commentId; for example, a last id of 1032 gives offset=1032 with limit=5. A refresh
     * sends no offset, so it fetches from the start.
     */
    private void requestData(final String fresh_mode){
        if(isFirstLoading && mListener != null){
            mListener.onLoading();
        }

        if(mLivingModel != null && mConfigModel != null) {
            List<CommentModel> datas = mAdapter.getDatas();
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", fresh_mode);
            if ("0".equals(fresh_mode) && datas.size() != 0) {
                params.put("offset", String.valueOf(datas.get(datas.size() - 1).getCommentId()));
            }
            params.put("limit", "5");
            params.put("objectId", "" + mLivingModel.getShowId());
            params.put("objectType", "2");
            params.put("issub", "0");

            String user_id = DBManager.getInstance(getActivity()).getUserId();
            // userId is only sent when a non-empty id is stored.
            if(!CheckUtil.isEmpty(user_id)){
               params.put("userId",user_id);
            }
            OkHttpRequest.Builder builder = getBuilder()
                    .url(mConfigModel.getJavaDomain() + "/comment/list")
                    .params(params);

                // Each call overwrites the handle, so onDestroy cancels only the most recent
                // request.
                mRequest = buildGet(builder, new ResultCallback<ResultModel<CommentModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (isFirstLoading && mListener != null) {
                            mListener.onLoadingFailed();
                        }
                        completeLoaded(fresh_mode);
                    }

                    @Override
                    public void onResponse(ResultModel<CommentModel> response) {
                        if(response != null) {
                            List<CommentModel> lists = response.getResult();
                            if (lists.size() != 0) {
                                // In append mode the new page goes after the existing rows;
                                // otherwise the whole list is replaced.
                                if ("0".equals(fresh_mode)) {
                                    mAdapter.addAll(lists);
                                    loadingMoreCompleted();
                                } else {
                                    mAdapter.replaceAll(lists);
                                    refreshingCompleted();
                                }
                                if (mListener != null) {
                                    mListener.onLoadingSuccess();
                                }
                                // Cleared only after data has arrived, so a first load that failed
                                // or came back empty still drives the host's placeholder on retry.
                                isFirstLoading = false;
                            } else {
                                // An empty page during load more just ends the loading state; only
                                // an empty first load becomes onEmptyLoading.
                                if (isFirstLoading && mListener != null) {
                                    mListener.onEmptyLoading();
                                }
                                completeLoaded(fresh_mode);
                            }
                        }else {
                            if (isFirstLoading && mListener != null) {
                                mListener.onLoadingFailed();
                            }
                            completeLoaded(fresh_mode);
                        }
                    }
                });
        }else {
            // Reached when the show or the config is missing: the failure is reported without
            // sending a request.
            if(isFirstLoading && mListener != null){
                mListener.onLoadingFailed();
            }
            completeLoaded(fresh_mode);
        }
    }

    /**
     * Any mode other than "1" ends the load-more state.
     */
    private void completeLoaded(String fresh_mode) {
        if ("1".equals(fresh_mode)) {
            refreshingCompleted();
        } else {
            loadingMoreCompleted();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequest != null)
            mRequest.cancel();
    }

    public void setLoadingListener(LoadingListener listener){
        mListener = listener;
    }

    /**
     * Retries as a refresh. If the first load never succeeded, isFirstLoading is still true, so
     * the host receives onLoading again.
     */
    public void retryLoading(){
        requestData("1");
    }
}
