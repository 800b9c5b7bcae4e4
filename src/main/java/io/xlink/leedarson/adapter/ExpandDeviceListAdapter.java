/*
 * Shows an expandable two-level list with device groups as parents and their devices as children,
 * each row having a checkbox. A group row shows the group name, its checked flag, an arrow that
 * depends on whether it is expanded, and a "(checked/total)" count of its children. Checkbox taps
 * write the new state into the DeviceGroup or Device and then report it through CheckInterface
 * with the group position, or with the group and child positions. The adapter itself calls no
 * notify method, so counts and child states change on screen only when rows are bound again. Row
 * ids are all 0.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.CheckInterface;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.DeviceGroup;

import java.util.ArrayList;

public class ExpandDeviceListAdapter extends BaseExpandableListAdapter {

    /**
     * Index i of this list and index i of childDevices describe the same group, so the two lists
     * must stay the same length and order.
     */
    private ArrayList<DeviceGroup> deviceGroups;
    /**
     * Indexed by group position: each entry holds the devices shown under that group.
     */
    private ArrayList<ArrayList<Device>> childDevices;
    private Context context;
    /**
     * The checkbox listeners call this without a null check, so setCheckInterface has to run
     * before any checkbox can be tapped.
     */
    private CheckInterface checkInterface;

    public ExpandDeviceListAdapter(Context context, ArrayList<DeviceGroup> deviceGroups, ArrayList<ArrayList<Device>> childDevices) {
        this.context = context;
        this.deviceGroups = deviceGroups;
        this.childDevices = childDevices;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }


    @Override
    public int getGroupCount() {
        return this.deviceGroups.size();
    }

    //获取指定组中的子元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        deviceGroups.get(groupPosition).getGroupName();
        // A missing entry, or a null child list for a group, throws here, so every group needs a
        // non-null list, possibly empty.
        int size = childDevices.get(groupPosition).size();
        return size;
    }

    //获取指定组中的数据
    @Override
    public Object getGroup(int groupPosition) {
        return deviceGroups.get(groupPosition);
    }

    //获取指定组中的指定子元素数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childDevices.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    //获取子元素的ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    //按函数的名字来理解应该是是否具有稳定的id，这个方法目前一直都是返回一个true
    @Override
    public boolean hasStableIds() {
        return true;
    }

    //获取显示指定组的视图对象
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            // Both row types are inflated without a parent, so the layout params from the root of
            // the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.edit_scense_device_list_item, null);
            groupHolder.room_for_scense_check = (CheckBox) convertView.findViewById(R.id.room_for_scense_check);
            groupHolder.room_for_scense_text = (TextView) convertView.findViewById(R.id.room_for_scense_text);
            groupHolder.room_for_scense_count_text = (TextView) convertView.findViewById(R.id.room_for_scense_count_text);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        final DeviceGroup group = (DeviceGroup) getGroup(groupPosition);
        final ArrayList<Device> childs = childDevices.get(groupPosition);
        Drawable drawableleft = context.getResources().getDrawable(R.drawable.arrow);
        drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
        Drawable drawabledown = context.getResources().getDrawable(R.drawable.scense_arrow);
        // The down arrow is bounded with the right arrow's minimum size, so swapping them on
        // expand keeps the count text's layout the same.
        drawabledown.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());
        if (isExpanded) {
            groupHolder.room_for_scense_count_text.setCompoundDrawables(null, null, drawabledown, null);
        } else {
            groupHolder.room_for_scense_count_text.setCompoundDrawables(null, null, drawableleft, null);
        }
        if (null != group) {
            groupHolder.room_for_scense_text.setText(group.getGroupName());
            groupHolder.room_for_scense_check.setChecked(group.isChecked());
            //选中当前组，更新子项全部状态
            groupHolder.room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.setChecked(((CheckBox) v).isChecked());
                    checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());
                }
            });

            groupHolder.room_for_scense_check.setChecked(group.isChecked());
        }
        // A null or empty child list shows an empty count text.
        groupHolder.room_for_scense_count_text.setText("");
        if (null != childs) {
            if (childs.size() > 0) {
                // Counts the checked children; for example, flags [true, false, true] show
                // "(2/3)".
                int count = 0;
                for (int i = 0; i < childs.size(); i++) {
                    if (childs.get(i).isChecked()) {
                        count = count + 1;
                    }
                }
                groupHolder.room_for_scense_count_text.setText("(" + count + "/" + childs.size() + ")");
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_child_sce_layout, null);
            childHolder.child_room_for_scense_check = (CheckBox) convertView.findViewById(R.id.child_room_for_scense_check_sec);
            childHolder.child_room_for_scense_text = (TextView) convertView.findViewById(R.id.child_room_for_scense_text_sec);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        final Device device = (Device) getChild(groupPosition, childPosition);

        childHolder.child_room_for_scense_text.setText(device.getName());
        if (null != device) {
            childHolder.child_room_for_scense_check.setChecked(device.isChecked());
            final ChildHolder holder = childHolder;
            // Re-set on every bind so the listener holds this row's current device and positions
            // rather than those of a recycled row's earlier binding.
            childHolder.child_room_for_scense_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The device flag is updated before checkInterface is told, so the callback
                    // sees the model already changed.
                    device.setChecked(((CheckBox) v).isChecked());
                    holder.child_room_for_scense_check.setChecked(((CheckBox) v).isChecked());
                    checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());

                }
            });
        }
        return convertView;
    }

    //指定位置上的子元素是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's three views in the row's tag so that rebinding skips findViewById.
     */
    private class GroupHolder {
        CheckBox room_for_scense_check;
        TextView room_for_scense_text;
        TextView room_for_scense_count_text;
    }

    /**
     * Caches the child row's checkbox and name in the row's tag.
     */
    private class ChildHolder {
        CheckBox child_room_for_scense_check;
        TextView child_room_for_scense_text;
    }

}
