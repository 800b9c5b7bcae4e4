package io.xlink.leedarson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.bean.SendTask;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.task.GetRoomListTask;
import io.xlink.leedarson.utils.AESUtils;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

/**
 * Test support that plays the home gateway through its stand-in (stubs/standin/GatewayStandIn).
 * <pre>
 * GatewayPlayer gw = GatewayPlayer.loggedIn();        // a selected gateway, logged in as the app does
 * CmdManage.getInstance().getDeviceList(listener);    // the app sends a command
 * GatewayPlayer.Command c = gw.last(0x51);            // what it sent, unframed and decrypted
 * gw.reply(c, body);                                  // the gateway's answer reaches the app
 * </pre>
 * selectGateway() gives the selected gateway of a new selected home without logging in. Every call
 * runs the main looper, where the agent delivers its callbacks. Call it before launching screens: it
 * resets the agent and the managers' singletons. standIn.setSendResult(code) makes the pipe fail
 * the next sends (10: gateway offline; 1, 5 and others make the app reconnect at once).
 */
public class GatewayPlayer {
	public static final String MAC = "ACCF23A1B2C3";
	public static final int DEVICE_ID = 100001;
	/** What this gateway hands out as its random key, and its key for what it sends after login. */
	public static final byte[] RANDOM_KEY = "k3Y9x0Qm7Lw2Rt5Pz8Vb1Nc4Hd6Gf0Sa".getBytes();
	public static final byte[] RECV_KEY = "Rv7Qe2Wm9Xk4Tz1Ly8Pu3Ns6Hc0Jd5Fb".getBytes();

	public final GatewayStandIn standIn;
	public final Gateway gateway;
	private final List<Command> commands = new ArrayList<Command>();
	private int seen;

	private GatewayPlayer(GatewayStandIn standIn, Gateway gateway) {
		this.standIn = standIn;
		this.gateway = gateway;
	}

	/**
	 * Forgets the link of earlier tests, plugs a gateway stand-in in, starts the agent, and makes
	 * the scanned gateway, with its access key set and subscribed, the selected gateway of a new
	 * selected home. Not logged in.
	 */
	public static GatewayPlayer selectGateway() {
		reset();
		GatewayStandIn standIn = new GatewayStandIn(Constant.PRODUCTID, MAC, DEVICE_ID).plugIn();
		XlinkAgent agent = XlinkAgent.getInstance();
		agent.start();
		final XDevice[] found = new XDevice[1];
		agent.scanDeviceByProductId(Constant.PRODUCTID, new ScanDeviceListener() {
			@Override
			public void onGotDeviceByScan(XDevice xdevice) {
				found[0] = xdevice;
			}
		});
		idle();
		assertNotNull("the scan found no gateway", found[0]);
		agent.setDeviceAccessKey(found[0], 123456789, (d, code, key) -> assertEquals(0, code));
		agent.subscribeDevice(found[0], 123456789, (d, code) -> assertEquals(0, code));
		idle();
		Gateway gateway = new Gateway(found[0]);
		gateway.setAccessKey(found[0].getAccessKey());
		gateway.setIsAdmin(true);
		GatewayManage.getInstance().addDevice(gateway);
		HomeManage.getInstance().addHome("home");
		Home home = HomeManage.getInstance().getSelectHome();
		home.setGateways(gateway);
		home.setSelectGw(gateway);
		HomeManage.getInstance().updateHome(home);
		agent.initDevice(gateway.getXDevice());
		idle();
		return new GatewayPlayer(standIn, gateway);
	}

	/** selectGateway(), then login(). */
	public static GatewayPlayer loggedIn() {
		return selectGateway().login();
	}

	/**
	 * Logs in as the app does: MyApp.connectDevice() asks for the random key, this player answers
	 * with RANDOM_KEY, the app sends the login, this player accepts it and hands out RECV_KEY.
	 * The requests the app makes right after the login are left unanswered (see commands()).
	 */
	public GatewayPlayer login() {
		MyApp.getApp().connectDevice();
		idle();
		Command keyRequest = last(0x66);
		assertNotNull("no random key request", keyRequest);
		byte[] keyReply = new byte[34];
		keyReply[0] = 1;
		keyReply[1] = 32;
		System.arraycopy(RANDOM_KEY, 0, keyReply, 2, 32);
		reply(keyRequest, keyReply);
		Command login = last(0x60);
		assertNotNull("no login", login);
		reply(login, loginReply(0));
		assertTrue("the gateway is not logged in", MyApp.isLoginGateway);
		idleFor(1000);
		return this;
	}

	/** The login reply: result at 4 (0 accepted), the key for what the gateway sends at 29..60. */
	public static byte[] loginReply(int result) {
		byte[] body = new byte[64];
		body[4] = (byte) result;
		System.arraycopy(RECV_KEY, 0, body, 29, 32);
		return body;
	}

	/** A command the app sent: msg id, type, length and body as before framing and encryption. */
	public static class Command {
		public int msgId;
		public byte type;
		public byte[] body;

		@Override
		public String toString() {
			return String.format("%02X", type) + " #" + msgId + " " + XlinkUtils.getHexBinString(body);
		}
	}

