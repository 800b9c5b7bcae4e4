/*
 * Fetches the thermostat list over HTTP with the shared asynchronous client. Each entry becomes a
 * NestInfo plus a Device that carries it, and both are registered with NestManage and
 * DeviceManage. loadData returns at once, and the handler runs later and parses only when the JSON
 * status is 200. onFinished is reached from onSuccess whatever the status or parse outcome, but
 * onFailure only logs.
 */
package io.xlink.leedarson.task;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.NestInfo;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.utils.XlinkUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNestListTask {
    private static boolean isRun = false;
    private HttpAgent httpAgent;
    /**
     * listener may be null, and it is checked before onFinished is called.
     */
    public void loadData(LoadDataListener listener) {
        isRun = true;
        httpAgent = HttpAgent.getInstance();
        String str = "http://gateway.example:8082/nest/thermostats?appId="+MyApp.getApp().getAppid();
        httpAgent.getAsyncHttpClient().get(str,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("","获取nest列表失败："+ responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String msg) {
                Log.e("","获取nest列表onSuccess："+ msg);
                try {
                    JSONObject object = new JSONObject(msg);
                    // getInt throws JSONException when status is missing or not numeric. The catch
                    // prints it, and the finally block still runs.
                    int status = object.getInt("status");
                    switch (status) {
                        case 200:
                            parseNestList(object.optJSONArray("thermostats"));
                            break;
                        default:
                            object.getString("msg");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    if(listener!=null){
                        listener.onFinished();
                    }
                }
            }
        });
    }

    private void parseNestList(JSONArray result) {
        NestManage manage = NestManage.getInstance();
        // Marked initialised even when the array is missing, so a reply without thermostats still
        // counts as loaded.
        manage.setInitNestInfoData(true);
        if(result != null) {
            // Existing entries are cleared only when a new array is present, and a null array
            // leaves the old list in place.
            manage.removeAllNestInfo();
            for (int i= 0 ; i<result.length();i++){
                // optJSONObject returns null for entries that are not objects, and those entries
                // are skipped.
                JSONObject objNest = result.optJSONObject(i);
                if(objNest != null) {
                    NestInfo info = new NestInfo();
                    info.setDevice_id(objNest.optString("device_id"));
                    // The Device's key is derived from device_id through XlinkUtils.stringTobyte.
                    Device device = new Device(new ByteArray(XlinkUtils.stringTobyte(info.getDevice_id())));
                    device.setName(objNest.optString("name"));
                    // The info copies the name from the device, so both hold the same value.
                    info.setName(device.getName());
                    device.setType((byte)0x47);
                    // The opt getters do not throw on absent fields. Missing strings become empty,
                    // booleans false, ints 0 and doubles NaN, so a sparse entry still yields a
                    // NestInfo.
                    info.setLocale(objNest.optString("locale"));
                    info.setSoftware_version(objNest.optString("software_version"));
                    info.setStructure_id(objNest.optString("structure_id"));
                    info.setName_long(objNest.optString("name_long"));
                    info.setLast_connection(objNest.optString("last_connection"));
                    info.setIs_online(objNest.optBoolean("is_online"));
                    info.setCan_cool(objNest.optBoolean("can_cool"));
                    info.setCan_heat(objNest.optBoolean("can_heat"));
                    info.setIs_using_emergency_heat(objNest.optBoolean("is_using_emergency_heat"));
                    info.setHas_fan(objNest.optBoolean("has_fan"));
                    info.setFan_timer_active(objNest.optBoolean("fan_timer_active"));
                    info.setFan_timer_timeout(objNest.optString("fan_timer_timeout"));
                    info.setHas_leaf(objNest.optBoolean("has_leaf"));
                    info.setTemperature_scale(objNest.optString("temperature_scale"));
                    info.setTarget_temperature_f(objNest.optString("target_temperature_f"));
                    // Celsius fields are read as doubles, so an absent Celsius value is NaN, while
                    // an absent Fahrenheit int is 0.
                    info.setTarget_temperature_c(objNest.optDouble("target_temperature_c"));
                    info.setTarget_temperature_high_f(objNest.optInt("target_temperature_high_f"));
                    info.setTarget_temperature_high_c(objNest.optDouble("target_temperature_high_c"));
                    info.setTarget_temperature_low_f(objNest.optInt("target_temperature_low_f"));
                    info.setTarget_temperature_low_c(objNest.optDouble("target_temperature_low_c"));
                    info.setAway_temperature_high_f(objNest.optInt("away_temperature_high_f"));
                    info.setAway_temperature_high_c(objNest.optDouble("away_temperature_high_c"));
                    info.setAway_temperature_high_f(objNest.optInt("away_temperature_high_f"));
                    info.setAway_temperature_low_c(objNest.optDouble("away_temperature_low_c"));
                    info.setHvac_mode(objNest.optString("hvac_mode"));
                    info.setAmbient_temperature_f(objNest.optString("ambient_temperature_f"));
                    info.setAmbient_temperature_c(objNest.optDouble("ambient_temperature_c"));
                    info.setHumidity(objNest.optInt("humidity"));
                    info.setAway_state(objNest.optString("away_state"));
                    // The same NestInfo object is stored in NestManage and attached to the device,
                    // so a change made through either is visible through the other.
                    manage.addNestInfo(info);
                    device.setNestInfo(info);
                    DeviceManage.getInstance().addDevice(device,false);
                }
                // Runs on every pass of the loop, once per array element, including skipped ones.
                DeviceManage.getInstance().noticeAllDeviceUpdata(null);
            }
        }
    }

    /**
     * onFinished carries no result, and the parsed data is left in NestManage and DeviceManage.
     */
    public interface LoadDataListener{
        void onFinished();
    }
}
