/*
 * Drives a scene's light through a LightView for power, brightness and colour temperature, plus an
 * RgbView that is shown only for device type 4. findView wires both widgets to this fragment as
 * listeners and sets their starting positions from the device's stored values. deviceUpdateView
 * then mirrors the open state and device type onto the layout. The slider and colour callbacks
 * turn percentages or pixels into raw values and send them at once through CmdManage.ctrlDevice.
 */
package io.xlink.leedarson.fragment.scene;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomScrollView;
import io.xlink.leedarson.view.LightView;
import io.xlink.leedarson.view.RgbView;

public class SceneSmartLightFg extends BaseSceneDeviceFg implements LightView.OnLightListener,
		RgbView.OnColorChangedListener {

	private LightView lightView;
	private RgbView rgb_view;
	View left_view;
	View right_view;
	private CustomScrollView smart_scroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scene_smart_light,
				container, false);
		return view;
	}

	@Override
	public void setDevieUi() {
		deviceUpdateView();
	}

	@Override
	public void findView(View view) {
		smart_scroll = (CustomScrollView) view.findViewById(R.id.smart_scroll);
		left_view = view.findViewById(R.id.left_view);
		right_view = view.findViewById(R.id.right_view);
		lightView = (LightView) view.findViewById(R.id.light_view);
		lightView.setScrollView(smart_scroll);
		rgb_view = (RgbView) view.findViewById(R.id.rgb_view);
		lightView.setOnLightListener(this);
		rgb_view.setOnColorChangedListener(this);
		rgb_view.setScrollView(smart_scroll);
		deviceUpdateView();
		// Percent of 255: a raw 51 gives 51 / 255 * 100 = 20.
		double lightize = ((double) device.getD19() / 255) * 100;
		lightView.setLightSize(lightize);
		int min = device.getD22();
		int max = device.getD24();
		// The temperature percent is the raw value over the span max - min, the inverse of onTemp:
		// with min 2700 and max 6500, a raw 1900 gives 50. A zero max, or a max not above min,
		// falls back to a span of 8000.
		if (max != 0 && max > min) {
			double tempsize = ((double) device.getD20() / (max - min)) * 100;
			lightView.setTempSize(tempsize);
		} else {
			double tempsize = ((double) device.getD20() / 8000) * 100;
			lightView.setTempSize(tempsize);
		}

	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			lightView.setOpen(device.isOpen());

			if (lightView.isOpen()) {
				left_view.setBackgroundColor(0xffffffff);
				right_view.setBackgroundColor(0xffffffff);
			} else {
				left_view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				right_view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}

			// Types 3 and 4 get a temperature slider, and only type 4 also gets the colour wheel.
			if (device.getType() == 3 || device.getType() == 4) {
				lightView.setHaveTemp(true);
			} else {
				lightView.setHaveTemp(false);
			}
			if (device.getType() == 4) {
				rgb_view.setOpen(device.isOpen());
				rgb_view.setVisibility(View.VISIBLE);
			} else {
				rgb_view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBtnClick() {
		// Sends the opposite of the current state, 0 when open and 1 when closed, then flips the
		// local flag without waiting for the device, so the layout switches at once.
		if (device.isOpen()) {
			CmdManage.getInstance().ctrlDevice(device, 0, 0);
		} else {
			CmdManage.getInstance().ctrlDevice(device, 1, 0);
		}

		device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
		deviceUpdateView();
	}

	@Override
	public void onLight(double light) {
		// Scales a 0-100 percent to 0-255 and truncates it, so 40 gives 102.
		double i = 255 * (light / 100);
		Log("控制亮度：" + i);
		CmdManage.getInstance().ctrlDevice(device, 2, (int) i);
	}

	@Override
	public void onTemp(double temp) {
		// Sends a fraction of (max - min), not an offset from min: with min 2700, max 6500 and 50
		// percent, 1900 goes out. Without a usable range, 50 percent of 8000 sends 4000.
		int min = device.getD22();
		int max = device.getD24();
		if (max != 0 && max > min) {
			double sendTemp = (max - min) * (temp / 100);
			CmdManage.getInstance().ctrlDevice(device, 3, (int) sendTemp);
		} else {
			double sendTemp = 8000 * (temp / 100);
			CmdManage.getInstance().ctrlDevice(device, 3, (int) sendTemp);
		}
	}

	@Override
	public void onHeightSzie(int left, int right) {
		ViewGroup.LayoutParams params = left_view.getLayoutParams();
		params.height = left;
		left_view.setLayoutParams(params);
		ViewGroup.LayoutParams params2 = right_view.getLayoutParams();
		params2.height = right;
		right_view.setLayoutParams(params2);

	}

	@Override
	public void onColorChanged(int pixel) {
		ctrlColor(pixel);
	}

	/**
	 * Time of the last colour sent while dragging; because it starts at 0, the first move always
	 * passes.
	 */
	long time;

	@Override
	public void onMoveColor(int pixel) {
		// throttle color commands while dragging
		if (System.currentTimeMillis() - time > 600) {
			time = System.currentTimeMillis();
			ctrlColor(pixel);
		}
	}

	int lastRed;
	int lastGreen;
	int lastBlue;

	private void ctrlColor(int pixel) {
		if (device.getType() == 4) {

			int pr = Color.red(pixel);
			int pg = Color.green(pixel);
			int pb = Color.blue(pixel);

			if (pr == lastRed && pg == lastGreen && pb == lastBlue) {
				Log("相同的颜色");
			} else {
				// Blue, green and red fill bytes 1 to 3 and byte 0 stays zero.
				// XlinkUtils.bytesToInt turns the array into the value sent with code 4, and the
				// channels are remembered only when a command actually goes out.
				byte[] bs = new byte[4];
				bs[1] = (byte) pb;
				bs[2] = (byte) pg;
				bs[3] = (byte) pr;
				lastRed = pr;
				lastGreen = pg;
				lastBlue = pb;
				int i = XlinkUtils.bytesToInt(bs);
				CmdManage.getInstance().ctrlDevice(device, 4, i);
			}
		}
	}

}
