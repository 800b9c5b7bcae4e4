/*
 * Gateway tips step of the guide flow. Both buttons share one onClick, which sends the back button
 * to the host's device screen and any other click to gateway search. getAct casts the host, so the
 * host must be a GuideActivity.
 */
package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class AddGatewayTipsFragment extends BaseFragment implements
		OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_add_device_fragment,
				container, false);
		return view;
	}

	private GuideActivity getAct() {
		return (GuideActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		// Any view other than the back button, which here can only be gw_tips_btn, starts the
		// search.
		if (v.getId() == R.id.add_gw_tips_back) {
			getAct().openDeviceActiviy();
		} else {
			getAct().openSearchDevice();
		}

	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.gw_tips_btn).setOnClickListener(this);
		view.findViewById(R.id.add_gw_tips_back).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}
}
