/*
 * Lets the user pick devices, room by room, to add to a group on the device held by the
 * ControlDeviceActivity host, then sends one add command per picked device. Rooms from RoomManage
 * become the groups of an ExpandableListView, and each room's devices other than pType 3 become
 * its children, with check state held in GroupInfo and DeviceInfo objects. Checkbox clicks in the
 * adapter update that state and call back into checkGroup or checkChild. Those two methods keep
 * the CDevices selection list and the done button's visibility in step. The done click sends the
 * selection with the group value read in initValue, so initValue must run before the adapter is
 * built.
 */
package io.xlink.leedarson.fragment.device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceInfo;
import io.xlink.leedarson.bean.GroupInfo;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.RoomManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ControllerSettingFg extends BaseFragment implements CheckInterface{
    private ControllerAdapter controllerAdapter;

    /**
     * Group value sent with every add command; it is read from the device in initValue and stays 0
     * when GROUP_NUMBER is 3 or any number the switch does not match.
     */
    private int selectGroup;
    private boolean isAllGroup;

    //remote control devices
    private ArrayList<Device> CDevices;
    private Device device;
    private ArrayList<Room> rooms;

    private ExpandableListView expandableListView;
    private CheckBox room_for_scense_check;
    private CheckBox child_room_for_scense_check;
    private View conntrol_setting_done;

    private ArrayList<GroupInfo> groups;
    /**
     * Keyed by group id, which is the room index as a string, so room 0's children sit under "0".
     */
    private Map<String,List<DeviceInfo>> children = new HashMap<>();

    private ArrayList<Device> otherDevices;
    private ArrayList<Device> devices;
    @Override
    protected void findView(View view) {
        // Must come first, because the adapter below takes the groups and children that initValue
        // fills.
        initValue();

        expandableListView = (ExpandableListView) view.findViewById(R.id.controller_setting_list);
        controllerAdapter = new ControllerAdapter(groups , children , getActivity());
        controllerAdapter.setCheckInterface(this);
        expandableListView.setAdapter(controllerAdapter);

        expandableListView.setOnChildClickListener(new DeviceChildClickListener());

        // The done button sits in the host activity's layout, not in this fragment's view, so it
        // is looked up through getActivity.
        conntrol_setting_done = getActivity().findViewById(R.id.conntrol_setting_done);
    }

    private void initValue(){
        device = getAct().getDevice();
        int groupNumber = getArguments().getInt("GROUP_NUMBER");
        // GROUP_NUMBER 1 and 2 take the device's D22 and D24 values as the target group; 3 marks
        // all groups; any other number leaves selectGroup at 0 and isAllGroup false.
        switch (groupNumber){
            case 1:
                selectGroup = device.getD22();
                isAllGroup = false;
                break;
            case 2:
                selectGroup = device.getD24();
                isAllGroup = false;
                break;
            case 3:
                isAllGroup = true;
                break;
        }
        otherDevices = new ArrayList<>();
        groups = new ArrayList<>();

        rooms = RoomManage.getInstance().getRooms();

        for (int i = 0; i < rooms.size(); i++){
            //添加组
            groups.add(new GroupInfo(""+i, rooms.get(i).getName()));
            ArrayList<Device> roomdevices = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(i));
            // deletSensor filters this same list in place and returns it, so devices and
            // roomdevices are one object and the indexes below line up.
            ArrayList<Device> devices = deletSensor(roomdevices);
            ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
            for (int j = 0; j < devices.size(); j++){
                //添加组内子元素
                deviceInfos.add(new DeviceInfo(""+j, roomdevices.get(j).getName() , roomdevices.size()));
            }
            children.put(groups.get(i).getId(), deviceInfos);

        }
    }

    /**
     * Removes every device whose pType is 3 through the iterator, which avoids a
     * ConcurrentModificationException, and returns the very list it was given, now changed.
     */
    private ArrayList<Device> deletSensor(ArrayList<Device> devices){
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()){
            if (iterator.next().getpType() == 3){
                iterator.remove();
            }
        }
        return devices;
    }
    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_controller_setting_fg, container, false);
    }

    /**
     * Applies a room checkbox to all of that room's children and adds or removes their devices in
     * CDevices, then redraws the list.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        GroupInfo groupInfo = groups.get(groupPosition);
        List<DeviceInfo> deviceInfos = children.get(groupInfo.getId());
        for (int i = 0; i < deviceInfos.size(); i++){
            deviceInfos.get(i).setChoosed(isChecked);
            // Each checked child fetches device i from a new RoomManage list for the room, so
            // child indexes must match that list's order.
            if (isChecked){
                Device device = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition)).get(i);
                addControllerDevice(device);
                conntrol_setting_done.setVisibility(View.VISIBLE);
            }
        }
        //remove devices
        if (isChecked == false && CDevices != null){
            ArrayList<Device> devices = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition));
            CDevices.removeAll(devices);
            if (CDevices.isEmpty()){
                conntrol_setting_done.setVisibility(View.GONE);
            }
        }
        controllerAdapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes one device, then sets the room checkbox from the flags of all the room's
     * children.
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        boolean allChildSameState = true;
        GroupInfo groupInfo = groups.get(groupPosition);
        List<DeviceInfo> deviceInfos = children.get(groupInfo.getId());
        // The clicked child's flag was already set by the adapter, so it counts here; e.g. with
        // three children, two checked and the third now checked, every flag equals true.
        for (int i = 0; i < deviceInfos.size(); i++){
            if (deviceInfos.get(i).isChoosed() != isChecked){
                allChildSameState = false;
                break;
            }
        }
        Device device = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition)).get(childPosition);
        if (isChecked){
            addControllerDevice(device);
            conntrol_setting_done.setVisibility(View.VISIBLE);
        }else {
            CDevices.remove(device);
            if (CDevices.isEmpty()){
                conntrol_setting_done.setVisibility(View.GONE);
            }
        }


        // The room box is checked only when every child is checked; unchecking any child always
        // clears it.
        if (allChildSameState){
            groupInfo.setChoosed(isChecked);
        }else {
            groupInfo.setChoosed(false);
        }
        controllerAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the fragment's groups and children; each checkbox click writes its flag and
     * then calls the CheckInterface set by setCheckInterface.
     */
    public class ControllerAdapter extends BaseExpandableListAdapter {
        private List<GroupInfo> groups ;
        private Map<String, List<DeviceInfo>> children ;
        private Context context;

        /**
         * The lists are stored by reference, so flag changes made in checkGroup and checkChild
         * show after notifyDataSetChanged.
         */
        public ControllerAdapter(List<GroupInfo> groups , Map<String, List<DeviceInfo>> children, Context context) {
            this.groups = groups;
            this.children = children;
            this.context = context;
        }

        private CheckInterface checkInterface;

        public void setCheckInterface(CheckInterface checkInterface){
            this.checkInterface = checkInterface;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * initValue puts an entry for every room id, so the map lookup finds a list for each
         * group.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            String id = groups.get(groupPosition).getId();
            return children.get(id).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<DeviceInfo> childs = children.get(groups.get(groupPosition).getId());
            return childs.get(childPosition);
        }

        /**
         * Every id is 0, and hasStableIds reports false to match.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused; the checkbox
            // field always points at the last group row built.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_scense_device_list_item, null);
            TextView room_for_scense_text = (TextView) view.findViewById(R.id.room_for_scense_text);
            room_for_scense_check = (CheckBox)view.findViewById(R.id.room_for_scense_check);
            // The room name comes from rooms at the same index, which matches the order of groups.
            room_for_scense_text.setText(rooms.get(groupPosition).getName());
            final GroupInfo group = (GroupInfo)getGroup(groupPosition);
            final int position = groupPosition;
            if(group != null){
                room_for_scense_check.setChecked(group.isChoosed());
                room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group flag is written before the callback so that checkGroup and the
                        // redraw see the new state.
                        group.setChoosed(((CheckBox) v).isChecked());
                        checkInterface.checkGroup(position, ((CheckBox) v).isChecked());
                    }
                });

                room_for_scense_check.setChecked(group.isChoosed());
            }
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.device_child_sce_layout, null);
            child_room_for_scense_check = (CheckBox)view.findViewById(R.id.child_room_for_scense_check_sec);
            TextView child_room_for_scense_text = (TextView) view.findViewById(R.id.child_room_for_scense_text_sec);
            // The label is read from RoomManage's filtered device list at this child index.
            child_room_for_scense_text.setText(RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition)).get(childPosition).getName());
            final DeviceInfo device = (DeviceInfo) getChild(groupPosition, childPosition);
            if (device != null){
                child_room_for_scense_check.setChecked(device.isChoosed());
                child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The DeviceInfo flag is set before checkChild, because checkChild
                        // compares every child's flag, this one included.
                        device.setChoosed(((CheckBox)v).isChecked());
                        child_room_for_scense_check.setChecked(((CheckBox) v).isChecked());
                        checkInterface.checkChild(groupPosition , childPosition , ((CheckBox)v).isChecked());
                    }
                });
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class DeviceChildClickListener implements ExpandableListView.OnChildClickListener{

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ArrayList<Device> roomDetailsAllDevice = RoomManage.getInstance().getRoomDetailsAllDevice(rooms.get(groupPosition));
            Device device = roomDetailsAllDevice.get(childPosition);
            return false;
        }
    }

    /***
     * manage remote devices
     * **/
    private void addControllerDevice(Device device){
        // The list is created on first use; removing an equal entry before appending keeps each
        // device at most once and moves a re-added one to the end, e.g. [A, B] plus A gives [B,
        // A].
        if (CDevices == null){
            CDevices = new ArrayList<>();
        }
        if (CDevices.contains(device)){
            CDevices.remove(device);
        }
        CDevices.add(device);
    }

    /**
     * Sends one addDeviceToRemote per selected device, in list order, each with selectGroup; back
     * is called only when nothing was ever added, since CDevices stays null until the first add.
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        if (CDevices != null){
            for (int i = 0; i < CDevices.size(); i++){
                Device addDevice = CDevices.get(i);
                CmdManage.getInstance().addDeviceToRemote(addDevice, selectGroup, leedarsonPacketListener);
            }
        }else {
            back();
        }
    }

    /**
     * The cast requires the host activity to be a ControlDeviceActivity, or a ClassCastException
     * is thrown.
     */
    private ControlDeviceActivity getAct(){
        return ((ControlDeviceActivity)getActivity());
    }

    /**
     * Passed to every add command; onReceive takes no action on the replies.
     */
    private LeedarsonPacketListener leedarsonPacketListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
        }
    };
}
