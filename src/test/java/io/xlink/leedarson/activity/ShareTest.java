/*
 * Exercises gateway sharing with two phones simulated in turn, by resetting GatewayPlayer and
 * signing into CloudPlayer as user A or B. A opens the family list, follows the invite row to
 * ShareToActivity and takes its QR bitmap. B feeds that bitmap to the camera, scans it, accepts
 * the invite and logs into the gateway, and A then removes B from the family list. The cloud
 * server's subscriber map for the device is checked at each step, and a second test accepts an
 * unknown invite and checks that B was not subscribed.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.camera.scan.camera.CameraManager;
import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.Constant;
import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Sharing the gateway by QR invite, accepting it, and the family list. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private CloudServer server;
	private int userA, userB;

	@Before
	public void setUp() throws Exception {
		server = CloudPlayer.start();
		userA = CloudPlayer.createUser("anna@home.example", "secretA");
		userB = CloudPlayer.createUser("ben@home.example", "secretB");
		// Two accounts on the cloud server, with the gateway registered to user A only.
		server.addDevice(userA, GatewayPlayer.DEVICE_ID, GatewayPlayer.MAC, Constant.PRODUCTID, 123456789);
	}

	@After
	public void tearDown() {
		CloudPlayer.stop();
	}

	/** A's phone: her gateway selected and logged in, her account signed in. */
	private GatewayPlayer phoneOfA() {
		// Logs the gateway in and signs A in, so the family and share screens run as A.
		GatewayPlayer gw = GatewayPlayer.loggedIn();
		CloudPlayer.signIn("anna@home.example", "secretA");
		return gw;
	}

	@Test
	public void aSharesByQrBScansAcceptsAndConnectsThenARemovesB() {
		GatewayPlayer gw = phoneOfA();
		// A: account -> family list -> the invite row -> the QR code of the invite
		AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		ListView family = (ListView) account.findViewById(R.id.account_family_listview);
		// Before anyone accepts, A's list holds one row, the invite row that leads to the share
		// screen.
		CloudPlayer.idleUntil(() -> family.getAdapter().getCount() == 1);
		family.performItemClick(null, 0, 0);
		Intent toShare = shadowOf(account).getNextStartedActivity();
		assertEquals(ShareToActivity.class.getName(), toShare.getComponent().getClassName());
		ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class, toShare).setup().get();
		ImageView qr = (ImageView) share.findViewById(R.id.qrcode_image);
		// The QR image arrives asynchronously; waiting for a BitmapDrawable means the code has
		// been drawn.
		CloudPlayer.idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
		Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();

		// B's phone: signed in, a home without gateways, the gateway on the LAN
		GatewayPlayer.reset();
		// The same gateway is plugged back in and the agent restarted, so B's phone finds it after
		// the reset.
		gw.standIn.plugIn();
		XlinkAgent.getInstance().start();
		HomeManage.getInstance().addHome("Ben's home");
		CloudPlayer.signIn("ben@home.example", "secretB");
		// B scans A's screen
		CameraManager.get().offerFrame(code);
		ShareCaptureActivity scan = Robolectric.buildActivity(ShareCaptureActivity.class).setup().get();
		GatewayPlayer.idle();
		assertTrue(scan.isFinishing());
		Intent toAccept = shadowOf(scan).getNextStartedActivity();
		assertEquals(AcceptSharedActivity.class.getName(), toAccept.getComponent().getClassName());
		String invite = toAccept.getStringExtra(Constant.EXTRA_DATA);
		// The scanned code yields a 32-character invite.
		assertEquals(32, invite.length());

		// Counts the commands sent so far; the wait below passes only on a 0x66 sent after them,
		// by B's phone.
		int sentByA = gw.commands().size();
		AcceptSharedActivity accept = Robolectric.buildActivity(AcceptSharedActivity.class, toAccept).setup().get();
		CloudPlayer.idleUntil(() -> gw.commands().indexOf(gw.last(0x66)) >= sentByA);
		// the gateway answers B's login as it answers any phone
		byte[] keyReply = new byte[34];
		keyReply[0] = 1;
		keyReply[1] = 32;
		System.arraycopy(GatewayPlayer.RANDOM_KEY, 0, keyReply, 2, 32);
		gw.reply(gw.last(0x66), keyReply);
		// The 0x60 answer with status 0 completes B's login.
		gw.reply(gw.last(0x60), GatewayPlayer.loginReply(0));
		assertTrue(MyApp.isLoginGateway);
		// B is now subscribed with value 1 and has the gateway selected, but not as admin.
		assertEquals(Integer.valueOf(1), server.getSubscribers(GatewayPlayer.DEVICE_ID).get(userB));
		assertEquals(GatewayPlayer.DEVICE_ID, MyApp.getApp().getSelectGw().getXDevice().getDeviceId());
		assertFalse(MyApp.getApp().getSelectGw().isAdmin());
		assertEquals(View.VISIBLE, accept.findViewById(R.id.next_step).getVisibility());
		assertEquals(MyApp.getApp().getString(R.string.add_succ),
				((TextView) accept.findViewById(R.id.status_text)).getText().toString());

		// A's family list shows B; removing B cancels the share
		phoneOfA();
		// Back as A, the family list grows to two rows, B's first and marked as accepted.
		AccountManageActivity again = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.account_family_listview);
		CloudPlayer.idleUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ben@home.example", ((TextView) row.findViewById(R.id.manage_accountf_left_text)).getText().toString());
		assertEquals(MyApp.getApp().getString(R.string.account_accept),
				((TextView) row.findViewById(R.id.manage_accountf_right_text)).getText().toString());
		list.performItemClick(null, 0, 0);
		// The row's menu item removes B, dropping the list to one row and removing B's
		// subscription.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_edit).performClick();
		CloudPlayer.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(server.getSubscribers(GatewayPlayer.DEVICE_ID).containsKey(userB));
		assertEquals(MyApp.getApp().getString(R.string.account_delete_share_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInvalidInviteCodeTakesTheFailurePath() {
		GatewayPlayer.selectGateway();
		CloudPlayer.signIn("ben@home.example", "secretB");
		AcceptSharedActivity accept = Robolectric.buildActivity(AcceptSharedActivity.class,
				new Intent().putExtra(Constant.EXTRA_DATA, "no-such-invite")).setup().get();
		TextView status = (TextView) accept.findViewById(R.id.status_text);
		CloudPlayer.idleUntil(() -> MyApp.getApp().getString(R.string.add_fail).equals(status.getText().toString()));
		assertEquals(MyApp.getApp().getString(R.string.qrcode_out_date),
				((TextView) accept.findViewById(R.id.status_text_tips)).getText().toString());
		assertEquals(View.GONE, accept.findViewById(R.id.next_step).getVisibility());
		assertFalse(MyApp.getApp().isSharing);
		// The device still has its subscriber map, just without B.
		assertNotNull(server.getSubscribers(GatewayPlayer.DEVICE_ID));
		assertFalse(server.getSubscribers(GatewayPlayer.DEVICE_ID).containsKey(userB));
	}
}
