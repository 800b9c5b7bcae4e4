/*
 * Checks that LoginActivity with its isDegbug field set starts TestActivity, and that the started
 * screen shows 26% as its first content view and is in MyApp's activity list.
 */
package io.xlink.leedarson.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The test screen, which the launcher opens when its debug flag is set. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void loginsDebugFlagOpensTheTestScreen() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class);
		// Set on the unstarted activity held by the controller, so the flag is already in place
		// when setup runs the lifecycle.
		c.get().isDegbug = true;
		LoginActivity login = c.setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
		TestActivity test = Robolectric.buildActivity(TestActivity.class, next).setup().get();
		ViewGroup content = (ViewGroup) test.findViewById(android.R.id.content);
		assertEquals("26%", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(MyApp.getAllActivity().contains(test));
	}
}
