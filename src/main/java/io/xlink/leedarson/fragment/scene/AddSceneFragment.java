/*
 * Drives the scene editing form hosted by AddSceneActivity. It binds the form's views, shows the
 * master scene's name, icon and on/off switch, and lays out the common action list plus timer and
 * sensor sub-scenes, each with its own list of slave devices. The activity owns all scene data:
 * updateUi copies it into the fields timerScene1..3, sensorScene and the per-scene device lists,
 * and the click listeners pass those same objects back to activity methods that open the editors.
 * findView must run before initData, because initData and updateUi use the views it binds and the
 * footers it adds. doneClick checks the form before it hands the trimmed name to doneScene.
 */
package io.xlink.leedarson.fragment.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.adapter.SensorSceneDeviceListAdapter;
import io.xlink.leedarson.adapter.SlaveSceneListAdapter;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.SensorScene;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.bean.SlaveSensorDevice;
import io.xlink.leedarson.bean.TimerScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@Deprecated
public class AddSceneFragment extends BaseFragment implements View.OnClickListener {
    private EditText scene_edit_name;
    private View delete_scene_btn;
    private View advanced_layout;
    private ImageView scene_addicon_btn;
    private ListView scene_action_list;
    private View scene_action_add;
    private View scene_sensor_add;
    private View scene_timer1_add;
    private View scene_timer2_add;
    private View scene_timer3_add;
    private TextView scene_sensor_status_text;
    private TextView timer1_text;
    private TextView timer2_text;
    private TextView timer3_text;
    private TextView sensor_text;
    private ListView scene_timer1_list;
    private ListView scene_timer2_list;
    private ListView scene_timer3_list;
    private ListView scene_sensor_list;
    private ListView scene_sensor_device_list;
    /**
     * Caps how many rows are measured for each action list. updateUi passes max_device + 1 (7), so
     * six devices plus the footer row are all counted in the height.
     */
    private int max_device = 6;
    /**
     * Row cap for both sensor lists, passed unchanged. With three entries plus the footer (four
     * rows), only the first three rows are measured.
     */
    private int max_sensor = 3;
    private View scene_timer1_layout;
    private View scene_timer2_layout;
    private View scene_timer3_layout;
    private View scene_sensor_layout;
    private View add_sensor_scene;
    private TextView notify_type;
    private View scene_sensor_device_add;
    private SensorSceneDeviceListAdapter sensorDeviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_add_scene, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private View add_timer_scene;

    /**
     * Mirrors the activity's isOpen flag. The listener set in findView writes every toggle
     * straight back to that flag.
     */
    public SwitchButton switchBtn;

