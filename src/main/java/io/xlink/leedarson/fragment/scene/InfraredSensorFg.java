/*
 * Edits an on/off sensor condition for a scene as a pair of inherited bounds, minValue and
 * maxValue, both set to 1 for trigger or 0 for not trigger. findView binds a checkbox and two
 * tappable option rows whose listeners write the pair and toggle the check images and selected
 * text. setDevieUi mirrors minValue into the checkbox and then calls initData to redraw the rows.
 * doneClick copies minValue into maxValue before handing off to the base class.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.xlink.leedarson.R;

public class InfraredSensorFg extends BaseSceneSensorFg {

    View infrared_true;
    View infrared_false;
    View true_image;
    View false_image;
    TextView true_text;
    TextView false_text;
    private CheckBox checbox;
    /**
     * Chosen by the host through setIsCreate; a true value makes initData reset the condition to
     * trigger.
     */
    private boolean isCreate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_sensor_infrared, null);
    }

    @Override
    public void setDevieUi() {
        // Setting the checkbox fires its listener, so a positive minValue such as 1 also resets
        // maxValue to 1, and 0 resets both to 0.
        if (minValue > 0){
            checbox.setChecked(true);
        }else {
            checbox.setChecked(false);
        }
        initData();
    }

    @Override
    protected void findView(View view) {
        infrared_true = view.findViewById(R.id.infrared_true);
        infrared_false = view.findViewById(R.id.infrared_false);
        true_text = view.findViewById(R.id.true_text);
        false_text = view.findViewById(R.id.false_text);
        true_image = view.findViewById(R.id.true_image);
        false_image = view.findViewById(R.id.false_image);
        checbox = view.findViewById(R.id.checbox);
        checbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    minValue = 1;
                    maxValue = 1;
                }else{
                    minValue = 0;
                    maxValue = 0;
                }
            }
        });
        infrared_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxValue = 1;
                minValue = 1;
                true_image.setVisibility(View.VISIBLE);
                false_image.setVisibility(View.GONE);
                true_text.setSelected(true);
                false_text.setSelected(false);
            }
        });
        infrared_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maxValue = 0;
                minValue = 0;
                true_image.setVisibility(View.GONE);
                false_image.setVisibility(View.VISIBLE);
                true_text.setSelected(false);
                false_text.setSelected(true);
            }
        });
    }

    @Override
    public void doneClick(View v) {
        // Keeps the two bounds equal whichever path set minValue last, so the saved condition is a
        // single value rather than a range.
        maxValue = minValue;
        super.doneClick(v);
    }

    public void setIsCreate(boolean isCreate){
        this.isCreate = isCreate;
    }

    @Override
    protected void initData() {
        if (isCreate) {
            // Both bounds are set here, unlike the edit branch, which only reads minValue to pick
            // the highlighted row.
            minValue = 1;
            maxValue = 1;
            true_image.setVisibility(View.VISIBLE);
            false_image.setVisibility(View.GONE);
            true_text.setSelected(true);
            false_text.setSelected(false);
        } else {
            // Exactly 0 shows not trigger; any other value, including a negative one, shows
            // trigger.
            if (minValue == 0) {
                true_image.setVisibility(View.GONE);
                false_image.setVisibility(View.VISIBLE);
                true_text.setSelected(false);
                false_text.setSelected(true);
            } else {
                true_image.setVisibility(View.VISIBLE);
                false_image.setVisibility(View.GONE);
                true_text.setSelected(true);
                false_text.setSelected(false);
            }
        }
    }

}
