/*
 * Opens the main screen the way the launcher does: LoginActivity, with a signed-in account and a
 * selected gateway, forwards to MainActivity, and openMain builds that screen from the forwarded
 * intent. The tests click tabs, menu entries and settings items, then check which fragment is
 * current or which activity starts next, and open those screens to see that they stay open.
 * Gateway data comes from answering the app's commands through GatewayPlayer, and cloud data from
 * the CloudPlayer server. shows searches a view tree, list items included, for a visible label.
 * setUp sets gw and openMain sets main, so openMain must run before main is used.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.AccountTest.click;
import static io.xlink.leedarson.activity.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.fragment.HomeFragment;
import io.xlink.leedarson.fragment.SettingFragment;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/**
 * The main screen, reached from the launcher with a stored home: the home tab shows the
 * shortcuts and the room tab the rooms that the gateway stand-in reports; the sliding menu and the
 * settings entries open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	GatewayPlayer gw;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		CloudPlayer.start();
		// The gateway is selected after the server starts and before sign-in, so the launcher
		// finds a stored home with a gateway.
		gw = GatewayPlayer.selectGateway();
		AccountTest.signedIn("hal@home.example", "secret1", "hal");
	}

	/** Starts the launcher, which with the stored home goes on to the main screen. */
	void openMain() {
		LoginActivity login = open(LoginActivity.class, null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The launcher finishes itself once it has handed over to the main screen.
		assertTrue(login.isFinishing());
		main = open(MainActivity.class, next);
		// Lets the main screen's start-up work run before a test inspects it.
		GatewayPlayer.idle();
	}

	@Test
	public void startAfterSignInOffersANewerAppVersion() {
		// A server version newer than the app makes the main screen offer an update; the dialog
		// text ends with ":v", the version, a line break and the release notes.
		CloudPlayer.server().setAppVersion("YOUR_APP_ID", "9.0", "Faster scenes");
		openMain();
		// The version check answers asynchronously, so the test waits for the dialog.
		CloudPlayer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(":v9.0\nFaster scenes"));
	}

	@After
	public void tearDown() {
		GatewayStandIn.unplugAll();
		CloudPlayer.stop();
	}

	/** Whether a visible TextView under v shows text. */
	static boolean shows(View v, String text) {
		// A hidden view never counts, and neither does anything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// Lists are searched through their adapters: each item view is built with getView, so
		// items that are not attached as children are still checked.
		if (v instanceof GridView || v instanceof ListView) {
			ViewGroup list = (ViewGroup) v;
			for (int i = 0; i < ((android.widget.AdapterView<?>) v).getAdapter().getCount(); i++) {
				if (shows(((android.widget.AdapterView<?>) v).getAdapter().getView(i, null, list), text)) {
					return true;
				}
			}
		} else if (v instanceof ViewGroup) {
			// Other containers are searched child by child, depth first, and the first match ends
			// the search.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void homeTabShowsTheGatewaysShortcutsAndRoomTabItsRooms() {
		openMain();
		// Logging the gateway in makes the app request the rooms and the shortcuts, which the
		// replies below answer.
		gw.login();
		// the room list: one room "Kitchen" (id 7, no devices), then the end of the list
		GatewayPlayer.Command rooms = gw.last(0x56);
		assertNotNull("no room list request", rooms);
		// 58 bytes: the shorts 1, 0 and the room id 7 at offsets 0 to 5, the name from offset 6,
		// "room_1" from offset 36, and zeros to the end.
		ByteBuffer b = ByteBuffer.allocate(58);
		b.putShort((short) 1).putShort((short) 0).putShort((short) 7).put("Kitchen".getBytes());
		b.position(36);
		b.put("room_1".getBytes());
		gw.reply(rooms, b.array());
		// gw.last now returns the follow-up request sent after the first reply; the 4-byte zero
		// reply to it closes the list.
		gw.reply(gw.last(0x56), new byte[4]);
		// the shortcut list: the room
		ByteBuffer s = ByteBuffer.allocate(23);
		s.putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 7);
		s.position(22);
		s.put((byte) 2);
		gw.reply(gw.last(0x53), s.array());

		click(main, R.id.home_ll);
		assertTrue(main.currentViewFr instanceof HomeFragment);
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.home_gridview)).getRefreshableView();
		// The grid holds two entries with the Kitchen shortcut first, and the title shows the
		// selected home's name.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Kitchen", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.home_shortcut_name)).getText().toString());
		assertEquals(HomeManage.getInstance().getSelectHome().getName(), ((TextView) main.findViewById(R.id.title_text)).getText().toString());

		click(main, R.id.room_ll);
		// The room tab must show Kitchen somewhere among its visible views.
		assertTrue(shows(main.currentViewFr.getView(), "Kitchen"));
	}

	@Test
	public void securityTileAndAddMonitorOpenTheCameraList() {
		openMain();
		click(main, R.id.scene_security);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewCameraListActivity.class.getName(), intent.getComponent().getClassName());
		// Once created, the camera list is registered in MyApp's activity list.
		assertTrue(MyApp.getAllActivity().contains(open(NewCameraListActivity.class, intent)));
		DeviceManageActivity manage = open(DeviceManageActivity.class, null);
		click(manage, R.id.device_cameralist_lay);
		assertEquals(NewCameraListActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slidingMenuListsTheHomesAndOpensTheirScreens() {
		openMain();
		View dim = main.findViewById(R.id.lin_layout);
		// The dimming layer stays hidden until the sliding menu opens.
		assertEquals(View.GONE, dim.getVisibility());
		main.toggleMenu();
		GatewayPlayer.idle();
		assertEquals(View.VISIBLE, dim.getVisibility());
		ListView homes = (ListView) main.findViewById(R.id.menu_list_view);
		// Two menu entries: the stored home "home", marked as selected, and a second entry that
		// starts the wizard below.
		assertEquals(2, homes.getAdapter().getCount());
		View first = homes.getAdapter().getView(0, null, homes);
		assertEquals("home", ((TextView) first.findViewById(R.id.menu_home_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.menu_home_selected).getVisibility());

		click(main, R.id.menu_setting);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingHomeActivity.class.getName(), settings.getComponent().getClassName());
		// Choosing the second entry starts GuideActivity and finishes the main screen.
		homes.performItemClick(homes.getAdapter().getView(1, null, homes), 1, 0);
		assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsEntriesOpenTheirScreens() {
		openMain();
		click(main, R.id.setting_ll);
		assertTrue(main.currentViewFr instanceof SettingFragment);
		// entries and screens are parallel arrays in which entries[i] must open screens[i], so
		// both need the same length and order.
		int[] entries = { R.id.setting_account, R.id.setting_home, R.id.setting_devices, R.id.setting_add_devices,
				R.id.language_info, R.id.version_info, R.id.update_device };
		Class<?>[] screens = { AccountManageActivity.class, HomeSettingActivity.class, DeviceManageActivity.class,
				AddDeviceActivity.class, CommonActivity.class, VersionInfoActivity.class, DeviceUpgradeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Each target screen is also built from its intent, to check that it does not finish
			// at once.
			Activity screen = open((Class<Activity>) screens[i], intent);
			assertTrue(screens[i].getSimpleName(), !screen.isFinishing());
		}
	}

	@Test
	public void settingsResetAsksThePasswordThenResetsTheGateway() {
		openMain();
		gw.login();
		click(main, R.id.setting_ll);
		click(main, R.id.setting_reset);
		Dialog tips = ShadowDialog.getLatestDialog();
		((EditText) tips.findViewById(R.id.reset_password)).setText("wrong99");
		// A wrong password shows the verification error and sends no reset command, which
		// gw.last(0x43) returning null confirms.
		tips.findViewById(R.id.btn_confirm).performClick();
		assertEquals(main.getString(R.string.error_yanzhen), ShadowToast.getTextOfLatestToast());
		assertNull(gw.last(0x43));

		((EditText) tips.findViewById(R.id.reset_password)).setText("secret1");
		// The password given at sign-in in setUp is accepted, and the reset command goes to the
		// gateway.
		tips.findViewById(R.id.btn_confirm).performClick();
		GatewayPlayer.idle();
		GatewayPlayer.Command reset = gw.last(0x43);
		// The first 30 bytes of the reset body carry the account name.
		assertEquals("admin", XlinkUtils.byteToString(Arrays.copyOfRange(reset.body, 0, 30)));
		gw.reply(reset, new byte[] { 0 });
		// An accepted reset returns to the login screen, finishes the main screen and leaves no
		// homes.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(HomeManage.getInstance().getHomeList().isEmpty());
	}
}
