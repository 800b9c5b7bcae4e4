/*
 * Runs the device scan while a device is being added. When the view is created, it starts the
 * open-new-device mode in CmdManage with addDeviceListener for countdown status, and registers a
 * receiver for device-added broadcasts. Each broadcast device is added to devices, sorted by pType
 * and listed; a tap toggles its addIsSelect flag. The add button saves the selected devices and
 * deletes the others, while back() deletes the unselected ones and returns to the sort page. Both
 * casts require the host to be AddDeviceActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.adapter.DeviceListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.AddDeviceListenre;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanDeviceFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView device_list_view;
	/**
	 * Created on the first device broadcast; it is null before that and again after onDestroyView.
	 */
	ArrayList<Device> devices;
	private DeviceListAdapter adapter;
	View wait_layout;

	private TextView add_device_time_text2;
	private View loading_small_img;
	private View scan_wait_layout;
	private View device_layout;
	private View add_device_timeout_error;
	private TextView add_device_time_text;
	private View device_list_scan;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_device, container,
				false);
		initWidget(view);
		return view;
	}

	private void initWidget(View view) {
		view.findViewById(R.id.rescan_device).setOnClickListener(this);
		
		device_list_scan = view.findViewById(R.id.device_list_scan);
		add_device_timeout_error = view.findViewById(R.id.add_device_timeout_error);
		
		add_device_time_text = (TextView) view
				.findViewById(R.id.add_device_time_text);
		add_device_time_text2 = (TextView) view
				.findViewById(R.id.add_device_time_text2);
		device_list_view = (ListView) view.findViewById(R.id.device_list_view);
		scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
		device_layout = view.findViewById(R.id.device_layout);
		scan_wait_layout.setVisibility(View.VISIBLE);
		device_layout.setVisibility(View.GONE);
		
		// The packet listener enables scanning only when the reply code is 0.
		CmdManage.getInstance().startOpenNewDevice(addDeviceListener,
				new LeedarsonPacketListener() {

					@Override
					public void onReceive(ReceiveInfo receiveInfo) {
						if (receiveInfo.code == 0) {
							CmdManage.getInstance().setCanScan(true);
						}
					}
				});
		
		device_list_view.setOnItemClickListener(this);
		loading_small_img = view.findViewById(R.id.loading_small_img);
		registerBoradcastReceiver();
		view.findViewById(R.id.add_device_btn).setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a recreated view starts with no devices; the receiver registered in
		// initWidget is removed here.
		devices = null;
		getActivity().unregisterReceiver(receiver);
	}

	private void showScanError() {
		add_device_timeout_error.setVisibility(View.VISIBLE);
		scan_wait_layout.setVisibility(View.GONE);
	}

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_ADD);
		getActivity().registerReceiver(receiver, myIntentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_DEVICE_ADD)) {
				// The first device switches from the waiting layout to the list, starts the small
				// loading animation and hides any timeout error.
				scan_wait_layout.setVisibility(View.GONE);
				device_layout.setVisibility(View.VISIBLE);
				loading_small_img.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.romate_loading));
				add_device_timeout_error.setVisibility(View.GONE);
				Device device = (Device) intent.getSerializableExtra("device");
				if (devices == null) {
					devices = new ArrayList<Device>();
				}
				devices.add(device);
				// Re-sorted after every addition, so pTypes of 3 and 1 followed by 2 end up
				// ordered 1, 2, 3.
				Collections.sort(devices,comparator);
				// The adapter is created with the first device; later broadcasts pass the same
				// list to setDevices.
				if (adapter == null) {
					adapter = new DeviceListAdapter(devices, getActivity());
					device_list_view.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setDevices(devices);
				}

			}
		}
	};
	
	Comparator<Device> comparator = new Comparator<Device>() {
		
		@Override
		public int compare(Device lhs, Device rhs) {
			// Returns 1, -1 or 0 from direct comparisons of the int pTypes, giving ascending pType
			// order.
			return lhs.getpType() > rhs.getpType() ? 1 : (lhs.getpType() < rhs.getpType() ? -1 : 0);
		}
	};

	AddDeviceListenre addDeviceListener = new AddDeviceListenre() {

		@Override
		public void onSearchStatus(int time) {
			// Status updates can arrive after the activity is gone, so they are ignored once it is
			// detached or marked destroyed.
			if(getActivity() ==null ||  ((AddDeviceActivity) getActivity()).isDestroy){
				return;
				
			}
			String str = null;
			// A time of 0 ends the search. The error shows only if the list was never shown and no
			// device exists; otherwise the scanning indicator in the list is hidden. Any other
			// value shows the remaining count, for example searching_devices followed by 12.
			if (time == 0) {
				str = getString(R.string.search_complete);
				
				if (device_layout.getVisibility() == View.GONE) {
					if (devices == null
							|| devices.size() == 0 ) {
						showScanError();
					}

				}else{
					device_list_scan.setVisibility(View.GONE);
				}
			} else {
				str = getString(R.string.searching_devices) + time;
			
			}
			
			add_device_time_text2.setText(str);
			add_device_time_text.setText(str);
		}

		@Override
		public void onException() {
			ToastHelper.makeText(getActivity(),
					getString(R.string.adddevice_fail)).show();
			// back() deletes any unselected devices and moves on to the sort page.
			back();
		}

		@Override
		public void onFinish() {
			Log.e("weiweiwei", "onFinish = ");
		}
	};

	@Override
	protected void findView(View view) {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position maps straight to devices because the adapter is given that same list.
		Device device = devices.get(position);
		device.addIsSelect = !device.addIsSelect;
		adapter.notifyDataSetChanged();
	}
	
	LeedarsonPacketListener deleteDevice = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			XlinkUtils.shortTips(getString(R.string.delete) +":"+parse.codeStr);
		}
	};
	
	// Deletes the devices that were not selected, stops scanning and returns to the sort page
	@Override
	public boolean back() {
		// Skipped when no device has arrived. Marking each deleted device as selected keeps a
		// second back() from deleting it again.
		if (devices != null) {
		for (Device device :devices) {
				if (!device.addIsSelect) {
					CmdManage.getInstance().deleteDevice(device, deleteDevice);
					device.addIsSelect = true;
				}
			}
		}
		CmdManage.getInstance().stopOpenNewDevice();
		((AddDeviceActivity) getActivity()).openAddDeviceSortFg();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device_btn:
			// Scanning stops before the devices are handled. Unselected devices are deleted, while
			// selected ones are stored in DeviceManage and sent ctrlDevice with 1 and 0. All
			// listeners are then notified and the ZigBee success page opens.
			CmdManage.getInstance().stopOpenNewDevice();
			for (int i = 0; i < devices.size(); i ++) {
				Device device = devices.get(i);
				if (!device.addIsSelect) {
					
					CmdManage.getInstance().deleteDevice(device, deleteDevice);
					device.addIsSelect = true;
				}else{
					DeviceManage.getInstance().addDevice(device,false);
					CmdManage.getInstance().ctrlDevice(device, 1, 0, null);
				}
				
			}
			DeviceManage.getInstance().noticeAllDeviceUpdata(null);
				((AddDeviceActivity) getActivity()).openAddDeviceSuccess(AddDeviceSuccessFragment.ZIGBEE_ADD_SUCCESS);
		break;
		case R.id.rescan_device:
			// Resets both texts and restarts scan mode the same way initWidget does; devices found
			// earlier stay in the list.
			String	str =  getString(R.string.start_search) ;
			add_device_time_text2.setText(str);
			add_device_time_text.setText(str);
			CmdManage.getInstance().startOpenNewDevice(addDeviceListener,
					new LeedarsonPacketListener() {

						@Override
						public void onReceive(ReceiveInfo receiveInfo) {
							if (receiveInfo.code == 0) {
								CmdManage.getInstance().setCanScan(true);
							}
						}
					});
			scan_wait_layout.setVisibility(View.VISIBLE);
			add_device_timeout_error.setVisibility(View.GONE);
			break; 
			
		default:
			break;
		}
	}

}
