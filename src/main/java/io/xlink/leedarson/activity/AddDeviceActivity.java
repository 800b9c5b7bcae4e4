/*
 * Runs the add-device wizard as fragments swapped into one view, and each open method also sets
 * the title and whether the top-right button that launches ShareCaptureActivity is shown. back()
 * steps through the wizard by checking which fragment is current. From the sort list it returns to
 * MainActivity on the tab named by the "from" extra, from the tips and nest screens it goes to the
 * sort list, and from the gateway scan it goes to the tips. During device scanning it hands back
 * handling to that fragment, and activity results are forwarded to the current fragment.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.AddDeviceSortFragment;
import io.xlink.leedarson.fragment.AddDeviceSuccessFragment;
import io.xlink.leedarson.fragment.AddNestFragment;
import io.xlink.leedarson.fragment.ScanDeviceFragment;
import io.xlink.leedarson.fragment.SettingAddGwTipsFragment;
import io.xlink.leedarson.fragment.SettingScanGWwFragment;
import io.xlink.leedarson.utils.XlinkUtils;

public class AddDeviceActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private AddDeviceSortFragment sortFg;
	private AddDeviceSuccessFragment successFg;
	private ScanDeviceFragment scanFg;
	private SettingAddGwTipsFragment settingAddGwTipsFg;
	private SettingScanGWwFragment settingScanGWwFg;
	private AddNestFragment nestFg;
	private TextView title_text;
	private View title_back;
	private ImageView rightView;
	/**
	 * Caller tag from the "from" extra; back() maps home, room and scene to their tabs and any
	 * other value, null included, to settings.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_device);
		from = getIntent().getStringExtra("from");
		title_text = (TextView) findViewById(R.id.title_text);
		title_back = findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		rightView = (ImageView) findViewById(R.id.add_device_btn);
		rightView.setOnClickListener(this);
		openAddDeviceSortFg();
	}

	public void openAddDeviceSortFg() {
		if (sortFg == null) {
			sortFg = new AddDeviceSortFragment();
		}
		replaceViewFragment(sortFg, "sortFg");
		title_text.setText(R.string.setting_add_device);
		rightView.setVisibility(View.VISIBLE);
	}

	public void openScanDeviceFg() {
		// Scanning needs a selected gateway; without one the user gets a tip and is sent to the
		// gateway tips step instead.
		if (MyApp.getApp().getSelectGw() == null) {
			XlinkUtils.shortTips(getString(R.string.add_gw_device));
			openAddGWTips();
		}else{
			// Unlike the other steps, this fragment is created anew on each open rather than
			// reused.
			scanFg = new ScanDeviceFragment();
			replaceViewFragment2(scanFg, "scanFg");
			title_text.setText(R.string.add_smart_device);
			rightView.setVisibility(View.GONE);
		}
	}
	
	public void openAddNest() {
		if (nestFg == null) {
			nestFg = new AddNestFragment();
		}
		title_text.setText(R.string.nest_temp);
		replaceViewFragment(nestFg, "nestFg");
		rightView.setVisibility(View.GONE);
	}

	public void openAddGWTips() {
		if (settingAddGwTipsFg == null) {
			settingAddGwTipsFg = new SettingAddGwTipsFragment();
		}
		title_text.setText(R.string.add_gw_txt);
		replaceViewFragment(settingAddGwTipsFg, "settingAddGwTipsFg");
		rightView.setVisibility(View.GONE);
	}

	public void openScanGwFg() {
		if (settingScanGWwFg == null) {
			settingScanGWwFg = new SettingScanGWwFragment();
		}
		replaceViewFragment(settingScanGWwFg, "settingScanGWwFg");
		rightView.setVisibility(View.GONE);
	}

	public void openAddDeviceSuccess(int type) {
		// The title back button is hidden on the success screen; the type is passed to the
		// fragment before it is shown.
		title_back.setVisibility(View.GONE);
		if (successFg == null) {
			successFg = new AddDeviceSuccessFragment();
		}
		successFg.setType(type);
		replaceViewFragment(successFg, "successFg");
		title_text.setText(R.string.add_succ);
		rightView.setVisibility(View.GONE);
	}

	@Override
	protected void back() {
		if (currentViewFr instanceof AddDeviceSortFragment) {
			finish();
			Intent intent = new Intent(AddDeviceActivity.this,
					MainActivity.class);
			if ("home".equals(from)) {
				intent.putExtra("data", R.id.home_ll);
			} else if ("room".equals(from)) {
				intent.putExtra("data", R.id.room_ll);
			} else if ("scene".equals(from)) {
				intent.putExtra("data", R.id.scene_ll);
			} else {
				intent.putExtra("data", R.id.setting_ll);
			}
			
			// Starts MainActivity in a new task and clears the old one, so this wizard's stack is
			// not returned to.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else if (currentViewFr instanceof ScanDeviceFragment) {
			scanFg.back();

		} else if (currentViewFr instanceof SettingAddGwTipsFragment) {

			openAddDeviceSortFg();
		} else if (currentViewFr instanceof SettingScanGWwFragment) {

			openAddGWTips();
		} else if (currentViewFr instanceof AddNestFragment) {
			openAddDeviceSortFg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.add_device_btn:
			startActivity(new Intent(AddDeviceActivity.this,
					ShareCaptureActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the current fragment, whatever its request code.
		currentViewFr.onActivityResult(requestCode, resultCode, data);
	}

}
