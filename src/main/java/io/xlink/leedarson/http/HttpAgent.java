package io.xlink.leedarson.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;

/**
 * The HTTP client of the Nest bridge (gateway.example:8082): one AsyncHttpClient for the Nest
 * screens and tasks, and the thermostat scenes, which the bridge keeps and runs on the gateway.
 * The bridge answers {"status":200,"scene":{thermostatId, scene:"master|slave", temperatureC,
 * opType, mode}}.
 */
public class HttpAgent {
	private static final String NEST_URL = "http://gateway.example:8082/nest/";
	private static HttpAgent instance;
	private final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	public static synchronized HttpAgent getInstance() {
		if (instance == null) {
			instance = new HttpAgent();
		}
		return instance;
	}

	private HttpAgent() {
		asyncHttpClient.setTimeout(10 * 1000);
		asyncHttpClient.setMaxRetriesAndTimeout(0, 1000);
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * A thermostat as condition of a sensor scene: ">" when its range runs up to 40, else "<";
	 * the mode is "home" when open, else "away".
	 */
	public void addNestScene(int masterId, SensorScene scene, SlaveSensorDevice nestDevice, AsyncHttpResponseHandler handler) {
		RequestParams params = sceneParams(masterId, scene, nestDevice);
		boolean greater = nestDevice.getMaxValue() == 40;
		params.put("temperatureC", String.valueOf(greater ? nestDevice.getMinValue() : nestDevice.getMaxValue()));
		params.put("opType", greater ? ">" : "<");
		params.put("mode", nestDevice.isOpen() ? "home" : "away");
		asyncHttpClient.get(NEST_URL + "add_listener_temp", params, handler);
	}

	public void removeNestScene(int masterId, SensorScene scene, SlaveSensorDevice nestDevice, AsyncHttpResponseHandler handler) {
		asyncHttpClient.get(NEST_URL + "remove_listener_temp", sceneParams(masterId, scene, nestDevice), handler);
	}

	private RequestParams sceneParams(int masterId, SensorScene scene, SlaveSensorDevice nestDevice) {
		RequestParams params = new RequestParams();
		params.put("appId", String.valueOf(MyApp.getApp().getAppid()));
		Gateway gw = MyApp.getApp().getSelectGw();
		if (gw != null && gw.getXDevice() != null) {
			params.put("deviceId", String.valueOf(gw.getXDevice().getDeviceId()));
		}
		params.put("thermostatId", new String(nestDevice.getIp().getBs()));
		params.put("scene", masterId + "|" + scene.getSlaveId());
		return params;
	}
}
