package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;

/**
 * 电量统计. The magic box fragments open it from their electricity button with no extras. No
 * bean or packet carries power figures, so it shows only its title and the back button.
 */
public class ElectricityStatisticsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_electricity_statistics);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
