/*
 * Runs SettingHomeActivity and its cover and home pages against CloudPlayer and GatewayPlayer,
 * checking the in-memory HomeManage, the copy read back by reloaded and the user row on the cloud
 * server. setUp signs in, adds a second admin gateway to the selected home, adds a second home
 * called Cabin and selects the first again, so each test starts with two homes and a two-row
 * gateway list. Changes reach the cloud later, so tests wait with CloudPlayer.idleUntil before
 * reading stored state. tearDown unplugs every gateway and stops the cloud.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.AccountTest.click;
import static io.xlink.leedarson.activity.AccountTest.open;
import static io.xlink.leedarson.activity.AccountTest.type;
import static io.xlink.leedarson.activity.GuideActivityTest.reloaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

/**
 * The home settings (SettingHomeActivity, opened from the main screen's menu): rename the
 * selected home, switch its gateway, delete it; the stored homes follow once the cloud stand-in
 * has taken the change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingHomeActivityTest {
	static final String MAC2 = "ACCF23D4E5F6";
	Home home;
	Gateway second;

	@Before
	public void setUp() throws Exception {
		CloudPlayer.start();
		GatewayPlayer.selectGateway();
		AccountTest.signedIn("gus@home.example", "secret1", "gus");
		home = HomeManage.getInstance().getSelectHome();
		// A second gateway under MAC2 is plugged in and wrapped as an admin Gateway so it can be
		// listed under the home.
		GatewayStandIn gw2 = new GatewayStandIn(Constant.PRODUCTID, MAC2, 100002).plugIn();
		second = new Gateway(gw2.toXDevice());
		second.setIsAdmin(true);
		GatewayManage.getInstance().addDevice(second);
		home.setGateways(second);
		// Saves the home with the new gateway, after which the settings list shows two rows.
		HomeManage.getInstance().updateHome(home);
		HomeManage.getInstance().addHome("Cabin");
		// Selects the first home again after adding Cabin, so the settings open on it.
		HomeManage.getInstance().setSelectHome(home);
	}

	@After
	public void tearDown() {
		GatewayStandIn.unplugAll();
		CloudPlayer.stop();
	}

	SettingHomeActivity openSettings() {
		// The settings open with menuPosition 0; the menu cover they store is kept under
		// MENU_COVER0.
		return open(SettingHomeActivity.class, new Intent().putExtra("menuPosition", 0));
	}

	@Test
	public void renameKeepsTheNewName() throws Exception {
		final SettingHomeActivity settings = openSettings();
		assertEquals("home", settings.<android.widget.EditText>findViewById(R.id.home_setting_name).getText().toString());
		// A single space counts as empty and is refused with a toast.
		type(settings, R.id.home_setting_name, " ");
		click(settings, R.id.home_set_save);
		assertEquals(settings.getString(R.string.enter_home_name), ShadowToast.getTextOfLatestToast());
		// Sixteen characters are refused as too long, while the ten of Lake house are accepted.
		type(settings, R.id.home_setting_name, "A very long name");
		click(settings, R.id.home_set_save);
		assertEquals(settings.getString(R.string.home_name_too_long), ShadowToast.getTextOfLatestToast());

		type(settings, R.id.home_setting_name, "Lake house");
		click(settings, R.id.home_set_save);
		// Saving starts MainActivity at once, but the name reaches HomeManage only later, hence
		// the wait.
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		CloudPlayer.idleUntil(() -> "Lake house".equals(HomeManage.getInstance().getSelectHome().getName()));
		// reloaded reads the homes back from storage, so this checks that the change was persisted
		// and not just held in memory.
		assertEquals("Lake house", reloaded().getSelectHome().getName());
		assertTrue(CloudPlayer.server().getRow(Constant.TABLE_USER, MyApp.getApp().getAppid()).contains("Lake house"));
	}

	@Test
	public void switchGatewayStoresTheNewSelection() throws Exception {
		SettingHomeActivity settings = openSettings();
		ListView list = (ListView) settings.findViewById(R.id.gw_listview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1, the second gateway, shows no check mark while it is not selected.
		assertEquals(View.GONE, row.findViewById(R.id.add_device_checkbox).getVisibility());
		list.performItemClick(row, 1, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		// The switch happens only after the confirm dialog's button is pressed.
		confirm.findViewById(R.id.btn_confirm).performClick();
		GatewayPlayer.idle();

		assertEquals(MAC2, MyApp.getApp().getSelectHome().getSelectGw().getMacAddress());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.add_device_checkbox).getVisibility());
		assertEquals(MAC2, reloaded().getSelectHome().getSelectGw().getMacAddress());
		// The cloud row is searched for the JSON pair selectgw with MAC2.
		CloudPlayer.idleUntil(() -> String.valueOf(CloudPlayer.server().getRow(Constant.TABLE_USER, MyApp.getApp().getAppid()))
				.contains("\"selectgw\":\"" + MAC2 + "\""));
	}

	/** Picks cover row 2 in SelectCoverActivity, opened by from, and goes back. */
	static Intent pickCover(Activity from, int type) {
		// from must have just started SelectCoverActivity with the cover type in EXTRA_DATA; a
		// missing extra reads as 0 and fails the check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectCoverActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra(Constant.EXTRA_DATA, 0));
		SelectCoverActivity covers = open(SelectCoverActivity.class, intent);
		ListView list = (ListView) covers.findViewById(R.id.cover_listView);
		// Clicking row 2 marks it as selected.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_cover_selected).getVisibility());
		click(covers, R.id.title_back);
		assertTrue(covers.isFinishing());
		// Back finishes the picker and leaves its result intent for the caller.
		return shadowOf(covers).getResultIntent();
	}

	@Test
	public void coverPicksAreKept() {
		SettingHomeActivity settings = openSettings();
		click(settings, R.id.place_image_cover);
		pickCover(settings, 2);
		// The settings screen asks with type 2 and keeps the pick under MENU_COVER0.
		assertEquals(2, SharedPreferencesUtil.queryIntValue("MENU_COVER0"));

		ActivityController<HomeSettingActivity> page = Robolectric.buildActivity(HomeSettingActivity.class,
				new Intent().putExtra("from", "setting")).setup();
		click(page.get(), R.id.image_cover);
		// The request is read before pickCover takes the started activity, so the result can be
		// fed back to the same page.
		Intent request = shadowOf(page.get()).peekNextStartedActivityForResult().intent;
		Intent back = pickCover(page.get(), 1);
		// The home page asks with type 1 and keeps its pick under HOME_COVER0, stored by the
		// picker before the result is delivered.
		assertEquals(2, SharedPreferencesUtil.queryIntValue("HOME_COVER0"));
		// With result code 1, the page shows the home cover for row "2".
		shadowOf(page.get()).receiveResult(request, 1, back);
		ImageView cover = (ImageView) page.get().findViewById(R.id.image_cover);
		assertEquals(IconManage.getInstance().getHomeCover("2"), shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deleteRemovesTheHome() throws Exception {
		SettingHomeActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.delete_home_btn).getVisibility());
		click(settings, R.id.delete_home_btn);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.delete_home_tip), shadowOf(sure).getMessage());
		// The negative button is the one that carries out the delete.
		sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GatewayPlayer.idle();
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Waits until the cloud round trip leaves one home, which becomes the selected one.
		CloudPlayer.idleUntil(() -> HomeManage.getInstance().getHomeList().size() == 1);
		assertEquals("Cabin", HomeManage.getInstance().getSelectHome().getName());
		HomeManage stored = reloaded();
		assertEquals(1, stored.getHomeList().size());
		assertEquals("Cabin", stored.getHomeList().get(0).getName());

		// with one home left the delete button is gone
		settings = openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.delete_home_btn).getVisibility());
	}
}
