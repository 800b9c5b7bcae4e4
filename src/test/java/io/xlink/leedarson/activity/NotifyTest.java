/*
 * Feeds gas-detector status reports from a logged-in gateway into the app, then checks the notify
 * database, the NotifyActivity list and clearing. statusReport builds the report body that
 * GatewayPlayer.frame wraps, and storedRows counts rows straight from notify.db. freshStore drops
 * the NotifyManage singleton before each test. Called inside a test, it makes the next getIns read
 * the stored messages back, as after a restart.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.NotifyListAdapter;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.NotifyMsg;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.NotifyManage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gateway's alarms are stored and listed newest first; clearing empties the store. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	/**
	 * 16 address bytes; the detector Device is built from the same bytes, so reports carrying them
	 * match that device.
	 */
	private static final byte[] IP = "0011223344556677".getBytes();

	@Before
	public void freshStore() throws Exception {
		// the store is a singleton bound to the application of the test that made it
		Field f = NotifyManage.class.getDeclaredField("notifyManage");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A device status report (0x08) of the gas detector with alarm code d30. */
	private static byte[] statusReport(int d30) {
		// 34 bytes: 16 address bytes, type 6 and a byte 1, the bytes 1 and 0, three zero shorts, a
		// zero int, and the alarm code as the last big-endian int.
		ByteBuffer b = ByteBuffer.allocate(16 + 2 + 1 + 1 + 2 + 2 + 2 + 4 + 4);
		b.put(IP).put((byte) 6).put((byte) 1);
		b.put((byte) 1).put((byte) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(d30);
		return b.array();
	}

	private static int storedRows() {
		File db = MyApp.getApp().getDatabasePath("notify.db");
		if (!db.exists()) {
			// No database file yet means nothing was stored.
			return 0;
		}
		SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = d.rawQuery("SELECT COUNT(*) FROM notify", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		d.close();
		return n;
	}

	@Test
	public void gatewayAlarmsAreStoredListedNewestFirstAndCleared() throws Exception {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		Device detector = new Device(new ByteArray(IP));
		detector.setType((byte) 6);
		detector.setName("Kitchen gas");
		// Registering the detector before any report is what lets its alarms be stored; the second
		// test shows that a report from an unknown device stores nothing.
		DeviceManage.getInstance().addDevice(detector, false);
		NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class,
				new Intent().putExtra("from", "setting")).setup().get();

		gw.standIn.send(GatewayPlayer.frame(7001, 0xF9, 0x08, statusReport(1)));
		GatewayPlayer.idle();
		// The pause gives the second alarm a later timestamp, so the newest-first order can be
		// checked strictly.
		Thread.sleep(5);
		gw.standIn.send(GatewayPlayer.frame(7002, 0xF9, 0x08, statusReport(2)));
		GatewayPlayer.idle();

		assertEquals(2, storedRows());
		NotifyListAdapter adapter = (NotifyListAdapter) ((ExpandableListView) activity
				.findViewById(R.id.expandablelistview)).getExpandableListAdapter();
		// Both alarms arrived today, so they share one group with the newest child first: code 2
		// uses message error2 and code 1 uses error1.
		assertEquals(1, adapter.getGroupCount());
		assertEquals(MyApp.getApp().getString(R.string.msg_notify_today), adapter.getGroup(0).getName());
		assertEquals(2, adapter.getChildrenCount(0));
		NotifyMsg newest = adapter.getChild(0, 0), older = adapter.getChild(0, 1);
		assertEquals(MyApp.getApp().getString(R.string.mining_notify_error2, "Kitchen gas"), newest.getMsg());
		assertEquals(MyApp.getApp().getString(R.string.mining_notify_error1, "Kitchen gas"), older.getMsg());
		assertTrue(newest.getTime() > older.getTime());

		// Clear empties both the database and the adapter.
		activity.findViewById(R.id.title_clear).performClick();
		GatewayPlayer.idle();
		assertEquals(0, storedRows());
		assertEquals(0, adapter.getGroupCount());
	}

	@Test
	public void storedMessagesSurviveARestartAndAnUnknownDeviceStoresNothing() throws Exception {
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		gw.standIn.send(GatewayPlayer.frame(7003, 0xF9, 0x08, statusReport(1)));
		GatewayPlayer.idle();
		// With no registered device at this address, the report stores no row.
		assertEquals(0, storedRows());

		NotifyMsg msg = new NotifyMsg();
		msg.setTime(System.currentTimeMillis());
		msg.setMsg("Door opened");
		msg.setName("Front door");
		NotifyManage.getIns().addNotifyMsg(msg);
		freshStore();
		// as after a restart: the stored message is listed again
		assertEquals(1, NotifyManage.getIns().getTreeNodes().size());
		assertEquals("Front door", NotifyManage.getIns().getTreeNodes().get(0).msgs.get(0).getName());
	}
}
