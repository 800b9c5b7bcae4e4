/*
 * Drives a Zigbee remote's control and settings screens under Robolectric against a GatewayPlayer
 * that records each command the app sends and lets the test answer it. setUp registers the remote
 * and two lamps, then reports the remote's state. openSettings walks from the control screen to
 * RemoteSettingActivity and answers its group query. tick and sent then drive list rows and
 * collect commands by type. Each test checks the bytes of the commands a tap produces and what
 * RemoteManage or DeviceManage holds once the gateway accepts or refuses them.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.ip;
import static io.xlink.leedarson.activity.ControlDeviceTest.open;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.report;
import static io.xlink.leedarson.activity.ControlDeviceTest.rgb;
import static io.xlink.leedarson.activity.ControlDeviceTest.slide;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.fragment.device.RemoteGroup1Fragment;
import io.xlink.leedarson.fragment.device.ZigbeeControllerFg;
import io.xlink.leedarson.fragment.device.ZigbeeGroupFirst;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RemoteManage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Zigbee remote controller's groups, its device bindings and its settings. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	/**
	 * Device numbers passed to record and ip, and the two group ids that setUp's report gives the
	 * remote. The list query and the group controls below expect exactly these two ids.
	 */
	static final int REMOTE = 5, LAMP1 = 6, LAMP2 = 7, GROUP1 = 300, GROUP2 = 301;

	GatewayPlayer gw;

	@Before
	public void setUp() {
		gw = withDevices(record(REMOTE, 65, "Remote"), record(LAMP1, 1, "Lamp one"), record(LAMP2, 1, "Lamp two"));
		// Sent before any screen opens, so the control screen already knows GROUP1 and GROUP2 when
		// it is built.
		report(gw, REMOTE, 65, true, 0, 0, GROUP1, GROUP2, 0);
	}

	/** The remote's settings as the app opens them, the gateway answering that its group is empty. */
	RemoteSettingActivity openSettings() {
		ControlDeviceActivity a = open(REMOTE).get();
		a.findViewById(R.id.control_device_setting).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RemoteSettingActivity.class.getName(), next.getComponent().getClassName());
		RemoteSettingActivity s = Robolectric.buildActivity(RemoteSettingActivity.class, next).setup().get();
		// Lets the new activity's queued work run, so its 0x5D query has been recorded before
		// gw.last reads it.
		GatewayPlayer.idle();
		assertTrue(s.currentViewFr instanceof RemoteGroup1Fragment);
		GatewayPlayer.Command list = gw.last(0x5D);
		// The query carries the group id at byte offset 2 of its body.
		assertEquals(GROUP1, ByteBuffer.wrap(list.body).getShort(2));
		// Eight bytes holding only GROUP1 followed by zeros. The device list therefore starts with
		// no lamp ticked, so the next tick adds a binding rather than removing one.
		gw.reply(list, ByteBuffer.allocate(8).putShort((short) GROUP1).array());
		return s;
	}

	/** Ticks a device row of the remote's list as a finger does. */
	static void tick(RemoteSettingActivity s, int child) {
		ExpandableListView list = (ExpandableListView) s.findViewById(R.id.remote_device_list);
		// Passing a null convertView builds a fresh row for child `child` of the first group. Its
		// check box is then clicked as a tap would be.
		View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
		row.findViewById(R.id.child_room_for_scense_check_sec).performClick();
		GatewayPlayer.idle();
	}

	/**
	 * Collects, in send order, every command of the given type recorded since setUp, including
	 * ones sent before openSettings.
	 */
	List<GatewayPlayer.Command> sent(int type) {
		List<GatewayPlayer.Command> out = new ArrayList<GatewayPlayer.Command>();
		for (GatewayPlayer.Command c : gw.commands()) {
			if (c.type == (byte) type) {
				out.add(c);
			}
		}
		return out;
	}

	@Test
	public void twoLightsAreBoundToTheRemotesGroup() {
		RemoteSettingActivity s = openSettings();
		tick(s, 0);
		tick(s, 1);
		List<GatewayPlayer.Command> binds = sent(0x33);
		assertEquals(2, binds.size());
		Set<Integer> lamps = new HashSet<Integer>();
		for (GatewayPlayer.Command c : binds) {
			assertEquals(GROUP1, ByteBuffer.wrap(c.body).getShort(0));
			// body[17] holds the device number. A set is used so the test passes whichever order
			// the two bindings were sent in.
			lamps.add((int) c.body[17]);
			// 19 bytes: status 0, GROUP1, then the 16 bytes from offset 2 of the command echoed
			// back.
			byte[] accepted = ByteBuffer.allocate(19).put((byte) 0).putShort((short) GROUP1).put(c.body, 2, 16).array();
			gw.reply(c, accepted);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(LAMP1, LAMP2)), lamps);
		// Both lamps are expected in the group only after the replies; the ticks alone send
		// commands.
		ArrayList<Device> inGroup = RemoteManage.getInstance().getDeviceInGroup(GROUP1);
		assertTrue(inGroup.contains(DeviceManage.getInstance().getDevice(ip(LAMP1))));
		assertTrue(inGroup.contains(DeviceManage.getInstance().getDevice(ip(LAMP2))));
	}

	@Test
	public void aBindingTheGatewayRefusesIsNotRecorded() {
		RemoteSettingActivity s = openSettings();
		tick(s, 0);
		GatewayPlayer.Command c = gw.last(0x33);
		// The binding is pending in CmdManage under its msgId until an answer arrives.
		assertNotNull(CmdManage.getInstance().getTask(c.msgId));
		// Instead of an answer, the gateway sends a frame under the same msgId carrying the bytes
		// 0x33 and 20. The app must drop the pending task and leave the group empty.
		gw.standIn.send(GatewayPlayer.frame(c.msgId, 0xF8, 0xFF, new byte[] { 0x33, 20 }));
		GatewayPlayer.idle();
		assertNull(CmdManage.getInstance().getTask(c.msgId));
		assertTrue(RemoteManage.getInstance().getDeviceInGroup(GROUP1).isEmpty());
	}

	@Test
	public void remoteSettingsAreSaved() {
		RemoteSettingActivity s = openSettings();
		((EditText) s.findViewById(R.id.device_setting_name_edittext)).setText("Hallway");
		s.findViewById(R.id.remote_setting_done).performClick();
		GatewayPlayer.idle();
		assertTrue(s.isFinishing());
		GatewayPlayer.Command c = gw.last(0x02);
		// The rename command carries the device number at body[15] and a 30-byte name field from
		// offset 17. trim removes the padding after "Hallway".
		assertEquals(REMOTE, c.body[15]);
		assertEquals("Hallway", new String(c.body, 17, 30).trim());

		// 69 bytes: status 0, then the first 68 bytes of the command echoed. The name only reaches
		// DeviceManage through this reply.
		byte[] reply = ByteBuffer.allocate(69).put((byte) 0).put(c.body, 0, 68).array();
		gw.reply(c, reply);
		assertEquals("Hallway", DeviceManage.getInstance().getDevice(ip(REMOTE)).getName());
	}

	/** The last remote group controls (0x36): {group, control type, value} each. */
	List<int[]> groupCtrls(int count) {
		// Reads the last `count` 0x36 commands. With fewer than `count` sent, subList throws
		// rather than returning a shorter list.
		List<GatewayPlayer.Command> all = sent(0x36);
		List<int[]> out = new ArrayList<int[]>();
		for (GatewayPlayer.Command c : all.subList(all.size() - count, all.size())) {
			ByteBuffer b = ByteBuffer.wrap(c.body);
			// Layout read here: group id as a short at 0, control type byte at 2, value as an int
			// at 3.
			out.add(new int[] { b.getShort(0), c.body[2], b.getInt(3) });
		}
		return out;
	}

	@Test
	public void zigbeeGroupBrightnessAndColourCarryTheValuesPicked() {
		ControlDeviceActivity a = open(REMOTE).get();
		assertTrue(a.currentViewFr instanceof ZigbeeControllerFg);
		assertEquals(View.VISIBLE, a.findViewById(R.id.controller_tabbar).getVisibility());

		// The _3 sliders send one control per group of the remote, GROUP1 first. Progress 100
		// arrives as value 101 with control type 2.
		slide((SeekBar) a.findViewById(R.id.light_bright_3), 100);
		List<int[]> both = groupCtrls(2);
		assertEquals(GROUP1, both.get(0)[0]);
		assertEquals(GROUP2, both.get(1)[0]);
		for (int[] c : both) {
			assertEquals(2, c[1]);
			assertEquals(101, c[2]);
		}
		// Temperature goes out as progress plus 2000: 2000 becomes 4000 here, and 1000 becomes
		// 3000 on the first-group tab below.
		slide((SeekBar) a.findViewById(R.id.light_temp_3), 2000);
		for (int[] c : groupCtrls(2)) {
			assertEquals(3, c[1]);
			assertEquals(4000, c[2]);
		}

		ImageView swatch = (ImageView) ((ViewGroup) a.findViewById(R.id.imgs_layout_3)).getChildAt(2);
		// The colour expected is the swatch bitmap's pixel at (10, 10), packed by rgb from its
		// red, green and blue.
		int pixel = ((BitmapDrawable) swatch.getDrawable()).getBitmap().getPixel(10, 10);
		swatch.performClick();
		GatewayPlayer.idle();
		for (int[] c : groupCtrls(2)) {
			assertEquals(4, c[1]);
			assertEquals(rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel)), c[2]);
		}

		// The first-group tab's _1 sliders address only GROUP1, so each move yields one control.
		// Brightness 50 arrives as 51.
		a.findViewById(R.id.group_first).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof ZigbeeGroupFirst);
		slide((SeekBar) a.findViewById(R.id.light_bright_1), 50);
		int[] one = groupCtrls(1).get(0);
		assertEquals(GROUP1, one[0]);
		assertEquals(2, one[1]);
		assertEquals(51, one[2]);
		slide((SeekBar) a.findViewById(R.id.light_temp_1), 1000);
		one = groupCtrls(1).get(0);
		assertEquals(3, one[1]);
		assertEquals(3000, one[2]);
	}
}
