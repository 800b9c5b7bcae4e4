/*
 * Shows the devices of one pType, given with a title in the launch intent, in a pull-to-refresh
 * grid sorted by lower-cased name, and routes taps to a direct toggle, a remote-settings screen or
 * ControlDeviceActivity. initWidget fetches the list from DeviceManage and builds the adapter, and
 * onResume fetches and sorts it again for the same type. A zigbee-update broadcast only redraws
 * the grid. A pull sends GetDeviceInfoTask and a device-list status request, and isRefreshing
 * blocks overlapping pulls until refreshListener hears a reply. isLoadInit stops a second click
 * from starting another control-screen launch while a wall-device info request is pending.
 */
package io.xlink.leedarson.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.DeviceGridAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceListActivity extends BaseActivity implements ClickListener{

    private TextView title_text;
    private String title;

    private PullToRefreshGridView device_grid_view;
    private DeviceGridAdapter adapter;
    /**
     * Backs the grid and is indexed by click position; onResume replaces it with whatever
     * DeviceManage returns for type, passing the current list as the second argument.
     */
    private ArrayList<Device> devices;
    private ArrayList<Device> deviceRGB;
    private ArrayList<Device> deviceCCT;
    private int typeRGB;
    private int typeCCT;
    /**
     * pType read from Constant.INTENT_TYPE in initWidget, 0 when absent; onResume reuses it so the
     * reloaded list is the same kind of device.
     */
    private int type;
    /**
     * Set in onRefresh and cleared only by refreshListener, so a pull made before the reply
     * arrives sends nothing.
     */
    private boolean isRefreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();

        // Registered in onCreate and unregistered in onDestroy, so redraws also arrive while the
        // activity is stopped in the background.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is created in initWidget, which onCreate always runs before the first onResume.
        if(adapter != null) {
            devices = DeviceManage.getInstance().getPtyoeDevice(type, devices);
            Log.e(TAG, "onResume: " + type + "---" + devices.size());
            // Case-insensitive ordering by lowering both names, e.g. "bulb" and "Attic" compare as
            // "attic" < "bulb"; every device must have a non-null name.
            Collections.sort(devices, new Comparator<Device>() {
                @Override
                public int compare(Device lhs, Device rhs) {
                    String a1 = lhs.getName().toLowerCase();
                    String a2 = rhs.getName().toLowerCase();
                    return a1.compareTo(a2);
                }
            });
            adapter.setDevices(devices);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        stopPushDevice();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
                if(isDestroy)return;
                if (adapter != null) {
                    // Only redraws the current objects; the list itself is not fetched again here,
                    // so devices added elsewhere appear at the next onResume.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void initWidget() {
        Intent intent = getIntent();
        // This local shadows the field and is copied into it below, after the fetch.
        int type = intent.getIntExtra(Constant.INTENT_TYPE, 0);

        devices = DeviceManage.getInstance().getPtyoeDevice(type, devices);
        Log.e(TAG, "initWidget: " + type + "---" + devices.size());
        this.type = type;
        // Prefixing "" keeps title a non-null reference; a missing extra shows as the text "null".
        this.title = "" + intent.getStringExtra(Constant.INTENT_TITLE);

        setContentView(R.layout.activity_device_list);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        findViewById(R.id.title_back).setOnClickListener(this);

        device_grid_view = (PullToRefreshGridView) findViewById(R.id.device_grid_view);
        device_grid_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        device_grid_view.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // The same header layout is returned for both ends, ignoring headerOrFooter and
                // orientation.
                return new PullToRefreshHeader(context);
            }

        });
        device_grid_view.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        device_grid_view.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean isDown) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    // The task gets no listener, so the pull animation ends only through
                    // refreshListener on the status request.
                    GetDeviceInfoTask deviceInfoTask = new GetDeviceInfoTask(null);
                    deviceInfoTask.run();
                    CmdManage.getInstance().getDeviceListStatus(refreshListener, 0, 0);
                }
            }
        });
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                String a1 = lhs.getName().toLowerCase();
                String a2 = rhs.getName().toLowerCase();
                return a1.compareTo(a2);
            }
        });
        // The adapter takes the same list object that onClicked and onLongClicked index by
        // position.
        adapter = new DeviceGridAdapter(devices, this);
        adapter.setClickListener(this);
        device_grid_view.setAdapter(adapter);
    }

    /**
     * Refreshes general device info, then asks for the status of this single device.
     */
    private void getDeviceInfo(Device device) {
        GetDeviceInfoTask deviceInfoTask = new GetDeviceInfoTask(null);
        deviceInfoTask.run();
        CmdManage.getInstance().queryDeviceStatus(device);
    }

    private PendingIntent push_pi;
    private boolean isRegisterTimer;

    // Schedules a repeating broadcast every 5 seconds that is handled by push_receiver
    private void startPushDeviceStatus() {
        // Registers push_receiver before the alarm is set, and records push_pi and isRegisterTimer
        // so stopPushDevice can undo both.
        IntentFilter MyIntentFilter = new IntentFilter();
        MyIntentFilter.addAction(PILTER);
        registerReceiver(push_receiver, MyIntentFilter);

        Intent i = new Intent(PILTER);
        isRegisterTimer = true;
        push_pi = PendingIntent.getBroadcast(this, 0, i, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Uses wall-clock time and wakes the device; the first tick is 5000 ms from now, then one
        // every 5000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 5000L, 5000L, push_pi);

    }

    private void stopPushDevice() {
        // Clearing isRegisterTimer first means a repeated call takes the else branch, so the
        // receiver is never unregistered twice; the else branch rebuilds a PendingIntent with the
        // same action and request code 0, which matches and cancels any alarm set earlier.
        if (push_pi != null && isRegisterTimer) {
            isRegisterTimer = false;
            unregisterReceiver(push_receiver);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            mAlarmManager.cancel(push_pi);
        } else {
            Intent i = new Intent(PILTER);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            mAlarmManager.cancel(pi);
        }
    }

    /**
     * Ends the pull animation and clears isRefreshing on any reply, so the next pull can send a new
     * request.
     */
    private LeedarsonPacketListener refreshListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            device_grid_view.onRefreshComplete();
            isRefreshing = false;
        }
    };

    @Override
    public void onClickListener(View v) {
        // Only the back button is handled here; grid cells go through onClicked.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    private Dialog dialog;

    public void openControlActivity(Device device) {
        // Type 67 is treated as a wall device, so the object must be a WallDevice for this cast to
        // work.
        if (device.getType() == 67) {
            final WallDevice wallDevice = (WallDevice) device;
            if (!wallDevice.isInitData()) {
                // dialog is assigned before the request so initListener can dismiss it; isLoadInit
                // stays true until that reply.
                dialog = CustomDialog.createProgressDialog(this, getString(R.string.requesting_wall_ctrl));
                CmdManage.getInstance().getWallDeviceInfo(wallDevice, initListener);
            } else {
                isLoadInit = false;
                Intent intent = new Intent(DeviceListActivity.this,
                        ControlDeviceActivity.class);
                // ControlDeviceActivity is given the device only by its IP in the "device-ip"
                // extra.
                intent.putExtra("device-ip", device.getIp());
                startActivity(intent);
            }
        } else {
            isLoadInit = false;
            Intent intent = new Intent(DeviceListActivity.this,
                    ControlDeviceActivity.class);
            intent.putExtra("device-ip", device.getIp());
            startActivity(intent);
        }
    }

    /**
     * Set by onLongClicked just before openControlActivity; initListener reads it to know which
     * device to open.
     */
    private Device clickDevice;
    LeedarsonPacketListener initListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            // Resets the click guard and closes the dialog for every reply; only code 0 opens the
            // control screen, any other code shows codeStr as a toast.
            isLoadInit = false;
            dialog.dismiss();
            if (receiveInfo.code == 0) {
                Intent intent = new Intent(DeviceListActivity.this,
                        ControlDeviceActivity.class);
                intent.putExtra("device-ip", clickDevice.getIp());
                startActivity(intent);
            } else {
                ToastHelper.makeText(receiveInfo.codeStr);
            }
        }
    };

    /**
     * Same action string for the alarm intent, the receiver filter and the cancel path, so all
     * three match.
     */
    private String PILTER = "io.xlink.push";
    BroadcastReceiver push_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each tick, stopPushDevice is called once for each device whose type is not 51;
            // the first call clears isRegisterTimer, so later calls in the same loop only cancel
            // the alarm again.
            for (Device dev : devices) {
                if (dev.getType() != 51) {
                    stopPushDevice();
                }
            }
        }
    };

    /**
     * true from a long click until the control screen launches or the wall-device reply arrives.
     */
    private boolean isLoadInit = false;

    @Override
    public void onClicked(View v, int position) {
        final Device device = devices.get(position);
        // Lights, sockets, curtains and magic boxes are toggled directly on tap
        if (device.getpType() == 1 || device.getpType() == 2
                || device.getpType() == 6 || device.getpType() == 150) {
            // Sends the control command with no listener, then flips the stored open state to the
            // inverse of isOpen() and redraws without waiting for a reply.
            DeviceManage.getInstance().deviceCtrl(device, null);
            device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
            adapter.notifyDataSetChanged();
        } else if (device.getpType() == 7) {
            // Remote settings open only when no home or gateway is selected, or the selected
            // gateway reports isAdmin; otherwise the tap does nothing.
            if (HomeManage.getInstance().getSelectHome() == null
                    || HomeManage.getInstance().getSelectHome().getSelectGw() == null || HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                Intent intent = new Intent(DeviceListActivity.this,
                        RemoteSettingActivity.class);
                intent.putExtra("device-ip", device.getIp());
                startActivity(intent);
            }
        } else {
            // Every other pType is handled like a long press, opening the control screen.
            onLongClicked(v, position);
        }
    }

    @Override
    public boolean onLongClicked(View v, int position) {
        final Device device = devices.get(position);
        // A long press on pType 7 does nothing, but still returns true so the event is consumed.
        if (device.getpType() == 7) {

        } else {
            // Ignores repeat presses until the previous open has finished, so one device is not
            // opened twice.
            if (!isLoadInit) {
                isLoadInit = true;
                clickDevice = device;
                openControlActivity(clickDevice);
            }
        }
        return true;
    }
}
