/*
 * Wraps the cloud account endpoints in one singleton around a single AsyncHttpClient. Each public
 * method builds a path and a JSON body and goes through get, post, put or delete. These prepend
 * HOST, add the token header and wrap the caller's ResultCallback in a Handler. The Handler picks
 * how to parse the body from the type argument that ResultCallback captured when it was
 * subclassed. It turns failures into an Error that carries either the server's own code or
 * NETWORK_ERROR.
 */
package io.xlink.leedarson.http;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud account API: sign-in, registration, passwords, user info, the subscribed devices,
 * sharing and the gateway firmware. Requests go out as JSON with the access token in the
 * "Access-Token" header; an answer reaches the ResultCallback on the main thread, parsed into the
 * type the callback names (a String callback gets the body as it is).
 */
public class HttpManage {
	private static final String TAG = "HttpManage";
	/** The cloud's base address. */
	public static String HOST = "http://cloud.example";
	/** Code given to the callers when the server can't be reached. */
	public static final int NETWORK_ERROR = 1001001;

	private static HttpManage instance;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private final Gson gson = new Gson();

	public static synchronized HttpManage getInstance() {
		if (instance == null) {
			instance = new HttpManage();
		}
		return instance;
	}

	private HttpManage() {
		// The timeout is 10 s, and with 0 retries a failed request goes straight to onFailure.
		client.setTimeout(10 * 1000);
		client.setMaxRetriesAndTimeout(0, 1000);
	}

	/** 用户登录 */
	public <T> void login(String user, String pwd, ResultCallback<T> callback) {
		post("/v2/user_auth", json("email", user, "password", pwd), callback);
	}

	/** 邮箱注册 */
	public <T> void registerUserByMail(String mail, String nickname, String pwd, ResultCallback<T> callback) {
		post("/v2/user_register", json("email", mail, "nickname", nickname, "password", pwd), callback);
	}

	/** 忘记密码 */
	public <T> void forgetPasswd(String mail, ResultCallback<T> callback) {
		post("/v2/user/password/forgot", json("email", mail), callback);
	}

	/** 修改密码 */
	public <T> void resetPassword(String newPasswd, String oldPasswd, ResultCallback<T> callback) {
		put("/v2/user/password/reset", json("old_password", oldPasswd, "new_password", newPasswd), callback);
	}

	public <T> void getUserInfo(int userId, ResultCallback<T> callback) {
		get("/v2/user/" + userId, callback);
	}

	public <T> void modifyUser(int userId, String nickname, ResultCallback<T> callback) {
		put("/v2/user/" + userId, json("nickname", nickname), callback);
	}

	/** 用户订阅的设备列表 */
	public <T> void getSubscribeList(int userId, int version, ResultCallback<T> callback) {
		get("/v2/user/" + userId + "/subscribe/devices?version=" + version, callback);
	}

	/** 分享设备, mode 如 "qrcode", user 为被分享的账号(二维码分享时为空) */
	public <T> void shareDevice(String mode, String user, int deviceId, ResultCallback<T> callback) {
		// org.json drops a key that is put with a null value, so a null user leaves "user" out of
		// the body.
		JSONObject body = json("share_mode", mode, "user", user);
		try {
			// Put separately so device_id goes out as a JSON number, not as the string json()
			// would make of it.
			body.put("device_id", deviceId);
		} catch (JSONException e) {
		}
		post("/v2/share/device", body, callback);
	}

	public <T> void getShareList(ResultCallback<T> callback) {
		get("/v2/share/device/list", callback);
	}

	public <T> void acceptShare(String inviteCode, ResultCallback<T> callback) {
		post("/v2/share/device/accept", json("invite_code", inviteCode), callback);
	}

	public <T> void denyShare(String inviteCode, ResultCallback<T> callback) {
		post("/v2/share/device/deny", json("invite_code", inviteCode), callback);
	}

	public <T> void cancelShare(String inviteCode, ResultCallback<T> callback) {
		post("/v2/share/device/cancel", json("invite_code", inviteCode), callback);
	}

	public <T> void deleteShare(String inviteCode, ResultCallback<T> callback) {
		delete("/v2/share/device/delete/" + inviteCode, callback);
	}

	/** 网关固件: 当前版本和最新版本 */
	public <T> void checkUpdate(String deviceId, ResultCallback<T> callback) {
		get("/v2/device/" + deviceId + "/firmware/check", callback);
	}

