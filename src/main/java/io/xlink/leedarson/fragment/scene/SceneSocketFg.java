/*
 * Shows a scene's socket as one tappable image whose selected state and on/off text follow
 * device.isOpen(); a tap asks the inherited ctrlDevice for the opposite state.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.R;

public class SceneSocketFg extends BaseSceneDeviceFg {

	private View scene_socket_image;
	private TextView socket_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scene_device_socket_layout, container,
				false);
	}

	@Override
	public void setDevieUi() {
		// Skipped until findView has found the views, because this can be called before the layout
		// exists.
		if (scene_socket_image != null) {
			if (device.isOpen()) {
				scene_socket_image.setSelected(true);
				socket_status.setText(R.string.turn_on);
			} else {
				scene_socket_image.setSelected(false);
				socket_status.setText(R.string.turn_off);
			}
		}

	}

	@Override
	protected void findView(View view) {
		scene_socket_image = view.findViewById(R.id.scene_socket_image);
		socket_status = (TextView) view.findViewById(R.id.socket_status);
		scene_socket_image.setOnClickListener(this);
		setDevieUi();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.scene_socket_image:
			// Sends 1 when closed and 0 when open; the image is not refreshed here.
			if (device.isOpen()) {
				ctrlDevice(0, 0);
			} else {
				ctrlDevice(1, 0);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
	}

}
