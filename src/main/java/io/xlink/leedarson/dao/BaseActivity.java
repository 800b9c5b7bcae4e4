package io.xlink.leedarson.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;

/**
 * Base for the app's plain activities. Like BaseFragmentActivity it registers itself in MyApp's
 * activity list and as the current activity, and provides the top tip banner. It is the click
 * listener its subclasses hand to their views; clicks go to onClickListener. Subclasses call
 * setContentView, initWidget and initTopTips themselves.
 */
public abstract class BaseActivity extends Activity implements OnClickListener {

	protected final String TAG = getClass().getSimpleName();
	private View toast_layout;
	private TextView toast_text;
	TranslateAnimation mHiddenAction;
	TranslateAnimation mShowAction;
	/** Set before super.onDestroy, so late callbacks can leave the screen alone. */
	public boolean isDestroy;
	private Runnable tipsRun = new Runnable() {

		@Override
		public void run() {
			toast_layout.startAnimation(mHiddenAction);
			toast_layout.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getAllActivity().add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		MyApp.getAllActivity().remove(this);
		super.onDestroy();
	}

	/** Finds the subclass's views and sets their listeners. */
	public abstract void initWidget();

	/** Clicks on the views this activity listens to. */
	public abstract void onClickListener(View v);

	@Override
	public void onClick(View v) {
		onClickListener(v);
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Binds the top tip banner (R.id.toast_layout with its text R.id.login_tips) of the layout
	 * set, hidden until showTopTips.
	 */
	public void initTopTips() {
		toast_layout = findViewById(R.id.toast_layout);
		toast_text = (TextView) findViewById(R.id.login_tips);
		toast_layout.setVisibility(View.GONE);
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(100);
	}

	/**
	 * 显示顶部提示. The banner stays 1200 ms after the latest tip.
	 */
	public void showTopTips(String tips) {
		Log.e(TAG, tips);
		toast_text.setText(tips);
		if (toast_layout.getVisibility() == View.VISIBLE) {
			MyApp.mainHandler.removeCallbacks(tipsRun);
		} else {
			toast_layout.setVisibility(View.VISIBLE);
			toast_layout.startAnimation(mShowAction);
		}
		MyApp.mainHandler.postDelayed(tipsRun, 1200);
	}
}
