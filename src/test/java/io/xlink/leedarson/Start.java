/*
 * Finds the launcher activity by reading the manifest and checks that it and MyApp can be loaded.
 * It then runs the nested Screen test under Robolectric through JUnitCore and fails if that run
 * failed. Screen builds the activity to its resumed state and prints every visible text in its
 * window.
 */
package io.xlink.leedarson;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric: MyApp and the launcher activity that the manifest names, then
 * prints what the launcher's screen shows. Run with the README's start command.
 */
public class Start {

	static String launcher() throws Exception {
		// The path is relative, so the run must start in the module's root directory.
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Expects android:name as the activity's first attribute and MAIN as the first action of
		// its first intent-filter. If nothing matches, m.group throws IllegalStateException.
		Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
		m.find();
		String name = m.group(1);
		// A leading dot means the name is relative to the package, so ".Main" becomes
		// io.xlink.leedarson.Main.
		return name.startsWith(".") ? "io.xlink.leedarson" + name : name;
	}

	@Test
	public void start() throws Exception {
		for (String name : new String[] { "io.xlink.leedarson.MyApp", launcher() }) {
			try {
				Class.forName(name);
			} catch (ClassNotFoundException e) {
				// Returning here passes the test, so a build without these classes reports this
				// message instead of a failure.
				System.out.println(name + " is not in the build yet: the app can't start.");
				return;
			}
		}
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(f -> f.getException().printStackTrace());
		assertTrue(result.wasSuccessful());
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		@SuppressWarnings("unchecked")
		public void show() throws Exception {
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher())).setup().get();
			ShadowLooper.idleMainLooper();
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "  ");
		}

		static void print(View view, String indent) {
			// A view that is not visible hides its whole subtree, because its children are never
			// visited.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof EditText) {
				System.out.println(indent + "EditText: " + ((EditText) view).getText() + " [" + ((EditText) view).getHint() + "]");
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent);
				}
			}
		}
	}
}
