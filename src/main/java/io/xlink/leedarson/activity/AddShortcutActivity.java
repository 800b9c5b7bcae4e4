/*
 * Menu screen that opens ManageShutcutActivity with a byte INTENT_TYPE extra set by the tapped
 * row: 1 for device, 2 for room and 3 for scene. Because the value is stored as a byte, the
 * receiver must read it as a byte extra.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;

/**
 * 功能：选择加入快捷键的项目
 */
public class AddShortcutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shortcut_layout);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
    	findViewById(R.id.add_shortcut_room).setOnClickListener(this);
    	findViewById(R.id.add_shortcut_scene).setOnClickListener(this);
    	findViewById(R.id.add_shortcut_device).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		// The intent stays null for the back button, so only the three item rows start an
		// activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.add_shortcut_room:
			intent = new Intent(this,ManageShutcutActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, (byte) 2);
			break;
		case R.id.add_shortcut_scene:
			intent = new Intent(this,ManageShutcutActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, (byte) 3);
			break;
		case R.id.add_shortcut_device:
			intent = new Intent(this,ManageShutcutActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, (byte) 1);
			break;
		}
		if (intent != null)
			startActivity(intent);
	}
}
