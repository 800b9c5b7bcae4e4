/*
 * Controls all lights of one room together. onCreate takes the Room from the "ROOM" argument and
 * looks up the room's switch device, whose open state drives the icon and the seek bar. findView
 * binds the views and reads the lights' current state. The same read runs on each update broadcast
 * received between onResume and onPause. Clicks and seek-bar releases send room commands and
 * update the shown state at once, without waiting for a reply.
 */
package io.xlink.leedarson.fragment.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

/**
 * 房间灯光一起控制：开关（控制码0/1）和亮度（控制码2），命令发给整个房间。It shows the state of the
 * room's lights when it opens and whenever the gateway reports them.
 */
public class RoomLightCtrlFragment extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Room room;
	/**
	 * Holds the room's shown on/off state. readRoomState and clicks set it through getDeviceCtrl;
	 * drawing uses isOpen and getShowImage.
	 */
	private Device device_open;
	private ImageView light_img;
	private SeekBar seekBarBrightness;
	private TextView bright_text;
	/**
	 * Re-reads the lights on each update broadcast; it is only registered while the fragment is
	 * resumed.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			readRoomState();
			deviceUpdateView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable data = getArguments().getSerializable("ROOM");
		// Without a room the host closes with a tip, and the return skips the rest of the setup.
		if (data == null) {
			XlinkUtils.shortTips(getString(R.string.error_room));
			getActivity().finish();
			return;
		}
		room = (Room) data;
		device_open = DeviceManage.getInstance().getRoomOpenDevice(room);
		((CommonActivity) getActivity()).setTitle(room.getName());
		((CommonActivity) getActivity()).getRightBtnView().setVisibility(
				View.INVISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_control_smart_light,
				container, false);
	}

	@Override
	protected void findView(View view) {
		light_img = (ImageView) view.findViewById(R.id.controller_light_img);
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.controller_bright_text);
		seekBarBrightness = (SeekBar) view
				.findViewById(R.id.controller_light_bright);
		// 进度0..253，发送时加1，即亮度1..254
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);
		// Read before the first draw, so the icon and bar start from the lights' reported state.
		readRoomState();
		deviceUpdateView();
	}

	/** On when one of the room's lights is on, at the brightness of the first that is. */
	private void readRoomState() {
		boolean open = false;
		for (Device d : RoomManage.getInstance().getRoomDetailsCrtlDeviceById(room.getRoomId(), null, false)) {
			// Each room device is looked up again by address to get its current state; unknown
			// addresses are skipped.
			Device light = DeviceManage.getInstance().getDevice(d.getIp());
			// Only devices of pType 1 or 150 that report on are counted.
			if (light != null && (light.getpType() == 1 || light.getpType() == 150) && light.isOpen()) {
				if (!open) {
					// Progress is brightness minus 1, the inverse of onStopTrackingTouch: D19 of
					// 128 gives progress 127. Only the first light found on sets it.
					seekBarBrightness.setProgress(light.getD19() - 1);
				}
				open = true;
			}
		}
		// If no counted light is on, the room shows off, overwriting any state set by a click.
		device_open.getDeviceCtrl().setOpen(open);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(receiver, new IntentFilter(Constant.BROADCAST_ZIGBEE_UPDATA));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume; registering anywhere else would unbalance this
		// call.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.controller_light_img) {
			// Toggles from the shown state, then sets the new state locally before any reply.
			if (device_open.isOpen()) {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(),
						(byte) 0x00, 0, null);
				device_open.getDeviceCtrl().setOpen(false);
			} else {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(),
						(byte) 0x01, 1, null);
				device_open.getDeviceCtrl().setOpen(true);
			}
			// Saved under "open-" plus the room name, so rooms with the same name share one entry.
			SharedPreferencesUtil.keepShared("open-" + room.getName(),
					device_open.isOpen());
			deviceUpdateView();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sent only when the finger lifts, not on each progress change.
		CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) 0x02,
				seekBar.getProgress() + 1, null);
		setBrightText(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	private void setBrightText(int progress) {
		// Percent of the 0..253 range, truncated and floored at 1: progress 0 gives 1%, 126 gives
		// 49 (12600/253 = 49.8), 253 gives 100.
		bright_text.setText(getString(R.string.brightness_percent,
				progress * 100 / 253 >= 1 ? progress * 100 / 253 : 1));
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Returns while there is no view, since the widgets may not be bound yet.
		if (getView() == null) {
			return;
		}
		light_img.setImageResource(device_open.getShowImage());
		// Brightness can only be changed while on; off shows 0% whatever the progress.
		seekBarBrightness.setEnabled(device_open.isOpen());
		if (device_open.isOpen()) {
			setBrightText(seekBarBrightness.getProgress());
		} else {
			bright_text.setText(getString(R.string.brightness_percent, 0));
		}
	}

	@Override
	public boolean back() {
		// Closes the host itself, then returns the base class's false.
		getActivity().finish();
		return super.back();
	}
}
