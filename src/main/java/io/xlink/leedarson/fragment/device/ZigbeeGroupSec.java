/*
 * Fragment that drives a remote-linked Zigbee group light through an on/off image, a brightness
 * slider, a temperature slider, a colour wheel and eight preset swatches. Each control sends
 * CmdManage.RemoteCtrlDevice keyed by the remote's getD24() value, with code 0 or 1 for off or on,
 * 2 for brightness, 3 for temperature and 4 for colour. The on/off flag lives in device_open,
 * fetched from RemoteManage in onCreate, and all the sliders, swatches and redraws consult it.
 * deviceUpdateView repaints every widget from that flag, the brightness and temperature fields and
 * the colour kept in ctrlInfo3, so it needs onCreate and findView to have run first.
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
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.RemoteManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.RgbView;

/**
 * Listens to its own light image clicks and to both sliders; one seek-bar callback set serves
 * brightness and temperature, told apart by view id.
 */
public class ZigbeeGroupSec extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ViewGroup viewGroup;
    private ImageView light_img;
    private View rgb_layout;
    private TextView bright_text;
    private TextView light_b_temp_text;
    private SeekBar seekBarBrightness, seekBarTemp;
    private Device remote;
    private float y = 0;
    private View light_brightness_layout;
    private RgbView rgbView;
    /**
     * Brightness slider position, 0..253; it starts at 3, the same floor used for the percentage
     * text, and is kept while the light is off because the off branch of onProgressChanged never
     * writes it.
     */
    private int brightness = 3;
    /**
     * Temperature slider position, 0..4500; the value shown and sent is this plus 2000, so
     * 2000..6500.
     */
    private int temperature;
    /**
     * Time in ms of the last colour sent from the wheel, shared by onColorChanged and the
     * onMoveColor throttle.
     */
    private long time;

    /**
     * On/off state shared with RemoteManage for this remote's D24 value.
     */
    private Device device_open;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remote = getAct().getDevice();
        // Seed the shared open flag and ctrlInfo3 from the remote's own state, so the first redraw
        // matches it.
        device_open = RemoteManage.getInstance().getRemoteOpenDevice(remote.getD24());// 开关状态
        device_open.getDeviceCtrl().setOpen(remote.isOpen());
        RemoteManage.getInstance().ctrlInfo3.setOpen(remote.isOpen());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zigbee_group_sec, container, false);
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
    protected void initData() {
    }

    @Override
    protected void findView(View view) {
        rgb_layout = view.findViewById(R.id.rgb_layout_2);
        Device device = getAct().getDevice();
        // Type 66 devices get no colour section.
        if (device.getType() == 66) {
            rgb_layout.setVisibility(View.GONE);
        }
        light_img = (ImageView) view.findViewById(R.id.light_img_2);
        light_img.setOnClickListener(this);

        bright_text = (TextView) view.findViewById(R.id.bright_text_2);
        light_b_temp_text = (TextView) view.findViewById(R.id.light_b_temp_text_2);
        light_brightness_layout = view.findViewById(R.id.light_brightness_layout_2);

        seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright_2);
        // 0xfd = 253, so the brightness sent as progress + 1 spans 1..254.
        seekBarBrightness.setMax(0xfd);
        seekBarBrightness.setOnSeekBarChangeListener(this);

        rgbView = (RgbView) view.findViewById(R.id.rgb_view_2);// 拾色器

        seekBarTemp = (SeekBar) view.findViewById(R.id.light_temp_2);
        // 0x1194 = 4500 steps above the 2000 offset.
        seekBarTemp.setMax(0x1194);
        seekBarTemp.setOnSeekBarChangeListener(this);

        this.rgb_layout = view.findViewById(R.id.rgb_layout_2);
        viewGroup = (ViewGroup) view.findViewById(R.id.imgs_layout_2);

        // Slider listeners are already set, so the setProgress calls in deviceUpdateView run
        // through onProgressChanged as well.
        deviceUpdateView();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setOnClickListener(colorPickListener);

        }
        rgbView.setOnColorChangedListener(new RgbView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int pixel) {
                light_img.setBackgroundColor(pixel);
                // The final chosen colour is always sent; only moves are held to one per 600 ms.
                time = System.currentTimeMillis();
                ctrlColor(pixel);
            }

            @Override
            public void onMoveColor(int pixel) {
                light_img.setBackgroundColor(pixel);
                // While dragging, at most one colour command per 600 ms.
                if (System.currentTimeMillis() - time > 600) {
                    time = System.currentTimeMillis();
                    ctrlColor(pixel);
                }
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        light_brightness_layout.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        // The popup is lifted 70 dip above the slider's window top, then by its own height plus 20
        // px more.
        y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);
        light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);

        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
        int marginLeftRight = dis.widthPixels - seekBar.getWidth();// 左右边距

        // ss is the slider width minus the popup width, the span the popup's left edge may travel.
        int ss = getMarginLeftRight(seekBar);

        if (seekBar.getId() == R.id.light_bright_2) {
            light_b_temp_text.setText(String.valueOf(brightness + 1));
            // Example: screen 1080, slider 1000, popup 100 gives margin 80 and ss 900; progress
            // 127 of 253 puts X at 40 + 114300 / 253 = 40 + 451 = 491.
            light_brightness_layout.setX(marginLeftRight / 2 + (seekBar.getProgress() * ss / seekBar.getMax()));
        } else {
            light_b_temp_text.setText(String.valueOf(temperature + 2000));
            light_brightness_layout.setX(marginLeftRight / 2 + (seekBar.getProgress() * ss / seekBar.getMax()));
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While off only the 0% text changes, so the stored brightness and temperature are kept.
        if (!device_open.isOpen()) {
            bright_text.setText(getString(R.string.brightness_percent, 0));
        } else {
            DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
            int marginLeftRight = dis.widthPixels - seekBar.getWidth();// 左右边距
            int ss = getMarginLeftRight(seekBar);

            if (seekBar.getId() == R.id.light_bright_2) {
                brightness = (progress);
                bright_text.setText(
                        getString(R.string.brightness_percent, (brightness >= 3 ? brightness : 3) * 100 / 0xfd));
                light_b_temp_text.setText(String.valueOf(brightness + 1));
                light_brightness_layout.setX(marginLeftRight / 2 + (seekBar.getProgress() * ss / seekBar.getMax()));

            } else {
                temperature = progress;
                light_b_temp_text.setText(String.valueOf(progress + 2000));
                light_brightness_layout.setX(marginLeftRight / 2 + (seekBar.getProgress() * ss / seekBar.getMax()));
            }
        }

    }

    private int getMarginLeftRight(View view) {
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
        int marginLeftRight = dis.widthPixels - view.getWidth();// 左右边距

        // Equals view.getWidth() minus the popup width, since the screen width cancels out.
        return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commands go out once on release, not on every drag step.
        light_brightness_layout.setVisibility(View.INVISIBLE);
        switch (seekBar.getId()) {
            case R.id.light_bright_2:// 单独控制 遥控器亮度
                brightness = (seekBar.getProgress());
                // Progress 0..253 is sent as 1..254.
                CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 2, brightness + 1, null);
                break;

            case R.id.light_temp_2:
                temperature = (seekBar.getProgress());
                // Progress 0..4500 is sent as 2000..6500.
                CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 3, temperature + 2000, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_img_2:// 关 0 开 1
                // Sends the opposite of the current state, flips the local flag without waiting
                // for a reply, then repaints.
                if (device_open.isOpen()) {
                    CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 0, 0, null);
                    device_open.getDeviceCtrl().setOpen(false);
                } else {
                    CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 1, 0, null);
                    device_open.getDeviceCtrl().setOpen(true);
                }
                deviceUpdateView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean back() {
        // Closes the hosting activity before the base back handling runs.
        getActivity().finish();
        return super.back();
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (device_open.isOpen()) {
            // A stored colour of 0 means none was saved, so a fixed default colour is shown.
            if (RemoteManage.getInstance().ctrlInfo3.tempColor == 0) {
                light_img.setBackgroundColor(0xFFFF9920);
            } else {
                light_img.setBackgroundColor(RemoteManage.getInstance().ctrlInfo3.tempColor);
            }

            bright_text.setText(
                    getString(R.string.brightness_percent, ((brightness >= 3 ? brightness : 3) * 100 / 0xfd)));// 显示brightness
            seekBarBrightness.setProgress(brightness);
            seekBarTemp.setProgress(temperature);

            seekBarBrightness.setEnabled(true);
            seekBarTemp.setEnabled(true);
            light_img.setImageResource(R.drawable.light_on);
        } else {
            bright_text.setText(getString(R.string.brightness_percent, 0));
            seekBarBrightness.setEnabled(false);
            seekBarTemp.setEnabled(false);
            // Zeroing the sliders here fires onProgressChanged, which only writes 0% while off, so
            // brightness and temperature survive for the next switch-on.
            seekBarBrightness.setProgress(0);
            seekBarTemp.setProgress(0);

            light_img.setImageResource(R.drawable.light_off);
        }
        // Needs viewGroup to hold at least eight ImageView children, or the casts and getChildAt
        // calls fail.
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

    private View.OnClickListener colorPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (device_open.isOpen()) {
                // The swatch colour is read from the pixel at (10, 10) of its bitmap, so each
                // swatch must be a BitmapDrawable at least 11 px square.
                Bitmap bm = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                int color = bm.getPixel(10, 10);
                light_img.setBackgroundColor(color);
                light_img.setBackgroundColor(color);
                ctrlColor(color);
            }
        }
    };

    int color;

    private void ctrlColor(int pixel) {

        color = pixel;
        int pr = Color.red(pixel);// 0-255
        int pg = Color.green(pixel);
        int pb = Color.blue(pixel);
        // A colour whose red, green and blue match the last one sent is dropped, which also stops
        // repeats from throttled moves.
        if (pr == lastRed && pg == lastGreen && pb == lastBlue) {
            Log("same color");
            return;
        } else {
            // Index 0 stays zero; blue, green and red fill indexes 1 to 3 before
            // XlinkUtils.bytesToInt packs them.
            byte[] cs = new byte[4];
            cs[1] = (byte) pb;
            cs[2] = (byte) pg;
            cs[3] = (byte) pr;

            lastRed = pr;
            lastGreen = pg;
            lastBlue = pb;

            int i = XlinkUtils.bytesToInt(cs);
            CmdManage.getInstance().RemoteCtrlDevice(remote.getD24(), (byte) 4, i, null);
            // Saved so deviceUpdateView can show this colour on the light image later.
            RemoteManage.getInstance().ctrlInfo3.setTempColor(pixel);
        }

    }

    int lastRed;
    int lastGreen;
    int lastBlue;

    private ControlDeviceActivity getAct() {
        // The host must be a ControlDeviceActivity, otherwise the cast throws ClassCastException.
        return (ControlDeviceActivity) getActivity();
    }

}
