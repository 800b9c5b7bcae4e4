/*
 * Base activity for screens that host fragments. onCreate adds it to the app's activity list,
 * removes the title bar, makes it the app's current activity (this is repeated on each resume) and
 * caches the support FragmentManager. The fragment-switching methods use that manager to swap
 * fragments in R.id.ll_main and record the visible one in currentViewFr, so asking for the
 * fragment already shown does nothing. showTopTips slides a banner in and posts tipsRun on the
 * app's main handler to slide it out after 1200 ms. initTopTips must run after the content view is
 * set and before any tip is shown. The back key is routed to back().
 */
package io.xlink.leedarson.dao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.wifi.sdk.util.MyLog;

public abstract class BaseFragmentActivity extends FragmentActivity {

	final String TAG = getClass().getSimpleName();
	private View toast_layout;
	private TextView toast_text;
	/**
	 * Hides the banner with the slide-up animation. It uses toast_layout and mHiddenAction, so it
	 * only works once initTopTips has set them.
	 */
	private Runnable tipsRun = new Runnable() {
		
		@Override
		public void run() {
			toast_layout.startAnimation(mHiddenAction);
			toast_layout.setVisibility(View.GONE);
		}
	};
	private FragmentManager fargmentManager;
	TranslateAnimation mHiddenAction;
	TranslateAnimation mShowAction;
	public Fragment currentViewFr;
	/**
	 * Set in onDestroy so other code can check that the activity is gone; nothing here clears it
	 * again.
	 */
	public boolean isDestroy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getAllActivity().add(this);
		// requestWindowFeature has to run before any content view is set, so subclasses must call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApp.getApp().setCurrentActivity(this);
		fargmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	};

	public void Log(String sLog) {
		MyLog.e(TAG, sLog);
	}

	/**
	 * 显示顶部提示
	 * 
	 * @param tips
	 */
	public void showTopTips(String tips) {
		Log.e(TAG, tips);
		// If a tip is already showing, only the text changes and the pending hide is moved back.
		// Each new tip then stays for a full 1200 ms without replaying the show animation.
		if (toast_layout.getVisibility() == View.VISIBLE) {
			toast_text.setText(tips);
			MyApp.mainHandler.removeCallbacks(tipsRun);
			MyApp.mainHandler.postDelayed(tipsRun, 1200);
		} else {
			toast_text.setText(tips);
			toast_layout.setVisibility(View.VISIBLE);
			toast_layout.startAnimation(mShowAction);
			MyApp.mainHandler.postDelayed(tipsRun, 1200);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// 返回键交给back()处理
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event of a back press calls back(). Repeats and the up event
			// still return true, so they are consumed and never reach the superclass.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back();
			} else if (event.getAction() == KeyEvent.KEYCODE_MENU) {
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;

	}
	
	/**
	 * By default, back just finishes the activity; subclasses can override it to navigate between
	 * fragments instead.
	 */
	protected void back(){
		finish();
	}
	public void initTopTips() {
		toast_layout = findViewById(R.id.toast_layout);
		toast_text = (TextView) findViewById(R.id.login_tips);
		toast_layout.setVisibility(View.GONE);
		// Slides the banner up by its own full height (Y from 0 to -1, relative to itself) over
		// 500 ms. mShowAction is the reverse move from -1 to 0 over 100 ms.
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f
				);
		mHiddenAction.setDuration(500);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(100);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume so the app's current activity is whichever screen is in front.
		// createProgressDialog builds its dialog on that activity.
		MyApp.getApp().setCurrentActivity(this);
	}
	@Override
	protected void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean isAnim;
	boolean isClick;
	/**
	 * Hides the current fragment and shows viewFr, adding it under tag the first time it appears.
	 * Hidden fragments keep their views and state. While isClick is set, a call that comes in
	 * returns early.
	 */
	public void replaceViewFragment(Fragment viewFr,String tag) {
		if (viewFr != currentViewFr) {
			if(isClick){
				return;
			}
			isClick = true;
			Log.e("", "切换fragment "+tag);
			// Closes the soft keyboard so it does not stay over the newly shown fragment.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            if (imm != null) {  
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
            }  
			Fragment tagFragment = fargmentManager.findFragmentByTag(tag);
			FragmentTransaction mFragmentTransaction = fargmentManager
					.beginTransaction();
			if(isAnim)
			mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if(currentViewFr != null)
			mFragmentTransaction.hide(currentViewFr);
			// A fragment already registered under tag, or one already added, is only shown.
			// Otherwise viewFr is added to ll_main under this tag.
			if (tagFragment != null) {
				mFragmentTransaction.show(viewFr);
			} else {
				if (viewFr.isAdded()) {
					mFragmentTransaction.show(viewFr);
				} else {
					mFragmentTransaction.add(R.id.ll_main, viewFr, tag)
							.show(viewFr);
				}
			}
			
			currentViewFr = viewFr;
			mFragmentTransaction.commit();
			isClick = false;
		}
	}
	/**
	 * Unlike replaceViewFragment, this replaces the container's content outright, so the old
	 * fragment is removed rather than hidden. commitAllowingStateLoss lets it run even after the
	 * state is saved; tag is not used.
	 */
	public void replaceViewFragment2(Fragment viewFr,String tag) {
		if (viewFr != currentViewFr) {
			FragmentTransaction mFragmentTransaction = fargmentManager
					.beginTransaction();
			mFragmentTransaction.replace(R.id.ll_main, viewFr);
			mFragmentTransaction.commitAllowingStateLoss();
			currentViewFr = viewFr;
		}
	}
	public void removeFragment(Fragment fragment){
			FragmentTransaction mFragmentTransaction = fargmentManager
					.beginTransaction();
			mFragmentTransaction.remove(fragment);
			mFragmentTransaction.commitAllowingStateLoss();
			
	}
	/**
	 * With isClear true, an already added viewFr is only shown. Otherwise replace clears ll_main,
	 * including the hidden current fragment, and adds viewFr under tag. The keyboard is hidden
	 * even when viewFr is already current.
	 */
	public void replaceViewFragment(Fragment viewFr,String tag,boolean isClear) {
		Log.e("", "切换fragment "+tag);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        if (imm != null) {  
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
        }  
		if (viewFr != currentViewFr) {
			FragmentTransaction mFragmentTransaction = fargmentManager
					.beginTransaction();
			mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if(currentViewFr != null)
			mFragmentTransaction.hide(currentViewFr);
			if (viewFr.isAdded()&&isClear) {
				mFragmentTransaction.show(viewFr);
			} else {
				mFragmentTransaction.replace(R.id.ll_main, viewFr, tag);
			}
			currentViewFr = viewFr;
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}
	public Dialog createProgressDialog(String title,String message){
		// Built on the app's current activity, which may not be this one. Back cannot cancel it,
		// so the caller must dismiss it.
		Dialog d = CustomDialog.createProgressDialog(MyApp.getApp().getCurrentActivity(),title,message);
		d.setCancelable(false);
		return d;
	}
	public CustomDialog createTipsDialog(String tilte,String mesg){
		// Built with the application object as its context and shown before it is returned, so the
		// caller only needs to dismiss it.
		CustomDialog dialog = CustomDialog.createErrorDialog(MyApp.getApp(), tilte, mesg, null);
		dialog.show();
		return dialog;
	}
}
