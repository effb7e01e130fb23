/*
 * Lists, pages, posts and praises comments for one target: a topic when "fromTopic" is set,
 * otherwise the show of the passed LivingModel. requestData serves both pull-to-refresh (mode "1",
 * which replaces the list) and load-more (mode "0", which appends after the last comment id), and
 * every outcome stops the list's matching spinner. A center panel reports progress, empty and
 * failed states only until the first non-empty page arrives, and is hidden by data or a newly
 * posted comment. Both list and send requests use objectType "1" for a topic and "2" for a show.
 */
package com.seltetec.nfmedia.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.AdapterViewHolder;
import com.seltetec.nfmedia.adapter.RecyclerViewAdapter;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.CommentModel;
import com.seltetec.nfmedia.model.LivingModel;
import com.seltetec.nfmedia.model.PraiseModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.widget.DividerItemDecoration;
import com.seltetec.nfmedia.widget.xrecyclerview.XRecyclerView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListActivity extends BaseToolBarActivity {

    XRecyclerView comment_list;
    RecyclerViewAdapter mAdapter;
    EditText et_comment;
    TextView send_comments;
    private RelativeLayout center_loading;
    private TextView failed_txt;
    private ImageView waiting_loading;


    /**
     * Only read when fromTopic is true; it is null if the starting intent had no "topic_id".
     */
    String topic_id;
    boolean fromTopic;
    /**
     * Required when fromTopic is false; if it is null, every load fails immediately and sending
     * does nothing.
     */
    LivingModel mLivingModel;
    // 第一次开始加载
    private boolean isFirstLoading = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        topic_id = getIntent().getStringExtra("topic_id");
        fromTopic = getIntent().getBooleanExtra("fromTopic", false);
        mLivingModel = (LivingModel) getIntent().getSerializableExtra("LivingModel");

        // initView must run before initAdapter, which attaches the adapter to comment_list, and
        // both must run before requestData, which reads mAdapter.getDatas().
        initView();
        initAdapter();
        isFirstLoading = true;
        requestData("1");
        setListener();
    }

    private void initAdapter() {

        // Binds one comment row; the praise icon click is wired per row, with the model captured
        // by the listener.
        mAdapter = new RecyclerViewAdapter<CommentModel>(R.layout.item_comment) {
            @Override
            public void convert(final CommentModel commentModel, AdapterViewHolder holder, final int position) {
                // 获取头像
                holder.setImageURI(R.id.id_circle_header, commentModel.getHeadPhotoUrl());
                // 获取昵称
                holder.setText(R.id.id_txt_user, commentModel.getNickName());
                // 获取时间
                holder.setText(R.id.id_txt_time, commentModel.getCreatedAt());
                // 点赞数
                Integer praiseNum = commentModel.getPraiseNum();
                if (praiseNum == null) {
                    // A null praise count is shown as "0".
                    praiseNum = 0;
                }
                holder.setText(R.id.id_txt_praise_num, "" + praiseNum);
                // 获取评论
                holder.setText(R.id.id_txt_comment, commentModel.getComment());
                // 获取点赞状态
                ImageView praise_ic = (ImageView) holder.getView(R.id.id_ic_praise);
                Integer isPraise = commentModel.getIsPraise();
                if (isPraise == null) {
                    // A null praise state is treated as 0, which is the only state whose click
                    // sends a praise.
                    isPraise = 0;
                }

                if (isPraise == 0) {
                    praise_ic.setImageResource(R.drawable.ic_comment_praise);
                } else {
                    praise_ic.setImageResource(R.drawable.ic_comment_praised);
                }

                // Row position and comment id are kept as view tags and read back when the icon is
                // clicked.
                praise_ic.setTag(R.id.position, position);
                praise_ic.setTag(R.id.comment_id, commentModel.getCommentId());
                praise_ic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer isPraise = commentModel.getIsPraise();
                        if (isPraise == null) {
                            isPraise = 0;
                        }

                        // Only praises when the state is 0; after a successful praise sets it to
                        // 1, later clicks on that row do nothing.
                        if (isPraise == 0) {
                            int pos = (int) v.getTag(R.id.position);
                            int comment_id = (int) v.getTag(R.id.comment_id);
                            addCommentPraise(comment_id, pos);
                        }
                    }
                });
            }
        };

        comment_list.setAdapter(mAdapter);

    }

    private void addCommentPraise(int comment_id, final int pos) {
        // Without config or a user id from getUserId_2 nothing is sent and no message is shown.
        if (mConfigModel != null) {
            String user_id = getUserId_2();
            if (user_id != null) {
                Map<String, String> params = new HashMap<>();
                params.put("commentId", "" + comment_id);
                params.put("userId", user_id);

                OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() + "/user/comment/praise").params(params);
                Type type = new TypeToken<ResultModel<PraiseModel>>() {
                }.getType();

                buildPost(builder, true, type, new Callback<ResultModel<PraiseModel>>() {
                    @Override
                    public void onFailed(Request request, Exception e) {
                        showToast("点赞失败!");
                    }

                    @Override
                    public void onSuccess(ResultModel<PraiseModel> result) {
                        // On success the first PraiseModel's count is written into the row at pos,
                        // the state becomes 1, and replace re-renders that row; an empty result
                        // changes nothing and shows no toast.
                        int size = result.getResult().size();
                        if (size != 0) {
                            PraiseModel model = result.getResult().get(0);
                            int praise_num = model.getPraiseNum();
                            CommentModel commentModel = (CommentModel) mAdapter.getDatas().get(pos);
                            commentModel.setPraiseNum(praise_num);
                            commentModel.setIsPraise(1);
                            mAdapter.replace(pos, commentModel);
                            showToast("点赞成功!");
                        }

                    }
                });
            }
        }
    }

    private void setListener() {
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the send button between red and light; it does not disable
                // sending, which the click handler checks separately.
                if (s.toString().length() != 0) {
                    send_comments.setTextColor(getResources().getColor(R.color.red));
                } else {
                    send_comments.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        });

        comment_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Mode "1" refreshes from the start and mode "0" loads the next page.
                requestData("1");
            }

            @Override
            public void onLoadMore() {
                requestData("0");
            }
        });

        // 发送评论
        send_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input that is only whitespace counts as empty.
                String content = et_comment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("评论内容不能为空!");
                } else {
                    String user_id = getUserId_2();
                    // With no user id the comment is silently not sent.
                    if (user_id != null) {
                        sendComment(content, user_id);
                    }
                }
            }
        });
    }

    // 发表评论
    private void sendComment(String comment, String userId) {
        // Needs config and a target; objectId and objectType are chosen the same way as in
        // requestData.
        if (mConfigModel != null && (fromTopic || mLivingModel != null)) {
            String objectId;
            if (fromTopic) {
                objectId = topic_id;
            } else {
                objectId = String.valueOf(mLivingModel.getShowId());
            }
            String s1 = fromTopic ? "1" : "2";
            HashMap<String, String> params = new HashMap<>();
            params.put("objectId", objectId);
            params.put("objectType", s1);
            params.put("parentId", "");
            params.put("comment", comment);
            params.put("userId", userId);

            OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() + "/user/comment").params(params);
            buildPost(builder, true, new TypeToken<ResultModel<CommentModel>>() {
            }.getType(), new Callback<ResultModel<CommentModel>>() {
                @Override
                public void onFailed(Request request, Exception e) {
                    showToast("发送评论失败!");
                }

                @Override
                public void onSuccess(ResultModel<CommentModel> result) {
                    // The input is cleared only on success, so the text survives a failed send for
                    // another try.
                    et_comment.setText("");
                    List<CommentModel> commentModels = result.getResult();
                    if (commentModels.size() != 0) {
                        // 加操作
                        mAdapter.add(commentModels.get(0), 0);
                    }
                    showToast("发送评论成功!");
                    // Reward points come from the returned comment, or 0 when none came back; for
                    // example, 5 points shows a second toast with 5 and the coin name.
                    int points = commentModels.size() != 0 ? commentModels.get(0).getPoint() : 0;
                    if (points != 0) {
                        showToast("恭喜你获得" + points + "个" + getString(R.string.lichee_coin));
                    }
                    // Hides the center panel, so a first comment on an empty list becomes visible.
                    onLoadCompleted();
                }
            });
        }

    }


    private void requestData(final String mode) {

        // Checks run in order (network, then config, then a target); each failure stops the
        // current spinner and shows the retryable failed state.
        if (!Utils.isNetAvailable(this)) {
            // 检查客户端网络状态
            showNetworkError();
            completeLoaded(mode);
            // 错误提示
            onLoadingFailed();
            return;
        } else if (mConfigModel == null) {
            completeLoaded(mode);
            onLoadingFailed();
            return;
        } else if (!fromTopic && mLivingModel == null) {
            completeLoaded(mode);
            onLoadingFailed();
            return;
        }
        // 显示加载中
        if (isFirstLoading) {
            onLoading();
        }

        String objectId;
        if (fromTopic) {
            objectId = topic_id;
        } else {
            objectId = String.valueOf(mLivingModel.getShowId());
        }
        String s1 = fromTopic ? "1" : "2";
        List<CommentModel> datas = mAdapter.getDatas();
        HashMap<String, String> params = new HashMap<>();
        params.put("mode", mode);
        // Load-more pages by the last loaded comment id; for example, if the last row has id 57,
        // "offset" is "57". With an empty list no offset is sent.
        if ("0".equals(mode) && datas.size() != 0) {
            params.put("offset", String.valueOf(datas.get(datas.size() - 1).getCommentId()));
        }
        // Page size is fixed at 20 rows per request.
        params.put("limit", "20");
        params.put("objectId", objectId);
        params.put("objectType", s1);
        params.put("issub", "0");
        String user_id = DBManager.getInstance(this).getUserId();
        // The user id is only sent when one is stored; otherwise it is left out of the request.
        if (!CheckUtil.isEmpty(user_id)) {
            params.put("userId", user_id);
        }

        OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() + "/comment/list").params(params);
        buildGet(builder, new ResultCallback<ResultModel<CommentModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A request error only changes the panel on the first load; later it just stops
                // the spinner.
                if (isFirstLoading) {
                    onLoadingFailed();
                }
                completeLoaded(mode);
            }

            @Override
            public void onResponse(ResultModel<CommentModel> response) {
                if (response != null) {
                    List<CommentModel> lists = response.getResult();
                    if (lists.size() != 0) {
                        // Mode "0" appends and ends load-more; any other mode replaces the list
                        // and ends refresh.
                        if ("0".equals(mode)) {
                            mAdapter.addAll(lists);
                            comment_list.loadMoreComplete();
                        } else {
                            mAdapter.replaceAll(lists);
                            comment_list.refreshComplete();
                        }
                        // The first non-empty page clears the first-load flag and hides the panel
                        // for good.
                        isFirstLoading = false;
                        onLoadCompleted();
                    } else {
                        // An empty page keeps the existing rows because neither addAll nor
                        // replaceAll runs; only on the first load does it show the empty state.
                        if (isFirstLoading) {
                            // 列表内容为空
                            onEmptyLoading();
                        }
                        completeLoaded(mode);
                    }
                } else {
                    if (isFirstLoading) {
                        onLoadingFailed();
                    }
                    completeLoaded(mode);
                }
            }
        });


    }

    private void onEmptyLoading() {
        waiting_loading.setImageResource(R.drawable.ic_sofa);
        failed_txt.setText(R.string.no_comments);
        // The empty state has no click handler, so it cannot be retried by tapping.
        failed_txt.setOnClickListener(null);
    }

    private void onLoadingFailed() {
        failed_txt.setText(R.string.loading_failed);
        // The failure text becomes tappable and retries with a full refresh.
        failed_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoading();
            }
        });
    }

    private void onLoading() {
        failed_txt.setText(R.string.isLoading);
        failed_txt.setOnClickListener(null);
    }

    private void onLoadCompleted() {
        center_loading.setVisibility(View.GONE);
    }

    /**
     * Always a refresh; isFirstLoading is left as it is, so if it is still true the progress text
     * shows again.
     */
    public void retryLoading() {
        requestData("1");
    }

    // 加载完成
    private void completeLoaded(String fresh_mode) {
        // Mode "0" ends load-more; any other value ends refresh, matching how requestData
        // dispatches its modes.
        if ("0".equals(fresh_mode)) {
            comment_list.loadMoreComplete();
        } else {
            comment_list.refreshComplete();
        }
    }

    private void initView() {
        center_loading = (RelativeLayout) findViewById(R.id.id_center_loading);
        failed_txt = (TextView) findViewById(R.id.id_waiting_loading_txt);
        waiting_loading = (ImageView) findViewById(R.id.ic_waiting_loading);

        comment_list = (XRecyclerView) findViewById(R.id.id_comment_list);
        comment_list.setLayoutManager(new LinearLayoutManager(this));
        comment_list.addItemDecoration(new DividerItemDecoration(this, 1));
        et_comment = (EditText) findViewById(R.id.id_et_comment);
        send_comments = (TextView) findViewById(R.id.id_send_comments);

        showBackBtn();
        setTitle(R.string.comment);
    }
}
