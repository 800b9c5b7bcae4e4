/*
 * Lets a scene pick a light-sensor condition from three bands: evening 0–29, dusk 30–99 and
 * daytime 100–65000, held in minValue and maxValue. setDevieUi snaps whatever range is stored onto
 * one band and highlights it, and a click sets a band and redraws.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;

public class RaySceneSensorFg extends BaseSceneSensorFg{

    private View daytime_layout;
	private View dusk_layout;
	private View evening_layout;
	
	private View daytime_image;
	private View dusk_image;
	private View evening_image;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root layout parameters in the layout file are not applied.
		return inflater.inflate(R.layout.scene_sensor_ray, null);
	}
	
	@Override
	public void setDevieUi() {
		if(getView()==null){
    		return;
    	}
		// A negative max is read as unsigned 16-bit, so -536 becomes 65000.
		if(maxValue<0){
			maxValue&=0xFFFF;
		}
		// Both bounds must fit a band. A range such as 20..50 fits neither of the first two and
		// becomes daytime, and the stored bounds snap to the chosen band.
		if(minValue>=0&&maxValue<30){
			evening_layout.setSelected(true);
			dusk_layout.setSelected(false);
			daytime_layout.setSelected(false);
			evening_image.setVisibility(View.VISIBLE);
			dusk_image.setVisibility(View.GONE);
			daytime_image.setVisibility(View.GONE);
			minValue = 0;
			maxValue = 29;
		}else if(minValue>=30&&maxValue<100){
			evening_layout.setSelected(false);
			dusk_layout.setSelected(true);
			daytime_layout.setSelected(false);
			evening_image.setVisibility(View.GONE);
			dusk_image.setVisibility(View.VISIBLE);
			daytime_image.setVisibility(View.GONE);
			minValue = 30;
			maxValue = 99;
		}else{
			evening_image.setVisibility(View.GONE);
			dusk_image.setVisibility(View.GONE);
			daytime_image.setVisibility(View.VISIBLE);
			dusk_layout.setSelected(false);
			evening_layout.setSelected(false);
			daytime_layout.setSelected(true);
			minValue = 100;
			maxValue = 65000;
		}
	}

	@Override
	protected void findView(View view) {

		daytime_layout= view.findViewById(R.id.daytime_layout);
		dusk_layout= view.findViewById(R.id.dusk_layout);
		evening_layout= view.findViewById(R.id.evening_layout);
		daytime_image= view.findViewById(R.id.daytime_image);
		dusk_image= view.findViewById(R.id.dusk_image);
		evening_image= view.findViewById(R.id.evening_image);
		
		daytime_layout.setOnClickListener(this);
		dusk_layout.setOnClickListener(this);
		evening_layout.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Unknown ids keep the current bounds but still redraw.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.daytime_layout:
			minValue = 100;
			maxValue = 65000;
			break;
		case R.id.dusk_layout:
			minValue = 30;
			maxValue = 99;
			break;
		case R.id.evening_layout:
			minValue = 0;
			maxValue = 29;
			break;
		default:
			break;
		}
		setDevieUi();
	}

	@Override
	protected void initData() {
		setDevieUi();
	}

}
