/*
 * Checks the sensor screens of ControlDeviceActivity against reports played through GatewayPlayer,
 * the water leak and siren settings sent as 0xA0 commands, and the alarm dialogs that smoke and
 * leak reports raise. setUp registers seven devices, and each test opens one, feeds reports with
 * report and reads the screen through text. Settings tests press done, read the 0xA0 command with
 * gw.last and answer it with status 0, after which the screen is back on DeviceSettingFragment.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.ControlDeviceTest.open;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.report;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.fragment.device.DeviceSettingFragment;
import io.xlink.leedarson.fragment.device.DoorSensorFragment;
import io.xlink.leedarson.fragment.device.HumidityTempFragment;
import io.xlink.leedarson.fragment.device.PirSensorFragment;
import io.xlink.leedarson.fragment.device.Pm2_5Fragment;
import io.xlink.leedarson.fragment.device.TemperatureSettingFg;
import io.xlink.leedarson.fragment.device.WarnModelFragment;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Sensor screens fed by the gateway's reports, alarm mode and limits, alarm dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	/**
	 * Device ids; LEAK and SIREN reappear at byte 15 of their 0xA0 commands.
	 */
	static final int DOOR = 11, HUMITURE = 12, PM25 = 13, LEAK = 14, SMOKE = 15, SIREN = 16, PIR = 17;

	GatewayPlayer gw;

	@Before
	public void setUp() {
		// Each record has an id, a second value and a display name; the names Smoke and Leak show
		// up in the alarm messages.
		gw = withDevices(record(DOOR, 103, "Door"), record(HUMITURE, 59, "Hall"), record(PM25, 58, "Air"),
				record(LEAK, 72, "Leak"), record(SMOKE, 100, "Smoke"), record(SIREN, 101, "Siren"), record(PIR, 102, "Motion"));
	}

	/**
	 * Reads the shown text of a TextView by id, for comparing with resource strings and formatted
	 * values.
	 */
	static String text(ControlDeviceActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void doorOpenReportShows() {
		ControlDeviceActivity a = open(DOOR).get();
		assertTrue(a.currentViewFr instanceof DoorSensorFragment);
		// The sixth argument of report sets the door state: 1 shows unlock, 0 shows lock.
		report(gw, DOOR, 103, true, 0, 1, 0, 0, 0);
		assertEquals(a.getString(R.string.unlock), text(a, R.id.sensor_status));
		report(gw, DOOR, 103, true, 0, 0, 0, 0, 0);
		assertEquals(a.getString(R.string.lock), text(a, R.id.sensor_status));
	}

	@Test
	public void pirReportShowsWhetherItRuns() {
		ControlDeviceActivity a = open(PIR).get();
		assertTrue(a.currentViewFr instanceof PirSensorFragment);
		// The same sixth argument for the motion sensor: 0 shows un_run, 1 shows running.
		report(gw, PIR, 102, true, 0, 0, 0, 0, 0);
		assertEquals(a.getString(R.string.un_run), text(a, R.id.pir_ray_status));
		report(gw, PIR, 102, true, 0, 1, 0, 0, 0);
		assertEquals(a.getString(R.string.running), text(a, R.id.pir_ray_status));
	}

	@Test
	public void humidityAndTemperatureReportShows() {
		ControlDeviceActivity a = open(HUMITURE).get();
		assertTrue(a.currentViewFr instanceof HumidityTempFragment);
		// 2356 and 4510 show as 23.6 and 45.1, one decimal of the value divided by 100, rounded.
		report(gw, HUMITURE, 59, true, 0, 2356, 4510, 0, 0);
		assertEquals("23.6", text(a, R.id.hum_temp));
		assertEquals("45.1", text(a, R.id.hum_text));
	}

	@Test
	public void pm25ReportShowsItsValueAndLevel() {
		// The screen places its thumb on every pre-draw, which asks for the next frame: frames
		// run only as the clock moves.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Reported before the screen opens, so the screen has to show the value already held when
		// it opens.
		report(gw, PM25, 58, true, 0, 110, 0, 0, 0);
		ActivityController<ControlDeviceActivity> c = open(PM25);
		ControlDeviceActivity a = c.get();
		assertTrue(a.currentViewFr instanceof Pm2_5Fragment);
		// 100 ms of clock lets about six 16 ms frames run, enough for the thumb to be placed.
		GatewayPlayer.idleFor(100);
		assertEquals("110", text(a, R.id.pm_text));
		assertEquals(a.getString(R.string.general), text(a, R.id.pm_rank));
		// The first activity is torn down before the second report so only one screen is live.
		c.pause().stop().destroy();

		report(gw, PM25, 58, true, 0, 620, 0, 0, 0);
		a = open(PM25).get();
		GatewayPlayer.idleFor(100);
		assertEquals("620", text(a, R.id.pm_text));
		// 620 shows in full while the thumb label stops at 500, and the rank moves to worse.
		assertEquals("500", text(a, R.id.pm_thumb));
		assertEquals(a.getString(R.string.worse), text(a, R.id.pm_rank));
	}

	/** The water leak sensor's settings, opened from its control screen's setting button. */
	ControlDeviceActivity leakSettings() {
		ControlDeviceActivity a = open(LEAK).get();
		a.findViewById(R.id.control_device_setting).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof DeviceSettingFragment);
		return a;
	}

	@Test
	public void alarmModeIsSentToTheGateway() {
		ControlDeviceActivity a = leakSettings();
		a.findViewById(R.id.tv_waterleak_model).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof WarnModelFragment);
		((ListView) a.findViewById(R.id.lv_model)).performItemClick(null, 3, 0);
		a.findViewById(R.id.conntrol_setting_done).performClick();
		GatewayPlayer.idle();

		GatewayPlayer.Command c = gw.last(0xA0);
		assertEquals(LEAK, c.body[15]);
		assertEquals(3, c.body[17]);
		// Status 0 accepts the setting, taking the screen back to the settings with mode 3's
		// label.
		gw.reply(c, new byte[] { 0 });
		assertTrue(a.currentViewFr instanceof DeviceSettingFragment);
		assertEquals(a.getString(R.string.waterLeak_alarm_model_3), text(a, R.id.tv_waterleak_model));
	}

	@Test
	public void sirenSettingsShowTheGatewaysAnswer() {
		ControlDeviceActivity a = open(SIREN).get();
		a.findViewById(R.id.control_device_setting).performClick();
		GatewayPlayer.idle();
		// a duration confirmed at once, before the keyboard's 300 ms timer has run
		a.findViewById(R.id.rl_duration).performClick();
		// The duration dialog is the latest one shown, and its view is an EditText holding the
		// seconds.
		AlertDialog duration = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Shadows.shadowOf(duration).getView()).setText("120");
		duration.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GatewayPlayer.idle();
		// The confirmed 120 shows as 120s before done is pressed.
		assertEquals("120s", text(a, R.id.tv_alarm_duration));
		a.findViewById(R.id.conntrol_setting_done).performClick();
		GatewayPlayer.idle();
		GatewayPlayer.Command c = gw.last(0xA0);
		assertEquals(SIREN, c.body[15]);
		gw.reply(c, new byte[] { 0 });
		// ToastHelper's overlay on the window manager
		ShadowWindowManagerImpl windows = Shadow.extract(a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		assertTrue(windows.getViews().stream().anyMatch(
				v -> v instanceof TextView && a.getString(R.string.set_succeed).equals(((TextView) v).getText().toString())));
	}

	@Test
	public void temperatureLimitsReachTheGateway() {
		ControlDeviceActivity a = leakSettings();
		a.findViewById(R.id.tv_device_set_temperature).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof TemperatureSettingFg);
		((CompoundButton) a.findViewById(R.id.temperature_switch)).setChecked(true);
		((EditText) a.findViewById(R.id.et_template_max)).setText("400");
		a.findViewById(R.id.conntrol_setting_done).performClick();
		GatewayPlayer.idle();
		// 400 is refused with a toast, and gw.last(0xA0) is null because nothing was sent.
		assertEquals(a.getString(R.string.waterLeak_template_too_high), ShadowToast.getTextOfLatestToast());
		assertNull(gw.last(0xA0));

		((EditText) a.findViewById(R.id.et_template_max)).setText("35");
		((EditText) a.findViewById(R.id.et_template_min)).setText("-5");
		a.findViewById(R.id.conntrol_setting_done).performClick();
		GatewayPlayer.idle();
		GatewayPlayer.Command c = gw.last(0xA0);
		ByteBuffer b = ByteBuffer.wrap(c.body);
		// Byte 18 holds 1 for the switched-on limit; bytes 19 and 21 hold the maximum and minimum
		// as shorts, masked to read unsigned, so 35 becomes 3500 and the negative minimum reads as
		// 65135.
		assertEquals(1, c.body[18]);
		assertEquals(3500, b.getShort(19) & 0xFFFF);
		assertEquals(65135, b.getShort(21) & 0xFFFF);

		gw.reply(c, new byte[] { 0 });
		assertTrue(a.currentViewFr instanceof DeviceSettingFragment);
		String shown = text(a, R.id.tv_device_set_temperature);
		// After the reply, the label shows both limits with two decimals.
		assertTrue(shown, shown.contains("-5.00") && shown.contains("35.00"));
	}

	static void assertAlarmOn(ControlDeviceActivity a, String message) {
		// The newest dialog must be showing, belong to the given activity and carry the message.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertSame(a, d.getOwnerActivity());
		assertEquals(message, ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void smokeAndWaterLeakReportsRaiseTheirDialogsOnTheCurrentScreen() {
		// The alarm comes up on the open door screen, although a different sensor reported.
		ControlDeviceActivity a = open(DOOR).get();
		report(gw, SMOKE, 100, true, 0, 1, 0, 0, 0);
		assertAlarmOn(a, a.getString(R.string.alarm_smoke, "Smoke"));
		// Dismissed so the next check sees a freshly raised dialog.
		ShadowDialog.getLatestDialog().dismiss();

		report(gw, LEAK, 72, true, 0, 1, 0, 0, 0);
		assertAlarmOn(a, a.getString(R.string.alarm_water_leak, "Leak"));
		ShadowDialog.getLatestDialog().dismiss();

		// a repeated report raises no second dialog
		report(gw, LEAK, 72, true, 0, 1, 0, 0, 0);
		// The latest dialog is still the dismissed one, so no new dialog was created.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
