/*
 * TextView that shows a value followed by a smaller, raised unit, built by laying spans over the
 * joined string.
 */
package io.xlink.leedarson.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import io.xlink.leedarson.utils.XlinkUtils;

public class UnitTextView extends TextView {

	public UnitTextView(Context context) {
		super(context);
	}
	
	public UnitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UnitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * The unit spans start at the first match of unit in intText+unit, e.g. "25" and "°C" give 2
	 * to 4; if intText already contains unit, the spans land there instead. The size passed to
	 * AbsoluteSizeSpan is 35% of the current text size, run through XlinkUtils.applyDimension with
	 * the dip unit and truncated to int. An empty unit gives plain intText, and a null unit is
	 * joined as "null".
	 */
	public void setMixtureText(String intText,String unit){
		if(!TextUtils.isEmpty(unit)){
			SpannableString spannableString=new SpannableString(intText+unit);
			SuperscriptSpan superscriptSpan = new SuperscriptSpan();  
			spannableString.setSpan(superscriptSpan, (intText+unit).indexOf(unit), (intText+unit).indexOf(unit)+unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getTextSize()*0.35f)); //0.35f为字体大小的百分比  
			spannableString.setSpan(absoluteSizeSpan, (intText+unit).indexOf(unit), (intText+unit).indexOf(unit)+unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			setText(spannableString);
		}else{
			setText(intText+unit);
		}
	}
	
}
