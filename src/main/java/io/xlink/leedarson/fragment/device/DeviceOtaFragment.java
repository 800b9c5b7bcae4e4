/*
 * Firmware update screen: it binds the version labels and the upgrade button and loads, through
 * DeviceManage, the devices matching type 1. The device list is filled in initData, separately
 * from the view binding in findView.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;

import java.util.ArrayList;

public class DeviceOtaFragment extends BaseFragment {
    private ArrayList<Device> devices;

    private TextView  ota_version_what;
    private TextView ota_current_version_txt;
    private Button ota_check_upgrade_btn;

    @Override
    protected void findView(View view) {
        ota_version_what = (TextView) view.findViewById(R.id.ota_version_what);
        ota_current_version_txt = (TextView) view.findViewById(R.id.ota_current_version_txt);
        ota_check_upgrade_btn = (Button) view.findViewById(R.id.ota_check_upgrade_btn); //升级按钮

        getDeviceVersion();

    }

    @Override
    protected void initData() {
        // The current list, null before the first load, is passed in, and the returned list
        // replaces it.
        devices = DeviceManage.getInstance().getPtyoeDevice(1, devices);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root attributes are not resolved against a parent
        // container.
        return inflater.inflate(R.layout.fragment_ota_layout, null);
    }

    private void getDeviceVersion(){

    }
}
