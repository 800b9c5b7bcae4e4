/*
 * Edits the time part of a scene: one trigger time plus weekdays for a timer scene, or a start–end
 * window for a sensor scene. setSlaveScene copies the scene's fields in, findView binds the views
 * and shows the rows that the scene kind needs, and initData renders the current values. Clicking
 * the start, end or week row opens a wheel or list dialog whose save button writes back into these
 * fields and calls initData again. doneClick copies the fields into the scene and hands it to
 * AddSceneActivity. The window 00:00–23:59 is treated as "all day" throughout.
 */
package io.xlink.leedarson.fragment.scene;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.adapter.WeekSelectAdapter;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.NumericWheelAdapter;
import io.xlink.leedarson.view.SwitchButton;
import io.xlink.leedarson.view.WheelView;

import java.util.Calendar;

public class SceneSelectTimerFg extends BaseFragment implements View.OnClickListener {
    View timer_layout;
    TextView start_timer_text;
    SwitchButton all_switchbtn;
    CustomDialog week_dialog;
    TextView week_text;
    View week_layout;
    TextView end_timer_text;
    View end_timer;
    /**
     * Weekday bit mask; the week dialog treats 127, with all seven bits set, as every day and 0 as
     * none.
     */
    private byte week;
    private int startHour, startMin, endHour, endMin;
    Dialog pickerDialog;
    /**
     * Hour and minute the picker opens on; these are overwritten from the wheels on save.
     */
    int tempHour;
    int tempMinute;
    private SlaveScene slaveScene;
    private View delect_view;
    private View all_timer;
    TextView start_explain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_select_timer, container, false);
    }

    private void createTimerDialog(int hour, int minute) {
        tempHour = hour;
        tempMinute = minute;
        // initTime must run before the wheels are positioned below, since it looks them up in this
        // dialog and gives them their 0–23 and 0–59 ranges.
        pickerDialog = CustomDialog.createStandardDialog(getAct(), R.layout.timer_picker);
        initTime(pickerDialog);
        pickerDialog.findViewById(R.id.timer_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
                tempHour = hours_view.getCurrentItem();
                tempMinute = mins_view.getCurrentItem();
                // isStartHour, set by onClick, picks which pair receives the picked time.
                if (isStartHour) {
                    startHour = tempHour;
                    startMin = tempMinute;
                } else {
                    endHour = tempHour;
                    endMin = tempMinute;
                }

                // Saving a time with no weekday chosen selects today. DAY_OF_WEEK runs from
                // Sunday=1 to Saturday=7; after the decrement and wrap, Monday is 1 and Sunday is
                // 7, and bit day-1 is set, so Wednesday (4) becomes 3 and sets bit 2.
                if(week == 0){
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    day--;
                    if(day == 0){
                        day = 7;
                    }
                    Log.e("------", "onClick: " + day);
                    week = XlinkUtils.setByteBit(day - 1,week, true);
                    Log.e("-----", "onClick: " + week);
                }

                // Redraws the texts with the new values; onClick has already cleared isInitvalue,
                // so real times replace the placeholders.
                initData();
            }
        });
        hours_view.setCurrentItem(tempHour);
        mins_view.setCurrentItem(tempMinute);
        pickerDialog.show();
    }

    WheelView hours_view;
    WheelView mins_view;

    private void initTime(Dialog view) {
        hours_view = (WheelView) view.findViewById(R.id.hour);
        hours_view.setAdapter(new NumericWheelAdapter(0, 23));
        hours_view.setLabel(getString(R.string.hours));
        hours_view.setCyclic(true);
        mins_view = (WheelView) view.findViewById(R.id.mins);
        mins_view.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mins_view.setLabel(getString(R.string.minutes));
        mins_view.setCyclic(true);
    }

    /**
     * Assumes the host is an AddSceneActivity; the cast throws otherwise.
     */
    public AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    /**
     * When true, initData shows the "set time"/"set date" placeholders. It starts equal to
     * isCreate and is cleared by any row click.
     */
    boolean isInitvalue;
