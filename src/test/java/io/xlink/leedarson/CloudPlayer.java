package io.xlink.leedarson;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.xlink.leedarson.http.HttpManage;

import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;

import standin.CloudServer;

/**
 * Test support for the cloud stand-in (stubs/standin/CloudServer): start() in @Before, stop() in
 * @After; createUser registers an account; signIn signs it in through HttpManage and keeps the
 * answer in MyApp as LoginActivity does; idleUntil runs the main looper until the HTTP answers
 * have reached their callbacks.
 */
public class CloudPlayer {

	public static CloudServer start() throws Exception {
		CloudServer.stop();
		return CloudServer.start();
	}

	public static void stop() {
		CloudServer.stop();
	}

	public static CloudServer server() {
		return CloudServer.get();
	}

	/** Registers a user on the stand-in; returns the user id. */
	public static int createUser(String email, String password) {
		return CloudServer.get().createUser(email, password, email.substring(0, email.indexOf('@')));
	}

	/** Signs in through HttpManage and sets MyApp's app id, token and key; returns the app id. */
	public static int signIn(String email, String password) {
		final boolean[] done = { false };
		HttpManage.getInstance().login(email, password, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				throw new AssertionError("sign-in failed: " + error);
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				MyApp.getApp().setAccessToken(response.get("access_token"));
				MyApp.getApp().setAppid(Integer.parseInt(response.get("user_id")));
				MyApp.getApp().setAuth(response.get("authorize"));
				done[0] = true;
			}
		});
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return MyApp.getApp().getAppid();
	}

	/** Runs the main looper until done is true; fails after 5 seconds. */
	public static void idleUntil(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 5000;
		try {
			while (!done.call()) {
				assertTrue("timed out waiting for the server's answer", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
