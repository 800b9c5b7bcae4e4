/*
 * Lists gateways, each row showing its MAC string, formatted in pairs when it has twelve
 * characters, and the host address of its XDevice. One position at a time can be selected, and
 * only that row shows its checkbox view. Callers set it through setSelectPosition and read it back
 * with getSelectPosition. Unlike the other adapters here, getItem returns the Gateway and
 * getItemId returns the position.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayListAdapter extends BaseAdapter {

    private List<Gateway> devices;
    private Context mContext;
    /**
     * -1 matches no row, so no checkbox shows until a position is chosen; it is an index, so
     * setDevices leaves it pointing at the same index in the new list.
     */
    private int selectPosition = -1;


    public GatewayListAdapter(Context context, ArrayList<Gateway> device) {
        this.mContext = context;
        devices = device;

    }

    /**
     * Only one index is stored, so choosing a row clears the previous one; the rebind shows and
     * hides the checkbox views.
     */
    public void setSelectPosition(int pos){
        this.selectPosition = pos;
        notifyDataSetChanged();
    }

    public int getSelectPosition(){
        return selectPosition;
    }

    public void setDevices(ArrayList<Gateway> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xlink_device_list_item, parent,
                    false);

        }
        final Gateway device = devices.get(position);

        TextView text_name = XlinkUtils.getAdapterView(convertView, R.id.gateway_name);
        TextView text_ip = XlinkUtils.getAdapterView(convertView, R.id.gateway_ip);
        View checkbox = XlinkUtils.getAdapterView(convertView, R.id.add_device_checkbox);

        // Visibility is set in both branches because a recycled row may have shown the checkbox
        // for another position.
        if(selectPosition == position){
            checkbox.setVisibility(View.VISIBLE);
        }else{
            checkbox.setVisibility(View.GONE);
        }

        String msg = device.getMacAddress();
        // Formats the same way as GatewayGridAdapter: twelve characters become six colon-joined
        // pairs, and other lengths are shown as they are.
        if (msg.length() == 12) {

            text_name.setText(msg.substring(0, 2) + ":" + msg.substring(2, 4) + ":" + msg.substring(4, 6) + ":" + msg.substring(6, 8) +
                    ":" + msg.substring(8, 10) + ":" + msg.substring(10, 12));
        } else {
            text_name.setText(msg);
        }
        text_ip.setText("" + device.getXDevice().getAddress().getHostAddress());

        return convertView;
    }
}
