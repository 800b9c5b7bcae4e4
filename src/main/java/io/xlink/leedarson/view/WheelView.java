package io.xlink.leedarson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picker wheel showing VISIBLE_ITEMS rows of its adapter, the current item in the middle row
 * with the label after it. Dragging up by one row height moves to the next item, down to the
 * previous one; a cyclic wheel wraps around its ends, another stops at them.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WheelAdapter adapter;
	private String label;
	private boolean isCyclic;
	private int currentItem;
	private float downY;
	private int downItem;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = normalize(index);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** index wrapped into the items (cyclic) or held at the first and last one. */
	private int normalize(int index) {
		int count = count();
		if (count == 0) {
			return 0;
		}
		if (isCyclic) {
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	private float rowHeight() {
		return getHeight() / (float) VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int row = (int) (paint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(row * 4, widthMeasureSpec),
				resolveSize(row * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int rows = Math.round((downY - event.getY()) / rowHeight());
			setCurrentItem(downItem + rows);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count() == 0) {
			return;
		}
		float row = rowHeight();
		float x = getWidth() / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (!isCyclic && (index < 0 || index >= count())) {
				continue;
			}
			String text = adapter.getItem(normalize(index));
			if (i == 0 && label != null) {
				text = text + " " + label;
			}
			paint.setColor(i == 0 ? 0xff000000 : 0xff999999);
			float y = (i + VISIBLE_ITEMS / 2) * row + row / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, x, y, paint);
		}
	}
}
