/*
 * Walks the first-run wizard from GuideActivity with a signed-in account, a running CloudPlayer
 * server and a GatewayStandIn plugged in when the search needs it. The test then checks what was
 * kept in memory, in the local database, in the cloud row and after signing in again. setUp resets
 * the gateway player before starting the server and signing in. tearDown unplugs every gateway and
 * stops the server, so gateways and server state from one test do not reach the next. The
 * AccountTest helpers open screens, click, type and read the tip each step shows.
 */
package io.xlink.leedarson.activity;

import static io.xlink.leedarson.activity.AccountTest.click;
import static io.xlink.leedarson.activity.AccountTest.open;
import static io.xlink.leedarson.activity.AccountTest.tip;
import static io.xlink.leedarson.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.fragment.AddDeviceTipsFragment;
import io.xlink.leedarson.fragment.AddGatewayTipsFragment;
import io.xlink.leedarson.fragment.SearchGatewayFragment;
import io.xlink.leedarson.manage.HomeManage;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/**
 * The setup wizard from GuideActivity: naming the home, finding and binding the gateway
 * stand-in; and logging out from the wizard's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void setUp() throws Exception {
		GatewayPlayer.reset();
		CloudPlayer.start();
		AccountTest.signedIn("fay@home.example", "secret1", "fay");
	}

	@After
	public void tearDown() {
		GatewayStandIn.unplugAll();
		CloudPlayer.stop();
	}

	/** The homes as stored: a fresh HomeManage reads them back from its database. */
	static HomeManage reloaded() throws Exception {
		// Clearing the static instance field makes getInstance build a new HomeManage, so the
		// homes come from storage and not from the object the wizard used.
		Field f = HomeManage.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		return HomeManage.getInstance();
	}

	@Test
	public void wizardNamesTheHomeAndBindsTheGateway() throws Exception {
		final GuideActivity guide = open(GuideActivity.class, null);
		click(guide, R.id.add_home_btn);
		assertEquals(guide.getString(R.string.home_name), tip(guide));
		// A 15-character name is refused with the too-long tip, and no home is created.
		type(guide, R.id.add_home_name_edit, "Lake house 1234");
		click(guide, R.id.add_home_btn);
		assertEquals(guide.getString(R.string.home_name_too_long), tip(guide));
		assertTrue(HomeManage.getInstance().getHomeList().isEmpty());

		// Leading and trailing spaces are dropped, so the home is saved as the 10-character "Lake
		// house".
		type(guide, R.id.add_home_name_edit, "  Lake house ");
		click(guide, R.id.add_home_btn);
		assertTrue(guide.currentViewFr instanceof AddGatewayTipsFragment);
		// The home is created asynchronously, so the test waits until a selected home exists.
		CloudPlayer.idleUntil(() -> HomeManage.getInstance().getSelectHome() != null);
		assertEquals("Lake house", HomeManage.getInstance().getSelectHome().getName());

		// The gateway is plugged in before the search starts, so the search list can find it.
		new GatewayStandIn(Constant.PRODUCTID, GatewayPlayer.MAC, GatewayPlayer.DEVICE_ID).plugIn();
		click(guide, R.id.gw_tips_btn);
		assertTrue(guide.currentViewFr instanceof SearchGatewayFragment);
		final ListView list = (ListView) guide.findViewById(R.id.lv_device);
		// Waits until the search has found exactly one gateway, the one just plugged in.
		CloudPlayer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(guide, R.id.b_search_device);
		CloudPlayer.idleUntil(() -> guide.currentViewFr instanceof AddDeviceTipsFragment);

		Home home = MyApp.getApp().getSelectHome();
		assertEquals(GatewayPlayer.MAC, home.getSelectGw().getMacAddress());
		assertTrue(home.getSelectGw().isAdmin());
		Home stored = reloaded().getSelectHome();
		assertEquals("Lake house", stored.getName());
		assertEquals(GatewayPlayer.MAC, stored.getSelectGw().getMacAddress());
		// The user's cloud row must also name the bound gateway's MAC as selectgw, so that the
		// gateway comes back from the cloud after the sign-in below.
		CloudPlayer.idleUntil(() -> String.valueOf(CloudPlayer.server().getRow(Constant.TABLE_USER, MyApp.getApp().getAppid()))
				.contains("\"selectgw\":\"" + GatewayPlayer.MAC + "\""));

		// signed out and in again, the home read back from the cloud still holds its gateway
		MyApp.getApp().removeUser(guide);
		LoginActivity login = AccountTest.next(guide, LoginActivity.class);
		type(login, R.id.edit_password, "secret1");
		click(login, R.id.login_btn);
		AccountTest.waitForStart(login);
		// After sign-in the login screen goes on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(GatewayPlayer.MAC, HomeManage.getInstance().getSelectHome().getSelectGw().getMacAddress());
	}

	@Test
	public void wizardMenuLogsOut() {
		GuideActivity guide = open(GuideActivity.class, null);
		ArrayList<View> more = new ArrayList<View>();
		// The menu button is looked up by its visible text "More", and the first match is clicked.
		guide.getWindow().getDecorView().findViewsWithText(more, "More", View.FIND_VIEWS_WITH_TEXT);
		more.get(0).performClick();
		PopupWindow popup = shadowOf(MyApp.getApp()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.more_relative_1).performClick();
		// The logout entry first asks for confirmation.
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(guide.getString(R.string.sure_logout_account), shadowOf(sure).getMessage());
		// In this dialog the negative button is the one that logs out.
		sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GatewayPlayer.idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// After logout the app id reads 0.
		assertEquals(0, MyApp.getApp().getAppid());
		LoginActivity login = open(LoginActivity.class, null);
		// Opened again, the login screen starts nothing, so it does not forward a signed-out user.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
