/*
 * Feeds a list of a scene's slave devices to a list view, one row per device, and each row shows
 * the registered device's name, type image and an on/off or enabled label. When the scene is a
 * TimerScene and the adapter is not flagged new, getCount adds one row. In that case getView
 * shifts every position down by one, so the first row shows the timer's date and weekdays instead
 * of a device. Device details are looked up through DeviceManage by each slave device's ip, and a
 * row whose device is not registered is hidden.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class SlaveSceneListAdapter extends BaseAdapter {
	private ArrayList<SlaveDevice> devices;
	private Context mContext;

	private TimerScene timerScene;// 从设备的定时器
	private SensorScene sensorScene;// 从设备的传感器
	private SlaveScene slaveScene;
	private boolean isNew = false;

	public SlaveSceneListAdapter(Context context, ArrayList<SlaveDevice> devices, SlaveScene slaveScene) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount can size it without a null check.
		this.devices = devices == null ? new ArrayList<SlaveDevice>() : devices;
		// The scene is kept as its subtype, for reading timer fields in getView. It is also kept
		// as slaveScene, which getCount and getView test to decide whether there is a timer row.
		if (slaveScene instanceof TimerScene) {
			this.timerScene = (TimerScene) slaveScene;
		} else if (slaveScene instanceof SensorScene) {
			sensorScene = (SensorScene) slaveScene;
		}
		this.slaveScene = slaveScene;
	}

	public SlaveSceneListAdapter(Context context, ArrayList<SlaveDevice> devices, SlaveScene slaveScene, boolean isNew) {
		this(context, devices, slaveScene);
		// isNew is set only for a TimerScene, and this removes the extra timer row; the boolean
		// argument itself is not read.
		if (slaveScene instanceof TimerScene) {
			this.isNew = true;
		}
	}

	public void setDevices(ArrayList<SlaveDevice> devices, SlaveScene slaveScene) {
		this.devices = devices;
		// slaveScene, the field that getCount and getView test, is replaced only when the new
		// scene is neither a timer nor a sensor; otherwise only the matching typed field changes.
		if (slaveScene instanceof TimerScene) {
			this.timerScene = (TimerScene) slaveScene;
		} else if (slaveScene instanceof SensorScene) {
			this.sensorScene = (SensorScene) slaveScene;
		} else {
			this.slaveScene = slaveScene;
		}
		// An empty list invalidates the data set rather than reporting a change.
		if (this.devices.size() == 0) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// 如果是定时器的话,就多加一个;
		int i = 0;
		if (slaveScene instanceof TimerScene && !isNew) {
			i++;
		}
		return devices.size() + i;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getCount();
		// With the timer row present, position 0 becomes -1 and device rows map back to indexes 0
		// to size-1. For example, with two devices getCount is 3, and positions 0, 1 and 2 become
		// -1, 0 and 1.
		if (slaveScene instanceof TimerScene && !isNew) {
			position--;
		}
		// An index past the device list gets the footer layout, which carries no ViewHolder tag.
		if (position >= devices.size()) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_listview_footerview, parent, false);

			}
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_slavesene, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.device_status = (TextView) convertView.findViewById(R.id.device_status);
				viewHolder.type_image = (ImageView) convertView.findViewById(R.id.device_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A recycled footer view has no tag, so getTag returns null and a fresh device row is
			// inflated in its place.
			if (viewHolder == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_slavesene, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.device_status = (TextView) convertView.findViewById(R.id.device_status);
				viewHolder.type_image = (ImageView) convertView.findViewById(R.id.device_image);
				convertView.setTag(viewHolder);
			}
			// Index -1 is the timer row: it shows the timer's date and weekdays and clears the
			// status text.
			if (position < 0) {
				if (slaveScene instanceof TimerScene && !isNew) {
					viewHolder.device_name.setMaxEms(13);
					viewHolder.device_name.setText((timerScene).getStringDate() + "," + XlinkUtils.weekToString(timerScene.getWeek()));
					viewHolder.device_status.setText("");
				}
			} else {
				viewHolder.device_name.setMaxLines(10);
				// The slave entry only supplies the ip and control info; name, type and image come
				// from the device registered under that ip.
				Device device = DeviceManage.getInstance().getDevice(devices.get(position).getIp());
				if (device != null) {
					convertView.setVisibility(View.VISIBLE);
					viewHolder.device_name.setText(device.getName());

					Log.e("!!!!", "getView: " + position + "----" + devices.get(position).getCtrlInfo() + "--" + devices.get(position));
					boolean isOpen = devices.get(position).getCtrlInfo().isOpen();
					if (isOpen) {
						// Devices of type 101 always read as enabled, with any compound drawable
						// removed, whatever their open state. Other types show on or off from the
						// slave's control info.
						if (device.getType() == 101) {
							viewHolder.device_status.setText(R.string.enabled);
							viewHolder.device_status.setCompoundDrawables(null, null, null, null);
						} else {
							viewHolder.device_status.setText(R.string.turn_on);
						}
					} else {
						if (device.getType() == 101) {
							viewHolder.device_status.setText(R.string.enabled);
							viewHolder.device_status.setCompoundDrawables(null, null, null, null);
						} else {
							viewHolder.device_status.setText(R.string.turn_off);
						}
					}
					viewHolder.type_image.setImageResource(device.getPtypeImage());

				} else {
					// 如果不存在
					convertView.setVisibility(View.GONE);
				}

			}
		}
		return convertView;
	}

	/**
	 * Caches the three views of a device row and is stored as that row view's tag.
	 */
	static class ViewHolder {
		TextView device_name;
		TextView device_status;
		ImageView type_image;

	}
}
