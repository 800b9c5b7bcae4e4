/*
 * Builds a checkable, expandable device list for a scene: one group per room from RoomManage, then
 * a trailing group for the remaining devices DeviceManage reports. deviceGroups and childDevices
 * are parallel lists, shared by reference with MyAdapter. Row and group clicks go through
 * checkChild and checkGroup, which turn each Device into a SlaveDevice keyed by the scene's slave
 * id and the device IP and add it to, or remove it from, the host AddSceneActivity.
 * setSlaveDevices must supply the scene before initData or any check call runs, because those
 * paths read slaveScene.
 */
package io.xlink.leedarson.fragment.scene;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceGroup;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomDevice2ScenseFragment2 extends BaseFragment implements CheckInterface {
    /**
     * Room list used as the group source; refetched from RoomManage on every rebuild.
     */
    private ArrayList<Room> rooms;
    /**
     * Devices not assigned to any room. It becomes the last child list, after each room's devices
     * have been removed from it.
     */
    private ArrayList<Device> other_devices = new ArrayList<>();

    private ExpandableListView edit_scense_list;
    private MyAdapter myAdapter;
    /**
     * Index i here always lines up with index i in childDevices. Both lists are only cleared and
     * refilled, never reassigned, so the adapter's references stay valid across rebuilds.
     */
    private ArrayList<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>();// 组元素列表
    private ArrayList<ArrayList<Device>> childDevices = new ArrayList<ArrayList<Device>>();// 组元素下的子元素列表

    /**
     * Slave devices already in the scene. Any listed device whose IP matches one of them is
     * dropped from the list.
     */
    private ArrayList<SlaveDevice> slaveDevices;
    /**
     * Second exclusion list, applied by IP the same way as slaveDevices.
     */
    private ArrayList<SlaveDevice> alreadyAddedDevices;
    private SlaveScene slaveScene;
    /**
     * Scratch fields reused by the exclusion loops and by the check callbacks. They hold no state
     * between calls that other methods rely on.
     */
    private SlaveDevice slaveDevice, slaveDevice2;

    /**
     * Casts without checking. Only valid while the host is an AddSceneActivity; the child click
     * listener tests for that before calling it.
     */
    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    protected void findView(View view) {
        edit_scense_list = (ExpandableListView) view.findViewById(R.id.edit_scense_list);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the groups from scratch, sorts each group by device type, and creates a fresh
     * adapter. It then clears every check, which also removes each listed device from the
     * activity's selection, and finally strips devices already in the scene.
     */
    @Override
    public void initData() {

        rooms = RoomManage.getInstance().getRooms();

        // The current list is passed in and the returned list replaces it. Devices claimed by a
        // room are removed from this list further down.
        other_devices = DeviceManage.getInstance().getSlaveSecectDevice(other_devices);

        // The lists are cleared rather than replaced, so an adapter built earlier keeps pointing
        // at the same objects.
        if (childDevices != null) {
            childDevices.clear();
        }
        if (deviceGroups != null) {
            deviceGroups.clear();
        }

        // one group per room, plus a trailing "other" group for devices not in any room
        for (int i = 0; i <= rooms.size(); i++) {
            // With two rooms the loop runs for i = 0, 1 and 2. Indexes 0 and 1 become room groups
            // and index 2 becomes the "other" group.
            if (i != rooms.size()) {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(rooms.get(i).getName());

                deviceGroups.add(group);

                ArrayList<Device> devices = new ArrayList<>();
                RoomManage.getInstance().getSlaveRoomSelectDevice(rooms.get(i), devices, true);
                // The comparison is on decimal strings, not numbers, so the order is
                // lexicographic. For example, types 2 and 10 give "2" and "10", and "10" sorts
                // first.
                Collections.sort(devices, new Comparator<Device>() {
                    @Override
                    public int compare(Device o1, Device o2) {
                        String a = "" + (int) o1.getType();
                        String b = "" + (int) o2.getType();
                        return a.compareTo(b);
                    }
                });
                childDevices.add(devices);

                // remove(Object) relies on Device equality. It takes each room device out of
                // other_devices so no device shows up in both a room and the trailing group.
                for (int j = 0; j < devices.size(); j++) {
                    other_devices.remove(devices.get(j));
                }

            } else {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(XlinkUtils.getString(R.string.other));

                deviceGroups.add(group);
                Collections.sort(other_devices, new Comparator<Device>() {
                    @Override
                    public int compare(Device o1, Device o2) {
                        String a = "" + (int) o1.getType();
                        String b = "" + (int) o2.getType();
                        return a.compareTo(b);
                    }
                });
                // The trailing group is the other_devices list object itself, not a copy.
                childDevices.add(other_devices);
            }
        }


        myAdapter = new MyAdapter(deviceGroups, childDevices);
        myAdapter.setCheckInterface(this);
        // The view may not be inflated yet when this runs. In that case the adapter is built but
        // not attached.
        if (edit_scense_list != null) {
            edit_scense_list.setAdapter(myAdapter);
            edit_scense_list.setOnChildClickListener(new DeviceChildClickListener());
        }
        // Unchecks every child through checkChild. checkChild calls removeSlaveDevice on the
        // activity and reads slaveScene, so slaveScene must already be set whenever any group has
        // children.
        clearChecked();

        // Drops each listed device whose IP equals the IP of a slave device already in the scene.
        // Devices that are kept are set to unchecked.
        if (slaveDevices != null) {
            for (int k = 0; k < slaveDevices.size(); k++) {
                slaveDevice = slaveDevices.get(k);
                for (int i = 0; i < childDevices.size(); i++) {
                    List<Device> childs = childDevices.get(i);
                    for (int j = 0; j < childs.size(); j++) {
                        if (slaveDevice.getIp().equals(childs.get(j).getIp())) {
                            childDevices.get(i).remove(childs.get(j));
                        } else {
                            childDevices.get(i).get(j).setChecked(false);
                        }

                    }
                }
            }
        }

        // Same IP-based exclusion as above, for the alreadyAddedDevices list.
        if (alreadyAddedDevices != null) {
            for (int k = 0; k < alreadyAddedDevices.size(); k++) {
                slaveDevice2 = alreadyAddedDevices.get(k);
                for (int i = 0; i < childDevices.size(); i++) {
                    List<Device> childs = childDevices.get(i);
                    for (int j = 0; j < childs.size(); j++) {
                        if (slaveDevice2.getIp().equals(childs.get(j).getIp())) {
                            childDevices.get(i).remove(childs.get(j));
                        } else {
                            childDevices.get(i).get(j).setChecked(false);
                        }

                    }
                }
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_device2_scense, container, false);

        return view;
    }

    /**
     * Applies the group checkbox state to every child in the group. For each child, a SlaveDevice
     * is built from the scene's slave id, the device IP and its control info, then added to or
     * removed from the activity. The group's own flag is already set by the click listener before
     * this call.
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        DeviceGroup group = deviceGroups.get(groupPosition);
        List<Device> childs = childDevices.get(groupPosition);
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setChecked(isChecked);
            Device device = childs.get(i);
            slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
            slaveDevice.setCtrlInfo(device.getDeviceCtrl());
            if (isChecked) {
                slaveDevice.setSelected(true);
                ((AddSceneActivity) getActivity()).addSlaveDevice(slaveDevice);
            } else {
                slaveDevice.setSelected(false);
                ((AddSceneActivity) getActivity()).removeSlaveDevice(slaveScene.getSlaveId(), slaveDevice);
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Runs after the adapter has already stored the new state on the clicked device. It scans all
     * siblings to decide the group checkbox, then adds or removes the clicked device's SlaveDevice
     * in the activity.
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        boolean isAllChecked = true;
        DeviceGroup group = deviceGroups.get(groupPosition);
        List<Device> childs = childDevices.get(groupPosition);
        // If every child now matches isChecked, the group follows that state. For example, with 2
        // of 3 checked, checking the third makes all three true and the group becomes checked;
        // unchecking any child leaves the group unchecked.
        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).isChecked() != isChecked) {
                isAllChecked = false;
                break;
            }
        }
        if (isChecked) {
            Device device = childs.get(childPosition);
            slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
            slaveDevice.setCtrlInfo(device.getDeviceCtrl());
            slaveDevice.setSelected(true);
            ((AddSceneActivity) getActivity()).addSlaveDevice(slaveDevice);
        } else {
            Device device = childs.get(childPosition);
            slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
            slaveDevice.setCtrlInfo(device.getDeviceCtrl());
            slaveDevice.setSelected(false);
            ((AddSceneActivity) getActivity()).removeSlaveDevice(slaveScene.getSlaveId(), slaveDevice);
        }

        if (isAllChecked) {
            group.setChecked(isChecked); // 全部设置为true 或 false
        } else {
            group.setChecked(false);
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the shared group and child lists to group rows, which show a checkbox, a name and a
     * checked count, and child rows, which show a checkbox, a name and an arrow. Checkbox clicks
     * are forwarded through checkInterface, which this fragment sets to itself.
     */
    class MyAdapter extends BaseExpandableListAdapter {

        private ArrayList<DeviceGroup> deviceGroups;
        private ArrayList<ArrayList<Device>> childDevices;
        private CheckInterface checkInterface;

        /**
         * Stores the caller's lists without copying, so changes the fragment makes show up after
         * notifyDataSetChanged.
         */
        public MyAdapter(ArrayList<DeviceGroup> deviceGroups, ArrayList<ArrayList<Device>> childDevices) {
            this.deviceGroups = deviceGroups;
            this.childDevices = childDevices;
        }

        public void setCheckInterface(CheckInterface checkInterface) {
            this.checkInterface = checkInterface;
        }

        @Override
        public int getGroupCount() {
            return deviceGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            deviceGroups.get(groupPosition).getGroupName();

            return childDevices.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return deviceGroups.get(groupPosition);
        }

        /**
         * Returns null for a position past the end of the group. getChildView then leaves the
         * recycled row's content as it was.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            int groupCount = childDevices.get(groupPosition).size();

            Object obj;
            if (childPosition < groupCount) {
                obj = childDevices.get(groupPosition).get(childPosition);
            } else {
                obj = null;
            }
            return obj;
        }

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
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Uses the holder pattern: a recycled row keeps its GroupHolder in its tag, so views are
         * looked up only when a row is first inflated.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_scense_device_list_item, null);
                groupHolder.room_for_scense_check = (CheckBox) convertView.findViewById(R.id.room_for_scense_check);
                groupHolder.room_for_scense_text = (TextView) convertView.findViewById(R.id.room_for_scense_text);
                groupHolder.room_for_scense_count_text = (TextView) convertView.findViewById(R.id.room_for_scense_count_text);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            final DeviceGroup group = (DeviceGroup) getGroup(groupPosition);
            final List<Device> childs = childDevices.get(groupPosition);

            Drawable drawableleft = getResources().getDrawable(R.drawable.arrow);
            drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
            // Both arrows get the bounds of the collapsed arrow, so the trailing drawable keeps
            // the same size when a group expands.
            Drawable drawabledown = getResources().getDrawable(R.drawable.scense_arrow);
            drawabledown.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

            if (isExpanded) {
                groupHolder.room_for_scense_count_text.setCompoundDrawables(null, null, drawabledown, null);
            } else {
                groupHolder.room_for_scense_count_text.setCompoundDrawables(null, null, drawableleft, null);
            }

            if (group != null) {
                groupHolder.room_for_scense_text.setText(group.getGroupName());
                groupHolder.room_for_scense_check.setChecked(group.isChecked());

                // The listener is set again on every bind because the row may be recycled for a
                // different group. The lambda captures this call's group and position.
                groupHolder.room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group's flag is updated here, before checkGroup runs, so checkGroup
                        // does not need to set it.
                        group.setChecked(((CheckBox) v).isChecked());
                        checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());// 暴露组选接口
                    }
                });

                groupHolder.room_for_scense_check.setChecked(group.isChecked());

            }
            // Shows the checked count over the total, such as "(2/5)" for two checked of five. An
            // empty group shows a single space.
            if (childs != null) {
                if (childs.size() > 0) {
                    int checkedCount = 0;
                    for (int i = 0; i < childs.size(); i++) {
                        if (childs.get(i).isChecked()) {
                            checkedCount++;
                        }
                    }
                    groupHolder.room_for_scense_count_text.setText("(" + checkedCount + "/" + childs.size() + ")");
                } else {
                    groupHolder.room_for_scense_count_text.setText(" ");
                }

            } else {
                groupHolder.room_for_scense_count_text.setText(" ");
            }
            return convertView;
        }


        /**
         * Child rows follow the same holder and rebind pattern as group rows.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_child_sce_layout, null);
                childHolder.child_room_for_scense_check = (CheckBox) convertView.findViewById(R.id.child_room_for_scense_check_sec);
                childHolder.child_room_for_scense_text = (TextView) convertView.findViewById(R.id.child_room_for_scense_text_sec);
                childHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            final ChildHolder holder = childHolder;
            final Device device = (Device) getChild(groupPosition, childPosition);
            if (device != null) {
                childHolder.child_room_for_scense_text.setText(device.getName());
                holder.child_room_for_scense_check.setChecked(device.isChecked());
                holder.child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The device is updated before checkChild is called. checkChild's
                        // all-checked scan depends on this order.
                        device.setChecked(((CheckBox) arg0).isChecked());
                        holder.child_room_for_scense_check.setChecked(((CheckBox) arg0).isChecked());
                        checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) arg0).isChecked());// group选接口
                    }
                });

                // A pType of 99 hides the row arrow; every other value shows it.
                if (device.getpType() == 99) {
                    holder.iv_arrow.setVisibility(View.GONE);
                } else {
                    holder.iv_arrow.setVisibility(View.VISIBLE);
                }
            }


            return convertView;
        }

        private class GroupHolder {
            CheckBox room_for_scense_check;
            TextView room_for_scense_text;
            TextView room_for_scense_count_text;
        }

        private class ChildHolder {
            CheckBox child_room_for_scense_check;
            TextView child_room_for_scense_text;
            ImageView iv_arrow;
        }

    }

    /**
     * Opens the device settings screen in the host activity. Which screen and which activity
     * method are used depend on the host type and the device's pType.
     */
    class DeviceChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            Device device = childDevices.get(groupPosition).get(childPosition);
            int type = device.getpType();
            if (getActivity() instanceof AddSceneActivity) {
                // A pType of 3 goes to the sensor settings screen. That path requires slaveScene
                // to actually be a SensorScene, or the cast fails.
                if (type == 3) {
                    getAct().openSceneDeviceSensorFg((SensorScene) slaveScene, null, device, true);
                } else {
                    getAct().openSceneDeviceFg(slaveScene, null, device, true);

                }

            } else {
                ((WallAddSceneActivity) getActivity()).openSceneDeviceFg(slaveScene, null, device, true);

            }
            // Returning false does not consume the click, so the list's default child-click
            // handling still runs.
            return false;
        }

    }

    /**
     * Sets the scene and both exclusion lists, then rebuilds groups the same way initData does,
     * but without sorting, without creating an adapter and without clearing checks. Only an
     * existing adapter is notified.
     */
    public void setSlaveDevices(SlaveScene slaveScene, ArrayList<SlaveDevice> slaveDevices, ArrayList<SlaveDevice> alreadyAddedDevices) {
        this.slaveScene = slaveScene;
        this.slaveDevices = slaveDevices;
        this.alreadyAddedDevices = alreadyAddedDevices;

        // Reads slaveScene.getSlaveId() directly, so slaveScene must not be null here.
        Log.e("========", "setSlaveDevices: " + (slaveDevices != null ? slaveDevices.size() : 0) + "=====" + slaveScene.getSlaveId());

        rooms = RoomManage.getInstance().getRooms();

        other_devices = DeviceManage.getInstance().getSlaveSecectDevice(other_devices);

        if (childDevices != null) {
            childDevices.clear();
        }
        if (deviceGroups != null) {
            deviceGroups.clear();
        }

        for (int i = 0; i <= rooms.size(); i++) {
            if (i != rooms.size()) {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(rooms.get(i).getName());

                deviceGroups.add(group);

                ArrayList<Device> devices = new ArrayList<>();

                RoomManage.getInstance().getSlaveRoomSelectDevice(rooms.get(i), devices, true);

                childDevices.add(devices);
                for (int j = 0; j < devices.size(); j++) {
                    other_devices.remove(devices.get(j));
                }

            } else {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(XlinkUtils.getString(R.string.other));

                deviceGroups.add(group);

                childDevices.add(other_devices);
            }
        }

        // Removes devices whose IP matches a slave device already in the scene and unchecks the
        // rest, as in initData.
        if (slaveDevices != null) {
            for (int k = 0; k < slaveDevices.size(); k++) {
                slaveDevice = slaveDevices.get(k);
                for (int i = 0; i < childDevices.size(); i++) {
                    List<Device> childs = childDevices.get(i);
                    for (int j = 0; j < childs.size(); j++) {
                        if (slaveDevice.getIp().equals(childs.get(j).getIp())) {
                            childDevices.get(i).remove(childs.get(j));
                        } else {
                            childDevices.get(i).get(j).setChecked(false);
                        }
                    }
                }
            }
        }

        if (alreadyAddedDevices != null) {
            for (int k = 0; k < alreadyAddedDevices.size(); k++) {
                slaveDevice2 = alreadyAddedDevices.get(k);
                for (int i = 0; i < childDevices.size(); i++) {
                    List<Device> childs = childDevices.get(i);
                    for (int j = 0; j < childs.size(); j++) {
                        if (slaveDevice2.getIp().equals(childs.get(j).getIp())) {
                            childDevices.get(i).remove(childs.get(j));
                        } else {
                            childDevices.get(i).get(j).setChecked(false);
                        }
                    }
                }
            }
        }

        // Notifying is enough because the adapter still holds the same deviceGroups and
        // childDevices objects that were refilled above.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 更新UI
     *
     * @param slaveScene
     * @param slaveDevice
     */
    public void updateUI(SlaveScene slaveScene, SlaveDevice slaveDevice) {
        // A null scene keeps the current one, so later SlaveDevice ids still come from the
        // previous scene.
        if (slaveScene != null) {
            this.slaveScene = slaveScene;
        }
        if (slaveDevice != null) {
            // Each listed device with the given IP is marked checked and passed through
            // checkChild(true). That adds a SlaveDevice built from the list's Device and refreshes
            // the group checkbox.
            for (int i = 0; i < childDevices.size(); i++) {
                List<Device> childs = childDevices.get(i);
                for (int j = 0; j < childs.size(); j++) {
                    if (slaveDevice.getIp().equals(childs.get(j).getIp())) {
                        childDevices.get(i).get(j).setChecked(true);
                        checkChild(i, j, true);
                    }
                }
            }
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }

            ((AddSceneActivity) getActivity()).addSlaveDevice(slaveDevice);
        }
    }

    /**
     * The reverse of updateUI. Each matching device is unchecked and passed through
     * checkChild(false), and the given SlaveDevice is removed under the current scene's slave id.
     */
    public void deletUpdateUI(SlaveScene slaveScene, SlaveDevice slaveDevice) {
        if (slaveScene != null) {
            this.slaveScene = slaveScene;
        }
        if (slaveDevice != null) {
            for (int i = 0; i < childDevices.size(); i++) {
                List<Device> childs = childDevices.get(i);
                for (int j = 0; j < childs.size(); j++) {
                    if (slaveDevice.getIp().equals(childs.get(j).getIp())) {
                        childDevices.get(i).get(j).setChecked(false);
                        checkChild(i, j, false);
                        ((AddSceneActivity) getActivity()).removeSlaveDevice(this.slaveScene.getSlaveId(), slaveDevice);
                    }
                }
            }
        }

        // The adapter is notified even when slaveDevice is null.
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchecks every child of every group. Because each one goes through checkChild(false), every
     * listed device is also removed from the activity's selection and the group checkboxes are
     * reset.
     */
    public void clearChecked() {
        for (int i = 0; i < childDevices.size(); i++) {
            List<Device> childs = childDevices.get(i);
            for (int j = 0; j < childs.size(); j++) {
                childDevices.get(i).get(j).setChecked(false);
                checkChild(i, j, false);
            }
        }
    }

    @Override
    public void doneClick(final View v) {//点击完成 退回scene首页
        super.doneClick(v);
        ((AddSceneActivity) getActivity()).openAddSceneFg();
    }
}