	/** 让网关升级到最新固件 */
	public <T> void upgrade(String deviceId, ResultCallback<T> callback) {
		// Sends an empty "{}" body.
		post("/v2/device/" + deviceId + "/firmware/upgrade", new JSONObject(), callback);
	}

	private static JSONObject json(String... keyValues) {
		JSONObject obj = new JSONObject();
		try {
			// Reads the arguments as pairs, e.g. json("email", "a", "password", "b") gives
			// {"email":"a","password":"b"}; an unpaired last argument is ignored.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				obj.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return obj;
	}

	private Header[] headers() {
		// With no app object or no token, no header is added and the request goes out without the
		// Access-Token header.
		String token = MyApp.getApp() == null ? null : MyApp.getApp().getAccessToken();
		if (token == null) {
			return new Header[0];
		}
		return new Header[] { new BasicHeader("Access-Token", token) };
	}

	private <T> void get(String path, ResultCallback<T> callback) {
		client.get(null, HOST + path, headers(), null, new Handler<T>(callback));
	}

	private <T> void post(String path, JSONObject body, ResultCallback<T> callback) {
		client.post(null, HOST + path, headers(), entity(body), "application/json", new Handler<T>(callback));
	}

	private <T> void put(String path, JSONObject body, ResultCallback<T> callback) {
		client.put(null, HOST + path, headers(), entity(body), "application/json", new Handler<T>(callback));
	}

	private <T> void delete(String path, ResultCallback<T> callback) {
		client.delete(null, HOST + path, headers(), new Handler<T>(callback));
	}

	private static StringEntity entity(JSONObject body) {
		try {
			return new StringEntity(body.toString(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Hands the answer to the caller's callback, parsed into the callback's type. */
	private class Handler<T> extends TextHttpResponseHandler {
		private final ResultCallback<T> callback;

		Handler(ResultCallback<T> callback) {
			this.callback = callback;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.d(TAG, "onSuccess " + statusCode + " " + responseString);
			// A null callback means the caller ignores the answer; the log line above still
			// records it.
			if (callback == null) {
				return;
			}
			T response;
			try {
				// The raw body is passed through for String, which includes a callback subclassed
				// without a type argument.
				if (callback.mType == String.class) {
					response = (T) responseString;
				} else {
					response = gson.fromJson(responseString, callback.mType);
				}
			} catch (Exception e) {
				// A body that Gson can't parse into the type comes back through onError with the
				// HTTP status, even though the request itself succeeded.
				callback.onError(headers, new Error(statusCode, "json parser error"));
				return;
			}
			callback.onSuccess(statusCode, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.d(TAG, "onFailure " + statusCode + " " + responseString);
			if (callback == null) {
				return;
			}
			Error error;
			// Status 0 or no body means no answer came from the server, so callers get
			// NETWORK_ERROR with the throwable's message.
			if (statusCode == 0 || responseString == null) {
				error = new Error(NETWORK_ERROR, throwable == null ? "network error" : String.valueOf(throwable.getMessage()));
			} else {
				error = new Error(statusCode, responseString);
				try {
					// A body such as {"error":{"code":4001007,"msg":"..."}} replaces the default
					// with that code and msg; a body without that shape keeps the status code and
					// the raw body.
					JSONObject obj = new JSONObject(responseString).getJSONObject("error");
					error = new Error(obj.getInt("code"), obj.optString("msg"));
				} catch (JSONException e) {
				}
			}
			callback.onError(headers, error);
		}
	}

	/**
	 * The caller's answer: onSuccess with the HTTP code and the body as T, or onError with the
	 * server's error.
	 */
	public static abstract class ResultCallback<T> {
		final Type mType;

		public ResultCallback() {
			// The type comes from the subclass, e.g. new ResultCallback<Bean>() {…} captures Bean;
			// a subclass that names no type argument gets String.class.
			Type superclass = getClass().getGenericSuperclass();
			mType = superclass instanceof ParameterizedType
					? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
		}

		public abstract void onError(Header[] headers, Error error);

		public abstract void onSuccess(int code, T response);
	}

	/** The server's error: its code (e.g. 4001007) and message. */
	public static class Error {
		private int code;
		private String msg;

		public Error(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		@Override
		public String toString() {
			return code + " " + msg;
		}
	}
}
