/*
 * Runs the gateway login and the send paths against GatewayPlayer. connectDevice sends a random
 * key request (0x66); the test answers it, then answers the login (0x60) and checks the keys and
 * the connect status broadcasts that follow. Other tests force failures through the standIn's send
 * result, a cleared gateway or an unplugged link, and check the code that reaches the task
 * listener. One test shortens a task's timer by reflection to reach the timeout path. Broadcasts
 * are read back from Robolectric's shadow of the application.
 */
package io.xlink.leedarson.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SendTask;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The link to the home gateway through the XLink replacement and the gateway stand-in: the login
 * as MyApp.connectDevice() runs it, and the error and timeout paths of SendTask.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayLinkTest {
	final List<ReceiveInfo> received = new ArrayList<ReceiveInfo>();

	/**
	 * Collects the status extra of each connect status broadcast so far, in the order sent; a test
	 * that expects none gets an empty list.
	 */
	List<Integer> connectStatus() {
		List<Integer> s = new ArrayList<Integer>();
		for (Intent i : shadowOf(MyApp.getApp()).getBroadcastIntents()) {
			if (Constant.BROADCAST_DEVICE_CONNECT_STATUS.equals(i.getAction())) {
				s.add(i.getIntExtra("status", 0));
			}
		}
		return s;
	}

	@Test
	public void connectDeviceLogsInWithTheRandomKeyThenUserAndPassword() {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		MyApp.getApp().connectDevice();
		GatewayPlayer.idle();

		GatewayPlayer.Command keyRequest = gw.last(0x66);
		assertArrayEquals(new byte[64], keyRequest.body);
		// The key reply is two zero bytes followed by the 32-byte random key at offset 2.
		byte[] keyReply = new byte[34];
		System.arraycopy(GatewayPlayer.RANDOM_KEY, 0, keyReply, 2, 32);
		gw.reply(keyRequest, keyReply);
		assertArrayEquals(GatewayPlayer.RANDOM_KEY, MyApp.randomKey);
		assertTrue(gw.gateway.isOnline());

		GatewayPlayer.Command login = gw.last(0x60);
		// The login body holds the user name in bytes 4 to 33, then the password's lowercase MD5
		// hex as 32 ASCII characters from byte 34.
		assertEquals("admin", XlinkUtils.byteToString(Arrays.copyOfRange(login.body, 4, 34)));
		assertEquals(XlinkUtils.MD5("8888").toLowerCase(), new String(login.body, 34, 32));
		// The login flag only turns on once the login reply arrives.
		assertFalse(MyApp.isLoginGateway);
		gw.reply(login, GatewayPlayer.loginReply(0));

		assertTrue(MyApp.isLoginGateway);
		// The send key is the lowercase MD5 hex of the random key text followed by the password,
		// taken as bytes; the receive key comes from the login reply.
		assertArrayEquals(XlinkUtils.MD5(new String(GatewayPlayer.RANDOM_KEY) + "8888").toLowerCase().getBytes(), MyApp.CommKey);
		assertArrayEquals(GatewayPlayer.RECV_KEY, MyApp.CommKeyRevc);
		// A successful login broadcasts exactly one connect status, -3.
		assertEquals(Arrays.asList(-3), connectStatus());
		// then the app reads the gateway's data, its commands now encrypted with CommKey
		GatewayPlayer.idleFor(1000);
		// After a second of idle time, each of these four command types must have gone out.
		for (int type : new int[] { 0x51, 0x56, 0x59, 0x53 }) {
			assertNotNull(String.format("no %02X after login", type), gw.last(type));
		}
		int v = MyApp.getApp().versionCode;
		assertArrayEquals(new byte[] { (byte) (v >> 8), (byte) v, 1, 1, 0, 0 }, gw.last(0x51).body);
	}

	@Test
	public void aRefusedLoginLeavesTheGatewayLoggedOut() {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		MyApp.getApp().connectDevice();
		GatewayPlayer.idle();
		// An all-zero key reply still leads on to the login; a login refused with result 1 then
		// leaves the app logged out and broadcasts nothing.
		gw.reply(gw.last(0x66), new byte[34]);
		gw.reply(gw.last(0x60), GatewayPlayer.loginReply(1));
		assertFalse(MyApp.isLoginGateway);
		assertTrue(connectStatus().isEmpty());
	}

	void askDeviceList() {
		new GetDeviceInfoTask(info -> received.add(info)).run();
		GatewayPlayer.idle();
	}

	@Test
	public void failedSendsReachTheTaskListener() {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		// With no selected gateway, the send fails before anything is framed, and the listener
		// gets -6.
		MyApp.getApp().getSelectHome().setSelectGw(null);
		askDeviceList(); // no selected gateway
		assertEquals(-6, received.get(0).code);

		MyApp.getApp().getSelectHome().setSelectGw(gw.gateway);
		// Restores the gateway and marks it online, so the next failure can come only from the
		// send result.
		gw.gateway.setOnline(true);
		gw.standIn.setSendResult(10); // the pipe reports the gateway offline
		askDeviceList();
		// The send result becomes the listener's code, the gateway is marked offline, and no frame
		// reaches the standIn.
		assertEquals(10, received.get(1).code);
		assertFalse(gw.gateway.isOnline());
		assertTrue(gw.standIn.getReceived().isEmpty());

		gw.standIn.setSendResult(0);
		gw.standIn.unplug(); // not on the LAN: the pipe says offline too
		askDeviceList();
		// Each askDeviceList adds one entry, so indexes 0, 1 and 2 match the three attempts.
		assertEquals(10, received.get(2).code);
	}

	@Test
	public void aFailedRandomKeyRequestIsBroadcastAsTheConnectStatus() {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		// With sends failing from the start, the key request's failure code 10 is broadcast as the
		// connect status, and the app stays logged out.
		gw.standIn.setSendResult(10);
		MyApp.getApp().connectDevice();
		GatewayPlayer.idle();
		assertEquals(Arrays.asList(10), connectStatus());
		assertFalse(MyApp.isLoginGateway);
	}

	@Test
	public void aTaskTimesOutWhenTheGatewayStaysSilent() throws Exception {
		GatewayPlayer gw = GatewayPlayer.selectGateway();
		askDeviceList();
		GatewayPlayer.Command c = gw.last(0x51);
		SendTask task = CmdManage.getInstance().getTask(c.msgId);
		// timeCount is private, so reflection sets it. startTime() comes after the write, so the
		// shorter count is in place when the timer starts again.
		Field timeCount = SendTask.class.getDeclaredField("timeCount");
		timeCount.setAccessible(true);
		timeCount.setInt(task, 1); // 1 s instead of 40, for a fast test
		task.startTime();

		GatewayPlayer.idle();
		assertTrue(received.isEmpty());
		// 1300 ms leaves 300 ms of margin over the one-second count before the listener is checked
		// for the -100 timeout code; the timeout also removes the task.
		Thread.sleep(1300);
		GatewayPlayer.idle();
		assertEquals(1, received.size());
		assertEquals(-100, received.get(0).code);
		assertNull(CmdManage.getInstance().getTask(c.msgId));
	}
}
