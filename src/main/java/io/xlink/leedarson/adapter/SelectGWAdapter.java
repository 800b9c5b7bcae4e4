/*
 * Lists gateways, each named by its MAC, with a check mark on the one equal to selectGw.
 * setSelectGw only stores the gateway, so the caller must refresh the list for the mark to move. A
 * null list shows no rows.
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

/**
 * The gateways of the selected home, for switching its active gateway. The row of the selected
 * gateway shows the check mark.
 */
public class SelectGWAdapter extends BaseAdapter {

    private List<Gateway> gateways;
    private Context mContext;
    /**
     * Matched with equals, so the mark follows Gateway's equality rather than object identity;
     * while null, no row is marked.
     */
    private Gateway selectGw;

    public SelectGWAdapter(Context context, ArrayList<Gateway> gateways) {
        this.mContext = context;
        this.gateways = gateways;
    }

    public void setSelectGw(Gateway gateway) {
        this.selectGw = gateway;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return gateways == null ? 0 : gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gw_item, parent, false);
        }
        Gateway gateway = gateways.get(position);
        TextView text_name = XlinkUtils.getAdapterView(convertView, R.id.gateway_name);
        View checkbox = XlinkUtils.getAdapterView(convertView, R.id.add_device_checkbox);

        if (gateway.equals(selectGw)) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }

        // Twelve characters become six two-character pairs joined by colons; any other length is
        // shown unchanged.
        String msg = gateway.getMacAddress();
        // A 12-character MAC is shown in colon-separated pairs, as in GatewayListAdapter.
        if (msg.length() == 12) {
            text_name.setText(msg.substring(0, 2) + ":" + msg.substring(2, 4) + ":" + msg.substring(4, 6) + ":" + msg.substring(6, 8) +
                    ":" + msg.substring(8, 10) + ":" + msg.substring(10, 12));
        } else {
            text_name.setText(msg);
        }
        return convertView;
    }
}
