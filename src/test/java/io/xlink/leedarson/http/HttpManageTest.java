/*
 * Exercises HttpManage, HttpAgent2 and HTTPUtils against a server run by CloudPlayer, which setUp
 * starts and tearDown stops. tearDown also puts back HttpManage.HOST, which one test changes.
 * Callbacks record into a Result, whose await pumps CloudPlayer until the callback has fired;
 * assertions then read the stored code, response, error and whether it ran on the main looper.
 * Covered are sign-in and token use, login errors, a share accepted by a second user, a user table
 * written and read, and firmware lookups.
 */
package io.xlink.leedarson.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.CloudPlayer;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Share;
import io.xlink.leedarson.bean.SubscribeDevice;
import io.xlink.otautil.GsonUtils;
import io.xlink.otautil.HTTPUtils;
import io.xlink.otautil.Info;
import io.xlink.otautil.VolleyListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManageTest {
	/**
	 * Returned by CloudPlayer.start and used to seed devices and roms.
	 */
	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = CloudPlayer.start();
	}

	@After
	public void tearDown() {
		CloudPlayer.stop();
		// HOST is static, so the value other tests rely on is restored after the one that points
		// it elsewhere.
		HttpManage.HOST = "http://cloud.example";
	}

	/** Remembers what reached a ResultCallback, and on which thread. */
	static class Result<T> {
		T response;
		int code;
		HttpManage.Error error;
		boolean onMain;
		boolean done;

		void success(int code, T response) {
			this.code = code;
			this.response = response;
			finish();
		}

		void error(HttpManage.Error error) {
			this.error = error;
			finish();
		}

		private void finish() {
			// Taken on the callback's own thread, so tests can check that callbacks are posted to
			// the main looper.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}

		Result<T> await() {
			CloudPlayer.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
			return this;
		}
	}

	/**
	 * accept sends arg as the invite code to acceptShare; share parses arg as the device id for
	 * shareDevice. Any other word makes no request.
	 */
	private Result<String> call(String what, String arg) {
		final Result<String> r = new Result<String>();
		HttpManage.ResultCallback<String> cb = new HttpManage.ResultCallback<String>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				r.error(error);
			}

			public void onSuccess(int code, String response) {
				r.success(code, response);
			}
		};
		HttpManage http = HttpManage.getInstance();
		if (what.equals("accept")) {
			http.acceptShare(arg, cb);
		} else if (what.equals("share")) {
			http.shareDevice("qrcode", "", Integer.parseInt(arg), cb);
		}
		return r.await();
	}

	private List<Share> shareList() {
		final Result<List<Share>> r = new Result<List<Share>>();
		HttpManage.getInstance().getShareList(new HttpManage.ResultCallback<List<Share>>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				r.error(error);
			}

			public void onSuccess(int code, List<Share> response) {
				r.success(code, response);
			}
		});
		return r.await().response;
	}

	@Test
	public void signInLeavesAppIdAndTokenInMyApp() {
		int id = CloudPlayer.createUser("ann@example.com", "secret1");
		final Result<Map<String, String>> r = new Result<Map<String, String>>();
		HttpManage.getInstance().login("ann@example.com", "secret1", new HttpManage.ResultCallback<Map<String, String>>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				r.error(error);
			}

			public void onSuccess(int code, Map<String, String> response) {
				// The callback itself stores the token, user id and authorization in MyApp, which
				// the later getUserInfo call then uses.
				MyApp.getApp().setAccessToken(response.get("access_token"));
				MyApp.getApp().setAppid(Integer.parseInt(response.get("user_id")));
				MyApp.getApp().setAuth(response.get("authorize"));
				r.success(code, response);
			}
		});
		r.await();
		assertTrue(r.onMain);
		assertEquals(200, r.code);
		assertEquals(id, MyApp.getApp().getAppid());
		assertNotNull(MyApp.getApp().getAccessToken());
		assertNotNull(MyApp.getApp().getAuth());

		// the token opens the user's own data
		final Result<Map<String, String>> info = new Result<Map<String, String>>();
		HttpManage.getInstance().getUserInfo(id, new HttpManage.ResultCallback<Map<String, String>>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				info.error(error);
			}

			public void onSuccess(int code, Map<String, String> response) {
				info.success(code, response);
			}
		});
		// The nickname matches the part of the sign-in mail before the @.
		assertEquals("ann", info.await().response.get("nickname"));
	}

	@Test
	public void wrongPasswordUnknownUserAndNoServerReachOnError() {
		CloudPlayer.createUser("ann@example.com", "secret1");
		// Each row holds a mail, a password and the expected error code; the wrong password and
		// the unknown user give different codes.
		String[][] cases = { { "ann@example.com", "wrong", "4001007" }, { "bob@example.com", "secret1", "4041011" } };
		for (String[] c : cases) {
			final Result<Map<String, String>> r = new Result<Map<String, String>>();
			HttpManage.getInstance().login(c[0], c[1], new HttpManage.ResultCallback<Map<String, String>>() {
				public void onError(Header[] headers, HttpManage.Error error) {
					r.error(error);
				}

				public void onSuccess(int code, Map<String, String> response) {
					r.success(code, response);
				}
			});
			r.await();
			assertTrue(r.onMain);
			// On error the success response stays unset.
			assertNull(r.response);
			assertEquals(Integer.parseInt(c[2]), r.error.getCode());
		}
		// HOST is read when the request is made, so this login goes to the new host. The failure
		// comes back as NETWORK_ERROR rather than a server code.
		HttpManage.HOST = "http://127.0.0.1:9";
		final Result<String> r = new Result<String>();
		HttpManage.getInstance().login("ann@example.com", "secret1", new HttpManage.ResultCallback<String>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				r.error(error);
			}

			public void onSuccess(int code, String response) {
				r.success(code, response);
			}
		});
		assertEquals(HttpManage.NETWORK_ERROR, r.await().error.getCode());
	}

	@Test
	public void shareGatewayListItAndAcceptFromSecondUser() throws Exception {
		int owner = CloudPlayer.createUser("ann@example.com", "secret1");
		int guest = CloudPlayer.createUser("bob@example.com", "secret2");
		// Device 4242, with its mac and access key 8888, is owned by the first user.
		server.addDevice(owner, 4242, "ACCF23001122", "pid-gw", 8888);

		CloudPlayer.signIn("ann@example.com", "secret1");
		Result<String> shared = call("share", "4242");
		// The share response is JSON that holds the invite code.
		String invite = new JSONObject(shared.response).getString("invite_code");
		List<Share> shares = shareList();
		assertEquals(1, shares.size());
		assertEquals(invite, shares.get(0).getInvite_code());
		assertEquals(4242, shares.get(0).getDevice_id());
		assertEquals(owner, shares.get(0).getFrom_id());
		assertEquals("pending", shares.get(0).getState());
		// the owner can't accept his own share
		assertEquals(4031002, call("accept", invite).error.getCode());

		CloudPlayer.signIn("bob@example.com", "secret2");
		// The guest's accept returns 200; the share then shows the accept state and the guest as
		// its user_id.
		assertEquals(200, call("accept", invite).code);
		assertEquals("accept", shareList().get(0).getState());
		assertEquals(guest, shareList().get(0).getUser_id());
		// Accepting the same invite a second time gives another error code.
		assertEquals(4001031, call("accept", invite).error.getCode());

		final Result<List<SubscribeDevice>> subs = new Result<List<SubscribeDevice>>();
		HttpManage.getInstance().getSubscribeList(guest, 0, new HttpManage.ResultCallback<List<SubscribeDevice>>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				subs.error(error);
			}

			public void onSuccess(int code, List<SubscribeDevice> response) {
				subs.success(code, response);
			}
		});
		List<SubscribeDevice> devices = subs.await().response;
		assertEquals(1, devices.size());
		assertEquals(4242, devices.get(0).getId());
		// The guest's subscription has role 1 and carries the owner's mac and access key.
		assertEquals(1, devices.get(0).getRole());
		assertEquals("ACCF23001122", devices.get(0).getMac());
		assertEquals(8888, devices.get(0).getAccess_key());
	}

	@Test
	public void userTableRoundTrip() {
		int id = CloudPlayer.createUser("ann@example.com", "secret1");
		CloudPlayer.signIn("ann@example.com", "secret1");
		final String[] answer = new String[2];
		// The last argument is the user id as a string; before any put, the record holds only
		// status 200 and no results.
		HttpAgent2.getInstance().queryData("leedarson_user", handler(answer, 0), id + "");
		CloudPlayer.idleUntil(done(answer, 0));
		assertEquals("{\"status\":200}", answer[0]);
		HttpAgent2.getInstance().putData("leedarson_user", new JSONObject(java.util.Collections.singletonMap("selecthome", "h1")),
				handler(answer, 1), id + "");
		CloudPlayer.idleUntil(done(answer, 1));
		// Cleared because done waits for a non-null slot; without this, the wait below would end
		// at once on the old answer.
		answer[0] = null;
		HttpAgent2.getInstance().queryData("leedarson_user", handler(answer, 0), id + "");
		CloudPlayer.idleUntil(done(answer, 0));
		assertEquals("{\"status\":200,\"results\":{\"selecthome\":\"h1\"}}", answer[0]);
	}

	private static TextHttpResponseHandler handler(final String[] answer, final int i) {
		return new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String s) {
				answer[i] = s;
			}

			public void onFailure(int statusCode, Header[] headers, String s, Throwable t) {
				// A failure is stored as text too, so the wait ends and the string comparison
				// shows the status.
				answer[i] = "failure " + statusCode;
			}
		};
	}

	private static Callable<Boolean> done(final String[] answer, final int i) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return answer[i] != null;
			}
		};
	}

	@Test
	public void httpUtilsFetchesFirmwareInfoFromTheOtaHosts() {
		// Seeds one rom record; the first lookup must return its version and its url.
		server.addRom("rom-7", "4107", "12", "3", "26", "http://ota.vendor.example/files/rom-7.bin");
		final Object[] got = new Object[4];
		VolleyListener listener = new VolleyListener() {
			public void onResponse(String s) {
				// One listener serves both calls. The first answer goes to slots 0 and 1, and the
				// second to 2 and 3, depending on whether slot 0 is filled. This works only
				// because the test waits for the first answer before sending the second request.
				int i = got[0] == null ? 0 : 2;
				got[i] = GsonUtils.parseJSON(s, Info.class);
				got[i + 1] = Looper.myLooper() == Looper.getMainLooper();
			}

			public void onErrorResponse(VolleyError e) {
				got[got[0] == null ? 0 : 2] = e;
			}
		};
		HTTPUtils.get(MyApp.getApp(), "http://ota.vendor.example/rom_update_request?rom_type=0&ota_rom_id=rom-7", listener);
		CloudPlayer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		// Another host and query, with mode_id 4; the check below expects no rom for it.
		HTTPUtils.get(MyApp.getApp(), "http://ota.lamp-vendor.example/rom_update_request?rom_type=1&manufacturer_code=4107&image_type=12&mode_id=4", listener);
		CloudPlayer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got[2] != null;
			}
		});
		Info info = (Info) got[0];
		assertEquals(Boolean.TRUE, got[1]);
		assertEquals("26", info.getRom_version());
		assertEquals("http://ota.vendor.example/files/rom-7.bin", info.getRom_object().getOta_rom_file_url());
		// another mode id has no rom
		assertEquals(0, ((Info) got[2]).getResult());
		// A lookup with no match still parses as Info, with result 0 and no rom object.
		assertNull(((Info) got[2]).getRom_object());
	}
}
