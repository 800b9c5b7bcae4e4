/*
 * Status screen for a siren or smoke sensor shown inside ControlDeviceActivity. Each onResume and
 * device update checks that the activity and device exist. It then records whether value D20 is
 * above zero and reruns initData to pick the image by device type.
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
import io.xlink.leedarson.dao.BaseFragment;

public class SirenSensorFragment extends BaseFragment {

    private TextView mStatusTV;
    private ImageView sensor_image;
    private boolean isRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_siren_sensor_fragment,
                container, false);
    }

    @Override
    protected void findView(View view) {
        mStatusTV = (TextView) view.findViewById(R.id.siren_status);
        sensor_image = (ImageView) view.findViewById(R.id.siren_image);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, not only on first display.
        deviceUpdateView();
    }

    @Override
    protected void initData() {
        // 类型 100 为烟雾传感器
        if (getAct().getDevice().getType() == 100){
            sensor_image.setImageResource(R.drawable.senser_smoke);
        }else {
            sensor_image.setImageResource(R.drawable.siren_status);
        }
    }

    private ControlDeviceActivity getAct(){
        return (ControlDeviceActivity)getActivity();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Guards against a detached fragment or a device that is not yet loaded, since initData
        // dereferences both without checks.
        if (getAct() != null && getAct().getDevice() != null){
            isRunning = (getAct().getDevice().getD20() > 0);
            initData();
        }
    }
}
