/*
 * Shows one sensor reading from the device held by the hosting ControlDeviceActivity, styled
 * either as a temperature or as a humidity. On each resume, deviceUpdateView reads D20 and divides
 * it by 100. initData then writes the value to one decimal place. Finally an orange ℃ or a blue %
 * style is chosen from the device type. The styling lines touch the text views without null
 * checks, so findView must have bound them before deviceUpdateView runs.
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
import io.xlink.leedarson.utils.XlinkUtils;

public class TemperHumidityFragment extends BaseFragment {
    private TextView mWhatsTypeTv, mTextTv, mUnitTv, mStatusTv;
    /**
     * Holds the raw D20 reading until it is divided by 100 in place; the scaled value is what
     * initData shows.
     */
    float value = 0F;
    /**
     * Stays false until a device of type 54 has been read, so humidity styling is the default.
     */
    private boolean isTemp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.device_temp_humidity_layout, container, false);
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    protected void findView(View view) {
        mTextTv = (TextView) view.findViewById(R.id.hum_temp_humidity_text);
        mUnitTv = (TextView) view.findViewById(R.id.hum_temp_humidity_unit);
        mWhatsTypeTv = (TextView) view.findViewById(R.id.hum_temp_humidity_type);
        mStatusTv = (TextView) view.findViewById(R.id.hum_temp_s_status);
    }

    @Override
    protected void initData() {
        if (mTextTv != null) {
            mTextTv.setText(XlinkUtils.getDecimalFormatString("0.0", value));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceUpdateView();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (getAct() != null && getAct().getDevice() != null) {
            value = getAct().getDevice().getD20();
            // device type 54 is the temperature sensor
            isTemp = getAct().getDevice().getType() == 54;
        }
        // Scales the raw hundredths: a D20 of 2350 becomes 23.5 and is shown as "23.5".
        value = value / 100;
        initData();
        if (isTemp) {
            // Colors are ARGB ints with full alpha; the number and the unit share one color, so
            // both must change together.
            mTextTv.setTextColor(0xFFFF9920);
            mUnitTv.setTextColor(0xFFFF9920);
            mUnitTv.setText("℃");
            mWhatsTypeTv.setText(R.string.temperature);
            mWhatsTypeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.humitre_temp, 0, 0, 0);
        } else {

            mTextTv.setTextColor(0xFF43A4F4);
            mUnitTv.setTextColor(0xFF43A4F4);
            mUnitTv.setText("%");
            mWhatsTypeTv.setText(R.string.humidity);
            mWhatsTypeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hum_image, 0, 0, 0);
        }
    }
}
