/*
 * Guide step that names a new home. initData greets the user by uid. The confirm button validates
 * the trimmed name, stores it in GuideActivity, opens the gateway tips and calls addHome. The back
 * button also calls addHome, after reopening the device screen.
 */
package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class AddHomeFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_add_home, container, false);
		return view;
	}

	private GuideActivity getAct() {
		return (GuideActivity) getActivity();
	}

	private TextView add_home_tips1;
	private EditText add_home_name_edit;

	@Override
	protected void findView(View view) {
		add_home_tips1 = view.findViewById(R.id.add_home_tips1);
		view.findViewById(R.id.add_home_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getAct().openDeviceActiviy();
						getAct().addHome();
					}
				});
		add_home_name_edit = view.findViewById(R.id.add_home_name_edit);
		view.findViewById(R.id.add_home_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = add_home_name_edit.getText().toString()
								.trim();
						// The name is trimmed first, so input of only spaces counts as empty. A
						// 14-character name passes and a 15-character one is rejected, and input "
						// My Home  " is stored as "My Home".
						if (name.length() == 0) {
							getAct().showTopTips(
									getString(R.string.home_name));
						} else if (name.length() >14) {
							getAct().showTopTips(
									getString(R.string.home_name_too_long));
						} else {
							// The name is stored on the activity before addHome is called.
							getAct().setHomeName(name);
							getAct().openAddGatewayTips();
							getAct().addHome();
						}

					}
				});
	}

	@Override
	protected void initData() {
		// Reads the view found in findView, so findView must have run before initData.
		add_home_tips1.setText("Hi," + MyApp.getApp().getUid());

	}
}
