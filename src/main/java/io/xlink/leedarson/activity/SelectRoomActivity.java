/*
 * Shows every room from RoomManage in a list and lets the user highlight one. The result goes back
 * to the caller. The incoming "roomid" extra seeds the highlight. Each tap updates roomId and the
 * adapter. The complete button returns result code 1 with "roomid" and "roomname", and the back
 * button returns RESULT_CANCELED with no data.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.videogo.widget.MyTitleBar;

import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.SelectRoomAdapter;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.RoomManage;

import java.util.ArrayList;

public class SelectRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView select_room_list;
	private ArrayList<Room> rooms;
	private SelectRoomAdapter adapter;
	/**
	 * Id of the highlighted room. It stays -1 when the intent has none and nothing is tapped.
	 */
	private int roomId = -1;
	private MyTitleBar mTitleBar;

	public void setSelectRoom(int id) {
		roomId = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_select_room);
		roomId = getIntent().getIntExtra("roomid", -1);
		initWidget();
	}

	@Override
	public void initWidget() {

		MyTitleBar mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setTitle(getString(R.string.camera_select_room_title));
		mTitleBar.addBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		mTitleBar.addRightTextButton(getResources().getString(R.string.complete_txt), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("roomid", roomId);
				// The name is looked up again from RoomManage. When no room matches roomId, an
				// empty name is returned so the caller always gets the extra.
				if(RoomManage.getInstance().getRoom(roomId) != null){
				    intent.putExtra("roomname", RoomManage.getInstance().getRoom(roomId).getName());
				}else{
					intent.putExtra("roomname", "");
				}
				setResult(1, intent);
				finish();
			}
		});

		select_room_list = (ListView) findViewById(R.id.select_room_list);
		rooms = RoomManage.getInstance().getRooms();
		adapter = new SelectRoomAdapter(rooms, this);
		select_room_list.setAdapter(adapter);
		select_room_list.setOnItemClickListener(this);
		// Set after the adapter is attached so the room passed in by the caller shows as selected
		// from the start.
		adapter.setSelectRoomid(roomId);
	}

    @Override
    public void onClickListener(View v) {


    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Takes the id from the same rooms list the adapter displays, so the list position maps
		// directly to a room.
		roomId = rooms.get(position).getRoomId();
		adapter.setSelectRoomid(rooms.get(position).getRoomId());
	}
}
