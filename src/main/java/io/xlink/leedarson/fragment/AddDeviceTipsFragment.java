/*
 * First guide step for adding a device. Creating the fragment asks the app to connect to the
 * device. Its two buttons hand control back to GuideActivity, one opening the add-device screen
 * and one returning to the device screen. Both casts assume the host is a GuideActivity.
 */
package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class AddDeviceTipsFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on each creation of the fragment, so a recreated fragment requests the connection
		// again.
		MyApp.getApp().connectDevice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_device_tips, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.add_device_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((GuideActivity) getActivity()).openAddDeviceFg();

					}
				});
		view.findViewById(R.id.add_device_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((GuideActivity) getActivity()).openDeviceActiviy();

					}
				});
	}

	@Override
	protected void initData() {
	}
}
