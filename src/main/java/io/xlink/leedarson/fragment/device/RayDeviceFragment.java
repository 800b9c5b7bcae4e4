/*
 * Shows the light level reported by the device held by ControlDeviceActivity as a picture and a
 * label, plus a running or not-running status. initData reads the reading and the online flag from
 * the activity's device each time it runs. It runs on every resume, and on device updates only
 * while isRun() is true.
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

public class RayDeviceFragment extends BaseFragment {

    private ImageView ray_image;
    private TextView  ray_text;
    private TextView  ray_status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_ray_fragment,container,false);
        return view;
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if(isRun())
            initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void findView(View view) {
        ray_image = (ImageView) view.findViewById(R.id.ray_image);
        ray_text  = (TextView) view.findViewById(R.id.ray_text);

        ray_status = (TextView) view.findViewById(R.id.ray_status);

    }

    @Override
    public void initData() {

        // The reading falls into one of three bands: below 30 is night, 30 to 99 is dusk, and 100
        // or more keeps the daytime default. For example, 45 shows the dusk picture and text.
        int ray = ((ControlDeviceActivity)getActivity()).getDevice().getD20();
        // The daytime picture is the default, and only the night and dusk branches replace it. The
        // daytime branch sets just the label.
        int imageId = R.drawable.ray_daytime;
        if(ray<30){
            imageId = R.drawable.ray_evening ;
            ray_text.setText(R.string.night);
        }
        else if(ray>=30&&ray<=99){
            imageId = R.drawable.ray_dusk;
            ray_text.setText(R.string.dusk);
        }
        else{
            ray_text.setText(R.string.daytime);
        }

        ray_image.setImageResource(imageId);
        // The status text follows the device's online flag, not the light reading.
        if(((ControlDeviceActivity)getActivity()).getDevice().isOnline()){
            ray_status.setText(R.string.running);
        }
        else{
            ray_status.setText(R.string.un_run);
        }
    }
}
