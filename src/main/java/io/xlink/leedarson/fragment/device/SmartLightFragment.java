/*
 * Control panel for a smart light inside ControlDeviceActivity. A LightView handles power,
 * brightness and colour temperature, and an RgbView handles colour for type 4 devices. findView
 * maps the device's raw values to 0–100 slider sizes. The listener callbacks map slider values
 * back and send them through the activity's ctrlDevice. Colour sends are limited to one per 600 ms
 * and skipped when the colour has not changed.
 */
package io.xlink.leedarson.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.LightView;
import io.xlink.leedarson.view.RgbView;

public class SmartLightFragment extends BaseFragment implements
		io.xlink.leedarson.view.LightView.OnLightListener ,io.xlink.leedarson.view.RgbView.OnColorChangedListener {


	/***上次发送颜色的时间*/
    long time;

	private LightView lightView;

	private RgbView rgb_view;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_smart_layout, container,
				false);

		return view;
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}

	View left_view;
	View right_view;

	@Override
	public void findView(View view) {
		left_view = view.findViewById(R.id.left_view);
		right_view = view.findViewById(R.id.right_view);
		lightView = (LightView) view.findViewById(R.id.light_view);
		rgb_view = (RgbView) view.findViewById(R.id.rgb_view);
		lightView.setOnLightListener(this);
		rgb_view.setOnColorChangedListener(this);
		deviceUpdateView();
		// Brightness is scaled from 0–255 to a percentage; for example a D19 of 51 gives 20.
		double lightize = (getAct().getDevice().getD19() / 255d) * 100;
		lightView.setLightSize(lightize);
		int min = getAct().getDevice().getD22();
		int max = getAct().getDevice().getD24();
		// D22 and D24 act as the temperature range when the range is valid; for example min 2700,
		// max 6500 and D20 4600 give 1900 / 3800 * 100 = 50. Otherwise a fixed scale of 0–8000 is
		// used.
		if (max != 0 && max > min) {
			double tempsize = (((getAct().getDevice().getD20() - min) / (double)(max - min)) * 100) ;
			lightView.setTempSize(tempsize);
		} else {
			double tempsize = ((getAct().getDevice().getD20() / 8000d) * 100) ;
			lightView.setTempSize(tempsize);
		}

	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Called from findView and from outside updates; the null view check skips work before the
		// layout exists.
		if (getView() != null){
			lightView.setOpen(getAct().getDevice().isOpen());
			if (lightView.isOpen()) {
				left_view.setBackgroundColor(0xFFFFFFFF);
				right_view.setBackgroundColor(0xFFFFFFFF);
			} else {
				left_view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				right_view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			// Types 3 and 4 get the temperature control, and only type 4 also shows the colour
			// wheel.
			if (getAct().getDevice().getType() == 3 || getAct().getDevice().getType() == 4) {
				lightView.setHaveTemp(true);
			}else {
				lightView.setHaveTemp(false);
			}
			if (getAct().getDevice().getType() == 4){
				rgb_view.setOpen(getAct().getDevice().isOpen());
				rgb_view.setVisibility(View.VISIBLE);
			}else {
				rgb_view.setVisibility(View.GONE);
			}
		}


	}


	@Override
	public void initData() {

	}




	@Override
	public void onBtnClick() {
		Device device = getAct().getDevice();
		if (device.isOpen()) {
			CmdManage.getInstance().ctrlDevice(device, 0,0);
		} else {
			CmdManage.getInstance().ctrlDevice(device, 1,0);
		}
		// Flips the local open flag without waiting for the device, so the redraw shows the new
		// state at once.
		device.getDeviceCtrl().setOpen(!device.isOpen());

		deviceUpdateView();
	}

	@Override
	public void onLight(double light) {
		// Inverse of findView's scaling: 20 percent gives 51, and the fraction is cut off by the
		// int cast.
		double i = (255d * (light / 100d));
		Log("控制亮度：" + i);
		getAct().ctrlDevice(2, (int) i);

	}

	@Override
	public void onTemp(double temp) {
		int min = getAct().getDevice().getD22();
		int max = getAct().getDevice().getD24();
		if (max != 0 && max > min) {
			// Same range rule as in findView, in reverse: 50 with min 2700 and max 6500 gives 3800
			// * 0.5 + 2700 = 4600.
			double sendTemp = (max - min) * (temp / 100) + min;
			getAct().ctrlDevice(3, (int) sendTemp);
		} else {
			double sendTemp = (8000)  * (temp / 100) ;
			getAct().ctrlDevice(3, (int) sendTemp);
		}
	}

	@Override
	public void onHeightSzie(int left, int right) {
		ViewGroup.LayoutParams leftParams = left_view.getLayoutParams();
		leftParams.height = left;
		left_view.setLayoutParams(leftParams);
		ViewGroup.LayoutParams rightParams = right_view.getLayoutParams();
		rightParams.height = right;
		right_view.setLayoutParams(rightParams);
	}

	@Override
	public void onColorChanged(int pixel) {
		if (System.currentTimeMillis() - time > 600) {
            time = System.currentTimeMillis();
            ctrlColor(pixel);
		}

	}

	@Override
	public void onMoveColor(int pixel) {
		if (System.currentTimeMillis() - time > 600) {
			time = System.currentTimeMillis();
			ctrlColor(pixel);
		}
	}

	/**
	 * Last colour sent, compared in ctrlColor so that a repeated pixel sends nothing.
	 */
	int r, g, b;

    /***
     * 控制颜色
     *
     * @param pixel
     */
    private void ctrlColor(int pixel) {

        // Colour commands are sent only for type 4 devices; other types ignore the callbacks.
        if (getAct().getDevice().getType() == 4) {
            int pr = Color.red(pixel);
            int pg = Color.green(pixel);
            int pb = Color.blue(pixel);

            if (pr == r && pg == g && pb == b) {
                Log("相同的颜色");
            } else {
                // Blue, green and red go into bytes 1 to 3, and byte 0 stays zero before the array
                // is packed into one int.
                byte[] bs = new byte[4];
                bs[1] = (byte) pb;
                bs[2] = (byte) pg;
                bs[3] = (byte) pr;
                r = pr;
                g = pg;
                b = pb;

                int i = XlinkUtils.bytesToInt(bs);
                getAct().ctrlDevice(4, i);
            }
        }
    }

}
