/*
 * Shows up to three lottery chances passed in by the launching screen and lets the user open one
 * of them in LotteryActivity. initView reads parallel timestamp and status lists from the intent
 * into mLotteryTimeStamps and pads them to three entries, then setLotteryImage draws each slot and
 * the count of chances left. When LotteryActivity reports a timestamp as done, onActivityResult
 * marks the matching entries used, records the timestamp and redraws. The screen closes once no
 * unused chance is left, and finish hands every recorded timestamp back to the caller.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;

import java.util.ArrayList;

public class LotterySelectActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Request code that onActivityResult uses to recognise results coming back from
	 * LotteryActivity.
	 */
	private static final int LAUNCH_LOTTERY_ACTIVITY = 113;
	/**
	 * Number of slots on screen. The model list is padded to at least this size, so indices 0 to 2
	 * read by onClick and setLotteryImage exist once initView completes.
	 */
	private static final int MAX_LOTTERY_TIMES = 3;

	/**
	 * One entry per slot, in intent order; the used flags change as results arrive.
	 */
	private ArrayList<LotteryTimeStampModel> mLotteryTimeStamps = new ArrayList<LotteryTimeStampModel>();
	/**
	 * Timestamps confirmed by LotteryActivity, returned to the caller in finish; the same
	 * timestamp is added again each time it comes back.
	 */
	private ArrayList<String> mInvalidLotteryTimeStamps = new ArrayList<String>();

	private ImageView img_lottery_1;
	private ImageView img_lottery_2;
	private ImageView img_lottery_3;

	private TextView tv_lottery_1;
	private TextView tv_lottery_2;
	private TextView tv_lottery_3;
	private TextView tv_lottery_times;

	private Resources mRes;
	/**
	 * Taken from the from_channel extra, defaulting to 1, and passed on unchanged to
	 * LotteryActivity.
	 */
	private int mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_select);
		mRes = getResources();
		initView();
	}

	private void initView() {
		ImageView img_grt = (ImageView) findViewById(R.id.img_grt);
		img_grt.setVisibility(View.VISIBLE);
		img_lottery_1 = (ImageView) findViewById(R.id.img_lottery_1);
		img_lottery_2 = (ImageView) findViewById(R.id.img_lottery_2);
		img_lottery_3 = (ImageView) findViewById(R.id.img_lottery_3);

		tv_lottery_1 = (TextView) findViewById(R.id.tv_lottery_1);
		tv_lottery_2 = (TextView) findViewById(R.id.tv_lottery_2);
		tv_lottery_3 = (TextView) findViewById(R.id.tv_lottery_3);

		tv_lottery_times = (TextView) findViewById(R.id.tv_lottery_times);

		img_lottery_1.setOnClickListener(this);
		img_lottery_2.setOnClickListener(this);
		img_lottery_3.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		mChannel = intent.getIntExtra("from_channel", 1);
		ArrayList<String> timestamps = intent
				.getStringArrayListExtra("timestamps");
		ArrayList<Integer> lotteryStatus = intent
				.getIntegerArrayListExtra("lottery_status");
		// Statuses are paired with timestamps by index, so lists of different lengths, or an empty
		// or missing list, close the screen before any slot is built.
		if (timestamps == null || timestamps.size() == 0
				|| lotteryStatus == null
				|| lotteryStatus.size() != timestamps.size()) {
			finish();
			return;
		}
		// a status of 1 marks a chance still to be used; any other status marks it used
		for (int i = 0; i < timestamps.size(); i++) {
			mLotteryTimeStamps.add(new LotteryTimeStampModel(timestamps.get(i),
					lotteryStatus.get(i) != 1));
		}
		// fill the remaining slots with used placeholders
		int size = MAX_LOTTERY_TIMES - mLotteryTimeStamps.size();
		for (int i = 0; i < size; i++) {
			mLotteryTimeStamps.add(new LotteryTimeStampModel("", true));
		}

		setLotteryImage();
	}

	private void setLotteryImage() {

		// Counts every unused entry, including any beyond the third, although only indices 0 to 2
		// are drawn.
		int validtimes = 0;
		for (int i = 0; i < mLotteryTimeStamps.size(); i++) {
			if (!mLotteryTimeStamps.get(i).used) {
				validtimes++;
			}
			switch (i) {
			case 0:
				setLotteryEnabled(img_lottery_1, tv_lottery_1,
						!mLotteryTimeStamps.get(i).used);
				break;
			case 1:
				setLotteryEnabled(img_lottery_2, tv_lottery_2,
						!mLotteryTimeStamps.get(i).used);
				break;
			case 2:
				setLotteryEnabled(img_lottery_3, tv_lottery_3,
						!mLotteryTimeStamps.get(i).used);
				break;
			}

		}

		// With no unused chance left the screen closes, and finish returns any timestamps recorded
		// so far.
		if (validtimes == 0) {
			finish();
		} else {
			tv_lottery_times.setText("获得" + validtimes + "次抽奖机会");
		}

	}

	/**
	 * A disabled image no longer delivers clicks, so onClick is only reached for slots that still
	 * have a chance.
	 */
	private void setLotteryEnabled(ImageView img, TextView tv, boolean enabled) {
		if (enabled) {
			img.setEnabled(true);
			img.setImageResource(R.drawable.ic_lottery_has);
			tv.setText("试试手气");
			tv.setTextColor(mRes.getColor(R.color.lottery_text_color_yellow));
		} else {
			img.setEnabled(false);
			img.setImageResource(R.drawable.ic_lottery_no);
			tv.setText("空空如也");
			tv.setTextColor(mRes.getColor(R.color.lottery_text_color_red));
		}
	}

	@Override
	protected void onHttpResult(int requestCode, String data) {

	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode err) {

	}

	@Override
	public void onClick(View v) {
		// Stays null for any other view id, in which case nothing is launched.
		String timeStamp = null;
		switch (v.getId()) {
		case R.id.img_lottery_1:
			timeStamp = mLotteryTimeStamps.get(0).timestamp;

			break;
		case R.id.img_lottery_2:
			timeStamp = mLotteryTimeStamps.get(1).timestamp;

			break;
		case R.id.img_lottery_3:
			timeStamp = mLotteryTimeStamps.get(2).timestamp;

			break;
		}
		if (timeStamp != null) {
			startLotteryActivity(timeStamp);
		}
	}

	private void startLotteryActivity(String timestamp) {
		Intent intent = new Intent(mContext, LotteryActivity.class);
		intent.putExtra("timestamp", timestamp);
		intent.putExtra("from_channel", mChannel);
		startActivityForResult(intent, LAUNCH_LOTTERY_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LAUNCH_LOTTERY_ACTIVITY:
			// Cancelled results, or results without a timestamp, leave the slots unchanged.
			if (data != null) {
				if (resultCode == RESULT_OK) {
					String timestamp = data.getStringExtra("timestamp");
					if (timestamp != null) {
						mInvalidLotteryTimeStamps.add(timestamp);
						// Every entry whose timestamp matches is marked, so duplicate timestamps
						// from the intent all become used together.
						for (LotteryTimeStampModel model : mLotteryTimeStamps) {
							if (timestamp.equals(model.timestamp)) {
								model.used = true;
							}
						}
						setLotteryImage();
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
	public void finish() {
		// A result is set only when some chance was used here; otherwise the caller gets
		// RESULT_CANCELED with no data.
		if (mInvalidLotteryTimeStamps.size() > 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("timestamps",
					mInvalidLotteryTimeStamps);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * Mutable holder for one slot; placeholders carry an empty timestamp and start out used.
	 */
	private class LotteryTimeStampModel {
		String timestamp;
		boolean used;

		public LotteryTimeStampModel(String timestamp, boolean used) {
			this.timestamp = timestamp;
			this.used = used;
		}
	}

}
