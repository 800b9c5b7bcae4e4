package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.fragment.device.DeviceSettingTest;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Gateway firmware, the OTA progress, device versions and the app version check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	/** The rom id the gateway's firmware id 01 02 03 00.. and module type 5 stand for. */
	private static final String ROM_ID = "123000000005";
	/**
	 * A fresh server every test; setUp creates it and tearDown stops it.
	 */
	private CloudServer server;
	/**
	 * The id createUser returns, needed to attach devices to this user in server.addDevice.
	 */
	private int user;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before createUser can register the account.
		server = CloudPlayer.start();
		user = CloudPlayer.createUser("fw@home.example", "secret1");
	}

	@After
	public void tearDown() {
		CloudPlayer.stop();
	}

	private static String text(android.app.Activity a, int id) {
		// Goes through the decor view so the same lookup serves activities, list rows and dialog
		// windows.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The gateway's answer (0x90) to a firmware (254) or coordinator (253) version request. */
	private static void answerVersions(GatewayPlayer gw, String firmware, String coordinator) {
		// Walks every recorded command, not just the last one, so both the firmware and
		// coordinator requests get answers.
		for (GatewayPlayer.Command c : gw.commands()) {
			if (c.type == (byte) 0x90) {
				// Byte 16 of the request picks the kind; 254 selects the firmware version and
				// anything else the coordinator version.
				String v = c.body[16] == (byte) 254 ? firmware : coordinator;
				// 45 bytes in total. The 16-byte slot is filled by the MAC's bytes plus four
				// zeros, so the layout holds only when MAC encodes to 12 bytes; a longer MAC
				// overflows the buffer.
				ByteBuffer b = ByteBuffer.allocate(1 + 16 + 1 + 10 + 4 + 2 + 10 + 1);
				b.put((byte) 0).put(GatewayPlayer.MAC.getBytes()).put(new byte[4]).put((byte) 1).put(new byte[10]).put(new byte[4]);
				// A version string becomes two bytes, for example "1.5" becomes 1 and 5. A string
				// without a dot or with non-digits throws here.
				b.put((byte) Integer.parseInt(v.split("\\.")[0])).put((byte) Integer.parseInt(v.split("\\.")[1]));
				// The firmware id comes first, then a module type of 5 for firmware requests and 6
				// for coordinator requests.
				b.put(new byte[] { 1, 2, 3, 0, 0, 0, 0, 0, 0, 0 }).put((byte) (c.body[16] == (byte) 254 ? 5 : 6));
				gw.reply(c, b.array());
			}
		}
	}

	@Test
	public void newerCloudFirmwareIsShownAndTheUpgradeReachesTheServer() {
		GatewayPlayer.selectGateway();
		CloudPlayer.signIn("fw@home.example", "secret1");
		// Registers the gateway with the cloud under this user; without this call the failure path
		// in the next test is taken.
		server.addDevice(user, GatewayPlayer.DEVICE_ID, GatewayPlayer.MAC, Constant.PRODUCTID, 123456789);
		// The current version is "3" and the newest is "4", with the text shown as the upgrade
		// tips.
		server.setFirmware(GatewayPlayer.DEVICE_ID, "3", "4", "Faster scenes");
		CommonActivity screen = Robolectric.buildActivity(CommonActivity.class,
				new Intent(MyApp.getApp(), CommonActivity.class).putExtra("FRAGMENTID", CommonActivity.UPDATE_VERSION)).setup().get();
		screen.findViewById(R.id.check_upgrade_btn).performClick();
		// The check runs asynchronously, so the tips layout becoming visible marks the cloud
		// answer as handled.
		CloudPlayer.idleUntil(() -> screen.findViewById(R.id.upgrade_tips_layout).getVisibility() == View.VISIBLE);
		assertEquals("Faster scenes", text(screen, R.id.upgrade_tips));
		assertEquals("3", text(screen, R.id.current_version_txt));
		assertEquals(MyApp.getApp().getString(R.string.last_version_text), text(screen, R.id.version_what));

		screen.findViewById(R.id.upgrade_now).performClick();
		// The upgrade request has to reach the server before the completion dialog appears.
		CloudPlayer.idleUntil(() -> "4".equals(server.getUpgradeTo(GatewayPlayer.DEVICE_ID)));
		CloudPlayer.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_complete_ver) != null);
		assertEquals(MyApp.getApp().getString(R.string.new_version_code, "4"),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.upgrade_complete_ver));
	}

	@Test
	public void aServerErrorTakesTheFailurePath() {
		GatewayPlayer.selectGateway();
		CloudPlayer.signIn("fw@home.example", "secret1");
		// the cloud knows no such device
		CommonActivity screen = Robolectric.buildActivity(CommonActivity.class,
				new Intent(MyApp.getApp(), CommonActivity.class).putExtra("FRAGMENTID", CommonActivity.UPDATE_VERSION)).setup().get();
		screen.findViewById(R.id.check_upgrade_btn).performClick();
		// With no device known to the server, the current version falls back to "--" and the tips
		// stay hidden.
		CloudPlayer.idleUntil(() -> "--".equals(text(screen, R.id.current_version_txt)));
		assertEquals(View.GONE, screen.findViewById(R.id.upgrade_tips_layout).getVisibility());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gatewayProgressReportsMoveTheUpgradeToDone() {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		// The rom offers 2.0, and the gateway reports 1.5 below, so an upgrade is offered.
		server.addRom(ROM_ID, "", "", "", "2.0", "http://ota.lamp-vendor.example/roms/gw-2.0.bin");
		// settings -> firmware upgrade
		DeviceUpgradeActivity list = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup().get();
		// Answered after the screen is built, because the screen is what sends the version
		// requests.
		answerVersions(gw, "1.5", "3.0");
		ListView gateways = (ListView) list.findViewById(R.id.available_gateway_list);
		CloudPlayer.idleUntil(() -> gateways.getAdapter().getCount() == 1);
		View row = gateways.getAdapter().getView(0, null, gateways);
		assertEquals(MyApp.getApp().getString(R.string.gateway_firmware), text(row, R.id.view_groups_item_text));
		assertEquals(MyApp.getApp().getString(R.string.upgrade), text(row, R.id.act_update_button));
		row.findViewById(R.id.act_update_button).performClick();

		Intent toDetail = shadowOf(list).getNextStartedActivity();
		DeviceVersionDetailActivity detail = Robolectric.buildActivity(DeviceVersionDetailActivity.class, toDetail).setup().get();
		// The OTA request (0x91) has to carry the rom's download URL.
		GatewayPlayer.Command ota = gw.last(0x91);
		assertNotNull("no OTA request reached the gateway", ota);
		assertTrue(new String(ota.body).contains("http://ota.lamp-vendor.example/roms/gw-2.0.bin"));

		gw.reply(ota, new byte[] { 0 });
		// A progress notice whose byte 1 is 50 moves both the detail bar and its label to 50, and
		// switches the list row to upgrade_ing.
		gw.standIn.send(GatewayPlayer.frame(9001, 0xF9, 0x92, new byte[] { 0, 50, (byte) 0xFF }));
		GatewayPlayer.idle();
		assertEquals(50, ((ProgressBar) detail.findViewById(R.id.gateway_progressBar)).getProgress());
		assertEquals("50%", text(detail, R.id.tv_value));
		assertEquals(MyApp.getApp().getString(R.string.upgrade_ing),
				text(gateways.getAdapter().getView(0, null, gateways), R.id.act_update_button));
		gw.standIn.send(GatewayPlayer.frame(9002, 0xF9, 0x92, new byte[] { 0, 100, 0 }));
		// Both notice types report 100; the bar ends at 100.
		gw.standIn.send(GatewayPlayer.frame(9003, 0xF9, 0x93, new byte[] { 0, 100, 0 }));
		GatewayPlayer.idle();
		assertEquals(100, ((ProgressBar) detail.findViewById(R.id.gateway_progressBar)).getProgress());
		// the gateway restarts on the new firmware and reports it upgraded
		byte[] status = new byte[64];
		// A 64-byte gateway status notice (0x60) with byte 61 set to 1 turns both the detail tip
		// and the list row into update_succece.
		status[61] = 1;
		gw.standIn.send(GatewayPlayer.frame(9004, 0xF9, 0x60, status));
		GatewayPlayer.idle();
		assertEquals(MyApp.getApp().getString(R.string.update_succece), text(detail, R.id.tv_upgrade_tip));
		assertEquals(MyApp.getApp().getString(R.string.update_succece),
				text(gateways.getAdapter().getView(0, null, gateways), R.id.act_update_button));
	}

	@Test
	public void gatewayOtaScreenComparesVersionsAndStartsTheUpgrade() {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		// The versions arrive as float extras and are shown with a "V" prefix, so 1.5f becomes
		// "V1.5".
		Intent intent = new Intent(MyApp.getApp(), GatewayOTAActivity.class).putExtra("type", "firmware")
				.putExtra("state", "update").putExtra("from", "main").putExtra("rom_file_url", "http://ota.example/gw.bin")
				.putExtra("current_firmware_version", 1.5f).putExtra("newest_firmware_version", 2.0f);
		GatewayOTAActivity screen = Robolectric.buildActivity(GatewayOTAActivity.class, intent).setup().get();
		assertEquals("V1.5", text(screen, R.id.tv_current_version_value));
		assertEquals("V2.0", text(screen, R.id.tv_newest_version_value));
		assertTrue(screen.findViewById(R.id.btn_zigbee_checkupdate).isEnabled());
		screen.findViewById(R.id.btn_zigbee_checkupdate).performClick();
		DeviceVersionDetailActivity detail = Robolectric.buildActivity(DeviceVersionDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertNotNull("no OTA request reached the gateway", gw.last(0x91));
		// A reply of 1 to the OTA request gives the update_fail text.
		gw.reply(gw.last(0x91), new byte[] { 1 }); // refused
		assertEquals(MyApp.getApp().getString(R.string.update_fail), text(detail, R.id.tv_firmware_downing));

		// equal versions: nothing to upgrade
		GatewayOTAActivity same = Robolectric.buildActivity(GatewayOTAActivity.class, new Intent(intent)
				.putExtra("newest_firmware_version", 1.5f)).setup().get();
		assertEquals(MyApp.getApp().getString(R.string.is_last_version_text), text(same, R.id.btn_zigbee_checkupdate));
		// With equal versions the button is disabled and reads is_last_version_text.
		assertTrue(!same.findViewById(R.id.btn_zigbee_checkupdate).isEnabled());
	}

	@Test
	public void theMainScreenOffersANewerGatewayRomWhoseUpdateOpensTheOtaScreen() {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		server.addRom(ROM_ID, "", "", "", "2.5", "http://ota.lamp-vendor.example/roms/gw-2.5.bin");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The gateway logs in only after the main screen exists, so the version check runs from
		// the main screen.
		gw.login();
		// Firmware 2.1 against rom 2.5 is what makes the offer dialog appear.
		answerVersions(gw, "2.1", "1.0");
		CloudPlayer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.checkNewVersion_gateway_content), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GatewayPlayer.idle();
		// The positive button starts the OTA screen with the reported and offered versions.
		GatewayOTAActivity ota = Robolectric.buildActivity(GatewayOTAActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("V2.1", text(ota, R.id.tv_current_version_value));
		assertEquals("V2.5", text(ota, R.id.tv_newest_version_value));
	}

	@Test
	public void deviceOtaFromTheDeviceSettingsMarksTheGatewayWhoseNewerRomTheRomServerOffers() {
		GatewayPlayer gw = ControlDeviceTest.withDevices(ControlDeviceTest.record(5, 4, "Hall light"));
		server.addRom(ROM_ID, "", "", "", "2.0", "http://ota.vendor.example/roms/gw-2.0.bin");
		// The device settings of the light at ip 5 lead to the device OTA screen.
		ControlDeviceActivity settings = DeviceSettingTest.openSettings(5);
		settings.findViewById(R.id.ota_device_btn).performClick();
		DeviceOtaActivity screen = Robolectric.buildActivity(DeviceOtaActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		answerVersions(gw, "1.5", "3.0");
		TextView current = (TextView) screen.findViewById(R.id.ota_current_version_txt);
		assertEquals("V1.5", current.getText().toString());
		// A top compound drawable (index 1) on the current-version text appears once the rom
		// server's newer 2.0 has been compared with 1.5.
		CloudPlayer.idleUntil(() -> current.getCompoundDrawables()[1] != null);
		assertEquals("V3.0", text(screen, R.id.tv_coordinator));
		// the coordinator has no newer rom
		assertNull(((TextView) screen.findViewById(R.id.tv_coordinator)).getCompoundDrawables()[1]);
	}

	@Test
	public void versionInfoShowsTheNewerAppVersionOrUpToDate() throws Exception {
		// 9.1 is offered, so a newer-version marker is expected.
		server.setAppVersion("YOUR_APP_ID", "9.1", "New scenes");
		VersionInfoActivity screen = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		TextView version = (TextView) screen.findViewById(R.id.version_text);
		// Index 2 is the right-hand drawable, which marks a newer app version.
		CloudPlayer.idleUntil(() -> version.getCompoundDrawables()[2] != null);
		screen.findViewById(R.id.rl_version).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message ends with the offered version and its notes.
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(":v9.1\nNew scenes"));

		// Offers the running app's own versionName, so there is nothing newer.
		server.setAppVersion("YOUR_APP_ID", MyApp.getApp().versionName, "");
		VersionInfoActivity upToDate = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
		// The private field code is read by reflection because the screen exposes no other sign
		// that the check has finished; "0" means up to date.
		java.lang.reflect.Field code = VersionInfoActivity.class.getDeclaredField("code");
		code.setAccessible(true);
		CloudPlayer.idleUntil(() -> "0".equals(code.get(upToDate)));
		upToDate.findViewById(R.id.rl_version).performClick();
		// Once up to date, tapping the row shows only a toast and no drawable is set.
		assertEquals(MyApp.getApp().getString(R.string.is_last_version_text), ShadowToast.getTextOfLatestToast());
		assertNull(((TextView) upToDate.findViewById(R.id.version_text)).getCompoundDrawables()[2]);
	}
}
