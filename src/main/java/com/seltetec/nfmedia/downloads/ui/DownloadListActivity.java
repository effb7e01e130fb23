/*
 * Lists the app's downloads under two tabs: one cursor holds unfinished downloads (failed,
 * running, paused or pending) and another holds successful ones. mCurrentDataCursor points at the
 * active tab's cursor, and most methods read it or move its position, so no caller may assume the
 * cursor stays where it left it. Clicking a finished row either opens a player activity with a
 * VideoEntity or drops the record when the file is missing. An edit mode swaps the start/pause
 * footer for a select/delete footer and tracks chosen ids in mSelectedIds. Deletions are broadcast
 * with both the download ids and their video ids.
 */
package com.seltetec.nfmedia.downloads.ui;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mozillaonline.providers.DownloadManager;
import com.mozillaonline.providers.downloads.ui.DownloadItem;
import com.mozillaonline.providers.downloads.ui.DownloadItem.DownloadSelectListener;
import com.mozillaonline.providers.downloads.ui.SlideView;
import com.mozillaonline.providers.downloads.ui.SlideView.OnSlideListener;
import com.seltetec.common.net.ErrorCode;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.downloads.ui.DownloadAdapter.IControlDownload;
import com.seltetec.nfmedia.models.VideoEntity;
import com.seltetec.nfmedia.share.ShareActivity;
import com.seltetec.nfmedia.ui.NFVideoPlayer;
import com.seltetec.nfmedia.ui.VideoPlayActivity;
import com.seltetec.nfmedia.ui.VideoPlayLandActivity;
import com.seltetec.nfmedia.widgets.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The share sheet in setupShareView is inflated with a null parent, which this annotation keeps
 * lint from flagging.
 */
