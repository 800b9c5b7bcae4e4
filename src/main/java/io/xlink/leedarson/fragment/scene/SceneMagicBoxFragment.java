/*
 * Shows a device's image in a scene editor and handles three taps. The image toggles the device
 * open or closed, the electricity icon opens ElectricityStatisticsActivity, and the timing icon
 * does nothing. A toggle sends the command, flips the local open flag at once and redraws, so the
 * image follows the new state without waiting for a report from the device.
 */
package io.xlink.leedarson.fragment.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ElectricityStatisticsActivity;
import io.xlink.leedarson.manage.CmdManage;

public class SceneMagicBoxFragment extends BaseSceneDeviceFg {
    private ImageView img_magic_box;
    private ImageView iv_electricity;
    private ImageView iv_timing;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_magic_box, container, false);

    }

    /**
     * Delegates to deviceUpdateView, which only changes the image.
     */
    @Override
    public void setDevieUi() {
        deviceUpdateView();
    }

    @Override
    protected void findView(View view) {
        img_magic_box = (ImageView) view.findViewById(R.id.img_magic_box);
        img_magic_box.setOnClickListener(this);
        iv_electricity = (ImageView) view.findViewById(R.id.iv_electricity);
        iv_electricity.setOnClickListener(this);
        iv_timing = (ImageView) view.findViewById(R.id.iv_timing);
        iv_timing.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        img_magic_box.setImageResource(device.getShowImage());

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_magic_box:
                // Command 0 is sent for an open device and command 1 for a closed one, both with
                // value 0. The flag flip must stay after the send, because this branch reads the
                // old state.
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
                deviceUpdateView();
                break;
            case R.id.iv_electricity:
                Intent intent = new Intent(getActivity(), ElectricityStatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_timing:
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
