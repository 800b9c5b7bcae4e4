/*
 * Settings screen for the device held by the hosting ControlDeviceActivity. findView finds the
 * views, shows or hides rows by device type and pType, and routes clicks to onClick, which opens
 * dialogs or asks the activity for other fragments. initData then fills the name, room, icon,
 * control code, temperature thresholds, siren settings and warn mode from the device's packed
 * fields. The siren dialogs and switches store their choices in four fields. doneClick validates
 * the edited name, forwards changes to the activity, and for type 101 sends the siren fields.
 * setSirenInfo uses its views without null checks, so findView must have run before initData.
 */
package io.xlink.leedarson.fragment.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.activity.DeviceOtaActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.bean.WallSlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSettingFragment extends BaseFragment implements View.OnClickListener {

    EditText device_setting_name_edittext;
    TextView frg_device_set_room;
    private ImageView device_img;
    TextView set_ctrlcode;
    TextView tv_device_set_temperature;
    TextView tv_waterleak_model;
    /**
     * Shared by the name-too-long dialog and the wall tips dialog, so their click listeners can
     * dismiss whichever one is showing.
     */
    Dialog dialog;
    private SwitchButton voice_switch;
    private SwitchButton light_switch;
    private TextView tv_room;
    private TextView tv_alarm_duration;
    private TextView tv_volume_size;
    /**
     * Alarm length in seconds: loaded from the high 16 bits of the control d26 value, replaced
     * only by a confirmed entry of 60 to 65536, and sent by doneClick for type 101.
     */
    private int alarmDuration ;
    /**
     * Volume level in the range 0..3, matching both the two-bit field read in setSirenInfo and the
     * picker's bounds.
     */
    private int volumeSize ;
    /**
     * Mirrors light_switch through its checked-change listener, so doneClick can send it without
     * reading the view.
     */
    private boolean lightSwitch;
    /**
     * Mirrors voice_switch in the same way as lightSwitch.
     */
    private boolean voiceSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        return view;
    }
 
    /**
     * Fills the name, room, control code and icon from the activity's current device, so calling
     * it again after the room or icon changes refreshes the screen.
     */
    public void setRoominfo() {
        // Does nothing until findView has found the views; the other views used below are looked
        // up in the same findView call.
        if (frg_device_set_room != null) {
            device_setting_name_edittext.setText(""+getAct().getDevice().getName());
            // A device with no room gets the "not allotted" text instead of a room name.
            if (RoomManage.getInstance().getDeviceRoom(getAct().getDevice()) == null) {
                frg_device_set_room.setText(R.string.no_allot);
            } else {
                frg_device_set_room
                        .setText(RoomManage.getInstance().getDeviceRoom(getAct().getDevice())
                                .getName());
            }
            set_ctrlcode.setText(XlinkUtils.remoteToString(getAct().getDevice().ctrlCode));

            // An icon picked in the activity but not yet saved takes precedence over the device's
            // stored image name.
            if (getAct().imageName != null) {
                device_img
                        .setImageResource(getAct().imageName.getImageId());
            } else {
                getAct().getDevice().getImage();
                device_img
                        .setImageResource(IconManage.getInstance()
                                .getIconByName(getAct().getDevice().getImage(), getAct().getDevice())
                                .getImageId());
            }
        }
    }

    /**
     * d26 packs the maximum threshold in its high 16 bits and the minimum in its low 16 bits, both
     * in hundredths of a degree Celsius. Bit 0 of d24 says whether thresholds are set, and bit 1
     * switches the display to Fahrenheit.
     */
    public void setTemperatureInfo() {
        if (tv_device_set_temperature != null) {
            String title = "";
            String templateType = "℃";
            double maxTemplate = 0d, minTemplate = 0d;

            Device dev = getAct().getDevice();

            // Raw values at or above 38221 are turned negative: raw 65435 gives temp1 100 and
            // (-100 - 100) / 100 = -2.00. Raw 2550 falls to the else branch and gives 25.50.
            if ((((dev.getD26() >> 16) & 0xFFFF) >= 38221)) {
                int temp1 = 65535 - ((dev.getD26() >> 16) & 0xFFFF);
                maxTemplate = (temp1 * (-1) - 100) / 100.0;
            } else {
                maxTemplate = ((dev.getD26() >> 16) & 0xFFFF) / 100.0;
            }

            if ((dev.getD26() & 0xFFFF) >= 38221) {
                int temp1 = 65535 - (dev.getD26() & 0xFFFF);
                minTemplate = (temp1 * (-1) - 100) / 100.0;
            } else {
                minTemplate = (dev.getD26() & 0xFFFF) / 100.0;
            }
            // The conversion runs after both values are decoded, so 25.50 °C becomes 25.5 * 1.8 +
            // 32 = 77.90 °F.
            if (((dev.getD24() >> 1) & 1) == 1) {
                maxTemplate = maxTemplate * 1.8 + 32;
                minTemplate = minTemplate * 1.8 + 32;
                templateType = "℉";
            }

            // 32767：最高温未设置；38221：最低温未设置
            // 38221-65535：负数表示
            if (((dev.getD24()) & 1) == 0) {
                title = getString(R.string.waterLeak_template_unseting);
            } else if (((dev.getD26() & 0xFFFF) == 38221)
                    && (((dev.getD26() >> 16) & 0xFFFF) == 32767)) {
                // The four tests after the d24 check cover every combination of "min is 38221" and
                // "max is 32767", so a title is always chosen. With both markers present the text
                // is the same as for cleared thresholds.
                title = getString(R.string.waterLeak_template_unseting);
            } else if (((dev.getD26() & 0xFFFF) != 38221)
                    && (((dev.getD26() >> 16) & 0xFFFF) == 32767)) {
                // Only the minimum is set here, for example low half 500 and high half 32767,
                // which shows the min label followed by 5.00℃.
                title = getString(R.string.waterLeak_template_min)
                        + String.format("%.2f", minTemplate) + templateType;
            } else if (((dev.getD26() & 0xFFFF) == 38221)
                    && (((dev.getD26() >> 16) & 0xFFFF) != 32767)) {
                title = getString(R.string.waterLeak_template_max)
                        + String.format("%.2f", maxTemplate) + templateType;
            } else if (((dev.getD26() & 0xFFFF) != 38221)
                    && (((dev.getD26() >> 16) & 0xFFFF) != 32767)) {
                title = getString(R.string.waterLeak_template_min)
                        + String.format("%.2f", minTemplate) + templateType + ","
                        + getString(R.string.waterLeak_template_max)
                        + String.format("%.2f", maxTemplate) + templateType;
            }

            tv_device_set_temperature.setText(title);
        }
    }

    private ControlDeviceActivity getAct() {
        return (ControlDeviceActivity) getActivity();
    }

    /**
     * The confirm action is on the negative button and Cancel is neutral. Because the dialog is
     * not cancelable, one of the two buttons must be pressed.
     */
    public void showDeleteDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        builder.setCancelable(false);
        builder.setMessage(tips);
        builder.setTitle(R.string.notice);
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The activity may be gone or hold no device by the time the user confirms, so
                // nothing is sent then.
                if (getAct() == null || getAct().getDevice() == null) {
                    return;
                }
                // A type 67 device is cast to WallDevice. A delete command is sent for each of its
                // slave scenes by slave id, then one more with id 65535, all before the device
                // itself is deleted.
                if (getAct().getDevice().getType() == 67) {
                    WallDevice wallDevice = (WallDevice) getAct().getDevice();
                    for (int i = 0; i < wallDevice.getSlaveScenes().size(); i++) {
                        WallSlaveScene slaveScene = wallDevice.getSlaveScenes().get(i);
                        CmdManage.getInstance().deleteWallSlave(wallDevice, slaveScene.getSlaveId());
                    }
                    CmdManage.getInstance().deleteWallSlave(wallDevice, 65535);
                }
                CmdManage.getInstance().deleteDevice(getAct().getDevice(), deleteListener);
            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Handles the reply to deleteDevice. Code 0 shows a success tip and closes the activity, and
     * any other code shows the failure text with codeStr.
     */
    LeedarsonPacketListener deleteListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            if (parse.code == 0) {
                // getString needs the fragment to be attached, so the tips are shown only while
                // isAdded is true. The activity is still closed on success either way.
                if(isAdded())
                  XlinkUtils.shortTips(getString(R.string.delete_succ));
                if (getAct() != null) {
                    getAct().finish();
                }
            } else {
                if(isAdded())
                XlinkUtils.shortTips(getString(R.string.delete_fail) + parse.codeStr);
            }
        }
    };

    /**
     * Names are limited by UTF-8 byte count rather than character count. Ten three-byte characters
     * (30 bytes) pass, eleven (33 bytes) are refused, and 31 ASCII letters are also refused.
     */
    @Override
    public void doneClick(View v) {
        String name = device_setting_name_edittext.getText().toString().trim();
          if (name.length() == 0)
            XlinkUtils.shortTips(getString(R.string.device_name_null));
        else {
            int length = 0;
            try {
                // If the encoding were rejected, length would stay 0 and the name would pass the
                // size check.
                length = name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.notice),
                        getString(R.string.that_name_too_long),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                // A change is either a picked icon whose name differs from the stored image or an
                // edited name. Without either, the activity just returns to the device control
                // fragment.
                boolean isChanged = false;
                if (getAct().imageName != null
                        && !getAct().imageName.getName().equals(getAct().getDevice().getImage())) {
                    isChanged = true;
                }
                if (!name.equals(getAct().getDevice().getName())) {
                    isChanged = true;
                }
                if (isChanged) {
                    if (getAct().getDevice().getpType() == 72) {
                        getAct().updateWaterleakName(name);
                    }
                    getAct().updataNmae(name);
                } else {
                    getAct().openDeviceCtrlFg();

                }
                // Type 101 sends its siren settings whether or not the name or icon changed, using
                // the fields as last set by the dialogs, switches or setSirenInfo.
                if (getAct().getDevice().getType() == 101) {
                    getAct().sensorSetting(alarmDuration,lightSwitch,voiceSwitch,volumeSize);
                }

            }
        }
    }

    /**
     * pType 4 devices get a tip dialog before room selection, and the selection opens only from
     * that dialog's button.
     */
    private void showWallDialog() {
        dialog = CustomDialog.createWallTipsDialog(getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getAct().openSelectRoomFg();
                    }
                });
        dialog.show();
    }


    /**
     * Every case delegates to the activity or to a dialog method. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_img:
                getAct().showSelectIcon();
                break;
            case R.id.frg_device_set_room:
                if (getAct().getDevice().getpType() == 4) {
                    showWallDialog();
                } else
                    getAct().openSelectRoomFg();
                break;
            case R.id.tv_history_record:
                getAct().openHistoryRecordFragment();
                break;
            case R.id.set_ctrlcode:
                getAct().openRemoteCtrlFg();
                break;
            case R.id.rl_volume:
                volumeDialog();
                break;
            case R.id.rl_duration:
                alterTimeDialog();
                break;
            case R.id.tv_waterleak_model:
                getAct().openWarnModelFg();
                break;
            case R.id.tv_device_set_temperature:
                getAct().openTemperatureSettingFg();
                break;

            case R.id.delete_device_btn:
                showDeleteDialog(getString(R.string.delete_device_notice));
                break;
            case R.id.ota_device_btn:
                Intent intent = new Intent(getAct(),DeviceOtaActivity.class);
                // The OTA screen receives the device IP and the selected gateway, whose versions it asks.
                intent.putExtra("device-ip",getAct().getDevice().getIp());
                intent.putExtra("GateWay", MyApp.getApp().getSelectHome().getSelectGw());
                getAct().startActivity(intent);
                break;
            default:
                break;
        }
    }



    public void volumeDialog ( ) {

        // Bounds 0..3 match the two-bit volume field, and the picker starts at the current
        // volumeSize.
        final NumberPicker np = new NumberPicker(getAct());

        np.setMinValue(0);
        np.setMaxValue(3);
        np.setFocusable(true);
        np.setValue(volumeSize);
        np.setFocusableInTouchMode(true);
        // volumeSize is taken from the picker only when the choice is confirmed, so Cancel keeps
        // the previous value.
   
        AlertDialog dialog = new AlertDialog.Builder(getAct())
                .setTitle(getString(R.string.volume))
                .setView(np)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                volumeSize = np.getValue();
                                tv_volume_size.setText("" + volumeSize);
                            }
                        }).setNeutralButton(R.string.cancel, null).create();
        dialog.show();
    }

   
    /**
     * Edits alarmDuration in a numeric field of at most 6 digits. Accepted values are 60 to 65536
     * inclusive: 59 shows warn2, 65537 shows warn1, and an empty entry changes nothing.
     */
    public void alterTimeDialog() {

        final EditText edt = new EditText(getAct());
        // The manager is looked up at once and kept in a one-element array, so the button listeners
        // can use it before the timer task runs.
        final InputMethodManager[] imm = { (InputMethodManager) edt.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE) };
        edt.requestFocus();
        // The task runs 300 ms later on the timer's own thread, after dialog.show below. It forces
        // the soft keyboard open for the field and then cancels the timer, so it runs only once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                imm[0] = (InputMethodManager) edt.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm[0].showSoftInput(edt, InputMethodManager.SHOW_FORCED);
                timer.cancel();

            }
        }, 300);
        SpannableString ss = new SpannableString(getString(R.string.warn3)); // 定义hint
                                                                                 // 的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是
                                                                   // sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edt.setHint(new SpannableString(ss));
        edt.setPadding(10, 0, 0, 0);
        edt.setHintTextColor(Color.GRAY);
        // Six digits top out at 999999, which fits in an int, so parseInt cannot overflow.
        // TYPE_CLASS_NUMBER without the signed flag keeps out a minus sign.
        edt.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(6)
        });
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A zero duration leaves the field empty, so the hint shows instead of "0".
        if (alarmDuration > 0) {
            edt.setText("" + alarmDuration);
        }

        AlertDialog dialog = new AlertDialog.Builder(getAct())
                .setTitle(getString(R.string.alarm_duration))
                .setView(edt)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String str = edt.getText().toString();
                                if (str.equals("") || str == null) {// 判断输入框内容
                                } else {
                                    int seconds = Integer.parseInt(str.toString());
                                    if (seconds > 65536) {// 判断输入内容是否超出上限
                                        ToastHelper.makeText(getString(R.string.warn1));
                                    } else if (seconds < 60){
                                    	 ToastHelper.makeText(getString(R.string.warn2));
                                    } else {
                                    	tv_alarm_duration.setText(edt.getText().toString() + "s");
                                    	if (edt.getText()!=null)
                                        alarmDuration = Integer.parseInt(edt.getText()
                                                .toString());
                                    }
                                }
                                // The keyboard is hidden after every confirm, including a rejected
                                // or empty entry, just as Cancel does below.
                                imm[0].hideSoftInputFromWindow(edt.getWindowToken(), 0); // 隐藏软键盘
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                imm[0].hideSoftInputFromWindow(edt.getWindowToken(), 0); // 隐藏软键盘
                            }
                        }).create();
        dialog.show();
        // Places the cursor after any prefilled duration so that typing appends to it.
        edt.setSelection(edt.getText().length());
    }

    @Override
    protected void findView(View view) {
        view.findViewById(R.id.ota_device_btn).setOnClickListener(this);
        view.findViewById(R.id.delete_device_btn).setOnClickListener(this);

        device_setting_name_edittext = (EditText) view
                .findViewById(R.id.device_setting_name_edittext);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        frg_device_set_room = (TextView) view.findViewById(R.id.frg_device_set_room);
        // Types 68 and 69 have no room row: both the label and the value are hidden.
        if (getAct().getDevice().getType() == 69
                || getAct().getDevice().getType() == 68) {
            tv_room.setVisibility(View.GONE);
            frg_device_set_room.setVisibility(View.GONE);
        }
        device_img = (ImageView) view.findViewById(R.id.device_img);
        device_img.setOnClickListener(this);
        view.findViewById(R.id.frg_device_set_room).setOnClickListener(this);
        set_ctrlcode = (TextView) view.findViewById(R.id.set_ctrlcode);
        TextView tv_waterleak = (TextView) view.findViewById(R.id.tv_waterleak);

        tv_waterleak_model = (TextView) view.findViewById(R.id.tv_waterleak_model);
        tv_waterleak_model.setOnClickListener(this);

        TextView tv_temperature_setting = (TextView) view.findViewById(R.id.tv_temperature_setting);
        tv_device_set_temperature = (TextView) view.findViewById(R.id.tv_device_set_temperature);
        tv_device_set_temperature.setOnClickListener(this);

        // Only type 72 shows the water-leak mode and temperature rows. The tv_waterleak label is
        // set again further down, where every other type gets GONE.
        if (getAct().getDevice().getType() == 72) {
            tv_waterleak.setVisibility(View.VISIBLE);
            tv_waterleak_model.setVisibility(View.VISIBLE);
            tv_temperature_setting.setVisibility(View.VISIBLE);
            tv_device_set_temperature.setVisibility(View.VISIBLE);
        }
        // The control-code row and its tips appear only for pType 1, 2 and 150, and only then does
        // the row take clicks.
        if (getAct().getDevice().getpType() == 1
                || getAct().getDevice().getpType() == 2
                || getAct().getDevice().getpType() == 150
                ) {
            set_ctrlcode.setVisibility(View.VISIBLE);
            view.findViewById(R.id.set_ctrlcode_tips).setVisibility(View.VISIBLE);
            set_ctrlcode.setOnClickListener(this);
        } else {
            set_ctrlcode.setVisibility(View.GONE);
            view.findViewById(R.id.set_ctrlcode_tips).setVisibility(View.GONE);
        }
        // pType 3 and type 40 hide the icon block. Every other device shows its stored icon at
        // once, before initData runs setRoominfo.
        if (getAct().getDevice().getpType() == 3
        		|| getAct().getDevice().getType() == 40) {
        	findViewById(R.id.device_img_layout).setVisibility(View.GONE);
        }else{
        	findViewById(R.id.device_img_layout).setVisibility(View.VISIBLE);
        	device_img
            .setImageResource(IconManage
                    .getInstance()
                    .getIconByName(getAct().getDevice().getImage(), getAct().getDevice())
                    .getImageId());
        }
        if (getAct().getDevice().getType() == 72) {
			tv_waterleak.setVisibility(View.VISIBLE);
		} else {
			tv_waterleak.setVisibility(View.GONE);
		}

        // The siren block (duration, volume, light and voice) is visible only for type 101,
        // although its click listeners are attached for every type.
        if (getAct().getDevice().getType() == 101) {
            findViewById(R.id.ll_warn_mode).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_warn_mode).setVisibility(View.GONE);
        }
        view.findViewById(R.id.rl_duration).setOnClickListener(this);
        view.findViewById(R.id.rl_volume).setOnClickListener(this);
        voice_switch = (SwitchButton) view.findViewById(R.id.voice_switch);
        light_switch = (SwitchButton) view.findViewById(R.id.light_switch);
        tv_alarm_duration = (TextView) view.findViewById(R.id.tv_alarm_duration);
        tv_volume_size = (TextView) view.findViewById(R.id.tv_volume_size);

        // The switches write straight into the fields that doneClick sends, so no view state is
        // read at save time.
        voice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                voiceSwitch = isChecked;
            }
        });

        light_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                lightSwitch = isChecked ;
            }
        });

    }

    /**
     * Reply handler that shows a success or failure tip for a device info change. It checks
     * isAdded for the same reason as deleteListener.
     */
    LeedarsonPacketListener deviceInfo = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (receiveInfo.code == 0) {
            	if (isAdded())
            	  XlinkUtils.shortTips(getString(R.string.waterleak_info_change_suc));
            } else {
            	if (isAdded())
                XlinkUtils.shortTips(getString(R.string.waterleak_info_change_fail)
                        + receiveInfo.codeStr);
            }
        }
    };

    /**
     * Decodes the siren settings. Sound is the high nibble of the control d19 and the light ring
     * is bits 2-3; for example 0x1D gives sound 1 and ring 3, so both switches turn on. Volume is
     * the low two bits of the device's own d19.
     */
    private void setSirenInfo() {
        if (getAct() != null) {
            Device device = getAct().getDevice();
            byte val = (byte) device.getDeviceCtrl().getD19();

            byte sound = (byte) ((val & 0xf0) >> 4);
            byte ring = (byte) ((val & 0x0c) >> 2);

            byte volume = (byte) ((device.getD19()) & 0x03);
            // The duration is the high 16 bits of the control d26: 0x012C0000 gives 300, shown as
            // 300 followed by the seconds text.
            int time = device.getDeviceCtrl().getD26() >> 16;

            if (sound == 0) {
                voice_switch.setChecked(false);
                voiceSwitch = false;
            } else {
                voiceSwitch = true;
                voice_switch.setChecked(true);
            }

            if (ring == 0) {
                light_switch.setChecked(false);
                lightSwitch = false;
            } else {
                lightSwitch = true;
                light_switch.setChecked(true);
            }
            tv_volume_size.setText(""+(int)volume);
            alarmDuration = time;
            volumeSize = volume;
            tv_alarm_duration.setText(time + getString(R.string.second));

        }
    }

    /**
     * Maps d19 values 0 to 3 to their mode texts, and any other value shows the mode 2 text.
     */
    public void setWarnModel() {
        if (tv_waterleak_model != null) {
            int val = getAct().getDevice().getD19();
            if (val == 0) {
                tv_waterleak_model.setText("" + getString(R.string.waterLeak_alarm_model_0));
            } else if (val == 1) {
                tv_waterleak_model.setText("" + getString(R.string.waterLeak_alarm_model_1));
            } else if (val == 2) {
                tv_waterleak_model.setText("" + getString(R.string.waterLeak_alarm_model_2));
            } else if (val == 3) {
                tv_waterleak_model.setText("" + getString(R.string.waterLeak_alarm_model_3));
            } else {
                tv_waterleak_model.setText("" + getString(R.string.waterLeak_alarm_model_2));
            }
        }
    }

    /**
     * Logs each status reply and reloads the siren views from the device.
     */
    private LeedarsonPacketListener refreshListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            Log("设备状态数据回调：" + receiveInfo.toString());
                setSirenInfo();
        }
    };

    /**
     * Fills every section from the device in one pass. The sections that depend on device type
     * show fixed texts when their rows are hidden.
     */
    @Override
    protected void initData() {
        setRoominfo();
        setTemperatureInfo();
        setSirenInfo();
        setWarnModel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
