/*
 * Routes touches so that a downward pull, starting while the inner view is at its top, is taken
 * over by this layout and turned into header height. onInterceptTouchEvent and onTouchEvent share
 * mInitialY and mIsBeingDragged. mIsRefreshing blocks new pulls from a successful release until
 * onRefreshComplete. Subclasses supply the inner view and the ready test.
 */
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a refreshable view T under a header made by the LoadingLayoutCreator. When T is at its
 * top and is pulled down, the header opens by half the finger's travel; let go once it is open
 * its full height, the header stays open and OnRefreshListener.onRefresh runs, otherwise it
 * closes. onRefreshComplete closes it after the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements
		IPullToRefresh<T> {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface LoadingLayoutCreator {
		LoadingLayout create(Context context, boolean headerOrFooter, Orientation orientation);
	}

	/**
	 * Header height is finger travel divided by this, so a 240 px drag opens the header 120 px.
	 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private LoadingLayout mHeader;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * Set on a release past refreshHeight and cleared by onRefreshComplete; while it is set,
	 * canPull is false.
	 */
	private boolean mIsRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	/**
	 * createRefreshableView runs inside this constructor, before a subclass's own fields are
	 * assigned, so it may use only its arguments. Height 0 with weight 1 lets the inner view fill
	 * whatever space the header leaves.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** Makes the view that is refreshed. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	@Override
	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Replaces any earlier header. Index 0 puts it above the inner view, and height 0 keeps it
	 * hidden until pulled. With no header, pulls still refresh against the 60 dp fallback, but
	 * nothing is drawn.
	 */
	public void setLoadingLayoutCreator(LoadingLayoutCreator creator) {
		if (mHeader != null) {
			removeView(mHeader);
		}
		mHeader = creator.create(getContext(), true, Orientation.VERTICAL);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mIsRefreshing;
	}

	@Override
	public void onRefreshComplete() {
		mIsRefreshing = false;
		setHeaderHeight(0);
		if (mHeader != null) {
			mHeader.reset();
		}
	}

	private boolean canPull() {
		return mMode != Mode.DISABLED && !mIsRefreshing && isReadyForPullStart();
	}

	/**
	 * Uses the header content's natural height, or 60 dp when there is no header or it measures 0;
	 * at density 2.0 that fallback is 120 px.
	 */
	private int refreshHeight() {
		int size = mHeader != null ? mHeader.getContentSize() : 0;
		return size > 0 ? size : (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void setHeaderHeight(int height) {
		if (mHeader != null) {
			LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	/**
	 * Only downward travel past the slop counts, so taps and upward scrolls stay with the inner
	 * view. Returning true takes the rest of the gesture from the child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && canPull() && ev.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && canPull() && ev.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// Upward travel clamps to 0. A 300 px drag gives 150, and with a refreshHeight of
				// 120 the header shows its release hint.
				int pull = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
				setHeaderHeight(pull);
				if (mHeader != null) {
					if (pull >= refreshHeight()) {
						mHeader.releaseToRefresh();
					} else {
						mHeader.pullToRefresh();
					}
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				int pull = (int) ((ev.getY() - mInitialY) / FRICTION);
				// A cancelled gesture never refreshes, however far it was pulled.
				if (ev.getAction() == MotionEvent.ACTION_UP && pull >= refreshHeight()) {
					mIsRefreshing = true;
					// While refreshing, the header snaps to exactly refreshHeight, whatever the
					// overshoot.
					setHeaderHeight(refreshHeight());
					if (mHeader != null) {
						mHeader.refreshing();
					}
					if (mOnRefreshListener != null) {
						// Runs synchronously on the touch's thread. The listener has to call
						// onRefreshComplete later to close the header and allow new pulls.
						mOnRefreshListener.onRefresh(this, true);
					}
				} else {
					onRefreshComplete();
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
