/*
 * Adapter listing the devices that can be picked for a scene action. Each row shows the device's
 * icon and name, and setData replaces the list and redraws.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 点击设备Action的Adapter
 */

public class ActionDeviceListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Device> devices;

    public ActionDeviceListAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setData(ArrayList<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // devices must be non-null. The constructor and setData store it without checking.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row use the list's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action_device, parent, false);
        }
        ImageView deviceIcon = XlinkUtils.getAdapterView(convertView, R.id.select_device_image);
        TextView name_view = XlinkUtils.getAdapterView(convertView, R.id.select_device_name);
        View item_line = XlinkUtils.getAdapterView(convertView, R.id.item_line);
        Device device = devices.get(position);

        // A result of 0 means no scene icon exists for this type, so the device's ptype image is
        // used instead.
        int id = DeviceManage.getSceneDeviceIcon(device.getType());
        if (id == 0)
            id = device.getPtypeImage();
        deviceIcon.setImageResource(id);
        // Concatenating with "" shows a null name as the text "null".
        name_view.setText(device.getName() + "");
        // The last row hides its divider. For example, with 4 devices only position 3 hides it.
        if (position == devices.size() - 1) {
            item_line.setVisibility(View.GONE);
        } else {
            item_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
