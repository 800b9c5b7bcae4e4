/*
 * Shows gateway update entries, pairing each Gateway in one list with the display name at the same
 * index in a second list. The name decides which update type a row stands for. That type is
 * compared with the UpdateType stored through MyApp to choose between the stored UpdateStatus and
 * a plain upgrade button. Button clicks go to the registered OnRightClickListener with the row
 * position and the Gateway, and the button shows only when isUpdate was true at construction.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.List;

public class UpdateGatewayAdapter extends BaseAdapter {
	private Context mContext;
	private List<Gateway> devices;
	private List<String> names;
	private OnRightClickListener rightClickListener;
	private boolean isUpdate;

	public UpdateGatewayAdapter(Context mContext, boolean isUpdate) {
		this.mContext = mContext;
		this.isUpdate = isUpdate;
	}

	/**
	 * names must hold at least as many entries as devices, since getView reads both lists with the
	 * same position.
	 */
	public void setData(List<Gateway> devices, List<String> names) {
		this.names = names;
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Gateway getItem(int position) {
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

		final Gateway device = devices.get(position);
		// A null entry leaves the recycled row exactly as it was drawn before.
		if (device != null) {
			// The listener is rebound on each call so a recycled row reports its current position
			// and gateway.
			holder.textUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rightClickListener != null) {
						rightClickListener.onRightClick(v, position, device);
					}
				}
			});
			holder.textView.setText(names.get(position));
			holder.leftImage.setImageResource(R.drawable.device_list_gateway);
			Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
			String otaString = MyApp.getApp().readOTAString("UpdateType");
			String otaStatus = MyApp.getApp().readOTAString("UpdateStatus");
			String type;
			// A row whose name equals the gateway_firmware label is the firmware row, and any
			// other name is treated as the coordinator. For example, if the stored UpdateType is
			// "coordinator", every row not named with that label shows the stored status.
			if(XlinkUtils.getString(R.string.gateway_firmware).equals(names.get(position))){
				type = "firmware";
			}else {
				type = "coordinator";
			}

			if(type!=null){
				if(type.equals(otaString)){
					holder.textUpdate.setText(otaStatus);
					if (XlinkUtils.getString(R.string.upgrade).equals(otaStatus)) {
						// When the matching row shows the upgrade label, the stored IsUpdating
						// flag is cleared, so drawing this row changes shared OTA state.
						if(isUpdating){
							MyApp.getApp().writeOTABoolean("IsUpdating",false);
						}
						holder.textUpdate.setTextColor(Color.WHITE);
						holder.textUpdate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_button_text_selector));
					} else {
						holder.textUpdate.setBackgroundDrawable(null);
						holder.textUpdate.setTextColor(Color.GREEN);
					}
				}else{
					// Rows of the other type get a plain upgrade button, resetting styling from a
					// recycled row.
					holder.textUpdate.setText(R.string.upgrade);
					holder.textUpdate.setTextColor(Color.WHITE);
					holder.textUpdate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_button_text_selector));
				}
			}
			if (isUpdate) {
				holder.textUpdate.setVisibility(View.VISIBLE);
			} else {
				holder.textUpdate.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView leftImage;
		TextView textView;
		TextView textUpdate;
	}

	public interface OnRightClickListener {
		public void onRightClick(View v, int position, Gateway device);
	}

	public void setOnRightClickListener(OnRightClickListener rightClickListener) {
		this.rightClickListener = rightClickListener;
	}
}
