/*
 * Shows download rows from a Cursor as swipeable list items with a title, thumbnail, progress,
 * status, sizes, a date and a control button. Column indexes are resolved once in the constructor,
 * so the first cursor and any cursor passed to setCursor must have the same columns. CursorAdapter
 * calls the framework overloads of newView and bindView, which delegate to the no-argument
 * versions. bindView reads the stored mCursor, which is the same object the framework has moved to
 * the row being bound. A click on the control button decodes the id and status from the button's
 * tag and passes the action to the IControlDownload implementation.
 */
package com.seltetec.nfmedia.download;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.app.AppApplication;
import com.seltetec.nfmedia.widget.SlideView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DownloadAdapter extends CursorAdapter {
	/**
	 * Implemented by the screen. The click handler chooses the callback from the status stored in
	 * the tag: 2 calls pause, 4 calls resume and 16 calls restart. Each call gets the download id,
	 * the button and the adapter's cursor.
	 */
	public static interface IControlDownload {
		void pauseDownload(long id, ImageView v, Cursor cursor);

		void resumeDownload(long id, ImageView v, Cursor cursor);

		void restartDownload(long id, ImageView v, Cursor cursor);
	}

	private Context mContext;
	private Cursor mCursor;
	/**
	 * Column positions looked up once. Because getColumnIndexOrThrow is used, the constructor
	 * throws IllegalArgumentException if any named column is missing.
	 */
	private final int mVideoThumbUrl;
	private final int mTitleColumnId;
	private final int mStatusColumnId;
	private final int mReasonColumnId;
	private final int mTotalBytesColumnId;
	private final int mCurrentBytesColumnId;
	private final int mIdColumnId;
	private final int mDateColumnId;
	private Resources mResources;
	private DownloadItem.DownloadSelectListener mDownloadSelectionListener;
	private View.OnClickListener mOnClickListener;
	private SlideView.OnSlideListener mOnSlideListener;
	private DateFormat mDateFormat;
	private DateFormat mTimeFormat;
	private IControlDownload mIControlDownload;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Read on every bindView, so a change applies only to rows bound afterwards.
	 */
	private boolean enableSlide = true;

	@SuppressWarnings("deprecation")
	public DownloadAdapter(Context context, Cursor cursor,
			DownloadItem.DownloadSelectListener selectListener, View.OnClickListener onClickListener,
			SlideView.OnSlideListener onSlideListener,IControlDownload impControl) {
		super(context, cursor);
		this.mContext = context;
		this.mCursor = cursor;
		this.mResources = mContext.getResources();
		this.mDownloadSelectionListener = selectListener;
		this.mOnClickListener = onClickListener;
		this.mOnSlideListener = onSlideListener;
		this.mIControlDownload = impControl;

		this.mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		this.mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		mIdColumnId = cursor.getColumnIndexOrThrow("_id");
		mTitleColumnId = cursor.getColumnIndexOrThrow("title");
		mStatusColumnId = cursor.getColumnIndexOrThrow("status");
		mReasonColumnId = cursor.getColumnIndexOrThrow("reason");
		mTotalBytesColumnId = cursor.getColumnIndexOrThrow("total_size");
		mCurrentBytesColumnId = cursor.getColumnIndexOrThrow("bytes_so_far");
		mDateColumnId = cursor.getColumnIndexOrThrow("last_modified_timestamp");
		mVideoThumbUrl = cursor.getColumnIndexOrThrow("video_thumb_uri");

		mImageLoader = ImageLoader.getInstance();
		options = AppApplication.getDefaultImageOptions();
	}

	public void enableSlide(boolean enable) {
		this.enableSlide = enable;
	}

	public View newView() {
		// Each row is a DownloadItem wrapped in a SlideView. bindView depends on this shape: it
		// binds only SlideView instances and casts getContentView back to DownloadItem.
		DownloadItem downloadItem = (DownloadItem) LayoutInflater.from(mContext)
				.inflate(R.layout.item_download_list, null);
		downloadItem.setSelectListener(mDownloadSelectionListener);
		SlideView slideView = new SlideView(mContext);
		slideView.setContentView(downloadItem);
		return slideView;
	}

	public void bindView(View view) {
		if (view instanceof SlideView) {
			((SlideView) view).setOnSlideListener(this.mOnSlideListener);
			((SlideView) view).scrollReset();
			// Set on every bind because row views are recycled, and a reused view would otherwise
			// keep the slide state and offset of its previous row.
			if (!enableSlide)
				((SlideView) view).enableSlide(false);
			else
				((SlideView) view).enableSlide(true);
			View deleteView = view.findViewById(R.id.layout_delete);
			deleteView.setOnClickListener(mOnClickListener);

			DownloadItem downloadItem = (DownloadItem) ((SlideView) view).getContentView();

			ImageView videoThumbIv = (ImageView) downloadItem.findViewById(R.id.download_icon);
			TextView curSize_tv = (TextView) downloadItem.findViewById(R.id.current_size);
			TextView totalSize_tv = (TextView) downloadItem.findViewById(R.id.size_text);
			ImageView control_download = (ImageView) downloadItem.findViewById(R.id.downloadBtn);
			TextView tv_progress = (TextView) downloadItem.findViewById(R.id.tv_download_progress);
			TextView tv_status = (TextView) downloadItem.findViewById(R.id.status_text);
			ImageView ico_play = (ImageView) downloadItem.findViewById(R.id.ico_play);

			final long downloadId = mCursor.getLong(mIdColumnId);
			downloadItem.setDownloadId(downloadId);
			String title = mCursor.getString(mTitleColumnId);
			long totalBytes = mCursor.getLong(mTotalBytesColumnId);
			long currentBytes = mCursor.getLong(mCurrentBytesColumnId);
			int status = mCursor.getInt(mStatusColumnId);
			String video_thumb_url = mCursor.getString(mVideoThumbUrl);

			// An empty title is shown as the missing_title string resource.
			if (title.length() == 0) {
				title = mResources.getString(R.string.missing_title);
			}

			setTextForView(downloadItem, R.id.download_title, title);

			// Set up the image view
			if (!TextUtils.isEmpty(video_thumb_url) && !"null".equalsIgnoreCase(video_thumb_url)) {
				mImageLoader.displayImage(video_thumb_url, videoThumbIv, options);
			} else {
				mImageLoader.displayImage(null, videoThumbIv, options);
			}

			// For example, 50 of 200 bytes gives 25; status 1 always shows 0%.
			int progress = getProgressValue(totalBytes, currentBytes);
			boolean indeterminate = (status == 1);
			if (indeterminate) {
				progress = 0;
			}

			tv_progress.setText(progress + "%");
			tv_status.setText(mResources.getString(getStatusStringId(status)));

			// Statuses 16 and 8 hide the percentage text.
			if (status == 16 || status == 8) {
				tv_progress.setVisibility(View.GONE);
			} else {
				tv_progress.setVisibility(View.VISIBLE);
			}
			// Status 8 shows the play icon and only the total size behind a fixed label, and hides
			// the control button. Every other status shows "current/" followed by the total, for
			// example "1.0 MB/" and "4.0 MB".
			if (status == 8) {
				tv_status.setVisibility(View.GONE);
				ico_play.setVisibility(View.VISIBLE);
				curSize_tv.setText("大小:");
				setTextForView(downloadItem, R.id.size_text, getSizeText(totalBytes));
				control_download.setVisibility(View.GONE);
			} else {
				// Status 2 shows the pause icon; every other status shows the loading icon.
				if (status == 2) {
					control_download.setImageResource(R.drawable.ic_btn_down_pause);
				} else if (status == 16) {
					control_download.setImageResource(R.drawable.ic_btn_down_loading);
				} else {
					control_download.setImageResource(R.drawable.ic_btn_down_loading);
				}
				tv_status.setVisibility(View.VISIBLE);
				ico_play.setVisibility(View.GONE);
				curSize_tv.setVisibility(View.VISIBLE);
				totalSize_tv.setVisibility(View.VISIBLE);
				control_download.setVisibility(View.VISIBLE);
				curSize_tv.setText(getSizeText(currentBytes) + "/");
				setTextForView(downloadItem, R.id.size_text, getSizeText(totalBytes));
			}
			
			setTextForView(downloadItem, R.id.last_modified_date, getDateString());
			// Bind the DownloadItems corresponding CheckBox
			CheckBox checkBox = (CheckBox) downloadItem.findViewById(R.id.download_checkbox);
			// The check state and visibility are taken from the selection listener on every bind,
			// so they follow the listener rather than the recycled view.
			checkBox.setChecked(mDownloadSelectionListener.isDownloadSelected(downloadId));
			checkBox.setVisibility(mDownloadSelectionListener.isDownloadVisibility() ? View.VISIBLE
					: View.GONE);
			// The tag holds "id,status", for example "42,2", so a click acts on the status at bind
			// time rather than on the row's current state.
			control_download.setTag(downloadId + "," + status);
			control_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] vals = ((String) v.getTag()).split(",");
					long dl_id = Long.valueOf(vals[0]);
					int dl_status = Integer.parseInt(vals[1]);
					switch (dl_status) {
					// Status 8 only hides the button, and statuses with no case here, such as 1,
					// do nothing.
					case 8:
						v.setVisibility(View.GONE);
						break;
					case 2:
						mIControlDownload.pauseDownload(dl_id, (ImageView) v, mCursor);
						break;
					case 4:
						mIControlDownload.resumeDownload(dl_id, (ImageView) v, mCursor);
						break;
					case 16:
						mIControlDownload.restartDownload(dl_id, (ImageView) v, mCursor);
						break;

					}
				}
			});

		}
	}

	private String getDateString() {
		// Reads the row's timestamp. A time before midnight today is shown as a short date, and a
		// time later than that as a short time.
		long lastModMil = mCursor.getLong(mDateColumnId);
		Date lastModDate = new Date(lastModMil);
		return (lastModDate.before(getStartOfToday()) ? mDateFormat : mTimeFormat)
				.format(lastModDate);
	}

	private Date getStartOfToday() {
		// Midnight at the start of today, in the device's default time zone.
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	public int getProgressValue(long totalBytes, long currentBytes) {
		// A total of -1 shows 0% and prevents a division by -1.
		if (totalBytes == -1) {
			return 0;
		}

		// The multiplication by 100 comes before the division, so whole-number division still
		// gives a percentage: 50 * 100 / 200 = 25.
		return (int) (currentBytes * 100L / totalBytes);
	}

	private String getSizeText(long totalBytes) {
		String value = "";
		// A negative size, such as an unknown total of -1, is shown as an empty string.
		if (totalBytes >= 0) {
			value = Formatter.formatFileSize(mContext, totalBytes);
		}
		return value;
	}

	private int getStatusStringId(int status) {
		// Status 4 reads the reason column and shows "queued" for reason 3 or "paused" otherwise.
		// Any status not listed throws IllegalStateException, and that ends the bind.
		switch (status) {
		case 8:
			return R.string.download_success;

		case 1:
		case 2:
			return R.string.download_running;

		case 4:
			int reason = mCursor.getInt(mReasonColumnId);
			if (reason == 3) {
				return R.string.download_queued;
			} else {
				return R.string.download_paused;
			}

		case 16:
			return R.string.download_error;

		default:
			throw new IllegalStateException("Unknown status: "
					+ mCursor.getInt(mStatusColumnId));
		}
	}

	private void setTextForView(View parent, int textViewId, String text) {
		TextView view = (TextView) parent.findViewById(textViewId);
		view.setText(text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindView(view);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public void setCursor(Cursor cursor) {
		// The own reference is updated before swapCursor so that bindView and the click callbacks
		// use the new cursor. swapCursor does not close the old cursor, and the column indexes are
		// not looked up again.
		this.mCursor = cursor;
		swapCursor(mCursor);
	}

}
