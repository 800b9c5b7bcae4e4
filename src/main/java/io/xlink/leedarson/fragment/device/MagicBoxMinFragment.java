/*
 * Controls a device's brightness value D19 with a seek bar, plus an image that toggles power. A
 * floating layout follows the thumb while the user drags. Seek bar progress 0..253 stands for
 * device values 1..254, and the new value is sent through the activity's ctrlDevice only when the
 * drag ends. deviceUpdateView pushes the device state back into the label, the bar and the image.
 */
package io.xlink.leedarson.fragment.device;

import android.util.TypedValue;
import android.content.Intent;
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
import io.xlink.leedarson.activity.ElectricityStatisticsActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

public class MagicBoxMinFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    private ImageView img_magic_box1;
    private TextView bright_text;
    private SeekBar seekBarBrightness;
    private View light_brightness_layout;
    /**
     * Top edge computed in onStartTrackingTouch; it is kept as a field but read only there.
     */
    private float y=0;
    protected void findView(View view) {

        light_brightness_layout=view.findViewById(R.id.light_brightness_layout);
        img_magic_box1 = (ImageView) view.findViewById(R.id.img_magic_box1);
        img_magic_box1.setImageResource(getAct().getDevice().getShowImage());
        img_magic_box1.setOnClickListener(this);
        bright_text = (TextView) view.findViewById(R.id.bright_text);
        seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
        // Progress runs 0..253; adding one on release gives device values 1..254.
        seekBarBrightness.setMax(253);
        seekBarBrightness.setOnSeekBarChangeListener(this);
        deviceUpdateView();
    }


    @Override
    protected void initData() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getAct());
        // Screen width minus bar width; half of it serves as the bar's left offset when placing
        // the floating layout.
        int marginLeftRight = dis.widthPixels - seekBar.getWidth();
        int ss = getMarginLeftRight(seekBar);
        switch (seekBar.getId()) {
            case R.id.light_bright:
                if (getAct().getDevice().isOpen()) {
                    if (fromUser) {
                        // Integer percent of the 253 range, floored at 1: progress 2 gives 200/253
                        // = 0, shown as 1, and progress 253 gives 100. The text changes only for
                        // user drags while the device is open.
                        int value = progress * 100
                                / 253 >= 1 ? progress * 100
                                / 253: 1;
                        bright_text.setText(getString(R.string.brightness_percent, value));
                    }
                }
                // X is the left offset plus the progress share of the travel range. For a 720
                // screen, a 600 bar and a 100-wide layout, progress 126 gives 60 + 126*500/253 =
                // 60 + 249 = 309.
                light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
                break;
            default:
                light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int[] location = new int[2];
        seekBar.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        // The bubble is placed above the bar: the bar's window top minus
        // applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70), then a further bubble height plus 20 px.
        y = location[1] - XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f);
        light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20.0f);
        // The layout is visible only during the drag; onStopTrackingTouch hides it again.
        light_brightness_layout.setVisibility(View.VISIBLE);
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getAct());
        int marginLeftRight = dis.widthPixels - seekBar.getWidth();
        int ss = getMarginLeftRight(seekBar);
        switch (seekBar.getId()) {
            case R.id.light_bright:
                light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
                break;
            default:
                light_brightness_layout.setX(marginLeftRight / 2 + seekBar.getProgress() * ss / seekBar.getMax());
        }
    }

    /**
     * Simplifies to bar width minus layout width, the distance the layout's left edge can travel;
     * a 600 bar and a 100 layout give 500.
     */
    private int getMarginLeftRight(View view) {
        DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getAct());
        int marginLeftRight = dis.widthPixels - view.getWidth();
        return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        light_brightness_layout.setVisibility(View.INVISIBLE);
        // Brightness is sent once, when the finger lifts, rather than on every progress step.
        switch (seekBar.getId()) {
            case R.id.light_bright:
                // the device brightness value is one above the seek bar progress
                getAct().ctrlDevice(2, seekBar.getProgress() + 1);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_magic_box_layout, container, false);
        return view;
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_electricity:
                Intent intent = new Intent(getAct(), ElectricityStatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.img_magic_box1:
                // Sends 0 when the device is open and 1 when it is closed, then flips the local
                // flag and redraws without waiting for a device report.
                Device device = getAct().getDevice();
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                device.getDeviceCtrl().setOpen(!device.isOpen());
                deviceUpdateView();
                break;
        }

    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (getAct().getDevice().isOpen()) {
            // When open, the percent is D19*100/253 floored at 1, so D19 254 shows 100 and D19 1
            // shows 1.
            int value = getAct().getDevice().getD19();
            bright_text.setText(getString(R.string.brightness_percent, value * 100 / 253 < 1 ? 1 : value * 100 / 253));
            // Setting progress from code calls onProgressChanged with fromUser false, which moves
            // the layout but leaves the text set just above.
            seekBarBrightness.setProgress(getAct().getDevice().getD19() - 1);
            seekBarBrightness.setEnabled(true);
        } else {
            // When closed, the label reads 0 and the bar is disabled and reset to 0.
            bright_text.setText(getString(R.string.brightness_percent, 0));
            seekBarBrightness.setEnabled(false);
            seekBarBrightness.setProgress(0);
        }
        img_magic_box1.setImageResource(getAct().getDevice().getShowImage());
    }

}
