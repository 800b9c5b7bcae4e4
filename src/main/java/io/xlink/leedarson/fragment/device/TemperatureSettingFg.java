package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

/**
 * 温度门限设置. Edits the water-leak sensor's temperature limits, opened from its settings.
 * D24 bit 0 enables the limits and bit 1 shows them in Fahrenheit; D26 holds the maximum in its
 * high half and the minimum in its low half, in hundredths of a degree Celsius. 32767 marks no
 * maximum and 38221 no minimum; raw values from 38221 up are negative, -1.00 being 65535.
 */
public class TemperatureSettingFg extends BaseFragment {

	private static final int MAX_UNSET = 32767;
	private static final int MIN_UNSET = 38221;

	private CompoundButton temperature_switch;
	private RadioButton rb_celsius;
	private RadioButton rb_fahrenheit;
	private EditText et_template_min;
	private EditText et_template_max;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_temperature_setting_fg, container, false);
	}

	@Override
	protected void findView(View view) {
		temperature_switch = (CompoundButton) view.findViewById(R.id.temperature_switch);
		rb_celsius = (RadioButton) view.findViewById(R.id.rb_celsius);
		rb_fahrenheit = (RadioButton) view.findViewById(R.id.rb_fahrenheit);
		et_template_min = (EditText) view.findViewById(R.id.et_template_min);
		et_template_max = (EditText) view.findViewById(R.id.et_template_max);
	}

	@Override
	protected void initData() {
		updateUi();
	}

	/**
	 * Shows the device's current limits. Called before the view exists on the first open, so it
	 * does nothing until then.
	 */
	public void updateUi() {
		if (getView() == null || getAct() == null) {
			return;
		}
		Device dev = getAct().getDevice();
		boolean fahrenheit = ((dev.getD24() >> 1) & 1) == 1;
		temperature_switch.setChecked((dev.getD24() & 1) == 1);
		rb_fahrenheit.setChecked(fahrenheit);
		rb_celsius.setChecked(!fahrenheit);
		int max = (dev.getD26() >> 16) & 0xFFFF;
		int min = dev.getD26() & 0xFFFF;
		et_template_max.setText(max == MAX_UNSET ? "" : XlinkUtils.getDecimalFormatString("0", toShow(max, fahrenheit)));
		et_template_min.setText(min == MIN_UNSET ? "" : XlinkUtils.getDecimalFormatString("0", toShow(min, fahrenheit)));
	}

	private double toShow(int raw, boolean fahrenheit) {
		double c = raw >= MIN_UNSET ? ((65535 - raw) * (-1) - 100) / 100.0 : raw / 100.0;
		return fahrenheit ? c * 1.8 + 32 : c;
	}

	/**
	 * The raw value for a limit typed in the unit shown, or -1 when it is out of range.
	 */
	private int toRaw(double value, boolean fahrenheit) {
		double c = fahrenheit ? (value - 32) / 1.8 : value;
		int raw = (int) Math.round(c * 100);
		if (raw < 0) {
			raw = Math.min(65535 + 100 + raw, 65535);
			return raw > MIN_UNSET ? raw : -1;
		}
		return raw < MAX_UNSET ? raw : -1;
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		boolean fahrenheit = rb_fahrenheit.isChecked();
		int max = MAX_UNSET;
		int min = MIN_UNSET;
		try {
			if (!TextUtils.isEmpty(et_template_max.getText().toString().trim())) {
				max = toRaw(Double.parseDouble(et_template_max.getText().toString().trim()), fahrenheit);
			}
			if (!TextUtils.isEmpty(et_template_min.getText().toString().trim())) {
				min = toRaw(Double.parseDouble(et_template_min.getText().toString().trim()), fahrenheit);
			}
		} catch (NumberFormatException e) {
			XlinkUtils.shortTips(getString(R.string.illegal_input));
			return;
		}
		if (max == -1) {
			XlinkUtils.shortTips(getString(R.string.waterLeak_template_too_high));
			return;
		}
		if (min == -1) {
			XlinkUtils.shortTips(getString(R.string.waterLeak_template_too_low));
			return;
		}
		Device dev = getAct().getDevice();
		int d24 = dev.getD24() & ~0x03;
		if (temperature_switch.isChecked()) {
			d24 |= 1;
		}
		if (fahrenheit) {
			d24 |= 2;
		}
		dev.getDeviceCtrl().setD24((short) d24);
		dev.getDeviceCtrl().setD26((max << 16) | min);
		CmdManage.getInstance().setWaterLeakAlarmInfo(dev, settingListener);
	}

	private LeedarsonPacketListener settingListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			if (isAdded()) {
				if (parse.code == 0) {
					XlinkUtils.shortTips(getString(R.string.waterleak_info_change_suc));
				} else {
					XlinkUtils.shortTips(getString(R.string.waterleak_info_change_fail) + parse.codeStr);
				}
				getAct().openDeviceSetting();
			}
		}
	};

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
