/*
 * Drives a light's control screen: an on/off image, a brightness bar, a colour-temperature bar, an
 * RGB picker with preset swatches and, for type 6 devices, voltage, current and power readouts.
 * findView wires the views and then calls deviceUpdateView. deviceUpdateView reads the Device held
 * by ControlDeviceActivity and sets bar ranges, progress, colours and visibility from the device
 * type and open state. User input goes out as commands: bar releases and colour picks call the
 * activity's ctrlDevice with codes 2, 3 and 4, and the image click goes through CmdManage. Colour
 * sends from the picker and from the swatches share lastRed, lastGreen and lastBlue, so a colour
 * equal to the last one sent is not sent again.
 */
package io.xlink.leedarson.fragment.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.RgbView;

/**
 * The fragment itself handles the light-image click and both seek bars; the swatches and the
 * RgbView use their own listeners, set in findView.
 */
public class NewSmartLightFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBarBrightness;
    private SeekBar seekBarTemp;
    private ViewGroup viewGroup;
    private ImageView light_img;
    private TextView bright_text;
    private TextView light_b_temp_text;
    private TextView electric_text;
    private TextView voltage_value;
    private TextView current_value;
    private TextView power_value;
    private RgbView rgbView;
    private View rgb_layout;
    private View voltage_layout;

    /**
     * Set in onStartTrackingTouch to the bar's top in window coordinates minus 70 dp.
     */
    private float touchY = 0;

    /**
     * Last RGB sent by ctrlColor or ctrlColor2. These start at 0, so a first send of pure black
     * counts as a repeat and is skipped.
     */
    int lastRed,lastGreen,lastBlue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        View view = inflater.inflate(R.layout.new_smart_light_layout, container, false);
        return view;
    }

    /**
     * Every field is assigned before deviceUpdateView runs at the end of this block, because that
     * method touches the bars, texts, image, RgbView, swatch group and readout views.
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected void findView(View view) {
	    light_img = (ImageView) view.findViewById(R.id.light_img);
        light_img.setOnClickListener(this);
        
        bright_text = (TextView) view.findViewById(R.id.bright_text);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text);
        
        seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
        // Progress runs from 0 to 253 and is sent as progress + 1, so the device receives
        // brightness 1 to 254.
        seekBarBrightness.setMax(253);
        seekBarBrightness.setOnSeekBarChangeListener(this);
        
        rgbView = (RgbView) view.findViewById(R.id.rgb_view);

        seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp);
        // The temperature bar measures an offset from D22, with D24 as the top. For example, D22
        // 2700 and D24 6500 give a max of 3800, and progress 1000 means 3700. An empty or inverted
        // range falls back to 6500.
        seekBarTemp.setMax(getAct().getDevice().getD24()-getAct().getDevice().getD22());
        if(seekBarTemp.getMax()<=0){
        	seekBarTemp.setMax(6500);
        }
        seekBarTemp.setOnSeekBarChangeListener(this);
        rgb_layout = view.findViewById(R.id.rgb_layout);
        viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout);
        electric_text = (TextView) view.findViewById(R.id.electric_text);
        voltage_layout = view.findViewById(R.id.voltage_layout);
        voltage_value = (TextView) view.findViewById(R.id.voltage_value);
        current_value = (TextView) view.findViewById(R.id.current_value);
        power_value = (TextView) view.findViewById(R.id.power_value);
        deviceUpdateView();
        // The listener casts each child to an ImageView with a BitmapDrawable, so every child of
        // imgs_layout must be one.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setOnClickListener(colorPickListener);
        }
        
        rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {
			
			@Override
			public void onColorChanged(int pixel) {
				// The final chosen color is always sent; only moves are held to one per 600 ms.
				light_img.setBackgroundColor(pixel);
				time=System.currentTimeMillis();
				ctrlColor(pixel);
			}

			@Override
			public void onMoveColor(int pixel) {
				// A move within 600 ms of the last send is dropped entirely, so the image does not
				// change either.
				if(System.currentTimeMillis()-time>600){
            		light_img.setBackgroundColor(pixel);
                	time=System.currentTimeMillis();
                	ctrlColor(pixel);
            	}

			}
		});

    }
    @Override
    protected void initData() {
    }

    /**
     * Time of the last color sent from RgbView, shared by both callbacks. Only moves are held to
     * one per 600 ms; it starts at 0, so the first move always passes.
     */
    private long time;

    /**
     * Only acts while the device is open, which also ignores taps on the grey swatches shown when
     * it is off. The colour is the swatch bitmap's pixel at (10, 10), so the bitmap must be at
     * least 11 by 11. The color1, color4 and color6 swatches send fixed presets through
     * ctrlColor2; the others send the sampled pixel.
     */
    private View.OnClickListener colorPickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getAct().getDevice().isOpen()) {
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                int color = bitmap.getPixel(10, 10);
                    light_img.setBackgroundColor(color);
                    if(v.getId()==R.id.color1){
                    	ctrlColor2(color,1);
                    }else if(v.getId()==R.id.color4){
                    	ctrlColor2(color,2);
                    }else if(v.getId()==R.id.color6){
                    	ctrlColor2(color,3);
                    }else{
                    	ctrlColor(color);
                    }
            }
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        // 70 dp is converted to pixels before it is subtracted.
        touchY = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
        XlinkUtils.getDisplayMetrics(getAct());
        if (seekBar.getId() == R.id.light_bright) {
            // Shows progress + 1, the same value onStopTrackingTouch sends for brightness.
            light_b_temp_text.setText(String.valueOf(seekBar.getProgress() + 1));
        } else {
            // Reapplies the 6500 fallback in case the range was left at or below zero.
            if(seekBarTemp.getMax()<=0){
            	seekBarTemp.setMax(6500);
            }
            // Shows the absolute temperature, D22 plus the bar's offset.
            light_b_temp_text.setText(String.valueOf(seekBar.getProgress() + getAct().getDevice().getD22()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        XlinkUtils.getDisplayMetrics(getAct());
        if (seekBar.getId() == R.id.light_bright) {
            light_b_temp_text.setText(String.valueOf(progress + 1));
        } else {
            if(seekBarTemp.getMax()<=0){
            	seekBarTemp.setMax(6500);
            }
            light_b_temp_text.setText(String.valueOf(getAct().getDevice().getD22()+progress));
        }
    }

    /**
     * Commands go out only on release, so dragging changes the label alone.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.light_bright:
                getAct().ctrlDevice(2, seekBar.getProgress() + 1);
                // The percentage is progress * 100 / 253 with integer division, floored at 1. For
                // example, progress 126 shows 49, 0 shows 1 and 253 shows 100.
                bright_text.setText(getString(R.string.brightness_percent, seekBar.getProgress() * 100 / 253 >= 1 ? seekBar.getProgress() * 100 / 253 : 1));
                break;
            case R.id.light_temp:
                // Sends the absolute temperature but stores the raw bar offset as the temp
                // temperature.
                getAct().ctrlDevice(3, seekBar.getProgress() + getAct().getDevice().getD22());
                getAct().getDevice().setTempTemperature(seekBar.getProgress());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_img:
                Device device = getAct().getDevice();
                if (device.isOpen()) {
                    // Off sends command 0 with 0. On sends command 1 with 0, like every other on
                    // command, so the light comes back at its previous level.
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                // Flips the local open flag right after sending, without waiting for the device,
                // so the redraw below shows the new state at once.
                device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
                deviceUpdateView();
                break;
        }
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (getAct().getDevice().isOpen()) {
        	seekBarTemp.setMax(getAct().getDevice().getD24()-getAct().getDevice().getD22());
        	// Only an exact zero range falls back to 6500 here, while findView and the listeners
        	// also catch negative ranges.
        	if(seekBarTemp.getMax()==0){
        		seekBarTemp.setMax(6500);
        	}
            // getD19() holds the value sent, the bar's progress plus one.
            int progress = getAct().getDevice().getD19();
            // For example, D19 127 gives 127 * 100 / 253 = 50, so 50 %.
            bright_text.setText(getString(R.string.brightness_percent, progress * 100 / 253 < 1 ? 1 : progress * 100 / 253));
            seekBarBrightness.setProgress(progress - 1);
            // Turns the absolute temperature D20 into a bar offset. For example, D20 4000 with D22
            // 2700 gives progress 1300.
            int tempVal = getAct().getDevice().getD20()-getAct().getDevice().getD22();
            seekBarTemp.setProgress(tempVal);
            seekBarBrightness.setEnabled(true);
            seekBarTemp.setEnabled(true);
            if (getAct().getDevice().getType() == 6) {
                light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(getAct().getDevice().getImage()).getImageId());
            } else {
                // D26 holds red in bits 24 to 31, green in bits 16 to 23 and blue in bits 8 to 15.
                // For example, 0xFF800000 becomes rgb(255, 128, 0). Only type 4 uses it; other
                // types, and a D26 of 0, get the fixed default colour.
                int color = getAct().getDevice().getDeviceCtrl().getD26();
                if(color==0) {
                    light_img.setBackgroundColor(-26336);
                }else {
                	if(getAct().getDevice().getType()==4){
	                    light_img.setBackgroundColor(Color.rgb((color >> 24) & 0xff,(color >> 16) & 0xff, (color >> 8) & 0xff));
                	}else{
                		 light_img.setBackgroundColor(-26336);
                	}
                }
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(getAct().getDevice().getImage()).getImageId());
            }
        } else {
            bright_text.setText(getString(R.string.brightness_percent, 0));
            seekBarBrightness.setEnabled(false);
            seekBarTemp.setEnabled(false);
            seekBarBrightness.setProgress(0);
            seekBarTemp.setProgress(0);
            light_img.setBackgroundColor(15527148);
            if (getAct().getDevice().getType() == 6) {
                light_img.setImageResource(IconManage.getInstance().getPowerMiningImageByName(getAct().getDevice().getImage()).getImageId_off());
            } else {
                light_img.setImageResource(IconManage.getInstance().getPowerImageByName(getAct().getDevice().getImage()).getImageId_off());
            }
        }
        // Only types 3 and 4 show the temperature bar.
        if (getAct().getDevice().getType() == 3 || getAct().getDevice().getType() == 4) {
            seekBarTemp.setVisibility(View.VISIBLE);
        } else {
            seekBarTemp.setVisibility(View.GONE);
        }
        // Type 4 needs at least eight ImageView children in imgs_layout. They show the colour
        // drawables while the device is open and gray_color while it is closed, and the RgbView is
        // switched to match.
        if(getAct().getDevice().getType() == 4) {
        	if(getAct().getDevice().isOpen()) {
	        	rgbView.setOpen(true);
	            ((ImageView) viewGroup.getChildAt(0)).setImageResource(R.drawable.color1);
	            ((ImageView) viewGroup.getChildAt(1)).setImageResource(R.drawable.color2);
	            ((ImageView) viewGroup.getChildAt(2)).setImageResource(R.drawable.color3);
	            ((ImageView) viewGroup.getChildAt(3)).setImageResource(R.drawable.color4);
	            ((ImageView) viewGroup.getChildAt(4)).setImageResource(R.drawable.color5);
	            ((ImageView) viewGroup.getChildAt(5)).setImageResource(R.drawable.color6);
	            ((ImageView) viewGroup.getChildAt(6)).setImageResource(R.drawable.color7);
	            ((ImageView) viewGroup.getChildAt(7)).setImageResource(R.drawable.color8);
        	}else {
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
        	
            rgb_layout.setVisibility(View.VISIBLE);	
        }else{
        	rgb_layout.setVisibility(View.GONE);	
        }
        // Type 6 reuses D20, D22 and D24 as volts, milliamps and watts. For example, D22 1500
        // shows "1.5A".
        if (getAct().getDevice().getType() == 6) {
            electric_text.setVisibility(View.VISIBLE);
            voltage_layout.setVisibility(View.VISIBLE);
            voltage_value.setText(getAct().getDevice().getD20() + "V");
            current_value.setText(getAct().getDevice().getD22() / 1000f + "A");
            power_value.setText(getAct().getDevice().getD24() + "W");
        } else {
            electric_text.setVisibility(View.GONE);
            voltage_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Only type 4 devices get colour commands.
     */
    private void ctrlColor(int pixel) {
        if (getAct().getDevice().getType() == 4) {
            int pr = Color.red(pixel);//红色
            int pg = Color.green(pixel);//绿色
            int pb = Color.blue(pixel);//蓝色
            // Skips a colour equal to the last one sent, for example when onColorChanged reports
            // the pixel the last move already sent.
            if(pr==lastRed && pg==lastGreen && pb==lastBlue) {
            	Log("same color");
            }else {
            	// Byte 0 stays 0. Bytes 1 to 3 carry blue, green and red, and
            	// XlinkUtils.bytesToInt packs them into the value sent with command 4.
            	byte[] bs=new byte[4];
            	bs[1]=(byte)pb;
            	bs[2]=(byte)pg;
            	bs[3]=(byte)pr;
            	lastRed = pr;
            	lastGreen = pg;
            	lastBlue = pb;
	            int i = XlinkUtils.bytesToInt(bs);
	            // The full ARGB pixel is stored, not the packed value.
	            getAct().getDevice().getDeviceCtrl().setTempColor(pixel);
	            getAct().ctrlDevice(4, i);
            }
        }
    }
    
    /**
     * The index picks a fixed colour: 1 is red, 2 is blue and 3 is green. Any other index leaves
     * 0, 0, 0. The preset is sent, but the sampled swatch pixel is what gets stored as the temp
     * colour.
     */
    private void ctrlColor2(int pixel ,int color) {
        if (getAct().getDevice().getType() == 4) {
        	int pr = 0;//红色
            int pg = 0;//绿色
            int pb = 0;//蓝色
            if(color==1) {
            	pr = 255;//红色
                pg = 0;//绿色
                pb = 0;//蓝色
            }else if(color==2) {
            	pr = 0;//红色
                pg = 0;//绿色
                pb = 255;//蓝色
            }else if(color==3) {
            	pr = 0;//红色
                pg = 255;//绿色
                pb = 0;//蓝色
            }
            if(pr==lastRed && pg==lastGreen && pb==lastBlue) {
            	Log("same color");
            }else {
            	byte[] bs=new byte[4];
            	bs[1]=(byte)pb;
            	bs[2]=(byte)pg;
            	bs[3]=(byte)pr;
            	lastRed = pr;
            	lastGreen = pg;
            	lastBlue = pb;
	            int i = XlinkUtils.bytesToInt(bs);
	            getAct().getDevice().getDeviceCtrl().setTempColor(pixel);
	            getAct().ctrlDevice(4, i);
            }
        }
    }
}
