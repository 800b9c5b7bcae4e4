/*
 * Opens the language page through CommonActivity.initIntent from a blank activity, taps a language
 * row and Done, then checks the MainActivity intent and the locale in the application's resources.
 * The JVM default locale plays the phone's language, so it is saved in a field and put back after
 * each test.
 */
package io.xlink.leedarson.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import io.xlink.leedarson.GatewayPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The language screen, opened through CommonActivity as the settings menu opens it: Done
 * applies the picked language to the app and restarts MainActivity on the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {
	final Locale jvmDefault = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(jvmDefault);
	}

	CommonActivity openLanguage() {
		// A plain Activity, there only as the starting context initIntent needs.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		return Robolectric.buildActivity(CommonActivity.class,
				CommonActivity.initIntent(from, CommonActivity.SETTING_LANGUAGE)).setup().get();
	}

	Locale pickAndDone(CommonActivity page, int id) {
		page.findViewById(id).performClick();
		// Done on this page has the id add_device_btn.
		page.findViewById(R.id.add_device_btn).performClick();
		GatewayPlayer.idle();
		Intent main = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The settings tab id arrives under data; 0 is the fallback if the extra is missing, and
		// that fails the check.
		assertEquals(R.id.setting_ll, main.getIntExtra("data", 0));
		assertTrue(page.isFinishing());
		// The locale is read from the application's resources, not the page's, because the choice
		// must reach the whole app.
		return MyApp.getApp().getResources().getConfiguration().locale;
	}

	@Test
	public void englishIsAppliedToTheAppAndKeptAcrossARestart() {
		Locale.setDefault(Locale.FRANCE); // the phone's language
		CommonActivity page = openLanguage();
		assertEquals(page.getString(R.string.language_setting), ((android.widget.TextView) page.findViewById(R.id.title_text)).getText().toString());
		// Picking Chinese first gives the later English pick a selection mark to clear.
		page.findViewById(R.id.language_zh).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.language_zh_selected).getVisibility());
		// English is applied as Locale.US.
		assertEquals(Locale.US, pickAndDone(page, R.id.language_en));
		assertEquals(View.VISIBLE, page.findViewById(R.id.language_en_selected).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.language_zh_selected).getVisibility());
		// a restart: the app starts in the phone's language and MyApp applies the kept choice
		XlinkUtils.changeAppLanguage(MyApp.getApp(), Locale.FRANCE, false);
		MyApp.getApp().onCreate();
		assertEquals(Locale.US, MyApp.getApp().getResources().getConfiguration().locale);
	}

	@Test
	public void defaultGivesThePhonesLanguageAgain() {
		Locale.setDefault(Locale.GERMANY);
		// Chinese is applied as Locale.CHINA, and picking it first makes Default a real change.
		assertEquals(Locale.CHINA, pickAndDone(openLanguage(), R.id.language_zh));
		CommonActivity page = openLanguage();
		// Default yields whatever Locale.getDefault holds, here GERMANY.
		assertEquals(Locale.GERMANY, pickAndDone(page, R.id.language_default));
		assertEquals(View.VISIBLE, page.findViewById(R.id.language_default_selected).getVisibility());
	}
}
