/*
 * A control screen for a light that is driven through a remote Device. It has a power toggle,
 * brightness and colour-temperature seek bars, a colour wheel and eight colour swatches. Every
 * command goes through CmdManage twice, once to remote.getD22() and once to remote.getD24().
 * On/off state lives in device_open, and the last sent colour is stored in RemoteManage's
 * ctrlInfo2. onCreate must set remote and device_open before findView runs, because findView calls
 * deviceUpdateView, which reads both.
 */
package io.xlink.leedarson.fragment.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.RemoteManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.RgbView;

public class ZigbeeControllerFg extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;

	private TextView bright_text;
	private TextView light_b_temp_text;
	private View light_brightness_layout;
	private View rgb_layout;
	private ViewGroup viewGroup;
	private ImageView light_img;
	private RgbView rgbView;
	private int temperature;
	/**
	 * Components of the last colour sent by ctrlColor, used to skip repeats. They start at 0, so a
	 * pure black first pick counts as the same colour and is not sent.
	 */
	int g, r, b;
	int color;
	private Device device_open;
	private Room room;
	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This runs before the view exists, so remote and device_open are ready for findView and
        // for every listener.
        remote = getAct().getDevice();
        // The open flag is copied from the remote onto both device_open and ctrlInfo2 so that the
        // first deviceUpdateView shows the remote's state.
        device_open = RemoteManage.getInstance().getRemoteOpenDevice(remote.getD24());
		device_open.getDeviceCtrl().setOpen(remote.isOpen());
		RemoteManage.getInstance().ctrlInfo2.setOpen(remote.isOpen());

	}
	private Device remote;
	private long time;


	@Override
	protected void findView(View view) {

		rgb_layout = view.findViewById(R.id.rgb_layout_3);
		Device device = getAct().getDevice();
		// For a device of type 66 the colour section is hidden, leaving only the power, brightness
		// and temperature controls.
		if (device.getType() == 66) {
			rgb_layout.setVisibility(View.GONE);
		}

		light_img = (ImageView) view.findViewById(R.id.light_img_3);
		light_img.setOnClickListener(this);

		// 亮度条百分比
		bright_text = (TextView) view.findViewById(R.id.bright_text_3);
		// 亮度条上温度文本显示
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_3);
		// 亮度条上手指滑动显示亮度条
		light_brightness_layout = view.findViewById(R.id.light_brightness_layout_3);

		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright_3);
		// The bar runs from 0 to 253, and brightness is sent and shown as progress + 1, which
		// gives 1..254.
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);

		rgbView = (RgbView) view.findViewById(R.id.rgb_view_3);
		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp_3);
		// The bar runs from 0 to 4500; adding 2000 for display and sending gives 2000..6500.
		seekBarTemp.setMax(4500);
		seekBarTemp.setOnSeekBarChangeListener(this);

		rgb_layout = view.findViewById(R.id.rgb_layout_3);
		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout_3);

        // This call must follow all the findViewById lookups. It sets images on viewGroup children
        // 0 to 7, so the layout needs at least eight ImageView children.
        deviceUpdateView();
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}

		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {

			@Override
			public void onColorChanged(int pixel) {
				light_img.setBackgroundColor(pixel);
				// The final chosen color is always sent. While dragging, the preview updates on
				// every event but at most one command is sent per 600 ms.
				time = System.currentTimeMillis();
				ctrlColor(pixel);
			}
			@Override
			public void onMoveColor(int pixel) {
				light_img.setBackgroundColor(pixel);
				if (System.currentTimeMillis() - time > 600) {
					time = System.currentTimeMillis();
					ctrlColor(pixel);
				}
			}
		});

	}

	@Override
	protected void initData() {

	}

	private View.OnClickListener colorPickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the light is off. Each swatch must be an ImageView holding
			// a BitmapDrawable, and its colour is read from bitmap pixel (10, 10).
			if (device_open.isOpen()) {
				Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();// 得到我们显示的图片源图片
				int color = bitmap.getPixel(10, 10);
				light_img.setBackgroundColor(color);
				light_img.setBackgroundColor(color);
				ctrlColor(color);
			}
		}
	};

	private float y = 0;
	/**
	 * Starts at 3, which is also the floor used for the percentage text.
	 */
	private int brightness = 3;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		light_brightness_layout.setVisibility(View.VISIBLE);
		int[] location = new int[2];
		seekBar.getLocationInWindow(location);
		// The value bubble is placed 70 dp above the bar's top in window coordinates, then lifted
		// by its own height plus 20 px.
		y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
		light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		// Half of this margin is taken as the bar's left edge, which holds only while the bar is
		// centred on the screen.
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int ss = getMarginLeftRight(seekBar);
		if (seekBar.getId() == R.id.light_bright_3) {
			light_b_temp_text.setText(String.valueOf(brightness + 1));
			// With a 1080 px screen, a 1000 px bar and a 100 px bubble, the margin is 80 and ss is
			// 900. Progress 253 gives x = 40 + 253*900/253 = 940, and progress 0 gives 40. The
			// multiplication comes before the integer division.
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
		} else {
			light_b_temp_text.setText(String.valueOf(temperature + 2000));
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// While the light is off only the text is reset. The brightness and temperature fields
		// keep their values, so the zero progress set by deviceUpdateView does not overwrite them.
		if (!device_open.isOpen()) {
			bright_text.setText(getString(R.string.brightness_percent,0));
		}else {
			DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
			int marginLeftRight = dis.widthPixels - seekBar.getWidth();
			int ss = getMarginLeftRight(seekBar);
			if (seekBar.getId() == R.id.light_bright_3) {
                brightness = progress;
				// This is integer percent with a floor of 3. Progress 253 shows 100, 126 shows 49,
				// and 0 shows 3*100/253 = 1.
				bright_text.setText(getString(R.string.brightness_percent,(brightness >= 3 ? brightness : 3) * 100 / 253));
                light_b_temp_text.setText(String.valueOf(brightness + 1));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
			} else {
                temperature = progress;
				light_b_temp_text.setText(String.valueOf(progress + 2000));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
            }
		}
	}

	/**
	 * Returns the bar width minus the bubble width, because the screen-width terms cancel. This is
	 * how far the bubble can travel along the bar.
	 */
	private int getMarginLeftRight(View view) {
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - view.getWidth();
		return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commands go out only when the finger lifts, not on every progress change while dragging.
		light_brightness_layout.setVisibility(View.INVISIBLE);
		switch (seekBar.getId()) {
		case R.id.light_bright_3:
			brightness = seekBar.getProgress();
			// Brightness is sent with command byte 2 as progress + 1, which is 1..254, to both
			// targets.
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 2, brightness + 1, null);
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 2, brightness + 1, null);

			break;
		case R.id.light_temp_3:
			temperature = seekBar.getProgress();
			// The bar's 0..4500 range is offset by 2000, so 2000..6500 is sent with command byte 3,
			// colour temperature.
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 3, temperature + 2000, null);
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 3, temperature + 2000, null);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean back() {
		// The hosting activity is finished before the base class handles back.
		getActivity().finish();
		return super.back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_img_3:
			// Toggles the state. When the light is open, byte 0 is sent and the flag cleared;
			// otherwise byte 1 is sent and the flag set. The local flag flips without waiting for
			// a reply.
			if (device_open.isOpen()) {
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 0, 0, null);
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 0, 0, null);
				device_open.getDeviceCtrl().setOpen(false);
			} else {
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 1, 0, null);
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 1, 0, null);
				device_open.getDeviceCtrl().setOpen(true);
			}
			// Redraws the controls to match the new local flag.
			deviceUpdateView();

			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zigbee_controller_fg, container, false);
		return view;
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (device_open.isOpen()) {
			// A stored colour of 0 means none has been sent yet, so a fixed default background is
			// used.
			if (RemoteManage.getInstance().ctrlInfo2.tempColor == 0) {
				light_img.setBackgroundColor(0xFFFF9920);
			}else {
				light_img.setBackgroundColor(RemoteManage.getInstance().ctrlInfo2.tempColor);
			}
			bright_text.setText(getString(R.string.brightness_percent, (brightness < 3 ? 3 : brightness) * 100 / 253));
			// setProgress fires onProgressChanged, which writes the same text and moves the
			// bubble.
			seekBarBrightness.setProgress(brightness);
			seekBarTemp.setProgress(temperature);
			seekBarBrightness.setEnabled(true);
			seekBarTemp.setEnabled(true);
			light_img.setImageResource(R.drawable.light_on);
		} else {
			bright_text.setText(getString(R.string.brightness_percent,0));
			seekBarBrightness.setEnabled(false);
			seekBarTemp.setEnabled(false);
			// These zero progresses are only visual. Reopening restores the bars from the
			// preserved brightness and temperature fields.
			seekBarBrightness.setProgress(0);
			seekBarTemp.setProgress(0);
			light_img.setImageResource(R.drawable.light_off);
		}
		// The swatches turn grey and the wheel is told it is off; colorPickListener also ignores
		// clicks in this state.
		if (device_open.isOpen()) {
			rgbView.setOpen(true);
			((ImageView) viewGroup.getChildAt(0)).setImageResource(R.drawable.color1);
			((ImageView) viewGroup.getChildAt(1)).setImageResource(R.drawable.color2);
			((ImageView) viewGroup.getChildAt(2)).setImageResource(R.drawable.color3);
			((ImageView) viewGroup.getChildAt(3)).setImageResource(R.drawable.color4);
			((ImageView) viewGroup.getChildAt(4)).setImageResource(R.drawable.color5);
			((ImageView) viewGroup.getChildAt(5)).setImageResource(R.drawable.color6);
			((ImageView) viewGroup.getChildAt(6)).setImageResource(R.drawable.color7);
			((ImageView) viewGroup.getChildAt(7)).setImageResource(R.drawable.color8);
		} else {
			rgbView.setOpen(false);
			((ImageView) viewGroup.getChildAt(0)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(1)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(2)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(3)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(4)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(5)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(6)).setImageResource(R.drawable.gray_color);
			((ImageView) viewGroup.getChildAt(7)).setImageResource(R.drawable.gray_color);
		}
	}

	private void ctrlColor(int pixel) {
		// Works on the colour's RGB channels only; Color.red, Color.green and Color.blue ignore
		// alpha.
		color = pixel;
		int pr = Color.red(color);
		int pg = Color.green(color);
		int pb = Color.blue(color);

		// A colour equal to the last one sent is logged and dropped, which cuts repeats from the
		// wheel's move events.
		if (pr == r && pg == g && pb == b) {
			Log("same color");
		} else {
			// Byte 0 stays zero, then blue, green and red follow. For example, red 255, green 0,
			// blue 16 gives the array {0, 16, 0, (byte)255}, which XlinkUtils.bytesToInt turns
			// into the command value.
			byte[] bs = new byte[4];
			bs[1] = (byte) (pb);
			bs[2] = (byte) (pg);
			bs[3] = (byte) (pr);
			r = pr;
			g = pg;
			b = pb;
			int i = XlinkUtils.bytesToInt(bs);
			// Colour uses command byte 4 and is sent to both targets, like the other controls.
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 4, i, null);
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 4, i, null);
			// Stored so that deviceUpdateView can restore the lamp icon's background after a
			// redraw.
			RemoteManage.getInstance().ctrlInfo2.setTempColor(pixel);
		}
	}

}
