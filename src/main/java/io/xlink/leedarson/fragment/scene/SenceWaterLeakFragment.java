/*
 * Edits a water-leak sensor's trigger for a scene: a leak or no-leak state kept in minValue, plus
 * a temperature threshold with a less-than or greater-than choice. The slider runs 0 to 550 and
 * maps to a value of -100 to 450, in tenths of a degree Celsius. It is shown in Celsius or
 * Fahrenheit depending on bit 1 of device.getD24(). setDevieUi loads the state from slaveDevice,
 * or uses defaults when setIsCreate(true) was called before initData. doneClick writes the
 * inherited bounds and then lets the base class finish.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.utils.XlinkUtils;

public class SenceWaterLeakFragment extends BaseSceneSensorFg {
	private ImageView Leak_image;
	private ImageView Unleak_image;
	private TextView leak_text;
	private TextView unleak_text;
	private View waterleak_leak;
	private View waterleak_unleak;
	private View waterleak_condition_less;
	private View waterleak_condition_greater;
	private TextView tv_max;
	private TextView tv_min;
	private TextView scene_waterleak_temp_count;
	private CheckBox waterleak_temp_checkbox;
	private SeekBar waterleak_temp_seekbar;
	private String symbolStr;
	/**
	 * Threshold in tenths of a degree Celsius, from -100 to 450; the slider listener keeps it
	 * equal to progress - 100.
	 */
	private int value;
	/**
	 * When true, setDevieUi starts from leak selected instead of reading the slave device's stored
	 * state.
	 */
	private boolean isCreate;
	/**
	 * True for greater-than and false for less-than; it decides how doneClick fills the
	 * temperature bounds.
	 */
	private boolean isTempGreater;

	@Override
	protected void findView(View view) {

		waterleak_temp_checkbox = (CheckBox) view
				.findViewById(R.id.waterleak_temp_checkbox);
		waterleak_temp_checkbox.setOnCheckedChangeListener(checkedChangeListener);

		waterleak_leak = view.findViewById(R.id.waterleak_leak);
		waterleak_leak.setOnClickListener(this);
		waterleak_unleak = view.findViewById(R.id.waterleak_unleak);
		waterleak_unleak.setOnClickListener(this);
		Leak_image = (ImageView) view.findViewById(R.id.Leak_image);
		Unleak_image = (ImageView) view.findViewById(R.id.Unleak_image);
		leak_text = (TextView) view.findViewById(R.id.leak_text);
		unleak_text = (TextView) view.findViewById(R.id.unleak_text);

		tv_min = (TextView) view.findViewById(R.id.tv_min);
		tv_max = (TextView) view.findViewById(R.id.tv_max);

		waterleak_condition_less = view
				.findViewById(R.id.waterleak_condition_less);
		waterleak_condition_greater = view
				.findViewById(R.id.waterleak_condition_greater);

		waterleak_condition_less.setOnClickListener(this);
		waterleak_condition_greater.setOnClickListener(this);

		scene_waterleak_temp_count = (TextView) view
				.findViewById(R.id.scene_waterleak_temp_count);

		waterleak_temp_seekbar = (SeekBar) view
				.findViewById(R.id.waterleak_temp_seekbar);
		// The 550 steps cover -10.0 to 45.0 degrees Celsius in tenths once 100 is subtracted.
		waterleak_temp_seekbar.setMax(550);
		waterleak_temp_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Runs for setProgress as well as for drags, so value follows the bar. In
						// Fahrenheit mode, progress 350 gives a value of 250, which is 25.0
						// Celsius and is shown as 77.0.
						value = seekBar.getProgress() - 100;
						double tem;
						if (((device.getD24() >> 1) & 1) == 1) {// /是否为华氏度
							tem = (float) (value / 10.0) * 1.8 + 32.0;
							symbolStr = "℉";
							// The fixed labels are the bar's two ends, -10 and 45 Celsius,
							// converted.
							tv_min.setText("14" + symbolStr);
							tv_max.setText("113" + symbolStr);
						} else {
							tem = (value / 10.0);
							symbolStr = "℃";
							tv_min.setText("-10" + symbolStr);
							tv_max.setText("45" + symbolStr);
						}
						scene_waterleak_temp_count.setText(XlinkUtils
								.getDecimalFormatString("0.0", tem)
								+ symbolStr);
					}

				});
	}

	@Override
	protected void initData() {
		setDevieUi();
	}

	public void setIsCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sence_water_leak, container,
				false);
	}

	@Override
	public void setDevieUi() {
		if (isCreate) {
			// A new condition defaults to leak, stored as 1.
			minValue = 0x01;
			Leak_image.setVisibility(View.VISIBLE);
			Unleak_image.setVisibility(View.INVISIBLE);
			leak_text.setSelected(true);
			unleak_text.setSelected(false);
		} else {
			if (slaveDevice.getMinValue() == 0x00) {
				Leak_image.setVisibility(View.INVISIBLE);
				Unleak_image.setVisibility(View.VISIBLE);
				leak_text.setSelected(false);
				unleak_text.setSelected(true);
			} else {
				Leak_image.setVisibility(View.VISIBLE);
				Unleak_image.setVisibility(View.INVISIBLE);
				leak_text.setSelected(true);
				unleak_text.setSelected(false);
			}
		}
		// stored temperatures are 16-bit unsigned; large values are negative. A lower bound of 0
		// marks "less than", unless the upper bound is the 6100 that "greater than" writes.
		if (slaveDevice.getMinValueH() == 0x00 && slaveDevice.getMaxValueH() != 6100) {
			// Stored 65336 becomes -200 after subtracting 65536, and dividing by 10 gives a value
			// of -20, which is -2.0 degrees.
			if (maxValueH > 64535) {
				value = ((maxValueH - 65536) / 10);
			} else {
				value = (maxValueH / 10);
			}
			isTempGreater = false;
		} else {
			// Otherwise the lower bound is read, with the same sign handling.
			if (minValueH > 64535) {
				value = ((minValueH - 65536) / 10);
			} else {
				value = ((minValueH) / 10);
			}
			isTempGreater = true;
		}

		if (isCreate) {
			// When creating, a negative value moves one more degree down, so -20 becomes -30.
			if (value < 0) {
				value -= 10;
			}
		}
		// Clamped so that value + 100 stays inside the bar's range of 0 to 550.
		if (value < -100) {
			value = -100;
		} else if (value > 450) {
			value = 450;
		}
		double tem;
		if (((device.getD24() >> 1) & 1) == 1) {// /是否为华氏度
			tem = (float) (value / 10.0) * 1.8 + 32.0;
			symbolStr = "℉";
			tv_min.setText("14" + symbolStr);
			tv_max.setText("113" + symbolStr);
		} else {
			tem = (value / 10.0);
			symbolStr = "℃";
			tv_min.setText("-10" + symbolStr);
			tv_max.setText("45" + symbolStr);
		}
		scene_waterleak_temp_count.setText(XlinkUtils.getDecimalFormatString(
				"0.0", tem) + symbolStr);
		// If the progress changes, this fires the slider listener, which derives value again from
		// the bar and redraws the text.
		waterleak_temp_seekbar.setProgress(value + 100);

		if (isTempGreater) {
			waterleak_condition_less.setSelected(false);
			waterleak_condition_greater.setSelected(true);
		} else {
			waterleak_condition_greater.setSelected(false);
			waterleak_condition_less.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the condition buttons are then redrawn after
		// every click, whichever view was tapped.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.waterleak_leak:

			// 1 marks leak and 0 marks no leak; doneClick copies this into maxValue as well.
			minValue = 0x01;

			Leak_image.setVisibility(View.VISIBLE);
			Unleak_image.setVisibility(View.INVISIBLE);
			leak_text.setSelected(true);
			unleak_text.setSelected(false);
			break;
		case R.id.waterleak_unleak:
			minValue = 0x00;
			Leak_image.setVisibility(View.INVISIBLE);
			Unleak_image.setVisibility(View.VISIBLE);
			leak_text.setSelected(false);
			unleak_text.setSelected(true);

			break;
		case R.id.waterleak_condition_less:
			isTempGreater = false;
			break;
		case R.id.waterleak_condition_greater:
			isTempGreater = true;
			break;
		default:
			break;
		}

		if (isTempGreater) {
			waterleak_condition_less.setSelected(false);
			waterleak_condition_greater.setSelected(true);
		} else {
			waterleak_condition_greater.setSelected(false);
			waterleak_condition_less.setSelected(true);
		}
	}

	@Override
	public void doneClick(View v) {
		// Both leak bounds are set to the chosen state, 0 or 1.
		maxValue = minValue;
		if (isTempGreater) {
			// Stored in hundredths; for example, value 225 is stored as 2250. The upper bound is
			// fixed at 6100, above the slider's 45 degrees.
			minValueH = value * 10;
			maxValueH = 6100;
		} else {
			// Less-than keeps a lower bound of 0, the pattern setDevieUi uses to recognise it.
			minValueH = 0;
			maxValueH = value * 10;
		}
		super.doneClick(v);
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.waterleak_temp_checkbox:
                    // Only this checkbox is registered with the listener, so isOpen2 tracks its
                    // checked state.
                    isOpen2 = isChecked;
                    break;

                default:
                    isOpen2 = false;
                    break;
            }

        }
    };
}
