/*
 * Shows devices in an update list, each row with a name, type image and an update button whose
 * label and style come from OTA state read through MyApp. A row is drawn from the DeviceManage
 * device with the same ip as the list entry. If the stored UpdateType equals that ip, the device
 * is the one being updated and its button shows the stored UpdateStatus. The button is visible
 * only when the adapter was built with isUpdate true. A click on it goes to the registered
 * OnRightClickListener with the row position and the list entry.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.List;

public class UpdateAdapter extends BaseAdapter{
    private Context mContext;
    private List<Device> devices;
    private OnRightClickListener rightClickListener;
    private boolean isUpdate;
    public UpdateAdapter(Context context,boolean isUpdate) {
        mContext = context;
        this.isUpdate = isUpdate;
    }

    /**
     * Replaces the list without copying it; until this is first called, getCount reports zero
     * rows.
     */
    public void setData(List<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null? 0 :devices.size();
    }

    @Override
    public Device getItem(int position) {
        // Reads the list directly, so setData must already have supplied a list that holds this
        // position.
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_update_bulbs_item, null);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.view_groups_item_left_image);
            holder.textView = (TextView) convertView.findViewById(R.id.view_groups_item_text);
            holder.textUpdate = (TextView) convertView.findViewById(R.id.act_update_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is drawn from the registered device with the same ip. If no such device exists,
        // the row is cleared and its button hidden.
        final Device device = DeviceManage.getInstance().getDevice(devices.get(position).getIp());
        if (device != null) {
            // The listener is rebound on every call because a recycled row may now stand for a
            // different position.
            holder.textUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        // The entry from the adapter's own list is passed on, not the device found
                        // through DeviceManage.
                        rightClickListener.onRightClick(v, position,
                                devices.get(position));
                    }
                }
            });
            holder.textView.setText(device.getName());
            holder.leftImage.setImageResource(device.getPtypeImage());

            MyApp.getApp().readOTABoolean("IsUpdating");
            String otaString = MyApp.getApp().readOTAString("UpdateType");
            String otaStatus = MyApp.getApp().readOTAString("UpdateStatus");
            String ip = device.getIp().toString();
            Log.e("otaDebug10","device = "+device.getName());
            if(ip!=null){
                // Only the device whose ip matches the stored UpdateType shows the stored status.
                // If that status equals the upgrade label, the button keeps the white-on-blue
                // style; any other status is drawn as green text with no background.
                if (ip.equals(otaString)) {
                    holder.textUpdate.setText(otaStatus);
                    if (XlinkUtils.getString(R.string.upgrade).equals(otaStatus)) {
                        holder.textUpdate.setTextColor(Color.WHITE);
                        holder.textUpdate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_button_text_selector));
                    } else {
                        holder.textUpdate.setBackgroundDrawable(null);
                        holder.textUpdate.setTextColor(Color.GREEN);
                    }
                } else {
                    // Every other row offers a plain upgrade button, which also resets any styling
                    // left over from a recycled row.
                    holder.textUpdate.setText(R.string.upgrade);
                    holder.textUpdate.setTextColor(Color.WHITE);
                    holder.textUpdate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_button_text_selector));
                }
            }

            if(isUpdate){
                holder.textUpdate.setVisibility(View.VISIBLE);
            }else{
                holder.textUpdate.setVisibility(View.GONE);
            }
        } else {
            // Clearing the listener, text and image keeps a recycled row from showing or acting
            // for its previous device.
            holder.textUpdate.setOnClickListener(null);
            holder.textUpdate.setVisibility(View.GONE);
            holder.textView.setText("");
            holder.leftImage.setImageDrawable(null);
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView leftImage;
        TextView textView;
        TextView textUpdate;
    }
    /**
     * Receives clicks on a row's update button, with the row position and the list entry.
     */
    public interface OnRightClickListener {
        public void onRightClick(View v, int position, Device device);
    }

    public void setOnRightClickListener(OnRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }
}
