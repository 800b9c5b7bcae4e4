/*
 * Shows and drives one device taken from the ControlDeviceActivity host: a stop button, a state
 * image that toggles open and closed, and a 0–100 seek bar bound to the device's D19 value.
 * findView wires the views and draws the first state, and deviceUpdateView redraws them each time
 * the device changes. The clickTip field links the two, since a tap on the image makes the next
 * redraw show 100% instead of the stored value.
 */
package io.xlink.leedarson.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;

public class CurmainFragment  extends BaseFragment{
    private TextView  tv_tip;
    private TextView tv_value;
    private SeekBar seekBar;
    private ImageView imageView;

    /**
     * Records which control acted last; deviceUpdateView reads "image" once and then clears it.
     */
    private String clickTip = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_curmain_fragment, container, false);
        return view;
    }

    @Override
    protected void findView(View view){
        tv_value = (TextView)findViewById(R.id.tv_value);

        tv_tip  = (TextView)findViewById(R.id.tv_tip);

        findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop command goes straight to CmdManage, while the seek bar sends its value
                // through the activity.
                CmdManage.getInstance().ctrlDevice(getAct().getDevice(),8,0);
            }
        });

        imageView = (ImageView)findViewById(R.id.curmain_curmain_state);
        imageView.setImageResource(getAct().getDevice().getShowImage());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the control call so that the redraw at the end of this handler sees
                // it.
                clickTip = "image";
                DeviceManage.getInstance().deviceCtrl(getAct().getDevice() , null);
                // The open flag is flipped locally right away, so deviceUpdateView draws the new
                // state at once.
                getAct().getDevice().getDeviceCtrl().setOpen(!getAct().getDevice().isOpen());
                deviceUpdateView();
            }
        });

        // The delete button is hidden only when a gateway is selected and is not admin; with no
        // gateway selected it stays visible.
        if (HomeManage.getInstance().getSelectHome().getSelectGw() != null){
            if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
                findViewById(R.id.delect_scene_btn).setVisibility(View.GONE);
            }
        }

        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setMax(100);

        int val = getAct().getDevice().getD19();
        if(!getAct().getDevice().isOpen()){
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            tv_tip.setVisibility(View.VISIBLE);
            tv_value.setText("0%");
        }else{
            // While open, a D19 below 1 is shown as 1%, and the value 0xFD is shown as 100%.
            if(val < 1)
                val = 1;


            if(val == 0xFD)
                val = 100;


            seekBar.setProgress(val);
            tv_value.setText(val + "%");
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
                int val = seekBar.getProgress();
                // The raw progress is sent, but the label is clamped, e.g. progress 0 sends 0 yet
                // shows 1% while the device is open.
                getAct().ctrlDevice(2, val);
                if(getAct().getDevice().isOpen()) {
                    if(val < 1)
                        val = 1;

                    tv_value.setText(val+"%");
                }
            }
        });


    }

    @Override
    protected void initData(){

    }



    private ControlDeviceActivity getAct(){
        return (ControlDeviceActivity)getActivity();
    }



    @Override
    public void deviceUpdateView() {
        super.deviceUpdateView();
        // This may be called after the view is destroyed, so the method returns before touching
        // any widget.
        if(getView() == null)
            return;

        int val = getAct().getDevice().getD19();
        // Same 0xFD mapping as in findView; the lower clamp applies only in the open branch below.
        if(val == 0xFD)
            val = 100;


        imageView.setImageResource(getAct().getDevice().getShowImage());
        if(getAct().getDevice().isOpen()){
            // clickTip is cleared once used, so only the update right after an image tap shows
            // 100%.
            if("image".equals(clickTip)){
                clickTip = "";
                val = 100;
            }else{
                if(val < 1)
                    val = 1;
            }

            tv_value.setText(val+"%");
            seekBar.setProgress(val);
            seekBar.setEnabled(true);
            tv_tip.setVisibility(View.GONE);
        }else{
            // A closed device always shows 0% with the bar disabled, whatever D19 holds.
            tv_value.setText("0%");
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            tv_tip.setVisibility(View.VISIBLE);
        }

    }


}
