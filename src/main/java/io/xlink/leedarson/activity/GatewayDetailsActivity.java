/*
 * Shows details of the selected gateway. On open and on resume it queries the gateway's clock and
 * version through CmdManage and fills the screen from the replies; if a connect-status broadcast
 * arrives before any request was sent, it queries then. An admin sets the gateway clock through a
 * chain: a date picker, then a time picker, then a set command whose reply rewrites the shown time
 * from the picked fields. Another button sends a restart command, after which the screen marks the
 * gateway offline and closes. The OTA button opens GatewayOTAActivity with the selected gateway.
 */
package io.xlink.leedarson.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.PacketParse;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GatewayDetailsActivity extends BaseActivity {
    private TextView gateway_time;
    TextView gateway_version;
    private TextView gateway_status;
    private View version_info_view;

    TextView title;
    /**
     * Date and time picked by the admin, filled first by the date listener and then by the time
     * listener; monthOfYear holds the 1-based month, and the set-time reply builds its display
     * from these same fields.
     */
    int hourOfDay, year, monthOfYear, dayOfMonth, minute;
    TextView version_info;
    /**
     * Set only after a successful clock reply; the time row opens the pickers only when this is
     * true, so the admin edits only after a time was read.
     */
    boolean isHaveTimer = false;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gateway_layout);
        initWidget();
        // Listens for connect-status broadcasts, so a gateway that was offline on resume is
        // queried once the connection comes back.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must be unregistered before the
        // activity goes away.
        unregisterReceiver(mBroadcastReceiver);
    }

    private Button gateway_ota_device_btn;

    @Override
    public void initWidget() {

        gateway_ota_device_btn = (Button) findViewById(R.id.gateway_ota_device_btn);
        gateway_ota_device_btn.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.gw_time_refresh).setOnClickListener(this);
        findViewById(R.id.gw_set_timer_layout).setOnClickListener(this);
        gateway_version = (TextView) findViewById(R.id.gateway_version);
        version_info = (TextView) findViewById(R.id.version_info);

        gateway_status = (TextView) findViewById(R.id.gateway_status);
        gateway_time = (TextView) findViewById(R.id.gateway_time);
        version_info_view = findViewById(R.id.version_info_view);
        gateway_time.setText("");
        // With no selected gateway no queries are sent and only the not-found text is shown.
        if (MyApp.getApp().getSelectGw() == null) {
            gateway_status.setText(R.string.none_found_gw_device);
        } else {
            version_info.setText(R.string.getting);
            gateway_status.setText(R.string.getting_time);
            CmdManage.getInstance().queryGwDate(listener);
            CmdManage.getInstance().getVersion(getVersionListener);

            // The MAC comes from the list screen's "device-mac" extra and decides below whether
            // the time row gets the edit arrow.
            mac = getIntent().getStringExtra("device-mac");

            //管理员才可触摸更新日期
            if (MyApp.getApp().getSelectHome().getSelectGw().isAdmin() && mac.equals(MyApp.getApp().getSelectGw().getMacAddress())) {
                Drawable right = getResources().getDrawable(R.drawable.arrow);
                gateway_time.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
                gateway_version.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                gateway_time.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                gateway_version.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        }
    }

    /**
     * Re-queries clock and version when the selected gateway is online; otherwise it starts a
     * connection and leaves the query to the broadcast receiver. With an online gateway this
     * repeats the queries already sent from initWidget.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApp.getApp().getSelectGw() == null) {
            return;
        }
        if (MyApp.getApp().getSelectGw().isOnline()) {
            requestGatewayInfo();
        } else {
            MyApp.getApp().connectDevice();
        }
    }

    /**
     * Set by requestGatewayInfo and never cleared here, so once any request has gone out the
     * broadcast receiver sends no further queries.
     */
    private boolean isRequestTimerAndVersion = false;
    /**
     * Parses the clock reply: on success the buffer holds a 2-byte year, then single bytes for
     * month, day, hour, minute and second, read in that order. It shows them as year.MM.dd HH:mm,
     * so month 3 and minute 5 print as 03 and 05. On failure a tip is shown and the status row
     * shows the failure text.
     */
    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {
            if (info.code == 0) {
                PacketParse parse = info.parse;
                gateway_status.setText(getString(R.string.time_txt));
                int y = parse.readBuffer.readShort();
                int m = Integer.valueOf((int) parse.readBuffer.readByte());
                int day = Integer.valueOf((int) parse.readBuffer.readByte());
                int h = Integer.valueOf((int) parse.readBuffer.readByte());
                int min = Integer.valueOf((int) parse.readBuffer.readByte());
                // 秒数读出后不显示
                parse.readBuffer.readByte();
                StringBuffer sb = new StringBuffer();
                sb.append(y).append(".").append(String.format("%02d", m)).append(".").append(String.format("%02d", day)).append(" ").append(String.format("%02d", h)).append(":").append(String.format("%02d", min));
                gateway_time.setText(sb.toString() + "");
                isHaveTimer = true;
            } else {
                XlinkUtils.shortTips(getString(R.string.get_time_fail));
                gateway_status.setText(R.string.get_time_fail);
            }
        }
    };

    //重连成功后再次获取网关时间和版本
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
                int status = intent.getIntExtra("status", -1);
                // Only status -3 with a logged-in gateway triggers the query; other values are
                // ignored, including the default -1 used when the extra is missing.
                if (status == -3) {
                    if (MyApp.isLoginGateway && !isRequestTimerAndVersion) {
                        Log.e("test", "请求网关信息");
                        requestGatewayInfo();
                    }
                }
            }
        }
    };

    /**
     * Sends both queries at once; the replies arrive separately in listener and
     * getVersionListener, which overwrite the "getting" texts set here.
     */
    private void requestGatewayInfo() {
        version_info.setText(R.string.getting);
        gateway_status.setText(R.string.getting_time);
        CmdManage.getInstance().queryGwDate(listener);
        CmdManage.getInstance().getVersion(getVersionListener);
        isRequestTimerAndVersion = true;
    }

    /**
     * True after any version reply, success or failure; checkUpdate opens the update screen only
     * once this is set.
     */
    private boolean isGetVersion;

    private LeedarsonPacketListener getVersionListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {
            if (info.code == 0) {
                version_info.setText(R.string.version_info);
                // The version shows as gw_version and roomId joined by a dot, as carried in the
                // reply.
                gateway_version.setText("" + info.gw_version + "." + info.roomId);
            } else {
                version_info.setText(R.string.get_version_fail);
            }
            isGetVersion = true;
        }
    };

    /**
     * 选择日期
     */
    private void showSeleteDate() {
        // First step of the set-clock chain: the picker starts on today's date and its listener
        // continues to the time picker.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);
        int year = calendar.get(Calendar.YEAR); // 获取当前年份
        int monthOfYear = calendar.get(Calendar.MONTH);// 获取当前月份
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        DatePickerDialog dlg = new DatePickerDialog(this, setListener, year, monthOfYear, dayOfMonth);
        dlg.show();
    }

    /**
     * Stores the chosen date, then opens the time picker; picking March arrives as 2 and is stored
     * as 3.
     */
    private DatePickerDialog.OnDateSetListener setListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int mYear, int mMonthOfYear, int mDayOfMonth) {
            year = mYear;
            monthOfYear = mMonthOfYear + 1;  // 月份是从0开始的
            dayOfMonth = mDayOfMonth;
            showSeleteTimer();
        }
    };

    /**
     * 选择时间
     */
    private void showSeleteTimer() {
        // Last picker of the chain, started at the current hour and minute.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);// 获取当前的小时数
        int minute = calendar.get(Calendar.MINUTE);// 获取当前的分钟数
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, timerListenre, hour, minute
                , true);//true表示采用24小时制
        timePickerDialog.show();
    }

    /**
     * Sends the picked date and time to the gateway; the date fields are already set because this
     * listener is reached only through setListener.
     */
    TimePickerDialog.OnTimeSetListener timerListenre = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int mHourOfDay, int mMinute) {
            hourOfDay = mHourOfDay;
            minute = mMinute;
            CmdManage.getInstance().setGwDate(leedarsonPacketListener, year, monthOfYear, dayOfMonth, hourOfDay, minute);
        }
    };

    /**
     * Always toasts the result code text for two seconds. The shown time is rewritten from the
     * picked fields only on success and while the activity is not finishing, so a failed set keeps
     * the earlier reading.
     */
    private LeedarsonPacketListener leedarsonPacketListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo info) {
            ToastHelper.makeText(getString(R.string.set_gw_time, info.codeStr), 2000);
            if (!isFinishing() && info.code == 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(year).append(".").append(String.format("%02d", monthOfYear)).append(".").append(String.format("%02d", dayOfMonth)).append(" ").append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute));
                gateway_time.setText(sb.toString() + "");
            }
        }
    };
    Dialog restartDialog;
    /**
     * Seconds left in restartRunnable's countdown, starting at 5.
     */
    int i = 5;
    TextView textView;
    /**
     * Each run lowers i by one and, while it is above zero, shows the remaining seconds and
     * reposts itself after one second. Starting from 5 the text shows 4, 3, 2 and 1, and the fifth
     * run swaps in a progress dialog and sends the restart command. A successful restart waits 30
     * seconds before connectDeviceRunnable; a failure dismisses the dialog and toasts the code
     * text.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            i--;
            if (i <= 0) {
                restartDialog.dismiss();
                restartDialog = CustomDialog.createProgressDialog(GatewayDetailsActivity.this, null, getString(R.string.resetting_gw));
                CmdManage.getInstance().restartGw(new LeedarsonPacketListener() {
                    @Override
                    public void onReceive(ReceiveInfo info) {
                        if (info.code == 0) {
                            MyApp.mainHandler.postDelayed(connectDeviceRunnable, 30000);
                        } else {
                            restartDialog.dismiss();
                            ToastHelper.makeText("" + info.codeStr);
                        }
                    }
                });
            } else {
                textView.setText(getString(R.string.reset_gw_remain_time, i));
                MyApp.mainHandler.postDelayed(restartRunnable, 1000);
            }

        }
    };

    /**
     * Ends the restart flow: closes the progress dialog, marks the selected gateway offline and
     * finishes the screen.
     */
    private Runnable connectDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            restartDialog.dismiss();
            MyApp.getApp().getSelectGw().setOnline(false);
            finish();
        }
    };

    /**
     * Sends the restart command right away behind a progress dialog. On success
     * connectDeviceRunnable is posted at once; on failure the dialog closes and the error text is
     * shown.
     */
    private void showRestartDialog() {
        restartDialog = CustomDialog.createProgressDialog(GatewayDetailsActivity.this, null, getString(R.string.resetting_gw));
        CmdManage.getInstance().restartGw(new LeedarsonPacketListener() {
            @Override
            public void onReceive(ReceiveInfo info) {
                if (info.code == 0) {
                    MyApp.mainHandler.post(connectDeviceRunnable);
                } else {
                    restartDialog.dismiss();
                    ToastHelper.makeText("" + info.codeStr);
                }
            }
        });
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_cancel:
                // Cancels a pending countdown: removing restartRunnable stops the next tick, so no
                // restart command is sent.
                restartDialog.dismiss();
                MyApp.mainHandler.removeCallbacks(restartRunnable);
                break;
            case R.id.gw_set_timer_layout: //网关选择时间
                // The pickers open only for an admin and only after a clock reply succeeded.
                if (MyApp.getApp().getSelectHome().getSelectGw().isAdmin() && isHaveTimer) {
                    showSeleteDate();
                }
                break;
            case R.id.gw_time_refresh:
                //网关重启
                showRestartDialog();
                break;
            case R.id.gateway_ota_device_btn:
                // Passes the selected gateway as a Serializable under "GateWay".
                Gateway gateway = MyApp.getApp().getSelectHome().getSelectGw();
                Intent intent = new Intent(this, GatewayOTAActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GateWay", gateway);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }
    }

    /**
     * Opens the update screen only after a version reply came back; before that the call does
     * nothing.
     */
    void checkUpdate() {
        if (isGetVersion) {
            startActivity(CommonActivity.initIntent(this, CommonActivity.UPDATE_VERSION));
        }
    }
}
