/*
 * Pull-down-to-refresh container: a LinearLayout whose first child is a header view hidden above
 * its top edge by a negative topMargin, with the scrollable content as the second child.
 * onInterceptTouchEvent takes over a downward drag once that content, a ListView or ScrollView, is
 * at its top. onTouchEvent then moves the header's margin through doMovement, and on release fling
 * either starts a refresh or slides the header back. A Scroller animates the margin in
 * computeScroll, and after onRefresh the owner calls finishRefresh to hide the header again.
 */
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import io.xlink.camera.R;

import java.util.Calendar;

public class PullToRefreshLinearLayout extends LinearLayout {
	/**
	 * The header is 60 px tall, so a margin of -60 places it fully above the visible area.
	 */
	private int refreshTargetTop = -60;// 下拉头隐藏时的topMargin值
	private boolean isDragging = false;// 是否进入拖动模式
	private RefreshListener refreshListener;// 监听器
	private Context mContext;
	public View mContentView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;
	private ViewGroup mHeaderTimelayout;
	/**
	 * Reset by finishRefresh; setLastRefreshTimeText measures elapsed time against it.
	 */
	Calendar LastRefreshTime;

	private boolean isRefreshEnabled = true;// 是否启用下拉刷新功能
	private boolean isRefreshing = false;// 是否正在刷新
	private TextView mHintMoreView;

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	private String downTextString;
	private String releaseTextString;

	/**
	 * Inflation from XML goes through this constructor, which alone calls init. The header is
	 * therefore added before the XML children and ends up at index 0, which canScroll depends on.
	 */
	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PullToRefreshLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	private Scroller scroller;

