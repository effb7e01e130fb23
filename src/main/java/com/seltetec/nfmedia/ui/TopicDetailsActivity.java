/*
 * Shows one topic's detail screen. onCreate requests the topic record named by the topic_id extra,
 * stores it in mTopicDetail and loads its page URL into the web view. fetchData then builds the
 * native sections below the page from that record. Each flow node in the topic decides which
 * section appears: a vote form or result, up to two hot comments, a speak entry or a capture
 * entry. Praise, comment praise and vote submission post to the server and redraw from the counts
 * it returns. In landscape only the video player stays visible; portrait restores the remembered
 * sections.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.ChoiceAdapter;
import com.seltetec.nfmedia.adapter.HotCommentAdapter;
import com.seltetec.nfmedia.adapter.VoteResultAdapter;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.base.BaseWebActivity;
import com.seltetec.nfmedia.config.Constants;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.model.CommentModel;
import com.seltetec.nfmedia.model.FlowList;
import com.seltetec.nfmedia.model.Option;
import com.seltetec.nfmedia.model.PraiseModel;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.TopicDetail;
import com.seltetec.nfmedia.model.VoteList;
import com.seltetec.nfmedia.model.VoteModel;
import com.seltetec.nfmedia.net.callback.ResultCallback;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.CheckUtil;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;
import com.seltetec.nfmedia.video.VideoInfo;
import com.seltetec.nfmedia.video.VobileVideoPlayer;
import com.seltetec.nfmedia.widget.ListViewForScrollView;
import com.seltetec.nfmedia.widget.VobileWebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailsActivity extends BaseWebActivity {

    LinearLayout layout_bottom;
    RelativeLayout loudspeek;
    /**
     * Holds the recording length twice, as display text and as its tag. showSpeek sets both, and
     * onClick reads the tag back.
     */
    TextView seconds_view;
    RelativeLayout capture;
    ImageView capture_img;
    ImageView loudspeek_img;
    TextView sport_living;
    TextView praise_txt;
    TextView result_title;
    ImageView praise_img;
    LinearLayout praise;
    ImageView share_img;
    TextView subject;
    View view_line;
    View empty;
    LinearLayout empty_sofa;
    RelativeLayout list_comment;
    TextView txt_more_comment;

    ListViewForScrollView list_hot_comment;
    ListViewForScrollView list_vote_result;
    ListViewForScrollView list_vote;
    /**
     * Created only when an open, unanswered vote is shown. The commit branch of onClick reads the
     * selections and the selection limit from it.
     */
    ChoiceAdapter mVoteAdapter;
    VoteResultAdapter mVoteResultAdapter;
    Button commit;
    LinearLayout vote;
    LinearLayout vote_result;

    private VobileVideoPlayer mVideoPlayerView;
    HotCommentAdapter mCommentAdapter;

    /**
     * Topic record taken from the first element of the info response. It is null until that
     * request succeeds, so fetchData, share and updateOrientation check it before use.
     */
    TopicDetail mTopicDetail;
    /**
     * Read from the launching intent. It is sent with the info and praise requests and passed on
     * to the comment list and video list screens.
     */
    String topic_id;
    /**
     * Last configuration seen in onConfigurationChanged. It stays null until the first change, so
     * onBackPressed treats that case as portrait.
     */
    private Configuration mConfig;
    /**
     * Set by fetchData when a capture node is present, so updateOrientation can bring the capture
     * entry back in portrait.
     */
    private boolean mShowCapture;
    /**
     * Set by fetchData for any of the three speak nodes, so updateOrientation can bring the speak
     * entry back in portrait.
     */
    private boolean mShowSpeak;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackBtn();
        topic_id = getIntent().getStringExtra("topic_id");
        // Without a network or the config model that supplies the server domain, no request is
        // made. mTopicDetail then stays null and fetchData draws nothing.
        if (!Utils.isNetAvailable(this)) {
            return;
        }
        if (mConfigModel == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("topicId", topic_id);
        // userId is optional here. When no user is stored, the request carries only topicId.
        String user_id = DBManager.getInstance(this).getUserId();
        if (!CheckUtil.isEmpty(user_id)) {
            params.put("userId", user_id);
        }
        OkHttpRequest.Builder builder = getBuilder()
                .url(mConfigModel.getJavaDomain() + "/topic/falls/info")
                .params(params)
                .tag(this.toString());
        Type type = new TypeToken<ResultModel<TopicDetail>>() {
        }.getType();
        buildGet(builder, true, type, new Callback<ResultModel<TopicDetail>>() {

            @Override
            public void onFailed(Request request, Exception e) {

            }

            @Override
            public void onSuccess(ResultModel<TopicDetail> response) {
                // An empty result leaves mTopicDetail null and no page loaded.
                if (response == null || response.getResult().size()  == 0) {
                    return;
                }
                mTopicDetail = response.getResult().get(0);
                // The native sections are not built here. fetchData reads mTopicDetail afterwards
                // and returns early until it is set.
                mWebView.loadUrl(mTopicDetail.getPageUrl());
            }
        });

    }

    @Override
    public void initView() {
        view_line = findViewById(R.id.view_line);
        layout_bottom = (LinearLayout) findViewById(R.id.id_layout_bottom);
        praise = (LinearLayout) findViewById(R.id.id_praise);
        praise_img = ((ImageView) findViewById(R.id.id_praise_img));
        capture_img = (ImageView) findViewById(R.id.id_capture_img);
        loudspeek_img = (ImageView) findViewById(R.id.id_loudspeek_img);
        vote = (LinearLayout) findViewById(R.id.id_vote);
        vote_result = (LinearLayout) findViewById(R.id.id_vote_result);
        empty_sofa = (LinearLayout) findViewById(R.id.id_empty_sofa);
        capture = (RelativeLayout) findViewById(R.id.id_bottom_capture);
        loudspeek = (RelativeLayout) findViewById(R.id.id_bottom_loudspeek);
        seconds_view = (TextView) findViewById(R.id.id_seconds_txt);
        list_comment = (RelativeLayout) findViewById(R.id.list_comment);
        sport_living = (TextView) findViewById(R.id.id_sportsliving);
        praise_txt = (TextView) findViewById(R.id.id_praise_txt);
        subject = (TextView) findViewById(R.id.subject);
        result_title = (TextView) findViewById(R.id.id_vote_result_title);
        txt_more_comment = (TextView) findViewById(R.id.id_txt_more_comment);
        commit = (Button) findViewById(R.id.commit);
        list_vote = (ListViewForScrollView) findViewById(R.id.list_vote);
        list_vote_result = (ListViewForScrollView) findViewById(R.id.list_progress);
        list_hot_comment = (ListViewForScrollView) findViewById(R.id.list_hot_comment);
        empty = findViewById(R.id.id_empty);
        // The toolbar's right image is reused as the share button.
        share_img = getToolbarRightImg();
        share_img.setVisibility(View.VISIBLE);
        share_img.setImageResource(R.drawable.ic_share);
        mVideoPlayerView = (VobileVideoPlayer) findViewById(R.id.id_lookback_mediaPlayerContainer);
        // Rotation stays off until the user starts playback through the play listener set in
        // fetchData.
        mVideoPlayerView.enableOrientationSwitcher(false);
        setShouldResizeWebView(true);
        setOpenNewWindown(true);
    }

    @Override
    public void setListener() {
        // Both views go to onClick, which switches on the view id. The other click targets are
        // registered later, only when their section is shown.
        sport_living.setOnClickListener(this);
        praise.setOnClickListener(this);
        share_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the loaded page to stop its own video through a JavaScript call, then holds the
        // calling thread for 200 ms.
        mWebView.loadUrl("javascript:videoStop()");
        try {
            Thread.currentThread().sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void openNewLink(String url) {
        // After the base handling, every new link on the page's own host opens in a separate
        // WebPageActivity with the URL under "load_url", not in this page's web view.
        super.openNewLink(url);
        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_details;
    }

    @Override
    public VobileWebView getWebView() {
        return (VobileWebView) findViewById(R.id.webview);
    }

    @Override
    protected void share(BaseToolBarActivity.ShareType type) {
        super.share(type);

        // A null user id ends sharing before anything is built or tracked. The same check gates
        // praise, comment praise, capture and voting.
        String user_id = getUserId_2();
        if (user_id == null) {
            return;
        }
        if (mTopicDetail == null)
            return;
        ShareInfo shareInfo = new ShareInfo(0, mTopicDetail.getTopicAbstract(),
                mTopicDetail.getShareUrl(), mTopicDetail.getPicId(), mTopicDetail.getTopicTitle());
        String shareTraceType = "";
        // Each target sets its numeric share type and its analytics label; for example, SINA gives
        // type 4 and label "Weibo". A type outside these four cases leaves the label empty.
        switch (type) {
            case QQ:
                shareInfo.setShareType(3);
                shareTraceType = "qq";
                break;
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
        HashMap<String, String> map = new HashMap<>();
        map.put("share_type", shareTraceType);
        // The analytics event is logged before the share screen opens, whatever happens there.
        MobclickAgent.onEvent(mContext, "topic_share", map);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("share_info", shareInfo);
        // Request code 1077 marks the share screen's result. onActivityResult only forwards it to
        // the base class.
        startActivityForResult(intent, 1077);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void fetchData() {
        // Nothing is drawn until the topic record has arrived, so this does nothing when the info
        // request failed or returned no rows.
        if (mTopicDetail == null)
            return;
        layout_bottom.setVisibility(View.VISIBLE);
        // The player appears only for topics with a video URL. Playback waits for a tap, which
        // starts the one-item playlist and only then allows rotation.
        if (!CheckUtil.isEmpty(mTopicDetail.getVideoUrl())) {
            mVideoPlayerView.setVisibility(View.VISIBLE);
            mVideoPlayerView.updateFloatVideoImg(R.drawable.bg_no_video);
            mVideoPlayerView.setPlayerHeight(Utils.dp2px(this, 10), Utils.dp2px(this, 10));
            mVideoPlayerView.setIconPlayListener(new VobileVideoPlayer.IPlayListener() {
                @Override
                public void continuePlay() {
                    startPlay();
                    mVideoPlayerView.enableOrientationSwitcher(true);
                }
            });
        } else {
            mVideoPlayerView.enableOrientationSwitcher(false);
        }

        // Flags arrive as strings and only "1" counts as set. Any other value, including null,
        // hides the live entry.
        int show_living = "1".equals(mTopicDetail.getSportLiveFlag()) ? View.VISIBLE : View.GONE;
        showSportLiving(show_living);
        // isPraise "1" means the user has already praised, so the button starts disabled. Any
        // other value leaves it enabled.
        boolean can = "1".equals(mTopicDetail.getIsPraise()) ? false : true;
        canPraise(can, mTopicDetail.getPraiseNum());
        praise.setVisibility(View.VISIBLE);
        List<FlowList> flowLists = mTopicDetail.getFlowList();
        // Flow nodes are handled in list order, and each known node code starts its own section.
        // Codes that map to no template type are skipped.
        for (FlowList fl : flowLists) {
            String node_code = fl.getNodeCode();
            Constants.TemplateType type = Constants.TemplateType.getTemplateType(node_code);
            if (type == null)
                continue;
            switch (type) {
                case VOTE:
                    requestVote();
                    break;
                case COMMENT:
                    requestComment(mTopicDetail.getTopicId());
                    break;
                // The speak variants differ only in the length passed to showSpeek: 18, 8, or the
                // topic's own video seconds.
                case SPEEK18:
                    mShowSpeak = true;
                    showSpeek(18);
                    break;
                case SPEEK8:
                    mShowSpeak = true;
                    showSpeek(8);
                    break;
                case SPEEK_OTHER:
                    mShowSpeak = true;
                    showSpeek(mTopicDetail.getVideoSeconds());
                    break;
                case CAPTURE:
                    mShowCapture = true;
                    showCapture();
                    break;
            }
        }
    }

    private void showSportLiving(int show) {
        sport_living.setVisibility(show);
    }

    private void startPlay() {
        // Checks the URL again because this runs from the play listener. The one-item list makes
        // the player play only this topic's video.
        if (!CheckUtil.isEmpty(mTopicDetail.getVideoUrl())) {
            mVideoPlayerView.hideLoadingData();
            List<VideoInfo> videos = new ArrayList<>();
            LogUtil.print("videoUrl:" + mTopicDetail.getVideoUrl());
            VideoInfo info = new VideoInfo();
            info.setVideoUrl(mTopicDetail.getVideoUrl());
            videos.add(info);
            mVideoPlayerView.setPlayerList(videos);
            mVideoPlayerView.startPlayVideo();
        }
    }

    /**
     * Sets icon, enabled state and count together. For example, can=false with 42 shows the
     * praised icon, disables the button and displays "42".
     */
    private void canPraise(boolean can, int praise_num) {
        String count = String.valueOf(praise_num);
        if (can) {
            praise_img.setImageResource(R.drawable.ic_praise);
            praise.setEnabled(true);
        } else {
            praise_img.setImageResource(R.drawable.ic_praised);
            praise.setEnabled(false);
        }
        praise_txt.setText(count);
    }

    private void addPraise() {
        String user_id = getUserId_2();
        if (user_id == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Praises the topic id from the intent, not the id inside mTopicDetail.
        params.put("topicId", topic_id);
        params.put("userId", user_id);
        OkHttpRequest.Builder builder = getBuilder()
                .url(mConfigModel.getJavaDomain() + "/topic/praise")
                .params(params);
        Type type = new TypeToken<ResultModel<PraiseModel>>() {
        }.getType();
        buildPost(builder, true, type, new Callback<ResultModel<PraiseModel>>() {
            @Override
            public void onFailed(Request request, Exception e) {
                showToast("点赞失败!");
            }

            @Override
            public void onSuccess(ResultModel<PraiseModel> result) {
                if (result.getResult().size() == 0)
                    return;
                showToast("点赞成功!");
                // Shows the count returned by the server instead of adding one locally, and locks
                // the button so a second praise cannot be sent.
                canPraise(false, result.getResult().get(0).getPraiseNum());
            }
        });

    }

    private void requestVote() {
        if (mTopicDetail == null || mConfigModel == null)
            return;

        Map<String, String> params = new HashMap<>();

        // Only the first vote in the topic's list is requested. With an empty list, no voteId is
        // sent.
        List<VoteList> list = mTopicDetail.getVoteList();
        if (list.size() != 0) {
            params.put("voteId", "" + list.get(0).getVoteId());
        }
        String user_id = DBManager.getInstance(this).getUserId();
        if (!CheckUtil.isEmpty(user_id)) {
            params.put("userId", user_id);
        }

        OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() +
                "/vote/detail")
                .params(params);
        buildGet(builder, new ResultCallback<ResultModel<VoteModel>>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.print("requestVote-->" + e.getMessage());
            }

            @Override
            public void onResponse(ResultModel<VoteModel> response) {
                if (response == null)
                    return;
                ArrayList<VoteModel> result = response.getResult();
                if (result.size() == 0) {
                    return;
                }
                VoteModel voteModel = result.get(0);
                // isExpired "0" means the vote is still open. Then a non-empty optionIds (the
                // user's earlier choice) shows the result and an empty one shows the form. Any
                // other value shows the result.
                String expired = voteModel.getIsExpired();
                if ("0".equals(expired)) {
                    if (voteModel.getOptionIds().length() != 0) {
                        showVoteResult(voteModel);
                    } else {
                        showVote(voteModel);
                    }
                    return;
                }
                showVoteResult(voteModel);
            }
        });
    }

    private void requestComment(String topic_id) {
        if (mConfigModel == null)
            return;
        HashMap<String, String> params = new HashMap<>();
        // Asks for the first page (offset 0) of at most two hot comments for this topic.
        params.put("mode", "1");
        params.put("limit", "2");
        params.put("objectId", topic_id);
        params.put("objectType", "1");
        params.put("offset", "0");
        String user_id = DBManager.getInstance(this).getUserId();
        if (!CheckUtil.isEmpty(user_id)) {
            params.put("userId", user_id);
        }

        OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() +
                "/comment/hotlist")
                .params(params);
        buildGet(builder, new ResultCallback<ResultModel<CommentModel>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultModel<CommentModel> response) {
                List<CommentModel> list = response.getResult();
                // With no comments, the list and the "more" link are hidden and the empty
                // placeholder opens the full comment list instead. In both cases the comment block
                // becomes visible.
                if (list.size() == 0) {
                    list_hot_comment.setVisibility(View.GONE);
                    empty_sofa.setVisibility(View.VISIBLE);
                    txt_more_comment.setVisibility(View.GONE);
                    view_line.setVisibility(View.INVISIBLE);
                    empty_sofa.setOnClickListener(TopicDetailsActivity.this);
                } else {
                    view_line.setVisibility(View.VISIBLE);
                    showHotComments(list);
                    txt_more_comment.setOnClickListener(TopicDetailsActivity.this);
                }
                list_comment.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showHotComments(List<CommentModel> list) {
        // A new adapter replaces any earlier one. Its praise callback carries the row position so
        // the right row can be updated.
        mCommentAdapter = new HotCommentAdapter(this, list);
        list_hot_comment.setAdapter(mCommentAdapter);
        mCommentAdapter.setPraiseListener(new HotCommentAdapter.PraiseClickListener() {
            @Override
            public void onPraiseClick(int comment_id, int pos) {
                addCommentPraise(comment_id, pos);
            }
        });
    }

    /**
     * 热评列表集赞
     */
    private void addCommentPraise(int comment_id, final int pos) {
        // Posts a praise for one hot comment. pos is final so the callback can update only that
        // row, using the count the server returns.
        if (mConfigModel == null)
            return;
        String user_id = getUserId_2();
        if (user_id == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("commentId", "" + comment_id);
        params.put("userId", user_id);

        OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() +
                "/user/comment/praise")
                .params(params);
        Type type = new TypeToken<ResultModel<PraiseModel>>() {
        }.getType();
        buildPost(builder, true, type, new Callback<ResultModel<PraiseModel>>() {
            @Override
            public void onFailed(Request request, Exception e) {
                showToast("点赞失败!");
            }

            @Override
            public void onSuccess(ResultModel<PraiseModel> result) {
                int size = result.getResult().size();
                // An empty result leaves the row unchanged and shows no toast.
                if (size == 0)
                    return;
                PraiseModel model = result.getResult().get(0);
                int praise_num = model.getPraiseNum();
                mCommentAdapter.updatePraiseNum(pos, praise_num);
                showToast("点赞成功!");
            }
        });
    }

    private void showSpeek(int time) {
        empty.setVisibility(View.VISIBLE);
        loudspeek.setVisibility(View.VISIBLE);
        // Stores the length as text and as the view's tag, because onClick casts the tag back to
        // Integer. For example, 18 shows "18‘’" and stores 18.
        seconds_view.setText(time + "‘’");
        seconds_view.setTag(time);
        // Speak and capture share one slot, and showing one hides the other. If both nodes occur,
        // the one later in the flow list stays visible.
        capture.setVisibility(View.GONE);
        mShowCapture = false;
        loudspeek_img.setOnClickListener(this);
    }

    private void showCapture() {
        // Mirrors showSpeek. The empty view is shown with either entry.
        empty.setVisibility(View.VISIBLE);
        capture.setVisibility(View.VISIBLE);
        loudspeek.setVisibility(View.GONE);
        mShowSpeak = false;
        capture_img.setOnClickListener(this);
    }

    private void showVote(VoteModel result) {
        vote.setVisibility(View.VISIBLE);
        subject.setText(result.getVoteName());
        commit.setOnClickListener(this);

        // The string from getMultChoice is converted with Integer.valueOf and passed to the
        // adapter as the selection limit that onClick checks.
        mVoteAdapter = new ChoiceAdapter(this, result, Integer.valueOf(result.getMultChoice()), R.layout.item_choice);
        list_vote.setAdapter(mVoteAdapter);
    }

    private void showVoteResult(VoteModel result) {
        vote_result.setVisibility(View.VISIBLE);
        result_title.setText(result.getVoteName());
        mVoteResultAdapter = new VoteResultAdapter(this, result);
        list_vote_result.setAdapter(mVoteResultAdapter);
    }

    /**
     * Called with the comma-joined option ids built in onClick. A non-empty result swaps the form
     * for the returned result. Otherwise commit is re-enabled so the user can try again.
     */
    public void commitVote(int voteId, String optionId, String userId) {
        if (mConfigModel == null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        params.put("optionIds", optionId);
        params.put("voteId", "" + voteId);
        params.put("userId", userId);

        OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() +
                "/user/vote")
                .params(params);
        Type type = new TypeToken<ResultModel<VoteModel>>() {
        }.getType();
        buildPost(builder, true, type, new Callback<ResultModel<VoteModel>>() {
            @Override
            public void onFailed(Request request, Exception e) {
                showToast("投票失败!");
                commit.setEnabled(true);
            }

            @Override
            public void onSuccess(ResultModel<VoteModel> response) {
                ArrayList<VoteModel> result = response.getResult();
                if (result.size() != 0) {
                    vote.setVisibility(View.GONE);
                    showVoteResult(result.get(0));
                    showToast("投票成功!");
                    int points = result.get(0).getPoint();
                    // The points toast appears only when the returned point count is nonzero.
                    if (points != 0) {
                        showToast("恭喜你获得" + points + "个" + getString(R.string.lichee_coin));
                    }
                } else {
                    commit.setEnabled(true);
                    showToast("投票失败!");
                }
            }
        });
    }

    @Override
    public void showLoadingView() {
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissLoadingView() {
        findViewById(R.id.avloadingIndicatorView).setVisibility(View.GONE);
    }

    private void openSportsLiving() {
        Intent intent = new Intent();
        // Sends a broadcast with this action string for a receiver elsewhere, then leaves this
        // screen.
        intent.setAction("com.seltetec.nfmedia.ACTION_OPEN_LIVING");
        sendBroadcast(intent);
        pressBack();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_sportsliving:
                openSportsLiving();
                break;
            case R.id.id_praise:
                addPraise();
                break;
            case R.id.id_capture_img:
                String user_id = getUserId_2();
                if (user_id == null) {
                    return;
                }
                Intent capture_intent = new Intent(this, CaptureActivity.class);
                startActivity(capture_intent);
                break;
            case R.id.id_empty_sofa:
            case R.id.id_txt_more_comment:
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("topic_id", topic_id);
                intent.putExtra("fromTopic", true);
                startActivity(intent);
                break;
            case R.id.id_loudspeek_img:
                Intent speek_intent = new Intent(this, VideoListActivity.class);
                speek_intent.putExtra("video_list_type", 1);
                speek_intent.putExtra("object_id", topic_id);
                // The tag was set in showSpeek. This image only gets its click listener inside
                // showSpeek, so the tag is present by then.
                int seconds = (Integer) seconds_view.getTag();
                speek_intent.putExtra("video_recored_length", seconds);
                startActivity(speek_intent);
                break;
            case R.id.commit:
                // Builds the submission from the adapter's selection map: each position marked
                // true adds its option id and a comma. For example, positions 0 and 2 with ids 11
                // and 13 give "11,13," and a count of 2.
                Map<Integer, Boolean> items_status = mVoteAdapter.getItems_status();
                int size = 0;
                StringBuilder stringBuilder = new StringBuilder();
                List<Option> options = mVoteAdapter.getOptions();
                for (Integer key : items_status.keySet()) {
                    if (items_status.get(key)) {
                        size++;
                        stringBuilder.append(String.valueOf(options.get(key).getOptionId()))
                                .append(",");
                    }
                }
                // No selection, or more than the adapter's limit, stops with a toast and leaves
                // commit enabled.
                if (size == 0) {
                    showToast("请先投票!");
                    break;
                }

                if (size > mVoteAdapter.getMulti_choice_size()) {
                    showToast("对不起,最多选择" + mVoteAdapter.getMulti_choice_size() + "项!");
                    break;
                }
                Integer voteId = mVoteAdapter.getVoteModel()
                        .getVoteId();

                // A null user id returns before commitVote is called and before commit is
                // disabled.
                String user_id2 = getUserId_2();
                if (user_id2 == null) {
                    return;
                }
                // Cuts off the trailing comma, so "11,13," becomes "11,13". The count is at least
                // 1 here, so a comma is always present.
                String ids = stringBuilder.toString().substring(0, stringBuilder.lastIndexOf(","));
                commitVote(voteId, ids, user_id2);
                // Disabled to block repeat submissions. commitVote's callback re-enables it on
                // failure or an empty result.
                commit.setEnabled(false);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored so onBackPressed knows the current orientation.
        mConfig = newConfig;
        updateOrientation(newConfig);
        // The player receives the same configuration after the screen's own sections have been
        // updated.
        mVideoPlayerView.orientationUpdate(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back requests portrait instead of leaving the screen.
        if (mConfig != null && mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    public void updateOrientation(Configuration newConfig) {
        // In landscape only the video player is left: the toolbar, web view, bottom bar and both
        // entries are hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideToolbar();
            mWebView.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
            capture.setVisibility(View.GONE);
            loudspeek.setVisibility(View.GONE);
        } else {
            showToolbar();
            mWebView.setVisibility(View.VISIBLE);
            // The bottom bar comes back only if the topic loaded, and each entry only if fetchData
            // flagged it. The empty view shows when either flag is set.
            if (mTopicDetail != null) {
                layout_bottom.setVisibility(View.VISIBLE);
            }
            capture.setVisibility(mShowCapture ? View.VISIBLE : View.GONE);
            loudspeek.setVisibility(mShowSpeak ? View.VISIBLE : View.GONE);
            empty.setVisibility(mShowCapture || mShowSpeak ? View.VISIBLE : View.GONE);
        }
    }

}
