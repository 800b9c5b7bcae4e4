/*
 * Lets the user reorder rooms, scenes or a room's devices by dragging tiles in a grid. The list is
 * chosen by the integer type passed in the launching Intent under Constant.INTENT_TYPE. onCreate
 * loads and sorts the matching list, and initWidget binds it to a DragGridView through the
 * matching adapter. Each drag reported to onChange swaps two entries, rewrites their sort values
 * and refreshes the grid. Tapping done writes each item's final position as its sort value and
 * hands the list to SortManage; back closes without saving.
 */
package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.DeviceGridAdapter;
import io.xlink.leedarson.adapter.RoomGridViewAdapter;
import io.xlink.leedarson.adapter.SceneGridViewAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.SortManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;

public class SortActivity extends BaseActivity implements DragGridView.OnChanageListener{

	private TextView title_text;
	private DragGridView dragGridView;
    private RoomGridViewAdapter roomListAdapter;
    private ArrayList<Room> rooms;
    
    private DeviceGridAdapter deviceGridAdpater;
    private ArrayList<Device> devices;
    
    private SceneGridViewAdapter sceneGridViewAdapter;
	private ArrayList<MasterScene> scenes;
	
	public static final int TYPE_DEVICE = 1;
	public static final int TYPE_ROOM_LIST = 2;
	public static final int TYPE_SCENE = 3;
	//房间下的设备
	public static final int TYPE_ROOMDEVICE_LIST = 4;
	/**
	 * Holds the chosen list kind and selects the branch in every switch below. It is -1 when the
	 * Intent has no type; a tip is shown and the grid gets no adapter.
	 */
	private int type;
	private Room room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getIntent().getIntExtra(Constant.INTENT_TYPE, -1);
		if(type==-1){
			XlinkUtils.shortTips("Error happened");
		}else{
			switch (type) {
			case TYPE_ROOM_LIST:
				// ArrayList.clone is shallow, so drags reorder a separate list while setSort still
				// changes the shared Room objects. The copy is then sorted by Room's natural
				// order.
				rooms = (ArrayList<Room>) RoomManage.getInstance().getRooms().clone();
				Collections.sort(rooms);
				break;
			case TYPE_SCENE:
				// Unlike rooms, the scene list is used as returned, without clone().
				scenes=SceneManage.getInstance().getScenes();
				break;
			case TYPE_ROOMDEVICE_LIST:
				room = (Room) getIntent().getSerializableExtra("ROOM");
				devices = (ArrayList<Device>) ((ArrayList<Device>) getIntent().getSerializableExtra("devices")).clone();
				if(devices != null){
					// Each device first gets its incoming position as its sort value (three
					// devices get 0, 1, 2), and then the list is sorted.
					for (int i = 0;i<devices.size() ; i++) {
						devices.get(i).setSort(i);
					}
					Collections.sort(devices); 
				}
				break;
			default:
				break;
			}
		}
		initWidget();
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_sort_layout);
		title_text=(TextView) findViewById(R.id.title_text);
		dragGridView=(DragGridView) findViewById(R.id.sort_gridview);
        //屏蔽后边的直线
        dragGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		switch (type) {
		case TYPE_ROOM_LIST:
			roomListAdapter=new RoomGridViewAdapter(this, rooms, false);
			dragGridView.setAdapter(roomListAdapter);
			title_text.setText(R.string.sort_room);
			break;
		case TYPE_SCENE:
			sceneGridViewAdapter=new SceneGridViewAdapter(this, scenes);
			sceneGridViewAdapter.isSort=true;
			dragGridView.setAdapter(sceneGridViewAdapter);
			title_text.setText(R.string.sort_scene);
			break;
		case TYPE_ROOMDEVICE_LIST:
			deviceGridAdpater = new DeviceGridAdapter(devices, this);
			dragGridView.setAdapter(deviceGridAdpater);
			
			title_text.setText(R.string.sort_device);
			break;
		default:
			break;
		}
		// Drags on the grid are reported to onChange on this activity.
		dragGridView.setOnChangeListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_done).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_done:
			
			switch (type) {
			// finish() only schedules closing, so the loop after it still runs and saves the
			// order.
			case TYPE_ROOM_LIST:
				finish();
				// Sort values become the final positions 0..n-1. Each room is updated without
				// notice, then one notification covers them all.
				for(int i=0;i<rooms.size();i++){
					Room room=rooms.get(i);
					room.setSort(i);
					RoomManage.getInstance().updateRoomNoNotice(room);
				}
				RoomManage.getInstance().noticeAllRoomUpdata(null);
				SortManage.getInstance().saveRoomListSort(rooms);
				break;
			case TYPE_SCENE:
				finish();
				for(int i=0;i<scenes.size();i++){
					MasterScene scene=scenes.get(i);
					scene.setSort(i);
					SceneManage.getInstance().addScene(scene);
				}
				SceneManage.getInstance().notifyScene();
				SortManage.getInstance().saveSceneListSort(scenes);
				break;
			case TYPE_ROOMDEVICE_LIST:
				// Devices get positions 0..n-1 too, and the room with its list goes to SortManage
				// before closing.
				for(int i=0;i<devices.size();i++){
					Device device=devices.get(i);
					device.setSort(i);
				}
				SortManage.getInstance().saveRoomDeviceSort(room,devices);
				finish();
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onChange(int from, int to) {
		switch (type) {
		case TYPE_ROOM_LIST:
			Room fromRoom=rooms.get(from);
			Room toRoom=rooms.get(to);
			fromRoom.setSort(to);
			toRoom.setSort(from);
			if(from<to){
				rooms.remove(from);
				rooms.add(from, toRoom);
				rooms.remove(to);
				rooms.add(to, fromRoom);
			}else{
				rooms.remove(to);
				rooms.add(to, fromRoom);
				rooms.remove(from);
				rooms.add(from, toRoom);
			}
			Collections.sort(rooms);
			roomListAdapter.setRooms(rooms);
			roomListAdapter.notifyDataSetChanged();
			break;
		case TYPE_SCENE:
			MasterScene fromScene=scenes.get(from);
			MasterScene toScene=scenes.get(to);
			fromScene.setSort(to);
			toScene.setSort(from);
			if(from<to){
				scenes.remove(from);
				scenes.add(from, toScene);
				scenes.remove(to);
				scenes.add(to, fromScene);
			}else{
				scenes.remove(to);
				scenes.add(to, fromScene);
				scenes.remove(from);
				scenes.add(from, toScene);
			}
			Collections.sort(scenes);
			sceneGridViewAdapter.setScenes(scenes);
			sceneGridViewAdapter.notifyDataSetChanged();
			break;
		case TYPE_ROOMDEVICE_LIST:
			Device fromDevice = devices.get(from);
			Device toDevice = devices.get(to);
			// Logs the pair, and below it every device's name and sort value, at error level under
			// the tag "fromto".
			Log.e("fromto", " from = "+from+" to ="+to+"  fromDevice = "+fromDevice.getName()+"  toDevice = "+toDevice.getName());
			fromDevice.setSort(to);
			toDevice.setSort(from);
			if(from<to){
				devices.remove(from);
				devices.add(from, toDevice);
				devices.remove(to);
				devices.add(to, fromDevice);
			}else{
				devices.remove(to);
				devices.add(to, fromDevice);
				devices.remove(from);
				devices.add(from, toDevice);
			}
			Collections.sort(devices);
			for(int i = 0;i<devices.size();i++){
				Log.e("fromto", " devices["+i+"] ="+devices.get(i).getName()+" sort = "+devices.get(i).getSort());
			}
			deviceGridAdpater.setDevices(devices);
			deviceGridAdpater.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Writes msg at error level under the tag "TAG".
	 */
	private void Log(String msg){
		android.util.Log.e("TAG", msg);
	}

}
