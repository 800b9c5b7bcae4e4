package io.xlink.leedarson.view.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging. A drag is started by startDrag (the
 * DragSortController does it when a row's drag handle is touched); the FloatViewManager makes
 * the floating copy of the row and may move it, the row under its middle is the drop target,
 * DragListener hears each change of target, and when the finger lifts DropListener.drop(from, to)
 * gets the adapter positions (headers not counted) to reorder the data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

		void onDestroyFloatView(View floatView);
	}

	private DropListener dropListener;
	private DragListener dragListener;
	private FloatViewManager floatViewManager;
	private boolean dragging;
	private int srcPos;
	private int floatPos;
	private View floatView;
	private int deltaY;
	private final Point floatPoint = new Point();
	private final Point touchPoint = new Point();

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Picks up the row at adapter position; deltaY is the touch's distance below the row's top.
	 */
	public boolean startDrag(int position, int deltaY) {
		if (dragging || position < 0 || position >= itemCount()) {
			return false;
		}
		srcPos = floatPos = position;
		this.deltaY = deltaY;
		floatView = floatViewManager != null ? floatViewManager.onCreateFloatView(position) : null;
		if (floatView != null) {
			floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		}
		dragging = true;
		return true;
	}

	private int itemCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveFloatView((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			moveFloatView((int) ev.getX(), (int) ev.getY());
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		default:
			break;
		}
		return true;
	}

	private void moveFloatView(int x, int y) {
		touchPoint.set(x, y);
		floatPoint.set(0, y - deltaY);
		int floatHeight = floatView != null ? floatView.getHeight() : 0;
		if (floatViewManager != null) {
			floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
		}
		int target = pointToPosition(x, floatPoint.y + floatHeight / 2);
		if (target != INVALID_POSITION) {
			target -= getHeaderViewsCount();
			if (target >= 0 && target < itemCount() && target != floatPos) {
				if (dragListener != null) {
					dragListener.drag(floatPos, target);
				}
				floatPos = target;
			}
		}
		invalidate();
	}

	private void stopDrag(boolean drop) {
		dragging = false;
		if (floatViewManager != null) {
			floatViewManager.onDestroyFloatView(floatView);
		}
		floatView = null;
		if (drop && dropListener != null) {
			dropListener.drop(srcPos, floatPos);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && floatView != null) {
			canvas.save();
			canvas.translate(floatPoint.x, floatPoint.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
