/*
 * Calls the base onCreate and then initWidget; widget setup and the click handler are empty, and
 * no layout is set.
 */
package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.dao.BaseActivity;

public class NewCameraListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initWidget();
	}

	@Override
	public void initWidget() {
		

	}

	@Override
	public void onClickListener(View view) {
			
	}
}
