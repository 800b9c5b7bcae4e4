/*
 * Displays a device's temperature and humidity as one-decimal text. deviceUpdateView reads the raw
 * readings D20 and D22 from the hosting ControlDeviceActivity's device and scales them into the
 * float fields. initData then writes those fields to the two text views. The refresh runs on
 * resume and whenever the fragment is shown again.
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

public class HumidityTempFragment extends BaseFragment {
	float valueTemp = 0.0f;
	float valueHumidity = 0.0f;
	private TextView hum_temp, hum_text;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(
				R.layout.device_humiture_layout, container, false);
		return fragmentView;
	}

	@Override
	protected void findView(final View view) {
		hum_temp = (TextView) findViewById(R.id.hum_temp);
		hum_text = (TextView) findViewById(R.id.hum_text);
	}

	@Override
	protected void initData() {
		// Each view is null-checked, so a call before findView has bound them only keeps the
		// stored fields and does not fail.
		if (hum_temp != null)
			hum_temp.setText(XlinkUtils.getDecimalFormatString("0.0", valueTemp));
		if (hum_text != null)
			hum_text.setText(XlinkUtils.getDecimalFormatString("0.0", valueHumidity));
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getAct() != null && getAct().getDevice() != null) {
			// Raw readings are hundredths: 2350 becomes 23.5 and is shown as "23.5". With no
			// activity or device, the previous values (initially 0.0) are shown again.
			valueTemp = getAct().getDevice().getD20() / 100.0f;
			valueHumidity = getAct().getDevice().getD22() / 100.0f;
		}
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		deviceUpdateView();
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			deviceUpdateView();
		}
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
