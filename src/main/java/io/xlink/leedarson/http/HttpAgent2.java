package io.xlink.leedarson.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.xlink.leedarson.MyApp;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * The cloud's data tables: one JSON row per user in a named table. queryData answers
 * {"status":200,"results":{...}} ("results" is absent while the user has no row), putData
 * replaces the row and answers {"status":200}.
 */
public class HttpAgent2 {
	private static HttpAgent2 instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized HttpAgent2 getInstance() {
		if (instance == null) {
			instance = new HttpAgent2();
		}
		return instance;
	}

	private HttpAgent2() {
		client.setTimeout(10 * 1000);
		client.setMaxRetriesAndTimeout(0, 1000);
	}

	private String url(String table, String userId) {
		return HttpManage.HOST + "/v2/table/" + table + "/" + userId;
	}

	private Header[] headers() {
		String token = MyApp.getApp().getAccessToken();
		return token == null ? new Header[0] : new Header[] { new BasicHeader("Access-Token", token) };
	}

	public void queryData(String table, AsyncHttpResponseHandler handler, String userId) {
		client.get(null, url(table, userId), headers(), null, handler);
	}

	public void putData(String table, JSONObject data, AsyncHttpResponseHandler handler, String userId) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
		}
		client.put(null, url(table, userId), headers(), entity, "application/json", handler);
	}
}
