package io.xlink.leedarson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A colour wheel. The angle of a touch around the centre gives the hue (red at the right, going
 * counter-clockwise through yellow and green to blue), the distance from the centre the
 * saturation (white in the middle, full colour at the rim and beyond). Dragging reports each
 * colour through onMoveColor, lifting the finger reports the last one through onColorChanged.
 * While closed (the light off) it is grey and takes no touches.
 */
public class RgbView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);

		void onMoveColor(int color);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	private ScrollView scrollView;
	private boolean isOpen = true;
	private float markX = -1, markY = -1;

	public RgbView(Context context) {
		this(context, null);
	}

	public RgbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3);
		markPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** The scroll view around this one, kept from scrolling while the wheel is dragged. */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int size = resolveSize(w > 0 ? w : 300, heightMeasureSpec);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float cx = w / 2f, cy = h / 2f;
		Shader sweep = new SweepGradient(cx, cy, new int[] { 0xffff0000, 0xffff00ff,
				0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000 }, null);
		Shader radial = new RadialGradient(cx, cy, Math.max(1, radius()), 0xffffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	/** The colour at (x, y) of this view. */
	private int colorAt(float x, float y) {
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		double hue = Math.toDegrees(Math.atan2(-dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		float sat = (float) Math.min(1, Math.hypot(dx, dy) / radius());
		return Color.HSVToColor(new float[] { (float) hue, sat, 1f });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isOpen) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
			if (markX >= 0) {
				canvas.drawCircle(markX, markY, 10, markPaint);
			}
		} else {
			Paint grey = new Paint(Paint.ANTI_ALIAS_FLAG);
			grey.setColor(0xffcccccc);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), grey);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isOpen) {
			return false;
		}
		int color = colorAt(event.getX(), event.getY());
		markX = event.getX();
		markY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (scrollView != null) {
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (listener != null) {
				listener.onMoveColor(color);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (scrollView != null) {
				scrollView.requestDisallowInterceptTouchEvent(false);
			}
			if (listener != null) {
				listener.onColorChanged(color);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
