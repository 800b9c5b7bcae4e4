/*
 * Builds the upgrade lists for the selected gateway in two stages. The gateway is asked for its
 * firmware, coordinator and device versions, then the OTA server is asked, item by item, for the
 * latest rom. onResume starts these checks when the gateway is online; otherwise it connects the
 * gateway, and a later connect-status broadcast re-runs them. Each server reply that shows a
 * higher version records the rom file url in romUrls and adds a row. Replies arrive one at a time
 * and each one redraws the lists. A tap on an upgrade button opens the detail screen with that
 * url.
 */
package io.xlink.leedarson.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.UpdateAdapter;
import io.xlink.leedarson.adapter.UpdateGatewayAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.otautil.GsonUtils;
import io.xlink.otautil.HTTPUtils;
import io.xlink.otautil.Info;
import io.xlink.otautil.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 固件升级: the selected gateway's firmware and coordinator and the devices behind it. Those the OTA
 * rom server offers a newer rom for are listed with an upgrade button, the others below without.
 * Each row shows the stored OTA status, which ReceivePacketManage writes from the gateway's
 * progress packets; the OTA broadcasts and refreshDevListStatus redraw the rows.
 */
public class DeviceUpgradeActivity extends BaseActivity {
    private static final String OTA_URL = "http://ota.lamp-vendor.example/rom_update_request?";

