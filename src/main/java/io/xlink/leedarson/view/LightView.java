package io.xlink.leedarson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A light's brightness and colour temperature control. The left half is the brightness bar, the
 * right half (only with setHaveTemp(true)) the colour temperature bar; the height of a touch on a
 * bar gives its percent (0 at the bottom, 100 at the top). While a bar is dragged the filled
 * heights go to onHeightSzie; lifting the finger sends the percent through onLight or onTemp. The
 * round button in the middle switches the light (onBtnClick), and is the only part that works
 * while the light is off.
 */
public class LightView extends View {

	public interface OnLightListener {
		void onBtnClick();

		/** Brightness, 0 to 100. */
		void onLight(double light);

		/** Colour temperature, 0 to 100. */
		void onTemp(double temp);

		/** The filled heights in pixels of the brightness and temperature bars. */
		void onHeightSzie(int left, int right);
	}

	private static final int NONE = 0, LIGHT = 1, TEMP = 2, BUTTON = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLightListener listener;
	private ScrollView scrollView;
	private boolean isOpen;
	private boolean haveTemp;
	private double lightSize;
	private double tempSize;
	private int touchPart = NONE;

	public LightView(Context context) {
		this(context, null);
	}

	public LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLightListener(OnLightListener listener) {
		this.listener = listener;
	}

	/** The scroll view around this one, kept from scrolling while a bar is dragged. */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setHaveTemp(boolean haveTemp) {
		this.haveTemp = haveTemp;
		reportHeights();
	}

	/** Brightness in percent. */
	public void setLightSize(double lightSize) {
		this.lightSize = clamp(lightSize);
		reportHeights();
	}

	/** Colour temperature in percent. */
	public void setTempSize(double tempSize) {
		this.tempSize = clamp(tempSize);
		reportHeights();
	}

	private static double clamp(double percent) {
		return Math.max(0, Math.min(100, percent));
	}

	private void reportHeights() {
		if (listener != null) {
			listener.onHeightSzie((int) (getHeight() * lightSize / 100),
					haveTemp ? (int) (getHeight() * tempSize / 100) : 0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		reportHeights();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int size = resolveSize(w > 0 ? w : 300, heightMeasureSpec);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), size);
	}

	private float buttonRadius() {
		return Math.min(getWidth(), getHeight()) / 5f;
	}

	private int partAt(float x, float y) {
		if (Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= buttonRadius()) {
			return BUTTON;
		}
		if (!isOpen) {
			return NONE;
		}
		if (x < getWidth() / 2f) {
			return LIGHT;
		}
		return haveTemp ? TEMP : NONE;
	}

	private double percentAt(float y) {
		return clamp((getHeight() - y) * 100.0 / getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchPart = partAt(x, y);
			if (touchPart == NONE) {
				return false;
			}
			if (scrollView != null) {
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchPart == LIGHT) {
				lightSize = percentAt(y);
				reportHeights();
			} else if (touchPart == TEMP) {
				tempSize = percentAt(y);
				reportHeights();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (scrollView != null) {
				scrollView.requestDisallowInterceptTouchEvent(false);
			}
			if (listener != null) {
				if (touchPart == BUTTON && partAt(x, y) == BUTTON) {
					listener.onBtnClick();
				} else if (touchPart == LIGHT) {
					lightSize = percentAt(y);
					reportHeights();
					listener.onLight(lightSize);
				} else if (touchPart == TEMP) {
					tempSize = percentAt(y);
					reportHeights();
					listener.onTemp(tempSize);
				}
			}
			touchPart = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchPart = NONE;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(isOpen ? 0xffffd54f : 0xffcccccc);
		canvas.drawRect(0, (float) (h - h * lightSize / 100), w / 2f, h, paint);
		if (haveTemp) {
			paint.setColor(isOpen ? 0xff90caf9 : 0xffcccccc);
			canvas.drawRect(w / 2f, (float) (h - h * tempSize / 100), w, h, paint);
		}
		paint.setColor(isOpen ? 0xffffffff : 0xff999999);
		canvas.drawCircle(w / 2f, h / 2f, buttonRadius(), paint);
	}
}
