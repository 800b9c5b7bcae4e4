/*
 * Drives the screen for building or editing a scene made of up to three sub-scenes, each shown in
 * its own slot with a start condition and a list of devices to act on. The host AddSceneActivity
 * owns the scene data; updateUi reads its sub-scenes, sorts them into the three slot fields by
 * positionScene and rebuilds each slot's device list and condition view through setIfContent. Taps
 * on lists, conditions, the icon and the delete controls are passed to the activity to open
 * editors or remove data, and deleteScene then re-reads the activity's data through updateUi.
 * findView must run before initData and updateUi, since both use the views it looks up. doneClick
 * checks the name, icon and device lists before handing the name to the activity to save.
 */
package io.xlink.leedarson.fragment.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.adapter.SensorSceneDeviceListAdapter;
import io.xlink.leedarson.adapter.SlaveSceneListAdapter;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each of the three sub-scene slots is served by a parallel set of fields with suffix 1, 2 or 3:
 * the slot view, its delete, condition, list and placeholder views, its adapter, its SlaveScene
 * and its device list. A change to one slot's behaviour usually has to be repeated for the other
 * two.
 */
public class AddSceneFragmentNew extends BaseFragment implements OnClickListener {

    /**
     * Filled by updateUi from the activity's sub-scenes according to positionScene; null means
     * that slot holds no sub-scene.
     */
    public SlaveScene slaveScene1, slaveScene2, slaveScene3;
    /**
     * Set only by setIfContent when a slot holds a SensorScene; the sensor panel's alarm checkbox
     * and status toggle write into it.
     */
    public SensorScene sensorScene;
    private EditText scene_edit_name;
    private View scene_action1, scene_action2, scene_action3, add_scene_add_subscene, delete_scene_btn;
    private View sub_scene1_if, sub_scene2_if, sub_scene3_if;
    private ViewGroup scene_action1_action, scene_action2_action, scene_action3_action;
    private View scene_action1_delete, scene_action2_delete, scene_action3_delete;
    private ViewGroup scene_action1_type, scene_action2_type, scene_action3_type;
    private ListView scene_action_list1, scene_action_list2, scene_action_list3, sensors_list;
    private View scene_action1_if, scene_action2_if, scene_action3_if;
    private View scene_action1_add, scene_action2_add, scene_action3_add, sensorIfTermView;
    private SlaveSceneListAdapter slaveSceneListAdapter1, slaveSceneListAdapter2, slaveSceneListAdapter3;
    private SensorSceneDeviceListAdapter sensorDeviceAdapter;
    /**
     * Row caps passed to setSceneListViewHeightBasedOnChildren: at most 30 rows are measured for a
     * device list and 3 for the sensor list.
     */
    private int max_device = 30;
    private int max_sensor = 3;

    /**
     * Device lists of the three slots, reloaded by updateUi; a slot's list is set to null when its
     * delete button is tapped.
     */
    public ArrayList<SlaveDevice> slaveDevices1, slaveDevices2, slaveDevices3;
    public ArrayList<SlaveSensorDevice> sensorDevices;
    /**
     * Scratch list shared by all three device-list click handlers, used to pass the devices
     * already chosen in the slots to the device picker.
     */
    public ArrayList<SlaveDevice> alreadyAddedDevices;

    private int count = 0;

    public SwitchButton switchBtn;
    private ImageView scene_addicon_btn;
    private CheckBox sensor_alarm_checkbox;
    private TextView scene_sensor_status_text, sensor_text;

    private LinearLayout scene_sub_layout;



