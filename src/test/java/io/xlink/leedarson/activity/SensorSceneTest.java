/*
 * Drives the scene screens under Robolectric against GatewayPlayer and checks the bytes the app
 * sends for a sensor condition, a notify action and a scene bound to a wall switch key. setUp
 * registers seven devices and reports the lamp's state. sensorScene names a scene, picks a sensor
 * row and lets the test set its condition, then hands off to lampActionAndDone, which adds the
 * lamp as the action. Replies are played back in the order the app waits for them: the master
 * scene (0x10) first, answered with id 3, then the sensor sub-scene (0x16), answered with 14,
 * after which the action (0x1C) goes out.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.ip;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static io.xlink.leedarson.activity.RoomTest.click;
import static io.xlink.leedarson.activity.RoomTest.pick;
import static io.xlink.leedarson.activity.SceneTest.openAddScene;
import static io.xlink.leedarson.activity.SceneTest.pickDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.fragment.scene.AddSceneFragmentNew;
import io.xlink.leedarson.fragment.scene.DoorContactSceneFragment;
import io.xlink.leedarson.fragment.scene.HumitureDeviceFragment;
import io.xlink.leedarson.fragment.scene.SceneNotifyActionFragment;
import io.xlink.leedarson.fragment.scene.SenceWaterLeakFragment;
import io.xlink.leedarson.fragment.wall.AddWallSceneFragment;
import io.xlink.leedarson.view.SwitchButton;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A sensor as a scene's condition (door contact, humidity/temperature bounds), the notify
 * action, and a scene bound to a wall switch key.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorSceneTest {
	/**
	 * Device ids handed to record; the same ids come back inside the commands, e.g. LAMP at byte
	 * 19 of each 0x1C action and DOOR's address at bytes 10 to 25 of the sensor command.
	 */
	static final int LAMP = 1, DOOR = 6, CLIMATE = 7, WALL = 8, HUMID = 9, PROBE = 10, LEAK = 11;
	GatewayPlayer gw;

	@Before
	public void setUp() {
		// Each record has an id, a second value that the sensor command carries at byte 26 (61 for
		// Door, 55 for Humid), and the name that sensorScene matches against the list rows.
		gw = withDevices(record(LAMP, 4, "Lamp"), record(DOOR, 61, "Door"), record(CLIMATE, 59, "Climate"),
				record(WALL, 67, "Wall"), record(HUMID, 55, "Humid"), record(PROBE, 54, "Probe"),
				record(LEAK, 72, "Leak"));
		// Gives the lamp a reported state before any screen opens; the first done in
		// lampActionAndDone keeps the lamp as it is, so the action is built from this state.
		ControlDeviceTest.report(gw, LAMP, 4, true, 127, 3000, 2700, 6500, 0);
	}

	/** Adds the lamp as the action of the first sub-scene and presses done; returns the master scene sent. */
	GatewayPlayer.Command lampActionAndDone(AddSceneActivity a) {
		// Callers must already be on the add-scene screen; sensorScene gets back there with its
		// own done press after the condition.
		assertTrue(a.currentViewFr instanceof AddSceneFragmentNew);
		ListView actions = (ListView) a.findViewById(R.id.scene_action_list1);
		// Picks the last row of the action list, after which pickDevice can choose the lamp by
		// name.
		pick(actions, actions.getCount() - 1);
		pickDevice(a, "Lamp");
		click(a, R.id.title_done); // the lamp as it is: on
		// Two more done presses are needed before the master scene command (0x10) goes out;
		// without them gw.last(0x10) would find an older command or none.
		click(a, R.id.title_done);
		click(a, R.id.title_done);
		GatewayPlayer.Command master = gw.last(0x10);
		// Answers the master scene with a status byte 0, the short 3, then the first 52 bytes of
		// the sent body, 1 + 2 + 52 = 55 bytes; that 3 then leads the sensor and action commands
		// that follow.
		gw.reply(master, ByteBuffer.allocate(55).put((byte) 0).putShort((short) 3).put(master.body, 0, 52).array());
		return master;
	}

	/** A sensor sub-scene with this sensor, its condition set by `condition`; returns what the gateway got. */
	GatewayPlayer.Command sensorScene(String sensor, Runnable condition, AddSceneActivity a) {
		((EditText) a.findViewById(R.id.scene_edit_name)).setText("Auto");
		click(a, R.id.sub_scene1_if);
		click(a, R.id.subscene_sensor_type);
		ListView sensors = (ListView) a.findViewById(R.id.light_list_view);
		// Renders every adapter row to read its device name; a name with no match leaves nothing
		// picked, and a repeated name is picked once per match.
		for (int i = 0; i < sensors.getAdapter().getCount(); i++) {
			TextView name = (TextView) sensors.getAdapter().getView(i, null, sensors).findViewById(R.id.select_device_name);
			if (sensor.equals(name.getText().toString())) {
				pick(sensors, i);
			}
		}
		// The condition runs while the sensor's condition screen is showing, so its asserts and
		// clicks hit that fragment.
		condition.run();
		click(a, R.id.title_done);
		lampActionAndDone(a);
		// Read after the master reply, so this is the sensor sub-scene sent once the gateway has
		// answered the master.
		return gw.last(0x16);
	}

	@Test
	public void aDoorOpeningTriggersALight() {
		final AddSceneActivity a = openAddScene();
		GatewayPlayer.Command sensor = sensorScene("Door", new Runnable() {
			public void run() {
				assertTrue(a.currentViewFr instanceof DoorContactSceneFragment);
				click(a, R.id.infrared_true); // when the door opens
			}
		}, a);
		ByteBuffer b = ByteBuffer.wrap(sensor.body);
		// Bytes 0 and 1 hold the id 3 given in the master reply.
		assertEquals(3, b.getShort());
		assertEquals(1, b.getShort(8)); // one condition
		// Bytes 10 to 25 carry the door's 16-byte address, and byte 26 carries the 61 from setUp.
		assertArrayEquals(ip(DOOR).getBs(), Arrays.copyOfRange(sensor.body, 10, 26));
		assertEquals(61, sensor.body[26]);
		assertEquals(1, sensor.body[28]); // enabled
		assertEquals(1, b.getShort(29)); // open is 1 for this door
		assertEquals(1, b.getShort(31));
		// the gateway makes it sub-scene 14; then the lamp goes in as its action
		ByteBuffer r = ByteBuffer.allocate(sensor.body.length + 5).put((byte) 0).putShort((short) 3).putShort((short) 14)
				.putShort((short) 0).put(sensor.body, 2, sensor.body.length - 2);
		// The reply is status 0, master id 3, sub-scene 14 and a zero short, then the sensor body
		// without its first two bytes: 1 + 2 + 2 + 2 + (n − 2) = n + 5 bytes.
		gw.reply(sensor, r.array());
		// Answering the sub-scene makes the app send the lamp as its action (0x1C), addressed by
		// master 3 and sub-scene 14.
		GatewayPlayer.Command action = gw.last(0x1C);
		ByteBuffer c = ByteBuffer.wrap(action.body);
		assertEquals(3, c.getShort());
		assertEquals(14, c.getShort());
		assertEquals(LAMP, action.body[19]);
	}

	@Test
	public void humidityAndTemperatureBounds() {
		final AddSceneActivity a = openAddScene();
		GatewayPlayer.Command sensor = sensorScene("Climate", new Runnable() {
			public void run() {
				assertTrue(a.currentViewFr instanceof HumitureDeviceFragment);
				// The direction is chosen before the slider moves, for temperature here and for
				// humidity just below.
				click(a, R.id.condition_greater);
				((SeekBar) a.findViewById(R.id.temp_seekbar)).setProgress(455); // above 25.5 degrees
				click(a, R.id.humidity_condition_less);
				((SeekBar) a.findViewById(R.id.humidity_seekbar)).setProgress(600); // below 60 %
			}
		}, a);
		ByteBuffer b = ByteBuffer.wrap(sensor.body);
		assertEquals(2, b.getShort(8)); // two conditions of the one sensor
		// Each condition takes 23 bytes, so the second one's fields sit 23 bytes after the
		// first's; byte 27 holds 1 in the first and byte 50 holds 2 in the second.
		assertEquals(1, sensor.body[27]);
		// Both temperature asserts fit value = progress × 10 − 2000: 455 gives 2550 here and 550
		// gives 3500 in the Probe test, and the upper bound is 6100 with greater.
		assertEquals(2550, b.getShort(29));
		assertEquals(6100, b.getShort(31));
		assertEquals(2, sensor.body[27 + 23]);
		// The humidity condition's bounds read −100 and 6000, the slider's 600 times 10.
		assertEquals(-100, b.getShort(29 + 23));
		assertEquals(6000, b.getShort(31 + 23));
	}

	@Test
	public void aHumidityOnlySensorKeepsItsThreshold() {
		final AddSceneActivity a = openAddScene();
		GatewayPlayer.Command sensor = sensorScene("Humid", new Runnable() {
			public void run() {
				((SeekBar) a.findViewById(R.id.humidity_seekbar)).setProgress(600); // below 60 %
			}
		}, a);
		ByteBuffer b = ByteBuffer.wrap(sensor.body);
		assertEquals(1, b.getShort(8));
		assertEquals(55, sensor.body[26]);
		// For the humidity-only sensor the lower bound is 0 and the upper 6000 from progress 600;
		// byte 26 holds the 55 from setUp.
		assertEquals(0, b.getShort(29));
		assertEquals(6000, b.getShort(31));
	}

	@Test
	public void aTemperatureOnlySensorAboveThirtyDegrees() {
		final AddSceneActivity a = openAddScene();
		GatewayPlayer.Command sensor = sensorScene("Probe", new Runnable() {
			public void run() {
				click(a, R.id.condition_greater);
				((SeekBar) a.findViewById(R.id.temp_seekbar)).setProgress(550); // above 35 degrees
			}
		}, a);
		ByteBuffer b = ByteBuffer.wrap(sensor.body);
		// 550 × 10 − 2000 = 3500, with the upper bound 6100 as in the climate test.
		assertEquals(3500, b.getShort(29));
		assertEquals(6100, b.getShort(31));
	}

	@Test
	public void aLeakSensorsGreaterThanConditionKeepsItsDirection() {
		AddSceneActivity a = openAddScene();
		// Builds the condition directly and opens its screen through openSceneDeviceSensorFg,
		// skipping the sensor list; the last argument is true on the first call and false on the
		// later ones.
		SensorScene when = new SensorScene(0);
		SlaveSensorDevice condition = new SlaveSensorDevice(ip(LEAK), (byte) 72, 0);
		a.openSceneDeviceSensorFg(when, condition, null, true);
		// Runs pending work so the water leak fragment is showing before the assert.
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof SenceWaterLeakFragment);
		click(a, R.id.waterleak_condition_greater);
		((SeekBar) a.findViewById(R.id.waterleak_temp_seekbar)).setProgress(500); // above 40 degrees
		click(a, R.id.title_done);
		// Done writes the choice back into condition, leaving its upper bound above its lower.
		assertTrue(condition.getMaxValueH() > condition.getMinValueH());

		// Reopens the same condition, moves the slider low and saves, then opens it once more:
		// greater must still be the selected direction.
		a.openSceneDeviceSensorFg(when, condition, null, false);
		GatewayPlayer.idle();
		((SeekBar) a.findViewById(R.id.waterleak_temp_seekbar)).setProgress(100); // above 0 degrees
		click(a, R.id.title_done);
		a.openSceneDeviceSensorFg(when, condition, null, false);
		GatewayPlayer.idle();
		assertTrue(a.findViewById(R.id.waterleak_condition_greater).isSelected());
	}

	@Test
	public void aNotifyAction() {
		AddSceneActivity a = openAddScene();
		((EditText) a.findViewById(R.id.scene_edit_name)).setText("Alarm");
		// The notify screen is opened directly, and its switches are set before going back.
		a.openEditNotify();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof SceneNotifyActionFragment);
		((SwitchButton) a.findViewById(R.id.shake_switch)).setChecked(true);
		((SwitchButton) a.findViewById(R.id.system_switch)).setChecked(true);
		// Back returns to the add-scene screen, where the common sub-scene type is chosen so
		// lampActionAndDone can finish the scene.
		click(a, R.id.title_back);
		click(a, R.id.sub_scene1_if);
		click(a, R.id.subscene_common_type);
		GatewayPlayer.Command master = lampActionAndDone(a);
		assertEquals(5, master.body[51]); // shake bit 0 and system bit 2
	}

	/** The gateway's configuration of the wall switch: wall id 0x101, keys 21 and 22. */
	void configureWall() {
		// Status 0, the wall's 16-byte address, 67, wall id 0x101, the byte 3, then keys 21 and
		// 22: 1 + 16 + 1 + 2 + 1 + 2 + 2 = 25 bytes.
		ByteBuffer b = ByteBuffer.allocate(25).put((byte) 0).put(ip(WALL).getBs()).put((byte) 67).putShort((short) 0x101)
				.put((byte) 3).putShort((short) 21).putShort((short) 22);
		// Pushed from the gateway side as frame 0xF9/0x71, then idle so the app has taken it in
		// before any screen opens.
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x71, b.array()));
		GatewayPlayer.idle();
	}

	WallAddSceneActivity openKey(int key) {
		configureWall();
		// The key and the wall's address go in as extras; configureWall runs first so the screen
		// opens with the wall's configuration in place.
		Intent intent = new Intent().putExtra("slaveid", key).putExtra("device-ip", ip(WALL));
		WallAddSceneActivity a = Robolectric.buildActivity(WallAddSceneActivity.class, intent).setup().get();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof AddWallSceneFragment);
		return a;
	}

	@Test
	public void bindASceneToAWallSwitchKey() {
		WallAddSceneActivity a = openKey(21);
		((EditText) a.findViewById(R.id.scene_edit_name)).setText("Evening");
		ListView actions = (ListView) a.findViewById(R.id.scene_action_list);
		// Same last-row pick as in lampActionAndDone; here the lamp is row 0 of the device list.
		pick(actions, actions.getCount() - 1);
		pick((ListView) a.findViewById(R.id.light_list_view), 0);
		click(a, R.id.title_done); // the lamp, on
		// The first done only closes the lamp's screen and leaves the wall scene screen open.
		assertTrue(a.currentViewFr instanceof AddWallSceneFragment);
		click(a, R.id.title_done);
		// The second done sends the name under wall id 0x101 (0x73) and the binding (0x1C), which
		// starts with 0x101 and key 21 and has the lamp id at byte 19 and 1 at byte 21.
		GatewayPlayer.Command name = gw.last(0x73);
		assertEquals(0x101, ByteBuffer.wrap(name.body).getShort());
		GatewayPlayer.Command bind = gw.last(0x1C);
		ByteBuffer b = ByteBuffer.wrap(bind.body);
		assertEquals(0x101, b.getShort());
		assertEquals(21, b.getShort());
		assertEquals(LAMP, bind.body[19]);
		assertEquals(1, bind.body[21]);
	}

	@Test
	public void anEmptyKeyNameSendsNothing() {
		WallAddSceneActivity a = openKey(22);
		((EditText) a.findViewById(R.id.scene_edit_name)).setText("");
		// Counts the commands before done so that anything sent by it would show as growth; the
		// screen must also stay open.
		int from = gw.commands().size();
		click(a, R.id.title_done);
		assertEquals(from, gw.commands().size());
		assertTrue(!a.isFinishing());
	}
}
