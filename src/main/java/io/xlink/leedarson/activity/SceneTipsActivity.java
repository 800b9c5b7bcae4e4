/*
 * Intro screen shown before the first scene exists. Back just closes it. Next opens
 * AddSceneActivity with a copy of the intent this screen was opened with, then closes, so backing
 * out of the add screen skips this one.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;

/**
 * 还没有情景时先显示的情景说明，点下一步进入创建情景（带上打开本界面时的参数）
 */
public class SceneTipsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_tips);
		initWidget();
	}

	@Override
	public void initWidget() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.create_scene);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.scene_tips_next).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.scene_tips_next:
			// Copying getIntent keeps all its extras; setClass then points the copy at the add
			// screen.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, AddSceneActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
