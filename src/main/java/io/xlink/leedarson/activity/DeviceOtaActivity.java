/*
 * Shows the firmware versions of the gateway passed in the intent and of its coordinator, and
 * marks each one when the cloud reports a newer build. On resume, if the selected gateway is
 * online, it asks the gateway for both versions through CmdManage. Otherwise it starts a
 * connection, and the broadcast receiver repeats both requests once the connect-status broadcast
 * arrives. Each version reply saves the reported version, turns the firmware id and module type
 * into a ROM id, and queries the cloud over HTTP. The cloud reply compares the two versions and
 * sets the state string and the icons on the matching text view.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.otautil.GsonUtils;
import io.xlink.otautil.HTTPUtils;
import io.xlink.otautil.Info;
import io.xlink.otautil.VolleyListener;

import java.util.Map;

/**
 * Both version listeners write the shared map, firmwareID, moduleType and ota_rom_id fields, so
 * these hold whichever reply arrived last.
 */
public class DeviceOtaActivity extends BaseActivity {
    private TextView title;
    private Float currentVersion = 1.0f;
    private TextView ota_version_what;
    private Dialog dialog;
    private String firmwareID;
    private Map<String, String> map;
    /**
     * Gateway update state, either "newest" or "update", set by the gateway cloud reply; state2
     * plays the same role for the coordinator.
     */
    private String state = "newest";
    private TextView ota_current_version_txt, tv_mac;
    private String moduleType;
    private String ota_rom_id;
    private Button ota_check_upgrade_btn;
    private LinearLayout ota_upgrade_tips_layout;
    private Gateway gateWay;
    private TextView ota_upgrade_tips;
    private Button ota_upgrade_now;
    private String rom_file_url;
    private TextView tv_coordinator;
    private String state2 = "newest";
    private Float currentCoordinatorVersion, newestCoordinatorVersion;
    private Float currentGWVersion, newestGWVersion;
    private Device device;
    private String coordinator_rom_file_url;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ota_layout);
        initWidget();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online status is checked on the app-wide selected gateway, but the requests are sent to
        // gateWay from the intent.
        if (MyApp.getApp().getSelectGw().isOnline()) {
            getGatewayVerison(gateWay, versioninfoListener);
            getCoordinatorVersion(gateWay, coorVersioninfoListener);
        } else {
            MyApp.getApp().connectDevice();
        }
    }

    //网关版本信息回调
    private LeedarsonPacketListener versioninfoListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code != 0 /*没有成功响应后的处理方式*/) {

            }
            if (receiveInfo.map != null) {
                map = receiveInfo.map;
                String macAddress = map.get("macAddress");
                String deviceType = map.get("deviceType");
                String codeVersion = map.get("codeVersion");
                String firmVersionCode = map.get("firmVersionCode");//版本
                // Spaces are stripped so getRomIDWithID can read the id in two-digit pairs.
                firmwareID = map.get("firmwareID").trim().replace(" ", "");
                // moduleType must be assigned before getGWVersionFromCloud runs, because
                // getRomIDWithID reads this field to build the ROM id.
                moduleType = map.get("moduleType");
                ota_current_version_txt.setText("V" + firmVersionCode);
                // firmVersionCode must be a decimal string such as "1.2" for parseFloat. It is
                // stored here before the cloud request so that the cloud reply can compare against
                // it.
                currentGWVersion = Float.parseFloat(firmVersionCode);
                SharedPreferencesUtil.keepShared("CurrentGWVersion", currentGWVersion);
                getGWVersionFromCloud(firmwareID);
            }
        }
    };

    //协调器版本信息回调
    private LeedarsonPacketListener coorVersioninfoListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code != 0 /*没有成功响应后的处理方式*/) {

            }
            if (receiveInfo.map != null) {
                map = receiveInfo.map;
                String macAddress = map.get("macAddress");
                String deviceType = map.get("deviceType");
                String codeVersion = map.get("codeVersion");
                String firmVersionCode = map.get("firmVersionCode");//版本
                firmwareID = map.get("firmwareID").trim().replace(" ", "");
                moduleType = map.get("moduleType");
                tv_coordinator.setText("V" + firmVersionCode);
                currentCoordinatorVersion = Float.parseFloat(firmVersionCode);
                SharedPreferencesUtil.keepShared("CurrentCoordinatorVersion", currentCoordinatorVersion);
                getCoordinatorVersionFromCloud(firmwareID);
            }
        }
    };


    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
                // A missing extra reads as -1. Only status -3, and only while MyApp.isLoginGateway
                // is set, triggers the version requests.
                int status = intent.getIntExtra("status", -1);
                if (status == -3 && MyApp.isLoginGateway) {
                    Log.e("test", "请求网关信息");
                    getGatewayVerison(gateWay, versioninfoListener);
                    getCoordinatorVersion(gateWay, coorVersioninfoListener);

                }
            }
        }
    };

    //获取网关版本号
    private void getGatewayVerison(Gateway dev, LeedarsonPacketListener listener) {
        CmdManage.getInstance().getGatewayVersionInfo(dev, listener);
    }

    //获取协调器版本号
    private void getCoordinatorVersion(Gateway dev, LeedarsonPacketListener listener) {
        CmdManage.getInstance().getGatewayCoordinatorInfo(dev, listener);
    }

    /**
     * Sends an HTTP GET to the OTA service with the ROM id derived from productID. The Volley
     * callback then reads the newest gateway version and its file URL from the JSON reply.
     */
    private void getGWVersionFromCloud(String productID) {
        ota_rom_id = getRomIDWithID(productID);
        final String LDSOTAUrl = "http://ota.vendor.example/rom_update_request?rom_type=0&ota_rom_id=" + ota_rom_id;
        HTTPUtils.get(this, LDSOTAUrl, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                // Any parse failure in the reply, such as a null rom_object or a non-numeric
                // rom_version, ends up in the empty catch, so state and the icons keep their
                // earlier values.
                try {
                    Log.e("OTA", "onResponse: " + response);
                    Info info = GsonUtils.parseJSON(response, Info.class);
                    String rom_version = info.getRom_version();
                    Info.RomObjectBean rom_object = info.getRom_object();
                    rom_file_url = rom_object.getOta_rom_file_url();
                    newestGWVersion = Float.parseFloat(rom_version);
                    Drawable nav_up = getResources().getDrawable(R.drawable.arrow);
                    // Versions are compared as floats. For example, current 1.2 and cloud 1.3
                    // gives "update", while current 1.3 and cloud 1.3 gives "newest".
                    if (currentGWVersion < newestGWVersion) {
                        state = "update";
                        Drawable offlineState = getResources().getDrawable(R.drawable.design_red_point);
                        // The drawable arguments are left, top, right and bottom, so the red dot
                        // goes above the text and the arrow to its right.
                        ota_current_version_txt.setCompoundDrawablesWithIntrinsicBounds(null, offlineState, nav_up, null);
                    } else {
                        state = "newest";
                        ota_current_version_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


    /**
     * Mirrors getGWVersionFromCloud, but stores its results in the coordinator fields and drives
     * state2 and tv_coordinator.
     */
    private void getCoordinatorVersionFromCloud(String productID) {
        ota_rom_id = getRomIDWithID(productID);
        final String LDSOTAUrl = "http://ota.vendor.example/rom_update_request?rom_type=0&ota_rom_id=" + ota_rom_id;
        HTTPUtils.get(this, LDSOTAUrl, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("OTA", "onResponse: " + response);
                    Info info = GsonUtils.parseJSON(response, Info.class);
                    String rom_version = info.getRom_version();
                    Info.RomObjectBean rom_object = info.getRom_object();
                    coordinator_rom_file_url = rom_object.getOta_rom_file_url();
                    newestCoordinatorVersion = Float.parseFloat(rom_version);
                    Drawable nav_up = getResources().getDrawable(R.drawable.arrow);
                    // state2 is reset before the comparison, so a later reply showing no newer
                    // build clears an earlier "update".
                    state2 = "newest";
                    if (currentCoordinatorVersion < newestCoordinatorVersion) {
                        state2 = "update";
                        Drawable offlineState = getResources().getDrawable(R.drawable.design_red_point);
                        tv_coordinator.setCompoundDrawablesWithIntrinsicBounds(null, offlineState, nav_up, null);
                    } else {
                        tv_coordinator.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void initWidget() {
        ota_version_what = (TextView) findViewById(R.id.ota_version_what);
        ota_current_version_txt = (TextView) findViewById(R.id.ota_current_version_txt);
        tv_coordinator = (TextView) findViewById(R.id.tv_coordinator);
        tv_mac = (TextView) findViewById(R.id.tv_mac);
        ota_check_upgrade_btn = (Button) findViewById(R.id.ota_check_upgrade_btn);
        ota_check_upgrade_btn.setOnClickListener(this);
        ota_upgrade_tips_layout = (LinearLayout) findViewById(R.id.ota_upgrade_tips_layout);
        ota_upgrade_now = (Button) findViewById(R.id.ota_upgrade_now);
        ota_upgrade_tips = (TextView) findViewById(R.id.ota_upgrade_tips);
        title = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.title_back).setOnClickListener(this);

        gateWay = (Gateway) getIntent().getSerializableExtra("GateWay");
        // A 12-character MAC is shown in colon-separated pairs, for example "AABBCCDDEEFF" becomes
        // "AA:BB:CC:DD:EE:FF". Any other length is shown as received, and nothing is set when no
        // gateway was passed.
        if (gateWay != null && gateWay.getMacAddress().length() == 12) {
            String msg = gateWay.getMacAddress();
            tv_mac.setText(msg.substring(0, 2) + ":" + msg.substring(2, 4) + ":" + msg.substring(4, 6)
                    + ":" + msg.substring(6, 8) + ":" + msg.substring(8, 10) + ":" + msg.substring(10, 12));
        } else if (gateWay != null) {
            tv_mac.setText(gateWay.getMacAddress());
        }
    }

    @Override
    public void onClickListener(View v) {

        // While the selected gateway is offline, every click, the back button included, opens
        // ErrorActivity instead of being handled.
        if (!MyApp.getApp().getSelectGw().isOnline()) {
            Intent intent = new Intent(DeviceOtaActivity.this, ErrorActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the ROM id by reading romIdStr as two-digit decimal pairs, dropping the leading zero
     * of any pair below 10, and appending moduleType padded to two digits. The input needs even
     * length and digits only, or substring or parseInt throws. Example: "0512" with moduleType "3"
     * gives "05"→"5" and "12", so "512", then "512"+"03" = "51203".
     */
    private String getRomIDWithID(String romIdStr) {
        String numStr = null;
        for (int i = 0; i < romIdStr.length(); i += 2) {
            String one = romIdStr.substring(i, i + 2);
            int val = Integer.parseInt(one);
            if (val < 10) {
                // For "00" the value is 0, and removing the first zero leaves "0".
                one = one.replaceFirst("0", "");

            }
            if (i != 0) {
                numStr += one;
            } else {
                numStr = one;
            }
        }
        if (moduleType != null) {
            int type = Integer.parseInt(moduleType);
            if (type < 10) {
                numStr = numStr + "0" + type;
            } else {
                numStr = numStr + type;
            }
        } else {
            // Without a module type the id is empty, even when the pairs were read.
            numStr = "";
        }
        return numStr;
    }

}
