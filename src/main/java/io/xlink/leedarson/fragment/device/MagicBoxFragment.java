/*
 * Shows one on/off image for the current device and lets the user toggle it or open the
 * electricity statistics screen. findView binds the views and reads the device from the hosting
 * ControlDeviceActivity, so the fragment must be attached to that activity. After that,
 * deviceUpdateView redraws the image from the device's getShowImage after every toggle.
 */
package io.xlink.leedarson.fragment.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.activity.ElectricityStatisticsActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;

public class MagicBoxFragment extends BaseFragment implements View.OnClickListener {

    private ImageView img_magic_box,iv_electricity,iv_timing;

    /**
     * Also draws the initial image and calls deviceUpdateView, so the device must already be set
     * on the activity when the view is bound.
     */
    protected void findView(View view) {

        img_magic_box = (ImageView) view.findViewById(R.id.img_magic_box);
        img_magic_box.setImageResource(getAct().getDevice().getShowImage());
        img_magic_box.setOnClickListener(this);

        iv_electricity = (ImageView) view.findViewById(R.id.iv_electricity);
        iv_electricity.setOnClickListener(this);
        iv_timing = (ImageView) view.findViewById(R.id.iv_timing);
        iv_timing.setOnClickListener(this);
        deviceUpdateView();
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magic_box, container, false);
        return view;
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_magic_box:
                Device device = getAct().getDevice();
                // The command's first argument is the target state: 0 when the device is currently
                // open, 1 when it is closed.
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                // The local open flag is flipped right after sending, without waiting for a device
                // report, so the image refreshes at once.
                device.getDeviceCtrl().setOpen(!device.isOpen());
                deviceUpdateView();
                break;
            case R.id.iv_electricity:
                Intent intent = new Intent(getAct(), ElectricityStatisticsActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void deviceUpdateView() {
        // Needs findView to have run first, because img_magic_box is used here without a null
        // check.
        super.deviceUpdateView();
        img_magic_box.setImageResource(getAct().getDevice().getShowImage());
    }

}
