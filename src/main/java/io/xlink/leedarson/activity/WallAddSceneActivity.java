/*
 * Edits one scene slot of a wall controller. initData looks up the wall device from the intent
 * extras, takes the slot's scene and makes its own copy of the slot's slave device list.
 * openMainFg, openActionList and openSceneDeviceFg then swap the main page, the action list and a
 * per-type device editor into a single container, and back() walks back through them in that
 * order. done() compares the edited state with the wall device and sends up to three requests.
 * updateCount counts requests still waiting for a reply, and the activity closes once every
 * listener has called taskFinsh.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.bean.WallSlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.scene.BaseSceneDeviceFg;
import io.xlink.leedarson.fragment.scene.NewSceneSmartLightFg;
import io.xlink.leedarson.fragment.scene.SceneCurmainFragment;
import io.xlink.leedarson.fragment.scene.SceneEditDeviceActionFg;
import io.xlink.leedarson.fragment.scene.SceneSmartLightFg;
import io.xlink.leedarson.fragment.scene.SceneSocketFg;
import io.xlink.leedarson.fragment.wall.AddWallSceneFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.task.AddSlaveDeviceTask;
import io.xlink.leedarson.task.RemoveSlaveDeviceTask;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * 墙控添加情景的Activity主
 * 
 *
 */
