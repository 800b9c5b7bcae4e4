/*
 * Top bar of a main screen. The menu and notice buttons call into the hosting MainActivity. The
 * add button opens AddDeviceActivity with the current tag as its "from" extra. setTitle stores the
 * tag and updates the title text.
 */
package io.xlink.leedarson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class Home2Fragment extends BaseFragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home2, container, false);
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	TextView home2_title_text;

	/**
	 * The tag is stored before setText, so if the title view is not yet found and setText throws,
	 * the tag still reaches later clicks; the exception is swallowed.
	 */
	public void setTitle(String title, String tag) {
		try {
			this.tag = tag;
			home2_title_text.setText(title);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home2_menu :
				((MainActivity) getActivity()).toggleMenu();
				break;
			case R.id.home2_add_gw :
				startActivity(new Intent(getActivity(), AddDeviceActivity.class)
						.putExtra("from", tag));
				break;
			case R.id.home2_notice :
				((MainActivity) getActivity()).notifyBtn(tag);
				break;
		}
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.home2_menu).setOnClickListener(this);
		view.findViewById(R.id.home2_add_gw).setOnClickListener(this);
		home2_title_text = view.findViewById(R.id.home2_title_text);
		view.findViewById(R.id.home2_notice).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Stays empty until setTitle runs, and clicks before that pass this empty tag.
	 */
	private String tag = "";

}
