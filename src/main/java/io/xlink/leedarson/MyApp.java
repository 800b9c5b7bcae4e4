package io.xlink.leedarson;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Application: the app's static keys and flags, the selected home and gateway, the activity
 * list, and the gateway link, cloud and dialog members the screens call.
 */
public class MyApp extends Application {

	private static MyApp app;
	public static Handler mainHandler;
	private static List<Activity> allActivity = new ArrayList<Activity>();
	private Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static MyApp getApp() {
		return app;
	}

	public static List<Activity> getAllActivity() {
		return allActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	// ---- gateway link ----

	// ---- preferences ----

	// ---- dialogs ----

	// ---- cloud ----

	// ---- screens ----
}
