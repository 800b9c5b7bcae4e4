/*
 * Lets the user set a PM2.5 condition for a scene sensor as either "below a value" or "above a
 * value". A 0–300 seek bar is mapped piecewise onto readings 0–500, with each hundred steps
 * covering one band, so low readings get finer control. setDevieUi restores the bar, direction and
 * count from the stored range, the seek listener keeps value in step with the thumb, and doneClick
 * turns value and direction into the inherited minValue/maxValue pair before the base class
 * finishes.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;

public class ScenePm25Fg extends BaseSceneSensorFg {
    /**
     * Reading shown in the count text; written by the seek listener and setDevieUi, read by
     * doneClick.
     */
    private int value;
    /**
     * True means the condition is "at or above value", false means "at or below value".
     */
    private boolean isGreater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_pm25_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void doneClick(View v) {
        // Greater maps to the range value..500 and less to 0..value; e.g. 120 with greater
        // selected gives 120..500.
        if (isGreater) {
            minValue = value;
            maxValue = 500;
        } else {
            minValue = 0;
            maxValue = value;
        }
        super.doneClick(v);
    }

    @Override
    public void setDevieUi() {

        // A stored minimum of zero is read as a "less than" rule, so the threshold is the maximum;
        // any other minimum is read as a "greater than" rule, so the threshold is the minimum.
        if(slaveDevice.getMinValue() == 0) {
            value = maxValue;
            isGreater = false;
        } else {
            value = minValue;
            isGreater = true;
        }
        // Inverse of the seek listener's mapping: 0–70 fills steps 0–100, 70–150 fills 100–200 and
        // 150–500 fills 200–300. E.g. 100 gives 30/80*100 = 37 after truncation, plus 100, so 137;
        // moving the thumb to 137 yields 99, so a round trip can lose a unit.
        if (value <= 70) {
            thumbsize = (int) ((value / 70.0) * 100);
        } else if (value <= 150) {
            thumbsize = (int) ((value - 70) / 80.0 * 100) + 100;
        } else {
            thumbsize = (int) ((value - 150) / 350.0 * 100) + 200;
        }
        seekBar.setProgress(thumbsize);
        if (isGreater) {
            condition_greater.setSelected(true);
            condition_less.setSelected(false);
        } else {
            condition_less.setSelected(true);
            condition_greater.setSelected(false);
        }
        scene_pm_count.setText("" + value);
    }

    SeekBar seekBar;
    int thumbsize;

    private View condition_less;
    private View condition_greater;

    private TextView scene_pm_count;

    @Override
    protected void findView(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        condition_less = view.findViewById(R.id.condition_less);
        condition_greater = view.findViewById(R.id.condition_greater);
        scene_pm_count = (TextView) view.findViewById(R.id.scene_pm_count);
        seekBar.setProgressDrawable(getAct().getResources().getDrawable(R.drawable.scene_pm25_progressbg));

        // Three bands of 100 steps each; the listener below relies on this maximum of 300.
        seekBar.setMax(300);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each band truncates toward zero; e.g. progress 250 gives 50/100*350 = 175, plus
                // 150, so 325.
                thumbsize = progress;
                if (progress <= 100) {
                    value = (int) ((progress / 100.0) * 70);
                } else if (progress <= 200) {
                    value = (int) (((progress - 100) / 100.0) * 80) + 70;
                } else {
                    value = (int) (((progress - 200) / 100.0) * 350) + 150;
                }
                scene_pm_count.setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        condition_less.setOnClickListener(this);
        condition_greater.setOnClickListener(this);
        // Must run after the views above are bound, because it writes to the bar, the two choices
        // and the count.
        setDevieUi();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on other views leave the direction unchanged but still refresh the two selections
        // below.
        switch (v.getId()){
            case R.id.condition_less:
                isGreater = false;
                break;
            case R.id.condition_greater:
                isGreater = true;
                break;
        }
        if (isGreater) {
            condition_greater.setSelected(true);
            condition_less.setSelected(false);
        } else {
            condition_less.setSelected(true);
            condition_greater.setSelected(false);
        }
    }
}
