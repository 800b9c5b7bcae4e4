/*
 * Shows the current and newest version of either the gateway firmware or its coordinator, chosen
 * by the "type" extra, and offers an upgrade when the current version is lower. initWidget binds
 * the views and initData then fills them from the intent, so the views must be bound first.
 * Tapping upgrade checks the stored OTA flags. When no update is running, or the running one is of
 * the same type, it records the type and opens DeviceVersionDetailActivity with the gateway and
 * update details; otherwise it shows a wait message for the running type.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.ToastHelper;

public class GatewayOTAActivity extends BaseActivity {

    private String type;

    private ProgressBar gateway_progressBar;
    private ProgressBar zigbee_progressBar;
    private String state;
    private String from;
    private String rom_file_url;
    private Float current_firmware_version;
    private Float newest_firmware_version;
    private TextView title_text;
    private TextView tv_newest_version_value;
    private TextView tv_current_version_value;
    private TextView tv_current_version;
    private TextView tv_newest_version;
    private RelativeLayout rl_newest_gateway_info;
    private RelativeLayout rl_newest_firmware_version;
    private Button btn_gateway_cancel;
    private Button btn_gateway_checkupdate;
    private Button btn_zigbee_checkupdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gateway_ota);
        initWidget();
        // Runs after initWidget because it writes into the views bound there.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        state = intent.getStringExtra("state");
        type = intent.getStringExtra("type");
        from = intent.getStringExtra("from");
        // "firmware" reads the firmware extras; any other type, including a missing one, reads the
        // coordinator extras under different keys. Missing versions default to 0.0.
        if ("firmware".equals(type)) {
            rom_file_url = intent.getStringExtra("rom_file_url");
            current_firmware_version = intent.getFloatExtra("current_firmware_version", 0.0f);
            newest_firmware_version = intent.getFloatExtra("newest_firmware_version", 0.0f);
            tv_current_version.setText(R.string.firmware_version);
            tv_newest_version.setText(R.string.firmware_version);
            title_text.setText(R.string.upgrade_device);
        } else {
            rom_file_url = intent.getStringExtra("coordinator_rom_file_url");
            current_firmware_version = intent.getFloatExtra("currentCoordinatorVersion", 0.0f);
            newest_firmware_version = intent.getFloatExtra("newestCoordinatorVersion", 0.0f);
            tv_current_version.setText(R.string.coordinator_version);
            tv_newest_version.setText(R.string.coordinator_version);
            title_text.setText(R.string.upgrade_coordinator);
        }

        // An upgrade is offered only when the current version is strictly lower. Current 1.2 and
        // newest 1.3 enables the button and shows both rows. Equal versions, or both missing at
        // 0.0, disable it and show only the current version with a V prefix.
        if (current_firmware_version < newest_firmware_version) {
            btn_zigbee_checkupdate.setEnabled(true);
            btn_zigbee_checkupdate.setText(R.string.upgrade);
            rl_newest_gateway_info.setVisibility(View.VISIBLE);
            rl_newest_firmware_version.setVisibility(View.VISIBLE);
            tv_current_version_value.setText("V" + current_firmware_version);
            tv_newest_version_value.setText("V" + newest_firmware_version);
        } else {
            btn_zigbee_checkupdate.setEnabled(false);
            btn_zigbee_checkupdate.setText(R.string.is_last_version_text);
            rl_newest_gateway_info.setVisibility(View.GONE);
            rl_newest_firmware_version.setVisibility(View.GONE);
            tv_current_version_value.setText("V" + current_firmware_version);
        }
    }

    @Override
    public void initWidget() {
        btn_gateway_cancel = (Button) findViewById(R.id.btn_gateway_cancel);
        btn_gateway_cancel.setOnClickListener(this);
        gateway_progressBar = (ProgressBar) findViewById(R.id.gateway_progressBar);
        zigbee_progressBar = (ProgressBar) findViewById(R.id.zigbee_progressBar);
        // Both bars are scaled from 0 to 100.
        gateway_progressBar.setMax(100);
        zigbee_progressBar.setMax(100);

        btn_gateway_checkupdate = (Button) findViewById(R.id.btn_gateway_checkupdate);
        btn_zigbee_checkupdate = (Button) findViewById(R.id.btn_zigbee_checkupdate);
        btn_gateway_checkupdate.setOnClickListener(this);
        btn_zigbee_checkupdate.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_text);
        tv_current_version = (TextView) findViewById(R.id.tv_current_version);
        tv_newest_version = (TextView) findViewById(R.id.tv_newest_version);
        tv_current_version_value = (TextView) findViewById(R.id.tv_current_version_value);
        tv_newest_version_value = (TextView) findViewById(R.id.tv_newest_version_value);

        findViewById(R.id.title_back).setOnClickListener(this);
        rl_newest_gateway_info = (RelativeLayout) findViewById(R.id.rl_newest_gateway_info);
        rl_newest_firmware_version = (RelativeLayout) findViewById(R.id.rl_newest_firmware_version);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_zigbee_checkupdate:
                // Flags stored by the OTA flow: whether an update is running and which type it is.
                Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
                String updateType = MyApp.getApp().readOTAString("UpdateType");

                // Taken together the three cases reduce to: no update running, or the running
                // update has this screen's type. Only a different type during an update falls
                // through to the wait message.
                if ((isUpdating && type.equals(updateType)) || (!isUpdating && type != updateType) || (!isUpdating && type == updateType)) {
                    // Stores this type before the detail screen opens; IsUpdating is left for the
                    // detail screen, which sends the OTA request only while it is not set.
                    SharedPreferencesUtil.keepShared("GatewayIsUpdating", true);
                    MyApp.getApp().writeOTAString("UpdateType", type);

                    // The detail screen gets the selected gateway plus state, flag "update", type,
                    // from and the ROM URL chosen in initData.
                    Gateway gateway = MyApp.getApp().getSelectHome().getSelectGw();
                    Intent intent = new Intent(this, DeviceVersionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GateWay", gateway);
                    intent.putExtras(bundle);
                    intent.putExtra("state", state);
                    intent.putExtra("flag", "update");
                    intent.putExtra("type", type);
                    intent.putExtra("from", from);
                    intent.putExtra("rom_file_url", rom_file_url);
                    startActivity(intent);
                } else {
                    // The wait message names the update already running, firmware or coordinator,
                    // not this screen's type.
                    if ("firmware".equals(updateType)) {
                        ToastHelper.makeText(getString(R.string.update_init_please_wait));
                    } else {
                        ToastHelper.makeText(getString(R.string.coordinator_init_please_wait));
                    }
                }
                break;
        }
    }
}
