/*
 * Fills grid cells from the same device_grid_item layout used for devices, but for gateways, with
 * a fixed gateway icon and no status line. Each cell's label is the gateway's MAC string, split
 * into colon-separated pairs when it is twelve characters long. getItem and getItemId return null
 * and 0 for every position.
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
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayGridAdapter extends BaseAdapter {

    private List<Gateway> devices;
    private Context mContext;

    public GatewayGridAdapter(Context context, ArrayList<Gateway> device) {
        this.mContext = context;
        devices = device;
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_grid_item, parent,
                    false);

        }
        Gateway device = devices.get(position);
        TextView textView = XlinkUtils.getAdapterView(convertView, R.id.device_name);
        ImageView device_image = XlinkUtils.getAdapterView(convertView, R.id.device_image);
        TextView device_text = XlinkUtils.getAdapterView(convertView, R.id.device_text);
        // Hidden on every bind, since this layout's status line has no content for gateways.
        device_text.setVisibility(View.GONE);
        device_image.setImageResource(R.drawable.icon_gw);
        // A twelve-character string becomes six two-character pairs joined by colons, for example
        // "abcdefghijkl" becomes "ab:cd:ef:gh:ij:kl"; any other length is shown unchanged.
        if (device.getMacAddress().length() == 12) {
            String msg = device.getMacAddress();
            textView.setText(msg.substring(0, 2) + ":" + msg.substring(2, 4) + ":" + msg.substring(4, 6) + ":" + msg.substring(6, 8) +
                    ":" + msg.substring(8, 10) + ":" + msg.substring(10, 12));
        }else{
            textView.setText(device.getMacAddress());
        }

        return convertView;
    }
}
