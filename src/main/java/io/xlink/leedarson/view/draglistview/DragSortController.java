package io.xlink.leedarson.view.draglistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Starts the drags of a DragSortListView: set as the list's OnTouchListener, it picks up the row
 * whose drag handle (the view dragHandleId inside the row, or the whole row for 0) is touched
 * down. As the FloatViewManager by default it floats a picture of the row. Rows are only
 * reordered; removing them by a fling is not done here (setRemoveEnabled only records the wish).
 */
public class DragSortController implements View.OnTouchListener,
		DragSortListView.FloatViewManager {

	private DragSortListView mDslv;
	private int mDragHandleId;
	private boolean mRemoveEnabled;

	/**
	 * @param dragInitMode and removeMode: only the first, drag on touch down, and no removing
	 *        are made
	 */
	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode,
			int removeMode) {
		mDslv = dslv;
		mDragHandleId = dragHandleId;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	/** The list position (headers counted) a drag may start from, or -1. */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/**
	 * The list position (headers counted) of the row whose drag handle is under ev, or -1 when
	 * no handle, a header or a footer is touched.
	 */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int touchPos = mDslv.pointToPosition(x, y);
		int numHeaders = mDslv.getHeaderViewsCount();
		int numFooters = mDslv.getFooterViewsCount();
		if (touchPos == DragSortListView.INVALID_POSITION || touchPos < numHeaders
				|| touchPos >= mDslv.getCount() - numFooters) {
			return -1;
		}
		View item = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
		View handle = mDragHandleId == 0 ? item : item.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		mDslv.offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y) ? touchPos : -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !mDslv.isDragging()) {
			int pos = startDragPosition(ev);
			if (pos != -1) {
				View item = mDslv.getChildAt(pos - mDslv.getFirstVisiblePosition());
				mDslv.startDrag(pos - mDslv.getHeaderViewsCount(), (int) ev.getY() - item.getTop());
			}
		}
		return false;
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position + mDslv.getHeaderViewsCount()
				- mDslv.getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(mDslv.getContext());
		image.setImageBitmap(bitmap);
		return image;
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
	}
}
