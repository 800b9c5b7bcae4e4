package io.xlink.leedarson.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.fragment.AddDeviceSuccessFragment;
import io.xlink.leedarson.fragment.ScanDeviceFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding Zigbee devices through the gateway (AddDeviceActivity, ScanDeviceFragment), then
 * finding them by category in DeviceManageActivity and DeviceListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	@Before
	public void setUp() {
		// Runs before every test, so counts such as getPtyoeDevice(1, null).size() == 1 reflect
		// only what that test joined.
		DeviceManage.getInstance().clearData(); // its device map is static: no devices of earlier tests
	}

	/** A 68-byte device record: ip, type, name, image, control code. */
	static byte[] record(int ip, int type, String name) {
		// All bytes start at zero, and only the ones below are set, so the image and control-code
		// fields stay zero.
		byte[] r = new byte[68];
		// Only byte 15 is set, the low byte of ip; the byte cast keeps ip & 0xFF. This matches the
		// 16-byte key that record6Ip and ControlDeviceTest.ip build, where only the last byte is
		// set.
		r[15] = (byte) ip;
		r[16] = (byte) type;
		// The name is copied from byte 17 on; for example "Hall light" fills bytes 17 to 26.
		System.arraycopy(name.getBytes(), 0, r, 17, name.length());
		return r;
	}

	/** The gateway's notice that devices joined (0x06): count, then the records. */
	static void joined(GatewayPlayer gw, byte[]... records) {
		// The body is one count byte followed by the records back to back. Two 68-byte records
		// give 1 + 136 = 137 bytes.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// write(int) keeps only the low byte, so a count above 255 would wrap.
		b.write(records.length);
		for (byte[] r : records) {
			b.write(r, 0, r.length);
		}
		gw.standIn.send(GatewayPlayer.frame(0, 0xF9, 0x06, b.toByteArray()));
		// Runs the app's handling of the notice so the caller can assert on the updated screen
		// right away.
		GatewayPlayer.idle();
	}

	/** A view of the add step on screen (the title bar has an add_device_btn too). */
	static View step(AddDeviceActivity add, int id) {
		// Searches only the current fragment's view, so currentViewFr must be the fragment that
		// shows the wanted step.
		return add.currentViewFr.getView().findViewById(id);
	}

	/**
	 * Reads the name the grid would show at position by asking the adapter for a fresh row view
	 * (null convertView), so it does not depend on the grid having laid out its children.
	 */
	static String gridName(DeviceListActivity list, int position) {
		PullToRefreshGridView grid = (PullToRefreshGridView) list.findViewById(R.id.device_grid_view);
		ListAdapter adapter = grid.getRefreshableView().getAdapter();
		View item = adapter.getView(position, null, grid.getRefreshableView());
		return ((TextView) item.findViewById(R.id.device_name)).getText().toString();
	}

	/** Taps a category of the device screen and opens the list it starts. */
	static DeviceListActivity openCategory(DeviceManageActivity manage, int row) {
		// The click only records the intent; the list screen is then built from that same intent,
		// so it receives whatever extras the row put on it.
		manage.findViewById(row).performClick();
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
	}

	@Test
	public void twoDevicesJoinThroughTheGatewayAndAppearByCategory() {
		// The gateway must be logged in; otherwise the add flow cannot reach it.
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
				new Intent(MyApp.getApp(), AddDeviceActivity.class).putExtra("from", "setting")).setup().get();
		// Choosing a smart device switches to ScanDeviceFragment and sends the 0x06 command that
		// opens joining.
		add.findViewById(R.id.smart_device).performClick();
		GatewayPlayer.idle();
		assertTrue(add.currentViewFr instanceof ScanDeviceFragment);

		// the gateway is told to let devices join for 60 s
		GatewayPlayer.Command open = gw.last(0x06);
		assertArrayEquals(new byte[] { 0, 60, 0, 60, 0 }, open.body);
		// Acknowledges the open command with a single zero byte before any devices are announced.
		gw.reply(open, new byte[] { 0 });
		// Type 4 and type 10 are chosen so the two devices land in the light and socket categories
		// asserted below.
		joined(gw, record(5, 4, "Hall light"), record(6, 10, "Desk plug"));
		ListView list = (ListView) add.findViewById(R.id.device_list_view);
		assertEquals(View.VISIBLE, add.findViewById(R.id.device_layout).getVisibility());
		// One list row for each joined record.
		assertEquals(2, list.getAdapter().getCount());

		// Confirming with both devices still picked keeps them both.
		step(add, R.id.add_device_btn).performClick();
		GatewayPlayer.idle();
		// The same 0x06 command closes joining. Its body is zeros where the open command carried
		// 60, ending in 2 instead of 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 2 }, gw.last(0x06).body); // joining closed
		assertTrue(add.currentViewFr instanceof AddDeviceSuccessFragment);
		add.findViewById(R.id.add_device_done).performClick();
		assertTrue(add.isFinishing());

		// Settings > devices: a light row and a socket row, no siren row
		DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.manage_smrat_light).getVisibility());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.manage_socket).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.device_manage_siren).getVisibility());
		DeviceListActivity lights = openCategory(manage, R.id.manage_smrat_light);
		// Only one of the two joined devices is counted for category 1.
		assertEquals(1, DeviceManage.getInstance().getPtyoeDevice(1, null).size());
		assertEquals("Hall light", gridName(lights, 0));
		assertEquals(MyApp.getApp().getString(R.string.smart_light_device),
				((TextView) lights.findViewById(R.id.title_text)).getText().toString());
		// The socket row starts its own list, and the plug is the first entry in it.
		assertEquals("Desk plug", gridName(openCategory(manage, R.id.manage_socket), 0));
	}

	@Test
	public void unpickedDevicesAreKickedOutAgain() {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		// Built without the "from" extra; the join and unpick path is the same.
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.smart_device).performClick();
		GatewayPlayer.idle();
		gw.reply(gw.last(0x06), new byte[] { 0 });
		joined(gw, record(5, 4, "Hall light"), record(6, 10, "Desk plug"));
		ListView list = (ListView) add.findViewById(R.id.device_list_view);
		// Position 1 is the plug because the list puts the light first; the first two arguments
		// are not used here.
		list.performItemClick(null, 1, 0); // unpicks the plug (sorted after the light)
		step(add, R.id.add_device_btn).performClick();
		GatewayPlayer.idle();
		// Byte 15 of the 0x04 body is the plug's ip low byte, 6, so only the unpicked device is
		// deleted.
		assertEquals(6, gw.last(0x04).body[15]); // the plug is deleted from the gateway
		// Looked up with the same 16-byte key that record(6, ...) carries, which shows the
		// unpicked plug is gone from DeviceManage as well as from the gateway.
		assertNull(DeviceManage.getInstance().getDevice(record6Ip()));
		assertEquals(1, DeviceManage.getInstance().getPtyoeDevice(1, null).size());
	}

	/**
	 * Builds the key for ip 6 the same way ControlDeviceTest.ip(6) does: fifteen zero bytes, then
	 * 6.
	 */
	static io.xlink.leedarson.bean.ByteArray record6Ip() {
		byte[] bs = new byte[16];
		bs[15] = 6;
		return new io.xlink.leedarson.bean.ByteArray(bs);
	}

	@Test
	public void withTheGatewayOfflineTheDeviceScreenOpensTheErrorScreen() {
		GatewayPlayer gw = GatewayPlayer.selectGateway(); // not logged in: offline
		DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
		// With a selected but offline gateway, the category row starts ErrorActivity instead of a
		// list.
		manage.findViewById(R.id.manage_smrat_light).performClick();
		Intent intent = shadowOf(manage).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		error.findViewById(R.id.title_back).performClick();
		assertTrue(error.isFinishing());

		// online, the same row opens the light list
		gw.gateway.setOnline(true);
		manage.findViewById(R.id.manage_smrat_light).performClick();
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

		// without a gateway there is only a tip
		MyApp.getApp().getSelectHome().setSelectGw(null);
		manage.findViewById(R.id.manage_smrat_light).performClick();
		assertNull(shadowOf(manage).getNextStartedActivity());
		assertEquals(MyApp.getApp().getString(R.string.add_gw_device), ShadowToast.getTextOfLatestToast());
	}
}
