/*
 * Creates a slave scene under a master scene, then attaches its device actions. run sends a
 * creation command chosen by scene type (1 timer, 2 sensor, otherwise plain), and
 * addSlaveSceneListener handles the reply. On success it stores the new id and sends one
 * device-control command per SlaveDevice and one HTTP request per type 71 sensor device. count
 * holds the outstanding requests across the packet and HTTP handlers, and whichever handler brings
 * it to zero ends the task through callback, which attaches the slave scene to the result.
 */
package io.xlink.leedarson.task;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.Thermostat;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseTask;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建从情景
 */
public class AddSlaveSceneTask extends BaseTask {


    private MasterScene masterScene;
    private SlaveScene slaveScene;
    private ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();
    private ArrayList<SlaveSensorDevice> nestDevices = new ArrayList<>();
    private ArrayList<SlaveSensorDevice> slaveSensorDevices;
    private LeedarsonPacketListener listener;
    /**
     * Raised as each attach request is sent and lowered by each reply, HTTP failures included.
     */
    private int count = 0;



    public AddSlaveSceneTask(MasterScene masterScene, SlaveScene slaveScene, ArrayList<SlaveDevice> slaveDevices, LeedarsonPacketListener listener) {
        // The scene must not have an id yet; the id comes from the creation reply.
        if (slaveScene.getSlaveId() > 0)
            throw new IllegalArgumentException("创建的子情景ID大于0");

        this.masterScene = masterScene;
        this.slaveScene = slaveScene;
        this.listener = listener;
        this.slaveDevices.clear();
        this.slaveDevices.addAll(slaveDevices);
    }

    public ArrayList<SlaveSensorDevice> getSlaveSensorDevices() {
        return slaveSensorDevices;
    }

    /**
     * Must be set before run for a type 2 scene; createSensorScene edits this same list.
     */
    public void setSlaveSensorDevices(ArrayList<SlaveSensorDevice> slaveSensorDevices) {
        this.slaveSensorDevices = slaveSensorDevices;
    }

    @Override
    public void run() {
        switch (slaveScene.getType()) {
            case 1://定时情景
                createTimerScene();
                break;
            case 2://感应情景
                createSensorScene();
                break;
            default://普通情景
                createSlaveScene();
                break;
        }
    }

