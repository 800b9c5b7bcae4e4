/*
 * Shows the progress of an over-the-air update for a gateway ("firmware"), a coordinator
 * ("coordinator") or any other device, selected by the "type" intent extra. onCreate binds the
 * views, registers one receiver for all OTA broadcast actions, then calls initData. initData reads
 * the OTA flags kept through MyApp and restores the screen to the first stage that matches; if
 * none matches it may send a new OTA request through CmdManage. From then on the receiver drives
 * the UI through download progress, download completion, upgrade progress and the final success or
 * failure. The cancel button and the timeout dialogs clear the shared "IsUpdating" flag and can
 * stop the gateway OTA.
 */
package io.xlink.leedarson.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.Locale;
import java.util.Map;

/**
 * @descripe 设备固件版本
 */

public class DeviceVersionDetailActivity extends BaseActivity {

    private ProgressBar gateway_progressBar;
    private ImageView btn_cancel;
    private TextView tv_value, title_text, tv_firmware_downing, tv_please_wait;
    private Device device;
    private Gateway gateWay;
    /**
     * Bytes of the rom_file_url extra. They stay null when that extra is absent, and null is then
     * passed on to the request.
     */
    private byte[] fileurl;
    /**
     * Last download percentage parsed from a BROADCAST_GATEWAY_OTA_PROGRESS intent.
     */
    private int file_progress;
    private byte[] rom_bytes;
    /**
     * Last upgrade-stage percentage parsed from a BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS intent.
     * It is compared against current_file_upgrade_progress so the upgrade bar only moves forward.
     */
    private int file_upgrade_progress;
    private int current_file_upgrade_progress;
    private String rom_file_url;
    private String flag;
    private final int finalProgress = 100;
    private final int startProgress = 0;
    private String type;
    private String from;
    private String name;
    /**
     * Runs the self-reposting runnable on the main thread. The runnable is removed in onDestroy
     * and whenever a download-complete, reset, completed or upgrade-progress broadcast arrives.
     */
    private Handler handler;
    private Runnable runnable;
    private LinearLayout ll_progress,ll_tips;
    private TextView tv_upgrade_tip;
    private TextView tv_tip1,tv_tip2,tv_tip3;
    private RelativeLayout rl_downing_please_wait;
    private ImageView iv_status;
    private Map<String, String> map;

