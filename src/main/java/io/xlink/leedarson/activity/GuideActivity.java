/*
 * Runs the first-run setup flow, building one Home and walking the user through fragment steps
 * from creating the home to adding sensors, then handing off to MainActivity. onCreate makes sure
 * the local agent is running and the account is logged in, then opens step one. Each openX method
 * lazily creates its fragment once and shows it through replaceViewFragment. Back presses from the
 * key and the title button both go through back(), which picks a step or an exit prompt from
 * currentViewFr.
 */
package io.xlink.leedarson.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.AddDeviceFragment;
import io.xlink.leedarson.fragment.AddDeviceTipsFragment;
import io.xlink.leedarson.fragment.AddGatewayTipsFragment;
import io.xlink.leedarson.fragment.AddHomeFragment;
import io.xlink.leedarson.fragment.SearchGatewayFragment;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Created in onCreate with a fresh UUID and a default name; getHome, setHomeName and addHome
	 * all use it, so they must not be called before onCreate.
	 */
	private Home home ;
	private SearchGatewayFragment searchDeviceFg;
	
	public boolean isFirst;
	/**
	 * Set true as soon as onDestroy begins, so code holding this activity can check whether it is
	 * being torn down.
	 */
	public boolean isDestroy;

	View title_back;
	PopupWindow mPopupWindow;
	private AddHomeFragment addHomeFragment;
	private AddDeviceFragment addDeviceFragment;
	private AddGatewayTipsFragment addGatewayTipsFg;
	private AddDeviceTipsFragment addDeviceTipsFg;
	
	
	
	public Home getHome() {
		return home;
	}
	public void setHomeName(String home_name) {
		home.setName(home_name);
	}
	@Override
	protected void onDestroy() {
		isDestroy=true;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDestroy=false;
		isFirst=false;
		super.onCreate(savedInstanceState);
		// Starts the local agent only when it is not already connected locally.
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		
		Log.e("guideactivity", "---------------- ");
		home = new Home(HomeManage.getUUID());
		home.setName(getString(R.string.my_home));
		
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xlink_activity_main);
		
		title_back = findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		initUdp();
		initTopTips();
		
		// The flow always starts at step one, creating the home.
		openAddHome();
	}
	public void addHome(){
		HomeManage.getInstance().addHome2(home);
	}
	
	private void showBack() {
		title_back.setVisibility(View.VISIBLE);
	}
	
	private void gongBack() {
		title_back.setVisibility(View.GONE);
	}
	
	/*
	 * 第一步,创建家
	 * */
	public void openAddHome() {
		// Each step's fragment is made once and reused, so returning to a step shows the same
		// instance.
		if (addHomeFragment == null) {
			addHomeFragment = new AddHomeFragment();
		}
		replaceViewFragment(addHomeFragment, "addHomeFragment");
	}
	
	/*
	 * 第二步, 添加网关的提示
	 * */
	public void openAddGatewayTips() {
		
		// The back button is hidden on this step; back() here asks to exit instead of going to an
		// earlier step.
		gongBack();
		if (addGatewayTipsFg == null) {
			addGatewayTipsFg = new AddGatewayTipsFragment();
		}
		replaceViewFragment(addGatewayTipsFg, "addDeviceFg");
		
	}
	/*
	 * 第三步，添加网关
	 *  */
	public void openSearchDevice() {
		// The back button is shown here because back() from this step returns to the gateway tips.
		showBack();
		if (searchDeviceFg == null) {
			searchDeviceFg = new SearchGatewayFragment();
		}
		replaceViewFragment(searchDeviceFg, "searchDeviceFg");
		
	}

	/* 第四步，添加传感器 */
	public void openAddDeviceFg() {
		if (addDeviceFragment == null) {
			addDeviceFragment = new AddDeviceFragment();
		}
		replaceViewFragment(addDeviceFragment, "addDeviceFragment");
	}

	
	public void openAddDeviceTipsFg() {
		if (addDeviceTipsFg == null) {
			addDeviceTipsFg = new AddDeviceTipsFragment();
		}
		replaceViewFragment(addDeviceTipsFg, "addDeviceTipsFg");
	}
	
	public void openDeviceActiviy(){
		// Closes the guide and opens MainActivity with isNew set to true.
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNew", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the default finish never runs; back() fires once, on
		// the first down event, and not on auto-repeat or key up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void back() {
		// Gateway tips asks to exit; search goes back to gateway tips; every other step asks to
		// exit, and the add-device fragment first runs its own back().
		if(currentViewFr instanceof AddGatewayTipsFragment){
			showExitDialog();
		}else if(currentViewFr instanceof SearchGatewayFragment){
			openAddGatewayTips();
		}else {
			if(currentViewFr instanceof AddDeviceFragment){
				((AddDeviceFragment)currentViewFr).back();
			}
			showExitDialog();
		}
	}
	public void showExitDialog(){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close it; cancel has no listener and just
		// dismisses.
		build.setCancelable(false);
		build.setMessage(R.string.exit_app_tip);
		build.setTitle(R.string.notice);
		build.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Confirming stops the agent, finishes this activity and exits the app.
				XlinkAgent.getInstance().stop();
				finish();
				MyApp.getApp().exit();
			}
		});
		build.setNeutralButton(R.string.cancel, null);
		build.create().show();
	}
	
	public void showSetting(View view) {
		

		// The popup is built only on the first call and kept for later ones.
		if (mPopupWindow == null) {
			View myview = LayoutInflater.from(this).inflate(R.layout.xlink_popup_more, null);
			// The view is not laid out yet, so both sizes are zero; the WRAP_CONTENT layout mode
			// set below gives the real size.
			mPopupWindow = new PopupWindow(myview, myview.getWidth(), myview.getHeight());
			
					
			TextView more_tv=(TextView)myview.findViewById(R.id.more_tv);
			myview.findViewById(R.id.more_relative_1).setOnClickListener(this);
			more_tv.setText(R.string.logout_account);
			
			mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			
			
			// a background lets the PopupWindow be dismissed by an outside touch
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
		}

		// Each call toggles the popup: shown below the given view, or dismissed if already open.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(view);
		} else {
			mPopupWindow.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.more_relative_1:
			
			showTipsDialog(getString(R.string.sure_logout_account), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// After confirmation the current user is removed through MyApp.
					MyApp.getApp().removeUser(GuideActivity.this);
				}
			});
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Same dialog shape as the exit prompt, but the caller supplies the message and the confirm
	 * action.
	 */
	public void showTipsDialog(String msg,android.content.DialogInterface.OnClickListener onclick){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setCancelable(false);
		build.setMessage(msg);
		build.setTitle(R.string.notice);
		build.setNegativeButton(R.string.sure, onclick);
		build.setNeutralButton(R.string.cancel, null);
		build.create().show();
	}
	private void initUdp() {
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		
		// Logs in only when there is no outer-network connection.
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			MyApp.getApp().login(false);
		}
	}
	
}