    private LeedarsonPacketListener addSlaveSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            if (parse.code == 0) {
                // The new scene's id arrives in roomId and is used as the slave id for every
                // attach command.
                slaveScene.setSlaveId(parse.roomId);
                if (slaveDevices.size() > 0||nestDevices.size()>0) {
                    for (SlaveDevice slaveDevice : slaveDevices) {
                        count++;
                        CmdManage.getInstance().setSceneDeviceCtrl(masterScene.getSceneId(), slaveScene.getSlaveId(), slaveDevice, addSceneDeviceListener);
                    }
                    for (SlaveSensorDevice slaveSensorDevice : nestDevices) {
                        count++;
                        // nestDevices is filled only by createSensorScene, so this cast runs only
                        // for type 2 scenes.
                        HttpAgent.getInstance().addNestScene(masterScene.getSceneId(), (SensorScene) slaveScene, slaveSensorDevice,asyncHttpResponseHandler);
                    }
                } else {
                    callback(parse);
                }
            } else {
                callback(parse);
            }
        }
    };

    private AsyncHttpResponseHandler asyncHttpResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String s) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.getInt("status");
                // Only status 200 changes local state: the reply is rebuilt into a type 71
                // SlaveSensorDevice and a Thermostat record.
                if (status == 200) {
                    NestManage.getInstance().setInitThermostatData(true);

                    JSONObject sceneJoj = jsonObject.getJSONObject("scene");
                    String thermostatId = sceneJoj.getString("thermostatId");//恒温器ID
                    ByteArray ip = new ByteArray(XlinkUtils.stringTobyte(thermostatId));
                    String sceneSrt = sceneJoj.getString("scene");//情景ID
                    // "5|3" gives masterId 5 and slaveId 3.
                    int masterId = Integer.parseInt(sceneSrt.split("\\|")[0]);
                    int slaveId = Integer.parseInt(sceneSrt.split("\\|")[1]);
                    int value = sceneJoj.getInt("temperatureC");// 阀值 温度值
                    String mode = sceneJoj.getString("mode");//模式

                    SlaveSensorDevice slaveSensorDevice = new SlaveSensorDevice(ip, (byte) 71, slaveId);

                    String opType = sceneJoj.getString("opType");//变化方向
                    slaveSensorDevice.setMasterId(masterId);
                    // With '>' the range runs from the value to 40, otherwise from 0 to the value:
                    // 22 with '>' gives 22 to 40.
                    if (opType.equals(">")) {
                        slaveSensorDevice.setMinValue(value);
                        slaveSensorDevice.setMaxValue(40);
                    } else {
                        slaveSensorDevice.setMinValue(0);
                        slaveSensorDevice.setMaxValue(value);
                    }

                    slaveSensorDevice.setOpen(mode.equals("home"));

                    Thermostat thermostat = new Thermostat();
                    thermostat.setDeviceId(MyApp.getApp().getSelectGw().getXDevice().getDeviceId());
                    thermostat.setMode(mode);
                    thermostat.setScene(sceneSrt);
                    thermostat.setOpType(opType);
                    thermostat.setTemperatureC(value);
                    thermostat.setThermostatId(thermostatId);
                    NestManage.getInstance().addThermostat(thermostat);
                    MasterScene masterScene = SceneManage.getInstance().getScene(masterId);
                    // The scene is looked up by the reply's masterId; an unknown id skips the
                    // attach step.
                    if (masterScene != null)
                        masterScene.addSlaveSensorDevice(slaveSensorDevice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Lowered even after a JSONException, so a bad reply can't keep the task from
            // finishing.
            count--;
            if (count<=0) {
                callback(ReceiveInfo.newError(0));
            }
            Log("添加nest情景：" + s);
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            count--;
            if (count<=0) {
                callback(ReceiveInfo.newError(0));
            }
            Log("添加nest情景失败：" + s);
        }
    };

    /**
     * 添加设备动作
     */

    private LeedarsonPacketListener addSceneDeviceListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            // A failed device only shows a tip; the final result is still built by newError(0).
            count--;
            if (parse.code == 0) {

            } else {
                XlinkUtils.shortTips(XlinkUtils.getString(R.string.scene_add_device_fail) + parse.codeStr);
            }
            if (count<=0) {
                callback(ReceiveInfo.newError(0));
            }
        }
    };


    private void createSlaveScene() {
        // A plain scene with no devices reports success without sending the creation command.
        if (slaveDevices.size() == 0) {
            callback(ReceiveInfo.newParse(0));
        } else {
            CmdManage.getInstance().addSlaveScene(masterScene.getSceneId(), addSlaveSceneListener);
        }
    }

    /**
     * 创建定时情景
     */
    private void createTimerScene() {
        TimerScene ts = (TimerScene) slaveScene;
        // One command carries the master id and the TimerScene's week, hour and minute.
        CmdManage.getInstance().createTimerScene(masterScene.getSceneId(), ts.getWeek(), ts.getHour(), ts.getMinute(), addSlaveSceneListener);
    }

    /**
     * 创建感应情景
     */
    private void createSensorScene() {
        // Moves type 71 devices into nestDevices; i-- revisits slot i after a removal so the
        // shifted element isn't skipped: types 71, 71, 3 leave only 3 in the list.
        for (int i = 0;i<slaveSensorDevices.size();i++){
            SlaveSensorDevice slaveSensorDevice = slaveSensorDevices.get(i);
            if (slaveSensorDevice.getType()==71){
                nestDevices.add(slaveSensorDevice);
                slaveSensorDevices.remove(slaveSensorDevice);
                i--;
            }
        }
            // Only non-71 devices go with the creation command; the 71s go by HTTP once the scene
            // id is known.
            CmdManage.getInstance().createSensorScene(masterScene.getSceneId(), (SensorScene) slaveScene, slaveSensorDevices, addSlaveSceneListener);
    }



    @Override
    public void callback(ReceiveInfo parse) {
        // The scene's slave id is set only after a successful creation reply.
        parse.slaveScene = slaveScene;
        listener.onReceive(parse);
    }
}
