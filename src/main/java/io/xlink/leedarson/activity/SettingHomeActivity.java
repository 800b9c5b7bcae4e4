/*
 * Edits the currently selected home: its name, its menu cover, which of its gateways is active,
 * and deleting it. Gateway connection results come in through a broadcast receiver, which is
 * registered in initWidget and unregistered in onDestroy. The receiver switches between the normal
 * layout and a connection error layout. Choosing a different gateway opens a confirmation dialog
 * whose confirm button comes back as btn_confirm. That handler switches the gateway, saves and
 * pushes the home, and reconnects. Deleting the home removes its gateway devices and pending
 * tasks, schedules a reconnect, and reopens MainActivity.
 */
package io.xlink.leedarson.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.SelectGWAdapter;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.ArrayList;

public class SettingHomeActivity extends BaseActivity {
    private EditText home_setting_name;
    private ImageView mCoverView;
    private View delete_home_btn;
    private int menuPosition;
    private SelectGWAdapter adapter;
    private Dialog dialog;
    private ListView gw_listview;
    /**
     * Gateways of the selected home, in the same order the adapter shows them. The item click
     * handler indexes into this list.
     */
    ArrayList<Gateway> gateways;
    /**
     * Gateway tapped in the list. It is kept until the change-gateway dialog is confirmed in the
     * btn_confirm handler.
     */
    private Gateway onClickGateway;
    View no_gw_tips;
    private View connect_device_error_layout;
    private View home_layout;

