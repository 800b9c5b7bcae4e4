/*
 * Lets a scene editor view and set one light's state: power, brightness, colour temperature and,
 * for type 4 devices, an RGB colour from a picker or eight preset swatches. setDevieUi draws the
 * controls from slaveDevice's control info and is what initData calls, while setDevieUi2 draws the
 * same controls from device's own fields after the icon tap toggles power. User changes leave
 * through ctrlDevice with code 2 for brightness, 3 for temperature and 4 for colour. Both draw
 * methods use views assigned in findView, and the fields r, g, b and time carry state between
 * colour events.
 */
package io.xlink.leedarson.fragment.scene;

import android.util.TypedValue;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.RgbView;

/**
 * One listener serves both seek bars; each callback tells them apart by view id.
 */
public class NewSceneSmartLightFg extends BaseSceneDeviceFg implements SeekBar.OnSeekBarChangeListener{

    private ImageView light_img;
	private TextView bright_text;
	private TextView light_b_temp_text;
	private SeekBar seekBarBrightness;
	private SeekBar seekBarTemp;
	/**
	 * Set when a drag starts to the bar's top in window coordinates less 70 dp.
	 */
	private float y = 0;
	private RgbView rgbView;
	private View rgb_layout;
	private ViewGroup viewGroup;

	/**
	 * Time in ms of the last colour sent from the RGB picker, shared by its move and release
	 * callbacks.
	 */
	private long time;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_scene_smartlight, container, false);
	}
	
    @Override
    public void setDevieUi() {
    	if(getView()==null){
    		return;
    	}
		if(slaveDevice.getCtrlInfo().isOpen()){
			// The temperature bar holds an offset from D22, so its range is D24 minus D22. For
			// example, D22 2700 and D24 6500 give max 3800, and D20 4000 gives progress 1300. Only
			// an exact zero range falls back to 6500 here.
			seekBarTemp.setMax(slaveDevice.getCtrlInfo().getD24()-slaveDevice.getCtrlInfo().getD22());
			if(seekBarTemp.getMax() == 0){
				seekBarTemp.setMax(6500);
			}
			int light = slaveDevice.getCtrlInfo().getD19();
			// Raw brightness 1..254, the bar's progress plus one, becomes a floored percent, never
			// below 1 while on. For example, 126 gives 49, 253 gives 100, and 2 gives 0, shown as 1.
			int light_r = light*100/253;
			light = light_r<1?1:light_r;
			bright_text.setText(getString(R.string.brightness_percent,light));
			// Progress is raw brightness minus one, so raw 1..254 fills the 0..253 range set in
			// findView.
			seekBarBrightness.setProgress(slaveDevice.getCtrlInfo().getD19() - 1);
			seekBarTemp.setProgress(slaveDevice.getCtrlInfo().getD20()-slaveDevice.getCtrlInfo().getD22());
			seekBarBrightness.setEnabled(true);
			seekBarTemp.setEnabled(true);
			// Type 6 icons come from the mining image set and this branch leaves the background
			// colour unchanged.
			if(device.getType() == 6){
				light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(device.getImage()).getImageId());
			}else{
				// D26 keeps red in its top byte, then green, then blue, and the low byte is not
				// used. For example, 0xFF800000 becomes rgb(255, 128, 0). Zero, and any colour on
				// a device other than type 4, shows the default orange.
				int colords = slaveDevice.getCtrlInfo().getD26();
				if(colords == 0){
					light_img.setBackgroundColor(0xFFFF9920);
				}else{
					if(device.getType() == 4){

						light_img.setBackgroundColor(Color.rgb((colords>>24)&0xff,(colords>>16)&0xff, (colords>>8)&0xff));
					}else{
						light_img.setBackgroundColor(0xFFFF9920);
					}
				}
				light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId());
			}
		}else{
			// Off state: 0 percent, both bars disabled and reset, grey background and the off
			// icon.
			bright_text.setText(getString(R.string.brightness_percent,0));
			seekBarBrightness.setEnabled(false);
			seekBarTemp.setEnabled(false);
			seekBarBrightness.setProgress(0);
			seekBarTemp.setProgress(0);
			light_img.setBackgroundColor(0xFFECECEC);
			light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId_off());
			if(device.getType() == 6){
				light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(device.getImage()).getImageId_off());
			}else{
				light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId_off());
			}
		}
		
		// Only types 3 and 4 show the temperature bar.
		if (device.getType()== 4 || device.getType()== 3) {
			seekBarTemp.setVisibility(View.VISIBLE);
		}else{
			seekBarTemp.setVisibility(View.GONE);
		}
		
		// Type 4 shows the RGB picker and swatches, which needs imgs_layout to hold at least eight
		// ImageView children. While the light is off, the picker is locked and every swatch is
		// drawn grey.
		if(device.getType() == 4){
			if(slaveDevice.getCtrlInfo().isOpen()){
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
			rgb_layout.setVisibility(View.VISIBLE);
		}else{
			rgb_layout.setVisibility(View.GONE);
		}
    }

	@Override
	protected void findView(View view) {
		light_img = (ImageView) view.findViewById(R.id.light_img);
		light_img.setOnClickListener(this);
		bright_text = (TextView) view.findViewById(R.id.bright_text);
		light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
		seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
		// Progress 0..253 stands for raw brightness 1..254.
		seekBarBrightness.setMax(253);
		seekBarBrightness.setOnSeekBarChangeListener(this);
		rgbView= (RgbView) view.findViewById(R.id.rgb_view);
		
		seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
		// The first range comes from device's fields, because ctrl info is not drawn until
		// initData. Zero or negative falls back to 6500.
		seekBarTemp.setMax(device.getD24()-device.getD22());
		if(seekBarTemp.getMax()<=0){
			seekBarTemp.setMax(6500);
		}
		seekBarTemp.setOnSeekBarChangeListener(this);

		rgb_layout = view.findViewById(R.id.rgb_layout);
		viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
		// Every child of imgs_layout shares colorPickListener, which reads the colour from the
		// swatch image.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
		}
		// throttle move color commands to one per 600 ms
		rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {

			@Override
			public void onMoveColor(int pixel) {
				// Only moves are throttled; a release is always sent. time starts at 0, so the
				// first event always passes.
				if(System.currentTimeMillis()-time>600){
					light_img.setBackgroundColor(pixel);
					time = System.currentTimeMillis();
					ctrlColor(pixel);
				}
			}

			@Override
			public void onColorChanged(int color) {
				// A release also resets time, so a move that arrives within 600 ms after it is
				// dropped.
				light_img.setBackgroundColor(color);
				time = System.currentTimeMillis();
				ctrlColor(color);
			}
		});
	}
	
	@Override
	protected void initData() {
		// Has to run before setDevieUi, which reads slaveDevice.getCtrlInfo().
		slaveDevice.copyCtrlInfo();
		setDevieUi();
	}
	
	/**
	 * Last colour sent. These start at 0, so picking pure black before any other colour counts as
	 * a repeat and sends nothing.
	 */
	int r,g,b;

    /**
     * Only type 4 devices send colour. A colour equal to the last one sent is logged and skipped.
     */
    private void ctrlColor(int pixel) {
        if(device.getType() == 4){
            int pr = Color.red(pixel);
            int pg = Color.green(pixel);
            int pb = Color.blue(pixel);
            if(pr==r&&pg==g&&pb==b){
                Log("same color");
            }else{
                // color bytes in B, G, R order after a leading zero byte
                byte[] temp = new byte[4];
                temp[1] = (byte) pb;
                temp[2] = (byte) pg;
                temp[3] = (byte) pr;

                // Remembered before sending, so the next identical pick is skipped whatever
                // ctrlDevice does.
                r = pr;
                g = pg;
                b = pb;

                // The four bytes are packed by XlinkUtils.bytesToInt and sent with code 4, while
                // setTempColor keeps the original ARGB pixel.
                int tempInt = XlinkUtils.bytesToInt(temp);
                slaveDevice.getCtrlInfo().setTempColor(pixel);
                ctrlDevice(4, tempInt);
            }

        }
    }
   /**
    * Reads the pixel at (10, 10) of the swatch bitmap, so each swatch drawable has to be a
    * BitmapDrawable at least 11 pixels square. Taps do nothing while the device is off.
    */
   private View.OnClickListener colorPickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(device.isOpen()){
                ImageView imageView = (ImageView) v;
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                int pixel = bitmap.getPixel(10, 10);
				light_img.setBackgroundColor(pixel);
				ctrlColor(pixel);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.light_img:
			// Sends 0 to turn off an open light and 1 to turn it on. The local open flag is
			// flipped at once without waiting for a reply, then the controls are redrawn from
			// device.
			if(device.isOpen()){
				CmdManage.getInstance().ctrlDevice(device, 0,0);
			}else{
				CmdManage.getInstance().ctrlDevice(device, 1,0);
			}
			device.getDeviceCtrl().setOpen(!device.getDeviceCtrl().isOpen());
			setDevieUi2();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Follows the same rules as setDevieUi, but reads device's own D19, D20, D22, D24 and D26
	 * instead of slaveDevice's control info.
	 */
	public void setDevieUi2() {
    	if(getView()==null){
    		return;
    	}
		if(device.getDeviceCtrl().isOpen()){
			seekBarTemp.setMax(device.getD24()-device.getD22());
			if(seekBarTemp.getMax() == 0){
				seekBarTemp.setMax(6500);
			}
			int light = device.getD19();
			int light_r = light*100/253;
			light = light_r<1?1:light_r;
			bright_text.setText(getString(R.string.brightness_percent,light));
			seekBarBrightness.setProgress(device.getD19() - 1);
			seekBarTemp.setProgress(device.getD20()-device.getD22());
			seekBarBrightness.setEnabled(true);
			seekBarTemp.setEnabled(true);
			light_img.setImageResource(R.drawable.light_on);
			if(device.getType() == 6){
				light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(device.getImage()).getImageId());
			}else{
				int colords = device.getD26();
				if(colords == 0){
					light_img.setBackgroundColor(0xFFFF9920);
				}else{
					if(device.getType() == 4){
						light_img.setBackgroundColor(Color.rgb((colords>>24)&0xff,(colords>>16)&0xff, (colords>>8)&0xff));
					}else{
						light_img.setBackgroundColor(0xFFFF9920);
					}
				}
				light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId());
			}
		}else{
			bright_text.setText(getString(R.string.brightness_percent,0));
			seekBarBrightness.setEnabled(false);
			seekBarTemp.setEnabled(false);
			seekBarBrightness.setProgress(0);
			seekBarTemp.setProgress(0);
			light_img.setBackgroundColor(0xFFECECEC);
			light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId_off());
			if(device.getType() == 6){
				light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(device.getImage()).getImageId_off());
			}else{
				light_img.setImageResource(IconManage.getInstance().getPowerImageByName(device.getImage()).getImageId_off());
			}
		}


		if (device.getType()== 4 || device.getType()== 3) {
			seekBarTemp.setVisibility(View.VISIBLE);
		}else{
			seekBarTemp.setVisibility(View.GONE);
		}
		if(device.getType() == 4){

			if(device.isOpen()){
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
			rgb_layout.setVisibility(View.VISIBLE);
		}else{
			rgb_layout.setVisibility(View.GONE);
		}
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			if(seekBar.getId() == R.id.light_bright){
				// Brightness shows the raw value, progress plus one. Temperature shows the
				// absolute value, progress plus D22. Exceptions are swallowed so a display problem
				// cannot break the drag.
				light_b_temp_text.setText(String.valueOf(progress+1));
			}else{
				if(seekBarTemp.getMax()<=0){
					seekBarTemp.setMax(6500);
				}
				light_b_temp_text.setText(String.valueOf(progress+device.getD22()));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		try {
			int[] location = new int[2];
			seekBar.getLocationInWindow(location);
			// Records the bar's position, then shows the current value by the same rules as
			// onProgressChanged.
			y = location[1]-XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
			if(seekBar.getId() == R.id.light_bright){
				light_b_temp_text.setText(String.valueOf(seekBar.getProgress()+1));
			}else{
				if(seekBarTemp.getMax()<=0){
					seekBarTemp.setMax(6500);
				}
				light_b_temp_text.setText(String.valueOf(seekBar.getProgress()+device.getD22()));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.light_bright:
			// Sends raw brightness 1..254. The percent here is taken from progress, not raw:
			// progress 253 gives 100, and progress 0 gives 0, which is shown as 1.
			ctrlDevice(2, seekBar.getProgress()+1);
			int light = seekBar.getProgress()*100/253;
			light = light>=1?light:1;
			bright_text.setText(getString(R.string.brightness_percent,light));
			break;
		case R.id.light_temp:
			// Sends the absolute temperature. For example, D22 2700 and progress 1300 send 4000,
			// while setTempTemperature stores only the offset 1300.
			ctrlDevice(3, seekBar.getProgress()+device.getD22());
			device.setTempTemperature(seekBar.getProgress());
			break;


		default:
			break;
		}
	}

}
