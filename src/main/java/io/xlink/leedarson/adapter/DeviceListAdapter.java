/*
 * Lists devices for selection, with each row showing the name, the image from getPtypeImage and a
 * checkbox view. Two ViewHolder classes mark which of the two row layouts a view was inflated
 * from, so that a recycled row built with the other layout is replaced rather than reused. Tapping
 * the checkbox flips addIsSelect on the Device object in the list and rebinds all rows. The
 * selection therefore lives in the caller's Device objects, not in the adapter. getItem and
 * getItemId return null and 0 for every position.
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

import java.util.ArrayList;

/**
 * List of devices, each with a selection checkbox. One of two row layouts is chosen by comparing
 * the device's type with the device at the position just before it.
 */
public class DeviceListAdapter extends BaseAdapter {

    /**
     * Held by reference; the checkbox clicks mutate these Device objects directly, so the caller
     * reads the chosen devices from its own list.
     */
    private ArrayList<Device> devices;

    private Context mContext;

    public DeviceListAdapter(ArrayList<Device> devices, Context context) {
        this.devices = devices;
        this.mContext = context;
    }


    /**
     * Swaps the list and rebinds; the layout choice for each row is recomputed from the new order.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        final Device device = devices.get(position);

        int type;
        // The first device, and any device with the same type as the previous one, uses
        // device_list_view_item. A type change uses device_list_view_item2.
        if(position > 0 && device.getType() != devices.get(position - 1).getType()){
            type = 1;
        } else{
            type = 0;
        }
        // For example, types [5, 5, 7, 7] give layouts 0, 0, 1, 0, because only position 2 differs
        // from the device before it.
        if (type == 1) {
            ComsumViewHolder comsumHolder;
            View comsumView;
            if (convertView == null) {
                comsumHolder = new ComsumViewHolder();
                comsumView = LayoutInflater.from(mContext).inflate(R.layout.device_list_view_item2, parent, false);
                comsumHolder.checkbox = comsumView.findViewById(R.id.add_device_checkbox);
                comsumHolder.device_name = (TextView) comsumView.findViewById(R.id.device_name);
                comsumHolder.scna_device_image = (ImageView) comsumView.findViewById(R.id.scna_device_image);

                comsumView.setTag(comsumHolder);
                convertView = comsumView;
            } else {
                // The adapter reports one view type, so a recycled view may come from either
                // layout; the holder class in its tag tells them apart, and a mismatch inflates a
                // fresh row instead.
                if(convertView.getTag() instanceof ComsumViewHolder){
                    comsumHolder = (ComsumViewHolder) convertView.getTag();
                }else{
                    comsumHolder = new ComsumViewHolder();
                    comsumView = LayoutInflater.from(mContext).inflate(R.layout.device_list_view_item2, parent, false);
                    comsumHolder.checkbox = comsumView.findViewById(R.id.add_device_checkbox);
                    comsumHolder.device_name = (TextView) comsumView.findViewById(R.id.device_name);
                    comsumHolder.scna_device_image = (ImageView) comsumView.findViewById(R.id.scna_device_image);

                    comsumView.setTag(comsumHolder);
                    convertView = comsumView;
                }
            }
            // The checkbox view is shown selected when addIsSelect is false and unselected when it
            // is true.
            if (device.addIsSelect != true) {
                comsumHolder.checkbox.setSelected(true);
            } else {
                comsumHolder.checkbox.setSelected(false);
            }
            comsumHolder.device_name.setText(device.getName());
            comsumHolder.scna_device_image.setImageResource(device.getPtypeImage());
            // A new listener is set on every bind so that it captures the device now at this
            // position, not the one a recycled row showed before; notifyDataSetChanged then
            // repaints every row's selected state.
            comsumHolder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    device.addIsSelect = !device.addIsSelect;

                    notifyDataSetChanged();

                }
            });
        } else {
            ChargeViewHolder chargeViewHolder;
            View chargeView;
            if (convertView == null) {
                chargeViewHolder = new ChargeViewHolder();
                chargeView = LayoutInflater.from(mContext).inflate(R.layout.device_list_view_item, parent, false);
                chargeViewHolder.checkbox = chargeView.findViewById(R.id.add_device_checkbox);
                chargeViewHolder.device_name = (TextView) chargeView.findViewById(R.id.device_name);
                chargeViewHolder.scna_device_image = (ImageView) chargeView.findViewById(R.id.scna_device_image);

                chargeView.setTag(chargeViewHolder);
                convertView = chargeView;
            } else {
                if(convertView.getTag() instanceof ChargeViewHolder){
                    chargeViewHolder = (ChargeViewHolder) convertView.getTag();
                }else{
                    chargeViewHolder = new ChargeViewHolder();
                    chargeView = LayoutInflater.from(mContext).inflate(R.layout.device_list_view_item, parent, false);
                    chargeViewHolder.checkbox = chargeView.findViewById(R.id.add_device_checkbox);
                    chargeViewHolder.device_name = (TextView) chargeView.findViewById(R.id.device_name);
                    chargeViewHolder.scna_device_image = (ImageView) chargeView.findViewById(R.id.scna_device_image);

                    chargeView.setTag(chargeViewHolder);
                    convertView = chargeView;
                }
            }

            // Uses the same inverted mapping as the other layout: addIsSelect false gives a
            // selected checkbox view.
            if (device.addIsSelect != true) {
                chargeViewHolder.checkbox.setSelected(true);
            } else {
                chargeViewHolder.checkbox.setSelected(false);
            }
            chargeViewHolder.scna_device_image.setImageResource(device.getPtypeImage());
            chargeViewHolder.device_name.setText(device.getName());
            chargeViewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    device.addIsSelect = !device.addIsSelect;

                    notifyDataSetChanged();
                }
            });

        }
        return convertView;
    }

    /**
     * Holder for rows inflated from device_list_view_item; its class alone, not its fields,
     * distinguishes it from ComsumViewHolder.
     */
    class ChargeViewHolder {
        View checkbox;
        TextView device_name;
        ImageView scna_device_image;

    }

    /**
     * Holder for rows inflated from device_list_view_item2; the fields match ChargeViewHolder, so
     * only the class identifies the layout.
     */
    class ComsumViewHolder {
        View checkbox;
        TextView device_name;
        ImageView scna_device_image;

    }

}
