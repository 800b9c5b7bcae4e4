/*
 * Shows the history record screen: a visible title bar whose back button cancels the screen, and a
 * list bound to a SelectRoomAdapter over the rooms field. onCreate sets the layout first, then
 * initWidget looks up and wires the views.
 */
package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.videogo.widget.MyTitleBar;

import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.SelectRoomAdapter;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseActivity;

import java.util.ArrayList;

public class HistoryRecordActivity extends BaseActivity{
	private ListView lv_record;
	private SelectRoomAdapter adapter;
	private ArrayList<Room> rooms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_record);
		getIntent();
		initWidget();
	}
	@Override
	public void initWidget() {
		//titlebar
		MyTitleBar mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setTitle(getString(R.string.history_record));
		mTitleBar.addBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller's onActivityResult gets
				// RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		lv_record = (ListView) findViewById(R.id.lv_record);
		// The adapter is given the rooms field as it stands at this point.
		adapter = new SelectRoomAdapter(rooms, this);
		lv_record.setAdapter(adapter);
	}

	@Override
	public void onClickListener(View v) {
	
		
	}
}
