/*
 * Lists gateways found by a local scan for one product id, lets the user pick one, then sets a
 * fresh access key on it and subscribes to it, attaching it to the selected home on success.
 * Building the view shows a waiting layout and scans, with a second scan 2 s later; the scan
 * listener fills the shared devices list, which backs the adapter and is indexed by the selected
 * row. The button either rescans or starts the chain setGatewayAccessKey, then subscribeDevice,
 * then navigation in GuideActivity. A 10 s timeout and the key callback race through the
 * isSettingAccessKey flag, and whichever runs first decides the outcome.
 */
package io.xlink.leedarson.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.adapter.GatewayListAdapter;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * 搜索网关
 */
public class SearchGatewayFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button b_search_device;
	private ListView lv_device;
	private Dialog subscribeDialog;
	private GatewayListAdapter adapter;
	private View gatway_list_layout,scan_wait_layout;
	private View add_gw_timeout_error;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag and the pending timeout means a key callback or timer that arrives
		// after destruction does nothing.
		isSettingAccessKey = false;
		MyApp.mainHandler.removeCallbacks(accessKeyTimeout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_search_device_fragment,
				container, false);
		initWidget(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes the next view's updataDeviceListView build a new adapter
		// bound to the new ListView instead of notifying one tied to the destroyed view.
		adapter=null;
	}

	@Override
	protected void findView(View view) {
	}

	@Override
	protected void initData() {
	}

	private void initWidget(final View view) {
		view.findViewById(R.id.search_gw_back).setOnClickListener(this);
		gatway_list_layout = view.findViewById(R.id.gatway_list_layout);
		scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
		lv_device = (ListView) view.findViewById(R.id.lv_device);
		lv_device.setOnItemClickListener(this);
		// Must run after lv_device is assigned, because the first call sets the adapter on it.
		updataDeviceListView();
		b_search_device = (Button) view.findViewById(R.id.b_search_device);
		b_search_device.setOnClickListener(this);
		add_gw_timeout_error = view.findViewById(R.id.add_gw_timeout_error);
		// A successful scan shows the waiting layout and arms the 10 s timeout. The delayed second
		// scan reuses the same listener, its return code is ignored, and repeated finds are
		// filtered by contains.
		scan();
		MyApp.mainHandler.postDelayed(new Runnable() {
			public void run() {
				XlinkAgent.getInstance().scanDeviceByProductId(
						Constant.PRODUCTID, scanListener);
			}
		}, 2000);
	}
	/**
	 * Fires 10 s after visibilityWait unless a new gateway cancels it first. It swaps the wait
	 * view for the list and shows the error view only when no gateway passed the listener's
	 * filters.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			scan_wait_layout.setVisibility(View.GONE);
			gatway_list_layout.setVisibility(View.VISIBLE);
			if( devices==null||devices.size()==0)
				add_gw_timeout_error.setVisibility(View.VISIBLE);
				
		}
	};
	private void visibilityWait() {
		add_gw_timeout_error.setVisibility(View.GONE);
		scan_wait_layout.setVisibility(View.VISIBLE);
		gatway_list_layout.setVisibility(View.GONE);
		MyApp.mainHandler.postDelayed(runnable, 10000);
	}

	private void scan() {
		devices.clear();
		int ret = XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID,
				scanListener);
		// A negative code means the scan did not start, so the waiting layout is not shown. -10
		// shows the no-internet tip, -4 only restarts the agent on Wi-Fi and shows nothing, and
		// any other code is appended to the failure text, e.g. -3 gives that message followed by
		// "-3".
		if (ret < 0) {
			switch (ret) {
			case -10:
				XlinkUtils.shortTips(getString(R.string.no_internet));
				break;
			case -4:
				// restart the agent when on Wi-Fi
				if (XlinkUtils.isWifi())
					XlinkAgent.getInstance().start();
				break;
			default:
				XlinkUtils.shortTips(getString(R.string.search_fail) + ret);
				break;
			}
		}else{
			visibilityWait();
		}
	}

	/**
	 * Shared by the listener, the adapter and onClick, which reads it by the adapter's selected
	 * position, so its order must match the rows.
	 */
	ArrayList<Gateway> devices = new ArrayList<Gateway>();
	private ScanDeviceListener scanListener = new ScanDeviceListener() {
		@Override
		public void onGotDeviceByScan(XDevice xdevice) {
			// Callbacks can arrive after the fragment is detached, where getString would throw.
			if (!isAdded()) {
				return;
			}
			// Duplicates are detected with contains, so they follow whatever equality Gateway
			// defines.
			final Gateway device = new Gateway(xdevice);
			// Initialised devices are ignored without any message.
			if (!xdevice.isInit()) {
				// A MAC already held by GatewayManage only produces a tip and is never added to
				// the list.
				if (GatewayManage.getInstance().getDevice(
						xdevice.getMacAddress()) != null) {
					if (!devices.contains(device)) {
						XlinkUtils
								.shortTips(getString(R.string.device_had_add)
										+ xdevice.getMacAddress());
					}
				} else {
					// The first new gateway cancels the 10 s timeout and shows the list at once.
					MyApp.mainHandler.removeCallbacks(runnable);
					scan_wait_layout.setVisibility(View.GONE);
					gatway_list_layout.setVisibility(View.VISIBLE);
					add_gw_timeout_error.setVisibility(View.GONE);
					if (!devices.contains(device)) {
						devices.add(device);
					}
					updataDeviceListView();
				}
			}
		}
	};

	/**
	 * Holds -1 until a key is generated, and is then reused by subscribeDevice so the subscription
	 * uses the key just set.
	 */
	int accessKey = -1;

	/**
	 * The callback clears this flag and cancels the timeout, while the timeout clears it so a late
	 * callback returns early.
	 */
	private boolean isSettingAccessKey;

	private void setGatewayAccessKey(final Gateway device) {
		// nextInt(800000000) gives 0 to 799999999, so the key falls between 100000000 and
		// 899999999 and always has nine digits.
		accessKey = new SecureRandom().nextInt(800000000) + 100000000;
		// The gateway counts as non-admin with key 0 until the device confirms, and success
		// restores both values.
		device.setIsAdmin(false);
		device.setAccessKey(0);
		isSettingAccessKey = true;
		// Posted before the request, so a callback that never arrives still ends in the error path
		// after 10 s.
		MyApp.mainHandler.postDelayed(accessKeyTimeout, 10 * 1000);
		XlinkAgent.getInstance().setDeviceAccessKey(device.getXDevice(),
				accessKey, new SetDeviceAccessKeyListener() {
					@Override
					public void onSetLocalDeviceAccessKey(XDevice xdevice,
							int code, int arg) {
						if (!isSettingAccessKey) {
							return;
						}
						isSettingAccessKey = false;
						MyApp.mainHandler.removeCallbacks(accessKeyTimeout);
						if (code == 0) {
							device.setAccessKey(accessKey);
							device.setIsAdmin(true);
							subscribeDevice(device);
						} else {
							XlinkUtils.shortTips(R.string.set_access_key_error);
							MyApp.getApp().connectDialog.dismiss();
							if (adapter != null) {
								adapter.setSelectPosition(-1);
							}
							getAct().openAddGatewayTips();
						}
					}
				});
	}

	private GuideActivity getAct() {
		return (GuideActivity) getActivity();
	}

	private void subscribeDevice(final Gateway device) {

		// Without a connection no subscription is tried: the progress dialog is closed and a hint
		// dialog sends the user back to the add-gateway tips.
		if (!XlinkUtils.isConnected()) {

			MyApp.getApp().connectDialog.dismiss();
			subscribeDialog = CustomDialog.createScanDialog(getActivity(),
					getString(R.string.notice),
					getString(R.string.wifi_conn_subtimeoit_hint),
					getString(R.string.ok_text),
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							subscribeDialog.dismiss();
							getAct().openAddGatewayTips();
						}
					});
			subscribeDialog.show();
			return;
		}

		XlinkAgent.getInstance().subscribeDevice(device.getXDevice(),
				accessKey, new SubscribeDeviceListener() {

					@Override
					public void onSubscribeDevice(XDevice xdevice,
							int subscribeResult) {
						// On success the gateway is stored and attached to the home. updateHome
						// runs on both branches, and the gateway then becomes the home's selected
						// one before pushHome(null).
						if (subscribeResult == 0) {
							MyApp.getApp().switchoverGW();
							GatewayManage.getInstance().addDevice(device);
							MyApp.getApp().getSelectHome()
									.setGateways(device);
							if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
								MyApp.getApp().getSelectHome()
										.setSelectGw(device);
								HomeManage.getInstance().updateHome(
										MyApp.getApp().getSelectHome());
							} else {
								HomeManage.getInstance().updateHome(
										MyApp.getApp().getSelectHome());
							}
							MyApp.getApp().getSelectHome().setSelectGw(device);
							HomeManage.getInstance().pushHome(null);
							if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
								MyApp.getApp().getSelectHome()
										.setSelectGw(device);
							}
							getAct().openAddDeviceTipsFg();
						} else {

							if (subscribeDialog != null
									&& subscribeDialog.isShowing()) {
								subscribeDialog.dismiss();
							}
							MyApp.getApp().connectDialog.dismiss();

							// The fragment may be gone when the subscribe result arrives, and
							// building a dialog then would fail.
							if (getAct() == null || getAct().isFinishing()
									|| !isAdded()) {
								return;
							}

							subscribeDialog = CustomDialog
									.createScanDialog(
											getAct(),
											getString(R.string.notice),
											getString(R.string.wifi_conn_subtimeoit_hint),
											getString(R.string.ok_text),
											new android.view.View.OnClickListener() {
												@Override
												public void onClick(View v) {
													subscribeDialog.dismiss();
													getAct().openAddGatewayTips();
												}
											});
							subscribeDialog.show();
						}
					}
				});
	}

	/**
	 * Runs 10 s after the key request unless the callback removed it, and clearing the flag makes
	 * any later callback return.
	 */
	private Runnable accessKeyTimeout = new Runnable() {
		public void run() {
			isSettingAccessKey = false;
			MyApp.getApp().connectDialog.dismiss();
			XlinkUtils.shortTips(R.string.set_access_key_error);
			getAct().openAddGatewayTips();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_search_device:
			// A position of -1 means no row is selected, so the same button rescans; onItemClick
			// switches its label between next and research.
			if (adapter != null && adapter.getSelectPosition() != -1) {
				// An older progress dialog is closed and released only when its owner activity is
				// alive and it is showing; otherwise the reference is simply replaced.
				if (MyApp.getApp().connectDialog != null) {
					Activity oAct = MyApp.getApp().connectDialog
							.getOwnerActivity();
					if (oAct != null && !oAct.isFinishing()
							&& MyApp.getApp().connectDialog.isShowing()) {
						MyApp.getApp().connectDialog.dismiss();
						MyApp.getApp().connectDialog = null;
					}
				}
				MyApp.getApp().connectDialog = MyApp
						.getApp()
						.createProgressDialog(
								getString(R.string.connect_internet),
								getString(R.string.loading_data));
				setGatewayAccessKey(devices.get(adapter.getSelectPosition()));
			} else {
				scan();
			}
			break;
		case R.id.search_gw_back:
			getAct().openDeviceActiviy();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the selected row again clears the selection.
		if (adapter.getSelectPosition() == position) {
			adapter.setSelectPosition(-1);
			b_search_device.setText(R.string.research_gw);
		} else {
			adapter.setSelectPosition(position);
			b_search_device.setText(R.string.next);
		}
	}

	/**
	 * The first call creates the adapter over devices, and later calls hand the list back and
	 * refresh the rows.
	 */
	private void updataDeviceListView() {
		if (adapter == null) {
			adapter = new GatewayListAdapter(getAct(), devices);
			lv_device.setAdapter(adapter);
		} else {
			adapter.setDevices(devices);
			adapter.notifyDataSetChanged();
		}
	}
}
