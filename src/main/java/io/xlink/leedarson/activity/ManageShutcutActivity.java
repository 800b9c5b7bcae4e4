/*
 * Hosts one shortcut fragment chosen by a byte intent extra: 1 for device, 2 for room, 3 for scene
 * shortcuts. Any other value, including the default 0 when the extra is missing, adds no fragment
 * and leaves the nest_home layout empty.
 */
package io.xlink.leedarson.activity;

import android.os.Bundle;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.shortcut.DeviceShortcutFragment;
import io.xlink.leedarson.fragment.shortcut.RoomShortcutFragment;
import io.xlink.leedarson.fragment.shortcut.SceneShortFragment;

/**
 * 快捷方式
 * */
public class ManageShutcutActivity extends BaseFragmentActivity {

	/**
	 * Read once in onCreate; an extra sent as an int rather than a byte is not returned by
	 * getByteExtra, which falls back to 0.
	 */
	private byte shortType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_home);
		shortType=getIntent().getByteExtra(Constant.INTENT_TYPE, (byte) 0);
		switch (shortType) {
		case 1:
			openDeviceShortcut();
			break;
		case 2:
			openRoomShortcut();
			break;
		case 3:
			openSceneShortcut();
			break;
		}
	}


	/***
	 * 打开房间快捷方式页面
	 * 
	 */
	private void openRoomShortcut() {
		// Each opener clears the base class's isAnim flag before replacing, and tags the fragment
		// with its field name.
		isAnim = false;
		RoomShortcutFragment roomShortcutFragment = new RoomShortcutFragment();
		replaceViewFragment(roomShortcutFragment, "roomShortcutFragment");
	}

	
	/***
	 * 打开场景快捷方式页面
	 * 
	 */
	private void openSceneShortcut() {
		isAnim = false;
		SceneShortFragment sceneShortFragment = new SceneShortFragment();
		replaceViewFragment(sceneShortFragment, "sceneShortFragment");
	}

	
	/***
	 * 打开设备快捷方式页面
	 * 
	 */
	private void openDeviceShortcut() {
		isAnim = false;
		DeviceShortcutFragment deviceShortcutFragment = new DeviceShortcutFragment();
		replaceViewFragment(deviceShortcutFragment, "deviceShortcutFragment");
	}
}
