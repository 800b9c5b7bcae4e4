package io.xlink.leedarson.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb, on the right and coloured when checked.
 * A click toggles it and reports the new state through the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = 0xff4cd964;
	private static final int OFF_COLOR = 0xffe5e5e5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = Math.min(getWidth(), h * 1.7f);
		float r = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
