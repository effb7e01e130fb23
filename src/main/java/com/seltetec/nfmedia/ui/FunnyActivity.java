/*
 * Loads a video list from a URL passed in the intent and shows it two items per row, each with an
 * image and a caption; tapping an image opens a portrait or landscape player. onCreate reads the
 * extras, sets up the adapter over mItemList and makes one request. onHttpResult parses the reply,
 * refills mItemList and notifies the adapter, which maps row p to items 2p and 2p+1.
 */
package com.seltetec.nfmedia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.common.utils.JSONUtil;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.FunnyResultModel;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunnyActivity extends BaseActivity {
	/**
	 * Extra keys read in onCreate: the page title and the address to request.
	 */
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";

	private static final int Request_funny = 1;

	private ListView mListView;
	private MyAdapter mAdapter;

	private DisplayImageOptions mOptions;

	private ImageLoader mImageLoader;

	private ArrayList<FunnyResultModel> mItemList = new ArrayList<FunnyResultModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zui_funny);

		Intent intent = getIntent();
		// Without an intent, the activity finishes before any views or requests are set up.
		if (intent == null) {
			Log.e("FunnyActivity", "intent = null");
			finish();
			return;
		}

		String title = intent.getStringExtra(EXTRA_TITLE);
		String url = intent.getStringExtra(EXTRA_URL);
		tv_title.setText(title);

		mListView = (ListView) findViewById(R.id.list_data);

		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mImageLoader = ImageLoader.getInstance();
		mOptions = AppApplication.getDefaultImageOptions();

		requestHttpService(false, url, null, Request_funny);
	}

	/**
	 * Errors are ignored, so the list stays as it was, which is empty on the first load.
	 */
	@Override
	protected void onHttpResultError(int method, ErrorCode ecode) {
	}

	@Override
	protected void onHttpResult(int method, String response) {
		switch (method) {
		case Request_funny:
			try {
				JSONObject json = new JSONObject(response);
				String status = JSONUtil.getString(json, "status");

				// A non-success status shows the busy notice; a missing or unparseable video_list
				// shows a parse error; in both cases the current items are kept.
				if ("success".equalsIgnoreCase(status)) {
					String listString = JSONUtil.getString(json, "video_list");
					List<FunnyResultModel> models = Utils.json2EntityArray(listString, FunnyResultModel.class);
					if (models == null) {
						showParseError(method);
					} else {
						// The list is refilled in place, because the adapter reads mItemList
						// directly.
						mItemList.clear();
						mItemList.addAll(models);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showBusy();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showParseError(method);
			}
			break;
		}
	}

	private void startVideoPlayActivity(int index) {
		VideoEntity entity = new VideoEntity().getVideoEntity(mItemList.get(index));
		Intent intent = new Intent();
		// The entity's isPortrait flag picks which player activity opens.
		if (entity.isPortrait)
			intent.setClass(mContext, VideoPlayActivity.class);
		else
			intent.setClass(mContext, VideoPlayLandActivity.class);

		intent.putExtra("video_entity", entity);
		startActivity(intent);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		// each row shows two items
		@Override
		public int getCount() {
			// Rounds size/2 up: 5 items give 2 + 1 = 3 rows, 4 items give 2 rows, and 0 items give
			// none.
			return mItemList.size() % 2 > 0 ? (mItemList.size() / 2 + 1) : (mItemList.size() / 2);
		}

		@Override
		public Object getItem(int position) {
			// Rows hold two items, so this returns no single item and must not be relied on.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_funny_list, null);
				holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
				holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);

				holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.img2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (AppApplication.useCustomTypeFace()) {
				holder.tv_text1.setTypeface(AppApplication.TYPE_FACE);
				holder.tv_text2.setTypeface(AppApplication.TYPE_FACE);
			}

			// The left slot always exists, because getCount rounds up.
			final int count1 = position * 2;

			holder.tv_text1.setText(mItemList.get(count1).getWindow_desc());
			mImageLoader.displayImage(mItemList.get(count1).getWindow_pic_url(), holder.img1, mOptions);
			holder.img1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startVideoPlayActivity(count1);
				}
			});

			// With 5 items, row 2 gives count1 = 4 and count2 = 5, which is not below 5, so the
			// right slot is hidden.
			final int count2 = position * 2 + 1;
			if (count2 < mItemList.size()) {
				holder.img2.setVisibility(View.VISIBLE);
				holder.img2.setEnabled(true);
				mImageLoader.displayImage(mItemList.get(count2).getWindow_pic_url(), holder.img2, mOptions);
				holder.tv_text2.setVisibility(View.VISIBLE);
				holder.tv_text2.setText(mItemList.get(count2).getWindow_desc());

				holder.img2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startVideoPlayActivity(count2);
					}
				});
			} else {
				// INVISIBLE keeps the slot's space so the left item keeps its place, and disabling
				// stops the listener left from a recycled row.
				holder.img2.setVisibility(View.INVISIBLE);
				holder.img2.setEnabled(false);
				holder.tv_text2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Holder cached as each row's tag to avoid repeated findViewById calls.
	 */
	final class ViewHolder {
		TextView tv_text1, tv_text2;
		ImageView img1, img2;
	}

}