    private ListView available_gateway_list, available_bulbs_list, unavailable_bulbs_list;
    private View upgrade_layout, un_upgrade_layout;
    private UpdateGatewayAdapter gatewayAdapter;
    private UpdateAdapter availableAdapter, unavailableAdapter;
    /**
     * These are parallel lists in which gatewayNames.get(i) labels gateways.get(i). The same
     * gateway can be added once for firmware and once for coordinator, so the name, not the
     * gateway, tells those rows apart.
     */
    private List<Gateway> gateways = new ArrayList<Gateway>();
    private List<String> gatewayNames = new ArrayList<String>();
    /**
     * In one check a device goes into at most one of these two lists, because each reply callback
     * tests both lists before adding it.
     */
    private List<Device> availableDevices = new ArrayList<Device>();
    private List<Device> unavailableDevices = new ArrayList<Device>();
    // 类型(firmware/coordinator/设备ip) -> rom文件地址
    private Map<String, String> romUrls = new HashMap<String, String>();
    /**
     * Set by checkVersions. checkGatewayRom adds it as a row, and openDetail passes it on as the
     * GateWay extra.
     */
    private Gateway gateWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        initWidget();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_PROGRESS);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_COMPLETED);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_STOP);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_GatewayDownloadError);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_STATUS_REMIND);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_RESET);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_COMPLETED);
        filter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS);
        filter.addAction(Constant.BROADCAST_DEVICE_OTA_UPGRADE_RESULT);
        filter.addAction(Constant.BROADCAST_ALL_OTA_UPGRADE_RESULT);
        // Registered for the activity's whole life and unregistered in onDestroy, so OTA
        // broadcasts also refresh rows while another screen is on top.
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the lists of the last check before any new reply arrives.
        refreshDevListStatus();
        if (MyApp.getApp().getSelectGw() == null) {
            XlinkUtils.shortTips(getString(R.string.add_gw_device));
        } else if (MyApp.getApp().getSelectGw().isOnline()) {
            checkVersions();
        } else {
            // No version query is sent here; mBroadcastReceiver calls checkVersions once the
            // connect-status broadcast arrives with the login flag set.
            MyApp.getApp().connectDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initWidget() {
        findViewById(R.id.title_back).setOnClickListener(this);
        upgrade_layout = findViewById(R.id.upgrade_layout);
        un_upgrade_layout = findViewById(R.id.un_upgrade_layout);
        available_gateway_list = (ListView) findViewById(R.id.available_gateway_list);
        available_bulbs_list = (ListView) findViewById(R.id.available_bulbs_list);
        unavailable_bulbs_list = (ListView) findViewById(R.id.unavailable_bulbs_list);
        gatewayAdapter = new UpdateGatewayAdapter(this, true);
        availableAdapter = new UpdateAdapter(this, true);
        unavailableAdapter = new UpdateAdapter(this, false);
        available_gateway_list.setAdapter(gatewayAdapter);
        available_bulbs_list.setAdapter(availableAdapter);
        unavailable_bulbs_list.setAdapter(unavailableAdapter);
        gatewayAdapter.setOnRightClickListener(new UpdateGatewayAdapter.OnRightClickListener() {
            @Override
            public void onRightClick(View v, int position, Gateway device) {
                String name = gatewayNames.get(position);
                // The type is recovered from the row's label. The firmware label gives "firmware"
                // and any other label gives "coordinator", which match the romUrls keys used by
                // checkGatewayRom.
                String type = getString(R.string.gateway_firmware).equals(name) ? "firmware" : "coordinator";
                openDetail(type, name, null);
            }
        });
        availableAdapter.setOnRightClickListener(new UpdateAdapter.OnRightClickListener() {
            @Override
            public void onRightClick(View v, int position, Device device) {
                // The device's ip in string form is the same key that checkDeviceRom used in
                // romUrls.
                openDetail(device.getIp().toString(), device.getName(), device);
            }
        });
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws every row from the stored OTA status and shows a section only when it has rows.
     */
    public void refreshDevListStatus() {
        gatewayAdapter.setData(gateways, gatewayNames);
        availableAdapter.setData(availableDevices);
        unavailableAdapter.setData(unavailableDevices);
        // For example, no gateway rows and one available device still show the upgrade section;
        // the other section appears only when at least one device has no update.
        upgrade_layout.setVisibility(gateways.size() + availableDevices.size() > 0 ? View.VISIBLE : View.GONE);
        un_upgrade_layout.setVisibility(unavailableDevices.size() > 0 ? View.VISIBLE : View.GONE);
        // Each list's height is recalculated from its current rows after every data change.
        XlinkUtils.setListViewHeightBasedOnChildren(available_gateway_list);
        XlinkUtils.setListViewHeightBasedOnChildren(available_bulbs_list);
        XlinkUtils.setListViewHeightBasedOnChildren(unavailable_bulbs_list);
    }

    /**
     * 打开升级详情: the type and name are stored first, because ReceivePacketManage files the progress
     * packets under the stored type.
     */
    private void openDetail(String type, String name, Device device) {
        MyApp.getApp().writeOTAString("UpdateType", type);
        MyApp.getApp().writeOTAString("UpdateName", name);
        Intent intent = new Intent(this, DeviceVersionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("GateWay", gateWay);
        if (device != null) {
            bundle.putSerializable("device", device);
        }
        intent.putExtras(bundle);
        intent.putExtra("flag", "update");
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("from", "upgrade");
        // Null when no reply recorded a newer rom under this key.
        intent.putExtra("rom_file_url", romUrls.get(type));
        startActivity(intent);
    }

    private void checkVersions() {
        gateWay = MyApp.getApp().getSelectGw();
        // Emptied before the three queries so that a repeated check, such as one after a
        // reconnect, starts with no rows.
        gateways.clear();
        gatewayNames.clear();
        availableDevices.clear();
        unavailableDevices.clear();
        CmdManage.getInstance().getGatewayVersionInfo(gateWay, gwVersionListener);
        CmdManage.getInstance().getGatewayCoordinatorInfo(gateWay, coorVersionListener);
        // Only a zero reply code makes the listener walk DeviceManage's devices, so this reply is
        // what starts the per-device server checks.
        CmdManage.getInstance().getDeviceUpgradeInfo(deviceVersionListener, 0, 0);
    }

    //网关版本信息回调
    private LeedarsonPacketListener gwVersionListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.map != null) {
                checkGatewayRom("firmware", getString(R.string.gateway_firmware), receiveInfo.map);
            }
        }
    };

    //协调器版本信息回调
    private LeedarsonPacketListener coorVersionListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.map != null) {
                checkGatewayRom("coordinator", getString(R.string.coordinator_version), receiveInfo.map);
            }
        }
    };

    //设备版本信息回调
    private LeedarsonPacketListener deviceVersionListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code == 0) {
                for (Device device : DeviceManage.getInstance().getDevices()) {
                    checkDeviceRom(device);
                }
            }
        }
    };

    private void checkGatewayRom(final String type, final String name, Map<String, String> map) {
        // Versions are compared as floats. For example, a current 1.2 against a server 1.3 adds
        // the row, while equal versions add nothing.
        final float current = Float.parseFloat(map.get("firmVersionCode"));
        String romId = getRomIDWithID(map.get("firmwareID").trim().replace(" ", ""), map.get("moduleType"));
        HTTPUtils.get(this, OTA_URL + "rom_type=0&ota_rom_id=" + romId, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("OTA", "onResponse: " + response);
                    Info info = GsonUtils.parseJSON(response, Info.class);
                    // The name check stops a second reply for the same item from adding a
                    // duplicate row. A parse failure lands in the catch block and adds no row at
                    // all.
                    if (current < Float.parseFloat(info.getRom_version()) && !gatewayNames.contains(name)) {
                        romUrls.put(type, info.getRom_object().getOta_rom_file_url());
                        gateways.add(gateWay);
                        gatewayNames.add(name);
                        refreshDevListStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void checkDeviceRom(final Device device) {
        // A device without a version gets no request and appears in neither list.
        if (device.getVersion() == null) {
            return;
        }
        final float current = Float.parseFloat(device.getVersion());
        // Devices are queried with rom_type=1 by manufacturer code, image type and mode id,
        // whereas the gateway query uses rom_type=0 with a rom id.
        String url = OTA_URL + "rom_type=1&manufacturer_code=" + device.getManucode() + "&image_type="
                + device.getImagetpe() + "&mode_id=" + device.getModeid();
        HTTPUtils.get(this, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                // Skips a reply for a device already sorted in this check, so each device is
                // listed once.
                if (availableDevices.contains(device) || unavailableDevices.contains(device)) {
                    return;
                }
                try {
                    Info info = GsonUtils.parseJSON(response, Info.class);
                    if (current < Float.parseFloat(info.getRom_version())) {
                        romUrls.put(device.getIp().toString(), info.getRom_object().getOta_rom_file_url());
                        availableDevices.add(device);
                    } else {
                        unavailableDevices.add(device);
                    }
                } catch (Exception e) {
                    // An unreadable reply or version counts as no update, so the device still
                    // shows in the lower list.
                    unavailableDevices.add(device);
                }
                refreshDevListStatus();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (availableDevices.contains(device) || unavailableDevices.contains(device)) {
                    return;
                }
                // A network failure likewise lists the device without an upgrade button.
                unavailableDevices.add(device);
                refreshDevListStatus();
            }
        });
    }

    /**
     * The rom id is the firmware id's two-digit groups without their leading zeros, followed by
     * the module type as two digits.
     */
    private String getRomIDWithID(String romIdStr, String moduleType) {
        StringBuilder numStr = new StringBuilder();
        // Steps through the id two characters at a time and stops before a trailing odd character.
        // For example, "010203" gives 1, 2, 3 and so "123", while "01020" gives "12".
        for (int i = 0; i + 2 <= romIdStr.length(); i += 2) {
            numStr.append(Integer.parseInt(romIdStr.substring(i, i + 2)));
        }
        // Without a module type the rom id is empty, and the server request is sent with an empty
        // ota_rom_id.
        if (moduleType == null) {
            return "";
        }
        int type = Integer.parseInt(moduleType);
        // The module type is padded to two digits. With "123" and moduleType "5" the result is
        // "12305"; with moduleType "12" it is "12312".
        return numStr.append(type < 10 ? "0" + type : "" + type).toString();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.BROADCAST_DEVICE_CONNECT_STATUS.equals(intent.getAction())) {
                // Only status -3 while the gateway login flag is set re-runs the version checks;
                // any other connect status is ignored.
                if (intent.getIntExtra("status", -1) == -3 && MyApp.isLoginGateway) {
                    checkVersions();
                }
            } else {
                // Every OTA action only redraws, because the rows take their progress from the
                // stored status and not from the intent.
                refreshDevListStatus();
            }
        }
    };
}
