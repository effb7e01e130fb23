/*
 * Runs a three-option vote for the current show and then shows the result screen, with video,
 * comment, share and lottery actions. onCreate always requests the page data and, when the intent
 * asks for it, also requests the result at once. Button clicks post a vote or start other screens.
 * Server replies return through onHttpResult and screen results through onActivityResult, both
 * routed by request code. mVoteResultModel and the three lottery lists are filled when a result
 * arrives. Later clicks and returns from the lottery screens read and rebuild them.
 */
package com.seltetec.nfmedia.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.SMCCamera.SMCCameraActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.StringUtils;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.models.BaseResultModel;
import com.seltetec.nfmedia.models.LotteryStatusModel;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.models.VoteOptionModel;
import com.seltetec.nfmedia.models.VotePageModel;
import com.seltetec.nfmedia.models.VoteResultModel;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.utils.Utils;
import com.seltetec.nfmedia.widgets.LotteryDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Network calls go through the inherited requestHttpService. Each reply comes back to onHttpResult
 * or onHttpResultError with the request code passed here, so every call and its handler must use
 * the same constant.
 */
public class VoteActivity extends ShareActivity implements
		View.OnClickListener {

	/**
	 * Codes for server requests, matched in onHttpResult and onHttpResultError.
	 */
	private static final int Request_page = 1;
	private static final int Request_vote = 2;
	private static final int Request_vote_result = 3;
	private static final int Request_save_video = 4;

	/**
	 * Codes for startActivityForResult, matched in onActivityResult. LAUNCH_UPLOAD and the two
	 * lottery codes are declared further down, and all codes must stay distinct.
	 */
	private static final int LAUNCH_VIDEO = 100;
	private static final int LAUNCH_COMMON = 101;
	private static final int LAUNCHE_BINDPHONE = 103;
	private static final int LAUNCH_VIDEO_GUIDE = 104;

	/**
	 * Sizes in dp for the result bars: every bar is 60 wide, and the tallest option's bar is 100
	 * high.
	 */
	private static final int MAX_VIEW_WIDTH = 60;
	private static final int MAX_VIEW_HEIGHT = 100;
	private static final int LAUNCH_UPLOAD = 102;

	/**
	 * Both values are read from intent extras and sent with the result request; if an extra is
	 * absent the field stays null.
	 */
	private String mWid;
	private String mTimeStamp;
	/**
	 * Set only by the Request_vote_result reply; the share, video and comment actions all read it.
	 */
	private VoteResultModel mVoteResultModel;
	/**
	 * Options from the page data; vote buttons are enabled only once this holds exactly three
	 * entries.
	 */
	private List<VoteOptionModel> mOptionList;

	private ImageView img_content;
	private TextView tv_question, tv_tag;
	private TextView tv_a, tv_b, tv_c;
	private TextView tv_a_num, tv_b_num, tv_c_num;
	private TextView tv_a_text, tv_b_text, tv_c_text;
	private View view_a, view_b, view_c;
	private Button btn_a, btn_b, btn_c, btn_video, btn_common;
	private Button btn_share;

	private View layout_vote, layout_vote_result, layout_main, layout_share;
	private ImageView btn_share_pyq, btn_share_wechat, btn_share_qq,
			btn_share_sina, btn_share_sms, btn_share_copy;

	private static final int LAUNCH_LOTTERY_ACTIVITY = 110;
	/**
	 * True only when the "show_lottery" extra is the string "1"; it decides whether a result reply
	 * starts the lottery flow.
	 */
	private boolean show_lottery;
	private ImageView img_award;
	private static final int LAUNCH_LOTTERY_SELECT_ACTIVITY = 111;
	/**
	 * Timestamps of lotteries whose status is 1; its size decides whether the award icon shows and
	 * which lottery screen opens.
	 */
	private ArrayList<String> mValidLotteryTimeStamp = new ArrayList<String>();
	private Dialog mLotteryDialog;
	/**
	 * Generated file name of the recorded video, kept so it can be sent as content_id after the
	 * upload screen returns.
	 */
	private String mSaveName;

	/**
	 * Parallel lists in the same order as the lottery models (status and timestamp at the same
	 * index), passed together to the select screen.
	 */
	private ArrayList<Integer> mLotteryStatus = new ArrayList<Integer>();
	private ArrayList<String> mLotteryTimeStamps = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		initView();

		// A missing extra gives null, which leaves the flag false.
		String showLottery = getIntent().getStringExtra("show_lottery");
		if ("1".equals(showLottery)) {
			show_lottery = true;
		} else {
			show_lottery = false;
		}

		// The page data is requested in both modes, so the question and picture load even when the
		// result is shown directly; this request does not use the extras read below.
		List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		requestBody.add(new BasicNameValuePair("show_id",
				AppApplication.mShowId));
		requestHttpService(AppConstants.TYPE_A_HOST, false,
				"/voteFlow/vote_page_data", requestBody, Request_page, true);

		boolean showResult = false;
		Intent intent = getIntent();
		if (null != intent) {
			if (intent.hasExtra("show_result")) {
				showResult = intent.getBooleanExtra("show_result", false);
			}
			if (intent.hasExtra("timestamp")) {
				mTimeStamp = intent.getStringExtra("timestamp");
			}
			if (intent.hasExtra("wid")) {
				mWid = intent.getStringExtra("wid");
			}
		}
		// In result mode the vote layout is hidden and the result is fetched without a toast;
		// showResultView makes the result layout visible once the reply arrives.
		if (showResult) {
			layout_vote.setVisibility(View.GONE);
			requestVoteResult(false);
		} else {
			layout_vote.setVisibility(View.VISIBLE);
			layout_vote_result.setVisibility(View.GONE);
		}
	}

	/**
	 * The showToast flag is passed as the last argument of the request; onCreate passes false and
	 * the post-vote path passes true.
	 */
	private void requestVoteResult(boolean showToast) {
		List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		requestBody.add(new BasicNameValuePair("show_id",
				AppApplication.mShowId));
		requestBody.add(new BasicNameValuePair("timestamp", mTimeStamp));
		requestBody.add(new BasicNameValuePair("wid", mWid));
		requestBody.add(new BasicNameValuePair("from_type", "app"));
		requestHttpService(AppConstants.TYPE_A_HOST, false,
				"/voteFlow/vote_result_data_json", requestBody,
				Request_vote_result, showToast);
	}

	private void initView() {
		layout_main = findViewById(R.id.layout_main);
		layout_main.setOnClickListener(this);
		layout_vote = findViewById(R.id.layout_vote);
		layout_vote_result = findViewById(R.id.layout_vote_result);
		img_content = (ImageView) findViewById(R.id.img_content);
		img_award = (ImageView) findViewById(R.id.img_award);
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_a = (TextView) findViewById(R.id.tv_a);
		tv_b = (TextView) findViewById(R.id.tv_b);
		tv_c = (TextView) findViewById(R.id.tv_c);
		tv_a_num = (TextView) findViewById(R.id.tv_a_num);
		tv_b_num = (TextView) findViewById(R.id.tv_b_num);
		tv_c_num = (TextView) findViewById(R.id.tv_c_num);
		tv_a_text = (TextView) findViewById(R.id.tv_a_text);
		tv_b_text = (TextView) findViewById(R.id.tv_b_text);
		tv_c_text = (TextView) findViewById(R.id.tv_c_text);
		view_a = findViewById(R.id.view_a);
		view_b = findViewById(R.id.view_b);
		view_c = findViewById(R.id.view_c);

		btn_a = (Button) findViewById(R.id.btn_a);
		btn_b = (Button) findViewById(R.id.btn_b);
		btn_c = (Button) findViewById(R.id.btn_c);
		btn_video = (Button) findViewById(R.id.btn_video);
		btn_common = (Button) findViewById(R.id.btn_common);
		img_award.setOnClickListener(this);
		btn_a.setOnClickListener(this);
		btn_b.setOnClickListener(this);
		btn_c.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		// All action buttons start disabled; the vote buttons are enabled by a valid page reply,
		// video and comment by a valid result reply.
		btn_a.setEnabled(false);
		btn_b.setEnabled(false);
		btn_c.setEnabled(false);
		btn_video.setEnabled(false);
		btn_common.setEnabled(false);

		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		layout_share = findViewById(R.id.layout_share);
		btn_share_pyq = (ImageView) findViewById(R.id.btn_share_pyq);
		btn_share_wechat = (ImageView) findViewById(R.id.btn_share_wechat);
		btn_share_qq = (ImageView) findViewById(R.id.btn_share_qq);
		btn_share_sina = (ImageView) findViewById(R.id.btn_share_sina);
		btn_share_sms = (ImageView) findViewById(R.id.btn_share_sms);
		btn_share_copy = (ImageView) findViewById(R.id.btn_share_copy);
		btn_share_pyq.setOnClickListener(this);
		btn_share_wechat.setOnClickListener(this);
		btn_share_qq.setOnClickListener(this);
		btn_share_sina.setOnClickListener(this);
		btn_share_sms.setOnClickListener(this);
		btn_share_copy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_main:
			// Tapping the background only closes the share panel.
			if (layout_share.getVisibility() == View.VISIBLE) {
				layout_share.setVisibility(View.GONE);
			}
			break;

		// Buttons a, b and c map to option indexes 0, 1 and 2; this relies on the three-entry list
		// that enables them.
		case R.id.btn_a:
			startVote(mOptionList.get(0).getId());
			break;
		case R.id.btn_b:
			startVote(mOptionList.get(1).getId());
			break;
		case R.id.btn_c:
			startVote(mOptionList.get(2).getId());
			break;
		case R.id.btn_common:
			startCommonActivity();
			break;
		case R.id.btn_video:
			// Disabled against double taps. It is enabled again when an existing video plays, or
			// on the cancel and failure paths in onActivityResult.
			btn_video.setEnabled(false);
			startVideoActivity();
			break;

		case R.id.btn_share_wechat:
			// Each share target closes the panel and takes its text from the result model. Weibo
			// gets title, message and URL joined into one string, SMS gets only the title and URL,
			// and copy puts only the URL on the clipboard.
			layout_share.setVisibility(View.GONE);
			sendWeChat(mVoteResultModel.getDetail_title1(),
					mVoteResultModel.getMessage(),
					mVoteResultModel.getPic_url(),
					mVoteResultModel.getShort_url());
			break;
		case R.id.btn_share_pyq:
			layout_share.setVisibility(View.GONE);
			sendWeChatPyq(mVoteResultModel.getDetail_title1(),
					mVoteResultModel.getMessage(),
					mVoteResultModel.getPic_url(),
					mVoteResultModel.getShort_url());
			break;
		case R.id.btn_share_qq:
			layout_share.setVisibility(View.GONE);
			sendQQ(mVoteResultModel.getDetail_title1(),
					mVoteResultModel.getMessage(),
					mVoteResultModel.getPic_url(),
					mVoteResultModel.getShort_url());
			break;
		case R.id.btn_share_sina:
			layout_share.setVisibility(View.GONE);
			sendWeibo(mVoteResultModel.getPic_url(), mVoteResultModel
					.getDetail_title1()
					+ mVoteResultModel.getMessage()
					+ mVoteResultModel.getShort_url());
			break;
		case R.id.btn_share_sms:
			layout_share.setVisibility(View.GONE);
			sendSms(mVoteResultModel.getDetail_title1(),
					mVoteResultModel.getShort_url());
			break;
		case R.id.btn_share_copy:
			layout_share.setVisibility(View.GONE);
			Utils.copyToClipboard(mContext, mVoteResultModel.getShort_url());
			showToast("已复制");
			break;
		case R.id.img_award:
			// With no pending lottery the tap just hides the icon.
			if (mValidLotteryTimeStamp.size() >= 1) {
				startLotteryActivityOrSelect();
			} else {
				img_award.setVisibility(View.GONE);
			}
			break;

		case R.id.btn_share:
			if (layout_share.getVisibility() == View.VISIBLE) {
				layout_share.setVisibility(View.GONE);
			} else {
				layout_share.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any earlier dialog is dismissed and dropped before a new one is made, so at most one is on
	 * screen. Its button dismisses it and opens the lottery flow.
	 */
	private void showLotteryDialog() {
		if (mLotteryDialog != null) {
			if (mLotteryDialog.isShowing()) {
				mLotteryDialog.dismiss();

			}
			mLotteryDialog = null;
		}
		mLotteryDialog = new LotteryDialog(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLotteryDialog.dismiss();
				startLotteryActivityOrSelect();
			}
		},1);
		mLotteryDialog.show();
	}

	/**
	 * Disabling all three buttons keeps a second vote from being posted while this one is in
	 * flight. onHttpResultError enables them again if the request fails. Without a known location,
	 * country, province and city are sent as empty strings.
	 */
	private void startVote(String topic_id) {
		btn_a.setEnabled(false);
		btn_b.setEnabled(false);
		btn_c.setEnabled(false);
		List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
		requestBody.add(new BasicNameValuePair("show_id",
				AppApplication.mShowId));
		requestBody.add(new BasicNameValuePair("topic_id", topic_id));
		String city = "", country = "", province = "";
		if (null != AppApplication.mLoacation) {
			city = AppApplication.mLoacation.getCity();
			country = AppApplication.mLoacation.getCountry();
			province = AppApplication.mLoacation.getProvince();
		}
		requestBody.add(new BasicNameValuePair("country", country));
		requestBody.add(new BasicNameValuePair("province", province));
		requestBody.add(new BasicNameValuePair("city", city));
		requestHttpService(AppConstants.TYPE_A_HOST, true, "/voteFlow/post_vote",
				requestBody, Request_vote);
	}
	/**
	 * An empty content_id means no video is saved yet, so recording starts, with the guide page
	 * first on the first video. Otherwise the saved video plays in the portrait or landscape
	 * player, chosen by the entity's isPortrait.
	 */
	private void startVideoActivity() {
		if (StringUtils.isEmpty(mVoteResultModel.getContent_id())) {
			if (DBManager.getInstance(mContext).isFirstVideo()) {
				Intent intent = new Intent(mContext,
						CameraGuidePageActivity.class);
				intent.putExtra("start_from", "from_video");
				startActivityForResult(intent, LAUNCH_VIDEO_GUIDE);
			} else {
				startVideoRecordActivity();
			}

		} else {
			btn_video.setEnabled(true);
			VideoEntity entity = new VideoEntity()
					.getVideoEntity(mVoteResultModel);
			// A null entity means no playable video could be built from the result model, so only
			// a toast is shown.
			if (entity == null) {
				showToast("视频地址异常，无法播放");
			} else {
				Intent intent = new Intent();
				if (entity.isPortrait) {
					intent.setClass(mContext, VideoPlayActivity.class);
				} else {
					intent.setClass(mContext, VideoPlayLandActivity.class);
				}
				intent.putExtra("video_entity", entity);
				startActivity(intent);
			}
		}
	}

	/**
	 * The comment screen gets the existing comment. If it returns extra_result true,
	 * onActivityResult broadcasts and closes this activity.
	 */
	private void startCommonActivity() {
		Intent intent = new Intent(mContext, TextCommentActivity.class);
		intent.putExtra("extra_comment", mVoteResultModel.getComment());
		startActivityForResult(intent, LAUNCH_COMMON);
	}

	/**
	 * The recorder saves into the app cache folder, and its result comes back as LAUNCH_VIDEO with
	 * the full path under "videofullpath".
	 */
	private void startVideoRecordActivity() {
		Intent intent = new Intent(mContext, SMCCameraActivity.class);
		intent.putExtra("saveVideoFolderPath",
				AppApplication.CATCH_DIR.getAbsolutePath());
		intent.putExtra("videoPreQuailty", 0);
		intent.putExtra("saveAppFontPath", "MFYueHei_Noncommercial-ExLight.otf");
		intent.putExtra("maxVideoLength", 8);
		startActivityForResult(intent, LAUNCH_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_VIDEO:
			// A recording counts only when the result code is 0 and data is present; every other
			// outcome enables the video button again.
			if (resultCode == 0 && data != null) {
				Bundle dl = data.getExtras();
				if (dl != null) {
					String path = (String) dl.get("videofullpath");
					// The name is UTC time plus a random part plus ".mp4". It is stored in
					// mSaveName because the upload result is later read only as a code.
					mSaveName = Utils.getUtcTime() + Utils.getRandom() + ".mp4";
					Intent intent = new Intent(mContext, UploadActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("path_name", mSaveName);
					intent.putExtra("user_id", AppApplication.mUserInfo.userId);
					startActivityForResult(intent, LAUNCH_UPLOAD);
				} else {
					btn_video.setEnabled(true);
				}

			} else {
				btn_video.setEnabled(true);
			}
			break;

		case LAUNCH_COMMON:
			if (data != null) {
				boolean extra_result = data.getBooleanExtra("extra_result",
						false);
				if (extra_result) {
					sendStartNoticeBroadCast();
					finish();
				}
			}
			break;

		case LAUNCH_UPLOAD:
			if (data != null) {
				int result = data.getIntExtra("result", -1);
				switch (result) {
				// Success returns early without enabling the video button; the Request_save_video
				// reply or error handler enables it instead.
				case 11:
					// 上传成功，提交
					List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
					requestBody.add(new BasicNameValuePair("show_id",
							AppApplication.mShowId));
					requestBody.add(new BasicNameValuePair("content_id",
							mSaveName));
					requestHttpService(AppConstants.TYPE_A_HOST, true,
							"/voteFlow/save_video_id", requestBody,
							Request_save_video);
					return;

				case 12:
					showToast("上传失败!");
					break;
				case 22:
					// 取消上传，返回录制界面
					startVideoActivity();
					return;

				default:
					break;
				}

			}
			// Upload failure, an unknown code or missing data all land here and enable the button
			// again.
			btn_video.setEnabled(true);
			break;

		case LAUNCHE_BINDPHONE:

			break;
		case LAUNCH_VIDEO_GUIDE:
			if (resultCode == RESULT_OK) {
				startVideoRecordActivity();
			} else {
				btn_video.setEnabled(true);
			}
			break;
		// Lotteries just drawn are marked status 0 locally and the lists are rebuilt. Example:
		// statuses [1,1,0] for t1,t2,t3, and the single screen returns t1. Then t1 becomes 0,
		// giving valid [t2], status [0,1,0] and timestamps [t1,t2,t3]. The icon stays, and the
		// next tap opens LotteryActivity for t2 directly.
		case LAUNCH_LOTTERY_ACTIVITY:
		case LAUNCH_LOTTERY_SELECT_ACTIVITY:
			if (data != null && resultCode == RESULT_OK) {
				String timestamp = data.getStringExtra("timestamp");
				ArrayList<String> timestamps = data
						.getStringArrayListExtra("timestamps");

				if (mVoteResultModel != null) {
					mValidLotteryTimeStamp.clear();
					mLotteryStatus.clear();
					mLotteryTimeStamps.clear();

					List<LotteryStatusModel> lotterys = mVoteResultModel
							.getLotteryModels();
					if (lotterys != null && !lotterys.isEmpty()) {
						// If the returned timestamp data is missing or empty, the cleared lists
						// stay empty and the icon below is hidden.
						if ((requestCode == LAUNCH_LOTTERY_ACTIVITY && timestamp != null)
								|| (requestCode == LAUNCH_LOTTERY_SELECT_ACTIVITY
										&& (timestamps != null && timestamps
												.size() > 0))) {
							for (LotteryStatusModel lottery : lotterys) {
								if (requestCode == LAUNCH_LOTTERY_ACTIVITY) {
									if (timestamp.equals(lottery
											.getTimestamp())) {
										lottery.setStatus(0);
									}
								} else {
									if (timestamps.contains(lottery
											.getTimestamp())) {
										lottery.setStatus(0);
									}
								}
								if (lottery.getStatus() == 1) {
									mValidLotteryTimeStamp.add(lottery
											.getTimestamp());
								}
								mLotteryStatus.add(lottery.getStatus());
								mLotteryTimeStamps
										.add(lottery.getTimestamp());
							}
						}
					}
					if (mValidLotteryTimeStamp.size() >= 1) {
						img_award.setVisibility(View.VISIBLE);
					} else {
						img_award.setVisibility(View.GONE);
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		switch (requestCode) {
		case Request_page:
			// A null model means the JSON could not be parsed; the status must be "success",
			// compared case-insensitively.
			VotePageModel model = Utils.Json2Entity(result, VotePageModel.class);
			if (null == model) {
				showParseError(requestCode);
			} else {
				if ("success".equalsIgnoreCase(model.getStatus())) {
					tv_title.setText(model.getShow_subject());
					tv_question.setText(model.getTopic_title());
					ImageLoader mImageLoader = ImageLoader.getInstance();
					DisplayImageOptions options = AppApplication
							.getDefaultImageOptions();
					mImageLoader.displayImage(model.getTopic_pic(),
							img_content, options);

					mOptionList = Utils.json2EntityArray(model.getOption(),
							VoteOptionModel.class);
					// Anything other than exactly three options is a parse error, and the vote
					// buttons stay disabled.
					if (mOptionList == null || mOptionList.size() != 3) {
						showParseError(requestCode);
					} else {
						model.setOptionModels(mOptionList);
						btn_a.setText(mOptionList.get(0).getOption());
						tv_a.setText(mOptionList.get(0).getSubject());
						btn_b.setText(mOptionList.get(1).getOption());
						tv_b.setText(mOptionList.get(1).getSubject());
						btn_c.setText(mOptionList.get(2).getOption());
						tv_c.setText(mOptionList.get(2).getSubject());
						btn_a.setEnabled(true);
						btn_b.setEnabled(true);
						btn_c.setEnabled(true);
					}
				} else {
					showToast("没有节目信息或系统错误");
				}
			}

			break;

		case Request_vote:
			// On "success" the result is fetched with a toast and the vote buttons stay disabled.
			// On "failed" showBusy is called. Any other status text is shown as a toast.
			BaseResultModel bm = Utils.Json2Entity(result,
					BaseResultModel.class);
			if (null == bm) {
				showParseError(requestCode);
				btn_a.setEnabled(true);
				btn_b.setEnabled(true);
				btn_c.setEnabled(true);
			} else {
				if ("success".equalsIgnoreCase(bm.getStatus())) {
					requestVoteResult(true);
				} else if ("failed".equalsIgnoreCase(bm.getStatus())) {
					showBusy();
					btn_a.setEnabled(true);
					btn_b.setEnabled(true);
					btn_c.setEnabled(true);
				} else {
					showToast(bm.getStatus());
					btn_a.setEnabled(true);
					btn_b.setEnabled(true);
					btn_c.setEnabled(true);
				}
			}
			break;

		case Request_vote_result:
			// The field is replaced even when parsing fails, so the share and video actions see
			// whatever the last result reply produced.
			mVoteResultModel = Utils.Json2Entity(result,
					VoteResultModel.class);
			if (null == mVoteResultModel) {
				showParseError(requestCode);
			} else {
				List<VoteOptionModel> options = Utils.json2EntityArray(
						mVoteResultModel.getOption(), VoteOptionModel.class);
				// Options and lottery statuses arrive as nested JSON and are parsed into models
				// before anything is displayed.
				if (options == null || options.size() != 3) {
					showParseError(requestCode);
				} else {
					mVoteResultModel.setOptionModels(options);
					List<LotteryStatusModel> lotterys = Utils.json2EntityArray(
							mVoteResultModel.getLottery_status(),
							LotteryStatusModel.class);
					mVoteResultModel.setLotteryModels(lotterys);
					// 弹奖
					if (show_lottery) {
						if (mVoteResultModel.getLottery_tip() == 1) {
							showLotteryDialog();
						} else {
							showToast(mVoteResultModel.getLottery_msg());
						}
						// The lists are rebuilt from scratch on every result. The icon is shown
						// when at least one status is 1, but this branch never hides it.
						mValidLotteryTimeStamp.clear();
						mLotteryStatus.clear();
						mLotteryTimeStamps.clear();
						if (lotterys != null && !lotterys.isEmpty()) {
							for (LotteryStatusModel lottery : lotterys) {
								if (lottery.getStatus() == 1) {
									mValidLotteryTimeStamp.add(lottery
											.getTimestamp());
								}
								mLotteryStatus.add(lottery.getStatus());
								mLotteryTimeStamps
										.add(lottery.getTimestamp());
							}
						}
						if (mValidLotteryTimeStamp.size() >= 1) {
							img_award.setVisibility(View.VISIBLE);
						}
					}

					// Video, comment and share become usable only after a full, valid result.
					showResultView(mVoteResultModel);
					btn_video.setEnabled(true);
					btn_common.setEnabled(true);
					btn_share.setVisibility(View.VISIBLE);
					// A binding value of "1" opens the phone-binding screen; its result is ignored
					// in onActivityResult.
					if ("1".equals(mVoteResultModel.getBinding())) {
						// 绑定电话，弹出绑定窗口
						Intent intent = new Intent(mContext,
								BindPhoneActivity.class);
						startActivityForResult(intent, LAUNCHE_BINDPHONE);
					}
				}
			}
			break;

		case Request_save_video:
			BaseResultModel bm1 = Utils.Json2Entity(result,
					BaseResultModel.class);
			if (null == bm1) {
				showParseError(requestCode);
				btn_video.setEnabled(true);
			} else {
				// The button is enabled again before the status check, so it is usable whether
				// saving succeeds or not.
				btn_video.setEnabled(true);
				if ("success".equalsIgnoreCase(bm1.getStatus())) {
					sendStartNoticeBroadCast();
					finish();
				} else {
					showToast(bm1.getStatus());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The bars are scaled so the tallest option fills MAX_VIEW_HEIGHT. Example: heights 30, 60 and
	 * 120 give a scale of 100/120 ≈ 0.833, so the bars are 25, 50 and 100 dp, each converted to
	 * pixels. This needs the three option models set by the result reply.
	 */
	private void showResultView(VoteResultModel vrm) {
		layout_vote.setVisibility(View.GONE);
		layout_vote_result.setVisibility(View.VISIBLE);
		tv_tag.setText("热议点");

		List<VoteOptionModel> options = vrm.getOptionModels();
		tv_a_num.setText(options.get(0).getCount() + "");
		tv_a_text.setText(options.get(0).getSubject());

		tv_b_num.setText(options.get(1).getCount() + "");
		tv_b_text.setText(options.get(1).getSubject());

		tv_c_num.setText(options.get(2).getCount() + "");
		tv_c_text.setText(options.get(2).getSubject());

		int max = Math.max(options.get(0).getHeight(), options.get(1)
				.getHeight());
		max = Math.max(max, options.get(2).getHeight());
		// The float cast keeps the division from truncating; with ints, 100/120 would be 0 and
		// every bar would be flat.
		float tem = (MAX_VIEW_HEIGHT) / (float) max;
		int height_a = Utils.dip2px(mContext,
				options.get(0).getHeight() * tem);
		int height_b = Utils.dip2px(mContext,
				options.get(1).getHeight() * tem);
		int height_c = Utils.dip2px(mContext,
				options.get(2).getHeight() * tem);

		LinearLayout.LayoutParams params_a = new LinearLayout.LayoutParams(
				Utils.dip2px(mContext, MAX_VIEW_WIDTH), height_a);
		view_a.setLayoutParams(params_a);

		LinearLayout.LayoutParams params_b = new LinearLayout.LayoutParams(
				Utils.dip2px(mContext, MAX_VIEW_WIDTH), height_b);
		view_b.setLayoutParams(params_b);

		LinearLayout.LayoutParams params_c = new LinearLayout.LayoutParams(
				Utils.dip2px(mContext, MAX_VIEW_WIDTH), height_c);
		view_c.setLayoutParams(params_c);
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
		// Only the vote and save-video requests re-enable buttons after a failure; errors on other
		// requests leave the UI as it was.
		if (requestCode == Request_vote) {
			btn_a.setEnabled(true);
			btn_b.setEnabled(true);
			btn_c.setEnabled(true);
		} else if (requestCode == Request_save_video) {
			btn_video.setEnabled(true);
		}
	}

	/**
	 * With one valid lottery its screen opens directly with that timestamp. With more, the select
	 * screen gets the full timestamp and status lists, including used ones. With none, nothing
	 * happens.
	 */
	private void startLotteryActivityOrSelect() {
		if (mValidLotteryTimeStamp.size() == 1) {
			Intent intent = new Intent(mContext, LotteryActivity.class);
			intent.putExtra("timestamp", mValidLotteryTimeStamp.get(0));
			intent.putExtra("from_channel", 1);
			startActivityForResult(intent, LAUNCH_LOTTERY_ACTIVITY);
		} else if (mValidLotteryTimeStamp.size() > 1) {
			Intent intent = new Intent(mContext, LotterySelectActivity.class);
			intent.putStringArrayListExtra("timestamps", mLotteryTimeStamps);
			intent.putExtra("from_channel", 1);
			intent.putIntegerArrayListExtra("lottery_status", mLotteryStatus);
			startActivityForResult(intent, LAUNCH_LOTTERY_SELECT_ACTIVITY);
		}
	}
}
