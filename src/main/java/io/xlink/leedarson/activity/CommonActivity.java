/*
 * Generic host screen that shows one fragment chosen by the "FRAGMENTID" int extra, which
 * initIntent sets. The chosen fragment gets the activity's full extras as its arguments. The title
 * bar's back button calls the fragment's back(), and the right button calls its doneClick. An id
 * that matches no constant closes the activity without showing anything.
 */
package io.xlink.leedarson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.ChangePassWordFragment;
import io.xlink.leedarson.fragment.LanguageFragment;
import io.xlink.leedarson.fragment.NoSensorDeviceFragment;
import io.xlink.leedarson.fragment.RoomCtrlCurmainFragment;
import io.xlink.leedarson.fragment.UpdateFragment;
import io.xlink.leedarson.fragment.room.RoomLightCtrlFragment;

/**
 * 主要用于一些一般Activity，主要布局内容是一个Fragment 通过intent传递fragmentId,即可显示相应fragment
 * 
 */
public class CommonActivity extends BaseFragmentActivity implements
		android.view.View.OnClickListener {
    public final static int CHANGE_PASSWORD = 100;
    public final static int ADD_NO_SENSOR_DEVICE = 101;
    public final static int SETTING_LANGUAGE = 102;
    public final static int CTRL_ROOM_LIGHT = 103;
    public final static int UPDATE_VERSION = 104;
    public final static int CTRL_ROOM_CURMAIN = 105;
    
	private BaseFragment fg = null;

	private View title_back;
	private TextView add_device_btn;
	private TextView title_text;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.common_activity_layout);
		Bundle args = getIntent().getExtras();
		// The intent must carry extras; an intent built by initIntent always has FRAGMENTID. A
		// missing id reads as 0, matches no case and takes the finish branch.
		int fragmetnId = args.getInt("FRAGMENTID", 0);
		switch (fragmetnId) {
        case CHANGE_PASSWORD:
            fg = new ChangePassWordFragment();
            break;
        case ADD_NO_SENSOR_DEVICE:
            fg = new NoSensorDeviceFragment();
            break;
        case SETTING_LANGUAGE:
            fg = new LanguageFragment();
            break;
        case CTRL_ROOM_LIGHT:
            fg = new RoomLightCtrlFragment();
            break;
        case UPDATE_VERSION:
            fg = new UpdateFragment();
            break;
        case CTRL_ROOM_CURMAIN:
            fg = new RoomCtrlCurmainFragment();
            break;
		default:
			finish();
			break;
		}
		// Views and click listeners are only set up when a fragment was chosen, so onClick can
		// only run with fg set.
		if (fg != null) {
			initView();
			isAnim = false;
			// The fragment gets every extra, including FRAGMENTID, so callers can add their own
			// extras to the intent from initIntent.
			fg.setArguments(args);
			replaceViewFragment(fg, fg.getClass().getName());
		}
	}

	private void initView() {
		title_back = findViewById(R.id.title_back);
		add_device_btn = (TextView) findViewById(R.id.add_device_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_back.setOnClickListener(this);
		add_device_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			fg.back();
			break;
		case R.id.add_device_btn:
			fg.doneClick(v);
			break;
		}
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String code) {
		title_text.setText(code);
	}

	@Override
	public void setTitle(int id) {
		title_text.setText(id);
	}

	/**
	 * Lets the hosted fragment change the text or visibility of the right-hand title button, whose
	 * clicks go to its doneClick.
	 */
	public TextView getRightBtnView() {
		return add_device_btn;
	}

	/**
	 * 获取所需要的activity Intent
	 */
	public static Intent initIntent(Activity activity, int fragmentId) {
		return new Intent(activity, CommonActivity.class).putExtra("FRAGMENTID",
				fragmentId);
	}
}
