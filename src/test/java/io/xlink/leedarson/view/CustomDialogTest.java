/*
 * Checks CustomDialog's factory methods and MyApp's alarm dialogs on a Robolectric activity. Each
 * test builds a dialog, reads its texts and visibility through view ids, and clicks buttons to see
 * whether the shared listener runs or the dialog closes. The listener records each clicked view in
 * order, and setUp builds a fresh activity for every test.
 */
package io.xlink.leedarson.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	private Activity activity;
	/**
	 * Records the views passed to the shared listener, in click order; tests check the count or
	 * the identity.
	 */
	private final List<View> clicked = new ArrayList<View>();
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clicked.add(v);
		}
	};

	@Before
	public void setUp() {
		// setup() takes the activity through to resumed and visible, so dialogs built on it can be
		// shown.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Fails the test with an exception if the id is missing or is not a TextView, rather than
	 * reading a wrong layout.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; GONE and INVISIBLE both read as hidden.
	 */
	private static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void customDialogShowsItsTextsAndRunsItsButton() {
		// as LoginActivity's "mail sent" notice: no left button, ok on the right
		CustomDialog d = CustomDialog.createCustomDialog(activity, "Notice", "Mail sent", "", null,
				"OK", listener);
		d.show();
		assertTrue(d.isShowing());
		assertEquals("Notice", text(d, R.id.dialog_title));
		assertEquals("Mail sent", text(d, R.id.dialog_message));
		assertFalse(shown(d, R.id.dialog_left_btn));
		assertEquals("OK", text(d, R.id.dialog_right_btn));
		d.findViewById(R.id.dialog_right_btn).performClick();
		assertEquals(1, clicked.size());
	}

	@Test
	public void aButtonWithoutActionClosesTheDialog() {
		// With a null listener, the right button keeps the default ok_text and only dismisses.
		CustomDialog d = CustomDialog.createErrorDialog(activity, "Notice", "No admin", null);
		d.show();
		assertEquals(activity.getString(R.string.ok_text), text(d, R.id.dialog_right_btn));
		d.findViewById(R.id.dialog_right_btn).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void progressAndResetTipsDialogsShowThemselves() {
		// Unlike createCustomDialog, the progress and reset tips factories show their dialog
		// themselves, so no show() call is needed.
		Dialog progress = CustomDialog.createProgressDialog(activity, "Loading");
		assertTrue(progress.isShowing());
		assertFalse(shown(progress, R.id.dialog_title));
		assertEquals("Loading", text(progress, R.id.dialog_message));

		// the screen that asks for the password is the listener of btn_confirm
		CustomDialog reset = CustomDialog.createResetTipsDialog(activity, null, listener);
		assertTrue(reset.isShowing());
		assertTrue(shown(reset, R.id.reset_password));
		reset.findViewById(R.id.btn_confirm).performClick();
		// The listener gets the clicked button view itself, so the caller can tell which button
		// fired.
		assertSame(reset.findViewById(R.id.btn_confirm), clicked.get(0));
		// Cancel carries no caller action and closes the dialog.
		reset.findViewById(R.id.btn_cancel).performClick();
		assertFalse(reset.isShowing());

		// the two-button form (accept or deny a share) asks for no password
		CustomDialog share = CustomDialog.createResetTipsDialog(activity, "Share?", "Deny", null,
				"Accept", listener);
		assertFalse(shown(share, R.id.reset_password));
		assertEquals("Share?", text(share, R.id.dialog_message));
		assertEquals("Accept", text(share, R.id.btn_confirm));
	}

	@Test
	public void myAppAlarmsShowOnTheCurrentActivity() {
		MyApp.getApp().setCurrentActivity(activity);
		// The dialog is built on whichever activity was set as current and owned by it; its
		// message is the given name, a space, then the update_fail text.
		MyApp.getApp().showUpdateFailed("gateway");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertSame(activity, d.getOwnerActivity());
		assertEquals("gateway " + activity.getString(R.string.update_fail),
				text(d, R.id.dialog_message));
		d.findViewById(R.id.dialog_right_btn).performClick();
		assertFalse(d.isShowing());

		Device device = new Device(new ByteArray(new byte[16]));
		device.setName("Kitchen");
		// Only the device name feeds the smoke alarm message, which is formatted into alarm_smoke.
		Dialog smoke = MyApp.getApp().createSmokeDialog(device);
		assertEquals(activity.getString(R.string.alarm_smoke, "Kitchen"),
				text(smoke, R.id.dialog_message));
	}
}
