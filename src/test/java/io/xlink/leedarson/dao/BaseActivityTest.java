/*
 * Uses the register screen's input checks to drive the tips banner, advancing the main looper by
 * hand to test when the banner hides.
 */
package io.xlink.leedarson.dao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.RegisterActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** The register screen's checks speak through the top tips banner, which goes 1200 ms after the last tip. */
	@Test
	public void topTipsShowTheLatestTipFor1200Ms() {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View banner = screen.findViewById(R.id.toast_layout);
		TextView tips = (TextView) screen.findViewById(R.id.login_tips);
		assertEquals(View.GONE, banner.getVisibility());

		// The mail field is still empty, so the first check fails and shows its tip.
		screen.findViewById(R.id.register_btn).performClick(); // no mail
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(screen.getString(R.string.enter_mail), tips.getText().toString());

		// At 1000 ms the first tip's timer has 200 ms left when the second tip arrives.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		((EditText) screen.findViewById(R.id.register_edit_email)).setText("not a mail");
		screen.findViewById(R.id.register_btn).performClick();
		assertEquals(screen.getString(R.string.enter_correct_mail), tips.getText().toString());

		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// 2000 ms from the start, the first tip's 1200 ms timer is past. The banner still shows
		// because the second tip, at 1000 ms, began a new one.
		assertEquals("the second tip restarted the timer", View.VISIBLE, banner.getVisibility());
		// 300 more ms puts the time 1300 ms after the second tip, past its 1200.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, banner.getVisibility());
	}
}
