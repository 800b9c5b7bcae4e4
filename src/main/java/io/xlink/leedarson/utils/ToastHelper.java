/*
 * Shows a text banner across the top of the screen by adding a view directly to the WindowManager,
 * then removing it after a delay. The makeText factories build an instance, set duration and
 * content, and all but the resource-id form call show at once. show attaches the view and posts
 * timerRunnable, which calls removeView when the delay runs out. Content, custom view and height
 * must be settled before the first show, because the default view is built once and the height is
 * fixed at construction.
 */
package io.xlink.leedarson.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;

public class ToastHelper {

	private Context mContext;
    private WindowManager mWindowManager;
    private View toastView;
    private Handler mHandler;
    private String mToastContent = ""; 
    private int duration = 0;
    private WindowManager.LayoutParams mWindowParams;
	private int animStyleId = R.style.PopToast;
	
	
	/**
	 * Posted by show with the current duration. removeView also cancels it, so a view removed
	 * early does not get a second removal from the timer.
	 */
	private final Runnable timerRunnable = new Runnable() {
		public void run() {
			removeView();
		}
	};
	
	/**
	 * Uses the application context when one exists, else the given context. The text passed here
	 * only sizes the window; the shown text comes from setContent.
	 */
	private ToastHelper(Context context,String text) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		mContext = appContext;
        
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        init(text);
	}
	
	private void init(String text){
		mWindowParams = new WindowManager.LayoutParams();
		// The window takes neither touches nor focus, so taps reach whatever lies beneath it.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Texts over 72 characters get a wrap-content height; shorter ones get a fixed twelfth of
		// the display, e.g. a 1920 px tall display gives 160 px.
		if(text != null && text.length() > 72){
			mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}else{
			mWindowParams.height = mContext.getResources().getDisplayMetrics().heightPixels/12;
		}
		
		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mWindowParams.setTitle("ToastHelper");
		mWindowParams.packageName = mContext.getPackageName();

		mWindowParams.windowAnimations = animStyleId;
		mWindowParams.y = 0;
		
	}
	
	/**
	 * 默认toast的View
	 */
	private View getDefaultToastView() {

		TextView tv = new TextView(mContext);
		tv.setTextSize(18);
		tv.setText(mToastContent);
		tv.setFocusable(false);
		tv.setClickable(false);
		tv.setGravity(Gravity.CENTER);
		tv.setFocusableInTouchMode(false);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.color.top_error_tips_bg);
		return tv;

	}

	/**
	 * 显示
	 */
	public void show() {
		// The default TextView is built only on the first show, from mToastContent at that moment;
		// later setContent calls do not change it.
		if (toastView == null) {
			toastView = getDefaultToastView();
		}
		int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mWindowParams.gravity = GravityCompat.getAbsoluteGravity(gravity,
				ViewCompat.getLayoutDirection(toastView));
		// Detaches the view if an earlier show left it attached, so addView never receives a view
		// that already has a parent, and cancels that show's pending timer.
		removeView();
		mWindowManager.addView(toastView, mWindowParams);
		if (mHandler == null) {
			// Created on the first show and bound to the calling thread's looper, which is where
			// timerRunnable later runs.
			mHandler = new Handler();
		}
		mHandler.postDelayed(timerRunnable, duration);
	}

	public void removeView() {
		if (toastView != null && toastView.getParent() != null) {
			mWindowManager.removeView(toastView);
			mHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * make ToastHelper
	 */
	public static ToastHelper makeText(Context context, String text) {
		ToastHelper result = new ToastHelper(context,text);
		result.setDuration(1200);
		result.setContent(text);
		result.show();
		return result;
	}

	public static ToastHelper makeText(String text) {
		ToastHelper result = new ToastHelper(MyApp.getApp().getCurrentActivity(),text);
		result.setDuration(1200);
		result.setContent(text);
		result.show();
		return result;
	}
	
	public static ToastHelper makeText(String text,int duration) {
		ToastHelper result = new ToastHelper(MyApp.getApp().getCurrentActivity(),text);
		result.setDuration(duration);
		result.setContent(text);
		result.show();
		return result;
	}

	/**
	 * Unlike the other factories, this one does not call show; the caller must do that.
	 */
	public static ToastHelper makeText(Context context, int resource) {
		ToastHelper result = new ToastHelper(context,context.getString(resource));
		result.setDuration(1200);
		result.setContent(context.getString(resource));
		return result;
	}
	
	public ToastHelper setContent(String text){
		this.mToastContent = text;
		return this;
	}

	/**
	 * 设置ToastHelper持续时间
	 * 
	 * @param duration
	 */
	public ToastHelper setDuration(int duration) {
		this.duration = duration;
		return this;
	}
	
	/**
	 * 设置动画
	 * 
	 * @param animStyle
	 */
	public ToastHelper setAnimation(int animStyle) {
		this.animStyleId = animStyle;
		// Takes effect the next time show adds the view.
		mWindowParams.windowAnimations = animStyleId;
		return this;
	}

	
	/**
	 * 设置自定义布局
	 * 
	 * @param view
	 */
	public ToastHelper setView(View view) {
			toastView = view;
		return this;
	}


}