    private Boolean isDowning = true; //设备是否在下载中
    private Boolean isDownOver = false; //设备下载是否结束
    /**
     * Highest download percentage shown so far, read back from the progress bar. Lower values that
     * arrive later are ignored. The coordinator STATUS_REMIND broadcast resets it to 0.
     */
    private int current_file_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_version_detail);
        initWidget();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_PROGRESS);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_COMPLETED);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_STOP);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_GatewayDownloadError);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError);

        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_STATUS_REMIND);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_RESET);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_COMPLETED);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS);
        intentFilter.addAction(Constant.BROADCAST_GATEWAY_OTA_UPGRADE_EXCEPTION);
        intentFilter.addAction(Constant.BROADCAST_DEVICE_OTA_UPGRADE_RESULT);
        // The receiver is registered before initData runs, so broadcasts caused by the request
        // that initData may send already have a listener.
        registerReceiver(mBroadCastReceiver, intentFilter);


        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops the runnable from reposting itself after the activity is gone. The unregister
            // below pairs with the registerReceiver call in onCreate.
            handler.removeCallbacks(runnable);
        }
        unregisterReceiver(mBroadCastReceiver);
    }



    /**
     * Reads the target from the intent and sets titles and tips per type. It then checks the
     * stored OTA status flags in a fixed order and lets the first match restore the screen. Keys
     * are the status name with type appended, for example "OTA_UPGRADE_STATUS_DOWNLOADING" +
     * "firmware". Only the final else branch can start a new request.
     */
    private void initData() {
        Intent intent = getIntent();
        gateWay = (Gateway) intent.getSerializableExtra("GateWay");
        device = (Device) intent.getSerializableExtra("device");
        flag = intent.getStringExtra("flag");
        type = intent.getStringExtra("type");
        from = intent.getStringExtra("from");
        name = intent.getStringExtra("name");

        // IsUpdating and UpdateType are written elsewhere through MyApp. The progress broadcast
        // below stores UpdateType, so a stage is only restored for the same kind of target that
        // was last updating.
        Boolean isUpdating = MyApp.getApp().readOTABoolean("IsUpdating");
        String updateType = MyApp.getApp().readOTAString("UpdateType");
        MyApp.getApp().readOTAString("UpdateName");
        MyApp.getApp().readOTAString("UpdateStatus");

        if ("firmware".equals(type)) {
            //网关固件
            title_text.setText(R.string.upgrade_device);
            tv_please_wait.setText(R.string.downing_please_wait);
            tv_tip1.setText(R.string.alert_message_one);
            tv_tip2.setText(R.string.alert_message_two);
            tv_tip3.setText(R.string.bi_bi_finish);
        }else if ("coordinator".equals(type)){
            //协调器
            title_text.setText(R.string.upgrade_coordinator);
            tv_please_wait.setText(R.string.coordinator_downing_please_wait);
            tv_tip1.setText(R.string.alert_message_one);
            tv_tip2.setText(R.string.alert_message_two);
            tv_tip3.setText(R.string.bi_bi_finish);

        } else {
            //设备固件标题
            title_text.setText(name);
            tv_tip1.setText(R.string.upgrade_tip1);
            String curLanguage = Locale.getDefault().getLanguage();
            String textSource;
            if ("zh".equals(curLanguage)) {
                // Html.fromHtml turns the font tag into a coloured span, so the warning word is
                // shown in the accent colour.
                textSource = "设备升级过程比较漫长，在升级过程中<font color='#1ea1ff'>请勿</font>进行以下操作：";
            } else {
                textSource = "Device upgade process is long,you <font color='#1ea1ff'>must\'t</font> do this operation during the upgade:";
            }
            tv_tip2.setText(Html.fromHtml(textSource));
            tv_tip3.setText(R.string.upgrade_tip3);
        }
        handler = new Handler();
        // Reposts itself every 5000 ms and does nothing else. The chain starts when the final
        // branch below posts it and ends when removeCallbacks is called.
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 5000);
            }
        };

        // Reset state is checked first. It needs only the reset flag and a type match, not
        // isUpdating, and shows the download as finished at 100%. type is dereferenced here, so
        // the "type" extra must be present.
        if (MyApp.getApp().readOTAStatusBoolean("OTA_UPDATE_IS_RESET"+type) && type.equals(updateType)) {
            Log.e("OtaTrace","设备升级中 1");
            isDowning = false;
            tv_upgrade_tip.setText(R.string.device_upgrade);
            tv_firmware_downing.setText(R.string.update_finish);
            tv_value.setText("100%");
            gateway_progressBar.setProgress(100);
        }else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_REMIND"+type) && "coordinator".equals(type)&& type.equals(updateType) && isUpdating) {
            Log.e("OtaTrace","设备升级中 2");
            isDowning = false;
            tv_upgrade_tip.setText(R.string.device_upgrade);
            tv_firmware_downing.setText(R.string.coordinator_download_finish);
        } else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_WAITING_FOR_AWAKENING"+type) && !"firmware".equals(type) && !"coordinator".equals(type) && type.equals(updateType) && isUpdating) {
            Log.e("OtaTrace","设备升级中 3");
            isDowning = false;
            tv_upgrade_tip.setText(R.string.device_upgrade);
            if (device != null && device.getpType() != 1 && device.getpType() == 3) {
                tv_firmware_downing.setText(R.string.upgrade_tip6);
            }
            tv_value.setText("0%");
            gateway_progressBar.setProgress(0);
        } else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type) && type.equals(updateType) && isUpdating) {
            Log.e("OtaTrace","设备下载中 1");
            tv_upgrade_tip.setText(R.string.device_downing);
            tv_firmware_downing.setText(R.string.upgrade_tip);
            int progress = MyApp.getApp().readOTAInteger("UpdateProgress");
            tv_value.setText(progress + "%");
            gateway_progressBar.setProgress(progress);
        } else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADED"+type) && type.equals(updateType) && isUpdating) {
            isDowning = false;
            tv_upgrade_tip.setText(R.string.device_upgrade);
            if ("firmware".equals(type)) {
                tv_value.setText("100%");
                gateway_progressBar.setProgress(100);
            }else if ("coordinator".equals(type)) {
                tv_value.setText("100%");
                gateway_progressBar.setProgress(100);
            }else {
                if (device != null && device.getpType() != 1 && device.getpType() == 3) {
                    tv_firmware_downing.setText(R.string.upgrade_tip6);
                }
                tv_value.setText("0%");
                gateway_progressBar.setProgress(0);
            }
        } else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADING"+type) && type.equals(updateType) && isUpdating) {
            isDowning = false;
            if ("firmware".equals(type)) {
                tv_firmware_downing.setText(R.string.download_finish);
                tv_tip1.setText(R.string.alert_message_one);
                tv_tip2.setText(R.string.alert_message_two);
                tv_tip3.setText(R.string.bi_bi_finish);
            }else if ("coordinator".equals(type)) {
                tv_firmware_downing.setText(R.string.coordinator_download_finish);
                tv_tip1.setText(R.string.alert_message_one);
                tv_tip2.setText(R.string.alert_message_two);
                tv_tip3.setText(R.string.bi_bi_finish);
            }else {
                tv_firmware_downing.setText("");
                tv_tip1.setText(R.string.upgrade_tip1);
                String curLanguage = Locale.getDefault().getLanguage();
                String textSource;
                if ("zh".equals(curLanguage)) {
                    textSource = "设备升级过程比较漫长，在升级过程中<font color='#1ea1ff'>请勿</font>进行以下操作：";
                } else {
                    textSource = "Device upgade process is long,you <font color='#1ea1ff'>must\'t</font> do this operation during the upgade:";
                }
                tv_tip2.setText(Html.fromHtml(textSource));
                tv_tip3.setText(R.string.upgrade_tip3);
            }
            tv_upgrade_tip.setText(R.string.device_upgrade);
            int progress = MyApp.getApp().readOTAInteger("UpdateProgress");
            tv_value.setText(progress + "%");
            gateway_progressBar.setProgress(progress);
        }else if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_UPGRADED"+type)) {
            isDowning = false;
            tv_value.setText("100%");
            gateway_progressBar.setProgress(100);
            tv_upgrade_tip.setText(R.string.device_upgraded);
            tv_firmware_downing.setText(R.string.update_finish);
        }else {
            Log.e("OtaTrace","设备下载中 2");
            tv_upgrade_tip.setText(R.string.device_downing);
            tv_firmware_downing.setText(R.string.upgrade_tip);
            rom_file_url = intent.getStringExtra("rom_file_url");
            if (rom_file_url != null) {
                // String.getBytes() encodes with the platform default charset.
                fileurl = rom_file_url.getBytes();
            }
            if (handler != null) {
                handler.post(runnable);
            }

            // The request is sent only when the caller asked for an update and no OTA is marked as
            // running. LastUpgradeTime is refreshed whenever flag is "update", even if no request
            // was sent.
            if ("update".equals(flag)) {//更新时发送OTA请求
                if (!MyApp.getApp().readOTABoolean("IsUpdating")) {
                    if ("firmware".equals(type) || "coordinator".equals(type)) {
                        sendGWOTARequest(gateWay, fileurl, OTAinfoListener, type);
                    } else {
                        sendDeviceOTARequest(device, fileurl, OTAinfoListener,type);
                    }

                }
                SharedPreferencesUtil.keepShared("LastUpgradeTime", System.currentTimeMillis());
            }
        }
    }

    /**
     * Declares a timeout only while the downloading flag is set and LastUpgradeTime is positive.
     * The limit is 15000 ms from the last recorded time; for example, a time stored 20000 ms ago
     * triggers it. Gateway and coordinator use showDialog, other devices use DeviceshowDialog, and
     * both dialogs show at most once.
     */
    private void checkUpgradeTimeOut() {
        if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type)) {
            long time = SharedPreferencesUtil.queryLongValue("LastUpgradeTime");
            if (time > 0) {
                if ((System.currentTimeMillis() - time) > (1000L * 15)) {
                    Log.e("OtaTrace10", "ota 超时");
                    MyApp.getApp().writeOTABoolean("IsUpdating", false);
                    tv_firmware_downing.setText(R.string.internet_problem);
                    if ("coordinator".equals(type) || "firmware".equals(type)) {
                        showDialog();
                    }else {
                        DeviceshowDialog();
                    }

                }
            }
        }
    }


    /**
     * Callback for the OTA request. Any non-zero result code shows update_fail; code 0 leaves the
     * screen unchanged.
     */
    private LeedarsonPacketListener OTAinfoListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code != 0) {
                tv_firmware_downing.setText(R.string.update_fail);
            }
        }
    };

    /**
     * Handles every OTA action registered in onCreate on the main thread. isDowning is set true
     * only by download progress; every other handled stage except the two error actions sets it
     * false.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("Tag", "------- action:" + action + "  Constant:" + Constant.BROADCAST_GATEWAY_OTA_PROGRESS);
            if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_PROGRESS)) {
                isDowning = true;
                if ("firmware".equals(type)) {
                    tv_please_wait.setText(R.string.downing_please_wait);
                } else {
                    tv_please_wait.setText(R.string.coordinator_downing_please_wait);
                }
                // The percentage arrives as a string extra. Integer.parseInt throws
                // NumberFormatException if the extra is not a number, and a missing extra also
                // fails here.
                String progress = intent.getExtras().getString("file_progress");
                //每次需要更新两个地方的进度，第一个是进度文字，第二个是进度条
                file_progress = Integer.parseInt(progress);
                Log.e("OtaTrace", "设备下载中 3 isDowning = " + String.valueOf(isDowning) + "  file_progress = " + file_progress + "  current_file_progress = " + current_file_progress);
                // Only forward movement is shown. With current 40, an incoming 35 is ignored and
                // an incoming 55 moves the bar to 55. Reading the value back from the bar keeps it
                // within the max of 100 set in initWidget.
                if (file_progress > current_file_progress) {
                    //文字
                    tv_upgrade_tip.setText(R.string.device_downing);
                    //进度条
                    gateway_progressBar.setProgress(file_progress);
                    current_file_progress = gateway_progressBar.getProgress();
                    tv_value.setText(file_progress + "%");
                }
                // Stores the target on every progress broadcast, so initData can later tell
                // whether the stored stage belongs to this type.
                MyApp.getApp().writeOTAString("UpdateType", type);
                MyApp.getApp().writeOTAString("UpdateName", name);
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_GatewayDownloadError)) {
                //ota 文件下载错误
                Log.e("OtaTrace10", "ota 文件下载错误");
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_COMPLETED)) {
                //固件下载完成
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                // isDownOver marks the end of the download. It is cleared again when the device
                // result arrives.
                isDowning = false;
                isDownOver = true;
                Log.e("OtaTrace10", "1"+String.valueOf(isDowning));

                tv_upgrade_tip.setText(R.string.device_upgrade);
                if ("firmware".equals(type)) {
                    tv_value.setText("100%");
                    gateway_progressBar.setProgress(100);
                }else if ("coordinator".equals(type)) {
                    tv_value.setText("100%");
                    gateway_progressBar.setProgress(100);
                } else {
                    // Other devices restart the bar at 0% because the upgrade stage that follows
                    // has its own progress. Only pType 3 devices get the extra upgrade_tip6 text.
                    if (device != null && device.getpType() != 1 && device.getpType() == 3) {
                        tv_firmware_downing.setText(R.string.upgrade_tip6);
                    }
                    tv_value.setText("0%");
                    gateway_progressBar.setProgress(0);
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_STOP)) {
                //固件升级停止
                gateway_progressBar.setProgress(0);
                // The bar is zeroed and the activity closes. Closing this way does not go through
                // the back-key navigation in onKeyDown.
                finish();
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_GatewayUpdataError)) {
                //固件升级错误
                tv_upgrade_tip.setText(R.string.update_fail);
                iv_status.setImageResource(R.drawable.ota_fail_img);
                // On failure the progress row and status text are hidden, leaving only the fail
                // image and message.
                ll_progress.setVisibility(View.GONE);
                tv_firmware_downing.setVisibility(View.GONE);
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_STATUS_REMIND)) {
                //设备升级  提示信息
                //网关不在这个回调处理
                Log.e("OtaTrace10", "2"+String.valueOf(isDowning));
                // Only the coordinator changes the UI here. Its download bar restarts at 0 and
                // current_file_progress is reset, so any later positive download percentage is
                // shown again.
                isDowning = false;
                if (!"firmware".equals(type)) {
                    if ("coordinator".equals(type)) {
                        tv_upgrade_tip.setText(R.string.device_upgrade);
                        tv_firmware_downing.setText(R.string.coordinator_download_finish);
                        current_file_progress = 0;
                        gateway_progressBar.setProgress(current_file_progress);
                        tv_value.setText(current_file_progress + "%");
                    }


                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_SUCCESS)) {
                //设备升级成功
                Log.e("OtaTrace10", "升级成功1");
                isDowning = false;
                tv_upgrade_tip.setText(R.string.update_succece);
                iv_status.setImageResource(R.drawable.ota_success_img);
                // Success hides the progress row and status text and shows the success image.
                ll_progress.setVisibility(View.GONE);
                tv_firmware_downing.setVisibility(View.GONE);
            } else if (TextUtils.equals(action, Constant.BROADCAST_DEVICE_OTA_UPGRADE_RESULT)) {
                //设备升级结果
                Log.e("OtaTrace10", "升级成功 isDowning = " + String.valueOf(isDowning) + "  isDownOver = " + String.valueOf(isDownOver));
                isDowning = false;
                if (isDownOver) {
                    isDownOver = false;
                }
                // Gateway and coordinator results are ignored beyond the flag updates above. Their
                // outcome comes from the other actions.
                if ("firmware".equals(type) || "coordinator".equals(type)) {

                } else {
                    String result = intent.getStringExtra("result");
                    // Only the exact string "success" counts as success. A missing or any other
                    // "result" value is shown as failure.
                    if ("success".equals(result)) {
                        Log.e("OtaTrace10", "升级成功2");
                        tv_upgrade_tip.setText(R.string.update_succece);
                        iv_status.setImageResource(R.drawable.ota_success_img);
                        ll_progress.setVisibility(View.GONE);
                    } else {
                        tv_upgrade_tip.setText(R.string.update_fail);
                        iv_status.setImageResource(R.drawable.ota_fail_img);
                        ll_progress.setVisibility(View.GONE);
                    }
                    tv_firmware_downing.setVisibility(View.GONE);
                }
            }else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_EXCEPTION)) {
                //设备升级异常
                Log.e("OtaTrace10",  "3"+String.valueOf(isDowning));
                isDowning = false;
            }  else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_RESET)) {
                //设备升级重置
                Log.e("OtaTrace10",  "4"+String.valueOf(isDowning));
                // A reset also ends the periodic runnable. Only gateway and coordinator get the
                // finished text; other devices keep their current screen.
                isDowning = false;
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                if ("firmware".equals(type) || "coordinator".equals(type)) {
                    tv_upgrade_tip.setText(R.string.device_upgrade);
                    tv_firmware_downing.setText(R.string.update_finish);
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_COMPLETED)) {
                //设备升级完成
                Log.e("OtaTrace10", "5"+String.valueOf(isDowning));
                isDowning = false;
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                // Fills the bar to 100% when the upgrade finishes, for every type.
                tv_value.setText("100%");
                gateway_progressBar.setProgress(100);

                //文字
                tv_upgrade_tip.setText(R.string.device_upgrade);
                tv_firmware_downing.setText(R.string.update_finish);
            } else if (TextUtils.equals(action, Constant.BROADCAST_GATEWAY_OTA_UPGRADE_PROGRESS)) {
                //设备升级进度
                Log.e("OtaTrace10", "trace6"+String.valueOf(isDowning));
                // Sets the upgrade-stage tips per type the same way initData does, makes the
                // progress row visible again and switches to the upgrading image.
                isDowning = false;
                if ("firmware".equals(type)) {
                    tv_firmware_downing.setText(R.string.download_finish);
                    tv_tip1.setText(R.string.alert_message_one);
                    tv_tip2.setText(R.string.alert_message_two);
                    tv_tip3.setText(R.string.bi_bi_finish);
                }else if ("coordinator".equals(type)) {
                    tv_firmware_downing.setText(R.string.coordinator_download_finish);
                    tv_tip1.setText(R.string.alert_message_one);
                    tv_tip2.setText(R.string.alert_message_two);
                    tv_tip3.setText(R.string.bi_bi_finish);
                } else {
                    tv_tip1.setText(R.string.upgrade_tip1);
                    String curLanguage = Locale.getDefault().getLanguage();
                    String textSource;
                    if ("zh".equals(curLanguage)) {
                        textSource = "设备升级过程比较漫长，在升级过程中<font color='#1ea1ff'>请勿</font>进行以下操作：";
                    } else {
                        textSource = "Device upgade process is long,you <font color='#1ea1ff'>must\'t</font> do this operation during the upgade:";
                    }
                    tv_tip2.setText(Html.fromHtml(textSource));
                    tv_tip3.setText(R.string.upgrade_tip3);
                }

                ll_progress.setVisibility(View.VISIBLE);
                tv_upgrade_tip.setText(R.string.device_upgrade);
                iv_status.setImageResource(R.drawable.device_update_img);
                if (device != null) {
                    // pType 3 devices hide the status text during the upgrade stage.
                    if (device.getpType() == 3) {
                        tv_firmware_downing.setVisibility(View.GONE);
                    }
                }
                String progress = intent.getExtras().getString("file_progress");
                //每次需要更新两个地方的进度，第一个是进度文字，第二个是进度条
                file_upgrade_progress = Integer.parseInt(progress);
                // Same forward-only rule as download progress, but tracked separately in
                // current_file_upgrade_progress. The separate tracker keeps upgrade percentages
                // from being compared with the download bar's value.
                if (file_upgrade_progress > current_file_upgrade_progress) {
                    current_file_upgrade_progress = file_upgrade_progress;
                    //进度条
                    gateway_progressBar.setProgress(file_upgrade_progress);
                    tv_value.setText(file_upgrade_progress + "%");
                }
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                // Each upgrade progress refreshes LastUpgradeTime, so the 15-second timeout is
                // measured from the latest progress.
                SharedPreferencesUtil.keepShared("LastUpgradeTime", System.currentTimeMillis());
            }
        }
    };

    /**
     * Delegates to CmdManage.sendOTAFile2GW, passing type through so gateway and coordinator
     * requests share this path.
     */
    private void sendGWOTARequest(Gateway gateWay, byte[] fileurl, LeedarsonPacketListener OTAinfoListener,String type) {
        CmdManage.getInstance().sendOTAFile2GW(gateWay, fileurl, OTAinfoListener,type);
    }

    private void sendDeviceOTARequest(Device device, byte[] fileurl, LeedarsonPacketListener OTAinfoListener,String type) {
        CmdManage.getInstance().sendOTAFile2Device(device, fileurl, OTAinfoListener, type);
    }

    @Override
    public void initWidget() {
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_tips = (LinearLayout) findViewById(R.id.ll_tips);
        gateway_progressBar = (ProgressBar) findViewById(R.id.gateway_progressBar);
        // The maximum of 100 makes every progress value a percentage, so broadcast values map
        // directly to the bar.
        gateway_progressBar.setMax(100);
        title_text = (TextView) findViewById(R.id.title_text);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_firmware_downing = (TextView) findViewById(R.id.tv_firmware_downing);
        tv_please_wait = (TextView) findViewById(R.id.tv_please_wait);
        tv_upgrade_tip = (TextView) findViewById(R.id.tv_upgrade_tip);
        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_tip3 = (TextView) findViewById(R.id.tv_tip3);
        // Both clicks go to the activity itself and are dispatched by onClickListener.
        findViewById(R.id.title_back).setOnClickListener(this);
        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        rl_downing_please_wait = (RelativeLayout) findViewById(R.id.rl_downing_please_wait);
        iv_status = (ImageView) findViewById(R.id.iv_status);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_cancel:

                // Cancelling is offered only while the downloading flag for this type is set. In
                // any other stage a type-specific toast says the upgrade cannot be stopped.
                if (MyApp.getApp().readOTAStatusBoolean("OTA_UPGRADE_STATUS_DOWNLOADING"+type)) {
                    stopOTADialog();
                } else {
                    if ("firmware".equals(type)) {
                        XlinkUtils.shortTips(R.string.upgrade_stop_err);
                    }else if ("coordinator".equals(type)) {
                        XlinkUtils.shortTips(R.string.coordinator_upgrade_stop_err);
                    }else {
                        XlinkUtils.shortTips(R.string.device_upgrade_stop_err);
                    }
                }
                break;
        }
    }

    /**
     * Shared by both timeout dialogs, so at most one timeout dialog appears per activity instance.
     */
    private boolean checkIsTimeOut = true;

    /**
     * Timeout dialog for the gateway and the coordinator. It cannot be dismissed with back. Both
     * buttons clear IsUpdating, reset UpdateStatus to the "upgrade" label and finish; the negative
     * button also asks CmdManage to stop the gateway OTA.
     */
    private void showDialog() { //网关固件和协调器超时弹窗
        if (checkIsTimeOut) {
            checkIsTimeOut = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notice).setMessage(R.string.download_err_detail);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApp.getApp().writeOTABoolean("IsUpdating", false);
                    MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.download_err_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApp.getApp().writeOTABoolean("IsUpdating", false);
                    MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
                    CmdManage.getInstance().stopGWOTA(OTAinfoListener);
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Timeout dialog for other devices. It has only a confirm button, which clears the OTA flags
     * and closes the activity without sending a stop request.
     */
    private void DeviceshowDialog() {  //设备超时弹窗
        if (checkIsTimeOut) {
            checkIsTimeOut = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notice).setMessage(R.string.device_download_err_detail);
            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApp.getApp().writeOTABoolean("IsUpdating", false);
                    MyApp.getApp().writeOTAString("UpdateStatus", getString(R.string.upgrade));
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Confirms a user cancel. Confirming sends stopGWOTA with no listener for every type and
     * leaves the activity open. The screen closes when a BROADCAST_GATEWAY_OTA_STOP arrives or
     * when the user leaves. The negative button only closes the dialog.
     */
    private void stopOTADialog() { //点击取消升级的弹窗提示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice).setMessage(getString(R.string.upgrade_stop_download));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CmdManage.getInstance().stopGWOTA(null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the list screen this one came from: DeviceOtaActivity when "from" is
        // "ota", otherwise DeviceUpgradeActivity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
        // instance and drops the activities above it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if ("ota".equals(from)) {
                intent = new Intent(this, DeviceOtaActivity.class);
            } else {
                intent = new Intent(this, DeviceUpgradeActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("GateWay", MyApp.getApp().getSelectHome().getSelectGw());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Calling super keeps the default back handling, which also finishes this activity after
        // the list screen is started.
        return super.onKeyDown(keyCode, event);
    }
}
