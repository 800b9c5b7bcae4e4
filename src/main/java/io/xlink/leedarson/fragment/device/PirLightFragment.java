/*
 * Shows a PIR light's main panel with two entries, one for the PIR status and one for the light
 * level. A tap on either hides the main panel and the activity's done view and shows that entry's
 * detail panel. back() then restores the main panel, or finishes the activity if the main panel is
 * already showing. deviceUpdateView maps the device's D22 light reading to a night, dusk or
 * daytime label and image, and it runs on every resume.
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

public class PirLightFragment extends BaseFragment implements View.OnClickListener {
    private View pir_light_layout;
    private View pir_status_layout;
    private View light_status_layout;

    private TextView light_status_txt;
    private ImageView light_status_img;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_pir_light_fg1, container, false);
    }

    @Override
    protected void findView(View view) {
        pir_status_layout = findViewById(R.id.pir_status_layout);
        light_status_layout = findViewById(R.id.light_status_layout);
        pir_light_layout = findViewById(R.id.pir_light_layout);
        light_status_txt = (TextView) findViewById(R.id.light_status_txt);
        light_status_img = (ImageView) findViewById(R.id.light_status_img);

        findViewById(R.id.pir_layout).setOnClickListener(this);
        findViewById(R.id.ray_layout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume keeps the light level current after returning to the screen.
        initData();
    }

    @Override
    protected void initData() {
        deviceUpdateView();
    }

    boolean isLight;

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // Guards calls made before the view exists or after the fragment has left its activity.
        if (getView() == null || getAct() == null || getAct().getDevice() == null) {
            return;
        }
        // D22 can come back negative. Adding 0x10000 reads it as an unsigned 16-bit value, so -1
        // becomes 65535 and falls into daytime.
        int ray = ((ControlDeviceActivity) getActivity()).getDevice().getD22();
        if (ray < 0) {
            ray += 0x10000;
        }
        int imageId;
        // Below 30 counts as night, 30 to 99 as dusk, and 100 or more as daytime.
        if (ray < 30) {
            imageId = R.drawable.ray_evening;
            light_status_txt.setText(R.string.night);
        } else if (ray >= 30 && ray <= 99) {
            imageId = R.drawable.ray_dusk;
            light_status_txt.setText(R.string.dusk);
        } else {
            light_status_txt.setText(R.string.daytime);
            imageId = R.drawable.ray_daytime;
        }
        light_status_img.setImageResource(imageId);
    }

    @Override
    public void onClick(View v) {
        // Either tap hides the main panel; only the matching detail panel is shown.
        pir_light_layout.setVisibility(View.INVISIBLE);
        getAct().setDoneViewVisibility(View.INVISIBLE);
        switch (v.getId()) {
            case R.id.pir_layout:
                pir_status_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.ray_layout:
                light_status_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean back() {
        // Both branches return super.back(), whether the activity finishes or the detail panels
        // close.
        if (pir_light_layout.getVisibility() == View.VISIBLE) {
            getAct().finish();
        } else {
            getAct().setDoneViewVisibility(View.VISIBLE);
            pir_light_layout.setVisibility(View.VISIBLE);
            light_status_layout.setVisibility(View.GONE);
            pir_status_layout.setVisibility(View.GONE);
        }
        return super.back();
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }
}
