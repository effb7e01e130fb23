/*
 * Shows a floating menu whose background is a blurred screenshot of the host activity, and passes
 * clicks on its items to the host. The screenshot is taken in the one-argument constructor and
 * applied in onViewCreated, and changeBackground takes a new one later. setBackground keeps the
 * bitmap currently shown and recycles it when it is replaced. A click on the frame or the hide
 * icon also asks MainActivity to hide the menu, and every click is then forwarded to the host when
 * the host implements OnFloatMenuClickListener.
 */
package com.seltetec.nfmedia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetec.common.utils.BitmapUtils;
import com.seltetec.nfmedia.AppApplication;
import com.seltetec.nfmedia.R;
import com.seltetec.nfmedia.db.DBManager;
import com.seltetec.nfmedia.utils.BitmapBlurUtil;
import com.seltetec.nfmedia.utils.Utils;

public class FloatMenuFragment extends Fragment implements View.OnClickListener {

	private View menu_frame;
	private View layout_menus, layout_notice, layout_mine, layout_new_video, layout_help, layout_capture,
			layout_logout;
	private ImageView img_loginout, img_hide_float_menu;
	private TextView tv_loginout;

	/**
	 * mBitmap is the screenshot taken at construction, null when the no-argument constructor is
	 * used; mLastBitmap is the bitmap now shown, and setBackground recycles it.
	 */
	private Bitmap mBitmap, mLastBitmap;

	private OnFloatMenuClickListener mListener = null;

	/**
	 * The capture runs here, before the fragment is attached, so it shows the activity as it looks
	 * when the menu is created.
	 */
	public FloatMenuFragment(Activity activty) {
		mBitmap = getBlurBitmap(activty);
	}

	/**
	 * Leaves mBitmap null, so the frame falls back to the plain half-transparent colour.
	 */
	public FloatMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.float_frame_menu, null);

		if (AppApplication.useCustomTypeFace())
			Utils.applyFont(getActivity(), view, AppApplication.TYPE_FACE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stays null when the host does not implement the interface, and onClick then only handles
		// hiding.
		if (getActivity() instanceof OnFloatMenuClickListener)
			mListener = (OnFloatMenuClickListener) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		menu_frame = view.findViewById(R.id.layout_menu_frame);
		layout_menus = view.findViewById(R.id.layout_menus);
		layout_notice = view.findViewById(R.id.layout_notice);
		layout_mine = view.findViewById(R.id.layout_mine);
		layout_new_video = view.findViewById(R.id.layout_new_video);
		layout_help = view.findViewById(R.id.layout_help);
		layout_capture = view.findViewById(R.id.layout_capture);
		layout_logout = view.findViewById(R.id.layout_logout);
		img_hide_float_menu = (ImageView) view.findViewById(R.id.img_hide_float_menu);

		menu_frame.setOnClickListener(this);
		layout_notice.setOnClickListener(this);
		layout_mine.setOnClickListener(this);
		layout_new_video.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		layout_capture.setOnClickListener(this);
		layout_logout.setOnClickListener(this);
		img_hide_float_menu.setOnClickListener(this);

		img_loginout = (ImageView) view.findViewById(R.id.img_loginout);
		tv_loginout = (TextView) view.findViewById(R.id.tv_loginout);

		setBackground(mBitmap);
		// Set from the login state read when the view is built; the host must call
		// changeLoginLogout to update it later.
		changeLoginLogout(DBManager.getInstance(getActivity()).isLogin());
	}

	@Override
	public void onClick(View v) {
		// After hiding, the click still goes on to the listener below, so the host also sees
		// dismiss clicks.
		if (v.getId() == R.id.layout_menu_frame || v.getId() == R.id.img_hide_float_menu) {
			if (getActivity() instanceof MainActivity) {
				MainActivity activity = (MainActivity) getActivity();
				activity.hideFloatMenu();
			}
		}

		if (mListener != null)
			mListener.onMenuItemClick(v);
	}

	/**
	 * Needs onViewCreated to have run, because it writes to views looked up there.
	 */
	public void changeLoginLogout(boolean login) {
		if (login) {
			img_loginout.setImageResource(R.drawable.icon_exit);
			tv_loginout.setText("退出登录");
		} else {
			img_loginout.setImageResource(R.drawable.icon_login);
			tv_loginout.setText("登录");
		}
	}

	/**
	 * Has the same precondition, and takes a fresh screenshot of the current host.
	 */
	public void changeBackground() {
		setBackground(getBlurBitmap(getActivity()));
	}

	public void setBackground(Bitmap bitmap) {
		// Three cases: null sets the colour, recycles the previous bitmap and clears mLastBitmap;
		// a new bitmap is shown and the previous one recycled; the bitmap already shown changes
		// nothing, so it is not recycled while in use.
		boolean needRecycle = false;
		if (bitmap == null) {
			menu_frame.setBackgroundColor(getActivity().getResources().getColor(R.color.half_transparent_dark));
			needRecycle = true;
		} else if (bitmap != mLastBitmap) {
			Drawable drawable = null;
			if (bitmap != null)
				drawable = new BitmapDrawable(getActivity().getResources(), bitmap);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				menu_frame.setBackground(drawable);
			else
				menu_frame.setBackgroundDrawable(drawable);

			needRecycle = true;
		}

		// Recycling happens only after the new background is set, so the frame never draws a
		// recycled bitmap.
		if (needRecycle) {
			try {
				if (mLastBitmap != null)
					mLastBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mLastBitmap = bitmap;
		}
	}

	private Bitmap getBlurBitmap(Activity activity) {
		Bitmap blurBitmap = null;

		// The steps are chained, so if a later step fails the method returns the last result it
		// produced, such as the unblurred scaled screenshot, or null if the screenshot failed;
		// catching OutOfMemoryError keeps low memory from crashing the menu.
		try {
			blurBitmap = BitmapUtils.takeScreenShot(activity);
			blurBitmap = BitmapUtils.getScaledBitmap(blurBitmap, 200, 200);
			blurBitmap = BitmapBlurUtil.blurBitmap(activity, blurBitmap, 5.0f);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("MainActivity", "getBlurBitmap, error, " + ex);
		} catch (OutOfMemoryError e) {
			Log.e("MainActivity", "getBlurBitmap, OutOfMemoryError, " + e.getMessage());
		}

		return blurBitmap;
	}

	public interface OnFloatMenuClickListener {
		public void onMenuItemClick(View view);
	}
}