public class WallAddSceneActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Title bar controls. The title text is rewritten each time the visible page changes.
     */
    private ImageView back_view;
    private TextView title_view;
    private View done_view;

    /**
     * Page fragments are created on first use and reused on later visits. dialog is the progress
     * dialog shown while done() is waiting for replies.
     */
    private AddWallSceneFragment wallSceneFg;
    private SceneEditDeviceActionFg deviceActionList;
    private Dialog dialog;
    /**
     * Number of requests from done() still waiting for a reply. done() adds one per request it
     * sends and taskFinsh subtracts one per reply.
     */
    int updateCount;
    private WallDevice wallDevice;

    /**
     * Scene of the slot being edited, taken from the wall device in initData.
     */
    public WallSlaveScene slaveScene;

    /**
     * Working copy of the slot's slave devices. done() compares it against the wall device's own
     * list to decide what to add or remove.
     */
    public ArrayList<SlaveDevice> slaveDevices;

    /**
     * Enabled flag being edited. It starts at the scene's stored value, and done() sends an update
     * only when the two differ.
     */
    public boolean isEnable;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.acticity_add_room_layout);
        // Widgets must exist before openMainFg sets title_view. Data must be loaded before the
        // main fragment is shown.
        initWidget();
        initData();
        openMainFg();
    }

    private void initWidget() {
        back_view = (ImageView) findViewById(R.id.title_back);
        title_view = (TextView) findViewById(R.id.title_text);
        done_view = findViewById(R.id.title_done);
        back_view.setOnClickListener(this);
        done_view.setOnClickListener(this);
    }

    private void initData() {
        // Finds the device by the serialized "device-ip" extra. The cast assumes the device
        // registered under that IP is a WallDevice.
        ByteArray ip = (ByteArray) this.getIntent().getSerializableExtra("device-ip");
        wallDevice = (WallDevice) DeviceManage.getInstance().getDevice(ip);
        // Falls back to -1 when the intent carries no "slaveid".
        int slaveId = this.getIntent().getIntExtra("slaveid", -1);
        slaveScene = wallDevice.getSlaveScene(slaveId);
        // ArrayList.clone is a shallow copy. Adding or removing entries here leaves the wall
        // device's list alone, but both lists share the same SlaveDevice objects.
        slaveDevices = (ArrayList<SlaveDevice>) wallDevice.getSlaveDevices(slaveId, slaveDevices).clone();
        isEnable = slaveScene.isEnable();
    }

    public void openMainFg() {
        title_view.setText(R.string.config_wall_ctrl);
        if (wallSceneFg == null) {
            wallSceneFg = new AddWallSceneFragment();
        }
        // Refreshes the fragment before it is shown again, so a reused instance reflects the
        // current scene.
        wallSceneFg.updateUi();
        replaceViewFragment(wallSceneFg, wallSceneFg.getClass().getName());
    }

    public void openActionList() {
        if (deviceActionList == null) {
            deviceActionList = new SceneEditDeviceActionFg();
        }
        // Hands the action list the scene, a false flag and the filtered device list.
        deviceActionList.setSlaveDevices(this.slaveScene, false, getEnabledSlaveDevices());
        replaceViewFragment(deviceActionList, deviceActionList.getClass().getName());
    }

    /**
     * Reused buffer returned by getEnabledSlaveDevices.
     */
    ArrayList<SlaveDevice> sDevs;

    /**
     * Collects the entries of slaveDevices whose isEnabled() returns false. The same list is
     * cleared and refilled on every call, so a list returned earlier changes when this is called
     * again.
     */
    public ArrayList<SlaveDevice> getEnabledSlaveDevices() {
        if (sDevs == null) {
            sDevs = new ArrayList<SlaveDevice>();
        }
        sDevs.clear();
        for (SlaveDevice slaveDevice : slaveDevices) {
            if (!slaveDevice.isEnabled()) {
                sDevs.add(slaveDevice);
            }
        }
        return sDevs;
    }

    public void done(String name) {
        // The dialog is shown before any request starts. It is closed either below, when nothing
        // needs sending, or in taskFinsh.
        dialog = createProgressDialog(getString(R.string.update_wall_ctrl), getString(R.string.updating_wall_ctrl));
        dialog.show();
        // name must be non-null. The scene update is sent only when the name or the enabled flag
        // has changed.
        if (!name.equals(slaveScene.getName()) || slaveScene.isEnable() != isEnable) {
            updateCount++;
            CmdManage.getInstance().updateWallSlaveSceneInfo(
                    wallDevice, slaveScene, name,
                    isEnable,
                    updateWallSlaveListenre);
        }
        ArrayList<SlaveDevice> addDevices = new ArrayList<SlaveDevice>();
        ArrayList<SlaveDevice> removeDevices = new ArrayList<SlaveDevice>();
        // Sorts each working entry. An entry missing from the wall's list goes to add, but only if
        // its slaveId is above 0. An entry already in the list goes to add if it is marked updated
        // and has a positive slaveId, otherwise to remove if isEnabled() is true. Entries matching
        // none of these are left untouched.
        for (SlaveDevice slaveDevice : slaveDevices) {
            if (!wallDevice.getSlaveDevices().contains(slaveDevice)) {
                if (slaveDevice.getSlaveId() > 0) {
                    addDevices.add(slaveDevice);
                }
            } else if (slaveDevice.isUpdate() && slaveDevice.getSlaveId() > 0) {
                addDevices.add(slaveDevice);
            } else if (slaveDevice.isEnabled()) {
                removeDevices.add(slaveDevice);
            }
        }

        // Each non-empty batch counts as one pending request, however many devices it holds.
        if (addDevices.size() > 0) {
            updateCount++;
            AddSlaveDeviceTask addSlaveDeviceTask = new AddSlaveDeviceTask(
                    wallDevice.getWallId(), addDevices,
                    addSlaveDeviceListenre);
            addSlaveDeviceTask.run();
        }
        if (removeDevices.size() > 0) {
            updateCount++;
            RemoveSlaveDeviceTask removeSlaveDeviceTask = new RemoveSlaveDeviceTask(
                    wallDevice.getWallId(), removeDevices,
                    removeSlaveDeviceListener);
            removeSlaveDeviceTask.run();
        }
        // Nothing changed, so close at once instead of waiting for replies that will never arrive.
        if (updateCount == 0) {
            dialog.dismiss();
            this.finish();
        }

    }

    /**
     * All three listeners ignore the received packet. Any reply counts as one finished request.
     */
    private LeedarsonPacketListener updateWallSlaveListenre = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            taskFinsh();
        }
    };

    private LeedarsonPacketListener addSlaveDeviceListenre = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            taskFinsh();
        }
    };
    private LeedarsonPacketListener removeSlaveDeviceListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            taskFinsh();
        }
    };

    /**
     * Counts down one reply. At zero or below, it closes the dialog and the activity and shows the
     * "updated" tip.
     */
    private void taskFinsh() {
        updateCount--;
        if (updateCount <= 0) {
            dialog.dismiss();
            this.finish();
            XlinkUtils.shortTips(getString(R.string.updated_wall_ctrl));
        }
        Log("updateCount:" + updateCount);
    }

    /**
     * One editor per supported device kind, created on first use.
     */
    private SceneSocketFg sceneSocketFg;
    SceneCurmainFragment sceneCurmainFragment;
    private NewSceneSmartLightFg newSceneSmartLightFg;

    private SceneSmartLightFg sceneSmartLightFg;

    /**
     * Opens the action editor for one device in the scene. If device is null, it is looked up by
     * the slave device's IP. Types 1 to 6 open the light editor, 10 the socket editor and 40 the
     * curtain editor. Any other type shows a "not supported" tip. The device name is written to
     * the title first, so it stays only in the unsupported case, because each open helper then
     * overwrites the title with its own text.
     */
    public void openSceneDeviceFg(SlaveScene slaveScene, SlaveDevice slaveDevice, Device device,
            boolean isCreate) {
        BaseSceneDeviceFg deviceFg = null;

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
            case 40:
                deviceFg = openCurmain();
                break;
            default:
                break;
        }
        if (deviceFg != null) {
            // With no existing entry, a new SlaveDevice is built from the device's IP, type and
            // current control state under the scene's slave id.
            if (slaveDevice == null) {
                slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
                slaveDevice.setIp(device.getIp());
                slaveDevice.setType(device.getType());
                slaveDevice.setSlaveId(slaveScene.getSlaveId());
                slaveDevice.setCtrlInfo(device.getDeviceCtrl());
            }
            done_view.setVisibility(View.VISIBLE);
            deviceFg.setDeviceInfo(slaveScene, slaveDevice, isCreate, this);
            // All editors share one tag, so they replace one another in the container.
            replaceViewFragment(deviceFg, "baseSceneDeviceFg");
        } else {
            XlinkUtils.shortTips(getString(R.string.no_support_device));
        }
    }

    private BaseSceneDeviceFg openSocket() {
        if (sceneSocketFg == null) {
            sceneSocketFg = new SceneSocketFg();
        }
        title_view.setText(R.string.smart_socket);
        return sceneSocketFg;
    }

    private BaseSceneDeviceFg openCurmain() {
        if (sceneCurmainFragment == null) {
            sceneCurmainFragment = new SceneCurmainFragment();
        }
        title_view.setText(R.string.smart_curmain);
        return sceneCurmainFragment;
    }

    private BaseSceneDeviceFg openSmartLight() {
        if (newSceneSmartLightFg == null) {
            newSceneSmartLightFg = new NewSceneSmartLightFg();
        }
        title_view.setText(R.string.smart_light_device);
        return newSceneSmartLightFg;
    }

    /**
     * Device editor → action list when the editor reports isCreated, otherwise → main page. Action
     * list → main page. Main page → the base class's back().
     */
    @Override
    protected void back() {

        if (currentViewFr instanceof AddWallSceneFragment) {
            super.back();
        } else if (currentViewFr instanceof SceneEditDeviceActionFg) {
            openMainFg();
        } else if (currentViewFr instanceof BaseSceneDeviceFg) {
            if (((BaseSceneDeviceFg) currentViewFr).isCreated()) {
                openActionList();
            } else {
                openMainFg();
            }
            // Tries to unregister the receiver field of currentViewFr. Any exception is ignored,
            // such as the IllegalArgumentException that unregisterReceiver throws for a receiver
            // that is not registered.
            try {
                unregisterReceiver(((BaseSceneDeviceFg) currentViewFr).receiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                back();
                break;
            // The done button is handled by whichever fragment is showing. The cast assumes it is
            // a BaseFragment.
            case R.id.title_done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
            default:
                break;
        }
    }
}
