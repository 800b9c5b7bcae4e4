/*
 * Builds a remote's settings page: the remote's slave devices are grouped by room, plus a final
 * "other" group for devices in no room, and shown in an expandable checklist where ticking or
 * unticking sends add or remove commands for that remote. findView calls iniValue, which fills
 * deviceGroups and childDevices in parallel so index i of one matches index i of the other, and
 * then requests the remote's device list. The listener ticks each listed device found by IP and
 * routes it through checkChild. doneClick checks the name, asks the activity to update the remote
 * and closes it. The delete button asks for confirmation, then closes the screen on a success
 * reply.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.RemoteSettingActivity;
import io.xlink.leedarson.adapter.ExpandDeviceListAdapter;
import io.xlink.leedarson.adapter.RemoteSetAdapter;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceGroup;
import io.xlink.leedarson.bean.DeviceInfo;
import io.xlink.leedarson.bean.GroupInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteGroup2Fragment extends BaseFragment implements
        CheckInterface, View.OnClickListener {

    private ExpandDeviceListAdapter adapter;
    private Button delete_device_btn;
    /**
     * Set from RemoteManage for the remote's D24 each time the list reply succeeds; may be null
     * when nothing is stored.
     */
    private ArrayList<Device> deviceInGroup;
    private ArrayList<DeviceInfo> deviceInfos;
    Dialog dialog;
    private ArrayList<Room> rooms;
    private ArrayList<Device> CDevices;
    private ExpandableListView expandableListView;
    private TextView frg_device_set_room;
    private Map<String, ArrayList<DeviceInfo>> children = new HashMap<>();
    private ArrayList<GroupInfo> groups;

    private Device remoteDevice;
    private ClearableEditText device_setting_name_edittext;
    private ImageView device_image;
    private Map<ByteArray, DeviceInfo> deviceMap = new HashMap<ByteArray, DeviceInfo>();
    private int groupPosition;
    private RemoteSetAdapter remoteSetAdapter;
    //总分类
    private ArrayList<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>();
    //每一分类里面的设备
    private ArrayList<ArrayList<Device>> childDevices = new ArrayList<ArrayList<Device>>();
    private ArrayList<Device> otherDevices = new ArrayList<Device>();
    private View remote_setting_done;
    private ArrayList<Device> otherDevice = new ArrayList<Device>();
    /**
     * Starts as clones of every selectable slave device; iniValue removes each device found in a
     * room, and this same list object becomes the last, "other", group in childDevices.
     */
    private ArrayList<Device> other_devices = new ArrayList<Device>();
    /**
     * Passed to getSlaveSecectDevice, replaced by its return value, then set to null once copied.
     */
    private ArrayList<Device> temp_devices = new ArrayList<Device>();

    /**
     * 按房间分组设备，未分配房间的设备归入"其他"分组
     */
    private void iniValue() {
        // The remote's D24 from this device is the key for every add or remove command and for the
        // list request.
        this.remoteDevice = getAct().getRemteDevice();
        rooms = RoomManage.getInstance().getRooms();
        temp_devices=DeviceManage.getInstance().getSlaveSecectDevice(temp_devices);
        for (Device device : temp_devices) {
            try {
                // A device whose clone throws is silently left out of the list.
                other_devices.add((Device) device.clone());
            } catch (CloneNotSupportedException e) {
            }
        }
        temp_devices=null;
        // The loop runs rooms.size() + 1 times so the extra final pass adds the "other" group;
        // with 3 rooms, passes 0 to 2 build room groups and pass 3 builds "other", giving 4
        // groups.
        for (int i = 0; i <= rooms.size(); i++) {
            if (i != rooms.size()) {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(rooms.get(i).getName());
                deviceGroups.add(group);
                ArrayList<Device> devices = new ArrayList<Device>();
                ArrayList<Device> tempdevices = new ArrayList<Device>();
                RoomManage.getInstance().getSlaveRoomSelectDevice(rooms.get(i),tempdevices,true);
                for (Device device : tempdevices) {
                    try {
                        devices.add((Device) device.clone());
                    } catch (CloneNotSupportedException e) {
                    }
                }
                childDevices.add(devices);
                for (int j = 0; j < devices.size(); j++) {
                    // List.remove matches by equals, so a device drops out of "other" only if it
                    // compares equal to a room clone.
                    other_devices.remove(devices.get(j));
                }
            } else {
                DeviceGroup group = new DeviceGroup();
                group.setChecked(false);
                group.setGroupName(getResources().getString(R.string.other));
                deviceGroups.add(group);
                childDevices.add(other_devices);
            }
        }
        // Runs after every group is built so the reply listener can search all of childDevices.
        getGroupDevice();
    }

    private void getGroupDevice() {

        getAct().getRemoteList(remoteDevice.getD24(), remoteDevice, listener);
    }

    @Override
    protected void findView(View view) {
        // Must run before the adapter is created so the adapter receives filled group and child
        // lists.
        iniValue();
        device_image = (ImageView) view.findViewById(R.id.device_img_2);
        device_image.setOnClickListener(this);
        adapter = new ExpandDeviceListAdapter(getActivity(), deviceGroups,
                childDevices);
        adapter.setCheckInterface(this);
        expandableListView = (ExpandableListView) view.findViewById(R.id.remote_device_list);
        expandableListView.setAdapter(adapter);
        // Looked up on the activity rather than this fragment's view; checkGroup shows it when a
        // group is ticked.
        remote_setting_done = getActivity().findViewById(
                R.id.remote_setting_done);
        device_setting_name_edittext = (ClearableEditText) view
                .findViewById(R.id.device_setting_name_edittext);
        device_setting_name_edittext.setText(getAct().getRemteDevice().getName());
        delete_device_btn = (Button) view
                .findViewById(R.id.delete_device_btn);
        delete_device_btn.setOnClickListener(clickListener);
    }

    /**
     * Sums the measured heights of every group row and of the children of expanded groups only,
     * then adds one divider between each pair of groups. Example: 3 groups of 40 px, group 0
     * expanded with 2 children of 30 px, divider 2 px gives 120 + 60 + 2 * 2 = 184 px. Returns
     * without change when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
        // 获取ListView对应的Adapter
        ExpandableListAdapter expandableListAdapterlistAdapter=listView.getExpandableListAdapter();
        if (expandableListAdapterlistAdapter == null) {
            return;
        }
        int groupCount=expandableListAdapterlistAdapter.getGroupCount();
        int totalHeight = 0;
        // 分组循环
        for (int i = 0; i < groupCount; i++) {
            // 获得分组的item
            View listgroupItem = expandableListAdapterlistAdapter.getGroupView(i, true, null, listView);
            // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height.
            listgroupItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listgroupItem.getMeasuredHeight(); // 统计所有子项的总高度

            // 子项循环
            if (listView.isGroupExpanded(i)) // 判断分组是否展开，如果已经展开则直接添加子项的高度
            {
                // 计算子项高度
                for (int j = 0; j < expandableListAdapterlistAdapter.getChildrenCount(i); j++) {
                    View listchildItem = expandableListAdapterlistAdapter.getChildView(i, j, false, null, listView);
                    listchildItem.measure(0, 0);
                    totalHeight += listchildItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 加上所有分组分割线的高度
        int height = totalHeight + (listView.getDividerHeight() * Math.max(0, groupCount - 1));
        params.height = height;
        listView.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        setRoomInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_remote_group2, container,
                false);
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        DeviceGroup group = deviceGroups.get(groupPosition);
        List<Device> childs = childDevices.get(groupPosition);
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).setChecked(isChecked);
            Device device = childs.get(i);
            if (isChecked) {
                remote_setting_done.setVisibility(View.VISIBLE);
                CmdManage.getInstance().addDeviceToRemote(device, remoteDevice.getD24(), addListener);
            } else {
                CmdManage.getInstance().deletRemoteDevice(remoteDevice.getD24(), device, deletListener);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void checkChild(int groupPosition, int childPosition,
                           boolean isChecked) {
        // The scan includes the child at childPosition, so its flag should already hold the new
        // state; the reply listener sets it just before calling here.
        boolean allChildSameState = true; // 判断该组下面的所有子元素是否是同一种状态
        DeviceGroup group = deviceGroups.get(groupPosition);
        List<Device> childs = childDevices.get(groupPosition);
        for (int i = 0; i < childs.size(); i++) {
            // 不选全中
            if (childs.get(i).isChecked() != isChecked) {
                allChildSameState = false;
                break;
            }
        }
        // One add or delete command is sent for this child whether or not the group state changes.
        Device device = childs.get(childPosition);
        if (isChecked) {
            CmdManage.getInstance().addDeviceToRemote(device, remoteDevice.getD24(), addListener);
        } else {
            CmdManage.getInstance().deletRemoteDevice(remoteDevice.getD24(), device, deletListener);
        }
        if (allChildSameState) {
            group.setChecked(isChecked);// 如果所有子元素状态相同，那么对应的组元素被设为这种状态
        } else {
            group.setChecked(false);// 否则，组元素一律设置为未选中状态
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        /* 1、修改房间
         * 2、修改icon*/
        switch (v.getId()) {
            case R.id.frg_device_set_room:
                getAct().openSelectRoomFg(2);
                break;
            case R.id.device_img_2:
                getAct().showSelectIcon(2);
                break;

            default:
                break;
        }
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        /*
         *1、修改名称，2、修改icon*/
        boolean isChange = false;// 一旦有一个设置改变 为true
        // Removes every space, not just the ends: "My Lamp" becomes "MyLamp".
        String newName = device_setting_name_edittext.getText()
                .toString().trim().replace(" ", "");
        if (newName.length() == 0) {
            XlinkUtils.shortTips(getString(R.string.device_name_null));
        } else {
            int length = 0;
            try {
                // The limit counts UTF-8 bytes, not characters: ten three-byte characters make 30
                // and pass, eleven make 33 and are refused.
                length = newName.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                String messageStr = getString(R.string.that_name_too_long);
                dialog = CustomDialog.createErrorDialog(getAct(),
                        getString(R.string.notice), messageStr,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                // An icon chosen in the activity counts as a change only when its name differs
                // from the remote's stored image.
                if (getAct().imageName != null && !getAct().imageName.getName().equals(getAct().getRemteDevice().getImage())) {
                    isChange = true;
                }
                if (!newName.equals(getAct().getRemteDevice().getName())) {
                    isChange = true;
                }
                if (!newName.equals(getAct().getRemteDevice().getName())) {
                    isChange = true;
                }
                // updateRemote is called only on a change, but the activity closes either way.
                if (isChange) {
                    getAct().updateRemote(newName);
                }
                getAct().finish();

                XlinkUtils.hideKeyboard(getAct(), v);
            }
        }
    }

    /**
     * getActivity returns null once the fragment is detached, so callers in late callbacks check
     * the result.
     */
    private RemoteSettingActivity getAct() {
        return (RemoteSettingActivity) this.getActivity();
    }

    /**
     * 删除
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            String message = getString(R.string.sure_delete_remote);
            showDeleteDialog(message);
        }
    };
    /**
     * Replies to per-device removals are ignored.
     */
    private LeedarsonPacketListener deletListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
        }
    };
    private LeedarsonPacketListener deletListener2 = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            // Only a success code closes the screen; a failed delete leaves it open.
            if (receiveInfo.code == 0) {
                if (getAct() != null) {
                    getAct().finish();//删除之后finish界面
                }
            }

        }

    };
    private LeedarsonPacketListener addListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            if (parse.code == 0) {

            }
        }
    };

    public void showDeleteDialog(final String message) {
        // The negative button, labelled "sure", runs the delete; the neutral cancel button has no
        // listener and only dismisses.
        AlertDialog.Builder b = new AlertDialog.Builder(getAct());
        b.setCancelable(false);
        b.setMessage(message);
        b.setTitle(R.string.notice);
        b.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CmdManage.getInstance().deleteDevice(getAct().getRemteDevice(), deletListener2);
            }
        });
        b.setNeutralButton(R.string.cancel, null);
        b.create().show();
    }

    /**
     * 设置房间显示
     */
    public void setRoomInfo() {
        if (frg_device_set_room != null) {
            if (RoomManage.getInstance().getDeviceRoom(getAct().getRemteDevice()) == null) {
                frg_device_set_room.setText(R.string.no_allot);
            } else {
                frg_device_set_room.setText(RoomManage.getInstance()
                        .getDeviceRoom(getAct().getRemteDevice()).getName());
            }
            // An icon picked in the activity this session takes precedence over the remote's
            // stored image.
            if (getAct().imageName != null) {
                device_image.setImageResource(getAct().imageName
                        .getImageId());
            } else {
                String imageName = getAct().getRemteDevice()
                        .getImage();
                int imgBySmallId = IconManage.getInstance().getIconByName(
                        getAct().getRemteDevice().getImage(),
                        getAct().getRemteDevice()).getImageId();
                device_image.setImageResource(imgBySmallId);
            }

        }
    }

    class DeviceChildClickListener implements
            android.widget.ExpandableListView.OnChildClickListener {

        /**
         * Every child click returns true, so the click is reported as handled whatever the group.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            if (groupPosition == 1) {
                return true;
            }
            return true;
        }
    }

    GetRemoteListListener listener = new GetRemoteListListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code == 0) {
                // getResources needs an attached fragment, so the tip is skipped once it is
                // detached.
                if (isAdded()) {
                    XlinkUtils.shortTips(getResources().getString(R.string.get_remotelist_suc));
                }
                // Devices are matched by IP string against every row of every group, so the cost
                // is listed devices times all rows.
                deviceInGroup = RemoteManage.getInstance().getDeviceInGroup(remoteDevice.getD24());
                if (deviceInGroup != null) {
                    for (int k = 0; k < deviceInGroup.size(); k++) {
                        Device device = deviceInGroup.get(k);
                        for (int i = 0; i < childDevices.size(); i++) {
                            ArrayList<Device> devices = childDevices.get(i);
                            for (int j = 0; j < devices.size(); j++) {
                                // Each match is ticked and passed to checkChild, which also sends
                                // an add command for it and recomputes its group's flag.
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