@SuppressLint("InflateParams")
public class DownloadListActivity extends ShareActivity implements
		OnItemClickListener, DownloadSelectListener, OnClickListener,
		IControlDownload, OnSlideListener {

	/**
	 * Registered on both cursors in onResume and removed in onPause; it prunes the selection when
	 * the underlying downloads change.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	/**
	 * Registered on both cursors alongside the content observer; on each data set change it
	 * refreshes the empty view and the control footer.
	 */
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	private ViewGroup mControlMenuView;

	private View mEmptyView;

	/**
	 * Always one of the two cursors below; the tab handlers in onClick reassign it and hand it to
	 * the adapter.
	 */
	private Cursor mCurrentDataCursor;
	/**
	 * Unfinished downloads, queried with the combined non-success status mask built in onCreate.
	 */
	private Cursor mLoadingDataCursor;
	private Cursor mLoadedDataCursor;

	/**
	 * Column indices are read once from the loading cursor and then used on the loaded cursor and
	 * on ad hoc queries too, which relies on every DownloadManager query returning the same column
	 * layout.
	 */
	private int mIdColumnId;
	private int mStatusColumnId;
	private int mLocalUriColumnId;
	private int mVideoShareUrlColumnId;
	private int mVideoThumbUrlColumnId;
	private int mVideoIdColumnId;
	private int mVideoTitleColumnId;
	private int mVideoUrlColumnId;
	private int mShareTitleId;
	private int mShareThumbId;
	private int mIsVideoPortrait;
	private int mFavoProgram;
	private int mFavoOffset;
	private int mFavoSignalNo;
	private int mDownloadFrom;
	private int mDescId;
	private int mVideoID;

	private ListView mDataListView;

	private DownloadAdapter mDateAdapter;

	private DownloadManager mDownloadManager;

	/**
	 * Download ids ticked in edit mode; saved as a long array in onSaveInstanceState and restored
	 * in onRestoreInstanceState.
	 */
	private Set<Long> mSelectedIds = new HashSet<Long>();

	/**
	 * True while edit mode is on; showOrHideControlMenu hides the control footer whenever it is
	 * set, and isDownloadVisibility reports it to the adapter.
	 */
	boolean editFlag = false;

	private TextView tv_loading;
	private TextView tv_loaded;

	private Button mSelectAllButton;
	private Button mDeleteAll;
	private Button mStartAll;
	private Button mPauseAll;

	private View mDialogView;

	/**
	 * Toggled by the select-all button so each press alternates between selecting every row and
	 * clearing the selection.
	 */
	boolean selectFlag = false;

	private Dialog mShareDialog = null;

	/**
	 * Scratch list refilled on every start-all or pause-all press; it is cleared before each scan.
	 */
	private ArrayList<Long> mStartPauseList = new ArrayList<Long>();

	private ViewGroup mEditMenuView;

	/**
	 * Markup prefixes handed to setTextAndDrawable for the footer buttons; the select-all prefix
	 * has its label appended at runtime so the text can switch between its two states.
	 */
	private String strSelectAll = "<img src=\"2130837655\" /> ";
	private String strDelete = "<img src=\"2130837627\" /> 删除";
	private String strDownAll = "<img src=\"2130837603\" /> 全部下载";
	private String strPauseAll = "<img src=\"2130837607\" /> 全部暂停";

	/**
	 * True while the unfinished tab is showing; a click on the tab already showing returns early
	 * in onClick.
	 */
	private boolean mShowLoading = true;
	/**
	 * Id of the row whose share button was pressed last; getShareItem looks it up when a share
	 * target is tapped.
	 */
	private long mShareDownLoadId;

	@Override
	public void onCreate(Bundle icicle) {
		// Clears edit mode on every creation; a recreated activity then starts outside edit mode
		// even if a selection is restored.
		super.onCreate(icicle);
		editFlag = false;
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		// The status constants are combined with bitwise OR into one mask, so the loading query
		// matches rows in any of the four states.
		int statusNotSuccess = DownloadManager.STATUS_FAILED
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING;

		DownloadManager.Query loadingQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(
						statusNotSuccess);
		DownloadManager.Query loadedQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(
						DownloadManager.STATUS_SUCCESSFUL);
		mLoadedDataCursor = mDownloadManager.query(loadedQuery);
		mLoadingDataCursor = mDownloadManager.query(loadingQuery);

		// The activity manages these cursors across its lifecycle, but onDestroy still closes them
		// explicitly through closeCursor.
		startManagingCursor(mLoadedDataCursor);
		startManagingCursor(mLoadingDataCursor);

		// The unfinished tab is the default, which matches mShowLoading starting as true.
		mCurrentDataCursor = mLoadingDataCursor;

		setupViews();

		// Indices are fetched only when the query returned a cursor; the adapter is built and
		// attached in the same branch, so a null cursor leaves the list without an adapter.
		if (mCurrentDataCursor != null) {
			mStatusColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
			mIdColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
			mLocalUriColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
			// mVideoID and mVideoIdColumnId resolve the same column; getVideoIDs and getVideoID
			// use the first, handleItemClick uses the second.
			mVideoID = mCurrentDataCursor
					.getColumnIndexOrThrow("video_id");
			mVideoShareUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("share_link");
			mVideoThumbUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("video_thumb_uri");
			mVideoIdColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow("video_id");
			mVideoTitleColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
			mVideoUrlColumnId = mCurrentDataCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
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
					.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION);
			// The activity passes itself four times, once for each listener interface the adapter
			// needs.
			mDateAdapter = new DownloadAdapter(mContext, mCurrentDataCursor,
					this, this, this, this);
			mDataListView.setAdapter(mDateAdapter);
		}

		mDataListView.setOnItemClickListener(this);
		// Sets the empty view and the footer from the initial cursor contents before the first
		// onResume refresh.
		chooseListToShow();
		showOrHideControlMenu();
	}

	@Override
	protected void onDestroy() {
		closeCursor(mLoadedDataCursor);
		closeCursor(mLoadingDataCursor);
		super.onDestroy();
	}

	/**
	 * Closing only when the cursor is non-null and still open keeps a cursor that was already
	 * closed from being closed twice.
	 */
	private void closeCursor(Cursor mCurrentDataCursor) {
		if (mCurrentDataCursor != null && !mCurrentDataCursor.isClosed()) {
			mCurrentDataCursor.close();
		}
	}

	private void setupViews() {
		setContentView(R.layout.activity_download_list);
		findViewById(R.id.layout_title_bar).setVisibility(View.VISIBLE);
		setupShareView();
		tv_title.setText("我的下载");

		ImageView btn_edit = (ImageView) findViewById(R.id.btn_edit);

		btn_edit.setVisibility(View.VISIBLE);
		// Toggles edit mode. showOrHideControlMenu runs first so the start/pause footer is gone
		// before the edit footer appears.
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editFlag = !editFlag;
				showOrHideControlMenu();

				if (editFlag) {
					// The edit footer only appears when the active tab has rows; sliding rows are
					// disabled so a swipe cannot open a row while items are being selected.
					if (mCurrentDataCursor.getCount() > 0) {
						boolean isVisible = mEditMenuView.getVisibility() == View.VISIBLE;
						if (!isVisible) {
							mEditMenuView.setVisibility(View.VISIBLE);
							mEditMenuView.startAnimation(AnimationUtils
									.loadAnimation(mContext,
											R.anim.footer_appear));
						}
						mDateAdapter.enableSlide(false);
						mDateAdapter.notifyDataSetChanged();
					}
				} else {
					// Leaving edit mode hides the footer and drops the selection only if the
					// footer was visible, but sliding is re-enabled in every case.
					if (mCurrentDataCursor.getCount() > 0) {
						boolean isVisible = mEditMenuView.getVisibility() == View.VISIBLE;
						if (isVisible) {
							mEditMenuView.setVisibility(View.GONE);
							mEditMenuView.startAnimation(AnimationUtils
									.loadAnimation(mContext,
											R.anim.footer_disappear));
							mSelectedIds.clear();
						}
					}
					mDateAdapter.enableSlide(true);
					mDateAdapter.notifyDataSetChanged();
				}

			}
		});

		mDataListView = (ListView) findViewById(R.id.lv_data);
		mControlMenuView = (ViewGroup) findViewById(R.id.control_menu);
		mEditMenuView = (ViewGroup) findViewById(R.id.edit_menu);

		mEmptyView = (View) findViewById(R.id.tv_empty);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		tv_loaded = (TextView) findViewById(R.id.tv_loaded);

		mSelectAllButton = (Button) findViewById(R.id.select_all);
		mDeleteAll = (Button) findViewById(R.id.delete_all);
		mStartAll = (Button) findViewById(R.id.control_all_start);
		mPauseAll = (Button) findViewById(R.id.control_all_pause);

		// Only the select-all label is built by concatenation, because onClick later swaps the
		// same prefix onto a different label.
		setTextAndDrawable(mSelectAllButton, strSelectAll + "选择全部");
		setTextAndDrawable(mDeleteAll, strDelete);
		setTextAndDrawable(mStartAll, strDownAll);
		setTextAndDrawable(mPauseAll, strPauseAll);

		tv_loaded.setOnClickListener(this);
		tv_loading.setOnClickListener(this);
		mSelectAllButton.setOnClickListener(this);
		mDeleteAll.setOnClickListener(this);
		mStartAll.setOnClickListener(this);
		mPauseAll.setOnClickListener(this);

		btn_back.setOnClickListener(this);
	}

	/**
	 * Builds the share sheet view once. The dialog that wraps it is created lazily in onClick the
	 * first time a row's share button is pressed.
	 */
	private void setupShareView() {
		mDialogView = (View) LayoutInflater.from(this).inflate(
				R.layout.share_sheet, null);
		ImageView cancelShare = (ImageView) mDialogView
				.findViewById(R.id.cancelShare);
		cancelShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guarded because the cancel button could be tapped before the dialog exists; the
				// other three handlers can only run from a shown dialog.
				if (mShareDialog != null)
					mShareDialog.dismiss();
			}
		});
		LinearLayout sms = (LinearLayout) mDialogView
				.findViewById(R.id.ll_message);
		sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareDialog.dismiss();
				// The share item is looked up after dismissing; if the shared row has left the
				// active cursor, getShareItem returns null and nothing is sent.
				ShareItem item = getShareItem();
				if (item != null)
					sendSms(item.title, item.url);
			}
		});
		LinearLayout wechat = (LinearLayout) mDialogView
				.findViewById(R.id.ll_wechat);
		wechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareDialog.dismiss();
				ShareItem item = getShareItem();
				if (item != null)
					sendWeChat(item.title, item.desc, item.thumb, item.url);
			}
		});
		LinearLayout sina = (LinearLayout) mDialogView
				.findViewById(R.id.ll_sina);
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareDialog.dismiss();
				ShareItem item = getShareItem();
				if (item != null)
					sendWeibo(item.thumb, item.title + item.desc + item.url);
			}
		});
	}

	/**
	 * Walks the active cursor from its first row until the id matches mShareDownLoadId, reading
	 * the share fields from that row; it returns null when no row matches, including on an empty
	 * cursor.
	 */
	private ShareItem getShareItem() {
		mCurrentDataCursor.moveToFirst();
		while (!mCurrentDataCursor.isAfterLast()) {
			if (mShareDownLoadId != mCurrentDataCursor.getLong(mIdColumnId)) {
				mCurrentDataCursor.moveToNext();
				continue;
			}
			String title = mCurrentDataCursor.getString(mShareTitleId);
			String thumb = mCurrentDataCursor.getString(mShareThumbId);
			String url = mCurrentDataCursor.getString(mVideoShareUrlColumnId);
			String desc = mCurrentDataCursor.getString(mDescId);
			ShareItem item = new ShareItem(title, desc, url, thumb);
			return item;
		}
		return null;
	}

	/**
	 * Observers are registered here and removed in onPause so each is registered at most once;
	 * registering the same observer twice on a cursor throws.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (mLoadedDataCursor != null) {
			mLoadedDataCursor.registerContentObserver(mContentObserver);
			mLoadedDataCursor.registerDataSetObserver(mDataSetObserver);
		}

		if (mLoadingDataCursor != null) {
			mLoadingDataCursor.registerContentObserver(mContentObserver);
			mLoadingDataCursor.registerDataSetObserver(mDataSetObserver);
		}

		// Requeries only the active cursor, then updates the footer and the empty view.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	 * The iterator is advanced exactly result.length times, which is the set's size, so next()
	 * never runs past the end.
	 */
	private long[] getSelectionAsArray() {
		long[] result = new long[mSelectedIds.size()];
		Iterator<Long> iterator = mSelectedIds.iterator();
		for (int i = 0; i < result.length; ++i) {
			result[i] = iterator.next();
		}
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSelectedIds.clear();
		// Replaces any selection with the saved ids; ids whose rows were deleted meanwhile are
		// pruned by checkSelectionForDeletedEntries on the next content change.
		for (long id : savedInstanceState.getLongArray("selection")) {
			mSelectedIds.add(id);
		}
		chooseListToShow();
	}

	/**
	 * The Handler is created on the thread that constructs the activity, which is the main thread,
	 * so onChange runs there and may touch the cursor and views.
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

	/**
	 * Holds the four share fields read from one cursor row; toString leaves out desc.
	 */
	private class ShareItem {
		String title;
		String desc;
		String url;
		String thumb;

		public ShareItem(String title, String desc, String url, String thumb) {
			super();
			this.title = title;
			this.url = url;
			this.thumb = thumb;
			this.desc = desc;
		}

		@Override
		public String toString() {
			return "ShareItem [title=" + title + ", url=" + url + ", thumb="
					+ thumb + "]";
		}
	}

	/**
	 * The single row currently slid fully open; onSlide shrinks it when a different row starts
	 * sliding, so only one row stays open.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * Ignores the click while the row's scroller is still animating or its slide status is
	 * non-zero, so a tap that ends a swipe does not also open the video. Only successful downloads
	 * react; any other status falls out of the switch.
	 */
	private void handleItemClick(Cursor mCurrentDataCursor, View view) {
		if (view instanceof SlideView) {
			SlideView slideView = (SlideView) view;
			if ((slideView.getScroller() != null && !slideView.getScroller()
					.isFinished())
					|| slideView.getSlideStatus() != 0) {
				return;
			}
			int status = mCurrentDataCursor.getInt(mStatusColumnId);
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				String filePath = mCurrentDataCursor
						.getString(mLocalUriColumnId);
				String url = mCurrentDataCursor
						.getString(mVideoShareUrlColumnId);
				String title = mCurrentDataCursor.getString(mVideoTitleColumnId);
				String videoId = mCurrentDataCursor.getString(mVideoIdColumnId);
				String videoThumb = mCurrentDataCursor.getString(mVideoThumbUrlColumnId);
				String videoUrl = mCurrentDataCursor.getString(mVideoUrlColumnId);
				String shareTitle = mCurrentDataCursor.getString(mShareTitleId);
				String shareThumb = mCurrentDataCursor.getString(mShareThumbId);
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
				
				// Keeps only the last path segment of the stored local URI, including its leading
				// slash, and re-roots it under the external cache dir. For example,
				// "/x/y/clip.mp4" becomes cacheDir + "/" + "/clip.mp4"; File collapses the doubled
				// separator.
				filePath = getExternalCacheDir().getAbsolutePath() + File.separator + filePath.substring(filePath.lastIndexOf("/"));
				File picFile = new File(filePath);
				// A missing file removes the download record and tells the user to download again,
				// instead of starting a player on an absent file.
				if (!picFile.exists()) {
					deleteDownload(mCurrentDataCursor.getLong(mIdColumnId));
					Toast.makeText(this, "本地不存在该视频,请重新下载!", Toast.LENGTH_SHORT).show();
				} else {
					VideoEntity entity = new VideoEntity();
					entity.local_path = filePath;
					entity.videoUrl = videoUrl;
					entity.share_title = shareTitle;
					entity.share_desc = desc;
					entity.share_thumb = shareThumb;
					entity.download_image_url = videoThumb;
					entity.download_title = title;
					entity.share_link = url;
					entity.show = true;
					entity.canShare = true;
					// The portrait flag is stored as text, and only the exact string "1" counts as
					// portrait.
					entity.isPortrait = "1".equals(isVideoPortrait);
					entity.favoProgram = favoProgram;
					entity.favoOffset = favoOffset;
					entity.signal_no = favoSignalNo;
					entity.downloadFrom = downloadFrom;
					entity.videoThumb = videoThumb;
					entity.videoId = videoId;
					Intent intent = new Intent();
					// Rows from the "sports" source always go to NFVideoPlayer with a
					// from_download flag; the others are routed by orientation.
					if ("sports".equals(entity.downloadFrom)) {
						intent.setClass(this, NFVideoPlayer.class);
						intent.putExtra("from_download", true);
					} else{
						if (entity.isPortrait) 
							intent.setClass(this, VideoPlayActivity.class);
						else 
							intent.setClass(this, VideoPlayLandActivity.class);
					}
					intent.putExtra("video_entity", entity);
					startActivity(intent);
				}
				break;
			}
		}
	}

	/**
	 * Called whenever the user clicks on an item in the list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Moves the shared cursor to the clicked position before handleItemClick reads its
		// columns; the position is used as a cursor row index directly.
		mCurrentDataCursor.moveToPosition(position);
		handleItemClick(mCurrentDataCursor, view);
	}

	public void onDownloadSelectionChanged(final long downloadId,
			final boolean isSelected) {
		System.out.println(">>downloadId:" + downloadId + "," + isSelected);
		// Set semantics make repeated selection of the same id harmless, and removing an id that
		// was never selected does nothing.
		if (isSelected) {
			mSelectedIds.add(downloadId);
		} else {
			mSelectedIds.remove(downloadId);
		}
	}

	/**
	 * Updates the visibility of the Control Menu based on whether any download
	 * in the current list is not yet complete.
	 */
	private void showOrHideControlMenu() {
		if (editFlag) {
			mControlMenuView.setVisibility(View.GONE);
		} else {
			boolean shouldBeVisible = false;
			// Scans for any row whose status is not successful; the first such row shows the
			// footer and ends the scan. On the loaded tab every row is successful, so the footer
			// stays hidden there.
			if (mCurrentDataCursor != null
					&& mCurrentDataCursor.getCount() > 0) {

				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					if (mCurrentDataCursor.getLong(mStatusColumnId) != DownloadManager.STATUS_SUCCESSFUL) {
						shouldBeVisible = true;
						break;
					}
					mCurrentDataCursor.moveToNext();
				}
			}

			boolean isVisible = mControlMenuView.getVisibility() == View.VISIBLE;
			// Visibility changes only on a real transition, so the appear or disappear animation
			// is not replayed on every refresh.
			if (shouldBeVisible) {
				if (!isVisible) {
					mControlMenuView.setVisibility(View.VISIBLE);
					mControlMenuView.startAnimation(AnimationUtils
							.loadAnimation(this, R.anim.footer_appear));
				}
			} else {
				if (!shouldBeVisible && isVisible) {
					mControlMenuView.setVisibility(View.GONE);
					mControlMenuView.startAnimation(AnimationUtils
							.loadAnimation(this, R.anim.footer_disappear));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_loaded:
		case R.id.tv_loading:
			// Each tab click takes the background the other tab had and switches the active
			// cursor, then the adapter gets the new cursor and refresh requeries it.
			if (v.getId() == R.id.tv_loaded) {
				if (mShowLoading) {
					mShowLoading = false;
					tv_loaded.setBackgroundResource(R.drawable.ic_btn_rect_bg);
					tv_loading.setBackgroundResource(R.drawable.ic_btn_rect_selected_bg);
					mCurrentDataCursor = mLoadedDataCursor;
				} else {
					return;
				}
			} else {
				if (!mShowLoading) {
					mShowLoading = true;
					tv_loading
							.setBackgroundResource(R.drawable.ic_btn_rect_bg);
					tv_loaded.setBackgroundResource(R.drawable.ic_btn_rect_selected_bg);
					mCurrentDataCursor = mLoadingDataCursor;
				} else {
					return;
				}
			}
			mDateAdapter.setCursor(mCurrentDataCursor);
			refresh();
			break;
		case R.id.select_all:
			// Collects the ids of every row in the active tab and replaces the selection with
			// them; the adapter is notified so the check states redraw.
			if (!selectFlag) {
				setTextAndDrawable(mSelectAllButton, strSelectAll + "取消全部");
				Set<Long> allIds = new HashSet<Long>();
				mSelectedIds.clear();
				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					int mIdColumnId = mCurrentDataCursor
							.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
					long downloadId = mCurrentDataCursor.getLong(mIdColumnId);
					allIds.add(downloadId);

					mCurrentDataCursor.moveToNext();
				}
				mSelectedIds.addAll(allIds);
				mDateAdapter.notifyDataSetChanged();

			} else {
				setTextAndDrawable(mSelectAllButton, strSelectAll + "选择全部");
				mSelectedIds.clear();
				mDateAdapter.notifyDataSetChanged();

			}
			selectFlag = !selectFlag;
			break;
		case R.id.delete_all:
			Intent intent = new Intent(
					"com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
			// An empty selection does nothing. Otherwise both branches delete every selected id
			// and broadcast; the all-selected branch also hides the edit footer, since the tab
			// will be empty afterward.
			if (mSelectedIds.size() != 0) {
				long[] download_ids = new long[mSelectedIds.size()];
				int i = 0;
				for (long id : mSelectedIds) {
					download_ids[i] = id;
					i++;
				}
				intent.putExtra("delete_ids", download_ids);
				// Compares the selection size with the active tab's row count to detect that every
				// row was selected.
				if (mSelectedIds.size() == mCurrentDataCursor.getCount()) {
					// The video ids are looked up before the deletions run, while the rows can
					// still be queried by id.
					String[] video_ids = getVideoIDs();
					for (long id : mSelectedIds) {
						deleteDownload(id);
					}
					intent.putExtra("delete_task_ids", video_ids);
					sendBroadcast(intent);
					mSelectedIds.clear();
					mEditMenuView.setVisibility(View.GONE);
					mEditMenuView.startAnimation(AnimationUtils.loadAnimation(
							this, R.anim.footer_disappear));
				} else {
					String[] video_ids = getVideoIDs();
					for (long id : mSelectedIds) {
						deleteDownload(id);
					}
					intent.putExtra("delete_task_ids", video_ids);
					sendBroadcast(intent);
					mSelectedIds.clear();
				}
			}
			break;
		case R.id.control_all_start:
			// Gathers every paused row in the active tab and resumes them in one call; with no
			// paused rows the manager is not called.
			mStartPauseList.clear();
			if (mCurrentDataCursor != null
					&& mCurrentDataCursor.getCount() > 0) {
				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					if (mCurrentDataCursor.getLong(mStatusColumnId) == DownloadManager.STATUS_PAUSED) {
						mStartPauseList.add(mCurrentDataCursor
								.getLong(mIdColumnId));
					}
					mCurrentDataCursor.moveToNext();
				}

				if (mStartPauseList.size() > 0) {
					long[] ids = new long[mStartPauseList.size()];
					for (int i = 0; i < mStartPauseList.size(); i++) {
						ids[i] = mStartPauseList.get(i);
					}
					mDownloadManager.resumeDownload(ids);
				}
			}
			break;
		case R.id.control_all_pause:
			// The mirror of start-all: only rows currently running are collected and paused
			// together.
			mStartPauseList.clear();
			if (mCurrentDataCursor != null
					&& mCurrentDataCursor.getCount() > 0) {
				mCurrentDataCursor.moveToFirst();
				while (!mCurrentDataCursor.isAfterLast()) {
					if (mCurrentDataCursor.getLong(mStatusColumnId) == DownloadManager.STATUS_RUNNING) {
						mStartPauseList.add(mCurrentDataCursor
								.getLong(mIdColumnId));
					}
					mCurrentDataCursor.moveToNext();
				}

				if (mStartPauseList.size() > 0) {
					long[] ids = new long[mStartPauseList.size()];
					for (int i = 0; i < mStartPauseList.size(); i++) {
						ids[i] = mStartPauseList.get(i);
					}
					mDownloadManager.pauseDownload(ids);
				}
			}
			break;
		case R.id.btn_back:
			// Leaving through back also clears edit mode and the selection before the activity
			// finishes.
			editFlag = false;
			if (mEditMenuView.getVisibility() == View.VISIBLE) {
				mEditMenuView.setVisibility(View.GONE);
				mEditMenuView.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.footer_disappear));
				mSelectedIds.clear();
			}
			finish();
			break;
		case R.id.share:
			// Finds the list position of the row that holds the tapped share button, then turns it
			// into a child index by subtracting the first visible position. For example, position
			// 7 with position 5 at the top gives child 2.
			int share_position = mDataListView.getPositionForView(v);
			if (share_position != ListView.INVALID_POSITION) {
				SlideView item = (SlideView) mDataListView
						.getChildAt(share_position
								- mDataListView.getFirstVisiblePosition());
				mShareDownLoadId = ((DownloadItem) item.getContentView())
						.getDownloadId();
				// The sheet dialog is built once and reused, and it is shown only when not already
				// showing.
				if (mShareDialog == null)
					mShareDialog = ActionSheet.showSheet(this, mDialogView);
				if (!mShareDialog.isShowing())
					mShareDialog.show();
			}
			break;
		case R.id.delete:
			Intent holderIntent = new Intent(
					"com.seltetec.nfmedia.DELETE_DOWNLOADTASK");
			// Resolves the row the same way as share, then deletes that one download and
			// broadcasts its download id together with its video id.
			int position = mDataListView.getPositionForView(v);
			if (position != ListView.INVALID_POSITION) {
				SlideView item = (SlideView) mDataListView.getChildAt(position
						- mDataListView.getFirstVisiblePosition());
				long downloadId = ((DownloadItem) item.getContentView())
						.getDownloadId();

				holderIntent.putExtra("delete_task_ids",
						new String[] { getVideoID(downloadId) });
				holderIntent.putExtra("delete_ids",
						new long[] { (long) downloadId });
				deleteDownload(downloadId);
				sendBroadcast(holderIntent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Queries the selected ids directly rather than through the active cursor. It reads each row
	 * with the index taken in onCreate, so the result has one entry per row found, in cursor
	 * order, not in selection order.
	 */
	private String[] getVideoIDs() {
		long[] task_ids = new long[mSelectedIds.size()];
		int i = 0;
		for (long id : mSelectedIds) {
			task_ids[i] = id;
			i++;
		}

		DownloadManager.Query query = new DownloadManager.Query().setFilterById(
				task_ids);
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
	 * Returns the first matching video id, so the id passed in must match a row.
	 */
	private String getVideoID(long task_id) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(task_id);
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
	 * Callers depend on mCurrentDataCursor being non-null here, since requery is called on it
	 * unconditionally.
	 */
	private void refresh() {
		mCurrentDataCursor.requery();
		showOrHideControlMenu();
		chooseListToShow();
	}

	/**
	 * Only a download found in the active tab can be soft-deleted. It needs to be finished or
	 * failed and have a local file under external storage, in which case it is marked deleted;
	 * every other case, including an id not found in the tab, removes the row outright.
	 */
	private void deleteDownload(long downloadId) {
		if (moveToDownload(downloadId)) {
			int status = mCurrentDataCursor.getInt(mStatusColumnId);
			boolean isComplete = status == DownloadManager.STATUS_SUCCESSFUL
					|| status == DownloadManager.STATUS_FAILED;
			String localUri = mCurrentDataCursor.getString(mLocalUriColumnId);
			if (isComplete && localUri != null) {
				// if the download is in the
				// external
				// storage, move it to the
				// recycle
				// database
				String path = Uri.parse(localUri).getPath();
				if (path.startsWith(Environment
						.getExternalStorageDirectory().getPath())) {
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}
		}
		// otherwise just delete it entirely
		// from the database
		mDownloadManager.remove(downloadId);
	}

	public boolean isDownloadSelected(long id) {
		return mSelectedIds.contains(id);
	}

	private void handleDownloadsChanged() {
		checkSelectionForDeletedEntries();
	}

	/**
	 * Builds the set of ids still in the active cursor and drops any selected id not in it.
	 * Selections made on the other tab are dropped too, because only the active cursor is checked.
	 */
	private void checkSelectionForDeletedEntries() {
		Set<Long> allIds = new HashSet<Long>();
		mCurrentDataCursor.moveToFirst();
		while (!mCurrentDataCursor.isAfterLast()) {

			allIds.add(mCurrentDataCursor.getLong(mIdColumnId));

			mCurrentDataCursor.moveToNext();
		}
		Iterator<Long> iterator = mSelectedIds.iterator();
		while (iterator.hasNext()) {
			if (!allIds.contains(iterator.next())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Leaves the cursor on the matching row when it returns true, which deleteDownload relies on
	 * to read status and local URI; on false the cursor ends after the last row.
	 */
	private boolean moveToDownload(long downloadId) {// 指向mCurrentDataCursor当前所指向的下载位置
		mCurrentDataCursor.moveToFirst();
		while (!mCurrentDataCursor.isAfterLast()) {
			if (mCurrentDataCursor.getLong(mIdColumnId) == downloadId) {
				return true;
			}
			mCurrentDataCursor.moveToNext();
		}
		return false;
	}

	public void pauseDownload(long downloadId, ImageView btn_pause_resume,
			Cursor mCurrentDataCursor) {
		mCurrentDataCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
		// The icon changes only when the manager reports that the pause took effect.
		if (mDownloadManager.pauseDownload(downloadId))
			btn_pause_resume.setImageResource(R.drawable.ic_btn_down_pause);
	}

	public void resumeDownload(long downloadId, ImageView btn_pause_resume,
			Cursor mCurrentDataCursor) {
		if (mDownloadManager.resumeDownload(downloadId))
			btn_pause_resume.setImageResource(R.drawable.ic_btn_down_loading);
	}

	public void restartDownload(long downloadId, ImageView btn_pause_resume,
			Cursor mCurrentDataCursor) {
		if (mDownloadManager.restartDownload(downloadId))
			btn_pause_resume.setImageResource(R.drawable.ic_btn_down_loading);
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: the item has been slid fully open
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}

		if (mLastSlideViewWithStatusOn != null)
			mLastSlideViewWithStatusOn.setSlideStatus(status);
	}

	@Override
	public boolean isDownloadVisibility() {
		return editFlag;
	}

	@Override
	protected void onHttpResult(int requestCode, String result) {

	}

	@Override
	protected void onHttpResultError(int requestCode, ErrorCode errCode) {

	}

	/**
	 * Treats a missing cursor the same as an empty one, showing the empty view in place of the
	 * list.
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
