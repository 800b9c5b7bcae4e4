/*
 * Edits a sensor scene's trigger through fields that are not declared here. Two checkboxes set
 * isOpen and isOpen2, and at least one of them stays checked. A true/false choice is held in
 * minValue and copied to maxValue on done, and a choice of three bands is held in minValueH and
 * maxValueH. onClick writes these fields and redraws through initData or setDevieUi, and the base
 * class's doneClick takes them from there.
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

public class ScenePirLightFragment extends BaseSceneSensorFg {
    private CheckBox pir_checkbox;
    private CheckBox light_checkbox;
    /**
     * These are the tap targets for the true and false choice; their text and image views show
     * which one is selected.
     */
    private View infrared_true;
    private View infrared_false;
    private TextView true_text;
    private TextView false_text;

    private View true_image;
    private View false_image;
    private View daytime_layout;
    private View dusk_layout;
    private View evening_layout;
    private View daytime_text;
    private View dusk_text;
    private View evening_text;
    private View daytime_image;
    private View dusk_image;
    private View evening_image;


    // At least one of the two conditions stays checked
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.pir_checkbox:
                    isOpen = isChecked;
                    // The flag is written before the test, so unchecking the last checked box
                    // checks the other one. That re-check fires this listener again for the other
                    // box, which records true and stops.
                    if (!isChecked && !isOpen2) {
                        light_checkbox.setChecked(true);
                    }
                    break;
                case R.id.light_checkbox:
                    isOpen2 = isChecked;
                    if (!isChecked && !isOpen) {
                        pir_checkbox.setChecked(true);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scene_pir_light, container, false);

    }

    /**
     * Selects one of three bands from minValueH and maxValueH. With isOpen2 false, evening is
     * shown whatever the limits are.
     */
    @Override
    public void setDevieUi() {
        if (getView() == null) {
            return;
        }

        if (!isOpen2) {
            evening_text.setSelected(true);
            dusk_text.setSelected(false);
            daytime_text.setSelected(false);
            evening_image.setVisibility(View.VISIBLE);
            dusk_image.setVisibility(View.INVISIBLE);
            daytime_image.setVisibility(View.INVISIBLE);

        } else {
            // Value arrived as a signed 16-bit number
            if (maxValueH < 0) {
                // For example, a stored -536 becomes 65000, the daytime upper limit that onClick
                // sets.
                maxValueH = 65536 + maxValueH;
            }
            // A band matches only when both limits fit it. Any pair outside 0–29 and 30–99 falls
            // to daytime: for example, 20 and 50 fail both tests and show daytime, and so does any
            // negative minValueH.
            if (minValueH >= 0 && maxValueH < 30) {
                evening_text.setSelected(true);
                dusk_text.setSelected(false);
                daytime_text.setSelected(false);
                evening_image.setVisibility(View.VISIBLE);
                dusk_image.setVisibility(View.INVISIBLE);
                daytime_image.setVisibility(View.INVISIBLE);

            } else if (minValueH >= 30 && maxValueH < 100) {
                evening_text.setSelected(false);
                dusk_text.setSelected(true);
                daytime_text.setSelected(false);
                evening_image.setVisibility(View.INVISIBLE);
                dusk_image.setVisibility(View.VISIBLE);
                daytime_image.setVisibility(View.INVISIBLE);

            } else {
                evening_image.setVisibility(View.INVISIBLE);
                dusk_image.setVisibility(View.INVISIBLE);
                daytime_image.setVisibility(View.VISIBLE);
                evening_text.setSelected(false);
                dusk_text.setSelected(false);
                daytime_text.setSelected(true);

            }
        }

    }

    @Override
    protected void findView(View view) {
        pir_checkbox = (CheckBox) view.findViewById(R.id.pir_checkbox);
        light_checkbox = (CheckBox) view.findViewById(R.id.light_checkbox);
        pir_checkbox.setOnCheckedChangeListener(checkedChangeListener);
        light_checkbox.setOnCheckedChangeListener(checkedChangeListener);


        infrared_true = view.findViewById(R.id.infrared_true);
        infrared_false = view.findViewById(R.id.infrared_false);
        true_text = (TextView) view.findViewById(R.id.true_text);
        false_text = (TextView) view.findViewById(R.id.false_text);
        true_image = view.findViewById(R.id.true_image);
        false_image = view.findViewById(R.id.false_image);
        infrared_true.setOnClickListener(this);
        infrared_false.setOnClickListener(this);

        daytime_layout = view.findViewById(R.id.daytime_layout);
        dusk_layout = view.findViewById(R.id.dusk_layout);
        evening_layout = view.findViewById(R.id.evening_layout);
        daytime_text = view.findViewById(R.id.daytime_text);
        dusk_text = view.findViewById(R.id.dusk_text);
        evening_text = view.findViewById(R.id.evening_text);
        daytime_image = view.findViewById(R.id.daytime_image);
        dusk_image = view.findViewById(R.id.dusk_image);
        evening_image = view.findViewById(R.id.evening_image);


        daytime_layout.setOnClickListener(this);
        dusk_layout.setOnClickListener(this);
        evening_layout.setOnClickListener(this);
    }

    /**
     * Draws the whole state: both checkboxes, the true/false pair from minValue, then the band
     * through setDevieUi. It returns early before the view exists.
     */
    @Override
    protected void initData() {
        if (getView() == null)
            return;
        pir_checkbox.setChecked(isOpen);
        light_checkbox.setChecked(isOpen2);
        // Any minValue above 0 counts as true.
        if (minValue > 0) {
            true_image.setVisibility(View.VISIBLE);
            false_image.setVisibility(View.INVISIBLE);
            true_text.setSelected(true);
            false_text.setSelected(false);
        } else {
            true_image.setVisibility(View.INVISIBLE);
            false_image.setVisibility(View.VISIBLE);
            true_text.setSelected(false);
            false_text.setSelected(true);
        }
        setDevieUi();
    }

    /**
     * Handles only these five ids and does not call super.onClick. The true/false choice redraws
     * everything through initData, while a band choice redraws only through setDevieUi.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.infrared_true:
                minValue = 1;
                initData();
                break;
            case R.id.infrared_false:
                minValue = 0;
                initData();
                break;
            case R.id.daytime_layout:
                // Daytime is 100 to 65000, dusk 30 to 99 and evening 0 to 29. These are exactly
                // the ranges setDevieUi matches, so each choice redraws as itself.
                minValueH = 100;
                maxValueH = 65000;

                setDevieUi();
                break;
            case R.id.dusk_layout:
                minValueH = 30;
                maxValueH = 99;

                setDevieUi();
                break;
            case R.id.evening_layout:
                minValueH = 0;
                maxValueH = 29;

                setDevieUi();
                break;
        }
    }

    /**
     * Copies minValue into maxValue before the base class handles done, so the true/false choice
     * is saved as a single-value range; for example, true gives 1 to 1.
     */
    @Override
    public void doneClick(View v) {
        maxValue = minValue;
        super.doneClick(v);
    }
}
