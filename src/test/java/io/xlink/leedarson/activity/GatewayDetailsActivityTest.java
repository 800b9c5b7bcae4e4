/*
 * Drives the gateway details screen with the same clicks a user makes, starting at device
 * management and passing each started intent on to build the next screen. Gateway traffic goes
 * through GatewayPlayer: a test picks the app's last command of a given code with gw.last and
 * answers it with gw.reply, so a reply must follow the command it answers. The field gw is set by
 * openDetails and used by clockReply, so openDetails has to run first.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.R;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gateway list and the gateway's details (clock read and set through the pickers,
 * restart), opened from the device screen as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayDetailsActivityTest {
	GatewayPlayer gw;

	/** Settings > devices > gateway > the selected gateway. */
	GatewayDetailsActivity openDetails() {
		gw = GatewayPlayer.loggedIn();
		DeviceManageActivity manage = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
		manage.findViewById(R.id.device_manage_gw).performClick();
		GatewayListActivity list = Robolectric
				.buildActivity(GatewayListActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) list.findViewById(R.id.device_grid_view);
		// The logged-in gateway is the list's only entry, so clicking position 0 selects it.
		assertEquals(1, grid.getRefreshableView().getAdapter().getCount());
		grid.getRefreshableView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GatewayPlayer.MAC, intent.getStringExtra("device-mac"));
		GatewayDetailsActivity a = Robolectric.buildActivity(GatewayDetailsActivity.class, intent).setup().get();
		// Runs pending work so that the commands the screen sends on start, such as the one
		// clockReply answers, are recorded before a test looks for them.
		GatewayPlayer.idle();
		return a;
	}

	static String text(GatewayDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The gateway's clock reply (0x46): year, month, day, hour, minute, second. */
	void clockReply(int year, int month, int day, int h, int m) {
		// The year is sent big-endian in two bytes: 2026 is 0x07EA, sent as 0x07 then 0xEA; the
		// trailing 0 fills the seconds.
		gw.reply(gw.last(0x46), new byte[] { (byte) (year >> 8), (byte) year, (byte) month, (byte) day, (byte) h,
				(byte) m, 0 });
	}

	@Test
	public void theUserSetsTheGatewayClockThenRestartsTheGateway() {
		GatewayDetailsActivity a = openDetails();
		clockReply(2026, 12, 16, 19, 5);
		assertEquals("2026.12.16 19:05", text(a, R.id.gateway_time));

		a.findViewById(R.id.gw_set_timer_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 0 is January; the command checked below carries it as
		// 1.
		date.updateDate(2027, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GatewayPlayer.idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GatewayPlayer.idle();

		GatewayPlayer.Command set = gw.last(0x40);
		// Bytes 0 and 1 hold the year and bytes 2 to 5 the month, day, hour and minute: here 2027,
		// then 1, 5, 7, 30.
		assertEquals(2027, XlinkUtils.byteToShort(set.body[0], set.body[1]));
		assertEquals(Arrays.toString(new byte[] { 1, 5, 7, 30 }), Arrays.toString(Arrays.copyOfRange(set.body, 2, 6)));
		// The label changes only after the gateway answers the set command with status 0.
		gw.reply(set, new byte[] { 0 });
		assertEquals("2027.01.05 07:30", text(a, R.id.gateway_time));

		a.findViewById(R.id.gw_time_refresh).performClick();
		GatewayPlayer.Command restart = gw.last(0x42);
		// The restart body begins with the account name in a 30-byte field.
		assertEquals("admin", XlinkUtils.byteToString(Arrays.copyOf(restart.body, 30)));
		gw.reply(restart, new byte[] { 0 });
		// An accepted restart marks the gateway offline and finishes the details screen.
		assertFalse(gw.gateway.isOnline());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theClockOpensOnlyForAnAdminAfterItWasRead() {
		GatewayDetailsActivity a = openDetails();
		Dialog before = ShadowDialog.getLatestDialog();
		GatewayPlayer.Command sync = gw.last(0x40); // the clock the app itself sets after the login
		a.findViewById(R.id.gw_set_timer_layout).performClick(); // not read yet
		// The latest dialog is unchanged, so the picker did not open while the clock is still
		// unread.
		assertEquals(before, ShadowDialog.getLatestDialog());

		clockReply(2026, 3, 1, 8, 0);
		assertEquals("2026.03.01 08:00", text(a, R.id.gateway_time));
		gw.gateway.setIsAdmin(false);
		a.findViewById(R.id.gw_set_timer_layout).performClick();
		assertEquals(before, ShadowDialog.getLatestDialog());
		// Getting the same object back shows that no further clock command was sent.
		assertSame(sync, gw.last(0x40));
	}
}
