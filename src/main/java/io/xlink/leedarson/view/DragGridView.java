/*
 * Turns a long press into a drag. dispatchTouchEvent times each press and drops it if the finger
 * lifts or moves beyond the touch slop first; longPressRun then stores the item under the down
 * point as dragPosition. From then on onTouchEvent takes every event, so the grid neither scrolls
 * nor clicks until the finger lifts.
 */
package io.xlink.leedarson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A grid whose items are moved by dragging: a long press picks the item up, and each time the
 * finger reaches another item the two change places through onChange(from, to); the picked item
 * then is at to. The listener reorders the data and refreshes the adapter.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChanageListener;
	/**
	 * INVALID_POSITION means no drag; any other value is the adapter position of the
	 * half-transparent item.
	 */
	private int dragPosition = INVALID_POSITION;
	private int downX, downY;
	private final Runnable longPressRun = new Runnable() {
		@Override
		public void run() {
			dragPosition = pointToPosition(downX, downY);
			if (dragPosition != INVALID_POSITION) {
				// Children count from the first visible item, so position 12 with first visible 8
				// is child 4.
				View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
				if (dragView != null) {
					dragView.setAlpha(0.5f);
				}
			}
		}
	};

	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			postDelayed(longPressRun, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Only checked before pick-up: a move past the slop in time is a scroll, so the
			// pending pick-up is cancelled.
			if (dragPosition == INVALID_POSITION
					&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > ViewConfiguration
							.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(longPressRun);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRun);
			break;
		default:
			break;
		}
		// Every event still reaches super, which routes it on to onTouchEvent below.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A point between items or outside the grid gives INVALID_POSITION and changes
			// nothing.
			if (to != INVALID_POSITION && to != dragPosition) {
				if (onChanageListener != null) {
					onChanageListener.onChange(dragPosition, to);
				}
				View oldView = getChildAt(dragPosition - getFirstVisiblePosition());
				if (oldView != null) {
					oldView.setAlpha(1f);
				}
				View newView = getChildAt(to - getFirstVisiblePosition());
				if (newView != null) {
					newView.setAlpha(0.5f);
				}
				dragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Every visible child is reset, not just the one at dragPosition.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setAlpha(1f);
			}
			dragPosition = INVALID_POSITION;
			break;
		default:
			break;
		}
		return true;
	}
}
