/*
 * Shows whether a door sensor is open or closed, reading the device held by the hosting
 * ControlDeviceActivity. The view is refreshed in onResume and whenever deviceUpdateView is called
 * on the fragment. The status comes from the device's d20 value, which is kept in a field. The
 * text is changed only while the view exists.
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

public class DoorSensorFragment extends BaseFragment {
    private TextView mStatusTv;
    private int status;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_sensor_door, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceUpdateView();
    }

    @Override
    protected void findView(View view) {
        mStatusTv = (TextView) view.findViewById(R.id.sensor_status);
    }

    @Override
    protected void initData() {

    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    /**
     * Checks for a null activity and a null device, so calls that arrive while the fragment is
     * detached do nothing.
     */
    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (getAct() != null && getAct().getDevice() != null) {
            status = getAct().getDevice().getD20();
            // Read as the room details list reads it: type 56 is open at 2, type 61 at 1, others
            // on bit 0.
            int type = getAct().getDevice().getType();
            // For example, status 3 reads as closed on type 61 (only 1 counts) but as open on
            // other types, where bit 0 is set.
            boolean open = type == 56 ? status == 2 : type == 61 ? status == 1 : (status & 1) == 1;
            if (mStatusTv != null) {
                mStatusTv.setText(open ? R.string.unlock : R.string.lock);
            }
        }
    }
}
