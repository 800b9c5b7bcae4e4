/*
 * Lets the user pick one of the common cover images for a home, menu or room, saving the chosen
 * list index in shared preferences as soon as an item is tapped. The caller passes the cover type
 * through Constant.EXTRA_DATA, along with "menuPosition" and, for rooms, "position". These values
 * build the preference key that is read to highlight the current choice and written on each tap.
 * The back button returns menuPosition to the caller.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.CoverSelectAdapter;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;

public class SelectCoverActivity extends BaseActivity {
	/**
	 * Result code that onClickListener sends back with the menuPosition extra when the back button
	 * is pressed.
	 */
	private static final int BACK_CODE = 1;
	private ListView mCoverListView;
	private CoverSelectAdapter coverSelectAdapter;
	private int menuPosition;
	private int position;

	public SelectCoverActivity() {
	}

	/**
	 * 1 means home, 2 menu and 3 room cover. It picks the preference key prefix in both initWidget
	 * and the item click handler.
	 */
	private int coverType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cover);
		position = getIntent().getIntExtra("position", 0);
		menuPosition = getIntent().getIntExtra("menuPosition", 0);
		// A missing extra gives 0, which is treated as no cover type and finishes the activity.
		coverType = getIntent().getIntExtra(Constant.EXTRA_DATA, 0);
		if (coverType == 0)
			finish();
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		mCoverListView = (ListView) findViewById(R.id.cover_listView);
		coverSelectAdapter = new CoverSelectAdapter(this, IconManage.getInstance().getCommonCovers());
		switch (coverType) {

		case 1:
			// Highlights the saved index. The key must match the one written in onItemClick, e.g.
			// menuPosition 2 gives "HOME_COVER2".
			coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil
					.queryIntValue("HOME_COVER" + menuPosition));
			break;
		case 2:
			coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil
					.queryIntValue("MENU_COVER" + menuPosition));
			break;
		case 3:
			// Room keys combine both positions, e.g. menuPosition 2 and position 5 give
			// "ROOM_COVER2-5".
			coverSelectAdapter.setSelectedIndex(SharedPreferencesUtil
					.queryIntValue("ROOM_COVER" + menuPosition + "-" + position));
			break;

		default:
			break;
		}

		mCoverListView.setAdapter(coverSelectAdapter);
		mCoverListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mCoverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The value stored is the tapped row's index into the common covers list. Readers
				// such as SettingHomeActivity use it to look the image back up in that list.
				switch (coverType) {
				case 1:
					SharedPreferencesUtil.keepShared("HOME_COVER" + menuPosition, position);
					break;
				case 2:
					SharedPreferencesUtil.keepShared("MENU_COVER" + menuPosition, position);
					break;
				case 3:
					// The click's own position parameter hides the field, so the room index is
					// reached through SelectCoverActivity.this.
					SharedPreferencesUtil.keepShared("ROOM_COVER" + menuPosition + "-" + SelectCoverActivity.this.position, position);
					break;
		
				default:
					break;
				}
				
				// Moves the highlight to the tapped row once the preference is saved.
				coverSelectAdapter.setSelectedIndex(position);
			}
		});
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back: {
			Intent it = new Intent();
			it.putExtra("menuPosition", menuPosition);
			setResult(BACK_CODE, it);
			finish();
			break;
		}

		default:
			break;
		}

	}
}
