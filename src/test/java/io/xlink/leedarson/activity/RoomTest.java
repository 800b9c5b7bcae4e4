/*
 * Exercises the room screens against a GatewayPlayer. It creates a room with two lights through
 * AddRoomActivity, then controls the room's lights from its details, removes a device, adds a
 * sensor and returns a room through SelectRoomActivity. click and pick perform a tap and let
 * queued work run. addRoom and answerRoomDevices play the gateway's replies, echoing the command
 * bytes behind a status of 0. roomWithLights builds room 5, "Hall", holding devices 1 and 2, which
 * most tests start from. Tests record the command count before a tap so they can check only the
 * commands that tap caused.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.ip;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.fragment.RoomFragment;
import io.xlink.leedarson.fragment.room.AddRoomFragment;
import io.xlink.leedarson.fragment.room.RoomLightCtrlFragment;
import io.xlink.leedarson.fragment.room.SelectDeviceFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rooms. AddRoomActivity as RoomFragment opens it, picking devices in SelectDeviceFragment;
 * room control through CommonActivity; removing a device; SelectRoomActivity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	GatewayPlayer gw;

	@Before
	public void setUp() {
		// Four devices, of which the light picker lists only the first two (Lamp, Spot). The door
		// is offered by the sensor picker.
		gw = withDevices(record(1, 4, "Lamp"), record(2, 2, "Spot"), record(3, 10, "Plug"), record(4, 61, "Door"));
	}

	/**
	 * Taps the view and then lets queued work run, so commands and screen changes are done before
	 * the caller asserts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		GatewayPlayer.idle();
	}

	/**
	 * Builds a fresh view for the row and reports it as clicked at that position with id 0. This
	 * toggles the row's selection.
	 */
	static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		GatewayPlayer.idle();
	}

	/** The gateway's answer to the add room command: the new room's id, name and image. */
	static Room addRoom(GatewayPlayer gw, int id) {
		GatewayPlayer.Command c = gw.last(0x30);
		// 53 bytes: status 0, the new room id, then the first 50 bytes of the add command, which
		// start with the 30-byte name. RoomManage holds the room under that id once this reply is
		// handled.
		ByteBuffer b = ByteBuffer.allocate(53);
		b.put((byte) 0).putShort((short) id).put(Arrays.copyOfRange(c.body, 0, 50));
		gw.reply(c, b.array());
		return RoomManage.getInstance().getRoom(id);
	}

	/** Answers every command of this type since the count `from` with code 0, room and device ip. */
	static void answerRoomDevices(GatewayPlayer gw, int type, int from) {
		// Starting at index `from` skips commands sent before the tap under test. Callers pass the
		// count taken just before it, so no earlier command is answered.
		for (GatewayPlayer.Command c : gw.commands().subList(from, gw.commands().size())) {
			if (c.type == type) {
				// 19 bytes: status 0, then the first 18 bytes of the command, which hold the room
				// id at offset 0 and the device number at offset 17.
				ByteBuffer b = ByteBuffer.allocate(19);
				b.put((byte) 0).put(c.body, 0, 18);
				gw.reply(c, b.array());
			}
		}
	}

	@Test
	public void addRoomWithTwoLights() {
		// the room tab of the main screen, with no room yet: its add button
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GatewayPlayer.idle();
		// Opens the room tab, whose add button starts AddRoomActivity.
		click(main, R.id.room_ll);
		assertTrue(main.currentViewFr instanceof RoomFragment);
		click(main, R.id.add_room_btn);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddRoomActivity.class.getName(), next.getComponent().getClassName());
		AddRoomActivity a = Robolectric.buildActivity(AddRoomActivity.class, next).setup().get();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof AddRoomFragment);
		// A new room starts with this layout hidden.
		assertEquals(View.GONE, a.findViewById(R.id.curmain_layout).getVisibility());
		click(a, R.id.light_layout);
		assertTrue(a.currentViewFr instanceof SelectDeviceFragment);
		ListView list = (ListView) a.findViewById(R.id.select_device_list);
		// Only the lamp and the spot are offered, so positions 0 and 1 pick both lights.
		assertEquals(2, list.getAdapter().getCount());
		pick(list, 0);
		pick(list, 1);
		click(a, R.id.title_done);
		assertTrue(a.currentViewFr instanceof AddRoomFragment);
		// Back on the room form, the label shows the picked count, 2.
		assertEquals(a.getString(R.string.smart_light_counts, 2),
				((TextView) a.findViewById(R.id.light_count)).getText().toString());

		((EditText) a.findViewById(R.id.room_edit_name)).setText("Kitchen");
		// Counted just before the final Done, so the scan below sees only the add and the device
		// commands it triggers.
		int sent = gw.commands().size();
		click(a, R.id.title_done);
		GatewayPlayer.Command add = gw.last(0x30);
		assertEquals("Kitchen", XlinkUtils.byteToString(Arrays.copyOfRange(add.body, 0, 30)));
		// The device commands are checked after this reply because they carry the id 7 it assigns.
		// The app only learns that id from the reply.
		Room room = addRoom(gw, 7);
		assertEquals("Kitchen", room.getName());
		int[] lights = new int[2];
		int n = 0;
		for (GatewayPlayer.Command c : gw.commands().subList(sent, gw.commands().size())) {
			if (c.type == 0x33) {
				assertEquals(7, ByteBuffer.wrap(c.body).getShort());
				lights[n++] = c.body[17];
			}
		}
		assertEquals(2, n);
		// The lights are sent in the order they were picked: device 1, then device 2.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(lights[0], lights[1]));
		answerRoomDevices(gw, 0x33, sent);
		// The activity finishes only once the device commands have been answered.
		assertTrue(a.isFinishing());
		assertEquals(2, RoomManage.getInstance().getRoomDetailsAllDevice(room).size());
	}

	@Test
	public void emptyNameTakesTheCodesOwnPath() {
		AddRoomActivity a = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
		GatewayPlayer.idle();
		int sent = gw.commands().size();
		click(a, R.id.title_done);
		assertEquals(a.getString(R.string.empty_room_name),
				((TextView) a.findViewById(R.id.login_tips)).getText().toString());
		assertEquals(sent, gw.commands().size());
	}

	/** A room with both lights, made through the screen. */
	Room roomWithLights() {
		// Repeats the steps of addRoomWithTwoLights without its checks. It names the room "Hall"
		// and answers with id 5.
		AddRoomActivity a = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
		GatewayPlayer.idle();
		click(a, R.id.light_layout);
		ListView list = (ListView) a.findViewById(R.id.select_device_list);
		pick(list, 0);
		pick(list, 1);
		click(a, R.id.title_done);
		((EditText) a.findViewById(R.id.room_edit_name)).setText("Hall");
		int sent = gw.commands().size();
		click(a, R.id.title_done);
		Room room = addRoom(gw, 5);
		answerRoomDevices(gw, 0x33, sent);
		return room;
	}

	@Test
	public void switchAllLightsOfARoom() {
		Room room = roomWithLights();
		// the room's details as the room grid opens them; a long press on the all-lights tile
		RoomDetailsActivity details = Robolectric.buildActivity(RoomDetailsActivity.class,
				new Intent().putExtra("ROOM", room).putExtra("position", 0)).setup().get();
		GatewayPlayer.idle();
		GridView grid = SceneTest.findGrid(details.findViewById(R.id.device_grid_view));
		assertEquals(4, grid.getAdapter().getCount()); // all lights, all curtains, the two lamps
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			// The all-lights tile is found by its label, one_key_on, and its image is
			// long-pressed. Its position in the grid is not relied on.
			if (details.getString(R.string.one_key_on).equals(((TextView) tile.findViewById(R.id.home_shortcut_name)).getText().toString())) {
				tile.findViewById(R.id.home_shortcut_image).performLongClick();
			}
		}
		Intent intent = shadowOf(details).getNextStartedActivity();
		// CommonActivity picks its fragment from the FRAGMENTID extra.
		assertEquals(CommonActivity.CTRL_ROOM_LIGHT, intent.getIntExtra("FRAGMENTID", 0));
		CommonActivity a = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof RoomLightCtrlFragment);
		assertEquals("Hall", ((TextView) a.findViewById(R.id.title_text)).getText().toString());

		String half = a.getString(R.string.brightness_percent, 50);
		// the gateway reports the room switched on at brightness 128: the room's lights are on,
		// the plug is not, and the control follows
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x36, ByteBuffer.allocate(8).put((byte) 0).putShort((short) 5)
				.put((byte) 1).putInt(1).array()));
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x36, ByteBuffer.allocate(8).put((byte) 0).putShort((short) 5)
				.put((byte) 2).putInt(128).array()));
		GatewayPlayer.idle();
		assertTrue(DeviceManage.getInstance().getDevice(ip(1)).isOpen());
		assertTrue(DeviceManage.getInstance().getDevice(ip(2)).isOpen());
		assertTrue(!DeviceManage.getInstance().getDevice(ip(3)).isOpen());
		assertEquals(half, ((TextView) a.findViewById(R.id.controller_bright_text)).getText().toString());
		// A second screen built from the same intent also shows 50 percent, so the value is held
		// outside the first activity.
		CommonActivity again = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		assertEquals(half, ((TextView) again.findViewById(R.id.controller_bright_text)).getText().toString());

		// The room was reported on, so tapping the light image sends a 0x36 for room 5 whose byte
		// after the room id is 0.
		click(a, R.id.controller_light_img);
		ByteBuffer off = ByteBuffer.wrap(gw.last(0x36).body);
		assertEquals(5, off.getShort());
		assertEquals(0, off.get());
	}

	@Test
	public void removeADeviceFromARoom() {
		Room room = roomWithLights();
		// Passing the room opens AddRoomActivity on that room, with both lights already selected.
		AddRoomActivity a = Robolectric.buildActivity(AddRoomActivity.class, new Intent().putExtra("ROOM", room))
				.setup().get();
		GatewayPlayer.idle();
		click(a, R.id.light_layout);
		// Picking position 1 again clears the spot, leaving only the lamp.
		pick((ListView) a.findViewById(R.id.select_device_list), 1);
		click(a, R.id.title_done);
		int sent = gw.commands().size();
		click(a, R.id.title_done);
		GatewayPlayer.Command remove = gw.last(0x35);
		assertNotNull(remove);
		assertEquals(2, remove.body[17]);
		for (GatewayPlayer.Command c : gw.commands().subList(sent, gw.commands().size())) {
			// The unchanged lamp gets no command, and nothing is re-added.
			assertTrue("only the removal is sent", c.type == 0x35);
		}
		answerRoomDevices(gw, 0x35, sent);
		assertTrue(a.isFinishing());
		// After the removal is answered, only the lamp remains in the room.
		assertEquals(Arrays.asList(DeviceManage.getInstance().getDevice(ip(1))),
				RoomManage.getInstance().getRoomDetailsAllDevice(room));
	}

	@Test
	public void addASensorFromTheRoomDetails() {
		Room room = roomWithLights();
		RoomDetailsActivity details = Robolectric.buildActivity(RoomDetailsActivity.class, new Intent().putExtra("ROOM", room))
				.setup().get();
		GatewayPlayer.idle();
		click(details, R.id.room_add_sensor); // shown while the room has no sensor
		RoomAddSensorActivity a = Robolectric.buildActivity(RoomAddSensorActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		GatewayPlayer.idle();
		ListView list = (ListView) a.findViewById(R.id.select_device_list);
		// Picks the row labelled Door, so the test does not depend on the list's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("Door".equals(((TextView) row.findViewById(R.id.select_device_name)).getText().toString())) {
				pick(list, i);
			}
		}
		int sent = gw.commands().size();
		click(a, R.id.title_done);
		GatewayPlayer.Command add = gw.last(0x33);
		// The sensor is added to room 5 with device number 4 at body[17].
		assertEquals(5, ByteBuffer.wrap(add.body).getShort());
		assertEquals(4, add.body[17]);
		answerRoomDevices(gw, 0x33, sent);
		assertTrue(a.isFinishing());
	}

	@Test
	public void selectRoomReturnsItsIdAndName() {
		Room room = roomWithLights();
		Activity caller = Robolectric.setupActivity(Activity.class);
		// Request code 9 with roomid -1, so no room is preselected.
		caller.startActivityForResult(new Intent(caller, SelectRoomActivity.class).putExtra("roomid", -1), 9);
		Intent started = shadowOf(caller).getNextStartedActivity();
		SelectRoomActivity a = Robolectric.buildActivity(SelectRoomActivity.class, started).setup().get();
		// Room 5 is the only room, at position 0.
		pick((ListView) a.findViewById(R.id.select_room_list), 0);
		// the title bar's right text button: its layout takes the tap
		((View) findText(a.findViewById(R.id.title_bar), a.getString(R.string.complete_txt)).getParent()).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// A default of -2 makes a missing roomid extra fail the check instead of matching.
		assertEquals(room.getRoomId(), result.getIntExtra("roomid", -2));
		assertEquals("Hall", result.getStringExtra("roomname"));
	}

	/**
	 * Depth-first search returning the first TextView whose text equals `text` exactly, or null
	 * when none does.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