    @Override
    public void findView(View view) {
        // Tapping the sensor heading opens the selector for the current sensor scene, the same
        // call that edits timers.
        view.findViewById(R.id.sensor_text_layout).setOnClickListener(this);
        scene_sensor_add = view.findViewById(R.id.scene_sensor_add);
        scene_sensor_device_add = view.findViewById(R.id.scene_sensor_device_add);
        scene_timer2_add = view.findViewById(R.id.scene_timer2_add);
        scene_timer1_add = view.findViewById(R.id.scene_timer1_add);
        scene_timer3_add = view.findViewById(R.id.scene_timer3_add);
        scene_action_add = view.findViewById(R.id.scene_action_add);
        scene_sensor_add.setOnClickListener(this);
        scene_sensor_device_add.setOnClickListener(this);
        scene_timer2_add.setOnClickListener(this);
        scene_timer1_add.setOnClickListener(this);
        scene_action_add.setOnClickListener(this);
        // All six per-section add buttons start hidden. Devices are added through the footer rows
        // instead, which initListViewListener sends to the same editors. Note that
        // scene_timer3_add gets no click listener.
        scene_sensor_add.setVisibility(View.GONE);
        scene_sensor_device_add.setVisibility(View.GONE);
        scene_timer2_add.setVisibility(View.GONE);
        scene_timer1_add.setVisibility(View.GONE);
        scene_timer3_add.setVisibility(View.GONE);
        scene_action_add.setVisibility(View.GONE);
        scene_sensor_status_text = (TextView) view.findViewById(R.id.scene_sensor_status_text);
        view.findViewById(R.id.scene_sensor_statuslayout).setOnClickListener(this);
        sensor_text = (TextView) view.findViewById(R.id.sensor_text);
        timer1_text = (TextView) view.findViewById(R.id.timer1_text);
        timer2_text = (TextView) view.findViewById(R.id.timer2_text);
        timer3_text = (TextView) view.findViewById(R.id.timer3_text);
        advanced_layout = view.findViewById(R.id.advanced_layout);
        scene_timer1_layout = view.findViewById(R.id.scene_timer1_layout);
        scene_timer2_layout = view.findViewById(R.id.scene_timer2_layout);
        scene_timer3_layout = view.findViewById(R.id.scene_timer3_layout);
        scene_sensor_layout = view.findViewById(R.id.scene_sensor_layout);
        scene_timer1_list = (ListView) view.findViewById(R.id.scene_timer1_list);
        scene_timer2_list = (ListView) view.findViewById(R.id.scene_timer2_list);
        scene_timer3_list = (ListView) view.findViewById(R.id.scene_timer3_list);
        scene_sensor_list = (ListView) view.findViewById(R.id.scene_sensor_list);
        scene_sensor_device_list = (ListView) view.findViewById(R.id.scene_sensor_device_list);
        add_timer_scene = view.findViewById(R.id.add_timer_scene);
        add_sensor_scene = view.findViewById(R.id.add_sensor_scene);
        add_sensor_scene.setOnClickListener(this);
        add_timer_scene.setOnClickListener(this);
        scene_edit_name = (EditText) view.findViewById(R.id.scene_edit_name);
        scene_action_list = (ListView) view.findViewById(R.id.scene_action_list);
        view.findViewById(R.id.scene_edit_notify).setOnClickListener(this);
        scene_addicon_btn = (ImageView) view.findViewById(R.id.scene_addicon_btn);
        scene_addicon_btn.setOnClickListener(this);
        notify_type = (TextView) view.findViewById(R.id.notify_type);
        delete_scene_btn = view.findViewById(R.id.delete_master_scene_btn);
        delete_scene_btn.setOnClickListener(this);
        // The delete button shows only when editing an existing scene, that is isEdit true and
        // isCreate false. Read-only views and newly created scenes keep it hidden.
        if (!getAct().isEdit) {
            delete_scene_btn.setVisibility(View.GONE);
        } else {
            if (getAct().isCreate) {
                delete_scene_btn.setVisibility(View.GONE);
            } else {
                delete_scene_btn.setVisibility(View.VISIBLE);
            }
        }
        switchBtn = (SwitchButton) view.findViewById(R.id.scene_switch);
        // The initial state is read from the activity. The listener below keeps the activity flag
        // in step, so doneScene sees the current value without reading the view.
        switchBtn.setChecked(getAct().isOpen);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getAct().isOpen = isChecked;
            }
        });
        // Footers are added here, before initData sets any adapter. Each ListView then wraps its
        // adapter in a HeaderViewListAdapter, which setSceneListViewHeightBasedOnChildren casts
        // to, and each list gains one footer row at position count - 1.
        addFooter();
    }

    @Override
    public void initData() {
        // The name comes from the activity's master scene. The icon is only set when one was
        // already chosen.
        scene_edit_name.setText(getAct().getMasterScene().getName());
        if (getAct().icon != null) {
            setIconImage(getAct().icon.getImageId());
        }
        // The name field accepts input only in edit mode.
        if (!getAct().isEdit) {
            scene_edit_name.setEnabled(false);
        } else {
            scene_edit_name.setEnabled(true);
        }
        // updateUi runs before the listeners are installed. The listeners index into the device
        // lists and scene slots that updateUi fills.
        updateUi();
        initListViewListener();
    }

    /**
     * Guarded because the activity can report a chosen icon while this fragment's views are not
     * bound.
     */
    public void setIconImage(int imageId) {
        if (scene_addicon_btn != null)
            scene_addicon_btn.setImageResource(imageId);
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // Checks run in order, and the first failure shows a message and stops: empty name, name
        // over 30 bytes, no icon, sensor scene without sensor devices. Only when all pass is
        // doneScene called.
        String name = scene_edit_name.getText().toString().trim();
        if (name.length() < 1) {
            ToastHelper.makeText(getAct(), getString(R.string.enter_scene_name));
        } else {
            int length = 0;
            try {
                // The limit counts UTF-8 bytes, not characters. Ten CJK characters take 3 bytes
                // each (30) and pass; eleven take 33 and open the error dialog, as would a
                // 31-letter ASCII name.
                length = name.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (length > 30) {
                dialog = CustomDialog.createErrorDialog(getAct(), getString(R.string.notice), getString(R.string.that_name_too_long), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                if (getAct().getIcon() == null) {
                    ToastHelper.makeText(getAct(), getString(R.string.scene_select_icon));
                } else {
                    // A sensor scene needs at least one monitored sensor device. sensorDevices is
                    // the list updateUi loaded for the current sensorScene.
                    if (sensorScene != null && sensorDevices.size() == 0) {
                        ToastHelper.makeText(getAct(), getString(R.string.add_sensor_device));
                    } else {
                        getAct().doneScene(name);
                    }
                }
            }
        }
    }

    /**
     * Kept as a field so the anonymous click listener in doneClick can dismiss the dialog it
     * belongs to.
     */
    Dialog dialog;

    public void updateUi() {
        // Returns when the fragment has no view, so a call from the activity before creation or
        // after destruction does nothing.
        if (getView() == null) {
            return;
        }
        StringBuffer notify_typeSrt = new StringBuffer();
        // The label is built by dropping the leading comma of ",none", so it always reads "none".
        notify_typeSrt.append(",none");
        notify_type.setText(notify_typeSrt.subSequence(1, notify_typeSrt.length()));
        // The previous list is handed to getSlaveDevices and the result replaces the field. Click
        // listeners therefore always read the latest list.
        commonSlaveDevices = getAct().getSlaveDevices(getAct().getCommonScene().getSlaveId(), commonSlaveDevices);
        // Each adapter is created once and later refreshed through setDevices, so the ListView
        // keeps the same wrapped adapter across updates.
        if (commonSlaveSceneAdapter == null) {
            commonSlaveSceneAdapter = new SlaveSceneListAdapter(getAct(), commonSlaveDevices, getAct().getCommonScene());
            scene_action_list.setAdapter(commonSlaveSceneAdapter);
        } else {
            commonSlaveSceneAdapter.setDevices(commonSlaveDevices, getAct().getCommonScene());
        }
        this.setSceneListViewHeightBasedOnChildren(scene_action_list, max_device + 1);
        ArrayList<SlaveScene> ss = getAct().getSlaveScenes();
        // Slots are cleared on every pass, so a sub-scene removed in the activity disappears from
        // the form.
        timerScene1 = null;
        timerScene2 = null;
        timerScene3 = null;
        sensorScene = null;
        if (ss != null) {
            for (SlaveScene s : ss) {
                if (s instanceof TimerScene) {
                    // Timer scenes fill the slots in list order: the first goes to slot 1, the
                    // second to slot 2, and every later one to slot 3, which keeps the last. With
                    // timers [A, B, C, D], slot 3 ends as D.
                    if (timerScene1 == null) {
                        timerScene1 = (TimerScene) s;
                    } else if (timerScene2 == null) {
                        timerScene2 = (TimerScene) s;
                    } else {
                        timerScene3 = (TimerScene) s;
                    }
                } else if (s instanceof SensorScene) {
                    // Only one sensor scene is shown. If several exist, the last one in the list
                    // is kept.
                    sensorScene = (SensorScene) s;
                }
            }
        }
        // Slot 1 is filled before slots 2 and 3, so an empty slot 1 means no timers at all. With
        // no sensor scene either, the advanced section hides and both add entries show.
        if (timerScene1 == null && sensorScene == null) {
            advanced_layout.setVisibility(View.GONE);
            add_timer_scene.setVisibility(View.VISIBLE);
            add_sensor_scene.setVisibility(View.VISIBLE);
        } else {
            advanced_layout.setVisibility(View.VISIBLE);
            if (timerScene1 != null) {
                timer1SlaveDevices = getAct().getSlaveDevices(timerScene1.getSlaveId(), timer1SlaveDevices);
                timer1_text.setText(timerScene1.getStringDate() + ", " + XlinkUtils.weekToString(timerScene1.getWeek()));
                scene_timer1_layout.setVisibility(View.VISIBLE);
                if (timerSceneListAdapter1 == null) {
                    timerSceneListAdapter1 = new SlaveSceneListAdapter(getAct(), timer1SlaveDevices, timerScene1);
                    scene_timer1_list.setAdapter(timerSceneListAdapter1);
                } else {
                    timerSceneListAdapter1.setDevices(timer1SlaveDevices, timerScene1);
                }
                setSceneListViewHeightBasedOnChildren(scene_timer1_list, max_device + 1);
            } else {
                scene_timer1_layout.setVisibility(View.GONE);
            }

            // The add-timer entry hides once a second timer exists and shows again when slot 2 is
            // empty. With one timer it is visible; with two or three it is gone.
            if (timerScene2 != null) {
                add_timer_scene.setVisibility(View.GONE);
                timer2_text.setText(timerScene2.getStringDate() + ", " + XlinkUtils.weekToString(timerScene2.getWeek()));
                scene_timer2_layout.setVisibility(View.VISIBLE);
                timer2SlaveDevices = getAct().getSlaveDevices(timerScene2.getSlaveId(), timer2SlaveDevices);
                if (timerSceneListAdapter2 == null) {
                    timerSceneListAdapter2 = new SlaveSceneListAdapter(getAct(), timer2SlaveDevices, timerScene2);
                    scene_timer2_list.setAdapter(timerSceneListAdapter2);
                } else {
                    timerSceneListAdapter2.setDevices(timer2SlaveDevices, timerScene2);
                }
                setSceneListViewHeightBasedOnChildren(scene_timer2_list, max_device + 1);
            } else {
                add_timer_scene.setVisibility(View.VISIBLE);
                scene_timer2_layout.setVisibility(View.GONE);
            }

            if (timerScene3 != null) {
                add_timer_scene.setVisibility(View.GONE);
                timer3_text.setText(timerScene3.getStringDate() + ", " + XlinkUtils.weekToString(timerScene3.getWeek()));
                scene_timer3_layout.setVisibility(View.VISIBLE);
                timer3SlaveDevices = getAct().getSlaveDevices(timerScene3.getSlaveId(), timer3SlaveDevices);
                if (timerSceneListAdapter3 == null) {
                    timerSceneListAdapter3 = new SlaveSceneListAdapter(getAct(), timer3SlaveDevices, timerScene3);
                    scene_timer3_list.setAdapter(timerSceneListAdapter3);
                } else {
                    timerSceneListAdapter3.setDevices(timer3SlaveDevices, timerScene3);
                }
                setSceneListViewHeightBasedOnChildren(scene_timer3_list, max_device + 1);
            } else {
                scene_timer3_layout.setVisibility(View.GONE);
            }
            if (sensorScene != null) {
                // Sensor devices are fetched without the previous list, unlike the slave device
                // lists.
                sensorDevices = getAct().getSlaveSensorDevices(sensorScene.getSlaveId(), null);
                add_sensor_scene.setVisibility(View.GONE);
                sensor_text.setText(sensorScene.getStringDate());
                // isAll shows as "all fit"; otherwise "one of" is shown. onClick flips the same
                // flag.
                if (sensorScene.isAll()) {
                    scene_sensor_status_text.setText(R.string.all_fit);
                } else {
                    scene_sensor_status_text.setText(R.string.one_of);
                }
                sensorSlaveDevices = getAct().getSlaveDevices(sensorScene.getSlaveId(), sensorSlaveDevices);
                scene_sensor_layout.setVisibility(View.VISIBLE);
                if (sensorSceneListadapter == null) {
                    sensorSceneListadapter = new SlaveSceneListAdapter(getAct(), sensorSlaveDevices, sensorScene);
                    scene_sensor_list.setAdapter(sensorSceneListadapter);
                } else {
                    sensorSceneListadapter.setDevices(sensorSlaveDevices, sensorScene);
                }
                if (sensorDeviceAdapter == null) {
                    sensorDeviceAdapter = new SensorSceneDeviceListAdapter(sensorDevices, getAct());
                    scene_sensor_device_list.setAdapter(sensorDeviceAdapter);
                } else {
                    sensorDeviceAdapter.setData(sensorDevices);
                }
                // Both sensor lists use max_sensor as their cap, not max_device + 1.
                setSceneListViewHeightBasedOnChildren(scene_sensor_list, max_sensor);
                setSceneListViewHeightBasedOnChildren(scene_sensor_device_list, max_sensor);
            } else {
                add_sensor_scene.setVisibility(View.VISIBLE);
                scene_sensor_layout.setVisibility(View.GONE);
            }
        }
    }

    private void addFooter() {
        // Every list gets its own footer view from the same layout. Only the sensor device footer
        // changes its text, to the add-monitor label.
        View scene_timer1_layout_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_timer1_list.addFooterView(scene_timer1_layout_footerView);
        View scene_timer2_layout_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_timer2_list.addFooterView(scene_timer2_layout_footerView);
        View scene_timer3_layout_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_timer3_list.addFooterView(scene_timer3_layout_footerView);
        View scene_sensor_layout_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_sensor_list.addFooterView(scene_sensor_layout_footerView);
        View scene_sensor_device_list_Footer = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        TextView footer_text = (TextView) scene_sensor_device_list_Footer.findViewById(R.id.scene_footer_text);
        footer_text.setText(R.string.add_monitor);
        scene_sensor_device_list.addFooterView(scene_sensor_device_list_Footer);
        View scene_action_layout_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
        scene_action_list.addFooterView(scene_action_layout_footerView);
    }

    /**
     * Reassigned by updateUi and read by the click listeners and onClick. A list stays null until
     * its scene is first seen, and it keeps its old contents after that scene disappears.
     */
    public ArrayList<SlaveDevice> commonSlaveDevices;
    public ArrayList<SlaveDevice> timer1SlaveDevices;
    public ArrayList<SlaveDevice> timer2SlaveDevices;
    public ArrayList<SlaveDevice> timer3SlaveDevices;
    public ArrayList<SlaveDevice> sensorSlaveDevices;
    public ArrayList<SlaveSensorDevice> sensorDevices;

    private SlaveSceneListAdapter commonSlaveSceneAdapter;
    private SlaveSceneListAdapter timerSceneListAdapter1;
    private SlaveSceneListAdapter timerSceneListAdapter2;
    private SlaveSceneListAdapter timerSceneListAdapter3;
    private SlaveSceneListAdapter sensorSceneListadapter;

    /**
     * In the action, sensor device and sensor action lists, a position equal to the list size is
     * the footer. It opens the editor for adding devices; lower positions open that single device.
     */
    private void initListViewListener() {
        scene_action_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With two common devices, positions 0 and 1 open those devices and position 2,
                // the footer, opens the action editor.
                if (position >= commonSlaveDevices.size()) {
                    getAct().openEditDeviceActionFg(getAct().getCommonScene(), commonSlaveDevices);
                } else {
                    getAct().openSceneDeviceFg(getAct().getCommonScene(), commonSlaveDevices.get(position), null, false);
                }
            }
        });
        scene_sensor_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= sensorDevices.size()) {
                    getAct().openEditSensorDeviceActionFg(sensorScene, sensorDevices);
                } else {
                    getAct().openSceneDeviceSensorFg(sensorScene, sensorDevices.get(position), null, false);
                }
            }
        });
        scene_timer1_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In the timer lists, position 0 opens that timer's selector, so device i sits at
                // position i + 1. With two devices, 0 is the timer, 1 and 2 are devices, and 3
                // opens the action editor.
                int realP = position - 1;
                if (realP < 0) {
                    getAct().openSeleTimerFg(timerScene1, false);
                } else if (realP < timer1SlaveDevices.size()) {
                    getAct().openSceneDeviceFg(timerScene1, timer1SlaveDevices.get(realP), null, false);
                } else {
                    getAct().openEditDeviceActionFg(timerScene1, timer1SlaveDevices);
                }
            }
        });
        scene_timer2_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int realP = position - 1;
                if (realP < 0) {
                    getAct().openSeleTimerFg(timerScene2, false);
                } else if (realP < timer2SlaveDevices.size()) {
                    getAct().openSceneDeviceFg(timerScene2, timer2SlaveDevices.get(realP), null, false);
                } else {
                    getAct().openEditDeviceActionFg(timerScene2, timer2SlaveDevices);
                }
            }
        });
        scene_timer3_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int realP = position - 1;
                if (realP < 0) {
                    getAct().openSeleTimerFg(timerScene3, false);
                } else if (realP < timer3SlaveDevices.size()) {
                    getAct().openSceneDeviceFg(timerScene3, timer3SlaveDevices.get(realP), null, false);
                } else {
                    getAct().openEditDeviceActionFg(timerScene3, timer3SlaveDevices);
                }
            }
        });
        scene_sensor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= sensorSlaveDevices.size()) {
                    getAct().openEditDeviceActionFg(sensorScene, sensorSlaveDevices);
                } else {
                    getAct().openSceneDeviceFg(sensorScene, sensorSlaveDevices.get(position), null, false);
                }
            }
        });
    }

    /**
     * Filled by updateUi from getSlaveScenes and passed back to the activity by the listeners.
     * They are null when the master scene has no such sub-scene.
     */
    public TimerScene timerScene1;
    public TimerScene timerScene2;
    public TimerScene timerScene3;
    public SensorScene sensorScene;

    /**
     * The fragment must sit in an AddSceneActivity, or this cast throws ClassCastException. While
     * detached, getActivity returns null and callers of getAct fail.
     */
    private AddSceneActivity getAct() {
        return (AddSceneActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_addicon_btn:
                getAct().showSelectIcon();
                break;
            case R.id.scene_action_add:
                getAct().openEditDeviceActionFg(getAct().getCommonScene(), commonSlaveDevices);
                break;
            case R.id.scene_timer1_add:
                getAct().openEditDeviceActionFg(timerScene1, timer1SlaveDevices);
                break;
            case R.id.scene_timer2_add:
                getAct().openEditDeviceActionFg(timerScene2, timer2SlaveDevices);
                break;
            case R.id.sensor_text_layout:
                getAct().openSeleTimerFg(sensorScene, false);
                break;
            case R.id.scene_sensor_device_add:
                getAct().openEditSensorDeviceActionFg(sensorScene, sensorDevices);
                break;
            case R.id.scene_sensor_statuslayout:
                // Flips the sensor scene's all-or-any rule in place. Only the label depends on it
                // here, so no full updateUi is needed.
                sensorScene.setIsAll(!sensorScene.isAll());
                if (sensorScene.isAll()) {
                    scene_sensor_status_text.setText(R.string.all_fit);
                } else {
                    scene_sensor_status_text.setText(R.string.one_of);
                }
                break;
            case R.id.scene_sensor_add:
                getAct().openEditDeviceActionFg(sensorScene, sensorSlaveDevices);
                break;
            case R.id.add_timer_scene:
                // Picks the timer scene to open. With no timer shown, it is the first stored timer
                // scene. With one shown, it is the first stored one not equal to timerScene1,
                // found only when at least two are stored. Otherwise a new scene is made. Stored
                // [A, B] with A shown gives B; stored [A] with A shown gives a new scene.
                TimerScene timerScene = null;
                ArrayList<TimerScene> ts = getAct().getMasterScene().getTimerScenes();
                if (ts.size() > 0 && timerScene1 == null) {
                    timerScene = ts.get(0);
                }
                // reuse a stored timer scene other than the first one, if any
                if (timerScene1 != null && timerScene2 == null) {
                    if (ts.size() >= 2) {
                        for (TimerScene t : ts) {
                            if (!timerScene1.equals(t)) {
                                timerScene = t;
                                break;
                            }
                        }
                    }
                }
                if (timerScene == null) {
                    timerScene = new TimerScene(getAct().getAddSlaveCustomid());
                }
                // Opens with true, while selectors for scenes already on screen are opened with
                // false.
                getAct().openSeleTimerFg(timerScene, true);
                break;
            case R.id.add_sensor_scene:
                ArrayList<SensorScene> sensorScenes = getAct().getMasterScene().getSensorScenes();
                // This local shadows the sensorScene field, which stays unchanged until updateUi
                // next runs.
                SensorScene sensorScene;
                if (sensorScenes.size() > 0) {
                    // A new sensor scene reuses the slave id of the first stored sensor scene when
                    // one exists; otherwise it takes a fresh id from getAddSlaveCustomid.
                    sensorScene = new SensorScene(sensorScenes.get(0).getSlaveId());
                } else {
                    sensorScene = new SensorScene(getAct().getAddSlaveCustomid());
                }
                getAct().openSeleTimerFg(sensorScene, true);
                break;
            case R.id.scene_edit_notify:
                getAct().openEditNotify();
                break;
            case R.id.delete_master_scene_btn:
                showDeleteDialog(getString(R.string.delete_scene_sure));
                break;
        }
    }

    public void showDeleteDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Non-cancelable, so back or an outside tap cannot close it; one of the two buttons must
        // be pressed.
        builder.setCancelable(false);
        builder.setMessage(tips);
        builder.setTitle(R.string.notice);
        // The confirm action sits in the negative-button slot. It dismisses the dialog first and
        // then asks the activity to delete the scene.
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getAct().deleteScene();
            }
        });
        // A null listener still closes the dialog, without deleting.
        builder.setNeutralButton(R.string.cancel, null);
        builder.create().show();
    }

    public void setSceneListViewHeightBasedOnChildren(ListView listView, int size) {
        // The cast relies on addFooter having wrapped every adapter. A list with no adapter yet is
        // left as it is.
        HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Measures rows 0 to min(count, size) - 1, footer included when it falls under the cap.
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
        for (int i = 0; i < listAdapter.getCount() && i < size; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // Height cases: count 0 gives 0. Count 1, only the footer, drops padding and uses the
        // footer's height. Otherwise padding and (count + 1) dividers are added; for two devices
        // plus the footer that is three rows plus four divider heights. The cast below needs the
        // list to sit in a LinearLayout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (listAdapter.getCount() == 0) {
            totalHeight = 0;
        } else if (listAdapter.getCount() == 1) {
            listView.setPadding(0, 0, 0, 0);
        } else {
            totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() + 1);
        }
        ((LinearLayout.LayoutParams) params).height = totalHeight;
        listView.setLayoutParams(params);
    }

    private LeedarsonPacketListener updateSceneListenre = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
        }
    };

}
