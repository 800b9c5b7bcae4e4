/*
 * Edits a temperature and/or humidity threshold condition for a sensor in a scene. The sensor type
 * picks the controls: type 59 shows both sliders, each with an enable checkbox; type 54 shows only
 * temperature; other types show only the humidity slider, whose reading is kept in the temperature
 * fields value and isGreater. setDevieUi decodes the stored bounds into a threshold in tenths plus
 * a greater/less flag. The sliders and direction buttons edit those, and doneClick encodes them
 * back into bounds before the base class saves them.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.utils.XlinkUtils;

public class HumitureDeviceFragment extends BaseSceneSensorFg {

	private SeekBar temp_seekbar, humidity_seekbar;
	private TextView scene_temp_count, scene_humidity_count;
	private View condition_less, condition_greater, humidity_condition_less,
			humidity_condition_greater;
	private CheckBox humidity_condition_checkbox, condition_checkbox;
	/**
	 * Threshold in tenths of the displayed unit: 255 is shown as 25.5 and saved as 2550 by
	 * doneClick.
	 */
	private int value;
	private View scene_temp_layout, scene_humidity_layout;
	/**
	 * Direction of each threshold; true selects greater, which doneClick saves as threshold to a
	 * fixed upper limit.
	 */
	private boolean isGreater, isHumidityGreater;
	private int humidityValue;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.condition_checkbox:
				isOpen = isChecked;
				if (!isChecked) {
					// isOpen was just set to isChecked, so this runs whenever the box is
					// unchecked; checking the other box re-enters the listener and sets its flag,
					// so the pair is never both off.
					if (!isOpen) {
						humidity_condition_checkbox.setChecked(true);
					}
				}
				break;
			case R.id.humidity_condition_checkbox:
				isOpen2 = isChecked;
				if (!isChecked) {
					if (!isOpen2) {
						condition_checkbox.setChecked(true);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scene_humiture_layout, container,
				false);
	}

	@Override
	protected void findView(View view) {
		humidity_condition_checkbox = (CheckBox) view
				.findViewById(R.id.humidity_condition_checkbox);
		condition_checkbox = (CheckBox) view.findViewById(R.id.condition_checkbox);
		humidity_condition_checkbox.setOnCheckedChangeListener(checkedChangeListener);
		condition_checkbox.setOnCheckedChangeListener(checkedChangeListener);

		scene_temp_layout = view.findViewById(R.id.scene_temp_layout);
		scene_humidity_layout = view.findViewById(R.id.scene_humidity_layout);

		condition_less = view.findViewById(R.id.condition_less);
		condition_greater = view.findViewById(R.id.condition_greater);

		humidity_condition_less = view.findViewById(R.id.humidity_condition_less);
		humidity_condition_greater = view
				.findViewById(R.id.humidity_condition_greater);
		
		
		scene_temp_count = (TextView) view.findViewById(R.id.scene_temp_count);
		scene_humidity_count = (TextView) view
				.findViewById(R.id.scene_humidity_count);

		temp_seekbar = (SeekBar) view.findViewById(R.id.temp_seekbar);
		// Until setDevieUi runs, these show the fields as they stand, 0℃ and 0% on a fresh
		// fragment.
		scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
				value / 10.) + "℃");
		scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
				humidityValue / 10.) + "%");
		humidity_seekbar = (SeekBar) view.findViewById(R.id.humidity_seekbar);
		// Temperature progress 0 to 800 maps to value -200 to 600, that is -20.0 to 60.0 ℃;
		// humidity progress 0 to 1000 is 0.0 to 100.0 %.
		humidity_seekbar.setMax(1000);
		temp_seekbar.setMax(800);
		condition_less.setOnClickListener(this);
		condition_greater.setOnClickListener(this);
		humidity_condition_less.setOnClickListener(this);
		humidity_condition_greater.setOnClickListener(this);
		temp_seekbar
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
						// temperature progress is offset by 200 so negative values fit
						value = seekBar.getProgress() - 200;
						scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
								(value) / 10.) + "℃");
					}
				});
		humidity_seekbar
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
						humidityValue = seekBar.getProgress();
						// Types other than 59 and 54 show only this slider, so its reading also
						// becomes value, the threshold doneClick saves.
						if (slaveDevice.getType() != 59 && slaveDevice.getType() != 54) {
							value = humidityValue;
						}
						scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
								(humidityValue) / 10.) + "%");
					}
				});
	}

	@Override
	protected void initData() {
		setDevieUi();
	}

	@Override
	public void setDevieUi() {
		// With both conditions off, temperature is turned back on.
		if (!isOpen && !isOpen2) {
			isOpen = true;
		}
		// The direction is recovered from the upper bound that doneClick writes for "greater"
		// (6100, 10000 for other types, or 10100 for humidity; 3000 in type 54 scenes saved
		// before it took 6100). In that case, the lower bound holds the threshold.
		if (slaveDevice.getMaxValue() == 6100
				|| (slaveDevice.getType() == 54 && slaveDevice.getMaxValue() == 3000)
				|| (slaveDevice.getType() != 59 && slaveDevice.getType() != 54
						&& slaveDevice.getMaxValue() == 10000)) {
			// Example: a stored minValue of 2550 gives value 255, shown as 25.5℃ at slider
			// progress 455. The direction comes from the entry's saved upper bound, while the
			// threshold comes from the fields, which setDeviceInfo may have reset to current
			// readings.
			value = minValue / 10;
			isGreater = true;
		} else {
			value = maxValue / 10;
			isGreater = false;
		}

		// 10100 marks humidity greater; otherwise the upper bound holds the threshold, e.g.
		// maxValueH 4500 gives 450, shown as 45%.
		if (slaveDevice.getMaxValueH() == 10100) {
			humidityValue = minValueH / 10;
			isHumidityGreater = true;
		} else {
			humidityValue = maxValueH / 10;
			isHumidityGreater = false;
		}
		if (slaveDevice.getType() == 59) {
			humidity_condition_checkbox.setVisibility(View.VISIBLE);
			condition_checkbox.setVisibility(View.VISIBLE);
			scene_temp_layout.setVisibility(View.VISIBLE);
			scene_humidity_layout.setVisibility(View.VISIBLE);
			scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					value / 10.) + "℃");
			scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					humidityValue / 10.) + "%");
			// Adds back the 200 offset, e.g. value -50 (-5℃) becomes progress 150.
			temp_seekbar.setProgress(value + 200);
			humidity_seekbar.setProgress(humidityValue);
			humidity_condition_checkbox.setChecked(isOpen2);
			condition_checkbox.setChecked(isOpen);
		} else if (slaveDevice.getType() == 54) {
			scene_temp_layout.setVisibility(View.VISIBLE);
			scene_humidity_layout.setVisibility(View.GONE);
			temp_seekbar.setProgress(value + 200);
			scene_temp_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					value / 10.) + "℃");
			humidity_condition_checkbox.setVisibility(View.GONE);
			condition_checkbox.setVisibility(View.GONE);
			// Type 54 has no humidity condition, so it is saved as disabled.
			this.isOpen2 = false;
		} else {
			humidity_condition_checkbox.setVisibility(View.GONE);
			condition_checkbox.setVisibility(View.GONE);
			// The single threshold lives in value and is shown on the humidity slider; the
			// temperature condition is saved as disabled.
			humidity_seekbar.setProgress(value);
			scene_temp_layout.setVisibility(View.GONE);
			scene_humidity_layout.setVisibility(View.VISIBLE);
			scene_humidity_count.setText(XlinkUtils.getDecimalFormatString("0.#",
					value / 10.) + "%");
			this.isOpen = false;
		}
		
		// Only one button of each direction pair is left selected.
		if (isGreater) {
			condition_greater.setSelected(true);
			condition_less.setSelected(false);
		} else {
			condition_greater.setSelected(false);
			condition_less.setSelected(true);
		}
		
		if (isHumidityGreater) {
			humidity_condition_less.setSelected(false);
			humidity_condition_greater.setSelected(true);
		} else {
			humidity_condition_greater.setSelected(false);
			humidity_condition_less.setSelected(true);
		}
	}

	@Override
	public void doneClick(View v) {

		// Back to stored units. For "greater", the threshold is the lower bound (value 255 gives
		// min 2550, max 6100). For "less", it is the upper bound with min -2100 (humidity -100).
		if (slaveDevice.getType() == 59) {
			if (isGreater) {
				minValue = value * 10;
				maxValue = 6100;
			} else {
				minValue = -2100;
				maxValue = value * 10;
			}
			// Type 59 also records both directions on the entry.
			slaveDevice.setGreater(isGreater);

			// Humidity uses threshold to 10100 for greater and -100 to threshold for less; e.g.
			// less at 450 gives -100 to 4500.
			if (isHumidityGreater) {
				minValueH = humidityValue * 10;
				maxValueH = 10100;
			} else {
				maxValueH = humidityValue * 10;
				minValueH = -100;
			}
			slaveDevice.setHumidityGreater(isHumidityGreater);
		} else {
			// For other types, the "greater" upper bound is 6100 for type 54, above the slider's
			// 60 degrees as for type 59, and 10000 otherwise.
			// The "less" lower bound is -2100 for type 54, as for type 59, and 0 otherwise.
			if (isGreater) {
				minValue = value * 10;
				if (slaveDevice.getType() == 54) {
					maxValue = 6100;
				} else {
					maxValue = 10000;
				}

			} else {

				// Example: a type other than 54, less, value 600 gives min 0 and max 6000.
				minValue = slaveDevice.getType() == 54 ? -2100 : 0;
				maxValue = value * 10;

			}
		}

		// Called last, because the base copies minValue, maxValue and the H pair into the entry,
		// so they must already be encoded.
		super.doneClick(v);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The clicked view is selected first; the blocks below then reset both pairs so only the
		// current choice of each shows.
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.condition_less:
			isGreater = false;
			break;
		case R.id.condition_greater:
			isGreater = true;
			break;
		case R.id.humidity_condition_less:
			isHumidityGreater = false;
			break;
		case R.id.humidity_condition_greater:
			isHumidityGreater = true;
			break;
		}
		if (isGreater) {
			condition_greater.setSelected(true);
			condition_less.setSelected(false);
		} else {
			condition_greater.setSelected(false);
			condition_less.setSelected(true);
		}
		
		if (isHumidityGreater) {
			humidity_condition_less.setSelected(false);
			humidity_condition_greater.setSelected(true);
		} else {
			humidity_condition_greater.setSelected(false);
			humidity_condition_less.setSelected(true);
		}
	}
}