    /**
     * Only inflates the layout; view lookup and listener wiring happen in findView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_add_scene_new, container, false);
    }

    /**
     * Single click handler for the icon button, the sensor panel rows, the scene delete button and
     * every slot's condition, delete and add controls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_addicon_btn:
                getAct().showSelectIcon();
                break;
            case R.id.sensor_text_layout:
                getAct().openSeleTimerFg(sensorScene, false);
                break;
            case R.id.scene_sensor_statuslayout:// 选择传感器启动条件
                // Flips between all-conditions and any-condition; the label is refreshed here
                // because no updateUi runs after this tap.
                sensorScene.setIsAll(sensorScene.isAll() ? false : true);
                if (sensorScene.isAll()) {
                    scene_sensor_status_text.setText(R.string.all_fit);
                } else {
                    scene_sensor_status_text.setText(R.string.one_of);
                }
                break;
            case R.id.delete_master_scene_btn:
                showDeleteDialog(getString(R.string.delete_scene_sure));
                break;
            case R.id.scene_action1_delete:
                // Removing and re-adding the slot view moves it to the end of scene_sub_layout, so
                // the remaining slots keep their order above it; hiding it lets the add button
                // reveal it again later.
                count--;
                deleteScene(slaveScene1);
                // With the device list gone, doneClick no longer treats this slot as holding
                // devices.
                slaveDevices1 = null;

                scene_sub_layout.removeView(scene_action1);
                scene_sub_layout.addView(scene_action1);
                scene_action1.setVisibility(View.GONE);
                isShowDeleteAction();
                setAddSubSceneBtn();
                break;
            case R.id.sub_scene1_if:
                // A non-empty type container means a condition is already shown, so the type
                // picker opens only for a slot without one; the argument is the slot number.
                if (scene_action1_type.getChildCount() == 0) {
                    getAct().openSceneTypeFg(1);
                }
                break;
            case R.id.scene_action2_delete:
                count--;
                deleteScene(slaveScene2);
                slaveDevices2 = null;
                scene_sub_layout.removeView(scene_action2);
                scene_sub_layout.addView(scene_action2);
                scene_action2.setVisibility(View.GONE);
                isShowDeleteAction();
                setAddSubSceneBtn();
                break;
            case R.id.sub_scene2_if:
                if (scene_action2_type.getChildCount() == 0) {
                    getAct().openSceneTypeFg(2);
                }
                break;
            case R.id.scene_action3_delete:
                count--;
                deleteScene(slaveScene3);
                slaveDevices3 = null;
                scene_sub_layout.removeView(scene_action3);
                scene_sub_layout.addView(scene_action3);
                scene_action3.setVisibility(View.GONE);
                isShowDeleteAction();
                setAddSubSceneBtn();
                break;
            case R.id.sub_scene3_if:
                if (scene_action3_type.getChildCount() == 0) {
                    getAct().openSceneTypeFg(3);
                }
                break;
            case R.id.add_scene_add_subscene:
                // Reveals the first hidden slot, checking in order 1, 2, 3. When all three are
                // visible no slot changes, and setAddSubSceneBtn keeps the button hidden in that
                // state.
                count++;
                if (scene_action1.getVisibility() != View.VISIBLE) {
                    scene_action1.setVisibility(View.VISIBLE);
                } else if (scene_action2.getVisibility() != View.VISIBLE) {
                    scene_action2.setVisibility(View.VISIBLE);
                } else if (scene_action3.getVisibility() != View.VISIBLE) {
                    scene_action3.setVisibility(View.VISIBLE);
                }
                isShowDeleteAction();
                setAddSubSceneBtn();
                break;
            default:
                break;
        }
    }

    /**
     * isShowDeleteAction runs first while the caller's slot is still visible; for a filled slot
     * the sub-scene is removed from the activity, along with its sensor devices by slave id when
     * it is a sensor scene, and updateUi reloads every slot. For a slot that was never filled only
     * the delete buttons are refreshed.
     */
    private void deleteScene(SlaveScene slaveScene) {
        isShowDeleteAction();
        if (slaveScene != null) {
            getAct().removeSlaveScene(slaveScene);
            if (slaveScene.getType() == SlaveScene.TYPE_SENSOR) {
                getAct().removeSlaveSensorDevice(slaveScene.getSlaveId());
            }
            updateUi();
        }
    }


