/*
 * Device-management menu that shows one row per device category only while DeviceManage reports a
 * device of that type, plus gateway, camera, nest and add-device entries. updateUi recomputes all
 * visibility on each resume and on each zigbee-update broadcast; the receiver is registered in
 * onResume and unregistered in onPause, so it runs only while the screen is in front. A category
 * row opens DeviceListActivity with its pType and a title, but only when a gateway is selected and
 * online. Back, add-device, camera and nest skip that check. onCreate asks for device info once,
 * and the refresh button repeats it behind a progress dialog.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

public class DeviceManageActivity extends BaseActivity {
    /**
     * Rows that updateUi shows or hides; they are found in initWidget, which must run before any
     * updateUi call.
     */
    private View manage_smrat_light,manage_wall_ctrl,manage_wall_ctrl_edu, controller_manage_smrat_light,controller_manage_smrat_light_edu, manage_sensor,manage_socket,manage_curtain,device_manage_gw,device_manage_siren, device_manage_magic_box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWidget, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_device_manage);
        initWidget();
        // Created here because onResume registers with it, and onCreate always runs before the
        // first onResume.
        intentFilter = new IntentFilter(Constant.BROADCAST_ZIGBEE_UPDATA);

        // No listener is passed, so this screen updates through updateUi on resume and on
        // BROADCAST_ZIGBEE_UPDATA.
        GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(null);
        getDeviceInfoTask.run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before registering covers changes that happened while the receiver was off
        // during the pause.
        updateUi();
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume; keeping them paired avoids unregistering a
        // receiver that is not registered, which throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    IntentFilter intentFilter;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
                if(isDestroy)return;
                updateUi();
            }
        }
    };

    /**
     * Progress dialog for the refresh button, dismissed by the GetDeviceInfoTask listener.
     */
    private Dialog dialog;
    /**
     * Maps type codes to rows: 1 lights, 3 sensors, 7 and 8 the two controller rows, 4 and 9 the
     * two wall-control rows, 2 sockets, 6 curtains, 150 magic box, 99 siren. onClickListener
     * passes the same code as INTENT_TYPE, so each row checks and opens the same code.
     */
    private void updateUi(){

        if(DeviceManage.getInstance().isHavTypeDevie(1) ){
            manage_smrat_light.setVisibility(View.VISIBLE);
        }else{
            manage_smrat_light.setVisibility(View.GONE);
        }

        if(DeviceManage.getInstance().isHavTypeDevie(3)){
            manage_sensor.setVisibility(View.VISIBLE);
        }else{
            manage_sensor.setVisibility(View.GONE);
        }

        if(DeviceManage.getInstance().isHavTypeDevie(7)){
            controller_manage_smrat_light.setVisibility(View.VISIBLE);
        }else{
            controller_manage_smrat_light.setVisibility(View.GONE);
        }


        if(DeviceManage.getInstance().isHavTypeDevie(8)){
            controller_manage_smrat_light_edu.setVisibility(View.VISIBLE);
        }else{
            controller_manage_smrat_light_edu.setVisibility(View.GONE);
        }

        if(DeviceManage.getInstance().isHavTypeDevie(4)){
            manage_wall_ctrl.setVisibility(View.VISIBLE);
        }else{
            manage_wall_ctrl.setVisibility(View.GONE);
        }

        if(DeviceManage.getInstance().isHavTypeDevie(9)){
            manage_wall_ctrl_edu.setVisibility(View.VISIBLE);
        }else{
            manage_wall_ctrl_edu.setVisibility(View.GONE);
        }
        if(DeviceManage.getInstance().isHavTypeDevie(2)){
            manage_socket.setVisibility(View.VISIBLE);
        }else{
            manage_socket.setVisibility(View.GONE);
        }

        // Assumes a home is selected, since getSelectHome() is used without a null check; the
        // gateway row depends on the gateway count, not on a device type.
        if(HomeManage.getInstance().getSelectHome().getGateways().size() == 0){
            device_manage_gw.setVisibility(View.GONE);
        }else{
            device_manage_gw.setVisibility(View.VISIBLE);
        }

        if(DeviceManage.getInstance().isHavTypeDevie(6)) {
            manage_curtain.setVisibility(View.VISIBLE);
        }else{
            manage_curtain.setVisibility(View.GONE);
        }

        if (DeviceManage.getInstance().isHavTypeDevie(150)) {
            device_manage_magic_box.setVisibility(View.VISIBLE);
        }else{
            device_manage_magic_box.setVisibility(View.GONE);
        }

        if (DeviceManage.getInstance().isHavTypeDevie(99)) {
            device_manage_siren.setVisibility(View.VISIBLE);
        }else{
            device_manage_siren.setVisibility(View.GONE);
        }

    }

    @Override
    public void initWidget() {
        // Rows kept as fields are the ones updateUi toggles; add, back, camera, nest and refresh
        // are wired for clicks only.
        manage_wall_ctrl = findViewById(R.id.manage_wall_ctrl);
        manage_wall_ctrl.setOnClickListener(this);
        manage_wall_ctrl_edu = findViewById(R.id.manage_wall_ctrl_edu);
        manage_wall_ctrl_edu.setOnClickListener(this);
        findViewById(R.id.add_device_btn).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        manage_smrat_light = findViewById(R.id.manage_smrat_light);
        manage_smrat_light.setOnClickListener(this);
        controller_manage_smrat_light = findViewById(R.id.controller_manage_smrat_light);
        controller_manage_smrat_light.setOnClickListener(this);
        controller_manage_smrat_light_edu = findViewById(R.id.controller_manage_smrat_light_edu);
        controller_manage_smrat_light_edu.setOnClickListener(this);
        manage_sensor = findViewById(R.id.manage_sensor);
        manage_sensor.setOnClickListener(this);
        manage_socket = findViewById(R.id.manage_socket);
        manage_socket.setOnClickListener(this);
        manage_curtain = findViewById(R.id.manage_curtain);
        manage_curtain.setOnClickListener(this);
        findViewById(R.id.device_cameralist_lay).setOnClickListener(this);
        device_manage_gw = findViewById(R.id.device_manage_gw);
        device_manage_gw.setOnClickListener(this);
        findViewById(R.id.device_manage_nest).setOnClickListener(this);
        findViewById(R.id.title_refresh).setOnClickListener(this);
        device_manage_magic_box = findViewById(R.id.device_manage_magic_box);
        device_manage_magic_box.setOnClickListener(this);
        device_manage_siren = findViewById(R.id.device_manage_siren);
        device_manage_siren.setOnClickListener(this);

    }

    @Override
    public void onClickListener(View v) {
        // Back closes this screen and restarts MainActivity in a fresh task with setting_ll in
        // "data", so the main screen becomes the only activity.
        if(v.getId() == R.id.title_back) {
            finish();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("data", R.id.setting_ll);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if(v.getId() == R.id.add_device_btn) {
            Intent i = new Intent(this, AddDeviceActivity.class);
            startActivity(i);
        } else if(v.getId() == R.id.device_cameralist_lay) {
            openCameraList();
        } else if(v.getId() == R.id.device_manage_nest) {
            Intent i = new Intent(this, NestParentActivity.class);
            startActivity(i);
        } else {
            // With no gateway selected, every remaining row, refresh included, only shows a tip
            // and opens nothing.
            if (MyApp.getApp().getSelectGw() == null) {
                XlinkUtils.shortTips(getString(R.string.add_gw_device));
            } else {
                // An offline gateway sends the user to ErrorActivity instead of the requested
                // screen.
                if (!MyApp.getApp().getSelectGw().isOnline()) {
                    startActivity(new Intent(this, ErrorActivity.class));
                } else {
                    Intent intent ;
                    switch (v.getId()) {
                        case R.id.title_refresh:
                            // The dialog closes when the device-info task replies; the status
                            // request that follows has no listener and does not affect it.
                            dialog = CustomDialog.createProgressDialog(this, getString(R.string.loading_data));
                            GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(new LeedarsonPacketListener(){
                                @Override
                                public void onReceive(ReceiveInfo receiveInfo) {
                                    dialog.dismiss();
                                }
                            });
                            getDeviceInfoTask.run();
                            CmdManage.getInstance().getDeviceListStatus(null, 0, 0);
                            break;
                        case R.id.add_device_btn:
                            Intent i = new Intent(this, AddDeviceActivity.class);
                            startActivity(i);
                            break;
                        case R.id.manage_smrat_light:
                            // Each category row opens the same list screen; only the INTENT_TYPE
                            // code and the title differ.
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 1);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.smart_light_device));
                            startActivity(intent);
                            break;
                        case R.id.controller_manage_smrat_light:
                            // Rows 7 and 8 share the controller title, so on the list screen they
                            // differ only by type code.
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 7);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.controller));
                            startActivity(intent);
                            break;
                        case R.id.controller_manage_smrat_light_edu:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 8);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.controller));
                            startActivity(intent);
                            break;
                        case R.id.manage_wall_ctrl:
                            // Rows 4 and 9 share the wall-control title and differ only by type
                            // code, like the two controller rows.
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 4);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.wall_ctrl));
                            startActivity(intent);
                            break;
                        case R.id.manage_wall_ctrl_edu:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 9);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.wall_ctrl));
                            startActivity(intent);
                            break;
                        case R.id.manage_socket:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 2);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.smart_socket));
                            startActivity(intent);
                            break;
                        case R.id.manage_curtain:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 6);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.smart_curmain));
                            startActivity(intent);
                            break;
                        case R.id.device_cameralist_lay:
                            openCameraList();
                            break;
                        case R.id.manage_sensor:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 3);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.sensor_device));
                            startActivity(intent);
                            break;
                        case R.id.device_manage_gw:
                            // The gateway row opens its own list screen with no extras.
                            intent = new Intent(this, GatewayListActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.device_manage_magic_box:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 150);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.magic_box));
                            startActivity(intent);
                            break;
                        case R.id.device_manage_siren:
                            intent = new Intent(this, DeviceListActivity.class);
                            intent.putExtra(Constant.INTENT_TYPE, 99);
                            intent.putExtra(Constant.INTENT_TITLE, getString(R.string.siren));
                            startActivity(intent);
                            break;
                    }
                }
            }
        }
    }
    /**
     * Opens the camera list; it is reached from the camera row before any gateway check.
     */
    public void openCameraList() {
        startActivity(new Intent(this, NewCameraListActivity.class));
    }
}
