/*
 * Scene editor panel for a dimmable magic box, with a tap-to-toggle image and a brightness slider
 * that has a floating percentage label. initData copies the slave device's control info, then
 * setDevieUi draws the panel from that copy. Touches go the other way: a tap sends an on/off
 * command through CmdManage, flips the local open flag at once and redraws from the live device.
 * Releasing the slider sends the brightness. While the slider is dragged, the label is placed
 * above the thumb and follows it.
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
import io.xlink.leedarson.activity.ElectricityStatisticsActivity;
import io.xlink.leedarson.fragment.scene.BaseSceneDeviceFg;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

/**
 * 情景的魔盒调光
 * @ClassName: SceneMagicBoxMinFragment
 */
public class SceneMagicBoxMinFragment extends BaseSceneDeviceFg implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView bright_text;
    private ImageView img_magic_box1;
    private SeekBar seekBarBrightness;
    /**
     * Floating label that shows the brightness percent; it is visible only between start and stop
     * of a slider touch.
     */
    private View light_brightness_layout;


	@Override
	protected void findView(View view) {
        light_brightness_layout = view.findViewById(R.id.light_brightness_layout);
        img_magic_box1 = (ImageView) view.findViewById(R.id.img_magic_box1);
        img_magic_box1.setImageResource(device.getShowImage());
        img_magic_box1.setOnClickListener(this);

        bright_text = (TextView) view.findViewById(R.id.bright_text);
        seekBarBrightness = (SeekBar) view.findViewById(R.id.light_bright);
        // The slider runs from 0 to 253, and onStopTrackingTouch sends progress + 1, so the device
        // receives 1 to 254.
        seekBarBrightness.setMax(253);
        seekBarBrightness.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void initData() {
        slaveDevice.copyCtrlInfo();
		setDevieUi();

	}



	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		// Horizontal travel of the label: the slider width minus the label width.
		int ss = getMarginLeftRight(seekBar);
		switch (seekBar.getId()) {
		case R.id.light_bright:
			if (device.isOpen()) {
				if (fromUser) {
					// Integer percent of 253, raised to a minimum of 1; for example progress 126
					// gives 12600 / 253 = 49, and progress 1 gives 0, which is shown as 1.
					int light_brightness_progress = progress * 100 / 253>=1?progress * 100 / 253:1;
					bright_text.setText(getString(R.string.brightness_percent, light_brightness_progress));
				}
			}

			// Centres the label's range under the slider and moves it in proportion to progress;
			// with a 1080 px screen, a 980 px slider and a 100 px label, progress 126 gives 50 +
			// 126 * 880 / 253 = 50 + 438 = 488.
			light_brightness_layout.setX(marginLeftRight/2 + seekBar.getProgress() * ss/ seekBar.getMax());

			break;

		default:
			light_brightness_layout.setX(marginLeftRight/2 + seekBar.getProgress() * ss/ seekBar.getMax());
			break;
		}
	}


	private float y=0;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int[] location = new int[2];
		seekBar.getLocationInWindow(location);

		// Top of the slider in window coordinates minus 70 dp; the label is then raised by its own
		// height plus 20 px more.
		y=location[1]- XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70);

		light_brightness_layout.setY(y - light_brightness_layout.getHeight() - 20);
		light_brightness_layout.setVisibility(View.VISIBLE);
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels - seekBar.getWidth();
		int ss = getMarginLeftRight(seekBar);
		switch (seekBar.getId()) {
		case R.id.light_bright:
			light_brightness_layout.setX(marginLeftRight/2 + seekBar.getProgress() * ss/ seekBar.getMax());
			break;

		default:
			light_brightness_layout.setX(marginLeftRight/2 + seekBar.getProgress() * ss/ seekBar.getMax());
			break;
		}
	}

	private int getMarginLeftRight(View view) {
		DisplayMetrics dis = XlinkUtils.getDisplayMetrics(getActivity());
		int marginLeftRight = dis.widthPixels  - view.getWidth();
		// The two screen-width terms cancel, so this equals the view width minus the label width.
		return dis.widthPixels - marginLeftRight - light_brightness_layout.getWidth();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        light_brightness_layout.setVisibility(View.INVISIBLE);
        switch (seekBar.getId()) {
        case R.id.light_bright:
            // The command is sent only when the finger lifts, not on every progress change.
            CmdManage.getInstance().ctrlDevice(device, 2, seekBar.getProgress()+1);
            break;
        default:
            break;
        }
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_scene_magic_box_layout,
				container, false);
		return view;
	}


	@Override
	public void setDevieUi() {
        // Reads slaveDevice's control info, which initData copies just before the first call.
        if (slaveDevice.getCtrlInfo().isOpen()){
            bright_text.setText(getString(R.string.brightness_percent, slaveDevice.getCtrlInfo().getD19() * 100 / 253 < 1 ? 1 :  slaveDevice.getCtrlInfo().getD19() * 100 / 253));
            // Inverse of the +1 in onStopTrackingTouch, so a stored 127 puts the slider at 126.
            seekBarBrightness.setProgress(slaveDevice.getCtrlInfo().getD19() - 1);
            seekBarBrightness.setEnabled(true);
            img_magic_box1.setImageResource(R.drawable.magic_box_list);
        }else {
            String str = getString(R.string.brightness_percent, 0);
            bright_text.setText(str);
            seekBarBrightness.setEnabled(false);
            seekBarBrightness.setProgress(0);
            img_magic_box1.setImageResource(R.drawable.magic_box_close);
        }



	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_electricity:
				Intent intent = new Intent(getActivity(), ElectricityStatisticsActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_timing:
				break;
			case R.id.img_magic_box1:
				// Command 0 is sent while the device reports open, and command 1 otherwise.
				if (device.isOpen()) {
					CmdManage.getInstance().ctrlDevice(device,
							0, 0);
				} else {
					CmdManage.getInstance().ctrlDevice(device,
							1, 0);
				}
				// The open flag is flipped locally right after sending, without waiting for any
				// reply, so the redraw below shows the new state at once.
				device.getDeviceCtrl().setOpen(!device.isOpen());

				deviceUpdateView();
				break;
			default:
				super.onClick(v);
				break;
		}
	}



	@Override
	public void deviceUpdateView() {
        super.deviceUpdateView();
        // Unlike setDevieUi, this reads the live device rather than the copied control info, and
        // the image comes from device.getShowImage().
        if (device.isOpen()) {
            bright_text.setText(getString(R.string.brightness_percent, device.getD19() * 100 / 253 < 1 ? 1 : device.getD19() * 100 / 253));
            seekBarBrightness.setProgress(device.getD19() - 1);
            seekBarBrightness.setEnabled(true);
        } else {
            String str = getString(R.string.brightness_percent, 0);
            bright_text.setText(str);
            seekBarBrightness.setEnabled(false);
            seekBarBrightness.setProgress(0);
        }
		img_magic_box1.setImageResource(device.getShowImage());
	}

}
