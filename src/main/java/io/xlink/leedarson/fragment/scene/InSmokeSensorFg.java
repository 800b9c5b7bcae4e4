/*
 * Edits a two-state sensor condition for a scene, holding the choice in the inherited minValue and
 * maxValue as 1 for trigger or 0 for not trigger. findView wires a checkbox and two option rows
 * whose listeners write both bounds. setDevieUi syncs the checkbox from minValue and then calls
 * initData to draw the row marks. doneClick copies minValue into maxValue before the base class
 * finishes. setIsCreate has to be called before initData runs for a new condition to start at
 * trigger.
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

public class InSmokeSensorFg extends BaseSceneSensorFg {

    View infrared_true;
    View infrared_false;
    TextView true_text;
    TextView false_text;
    View true_image;
    View false_image;
    private CheckBox checbox;
    /**
     * Set through setIsCreate; when true, initData forces the trigger state instead of showing the
     * stored minValue.
     */
    private boolean isCreate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_sensor_infrared, null);
    }

    @Override
    public void setDevieUi() {
        // Any positive minValue counts as triggered, so a stored 1 checks the box and 0 unchecks
        // it. Changing the box fires the listener set in findView, which rewrites both bounds to
        // the same value.
        if (minValue > 0) {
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
        // The not-trigger row is hidden, so only the trigger row can be tapped on screen, though
        // its listener is still set below.
        infrared_false.setVisibility(View.GONE);
        true_text = view.findViewById(R.id.true_text);
        false_text = view.findViewById(R.id.false_text);
        true_text.setText(R.string.trigger);
        false_text.setText(R.string.not_trigger);
        true_image = view.findViewById(R.id.true_image);
        false_image = view.findViewById(R.id.false_image);
        checbox = view.findViewById(R.id.checbox);
        checbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    minValue = 1;
                    maxValue = 1;
                }else {
                    minValue = 0;
                    maxValue = 0;
                }
            }
        });
        infrared_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minValue = 1;
                maxValue = 1;
                true_image.setVisibility(View.VISIBLE);
                false_image.setVisibility(View.GONE);
                true_text.setSelected(true);
                false_text.setSelected(false);
            }
        });
        infrared_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minValue = 0;
                maxValue = 0;
                true_image.setVisibility(View.GONE);
                false_image.setVisibility(View.VISIBLE);
                true_text.setSelected(false);
                false_text.setSelected(true);
            }
        });
    }

    @Override
    public void doneClick(View v) {
        // The create branch of initData sets only minValue, so copying it here makes both bounds
        // equal, e.g. 1 and 1, before the base class handles the done action.
        maxValue = minValue;
        super.doneClick(v);
    }

    public void setIsCreate(boolean isCreate){
        this.isCreate = isCreate;
    }

    @Override
    protected void initData() {
        // A new condition starts selected as trigger with minValue 1, whatever value was there
        // before.
        if (isCreate) {
            minValue = 1;
            true_image.setVisibility(View.VISIBLE);
            false_image.setVisibility(View.GONE);
            true_text.setSelected(true);
            false_text.setSelected(false);
        } else {
            if (minValue > 0) {
                true_image.setVisibility(View.VISIBLE);
                false_image.setVisibility(View.GONE);
                true_text.setSelected(true);
                false_text.setSelected(false);
            } else {
                true_image.setVisibility(View.GONE);
                false_image.setVisibility(View.VISIBLE);
                true_text.setSelected(false);
                false_text.setSelected(true);
            }
        }
    }
}
