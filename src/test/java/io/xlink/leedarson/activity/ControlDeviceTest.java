package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.fragment.device.CurmainFragment;
import io.xlink.leedarson.fragment.device.MagicBoxFragment;
import io.xlink.leedarson.fragment.device.NewSmartLightFragment;
import io.xlink.leedarson.fragment.device.SmartSocketFg;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * ControlDeviceActivity opened as the device list opens it, its control fragments sending
 * through the gateway stand-in. The statics here also serve RemoteTest and SensorTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlDeviceTest {
	/**
	 * These ip low bytes key both the records and open(ip); the four values must stay distinct.
	 */
	static final int LIGHT = 1, SOCKET = 2, CURTAIN = 3, MAGIC_BOX = 4;

	/**
	 * Replaced in every setUp, so no test sees commands from another test.
	 */
	GatewayPlayer gw;

	@Before
	public void setUp() {
		// The four types make each device open a different control fragment, as the tests assert.
		gw = withDevices(record(LIGHT, 4, "Lamp"), record(SOCKET, 10, "Plug"), record(CURTAIN, 40, "Curtain"),
				record(MAGIC_BOX, 11, "Box"));
	}

	/** A logged-in gateway; the app asks it for the device list and it answers with these records. */
	public static GatewayPlayer withDevices(byte[]... records) {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		new GetDeviceInfoTask(null).run();
		GatewayPlayer.idle();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A six-byte header with the record count at bytes 1 and 5, then the records. The byte
		// cast wraps counts above 255.
		b.write(new byte[] { 0, (byte) records.length, 0, 0, 0, (byte) records.length }, 0, 6);
		for (byte[] r : records) {
			b.write(r, 0, r.length);
		}
		// Answers the latest 0x51 request, so withDevices must run after the task has sent it.
		gw.reply(gw.last(0x51), b.toByteArray());
		return gw;
	}

	/** A 68-byte device record: ip, type, name, image, control code. */
	public static byte[] record(int ip, int type, String name) {
		byte[] r = new byte[68];
		r[15] = (byte) ip;
		r[16] = (byte) type;
		System.arraycopy(name.getBytes(), 0, r, 17, name.length());
		return r;
	}

	/**
	 * For example, ip(3) is fifteen zero bytes and then 3, the same as bytes 0 to 15 of record(3,
	 * ...). A value of n above 255 wraps.
	 */
	public static ByteArray ip(int n) {
		byte[] bs = new byte[16];
		bs[15] = (byte) n;
		return new ByteArray(bs);
	}

	/** The gateway's status report (0x08) for a device, as a notice. */
	static void report(GatewayPlayer gw, int ip, int type, boolean open, int d19, int d20, int d22, int d24, int d26) {
		// 34 bytes, written in ByteBuffer's default big-endian order. The layout is a 16-byte ip,
		// then type, 1, the open flag and d19 at byte 19. The shorts d20, d22 and d24 sit at bytes
		// 20, 22 and 24, d26 is an int at byte 26, and four zero bytes follow, so each parameter
		// name is its byte offset.
		ByteBuffer b = ByteBuffer.allocate(34);
		b.put(ip(ip).getBs()).put((byte) type).put((byte) 1);
		b.put((byte) (open ? 1 : 0)).put((byte) d19).putShort((short) d20).putShort((short) d22).putShort((short) d24)
				.putInt(d26).putInt(0);
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x08, b.array()));
		GatewayPlayer.idle();
	}

	/** Opens the control screen for the device at ip, as DeviceListActivity does. */
	static ActivityController<ControlDeviceActivity> open(int ip) {
		// The device is looked up by this ByteArray key, so the ip must match one loaded by
		// withDevices; unknownDeviceClosesTheScreen covers the miss.
		Intent intent = new Intent(MyApp.getApp(), ControlDeviceActivity.class).putExtra("device-ip", ip(ip));
		ActivityController<ControlDeviceActivity> c = Robolectric.buildActivity(ControlDeviceActivity.class, intent)
				.setup();
		// Flushes whatever the screen sends or posts on opening, before the caller asserts.
		GatewayPlayer.idle();
		return c;
	}

	static <T extends View> T view(ControlDeviceActivity a, int id) {
		// Unchecked cast whose type comes from the caller's variable; a wrong view type fails with
		// ClassCastException at that assignment.
		return (T) a.findViewById(id);
	}

	/** Moves a seek bar as a finger does: progress, then release. */
	static void slide(SeekBar bar, int progress) {
		// The touch callbacks are called directly because setProgress alone does not start or stop
		// tracking; the command goes out on release.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		GatewayPlayer.idle();
	}

	/** The last device control (0x0F) the gateway got: {device ip, control type, value}. */
	static int[] lastCtrl(GatewayPlayer gw) {
		GatewayPlayer.Command c = gw.last(0x0F);
		assertNotNull("no device control sent", c);
		ByteBuffer b = ByteBuffer.wrap(c.body);
		// The ip low byte is at 15 and the control type at 17, and the value is a big-endian int
		// at bytes 18 to 21. The two bytes are sign-extended, which is harmless for the small
		// values used here.
		return new int[] { c.body[15], c.body[17], b.getInt(18) };
	}

	static int rgb(int r, int g, int b) {
		// Packs {0, b, g, r} through the app's own bytesToInt, so the expected colour uses the
		// same byte order as the value the app sends.
		return XlinkUtils.bytesToInt(new byte[] { 0, (byte) b, (byte) g, (byte) r });
	}

	@Test
	public void lightIsSwitchedOnDimmedAndColoured() {
		ControlDeviceActivity a = open(LIGHT).get();
		assertTrue(a.currentViewFr instanceof NewSmartLightFragment);
		assertEquals("Lamp", ((TextView) view(a, R.id.title_text)).getText().toString());

		// The first tap switches the light on with control type 1 and marks the device open.
		view(a, R.id.light_img).performClick();
		assertEquals(LIGHT, lastCtrl(gw)[0]);
		assertEquals(1, lastCtrl(gw)[1]);
		assertTrue(a.getDevice().isOpen());

		// The bar is released at 126, and the assertions pin both results: value 127 is sent and
		// the label reads 49 percent.
		slide(view(a, R.id.light_bright), 126);
		assertEquals(2, lastCtrl(gw)[1]);
		assertEquals(127, lastCtrl(gw)[2]);
		assertEquals(a.getString(R.string.brightness_percent, 49), ((TextView) view(a, R.id.bright_text)).getText().toString());

		// Each colour swatch sends control type 4 with the packed rgb value; color1 is red and
		// color4 is blue.
		view(a, R.id.color1).performClick();
		assertEquals(4, lastCtrl(gw)[1]);
		assertEquals(rgb(255, 0, 0), lastCtrl(gw)[2]);
		view(a, R.id.color4).performClick();
		assertEquals(rgb(0, 0, 255), lastCtrl(gw)[2]);

		// A second tap sends control type 0 and marks the device closed.
		view(a, R.id.light_img).performClick();
		assertEquals(0, lastCtrl(gw)[1]);
		assertFalse(a.getDevice().isOpen());
	}

	@Test
	public void socketIsSwitched() {
		ControlDeviceActivity a = open(SOCKET).get();
		assertTrue(a.currentViewFr instanceof SmartSocketFg);
		// Tapping the socket image toggles it: type 1 with the label turn_on, then type 0 with
		// turn_off.
		view(a, R.id.scene_socket_image).performClick();
		assertEquals(SOCKET, lastCtrl(gw)[0]);
		assertEquals(1, lastCtrl(gw)[1]);
		assertEquals(a.getString(R.string.turn_on), ((TextView) view(a, R.id.socket_status)).getText().toString());
		view(a, R.id.scene_socket_image).performClick();
		assertEquals(0, lastCtrl(gw)[1]);
		assertEquals(a.getString(R.string.turn_off), ((TextView) view(a, R.id.socket_status)).getText().toString());
	}

	@Test
	public void curtainIsOpenedToAPosition() {
		ControlDeviceActivity a = open(CURTAIN).get();
		assertTrue(a.currentViewFr instanceof CurmainFragment);
		SeekBar bar = view(a, R.id.seekBar);
		// The position bar stays disabled until the curtain has been switched on with control type
		// 1.
		assertFalse(bar.isEnabled());

		view(a, R.id.curmain_curmain_state).performClick();
		assertEquals(CURTAIN, lastCtrl(gw)[0]);
		assertEquals(1, lastCtrl(gw)[1]);
		assertTrue(bar.isEnabled());

		// For the curtain, progress is sent unchanged: 60 goes out as 60 and is shown as "60%".
		slide(bar, 60);
		assertEquals(2, lastCtrl(gw)[1]);
		assertEquals(60, lastCtrl(gw)[2]);
		assertEquals("60%", ((TextView) view(a, R.id.tv_value)).getText().toString());

		view(a, R.id.btn_stop).performClick();
		// The stop button sends control type 8.
		assertEquals(8, lastCtrl(gw)[1]);
	}

	@Test
	public void statusReportFromTheGatewayUpdatesTheLightScreen() {
		ControlDeviceActivity a = open(LIGHT).get();
		SeekBar bar = view(a, R.id.light_bright);
		assertFalse(bar.isEnabled());

		// The open flag is set and the byte at offset 19 is 126, and the screen shows progress 125
		// and 49 percent. This is the reverse of the slide test, where progress 126 went out as
		// 127.
		report(gw, LIGHT, 4, true, 126, 3000, 2700, 6500, 0);
		assertTrue(a.getDevice().isOpen());
		assertTrue(bar.isEnabled());
		assertEquals(125, bar.getProgress());
		assertEquals(a.getString(R.string.brightness_percent, 49), ((TextView) view(a, R.id.bright_text)).getText().toString());

		// A closed report disables the bar and resets the label to 0 percent.
		report(gw, LIGHT, 4, false, 0, 0, 0, 0, 0);
		assertFalse(bar.isEnabled());
		assertEquals(a.getString(R.string.brightness_percent, 0), ((TextView) view(a, R.id.bright_text)).getText().toString());
	}

	@Test
	public void electricityButtonOpensStatisticsAndBackReturns() {
		ActivityController<ControlDeviceActivity> c = open(MAGIC_BOX);
		ControlDeviceActivity a = c.get();
		assertTrue(a.currentViewFr instanceof MagicBoxFragment);
		// The electricity button starts the statistics screen without finishing the control
		// screen.
		view(a, R.id.iv_electricity).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ElectricityStatisticsActivity.class.getName(), next.getComponent().getClassName());

		ElectricityStatisticsActivity stats = Robolectric.buildActivity(ElectricityStatisticsActivity.class, next).setup()
				.get();
		assertEquals(a.getString(R.string.current_electricity),
				((TextView) stats.findViewById(R.id.title_text)).getText().toString());
		stats.findViewById(R.id.title_back).performClick();
		assertTrue(stats.isFinishing());
		assertFalse(a.isFinishing());

		// After returning from statistics the box still switches, sending control type 1.
		view(a, R.id.img_magic_box).performClick();
		assertEquals(MAGIC_BOX, lastCtrl(gw)[0]);
		assertEquals(1, lastCtrl(gw)[1]);
	}

	@Test
	public void commandToAnOfflineDeviceTakesTheOfflinePath() {
		ControlDeviceActivity a = open(LIGHT).get();
		view(a, R.id.light_img).performClick();
		GatewayPlayer.Command c = gw.last(0x0F);
		assertNotNull(c);
		// A reply of 10 to the control command leads to the control-failed plus device-offline
		// toast.
		gw.reply(c, new byte[] { 10 });
		assertEquals(a.getString(R.string.ctrl_device) + a.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownDeviceClosesTheScreen() {
		// Ip 99 is not among the loaded devices, so the screen finishes at once with the
		// no_found_device toast.
		Intent intent = new Intent(MyApp.getApp(), ControlDeviceActivity.class).putExtra("device-ip", ip(99));
		ControlDeviceActivity a = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.no_found_device), ShadowToast.getTextOfLatestToast());
	}
}
