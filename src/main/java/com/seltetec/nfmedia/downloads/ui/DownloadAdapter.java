/*
 * Renders download records from a cursor as rows in a list, each row a DownloadItem wrapped in a
 * SlideView. The constructor looks up every column index once. The framework then calls newView to
 * build a row and bindView to fill it from the current cursor row: title, thumbnail, progress,
 * status, sizes, date, selection checkbox and a control button. The button's tag carries
 * "id,status", and a click on it is routed to IControlDownload as resume, pause or restart. The
 * adapter keeps its own cursor reference beside CursorAdapter's, and bindView reads only that
 * reference, so the two must stay the same object.
 */
package com.seltetec.nfmedia.downloads.ui;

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

import com.mozillaonline.providers.downloads.ui.DownloadItem;
import com.mozillaonline.providers.downloads.ui.SlideView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.utils.Utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DownloadAdapter extends CursorAdapter {

	/**
	 * The cursor bindView reads from. It is only correct while it is the same object CursorAdapter
	 * has moved to the row being bound, which setCursor keeps true.
	 */
	private Cursor mCursor;
	private Context mContext;
	private Resources mResources;
	private DownloadItem.DownloadSelectListener mDownloadSelectionListener;
	private View.OnClickListener mOnClickListener;
	private SlideView.OnSlideListener mOnSlideListener;
	/**
	 * Applied to every row on each bind, so a change takes effect for rows bound after it.
	 */
	private boolean enableSlide = true;
	/**
	 * Receives the control-button clicks; its resume, pause and restart calls are chosen by the
	 * status stored in the button's tag.
	 */
	private IControlDownload mIControlDownload;
	/**
	 * Date format for date shown in the item
	 */
	private DateFormat mDateFormat;

	/**
	 * Time format for the time shown in the item
	 */
	private DateFormat mTimeFormat;

	/**
	 * Column id for the "_id" column
	 */
	private final int mIdColumnId;

	/**
	 * Column id for the "title" column
	 */
	private final int mTitleColumnId;

	/**
	 * Column id for the "status" column
	 */
	private final int mStatusColumnId;

	/**
	 * Column id for the "reason" column. This column contains the pause
	 * reason when the download is paused.
	 */
	private final int mReasonColumnId;

	/**
	 * Column id for the "total_size" column
	 */
	private final int mTotalBytesColumnId;

	/**
	 * Column id for the "bytes_so_far" column
	 */
	private final int mCurrentBytesColumnId;

	/**
	 * Column id for the "last_modified_timestamp" column
	 */
	private final int mDateColumnId;

	/**
	 * Column id for the "video_thumb_uri" column
	 */
	private final int mVideoThumbUrl;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Resolves all column indexes from this cursor once. getColumnIndexOrThrow throws
	 * IllegalArgumentException if any named column is missing. The cursor is dereferenced here, so
	 * it must not be null.
	 */
	public DownloadAdapter(Context context, Cursor cursor,
			DownloadItem.DownloadSelectListener downloadSelectionListener,
			View.OnClickListener onClickListener,
			SlideView.OnSlideListener onSlideListener,
			IControlDownload impControl) {
		super(context, cursor);
		mContext = context;
		mCursor = cursor;
		mResources = mContext.getResources();
		mDownloadSelectionListener = downloadSelectionListener;
		mOnClickListener = onClickListener;
		mOnSlideListener = onSlideListener;
		mIControlDownload = impControl;
		mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		mIdColumnId = cursor.getColumnIndexOrThrow("_id");
		mTitleColumnId = cursor.getColumnIndexOrThrow("title");
		mStatusColumnId = cursor.getColumnIndexOrThrow("status");
		mReasonColumnId = cursor
				.getColumnIndexOrThrow("reason");
		mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("bytes_so_far");
		mDateColumnId = cursor
				.getColumnIndexOrThrow("last_modified_timestamp");
		mVideoThumbUrl = cursor
				.getColumnIndexOrThrow("video_thumb_uri");

		mImageLoader = ImageLoader.getInstance();
		options = AppApplication.getDefaultImageOptions();
	}

	public void enableSlide(boolean enable) {
		enableSlide = enable;
	}

	/**
	 * Inflates the row with no parent and wraps it in a SlideView. The SlideView is returned as
	 * the row, and bindView does nothing for any other view type.
	 */
	public View newView() {

		DownloadItem view = (DownloadItem) LayoutInflater.from(mContext)
				.inflate(R.layout.item_download_list, null);
		view.setSelectListener(mDownloadSelectionListener);
		SlideView slideView = new SlideView(mContext);
		slideView.setContentView(view);
		return slideView;
	}

	/**
	 * Fills one recycled row from the cursor's current position. Every visible property is set
	 * again on each bind because the view may still show an earlier row's values.
	 */
	public void bindView(View view) {
		if (view instanceof SlideView) {
			if (AppApplication.useCustomTypeFace()) {
				Utils.applyFont(mContext, view,
						AppApplication.TYPE_FACE);
			}

			((SlideView) view).setOnSlideListener(mOnSlideListener);
			((SlideView) view).scrollReset();
			// The slide flag is set on every bind, in both directions, so a recycled row does not
			// keep the previous setting.
			if (!enableSlide) {
				((SlideView) view).enableSlide(false);
			} else {
				((SlideView) view).enableSlide(true);
			}
			// Share and delete get the same listener, so that listener must tell them apart by
			// view id.
			view.findViewById(R.id.share).setOnClickListener(mOnClickListener);
			view.findViewById(R.id.delete).setOnClickListener(mOnClickListener);

			DownloadItem convertView = (DownloadItem) ((SlideView) view)
					.getContentView();
			ImageView videoThumbIv = (ImageView) convertView
					.findViewById(R.id.download_icon);
			TextView curSize_tv = (TextView) convertView
					.findViewById(R.id.current_size);
			TextView totalSize_tv = (TextView) convertView
					.findViewById(R.id.size_text);

			ImageView control_download = (ImageView) convertView
					.findViewById(R.id.downloadBtn);
			TextView tv_progress = (TextView) convertView
					.findViewById(R.id.tv_download_progress);
			TextView tv_status = (TextView) convertView
					.findViewById(R.id.status_text);
			ImageView ico_play = (ImageView) convertView
					.findViewById(R.id.ico_play);

			// Retrieve the id column from the cursor
			long downloadId = mCursor.getLong(mIdColumnId);
			// The id is stored on the item so the selection listener can match it against its
			// selected set.
			convertView.setDownloadId(downloadId);

			// Retrieve the title column from the cursor
			String title = mCursor.getString(mTitleColumnId);

			// Retrieve the total bytes column from the cursor
			long totalBytes = mCursor.getLong(mTotalBytesColumnId);

			// Retrieve the current bytes column from the cursor
			long currentBytes = mCursor.getLong(mCurrentBytesColumnId);

			// Retrieve the status column from the cursor and show or hide
			// controls as needed
			int status = mCursor.getInt(mStatusColumnId);

			String video_thumb_url = mCursor.getString(mVideoThumbUrl);
			// Update the title text
			if (title.length() == 0) {
				title = mResources.getString(R.string.missing_title);
			}
			setTextForView(convertView, R.id.download_title, title);
			// display video thumb
			if (!TextUtils.isEmpty(video_thumb_url)
					&& !"null".equalsIgnoreCase(video_thumb_url)) {
				// Only a non-empty URL other than the text "null" is loaded. Otherwise the
				// ImageView is reset to the empty-URI image.
				mImageLoader.displayImage(video_thumb_url, videoThumbIv, options);
			} else {
				mImageLoader.displayImage(null, videoThumbIv, options);
			}
			// Update the progress text (status 1 is pending)
			boolean indeterminate = (status == 1);
			

			// Example: total 200 and current 50 gives 5000 / 200 = 25, shown as "25%". A total of
			// -1 or 0 gives 0.
			int progress = getProgressValue(totalBytes, currentBytes);
			// A pending download always shows 0%, whatever the byte counts say.
			if(indeterminate){
				progress = 0;
			}
			tv_progress.setText(progress + "%");
			tv_status
					.setText(mResources.getString(getStatusStringId(status)));
			// hide the progress text for failed (16) and successful (8) downloads
			if ((status == 16)
					|| (status == 8)) {
				tv_progress.setVisibility(View.GONE);
			} else {
				tv_progress.setVisibility(View.VISIBLE);
			}
			// show the play icon and the total size for finished downloads
			if (status == 8) {
				// A finished row shows only the total size after the label, and shows the play
				// icon instead of the status text and control button.
				tv_status.setVisibility(View.GONE);
				ico_play.setVisibility(View.VISIBLE);
				curSize_tv.setText("大小:");
				setTextForView(convertView, R.id.size_text,
						getSizeText(totalBytes));
				control_download.setVisibility(View.GONE);
			} else {
				// Running shows the loading icon and failed shows the restart icon. Pending and
				// paused fall through to the pause icon.
				if (status == 2) {
					control_download
							.setImageResource(R.drawable.ic_btn_down_loading);
				} else if (status == 16) {
					control_download
							.setImageResource(R.drawable.ic_btn_down_restart);
				} else {
					control_download
							.setImageResource(R.drawable.ic_btn_down_pause);
				}
				curSize_tv.setVisibility(View.VISIBLE);
				totalSize_tv.setVisibility(View.VISIBLE);
				tv_status.setVisibility(View.VISIBLE);
				ico_play.setVisibility(View.GONE);
				control_download.setVisibility(View.VISIBLE);

				// The current size is followed by "/" so that, together with size_text, the row
				// reads as current/total.
				curSize_tv.setText(getSizeText(currentBytes) + "/");
				setTextForView(convertView, R.id.size_text,
						getSizeText(totalBytes));
			}

			// Update the date TextView
			setTextForView(convertView, R.id.last_modified_date, getDateString());

			// Update the selected checkbox
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.download_checkbox);
			// Checked state and visibility both come from the selection listener, so they follow
			// its state at the time of the bind.
			checkBox.setChecked(mDownloadSelectionListener
					.isDownloadSelected(downloadId));

			checkBox.setVisibility(mDownloadSelectionListener
					.isDownloadVisibility() ? View.VISIBLE : View.GONE);

			// the tag holds "downloadId,status" for the click handler
			control_download.setTag(downloadId + "," + status);
			// The handler reads the tag at click time rather than captured locals. The tag is
			// rewritten on every bind, so a recycled button always acts for the row it last
			// showed.
			control_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: tag "42,4" parses to id 42 and status 4 (paused), which calls
					// resumeDownload.
					String[] vObjects = ((String) v.getTag()).split(",");
					long downloadId = Long.valueOf(vObjects[0]);
					int status = Integer.parseInt(vObjects[1]);
					// Status 1 (pending) has no case, so a click on that button does nothing.
					// Status 8 only hides the button.
					switch (status) {
					case 4:
						mIControlDownload.resumeDownload(downloadId,
								(ImageView) v, mCursor);
						break;
					case 2:
						mIControlDownload.pauseDownload(downloadId,
								(ImageView) v, mCursor);
						break;
					case 16:
						mIControlDownload.restartDownload(downloadId,
								(ImageView) v, mCursor);
						break;
					case 8:
						v.setVisibility(View.GONE);
						break;
					}
				}
			});

		}
	}

	/**
	 * Returns the last modification time for today's downloads, otherwise
	 * the date.
	 */
	private String getDateString() {
		// Compares the stored timestamp (milliseconds) with local midnight. Example: a download
		// modified today at 09:30 shows only the time, while one from yesterday shows only the
		// short date.
		Date d = new Date(mCursor.getLong(mDateColumnId));
		return d.before(getStartOfToday()) ? mDateFormat.format(d)
				: mTimeFormat.format(d);
	}

	/**
	 * Midnight at the start of today in the default time zone, built by zeroing the time fields of
	 * the current moment.
	 */
	private Date getStartOfToday() {
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	/**
	 * Returns the progress percentage complete for the current download.
	 * 
	 * @param totalBytes
	 *            The estimated total size of the download from the cursor
	 * @param currentBytes
	 *            The size of the current progress of the download so far from
	 *            the cursor
	 * @return The total percentage completed for the current download
	 */
	public int getProgressValue(long totalBytes, long currentBytes) {
		// -1 and 0 are both treated as an unknown total, which also avoids dividing by zero.
		if (totalBytes == -1 || totalBytes == 0) {
			return 0;
		} else {
			return (int) ((currentBytes * 100) / totalBytes);
		}
	}

	/**
	 * Returns the size of the downloaded file in the most appropriate units.
	 * 
	 * @param totalBytes
	 *            The size of the download in Bytes
	 * @return The size of the download in kB, MB, or GB (as appropriate)
	 */
	private String getSizeText(long totalBytes) {
		String sizeText = "";

		// A negative size, such as -1 for unknown, yields an empty string.
		if (totalBytes >= 0) {
			sizeText = Formatter.formatFileSize(mContext, totalBytes);
		}
		return sizeText;
	}

	/**
	 * Gets the string resource id of the status to display in the download
	 * item.
	 * 
	 * @param status
	 *            The status of the download from the cursor
	 * @return The string resource id of the status
	 */
	private int getStatusStringId(int status) {
		int stringId;
		// Any status other than 1, 2, 4, 8 or 16 throws, which aborts the bind of that row.
		switch (status) {
		// failed
		case 16:
			stringId = R.string.download_error;
			break;

		// paused, reason 3 means queued
		case 4:
			// The reason is read from mCursor's current row, so this is only valid during
			// bindView.
			final int reason = mCursor.getInt(mReasonColumnId);
			if (reason == 3) {
				stringId = R.string.download_queued;
			} else {
				stringId = R.string.download_paused;
			}
			break;

		// pending or running
		case 1:
		case 2:
			stringId = R.string.download_running;
			break;

		// successful
		case 8:
			stringId = R.string.download_success;
			break;

		default:
			throw new IllegalStateException("Unknown status: "
					+ mCursor.getInt(mStatusColumnId));
		}

		return stringId;
	}

	/**
	 * The id is looked up under the given parent, so the id must exist in that row's layout.
	 */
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

	/**
	 * Updates both references together. Column indexes are not recomputed, so the new cursor must
	 * have the same column layout as the constructor's.
	 */
	public void setCursor(Cursor cursor) {
		mCursor = cursor;
		swapCursor(mCursor);
	}

	/**
	 * 控制下载的接口
	 */
	public interface IControlDownload {
		/**
		 * Implementations receive the clicked button, for example to change its icon, and the
		 * adapter's cursor.
		 */
		public void restartDownload(long downloadId, ImageView iv_start,
				Cursor cursor);

		public void pauseDownload(long downloadId, ImageView iv_start,
				Cursor cursor);

		public void resumeDownload(long downloadId, ImageView iv_start,
				Cursor cursor);
	}
}
