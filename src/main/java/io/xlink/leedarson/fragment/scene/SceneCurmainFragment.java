/*
 * Shows and controls a device's open state and its 0–100 level inside a scene editor. findView
 * binds the views and wires two inputs: a tap on the image sends an open or close command and
 * flips the local open flag, and releasing the seek bar sends a level command. setDevieUi and
 * deviceUpdateView redraw the label, seek bar, tip and image. The shared clickTip field records
 * which input acted last, and that decides whether an open device is drawn at 100% or at its
 * current level clamped to at least 1%.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.manage.CmdManage;

public class SceneCurmainFragment extends BaseSceneDeviceFg {
    private TextView tv_value;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_curmain_fragment, container, false);

    }


    @Override
    public void setDevieUi() {
        if (getView() == null)
            return;
        // The state is read from slaveDevice's control info, not from device as the other redraws
        // do, and the level comes from getD19.
        if (slaveDevice.getCtrlInfo().isOpen()) {
            int value = slaveDevice.getCtrlInfo().getD19();
            // After an image tap an open device is drawn at 100%. Otherwise the stored level is
            // clamped so an open device never shows 0%; for example, a stored 0 is shown as 1%.
            if ("image".equals(clickTip)) {
                value = 100;
            } else {
                if (value < 1) {
                    value = 1;
                }
            }
            tv_value.setText(value + "%");
            seekBar.setProgress(value);
            seekBar.setEnabled(true);
            tv_tip.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.curmain_open);
        } else {
            tv_value.setText("0%");
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            tv_tip.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.curmain_on);
        }
    }


    private TextView tv_tip;
    private SeekBar seekBar;
    private ImageView imageView;
    /**
     * Holds the last input used: "image" after a tap on the image, "seekbar" after a drag, and
     * empty before either. It is read by setDevieUi and deviceUpdateView.
     */
    private String clickTip = "";

    @Override
    protected void findView(View view) {
        findViewById(R.id.btn_stop).setVisibility(View.GONE);
        tv_value = (TextView) findViewById(R.id.tv_value);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        imageView = (ImageView) findViewById(R.id.curmain_curmain_state);
        imageView.setImageResource(device.getShowImage());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the redraw so that deviceUpdateView draws an opened device at 100%.
                clickTip = "image";
                // Command 0 is sent for an open device and command 1 for a closed one, both with
                // value 0. The branch reads the old state, so it must run before the flag flip
                // below.
                if (device.isOpen()) {
                    CmdManage.getInstance().ctrlDevice(device, 0, 0);
                } else {
                    CmdManage.getInstance().ctrlDevice(device, 1, 0);
                }
                // The local flag is flipped at once, without waiting for a report from the device,
                // so the redraw below already shows the new state.
                device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
                deviceUpdateView();
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(100);
        // The initial state comes from device, not slaveDevice. A closed device starts at 0% with
        // the bar disabled.
        int value = device.getD19();
        if (!device.isOpen()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            tv_tip.setVisibility(View.VISIBLE);
            tv_value.setText("0%");
        } else {
            if (value < 1) {
                value = 1;
            }
            // A stored level of 253 is shown as 100%. The clamp to 1 runs first, so 0 becomes 1
            // and 253 becomes 100.
            if (value == 253) {
                value = 100;
            }
            seekBar.setProgress(value);
            tv_value.setText(value + "%");
            seekBar.setEnabled(true);
            tv_tip.setVisibility(View.GONE);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                clickTip = "seekbar";
                // The raw progress, which may be 0, is sent with command 2. Only the label is
                // clamped, so a drag to 0 sends 0 but reads 1%.
                int value = seekBar.getProgress();
                CmdManage.getInstance().ctrlDevice(device, 2, value);
                if (value < 1) {
                    value = 1;
                }
                tv_value.setText(value + "%");
            }
        });
    }

    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        if (getView() == null) {
            return;
        }
        // Starts from the bar's current progress rather than the device's stored level, so a
        // redraw after a drag keeps the dragged position.
        int value = seekBar.getProgress();
        imageView.setImageResource(device.getShowImage());
        // Follows the same rules as setDevieUi: after an image tap an open device shows 100%,
        // otherwise at least 1%; a closed device shows 0% with the bar disabled.
        if (device.isOpen()) {
            if ("image".equals(clickTip)) {
                value = 100;
            } else {
                if (value < 1) {
                    value = 1;
                }
            }
            tv_value.setText(value + "%");
            seekBar.setProgress(value);
            seekBar.setEnabled(true);
            tv_tip.setVisibility(View.GONE);
        } else {
            tv_value.setText("0%");
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            tv_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // The first draw goes through setDevieUi, so it uses slaveDevice's control info.
        setDevieUi();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_stop:
                // The stop button sends command 8 with value 0.
                CmdManage.getInstance().ctrlDevice(device, 8, 0);
                break;
        }
    }
}
