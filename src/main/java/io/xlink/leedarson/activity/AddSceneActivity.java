/*
 * Runs the screen for creating or editing one master scene. It keeps working copies of the scene's
 * sub-scenes, action devices and sensor devices, swaps editing fragments into a single content
 * area, and on completion sends the changes through CmdManage commands, task objects and HttpAgent
 * requests. In create mode, doneScene sends the master scene first, and addMastSceneListener then
 * starts one AddSlaveSceneTask per qualifying sub-scene, counting them in createSlaveSceneCount.
 * In edit mode, updateSlaveScenes compares the working lists with the stored scene, fires one
 * request per change and counts them in updateCount. Each of their callbacks passes through
 * taskFinsh, which re-reads the sub-scenes and closes the screen when the count reaches zero.
 * initData must run before any fragment is shown, because every other method reads the lists and
 * mode flags it sets.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveRoom;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.Thermostat;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.IconFragment;
import io.xlink.leedarson.fragment.device.SceneMagicBoxMinFragment;
import io.xlink.leedarson.fragment.device.SceneMagicBoxOnoffFragment;
import io.xlink.leedarson.fragment.scene.AddSceneFragment;
import io.xlink.leedarson.fragment.scene.AddSceneFragmentNew;
import io.xlink.leedarson.fragment.scene.BaseSceneDeviceFg;
import io.xlink.leedarson.fragment.scene.BaseSceneSensorFg;
import io.xlink.leedarson.fragment.scene.DoorContactSceneFragment;
import io.xlink.leedarson.fragment.scene.DoorContactSceneFragmentNew;
import io.xlink.leedarson.fragment.scene.HumitureDeviceFragment;
import io.xlink.leedarson.fragment.scene.InSmokeSensorFg;
import io.xlink.leedarson.fragment.scene.InfraredSensorFg;
import io.xlink.leedarson.fragment.scene.NestSceneFg;
import io.xlink.leedarson.fragment.scene.NewSceneSmartLightFg;
import io.xlink.leedarson.fragment.scene.RaySceneSensorFg;
import io.xlink.leedarson.fragment.scene.RoomDevice2ScenseFragment2;
import io.xlink.leedarson.fragment.scene.SceneCurmainFragment;
import io.xlink.leedarson.fragment.scene.SceneEditDeviceActionFg;
import io.xlink.leedarson.fragment.scene.SceneMagicBoxFragment;
import io.xlink.leedarson.fragment.scene.SceneNotifyActionFragment;
import io.xlink.leedarson.fragment.scene.ScenePirLightFragment;
import io.xlink.leedarson.fragment.scene.ScenePm25Fg;
import io.xlink.leedarson.fragment.scene.SceneSelectTimerFg;
import io.xlink.leedarson.fragment.scene.SceneSirenFragment;
import io.xlink.leedarson.fragment.scene.SceneSocketFg;
import io.xlink.leedarson.fragment.scene.SelectSubSceneType;
import io.xlink.leedarson.fragment.scene.SenceWaterLeakFragment;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.task.AddSlaveDeviceTask;
import io.xlink.leedarson.task.AddSlaveSceneTask;
import io.xlink.leedarson.task.DeleteMasterSceneTask;
import io.xlink.leedarson.task.GetSlaveSceneTask;
import io.xlink.leedarson.task.RemoveSlaveDeviceTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSceneActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Returns the live working list, not a copy, so fragments that add to or remove from it change
     * what updateSlaveScenes later compares against the stored scene.
     */
    public ArrayList<SlaveScene> getSlaveScenes() {
        return this.slaveScenes;
    }

    /**
     * Progress dialog for the create, modify or delete flow in progress; every caller dismisses
     * the previous one before assigning a new one.
     */
    Dialog dialog;

    /**
     * Number of AddSlaveSceneTask replies still outstanding in create mode; addMastSceneListener
     * raises it once per started task and addSlaveTaskListener lowers it once per reply.
     */
    private int createSlaveSceneCount;
    // 更新情景消息的次数
    int updateCount;

    /**
     * True when the intent's scene id matched no stored scene; doneScene, addSlaveTaskListener and
     * openAddSceneFg each choose their create or edit branch from it.
     */
    public boolean isCreate = false;

    /**
     * Copied from the stored scene in edit mode and set to true in create mode; the open state
     * actually sent on save is read from the main fragment's switch instead.
     */
    public boolean isOpen = true;

    // 是否可以编辑
    public boolean isEdit = true;

    /**
     * Reply to timer and sensor sub-scene updates; it counts down through taskFinsh before
     * checking the code, so a failed update still lets the screen close after the failure toast.
     */
    private LeedarsonPacketListener updateSlaveSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(final ReceiveInfo receiveInfo) {
            taskFinsh();
            Log("更新子情景：" + receiveInfo.roomId + receiveInfo.codeStr);
            if (receiveInfo.code != 0) {
                XlinkUtils.shortTips(getString(R.string.update_subscene_fail)
                        + receiveInfo.codeStr);
            }
        }
    };

    /**
     * Reply to the GetSlaveSceneTask that taskFinsh starts once every edit request has answered;
     * it closes the screen and reports the update as finished.
     */
    private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo sdkPacket) {
            finish();
            XlinkUtils.shortTips(getString(R.string.update_scene_finish));
        }
    };

    /**
     * HTTP reply for unlinking a thermostat from a sensor sub-scene; taskFinsh runs first on both
     * failure and success, so each request started in updateSlaveScenes is counted down exactly
     * once whatever the outcome.
     */
    private AsyncHttpResponseHandler deleteNestSceneListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int arg0, Header[] arg1, String data, Throwable arg3) {
            taskFinsh();
            Log("删除nest情景失败：" + data);

        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String data) {
            taskFinsh();
            try {
                // Only status 200 changes local state; any other status shows the server's msg
                // text and leaves NestManage and the master scene untouched.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("status") == 200) {
                    JSONObject scenJoj = jsonObject.getJSONObject("scene");
                    String thermostatId = scenJoj.getString("thermostatId");
                    // The thermostat id string is turned into the ByteArray used as the device
                    // address when the sensor device is removed from the master scene.
                    ByteArray ip = new ByteArray(XlinkUtils.stringTobyte(thermostatId));
                    String sceneSrt = scenJoj.getString("scene");
                    NestManage.getInstance().removeThermostat(thermostatId, sceneSrt);
                    Integer.parseInt(sceneSrt.split("\\|")[0]);
                    // The scene string holds the master and slave ids separated by "|", so "7|4"
                    // yields slave id 4 here.
                    int slaveId = Integer.parseInt(sceneSrt.split("\\|")[1]);
                    getMasterScene().removeSlaveDevice(ip, slaveId);
                } else {
                    XlinkUtils.shortTips(getString(R.string.delete_nest_fail)
                            + jsonObject.getString("msg"));
                }

            } catch (JSONException e) {
                // A malformed body is only printed; the counter has already been lowered above, so
                // the edit flow still completes.
                e.printStackTrace();
            }
            Log("删除nest情景：" + data);

        }
    };

    /**
     * HTTP reply for linking a thermostat to a sensor sub-scene; as with deletion, taskFinsh runs
     * before parsing so the count stays balanced on failure and on a non-200 status.
     */
    private AsyncHttpResponseHandler addNestSceneListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int arg0, Header[] arg1, String data, Throwable arg3) {
            taskFinsh();
            Log("添加nest情景失败：" + data);
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, String data) {

            taskFinsh();
            Log("添加nest情景：" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    JSONObject scenJoj = jsonObject.getJSONObject("scene");
                    String thermostatId = scenJoj.getString("thermostatId");
                    ByteArray ip = new ByteArray(XlinkUtils.stringTobyte(thermostatId));

                    String sceneSrt = scenJoj.getString("scene");
                    // Same "master|slave" format as in deletion, so "7|4" gives master id 7 and
                    // slave id 4.
                    int masterId = Integer.parseInt(sceneSrt.split("\\|")[0]);
                    int slaveId = Integer.parseInt(sceneSrt.split("\\|")[1]);
                    int value = scenJoj.getInt("temperatureC");
                    String mode = scenJoj.getString("mode");
                    // The rebuilt sensor device gets type 0x47, the type that
                    // openSceneDeviceSensorFg routes to the nest fragment and that
                    // updateSlaveScenes sends over HTTP rather than through CmdManage.
                    SlaveSensorDevice slaveSensorDevice = new SlaveSensorDevice(ip, (byte) 0x47,
                            slaveId);
                    String opType = scenJoj.getString("opType");
                    slaveSensorDevice.setMasterId(masterId);
                    // The threshold becomes one end of the trigger range: temperatureC 22 with ">"
                    // gives 22..40, and any other opType gives 0..22.
                    if(opType.equals(">")){
                        slaveSensorDevice.setMinValue(value);
                        slaveSensorDevice.setMaxValue(40);
                    }else {
                        slaveSensorDevice.setMinValue(0);
                        slaveSensorDevice.setMaxValue(value);
                    }
                    // The device is marked open only when the mode string is exactly "home".
                    slaveSensorDevice.setOpen(mode.equals("home"));

                    // The thermostat record is bound to the currently selected gateway's device id
                    // before being stored in NestManage.
                    Thermostat thermostat = new Thermostat();
                    thermostat.setDeviceId(MyApp.getApp().getSelectGw().getXDevice()
                            .getDeviceId());
                    thermostat.setMode(mode);
                    thermostat.setScene(sceneSrt);
                    thermostat.setOpType(opType);
                    thermostat.setTemperatureC(value);
                    thermostat.setThermostatId(thermostatId);
                    NestManage.getInstance().addThermostat(thermostat);
                    MasterScene masterScene = SceneManage.getInstance().getScene(
                            masterId);
                    // The sensor device is attached only if a master scene with the returned id is
                    // known locally; otherwise only the NestManage record is kept.
                    if (masterScene != null) {
                        masterScene.addSlaveSensorDevice(slaveSensorDevice);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reply to deleting the whole master scene: codes 0 and 23 are both taken as success, removing
     * the scene from SceneManage and closing; any other code shows a toast and leaves the screen
     * open.
     */
    LeedarsonPacketListener removeSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            dialogDismiss();
            Log("删除情景：" + parse.codeStr);
            if (parse.code != 0 && parse.code != 23) {
                XlinkUtils.shortTips(getString(R.string.delete_scene_fail)
                        + parse.codeStr);
            } else {
                SceneManage.getInstance().removeScene(getMasterScene());
                finish();
            }
        }
    };

    /**
     * Reply to the batched device removal; its only job is to count one edit request down.
     */
    private LeedarsonPacketListener removeSlaveDevice = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo sdkPacket) {
            taskFinsh();
        }
    };

    /**
     * Reply to the batched device addition; like removal, it only counts one request down.
     */
    LeedarsonPacketListener addSlaveDeviceListenre = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo sdkPacket) {
            taskFinsh();
        }
    };

    /**
     * Reply to a single sub-scene deletion; it only counts one request down.
     */
    private LeedarsonPacketListener delectSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            taskFinsh();
        }
    };

    /**
     * Second step of an edit in which the name, icon, switch or notice type changed: the sub-scene
     * diff is sent only after the master update succeeds, and on failure nothing further is sent.
     */
    private LeedarsonPacketListener updateMastSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code == 0) {
                updateSlaveScenes();
            } else {
                dialogDismiss();
                ToastHelper.makeText(AddSceneActivity.this,
                        getString(R.string.change_scene_mode_fail, receiveInfo.codeStr));
            }
        }
    };

    /**
     * Reply to creating the master scene, which drives the rest of create mode; on a non-zero code
     * the dialog is dismissed and no sub-scene is sent.
     */
    private LeedarsonPacketListener addMastSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            if (parse.code == 0) {
                // The returned roomId becomes the new scene id; if SceneManage already holds a
                // scene with that id, the activity switches to that stored object instead of
                // registering a duplicate.
                if (SceneManage.getInstance().getScene(parse.roomId) == null) {
                    getMasterScene().setSceneId(parse.roomId);
                    SceneManage.getInstance().addScene(getMasterScene());
                } else {
                    masterScene = SceneManage.getInstance().getScene(parse.roomId);
                }
                // One list is reused for every sub-scene; getSlaveDevices clears and refills it on
                // each call.
                ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();

                for (int i = 0; i < slaveScenes.size(); i++) {
                    SlaveScene slaveScene = slaveScenes.get(i);
                    Log.e("----", "onReceive: " + slaveScene.getType() + "====" + slaveScene.getSlaveId());
                    // Types 0 and 1 get a task only when at least one device with that slave id is
                    // not flagged enabled; sub-scenes with no such device are skipped and not
                    // counted.
                    if (slaveScene.getType() == 0 || slaveScene.getType() == 1) {
                        if (getSlaveDevices(slaveScene.getSlaveId(), slaveDevices).size() > 0) {
                            createSlaveSceneCount++;
                            AddSlaveSceneTask sceneDeviceTask = new AddSlaveSceneTask(
                                    getMasterScene(), slaveScene, slaveDevices,
                                    addSlaveTaskListener);
                            sceneDeviceTask.run();
                        }
                    } else if (slaveScene.getType() == 2) {
                        createSlaveSceneCount++;
                        AddSlaveSceneTask sceneDeviceTask = new AddSlaveSceneTask(
                                getMasterScene(), addSceneFg1.sensorScene,
                                getSlaveDevices(slaveScene.getSlaveId(),
                                        slaveDevices), addSlaveTaskListener);
                        sceneDeviceTask
                                .setSlaveSensorDevices(addSceneFg1.sensorDevices);
                        sceneDeviceTask.run();
                    }
                }
                // When no task was started, no reply will ever arrive to close the screen, so it
                // closes here.
                if (createSlaveSceneCount == 0) {
                    dialogDismiss();
                    XlinkUtils.shortTips(getString(R.string.create_scene_succ));
                    finish();
                }
            } else {
                dialogDismiss();
                ToastHelper.makeText(AddSceneActivity.this,
                        getString(R.string.create_mainscene_fail, parse.codeStr));
            }
        }
    };

    /**
     * Shared by create and edit mode: a failure only shows a toast and is still counted. In edit
     * mode the reply goes through taskFinsh; in create mode the screen closes when
     * createSlaveSceneCount reaches zero, e.g. three tasks count 3, 2, 1, 0 and the third reply
     * dismisses and finishes.
     */
    private LeedarsonPacketListener addSlaveTaskListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            Log("创建子情景：" + parse);
            if (parse.code != 0) {
                XlinkUtils.shortTips(getString(R.string.create_sunscene,
                        parse.codeStr));
            }
            createSlaveSceneCount--;
            if (!isCreate) {
                taskFinsh();
            }
            if (createSlaveSceneCount <= 0 && isCreate) {
                dialogDismiss();
                XlinkUtils.shortTips(getString(R.string.create_scene_succ));
                finish();
            }
        }
    };

    /**
     * Editing fragments are created on first use and then reused, so any state set on one persists
     * between visits within this activity.
     */
    private NewSceneSmartLightFg sceneSmartLightFgNew;
    private SceneSocketFg sceneSocketFg;
    private InfraredSensorFg infraredSensorFg;
    private NestSceneFg nestSceneFg;
    private SenceWaterLeakFragment senceWaterLeakFragment;
    private RaySceneSensorFg raySceneSensorFg;
    private DoorContactSceneFragment doorContactSceneFg;
    private DoorContactSceneFragmentNew doorSeceneFg;
    private SceneMagicBoxFragment magicBoxFragment;
    private SceneMagicBoxMinFragment magicBoxMinFragment;
    private SceneMagicBoxOnoffFragment magicBoxOnoffFragment;
    private SceneCurmainFragment sceneCurmainFragment;
    private HumitureDeviceFragment humitureDeviceFg;
    private ScenePm25Fg scenePm25Fg;
    private ScenePirLightFragment pirLightFragment;

    /**
     * Main editing fragment; doneScene and updateSlaveScenes read its switchBtn, sensorScene and
     * sensorDevices when saving.
     */
    private AddSceneFragmentNew addSceneFg1;
    /**
     * In edit mode this is the stored scene, whose lists stay as loaded so updateSlaveScenes can
     * compare the working copies with them; in create mode it is a new scene that gets its id from
     * addMastSceneListener.
     */
    private MasterScene masterScene;
    /**
     * First type 0 sub-scene handed to addSlaveScene, unless set directly through setCommonScene.
     */
    private SlaveScene commonScene;

    /**
     * Hands out negative ids for sub-scenes created on this screen: slaveCustomId starts at -1 and
     * is decremented before returning, so calls yield -2, -3 and so on. updateSlaveScenes creates
     * only negative-id sub-scenes and never deletes them.
     */
    public int getAddSlaveCustomid() {
        return --slaveCustomId;
    }

    public MasterScene getMasterScene() {
        return masterScene;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Stores the chosen icon, switches back to the main fragment and shows the icon's image there;
     * openAddSceneFg creates addSceneFg1 when missing, so the null check only guards the image
     * update.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        openAddSceneFg();
        if (addSceneFg1 != null) {
            addSceneFg1.setIconImage(icon.getImageId());
        }
    }

    // 情景图标
    public Icon icon;
    /**
     * 声音,消息通知类型
     */
    public byte notify_byte;

    /**
     * Working list of sub-scenes; in edit mode it starts as a shallow clone of the stored list, so
     * adding or removing entries here does not touch the stored scene.
     */
    private ArrayList<SlaveScene> slaveScenes;

    private ArrayList<SlaveRoom> slaveRooms;

    /**
     * Working list of sensor devices across all sensor sub-scenes, each tagged with its slave id.
     */
    private ArrayList<SlaveSensorDevice> slaveSensorDevices;

    /**
     * Only the first type 0 scene added becomes commonScene, and a scene equal to one already
     * listed is not added twice.
     */
    public void addSlaveScene(SlaveScene slaveScene) {
        if (slaveScene.getType() == 0) {
            if (commonScene == null) {
                commonScene = slaveScene;
            }
        }
        if (!slaveScenes.contains(slaveScene)) {
            slaveScenes.add(slaveScene);
        }

    }

    /**
     * Does nothing before initData has created the list.
     */
    public void removeSlaveScene(SlaveScene slaveScene) {
        if (slaveScenes != null) {
            slaveScenes.remove(slaveScene);
        }
    }

    /**
     * Linear search for the sensor device matching both address (by equals) and slave id; it
     * returns null when the list is missing or nothing matches.
     */
    public SlaveSensorDevice getSensorDevice(ByteArray ip, int slaveId) {
        if (slaveSensorDevices != null) {
            synchronized (slaveSensorDevices) {
                for (int i = 0; i < slaveSensorDevices.size(); i++) {
                    SlaveSensorDevice slaveSensorDevice = slaveSensorDevices
                            .get(i);
                    if (slaveSensorDevice.getIp().equals(ip)
                            && slaveSensorDevice.getSlaveId() == slaveId) {
                        return slaveSensorDevices.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Working list of action devices across all sub-scenes; a set enabled flag marks an entry that
     * the filters skip and that updateSlaveScenes treats as removed.
     */
    private ArrayList<SlaveDevice> slaveDevices;

    public synchronized ArrayList<SlaveDevice> getSlaveDevices() {
        return slaveDevices;
    }

    /**
     * Linear search for the action device with the same address (by equals) and slave id; it
     * returns null when the list is missing or nothing matches.
     */
    public SlaveDevice getSlaveDevice(ByteArray ip, int slaveId) {
        if (slaveDevices != null) {
            synchronized (slaveDevices) {
                for (int i = 0; i < slaveDevices.size(); i++) {
                    SlaveDevice slaveDevice = slaveDevices.get(i);
                    if (slaveDevice.getIp().equals(ip)
                            && slaveDevice.getSlaveId() == slaveId) {
                        return slaveDevices.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the working list reference outright; later diffs and lookups use whatever list is
     * set here.
     */
    public void setSlaveDevices(ArrayList<SlaveDevice> slaveDevices) {
        this.slaveDevices = slaveDevices;
    }

    /**
     * Clears the given list (or a new one when null) and fills it with devices of this slave id
     * whose enabled flag is false. The same list is returned, so a caller holding it sees its
     * contents replaced on the next call with that list.
     */
    public ArrayList<SlaveDevice> getSlaveDevices(int slaveId,
                                                  ArrayList<SlaveDevice> sDevs) {
        if (sDevs == null) {
            sDevs = new ArrayList<SlaveDevice>();
        }
        sDevs.clear();
        for (SlaveDevice slaveDevice : slaveDevices) {
            if (slaveDevice.getSlaveId() == slaveId && slaveDevice.isEnabled() == false) {
                sDevs.add(slaveDevice);
            }
        }
        return sDevs;
    }

    /**
     * Removes every entry with this slave id and the very same address object; the index steps
     * back after each removal so the element shifted into that slot is also checked.
     */
    public void removeSlaveDevice(int slaveId, SlaveDevice slaveDevice) {
        for (int i = 0; i < slaveDevices.size(); i++) {
            if (slaveDevices.get(i).getSlaveId() == slaveId
                    && slaveDevices.get(i).getIp() == slaveDevice.getIp()) {
                slaveDevices.remove(slaveDevices.get(i));
                i--;
            }
        }
    }

    /**
     * An equal entry is removed before adding, so the call replaces it and moves it to the end
     * instead of duplicating it; the list is created on first use.
     */
    public void addSlaveDevice(SlaveDevice slaveDevice) {
        if (slaveDevices == null) {
            slaveDevices = new ArrayList<SlaveDevice>();
        }
        if (slaveDevices.contains(slaveDevice)) {
            slaveDevices.remove(slaveDevice);
        }
        slaveDevices.add(slaveDevice);
    }

    /**
     * Same clear-and-refill contract as getSlaveDevices, applied to the sensor list: entries with
     * this slave id whose enabled flag is false.
     */
    public ArrayList<SlaveSensorDevice> getSlaveSensorDevices(int slaveId,
                                                       ArrayList<SlaveSensorDevice> ssd) {
        if (ssd == null) {
            ssd = new ArrayList<SlaveSensorDevice>();
        }
        ssd.clear();
        for (SlaveSensorDevice d : slaveSensorDevices) {
            if (d.getSlaveId() == slaveId && d.isEnabled() == false) {
                ssd.add(d);
            }
        }
        return ssd;
    }

    public void removeSlaveSensorDevice(SlaveSensorDevice slaveSensorDevice) {
        slaveSensorDevices.remove(slaveSensorDevice);
    }

    /**
     * Removes all sensor devices with this slave id; with ids [3, 3, 5], removing index 0 shifts
     * the second 3 into slot 0, and stepping i back lets it be removed as well.
     */
    public void removeSlaveSensorDevice(int slaveId) {
        for (int i = 0; i < slaveSensorDevices.size(); i++) {
            SlaveSensorDevice ssd = slaveSensorDevices.get(i);
            if (ssd.getSlaveId() == slaveId) {
                slaveSensorDevices.remove(ssd);
                i--;
            }
        }
    }

    public void setSlaveSensorDevices(
            ArrayList<SlaveSensorDevice> slaveSensorDevices) {
        this.slaveSensorDevices = slaveSensorDevices;
    }

    /**
     * Replaces an equal sensor device and moves it to the end, creating the list on first use.
     */
    public void addSlaveSensorDevice(SlaveSensorDevice slaveSensorDevice) {
        if (slaveSensorDevices == null) {
            slaveSensorDevices = new ArrayList<SlaveSensorDevice>();
        }
        if (slaveSensorDevices.contains(slaveSensorDevice)) {
            slaveSensorDevices.remove(slaveSensorDevice);
        }
        slaveSensorDevices.add(slaveSensorDevice);

    }

    private int slaveCustomId;
    private ImageView back_view;
    private TextView title_view;
    private TextView done_view;

    /**
     * Widgets must exist and initData must have set isCreate before openAddSceneFg, which writes
     * the title according to the mode; slaveCustomId is reset before any sub-scene id is handed
     * out.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.acticity_add_room_layout);
        initWidget();

        slaveCustomId = -1;

        initData();

        openAddSceneFg();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // A missing extra gives -1, and an id that SceneManage does not know switches the screen
        // to create mode.
        final int sceneID = getIntent().getIntExtra("SCENE", -1);
        masterScene = SceneManage.getInstance().getScene(sceneID);
        if (masterScene == null) {
            this.isCreate = true;
            masterScene = new MasterScene();
            slaveScenes = new ArrayList<SlaveScene>();
            slaveSensorDevices = new ArrayList<SlaveSensorDevice>();
            this.isOpen = true;
            slaveDevices = new ArrayList<SlaveDevice>();
            // A new scene starts with the icon named "goout" and stores that icon's name as its
            // image.
            icon = IconManage.getInstance().getIconByName("goout", masterScene);
            masterScene.setImage(icon.getName());
        } else {
            this.isCreate = false;
            this.icon = masterScene.getIcon();
            this.notify_byte = masterScene.getNoticeType();
            this.isOpen = masterScene.isOpen();
            // Every stored sub-scene gets positionScene reset to 0 before editing starts.
            for (SlaveScene slaveScene : masterScene.getSlaveScenes()) {
                slaveScene.positionScene = 0;
            }

            // The stored list is sorted by slave id in place before cloning, so the working copy
            // and the stored scene share the same order.
            Collections.sort(masterScene.getSlaveScenes(),
                    new Comparator<SlaveScene>() {
                        @Override
                        public int compare(SlaveScene lhs, SlaveScene rhs) {
                            return lhs.getSlaveId() - rhs.getSlaveId() >= 0 ? 1 : -1;
                        }
                    });
            // 使用克隆，编辑时不直接改动主情景中的列表
            slaveScenes = (ArrayList<SlaveScene>) masterScene.getSlaveScenes()
                    .clone();
            slaveDevices = (ArrayList<SlaveDevice>) masterScene.getSlaveDevices().clone();
            slaveSensorDevices = (ArrayList<SlaveSensorDevice>) masterScene.getSlaveSensorDevices().clone();
            // Each device gets copyCtrlInfo and has its enabled flag cleared, so no device starts
            // out marked for removal.
            for (SlaveDevice slaveDevice : slaveDevices) {
                slaveDevice.copyCtrlInfo();
                slaveDevice.setEnabled(false);
            }
            for (SlaveScene slaveScene : slaveScenes) {
                slaveScene.copy();
            }
        }
        // When a NAME extra is given, it overrides the scene name and isEdit is set to false.
        String name=getIntent().getStringExtra("NAME");
        if(name!=null){
            masterScene.setName(name);
            isEdit = false;
        }
    }

    public void setTitle(String title) {
        title_view.setText(title);
    }

    /**
     * Starts saving with the given name: create mode sends the whole master scene, and edit mode
     * either updates the master scene first or goes straight to the sub-scene diff.
     */
    public void doneScene(String name) {
        // 创建或修改主情景
        dialogDismiss();
        // Both counters are reset so that replies from an earlier attempt in this activity do not
        // carry over.
        createSlaveSceneCount = 0;
        updateCount = 0;
        if (isCreate) {
            dialog = createProgressDialog(getString(R.string.create_scene),
                    getString(R.string.creating_scene));
            getMasterScene().setName(name);
            getMasterScene().setOpen(addSceneFg1.switchBtn.isChecked());
            getMasterScene().setIcon(getIcon());
            getMasterScene().setNoticeType(notify_byte);
            getMasterScene().setInitDate(true);
            CmdManage.getInstance().addMasterScene(getMasterScene(),
                    addMastSceneListener);
        } else {
            // When the name, icon, switch state and notice type all match the stored scene, the
            // master update is skipped and only sub-scenes and devices are compared.
            if (masterScene.getName().equals(name)
                    && masterScene.getIcon().equals(getIcon())
                    && masterScene.isOpen() == addSceneFg1.switchBtn.isChecked()
                    && masterScene.getNoticeType() == notify_byte) {
                dialog = createProgressDialog(getString(R.string.modify_scene),
                        getString(R.string.modifying_scene));
                updateSlaveScenes();
            } else {
                dialog = createProgressDialog(getString(R.string.modify_scene),
                        getString(R.string.modifying_scene));
                CmdManage
                        .getInstance()
                        .updateMasterScene(masterScene, name,
                                getIcon().getName(), notify_byte,
                                addSceneFg1.switchBtn.isChecked(),
                                updateMastSceneListener);
            }
        }

    }

    /**
     * Exceptions from dismiss are swallowed so that closing the dialog never interrupts the flow
     * around it.
     */
    private void dialogDismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the working lists with masterScene's stored lists by equals and sends one request
     * per difference, adding one to updateCount for each request. Every reply lowers the count
     * through taskFinsh. masterScene must still hold the lists loaded in initData.
     */
    private void updateSlaveScenes() {
        final ArrayList<SlaveScene> addScenes = new ArrayList<SlaveScene>();
        final ArrayList<SlaveScene> removeScenes = new ArrayList<SlaveScene>();
        final ArrayList<SlaveScene> updateScenes = new ArrayList<SlaveScene>();
        // A scene only in the working list is new, a scene in both lists is sent again only if
        // isUpdate reports a change, and a scene only in the stored list (next loop) is deleted.
        for (SlaveScene slaveScene : slaveScenes) {
            if (!masterScene.getSlaveScenes().contains(slaveScene)) {
                addScenes.add(slaveScene);
            } else {
                if (slaveScene.isUpdate()) {
                    updateScenes.add(slaveScene);
                }
            }
        }
        for (SlaveScene slaveScene : masterScene.getSlaveScenes()) {
            if (!slaveScenes.contains(slaveScene)) {
                removeScenes.add(slaveScene);
            }
        }
        final ArrayList<SlaveDevice> addDevices = new ArrayList<SlaveDevice>();
        final ArrayList<SlaveDevice> removeDevices = new ArrayList<SlaveDevice>();
        // A device with a positive slave id is added when new or when isUpdate reports a change; a
        // stored device with its enabled flag set is removed.
        for (SlaveDevice slaveDevice : getSlaveDevices()) {
            if (!masterScene.getSlaveDevices().contains(slaveDevice)) {
                if (slaveDevice.getSlaveId() > 0) {
                    addDevices.add(slaveDevice);
                }
            } else {
                if (slaveDevice.isUpdate() && slaveDevice.getSlaveId() > 0) {
                    addDevices.add(slaveDevice);
                } else {
                    if (slaveDevice.isEnabled())
                        removeDevices.add(slaveDevice);
                }
            }
        }
        for (SlaveScene addScene : addScenes) {
            // This local flag hides the isCreate field and only decides whether this one sub-scene
            // gets an AddSlaveSceneTask.
            boolean isCreate = false;
            if (addScene.getSlaveId() < 0) {

                // 创建子情景
                switch (addScene.getType()) {
                    case 0:
                        // The inner call fills a list with the common scene's devices, but the
                        // outer call clears that list and refills it, so the test is whether this
                        // sub-scene's own id has any devices.
                        if (getSlaveDevices(addScene.getSlaveId(),
                                getSlaveDevices(getCommonScene().getSlaveId(),
                                        new ArrayList<SlaveDevice>())).size() > 0) {
                            isCreate = true;
                        }
                        break;
                    case 1:
                        isCreate = true;
                        break;
                    case 2:
                        if (getSlaveSensorDevices(addScene.getSlaveId(),
                                addSceneFg1.sensorDevices).size() >= 0) {
                            isCreate = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (isCreate) {
                updateCount++;
                // Passing null makes getSlaveDevices build a fresh list, so each task keeps its
                // own device list.
                AddSlaveSceneTask addSlaveSceneDeviceTask = new AddSlaveSceneTask(
                        masterScene, addScene,
                        getSlaveDevices(addScene.getSlaveId(), null),
                        addSlaveTaskListener);
                // Sensor sub-scenes also carry their sensor devices, taken from the main
                // fragment's list filtered by this slave id.
                if (addScene instanceof SensorScene) {
                    addSlaveSceneDeviceTask
                            .setSlaveSensorDevices(getSlaveSensorDevices(
                                    addScene.getSlaveId(),
                                    addSceneFg1.sensorDevices));
                }
                addSlaveSceneDeviceTask.run();
            }
        }

        // A negative id never reached the device, so it is skipped. A removed sensor scene also
        // unlinks each of its nest devices over HTTP, each counted: two nest links make this scene
        // add 3 to updateCount.
        for (SlaveScene removeScene : removeScenes) {
            if (removeScene.getSlaveId() < 0) {
                Log("error:要删除的设备情景id小于0 ");
                continue;
            }
            updateCount++;
            if (removeScene instanceof SensorScene) {
                ArrayList<SlaveSensorDevice> sds = masterScene
                        .getNestDevice(removeScene.getSlaveId());
                if (sds.size() > 0) {
                    for (SlaveSensorDevice nestDevice : sds) {
                        updateCount++;
                        HttpAgent
                                .getInstance()
                                .removeNestScene(masterScene.getSceneId(),
                                        (SensorScene) removeScene, nestDevice,
                                        deleteNestSceneListener);
                    }
                }
            }
            CmdManage.getInstance().deleteSlaveScene(masterScene.getSceneId(),
                    removeScene.getSlaveId(), delectSceneListener);
        }
        for (SlaveScene updateScene : updateScenes) {
            switch (updateScene.getType()) {
                // Timer sub-scenes are sent again with one counted request.
                case 1:
                    updateCount++;
                    CmdManage.getInstance().updateTimerScene(
                            masterScene.getSceneId(), (TimerScene) updateScene,
                            updateSlaveSceneListener);
                    break;
                case 2:
                    // Nest links stored for this sensor scene that no longer appear in the
                    // fragment's sensor list are unlinked over HTTP, one counted request each.
                    ArrayList<SlaveSensorDevice> removeNestDevices = masterScene
                            .getNestDevice(updateScene.getSlaveId());
                    for (int i = 0; i < removeNestDevices.size(); i++) {
                        SlaveSensorDevice nestSd = removeNestDevices.get(i);
                        if (addSceneFg1.sensorDevices.contains(nestSd)) {
                            removeNestDevices.remove(nestSd);
                            i--;
                        }

                    }

                    if (removeNestDevices.size() > 0) {
                        for (SlaveSensorDevice nestDevice : removeNestDevices) {
                            updateCount++;
                            HttpAgent
                                    .getInstance()
                                    .removeNestScene(masterScene.getSceneId(),
                                            (SensorScene) updateScene,
                                            nestDevice, deleteNestSceneListener);
                        }
                    }


                    // Every type 0x47 device is moved out of the fragment's sensorDevices and
                    // linked over HTTP instead. For example, [A (0x47), B] becomes addNestDevices
                    // [A] while updateSceneSensor receives [B]; stepping i back rechecks the
                    // shifted slot.
                    ArrayList<SlaveSensorDevice> addNestDevices = new ArrayList<SlaveSensorDevice>();

                    for (int i = 0; i < addSceneFg1.sensorDevices.size(); i++) {
                        SlaveSensorDevice nestSd = addSceneFg1.sensorDevices.get(i);
                        if (nestSd.getType() == 0x47) {
                            addSceneFg1.sensorDevices.remove(nestSd);
                            addNestDevices.add(nestSd);
                            i--;
                        }
                    }

                    if (addNestDevices.size() > 0) {
                        for (SlaveSensorDevice slaveSensorDevice : addNestDevices) {
                            updateCount++;
                            HttpAgent
                                    .getInstance()
                                    .addNestScene(masterScene.getSceneId(),
                                            (SensorScene) updateScene, slaveSensorDevice,
                                            addNestSceneListener);
                        }
                    }


                    // Each updated sensor scene always sends one updateSceneSensor, even when only
                    // nest links changed.
                    updateCount++;
                    CmdManage
                            .getInstance()
                            .updateSceneSensor(masterScene.getSceneId(),
                                    (SensorScene) updateScene,
                                    addSceneFg1.sensorDevices,
                                    updateSlaveSceneListener);
                    break;
                default:
                    break;
            }
        }

        // All added devices go in a single task, counted once; removed devices below are batched
        // the same way.
        if (addDevices.size() > 0) {
            updateCount++;
            AddSlaveDeviceTask addSlaveDeviceTask = new AddSlaveDeviceTask(
                    masterScene.getSceneId(), addDevices, addSlaveDeviceListenre);
            addSlaveDeviceTask.run();
        }
        if (removeDevices.size() > 0) {
            updateCount++;
            RemoveSlaveDeviceTask removeSlaveDeviceTask = new RemoveSlaveDeviceTask(
                    masterScene.getSceneId(), removeDevices, removeSlaveDevice);
            removeSlaveDeviceTask.run();
        }

        // When nothing was sent, no reply will arrive to close the screen, so it closes here.
        if (updateCount == 0) {
            dialogDismiss();
            finish();
        }
    }

    /**
     * Called once per reply in edit mode. When the count reaches zero or below, it re-reads the
     * sub-scenes with GetSlaveSceneTask and finishes; for example, three requests count 3, 2, 1, 0
     * and the third reply triggers the refresh. Because the test is <= 0, any further reply
     * repeats the refresh.
     */
    private void taskFinsh() {
        updateCount--;
        if (updateCount <= 0) {
            GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(
                    masterScene, getSlaveScenelistener);
            getSlaveSceneTask.run();
            finish();
        }
        Log("updateCount:" + updateCount);
    }

    /**
     * Replaces any open dialog with a delete-progress dialog and deletes the whole master scene;
     * removeSceneListener decides whether the screen closes.
     */
    public void deleteScene() {
        dialogDismiss();
        dialog = createProgressDialog(getString(R.string.delete_scene),
                getString(R.string.deleting_scene));
        DeleteMasterSceneTask deleteMasterSceneTask = new DeleteMasterSceneTask(
                masterScene, removeSceneListener);
        deleteMasterSceneTask.run();
    }


    public SlaveScene getCommonScene() {
        return commonScene;
    }

    public void setCommonScene(SlaveScene commonScene) {
        this.commonScene = commonScene;
    }

    /**
     * The back arrow and the done label are the only title-bar views wired to onClick.
     */
    private void initWidget() {
        back_view = (ImageView) findViewById(R.id.title_back);
        title_view = (TextView) findViewById(R.id.title_text);
        done_view = (TextView) findViewById(R.id.title_done);
        back_view.setOnClickListener(this);
        done_view.setOnClickListener(this);
    }

    private SceneSelectTimerFg sceneSelectTimerFg;

    /**
     * Shows the timer picker for the given sub-scene. The done label is set twice, and the second
     * text is the one displayed.
     */
    public void openSeleTimerFg(SlaveScene slaveScene, boolean isCreate) {
        if (sceneSelectTimerFg == null) {
            sceneSelectTimerFg = new SceneSelectTimerFg();
        }
        title_view.setText(R.string.select_time);
        done_view.setVisibility(View.VISIBLE);
        done_view.setText(R.string.complete);
        done_view.setText(R.string.my_homepage_ok);
        sceneSelectTimerFg.setSlaveScene(slaveScene, isCreate, this);
        replaceViewFragment(sceneSelectTimerFg, "sceneSelectTimerFg");
    }

    /**
     * Returns to the main editing fragment, titled by mode. updateUi is called on the reused
     * fragment before it is shown again, so it reflects edits made on the other screens.
     */
    public void openAddSceneFg() {
        if (isCreate) {
            title_view.setText(R.string.create_scene);
        } else {

            title_view.setText(R.string.edt_scene);

        }
        back_view.setImageResource(R.drawable.back);
        done_view.setVisibility(View.VISIBLE);
        done_view.setText(R.string.finish);
        if (addSceneFg1 == null)
            addSceneFg1 = new AddSceneFragmentNew();
        addSceneFg1.updateUi();
        replaceViewFragment(addSceneFg1, "addSceneFg");
    }

    private SelectSubSceneType selectSubSceneType = null;

    /**
     * The sub-scene type picker has no confirm step, so the done label is hidden.
     */
    public void openSceneTypeFg(int position) {
        if (selectSubSceneType == null) {
            selectSubSceneType = new SelectSubSceneType();
        }
        selectSubSceneType.setPosition(position);
        done_view.setVisibility(View.INVISIBLE);
        replaceViewFragment(selectSubSceneType, "selectSubSceneType");
    }

    private SceneEditDeviceActionFg editDeviceActionFg;
    private SceneNotifyActionFragment sceneActionFg;
    private RoomDevice2ScenseFragment2 roomDviceFg;

    /**
     * The device list is passed to the fragment only when a scene is given; back() calls this with
     * nulls to reshow the reused fragment without changing its contents.
     */
    public void openEditDeviceActionFg(SlaveScene slaveScene,
                                       ArrayList<SlaveDevice> slaveDevices) {
        title_view.setText(R.string.edt_scene_action);
        done_view.setVisibility(View.GONE);
        back_view.setImageResource(R.drawable.back);
        if (editDeviceActionFg == null) {
            editDeviceActionFg = new SceneEditDeviceActionFg();
        }
        replaceViewFragment(editDeviceActionFg, "editDeviceActionFg");
        if (slaveScene != null)
            editDeviceActionFg.setSlaveDevices(slaveScene, false, slaveDevices);

    }

    /**
     * The room device list is updated before it is shown; back() calls this overload with nulls
     * after a device fragment that was opened for creation.
     */
    public void openRoomDevice2ScenseFg(SlaveScene slaveScene,
                                        SlaveDevice slaveDevice, Boolean isFromDeviceFg) {
        title_view.setText(R.string.edt_scene_action);
        done_view.setVisibility(View.VISIBLE);
        back_view.setImageResource(R.drawable.back);
        if (roomDviceFg == null) {
            roomDviceFg = new RoomDevice2ScenseFragment2();
        }
        roomDviceFg.updateUI(slaveScene, slaveDevice);
        replaceViewFragment(roomDviceFg, "roomDviceFg");
    }

    /**
     * Here the fragment is shown first and then told which device was deleted, the reverse order
     * of the other overloads.
     */
    public void openRoomDevice2ScenseFgDelet(SlaveScene slaveScene,
                                             SlaveDevice slaveDevice) {
        title_view.setText(R.string.edt_scene_action);
        done_view.setVisibility(View.VISIBLE);
        back_view.setImageResource(R.drawable.back);
        if (roomDviceFg == null) {
            roomDviceFg = new RoomDevice2ScenseFragment2();
        }
        replaceViewFragment(roomDviceFg, "roomDviceFg");
        roomDviceFg.deletUpdateUI(slaveScene, slaveDevice);
    }

    /**
     * Passes both the selectable devices and those already added, but only when a scene is given;
     * the log line needs slaveDevices to be non-null.
     */
    public void openRoomDevice2ScenseFg(SlaveScene slaveScene,
                                        ArrayList<SlaveDevice> slaveDevices,
                                        ArrayList<SlaveDevice> alreadyAddedDevices) {
        title_view.setText(R.string.edt_scene_action);
        done_view.setVisibility(View.VISIBLE);
        back_view.setImageResource(R.drawable.back);
        if (roomDviceFg == null) {
            roomDviceFg = new RoomDevice2ScenseFragment2();
        }
        Log.e("=======", "openRoomDevice2ScenseFg: " + slaveDevices.size());
        if (slaveScene != null)
            roomDviceFg.setSlaveDevices(slaveScene, slaveDevices,
                    alreadyAddedDevices);
        replaceViewFragment(roomDviceFg, "roomDviceFg");
    }

    /**
     * With no scene, a new SensorScene is made with a fresh negative id and an empty device list;
     * a null list alone is replaced by an empty one.
     */
    public void openEditSensorDeviceActionFg(SlaveScene slaveScene,
                                             ArrayList<SlaveSensorDevice> slaveDevices) {
        if (slaveScene == null) {
            slaveScene = new SensorScene(getAddSlaveCustomid());
            slaveDevices = new ArrayList<SlaveSensorDevice>();
        }
        if (slaveDevices == null) {
            slaveDevices = new ArrayList<SlaveSensorDevice>();
        }
        title_view.setText(R.string.edt_scene_action);
        done_view.setVisibility(View.VISIBLE);
        back_view.setImageResource(R.drawable.back);
        if (editDeviceActionFg == null) {
            editDeviceActionFg = new SceneEditDeviceActionFg();
        }
        if (slaveScene != null)
            editDeviceActionFg.setSlaveSensorDevices((SensorScene) slaveScene,
                    slaveDevices);
        replaceViewFragment(editDeviceActionFg, "editDeviceActionFg");
    }

    /**
     * Opens the notification settings, whose choice lands in notify_byte.
     */
    public void openEditNotify() {
        done_view.setVisibility(View.GONE);
        title_view.setText(R.string.edt_alarm);
        back_view.setImageResource(R.drawable.back);
        if (sceneActionFg == null) {
            sceneActionFg = new SceneNotifyActionFragment();
        }
        replaceViewFragment(sceneActionFg, "sceneActionFg");
    }

    IconFragment iconFg;

    /**
     * The icon picker is created once for scene icons; the chosen icon comes back through setIcon.
     */
    public void showSelectIcon() {
        if (iconFg == null)
            iconFg = new IconFragment(IconManage.SCENE_ICON);
        done_view.setVisibility(View.GONE);
        replaceViewFragment(iconFg, "iconFg");
        title_view.setText(R.string.select_icon);
    }

    /**
     * Maps the fragment now shown to the screen it returns to; from the main fragment, back closes
     * the activity without saving.
     */
    @Override
    protected void back() {
        if (currentViewFr instanceof AddSceneFragment
                || (currentViewFr instanceof AddSceneFragmentNew)) {
            finish();
        } else if (currentViewFr instanceof SceneEditDeviceActionFg) {
            openAddSceneFg();
        } else if (currentViewFr instanceof SceneNotifyActionFragment) {
            openAddSceneFg();
        } else if (currentViewFr instanceof RoomDevice2ScenseFragment2) {
            openAddSceneFg();
        } else if (currentViewFr instanceof BaseSceneDeviceFg) {
            // The device fragment's receiver is unregistered on leaving; unregisterReceiver throws
            // when it was not registered, and that exception is only printed.
            try {
                unregisterReceiver(((BaseSceneDeviceFg) currentViewFr).receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A device fragment opened for a new entry returns to the room device list; one opened
            // to edit an existing entry returns to the main fragment.
            if (((BaseSceneDeviceFg) currentViewFr).isCreated()) {
                openRoomDevice2ScenseFg(null, null, false);
            } else {
                openAddSceneFg();
            }
        } else if (currentViewFr instanceof SceneSelectTimerFg) {
            openAddSceneFg();
        } else if (currentViewFr instanceof BaseSceneSensorFg) {

            // 如果是nest就调用back键处理
            if (currentViewFr instanceof NestSceneFg) {
                // The nest fragment handles back itself first, and when its back() returns true
                // the activity does nothing more.
                if (((BaseFragment) currentViewFr).back()) {
                    return;
                }
            }

            if (((BaseSceneSensorFg) currentViewFr).isCreated()) {
                openEditDeviceActionFg(null, null);
            } else {
                openAddSceneFg();
            }
        } else if (currentViewFr instanceof IconFragment) {
            openAddSceneFg();
        } else if (currentViewFr instanceof SelectSubSceneType) {
            openAddSceneFg();
        }
    }

    /**
     * Chooses the action fragment by device type and hands it the sub-scene and device. Types with
     * no fragment show an unsupported-device toast, except type 99, which is ignored silently.
     */
    public void openSceneDeviceFg(SlaveScene slaveScene,
                                  SlaveDevice slaveDevice, Device device, boolean isCreate) {
        BaseSceneDeviceFg deviceFg = null;
        // When no Device is passed, it is looked up by the slave device's address, so at least one
        // of device and slaveDevice must be non-null.
        if (device == null)
            device = DeviceManage.getInstance().getDevice(slaveDevice.getIp());
        title_view.setText(device.getName());
        switch (device.getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                deviceFg = openSmartLight();
                break;
            case 10:
                deviceFg = openSocket();
                break;
            case 11:
                deviceFg = openMagicBox();
                break;
            case 12:
                deviceFg = openMagicMinBox();
                break;
            case 13:
                deviceFg = openMagicOnoffBox();
                break;
            case 40:
                deviceFg = openCurmain();
                break;
            default:
                break;
        }
        if (deviceFg != null) {
            // A new action device is built from the Device's address, type and current control
            // info, tagged with the sub-scene's slave id.
            if (slaveDevice == null) {
                slaveDevice = new SlaveDevice(slaveScene.getSlaveId(),
                        device.getIp());
                slaveDevice.setIp(device.getIp());
                slaveDevice.setType(device.getType());
                slaveDevice.setSlaveId(slaveScene.getSlaveId());
                slaveDevice.setCtrlInfo(device.getDeviceCtrl());
            }
            done_view.setVisibility(View.VISIBLE);
            done_view.setText(R.string.complete);
            deviceFg.setDeviceInfo(slaveScene, slaveDevice, isCreate, this);
            // The fragment's class name is its tag, so each device fragment type occupies one
            // slot.
            replaceViewFragment(deviceFg, deviceFg.getClass().getName());
        } else {
            if (device.getType() != 99) {
                XlinkUtils.shortTips(getString(R.string.no_support_device));
            }
        }

    }

    /**
     * Chooses the trigger fragment for a sensor device by type and hands it the sensor scene and
     * device; unmatched types are handled as in openSceneDeviceFg.
     */
    public void openSceneDeviceSensorFg(SensorScene slaveScene,
                                        SlaveSensorDevice slaveDevice, Device device, boolean isCreate) {
        BaseSceneSensorFg sceneDeviceFg = null;
        if (device == null)
            device = DeviceManage.getInstance().getDevice(slaveDevice.getIp());

        title_view.setText(device.getName());
        switch (device.getType()) {
            case 51:
                sceneDeviceFg = openRaySceneSensorFg();
                break;
            case 52:
                sceneDeviceFg = openPIR(isCreate);
                break;
            case 54:
            case 55:
            case 59:
                sceneDeviceFg = openHumidity();
                break;
            case 56:
                // Types 56, 61 and 103 share one door fragment, which is switched by setNewDoor;
                // only 103 also passes isCreate.
                if (doorContactSceneFg == null) {
                    doorContactSceneFg = new DoorContactSceneFragment();
                }
                doorContactSceneFg.setNewDoor(false);
                sceneDeviceFg = doorContactSceneFg;
                break;
            case 58:// pm2.5
                sceneDeviceFg = openPm25Fg();
                break;
            case 60:
                sceneDeviceFg = openPirLight();
                break;

            case 61:
                if (doorContactSceneFg == null) {
                    doorContactSceneFg = new DoorContactSceneFragment();
                }
                doorContactSceneFg.setNewDoor(true);
                sceneDeviceFg = doorContactSceneFg;
                break;
            case 0x47:
                sceneDeviceFg = openNestSceneSensorFg();
                break;
            case 72:
                sceneDeviceFg = openWaterLeak(isCreate);
                break;
            case 100:
                if (smokeSensorsceneFrament == null) {
                    smokeSensorsceneFrament = new InSmokeSensorFg();
                }
                smokeSensorsceneFrament.setIsCreate(isCreate);
                sceneDeviceFg = smokeSensorsceneFrament;
                break;
            case 102:
                sceneDeviceFg = openPIR(isCreate);
                break;
            case 103:
                if (doorContactSceneFg == null) {
                    doorContactSceneFg = new DoorContactSceneFragment();
                }
                doorContactSceneFg.setNewDoor(true);
                doorContactSceneFg.setIsCreate(isCreate);
                sceneDeviceFg = doorContactSceneFg;
                break;
            default:
                break;
        }
        if (sceneDeviceFg != null) {
            done_view.setVisibility(View.VISIBLE);
            SlaveSensorDevice dev = null;
            // With no existing sensor device, a new one is built from the Device's address and
            // type under the scene's slave id.
            if (slaveDevice == null) {
                dev = new SlaveSensorDevice(device.getIp(), device.getType(),
                        slaveScene.getSlaveId());
            } else {
                dev = slaveDevice;
            }
            sceneDeviceFg.setDeviceInfo(slaveScene, dev, isCreate);
            replaceViewFragment(sceneDeviceFg, sceneDeviceFg.getClass()
                    .getName());
        } else {
            if (device.getType() != 99) {
                XlinkUtils.shortTips(getString(R.string.no_support_device));
            }
        }

    }

    /**
     * Smoke sensor fragment, created on first use in openSceneDeviceSensorFg.
     */
    private InSmokeSensorFg smokeSensorsceneFrament;

    private BaseSceneSensorFg openNestSceneSensorFg() {
        if (nestSceneFg == null) {
            nestSceneFg = new NestSceneFg();
        }
        return nestSceneFg;
    }

    private BaseSceneSensorFg openPirLight() {
        if (pirLightFragment == null) {
            pirLightFragment = new ScenePirLightFragment();
        }
        return pirLightFragment;
    }

    private BaseSceneSensorFg openRaySceneSensorFg() {
        if (raySceneSensorFg == null) {
            raySceneSensorFg = new RaySceneSensorFg();
        }
        return raySceneSensorFg;
    }

    private BaseSceneSensorFg openPm25Fg() {
        if (scenePm25Fg == null) {
            scenePm25Fg = new ScenePm25Fg();
        }
        return scenePm25Fg;
    }

    /**
     * Types 52 and 102 share this fragment, and isCreate is set on every call because the instance
     * is reused.
     */
    private BaseSceneSensorFg openPIR(Boolean isCreate) {
        if (infraredSensorFg == null) {
            infraredSensorFg = new InfraredSensorFg();
        }
        infraredSensorFg.setIsCreate(isCreate);
        return infraredSensorFg;
    }

    /**
     * A reused humidity fragment is asked to refresh its device UI; a new one is returned as is.
     */
    private BaseSceneSensorFg openHumidity() {
        if (humitureDeviceFg == null) {
            humitureDeviceFg = new HumitureDeviceFragment();
        } else {
            humitureDeviceFg.setDevieUi();
        }
        return humitureDeviceFg;
    }

    private BaseSceneDeviceFg openSocket() {
        if (sceneSocketFg == null) {
            sceneSocketFg = new SceneSocketFg();
        }
        return sceneSocketFg;
    }

    private BaseSceneDeviceFg openMagicBox() {
        if (magicBoxFragment == null) {
            magicBoxFragment = new SceneMagicBoxFragment();
        }
        return magicBoxFragment;
    }

    private BaseSceneDeviceFg openMagicMinBox() {
        if (magicBoxMinFragment == null) {
            magicBoxMinFragment = new SceneMagicBoxMinFragment();
        }
        return magicBoxMinFragment;
    }

    private BaseSceneDeviceFg openMagicOnoffBox() {
        if (magicBoxOnoffFragment == null) {
            magicBoxOnoffFragment = new SceneMagicBoxOnoffFragment();
        }
        return magicBoxOnoffFragment;
    }

    private SceneSirenFragment sirenFragment;

    private BaseSceneDeviceFg openSiren() {
        if (sirenFragment == null) {
            sirenFragment = new SceneSirenFragment();
        }
        return sirenFragment;
    }

    private BaseSceneDeviceFg openCurmain() {
        if (sceneCurmainFragment == null) {
            sceneCurmainFragment = new SceneCurmainFragment();
        }
        return sceneCurmainFragment;
    }

    private BaseSceneDeviceFg openSmartLight() {
        if (sceneSmartLightFgNew == null) {
            sceneSmartLightFgNew = new NewSceneSmartLightFg();
        }
        return sceneSmartLightFgNew;
    }

    /**
     * The create flag is set on every call because the instance is reused.
     */
    private BaseSceneSensorFg openWaterLeak(boolean isCreate) {
        if (senceWaterLeakFragment == null) {
            senceWaterLeakFragment = new SenceWaterLeakFragment();
        }
        senceWaterLeakFragment.setIsCreate(isCreate);
        return senceWaterLeakFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                back();
                break;
            case R.id.title_done:
                // Done is delegated to the fragment now shown; if it is not a BaseFragment the
                // cast throws and the click is silently ignored.
                try {
                    ((BaseFragment) currentViewFr).doneClick(v);
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }

    }

    /**
     * The progress dialog is dismissed when the activity is destroyed, even if a request is still
     * pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogDismiss();
    }
}
