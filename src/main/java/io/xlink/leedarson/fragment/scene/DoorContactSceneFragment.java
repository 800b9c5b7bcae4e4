/*
 * Lets the user pick whether a door contact condition applies on open or on close, stored as equal
 * min and max values. Two encodings exist: with setNewDoor(true), open is 1 and closed is 0;
 * otherwise open is 2 and closed is 1. The two option rows and the checkbox all write this value,
 * and initData turns it into the highlighted row. setNewDoor and setIsCreate must be called before
 * the UI is drawn, since both steer initData.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.xlink.leedarson.R;

public class DoorContactSceneFragment extends BaseSceneSensorFg {

	private boolean isNewDoor = false;
	private CheckBox checbox;
	/**
	 * Separate from the base isCreated; when set, initData forces the open value regardless of the
	 * stored one.
	 */
	private boolean isCreate;
	TextView true_text, false_text;
	View true_image, false_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the infrared sensor layout; findView swaps in the door texts.
		return inflater
				.inflate(R.layout.scene_sensor_infrared, container, false);
	}

	public void setNewDoor(boolean newDoor) {
		this.isNewDoor = newDoor;
	}

	@Override
	public void setDevieUi() {
		// When the checked state changes, setChecked fires the listener, which rewrites minValue
		// and maxValue before initData reads them. The box is checked only for the open code of
		// the current encoding.
		if (minValue == (isNewDoor ? 1 : 2)) {
			checbox.setChecked(true);
		} else {
			checbox.setChecked(false);
		}
		// initData runs after the checkbox so the isCreate branch can still override the value the
		// listener wrote.
		initData();
	}

	@Override
	protected void findView(View view) {
		true_text = (TextView) view.findViewById(R.id.true_text);
		false_text = (TextView) view.findViewById(R.id.false_text);
		view.findViewById(R.id.infrared_true).setOnClickListener(this);
		view.findViewById(R.id.infrared_false).setOnClickListener(this);
		true_image = view.findViewById(R.id.true_image);
		false_image = view.findViewById(R.id.false_image);
		true_text.setText(R.string.when_door_open);
		false_text.setText(R.string.when_door_close);
		checbox = (CheckBox) view.findViewById(R.id.checbox);
		checbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked stores the open code and unchecked the closed code of the current
				// encoding.
				if (isChecked) {
					if (isNewDoor) {
						maxValue = 1;
						minValue = 1;
					} else {
						maxValue = 2;
						minValue = 2;
					}
				} else {
					if (isNewDoor) {
						maxValue = 0;
						minValue = 0;
					} else {
						maxValue = 1;
						minValue = 1;
					}
				}
			}
		});
	}

	public void setIsCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	@Override
	protected void initData() {
		// Example: old encoding, not created, minValue 1; 1 is not 2, so the closed row is
		// highlighted.
		if (isNewDoor) {
			if (isCreate) {
				// A new condition defaults to open, overwriting any value from setDeviceInfo.
				minValue = 1;
				maxValue = 1;
				true_image.setVisibility(View.VISIBLE);
				false_image.setVisibility(View.GONE);
				true_text.setSelected(true);
				false_text.setSelected(false);
			} else {
				if (minValue == 1) {
					true_image.setVisibility(View.VISIBLE);
					false_image.setVisibility(View.GONE);
					true_text.setSelected(true);
					false_text.setSelected(false);
				} else {
					true_image.setVisibility(View.GONE);
					false_image.setVisibility(View.VISIBLE);
					true_text.setSelected(false);
					false_text.setSelected(true);
				}
			}

		} else {
			if (isCreate) {
				minValue = 2;
				maxValue = 2;
				true_image.setVisibility(View.VISIBLE);
				false_image.setVisibility(View.GONE);
				true_text.setSelected(true);
				false_text.setSelected(false);
			} else {
				if (minValue == 2) {
					true_image.setVisibility(View.VISIBLE);
					false_image.setVisibility(View.GONE);
					true_text.setSelected(true);
					false_text.setSelected(false);
				} else {
					true_image.setVisibility(View.GONE);
					false_image.setVisibility(View.VISIBLE);
					true_text.setSelected(false);
					false_text.setSelected(true);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// super handles the delete button; the rows below only set the value and the highlight,
		// leaving the checkbox as it is.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.infrared_true:
			if (isNewDoor) {
				maxValue = 1;
				minValue = 1;
			} else {
				maxValue = 2;
				minValue = 2;
			}
			true_image.setVisibility(View.VISIBLE);
			false_image.setVisibility(View.GONE);
			true_text.setSelected(true);
			false_text.setSelected(false);

			break;
		case R.id.infrared_false:
			// Closed is 0 for new doors and 1 for the old encoding.
			if (isNewDoor) {
				maxValue = 0;
				minValue = 0;
			} else {
				maxValue = 1;
				minValue = 1;
			}
			true_image.setVisibility(View.GONE);
			false_image.setVisibility(View.VISIBLE);
			true_text.setSelected(false);
			false_text.setSelected(true);

			break;
		default:
			break;
		}
	}
}
