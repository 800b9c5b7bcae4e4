/*
 * Drives the gateway protocol end to end: a GetDeviceInfoTask sends the device list command, the
 * test checks the escaped and encrypted frame the gateway player got, then feeds back a hand-built
 * reply frame and checks the devices, the task registry and the broadcast it causes. A second test
 * sends malformed bytes first, to show they are dropped while the pending task stays registered. A
 * third captures ByteMain's console output. setUp marks the app as logged in with fixed send and
 * receive keys, so commands are built as they would be after a login.
 */
package io.xlink.leedarson.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The protocol core as the app uses it after a gateway login: ByteEncode's frames on the wire,
 * ByteDecode taking the gateway's frames apart for ReceivePacketManage and the waiting task.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	/**
	 * Fixed 32-byte keys keep encryption repeatable in both directions; setUp installs them as the
	 * app's send and receive keys.
	 */
	static final byte[] SEND_KEY = "0123456789abcdef0123456789abcdef".getBytes();
	static final byte[] RECV_KEY = "fedcba9876543210fedcba9876543210".getBytes();

	GatewayPlayer gw;
	/**
	 * Holds what the device list task reports to its listener; each request adds at most one
	 * entry.
	 */
	final List<ReceiveInfo> received = new ArrayList<ReceiveInfo>();

	@Before
	public void setUp() {
		gw = GatewayPlayer.selectGateway();
		MyApp.isLoginGateway = true;
		MyApp.CommKey = SEND_KEY;
		MyApp.CommKeyRevc = RECV_KEY;
	}

	/**
	 * Runs the task directly on the test thread, then idles the gateway player so the outgoing
	 * frame is in place before the test reads it.
	 */
	void askDeviceList() {
		new GetDeviceInfoTask(info -> received.add(info)).run();
		GatewayPlayer.idle();
	}

	/** The device list reply: sum, offset, size, then 68-byte records; its checksum made 0x7E. */
	static byte[] deviceListReply() {
		// Six header bytes, two 68-byte records, and one byte that copyOf leaves at 0 for the
		// checksum: 6 + 136 + 1 = 143 bytes.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] { 0, 2, 0, 0, 0, 2 }, 0, 6);
		// The name holds '~' and '}', the flag and escape bytes, so the record body itself must be
		// escaped on the wire.
		b.write(record(1, (byte) 2, "Lamp ~}"), 0, 68);
		b.write(record(2, (byte) 72, "Leak"), 0, 68);
		byte[] body = Arrays.copyOf(b.toByteArray(), 6 + 2 * 68 + 1);
		// The sum is taken while the last byte is still 0, so adding 0x7E minus that sum brings
		// the total to 0x7E. The next line confirms it, and the reply's checksum byte then also
		// needs escaping.
		body[body.length - 1] = (byte) (0x7E - GatewayPlayer.checksum(0x51, body));
		assertEquals(0x7E, GatewayPlayer.checksum(0x51, body));
		return body;
	}

	static byte[] record(int ip, byte type, String name) {
		byte[] r = new byte[68];
		// Byte 15 is the last byte of the 16-byte address that ip() builds; the type sits at 16,
		// the name from 17, the image from 47, and byte 67 comes back as ctrlCode.
		r[15] = (byte) ip;
		r[16] = type;
		System.arraycopy(name.getBytes(), 0, r, 17, name.length());
		System.arraycopy("lamp".getBytes(), 0, r, 47, 4);
		r[67] = 5;
		return r;
	}

	static ByteArray ip(int n) {
		byte[] bs = new byte[16];
		bs[15] = (byte) n;
		return new ByteArray(bs);
	}

	@Test
	public void commandGoesOutFramedEscapedEncryptedAndTheReplyReachesTheWaitingTask() {
		askDeviceList();

		byte[] frame = gw.standIn.getReceived().get(0);
		assertEquals(0x7E, frame[0]);
		assertEquals(0x7E, frame[frame.length - 1]);
		// Between the two flags no raw 0x7E may appear, and each 0x7D must start a two-byte
		// escape; a 0x7D just before the end flag fails this check.
		for (int i = 1; i < frame.length - 1; i++) {
			assertTrue(frame[i] != 0x7E);
			if (frame[i] == 0x7D) {
				assertTrue(frame[i + 1] == 0x5E || frame[i + 1] == 0x5D);
			}
		}
		GatewayPlayer.Command c = gw.last(0x51);
		assertNotNull(CmdManage.getInstance().getTask(c.msgId));
		int v = MyApp.getApp().versionCode;
		// The request body is the version code big-endian (high byte first), then 1, 1, 0, 0.
		assertArrayEquals(new byte[] { (byte) (v >> 8), (byte) v, 1, 1, 0, 0 }, c.body);
		// the body went out as one AES block under CommKey, not as the plain bytes
		byte[] plainPacket = ByteEncode.encodeByteNoEncrypt((byte) 0x51, c.body, c.msgId);
		assertFalse(Arrays.equals(plainPacket, frame));

		// The reply reuses the request's msgId, and the checks below show it reached the task
		// waiting under that id.
		byte[] reply = GatewayPlayer.frame(c.msgId, 0xF8, 0x51, deviceListReply());
		assertEquals(0x5E, reply[reply.length - 2]); // the checksum 0x7E went escaped
		assertEquals(0x7D, reply[reply.length - 3]);
		gw.standIn.send(reply);
		GatewayPlayer.idle();

		assertEquals(1, received.size());
		assertEquals(0, received.get(0).code);
		Device lamp = DeviceManage.getInstance().getDevice(ip(1));
		assertEquals("Lamp ~}", lamp.getName());
		assertEquals(2, lamp.getType());
		assertEquals("lamp", lamp.getImage());
		assertEquals(5, lamp.ctrlCode);
		assertEquals("Leak", DeviceManage.getInstance().getDevice(ip(2)).getName());
		assertTrue(DeviceManage.getInstance().isInitData());
		// Handling the reply also ends the task, so it is no longer registered under its msgId.
		assertEquals(null, CmdManage.getInstance().getTask(c.msgId));
		boolean listBroadcast = false;
		for (Intent i : shadowOf(MyApp.getApp()).getBroadcastIntents()) {
			// Only a BROADCAST_DEVICE_LIST intent whose status extra is 888 counts; all other
			// broadcasts are skipped.
			listBroadcast |= Constant.BROADCAST_DEVICE_LIST.equals(i.getAction()) && i.getIntExtra("status", 0) == 888;
		}
		assertTrue(listBroadcast);
	}

	@Test
	public void bytesTheDecoderRejectsNeverReachReceivePacketManage() {
		askDeviceList();
		GatewayPlayer.Command c = gw.last(0x51);
		byte[] frame = GatewayPlayer.frame(c.msgId, 0xF8, 0x51, deviceListReply());

		gw.standIn.send(new byte[] { 0x7E, 0x51, 0x7E }); // too short to hold a packet
		gw.standIn.send(new byte[] { 0x7E, 0x7E });
		gw.standIn.send(Arrays.copyOfRange(frame, 1, frame.length - 1)); // no start flag
		GatewayPlayer.idle();
		// No entry under this log tag means none of the three inputs was passed on as a packet;
		// the good frame below logs exactly one.
		assertTrue(ShadowLog.getLogsForTag("weichongbin13").isEmpty());
		assertTrue(received.isEmpty());
		// The task survives the rejected bytes, so the later good frame still finds it.
		assertNotNull(CmdManage.getInstance().getTask(c.msgId));

		gw.standIn.send(frame); // the decoder takes the next good frame
		GatewayPlayer.idle();
		assertEquals(1, ShadowLog.getLogsForTag("weichongbin13").size());
		assertEquals(0, received.get(0).code);
	}

	@Test
	public void byteMainPrintsItsHexLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a main that throws cannot
		// leave later tests printing into the buffer.
		System.setOut(new PrintStream(buf));
		try {
			ByteMain.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("00 00 00 3C", buf.toString().trim());
	}
}
