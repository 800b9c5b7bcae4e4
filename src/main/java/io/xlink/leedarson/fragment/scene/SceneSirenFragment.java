/*
 * Shows a siren in a scene and lets a tap toggle it. The image reflects the device's state, and a
 * click sends an on or off command through CmdManage, flips the local open flag and redraws.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.CmdManage;

public class SceneSirenFragment extends BaseSceneDeviceFg {
    private ImageView img_siren;

    public SceneSirenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_siren, container, false);
    }

    @Override
    public void setDevieUi() {
        // Only redraws from the current device state.
        deviceUpdateView();
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void findView(View view) {
        img_siren = (ImageView) view.findViewById(R.id.img_siren);
        img_siren.setOnClickListener(this);
    }
    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // The image comes from the device, so it follows the open flag set in onClick.
        img_siren.setImageResource(device.getShowImage());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_siren:
                // Sends 0 to turn an open siren off and 1 to turn a closed one on; the second
                // argument is always 0 here.
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                // The local flag is flipped right after sending, without reading the device back,
                // and the image is then redrawn from it.
                device.getDeviceCtrl().setOpen(!device.isOpen());
                deviceUpdateView();
                break;
        }
    }
}
