/*
 * Shows the add-device menu. Four buttons, each registered in findView, share one onClick that
 * opens a screen of the hosting AddDeviceActivity or the camera scan activity. The smart device,
 * camera and Nest entries first need a gateway selected on the app object. They also need the
 * selected home's selected gateway to report admin rights, and if either check fails a tip or an
 * error dialog appears instead. The gateway entry skips both checks.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import io.xlink.camera.scan.main.CaptureActivity;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

public class AddDeviceSortFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Holds the admin-error dialog so that the dialog's own button listener can dismiss it.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_devicelist_sort,
				container, false);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.smart_device :
				// This reads the selected gateway from MyApp, while checkAdmin reads it through
				// HomeManage, and both checks must pass before the action runs.
				if (MyApp.getApp().getSelectGw() == null) {
					XlinkUtils.shortTips(getString(R.string.add_gw_device));
				} else if (checkAdmin()) {
					((AddDeviceActivity) getActivity()).openScanDeviceFg();
				}

				break;
			case R.id.add_camera :
				if (MyApp.getApp().getSelectGw() == null) {
					XlinkUtils.shortTips(getString(R.string.add_gw_device));
				} else if (checkAdmin()) {
					Intent intent = new Intent(getActivity(),
							CaptureActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.google_nest :
				if (MyApp.getApp().getSelectGw() == null) {
					XlinkUtils.shortTips(getString(R.string.add_gw_device));
				} else if (checkAdmin()) {
					((AddDeviceActivity) getActivity()).openAddNest();
				}
				break;
			// Adding a gateway needs no existing gateway and no admin rights, so it goes straight
			// to the tips screen.
			case R.id.add_gateway :
				((AddDeviceActivity) getActivity()).openAddGWTips();
				break;
		}
	}

	/**
	 * Returns true only when a selected home with a selected gateway exists and that gateway is
	 * admin; a missing home or gateway counts as not admin. On false it has already shown the
	 * error dialog, so callers only branch on the result.
	 */
	private boolean checkAdmin() {
		boolean isAdmin = false;
		if (HomeManage.getInstance().getSelectHome() != null
				&& HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
			isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw()
					.isAdmin();
		}
		if (!isAdmin) {
			// Each failed check builds a new dialog into the field, and the listener dismisses
			// whichever dialog is stored there.
			dialog = CustomDialog.createErrorDialog(getActivity(),
					getString(R.string.notice),
					getString(R.string.add_no_administrator),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		return isAdmin;
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.smart_device).setOnClickListener(this);
		view.findViewById(R.id.add_gateway).setOnClickListener(this);
		view.findViewById(R.id.google_nest).setOnClickListener(this);
		view.findViewById(R.id.add_camera).setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

}
