/*
 * Shows the result screen after an item is added and decides where the done button leads. The
 * caller sets a type code before the view is wired, and findView uses that code to pick both the
 * tip text and the click action. Inside GuideActivity the button returns to its device screen.
 * Elsewhere, zigbee refreshes the device list and closes the screen, gateway closes it and opens
 * MainActivity, and the guide or any unknown type does nothing.
 */
package io.xlink.leedarson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.task.GetDeviceInfoTask;

public class AddDeviceSuccessFragment extends BaseFragment {
	public static final int Guide_ADD_SUCCESS = 1;
	public static final int ZIGBEE_ADD_SUCCESS = 2;
	public static final int GW_ADD_SUCCESS = 3;
	/**
	 * Defaults to 0, which matches no constant, so the tip gets the generic device-added text and
	 * the button does nothing outside GuideActivity.
	 */
	private int type;

	/**
	 * Must be called before findView runs, because the type is read only while the view is wired.
	 */
	public void setType(int type) {
		this.type = type;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_device_success,
				container, false);
		return view;
	}

	TextView add_success_tips;

	@Override
	protected void findView(View view) {
		add_success_tips = view.findViewById(R.id.add_success_tips);
		if (type == Guide_ADD_SUCCESS) {
			add_success_tips.setText(R.string.add_gw_succ);
		} else if (type == ZIGBEE_ADD_SUCCESS) {
			// Zigbee devices keep the layout's default text
		} else {
			add_success_tips.setText(R.string.add_devcie_succ);
		}
		view.findViewById(R.id.add_device_done).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof GuideActivity) {

							((GuideActivity) getActivity()).openDeviceActiviy();
						} else {
							switch (type) {
								case Guide_ADD_SUCCESS :
									break;
								case ZIGBEE_ADD_SUCCESS :
									// The task is invoked directly through run() before the
									// activity finishes.
									GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(
											MyApp.getApp().getDeviceListListener);
									getDeviceInfoTask.run();

									getActivity().finish();
									break;
								case GW_ADD_SUCCESS :
									getActivity().finish();
									getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
									break;
								default :
									break;
							}

						}

					}
				});
	}

	@Override
	protected void initData() {

	}
}
