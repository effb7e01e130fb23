/*
 * Shows a timeline of videos fetched from the URL passed as the "request_url" extra, and opens the
 * player for a tapped entry. onHttpResult parses the response and, when the code is "0", stores
 * the items in mTimeLineItemList before notifying TimeLineItemAdapter. The adapter reads that same
 * list to draw each row. The first row shows a clock icon and the last row hides its connector
 * line, so the rows join into one vertical line. Tapping a row converts its TimeLineItemModel to a
 * VideoEntity and starts VideoPlayActivityNew with it.
 */
package com.seltetec.nfmedia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.TimeLineItemModel;
import com.seltetec.nfmedia.models.TimeLineListModel;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.utils.Utils;

import java.util.List;

public class TimeLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ListView lv_data;
	private TextView tv_empty;
	private View view_line;
	private static final int Request_time_line = 1;
	private TimeLineItemAdapter mAdapter;
	/**
	 * Null until a successful response with non-empty list_data arrives, and the adapter treats
	 * null as zero rows.
	 */
	private List<TimeLineItemModel> mTimeLineItemList;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_line);
		mOptions = AppApplication.getDefaultImageOptions();
		initView();

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			String requestUrl = intent.getStringExtra("request_url");
			System.out.println("-->requestUrl:" + requestUrl);
			// This is the only request the screen makes, and its result arrives in onHttpResult
			// under Request_time_line.
			requestHttpService(null, false, requestUrl, null, Request_time_line);
		}
	}

	private void initView() {
		tv_title.setText("时间轴");
		showTopLine(true);
		lv_data = (ListView) findViewById(R.id.lv_data);
		mAdapter = new TimeLineItemAdapter();
		lv_data.setAdapter(mAdapter);
		lv_data.setOnItemClickListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// The ListView shows tv_empty whenever the adapter reports no rows.
		lv_data.setEmptyView(tv_empty);
		view_line = findViewById(R.id.view_line);
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		if (requestCode == Request_time_line) {
			TimeLineListModel model = Utils.Json2Entity(result, TimeLineListModel.class);
			if (model == null) {
				showParseError(requestCode);
				return;
			}
			if ("0".equalsIgnoreCase(model.getCode())) {
				// An empty list_data leaves the current list untouched, so a first response
				// without data keeps it null and the list shows the empty view.
				if (!TextUtils.isEmpty(model.getList_data())) {
					mTimeLineItemList = Utils.json2EntityArray(model.getList_data(),
							TimeLineItemModel.class);
				}
				if (mTimeLineItemList == null || mTimeLineItemList.size() == 0) {
					// With no items the header line is hidden, leaving only the empty message.
					view_line.setVisibility(View.GONE);
				}
				// The empty text is set only after the response, so until then the view shows
				// whatever the layout defines.
				tv_empty.setText("暂无最新视频");
				mAdapter.notifyDataSetChanged();
			} else {
				// Any code other than "0" shows the server message and leaves the list unchanged.
				showToast(model.getMsg());
			}
		}
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {

	}
	
	private class TimeLineItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTimeLineItemList == null ? 0 : mTimeLineItemList.size();

		}

		@Override
		public Object getItem(int position) {
			return mTimeLineItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row inflates item_timeline and caches its views in a
			// ViewHolder tag, and a reused row reads that holder back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TimeLineActivity.this).inflate(
						R.layout.item_timeline, null);
				holder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.view_line = convertView.findViewById(R.id.view_line);
				holder.img_time_clock = (ImageView) convertView.findViewById(R.id.img_time_clock);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (AppApplication.useCustomTypeFace()) {
				holder.tv_time.setTypeface(AppApplication.TYPE_FACE);
				holder.tv_title.setTypeface(AppApplication.TYPE_FACE);
			}
			TimeLineItemModel entity = mTimeLineItemList.get(position);
			mImageLoader.displayImage(entity.getWindow_pic_url(), holder.img_video, mOptions);
			holder.tv_time.setText(entity.getWindow_desc2());
			holder.tv_title.setText(entity.getWindow_desc());
			// Visibility is set in both branches because recycled rows keep their previous state.
			// With 3 items, rows 0 and 1 show the line and row 2 hides it.
			if (position == mTimeLineItemList.size() - 1) {
				holder.view_line.setVisibility(View.INVISIBLE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}
			// Only the top row shows the clock icon.
			if (position == 0) {
				holder.img_time_clock.setVisibility(View.VISIBLE);
			} else {
				holder.img_time_clock.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView img_video;
			TextView tv_time;
			TextView tv_title;
			View view_line;
			ImageView img_time_clock;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores any position that is not inside the current list.
		if (position < mTimeLineItemList.size()) {
			VideoEntity entity = new VideoEntity().getVideoEntity(mTimeLineItemList.get(position));
			Intent intent = new Intent();
			intent.setClass(mContext, VideoPlayActivityNew.class);
			intent.putExtra("video_entity", entity);
			// start_from marks this launch as coming from the timeline, and title carries the
			// row's window_desc.
			intent.putExtra("start_from", "from_timeline");
			intent.putExtra("title", mTimeLineItemList.get(position).getWindow_desc());
			startActivity(intent);
		}
	}
}
