/*
 * Door contact condition editor for the newer encoding only: the open row stores 1 and the closed
 * row 0 in both bounds, with no checkbox and no create-time default. Each click updates the value
 * and redraws both rows through initData, so the highlight follows minValue.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.R;

public class DoorContactSceneFragmentNew extends BaseSceneSensorFg {
	TextView true_text, false_text;
	View true_image, false_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_door_contact_scene_fragment_new, container, false);
	}

	@Override
	public void setDevieUi() {
		initData();
	}

	@Override
	protected void findView(View view) {
		true_text = (TextView) view.findViewById(R.id.true_text_new);
		false_text = (TextView) view.findViewById(R.id.false_text_new);
		view.findViewById(R.id.infrared_true_new).setOnClickListener(this);
		view.findViewById(R.id.infrared_false_new).setOnClickListener(this);
		true_image = view.findViewById(R.id.true_image_new);
		false_image = view.findViewById(R.id.false_image_new);
		true_text.setText(R.string.when_door_open);
		false_text.setText(R.string.when_door_close);
	}

	@Override
	protected void initData() {
		// 1 means "door open", 0 means "door closed"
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.infrared_true_new:
			 {
				maxValue = 1;
				minValue = 1;
			}
			break;
		case R.id.infrared_false_new:
			 {
				maxValue = 0;
				minValue = 0;
			}
			break;
		default:
			break;
		}
		// Runs on every click, including the delete button handled by super, which leaves the
		// fields unchanged.
		initData();
	}
}
