package io.xlink.leedarson.dao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import io.xlink.wifi.sdk.util.MyLog;

/**
 * Base for the app's fragments. Once the view is created, findView binds it and initData fills
 * it; isInit tells whether that has happened, and findViewById looks in that view. The host activity passes its done button
 * (doneClick), its back key (back, true when the fragment handled it) and device updates
 * (deviceUpdateView) to the fragment on screen.
 */
public class BaseFragment extends Fragment {

	protected final String TAG = getClass().getSimpleName();
	private boolean isInit;
	private View rootView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		findView(view);
		initData();
		isInit = true;
	}

	@Override
	public void onDestroyView() {
		isInit = false;
		super.onDestroyView();
	}

	public boolean isInit() {
		return isInit;
	}

	/** True while the view is up and the fragment resumed, so device pushes may redraw it. */
	public boolean isRun() {
		return isInit && isResumed();
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	protected void findView(View view) {
	}

	protected void initData() {
	}

	public void doneClick(View v) {
	}

	public boolean back() {
		return false;
	}

	public void deviceUpdateView() {
	}

	public void Log(String sLog) {
		MyLog.e(TAG, sLog);
	}
}
