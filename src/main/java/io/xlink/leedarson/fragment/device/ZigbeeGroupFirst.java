/*
 * Runs a light control screen that sends on/off, brightness, colour temperature and colour
 * commands through CmdManage.RemoteCtrlDevice, using the host activity's device and its getD22()
 * value as the target. onCreate copies that device's open flag into device_open and
 * RemoteManage.ctrlInfo1. findView wires the seekbars, colour wheel and swatches, then calls
 * deviceUpdateView, which redraws everything from device_open. Brightness, temperature, the last
 * sent colour and the colour-move timestamp are fields shared by all callbacks. onCreate must run
 * before findView, because deviceUpdateView reads device_open.
 */
package io.xlink.leedarson.fragment.device;

import android.util.TypedValue;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class ZigbeeGroupFirst extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

	/**
	 * Local open/closed state that every handler checks; it is flipped right after an on/off
	 * command is sent.
	 */
	private Device device_open;
	private ImageView light_img;
	private TextView bright_text;
	private TextView light_b_temp_text;
	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;
	private View light_brightness_layout;
	/**
	 * Window y of the touched seekbar minus 70 dp; the popup is placed relative to it.
	 */
	private float y = 0;
	private RgbView rgbView;

	private View rgb_layout;
	private ViewGroup viewGroup;
	
	/**
	 * Brightness seekbar progress, 0..253; it is sent as progress + 1, so the device gets 1..254.
	 */
	private int brightness = 3;
	/**
	 * Temperature seekbar progress, 0..4500; it is sent and shown with 2000 added, giving
	 * 2000..6500.
	 */
	private int temperature;

	private Room room;
	private Device remote;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getAct casts the host activity, so this fragment only works inside
    	// ControlDeviceActivity.
    	remote = getAct().getDevice();
    	device_open = RemoteManage.getInstance().getRemoteOpenDevice(remote.getD22());
    	// Both copies start from the remote's flag so that the screen and ctrlInfo1 agree before
    	// the first redraw.
    	device_open.getDeviceCtrl().setOpen(remote.isOpen());
    	RemoteManage.getInstance().ctrlInfo1.setOpen(remote.isOpen());

    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zigbee_group_first, container, false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void findView(View view) {
		rgb_layout = view.findViewById(R.id.rgb_layout_1);
		Device device = getAct().getDevice();
		// For device type 66 the colour panel is hidden, while the seekbars and on/off control
		// still work.
		if(device.getType() == 66){
			rgb_layout.setVisibility(View.GONE);
		}
		light_img = (ImageView) view.findViewById(R.id.light_img_1);
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.bright_text_1);
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_1);
		light_brightness_layout = view.findViewById(R.id.light_brightness_layout_1);
		
		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright_1);
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);
		rgbView = (RgbView) view.findViewById(R.id.rgb_view_1);

		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp_1);
		seekBarTemp.setMax(4500);
		seekBarTemp.setOnSeekBarChangeListener(this);
		
		rgb_layout = view.findViewById(R.id.rgb_layout_1);
		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout_1);

		// deviceUpdateView runs before the swatch listeners are attached and needs at least eight
		// ImageView children in viewGroup.
		deviceUpdateView();
		for(int i=0; i < viewGroup.getChildCount(); i++){
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}
		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				light_img.setBackgroundColor(color);
				// The final chosen colour is always sent; only moves are held to one per 600 ms.
				time = System.currentTimeMillis();
				ctrlColor(color);
			}
			@Override
			public void onMoveColor(int color) {
				light_img.setBackgroundColor(color);
				// For example, with the last send at 0 ms, moves at 300 and 700 ms send only at
				// 700.
				if(System.currentTimeMillis() - time > 600) {
					time = System.currentTimeMillis();
					ctrlColor(color);
				}
			}
		});
	}

	@Override
	protected void initData() {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		light_brightness_layout.setVisibility(View.VISIBLE);
		int[] location = new int[2];   
		seekBar.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		// The popup is placed above the seekbar, offset by
		// applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70), its own height and 20 more pixels.
		y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
		light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);

		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		// Screen width minus seekbar width; half of it is taken as the left inset.
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int ss = getMarginLeftRight(seekBar);

		if(seekBar.getId() == R.id.light_bright_1){
			light_b_temp_text.setText(String.valueOf(brightness + 1));
			// For example, with a 1080 px screen, a 1000 px seekbar and a 100 px popup: inset 40,
			// ss 900, so progress 126 of 253 gives x = 40 + 126*900/253 = 488.
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
		}else{
			light_b_temp_text.setText(String.valueOf(temperature + 2000));
			light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
		}
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// While closed, only the label is reset and the stored values are left alone, so progress
		// set to 0 by deviceUpdateView does not wipe brightness or temperature.
		if(!device_open.isOpen()){
			bright_text.setText(getString(R.string.brightness_percent, 0));
		}else{
			DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
			int marginLeftRight = dis.widthPixels - seekBar.getWidth();
			int ss = getMarginLeftRight(seekBar);

			if(seekBar.getId() == R.id.light_bright_1){
				brightness = progress;
				// The percentage never drops below 3/253: progress 0 shows 1%, 126 shows 49% and
				// 253 shows 100%.
				bright_text.setText(getString(R.string.brightness_percent, ((brightness >= 3 ? brightness : 3)*100/253)));
				light_b_temp_text.setText(String.valueOf(brightness + 1));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
			}else{
				temperature = progress;
				light_b_temp_text.setText(String.valueOf(progress + 2000));
				light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
			}
		}
	}
	
	/**
	 * The screen width cancels out, so this returns seekbar width minus popup width, the distance
	 * the popup can travel along the track.
	 */
	private int getMarginLeftRight(View view){
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - view.getWidth();
		return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Commands go out only on release, so dragging sends nothing.
		light_brightness_layout.setVisibility(View.INVISIBLE);
		switch (seekBar.getId()) {
		case R.id.light_bright_1:
			brightness = seekBar.getProgress();
			// Command byte 2 carries brightness 1..254.
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 2, brightness+1, null);
			break;
		case R.id.light_temp_1:
			temperature = seekBar.getProgress();
			// Command byte 3 carries temperature 2000..6500.
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 3, temperature+2000, null);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_img_1:
			// Sends byte 0 to switch off or 1 to switch on, then sets the local flag to match and
			// redraws.
			if(device_open.isOpen()){
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 0, 0, null);
				device_open.getDeviceCtrl().setOpen(false);
			}else{
				CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 1, 0, null);
				device_open.getDeviceCtrl().setOpen(true);
			}
			deviceUpdateView();
			break;
		}
	}

	@Override
	public boolean back() {
		// The host activity is finished before the base handling runs.
		getActivity().finish();
		return super.back();
	}
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if(device_open.isOpen()){
			// A tempColor of 0 means no colour has been stored yet, so a fixed default colour is
			// shown instead.
			if(RemoteManage.getInstance().ctrlInfo1.tempColor == 0){
				light_img.setBackgroundColor(0xffff9920);
			}else{
				light_img.setBackgroundColor(RemoteManage.getInstance().ctrlInfo1.tempColor);
			}
			bright_text.setText(getString(R.string.brightness_percent, ((brightness < 3 ? 3 : brightness)*100 / 253)));
			// setProgress fires onProgressChanged, which writes the same value back into
			// brightness and temperature.
			seekBarBrightness.setProgress(brightness);
			seekBarTemp.setProgress(temperature);
			seekBarBrightness.setEnabled(true);
			seekBarTemp.setEnabled(true);
			light_img.setImageResource(R.drawable.light_on);
		}else{
			bright_text.setText(getString(R.string.brightness_percent, 0));
			seekBarBrightness.setEnabled(false);
			seekBarTemp.setEnabled(false);
			// Zero progress while closed keeps the stored values, so reopening restores the
			// earlier brightness and temperature.
			seekBarBrightness.setProgress(0);
			seekBarTemp.setProgress(0);
			light_img.setImageResource(R.drawable.light_off);
		}
		
		// Swatches show their colour images when on and gray when off; the swatch click listener
		// also ignores taps while off.
		if(device_open.isOpen()){
			rgbView.setOpen(true);

			((ImageView)viewGroup.getChildAt(0)).setImageResource(R.drawable.color1);
			((ImageView)viewGroup.getChildAt(1)).setImageResource(R.drawable.color2);
			((ImageView)viewGroup.getChildAt(2)).setImageResource(R.drawable.color3);
			((ImageView)viewGroup.getChildAt(3)).setImageResource(R.drawable.color4);
			((ImageView)viewGroup.getChildAt(4)).setImageResource(R.drawable.color5);
			((ImageView)viewGroup.getChildAt(5)).setImageResource(R.drawable.color6);
			((ImageView)viewGroup.getChildAt(6)).setImageResource(R.drawable.color7);
			((ImageView)viewGroup.getChildAt(7)).setImageResource(R.drawable.color8);
		}else{
			rgbView.setOpen(false);

			((ImageView)viewGroup.getChildAt(0)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(1)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(2)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(3)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(4)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(5)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(6)).setImageResource(R.drawable.gray_color);
			((ImageView)viewGroup.getChildAt(7)).setImageResource(R.drawable.gray_color);
		}
	}
	/**
	 * Last colour passed to ctrlColor.
	 */
	int color ;
	
	/**
	 * Components of the last colour sent. They start at 0, so a colour whose red, green and blue
	 * are all 0 is skipped until some other colour has been sent.
	 */
	int lastRed;
	int lastGreen;
	int lastBlue;

	private View.OnClickListener colorPickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(device_open.isOpen()) {
				// Each swatch's drawable must be a BitmapDrawable at least 11 px square, because
				// the colour is sampled at pixel (10,10).
				BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) view).getDrawable();
				Bitmap bitmap = bitmapDrawable.getBitmap();
				int pixel = bitmap.getPixel(10, 10);
				light_img.setBackgroundColor(pixel);
				light_img.setBackgroundColor(pixel);
				ctrlColor(pixel);
			}
		}
	};

	private void ctrlColor(int pixel){
		color = pixel;
		
		int pr = Color.red(pixel);
		int pg = Color.green(pixel);
		int pb = Color.blue(pixel);
		// Only red, green and blue are compared, so colours that differ only in alpha count as the
		// same and are not resent.
		if(pr == lastRed && pg == lastGreen && pb == lastBlue){
			Log("same color");
		}else{
			// colour bytes are sent in blue, green, red order
			byte[] bs = new byte[4];
			bs[0] = 0;
			bs[1] = (byte) pb;
			bs[2] = (byte) pg;
			bs[3] = (byte) pr;
			lastRed = pr;
			lastGreen = pg;
			lastBlue = pb;
			// The packed value goes out as command byte 4, and the full pixel is stored in
			// ctrlInfo1.tempColor so deviceUpdateView can show it later.
			int colorValue = XlinkUtils.bytesToInt(bs);
			CmdManage.getInstance().RemoteCtrlDevice(remote.getD22(), (byte) 4, colorValue, null);
			RemoteManage.getInstance().ctrlInfo1.setTempColor(pixel);
		}
	}

	/**
	 * Time in milliseconds of the last colour sent from the wheel; it starts at 0, so the first
	 * move always sends.
	 */
	long time;
	private ControlDeviceActivity getAct(){
		return (ControlDeviceActivity)getActivity();
	}
}
