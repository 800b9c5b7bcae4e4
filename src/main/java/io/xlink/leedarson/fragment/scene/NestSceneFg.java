/*
 * Builds a scene condition for a thermostat from a temperature threshold and a Home/Away status,
 * using three panels in one layout: a main summary and two editors. The click handler switches
 * panels and moves the selection marks. doneClick commits the visible editor into value, isGreater
 * or the inherited isOpen and then returns through back. Only a done on the main panel writes
 * minValue and maxValue and calls the base doneClick. setDevieUi reads the starting threshold
 * either from the device's ambient temperature or from the stored bounds.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;

public class NestSceneFg extends BaseSceneSensorFg implements SeekBar.OnSeekBarChangeListener {

    private View fragment_scene_nest_l1,//主页面
            fragment_scene_nest_temp_event, fragment_scene_nest_home_event,//温度事件和home away事件
            fragment_scene_nest_temp_l,//温度事件页面
            fragment_scene_nest_ah_l;//home away 页面
    private TextView fragment_scene_nest_temp, fragment_scene_nest_status,//主页面温度和home away
            condition_less, condition_greater, scene_temp_count;//less的按钮,greater的按钮,温度的显示
    private SeekBar temp_seekbar;
    /**
     * Threshold in whole degrees, within 0 to 40 once committed from the seek bar. It is 16 only
     * until setDevieUi replaces it.
     */
    private int value = 16;
    /**
     * True means the condition fires above value, false below it.
     */
    private boolean isGreater = true;
    private View infrared_true, infrared_false, true_image, false_image;//home away 页面的home和away按钮及其选中图标

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_nest, null);
    }

    @Override
    public void setDevieUi() {
        if (isCreated) {
            // The int cast truncates the ambient reading, so 21.7 becomes 21.
            value = (int) device.getNestInfo().getAmbient_temperature_c();
        } else {
            // Decodes the ranges that doneClick writes: a saved pair of 0 and 25 is read back as
            // less than 25, while 25 and 40 is read as greater than 25.
            if (slaveDevice.getMinValue() == 0) {
                value = maxValue;
                isGreater = false;
            } else {
                value = minValue;
                isGreater = true;
            }
        }
        if (isGreater) {
            fragment_scene_nest_temp.setText(getString(R.string.greater) + value + "℃");
        } else {
            fragment_scene_nest_temp.setText(getString(R.string.less_than) + value + "℃");
        }
        fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
    }


    @Override
    protected void findView(View view) {
        fragment_scene_nest_l1 = view.findViewById(R.id.fragment_scene_nest_l1);
        fragment_scene_nest_temp_event = view.findViewById(R.id.fragment_scene_nest_temp_event);
        fragment_scene_nest_home_event = view.findViewById(R.id.fragment_scene_nest_home_event);
        fragment_scene_nest_temp = view.findViewById(R.id.fragment_scene_nest_temp);
        fragment_scene_nest_status = view.findViewById(R.id.fragment_scene_nest_status);
        fragment_scene_nest_temp_event.setOnClickListener(this);
        fragment_scene_nest_home_event.setOnClickListener(this);

        fragment_scene_nest_temp_l = view.findViewById(R.id.fragment_scene_nest_temp_l);
        condition_less = view.findViewById(R.id.condition_less);
        condition_greater = view.findViewById(R.id.condition_greater);
        scene_temp_count = view.findViewById(R.id.scene_temp_count);
        temp_seekbar = view.findViewById(R.id.temp_seekbar);
        // Limits picks to 0–40, matching the upper bound doneClick writes for greater.
        temp_seekbar.setMax(40);
        temp_seekbar.setProgress(value);
        scene_temp_count.setText(value + "℃");
        temp_seekbar.setOnSeekBarChangeListener(this);
        condition_less.setOnClickListener(this);
        condition_greater.setOnClickListener(this);
        setLessGreaterViewStatus(isGreater);

        fragment_scene_nest_ah_l = view.findViewById(R.id.fragment_scene_nest_ah_l);
        infrared_true = view.findViewById(R.id.infrared_true);
        infrared_false = view.findViewById(R.id.infrared_false);
        infrared_true.setOnClickListener(this);
        infrared_false.setOnClickListener(this);
        false_image = view.findViewById(R.id.false_image);
        true_image = view.findViewById(R.id.true_image);
        setHomeAwayView(isOpen);

        fragment_scene_nest_l1.setVisibility(View.VISIBLE);
        fragment_scene_nest_temp_l.setVisibility(View.GONE);
        fragment_scene_nest_ah_l.setVisibility(View.GONE);
        // Runs after the views above are bound, since it writes into the summary text views; it
        // replaces the initial 16 in value.
        setDevieUi();
    }

    @Override
    protected void initData() {

    }

    @Override
    public AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_scene_nest_temp_event:
                // The editor is reloaded from the committed value and direction each time it
                // opens, so an edit abandoned with back is not shown again.
                scene_temp_count.setText(value + "℃");
                temp_seekbar.setProgress(value);
                setLessGreaterViewStatus(isGreater);
                fragment_scene_nest_l1.setVisibility(View.GONE);
                fragment_scene_nest_temp_l.setVisibility(View.VISIBLE);
                fragment_scene_nest_ah_l.setVisibility(View.GONE);
                getAct().setTitle(R.string.temperature);
                break;
            case R.id.fragment_scene_nest_home_event:
                fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
                setHomeAwayView(isOpen);
                fragment_scene_nest_l1.setVisibility(View.GONE);
                fragment_scene_nest_temp_l.setVisibility(View.GONE);
                fragment_scene_nest_ah_l.setVisibility(View.VISIBLE);
                getAct().setTitle("Home/Away");
                break;
            case R.id.condition_less:
                // The less/greater choice lives only in the buttons' selected state until
                // doneClick reads it.
                setLessGreaterViewStatus(false);
                break;
            case R.id.condition_greater:
                setLessGreaterViewStatus(true);
                break;
            case R.id.infrared_true:
                setHomeAwayView(true);
                break;
            case R.id.infrared_false:
                setHomeAwayView(false);
                break;
        }
        // Every click, including ids not handled above, is also passed to the base class.
        super.onClick(v);
    }


    @Override
    public void doneClick(View v) {
        // The visible panel decides what done means: on the main panel it saves the condition, and
        // on an editor it only commits the edit and goes back.
        if (fragment_scene_nest_l1.getVisibility() == View.VISIBLE) {
            if (isGreater) {
                // For example, value 25 with greater gives the range 25 to 40, while less gives 0
                // to 25.
                minValue = value;
                maxValue = 40;
            } else {
                minValue = 0;
                maxValue = value;
            }
            super.doneClick(v);
        } else if (fragment_scene_nest_temp_l.getVisibility() == View.VISIBLE) {
            if (condition_less.isSelected()) {
                isGreater = false;
            } else {
                isGreater = true;
            }
            // The seek bar's position, not its label, becomes the committed value, in 0 to 40.
            value = temp_seekbar.getProgress();
            if (isGreater) {
                fragment_scene_nest_temp.setText(getString(R.string.greater) + value + "℃");
            } else {
                fragment_scene_nest_temp.setText(getString(R.string.less_than) + value + "℃");
            }
            back();
        } else if (fragment_scene_nest_ah_l.getVisibility() == View.VISIBLE) {
            // The visible check image records whether Home or Away was tapped.
            if (true_image.getVisibility() == View.VISIBLE) {
                isOpen = true;
            } else {
                isOpen = false;
            }
            fragment_scene_nest_temp.setSelected(isOpen);
            fragment_scene_nest_status.setSelected(isOpen);
            fragment_scene_nest_status.setText(isOpen ? "Home" : "Away");
            back();
        }
    }

    private void setLessGreaterViewStatus(boolean isGreater) {
        if (isGreater) {
            condition_less.setSelected(false);
            condition_greater.setSelected(true);
        } else {
            condition_less.setSelected(true);
            condition_greater.setSelected(false);
        }
    }

    private void setHomeAwayView(boolean isHome) {
        if (isHome) {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the choice flips.
            false_image.setVisibility(View.INVISIBLE);
            true_image.setVisibility(View.VISIBLE);
        } else {
            true_image.setVisibility(View.INVISIBLE);
            false_image.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean back() {
        boolean isBack = false;
        // Returns true only when an editor was open and has been closed, restoring the device name
        // as title. On the main panel it changes nothing and returns false.
        if (fragment_scene_nest_l1.getVisibility() != View.VISIBLE) {
            isBack = true;
            getAct().setTitle(device.getName());
            fragment_scene_nest_l1.setVisibility(View.VISIBLE);
            fragment_scene_nest_temp_l.setVisibility(View.GONE);
            fragment_scene_nest_ah_l.setVisibility(View.GONE);
        }
        return isBack;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates only the label while dragging; value changes only when done is pressed on this
        // editor.
        scene_temp_count.setText(seekBar.getProgress() + "℃");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
