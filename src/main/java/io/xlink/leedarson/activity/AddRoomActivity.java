/*
 * Creates a new room or edits the Room passed in the "ROOM" intent extra. Three fragments (the
 * room form, an icon picker and a device picker) take turns in one view, and the title bar's back
 * and done buttons are routed to whichever is showing. Saving sends an add-room or update-room
 * command first. Its callback then calls sendAddRoomDevice, which runs add and remove device
 * tasks. In edit mode, count tracks how many of those tasks are still pending, and the activity
 * finishes once the last one reports back.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.IconFragment;
import io.xlink.leedarson.fragment.room.AddRoomFragment;
import io.xlink.leedarson.fragment.room.SelectDeviceFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.task.AddRoomDeviceTask;
import io.xlink.leedarson.task.RemoveRoomDeviceTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 添加房间界面
 */
public class AddRoomActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * TYPE holds one of these two values, and done, sendAddRoomDevice and addDeviceRoomListener
	 * branch on it.
	 */
	public static final int TYPE_ADD_ROOM = 1;
	public static final int TYPE_UPDATE_ROOM = 2;
	private AddRoomFragment addRoomFg;
	private IconFragment iconFg;
	private SelectDeviceFragment selectDeviceFg;
	private View back_view;
	private View done_view;
	private TextView title_view;
	private int titleRes;
	/**
	 * The devices chosen for the room, handed to SelectDeviceFragment in showSelectDeviceFg;
	 * sendAddRoomDevice compares this list with the room's stored devices.
	 */
	public ArrayList<Device> seleteDevices;
	public Icon icon;

	public int getTYPE() {
		return TYPE;
	}

	private int TYPE;
	private Room room;
	/** 更新room回调 */
	private LeedarsonPacketListener updateRoomListener = new LeedarsonPacketListener() {
		public void onReceive(ReceiveInfo parse) {
			Log("更新房间回调：" + parse.codeStr);
			if (parse.code != 0) {
				ToastHelper.makeText(parse.codeStr);
			} else {
				XlinkUtils.shortTips(getString(R.string.modify_room_succ));
			}
			// Device sync runs even when code is nonzero, so device changes are still sent after a
			// failed rename.
			sendAddRoomDevice();
		}
	};
	/**
	 * Starts true; done clears it only when both the name and the icon are unchanged, which skips
	 * the update command.
	 */
	boolean isUpdate = true;
	/**
	 * Number of device tasks still pending in edit mode: sendAddRoomDevice adds one per task
	 * started and finishTask subtracts one per callback.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_add_room_layout);
		initWidget();
		// A Room extra selects edit mode with the room's current devices and icon; anything else
		// selects create mode with an empty list.
		Serializable serializable = getIntent().getSerializableExtra("ROOM");
		if (serializable != null && serializable instanceof Room) {
			room = (Room) serializable;
			TYPE = TYPE_UPDATE_ROOM;
			titleRes = R.string.edt_room;
			seleteDevices = RoomManage.getInstance().getRoomDetailsAllDevice(
					room);
			icon = room.getIcon();
		} else {
			seleteDevices = new ArrayList<Device>();
			// No room exists yet, so the default "livingroom" icon is looked up with a new
			// Room(-1).
			icon = IconManage.getInstance().getIconByName("livingroom",
					new Room(-1));
			TYPE = TYPE_ADD_ROOM;
			titleRes = R.string.create_room;
		}
		initTopTips();
		showAddRoomFg();
	}

	/**
	 * 选择了icon或都添加设备时返回到此FG中
	 */
	public void showAddRoomFg() {
		setTitltText(titleRes);
		done_view.setVisibility(View.VISIBLE);
		if (addRoomFg == null) {
			addRoomFg = new AddRoomFragment();
		}
		addRoomFg.setCount();
		replaceViewFragment(addRoomFg, "addRoomFg");
	}

	/**
	 * 设置Room中的设备
	 */
	public void showSelectDeviceFg(String text, int type) {
		if (selectDeviceFg == null) {
			selectDeviceFg = new SelectDeviceFragment();
		}
		setTitltText(text);
		// The type, the room and the shared selection list are passed on every visit, so the
		// picker opens with the current choice.
		selectDeviceFg.setDevices(type, room, seleteDevices);
		replaceViewFragment(selectDeviceFg, "selectDeviceFg");
	}

	public Room getRoom() {
		return room;
	}

	/**
	 * 设置icon
	 */
	public void showSelectIcon() {
		if (iconFg == null) {
			iconFg = new IconFragment(IconManage.ROOM_ICON);
		}
		// Done is hidden while an icon is being picked, because choosing an icon calls setIcon;
		// showAddRoomFg makes done visible again.
		done_view.setVisibility(View.GONE);
		replaceViewFragment(iconFg, "iconFg");
		setTitltText(R.string.select_icon);
	}

	/**
	 * 选择了icon之后
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		showAddRoomFg();
		if (addRoomFg != null) {
			// showAddRoomFg has already created addRoomFg, so the new image is applied to the
			// fragment being shown.
			addRoomFg.setIconImage(icon.getImageId());
		}
	}

	private void initWidget() {
		back_view = findViewById(R.id.title_back);
		title_view = (TextView) findViewById(R.id.title_text);
		done_view = findViewById(R.id.title_done);
		back_view.setOnClickListener(this);
		done_view.setOnClickListener(this);
	}

	private Dialog dialog;

	/**
	 * Any earlier dialog is dismissed before its reference is replaced, so that it is not left on
	 * screen.
	 */
	private Dialog createDialog(String title, String text) {
		if (dialog != null)
			dialog.dismiss();
		dialog = createProgressDialog(title, text);
		return dialog;
	}

	/**
	 * AddroomFG中done键OnClick
	 */
	public void done(String roomName) {
		// In create mode, the room object is only known once addRoomListenre receives the new
		// roomId.
		if (TYPE == TYPE_ADD_ROOM) {
			dialog = createDialog(getString(R.string.create_room),
					getString(R.string.creating_room));
			CmdManage.getInstance().addRoom(roomName, icon.getName(),
					addRoomListenre);
		} else {
			// 判断是否修改过icon或name
			if (roomName.equals(room.getName())) { // 名字没改
				if (icon == null || room.getIcon().equals(icon)) { // icon没改
					isUpdate = false; // 把isUpdate = false 表示name和icon都没修改过
				}
			}
			if (isUpdate) { // 如果name和icon有修改过
				dialog = createProgressDialog(getString(R.string.modify_room),
						getString(R.string.modifying_room));
				CmdManage.getInstance().updateRoom(room, roomName,
						icon.getName(), updateRoomListener);
			} else {
				dialog = createProgressDialog(getString(R.string.edt_room),
						getString(R.string.modifying_where_room));
				sendAddRoomDevice(); // 如果name和icon没有修改 直接添加room设备
				Log(getString(R.string.no_icon_name));
			}
		}
	}

	private void sendAddRoomDevice() {
		if (TYPE == TYPE_ADD_ROOM) {
			// With no devices chosen, the new room is finished at once; otherwise a single add
			// task runs, and addDeviceRoomListener finishes the activity.
			if (seleteDevices.size() == 0) {
				dialog.dismiss();
				finish();
			} else {
				AddRoomDeviceTask addRoomDeviceTask = new AddRoomDeviceTask(
						seleteDevices, room, addDeviceRoomListener);
				addRoomDeviceTask.run();
			}
		} else {
			// 判断是否修改过设备
			ArrayList<Device> addDevices = new ArrayList<Device>();
			ArrayList<Device> removeDevices = new ArrayList<Device>();
			ArrayList<Device> oldSeleteDevices = RoomManage.getInstance()
					.getRoomDetailsAllDevice(room);
			for (Device device : oldSeleteDevices) {
				if (!seleteDevices.contains(device)) {
					removeDevices.add(device);
				}
			}
			for (Device device : seleteDevices) {
				if (!oldSeleteDevices.contains(device)) {
					addDevices.add(device);
				}
			}
			// 增加设备
			if (addDevices.size() > 0) {
				count++;
				AddRoomDeviceTask addRoomDeviceTask = new AddRoomDeviceTask(
						addDevices, room, addDeviceRoomListener);
				addRoomDeviceTask.run();
			}
			// 删除设备
			if (removeDevices.size() > 0) {
				count++;
				RemoveRoomDeviceTask roomDeviceTask = new RemoveRoomDeviceTask(
						removeDevices, room, delectDeviceRoomListener);
				roomDeviceTask.run();
			}
			// Zero here means neither list had entries, so no callback will come and the activity
			// closes now.
			if (count == 0) {
				if (dialog != null)
					dialog.dismiss();
				finish();
			}
		}
	}

	LeedarsonPacketListener addRoomListenre = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			if (parse.code == 0) { // 添加房间成功才往下走
				// The new room is fetched by the returned roomId, because AddRoomDeviceTask needs
				// it.
				room = RoomManage.getInstance().getRoom(parse.roomId);
				sendAddRoomDevice();
				XlinkUtils.shortTips(getString(R.string.create_room_succ));
			} else {
				if (!isFinishing() && dialog != null) {
					dialog.dismiss();
				}
				showTopTips(parse.codeStr);
			}
		}
	};

	// 添加设备到房间的回调
	LeedarsonPacketListener addDeviceRoomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			// Create mode starts at most one task, so its first callback ends the activity; edit
			// mode may wait for a second task.
			if (TYPE == TYPE_ADD_ROOM) {
				dialog.dismiss();
				finish();
			} else {
				finishTask();
			}
		}
	};

	// 从房间删除设备的回调
	LeedarsonPacketListener delectDeviceRoomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			finishTask();
		}
	};
	boolean isDelect = false;

	/**
	 * Called by both device callbacks whatever their result code; the activity finishes only when
	 * the last pending task reports.
	 */
	private void finishTask() {
		count--;
		if (count == 0) {
			dialog.dismiss();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isDelect && room != null) {
			RoomManage.getInstance().addRoom(room, null);
		}
	}

	private void setTitltText(String title) {
		title_view.setText(title);
	}

	private void setTitltText(int title) {
		title_view.setText(title);
	}

	@Override
	public void back() {
		// From the icon or device picker, back returns to the room form; from the form, it closes
		// the activity.
		if (currentViewFr instanceof AddRoomFragment) {
			finish();
		} else if (currentViewFr instanceof IconFragment) {
			showAddRoomFg();
		} else if (currentViewFr instanceof SelectDeviceFragment) {
			showAddRoomFg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.title_done:
			// On the form, saving is blocked until an icon is set; on the other screens, done goes
			// to the showing fragment's doneClick.
			if (currentViewFr instanceof AddRoomFragment && icon == null) {

				showTopTips(getString(R.string.select_icon_tip));
			} else {
				((BaseFragment) currentViewFr).doneClick(v);
			}
			break;
		}
	}
}