    /**
     * The add button stays visible until all three slots are shown, since there is no fourth slot
     * to reveal.
     */
    private void setAddSubSceneBtn() {
        if (scene_action1.getVisibility() == View.VISIBLE && scene_action2.getVisibility() == View.VISIBLE &&
                scene_action3.getVisibility() == View.VISIBLE) {
            add_scene_add_subscene.setVisibility(View.GONE);
        } else {
            add_scene_add_subscene.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up every view, attaches click and item listeners, and sets the initial switch state
     * and delete button visibility from the activity's flags.
     */
    @Override
    protected void findView(View view) {

        // Inflated once without a parent; setIfContent attaches this single sensor panel to
        // whichever slot holds the sensor scene. A view can have only one parent, so there is one
        // panel, not one per slot.
        sensorIfTermView = LayoutInflater.from(getAct()).inflate(R.layout.scene_sensor_if_term, null);
        scene_sensor_status_text = (TextView) sensorIfTermView.findViewById(R.id.scene_sensor_status_text);
        sensorIfTermView.findViewById(R.id.scene_sensor_statuslayout).setOnClickListener(this);
        sensorIfTermView.findViewById(R.id.sensor_text_layout).setOnClickListener(this);
        sensor_text = (TextView) sensorIfTermView.findViewById(R.id.sensor_text);
        sensors_list = (ListView) sensorIfTermView.findViewById(R.id.scene_sensor_list);
        sensor_alarm_checkbox = (CheckBox) sensorIfTermView.findViewById(R.id.sensor_alarm_checkbox);
        // Writes into sensorScene, which setIfContent sets. setIfContent also calls setChecked
        // with the value it has just read, so that call only writes the same value back.
        sensor_alarm_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sensorScene.setIsAlarmBuzzer(isChecked);
            }
        });

        // The remaining lookups are on the fragment's own inflated layout rather than the sensor
        // panel.
        scene_sub_layout = (LinearLayout) view.findViewById(R.id.scene_sub_layout);
        scene_addicon_btn = (ImageView) view.findViewById(R.id.scene_addicon_btn);
        scene_addicon_btn.setOnClickListener(this);
        scene_edit_name = (EditText) view.findViewById(R.id.scene_edit_name);

        scene_action1 = view.findViewById(R.id.scene_action1);
        scene_action2 = view.findViewById(R.id.scene_action2);
        scene_action3 = view.findViewById(R.id.scene_action3);

        add_scene_add_subscene = view.findViewById(R.id.add_scene_add_subscene);
        add_scene_add_subscene.setOnClickListener(this);
        delete_scene_btn = view.findViewById(R.id.delete_master_scene_btn);


        sub_scene1_if = view.findViewById(R.id.sub_scene1_if);
        sub_scene2_if = view.findViewById(R.id.sub_scene2_if);
        sub_scene3_if = view.findViewById(R.id.sub_scene3_if);

        scene_action1_action = (ViewGroup) view.findViewById(R.id.scene_action1_action);
        scene_action2_action = (ViewGroup) view.findViewById(R.id.scene_action2_action);
        scene_action3_action = (ViewGroup) view.findViewById(R.id.scene_action3_action);

        sub_scene1_if.setOnClickListener(this);
        sub_scene2_if.setOnClickListener(this);
        sub_scene3_if.setOnClickListener(this);

        scene_action1_delete = view.findViewById(R.id.scene_action1_delete);
        scene_action2_delete = view.findViewById(R.id.scene_action2_delete);
        scene_action3_delete = view.findViewById(R.id.scene_action3_delete);
        scene_action1_delete.setOnClickListener(this);
        scene_action2_delete.setOnClickListener(this);
        scene_action3_delete.setOnClickListener(this);

        delete_scene_btn.setOnClickListener(this);

        scene_action1_type = (ViewGroup) findViewById(R.id.scene_action1_type);
        scene_action2_type = (ViewGroup) findViewById(R.id.scene_action2_type);
        scene_action3_type = (ViewGroup) findViewById(R.id.scene_action3_type);


        scene_action_list1 = (ListView) view.findViewById(R.id.scene_action_list1);
        scene_action_list2 = (ListView) view.findViewById(R.id.scene_action_list2);
        scene_action_list3 = (ListView) view.findViewById(R.id.scene_action_list3);

        scene_action1_if = view.findViewById(R.id.scene_action1_if);
        scene_action2_if = view.findViewById(R.id.scene_action2_if);
        scene_action3_if = view.findViewById(R.id.scene_action3_if);