	private void init() {
		LastRefreshTime = Calendar.getInstance();
		scroller = new Scroller(mContext);
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header, null);
		mArrowImageView = (ImageView) mContentView.findViewById(R.id.header_arrow);
		mHintTextView = (TextView) mContentView.findViewById(R.id.header_hint);
		mHeaderTimeView = (TextView) mContentView.findViewById(R.id.header_time);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.header_progress);
		mHeaderTimelayout = (ViewGroup) mContentView.findViewById(R.id.header_time_layout);
		mHeaderTimelayout.setVisibility(View.GONE);
		mHintMoreView = (TextView) mContentView.findViewById(R.id.header_hint_more);

		// The height equals -refreshTargetTop (60 px), and the topMargin of -60 hides exactly that
		// height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		getChildAt(0);
		addView(mContentView, lp);

	}

	private int lastX, lastY;

	/**
	 * Makes the header visible before each drag step.
	 */
	private void setLastRefreshTimeText() {
		mContentView.setVisibility(View.VISIBLE);

		Calendar NowTime = Calendar.getInstance();
		long l = NowTime.getTimeInMillis() - LastRefreshTime.getTimeInMillis();
		int days = new Long(l / (24 * 60 * 60 * 1000)).intValue();
		int hours = new Long(l / (60 * 60 * 1000)).intValue();
		int minutes = new Long(l / (60 * 1000)).intValue();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so the delta is not skewed by this layout moving its own
			// content; a positive value means a downward drag.
			int dragY = y - lastY;

			if (dragY < 6 && dragY > -1 || !isDragging) {
				setLastRefreshTimeText();
				doMovement(dragY);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			fling();
			break;
		}

		// Returning true consumes every event once this view handles touches.
		return true;
	}

	/**
	 * Margin threshold for a refresh: a header starting at -60 must be pulled more than 110 px of
	 * margin before release triggers one.
	 */
	int max = 50;

	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// Releasing beyond the threshold refreshes; anything else slides the header back up.
		if (lp.topMargin > max) {
			refresh();
		} else {

			returnInitState();
		}
	}

	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		int i = lp.topMargin;
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		int i = lp.topMargin;
		mHintTextView.setText(R.string.xlistview_header_hint_loading);
		mArrowImageView.clearAnimation();
		mArrowImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// Animates the margin from its current value to 0, leaving the header fully shown while
		// loading.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();

		// isRefreshing becomes true only when a listener was there to receive onRefresh.
		if (refreshListener != null) {

			refreshListener.onRefresh(PullToRefreshLinearLayout.this);
			isRefreshing = true;
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; the invalidate calls request another frame, so the animation
		// advances until computeScrollOffset returns false.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			// Clamps so the animated margin never goes below the hidden position of -60.
			lp.topMargin = Math.max(i, refreshTargetTop);
			mContentView.setLayoutParams(lp);
			mContentView.invalidate();
			invalidate();
		}
	}

	/**
	 * 根据手指移动距离移动下拉头
	 * 
	 * @param moveY
	 *            手指在垂直方向的移动距离
	 */
	private void doMovement(int moveY) {
		// 不能小于头的偏移量
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// Downward moves above 5 px are damped to 30%: a 20 px drag adds 6 to the margin. Smaller
		// or upward moves use 90% and are applied only while the margin stays at or above -60; for
		// example -10 becomes -9.
		if (moveY > 5) {
			lp.topMargin = (int) (lp.topMargin + (moveY * 0.3F));
			mContentView.setLayoutParams(lp);
			mContentView.invalidate();
			invalidate();
		} else {
			int i = (int) (lp.topMargin + (moveY * 0.9F));
			Log.i("aa", String.valueOf(i));
			if (i >= refreshTargetTop) {
				lp.topMargin = i;
				mContentView.setLayoutParams(lp);
				mContentView.invalidate();
				invalidate();
			}
		}
		mHeaderTimelayout.setVisibility(View.VISIBLE);
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// Past the threshold the hint switches to the release-to-refresh text; the arrow image is
		// the same in both branches.
		if (lp.topMargin > max) {
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			mArrowImageView.setImageResource(R.drawable.arrow_down);
		} else {
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			mArrowImageView.setImageResource(R.drawable.arrow_down);
		}

	}

	public void setRefreshEnabled(boolean b) {
		isRefreshEnabled = b;
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 完成了刷新 设置刷新时间，并让头部回到初始位置
	 */
	public void finishRefresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		int i = lp.topMargin;
		mArrowImageView.setVisibility(View.VISIBLE);
		mHeaderTimelayout.setVisibility(View.VISIBLE);
		// After a refresh the margin sits at 0, so the -60 offset lands exactly at the hidden
		// position.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
		isRefreshing = false;
		LastRefreshTime = Calendar.getInstance();
	}

	/**
	 * 拦截touch事件 向下拖动超过一定距离且子view已在顶部时拦截，不再向子view传递事件，自己处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean intercepted = false;
		int y = (int) e.getRawY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			intercepted = false;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is shared with onTouchEvent, so once this method intercepts, the first move
			// that onTouchEvent sees is measured from here.
			int dY = y - lastY;
			lastY = y;
			// Intercepts only when a single move step exceeds 6 px downward and the content is
			// already at its top, which leaves normal scrolling to the child.
			if (dY > 6 && canScroll()) {
				intercepted = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			intercepted = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			intercepted = false;
			break;
		default:
			break;

		}
		return intercepted;
	}

	/**
	 * 能否真正滑动
	 */
	private boolean canScroll() {
		// Index 1 is the content child, because init adds the header first at index 0.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				View firstChild = ((ListView) childView).getChildAt(0);
				// 列表为空时视为已在顶部
				if (firstChild == null) {
					return true;
				}
				int top = firstChild.getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// The list counts as at its top when the first visible row is position 0 and its
				// top is within 3 px of the list padding; for example top 10 and padding 8 differ
				// by 2.
				if ((Math.abs(top - pad) < 3) && ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		// No content child, or a content type other than ListView or ScrollView, means a pull is
		// never intercepted.
		return false;

	}

	/**
	 * onRefresh is called when a pull is released past the threshold; the implementer is expected
	 * to call finishRefresh when loading ends.
	 */
	public static interface RefreshListener {
		public void onRefresh(PullToRefreshLinearLayout view);
	}
}
