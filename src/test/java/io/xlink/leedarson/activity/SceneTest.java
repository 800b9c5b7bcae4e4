/*
 * Exercises scene creation, editing, running and disabling against a GatewayPlayer. createScene
 * builds "Morning" through the screens: a timer for Monday and Friday at 07:30, a lamp action and
 * a plug action. It then plays the gateway's replies in order: master scene id 3 first, then
 * sub-scene id 9 from the timer reply, then the device actions. The edit test starts from that
 * scene. announce instead injects scenes as unsolicited frames, as the gateway reports them,
 * before MainActivity opens. dialog, pickDevice, findGrid and the click and pick helpers from
 * RoomTest drive the views between these steps.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.report;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static io.xlink.leedarson.activity.RoomTest.click;
import static io.xlink.leedarson.activity.RoomTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.fragment.SceneFragment;
import io.xlink.leedarson.fragment.scene.AddSceneFragmentNew;
import io.xlink.leedarson.fragment.scene.NewSceneSmartLightFg;
import io.xlink.leedarson.fragment.scene.RoomDevice2ScenseFragment2;
import io.xlink.leedarson.fragment.scene.SceneSelectTimerFg;
import io.xlink.leedarson.fragment.scene.SceneSocketFg;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.WheelView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Scenes. AddSceneActivity as the scene tips open it: a timer sub-scene with a light and a
 * socket action; editing it; running and disabling scenes from SceneFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	GatewayPlayer gw;

	@Before
	public void setUp() {
		gw = withDevices(record(1, 4, "Lamp"), record(3, 10, "Plug"));
		// The lamp's state is reported before any screen opens, so the scene's light action starts
		// from it.
		report(gw, 1, 4, true, 127, 3000, 2700, 6500, 0);
	}

	/**
	 * The add cell of the main screen's scene tab opens the scene tips while there is no scene yet;
	 * their Next opens AddSceneActivity.
	 */
	static AddSceneActivity openAddScene() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GatewayPlayer.idle();
		click(main, R.id.scene_ll);
		GridView grid = findGrid(main.findViewById(R.id.scene_gridview));
		// The last grid cell is the add cell; it is tapped through its image view.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.home_shortcut_image).performClick();
		Intent tipsIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SceneTipsActivity.class.getName(), tipsIntent.getComponent().getClassName());
		SceneTipsActivity tips = Robolectric.buildActivity(SceneTipsActivity.class, tipsIntent).setup().get();
		click(tips, R.id.scene_tips_next);
		Intent next = shadowOf(tips).getNextStartedActivity();
		assertEquals(AddSceneActivity.class.getName(), next.getComponent().getClassName());
		AddSceneActivity a = Robolectric.buildActivity(AddSceneActivity.class, next).setup().get();
		GatewayPlayer.idle();
		return a;
	}

	static Dialog dialog() {
		// Returns the newest shown dialog. After the week dialog is saved, the next call finds the
		// time dialog opened by start_timer.
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the device of this name in the device list of the scene's action. */
	static void pickDevice(AddSceneActivity a, String name) {
		assertTrue(a.currentViewFr instanceof RoomDevice2ScenseFragment2);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.edit_scense_list);
		// Every group is expanded first, so that children appear as flat positions up to
		// list.getCount.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.child_room_for_scense_text_sec);
			if (text != null && name.equals(text.getText().toString())) {
				list.performItemClick(row, i, 0);
				GatewayPlayer.idle();
				return;
			}
		}
		// Fails when no child row shows the name, rather than returning silently.
		throw new AssertionError("no " + name + " in the list");
	}

	/** The command of this type the app sent after the first `from` commands, one expected. */
	List<GatewayPlayer.Command> sent(int type, int from) {
		List<GatewayPlayer.Command> l = new ArrayList<GatewayPlayer.Command>();
		for (GatewayPlayer.Command c : gw.commands().subList(from, gw.commands().size())) {
			if (c.type == (byte) type) {
				l.add(c);
			}
		}
		return l;
	}

	/** Creates "Morning": at 07:30 on Monday and Friday the lamp on at brightness 200, the plug off. */
	MasterScene createScene() {
		AddSceneActivity a = openAddScene();
		assertTrue(a.currentViewFr instanceof AddSceneFragmentNew);
		((EditText) a.findViewById(R.id.scene_edit_name)).setText("Morning");

		click(a, R.id.sub_scene1_if);
		click(a, R.id.subscene_timer_type);
		assertTrue(a.currentViewFr instanceof SceneSelectTimerFg);
		click(a, R.id.week_layout);
		ListView weeks = (ListView) dialog().findViewById(R.id.week_list);
		// Week rows are toggled by list position: position n sets bit n-1, so 1 and 5 give 0x01 |
		// 0x10 = 0x11.
		pick(weeks, 1); // Monday
		pick(weeks, 5); // Friday
		dialog().findViewById(R.id.week_save).performClick();
		click(a, R.id.start_timer);
		((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) dialog().findViewById(R.id.mins)).setCurrentItem(30);
		dialog().findViewById(R.id.timer_save).performClick();
		assertEquals("07:30", ((TextView) a.findViewById(R.id.start_timer_text)).getText().toString());
		click(a, R.id.title_done);
		assertTrue(a.currentViewFr instanceof AddSceneFragmentNew);

		ListView actions = (ListView) a.findViewById(R.id.scene_action_list1);
		pick(actions, actions.getCount() - 1); // the footer: add an action
		pickDevice(a, "Lamp");
		NewSceneSmartLightFg light = (NewSceneSmartLightFg) a.currentViewFr;
		SeekBar bright = (SeekBar) a.findViewById(R.id.light_bright);
		bright.setProgress(199);
		// setProgress alone does not fire the touch callback, so onStopTrackingTouch is called
		// directly. Progress 199 is expected in the action as brightness 200.
		light.onStopTrackingTouch(bright);
		report(gw, 1, 4, true, 200, 3000, 2700, 6500, 0); // the lamp reports its new brightness
		click(a, R.id.title_done);
		pickDevice(a, "Plug");
		assertTrue(a.currentViewFr instanceof SceneSocketFg);
		// Two Done taps step back through the socket screen and the device list to the scene form,
		// as the next check confirms.
		click(a, R.id.title_done);
		click(a, R.id.title_done);
		assertTrue(a.currentViewFr instanceof AddSceneFragmentNew);

		int from = gw.commands().size();
		click(a, R.id.title_done);
		GatewayPlayer.Command master = gw.last(0x10);
		assertEquals("Morning", XlinkUtils.byteToString(Arrays.copyOfRange(master.body, 0, 30)));
		// 55 bytes: status 0, scene id 3, then the first 52 bytes of the command echoed. The timer
		// and action commands carry this id, so they are read after this reply.
		gw.reply(master, ByteBuffer.allocate(55).put((byte) 0).putShort((short) 3).put(master.body, 0, 52).array());
		GatewayPlayer.Command timer = sent(0x14, from).get(0);
		assertEquals(3, ByteBuffer.wrap(timer.body).getShort());
		assertEquals(0x11, timer.body[2]); // Monday bit 0, Friday bit 4
		assertEquals(7, timer.body[5]);
		assertEquals(30, timer.body[6]);
		// Status 0, scene 3 and sub-scene id 9, followed by the timer's fields: the week mask from
		// the command and 07:30. The device actions then carry 9.
		gw.reply(timer, ByteBuffer.allocate(12).put((byte) 0).putShort((short) 3).putShort((short) 9).put((byte) 0)
				.put((byte) 1).put(timer.body[2]).putShort((short) 1).put((byte) 7).put((byte) 30).array());
		List<GatewayPlayer.Command> devices = sent(0x1C, from);
		assertEquals(2, devices.size());
		for (GatewayPlayer.Command c : devices) {
			ByteBuffer b = ByteBuffer.wrap(c.body);
			assertEquals(3, b.getShort());
			assertEquals(9, b.getShort());
			// body[19] is the device number, body[21] the on/off byte and body[22] the brightness.
			// 200 is compared as (byte) 200 because the field is a signed byte.
			if (c.body[19] == 1) { // the lamp: on at 200
				assertEquals(1, c.body[21]);
				assertEquals((byte) 200, c.body[22]);
			} else { // the plug: off
				assertEquals(3, c.body[19]);
				assertEquals(0, c.body[21]);
			}
			// 38 bytes: status 0, then the first 37 bytes of the action echoed back.
			gw.reply(c, ByteBuffer.allocate(38).put((byte) 0).put(c.body, 0, 37).array());
		}
		assertTrue(a.isFinishing());
		return SceneManage.getInstance().getScene(3);
	}

	@Test
	public void createASceneWithTwoActionsAndAWeekdayTimer() {
		MasterScene scene = createScene();
		assertEquals("Morning", scene.getName());
		assertEquals(2, scene.getSlaveDevices().size());
	}

	@Test
	public void editingSendsOnlyTheRemovedAction() {
		createScene();
		int from = gw.commands().size();
		// The SCENE extra 3 opens the saved scene for editing.
		AddSceneActivity a = Robolectric.buildActivity(AddSceneActivity.class, new Intent().putExtra("SCENE", 3)).setup().get();
		GatewayPlayer.idle();
		ListView actions = (ListView) a.findViewById(R.id.scene_action_list1);
		int plug = -1;
		// The scene has two actions. The plug's row is found by name, since their order is not
		// fixed.
		for (int i = 0; i < 2; i++) {
			TextView name = (TextView) actions.getAdapter().getView(i, null, actions).findViewById(R.id.device_name);
			if (name.getText().toString().contains("Plug")) {
				plug = i;
			}
		}
		pick(actions, plug);
		assertTrue(a.currentViewFr instanceof SceneSocketFg);
		click(a, R.id.delect_scene_btn);
		click(a, R.id.title_done);
		List<GatewayPlayer.Command> after = gw.commands().subList(from, gw.commands().size());
		// Only the deleted plug action is sent: one 0x1B for scene 3 with device 3 at body[19].
		// The lamp's action and the master scene are not re-sent.
		assertEquals(1, after.size());
		GatewayPlayer.Command remove = after.get(0);
		assertEquals(0x1B, remove.type);
		assertEquals(3, ByteBuffer.wrap(remove.body).getShort());
		assertEquals(3, remove.body[19]);
	}

	@Test
	public void anEmptyNameTakesTheCodesOwnPath() {
		AddSceneActivity a = openAddScene();
		int from = gw.commands().size();
		click(a, R.id.title_done);
		assertTrue(a.currentViewFr instanceof AddSceneFragmentNew);
		// With no name, nothing is sent and the form stays open.
		assertEquals(from, gw.commands().size());
		assertFalse(a.isFinishing());
	}

	/** A master scene, its sub-scene and a device action, as the gateway announces them. */
	static void announce(GatewayPlayer gw, int scene, String name, boolean open, int slave) {
		// Body: status 0, scene id, a 30-byte name, a fixed 20-byte "goout" field, then the open
		// flag. The flag lands at offset 2 + 30 + 20 = 52 of the data after the status byte.
		ByteBuffer m = ByteBuffer.allocate(55).put((byte) 0).putShort((short) scene);
		m.put(Arrays.copyOf(name.getBytes(), 30)).put(Arrays.copyOf("goout".getBytes(), 20)).put((byte) (open ? 1 : 0));
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x10, m.array()));
		// Links sub-scene `slave` to the scene.
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x12, ByteBuffer.allocate(5).put((byte) 0).putShort((short) scene)
				.putShort((short) slave).array()));
		ByteBuffer d = ByteBuffer.allocate(38).put((byte) 0).putShort((short) scene).putShort((short) slave);
		// One action for device 1: its address from ip(1), then the bytes 4 and 1.
		d.put(ControlDeviceTest.ip(1).getBs()).put((byte) 4).put((byte) 1);
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x1C, d.array()));
		GatewayPlayer.idle();
	}

	@Test
	public void runOneSceneAndDisableAnother() {
		announce(gw, 4, "Home", true, 11);
		announce(gw, 5, "Away", true, 12);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GatewayPlayer.idle();
		click(main, R.id.scene_ll);
		assertTrue(main.currentViewFr instanceof SceneFragment);
		GridView grid = findGrid(main.findViewById(R.id.scene_gridview));
		assertEquals(3, grid.getAdapter().getCount()); // two scenes and the add cell

		// Tiles follow announce order, so tile 0 is "Home". Tapping it runs scene 4 with sub-scene
		// 11.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_shortcut_image).performClick();
		GatewayPlayer.Command run = gw.last(0x1E);
		ByteBuffer b = ByteBuffer.wrap(run.body);
		assertEquals(4, b.getShort());
		assertEquals(11, b.getShort());

		grid.getAdapter().getView(1, null, grid).findViewById(R.id.home_shortcut_image).performLongClick();
		dialog().findViewById(R.id.menu_stop).performClick();
		GatewayPlayer.Command disable = gw.last(0x11);
		assertEquals(5, ByteBuffer.wrap(disable.body).getShort());
		// Disabling "Away" sends scene 5 with its open flag at body[52] set to 0.
		assertEquals(0, disable.body[52]);
	}

	/**
	 * Depth-first search returning the first GridView at or under `v`, or null when none exists.
	 * The ids passed in can name a container rather than the grid itself.
	 */
	static GridView findGrid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}
}
