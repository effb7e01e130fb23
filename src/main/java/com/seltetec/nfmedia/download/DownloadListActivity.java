/*
 * Shows the user's downloads in two tabs, one for unfinished downloads and one for finished ones,
 * backed by two cursors from the same DownloadManager; one of them is the current cursor that the
 * list adapter and every action read. Column indexes are read once in onCreate and reused on both
 * cursors and on short-lived query cursors. Item clicks open finished videos in the player, while
 * toolbar and footer buttons toggle edit mode, select, delete and pause or resume downloads.
 * Deletions also send a broadcast carrying the removed download ids and their video ids. Observers
 * registered between onResume and onPause keep the selection, the empty view and the control
 * footer in step with provider changes.
 */
package com.seltetec.nfmedia.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mozillaonline.providers.DownloadManager;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.base.BaseNetActivity;
import com.seltetec.nfmedia.model.VideoEntity;
import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.ui.VideoPlayerActivity;
import com.seltetec.nfmedia.widget.SlideListView;
import com.seltetec.nfmedia.widget.SlideView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 下载列表<br>
 */
@SuppressLint("InflateParams")
public class DownloadListActivity extends BaseNetActivity implements
		AdapterView.OnItemClickListener, DownloadItem.DownloadSelectListener, View.OnClickListener,
		DownloadAdapter.IControlDownload, SlideView.OnSlideListener {

	private DownloadManager mDownloadManager;
	/**
	 * Created only when the loading cursor is non-null; on a tab switch it is handed the other
	 * cursor, not rebuilt.
	 */
	private DownloadAdapter mDateAdapter;
	private MyContentObserver mContentObserver = new MyContentObserver();
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
	private ViewGroup mControlMenuView;
	private ViewGroup mEditMenuView;
	private Button mSelectAllButton;// 全选
	private Button mDeleteAll;// 删除全部
	private Button mStartAll;// 全部下载
	private Button mPauseAll;// 全部暂停
	private View mEmptyView;
	/**
	 * Ids of rows ticked in edit mode; the adapter reads it through isDownloadSelected, and it is
	 * saved across recreation under "selection".
	 */
	private Set<Long> mSelectedIds = new HashSet<Long>();
	/**
	 * True while the toolbar is in edit mode; the footer control menu is hidden and item sliding
	 * is disabled during it.
	 */
	boolean editFlag = false;
	/**
	 * Tracks whether the select-all button last selected everything, so the next press clears
	 * instead.
	 */
	boolean selectFlag = false;
	private Dialog mShareDialog = null;

	private int mStatusColumnId;
	private int mLocalUriColumnId;
	private int mVideoUrlColumnId;
	private int mIdColumnId;

	private int mVideoShareUrlColumnId;
	private int mVideoThumbUrlColumnId;
	private int mVideoIdColumnId;
	private int mVideoTitleColumnId;
	private long mShareDownLoadId;

	private int mShareTitleId;
	private int mShareThumbId;
	private int mIsVideoPortrait;
	private int mDescId;

	private int mFavoProgram;
	private int mFavoOffset;
	private int mFavoSignalNo;
	private int mDownloadFrom;
	/**
	 * Scratch list reused by the start-all and pause-all buttons; it is cleared at the start of
	 * each press.
	 */
	private ArrayList<Long> mStartPauseList = new ArrayList<Long>();
	private SlideListView mDataListView;
	/**
	 * The one item currently slid open, so that opening another item can close it first.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private int mVideoID;

	private TextView tv_loading, tv_loaded;
	/**
	 * True while the unfinished tab is shown; it selects which cursor becomes current.
	 */
	private boolean mShowLoading = true;// 是否显示正在加载的
	private Cursor mLoadedDataCursor;// 加载完成
	private Cursor mLoadingDataCursor;// 加载中
	/**
	 * Always one of the two cursors above; it starts on the unfinished list.
	 */
	private Cursor mCurrentDataCursor;// 当前

	private View mDialogView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		editFlag = false;
		// Access to all downloads is enabled so both queries return rows this app did not create
		// itself.
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		// every status except successful (pending, running, paused, failed)
		int statusFlags = 23;
		DownloadManager.Query query = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true)
				.setFilterByStatus(statusFlags);

		DownloadManager.Query allQuery;
		// successful downloads only
		int allStatus = 8;
		allQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true)
				.setFilterByStatus(allStatus);
		mLoadedDataCursor = mDownloadManager.query(allQuery);
		mLoadingDataCursor = mDownloadManager.query(query);
		startManagingCursor(mLoadedDataCursor);
		startManagingCursor(mLoadingDataCursor);
		mCurrentDataCursor = mLoadingDataCursor;
		// Must run before the column lookup below, because mDataListView is only assigned inside
		// setupViews.
		setupViews();

		if (mCurrentDataCursor != null) {
			// Indexes come from the unfinished cursor but are also used on the finished cursor and
			// on the cursors built in getVideoIDs and getVideoID, so every query must return the
			// same column layout; getColumnIndexOrThrow fails fast if a column is absent.
			mStatusColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("status");
			mIdColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("_id");
			mLocalUriColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("local_uri");
			// Reads the same column as mVideoIdColumnId; this copy is the one used by the video id
			// lookups.
			mVideoID = mCurrentDataCursor
					.getColumnIndexOrThrow("video_id");
			mVideoShareUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("share_link");
			mVideoThumbUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("video_thumb_uri");
			mVideoIdColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("video_id");
			mVideoTitleColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("title");
			mVideoUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("uri");
			mShareTitleId = mCurrentDataCursor
					.getColumnIndexOrThrow("share_title");
			mShareThumbId = mCurrentDataCursor
					.getColumnIndexOrThrow("share_thumb");
			mIsVideoPortrait = mCurrentDataCursor
					.getColumnIndexOrThrow("is_portrait");
			mFavoProgram = mCurrentDataCursor
					.getColumnIndexOrThrow("favo_program");
			mFavoOffset = mCurrentDataCursor
					.getColumnIndexOrThrow("favo_offset");
			mFavoSignalNo = mCurrentDataCursor
					.getColumnIndexOrThrow("favo_signal_no");
			mDownloadFrom = mCurrentDataCursor
					.getColumnIndexOrThrow("download_from");
			mDescId = mCurrentDataCursor
					.getColumnIndexOrThrow("description");
			mDateAdapter = new DownloadAdapter(mContext, mCurrentDataCursor,
					this, this, this, this);
			mDataListView.setAdapter(mDateAdapter);
		}
		mDataListView.setOnItemClickListener(this);

		chooseListToShow();
		showOrHideControlMenu();
	}

	@Override
	protected void onDestroy() {
		// Both cursors are closed, not just the current one, since each stays open for the
		// activity's whole life.
		closeCursor(mLoadedDataCursor);
		closeCursor(mLoadingDataCursor);
		super.onDestroy();
	}

	/**
	 * Skips null or already closed cursors and logs any exception rather than letting it abort
	 * onDestroy.
	 */
	private void closeCursor(Cursor mCurrentDataCursor) {
		try {
			if (mCurrentDataCursor != null && !mCurrentDataCursor.isClosed()) {
				mCurrentDataCursor.close();
			}
		} catch (Exception e) {
			LogUtil.e("closeCursor->" + e);
		}
	}

	private void setupViews() {
		setContentView(R.layout.activity_download_list);
		showBackBtn();
		setTitle("我的下载");
		mToolbarRightTxt.setText("编辑");
		mToolbarRightTxt.setVisibility(View.VISIBLE);
		// Toggles edit mode: entering shows the edit footer and disables sliding only when the
		// current list has rows; leaving hides the footer, clears the selection and re-enables
		// sliding.
		mToolbarRightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editFlag = !editFlag;
				showOrHideControlMenu();
				if (editFlag) {
					mToolbarRightTxt.setText("完成");
					int count = mCurrentDataCursor.getCount();
					if (count > 0) {
						boolean isVisible = false;
						// The visibility check keeps the appear animation from replaying when the
						// footer is already shown.
						if (mEditMenuView.getVisibility() == View.VISIBLE) {
							isVisible = true;
						}
						if (!isVisible) {
							mEditMenuView.setVisibility(View.VISIBLE);
							mEditMenuView.startAnimation(AnimationUtils
									.loadAnimation(mContext,
											R.anim.footer_appear));
						}
						mDateAdapter.enableSlide(false);
						mDateAdapter.notifyDataSetChanged();
					}
				} else { // 完成
					mToolbarRightTxt.setText("编辑");
					int count = mCurrentDataCursor.getCount();
					if (count > 0) {
						boolean isVisible = false;
						if (mEditMenuView.getVisibility() == View.VISIBLE) {
							isVisible = true;
						}
						if (isVisible) {
							mEditMenuView.setVisibility(View.GONE);
							mEditMenuView.startAnimation(AnimationUtils
									.loadAnimation(mContext,
											R.anim.footer_disappear));
							mSelectedIds.clear();
						}
					}
					mSelectAllButton.setText("选择全部");
					mSelectedIds.clear();
					selectFlag = false;
					mDateAdapter.enableSlide(true);
					mDateAdapter.notifyDataSetChanged();
				}
			}
		});

		mDataListView = (SlideListView) findViewById(R.id.lv_data);

		mControlMenuView = (ViewGroup) findViewById(R.id.control_menu);
		mEditMenuView = (ViewGroup) findViewById(R.id.edit_menu);
		mEmptyView = findViewById(R.id.layout_empty);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loaded = (TextView) findViewById(R.id.tv_loaded);

		mSelectAllButton = (Button) findViewById(R.id.select_all);
		mDeleteAll = (Button) findViewById(R.id.delete_all);

		mStartAll = (Button) findViewById(R.id.control_all_start);
		mPauseAll = (Button) findViewById(R.id.control_all_pause);

		mSelectAllButton.setText("全选");
		mDeleteAll.setText("删除");
		mStartAll.setText("全部下载");
		mPauseAll.setText("全部暂停");

		tv_loaded.setOnClickListener(this);
		tv_loading.setOnClickListener(this);
		mSelectAllButton.setOnClickListener(this);
		mDeleteAll.setOnClickListener(this);
		mStartAll.setOnClickListener(this);
		mPauseAll.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLoadedDataCursor != null) {
			// Both cursors get the observers, so a change seen through either one updates the
			// selection, the empty view and the footer.
			mLoadedDataCursor.registerContentObserver(mContentObserver);
			mLoadedDataCursor.registerDataSetObserver(mDataSetObserver);
		}
		if (mLoadingDataCursor != null) {
			mLoadingDataCursor.registerContentObserver(mContentObserver);
			mLoadingDataCursor.registerDataSetObserver(mDataSetObserver);
		}
		// Requeries only the current cursor, then recomputes the footer and empty view.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume so the observers are not called while the activity is in the
		// background.
		if (mLoadedDataCursor != null) {
			mLoadedDataCursor.unregisterContentObserver(mContentObserver);
			mLoadedDataCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		if (mLoadingDataCursor != null) {
			mLoadingDataCursor.unregisterContentObserver(mContentObserver);
			mLoadingDataCursor.unregisterDataSetObserver(mDataSetObserver);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLongArray("selection", getSelectionAsArray());
	}

	/**
	 * Copies the selection into an array for the saved state; the set's iteration order decides
	 * the element order.
	 */
	private long[] getSelectionAsArray() {
		long[] result = new long[mSelectedIds.size()];
		Iterator<Long> iterator = mSelectedIds.iterator();

		for (int i = 0; i < result.length; i++) {
			result[i] = iterator.next();
		}

		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSelectedIds.clear();
		// Restores the ids saved by onSaveInstanceState, then re-evaluates the empty view for the
		// current cursor.
		for (long downloadId : savedInstanceState.getLongArray("selection")) {
			mSelectedIds.add(downloadId);
		}
		chooseListToShow();
	}

	/**
	 * The cursor must already sit on the clicked row. Clicks are ignored while the item is still
	 * scrolling or left slid open, and only successful rows act.
	 */
	private void handleItemClick(Cursor mCurrentDataCursor, View view) {
		// handle click event
		if (view instanceof SlideView) {
			SlideView slideView = (SlideView) view;
			if (slideView.getScroller() == null || slideView.getScroller().isFinished()) {
				// ignore clicks while the item is slid open
				if (slideView.getSlideStatus() != 0) {
					return;
				}

				switch (mCurrentDataCursor.getInt(mStatusColumnId)) {
				case 8: // successful
					String filePath = mCurrentDataCursor
							.getString(mLocalUriColumnId);
					String url = mCurrentDataCursor
							.getString(mVideoShareUrlColumnId);
					String title = mCurrentDataCursor
							.getString(mVideoTitleColumnId);
					String videoId = mCurrentDataCursor
							.getString(mVideoIdColumnId);
					String videoThumb = mCurrentDataCursor
							.getString(mVideoThumbUrlColumnId);
					String videoUrl = mCurrentDataCursor
							.getString(mVideoUrlColumnId);
					String shareTitle = mCurrentDataCursor
							.getString(mShareTitleId);
					String shareThumb = mCurrentDataCursor
							.getString(mShareThumbId);
					String isVideoPortrait = mCurrentDataCursor
							.getString(mIsVideoPortrait);
					String desc = mCurrentDataCursor.getString(mDescId);
					String favoProgram = mCurrentDataCursor
							.getString(mFavoProgram);
					String favoOffset = mCurrentDataCursor
							.getString(mFavoOffset);
					String favoSignalNo = mCurrentDataCursor
							.getString(mFavoSignalNo);
					String downloadFrom = mCurrentDataCursor
							.getString(mDownloadFrom);
					// The path is rebuilt from the app's download directory and the last segment
					// of local_uri; substring keeps the leading slash, so "/x/a.mp4" gives dir +
					// separator + "/a.mp4".
					filePath = (AppApplication.getmVideoDownloadDir()
							+ File.separator + filePath
							.substring(filePath.lastIndexOf("/")));
					// A missing file removes the stale row and tells the user to download the
					// video again, instead of opening the player.
					if (!new File(filePath).exists()) {
						deleteDownload(mCurrentDataCursor.getLong(mIdColumnId));
						Toast.makeText(this, "本地不存在该视频,请重新下载!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					VideoEntity entity = new VideoEntity();
					entity.local_path = filePath;
					entity.videoUrl = videoUrl;
					// 分享内容
					entity.share_title = shareTitle;
					entity.share_desc = desc;
					entity.share_thumb = shareThumb;
					entity.download_image_url = videoThumb;
					entity.download_title = title;
					entity.share_link = url;

					entity.show = true;
					entity.canShare = true;
					entity.isPortrait = "1".equals(isVideoPortrait);
					entity.favoProgram = favoProgram;
					entity.favoOffset = favoOffset;
					entity.signal_no = favoSignalNo;
					entity.downloadFrom = downloadFrom;
					entity.videoThumb = videoThumb;
					entity.videoId = videoId;
					Intent intent = new Intent(mContext,
							VideoPlayerActivity.class);
					intent.putExtra("video_entity", entity);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions the shared cursor on the clicked row, because handleItemClick reads columns
		// without moving it.
		mCurrentDataCursor.moveToPosition(position);
		handleItemClick(mCurrentDataCursor, view);
	}

	@Override
	public void onDownloadSelectionChanged(long downloadId, boolean isChecked) {
		if (isChecked) {
			mSelectedIds.add(downloadId);
		} else {
			mSelectedIds.remove(downloadId);
		}
	}

	/**
	 * In edit mode the control menu is always hidden; otherwise it is shown when at least one row
	 * in the current list has not succeeded, and the animation only runs when visibility actually
	 * changes.
	 */
	private void showOrHideControlMenu() {
		if (editFlag) {
			mControlMenuView.setVisibility(View.GONE);
		} else {
			boolean visible = false;
			if (mCurrentDataCursor != null && mCurrentDataCursor.getCount() > 0) {
				// This scan moves the shared current cursor, so callers must not rely on its
				// position afterwards.
				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					// any download that has not succeeded yet
					if (mCurrentDataCursor.getLong(mStatusColumnId) != 8L) {
						visible = true;
						break;
					} else {
						mCurrentDataCursor.moveToNext();
					}
				}
			}
			boolean isVisibility = false;
			if (mControlMenuView.getVisibility() == View.VISIBLE) {
				isVisibility = true;
			}
			if (visible) {
				if (!isVisibility) {
					mControlMenuView.setVisibility(View.VISIBLE);
					mControlMenuView.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.footer_appear));
				}
			} else {
				if (!visible && isVisibility) {
					mControlMenuView.setVisibility(View.GONE);
					mControlMenuView.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.footer_disappear));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loading:
		case R.id.tv_loaded:
			// Pressing the tab that is already active returns early; otherwise the colours swap,
			// the adapter gets the other cursor, and refresh requeries it.
			if (v.getId() == R.id.tv_loaded) {
				if (!mShowLoading) {
					return;
				}
				mShowLoading = false;
				tv_loaded.setBackgroundColor(getResources()
						.getColor(R.color.red));
				tv_loading.setBackgroundColor(getResources().getColor(
						R.color.red_dark));
				mCurrentDataCursor = mLoadedDataCursor;
			} else {
				if (mShowLoading) {
					return;
				}
				mShowLoading = true;
				tv_loaded.setBackgroundColor(getResources().getColor(
						R.color.red_dark));
				tv_loading.setBackgroundColor(getResources().getColor(
						R.color.red));
				mCurrentDataCursor = mLoadingDataCursor;
			}
			mDateAdapter.setCursor(mCurrentDataCursor);
			refresh();
			break;
		case R.id.select_all:
			if (selectFlag) {
				mSelectAllButton.setText("全选");
				mSelectedIds.clear();
				mDateAdapter.notifyDataSetChanged();
			} else {
				mSelectAllButton.setText("取消全选");
				Set<Long> mtmpSelectedId = new HashSet<Long>();
				mSelectedIds.clear();
				// Collects every _id in the current cursor, so select-all covers only the tab
				// being shown.
				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					int mIdColumnId = mCurrentDataCursor
							.getColumnIndexOrThrow("_id");
					long downloadId = mCurrentDataCursor.getLong(mIdColumnId);
					mtmpSelectedId.add(downloadId);
					mCurrentDataCursor.moveToNext();
				}
				mSelectedIds.addAll(mtmpSelectedId);
				mDateAdapter.notifyDataSetChanged();
			}
			selectFlag = !selectFlag;
			break;
		case R.id.delete_all:
			// Deletion broadcasts carry "delete_ids" (download ids) and "delete_task_ids" (video
			// ids); nothing happens when the selection is empty.
			Intent i = new Intent("com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
			if (mSelectedIds.size() != 0) {
				long[] download_ids = new long[mSelectedIds.size()];
				int k = 0;
				for (Long downloadid : mSelectedIds) {
					download_ids[k] = downloadid;
					k++;
				}
				i.putExtra("delete_ids", download_ids);
				// Selecting every row of the current list also hides the edit footer, because the
				// list will be empty afterwards.
				if (mSelectedIds.size() == mCurrentDataCursor.getCount()) {
					// Video ids must be fetched before deleteDownload runs, because the lookup
					// queries the very rows being deleted.
					String[] video_ids = getVideoIDs();
					for (long downloadId : mSelectedIds) {
						deleteDownload(downloadId);
					}
					i.putExtra("delete_task_ids", video_ids);
					sendBroadcast(i);
					mSelectedIds.clear();
					mEditMenuView.setVisibility(View.GONE);
					mEditMenuView.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.footer_disappear));
				} else {
					String[] video_ids = getVideoIDs();
					for (long downloadId : mSelectedIds) {
						deleteDownload(downloadId);
					}
					i.putExtra("delete_task_ids", video_ids);
					sendBroadcast(i);
					mSelectedIds.clear();
				}
			}
			break;
		case R.id.control_all_start:
			mStartPauseList.clear();
			if (mCurrentDataCursor != null && mCurrentDataCursor.getCount() > 0) {
				mCurrentDataCursor.moveToFirst();
				// Collects paused rows (status 4) in the current list and resumes them in one
				// batched call; an empty result sends nothing.
				while (!mCurrentDataCursor.isAfterLast()) {
					// paused
					if (mCurrentDataCursor.getLong(mStatusColumnId) == 4L) {
						mStartPauseList.add(mCurrentDataCursor
								.getLong(mIdColumnId));
					}
					mCurrentDataCursor.moveToNext();
				}
				if (mStartPauseList.size() > 0) {
					long[] ids = new long[mStartPauseList.size()];
					for (int j = 0; j < mStartPauseList.size(); j++) {
						ids[j] = mStartPauseList.get(j);
					}
					mDownloadManager.resumeDownload(ids);
				}
			}
			break;
		case R.id.control_all_pause:
			mStartPauseList.clear();
			if (mCurrentDataCursor != null && mCurrentDataCursor.getCount() > 0) {
				mCurrentDataCursor.moveToFirst();
				// Same as start-all but collects running rows (status 2) and pauses them.
				while (!mCurrentDataCursor.isAfterLast()) {
					// running
					if (mCurrentDataCursor.getLong(mStatusColumnId) == 2L) {
						mStartPauseList.add(mCurrentDataCursor
								.getLong(mIdColumnId));
					}
					mCurrentDataCursor.moveToNext();
				}
				if (mStartPauseList.size() > 0) {
					long[] ids = new long[mStartPauseList.size()];
					for (int j = 0; j < mStartPauseList.size(); j++) {
						ids[j] = mStartPauseList.get(j);
					}
					mDownloadManager.pauseDownload(ids);
				}
			}
			break;
		case R.id.layout_delete:
			// Handles the delete button inside a slid-open row; the row is closed, then its
			// download id is read from the visible child.
			Intent view_i = new Intent(
					"com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
			int pos = mDataListView.getPositionForView(v);
			if (pos != AdapterView.INVALID_POSITION) {
				mDataListView.shrinkListItem(pos);
				// getChildAt takes an index among visible children, hence the subtraction of the
				// first visible position: position 7 with 5 first visible gives child 2.
				SlideView slide = (SlideView) mDataListView.getChildAt(pos
						- mDataListView.getFirstVisiblePosition());
				DownloadItem downloadItem = (DownloadItem) slide
						.getContentView();
				long downloadId = downloadItem.getDownloadId();
				// The video id is looked up before deleteDownload, while the row still exists.
				view_i.putExtra("delete_task_ids",
						new String[] { getVideoID(downloadId) });
				view_i.putExtra("delete_ids",
						new long[] { downloadId });
				deleteDownload(downloadId);
				sendBroadcast(view_i);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Queries the selected ids and returns their video_id values in cursor order, not selection
	 * order; the array length equals the number of rows actually found.
	 */
	private String[] getVideoIDs() {
		long[] task_ids = new long[mSelectedIds.size()];
		int k = 0;
		for (Long downloadid : mSelectedIds) {
			task_ids[k] = downloadid;
			k++;
		}
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(task_ids);
		Cursor cursor = mDownloadManager.query(query);
		String[] video_ids = new String[cursor.getCount()];
		int j = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			video_ids[j] = cursor.getString(mVideoID);
			j++;
			cursor.moveToNext();
		}
		cursor.close();
		return video_ids;
	}

	/**
	 * Expects the id to match an existing row and returns the first row's video_id.
	 */
	private String getVideoID(long task_id) {
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(task_id);
		Cursor mCurrentDataCursor = mDownloadManager.query(query);
		String[] video_ids = new String[mCurrentDataCursor.getCount()];
		int j = 0;
		mCurrentDataCursor.moveToFirst();
		while (!mCurrentDataCursor.isAfterLast()) {
			video_ids[j] = mCurrentDataCursor.getString(mVideoID);
			j++;
			mCurrentDataCursor.moveToNext();
		}
		mCurrentDataCursor.close();
		return video_ids[0];
	}

	/**
	 * requery is called directly because the cursors are not loader managed; the data set observer
	 * also fires on it.
	 */
	private void refresh() {
		mCurrentDataCursor.requery();
		showOrHideControlMenu();
		chooseListToShow();
	}

	/**
	 * moveToDownload searches only the current cursor, leaving it on the matching row; a row not
	 * found there falls through to remove.
	 */
	private void deleteDownload(long downloadId) {
		if (moveToDownload(downloadId)) {
			int status = mCurrentDataCursor.getInt(mStatusColumnId);
			// successful (8) or failed (16)
			boolean isComplete = status == 8
					|| status == 16;
			String localUriString = mCurrentDataCursor
					.getString(mLocalUriColumnId);
			// Successful or failed rows whose file sits under external storage are only marked
			// deleted; every other case is removed outright.
			if (isComplete && localUriString != null) {
				String path = Uri.parse(localUriString).getPath();
				if (path.startsWith(Environment.getExternalStorageDirectory()
						.getPath())) {
					// finished downloads on external storage are only marked as deleted
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}
		}
		// handle all other cases
		mDownloadManager.remove(downloadId);
	}

	@Override
	public boolean isDownloadSelected(long downloadId) {
		return mSelectedIds.contains(downloadId);
	}

	/**
	 * The Handler is created on the thread that builds the activity, so onChange runs there.
	 */
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			handleDownloadsChanged();
		}
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			chooseListToShow();
			showOrHideControlMenu();
		}
	}

	private void handleDownloadsChanged() {
		checkSelectionForDeletedEntries();
	}

	/**
	 * Keeps only those selected ids that are still present in the current cursor, dropping any
	 * whose rows have gone; ids from the other tab are dropped too.
	 */
	private void checkSelectionForDeletedEntries() {
		Set<Long> idsDeleted = new HashSet<Long>();
		mCurrentDataCursor.moveToFirst();
		while (!mCurrentDataCursor.isAfterLast()) {
			idsDeleted.add(mCurrentDataCursor.getLong(mIdColumnId));
			mCurrentDataCursor.moveToNext();
		}

		Iterator<Long> iterator = mSelectedIds.iterator();
		while (iterator.hasNext()) {
			if (!idsDeleted.contains(iterator.next())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns with the cursor on the matching row when found; otherwise the cursor is left after
	 * the last row.
	 */
	private boolean moveToDownload(long downloadId) {
		mCurrentDataCursor.moveToFirst();
		boolean isDownloadFound = false;
		while (!mCurrentDataCursor.isAfterLast()) {
			if (mCurrentDataCursor.getLong(mIdColumnId) == downloadId) {
				isDownloadFound = true;
				break;
			}
			mCurrentDataCursor.moveToNext();
		}
		return isDownloadFound;
	}

	@Override
	public void pauseDownload(long id, ImageView iv, Cursor cursor) {
		// The column index looked up here is not used; the icon changes only when the manager
		// reports that the pause succeeded.
		cursor.getColumnIndexOrThrow("status");
		if (mDownloadManager.pauseDownload(id)) {
			iv.setImageResource(R.drawable.ic_btn_down_loading);
		}
	}

	@Override
	public void resumeDownload(long id, ImageView iv, Cursor cursor) {
		// The icon is changed only when the manager accepts the resume.
		if (mDownloadManager.resumeDownload(id)) {
			iv.setImageResource(R.drawable.ic_btn_down_pause);
		}
	}

	@Override
	public void restartDownload(long id, ImageView iv, Cursor cursor) {
		// The icon is changed only when the manager accepts the restart.
		if (mDownloadManager.restartDownload(id)) {
			iv.setImageResource(R.drawable.ic_btn_down_pause);
		}
	}

	/**
	 * Keeps at most one item open: any earlier open item is shrunk before the new status is
	 * recorded, and the status is always stored on the last opened view.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: item slid open
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
		if (mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.setSlideStatus(status);
		}
	}

	/**
	 * Answers the adapter's callback with the edit mode flag.
	 */
	@Override
	public boolean isDownloadVisibility() {
		return editFlag;
	}

	/**
	 * A null or empty current cursor shows the empty view in place of the list.
	 */
	private void chooseListToShow() {
		if (mCurrentDataCursor == null || mCurrentDataCursor.getCount() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			mDataListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mDataListView.setVisibility(View.VISIBLE);
		}
	}

}
