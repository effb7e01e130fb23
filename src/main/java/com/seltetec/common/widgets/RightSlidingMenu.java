/*
 * A two-child container whose second child, the menu, slides in over the right edge of the first
 * child, the content, by dragging or by an animated scroll. dispatchTouchEvent records the down
 * position and whether the drag passed the touch slop. onTouchEvent then moves the menu through
 * scrollIfNeed, and on release autoScrollIfNeed picks the final state from the distance and
 * velocity. ScrollRunnable feeds Scroller positions into the same scrollIfNeed each frame, so
 * dragging and animation share one clamping and state path. initView must run before show, hide or
 * any touch, and an optional Handler receives MESSAGE_HIDE after the menu has been fully shown.
 */
package com.seltetec.common.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class RightSlidingMenu extends ViewGroup {

	/**
	 * Milliseconds before MESSAGE_HIDE is delivered.
	 */
	private static final int DELAY = 3000;
	/**
	 * Pixels per second, matching the units passed to computeCurrentVelocity.
	 */
	private static final int SNAP_VELOCITY = 1000;

	public static final int MESSAGE_HIDE = 1;

	private View mContentView;
	private View mMenuView;

	/**
	 * mIsShowing means the menu is fully open; mIsScrolling means it sits between its two end
	 * positions.
	 */
	private boolean mIsShowing;
	private boolean mIsScrolling;

	private boolean mXMoved;
	private int mTouchSlop;
	/**
	 * Target of the last started scroll, reused to restart the animation when a gesture ends
	 * mid-way.
	 */
	private boolean mScrollShowing;

	private int mLastX;
	/**
	 * mLastX holds the previous x for per-move deltas, and mMotionX holds the down x for the total
	 * drag distance.
	 */
	private int mMotionX;
	private VelocityTracker mVelocityTracker;
	private ScrollRunnable mScrollRunnable;

	private Handler mHandler;
	private OnSlideListener mListener;
	private boolean mAllowSlide = true;

	public RightSlidingMenu(Context context) {
		super(context);
	}

	public RightSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * show, hide and the touch code position mMenuView relative to mContentView, while onLayout
	 * works on child 0 and child 1.
	 */
	public void initView(View contentView, View menuView) {
		mContentView = contentView;
		mMenuView = menuView;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}
	
	public void setListener(OnSlideListener l) {
		mListener = l;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public boolean isScrolling() {
		return mIsScrolling;
	}


	public void setAllowSlide(boolean allow) {
		mAllowSlide = allow;
	}

	public void show(boolean immediately) {
		int t = mMenuView.getTop();
		int b = mMenuView.getBottom();
		// The menu's left edge aligns its right edge with the content's right edge; for example,
		// content right 1080 and menu width 400 give 680.
		int l = (mContentView.getRight() - mMenuView.getWidth());
		if (immediately) {
			mIsScrolling = false;
			mIsShowing = true;
			mMenuView.layout(l, t,  l + mMenuView.getWidth(), b);
			// Restarts the auto-hide timer each time the menu is opened.
			hideDelay();
			if(mListener != null) {
				mListener.onDisplay(true);
			}
		} else {
			// The state flags and listener calls are updated by scrollIfNeed when the animation
			// reaches an end.
			startScroll(true);
		}
	}

	public void hide(boolean immediately) {
		int t = mMenuView.getTop();
		int b = mMenuView.getBottom();
		// A left edge at the content's right places the menu just outside the content.
		int l = mContentView.getRight();
		if (immediately) {
			mIsScrolling = false;
			mIsShowing = false;
			mMenuView.layout(l, t,  l + mMenuView.getWidth(), b);
			if(mListener != null) {
				mListener.onDisplay(false);
			}
		} else {
			startScroll(false);
		}
	}

	public void hideDelay() {
		if (mHandler != null) {
			// Removing the pending message first keeps a single timer, so each call restarts the
			// full delay. Without a Handler nothing happens.
			mHandler.removeMessages(MESSAGE_HIDE);
			mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, DELAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The container takes the full spec sizes whatever their mode, and children are measured
		// against the same specs.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is skipped while scrolling, so a layout pass does not snap the menu away from the
		// position scrollIfNeed gave it.
		if (!mIsScrolling) {
			int count = getChildCount();
			if (count == 2) {
				View contentView = getChildAt(0);
				// The content keeps its current left and top instead of using the bounds passed
				// in, and the menu shares that top.
				l = contentView.getLeft();
				t = contentView.getTop();

				int childwidth = contentView.getMeasuredWidth();
				int childHeight = contentView.getMeasuredHeight();
				contentView.layout(l, t, l + childwidth, t + childHeight);

				View menuView = getChildAt(1);
				childwidth = menuView.getMeasuredWidth();
				childHeight = menuView.getMeasuredHeight();

				if (mIsShowing) {
					l = (contentView.getRight() - childwidth);
				} else {
					l = contentView.getRight();
				}
				menuView.layout(l, t, l + childwidth, t + childHeight);
			} else {
				throw new IllegalStateException(
						"The childCount of SlidingMenu must be 2");
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running animation. Clearing the reference lets the
			// end-of-gesture check below restart it.
			if (mScrollRunnable != null) {
				mScrollRunnable.endScroll();
				mScrollRunnable = null;
			}
			mXMoved = false;
			mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = Math.abs(x - mLastX);
			// Once the drag passes the slop this stays true until the next down.
			mXMoved = mXMoved || (xDiff > mTouchSlop);
			break;

		default:
			break;
		}
		boolean handled = super.dispatchTouchEvent(event);
		int action = event.getAction();
		// If a gesture ends with the menu between its ends and no animation running, the scroll
		// toward the last target resumes. autoScrollIfNeed sets mScrollRunnable first, so the
		// scroll is not started twice.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mIsScrolling && mScrollRunnable == null) {
			startScroll(mScrollShowing);
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mAllowSlide) {
			// The event is not consumed, so a rejected down also keeps the rest of that gesture
			// from reaching this method.
			return false;
		}

		addVelocityTracker(event);

		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mMotionX = x;
			// The gesture is taken only when it starts inside the content's on-screen rectangle,
			// compared in raw screen coordinates.
			return canSliding(event);
		case MotionEvent.ACTION_MOVE:
			if (mXMoved)
				scrollIfNeed(x);
			break;
		case MotionEvent.ACTION_UP:
			autoScrollIfNeed(x);
			mXMoved = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void addVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private boolean canSliding(MotionEvent event) {
		int[] location = new int[2];
		mContentView.getLocationOnScreen(location);

		RectF contentRegion = new RectF();
		contentRegion.set(location[0], location[1], location[0]
				+ mContentView.getWidth(), location[1]
				+ mContentView.getHeight());
		boolean contains = contentRegion.contains(event.getRawX(),
				event.getRawY());

		return contains;
	}

	/**
	 * The new left edge is clamped between contentRight - w (fully shown) and contentRight (fully
	 * hidden). For example, with right 1080, w 400, left 700 and dx -50, the value 650 clamps to
	 * 680 and the menu counts as shown.
	 */
	private void scrollIfNeed(int x) {
		int dx = x - mLastX;
		if (x != mLastX) {
			if (mHandler != null) {
				// Auto-hide is suspended while the menu moves.
				mHandler.removeMessages(MESSAGE_HIDE);
			}
			mIsScrolling = true;
			if(mListener != null) {
				mListener.onSlide(this, true);
			}
			
			int l = mMenuView.getLeft();
			int t = mMenuView.getTop();
			int b = mMenuView.getBottom();
			int w = mMenuView.getWidth();
			int left = Math.max(mContentView.getRight() - w, l + dx);
			left = Math.min(mContentView.getRight(), left);
			mMenuView.layout(left, t, left + w, b);

			// Reaching either end clears mIsScrolling and reports the final state; reaching the
			// shown end also restarts the auto-hide timer.
			if (left == mContentView.getRight()) {
				mIsShowing = false;
				mIsScrolling = false;
				if (mListener != null) {
					mListener.onDisplay(false);
					mListener.onSlide(this, false);
				}
			} else if (left == mContentView.getRight() - w) {
				mIsShowing = true;
				mIsScrolling = false;
				if (mListener != null) {
					mListener.onDisplay(true);
					mListener.onSlide(this, false);
				}
				hideDelay();
			}
		}
		// Updated on every call, so the next delta is measured from this position.
		mLastX = x;
	}

	private void autoScrollIfNeed(int x) {
		int dx = x - mMotionX;
		// A drag to the left, or no movement, counts as front. A hidden menu dragged right has
		// nothing to close, so it returns early.
		boolean front = dx <= 0;
		if (!mIsShowing && !front)
			return;

		dx = Math.abs(dx);
		boolean showing;
		// With a 300 px menu the threshold is 100. A 60 px left drag reverts to hidden and a 60 px
		// right drag stays shown; a 150 px left drag opens and a 150 px right drag closes.
		if (dx < mMenuView.getWidth() / 3) {
			showing = (front) ? false : true;
		} else {
			showing = (front) ? true : false;
		}

		int vx = getScrollVelocity();
		// A fling faster than 1000 px/s overrides the distance rule: rightward hides and leftward
		// shows.
		if (vx > SNAP_VELOCITY) {
			showing = false;
		} else if (vx < -SNAP_VELOCITY) {
			showing = true;
		}
		startScroll(showing);
		recycleVelocityTracker();
	}

	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return velocity;
	}

	private void startScroll(boolean showing) {
		if (mScrollRunnable != null) {
			// Only the pending posts of the old runnable are removed; the menu stays where it is
			// and the new scroll starts from there.
			mScrollRunnable.endScroll();
		}
		mScrollShowing = showing;
		mScrollRunnable = new ScrollRunnable();
		mScrollRunnable.startScroll(showing);
	}

	/**
	 * Posts itself once per frame and passes the Scroller's current x to scrollIfNeed as the
	 * menu's absolute left edge.
	 */
	private class ScrollRunnable implements Runnable {

		private Scroller mScroller;

		public ScrollRunnable() {
			mScroller = new Scroller(getContext());
		}

		@Override
		public void run() {
			Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			int x = scroller.getCurrX();
			if (more) {
				scrollIfNeed(x);
				RightSlidingMenu.this.post(this);
			} else {
				endScroll();
			}
		}

		private void startScroll(boolean showing) {
			// Starting mLastX at the menu's left makes each dx in scrollIfNeed equal to the
			// Scroller's step from the current position.
			mLastX = mMenuView.getLeft();

			int delta = 0;
			if (showing) {
				delta = (mContentView.getRight() - mMenuView.getWidth() - mMenuView
						.getLeft());
			} else {
				delta = mContentView.getRight() - mMenuView.getLeft();
			}
			// The duration in milliseconds equals the distance in pixels, so 400 px takes 400 ms
			// and a zero delta finishes at once.
			mScroller.startScroll(mMenuView.getLeft(), 0, delta, 0, Math.abs(delta));

			RightSlidingMenu.this.post(this);
		}

		private void endScroll() {
			removeCallbacks(this);
		}
	}

	/**
	 * onSlide fires with true on each movement step and with false once when an end is reached;
	 * onDisplay reports the state reached.
	 */
	public interface OnSlideListener {
		void onSlide(View v, boolean oneTimeTrigger);
		void onDisplay(boolean show);
	}
}
