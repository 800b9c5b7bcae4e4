/*
 * Settings screen hosted in MainActivity whose rows open the account, home, device, add-device,
 * language, version and firmware screens. The firmware row and its new-version dot appear only
 * when the selected home's selected gateway is admin. That rule is applied when the view is
 * created, when the fragment is shown again, and when an OTA version broadcast arrives. Reset is
 * offered only to admins: the user confirms with the login password, the gateway is reset, and on
 * success all local data is cleared before returning to login.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AccountManageActivity;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.activity.DeviceManageActivity;
import io.xlink.leedarson.activity.DeviceUpgradeActivity;
import io.xlink.leedarson.activity.HomeSettingActivity;
import io.xlink.leedarson.activity.LoginActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.activity.VersionInfoActivity;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private ImageView  iv_point;
	public Boolean haveNew;
	/**
	 * Passed to the home settings screen as "menuPosition"; it is public so the hosting activity
	 * can set it.
	 */
	public int menuPosition = 0;
	/**
	 * Holds whichever dialog is current (reset tips, error or progress), so each callback
	 * dismisses the dialog this field refers to when it runs.
	 */
	private Dialog dialog;
	private RelativeLayout update_device;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered once per view and unregistered in onDestroyView, so the two calls must stay
		// paired.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION);
		getAct().registerReceiver(mBroadcastReceiver, myIntentFilter);
		
		iv_point = (ImageView) view.findViewById(R.id.iv_point);

		view.findViewById(R.id.setting_devices).setOnClickListener(this);
		view.findViewById(R.id.version_info).setOnClickListener(this);
		view.findViewById(R.id.setting_home).setOnClickListener(this);
		view.findViewById(R.id.notify_image).setOnClickListener(this);
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		view.findViewById(R.id.setting_account).setOnClickListener(this);
		view.findViewById(R.id.setting_reset).setOnClickListener(this);
		view.findViewById(R.id.setting_add_devices).setOnClickListener(this);
		view.findViewById(R.id.language_info).setOnClickListener(this);
		update_device = (RelativeLayout) view.findViewById(R.id.update_device);
		update_device.setOnClickListener(this);
		// With no selected home, both views keep the visibility the layout gives them.
		if(HomeManage.getInstance().getSelectHome()!=null){
			if(HomeManage.getInstance().getSelectHome().getSelectGw()!=null){
			if(HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
				update_device.setVisibility(View.VISIBLE);
				
				if(MyApp.getApp().readHaveNewBoolean("IsHaveNew")){
					iv_point.setVisibility(View.VISIBLE);
				}else{
					iv_point.setVisibility(View.GONE);
				}
			}else{
				update_device.setVisibility(View.GONE);
				iv_point.setVisibility(View.GONE);
			}}else{
				update_device.setVisibility(View.GONE);
				iv_point.setVisibility(View.GONE);
			}
			
		}
		
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){

			if(HomeManage.getInstance().getSelectHome()!=null){
				if(HomeManage.getInstance().getSelectHome().getSelectGw()!=null){
				if(HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
					update_device.setVisibility(View.VISIBLE);
					
					if(MyApp.getApp().readHaveNewBoolean("IsHaveNew")){
						iv_point.setVisibility(View.VISIBLE);
					}else{
						iv_point.setVisibility(View.GONE);
					}
				}else{
					update_device.setVisibility(View.GONE);
					iv_point.setVisibility(View.GONE);
				}}else{
					update_device.setVisibility(View.GONE);
					iv_point.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onViewCreated, and a second unregister of the
		// same receiver would throw.
		getAct().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	private MainActivity getAct() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button lives in the reset tips dialog, which gets this fragment as its click
		// listener. The typed text must equal the stored login password exactly.
		case R.id.btn_confirm:
			EditText reset_password = (EditText) dialog
					.findViewById(R.id.reset_password);
			if (!SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD)
					.equals(reset_password.getText().toString())) {
				XlinkUtils.shortTips(getString(R.string.error_yanzhen));
			} else {
				dialog.dismiss();

				// Replacing the field means the reset callback dismisses the progress dialog, not
				// the closed confirmation.
				dialog = CustomDialog.createProgressDialog(getActivity(),
						getString(R.string.reset_loading));
				CmdManage.getInstance().resetGw("admin", "admin",
						new LeedarsonPacketListener() {
							@Override
							public void onReceive(ReceiveInfo receiveInfo) {
								dialog.dismiss();
								// Code 0 clears every manager and the databases, then finishes
								// this activity and opens login; any other code shows its codeStr.
								if (receiveInfo.code == 0) {
									HomeManage.getInstance().clearAllData();
									DeviceManage.getInstance().clearData();
									RoomManage.getInstance().clearRoom();
									SceneManage.getInstance().clearData();
									ShortcutManage.getInstance().clearData();
									GatewayManage.getInstance()
											.clearAllDevice();
									XlinkUtils
											.cleanDatabases(getActivity());
									getActivity().finish();
									getActivity()
											.startActivity(
													new Intent(
															getActivity(),
															LoginActivity.class));
								} else {
									ToastHelper.makeText(receiveInfo.codeStr);
								}
							}
						});
			}
			break;
		case R.id.title_menu:
			getAct().toggleMenu();
			break;
		case R.id.notify_image:
			getAct().notifyBtn("setting");
			break;
		case R.id.setting_account:// 账号管理
			startActivity(new Intent(getActivity(), AccountManageActivity.class));
			break;
		case R.id.setting_home:// 家庭设置
			startActivity(new Intent(getActivity(), HomeSettingActivity.class)
					.putExtra("from", "setting").putExtra("menuPosition",
							menuPosition));
			break;
		case R.id.setting_devices:// 设备管理
			startActivity(new Intent(getActivity(), DeviceManageActivity.class));
			break;
		case R.id.setting_add_devices:
			startActivity(new Intent(getActivity(), AddDeviceActivity.class)
					.putExtra("from", "setting"));
			break;
		case R.id.language_info:// 语言信息
			startActivity(new Intent(CommonActivity.initIntent(getActivity(),
					102)));
			break;
		case R.id.version_info:// 版本信息
			startActivity(new Intent(getActivity(), VersionInfoActivity.class));
			break;
		case R.id.update_device:// 固件升级
			startActivity(new Intent(getActivity(), DeviceUpgradeActivity.class));
			break;
		case R.id.setting_reset:
			// Reset needs a selected gateway; admins get the confirmation dialog and other users
			// an error dialog.
			if (HomeManage.getInstance().getSelectHome() != null
					&& HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
				if(HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
				// Passing this fragment routes the dialog's btn_confirm to the onClick above.
				dialog = CustomDialog.createResetTipsDialog(getActivity(), null,
						SettingFragment.this);}else{
					dialog = CustomDialog
							.createErrorDialog(
									getActivity(),
									getString(R.string.notice),
									getString(R.string.reset_no_administrator),
									new android.view.View.OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							dialog.show();
				}
			} else {
				// Without a selected gateway, a tip asks the user to add one.
				ToastHelper.makeText(getString(R.string.add_gw_device));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Applies the same admin and new-version rule when an OTA upgrade version broadcast arrives.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (TextUtils.equals(action,Constant.BROADCAST_DEVICE_OTA_UPGRADE_VERSION)) {//固件升级
					if (HomeManage.getInstance().getSelectHome() != null) {
						if (HomeManage.getInstance().getSelectHome()
								.getSelectGw() != null) {
							if (HomeManage.getInstance().getSelectHome()
									.getSelectGw().isAdmin()) {
								update_device.setVisibility(View.VISIBLE);
								if (MyApp.getApp().readHaveNewBoolean(
										"IsHaveNew")) {
									iv_point.setVisibility(View.VISIBLE);
								} else {
									iv_point.setVisibility(View.GONE);
								}
							} else {
								update_device.setVisibility(View.GONE);
								iv_point.setVisibility(View.GONE);
							}
						} else {
							update_device.setVisibility(View.GONE);
							iv_point.setVisibility(View.GONE);
						}

					}
				}
			}
		}
	};

}
