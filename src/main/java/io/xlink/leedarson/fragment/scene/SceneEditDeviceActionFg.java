/*
 * Lists, in three ListViews, the devices that can still be added to a scene as actions, and hands
 * a tapped device to the host activity to configure. In normal mode the lists hold the result of
 * getLightDevice, the type 2 and type 150 devices together, and the type 6 devices. In sensor
 * mode, set by setSlaveSensorDevices, they hold the result of getSensorDevice and the type 5
 * devices, and the third list is hidden. Either setter may run before the view exists. In that
 * case it only builds the data lists and stores its arguments, and findView calls the matching
 * setter again once the ListViews are bound, which creates the adapters.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.adapter.ActionDeviceListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class SceneEditDeviceActionFg extends BaseFragment {


    private ListView light_list_view;
    private ListView socket_list_view;
    private ListView curmain_list_view;

    /**
     * Holds the devices already in the scene; each one is removed from the candidate lists.
     */
    private ArrayList<SlaveDevice> slaveDevices;
    private ArrayList<Device> light_devices;
    private ArrayList<Device> socket_devices;
    private ArrayList<Device> curmain_devices;
    private ActionDeviceListAdapter light_list_adapter;
    private ActionDeviceListAdapter socket_list_adapter;
    private ActionDeviceListAdapter curmain_list_adapter;
    private SlaveScene slaveScene;
    /**
     * The sensor-mode counterpart of slaveDevices, filled by setSlaveSensorDevices.
     */
    ArrayList<SlaveSensorDevice> slaveSensorDevice;
    /**
     * Chooses both which setter findView runs again and which host method a tap calls.
     */
    private boolean iSsensor;
    public ArrayList<SlaveDevice> alreadyAddedDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_scene_edit_device_action_layout, container, false);
    }

    /**
     * Casts without a check, so the host must be an AddSceneActivity; listViewClink checks the
     * type before calling this.
     */
    private AddSceneActivity getAct() {
        return ((AddSceneActivity) getActivity());
    }

    @Override
    protected void findView(View view) {
        light_list_view = (ListView) view.findViewById(R.id.light_list_view);
        socket_list_view = (ListView) view.findViewById(R.id.socket_list_view);
        curmain_list_view = (ListView) view.findViewById(R.id.curmain_list_view);

        // Runs the setter again with the values stored by an earlier call, now that the ListViews
        // exist. slaveScene and the device list must already be set by then.
        if (iSsensor) {
            setSlaveSensorDevices((SensorScene) slaveScene, slaveSensorDevice);
        } else {
            setSlaveDevices(slaveScene, iSsensor, slaveDevices);
        }

        socket_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the field list, which the setters keep in step with the
                // adapter through setData.
                listViewClink(socket_devices.get(position));
            }
        });
        light_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewClink(light_devices.get(position));
            }
        });
        curmain_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listViewClink(curmain_devices.get(position));
            }
        });
    }

    /**
     * Opens the device's configuration screen in the host, passing the scene, null, the device and
     * true. Inside AddSceneActivity, sensor mode calls openSceneDeviceSensorFg with the scene cast
     * to SensorScene. Any other host is cast to WallAddSceneActivity and always gets the plain
     * openSceneDeviceFg.
     */
    private void listViewClink(Device device) {

        if (getActivity() instanceof AddSceneActivity) {
            if (iSsensor) {
                getAct().openSceneDeviceSensorFg((SensorScene) slaveScene, null, device, true);

            } else {
                getAct().openSceneDeviceFg(slaveScene, null, device, true);

            }
        } else {
            ((WallAddSceneActivity) getActivity()).openSceneDeviceFg(slaveScene, null, device, true);

        }
    }

    @Override
    protected void initData() {


    }

    /**
     * Stores the scene and its current devices, rebuilds the three candidate lists from
     * DeviceManage and removes the devices already in the scene. The adapters are touched only
     * once findView has bound the views.
     */
    public void setSlaveDevices(SlaveScene slaveScene, boolean iSsensor, ArrayList<SlaveDevice> slaveDevices) {
        this.iSsensor = iSsensor;
        this.slaveDevices = slaveDevices;
        this.slaveScene = slaveScene;
        this.alreadyAddedDevices = alreadyAddedDevices;
        // Each previous list is passed to DeviceManage with the request. The type 2 result then
        // gets the type 150 devices appended, so the second list holds both types.
        light_devices = DeviceManage.getInstance().getLightDevice(light_devices);
        socket_devices = DeviceManage.getInstance().getPtyoeDevice(2,
                socket_devices);
        socket_devices.addAll(DeviceManage.getInstance().getPtyoeDevice(150, null));
        curmain_devices = DeviceManage.getInstance().getPtyoeDevice(6,
                curmain_devices);

        // Removal goes through List.contains and List.remove, so a scene device is dropped only
        // when equals matches a candidate Device. remove drops only the first match.
        for (SlaveDevice slaveDevice : slaveDevices) {
            if (light_devices.contains(slaveDevice)) {
                light_devices.remove(slaveDevice);
            }
            if (socket_devices.contains(slaveDevice)) {
                socket_devices.remove(slaveDevice);
            }
            if (curmain_devices.contains(slaveDevice)) {
                curmain_devices.remove(slaveDevice);
            }

        }


        // Null until findView runs. The three ListViews are bound together, so checking one covers
        // all three.
        if (light_list_view != null) {
            // The first call after findView creates each adapter and attaches it; later calls only
            // swap in the new data.
            if (light_list_adapter == null) {

                light_list_adapter = new ActionDeviceListAdapter(getActivity(), light_devices);
                light_list_view.setAdapter(light_list_adapter);
            } else {
                light_list_adapter.setData(light_devices);
            }
            if (socket_list_adapter == null) {
                socket_list_adapter = new ActionDeviceListAdapter(getActivity(),
                        socket_devices);
                socket_list_view.setAdapter(socket_list_adapter);
            } else {
                socket_list_adapter.setData(socket_devices);
            }
            if (curmain_list_adapter == null) {
                curmain_list_adapter = new ActionDeviceListAdapter(getActivity(),
                        curmain_devices);
                curmain_list_view.setAdapter(curmain_list_adapter);
            } else {
                curmain_list_adapter.setData(curmain_devices);
            }

            // Shown again here because a sensor-mode call hides it.
            curmain_list_view.setVisibility(View.VISIBLE);
            // List heights are recomputed through XlinkUtils after the data changes.
            XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
            XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);
            XlinkUtils.setListViewHeightBasedOnChildren(curmain_list_view);
        }
    }

    /**
     * The sensor-mode setter forces iSsensor to true, fills the first list from getSensorDevice
     * and the second with type 5 devices, and removes the scene's existing sensor devices the same
     * way, by equals.
     */
    public void setSlaveSensorDevices(SensorScene slaveScene, ArrayList<SlaveSensorDevice> slaveDevices) {
        iSsensor = true;
        this.slaveSensorDevice = slaveDevices;
        this.slaveScene = slaveScene;
        light_devices = DeviceManage.getInstance().getSensorDevice(light_devices);
        socket_devices = DeviceManage.getInstance().getPtyoeDevice(5,
                socket_devices);

        for (SlaveSensorDevice slaveDevice : slaveDevices) {
            if (light_devices.contains(slaveDevice)) {
                light_devices.remove(slaveDevice);
            }
            if (socket_devices.contains(slaveDevice)) {
                socket_devices.remove(slaveDevice);
            }

        }


        if (light_list_view != null) {
            if (light_list_adapter == null) {
                light_list_adapter = new ActionDeviceListAdapter(getActivity(), light_devices);
                light_list_view.setAdapter(light_list_adapter);
            } else {
                light_list_adapter.setData(light_devices);
            }
            if (socket_list_adapter == null) {
                socket_list_adapter = new ActionDeviceListAdapter(getActivity(),
                        socket_devices);
                socket_list_view.setAdapter(socket_list_adapter);
            } else {
                socket_list_adapter.setData(socket_devices);
            }
            // The third list has no sensor-mode data, so it is hidden; setSlaveDevices makes it
            // visible again.
            curmain_list_view.setVisibility(View.GONE);
            XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
            XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);
            light_list_adapter.setData(light_devices);
            socket_list_adapter.setData(socket_devices);
            XlinkUtils.setListViewHeightBasedOnChildren(light_list_view);
            XlinkUtils.setListViewHeightBasedOnChildren(socket_list_view);
        }
    }
}
