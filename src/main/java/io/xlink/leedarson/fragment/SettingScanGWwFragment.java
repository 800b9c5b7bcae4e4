/*
 * Scans the local network for gateways of one product, lists the ones not already known to
 * GatewayManage, and binds the one the user picks. A scan shows a wait layout with a 10-second
 * fallback to the error view, and each new result cancels that fallback and refreshes the list.
 * Pressing the button with a row selected writes a random access key to the device. Only when the
 * device reports back that same key is the gateway subscribed with it. A successful subscription
 * registers the gateway with the selected home, while failure, no connection or a 4-second timer
 * show a notice that finishes the activity.
 */
package io.xlink.leedarson.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.adapter.GatewayListAdapter;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingScanGWwFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * These three panels are waiting, found list and timeout error, and each show* method makes
     * exactly one of them visible.
     */
    private View scan_wait_layout, add_device_timeout_error, gatway_list_layout;
    private Button scan_btn;
    private ListView lv_device;
    /**
     * Holds the latest notice dialog from subscribeDevice, so the response and timer paths can
     * dismiss the one on screen before building another.
     */
    private CustomDialog subscribeDialog;
    private GatewayListAdapter adapter;
    private Gateway connectGateway;
    /**
     * The timer and task for the 4-second subscribe timeout are cancelled and rebuilt on each
     * subscribeDevice call, so only one timeout is pending at a time.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Scan timeout that showWaitLayout posts for 10 seconds; it is removed when a new gateway is
     * found, and otherwise it switches to the error view.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            showSearchError();
        }
    };

    /**
     * Access-key timeout posted by setGatewayAccessKey; it fires if no key response arrives within
     * 10 seconds, dismissing the shared progress dialog and closing the screen.
     */
    Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            MyApp.getApp().connectDialog.dismiss();
            XlinkUtils.shortTips(R.string.set_access_key_error);
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_search_device_fragment, container, false);
        IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        // The receiver is registered here and unregistered in onDestroyView, so it only lives
        // while the view exists.
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
        // Drops a pending access-key timeout so it cannot finish the activity after the view is
        // gone.
        MyApp.mainHandler.removeCallbacks(runnable2);
    }

    @Override
    protected void findView(View v) {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
        gatway_list_layout = view.findViewById(R.id.gatway_list_layout);
        add_device_timeout_error = view.findViewById(R.id.add_device_timeout_error);
        scan_btn = (Button) view.findViewById(R.id.b_search_device);
        lv_device = (ListView) view.findViewById(R.id.lv_device);
        // scan() starts the first scan and shows the wait layout; the delayed call runs the scan
        // again 2 seconds later with the same listener, without touching the layout or the
        // 10-second timeout.
        scan();
        MyApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID, scanListener);
            }
        }, 2000);
        lv_device.setOnItemClickListener(this);
        scan_btn.setOnClickListener(this);
    }

    private void showWaitLayout() {
        scan_wait_layout.setVisibility(View.VISIBLE);
        gatway_list_layout.setVisibility(View.GONE);
        add_device_timeout_error.setVisibility(View.GONE);
        MyApp.mainHandler.postDelayed(runnable, 10 * 1000);
    }

    private void showSearchSucceed() {
        scan_wait_layout.setVisibility(View.GONE);
        scan_btn.setVisibility(View.VISIBLE);
        gatway_list_layout.setVisibility(View.VISIBLE);
        add_device_timeout_error.setVisibility(View.GONE);

        // The adapter is built on the first result and reused afterwards, with the devices list
        // passed in each time.
        if (adapter == null) {
            adapter = new GatewayListAdapter(getActivity(), devices);
            lv_device.setAdapter(adapter);
        } else {
            adapter.setDevices(devices);
        }
    }

    private void showSearchError() {
        scan_btn.setText(R.string.research);
        scan_btn.setVisibility(View.VISIBLE);
        scan_wait_layout.setVisibility(View.GONE);
        gatway_list_layout.setVisibility(View.GONE);
        add_device_timeout_error.setVisibility(View.VISIBLE);
    }

    private void scan() {
        // The button is hidden while scanning and shown again by both the error view and the
        // success view.
        scan_btn.setVisibility(View.INVISIBLE);
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID, scanListener);
        // A negative return means the scan did not start: -10 gives the no-internet tip, -4
        // restarts the agent when on Wi-Fi, and any other code is appended to the search-failure
        // tip.
        if (ret < 0) {
            showSearchError();
            switch (ret) {
                case -10:
                    XlinkUtils.shortTips(getString(R.string.no_internet));
                    break;
                case -4:
                    if (XlinkUtils.isWifi()) {
                        XlinkAgent.getInstance().start();
                    }
                    break;
                default:
                    XlinkUtils.shortTips(getString(R.string.search_fail) + ret);
                    break;
            }
        } else {
            showWaitLayout();
        }
    }

    private ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(XDevice xdevice) {
            // Results that arrive after the fragment has detached are ignored, as are devices
            // whose isInit() is true.
            if (!isAdded()) {
                return;
            }

            if (xdevice.isInit()) {
                return;
            }

            Gateway device = new Gateway(xdevice);
            // A MAC address already held by GatewayManage is reported as already added and is not
            // listed.
            Gateway gwDevice = GatewayManage.getInstance().getDevice(xdevice.getMacAddress());
            if (gwDevice != null) {
                XlinkUtils.shortTips(getString(R.string.device_had_add) + xdevice.getMacAddress());
                return;
            } else {
                MyApp.mainHandler.removeCallbacks(runnable);
                // contains uses Gateway.equals, so a device reported by both the first and the
                // delayed scan is listed only once.
                if (!devices.contains(device)) {
                    devices.add(device);
                }
                showSearchSucceed();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected row again clears the selection to -1 and turns the button into a
        // rescan button; tapping another row selects it and turns the button into the add button.
        if (adapter.getSelectPosition() == position) {
            adapter.setSelectPosition(-1);
            scan_btn.setText(R.string.research);
        } else {
            scan_btn.setText(R.string.add_gw_txt);
            adapter.setSelectPosition(position);
        }
    }

    ArrayList<Gateway> devices = new ArrayList<Gateway>();

    @Override
    public void onClick(View v) {

        // With no list yet, or no row selected, the button rescans; otherwise it starts binding
        // the selected gateway.
        if (adapter == null || adapter.getSelectPosition() == -1) {
            scan();
        } else {
            // The app keeps one shared progress dialog. An old one is dismissed only while its
            // owner activity is alive and it is showing, and then it is replaced.
            if (MyApp.getApp().connectDialog != null) {
                Activity activity = MyApp.getApp().connectDialog.getOwnerActivity();
                if (activity != null && !activity.isFinishing() && MyApp.getApp().connectDialog.isShowing()) {
                    MyApp.getApp().connectDialog.dismiss();
                    MyApp.getApp().connectDialog = null;
                }
            }

            MyApp.getApp().connectDialog = MyApp.getApp().createProgressDialog(this.getString(R.string.connect_internet), this.getString(R.string.loading_data));

            // The selected position is used as an index into devices, the list the adapter was
            // given.
            setGatewayAccessKey(devices.get(adapter.getSelectPosition()));
        }
    }

    /**
     * Holds the key written to the device by the latest setGatewayAccessKey call, which
     * subscribeDevice later sends; it is -1 until then.
     */
    int accessKey = -1;

    private void setGatewayAccessKey(final Gateway gateway) {
        // nextInt(800000000) yields 0..799999999, so the key lies in 100000000..899999999 and
        // always has nine digits; a draw of 123, for example, gives 100000123.
        accessKey = new SecureRandom().nextInt(800000000) + 100000000;
        Log.e("weiweiwei", gateway.toString());
        // The gateway stays non-admin with key 0 until the device confirms the new key.
        gateway.setIsAdmin(false);
        gateway.setAccessKey(0);
        // The timeout is posted before the request, and the response removes it whatever code it
        // carries.
        MyApp.mainHandler.postDelayed(runnable2, 10 * 1000);
        XlinkAgent.getInstance().setDeviceAccessKey(gateway.getXDevice(), accessKey, new SetDeviceAccessKeyListener() {

            @Override
            public void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int accessKey) {
                Log.e("weiweiwei", " code " + code);
                MyApp.mainHandler.removeCallbacks(runnable2);
                // After the timeout has finished the screen, a late answer binds nothing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (code == 0) {
                    Log.e("weiweiwei", " code1 " + code);
                    // The device must report the key generated here. If code is 0 but the keys
                    // differ, the error is shown and the activity finishes.
                    if (SettingScanGWwFragment.this.accessKey == xDevice.getAccessKey()) {
                        Log.e("weiweiwei", " code2 " + code);
                        gateway.setAccessKey(SettingScanGWwFragment.this.accessKey);
                        gateway.setIsAdmin(true);
                        subscribeDevice(gateway);
                        connectGateway = gateway;
                    } else {
                        MyApp.getApp().connectDialog.dismiss();
                        XlinkUtils.shortTips(R.string.set_access_key_error);
                        getActivity().finish();
                    }
                } else {
                    MyApp.getApp().connectDialog.dismiss();
                    XlinkUtils.shortTips(R.string.set_access_key_error);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Shared between the subscribe callback and the timeout task, which shows the timeout dialog
     * only while this is still false.
     */
    boolean isSubscribeSuccess = false;

    private void subscribeDevice(final Gateway gateway) {
        isSubscribeSuccess = false;
        // Without a network connection no subscribe is attempted: the progress dialog is closed,
        // and confirming the notice finishes the activity.
        if (!XlinkUtils.isConnected()) {
            MyApp.getApp().connectDialog.dismiss();
            subscribeDialog = CustomDialog.createScanDialog(getActivity(), getString(R.string.notice), getString(R.string.wifi_conn_subtimeoit_hint), getString(R.string.ok_text), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    subscribeDialog.dismiss();
                    getActivity().finish();
                }
            });
            subscribeDialog.show();
            return;
        }

        Log.e("weiweiwei", "onSubscribeDevice " + gateway.toString());
        // Subscribes with the same accessKey field that was just written to the device.
        XlinkAgent.getInstance().subscribeDevice(gateway.getXDevice(), accessKey, new SubscribeDeviceListener() {

            @Override
            public void onSubscribeDevice(XDevice device, final int code) {
                Log.e("weiweiwei", "onSubscribeDevice code: " + code);
                if (code == 0) {
                    // Setting the flag keeps the pending timeout from showing its dialog, and any
                    // notice already on screen is closed before the gateway is stored.
                    isSubscribeSuccess = true;
                    if (subscribeDialog != null && subscribeDialog.isShowing()) {
                        subscribeDialog.dismiss();
                    }

                    MyApp.getApp().switchoverGW();
                    GatewayManage.getInstance().addDevice(gateway);
                    MyApp.getApp().getSelectHome().setGateways(gateway);
                    Log.e("subscribeDevice", "selecthome id: " + MyApp.getApp().getSelectHome().getId());
                    // Both branches save the home. When no gateway was selected, the new one is
                    // selected before saving, and the later setSelectGw selects it in memory in
                    // either case.
                    if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
                        MyApp.getApp().getSelectHome().setSelectGw(gateway);
                        HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                    } else {
                        HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                    }
                    MyApp.getApp().getSelectHome().setSelectGw(gateway);
                    MyApp.getApp().connectDevice();
                    HomeManage.getInstance().pushHome(null);
                } else {

                    if (subscribeDialog != null && subscribeDialog.isShowing()) {
                        subscribeDialog.dismiss();
                    }

                    // On failure the notice is built only while the fragment is attached, because
                    // getActivity and getString need a host.
                    if (isAdded()) {
                        subscribeDialog = CustomDialog.createScanDialog(getActivity(), getString(R.string.notice), getString(R.string.wifi_conn_subtimeoit_hint), getString(R.string.ok_text), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                subscribeDialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        subscribeDialog.show();
                    }
                }
            }
        });

        // Any earlier timer and task are cancelled so that a previous subscribe cannot raise a
        // second timeout dialog.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        // Show the timeout dialog if subscribing has not succeeded after 4 seconds
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // A TimerTask runs on the Timer's background thread, so the dialog is built on
                    // the UI thread. The empty catch swallows any exception thrown here, such as
                    // when getActivity() returns null after the fragment detaches.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSubscribeSuccess) {
                                if (subscribeDialog != null && subscribeDialog.isShowing()) {
                                    subscribeDialog.dismiss();
                                }
                                subscribeDialog = CustomDialog.createScanDialog(getActivity(), getString(R.string.notice), getString(R.string.wifi_conn_subtimeoit_hint), getString(R.string.ok_text), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        subscribeDialog.dismiss();
                                        getActivity().finish();
                                    }
                                });
                                subscribeDialog.show();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000 * 4);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only status -3 on the connect-status broadcast moves the host to the gateway-added
            // success page; the cast requires the host to be AddDeviceActivity.
            if (intent.getAction().equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
                int status = intent.getIntExtra("status", -1);
                if (status == -3) {
                    ((AddDeviceActivity) getActivity()).openAddDeviceSuccess(AddDeviceSuccessFragment.GW_ADD_SUCCESS);
                }
            }
        }
    };


}
