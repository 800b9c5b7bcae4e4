/*
 * Shows the water-leak sensor's temperature from the host activity's device, in ℃ or ℉. setData
 * runs on each resume and on each BROADCAST_ZIGBEE_UPDATA broadcast. The receiver is registered on
 * the activity in onCreateView and unregistered in onDestroyView, so each registration is paired
 * with one view.
 */
package io.xlink.leedarson.fragment.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.XlinkUtils;

public class WaterLeakFragment extends BaseFragment {
	private TextView tv_waterleak_temp;
	@Override
	protected void findView(View view) {

	}

	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_water_leak, container, false);
		// Bound here because findView is empty.
		tv_waterleak_temp = (TextView) view.findViewById(R.id.tv_waterleak_temp);
		view.findViewById(R.id.ray_status);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);
		getAct().registerReceiver(mBroadcastReceiver,
				myIntentFilter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; without it the activity would keep calling
		// setData on a destroyed view.
		getAct().unregisterReceiver(mBroadcastReceiver);
	}
	public void setData(){
		Device device = getAct().getDevice();
		if (device != null) {
			//D22温度 D24 华氏摄氏
			double tem ;
			Log.e("weiweiwei", "D22 = " + device.getD22());
			// Negative readings lose another 100 before scaling: a D22 of -250 becomes -3.5, while
			// 2350 becomes 23.5.
			if (device.getD22() < 0) {
				tem = (device.getD22() - 100) / 100.0;
			} else {
				tem = (device.getD22()) / 100.0;
			}

			String symbolStr = null;
			// Bit 1 of D24 selects Fahrenheit: a D24 of 2 gives (2 >> 1) & 1 = 1, and 23.5 ℃
			// becomes 23.5 × 1.8 + 32 = 74.3 ℉.
			if(((device.getD24() >> 1) & 0x01) == 1) {
				tem = (float) tem * 1.8 + 32.0;
				symbolStr = "℉";
			} else {
				symbolStr = "℃";
			}

			tv_waterleak_temp.setText(XlinkUtils.getDecimalFormatString("0.0", tem)+symbolStr);
			Log.e("xiaoshudian", "XlinkUtils.getDecimalFormatString(\"0.0\", tem) + symbolStr ="+ XlinkUtils.getDecimalFormatString("0.0", tem) + symbolStr);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				String action = intent.getAction();
				// Only the zigbee update action refreshes the reading; other actions are ignored.
				if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
					setData();

				}
			}
		}
	};
	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
