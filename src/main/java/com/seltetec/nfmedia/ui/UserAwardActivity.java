/*
 * Lists the prizes the user has won. onCreate sends a request for the current user's award list.
 * The reply may first open BindPhoneActivity, then parses the award_list string into mAwardList,
 * puts the server message on the empty view and refreshes the adapter. AwardAdapter reads
 * mAwardList directly and recycles row views through a ViewHolder stored in each row's tag.
 */
package com.seltetec.nfmedia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.AwardModel;
import com.seltetec.nfmedia.models.UserAwardResultModel;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户奖品页面
 * 
 */
public class UserAwardActivity extends BaseActivity {
	/** 奖品列表 **/
	private static final int Request_user_award = 1;

	/**
	 * Null until a successful reply with a non-empty award_list; a later reply with an empty list
	 * leaves the earlier list in place.
	 */
	private List<AwardModel> mAwardList;
	private ListView lv_data;
	private TextView tv_empty;
	private AwardAdapter mAdapter;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_award);
		mOptions = AppApplication.getDefaultImageOptions();
		initView();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The user id comes from the application-wide user info, filled elsewhere before this
		// screen opens.
		params.add(new BasicNameValuePair("user_id",
				AppApplication.mUserInfo.userId));
		requestHttpService(false, "/userManage/award_list_json_new", params,
				Request_user_award);
	}

	private void initView() {
		tv_title.setText(R.string.txt_user_award);
		showTopLine(true);
		lv_data = (ListView) findViewById(R.id.lv_data);
		mAdapter = new AwardAdapter();
		lv_data.setAdapter(mAdapter);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// ListView shows tv_empty whenever the adapter count is 0, including before any reply.
		lv_data.setEmptyView(tv_empty);
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {
		switch (requestCode) {
		case Request_user_award:
			UserAwardResultModel awardResult = Utils.Json2Entity(result,
					UserAwardResultModel.class);
			if (awardResult == null) {
				showParseError(requestCode);
				return;
			}
			if ("success".equalsIgnoreCase(awardResult.getStatus())) {
				// A binding value of 1 opens BindPhoneActivity, but the list is still parsed and
				// shown below.
				if (awardResult.getBinding() == 1) {// 未绑定手机号
					Intent intent = new Intent(mContext,
							BindPhoneActivity.class);
					startActivity(intent);
				}
				String awardList = awardResult.getAward_list();
				if (!TextUtils.isEmpty(awardList)) {
					mAwardList = Utils.json2EntityArray(awardList,
							AwardModel.class);
				}
				// The server message is visible only while the list is empty, as the empty-view
				// text.
				tv_empty.setText(awardResult.getMsg());
				mAdapter.notifyDataSetChanged();
			} else {
				// A non-success status shows the busy notice rather than the server message.
				showBusy();
			}
			break;
		}
	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {
	}

	private class AwardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView and getItem are not called before data
			// arrives.
			return mAwardList == null ? 0 : mAwardList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAwardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its child views looked up once, then kept in the tag; a
			// recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserAwardActivity.this)
						.inflate(R.layout.item_award, null);
				holder.img_award = (ImageView) convertView
						.findViewById(R.id.img_award);
				holder.tv_award_title = (TextView) convertView
						.findViewById(R.id.tv_award_title);
				holder.tv_award_number = (TextView) convertView
						.findViewById(R.id.tv_award_number);
				holder.tv_award_time = (TextView) convertView
						.findViewById(R.id.tv_award_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The typeface is applied on every bind, whether the row is new or recycled.
			if (AppApplication.useCustomTypeFace()) {
				holder.tv_award_title.setTypeface(AppApplication.TYPE_FACE);
				holder.tv_award_number.setTypeface(AppApplication.TYPE_FACE);
				holder.tv_award_time.setTypeface(AppApplication.TYPE_FACE);
			}
			AwardModel entity = mAwardList.get(position);
			mImageLoader.displayImage(entity.getPic_url(), holder.img_award,
					mOptions);
			holder.tv_award_title.setText(entity.getSubject());
			// Only prize type 2 shows a coupon number. Since rows are recycled, visibility is set
			// in both branches, or a hidden number would stay hidden or a stale one would show.
			if (entity.getPrize_type() == 2) {
				holder.tv_award_number.setVisibility(View.VISIBLE);
				holder.tv_award_number.setText(entity.getCoupon_number());
			} else {
				holder.tv_award_number.setVisibility(View.GONE);
			}
			holder.tv_award_time.setText(entity.getDate());
			return convertView;
		}

		/**
		 * Caches the four child views of a row so scrolling does not repeat findViewById.
		 */
		private class ViewHolder {
			private ImageView img_award;
			private TextView tv_award_title;
			private TextView tv_award_number;
			private TextView tv_award_time;
		}
	}
}
