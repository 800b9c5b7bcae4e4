/*
 * Shows a fixed screen from the no_sensor_device_fg layout, titled with the my_homepage_sensor
 * string, with the host's right button hidden; pressing back closes the host activity.
 */
package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.dao.BaseFragment;

public class NoSensorDeviceFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.no_sensor_device_fg, container, false);
	}
	
	private CommonActivity getCommonActivity(){
		return ((CommonActivity)getActivity());
	}
	
	@Override
	protected void findView(View view) {
        getCommonActivity().setTitle(R.string.my_homepage_sensor);
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        getCommonActivity().getRightBtnView().setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean back() {
		getCommonActivity().finish();
		return super.back();
	}

    @Override
    protected void initData() {

    }
}
