/*
 * Shows the device image and, when type is "MagicBox", lets a tap toggle the device on or off. The
 * device comes from the hosting ControlDeviceActivity. deviceUpdateView redraws the image from its
 * getShowImage when the view is bound and after each toggle.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;

public class MagicBoxOnoffFragment extends BaseFragment implements View.OnClickListener {

    private ImageView img_magic_box2;
    private TextView bright_text;
    private View light_brightness_layout;
    private float y=0;

    /**
     * Read only once, in findView, so a different value must be set before the view is bound; any
     * other value leaves the image without a click listener.
     */
    public String type="MagicBox";
    protected void findView(View view) {

        light_brightness_layout=view.findViewById(R.id.light_brightness_layout);
        img_magic_box2 = (ImageView) view.findViewById(R.id.img_magic_box2);
        img_magic_box2.setImageResource(getAct().getDevice().getShowImage());
        if("MagicBox".equals(type))
        img_magic_box2.setOnClickListener(this);
        deviceUpdateView();
    }


    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new1_magic_box_layout, container, false);
        return view;
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_magic_box2:
                Device device = getAct().getDevice();
                // Sends 1 to open a closed device or 0 to close an open one. It then flips the
                // local flag at once, so the redraw does not wait for a device report.
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                device.getDeviceCtrl().setOpen(!device.isOpen());
                deviceUpdateView();
                break;
        }

    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        img_magic_box2.setImageResource(getAct().getDevice().getShowImage());
    }
}
