/*
 * Binds Nest thermostats through the bridge of the CloudServer that CloudPlayer starts, by passing
 * its sign-in redirect to ConnectNestActivity's WebView client. The tests then check the Nest
 * list, a thermostat's detail and settings, a scene condition kept on the bridge, how the detail
 * screen reloads while paused, and failed binds. setUp starts the server, selects the gateway,
 * creates and signs in a user whose app id goes into each redirect, and adds two thermostats.
 * tearDown stops the server and clears the Nest entries in NestManage and DeviceManage, which are
 * reached through getInstance and so outlive a single test. Most results arrive asynchronously, so
 * the tests wait with idleUntil rather than assert at once.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.NestListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.Thermostat;
import io.xlink.leedarson.task.AddSlaveSceneTask;
import io.xlink.leedarson.task.GetThermostatTask;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Nest thermostats through the Nest bridge of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NestTest {
	/**
	 * The server returned by CloudPlayer.start; tests add thermostats to it and get sign-in
	 * redirect addresses from it.
	 */
	private CloudServer server;
	/**
	 * The signed-in user's app id, passed to nestSignIn and used as the state in the hand-written
	 * redirect addresses.
	 */
	private int appId;
	private GatewayPlayer gw;

	@Before
	public void setUp() throws Exception {
		server = CloudPlayer.start();
		// Nest is added to the selected gateway's home
		gw = GatewayPlayer.selectGateway();
		CloudPlayer.createUser("nest@home.example", "secret1");
		appId = CloudPlayer.signIn("nest@home.example", "secret1");
		// In the checks below, the second number shows as the away cool temperature, the third as
		// the away heat temperature and the last as the ambient temperature: 16.5, 20.5 and 17.5
		// for Bedroom.
		server.addNestThermostat("nest-t1", "Living", 21.5, 19.0, 23.0, 20.0);
		server.addNestThermostat("nest-t2", "Bedroom", 18.0, 16.5, 20.5, 17.5);
	}

	@After
	public void tearDown() {
		CloudPlayer.stop();
		NestManage.getInstance().removeAllNestInfo();
		DeviceManage.getInstance().deleteAllNest();
	}

	private static void idleUntil(Callable<Boolean> done) {
		CloudPlayer.idleUntil(done);
	}

	/** The sign-in page sends the browser to the bridge's redirect address with the code. */
	private static ConnectNestActivity playRedirect(Intent intent, String url) {
		// Builds the screen from the intent, then tells its WebView client that the given address
		// finished loading, so the app handles the redirect as if the page had loaded.
		ConnectNestActivity connect = Robolectric.buildActivity(ConnectNestActivity.class, intent).setup().get();
		WebView web = (WebView) connect.findViewById(R.id.connect_nest_webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return connect;
	}

	@Test
	public void bindListsTwoThermostatsThenUnbindEmptiesTheList() {
		// Add device -> Nest step -> the Nest account page
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.google_nest).performClick();
		GatewayPlayer.idle();
		add.findViewById(R.id.next_step).performClick();
		// The Nest step starts the account screen for a result, which is handed back to
		// AddDeviceActivity below.
		Intent toConnect = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(ConnectNestActivity.class.getName(), toConnect.getComponent().getClassName());

		final ConnectNestActivity connect = playRedirect(toConnect, server.nestSignIn(String.valueOf(appId)));
		// Two waits: the success layout appears first, then both thermostats arrive in NestManage.
		idleUntil(() -> connect.findViewById(R.id.connect_account_succceed_layout).getVisibility() == View.VISIBLE);
		idleUntil(() -> NestManage.getInstance().getNestList().size() == 2);
		connect.findViewById(R.id.next_step).performClick();
		// The next step returns RESULT_OK, and add receives it below to go on to the Nest list.
		assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());

		// the bound account opens the Nest list
		shadowOf(add).receiveResult(toConnect, Activity.RESULT_OK, null);
		Intent toList = shadowOf(add).getNextStartedActivity();
		assertEquals(NestParentActivity.class.getName(), toList.getComponent().getClassName());
		ActivityController<NestParentActivity> listCtl = Robolectric.buildActivity(NestParentActivity.class, toList).setup();
		NestParentActivity list = listCtl.get();
		final NestListAdapter adapter = (NestListAdapter) ((PullToRefreshGridView) list.findViewById(R.id.nest_list_gridview))
				.getRefreshableView().getAdapter();
		// Thermostats load into the grid asynchronously; Living is item 0 and Bedroom item 1.
		idleUntil(() -> adapter.getCount() == 2);
		assertEquals("Living", adapter.getItem(0).getName());
		assertEquals(20.0, adapter.getItem(0).getNestInfo().getAmbient_temperature_c(), 0.001);
		assertEquals("Bedroom", adapter.getItem(1).getName());
		assertEquals(17.5, adapter.getItem(1).getNestInfo().getAmbient_temperature_c(), 0.001);

		// the second thermostat's detail, then unbind from its settings
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.nest_list_gridview)).getRefreshableView();
		// Position 1 is Bedroom, so the detail intent carries nest-t2 in its NESTINFO extra.
		grid.performItemClick(null, 1, 0);
		Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("nest-t2", ((Device) toDetail.getSerializableExtra("NESTINFO")).getNestInfo().getDevice_id());
		final NestParentActivity detail = Robolectric.buildActivity(NestParentActivity.class, toDetail).setup().get();
		assertEquals("16.5", ((TextView) detail.findViewById(R.id.nest_home_away_temp_cool)).getText().toString());
		assertEquals("20.5", ((TextView) detail.findViewById(R.id.nest_home_away_temp_heat)).getText().toString());
		// the list reloads that the screens started land first: one answered after the unbind
		// would bring the thermostats back
		final long loaded = System.currentTimeMillis() + 300;
		idleUntil(() -> System.currentTimeMillis() > loaded);
		detail.findViewById(R.id.detail_nest_setting_btn).performClick();
		// Delete in the thermostat's settings unbinds it; the detail screen finishes with
		// RESULT_OK, and both managers are left without Nest entries.
		detail.findViewById(R.id.detail_nest_detail_setting_delete).performClick();
		idleUntil(() -> detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(NestManage.getInstance().getNestList().isEmpty());
		// The type-5 device list, which held both thermostats after binding, is empty as well.
		assertTrue(DeviceManage.getInstance().getPtyoeDevice(5, null).isEmpty());
		shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, null);
		// Receiving RESULT_OK from the detail makes the list screen finish too.
		assertTrue(list.isFinishing());
		// the Nest list opened again is empty
		NestParentActivity after = Robolectric.buildActivity(NestParentActivity.class).setup().get();
		// A new list screen gets half a second to load and shows no thermostats.
		GatewayPlayer.idleFor(500);
		assertEquals(0, ((PullToRefreshGridView) after.findViewById(R.id.nest_list_gridview)).getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void anAwayConditionOfASensorSceneReachesTheBridge() {
		// The gateway is logged in first because the scene command further down is answered on the
		// gateway.
		gw.login();
		// The redirect alone binds the account; the screen it builds is not kept.
		playRedirect(new Intent(), server.nestSignIn(String.valueOf(appId)));
		idleUntil(() -> DeviceManage.getInstance().getPtyoeDevice(5, null).size() == 2);
		// Item 0 of the type-5 list is nest-t1, as the checks at the end confirm.
		Device living = DeviceManage.getInstance().getPtyoeDevice(5, null).get(0);

		// scene editor: the thermostat as condition, switched to away
		AddSceneActivity editor = Robolectric.buildActivity(AddSceneActivity.class).setup().get();
		SensorScene when = new SensorScene(0);
		SlaveSensorDevice condition = new SlaveSensorDevice(living.getIp(), (byte) 71, 0);
		// Opens the sensor condition fragment for the thermostat inside the scene editor; idle
		// lets it show.
		editor.openSceneDeviceSensorFg(when, condition, living, true);
		GatewayPlayer.idle();
		// Picks the home/away event and sets it to false, which the status label shows as Away;
		// the first done closes that choice and the second saves the condition.
		editor.findViewById(R.id.fragment_scene_nest_home_event).performClick();
		editor.findViewById(R.id.infrared_false).performClick();
		editor.findViewById(R.id.title_done).performClick();
		assertEquals("Away", ((TextView) editor.findViewById(R.id.fragment_scene_nest_status)).getText().toString());
		editor.findViewById(R.id.title_done).performClick();
		// Saving stores Away as isOpen false and sets the minimum value to 20.
		assertFalse(condition.isOpen());
		assertEquals(20, condition.getMinValue());

		// the sensor scene is created on the gateway, its Nest condition on the bridge
		MasterScene evening = new MasterScene();
		evening.setSceneId(3);
		final ReceiveInfo[] result = new ReceiveInfo[1];
		// The callback writes the task's result into the one-element array so the test can wait on
		// it.
		AddSlaveSceneTask task = new AddSlaveSceneTask(evening, when, new ArrayList<SlaveDevice>(), info -> result[0] = info);
		task.setSlaveSensorDevices(new ArrayList<SlaveSensorDevice>(Arrays.asList(condition)));
		task.run();
		// Answers the task's gateway command; the bridge later keeps the scene as "3|7", where 3
		// is evening's scene id and 7 appears in this reply.
		gw.reply(gw.last(0x16), new byte[] { 0, 0, 3, 0, 7 });
		idleUntil(() -> result[0] != null);
		// what the bridge keeps, read back as the app loads it
		NestManage.getInstance().removeAllNestInfo();
		new GetThermostatTask().loadData(null);
		idleUntil(() -> NestManage.getInstance().getListThermostat().size() == 1);
		Thermostat kept = NestManage.getInstance().getListThermostat().get(0);
		assertEquals("nest-t1", kept.getThermostatId());
		// The bridge keeps nest-t1 in away mode at 20 °C, with the operation flag set and the
		// scene key "3|7".
		assertEquals("away", kept.getMode());
		assertEquals(20, kept.getTemperatureC());
		assertTrue(kept.isOpType());
		assertEquals("3|7", kept.getScene());
	}

	@Test
	public void aPausedThermostatScreenReloadsNothingUntilResumed() {
		playRedirect(new Intent(), server.nestSignIn(String.valueOf(appId)));
		idleUntil(() -> DeviceManage.getInstance().getPtyoeDevice(5, null).size() == 2);
		final NestManage nest = NestManage.getInstance();
		// Keeps the entry that exists before the screen opens; a load is detected by the entry
		// being replaced, not by its values.
		final Object bound = nest.getNestInfoByDeviceId("nest-t1");
		ActivityController<NestParentActivity> detail = Robolectric.buildActivity(NestParentActivity.class,
				new Intent().putExtra("NEST", 1).putExtra("NESTINFO", DeviceManage.getInstance().getPtyoeDevice(5, null).get(0))).setup();
		idleUntil(() -> nest.getNestInfoByDeviceId("nest-t1") != bound); // each load replaces the entries
		final Object first = nest.getNestInfoByDeviceId("nest-t1");
		// Lets time pass so the screen's next load is under way when it pauses.
		GatewayPlayer.idleFor(3000);
		detail.pause(); // while the next load is on its way
		// A load already started still lands after the pause and replaces the entry once more.
		idleUntil(() -> nest.getNestInfoByDeviceId("nest-t1") != first);
		// A third thermostat added while paused must not appear: after 3.5 seconds plus 300 ms of
		// idling the list still has two.
		server.addNestThermostat("nest-t3", "Hall", 20.0, 18.0, 22.0, 19.0);
		GatewayPlayer.idleFor(3500);
		final long waited = System.currentTimeMillis() + 300;
		idleUntil(() -> System.currentTimeMillis() > waited);
		assertEquals(2, nest.getNestList().size());
		// After resume the screen loads again and picks up nest-t3.
		detail.resume();
		idleUntil(() -> nest.getNestList().size() == 3);
	}

	@Test
	public void refusedBindTakesTheFailurePath() {
		// A code the server never issued makes the bind fail: the failure toast shows, the success
		// layout stays hidden and no thermostats are stored.
		final ConnectNestActivity connect = playRedirect(new Intent(),
				"http://gateway.example:8082/nest/auth_redirect?state=" + appId + "&code=not-issued");
		idleUntil(() -> "绑定失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, connect.findViewById(R.id.connect_account_succceed_layout).getVisibility());
		assertTrue(NestManage.getInstance().getNestList().isEmpty());

		// with the bridge unreachable the request fails, and the wait ends
		CloudPlayer.stop();
		playRedirect(new Intent(), "http://gateway.example:8082/nest/auth_redirect?state=" + appId + "&code=any");
		// The progress dialog closes even though no answer arrives.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
