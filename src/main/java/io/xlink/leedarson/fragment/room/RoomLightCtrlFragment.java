package io.xlink.leedarson.fragment.room;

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
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

/**
 * 房间灯光一起控制：开关（控制码0/1）和亮度（控制码2），命令发给整个房间
 */
public class RoomLightCtrlFragment extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Room room;
	private Device device_open;
	private ImageView light_img;
	private SeekBar seekBarBrightness;
	private TextView bright_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable data = getArguments().getSerializable("ROOM");
		if (data == null) {
			XlinkUtils.shortTips(getString(R.string.error_room));
			getActivity().finish();
			return;
		}
		room = (Room) data;
		device_open = DeviceManage.getInstance().getRoomOpenDevice(room);
		device_open.getDeviceCtrl().setOpen(
				getArguments().getBoolean(Constant.EXTRA_DATA, false));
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
		deviceUpdateView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.controller_light_img) {
			if (device_open.isOpen()) {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(),
						(byte) 0x00, 0, null);
				device_open.getDeviceCtrl().setOpen(false);
			} else {
				CmdManage.getInstance().roomCtrlDevice(room.getRoomId(),
						(byte) 0x01, 1, null);
				device_open.getDeviceCtrl().setOpen(true);
			}
			SharedPreferencesUtil.keepShared("open-" + room.getName(),
					device_open.isOpen());
			deviceUpdateView();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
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
		bright_text.setText(getString(R.string.brightness_percent,
				progress * 100 / 253 >= 1 ? progress * 100 / 253 : 1));
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() == null) {
			return;
		}
		light_img.setImageResource(device_open.getShowImage());
		seekBarBrightness.setEnabled(device_open.isOpen());
		if (device_open.isOpen()) {
			setBrightText(seekBarBrightness.getProgress());
		} else {
			bright_text.setText(getString(R.string.brightness_percent, 0));
		}
	}

	@Override
	public boolean back() {
		getActivity().finish();
		return super.back();
	}
}
