/*
 * Opens ControlDeviceActivity for one of two devices loaded into a GatewayPlayer, moves to its
 * settings fragment and checks the commands sent to rename with a new icon and to delete. It then
 * echoes a reply, so the state DeviceManage keeps can be checked. The icon is picked in
 * IconFragment, which returns to settings before Done, so the one record sent carries both the new
 * name and the new icon.
 */
package io.xlink.leedarson.fragment.device;

import static io.xlink.leedarson.activity.ControlDeviceTest.ip;
import static io.xlink.leedarson.activity.ControlDeviceTest.record;
import static io.xlink.leedarson.activity.ControlDeviceTest.withDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.fragment.IconFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A device's settings (DeviceSettingFragment in ControlDeviceActivity): rename, another icon
 * from IconFragment, delete; the gateway stand-in receives the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
	/**
	 * Device numbers given to record and ip; byte 15 of each command body equals the number.
	 */
	static final int LIGHT = 5, PLUG = 6;
	GatewayPlayer gw;

	/** A logged-in gateway that answers the device list with a light and a plug. */
	@Before
	public void setUp() {
		gw = withDevices(record(LIGHT, 4, "Hall light"), record(PLUG, 10, "Desk plug"));
	}

	/** The device's control screen, as the device list opens it, then its settings. */
	public static ControlDeviceActivity openSettings(int ip) {
		// The screen finds its device through the device-ip extra.
		Intent intent = new Intent(MyApp.getApp(), ControlDeviceActivity.class).putExtra("device-ip", ip(ip));
		ControlDeviceActivity a = Robolectric.buildActivity(ControlDeviceActivity.class, intent).setup().get();
		GatewayPlayer.idle();
		a.findViewById(R.id.control_device_setting).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof DeviceSettingFragment);
		return a;
	}

	static void done(ControlDeviceActivity a) {
		a.findViewById(R.id.conntrol_setting_done).performClick();
		GatewayPlayer.idle();
	}

	@Test
	public void theUserGivesTheLightAnotherIconAndName() {
		ControlDeviceActivity a = openSettings(LIGHT);
		a.findViewById(R.id.device_img).performClick();
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof IconFragment);
		// Position 2 of the full icon list, the same position the grid click uses, so the grid
		// must list icons in getAllIcon order.
		Icon icon = IconManage.getInstance().getAllIcon().get(2);
		((GridView) a.findViewById(R.id.icon_gridview)).performItemClick(null, 2, 0);
		GatewayPlayer.idle();
		assertTrue(a.currentViewFr instanceof DeviceSettingFragment);

		EditText name = (EditText) a.findViewById(R.id.device_setting_name_edittext);
		// Eleven characters at 3 UTF-8 bytes each make 33, more than the 30-byte name field at
		// body offsets 17 to 47.
		name.setText("灯灯灯灯灯灯灯灯灯灯灯"); // 33 UTF-8 bytes: too long, nothing is sent
		done(a);
		// last returns null when no command of that type was sent.
		assertNull(gw.last(0x02));
		name.setText("Desk lamp");
		done(a);
		GatewayPlayer.Command c = gw.last(0x02);
		// Bytes 0 to 15 are the address, whose byte 15 is the device number; 17 to 47 hold the
		// name and 47 to 67 the icon name.
		assertEquals(LIGHT, c.body[15]);
		assertEquals("Desk lamp", XlinkUtils.byteToString(Arrays.copyOfRange(c.body, 17, 47)));
		assertEquals(icon.getName(), XlinkUtils.byteToString(Arrays.copyOfRange(c.body, 47, 67)));

		// A zero code byte followed by the 68 body bytes echoed back, 69 in all; the name is
		// checked once this reply is handled.
		byte[] reply = new byte[69]; // code, then the record as it is now
		System.arraycopy(c.body, 0, reply, 1, 68);
		gw.reply(c, reply);
		assertEquals("Desk lamp", DeviceManage.getInstance().getDevice(ip(LIGHT)).getName());
	}

	@Test
	public void theUserDeletesThePlug() {
		ControlDeviceActivity a = openSettings(PLUG);
		a.findViewById(R.id.delete_device_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the confirming button is the negative one.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "sure"
		GatewayPlayer.idle();
		GatewayPlayer.Command c = gw.last(0x04);
		assertEquals(PLUG, c.body[15]);

		byte[] reply = new byte[17];
		// A zero code byte followed by the 16-byte address, 17 bytes in all.
		System.arraycopy(c.body, 0, reply, 1, 16);
		gw.reply(c, reply);
		assertNull(DeviceManage.getInstance().getDevice(ip(PLUG)));
		// Once the device is removed, the screen closes itself.
		assertTrue(a.isFinishing());
	}
}
