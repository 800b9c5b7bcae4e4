package io.xlink.leedarson.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.activity.GuideActivity;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/**
 * Searching the LAN for the gateway, giving it an access key and subscribing, from the setup
 * wizard (SearchGatewayFragment) and from the settings' add screen (SettingScanGWwFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySearchTest {

	@After
	public void tearDown() {
		CloudPlayer.stop();
	}

	GatewayStandIn standIn;

	static GatewayStandIn plugGateway() {
		return new GatewayStandIn(Constant.PRODUCTID, GatewayPlayer.MAC, GatewayPlayer.DEVICE_ID).plugIn();
	}

	/** A signed-in user without a home: LoginActivity opens the wizard, which makes the home "Flat". */
	GuideActivity openWizardSearch(boolean onLan) throws Exception {
		GatewayPlayer.reset();
		if (onLan) {
			standIn = plugGateway();
		}
		CloudPlayer.start();
		CloudPlayer.createUser("ann@example.com", "secret1");
		CloudPlayer.signIn("ann@example.com", "secret1");
		GuideActivity act = Robolectric.buildActivity(GuideActivity.class).setup().get();
		GatewayPlayer.idle();
		((EditText) act.findViewById(R.id.add_home_name_edit)).setText("Flat");
		act.findViewById(R.id.add_home_btn).performClick();
		CloudPlayer.idleUntil(() -> MyApp.getApp().getSelectHome() != null);
		act.findViewById(R.id.gw_tips_btn).performClick();
		GatewayPlayer.idle();
		assertTrue(act.currentViewFr instanceof SearchGatewayFragment);
		return act;
	}

	/** Picks the first gateway listed and presses the button, now "next" / "add". */
	static void pickFirst(BaseFragmentActivity act, int buttonText) {
		ListView list = (ListView) act.findViewById(R.id.lv_device);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Button b = (Button) act.findViewById(R.id.b_search_device);
		assertEquals(act.getString(buttonText), b.getText().toString());
		b.performClick();
		GatewayPlayer.idle();
	}

	/** The gateway is the selected home's selected gateway, bound with a fresh key and subscribed. */
	static Gateway assertBound(GatewayStandIn standIn, String home) {
		Gateway gw = MyApp.getApp().getSelectGw();
		assertNotNull("no gateway in the selected home", gw);
		assertEquals(home, MyApp.getApp().getSelectHome().getName());
		assertEquals(GatewayPlayer.MAC, gw.getMacAddress());
		assertTrue(MyApp.getApp().getSelectHome().getGateways().contains(gw));
		assertSame(gw, GatewayManage.getInstance().getDevice(GatewayPlayer.MAC));
		assertTrue(gw.isAdmin());
		assertEquals(standIn.getAccessKey(), gw.getAccessKey());
		assertTrue("a nine-digit key", gw.getAccessKey() >= 100000000 && gw.getAccessKey() < 900000000);
		assertTrue(XlinkAgent.getInstance().isSubscribed(gw.getXDevice()));
		return gw;
	}

	static int visibility(BaseFragmentActivity act, int id) {
		return act.findViewById(id).getVisibility();
	}

	@Test
	public void theWizardFindsTheGatewayBindsItAndGoesOnToAddingDevices() throws Exception {
		GuideActivity act = openWizardSearch(true);
		assertEquals(View.VISIBLE, visibility(act, R.id.gatway_list_layout));
		pickFirst(act, R.string.next);

		assertBound(standIn, "Flat");
		assertTrue(act.currentViewFr instanceof AddDeviceTipsFragment);
		// the next step logs in to the new gateway through the app's own link, then adding devices
		// opens the gateway for joining
		playLogin(standIn);
		assertTrue(MyApp.isLoginGateway);
		act.findViewById(R.id.add_device_btn).performClick();
		GatewayPlayer.idle();
		assertTrue(act.currentViewFr instanceof AddDeviceFragment);
		last(standIn, 0x06);
	}

	/** The gateway answers the app's random key request and then its login. */
	static void playLogin(GatewayStandIn standIn) {
		GatewayPlayer.Command key = last(standIn, 0x66);
		byte[] keyReply = new byte[34];
		keyReply[0] = 1;
		keyReply[1] = 32;
		System.arraycopy(GatewayPlayer.RANDOM_KEY, 0, keyReply, 2, 32);
		standIn.send(GatewayPlayer.frame(key.msgId, 0xF8, 0x66, keyReply));
		GatewayPlayer.idle();
		GatewayPlayer.Command login = last(standIn, 0x60);
		standIn.send(GatewayPlayer.frame(login.msgId, 0xF8, 0x60, GatewayPlayer.loginReply(0)));
		GatewayPlayer.idle();
	}

	@Test
	public void aWizardSearchThatFindsNothingShowsNotFoundAndSearchesAgain() throws Exception {
		GuideActivity act = openWizardSearch(false);
		assertEquals(View.VISIBLE, visibility(act, R.id.scan_wait_layout));
		GatewayPlayer.idleFor(10000);
		assertEquals(View.GONE, visibility(act, R.id.scan_wait_layout));
		assertEquals(View.VISIBLE, visibility(act, R.id.add_gw_timeout_error));
		assertEquals(0, ((ListView) act.findViewById(R.id.lv_device)).getAdapter().getCount());

		// with nothing picked the button searches again, and now the gateway is on the LAN
		plugGateway();
		act.findViewById(R.id.b_search_device).performClick();
		GatewayPlayer.idle();
		assertEquals(View.GONE, visibility(act, R.id.add_gw_timeout_error));
		assertEquals(1, ((ListView) act.findViewById(R.id.lv_device)).getAdapter().getCount());
	}

	/** The settings' add screen (SettingFragment opens it), on to the gateway search. */
	AddDeviceActivity openSettingsSearch(boolean onLan) throws Exception {
		GatewayPlayer.reset();
		CloudPlayer.start(); // where the new home list is pushed
		if (onLan) {
			standIn = plugGateway();
		}
		XlinkAgent.getInstance().start();
		HomeManage.getInstance().addHome("Home");
		AddDeviceActivity act = Robolectric.buildActivity(AddDeviceActivity.class,
				new android.content.Intent(MyApp.getApp(), AddDeviceActivity.class).putExtra("from", "setting")).setup().get();
		act.findViewById(R.id.add_gateway).performClick();
		GatewayPlayer.idle();
		assertTrue(act.currentViewFr instanceof SettingAddGwTipsFragment);
		act.findViewById(R.id.gw_tips_btn).performClick();
		GatewayPlayer.idle();
		assertTrue(act.currentViewFr instanceof SettingScanGWwFragment);
		return act;
	}

	@Test
	public void fromSettingsTheGatewayIsBoundThenLoggedInAndTheSuccessStepShows() throws Exception {
		AddDeviceActivity act = openSettingsSearch(true);
		pickFirst(act, R.string.add_gw_txt);
		Gateway gw = assertBound(standIn, "Home");

		// the app logs in to its new gateway; once in, the success step shows
		playLogin(standIn);
		assertTrue(gw.isOnline());
		assertTrue(act.currentViewFr instanceof AddDeviceSuccessFragment);
	}

	@Test
	public void aSettingsSearchThatFindsNothingShowsNotFound() throws Exception {
		AddDeviceActivity act = openSettingsSearch(false);
		GatewayPlayer.idleFor(10000);
		assertEquals(View.VISIBLE, visibility(act, R.id.add_device_timeout_error));
		assertEquals(View.GONE, visibility(act, R.id.gatway_list_layout));
		assertEquals(act.getString(R.string.research),
				((Button) act.findViewById(R.id.b_search_device)).getText().toString());
	}

	static GatewayPlayer.Command last(GatewayStandIn standIn, int type) {
		List<byte[]> frames = standIn.getReceived();
		for (int i = frames.size() - 1; i >= 0; i--) {
			GatewayPlayer.Command c = GatewayPlayer.decode(frames.get(i));
			if (c.type == (byte) type) {
				return c;
			}
		}
		throw new AssertionError(String.format("no %02X sent", type));
	}
}
