/*
 * Scene editor panel for a magic box that can only be switched, not dimmed. setDevieUi sets the
 * image from the slave device's control info. A tap on the image sends an on/off command through
 * CmdManage, flips the local open flag without waiting for a reply, and then redraws from the
 * device's own image.
 */
package io.xlink.leedarson.fragment.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ElectricityStatisticsActivity;
import io.xlink.leedarson.fragment.scene.BaseSceneDeviceFg;
import io.xlink.leedarson.manage.CmdManage;

/**
 * 情景的魔盒开关
 * @ClassName: SceneMagicBoxOnoffFragment
 */
public class SceneMagicBoxOnoffFragment extends BaseSceneDeviceFg implements
        View.OnClickListener {

    private ImageView img_magic_box2;





	@Override
	protected void findView(View view) {
        img_magic_box2 = (ImageView) view.findViewById(R.id.img_magic_box2);
        img_magic_box2.setImageResource(device.getShowImage());
        img_magic_box2.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		setDevieUi();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new2_scene_magic_box_layout,
				container, false);
		return view;
	}


	@Override
    public void setDevieUi() {
		// Chooses the image from the control info's open flag, not from the live device state.
		if (slaveDevice.getCtrlInfo().isOpen()) {
            img_magic_box2.setImageResource(R.drawable.magic_box_list);
		} else {
            img_magic_box2.setImageResource(R.drawable.magic_box_close);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_electricity:
				Intent intent = new Intent(getActivity(), ElectricityStatisticsActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_timing:
				break;
			case R.id.img_magic_box2:
				// Command 0 is sent when the device reports open and command 1 otherwise; the
				// following setOpen makes the UI show the new state before the device answers.
				if (device.isOpen()) {
					CmdManage.getInstance().ctrlDevice(device,
							0, 0);
				} else {
					CmdManage.getInstance().ctrlDevice(device,
							1, 0);
				}
				device.getDeviceCtrl().setOpen(!device.isOpen());

				deviceUpdateView();
				break;
			default:
				super.onClick(v);
				break;
		}
	}



	@Override
	public void deviceUpdateView() {
        super.deviceUpdateView();
		// After a toggle the image comes from device.getShowImage(), while setDevieUi picks it
		// from fixed drawables.
		img_magic_box2.setImageResource(device.getShowImage());
	}


}
