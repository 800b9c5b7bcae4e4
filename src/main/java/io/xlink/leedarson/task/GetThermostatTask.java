/*
 * Fetches the Nest thermostat entries for the current app id over HTTP and adds each one to
 * NestManage. The request is asynchronous, so loadData returns before any data arrives. Results
 * reach the rest of the app only through NestManage.addThermostat. A failed request is only
 * logged.
 */
package io.xlink.leedarson.task;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.Thermostat;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.manage.NestManage;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetThermostatTask {
	private HttpAgent httpAgent;
	private String url = "http://gateway.cloud.example:8082/nest/get_listener_temp?appId=%s";

	public void loadData(GetNestListTask.LoadDataListener listener) {
		httpAgent = HttpAgent.getInstance();
		// The single %s in url is filled with the app id. The response handler runs later, when
		// the request completes.
		httpAgent.getAsyncHttpClient().get(String.format(url, MyApp.getApp().getAppid()), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("", "获取nest情景失败：" + s);
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.e("", "获取nest情景：" + s);
				try {
					JSONObject obj = new JSONObject(s);
					if (obj != null) {
						// Only a body whose status field is 200 is parsed. Any other status, or a
						// body that is not a JSON object (caught as JSONException), adds nothing.
						if (obj.optInt("status") == 200) {
							parseThermostat(obj.optJSONArray("thermostats"));
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds one Thermostat per array element and skips elements that are not JSON objects. A null
	 * array is ignored. The opt getters never throw, so a missing key gives that getter's default
	 * value and the loop continues.
	 */
	private void parseThermostat(JSONArray listThermostat) {
		if (listThermostat != null) {
			for (int i = 0; i < listThermostat.length(); i++) {
				JSONObject obj = listThermostat.optJSONObject(i);
				if (obj != null) {
					Thermostat thermostat = new Thermostat();
					thermostat.setScene(obj.optString("scene"));
					thermostat.setAppId(obj.optInt("appId"));
					thermostat.setThermostatId(obj.optString("thermostatId"));
					thermostat.setTemperatureC(obj.optInt("temperatureC"));
					thermostat.setOpType(obj.optString("opType"));
					thermostat.setMode(obj.optString("mode"));
					thermostat.setDeviceId(obj.optInt("deviceId"));
					thermostat.setStartTime(obj.optLong("startTime"));
					thermostat.setEndTime(obj.optLong("endTime"));
					thermostat.setPipeData(obj.optString("pipeData"));
					NestManage.getInstance().addThermostat(thermostat);
				}
			}
		}
	}
}
