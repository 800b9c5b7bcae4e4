/*
 * Builds a title bar in code: a fixed-height RelativeLayout strip inside this FrameLayout, holding
 * a horizontal left cluster, a centred single-line title and a horizontal right cluster. Every
 * constructor ends in init, which creates those children, so the public methods can dereference
 * them safely only after construction. Callers then set the title and add image buttons, text
 * buttons or arbitrary views. The left and right button methods put the click listener on the
 * whole cluster rather than on the added view, which is made non-clickable so taps fall through to
 * it. Right-side additions are inserted at index 0, so the newest one sits furthest from the right
 * edge.
 */
package com.videogo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.camera.R;

public class MyTitleBar extends FrameLayout {

    /**
     * RelativeLayout rules need sibling ids; of these, only ID_TITLE_TEXT is referenced by a rule,
     * as the RIGHT_OF anchor in addTitleButton and addTitleView.
     */
    private static final int ID_TITLE_LAYOUT = 1;
    private static final int ID_TITLE_TEXT = 2;
    private static final int ID_LEFT_LAYOUT = 3;
    private static final int ID_RIGHT_LAYOUT = 4;

    /**
     * These child references are null until init runs; every public method below relies on them
     * being set.
     */
    private TextView titleText;
    private ViewGroup titleLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private Context mContext;

    /**
     * The attrs passed to the other constructors go only to the superclass; init reads none of
     * them.
     */
    public MyTitleBar(Context context) {
        super(context);
        init(context);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Setup title layout
        titleLayout = new RelativeLayout(mContext);
        titleLayout.setId(ID_TITLE_LAYOUT);
        // This colour applies to the inner strip; the overridden setBackgroundColor below later
        // replaces it on the same strip.
        titleLayout.setBackgroundColor(getResources().getColor(R.color.cl_main));
        // Unqualified LayoutParams resolves to FrameLayout.LayoutParams because this class extends
        // FrameLayout. The height is 50dp, e.g. 100px at density 2.0.
        LayoutParams titleLayoutLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, dip2px(mContext,50));
        addView(titleLayout, titleLayoutLp);


        // Setup left layout
        leftLayout = new LinearLayout(mContext);
        leftLayout.setId(ID_LEFT_LAYOUT);
        RelativeLayout.LayoutParams leftLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The 10dp side padding widens the cluster, and the cluster itself is the click target
        // once addLeftButton sets its listener.
        leftLayout.setPadding(dip2px(mContext,10),0,dip2px(mContext,10),0);
        titleLayout.addView(leftLayout, leftLayoutLp);




        // Setup title text
        titleText = new TextView(mContext);
        titleText.setId(ID_TITLE_TEXT);
        RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The title is centred on the whole strip, not between the side clusters; its width is
        // capped at 250dp below, and longer text stays on one line.
        textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);// 隐藏并在文字末尾显示省略号
        titleText.setMaxWidth(dip2px(mContext,250));
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = dip2px(mContext,10);
        titleText.setPadding(padding, padding, padding, padding);
        titleLayout.addView(titleText, textViewLp);



        // Mirrors the left cluster but is aligned to the right edge; children are inserted at
        // index 0 by the add methods.
        rightLayout = new LinearLayout(mContext);
        rightLayout.setId(ID_RIGHT_LAYOUT);
        RelativeLayout.LayoutParams rightLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(dip2px(mContext,10), 0, dip2px(mContext,10), 0);
        titleLayout.addView(rightLayout, rightLayoutLp);


    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(CharSequence text) {
        titleText.setText(text);
    }


    /**
     * Overridden so callers recolour the inner strip; the FrameLayout's own background is left
     * unchanged.
     */
    @Override
    public void setBackgroundColor(int color){
        titleLayout.setBackgroundColor(color);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }


    /**
     * Resolves the drawable resource and delegates, so both overloads place the view identically.
     */
    public View addTitleButton(int resId, OnClickListener listener) {
        return addTitleButton(getResources().getDrawable(resId), listener);
    }

    /**
     * Unlike the side buttons, the listener goes on the image itself. The image is placed
     * immediately right of the title text and centred vertically, so it follows the title as its
     * width changes.
     */
    public View addTitleButton(Drawable drawable, OnClickListener listener) {
        ImageView button = new ImageView(mContext);
        button.setImageDrawable(drawable);
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_TITLE_TEXT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(button, layoutParams);
        return button;
    }
    
    /**
     * Uses the same placement rules as addTitleButton but attaches no listener; the caller's view
     * keeps its own.
     */
    public void addTitleView(View v) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ID_TITLE_TEXT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(v, layoutParams);
    }

    public ImageView addLeftButton(int resId, OnClickListener listener) {
        return addLeftButton(getResources().getDrawable(resId), listener);
    }

    /**
     * The image is non-clickable so touches reach leftLayout. Each call replaces the cluster's
     * single listener, so with several left buttons only the last listener fires, on a tap
     * anywhere in the cluster. Views are appended, so they appear left to right in call order.
     */
    public ImageView addLeftButton(Drawable drawable, OnClickListener listener) {
        ImageView button = new ImageView(mContext);
        button.setImageDrawable(drawable);
        button.setClickable(false);
        leftLayout.setOnClickListener(listener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLayout.addView(button, layoutParams);
        return button;
    }

    public ImageView addRightButton(int resId, OnClickListener listener) {
        return addRightButton(getResources().getDrawable(resId), listener);
    }

    /**
     * Same listener handling as addLeftButton, but the view is inserted at index 0: adding A and
     * then B shows B to the left of A.
     */
    public ImageView addRightButton(Drawable drawable, OnClickListener listener) {
        ImageView button = new ImageView(mContext);
        button.setImageDrawable(drawable);
        button.setClickable(false);
        rightLayout.setOnClickListener(listener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        rightLayout.addView(button, 0, layoutParams);
        return button;
    }

    /**
     * The view gets a fixed 60x44dp slot at index 0; no listener is set on the cluster, so a
     * listener set earlier stays in force.
     */
    public void addRightView(View v) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		dip2px(mContext,60), dip2px(mContext,44));
        rightLayout.addView(v, 0, layoutParams);
    }
    
    /**
     * A Button with no background and clicks disabled, so the tap reaches rightLayout, whose
     * listener this call replaces. It is returned as TextView, which Button extends.
     */
    public TextView addRightTextButton(CharSequence text, OnClickListener listener) {
        Button button = new Button(mContext);
        rightLayout.setOnClickListener(listener);
        button.setText(text);
        button.setBackgroundDrawable(null);
        button.setGravity(Gravity.CENTER);
        button.setClickable(false);
        button.setTextColor(getResources().getColor(R.color.font4));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        rightLayout.addView(button, 0, layoutParams);
        return button;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast truncates, which rounds
     * positive results to the nearest pixel: 50dp at density 2.625 gives 131.25 + 0.5 = 131.75,
     * which becomes 131.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Delegates to addLeftButton, so the back listener becomes the whole left cluster's listener
     * and replaces any listener set before.
     */
    public ImageView addBackButton(OnClickListener listener) {
    	return addLeftButton(getResources().getDrawable(R.drawable.back),listener);
    }
}
