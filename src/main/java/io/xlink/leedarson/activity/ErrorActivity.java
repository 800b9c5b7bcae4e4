package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;

/**
 * Shown instead of a gateway screen while the selected gateway is offline; back closes it.
 */
public class ErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
}
