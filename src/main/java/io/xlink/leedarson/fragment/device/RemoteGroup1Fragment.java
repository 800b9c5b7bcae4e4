/*
 * Settings screen for a remote inside RemoteSettingActivity, where the user renames it, changes
 * its icon, deletes it, and picks which devices belong to its group. iniValue builds one list
 * group per room plus a final "other" group of cloned devices that are in no room. It then asks
 * the activity for the remote's current members, and listener ticks the matching devices by IP.
 * Ticking or unticking a device or a whole room sends an add or delete command keyed by the
 * remote's getD22() value. doneClick validates the name, saves any change through updateRemote,
 * and closes the activity.
 */
package io.xlink.leedarson.fragment.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.RemoteSettingActivity;
import io.xlink.leedarson.adapter.ExpandDeviceListAdapter;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceGroup;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.GetRemoteListListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RemoteManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.ClearableEditText;
import io.xlink.leedarson.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RemoteGroup1Fragment extends BaseFragment implements  CheckInterface,View.OnClickListener {
	
	private ArrayList<Device> deviceInGroup;
	private Device remoteDevice;
	private ArrayList<Device> CDevices;
	private ArrayList<Room> rooms;
	private int groupPosition;
	
	/**
	 * Starts as clones of all selectable slave devices, and each room's devices are then removed
	 * from it. What is left fills the "other" group.
	 */
	private ArrayList<Device> other_devices = new ArrayList<Device>();
	private ArrayList<Device> temp_devices = new ArrayList<Device>();
	private ArrayList<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>();
	/**
	 * Parallel to deviceGroups: index i in both lists describes the same room, and the last index
	 * is the "other" group.
	 */
	private ArrayList<ArrayList<Device>> childDevices = new ArrayList<ArrayList<Device>>();

	private ExpandDeviceListAdapter adapter;
	
	private View remote_setting_done;
	/** 设备图标  房间图标*/
	private ImageView device_image;
	/** 设置-房间名称， 房间图标的修改 */
	private ClearableEditText device_setting_name_edittext;
	/** 删除设备button */
	private Button delete_device_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_remote_group1, container, false);

		return view;
	}

	@Override
	protected void findView(View v) {
		
		// Must run before the adapter is built, because the adapter is constructed over the
		// deviceGroups and childDevices lists that iniValue fills.
		iniValue();
		
		device_image = (ImageView) v.findViewById(R.id.device_img_1);
		device_image.setOnClickListener(this);
		
		adapter = new ExpandDeviceListAdapter(getActivity(), deviceGroups, childDevices);
		adapter.setCheckInterface(this);
		((ExpandableListView) v.findViewById(R.id.remote_device_list)).setAdapter(adapter);

		// The done button is looked up in the activity's layout, not in this fragment's view.
		// checkGroup makes it visible when a room is ticked.
		remote_setting_done = getActivity().findViewById(R.id.remote_setting_done);
		device_setting_name_edittext = (ClearableEditText) v.findViewById(R.id.device_setting_name_edittext);
		device_setting_name_edittext.setText(getAct().getRemteDevice().getName());
		delete_device_btn = (Button) v.findViewById(R.id.delete_device_btn);
		delete_device_btn.setOnClickListener(clickListener);
	}
	
	@Override
	protected void initData() {
		setRoomInfo();
	}
	
	/**
	 * 初始化数据
	 */
	private void iniValue() {
		
		remoteDevice = getAct().getRemteDevice();
		rooms = RoomManage.getInstance().getRooms();
		// The returned list replaces temp_devices, and only clones of its entries go into
		// other_devices.
		temp_devices = DeviceManage.getInstance().getSlaveSecectDevice(temp_devices);
		for(Device device : temp_devices){
			try {
				other_devices.add((Device) device.clone());
			} catch (CloneNotSupportedException e) {
			}
		}
		
		// The loop runs rooms.size()+1 times, and the extra pass adds the "other" group. With 2
		// rooms, groups 0 and 1 are the rooms and group 2 is "other".
		for (int i = 0; i <= rooms.size(); i++) {
			if (i != rooms.size()) {
				DeviceGroup group = new DeviceGroup();
				group.setChecked(false);
				group.setGroupName(rooms.get(i).getName());
				deviceGroups.add(group);
				ArrayList<Device> devices  = new ArrayList<Device>();
				ArrayList<Device> tempdevices  = new ArrayList<Device>();
				RoomManage.getInstance().getSlaveRoomSelectDevice(rooms.get(i), tempdevices,true);
				
				for(Device device : tempdevices){
					try {
						devices.add((Device) device.clone());
					} catch (CloneNotSupportedException e) {
					}
				}
				childDevices.add(devices);
				
				for (int j = 0; j < devices.size(); j++) {
					// ArrayList.remove matches by Device.equals, because each room list holds
					// separate clones, not the objects in other_devices.
					other_devices.remove(devices.get(j));
				}
			} else {
				DeviceGroup group = new DeviceGroup();
				group.setChecked(false);
				group.setGroupName(getResources().getString(R.string.other));
				deviceGroups.add(group);
				// ArrayList.clone gives a new list that holds the same Device objects as
				// other_devices.
				childDevices.add(((ArrayList<Device>)other_devices.clone()));
			}
		}
		// The reply ticks the devices already in the remote's group.
		getAct().getRemoteList(remoteDevice.getD22(), remoteDevice, listener);
		
	}

	@Override
	public void checkGroup(int groupPosition, boolean isChecked) {
		DeviceGroup group = deviceGroups.get(groupPosition);
		List<Device> childs = childDevices.get(groupPosition);
		for (int i = 0; i < childs.size(); i++) {
				childs.get(i).setChecked(isChecked);
				
				Device device = childs.get(i);
				if(isChecked){
					remote_setting_done.setVisibility(View.VISIBLE);
					/** 添加设备 */
					CmdManage.getInstance().addDeviceToRemote(device, remoteDevice.getD22(), addListener);
					
				}else{
					/** 删除设备 */
					CmdManage.getInstance().deletRemoteDevice(remoteDevice.getD22(),device, deletListener);
				}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
		// Every child, including the one at childPosition, is compared with isChecked. The room's
		// tick follows only when all of them already match, and otherwise the room is unticked.
		boolean allChildSameState = true;
		DeviceGroup group = deviceGroups.get(groupPosition);
		List<Device> childs = childDevices.get(groupPosition);;
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).isChecked() != isChecked) {
				allChildSameState = false;
				break;
			}
		}
		Device device = childs.get(childPosition);
		if(isChecked){
			/** 添加设备 */
			CmdManage.getInstance().addDeviceToRemote(device, remoteDevice.getD22(), addListener);
		}else{
			/** 删除设备 */
			CmdManage.getInstance().deletRemoteDevice(remoteDevice.getD22(),device, deletListener);
		}
		
		if (allChildSameState) {
			group.setChecked(isChecked);
		} else {
			group.setChecked(false);
		}
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * 删除传感器
	 */
	public ArrayList<Device> deletSensor(ArrayList<Device> devices) {
		
		ArrayList<Device> deletDevice = new ArrayList<Device>();
		for (Device device : devices) {
			if (device.getpType() == 3 || device.getpType() == 7) {
				deletDevice.add(device);
			}
		}
		
		devices.removeAll(deletDevice);
		
		return devices;
	}
	
	private void addControllerDevice(Device device){
		if(CDevices == null){
			CDevices = new ArrayList<Device>();
		}
		
		if(CDevices.contains(device)){
			CDevices.remove(device);
		}
		
		CDevices.add(device);
	}
	
	private LeedarsonPacketListener deletListener = new LeedarsonPacketListener() {
		
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
		}
	};
	
	/** 添加设备监听 */
	private LeedarsonPacketListener addListener =new LeedarsonPacketListener() {
		
		@Override
		public void onReceive(ReceiveInfo parse) {
			if(parse.code == 0){
				
			}
		}
	};
	
	/**
	 * 删除设备监听
	 */
	private LeedarsonPacketListener deletListener2 = new LeedarsonPacketListener() {
		
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			if (receiveInfo.code == 0) {
				if(getAct()!=null)
					getAct().finish();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 图标
		case R.id.device_img_1:
			getAct().showSelectIcon(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		boolean isChange = false;
		// Removes all spaces, not only the outer ones, so " My Remote " becomes "MyRemote".
		String name = device_setting_name_edittext.getText().toString().trim().replace(" ", "");
		if (name.length() == 0) {
			XlinkUtils.shortTips(getString(R.string.device_name_null));
		} else {
			int length = 0;
			try {
				// The 30 limit counts UTF-8 bytes, so 30 ASCII letters pass but 11 three-byte CJK
				// characters (33 bytes) do not.
				length = name.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (length > 30) {
				
				dialog = CustomDialog.createErrorDialog(getAct(), this.getString(R.string.notice),this.getString(R.string.that_name_too_long), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
				return;
			}

			// imageName is set only when the user picked a new icon. It counts as a change only if
			// its name differs from the stored image.
			if(getAct().imageName != null){
				if (!getAct().imageName.getName().equals(getAct().getRemteDevice().getImage())) {
					isChange = true;
				}	
			}
			
			if(!name.equals(getAct().getRemteDevice().getName())){
				isChange = true;
			}
			
			if(!name.equals(getAct().getRemteDevice().getName())){
				isChange = true;
			}
			
			if (isChange) {
				getAct().updateRemote(name);
			}
			
			// The activity closes whether or not anything changed.
			getAct().finish();
			XlinkUtils.hideKeyboard(getAct(), v);
		}
	}
	
	/**
	 * Kept as a field so the error dialog's own click listener can dismiss it.
	 */
	Dialog dialog;
	
	private RemoteSettingActivity getAct(){
		return (RemoteSettingActivity)getActivity();
	}

	/**
	 * The confirm action is on the negative button, and cancel is on the neutral one. Confirming
	 * sends deleteDevice, and deletListener2 closes the activity when the reply code is 0.
	 */
	public void showDeleteDialog(String tips) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		builder.setCancelable(false);
		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CmdManage.getInstance().deleteDevice(getAct().getRemteDevice(), deletListener2);
					}
				});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDeleteDialog(getString(R.string.sure_delete_remote));
		}
	};
	
	/**
	 * Shows the icon the user just picked if there is one, and otherwise resolves the remote's
	 * stored image name through IconManage.
	 */
	public void setRoomInfo() {
		if(getAct()!=null){
			if(getAct().imageName != null){
				device_image.setImageResource(getAct().imageName.getImageId());
			}else{
				getAct().getRemteDevice().getImage();
				device_image.setImageResource(IconManage.getInstance()
						.getIconByName(getAct().getRemteDevice().getImage(),getAct().getRemteDevice()).getImageId());
			}
		}
	}
	
	/**
	 * 远程遥控器的列表
	 */
	GetRemoteListListener listener = new GetRemoteListListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {

			// A code of 0 is treated as success. The group members are then read from RemoteManage
			// for this remote's getD22() value.
			if (parse.code == 0) {

				// isAdded() guards getResources(), which needs the fragment to be attached when
				// the reply arrives.
				if (isAdded()) {
					XlinkUtils.shortTips(getResources().getString(R.string.get_remotelist_suc));
				}

				deviceInGroup = RemoteManage.getInstance().getDeviceInGroup(remoteDevice.getD22());

				if (deviceInGroup != null) {
					
					for (int k = 0; k < deviceInGroup.size(); k++) {
						Device device = deviceInGroup.get(k);

						for (int i = 0; i < childDevices.size(); i++) {
							ArrayList<Device> devices = childDevices.get(i);
							for (int j = 0; j < devices.size(); j++) {
								// Devices are matched by IP string because the list holds clones.
								// Each match also goes through checkChild, which sends an add
								// command for that device and updates its room's tick.
								if (device.getIp().equals(devices.get(j).getIp())) {
									childDevices.get(i).get(j).setChecked(true);
									checkChild(i, j, true);
								}
							}
						}
					}
				}

				adapter.notifyDataSetChanged();

			} else {
				if (isAdded()) {
					XlinkUtils.shortTips(getResources().getString(R.string.get_remotelist_fail));
				}
			}

		}
	};
	
}
