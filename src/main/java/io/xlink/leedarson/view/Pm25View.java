/*
 * A LinearLayout that adds nothing of its own; each constructor passes straight to the matching
 * LinearLayout constructor.
 */
package io.xlink.leedarson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Pm25View extends LinearLayout {

	public Pm25View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Pm25View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Pm25View(Context context) {
		super(context);
	}

}