        scene_action1_add = view.findViewById(R.id.scene_action1_add);
        scene_action2_add = view.findViewById(R.id.scene_action2_add);
        scene_action3_add = view.findViewById(R.id.scene_action3_add);

        // Footers are added here, before updateUi sets any adapter, because older Android versions
        // refuse addFooterView once an adapter is set.
        addFooterView();



        // The footer row sits after the data rows, so a position equal to slaveDevices1.size() is
        // the footer. Example: with 2 devices, positions 0 and 1 open that device's editor and
        // position 2 opens the device picker.
        scene_action_list1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (position >= slaveDevices1.size()) {
                    // On the first footer tap the shared list starts empty; on later taps it is
                    // cleared and refilled starting with this slot's devices, then the other
                    // slots' lists that are not null.
                    if (alreadyAddedDevices == null) {
                        alreadyAddedDevices = new ArrayList<SlaveDevice>();
                    } else {
                        alreadyAddedDevices.clear();
                        alreadyAddedDevices.addAll(slaveDevices1);
                    }
                    if (slaveDevices2 != null) {
                        alreadyAddedDevices.addAll(slaveDevices2);
                    }
                    if (slaveDevices3 != null) {
                        alreadyAddedDevices.addAll(slaveDevices3);
                    }
                    getAct().openRoomDevice2ScenseFg(slaveScene1, slaveDevices1, alreadyAddedDevices);
                } else {
                    getAct().openSceneDeviceFg(slaveScene1, slaveDevices1.get(position), null, false);
                }
            }
        });
        // Same pattern as slot 1, keyed to slot 2; on later taps this slot's own devices go in
        // first.
        scene_action_list2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                if (position >= slaveDevices2.size()) {
                    if (alreadyAddedDevices == null) {
                        alreadyAddedDevices = new ArrayList<SlaveDevice>();
                    } else {
                        alreadyAddedDevices.clear();
                        alreadyAddedDevices.addAll(slaveDevices2);
                    }
                    if (slaveDevices1 != null) {
                        alreadyAddedDevices.addAll(slaveDevices1);
                    }
                    if (slaveDevices3 != null) {
                        alreadyAddedDevices.addAll(slaveDevices3);
                    }
                    getAct().openRoomDevice2ScenseFg(slaveScene2, slaveDevices2, alreadyAddedDevices);
                } else {
                    getAct().openSceneDeviceFg(slaveScene2, slaveDevices2.get(position), null, false);
                }
            }
        });
        // Same pattern as slot 1, keyed to slot 3.
        scene_action_list3.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (position >= slaveDevices3.size()) {
                    if (alreadyAddedDevices == null) {
                        alreadyAddedDevices = new ArrayList<SlaveDevice>();
                    } else {
                        alreadyAddedDevices.clear();
                        alreadyAddedDevices.addAll(slaveDevices3);
                    }
                    if (slaveDevices1 != null) {
                        alreadyAddedDevices.addAll(slaveDevices1);
                    }
                    if (slaveDevices2 != null) {
                        alreadyAddedDevices.addAll(slaveDevices2);
                    }
                    getAct().openRoomDevice2ScenseFg(slaveScene3, slaveDevices3, alreadyAddedDevices);
                } else {
                    getAct().openSceneDeviceFg(slaveScene3, slaveDevices3.get(position), null, false);
                }
            }
        });

        // The footer, labelled by addFooterView, opens the editor for the whole sensor set; a data
        // row opens that sensor's settings.
        sensors_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if(position >= sensorDevices.size()){
                    getAct().openEditSensorDeviceActionFg(sensorScene, sensorDevices);
                }else{
                    getAct().openSceneDeviceSensorFg(sensorScene, sensorDevices.get(position), null, false);
                }
            }
        });

        // The switch mirrors the activity's isOpen flag both ways: its initial state is read from
        // the flag and each change is written back.
        switchBtn = (SwitchButton) view.findViewById(R.id.scene_switch);
        switchBtn.setChecked(getAct().isOpen);
        switchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAct().isOpen = isChecked;
            }
        });


        // The delete button is shown only when editing an existing scene: isEdit true and isCreate
        // false. Both other combinations hide it.
        if (!getAct().isEdit) {
            delete_scene_btn.setVisibility(View.GONE);
        } else {
            if (getAct().isCreate) {
                delete_scene_btn.setVisibility(View.GONE);
            } else {
                delete_scene_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Four footers are inflated, one per list, since one view can be added to only one list. The
     * sensor list's footer gets its own label; the device lists keep the layout's text.
     */
    private void addFooterView() {
        View scene_timer1_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_action_list1.addFooterView(scene_timer1_footerView);
        View scene_timer2_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_action_list2.addFooterView(scene_timer2_footerView);
        View scene_timer3_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_action_list3.addFooterView(scene_timer3_footerView);

        View sensor_add_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        ((TextView)sensor_add_footerView.findViewById(R.id.scene_footer_text)).setText(R.string.add_monitor);
        sensors_list.addFooterView(sensor_add_footerView);
    }


    /**
     * Fills the name field from the activity's master scene and shows the chosen icon, if any. The
     * name can be edited only in edit mode; updateUi then builds the slots. Relies on findView
     * having set the views.
     */
    @Override
    protected void initData() {


        scene_edit_name.setText(getAct().getMasterScene().getName());
        if (getAct().icon != null)
            setIconImage(getAct().icon.getImageId());

        if (!getAct().isEdit) {
            scene_edit_name.setEnabled(false);
        } else {
            scene_edit_name.setEnabled(true);
        }

        updateUi();

    }

    /**
     * The guard covers calls made before findView has set the button.
     */
    public void setIconImage(int imageId) {
        if (scene_addicon_btn != null)
            scene_addicon_btn.setImageResource(imageId);
    }

    /**
     * Maps positionScene 1, 2 or 3 to the matching slot field; any other value leaves all slots
     * unchanged. If two sub-scenes share a position, the later one in the list wins.
     */
    private void getPositionScene(SlaveScene slaveScene) {
        if (slaveScene.positionScene == 1) {
            slaveScene1 = slaveScene;
        } else if (slaveScene.positionScene == 2) {
            slaveScene2 = slaveScene;
        } else if (slaveScene.positionScene == 3) {
            slaveScene3 = slaveScene;
        }
    }

    /**
     * Rebuilds the three slots from the activity's sub-scenes; does nothing while the fragment has
     * no activity. A filled slot hides its placeholders, reloads its devices into its adapter,
     * sizes its list and shows its condition; an empty slot shows its placeholders and drops its
     * condition view.
     */
    public void updateUi() {
        if (getAct() != null) {
            ArrayList<SlaveScene> slaveScenes = getAct().getSlaveScenes();
            int size = slaveScenes == null ? 0 : slaveScenes.size();
            // Slots are cleared first so a sub-scene no longer in the activity's list leaves its
            // slot empty. sensorDevices is refilled only by setIfContent for a sensor scene.
            slaveScene1 = null;
            slaveScene2 = null;
            slaveScene3 = null;
            sensorDevices = null;
            for (int i = 0; i < size; i++) {
                SlaveScene slaveSceneTemp = slaveScenes.get(i);
                // A positionScene of 0 means unassigned, so the list index plus one is used and
                // stored on the sub-scene. Example: [A with 0, B with 3] gives A position 1 and B
                // position 3. An unassigned sub-scene at index 3 or later gets position 4 or more
                // and is not shown.
                if (slaveSceneTemp.positionScene != 0) {
                    getPositionScene(slaveSceneTemp);
                } else {
                    slaveSceneTemp.positionScene = i + 1;
                    getPositionScene(slaveSceneTemp);
                }
            }

            size = size == 0 ? 1 : size;
            count = size;
            // Slot 1's outer view keeps its current visibility here; slots 2 and 3 below are made
            // visible whenever they hold a sub-scene.
            if (slaveScene1 != null) {
                scene_action1_if.setVisibility(View.GONE);
                scene_action1_add.setVisibility(View.GONE);
                slaveDevices1 = getAct().getSlaveDevices(slaveScene1.getSlaveId(), slaveDevices1);
                // Each adapter is created once and later fed through setDevices, so the list keeps
                // its adapter, footer and click listener across refreshes.
                if (slaveSceneListAdapter1 == null) {
                    slaveSceneListAdapter1 = new SlaveSceneListAdapter(getAct(), slaveDevices1,slaveScene1, true);
                    scene_action_list1.setAdapter(slaveSceneListAdapter1);
                } else {
                    slaveSceneListAdapter1.setDevices(slaveDevices1, slaveScene1);
                }
                scene_action1_action.setVisibility(View.VISIBLE);
                // Sized after the adapter is set, because the height is measured from the
                // adapter's rows.
                setSceneListViewHeightBasedOnChildren(scene_action_list1, max_device);
                setIfContent(slaveScene1);
            } else {
                // Clearing the type container lets setIfContent rebuild the condition view next
                // time, and lets the sub_scene1_if tap open the type picker again, since that tap
                // checks for an empty container.
                scene_action1_if.setVisibility(View.VISIBLE);
                scene_action1_add.setVisibility(View.VISIBLE);
                scene_action1_action.setVisibility(View.GONE);
                scene_action1_type.removeAllViews();
            }

            if (slaveScene2 != null) {
                scene_action2_if.setVisibility(View.GONE);
                scene_action2_add.setVisibility(View.GONE);
                slaveDevices2 = getAct().getSlaveDevices(slaveScene2.getSlaveId(), slaveDevices2);
                if (slaveSceneListAdapter2 == null) {
                    slaveSceneListAdapter2 = new SlaveSceneListAdapter(getAct(), slaveDevices2,slaveScene2, true);
                    scene_action_list2.setAdapter(slaveSceneListAdapter2);
                } else {
                    slaveSceneListAdapter2.setDevices(slaveDevices2, slaveScene2);
                }
                setSceneListViewHeightBasedOnChildren(scene_action_list2, max_device);
                scene_action2.setVisibility(View.VISIBLE);
                scene_action2_action.setVisibility(View.VISIBLE);
                setIfContent(slaveScene2);
            } else {
                scene_action2_if.setVisibility(View.VISIBLE);
                scene_action2_add.setVisibility(View.VISIBLE);
                scene_action2_action.setVisibility(View.GONE);
                scene_action2_type.removeAllViews();
            }
            if (slaveScene3 != null) {
                scene_action3_if.setVisibility(View.GONE);
                scene_action3_add.setVisibility(View.GONE);
                slaveDevices3 = getAct().getSlaveDevices(slaveScene3.getSlaveId(), slaveDevices3);
                if (slaveSceneListAdapter3 == null) {
                    slaveSceneListAdapter3 = new SlaveSceneListAdapter(getAct(), slaveDevices3,slaveScene3, true);
                    scene_action_list3.setAdapter(slaveSceneListAdapter3);
                } else {
                    slaveSceneListAdapter3.setDevices(slaveDevices3, slaveScene3);
                }

                setSceneListViewHeightBasedOnChildren(scene_action_list3, max_device);
                scene_action3.setVisibility(View.VISIBLE);
                scene_action3_action.setVisibility(View.VISIBLE);
                setIfContent(slaveScene3);
            } else {
                scene_action3_if.setVisibility(View.VISIBLE);
                scene_action3_add.setVisibility(View.VISIBLE);
                scene_action3_action.setVisibility(View.GONE);
                scene_action3_type.removeAllViews();
            }
            // Run last, after every slot's visibility is settled, because both read those
            // visibilities.
            setAddSubSceneBtn();
            isShowDeleteAction();
        }
    }

    /**
     * Delete controls appear only when more than one slot is visible, so the last visible slot
     * cannot be removed. Example: slots 1 and 2 visible gives 2, and all three delete views are
     * shown.
     */
    private void isShowDeleteAction() {
        int visibleCount = 0;

        if (scene_action1.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }

        if (scene_action2.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }

        if (scene_action3.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }

        if (visibleCount > 1) {
            scene_action1_delete.setVisibility(View.VISIBLE);
            scene_action2_delete.setVisibility(View.VISIBLE);
            scene_action3_delete.setVisibility(View.VISIBLE);
        } else {
            scene_action1_delete.setVisibility(View.GONE);
            scene_action2_delete.setVisibility(View.GONE);
            scene_action3_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a slot's condition container by sub-scene kind: a timer row showing date and weekdays,
     * the shared sensor panel, or a fixed execute-anytime row for any other kind. The slot is
     * picked by positionScene; values outside 1 to 3 change nothing.
     */
    private void setIfContent(final SlaveScene slaveScene) {

        // The timer row is inflated only when the container is empty; later calls just rewrite its
        // text, which is the timer's date string, a comma and space, then the weekday text from
        // XlinkUtils.
        if (slaveScene instanceof TimerScene) {
            final TimerScene timerScene = (TimerScene) slaveScene;
            if (slaveScene.positionScene == 1) {
                if (scene_action1_type.getChildCount() == 0) {
                    View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                    // This listener captures the timerScene passed to the call that created the
                    // row; later calls rewrite only the text and keep this listener.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAct().openSeleTimerFg(timerScene, false);
                        }
                    });
                    TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));
                    scene_action1_type.addView(view);
                } else {
                    TextView textView = (TextView) scene_action1_type.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));
                }


            } else if (slaveScene.positionScene == 2) {
                if (scene_action2_type.getChildCount() == 0) {
                    View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAct().openSeleTimerFg(timerScene, false);
                        }
                    });
                    TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));
                    scene_action2_type.addView(view);
                } else {
                    TextView textView = (TextView) scene_action2_type.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));

                }
            } else if (slaveScene.positionScene == 3) {
                if (scene_action3_type.getChildCount() == 0) {
                    View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAct().openSeleTimerFg(timerScene, false);
                        }
                    });
                    TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));
                    scene_action3_type.addView(view);
                } else {
                    TextView textView = (TextView) scene_action3_type.findViewById(R.id.sub_scene_text);
                    textView.setText(timerScene.getStringDate() + ", " + XlinkUtils.weekToString(timerScene.getWeek()));
                }
            }
        } else if (slaveScene instanceof SensorScene) {// 传感器场景
            if (slaveScene.positionScene == 1) {
                if (scene_action1_type.getChildCount() == 0) {
                    scene_action1_type.addView(sensorIfTermView);
                }
            } else if (slaveScene.positionScene == 2) {
                if (scene_action2_type.getChildCount() == 0) {
                    scene_action2_type.addView(sensorIfTermView);
                }
            } else if (slaveScene.positionScene == 3) {
                if (scene_action3_type.getChildCount() == 0) {
                    scene_action3_type.addView(sensorIfTermView);
                }
            }
            sensorScene = (SensorScene) slaveScene;
            // The sensor device list is fetched fresh each call (null is passed as the list); the
            // adapter is created once and later given the new list.
            sensorDevices = getAct().getSlaveSensorDevices(sensorScene.getSlaveId(),null);
            sensor_alarm_checkbox.setChecked(((SensorScene)slaveScene).isAlarmBuzzer());
            sensor_text.setText(sensorScene.getStringDate());
            if (sensorScene.isAll()) {
                scene_sensor_status_text.setText(R.string.all_fit);
            } else {
                scene_sensor_status_text.setText(R.string.one_of);
            }
            if(sensorDeviceAdapter == null){
                sensorDeviceAdapter = new SensorSceneDeviceListAdapter(sensorDevices,getAct());
                sensors_list.setAdapter(sensorDeviceAdapter);
            }else{
                sensorDeviceAdapter.setData(sensorDevices);
            }
            // The sensor list is measured for at most 3 rows.
            setSceneListViewHeightBasedOnChildren(sensors_list, max_sensor);

        } else  if (slaveScene.positionScene == 1) {
            if (scene_action1_type.getChildCount() == 0) {
                View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setText(R.string.execute_anytime);
                scene_action1_type.addView(view);
            }
        } else if (slaveScene.positionScene == 2) {
            if (scene_action2_type.getChildCount() == 0) {
                View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setText(R.string.execute_anytime);
                scene_action2_type.addView(view);
            }

        } else if (slaveScene.positionScene == 3) {
            if (scene_action3_type.getChildCount() == 0) {
                View view = LayoutInflater.from(getAct()).inflate(R.layout.item_scene_ifterm_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.sub_scene_text);
                textView.setCompoundDrawables(null, null, null, null);
                textView.setText(R.string.execute_anytime);
                scene_action3_type.addView(view);
            }

        }
    }

    /**
     * Kept as a field so the anonymous button listener in doneClick can dismiss the dialog it
     * belongs to.
     */
    Dialog dialog;

    /**
     * Checks run in order and stop at the first failure: empty name, name over 30 UTF-8 bytes, no
     * icon, no sub-scene at all, then any filled slot with no devices. Only when all pass is the
     * name handed to the activity.
     */
    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        String name = scene_edit_name.getText().toString().trim();
        if (name.length() < 1) {
            ToastHelper.makeText(getAct(), getString(R.string.empty_scene_name));
        } else {
            int length = 0;
            try {
                // The limit counts bytes, not characters. Example: 30 ASCII letters are 30 bytes
                // and pass; 11 characters of 3 bytes each are 33 bytes and fail. UTF-8 is
                // supported on every Java platform, so the catch is not expected to run; if it
                // did, length would stay 0 and the check would pass.
                length = name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.notice), getString(R.string.that_name_too_long), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (getAct().getIcon() == null) {
                ToastHelper.makeText(getAct(), getString(R.string.please_select_icon));
            } else if (slaveScene1 == null && slaveDevices1 == null
                    && slaveScene2 == null && slaveDevices2 == null
                    && slaveScene3 == null && slaveDevices3 == null) {
                // Reached when no slot holds either a sub-scene or a device list.
                ToastHelper.makeText(getAct(), getString(R.string.scene_empty));
            } else if (slaveScene1 != null && slaveDevices1.size() == 0) {
                // A filled slot whose device list is empty also counts as an empty scene; the same
                // check follows for slots 2 and 3.
                ToastHelper.makeText(getAct(), getString(R.string.scene_empty));
            } else if (slaveScene2 != null && slaveDevices2.size() == 0) {
                ToastHelper.makeText(getAct(), getString(R.string.scene_empty));
            } else if (slaveScene3 != null && slaveDevices3.size() == 0) {
                ToastHelper.makeText(getAct(), getString(R.string.scene_empty));
            } else {

                // All checks passed; the activity saves the scene under the trimmed name.
                getAct().doneScene(name);
            }
        }
    }

    /**
     * Back press and outside touches do not close the dialog because it is not cancelable. The
     * confirming button sits in the negative position and the cancel button in the neutral
     * position.
     */
    public void showDeleteDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setMessage(tips);
        builder.setTitle(R.string.notice);
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The activity deletes the whole scene; this fragment holds no scene state of its
                // own to clear.
                getAct().deleteScene();
            }
        });
        builder.setNeutralButton(R.string.cancel, null);

        builder.create().show();
    }

    /**
     * getActivity returns null while the fragment is detached, which is why updateUi checks the
     * result before use.
     */
    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }


    /**
     * Sets a list's height from its measured rows so it can sit inside a scrolling layout without
     * scrolling itself. Because footers were added, getAdapter returns a wrapper whose count
     * includes the footer row.
     */
    public void setSceneListViewHeightBasedOnChildren(ListView listView, int size) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount() && i < size; i++) {// listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);// 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
            }

            // The cast requires the list's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // An empty list collapses to 0; a single row drops the list's padding and uses that
            // row's height alone; otherwise padding and dividers are added.
            if (listAdapter.getCount() == 0) {
                totalHeight = 0;
            } else if (listAdapter.getCount() == 1) {
                listView.setPadding(0, 0, 0, 0);
            } else {
                totalHeight += listView.getPaddingTop();
                totalHeight += listView.getPaddingBottom();
                // Dividers are counted as the row count plus one. Example: 2 devices and the
                // footer make 3 rows; at 48 px each with 1 px dividers and no padding the height
                // is 144 + 4 = 148. Rows past the cap are not measured, but every row still adds a
                // divider.
                totalHeight += listView.getDividerHeight() * (listAdapter.getCount() + 1);
            }

            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }
}
