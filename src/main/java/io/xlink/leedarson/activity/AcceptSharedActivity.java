/*
 * Accepts a shared-device invitation whose code arrives in the launching intent, then makes the
 * shared device the selected gateway of the current home. The steps chain through callbacks:
 * acceptShare, then on a 200 reply getShareList maps the invite code to a device id, then
 * getSubscribeList rebuilds that device and connects it. A broadcast receiver, registered in
 * onCreate before the first request and removed in onDestroy, switches the screen to success when
 * the connection status arrives. The app-wide isSharing flag is raised at the start and lowered on
 * each failure path and on connection success.
 */
package io.xlink.leedarson.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Share;
import io.xlink.leedarson.bean.SubscribeDevice;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.http.HttpManage.Error;
import io.xlink.leedarson.http.HttpManage.ResultCallback;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AcceptSharedActivity extends BaseActivity{
	private ImageView status_img;
	private TextView status_text,status_text_tips;
	private Button next_step;
	private View backView;
	/**
	 * Invite code read from Constant.EXTRA_DATA; it is sent to the server and later matched
	 * against each Share's invite code.
	 */
	private String shareId;
	/**
	 * -1 means no share has matched yet; getShareList sets it to the matching share's device id,
	 * and getSubscribeList installs only the subscribed device with this id.
	 */
	private int shareDeviceId = -1;
	/**
	 * The success view, with the next button shown and back hidden, is set only here, so any other
	 * status leaves the screen unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				Intent intent) {
			if(intent.getAction().equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)){
				if(intent.getIntExtra("status", -1)==-3){// 连接成功
					backView.setVisibility(View.GONE);
					next_step.setVisibility(View.VISIBLE);
					status_img.setImageResource(R.drawable.login_nest_succeed);
					status_text.setText(R.string.add_succ);
					status_text_tips.setText(R.string.device_add);
					MyApp.getApp().isSharing = false;
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_share);
		// Registered before acceptShare starts, so the status broadcast that can follow the
		// chain's final connectDevice call is not missed.
		IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
		registerReceiver(receiver, intentFilter);
		
		status_img = (ImageView)findViewById(R.id.status_img);
		status_text = (TextView)findViewById(R.id.status_text);
		status_text_tips = (TextView)findViewById(R.id.status_text_tips);
		next_step = (Button)findViewById(R.id.next_step);
		next_step.setVisibility(View.GONE);
		backView = findViewById(R.id.title_back);
		backView.setOnClickListener(this);
		next_step.setOnClickListener(this);
		shareId = getIntent().getStringExtra(Constant.EXTRA_DATA);
		acceptShare();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
		case R.id.next_step:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Marks sharing as in progress, then asks the server to accept the invite; only a success with
	 * code 200 continues to getShareList, and other success codes leave the screen as it is.
	 */
	private void acceptShare(){
		MyApp.getApp().isSharing = true;
		HttpManage.getInstance().acceptShare(shareId, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {
				if (error != null) {
					// Any of the three access-token messages shows the login-timeout tip; any
					// other error shows the server's own message.
					if ("Access-Token Refresh".equals(error.getMsg()) 
							|| "Access-Token Failed".equals(error.getMsg())
							|| "Access-Token Expired".equals(error.getMsg())) {
						XlinkUtils.shortTips(getString(R.string.login_timeout));
					} else {
						XlinkUtils.shortTips(error.getMsg());
					}
				}
				// The failure view is the same for every error: back shown, next hidden, error
				// image and the qrcode_out_date tip.
				backView.setVisibility(View.VISIBLE);
				next_step.setVisibility(View.GONE);
				status_img.setImageResource(R.drawable.error_qecode);
				status_text.setText(R.string.add_fail);
				status_text_tips.setText(R.string.qrcode_out_date);
				MyApp.getApp().isSharing = false;
			}

			@Override
			public void onSuccess(int code, String response) {
				if(code==200){
					getShareList();
				}
			}
		});
	}
	
	/**
	 * Fetches the devices the user subscribes to and rebuilds each as an XDevice, but installs
	 * only the one whose id equals shareDeviceId. That gateway is added to GatewayManage,
	 * initialised in the SDK, stored and selected in the current home, the home is saved and a
	 * connection started; pushHome runs once afterwards, and only if a match was found.
	 */
	private void getSubscribeList(){
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(), 0, new ResultCallback<List<SubscribeDevice>>() {
			
			@Override
			public void onSuccess(int code, List<SubscribeDevice> response) {
				Log.e("", "response:"+response);
				boolean isUpdate=false;
				for (int i = 0; i < response.size(); i++) {
					SubscribeDevice subscribeDevice = response.get(i);
					
					int mcuhardversion = subscribeDevice.getMcu_version();
					int wifihardversion = subscribeDevice.getFirmware_version();
					int mcufirmwareversion = subscribeDevice.getMcu_version();
					String mac= subscribeDevice.getMac();
					String pid = subscribeDevice.getProduct_id();
					int deviceid = subscribeDevice.getId();
					int accessKey = subscribeDevice.getAccess_key();
					
					// XlinkAgent.JsonToDevice expects this shape: a protocol field plus a device
					// object with MAC, id, versions, product id and access key.
					JSONObject json = new JSONObject();
					try {
						json.put("protocol", 1);
						JSONObject deviceJson = new JSONObject();
						deviceJson.put("macAddress", mac);
						deviceJson.put("deviceID", deviceid);
						deviceJson.put("version", wifihardversion);
						deviceJson.put("mcuHardVersion", mcuhardversion);
						deviceJson.put("mucSoftVersion", mcufirmwareversion);
						deviceJson.put("productID", pid);
						deviceJson.put("accesskey", accessKey);	
						json.put("device", deviceJson);
						XDevice xdevice = XlinkAgent.JsonToDevice(json);
						Gateway gw = new Gateway(xdevice);
						
						// Role 0 makes the user admin of this gateway; any other role makes them
						// non-admin.
						if(subscribeDevice.getRole()==0){
							gw.setIsAdmin(true);
						}else{
							gw.setIsAdmin(false);
						}
						
						if(shareDeviceId==xdevice.getDeviceId()){
							isUpdate = true;
							GatewayManage.getInstance().addDevice(gw);
							gw.setAccessKey(xdevice.getAccessKey());
							XlinkAgent.getInstance().initDevice(gw.getXDevice());
							MyApp.getApp().getSelectHome().setGateways(gw);
							MyApp.getApp().getSelectHome().setSelectGw(gw);
							HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
							MyApp.getApp().connectDevice();
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(isUpdate)
				HomeManage.getInstance().pushHome(null);
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.longTips(error.getMsg());
			}
		});
	}
	
	
	/**
	 * Scans the user's share list for the first share with the same invite code and takes its
	 * device id. With a match the chain goes on to getSubscribeList; without one sharing ends with
	 * a short tip, and a request error shows the network-error failure view.
	 */
	private void getShareList(){
		HttpManage.getInstance().getShareList(new ResultCallback<List<Share>>() {
			
			@Override
			public void onSuccess(int code, List<Share> response) {
				for (int i = 0; i < response.size(); i++) {
					Share share = response.get(i);
					if(share.getInvite_code().equals(shareId)){
						shareDeviceId = share.getDevice_id();
						break;
					}
				}
				if(shareDeviceId!=-1){
					getSubscribeList();
				}else{
					MyApp.getApp().isSharing = false;
					XlinkUtils.shortTips("fail");
				}
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
				backView.setVisibility(View.VISIBLE);
				next_step.setVisibility(View.GONE);
				status_img.setImageResource(R.drawable.error_qecode);
				status_text.setText(R.string.add_fail);
				status_text_tips.setText(R.string.internet_error);
				MyApp.getApp().isSharing = false;
			}
		});
	}
	
	
}
