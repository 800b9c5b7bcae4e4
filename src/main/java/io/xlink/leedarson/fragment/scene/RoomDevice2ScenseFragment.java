/*
 * Builds a scene-editing screen that lists each room as a group of its non-sensor devices with
 * checkboxes, so the user can pick which devices join a slave scene. findView builds the per-room
 * DeviceInfo lists, collects devices that sit in no room, then wires the adapter, whose checkbox
 * clicks call back into checkGroup and checkChild. Those callbacks mirror each choice into the
 * pending roomSlaveDevice list. Index i of a room's DeviceInfo list is read as index i of
 * getSceneDevices for that room, and most methods depend on that alignment. doneClick hands the
 * pending list to the hosting AddSceneActivity and returns to its add-scene screen.
 */
package io.xlink.leedarson.fragment.scene;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceInfo;
import io.xlink.leedarson.bean.GroupInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomDevice2ScenseFragment extends BaseFragment implements CheckInterface {

	/*存储一级列表的按钮状态*/
	private List<Map<String, Boolean>> groupCheckBox;
	/*存储二级列表下每一个child的按钮状态*/
	private List<List<Map<String,Boolean>>> childCheckBox;
	/*存储设备信息*/
	private Map<ByteArray,DeviceInfo> deviceInfoMap = new HashMap<ByteArray, DeviceInfo>();
	/**
	 * One GroupInfo per room, in the order of rooms, with the room index as a string id ("0", "1",
	 * ...) that keys children.
	 */
	private List<GroupInfo> groups = new ArrayList<GroupInfo>();
	/*缓存所有的设备信息*/
	private static final Map<Integer,Map<String, List<DeviceInfo>>> childrenCacheMap =  new HashMap<Integer,Map<String, List<DeviceInfo>>>();
	/**
	 * Maps a group id to that room's DeviceInfo list; initValue may swap it for a cached map,
	 * which is why the adapter is built only after initValue.
	 */
	private Map<String, List<DeviceInfo>> children = new HashMap<String,List<DeviceInfo>>();
	private final static String GROUP_CHECKBOX = "group_checkbox";
	private final static String CHILD_CHECKBOX = "child_checkbox";
	private ArrayList<Room> rooms;
	private ExpandableListView edit_scense_list;
	private ArrayList<Device> roomDevices;
	private ArrayList<Device> otherDevices;
	private MyAdapter myAdapter;
	private CheckBox room_for_scense_check;
	private CheckBox child_room_for_scense_check;
	private int lastposition;
	/**
	 * Devices chosen on this screen and not yet handed to the activity; contains and remove match
	 * entries through SlaveDevice.equals, so a freshly built SlaveDevice removes an entry only
	 * when equals treats the two as alike.
	 */
	private ArrayList<SlaveDevice> roomSlaveDevice;
	private ArrayList<SlaveDevice> slaveDevices;
	private ArrayList<Device> devices;
	private SlaveDevice slaveDevice;
	private SlaveScene slaveScene;
	private boolean isFromDeviceFg;
	private Boolean isSensor;
	
	
	@Override
	protected void initData() {
	}

	/**
	 * initValue must run first because it sets rooms, which initOtherDeviceCount reads; both must
	 * run before the adapter, which keeps references to groups, children and otherDevices.
	 */
	@Override
	protected void findView(View v) {
		initValue();
		initOtherDeviceCount();
		edit_scense_list = (ExpandableListView) v.findViewById(R.id.edit_scense_list);
		myAdapter = new MyAdapter(groups, children, otherDevices, getActivity());
		/*设置接口回调*/
		myAdapter.setCheckInterface(this);
		edit_scense_list.setAdapter(myAdapter);
		/*设置子级的item点击事件*/
		edit_scense_list.setOnChildClickListener(new DeviceChildClickListener());
	}
	/**得到AddSceneActivity*/
	private AddSceneActivity getAct(){
		// initValue calls this, so the host must be an AddSceneActivity (or a subclass), or the
		// cast throws while the view is being built.
		return ((AddSceneActivity)getActivity());
	}
	/**初始化其他设备的数量*/
	private void initOtherDeviceCount(){
		otherDevices = new ArrayList<Device>();
		roomDevices = new ArrayList<Device>();
		ArrayList<Device> allDevices = DeviceManage.getInstance().getDevices();
		for(int i = 0;i < rooms.size();i++){
			ArrayList<Device> devices = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(i));
			roomDevices.addAll(devices);
		}
		for (Device device : allDevices) {
			if (!roomDevices.contains(device)) {
				otherDevices.add(device);
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Each build starts with an empty pending list.
		roomSlaveDevice = new ArrayList<SlaveDevice>();
		rooms = RoomManage.getInstance().getRooms();
		/*标记是否加入该房间下所有设备：如果已经在缓存集合中存在，则不再加入*/
		boolean isAddAllDevice = false;
		// Id 0 never reuses the cache: the fresh children map is stored under key 0 and overwrites
		// any earlier one; any other id reuses a cached map when one exists.
		int masterId = getAct().getMasterScene().getSceneId();
		if(masterId == 0 || childrenCacheMap.get(masterId)==null){
			isAddAllDevice = true;
			childrenCacheMap.put(masterId,children);
		}else{
			// With a cached map, isAddAllDevice stays false, so the DeviceInfo lists built below
			// are discarded and the earlier choices stay in place.
			children = childrenCacheMap.get(masterId);
		}
		//添加子集场景中所有的设备
		ArrayList<SlaveDevice> slaveDeviceList = getAct().getMasterScene().getSlaveDevices();
		for (int i = 0; i < rooms.size(); i++) {
			// The third room, for example, gets id "2", which is its key in children.
			groups.add(new GroupInfo(i+"",rooms.get(i).getName()));
			List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
			ArrayList<Device> devices = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(i));
			//删除场景中中的传感器
			devices = deletSensor(devices);
			DeviceInfo deviceInfo;
			for (int j = 0;j < devices.size();j++) {
				deviceInfo = new DeviceInfo();
				deviceInfo.setIp(devices.get(j).getIp());
				// A device starts ticked when any slave device of the master scene has an equal
				// IP; slave devices with a null IP are skipped.
				for (SlaveDevice slaveDevice : slaveDeviceList) {
					if(slaveDevice.getIp() != null && slaveDevice.getIp().equals(deviceInfo.getIp())){
						deviceInfo.setChoosed(true);
						break;
					}
				}
				deviceInfos.add(deviceInfo);
			}
			if(isAddAllDevice)children.put(groups.get(i).getId(), deviceInfos);
		}
		
	}
	/**如果设备中有传感器设备，去掉 */
	private ArrayList<Device> deletSensor(ArrayList<Device> devices) {
		ArrayList<Device> deletDevice = new ArrayList<Device>();
		for (Device device : devices) {
			if (device.getpType() == 3 || device.getpType() == 65 || device.getpType() == 66 || device.getpType()==69) {
				deletDevice.add(device);
			}
		}
		devices.removeAll(deletDevice);
		return devices; 
	}
	/**取得房间中去掉传感器后的设备，与children中的顺序一致*/
	private ArrayList<Device> getSceneDevices(int groupPosition) {
		return deletSensor(new ArrayList<Device>(RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition))));
	}

	/*数据适配器*/
	class MyAdapter extends BaseExpandableListAdapter {

		private List<GroupInfo> groups;
		private Map<String, List<DeviceInfo>> children;
		private Context context;
		private CheckInterface checkInterface;
		private ArrayList<Device> otherDevices;
		/**设置接口*/
		public void setCheckInterface(CheckInterface checkInterface) {
			this.checkInterface = checkInterface;
		}

		public MyAdapter(List<GroupInfo> groups,
				Map<String, List<DeviceInfo>> children,
				ArrayList<Device> otherDevices,
				Context context) {
			this.groups = groups;
			this.children = children;
			this.context = context;
			this.otherDevices = otherDevices;
		}
		
		@Override
		public int getGroupCount() {
			return groups.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			String groupId = groups.get(groupPosition).getId();
			return children.get(groupId).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String groupId = groups.get(groupPosition).getId();
			List<DeviceInfo> childs = children.get(groupId);
			return childs.get(childPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Also refreshes the shared devices field with this room's full device list.
			// onChildClick does not read that field.
			devices = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition));
			Log.e("getGroupId -------->", "get groupPosition : "+groupPosition+"当前房间下的设备数量："+devices.size());
			return 0;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is ignored; the shared
			// room_for_scense_check field ends up pointing at the last group row built.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_scense_device_list_item, null);
			TextView room_for_scense_text = (TextView)view.findViewById(R.id.room_for_scense_text);
			room_for_scense_check = (CheckBox) view.findViewById(R.id.room_for_scense_check);
			if (groupPosition == rooms.size()+1) {
				room_for_scense_text.setText("其他");
			}else{
				room_for_scense_text.setText(rooms.get(groupPosition).getName());
			}
			final GroupInfo group = (GroupInfo)getGroup(groupPosition);
			if (group != null) {
				room_for_scense_check.setChecked(group.isChoosed());
				// A click first stores the new state in the GroupInfo, then checkGroup applies it
				// to every child in that room and refreshes the list.
				room_for_scense_check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						group.setChoosed(((CheckBox)v).isChecked());
						checkInterface.checkGroup(groupPosition, ((CheckBox)v).isChecked());
					}
				});
				room_for_scense_check.setChecked(group.isChoosed());
			}
			return view;
		}
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			/*记录房间的最后位置*/
			lastposition = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition)).size()-1;
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.device_child_sce_layout, null);
			child_room_for_scense_check = (CheckBox)view.findViewById(R.id.child_room_for_scense_check_sec);
			TextView child_room_for_scense_text = (TextView)view.findViewById(R.id.child_room_for_scense_text_sec);
			// The name comes from the sensor-free list at the same index as the DeviceInfo below,
			// relying on the alignment with children.
			child_room_for_scense_text.setText(getSceneDevices(groupPosition).get(childPosition).getName());
			final DeviceInfo device = (DeviceInfo) getChild(groupPosition, childPosition);
			if (device != null) {
				child_room_for_scense_check.setChecked(device.isChoosed());
				child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The DeviceInfo flag is set before checkChild runs, because checkChild
						// compares every child's flag with the new state to decide the group
						// checkbox.
						device.setChoosed(((CheckBox)v).isChecked());
						child_room_for_scense_check.setChecked(((CheckBox)v).isChecked());
						checkInterface.checkChild(groupPosition, childPosition, ((CheckBox)v).isChecked());
					}
				});
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		private class GroupHolder{
			TextView room_for_scense_text;
			CheckBox room_for_scense_check;
		}
		private class ChildHolder{
			CheckBox child_room_for_scense_check;
			TextView child_room_for_scense_text;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_room_device2_scense, container, false);
		return root;
	}
	
	/**
	 * 修改子item的数据
	 */
	@Override
	public void checkGroup(int groupPosition, boolean isChecked) {
		GroupInfo group = groups.get(groupPosition);
		List<DeviceInfo> childs = children.get(group.getId());
		ArrayList<Device> sceneDevices = getSceneDevices(groupPosition);
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).setChoosed(isChecked);
			Device device = sceneDevices.get(i);
			slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
			slaveDevice.setCtrlInfo(device.getDeviceCtrl());
			slaveDevice.setSelected(isChecked);
			//避免多次添加同一个设备
			if(isChecked){
				addRoomDevice(groupPosition, i, slaveDevice);
			}else{
				// Unchecking a room removes only this room's devices from the pending list.
				roomSlaveDevice.remove(slaveDevice);
			}
		}
		myAdapter.notifyDataSetChanged();
	}
	@Override
	public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
		//检查子类中child是否有状态不同的
		boolean checked = true;
		GroupInfo group = groups.get(groupPosition);
		List<DeviceInfo> childs = children.get(group.getId());
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).isChoosed() != isChecked) {
				checked = false;
				break;
			}
		}
		if (isChecked) {
			Device device = getSceneDevices(groupPosition).get(childPosition);
			slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
			slaveDevice.setCtrlInfo(device.getDeviceCtrl());
			slaveDevice.setSelected(true);
			addRoomDevice(groupPosition, childPosition, slaveDevice);
		}else {
			Device device = getSceneDevices(groupPosition).get(childPosition);
			slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
			slaveDevice.setCtrlInfo(device.getDeviceCtrl());
			slaveDevice.setSelected(false);
			roomSlaveDevice.remove(slaveDevice);
		}
		if (checked) {
			group.setChoosed(isChecked);
		} else {
			group.setChoosed(false);
		}
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * 将集合和bean对象传递过来
	 * @param slaveScene
	 * @param iSsensor
	 * @param slaveDevices
	 */
	public void setSlaveDevices(SlaveScene slaveScene,boolean iSsensor,ArrayList<SlaveDevice> slaveDevices) {
		this.slaveScene = slaveScene;
		isSensor = iSsensor;
		this.slaveDevices = slaveDevices;
		//初始化进的时候，选中已经选中的复选框
		if (slaveDevices != null) {
			// Keyed by IP, so if two slave devices share an IP the later one is kept.
			Map<ByteArray,SlaveDevice> slaveDeviceMap = new HashMap<ByteArray, SlaveDevice>();
			for (SlaveDevice slaveDevice : slaveDevices) {
				slaveDeviceMap.put(slaveDevice.getIp(), slaveDevice);
			}
			List<DeviceInfo> childs;
			int i = 0;
			int j;
			for (GroupInfo group : groups) {
				j = 0;
				childs = children.get(groups.get(i).getId());
				for (DeviceInfo device : childs) {
					deviceInfoMap.put(device.getIp(), device);
					if (slaveDeviceMap.get(device.getIp())==null) {
						device.setChoosed(false);
					}else{
						device.setChoosed(true);
					}
					if (child_room_for_scense_check != null) {
						child_room_for_scense_check.setChecked(device.isChoosed());
					}
					// Calling checkChild for every device rebuilds the pending list from the given
					// slave devices: ticked devices are added with their positions and unticked
					// ones are removed.
					checkChild(i, j, device.isChoosed());
					j++;
				}
				i++;
				myAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 通知UI跟新的方法
	 * @param slaveDevice
	 * @param isFromDeviceFg
	 */
	public void updateUI(SlaveDevice slaveDevice,Boolean isFromDeviceFg){
		if (slaveDevice != null) {
			boolean selected = slaveDevice.isSelected();
			//当为true且从设备界面返回到房间界面的时候为true
			if (selected&&isFromDeviceFg) {
				DeviceInfo device = deviceInfoMap.get(slaveDevice.getIp());
				if (device != null) {
					device.setChoosed(selected);
					child_room_for_scense_check.setChecked(device.isChoosed());
				}
				myAdapter.notifyDataSetChanged();
			}
			scenseRoomAddSlaveDevice(slaveDevice);
			((AddSceneActivity)getActivity()).addSlaveDevice(slaveDevice);
		}
	}
	/**
	 * 当删除的时候更新ui
	 * @param slaveDevice
	 */
	public void deletUpdateUI(SlaveDevice slaveDevice){
		int groupSelected = slaveDevice.getGroupSelected();
		int childSelected = slaveDevice.getChildSelected();
		boolean selected = slaveDevice.isSelected();
		DeviceInfo device = (DeviceInfo) myAdapter.getChild(groupSelected, childSelected);
		if (device != null) {
			device.setChoosed(selected);
			child_room_for_scense_check.setChecked(device.isChoosed());
			checkChild(groupSelected, childSelected, selected);
		}
		roomSlaveDevice.remove(slaveDevice);
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * 将设备添加到集合
	 * @param slaveDevice
	 */
	public void scenseRoomAddSlaveDevice(SlaveDevice slaveDevice) {
		if (roomSlaveDevice == null) {
			roomSlaveDevice = new ArrayList<SlaveDevice>();
		}
		//重要：避免多次重复添加到集合中
		if (roomSlaveDevice.contains(slaveDevice)) {
			roomSlaveDevice.remove(slaveDevice);
		}
		roomSlaveDevice.add(slaveDevice);
	}
	/**
	 * 将设备添加到集合
	 * @param slaveDevice
	 */
	public void addRoomDevice(int groupPosition, int childPosition,SlaveDevice slaveDevice) {
		if (roomSlaveDevice == null) {
			roomSlaveDevice = new ArrayList<SlaveDevice>();
		}
		//重要：避免多次重复添加到集合中
		if (roomSlaveDevice.contains(slaveDevice)) {
			roomSlaveDevice.remove(slaveDevice);
		}
		//用以记录当前选中的子和父
		slaveDevice.setGroupSelected(groupPosition);
		slaveDevice.setChildSelected(childPosition);
		roomSlaveDevice.add(slaveDevice);
	}
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		int size = roomSlaveDevice.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SlaveDevice slaveDevice = roomSlaveDevice.get(i);
				((AddSceneActivity) getActivity()).addSlaveDevice(slaveDevice);
			}
		}else{//等于零，意味着将集合中的所有数据都清空
			((AddSceneActivity) getActivity()).getSlaveDevices().clear();
		}
		((AddSceneActivity) getActivity())
				.openAddSceneFg();
	}
	
	/*监听设备item的点击事件*/
	class DeviceChildClickListener implements ExpandableListView.OnChildClickListener{
		
		/**
		 * Hosts other than AddSceneActivity are treated as WallAddSceneActivity; a pType of 3
		 * opens the sensor editor, which needs slaveScene to be a SensorScene for the cast to
		 * succeed.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The device comes from the clicked room's list without sensors, indexed by this
			// child position.
			Device device = getSceneDevices(groupPosition).get(childPosition);
			int type = device.getpType();
			
			if(getActivity() instanceof io.xlink.leedarson.activity.AddSceneActivity){
				if (type == 3) {
					isSensor = true;
					((AddSceneActivity) getActivity()).openSceneDeviceSensorFg((SensorScene)slaveScene, null, device,
							true);
				}else {
					((AddSceneActivity) getActivity()).openSceneDeviceFg(slaveScene, null, device,
							true);
				}
			}else{
				
				((WallAddSceneActivity) getActivity()).openSceneDeviceFg(slaveScene, null, device,
						true);
			}
			
			// The toast shows the zero-based child position; returning false leaves the click
			// unconsumed.
			Toast.makeText(getActivity(), "你点击了"+childPosition+"行设备",Toast.LENGTH_LONG).show();
			return false;
		}

	}
}