private boolean isCreate = false;
    /**
     * 设置数据
     * @param slaveScene
     */

    public void setSlaveScene(SlaveScene slaveScene,boolean isCreate,AddSceneActivity addSceneActivity) {
        // Loads the scene's time fields. A TimerScene has no end time, so both end fields are
        // zeroed, and a scene of neither kind keeps the previous values.
        tempHour = tempMinute = 0;
        this.isCreate = isCreate;
        isInitvalue = isCreate;
        this.slaveScene = slaveScene;
        if(slaveScene instanceof  TimerScene){
            week = ((TimerScene) slaveScene).getWeek();
            startHour = ((TimerScene) slaveScene).getHour();
            startMin = ((TimerScene) slaveScene).getMinute();
            endHour = 0;
            endMin = 0;
        }else if (slaveScene instanceof SensorScene) {
            week = ((SensorScene) slaveScene).getWeek();
            startHour = ((SensorScene) slaveScene).getStartHour();
            startMin = ((SensorScene) slaveScene).getStartMin();
            endHour = ((SensorScene) slaveScene).getEndHour();
            endMin = ((SensorScene) slaveScene).getEndMin();
        }
        // The views exist only after findView. If they are not bound yet, findView applies the
        // same visibility rules later, so both copies must stay in step.
        if (isInit()) {
            if(isCreate){
                delect_view.setVisibility(View.GONE);
            }else{
                delect_view.setVisibility(View.VISIBLE);
            }
            // Timer scenes show one time plus the weekday row; sensor scenes show start and end
            // times and the all-day switch, with no weekday row.
            if(slaveScene instanceof TimerScene){
                timer_layout.setVisibility(View.VISIBLE);
                all_timer.setVisibility(View.GONE);
                start_explain.setText(R.string.timer_time);
                end_timer.setVisibility(View.GONE);
                week_layout.setVisibility(View.VISIBLE);
                (getView().findViewById(R.id.line)).setVisibility(View.VISIBLE);
            }else{
                // A window of exactly 00:00–23:59 checks the all-day switch and hides the time
                // rows.
                if(startHour==0&&startMin==0&&endHour==23&&endMin==59){
                    all_switchbtn.setChecked(true);
                    timer_layout.setVisibility(View.GONE);
                }else{
                    all_switchbtn.setChecked(false);
                    timer_layout.setVisibility(View.VISIBLE);
                }
                (getView().findViewById(R.id.line)).setVisibility(View.GONE);
                week_layout.setVisibility(View.GONE);
                end_timer.setVisibility(View.VISIBLE);
                start_explain.setText(R.string.start_time);
                all_timer.setVisibility(View.VISIBLE);
            }
            initData();
        }
    }


    @Override
    public void doneClick(View v) {
        if (week == 0) {
        }
        if(slaveScene instanceof TimerScene){
            ((TimerScene) slaveScene).setWeek(week);
            ((TimerScene) slaveScene).setHour(startHour);
            ((TimerScene) slaveScene).setMinute(startMin);
        }else{
            // The all-day switch overrides any picked times with the full 00:00–23:59 window.
            if(all_switchbtn.isChecked()){
                startHour = 0;
                startMin = 0;
                endHour = 23;
                endMin=59;
            }
            // A sensor window left at 00:00–00:00 is refused with a prompt and nothing is saved;
            // for timer scenes, midnight remains a valid trigger.
            if (startHour == 0 && startMin == 0 && endHour == 0 && endMin == 0) {
                ToastHelper.makeText(getAct(), getString(R.string.please_select_time));
                return;
            }
            ((SensorScene) slaveScene).setWeek(week);
            ((SensorScene) slaveScene).setStartHour(startHour);
            ((SensorScene) slaveScene).setStartMin(startMin);
            ((SensorScene) slaveScene).setEndHour(endHour);
            ((SensorScene) slaveScene).setEndMin(endMin);
        }

        ((AddSceneActivity) getActivity()).addSlaveScene(slaveScene);
        ((AddSceneActivity) getActivity()).openAddSceneFg();
    }

    private void showWeek() {
        // A new dialog and adapter are built on each open, seeded with the current mask.
        week_dialog = CustomDialog.createStandardDialog2(getAct(), R.layout.week_view);
        week_list = (ListView) week_dialog.findViewById(R.id.week_list);
        weekListAdapter = new WeekSelectAdapter(week, getAct());
        week_list.setAdapter(weekListAdapter);
        XlinkUtils.setListViewHeightBasedOnChildren(week_list);
        week_dialog.show();
        week_dialog.findViewById(R.id.week_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask is already updated by each row tap, so save only closes the dialog and
                // refreshes the week text.
                week_dialog.dismiss();
                initData();
            }
        });
        week_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the "all days" row, so after the decrement the remaining rows map to
                // bit indexes 0–6.
                position--;
                // the first row toggles all days at once
                if (position < 0) {
                    // From a full mask this row clears every day; from any partial or empty mask
                    // it selects all seven.
                    if (week == 127) {
                        week = 0;
                    }else{
                        week = 127;
                    }
                } else if (XlinkUtils.readFlagsBit(week, position)) {
                    week = XlinkUtils.setByteBit(position,week, false);
                } else {
                    week = XlinkUtils.setByteBit(position,week, true);
                }
                // The adapter gets the new mask and is redrawn so the checks follow each tap.
                weekListAdapter.setWeek(week);
                Log.e("---", "onItemClick: " + week );
                weekListAdapter.notifyDataSetChanged();
            }
        });
    }

    WeekSelectAdapter weekListAdapter;
    ListView week_list;

    @Override
    protected void findView(View view) {
        view.findViewById(R.id.start_timer).setOnClickListener(this);
        timer_layout = view.findViewById(R.id.timer_layout);
        all_switchbtn = (SwitchButton) view.findViewById(R.id.all_switchbtn);
        start_explain = (TextView) view.findViewById(R.id.start_explain);
        week_text = (TextView) view.findViewById(R.id.week_text);
        week_layout = view.findViewById(R.id.week_layout);
        week_layout.setOnClickListener(this);
        end_timer_text = (TextView) view.findViewById(R.id.end_timer_text);
        all_timer = view.findViewById(R.id.all_timer);
        start_timer_text = (TextView) view.findViewById(R.id.start_timer_text);
        end_timer = view.findViewById(R.id.end_timer);
        end_timer.setOnClickListener(this);
        delect_view = view.findViewById(R.id.delect_scene_btn);

        // Existing scenes (isCreate false) get a delete button; new ones don't.
        if(isCreate){
            delect_view.setVisibility(View.GONE);
        }else{
            delect_view.setVisibility(View.VISIBLE);
        }

        delect_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the scene from the activity. A sensor scene also drops its sensor device
                // by slave id. The fragment then returns to the scene list without going through
                // doneClick.
                getAct().removeSlaveScene(slaveScene);
                if (slaveScene.getType() == SlaveScene.TYPE_SENSOR) {
                    getAct().removeSlaveSensorDevice(slaveScene.getSlaveId());
                }
                getAct().openAddSceneFg();
            }
        });

        // Only shows or hides the time rows; the full-day window is written into the fields in
        // doneClick.
        all_switchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    timer_layout.setVisibility(View.GONE);
                }else{
                    timer_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same layout rules as in setSlaveScene, applied here for a scene set before the views
        // were bound.
        if (slaveScene instanceof TimerScene) {
            timer_layout.setVisibility(View.VISIBLE);
            all_timer.setVisibility(View.GONE);
            start_explain.setText(R.string.timer_time);
            end_timer.setVisibility(View.GONE);
            week_layout.setVisibility(View.VISIBLE);
            ((getView().findViewById(R.id.line))).setVisibility(View.VISIBLE);
        } else {
            if(startHour==0&&startMin==0&&endHour==23&&endMin==59){
                all_switchbtn.setChecked(true);
                timer_layout.setVisibility(View.GONE);
            }else{
                all_switchbtn.setChecked(false);
                timer_layout.setVisibility(View.VISIBLE);
            }
            (getView().findViewById(R.id.line)).setVisibility(View.GONE);
            week_layout.setVisibility(View.GONE);
            end_timer.setVisibility(View.VISIBLE);
            start_explain.setText(R.string.start_time);
            all_timer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initData() {
        // For a newly created scene, placeholders replace the zeroed times until the user clicks a
        // row.
        if (isInitvalue) {
            start_timer_text.setText(R.string.set_time);
            start_timer_text.setSelected(false);
            end_timer_text.setSelected(false);
            end_timer_text.setText(R.string.set_time);
            week_text.setText(R.string.set_date);
            week_text.setSelected(false);
        } else {
            start_timer_text.setSelected(true);
            end_timer_text.setSelected(true);
            week_text.setSelected(true);
            // Zero-padded, so 7 and 5 give "07:05".
            start_timer_text.setText(String.format("%02d:%02d", startHour, startMin));
            end_timer_text.setText(String.format("%02d:%02d", endHour, endMin));
            week_text.setText("" + XlinkUtils.weekToString(week));

            // Recomputed on every refresh, so picking 00:00 and 23:59 by hand also turns the
            // all-day switch on.
            if(startHour==0&&startMin==0&&endHour==23&&endMin==59){
                all_switchbtn.setChecked(true);
                timer_layout.setVisibility(View.GONE);
            }else{
                all_switchbtn.setChecked(false);
                timer_layout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Any click marks the values as user-set, so later refreshes show them.
        isInitvalue = false;
        switch (v.getId()) {
            case R.id.start_timer:
                isStartHour = true;
                createTimerDialog(startHour, startMin);
                break;
            case R.id.end_timer:
                isStartHour = false;
                createTimerDialog(endHour, endMin);
                break;
            case R.id.week_layout:
                showWeek();
                break;
        }
    }
    /**
     * True while the picker edits the start time, false while it edits the end time.
     */
    private boolean isStartHour;
}
