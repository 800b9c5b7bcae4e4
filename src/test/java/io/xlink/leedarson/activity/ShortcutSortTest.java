/*
 * Drives the shortcut and sort screens under Robolectric against a GatewayPlayer that records the
 * commands the app sends and feeds replies back. setUp clears the SortManage singleton and loads
 * three devices, two of kind 4 and one of kind 10. The shortcut test opens ManageShutcutActivity
 * with the intent AddShortcutActivity starts, taps rows, and answers the recorded command so the
 * lists change. The sort tests announce rooms, drag a grid cell upward with synthetic touch events
 * and press Done. They then read the order back from a fresh SortManage, so only what was
 * persisted is checked.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.ip;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static io.xlink.leedarson.activity.RoomTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SortManage;
import io.xlink.leedarson.view.DragGridView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shortcuts added and removed through AddShortcutActivity as the home screen opens it; rooms
 * and a room's devices dragged into a new order in SortActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSortTest {
	/**
	 * Built in setUp; answer finds its last command of a type and replies to it.
	 */
	GatewayPlayer gw;

	/** Drops the SortManage singleton, so the next one reads what was stored. */
	static void freshSortManage() throws Exception {
		// Reflection on the private static field named instance. It runs in setUp before any
		// getInstance, so sort values a manager cached in an earlier test cannot carry over.
		Field f = SortManage.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		freshSortManage();
		// Devices 1 and 2 share kind 4 and appear together in the device shortcut list; device 3
		// has kind 10 and is not offered there.
		gw = withDevices(record(1, 4, "Lamp"), record(2, 4, "Spot"), record(3, 10, "Plug"));
	}

	/** The shortcut list of this kind, opened from AddShortcutActivity. */
	ManageShutcutActivity open(int button) {
		// AddShortcutActivity only starts the next screen, so the intent taken from its shadow
		// carries whatever picks the shortcut kind, as the real navigation does.
		AddShortcutActivity add = Robolectric.buildActivity(AddShortcutActivity.class).setup().get();
		click(add, button);
		Intent next = shadowOf(add).getNextStartedActivity();
		ManageShutcutActivity a = Robolectric.buildActivity(ManageShutcutActivity.class, next).setup().get();
		// Lets queued work run so the lists are filled before the caller reads their adapters.
		GatewayPlayer.idle();
		return a;
	}

	static ArrayList<String> names(ListView list) {
		ArrayList<String> n = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row through the adapter with no recycled view and reads its name label,
			// so the result follows the adapter's data in adapter order.
			n.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.manage_shortcut_name)).getText().toString());
		}
		return n;
	}

	/** Taps the view with this id in the row of the list that shows this name. */
	static void tapInRow(ListView list, String name, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.manage_shortcut_name)).getText().toString())) {
				row.findViewById(id).performClick();
				GatewayPlayer.idle();
				return;
			}
		}
		// No row had the name, so the test fails here instead of silently tapping nothing.
		throw new AssertionError("no " + name);
	}

	/** Answers the shortcut command with code 0 and what it named. */
	void answer(int type) {
		GatewayPlayer.Command c = gw.last(type);
		// One zero code byte followed by the command body, in an 18-byte buffer that fits a
		// 17-byte body: the 16-byte address plus the kind byte.
		gw.reply(c, ByteBuffer.allocate(18).put((byte) 0).put(c.body).array());
	}

	@Test
	public void addADeviceAndASceneShortcutThenRemoveOne() {
		ManageShutcutActivity devices = open(R.id.add_shortcut_device);
		ListView selected = (ListView) devices.findViewById(R.id.manage_shortcut_select_listview);
		ListView lights = (ListView) devices.findViewById(R.id.manage_shortcut_unselect_listview1);
		// Only the two kind-4 devices are listed; the kind-10 plug is left out.
		assertEquals(Arrays.asList("Lamp", "Spot"), names(lights));
		tapInRow(lights, "Spot", R.id.manage_shortcut_rightviwe);
		// The add tap sends type 0x22: bytes 0 to 15 carry the device address and byte 16 is 1 for
		// the device list.
		GatewayPlayer.Command add = gw.last(0x22);
		assertArrayEquals(ip(2).getBs(), Arrays.copyOf(add.body, 16));
		assertEquals(1, add.body[16]);
		answer(0x22);
		// After the success reply, Spot has moved from the unselected list to the selected one.
		assertEquals(Arrays.asList("Spot"), names(selected));
		assertEquals(Arrays.asList("Lamp"), names(lights));

		SceneTest.announce(gw, 4, "Home", true, 11);
		ManageShutcutActivity scenes = open(R.id.add_shortcut_scene);
		ListView unselected = (ListView) scenes.findViewById(R.id.manage_shortcut_unselect_listview1);
		tapInRow(unselected, "Home", R.id.manage_shortcut_rightviwe);
		GatewayPlayer.Command addScene = gw.last(0x22);
		// For a scene the body starts with its id as a big-endian short, ByteBuffer's default
		// order, and byte 16 is 3.
		assertEquals(4, ByteBuffer.wrap(addScene.body).getShort());
		assertEquals(3, addScene.body[16]);
		answer(0x22);
		assertEquals(Arrays.asList("Home"), names((ListView) scenes.findViewById(R.id.manage_shortcut_select_listview)));

		// remove the device shortcut: Edit, then the row's delete image
		click(devices, R.id.title_bar_right);
		tapInRow(selected, "Spot", R.id.manage_shortcut_left_img);
		// Deleting sends type 0x23 with the same 16-byte address at the front.
		GatewayPlayer.Command delete = gw.last(0x23);
		assertArrayEquals(ip(2).getBs(), Arrays.copyOf(delete.body, 16));
		answer(0x23);
		assertTrue(!names(selected).contains("Spot"));
		// The removed shortcut returns to the unselected list, after Lamp.
		assertEquals(Arrays.asList("Lamp", "Spot"), names(lights));
	}

	static void room(GatewayPlayer gw, int id, String name) {
		// Room body of 53 bytes: a zero byte, the id as a short, the name zero-padded to 30 bytes
		// and the second text padded to 20 (1+2+30+20=53). copyOf cuts anything longer than its
		// field.
		ByteBuffer b = ByteBuffer.allocate(53).put((byte) 0).putShort((short) id);
		b.put(Arrays.copyOf(name.getBytes(), 30)).put(Arrays.copyOf("livingroom".getBytes(), 20));
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x30, b.array()));
		// Lets the app handle the frame, so RoomManage holds the room before the next step.
		GatewayPlayer.idle();
	}

	/** Long press on the cell at `from`, move over each cell down to `to`, release. */
	static void drag(DragGridView grid, int from, int to) {
		View start = grid.getChildAt(from);
		long t = SystemClock.uptimeMillis();
		// Aims at the centre of the start cell; every event shares the down time t.
		float y = start.getTop() + start.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.getLeft() + start.getWidth() / 2f, y, 0));
		// Waits just past the long-press timeout so the grid takes the press as the start of a
		// drag.
		GatewayPlayer.idleFor(ViewConfiguration.getLongPressTimeout() + 10);
		// Moves over each cell in turn from from-1 down to to; with from 2 and to 0 that is cell
		// 1, then cell 0. If to is not below from, no move is sent.
		for (int i = from - 1; i >= to; i--) {
			View over = grid.getChildAt(i);
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, over.getLeft() + over.getWidth() / 2f,
					over.getTop() + over.getHeight() / 2f, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void dragTheThirdRoomToTheTop() throws Exception {
		room(gw, 1, "Hall");
		room(gw, 2, "Kitchen");
		room(gw, 3, "Study");
		SortActivity a = Robolectric.buildActivity(SortActivity.class, new Intent().putExtra(Constant.INTENT_TYPE, SortActivity.TYPE_ROOM_LIST))
				.setup().get();
		GatewayPlayer.idle();
		// Cell 2 holds Study; dropping it on cell 0 should push Hall and Kitchen down one place
		// each.
		drag((DragGridView) a.findViewById(R.id.sort_gridview), 2, 0);
		click(a, R.id.title_done);
		assertTrue(a.isFinishing());
		ArrayList<String> order = new ArrayList<String>();
		ArrayList<Room> rooms = new ArrayList<Room>(RoomManage.getInstance().getRooms());
		// Rooms are put in display order by their own natural ordering.
		java.util.Collections.sort(rooms);
		for (Room r : rooms) {
			order.add(r.getName());
		}
		assertEquals(Arrays.asList("Study", "Hall", "Kitchen"), order);
		// the stored order, as a new SortManage reads it back
		freshSortManage();
		// Each room is looked up through a new Room built from its id alone: Study (3) is 0, Hall
		// (1) is 1, Kitchen (2) is 2.
		assertEquals(0, SortManage.getInstance().getRoomSort(new Room(3)).getSort());
		assertEquals(1, SortManage.getInstance().getRoomSort(new Room(1)).getSort());
		assertEquals(2, SortManage.getInstance().getRoomSort(new Room(2)).getSort());
	}

	@Test
	public void sortingARoomsDevicesChangesOnlyThatRoom() throws Exception {
		room(gw, 1, "Hall");
		room(gw, 2, "Kitchen");
		Room hall = RoomManage.getInstance().getRoom(1), kitchen = RoomManage.getInstance().getRoom(2);
		Device lamp = DeviceManage.getInstance().getDevice(ip(1)), spot = DeviceManage.getInstance().getDevice(ip(2)),
				plug = DeviceManage.getInstance().getDevice(ip(3));
		// Both rooms get the same stored order, lamp 0, spot 1, plug 2, so any later change in the
		// kitchen could only come from sorting the hall.
		for (Room r : new Room[] { hall, kitchen }) {
			ArrayList<Device> ds = new ArrayList<Device>(Arrays.asList(lamp, spot, plug));
			for (int i = 0; i < ds.size(); i++) {
				// setSort changes the shared Device objects themselves, so each loop writes the
				// same values before its save.
				ds.get(i).setSort(i);
			}
			SortManage.getInstance().saveRoomDeviceSort(r, ds);
		}
		Intent intent = new Intent().putExtra(Constant.INTENT_TYPE, SortActivity.TYPE_ROOMDEVICE_LIST).putExtra("ROOM", hall)
				.putExtra("devices", new ArrayList<Device>(Arrays.asList(lamp, spot, plug)));
		SortActivity a = Robolectric.buildActivity(SortActivity.class, intent).setup().get();
		GatewayPlayer.idle();
		// Plug moves from 2 to 0, giving plug 0, lamp 1, spot 2; read in lamp, spot, plug order
		// below, that is 1, 2, 0.
		drag((DragGridView) a.findViewById(R.id.sort_gridview), 2, 0);
		click(a, R.id.title_done);
		freshSortManage();
		SortManage s = SortManage.getInstance();
		assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(s.getRoomDeviceSort(hall, lamp).getSort(),
				s.getRoomDeviceSort(hall, spot).getSort(), s.getRoomDeviceSort(hall, plug).getSort()));
		// The kitchen keeps the order saved before the drag.
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(s.getRoomDeviceSort(kitchen, lamp).getSort(),
				s.getRoomDeviceSort(kitchen, spot).getSort(), s.getRoomDeviceSort(kitchen, plug).getSort()));
	}
}
