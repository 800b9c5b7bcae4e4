/*
 * Shows whether a PIR sensor is running, which is the case when the device's D20 is above zero.
 * deviceUpdateView reads the device into isRunning and then calls initData, which sets the status
 * text from it; onResume triggers that refresh.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class PirSensorFragment extends BaseFragment {

    private TextView mStatusTV;
    /**
     * Keeps the last known state and stays false until a device has been read.
     */
    private boolean isRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_pir_ray_layout, container, false);
    }

    @Override
    protected void findView(View view) {
        mStatusTV = (TextView) view.findViewById(R.id.pir_ray_status);
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceUpdateView();
    }

    @Override
    protected void initData() {
        // Uses mStatusTV, so it must run after findView.
        mStatusTV.setText(isRunning ? R.string.running : R.string.un_run);
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Without an activity or device, the previous state is shown again.
        if (getAct() != null && getAct().getDevice() != null) {
            isRunning = getAct().getDevice().getD20() > 0;
        }
        initData();
    }
}
