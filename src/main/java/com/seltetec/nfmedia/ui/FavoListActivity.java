/*
 * Fetches the favourites list from the server, shows it in a list and opens a video player when a
 * row is tapped; in edit mode rows can be checked and deleted in one batch request. initView
 * builds the adapter over mFavoLists and fires the list request, and onHttpResult parses the reply
 * and replaces mFavoLists, which the adapter reads directly. Selection lives in mSelectIds, keyed
 * by row position, and is shared by the row checkbox listeners, select-all and delete. A
 * successful delete reply comes back through onHttpResult as Request_edit_favo, and the selected
 * rows are then removed locally instead of fetching the list again.
 */
package com.seltetec.nfmedia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.AppConstants;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.models.FavoEditResultModel;
import com.seltetec.nfmedia.models.FavoEntity;
import com.seltetec.nfmedia.models.FavoListEntity;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class FavoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes passed to requestHttpService and handed back as method to onHttpResult and
	 * onHttpResultError, so the two replies can be told apart.
	 */
	private final static int Request_favo_list = 1;
	private final static int Request_edit_favo = 2;

	private ImageView btn_edit;

	private Button btn_selectall, btn_delete;
	private TextView tv_empty;

	private ListView lv_favo;
	/**
	 * The adapter reads this field on every call, and onHttpResult may replace the reference, so
	 * all code must go through the field.
	 */
	private List<FavoEntity> mFavoLists = null;
	private FavoAdapter mAdapter;

	/**
	 * mIsEdit shows the checkboxes and control menu and blocks item taps; mIsSelectAll only tracks
	 * the select-all label and which way the next press goes.
	 */
	private boolean mIsEdit = false;
	private boolean mIsSelectAll = false;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;
	/**
	 * Row position maps to favourite id; positions are only meaningful for the current list, so
	 * the map is cleared after a successful delete and when edit mode is turned off.
	 */
	final private HashMap<Integer, String> mSelectIds = new HashMap<Integer, String>();

	/**
	 * Markup prefixes handed to setTextAndDrawable; the select-all prefix gets its label appended
	 * on each toggle.
	 */
	private String strSelectAll = "<img src=\"2130837655\" /> ";
	private String strDelete = "<img src=\"2130837627\" /> 删除";
	private View control_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favo_list);

		mOptions = AppApplication.getDefaultImageOptions();

		initView();
		showTopLine(true);
	}

	private void initView() {

		tv_title.setText("我的收藏");
		btn_edit = (ImageView) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);

		btn_selectall = (Button) findViewById(R.id.btn_selectall);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_selectall.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		setTextAndDrawable(btn_selectall, strSelectAll + "选择全部");
		setTextAndDrawable(btn_delete, strDelete);

		lv_favo = (ListView) findViewById(R.id.lv_favo);

		mFavoLists = new ArrayList<FavoEntity>();
		mAdapter = new FavoAdapter();

		lv_favo.setAdapter(mAdapter);
		lv_favo.setOnItemClickListener(this);

		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty.setText("当前没有收藏内容");
		lv_favo.setEmptyView(tv_empty);

		control_menu = findViewById(R.id.control_menu);

		// The list is fetched once during setup; later deletions are mirrored in the local list
		// rather than fetched again.
		requestFavoList();
	}

	private void requestFavoList() {
		requestHttpService(AppConstants.Favor_Domain, true, AppConstants.GET_FAVO_LIST, null, Request_favo_list);
	}

	@Override
	protected void onHttpResult(int method, String response) {
		switch (method) {
		case Request_favo_list:
			FavoListEntity model = Utils.Json2Entity(response, FavoListEntity.class);
			if (model == null) {
				showParseError(method);
				return;
			}

			// A null or empty parsed array falls back to a fresh empty list, so getCount never
			// sees null, and the edit button is hidden; if favo_list itself is empty the list just
			// stays cleared.
			if ("success".equalsIgnoreCase(model.getStatus())) {
				mFavoLists.clear();
				String list = model.getFavo_list();
				if (!TextUtils.isEmpty(list)) {
					mFavoLists = Utils.json2EntityArray(list, FavoEntity.class);
					if (mFavoLists != null && mFavoLists.size() > 0) {
						btn_edit.setVisibility(View.VISIBLE);
					} else {
						mFavoLists = new ArrayList<FavoEntity>();
						btn_edit.setVisibility(View.GONE);
					}
				}
				mAdapter.notifyDataSetChanged();
			} else {
				showToast(model.getMessage());
			}

			break;

		case Request_edit_favo:
			FavoEditResultModel edmodel = Utils.Json2Entity(response, FavoEditResultModel.class);
			if (edmodel == null) {
				btn_delete.setEnabled(true);
				showParseError(method);
				return;
			}

			// Re-enabled on every outcome, because onClick disabled it to stop a second delete
			// while this request was pending.
			btn_delete.setEnabled(true);
			if ("success".equalsIgnoreCase(edmodel.getStatus())) {
				// remove the selected items walking backwards so earlier indexes stay valid
				ListIterator<Map.Entry<Integer, String>> its = new ArrayList<Map.Entry<Integer, String>>(
						new TreeMap<Integer, String>(mSelectIds).entrySet()).listIterator(mSelectIds.size());
				// The TreeMap sorts keys ascending, so walking back goes from high to low: with
				// rows 1 and 3 of five selected, 3 is removed first, then 1, whereas removing 1
				// first would shift the old row 3 to index 2.
				while (its.hasPrevious()) {
					Map.Entry<Integer, String> entry = its.previous();
					// A key past the end is skipped rather than throwing, for example when the
					// list was replaced after the selection was made.
					if (entry.getKey() < mFavoLists.size())
						mFavoLists.remove(entry.getKey().intValue());
				}
				mSelectIds.clear();
				mAdapter.notifyDataSetChanged();
			} else
				showToast(edmodel.getMessage());

			break;
		}
	}

	@Override
	protected void onHttpResultError(int method, ErrorCode ecode) {
		// A failed list fetch leaves the current list as it is; only a failed delete has to undo
		// the disabled button.
		switch (method) {
		case Request_favo_list:
			break;

		case Request_edit_favo:
			btn_delete.setEnabled(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			// Leaving edit mode drops every selection, so stale positions cannot be deleted later.
			if (mIsEdit) {
				mIsEdit = false;
				mSelectIds.clear();
				control_menu.setVisibility(View.GONE);

			} else {
				mIsEdit = true;
				control_menu.setVisibility(View.VISIBLE);
			}

			mAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_selectall:
			if (mIsSelectAll) {
				mIsSelectAll = false;
				setTextAndDrawable(btn_selectall, strSelectAll + "选择全部");
				mSelectIds.clear();
			} else {
				mIsSelectAll = true;
				setTextAndDrawable(btn_selectall, strSelectAll + "取消全部");
				// Records each current position with its id, overwriting any entry already held
				// for that position.
				int index = mFavoLists.size();
				for (int i = 0; i < index; i++) {
					mSelectIds.put(i, mFavoLists.get(i).getFavo_id());
				}
			}

			mAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_delete:
			// This check also guarantees that the joined string ends in at least one comma, which
			// the substring below removes.
			if (mSelectIds.isEmpty()) {
				showToast("请选择需要删除的收藏项");
				return;
			}

			btn_delete.setEnabled(false);
			final StringBuilder sbId = new StringBuilder();
			// HashMap iteration order is unspecified, so the ids are sent in no fixed order.
			Iterator<Map.Entry<Integer, String>> its = mSelectIds.entrySet().iterator();
			while (its.hasNext()) {
				Map.Entry<Integer, String> entry = its.next();
				sbId.append(entry.getValue());
				sbId.append(",");
			}

			String ids = sbId.toString();
			// For example, selected ids a and c give "a,c," and then "a,c".
			ids = ids.substring(0, ids.length() - 1);
			List<BasicNameValuePair> requestBody = new ArrayList<BasicNameValuePair>();
			requestBody.add(new BasicNameValuePair("favo_id_list", ids));
			requestHttpService(AppConstants.Favor_Domain, true, AppConstants.DEL_FAVO, requestBody, Request_edit_favo);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode, taps act only through the checkboxes.
		if (mIsEdit)
			return;

		if (position < mFavoLists.size())
			startVideoPlayActivity(position);
	}

	private void startVideoPlayActivity(int index) {
		// Converts the favourite to a VideoEntity and opens NFVideoPlayer with a flag marking that
		// it was opened from favourites.
		VideoEntity entity = new VideoEntity().getVideoEntity(mFavoLists.get(index));
		Intent intent = new Intent();
		intent.setClass(mContext, NFVideoPlayer.class);
		intent.putExtra("video_entity", entity);
		intent.putExtra("from_favo", true);
		startActivity(intent);
	}

	private class FavoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFavoLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavoLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows are addressed by index throughout.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(FavoListActivity.this).inflate(R.layout.item_favo, null);
				holder.chk = (CheckBox) convertView.findViewById(R.id.chk_favo);
				holder.image = (ImageView) convertView.findViewById(R.id.img_favo);

				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_favo_title);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_favo_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (AppApplication.useCustomTypeFace()) {
				holder.tv_title.setTypeface(AppApplication.TYPE_FACE);
				holder.tv_time.setTypeface(AppApplication.TYPE_FACE);
			}

			// Captured as final so the checkbox listener below records the id of the row this bind
			// shows.
			final FavoEntity entity = mFavoLists.get(position);
			mImageLoader.displayImage(entity.getShare_pic(), holder.image, mOptions);

			holder.tv_title.setText(entity.getTitle());
			holder.tv_time.setText(entity.getFavor_time());

			// detach the recycled row's listener so setChecked does not touch another position
			holder.chk.setOnCheckedChangeListener(null);
			if (mIsEdit) {
				holder.chk.setVisibility(View.VISIBLE);
				if (mSelectIds.containsKey(position))
					holder.chk.setChecked(true);
				else
					holder.chk.setChecked(false);
			} else {
				holder.chk.setVisibility(View.GONE);
			}

			// The listener closes over this bind's position and entity, so a recycled row updates
			// the selection of the row it now shows; the containsKey checks make repeated events
			// harmless.
			holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!mSelectIds.containsKey(position))
							mSelectIds.put(position, entity.getFavo_id());
					} else {
						if (mSelectIds.containsKey(position))
							mSelectIds.remove(position);
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private CheckBox chk;
			private ImageView image;
			private TextView tv_title;
			private TextView tv_time;
		}
	}

}
