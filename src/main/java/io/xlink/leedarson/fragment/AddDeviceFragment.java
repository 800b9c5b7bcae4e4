/*
 * Screen that searches for new devices through the gateway and lists what it finds. Creating the
 * view registers a receiver for connection-status and device-added broadcasts. It then starts the
 * search at once if the gateway login flag is set, or otherwise asks the app to connect. The show
 * methods swap four panels (connect error, search failed, searching, found list), and each sets
 * btn_type so the one shared button retries, searches again or confirms. Progress arrives through
 * onSearchStatus and onFinish. Confirming deletes the devices left unselected, reloads device info
 * and opens the device screen.
 */
package io.xlink.leedarson.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.adapter.DeviceListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.AddDeviceListenre;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddDeviceFragment extends BaseFragment implements
		AddDeviceListenre, View.OnClickListener, AdapterView.OnItemClickListener {

	DeviceListAdapter adapter;
	ArrayList<Device> devices;
	private ImageView add_device_error_image;
	private TextView add_device_error_tips;
	private Button add_device_btn;
	private ListView device_list_view;
	private View device_list_layout;
	private View add_device_ing;
	private int btn_type;// 1重试 2确定
	private View scan_loading;
	private TextView add_device_time_text2;
	private TextView add_device_time_text;
	private View add_device_timeout_error;
	private View guide_loading_small_img;
	/**
	 * Values for btn_type, which onClick switches on: 1 error, 2 list, 3 searching, 4 search
	 * failed.
	 */
	private final int TYPE_ERROR = 1;
	private final int TYPE_LIST = TYPE_ERROR + 1;
	private final int TYPE_ING = TYPE_LIST + 1;
	private final int TYPE_SEARCH_FAIL = TYPE_ING+1;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the fragment is not attached, because the handlers
			// below use its activity and views.
			if (!isAdded()) {
				return;
			}
			if (intent.getAction().equals(
					Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
				int code = intent.getIntExtra("status", -1);
				// Status -3 starts the search, but only if the gateway login flag is set;
				// otherwise it does nothing. Any other status shows the connect error panel,
				// including -1 when the extra is missing.
				if (code == -3) {
					if(MyApp.isLoginGateway){
						showIng();
					}
				} else {
					showError();
				}
			} else if (intent.getAction()
					.equals(Constant.BROADCAST_DEVICE_ADD)) {
				Device d = (Device) intent.getSerializableExtra("device");
				if (devices == null) {
					devices = new ArrayList<Device>();
				}
				// Duplicate detection depends on Device's equals, so a repeated broadcast for the
				// same device adds nothing. The list is re-sorted by type after each add.
				if (!devices.contains(d)) {
					devices.add(d);
					Collections.sort(devices, comparator);
				}
				if (devices.size() > 0) {
					showDeviceList();
				}
				// The adapter is created when the first device arrives and wraps this same devices
				// list, so later adds only need notifyDataSetChanged.
				if (adapter == null) {
					adapter = new DeviceListAdapter(devices, getActivity());
					device_list_view.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}

	};
	/**
	 * Orders devices by ascending getType(). Devices with equal types keep their arrival order,
	 * because Collections.sort is stable.
	 */
	Comparator<Device> comparator = new Comparator<Device>() {

		@Override
		public int compare(Device lhs, Device rhs) {
			if (lhs.getType() > rhs.getType()) {
				return 1;
			} else if (lhs.getType() < rhs.getType()) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_device, container,
				false);
		// This registration pairs with the unregisterReceiver in onDestroyView.
		IntentFilter intentFilter = new IntentFilter(
				Constant.BROADCAST_DEVICE_CONNECT_STATUS);
		intentFilter.addAction(Constant.BROADCAST_DEVICE_ADD);
		getActivity().registerReceiver(receiver, intentFilter);
		initWidget(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private GuideActivity getAct() {
		return (GuideActivity) getActivity();
	}

	private void initWidget(View view) {
		scan_loading = view.findViewById(R.id.scan_loading);
		view.findViewById(R.id.add_device_back).setOnClickListener(this);

		add_device_time_text = (TextView) view
				.findViewById(R.id.add_device_time_text);
		add_device_time_text2 = (TextView) view
				.findViewById(R.id.add_device_time_text2);
		add_device_error_image = (ImageView) view
				.findViewById(R.id.add_device_error_image);
		add_device_error_tips = (TextView) view
				.findViewById(R.id.add_device_error_tips);
		add_device_btn = (Button) view.findViewById(R.id.add_device_btn);
		add_device_ing = view.findViewById(R.id.add_device_ing);
		device_list_view = (ListView) view.findViewById(R.id.device_list_view);
		guide_loading_small_img = view
				.findViewById(R.id.guide_loading_small_img);
		add_device_timeout_error = view
				.findViewById(R.id.add_device_timeout_error);
		device_list_view.setOnItemClickListener(this);
		add_device_btn.setOnClickListener(this);
		device_list_layout = view.findViewById(R.id.device_list_layout);
		add_device_time_text2.setText(R.string.start_search);
		add_device_time_text.setText(R.string.start_search);
		// Runs last because showIng changes the views found above.
		checkConncetion();
	}

	public void checkConncetion() {
		// When not logged in to the gateway, only a connection is requested and the panels are
		// left as they are.
		if (MyApp.isLoginGateway) {
			showIng();
		} else {
			MyApp.getApp().connectDevice();
		}
	}

	private void showError() {
		add_device_btn.setText(R.string.reconnect_gw);
		add_device_error_image.setImageResource(R.drawable.timeout_error);
		add_device_error_tips.setText(R.string.connect_gw_fail_try);
		btn_type = TYPE_ERROR;
		add_device_btn.setClickable(true);
		add_device_timeout_error.setVisibility(View.VISIBLE);
		add_device_ing.setVisibility(View.GONE);
		device_list_layout.setVisibility(View.GONE);
	}
	private void showSearchFail() {
		add_device_error_image.setImageResource(R.drawable.error_not_found_device);
		add_device_error_tips.setText(R.string.no_found_device);
		btn_type = TYPE_SEARCH_FAIL;
		add_device_btn.setText(R.string.research);
		add_device_btn.setBackgroundResource(R.drawable.login_btn_select);
		add_device_btn.setClickable(true);
		add_device_timeout_error.setVisibility(View.VISIBLE);
		device_list_view.setVisibility(View.GONE);
		device_list_layout.setVisibility(View.GONE);
		add_device_ing.setVisibility(View.GONE);
		add_device_time_text2.setText(R.string.start_search);
		add_device_time_text.setText(R.string.start_search);
	}

	private void showDeviceList() {
		add_device_btn.setText(R.string.my_homepage_ok);
		btn_type = TYPE_LIST;
		add_device_btn.setClickable(true);
		add_device_btn.setBackgroundResource(R.drawable.login_btn_select);
		add_device_timeout_error.setVisibility(View.GONE);
		device_list_view.setVisibility(View.VISIBLE);
		device_list_layout.setVisibility(View.VISIBLE);
		add_device_ing.setVisibility(View.GONE);
	}

	private void showIng() {
		add_device_btn.setText(R.string.research);
		// Opens the gateway for new devices, with this fragment receiving the search callbacks. A
		// reply code of 0 lets CmdManage scan; the button stays disabled while searching.
		CmdManage.getInstance().startOpenNewDevice(this,
				new LeedarsonPacketListener() {

					@Override
					public void onReceive(ReceiveInfo receiveInfo) {
						if(receiveInfo.code==0){
							CmdManage.getInstance().setCanScan(true);
						}
					}
				});
		btn_type = TYPE_ING;
		add_device_btn.setClickable(false);
		add_device_btn.setBackgroundResource(R.drawable.login_btn_select);
		add_device_timeout_error.setVisibility(View.GONE);
		device_list_view.setVisibility(View.GONE);
		device_list_layout.setVisibility(View.GONE);
		add_device_ing.setVisibility(View.VISIBLE);
		add_device_time_text2.setText(R.string.start_search);
		add_device_time_text.setText(R.string.start_search);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("weiweiwei", "onDestroyView");
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onFinish() {
		// Shows the failure panel only when nothing was found; a list already on screen stays.
		if (devices == null || devices.size() == 0) {
			showSearchFail();
		}
	}

	@Override
	public void onSearchStatus(int time) {
		String srt = "";
		// A time of 0 ends the search: the spinner stops, and the failure panel appears if nothing
		// was found. Any other value is appended to the searching text; for example, 12 shows the
		// searching string followed by 12.
		if (time == 0) {
			if (devices == null || devices.size() == 0) {
				showSearchFail();
			}
			srt = getString(R.string.search_complete);
			scan_loading.setVisibility(View.GONE);
			guide_loading_small_img.clearAnimation();
		} else {
			scan_loading.setVisibility(View.VISIBLE);
			guide_loading_small_img.startAnimation(AnimationUtils
					.loadAnimation(getActivity(), R.anim.romate_loading));
			srt = getString(R.string.searching_devices) + time;
		}
		add_device_time_text.setText(srt);
		add_device_time_text2.setText(srt);
	}

	@Override
	public void onException() {
		ToastHelper.makeText(getActivity(), getString(R.string.adddevice_fail)).show();
		// isReset makes the next onHiddenChanged(false) reconnect, so coming back from the tips
		// fragment starts over.
		isReset = true;
		getAct().openAddDeviceTipsFg();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findView(View viewContent) {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("weiweiwei", "onResume");
	}
	boolean isReset;
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reconnects once per reset, when the fragment becomes visible again.
		if(!hidden&&isReset){
			isReset = false;
			MyApp.getApp().connectDevice();
		}
		Log.e("weiweiwei",
				"onHiddenChanged"
						+ MyApp.getApp().getSelectGw().isOnline());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_device_back) {
			CmdManage.getInstance().stopOpenNewDevice();
			((GuideActivity) getActivity()).openDeviceActiviy();
		} else {
			// The shared button's action depends on which panel the last show method set up.
			switch (btn_type) {
			case TYPE_ERROR:
				CmdManage.getInstance().stopOpenNewDevice();
				MyApp.getApp().connectDevice();
				break;
			case TYPE_LIST:
				CmdManage.getInstance().stopOpenNewDevice();
				// devices is not null here, because TYPE_LIST is only set by showDeviceList after
				// a device was added. Each unselected device is deleted and then flagged as
				// selected, so a second tap does not delete it again.
				for (Device device : devices) {
					if(!device.addIsSelect){
						CmdManage.getInstance().deleteDevice(device, deleteDeviceListener);
						device.addIsSelect = true;
					}
				}
				// Reloads device info through the app's device list listener before the device
				// screen opens.
				GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(
						MyApp.getApp().getDeviceListListener);
				getDeviceInfoTask.run();
				((GuideActivity) getActivity()).openDeviceActiviy();
				break;
			case TYPE_SEARCH_FAIL:
				// From the failure panel, the button starts a new search. Falling through into
				// default has no further effect.
				this.showIng();
			default:
				break;
			}
		}
	}

	
	/**
	 * For each delete reply, shows the kick-out text followed by the reply's codeStr as a short
	 * tip.
	 */
	private LeedarsonPacketListener deleteDeviceListener = new LeedarsonPacketListener() {
		
		@Override
		public void onReceive(ReceiveInfo parse) {
			XlinkUtils.shortTips(getString(R.string.kick_out_devices) + parse.codeStr);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
