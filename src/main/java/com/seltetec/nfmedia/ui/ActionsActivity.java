/*
 * Shows the result of a scan: the capture result passed in the starting intent decides whether the
 * screen shows a message, a quiz question or a prize. onCreate reads the "capture_result" extra
 * into mResult, loads its header image and calls showMsg, showQuestion or showPrize. A submitted
 * quiz goes to postAnswers, whose reply can in turn reveal a prize or a points message. Prize
 * claiming goes either through the address picker or phone binding (started for a result and
 * handled in onActivityResult) or straight to getPrize, and each path hides mGet once the claim
 * succeeds. pressBack reads mGet's visibility to decide whether to warn before leaving, and the
 * share button caches mShareModel after the first successful fetch.
 */
package com.seltetec.nfmedia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.adapter.ChoiceAdapter;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseToolBarActivity;
import com.seltetec.nfmedia.model.CaptureResult;
import com.seltetec.nfmedia.model.Option;
import com.seltetec.nfmedia.model.ResultModel;
import com.seltetec.nfmedia.model.ShareInfo;
import com.seltetec.nfmedia.model.ShareModel;
import com.seltetec.nfmedia.net.request.OkHttpRequest;
import com.seltetec.nfmedia.service.Callback;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.tools.Utils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionsActivity extends BaseToolBarActivity implements View
		.OnClickListener {

	/**
	 * Pixel sizes computed in initView: headImgHeight is a 16:9 header under the toolbar, and
	 * actionBarSize and barHeight are reused by showQuestion to size the option list.
	 */
	int headImgHeight;
	float actionBarSize;
	int barHeight;

	ViewGroup mActionContainer;
	ImageView mContainer;
	ViewGroup mQuestion;
	ViewGroup mLottery;
	ViewGroup mMessage;
	TextView mQuestionTitle;
	TextView mLotteryContent;
	TextView mMsgTxt;
	TextView mActionRules;
	TextView mNextActionTime;
	Button mCommitQuestion;
	Button mGet;
	String mRules;
	ListView mListView;
	ChoiceAdapter mAdapter;
	TextView mHiddenView;
	/**
	 * Scan result from the starting intent; most handlers read it without a null check, so they
	 * depend on it having been present.
	 */
	CaptureResult mResult;
	/**
	 * Set only by showPrize; stays null when no prize has been shown.
	 */
	Integer mPrizeId = null;
	ImageView mLotteryImg;
	/**
	 * Compared with "1" (address delivery) and "2" (phone delivery) when a prize is claimed.
	 */
	String mReceiveType;

	/**
	 * Request codes that let onActivityResult tell the address picker's reply from the phone
	 * binding's reply.
	 */
	int mAddressRequestCode = 1000;
	int mPhoneRequestCode = 1001;
	/**
	 * Share content cached by getShareInfo, so later taps on the share icon open the dialog
	 * without a new request.
	 */
	ShareModel mShareModel;
	/**
	 * Claim-confirmation dialog, created once by showGetPrizeDialog and reused.
	 */
	Dialog mDialog;
	ImageView share_img;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_actions);
		showBackBtn();
		showToolbarTitle(true);
		setTitle(R.string.programa);
		share_img = getToolbarRightImg();
		share_img.setVisibility(View.VISIBLE);
		share_img.setImageResource(R.drawable.ic_action_share);
		share_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap fetches share info, and getShareInfo opens the dialog itself once
				// the reply parses.
				if (mShareModel != null) showShareDialog();
				else getShareInfo();
			}
		});

		// Views must be bound before the capture result is applied, because the branches below
		// write into them.
		initView();
		setListener();

		Intent intent = getIntent();
		mResult = (CaptureResult) intent.getSerializableExtra("capture_result");

		if (mResult != null) {

			ImageLoader.getInstance().loadImage(mResult.getPicUrl1(),
					AppApplication.getCustomImageOptions(R.drawable.bg_actions),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason
								failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap
								loadedImage) {
							// The bitmap is set by hand in the listener, so the header stays
							// unchanged if loading fails or is cancelled.
							mContainer.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			mRules = mResult.getRules();
			String nodeCode = mResult.getNodeCode();
			// The next-action time row is hidden when the result carries no time.
			if (Utils.isEmpty(mResult.getNextTime())) {
				mNextActionTime.setVisibility(View.GONE);
			} else {
				mNextActionTime.setText(mResult.getNextTime());
				mNextActionTime.setVisibility(View.VISIBLE);
			}
			mActionRules.setVisibility(View.VISIBLE);
			// The node code picks the panel: none shows the plain message, "node7" a question and
			// "node6" a prize or points notice. Any other code leaves every panel hidden, and only
			// the rules link shows.
			if (Utils.isEmpty(nodeCode)) {
				showMsg(mResult.getMessage());
			} else
			if ("node7".equalsIgnoreCase(nodeCode)) {
				showQuestion();
			} else if ("node6".equalsIgnoreCase(nodeCode)) {
				Integer prizeId = mResult.getLotteryId();
				// A prize id of 0 counts as no prize, the same as null.
				if (prizeId != null && prizeId != 0) {
					showPrize(mResult);
				} else {
					int points = mResult.getPoint();
					// Without a prize, the text names the points awarded; with zero points only
					// the thanks text is shown, and the point total is refreshed only when points
					// were given.
					String text = "谢谢参与!";
					if (points != 0) {
						text = "恭喜获得" + points + getString(R.string.lichee_coin);
						updatePoints();
					}
					mMsgTxt.setText(text);
					mMessage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void showMsg(String msg) {
		mMsgTxt.setText(msg);
		mMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Sizes the option list to fit the space under the fixed content. The reserved height is the
	 * status bar, action bar, measured title (at most two lines) and 195dp. Whatever is left of
	 * the screen height is the room for the list.
	 */
	private void showQuestion() {
		String title = mResult.getQuestionTitle();
		mQuestionTitle.setText(title);
		mQuestionTitle.setMaxLines(2);
		// measure(0, 0) passes UNSPECIFIED specs, so the title reports its natural height before
		// it has been laid out.
		mQuestionTitle.measure(0, 0);
		int textHeight = mQuestionTitle.getMeasuredHeight();
		float height = barHeight + actionBarSize + textHeight + Utils
				.dp2px(this, 195);
		LogUtil.print("height:" + height);
		float height1 = Utils.getScreenHeight(this) - height;
		LogUtil.print("Utils.getScreenHeight(this):" + Utils.getScreenHeight
				(this));
		LogUtil.print("height1:" + height1);
		// The adapter is built once and kept, so a later call reuses the same option state.
		if (mAdapter == null) {
			String maxChoice = mResult.getMaxChoice();
			int i = 0;
			if (!Utils.isEmpty(maxChoice)) {
				// An empty maxChoice becomes 0; non-numeric text would throw NumberFormatException
				// here.
				i = Integer.parseInt(maxChoice);
			}

			mAdapter = new ChoiceAdapter(this, mResult.getOptions(), i, R.layout.item_question);
		}
		mListView.setAdapter(mAdapter);
		int totalHeight = 0;
		// Each row is inflated and measured on its own to total the list's full height, since the
		// ListView has not laid out yet.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View listItem = mAdapter.getView(i, null, mListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		LogUtil.print("totalHeight:" + totalHeight);

		// Example: with 1020px of room, rows totalling 600px get 5dp of padding added, while rows
		// totalling 1500px are capped at 510px (half the room) and the list scrolls.
		if (totalHeight < height1 - 2) {
			totalHeight += Utils.dp2px(this, 5);
		} else {
			totalHeight = (int) (height1 / 2f);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
				.LayoutParams.WRAP_CONTENT, totalHeight);

		mListView.setLayoutParams(lp);
		mQuestion.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the prize panel and records its receive type and id, which the claim buttons and
	 * onActivityResult use later.
	 */
	private void showPrize(CaptureResult result) {
		mReceiveType = result.getReceiveType();
		mPrizeId = result.getLotteryId();
		mLottery.setVisibility(View.VISIBLE);
		mLotteryContent.setText(result.getSubject());
		ImageLoader.getInstance().displayImage(result.getPicId(), mLotteryImg, AppApplication
				.getDefaultImageOptions());

	}

	private void initView() {
		mHiddenView = (TextView) findViewById(R.id.id_hidden);

		// Reads the theme's action bar height; the TypedArray must be recycled after use.
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
				android.R.attr.actionBarSize
		});
		actionBarSize = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();

		barHeight = Utils.getBarHeight(this);

		// Example: a 1080px-wide screen gives 607.5px for a 16:9 image; adding the action bar
		// height and subtracting the status bar height gives the pixel value, truncated to int.
		headImgHeight = (int) (Utils.getScreenWidth(this) * 9 / 16.0 + actionBarSize) -
				barHeight;

		mActionContainer = (ViewGroup) findViewById(R.id.id_action_container);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
				.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = headImgHeight;

		mContainer = (ImageView) findViewById(R.id.id_container);
		mQuestion = (ViewGroup) findViewById(R.id.id_question);
		mLottery = (ViewGroup) findViewById(R.id.id_lottery);
		mMessage = (ViewGroup) findViewById(R.id.id_msg);

		mMsgTxt = (TextView) findViewById(R.id.id_msg_txt);
		mNextActionTime = (TextView) findViewById(R.id.id_next_action_time);

		mActionRules = (TextView) findViewById(R.id.id_action_rules);
		mQuestionTitle = (TextView) findViewById(R.id.id_question_title);
		mLotteryContent = (TextView) findViewById(R.id.id_lottery_content);
		mCommitQuestion = (Button) findViewById(R.id.id_submit);
		mGet = (Button) findViewById(R.id.id_get);
		mListView = (ListView) findViewById(R.id.id_list_question);

		mLotteryImg = (ImageView) findViewById(R.id.id_lottery_img);
	}

	private void setListener() {
		mCommitQuestion.setOnClickListener(this);
		mGet.setOnClickListener(this);
		mActionRules.setOnClickListener(this);
		mHiddenView.setOnClickListener(this);
	}

	/**
	 * Builds the share payload from the cached ShareModel and passes it to ShareActivity with a
	 * platform-specific share type code. Nothing is started when getUserId_2 returns null.
	 */
	@Override
	protected void share(ShareType type) {
		super.share(type);
		String user_id = getUserId_2();
		if (user_id != null) {
			ShareInfo shareInfo = new ShareInfo(0, mShareModel.getDesc(),
					mShareModel.getLink(), mShareModel.getThumb(),
					mShareModel.getTitle());

			switch (type) {
				case QQ:
					shareInfo.setShareType(3);
					break;
				case WECHAT:
					shareInfo.setShareType(2);
					break;
				case PYQ:
					shareInfo.setShareType(1);
					break;
				case SINA:
					shareInfo.setShareType(4);
					break;
			}

			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("share_info", shareInfo);
			startActivityForResult(intent, 1077);
		}
	}

	/**
	 * Wires the claim-confirmation dialog. Cancel gives up the prize and returns to scanning.
	 * Confirm sends an address-type prize to the address picker. A phone-type prize goes to phone
	 * binding when no phone number is known, and is otherwise claimed at once. Any other receive
	 * type just closes the dialog.
	 */
	private void bundleData(View view) {
		TextView tips = (TextView) view.findViewById(R.id.id_dialog_tips);
		tips.setVisibility(View.GONE);
		TextView msg = (TextView) view.findViewById(R.id.id_dialog_msg);
		msg.setText(R.string.lottery_dialog_msg);
		TextView cancel = (TextView) view.findViewById(R.id.id_cancel);
		TextView ok = (TextView) view.findViewById(R.id.id_ok);
		cancel.setText("放弃奖品");
		ok.setText("马上领取");

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				openCaptureActivity();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if ("1".equals(mReceiveType)) {
					Intent intent = new Intent(ActionsActivity.this,
							MyAddressActivity.class);
					intent.putExtra("start_from", "address_select");
					startActivityForResult(intent, mAddressRequestCode);
				} else if ("2".equals(mReceiveType)) {
					if (Utils.isEmpty(mResult.getPhoneNumber())) {
						Intent intent = new Intent(ActionsActivity.this,
								BindPhoneActivity.class);
						intent.putExtra("start_from", "bind_for_prizes");
						intent.putExtra("prizeId", mPrizeId);
						startActivityForResult(intent, mPhoneRequestCode);
					} else
						getPrize();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(requestCode + "," + resultCode + "," + data);
		super.onActivityResult(requestCode, resultCode, data);

		// An address claim is sent only when the picker returns RESULT_OK together with a real
		// address id; -1 marks a missing extra.
		if (requestCode == mAddressRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					int id = data.getIntExtra("address_id", -1);
					if (id != -1) {
						getPrizeWithAddress(id, mPrizeId);
					}
				}
			}
		} else if (requestCode == mPhoneRequestCode) {
			if (data != null) {
				// The "result" extra defaults to 3 when missing, so only an explicit status of 1
				// with RESULT_OK counts as a successful claim.
				int status = data.getIntExtra("result", 3);
				if (resultCode == Activity.RESULT_OK && status == 1) {
					showToast(R.drawable.ic_chk_selected, "领取成功!");
					mGet.setVisibility(View.GONE);
				}
			}
		}
	}

	private void closePage() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * While the prize panel is showing and mGet is still visible (no successful claim yet), back
	 * asks for confirmation. Otherwise it returns to the scanner.
	 */
	@Override
	public void pressBack() {

		if (mLottery.getVisibility() == View.VISIBLE && mGet.getVisibility()
				== View.VISIBLE) {
			showGetPrizeDialog();
		} else openCaptureActivity();
	}

	/**
	 * Starts a new scanner screen before finishing this one, so back leads to scanning rather than
	 * to the previous screen.
	 */
	private void openCaptureActivity() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
		closePage();
	}

	@Override
	public void onBackPressed() {
		pressBack();
	}

	private void showGetPrizeDialog() {
		// The dialog is inflated and wired only on first use, and the isShowing check stops a
		// second show on repeated back presses.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.Dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_confirm, null);
            bundleData(view);
            mDialog.setContentView(view);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_get:
				// Same routing as the dialog's confirm button, except that every receive type
				// other than "1" takes the phone path here.
				if ("1".equals(mReceiveType)) {
					Intent prize_intent = new Intent(this, MyAddressActivity.class);
					prize_intent.putExtra("start_from", "address_select");
					startActivityForResult(prize_intent, mAddressRequestCode);
				} else {
					if (Utils.isEmpty(mResult.getPhoneNumber())) {
						Intent prize_intent = new Intent(this, BindPhoneActivity.class);
						prize_intent.putExtra("start_from", "bind_for_prizes");
						prize_intent.putExtra("prizeId", mPrizeId);
						startActivityForResult(prize_intent, mPhoneRequestCode);
					} else getPrize();
				}

				break;
			case R.id.id_submit:
				// items_status maps option positions to checked flags. Example: positions 0 and 2
				// checked with option ids 11 and 13 give "11,13", with the trailing comma cut off.
				// Ids come out in the map's key iteration order.
				Map<Integer, Boolean> items_status = mAdapter.getItems_status();
				int size = 0;
				StringBuilder stringBuilder = new StringBuilder();
				List<Option> options = mAdapter.getOptions();
				for (Integer key : items_status.keySet()) {
					if (items_status.get(key)) {
						size++;
						stringBuilder.append(String.valueOf(options.get(key).getOptionId())).append(",");
					}
				}

				// With nothing checked, a toast is shown and nothing is sent; checking size first
				// also keeps lastIndexOf from returning -1 in the substring.
				if (size == 0) {
					showToast("请先选择选项!");
				} else {
					String ids = stringBuilder.toString().substring(0, stringBuilder.lastIndexOf(","));
					postAnswers(ids, isRight());
				}
				break;
			case R.id.id_hidden:
				if (!Utils.isEmpty(mResult.getLinkUrl())) {
					Intent hiddenIntent = new Intent(this, WebPageActivity
							.class);
					hiddenIntent.putExtra("load_url", mResult.getLinkUrl());
					startActivity(hiddenIntent);
				}
				break;
			case R.id.id_action_rules:
				Intent intent = new Intent(this, ActionRulesActivity.class);
				intent.putExtra("rules", mRules);
				startActivity(intent);
				break;
		}
	}

	/**
	 * The answer is right only when the checked options are exactly the correct set. Example:
	 * options A and C are marked "1" and B is not. Checking A and C gives countRight 2, sum 2 and
	 * countFalse 0, which is true. Checking A alone makes sum 1 and gives false. Checking A, B and
	 * C makes countFalse 1 and also gives false.
	 */
	private boolean isRight() {
		List<Option> options = mAdapter.getOptions();
		Map<Integer, Boolean> status = mAdapter.getItems_status();
		Set<Integer> keys = status.keySet();

		String isAnswer;

		int countRight = 0;
		int sum = 0;
		int countFalse = 0;
		for (Option option : options) {
			isAnswer = option.getIsAnswer();
			if ("1".equals(isAnswer)) countRight++;
		}
		// Map keys are unique, so each checked option is counted once; unchecked keys count toward
		// neither total.
		for (Integer key : keys) {
			isAnswer = options.get(key).getIsAnswer();
			if (status.get(key)) {
				if ("1".equals(isAnswer)) sum++;
				else countFalse++;
			}
		}

		if (countRight != sum) return false;

		if (countFalse != 0) return false;

		return true;
	}

	private void getPrize() {
		// The button stays disabled while the request runs, to prevent duplicate claims. Every
		// failure path enables it again, and success hides it.
		mGet.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mResult.getPhoneNumber());
		params.put("lotteryId", "" + mResult.getLotteryId());
		OkHttpRequest.Builder builder = getBuilder().url(mConfigModel
				.getJavaDomain() + "/lottery/phone/save").params
				(params);

		buildPost(builder, true, String.class, new Callback<String>() {

			@Override
			public void onNetUnAvailable() {
				super.onNetUnAvailable();
				mGet.setEnabled(true);
			}

			@Override
			public void onFailed(Request request, Exception e) {
				showToast("领取失败!");
				mGet.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				// An empty response body is treated as a failed claim.
				if (Utils.isEmpty(result)) {
					showToast("领取失败!");
					mGet.setEnabled(true);
				} else {
					showToast(R.drawable.ic_chk_selected, "领取成功!");
					mGet.setVisibility(View.GONE);
				}
			}
		});

	}

	private void getShareInfo() {
		String userId = getUserId_2();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("flag", mResult.getFlag());
		params.put("activityId", "" + mResult.getActivityId());
		params.put("userId", userId);
		params.put("showId", "" + mResult.getShowId());
		OkHttpRequest.Builder builder = getBuilder().url(mConfigModel.getJavaDomain() + "/share/nativeShare").params(params);
		buildGet(builder, true, String.class, new Callback<String>() {
			@Override
			public void onFailed(Request request, Exception e) {
				showToast("获取分享信息失败!");
			}

			@Override
			public void onSuccess(String result) {
				// Only a reply with a "result" object sets mShareModel. A JSON error is printed,
				// and neither the cache nor the dialog changes, so the next tap sends the request
				// again.
				if (!Utils.isEmpty(result)) {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						if (jo.has("result")) {
							Gson gson = new Gson();
							mShareModel = gson.fromJson(jo.getJSONObject("result").toString(), ShareModel.class);
							if (mShareModel != null) showShareDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void postAnswers(String ids, boolean right) {
		String userId = getUserId_2();
		int questionId = mResult.getQuestionId();

		HashMap<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("questionId", "" + questionId);
		params.put("answers", ids);
		// The correctness worked out on the device is sent as 1 or 0 next to the chosen option
		// ids.
		params.put("trueFlag", "" + (right ? 1 : 0));
		params.put("showId", "" + mResult.getShowId());
		params.put("showWindowId", "" + mResult.getShowWindowId());
		params.put("country", "");
		params.put("province", "");
		params.put("city", "");
		params.put("flag", mResult.getFlag());
		params.put("activityId", "" + mResult.getActivityId());
		params.put("version", Utils.getVersionName(this));
		params.put("deviceType", "android");


		OkHttpRequest.Builder builder = getBuilder().url(mConfigModel
				.getJavaDomain() + "/question/answer").params
				(params);
		// A TypeToken keeps the generic type so the reply parses as ResultModel of CaptureResult.
		Type type = new TypeToken<ResultModel<CaptureResult>>() {
		}.getType();
		buildPost(builder, true, type, new Callback<ResultModel<CaptureResult>>() {
			@Override
			public void onFailed(Request request, Exception e) {
				showBusy();
			}

			@Override
			public void onSuccess(ResultModel<CaptureResult> result) {
				if (result != null) {
					List<CaptureResult> list = result.getResult();
					// Only the first result is used. An empty or missing list returns early and
					// leaves the question panel showing.
					if (list == null || list.size() == 0) return;
					CaptureResult postResult = list.get(0);
					int points = postResult.getPoint();
					mNextActionTime.setText(postResult.getNextTime());
					mQuestion.setVisibility(View.GONE);
					// A wrong answer shows a points or thanks message. A right answer with no
					// prize (null or 0) does the same with different text. A right answer with a
					// prize opens the prize panel.
					if (!right) {
						String text = "答错了!\n谢谢参与!";
						if (points != 0) {
							text = "答错了!\n送你" + points + getString(R.string.lichee_coin) + "奖励一下!";
							updatePoints();
						}
						mMsgTxt.setText(text);
						mMessage.setVisibility(View.VISIBLE);
					} else {
						Integer prizeId = postResult.getLotteryId();
						if (prizeId == null || prizeId == 0) {
							String tips = "答对了!\n谢谢参与!";
							if (points != 0) {
								tips = "答对了!\n送你" + points + getString(R.string.lichee_coin)
										+ "奖励一下!";
								updatePoints();
							}

							mMsgTxt.setText(tips);
							mMessage.setVisibility(View.VISIBLE);
						} else showPrize(postResult);
					}
				}
			}
		});
	}

	/**
	 * Same button handling as getPrize, but any reply from the server counts as success; only a
	 * request failure or no network enables the button again.
	 */
	private void getPrizeWithAddress(int addressId, int prizeId) {
		mGet.setEnabled(false);
		String userId = getUserId_2();
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("addressId", "" + addressId);
		params.put("lotteryId", "" + prizeId);

		OkHttpRequest.Builder builder = getBuilder().url(mConfigModel
				.getJavaDomain() + "/lottery/address/save").params
				(params);
		buildPost(builder, true, String.class, new Callback<String>() {

			@Override
			public void onNetUnAvailable() {
				super.onNetUnAvailable();
				mGet.setEnabled(true);
			}

			@Override
			public void onFailed(Request request, Exception e) {
				showToast("对不起,领取失败!");
				mGet.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				showToast(R.drawable.ic_chk_selected, "领取成功!");
				mGet.setVisibility(View.GONE);
			}
		});
	}

	private void getPrizeWithPhone(int prizeId, String phone, String randcode) {
		String userId = getUserId_2();
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", userId);
		params.put("phone", phone);
		params.put("randcode", randcode);
		params.put("prizeId", "" + prizeId);

		OkHttpRequest.Builder builder = getBuilder().url(mConfigModel
				.getJavaDomain() + "/lottery/address/save").params
				(params);
		buildPost(builder, true, String.class, new Callback<String>() {

			@Override
			public void onFailed(Request request, Exception e) {
				showToast("对不起,领取失败!");
			}

			@Override
			public void onSuccess(String result) {
				showToast(R.drawable.ic_chk_selected, "领取成功!");
				closePage();
			}
		});
	}

	private String getPic() {
		int pxs = Utils.getScreenWidth(this) * Utils.getScreenHeight(this);
		if (pxs <= 800 * 480) return mResult.getPicUrl3();
		else if (pxs > 800 * 480 && pxs <= 1024 * 600)
			return mResult.getPicUrl1();
		else return mResult.getPicUrl2();
	}
}
