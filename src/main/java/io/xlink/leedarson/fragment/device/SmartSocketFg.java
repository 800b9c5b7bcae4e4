/*
 * On/off panel for a smart socket inside ControlDeviceActivity. Tapping the socket image sends an
 * on/off command through CmdManage and flips the local open flag. Both initData and
 * deviceUpdateView then set the image's selected state, the status text and its colour from that
 * flag.
 */
package io.xlink.leedarson.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;

/**
 * 智能插座
 * @ClassName: SmartSocketFg
 */
public class SmartSocketFg extends BaseFragment implements View.OnClickListener{

	private View scene_socket_image;
	private TextView socket_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scene_device_socket_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		// The delete button in this shared layout is hidden in this fragment.
		view.findViewById(R.id.delect_scene_btn).setVisibility(View.GONE);
		scene_socket_image= view.findViewById(R.id.scene_socket_image);
		socket_status= (TextView) view.findViewById(R.id.socket_status);
		scene_socket_image.setOnClickListener(this);
	}
	
	private ControlDeviceActivity getAct(){
		return ((ControlDeviceActivity) getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_socket_image:
			// Command 0 is sent while the device reports open and command 1 otherwise; setOpen
			// then updates the local flag before any reply arrives.
			if (getAct().getDevice().isOpen()) {
				CmdManage.getInstance().ctrlDevice(getAct().getDevice(), 0, 0);
			}else {
				CmdManage.getInstance().ctrlDevice(getAct().getDevice(), 1, 0);
				
			}
			getAct().getDevice().getDeviceCtrl().setOpen(!getAct().getDevice().isOpen());
			deviceUpdateView();
			break;

		default:
			break;
		}
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Skips updates that arrive before the view exists, because the widget fields are still
		// null then.
		if (getView() != null) {
			if (getAct().getDevice().isOpen()) {
				scene_socket_image.setSelected(true);
				socket_status.setText(R.string.turn_on);
				socket_status.setTextColor(Color.parseColor("#FF9920"));
			}else {
				socket_status.setTextColor(Color.parseColor("#9A9A9A"));
				scene_socket_image.setSelected(false);
				socket_status.setText(R.string.turn_off);
			}
		}
		
	}

	@Override
	protected void initData() {
		// Same styling as deviceUpdateView but without the view check, since it runs after
		// findView has set the widgets.
		if (getAct().getDevice().isOpen()) {
			scene_socket_image.setSelected(true);
			socket_status.setText(R.string.turn_on);
			socket_status.setTextColor(Color.parseColor("#FF9920"));
		}else {
			socket_status.setTextColor(Color.parseColor("#9A9A9A"));
			scene_socket_image.setSelected(false);
			socket_status.setText(R.string.turn_off);
		}
	}

}