	/** All commands the app sent so far, decoded with the keys of the moment they are first read. */
	public List<Command> commands() {
		List<byte[]> frames = standIn.getReceived();
		for (; seen < frames.size(); seen++) {
			commands.add(decode(frames.get(seen)));
		}
		return commands;
	}

	/** The last command of this type the app sent, or null. */
	public Command last(int type) {
		List<Command> all = commands();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).type == (byte) type) {
				return all.get(i);
			}
		}
		return null;
	}

	/** Answers command c with body (a reply, flag 0xF8) and runs the main looper. */
	public void reply(Command c, byte[] body) {
		standIn.send(frame(c.msgId, 0xF8, c.type, body));
		idle();
	}

	/**
	 * A gateway frame as ByteDecode reads it: msg id, flag (0xF8 reply, 0xF9 notice), type, length,
	 * body (encrypted as the app expects at this moment), checksum; escaped and between 0x7E.
	 */
	public static byte[] frame(int msgId, int flag, int type, byte[] body) {
		byte[] key = null;
		if (type == 0x60) {
			key = MyApp.randomKey;
		} else if (type != 0x66 && MyApp.isLoginGateway) {
			key = MyApp.CommKeyRevc;
		}
		byte[] wire = key == null ? body : AESUtils.encrypt(body, key);
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(XlinkUtils.intToByteArray(msgId), 0, 4);
		p.write(flag);
		p.write(type);
		p.write(XlinkUtils.shortToByteArray((short) body.length), 0, 2);
		p.write(wire, 0, wire.length);
		p.write(checksum(type, body));
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x7E);
		for (byte b : p.toByteArray()) {
			if (b == 0x7E || b == 0x7D) {
				f.write(0x7D);
				f.write(b == 0x7E ? 0x5E : 0x5D);
			} else {
				f.write(b);
			}
		}
		f.write(0x7E);
		return f.toByteArray();
	}

	/** The last byte of a gateway frame: the low 8 bits of the sum of type, length and plain body. */
	public static int checksum(int type, byte[] body) {
		int sum = type + (byte) (body.length >> 8) + (byte) body.length;
		for (byte b : body) {
			sum += b;
		}
		return sum & 0xFF;
	}

	/** Undoes ByteEncode.encodeByte: the frame flags, the escapes, the encryption. */
	public static Command decode(byte[] frame) {
		assertEquals(0x7E, frame[0]);
		assertEquals(0x7E, frame[frame.length - 1]);
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		for (int i = 1; i < frame.length - 1; i++) {
			assertTrue("unescaped flag inside a frame", frame[i] != 0x7E);
			if (frame[i] == 0x7D) {
				p.write(frame[++i] == 0x5E ? 0x7E : 0x7D);
			} else {
				p.write(frame[i]);
			}
		}
		byte[] bs = p.toByteArray();
		Command c = new Command();
		c.msgId = XlinkUtils.bytesToInt(bs);
		c.type = bs[4];
		int len = XlinkUtils.byteToShort(bs[5], bs[6]);
		byte[] wire = Arrays.copyOfRange(bs, 7, bs.length - 1);
		byte[] key = c.type == 96 ? MyApp.randomKey : MyApp.isLoginGateway ? MyApp.CommKey : null;
		byte[] plain = key == null ? wire : AESUtils.decrypt(wire, key);
		c.body = Arrays.copyOf(plain, len);
		return c;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moved ms ahead (e.g. for the requests posted after login). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Forgets the state earlier tests left in statics: the agent and its stand-ins, the keys and
	 * login flag, the pending tasks (their timers cancelled), and the managers' singletons.
	 */
	@SuppressWarnings("unchecked")
	public static void reset() {
		GatewayStandIn.unplugAll();
		DeviceManage.getInstance().clearData(); // its device map and list are static
		MyApp.isLoginGateway = false;
		MyApp.randomKey = new byte[32];
		MyApp.CommKey = new byte[32];
		MyApp.CommKeyRevc = new byte[32];
		GetRoomListTask.setRun(false);
		try {
			Field tasks = CmdManage.class.getDeclaredField("tasks");
			tasks.setAccessible(true);
			for (SendTask t : ((Map<String, SendTask>) tasks.get(null)).values()) {
				t.cancelTimer();
			}
			CmdManage.getInstance().removeTasks();
			SendTask.xlinkTask.clear();
			// a new agent, which keeps MyApp's own registration from its start (MyApp.onCreate)
			Field listeners = XlinkAgent.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			boolean registered = ((List<?>) listeners.get(XlinkAgent.getInstance())).contains(MyApp.getApp());
			for (String name : new String[] { "io.xlink.wifi.sdk.XlinkAgent", "io.xlink.leedarson.manage.HomeManage",
					"io.xlink.leedarson.manage.GatewayManage", "io.xlink.leedarson.manage.DeviceManage",
					"io.xlink.leedarson.manage.RoomManage", "io.xlink.leedarson.manage.SceneManage",
					"io.xlink.leedarson.manage.ShortcutManage" }) {
				Field f = Class.forName(name).getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
			if (registered) {
				XlinkAgent.getInstance().addXlinkListener(MyApp.getApp());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
