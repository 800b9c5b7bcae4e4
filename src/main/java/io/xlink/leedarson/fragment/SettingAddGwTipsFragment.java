package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;

/**
 * Tips shown before searching for a gateway from the settings. The host must be AddDeviceActivity,
 * whose title bar takes the back action.
 */
public class SettingAddGwTipsFragment extends BaseFragment implements
		OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_add_gw_tips_fragment,
				container, false);
		return view;
	}

	@Override
	public void onClick(View v) {
		((AddDeviceActivity) getActivity()).openScanGwFg();
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.gw_tips_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}
}