    /**
     * Set just before a reconnect or gateway switch. A failure status then shows the error layout
     * only once per attempt, and the flag is cleared.
     */
    private boolean isReveice = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
                int status = intent.getIntExtra("status", -1);
                // -3: gateway login succeeded
                if (status == -3) {
                    // adapter stays null when the home had no selected gateway in initGw. In that
                    // case a success status changes nothing on screen.
                    if (adapter != null) {
                        adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
                        adapter.notifyDataSetChanged();
                        ToastHelper.makeText(getString(R.string.gw_connect_succ));
                        connect_device_error_layout.setVisibility(View.GONE);
                        home_layout.setVisibility(View.VISIBLE);
                    }
                } else if (isReveice) {
                    isReveice = false;
                    connect_device_error_layout.setVisibility(View.VISIBLE);
                    home_layout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
        // Read after initWidget. It is first needed in onResume, which runs after onCreate. If the
        // extra is missing, the field's initial 0 is kept.
        menuPosition = getIntent().getIntExtra("menuPosition", menuPosition);
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_home_setting_layout);
        findViewById(R.id.reconnect_btn).setOnClickListener(this);
        connect_device_error_layout = findViewById(R.id.connect_device_error_layout);
        home_layout = findViewById(R.id.home_layout);
        mCoverView = (ImageView) findViewById(R.id.place_image_cover);
        mCoverView.setOnClickListener(this);
        findViewById(R.id.home_set_save).setOnClickListener(this);
        no_gw_tips = findViewById(R.id.no_gw_tips);
        home_setting_name = (EditText) findViewById(R.id.home_setting_name);
        gw_listview = (ListView) findViewById(R.id.gw_listview);
        delete_home_btn = findViewById(R.id.delete_home_btn);
        delete_home_btn.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        home_setting_name.setText(MyApp.getApp().getSelectHome().getName() + "");
        // A home can only be deleted while at least two exist. With fewer than two, the delete
        // button is hidden.
        if (HomeManage.getInstance().getHomeList().size() < 2) {
            delete_home_btn.setVisibility(View.GONE);
        }
        initGw();
        IntentFilter filter = new IntentFilter(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the same "MENU_COVER" key that SelectCoverActivity writes for type 2. Because
        // onResume runs again after returning from that screen, the cover refreshes with the new
        // pick.
        mCoverView.setImageResource(IconManage.getInstance().getCommonCovers().get(SharedPreferencesUtil.queryIntValue("MENU_COVER" + menuPosition)).getImageId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initGw() {
        // With no selected gateway, only the no-gateway tip is shown and no adapter or click
        // listener is set up.
        if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
            gw_listview.setVisibility(View.GONE);
            no_gw_tips.setVisibility(View.VISIBLE);
        } else {
            no_gw_tips.setVisibility(View.GONE);
            gw_listview.setVisibility(View.VISIBLE);
            gateways = MyApp.getApp().getSelectHome().getGateways();
            adapter = new SelectGWAdapter(this, gateways);
            adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
            gw_listview.setAdapter(adapter);

            gw_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Gateway gateway = gateways.get(position);
                    onClickGateway = gateway;
                    // Tapping the gateway that is already active does nothing. Only a different
                    // gateway opens the confirmation dialog.
                    if (!gateway.equals(MyApp.getApp().getSelectHome().getSelectGw())) {
                        // The activity is passed as the dialog's click listener, so its confirm
                        // button lands in onClickListener as btn_confirm. The dialog field is
                        // assigned only here, and the confirm branch depends on it.
                        dialog = CustomDialog.createResetTipsDialog(SettingHomeActivity.this, getString(R.string.change_gw_tips), SettingHomeActivity.this);
                        dialog.findViewById(R.id.reset_password).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showDialog(String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(tip);
        builder.setTitle(R.string.notice);
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Home home = MyApp.getApp().getSelectHome();
                if (home.getGateways() != null) {
                    // Every gateway of the home is removed from GatewayManage. If one of them is
                    // the active gateway, switchoverGW is called for it as well.
                    for (Gateway gateway : home.getGateways()) {
                        GatewayManage.getInstance().removeDevice(gateway.getMacAddress());
                        if (gateway.equals(HomeManage.getInstance().getSelectHome().getSelectGw())) {
                            MyApp.getApp().switchoverGW();
                        }
                    }
                }
                CmdManage.getInstance().removeTasks();
                HomeManage.getInstance().deleteHome2(home);
                // The reconnect to whatever home and gateway remain runs 2000 ms later on the main
                // handler, after this activity has finished.
                MyApp.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getApp().connectDevice();
                    }
                }, 2000);
                finish();
                Intent intent = new Intent(SettingHomeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
        case R.id.title_back: {
            finish();
            break;
        }
        case R.id.home_set_save: { // 点击保存，保存未保存的数据，然后回退
            // While the connection error layout is showing, save just closes the screen without
            // checking or storing the name.
            if (connect_device_error_layout.getVisibility() == View.VISIBLE) {
                finish();
                return;
            }
            String name = home_setting_name.getText().toString().trim();
            // The trimmed name must be 1 to 14 characters. Outside that range a tip is shown and
            // the screen stays open.
            if (name.length() == 0) {
                XlinkUtils.shortTips(getString(R.string.enter_home_name));
                break;
            } else if (name.length() > 14) {
                XlinkUtils.shortTips(getString(R.string.home_name_too_long));
                break;
            }
            // The +"" turns a null stored name into the string "null". The name is only updated
            // when it actually changed.
            if (!name.equals(MyApp.getApp().getSelectHome().getName() + "")) {
                HomeManage.getInstance().updateHomeName(name);
            }
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            break;
        }
        case R.id.place_image_cover: {
            Intent intent = new Intent(this, SelectCoverActivity.class);
            // Cover type 2 tells SelectCoverActivity to read and write the "MENU_COVER" key for
            // this menuPosition.
            intent.putExtra(Constant.EXTRA_DATA, 2).putExtra("menuPosition", menuPosition);
            startActivity(intent);
            break;
        }
        case R.id.reconnect_btn:
            // Arms the failure branch of the receiver so a failed reconnect shows the error layout
            // again.
            isReveice = true;
            MyApp.getApp().connectDevice();
            break;
        case R.id.delete_home_btn:
            showDialog(getString(R.string.delete_home_tip));
            break;
        case R.id.btn_confirm:
            isReveice = true;
            dialog.dismiss();
            // Steps: switch away from the current gateway, record the tapped one on the home, save
            // and push the home, then connect. The adapter is refreshed to highlight the new
            // active gateway.
            MyApp.getApp().switchoverGW();
            MyApp.getApp().getSelectHome().setSelectGw(onClickGateway);
            HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
            MainActivity.checkGatewayNewVersion = true;
            MyApp.getApp().connectDevice();
            adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
            adapter.notifyDataSetChanged();
            HomeManage.getInstance().pushHome(null);
            break;
        default:
            break;
        }

    }

}
