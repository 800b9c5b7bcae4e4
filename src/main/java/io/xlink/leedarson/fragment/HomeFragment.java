/*
 * Drives the home screen, which has three parts: a swipeable pager of sensor cards, four named
 * scene buttons plus a security button, and a pull-to-refresh grid of shortcuts to rooms, scenes
 * and devices. Live data comes from the manager singletons, and the order of cards and shortcuts
 * comes from strings saved through SharedPreferencesUtil. onCreateView finds the views and builds
 * the pager and the grid adapter. onResume registers a broadcast receiver and rebuilds everything;
 * the receiver then patches the pager, the grid or the scene buttons as update broadcasts arrive,
 * until onPause unregisters it. The grid keeps two parallel lists, shortcuts and shortcutObj, and
 * each Shortcut in shortcutObj is swapped for its live Room, Device or MasterScene at the same
 * index.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddRoomActivity;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.AddShortcutActivity;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.activity.HomeSettingActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.activity.NewCameraListActivity;
import io.xlink.leedarson.activity.RoomDetailsActivity;
import io.xlink.leedarson.activity.SceneTipsActivity;
import io.xlink.leedarson.adapter.HomeGridViewAdapter;
import io.xlink.leedarson.adapter.ViewPagerAdapter;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.bean.SlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.task.GetSlaveSceneTask;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Must be hosted by MainActivity, because getAct casts the activity to it and the title, menu and
 * notice handlers call its methods.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager home_viewpager;
    /**
     * One inflated card per sensor device shown in the pager, in the order setSceneSort returns.
     * The index matches both the pager position and initDevice.
     */
    private ArrayList<View> senseViews;
    private LinearLayout viewpager_point;
    /**
     * Parallel to shortcuts. Index i starts as the Shortcut itself and is replaced by the matching
     * Room, Device or MasterScene once one is found. The grid adapter and both click handlers read
     * this list, not shortcuts.
     */
    private ArrayList shortcutObj = new ArrayList();
    private HomeGridViewAdapter homeGridAdapter;
    private View scene_home, scene_away, scene_nightly, scene_read, scene_security;
    private PullToRefreshGridView home_gridview;
    private View add_home_layout;
    private View viewpage_layout;
    /**
     * Page indicator dots, one per page. The list is filled only when there are at least two pages
     * and is emptied otherwise.
     */
    private ArrayList<ImageView> point_view = new ArrayList<>();
    /**
     * Suffix of the HOME_COVER preference key that toggleSensor reads to pick the header image.
     */
    public int menuPosition = 0;
    private ImageView home_title_bg;
    /**
     * Built once in onCreate and reused by every registration in onResume.
     */
    IntentFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver below branches on exactly these four actions: scene, zigbee device,
        // shortcut and room updates.
        filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_SCENE_UPDATA);
        filter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);
        filter.addAction(Constant.BROADCAST_SHORTCUT_UPDATE);
        filter.addAction(Constant.BROADCAST_ROOM_UPDATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run first, because initSenseData and initShortcuts use the pager, dot
        // strip, grid and layouts it looks up.
        initView(view);
        Log("onCreateView");
        initSenseData();
        // Creates homeGridAdapter, which initShortcut and the broadcast receiver later call
        // setShortcuts on.
        initShortcuts();
        return view;
    }

    /**
     * Does nothing until initView has set title_text.
     */
    public void setTitle() {
        if (title_text != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Active only between onResume and onPause. Each branch updates only the part of the screen
     * its broadcast concerns. It pushes shortcutObj to the adapter only when at least one grid
     * entry was replaced.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
                // With a device-ip extra, only that device is handled. Without the extra, the
                // whole sensor pager is rebuilt.
                Serializable se = intent.getSerializableExtra("device-ip");
                if (se != null) {
                    ByteArray byteArray = (ByteArray) se;
                    Device device = DeviceManage.getInstance().getDevice(byteArray);
                    // Only devices whose pType is 3 touch the pager. All others still fall through
                    // to the shortcut patch below.
                    if (device != null && device.getpType() == 3) {
                        if (initDevice.contains(device)) {
                            // Redraws only if the changed device has a card and that card is the
                            // page on screen. Other pages get fresh values when onPageSelected
                            // calls setSenseInfo.
                            View itemView = senseViews.get(home_viewpager.getCurrentItem());
                            if (itemView.getTag(R.id.device_layout) != null && itemView.getTag(R.id.device_layout) instanceof ByteArray && byteArray.equals(itemView.getTag(R.id.device_layout))) {
                                Log("mBroadcastReceiver");
                                setSenseInfo(home_viewpager.getCurrentItem());
                            }
                        }
                        // Runs even when the device has no card, so the empty-state layout and the
                        // pager visibility stay in step.
                        toggleSensor();
                    }
                } else {
                    Log("mBroadcastReceiver");
                    initSenseData();
                }
                // Device shortcuts are patched only once DeviceManage reports its data as loaded.
                if (DeviceManage.getInstance().isInitData()) {
                    ArrayList<Device> list = DeviceManage.getInstance().getDevices();
                    boolean isNeedRefresh = false;
                    if (list.size() > 0) {
                        // Realigns shortcutObj with shortcuts before writing by index, so set(i)
                        // stays inside the list.
                        keepSame();
                        for (int i = 0; i < shortcuts.size(); i++) {
                            for (Device device : list) {
                                if (shortcuts.get(i).equals(device)) {
                                    // Replaces the placeholder at the same index. The nested loop
                                    // costs shortcuts times devices comparisons.
                                    shortcutObj.set(i, device);
                                    isNeedRefresh = true;
                                }
                            }
                        }
                    }
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_SHORTCUT_UPDATE)) {
                // Same steps as initShortcut: reload, reorder by the saved string, reset
                // shortcutObj, then match against rooms, devices and scenes.
                shortcuts = ShortcutManage.getInstance().getShortcuts();
                sortShortcut();
                // Cleared and refilled so that no stale replacement survives into a list of a
                // different length or order.
                shortcutObj.clear();
                shortcutObj.addAll(shortcuts);
                // An empty list is pushed at once, so removed shortcuts disappear from the grid
                // even though nothing can match.
                if (shortcuts.size() == 0) {
                    homeGridAdapter.setShortcuts(shortcutObj);
                } else {
                    boolean isNeedRefresh = matchShortcut();
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_ROOM_UPDATA)) {
                ArrayList<Room> list = RoomManage.getInstance().getRooms();
                // With nothing to match on either side, the grid is left as it is.
                if (shortcuts.size() == 0 || list.size() == 0) {
                    return;
                }
                keepSame();
                boolean isNeedRefresh = false;
                for (int i = 0; i < shortcuts.size(); i++) {
                    for (Room room : list) {
                        if (shortcuts.get(i).equals(room)) {
                            // A room that equals the shortcut takes its slot, so the grid shows
                            // the live room object.
                            shortcutObj.set(i, room);
                            isNeedRefresh = true;
                        }
                    }
                }
                if (isNeedRefresh) {
                    homeGridAdapter.setShortcuts(shortcutObj);
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_SCENE_UPDATA)) {
                // Scene buttons are refreshed before the early return, so they update even when
                // there are no shortcuts.
                initScene();
                ArrayList<MasterScene> list = SceneManage.getInstance().getScenes();
                if (shortcuts.size() == 0 || list.size() == 0) {
                    return;
                }
                keepSame();
                boolean isNeedRefresh = false;
                for (int i = 0; i < shortcuts.size(); i++) {
                    for (MasterScene scene : list) {
                        if (shortcuts.get(i).equals(scene)) {
                            shortcutObj.set(i, scene);
                            isNeedRefresh = true;
                        }
                    }
                }
                if (isNeedRefresh) {
                    homeGridAdapter.setShortcuts(shortcutObj);
                }
            }
        }
    };

    /**
     * Runs three passes, over rooms, then devices, then scenes. Each pass replaces the shortcutObj
     * entries whose Shortcut equals a loaded object, and if one shortcut equalled objects of two
     * kinds, the later pass wins. Returns true if any entry was replaced, which tells callers to
     * push shortcutObj to the adapter. Needs shortcutObj to hold at least shortcuts.size()
     * entries, which callers ensure by refilling it first.
     */
    private boolean matchShortcut() {
        boolean isNeedRefresh = false;
        ArrayList<Room> listRooms = RoomManage.getInstance().getRooms();
        if (listRooms.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (Room room : listRooms) {
                    if (shortcuts.get(i).equals(room)) {
                        shortcutObj.set(i, room);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        ArrayList<Device> listDevices = DeviceManage.getInstance().getDevices();
        if (listDevices.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (Device device : listDevices) {
                    if (shortcuts.get(i).equals(device)) {
                        shortcutObj.set(i, device);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        ArrayList<MasterScene> listScene = SceneManage.getInstance().getScenes();
        if (listScene.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (MasterScene scene : listScene) {
                    if (shortcuts.get(i).equals(scene)) {
                        shortcutObj.set(i, scene);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        return isNeedRefresh;
    }

    /**
     * Resets shortcutObj to the raw shortcuts only when the lengths differ. When the lengths
     * match, earlier replacements stay until the matching loop overwrites them. Example: with 3
     * shortcuts but 2 entries, both lists become the same 3 Shortcut objects.
     */
    private void keepSame() {
        if (shortcutObj.size() != shortcuts.size()) {
            shortcutObj.clear();
            shortcutObj.addAll(shortcuts);
        }
    }

    /**
     * Full grid rebuild, used by onResume, the pull-to-refresh reply and initShortcuts. It reloads
     * from ShortcutManage, applies the saved order, resets shortcutObj and swaps in the live
     * objects.
     */
    private void initShortcut() {
        shortcuts = ShortcutManage.getInstance().getShortcuts();
        sortShortcut();
        shortcutObj.clear();
        shortcutObj.addAll(shortcuts);
        if (shortcuts.size() == 0) {
            homeGridAdapter.setShortcuts(shortcutObj);
        } else {
            boolean isNeedRefresh = matchShortcut();
            if (isNeedRefresh) {
                homeGridAdapter.setShortcuts(shortcutObj);
            }
        }
    }

    // Reorders shortcuts by the saved "type+key" sequence; unknown ones go to the end
    private void sortShortcut() {
        // The saved string is a list of tokens joined by "-". Each token is the shortcut type
        // followed by its ip for devices, or by its id for rooms and scenes, as saveSortShortcut
        // writes them.
        String shortcutstr = SharedPreferencesUtil.queryValue("SHORTCUT");
        // With no saved string, the list keeps ShortcutManage's order and nothing is saved.
        if (shortcuts.size() > 0 && !TextUtils.isEmpty(shortcutstr)) {
            ArrayList<Shortcut> temp1 = new ArrayList<>();
            ArrayList<Shortcut> temp2 = new ArrayList();
            // temp2 starts with every shortcut. Each token moves at most one matching shortcut to
            // temp1, so whatever is left in temp2 is not in the saved order.
            temp2.addAll(shortcuts);
            String[] s = shortcutstr.split("-");
            for (int i = 0; i < s.length; i++) {
                for (Shortcut shortcut : temp2) {
                    String tempString;
                    if (shortcut.getType() == Shortcut.TYPE_DEVICE) {
                        tempString = "" + shortcut.getType() + shortcut.getIp();
                    } else {
                        tempString = "" + shortcut.getType() + shortcut.getId();
                    }
                    if (s[i].equals(tempString)) {
                        temp1.add(shortcut);
                        temp2.remove(shortcut);
                        // Stops iterating temp2 right after removing from it; going on with the
                        // same for-each could make the iterator throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
            // Example: saved tokens A-B with shortcuts keyed C, B, A end up ordered A, B, C. C has
            // no token, so it goes last.
            temp1.addAll(temp2);
            shortcuts.clear();
            shortcuts.addAll(temp1);
            // Saving at once folds new shortcuts into the stored order and drops tokens for
            // shortcuts that are gone.
            saveSortShortcut(shortcuts);
        }
    }

    /**
     * Writes the SHORTCUT preference as tokens joined by "-" with no trailing separator. Every
     * item but the last gets a dash after it, and the last is appended alone. The list must not be
     * empty, because the last index is read; sortShortcut calls this only after checking the size.
     * A type other than device, room or scene adds neither a token nor a dash.
     */
    private void saveSortShortcut(ArrayList<Shortcut> tempShortcuts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tempShortcuts.size() - 1; i++) {
            Shortcut shortcut = tempShortcuts.get(i);
            switch (shortcut.getType()) {
                case Shortcut.TYPE_DEVICE:
                    sb.append(shortcut.getType());
                    sb.append(shortcut.getIp());
                    sb.append("-");
                    break;
                case Shortcut.TYPE_ROOM:
                case Shortcut.TYPE_SCENE:
                    sb.append(shortcut.getType());
                    sb.append(shortcut.getId());
                    sb.append("-");
                    break;
            }
        }
        // The last element is handled outside the loop so that the string does not end with a
        // dash.
        Shortcut shortcut = tempShortcuts.get(tempShortcuts.size() - 1);
        switch (shortcut.getType()) {
            case Shortcut.TYPE_DEVICE:
                sb.append(shortcut.getType());
                sb.append(shortcut.getIp());
                break;
            case Shortcut.TYPE_ROOM:
            case Shortcut.TYPE_SCENE:
                sb.append(shortcut.getType());
                sb.append(shortcut.getId());
                break;
        }
        SharedPreferencesUtil.keepShared("SHORTCUT", sb.toString());
    }

    @Override
    public void onResume() {
        // Paired with unregisterReceiver in onPause, so update broadcasts are handled only while
        // the fragment is resumed.
        getAct().registerReceiver(mBroadcastReceiver, filter);
        super.onResume();
        if (MyApp.getApp().getSelectHome() != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
        Log("home fragmnet onResume");
        // Rebuilds the pager, the grid and the scene button states from current manager data each
        // time the fragment comes back to the foreground.
        initSenseData();
        toggleSensor();
        initShortcut();
        initScene();
        // One-shot flag. When it is set, the pager is rebuilt again and the flag is cleared, so
        // the next resume skips this step.
        if (SharedPreferencesUtil.queryBooleanValue("DATA_CHANGE_SF")) {
            Log("DATA_CHANGE_SF");
            initSenseData();
            SharedPreferencesUtil.keepShared("DATA_CHANGE_SF", false);
        }
        initScene();
    }


    @Override
    public void onPause() {
        super.onPause();
        getAct().unregisterReceiver(mBroadcastReceiver);
    }


    private TextView title_text;

    /**
     * Looks up and wires all views. Must run before any method that touches the pager, grid, dot
     * strip, layouts or title.
     */
    private void initView(View view) {
        viewpage_layout = view.findViewById(R.id.viewpage_layout);
        add_home_layout = view.findViewById(R.id.add_home_layout);
        view.findViewById(R.id.add_sensor_btn).setOnClickListener(this);
        home_viewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
        view.findViewById(R.id.home_menu).setOnClickListener(this);
        title_text = (TextView) view.findViewById(R.id.title_text);
        home_title_bg = (ImageView) view.findViewById(R.id.home_title_bg);
        home_gridview = (PullToRefreshGridView) view.findViewById(R.id.home_gridview);
        home_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // Both header and footer use PullToRefreshHeader, though only the start mode is
                // enabled below.
                return new PullToRefreshHeader(context);
            }
        });
        // Only pulling down from the top triggers a refresh.
        home_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        home_gridview.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean headerOrFooter) {
                // Without a selected gateway, the spinner is stopped at once and a tip is shown
                // instead of sending a request.
                if (MyApp.getApp().getSelectGw() == null) {
                    home_gridview.onRefreshComplete();
                    XlinkUtils.shortTips(getString(R.string.none_gw_device));
                    return;
                }
                // isRefreshing blocks a second shortcut list request until getShortcutListener
                // clears it.
                if (!isRefreshing) {
                    isRefreshing = true;
                    CmdManage.getInstance().getShortcutListInfo(getShortcutListener);
                }
            }
        });
        if (MyApp.getApp().getSelectHome() != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
        viewpager_point = (LinearLayout) view.findViewById(R.id.viewpager_point);
        scene_home = view.findViewById(R.id.scene_home);
        scene_security = view.findViewById(R.id.scene_security);
        scene_home.setOnClickListener(scene_listener);
        scene_security.setOnClickListener(scene_listener);
        scene_nightly = view.findViewById(R.id.scene_nightly);
        scene_nightly.setOnClickListener(scene_listener);
        scene_away = view.findViewById(R.id.scene_away);
        scene_away.setOnClickListener(scene_listener);
        scene_read = view.findViewById(R.id.scene_read);
        scene_read.setOnClickListener(scene_listener);
        // scene_security first got scene_listener, but a View holds one click listener, so this
        // call replaces it. Its taps therefore reach onClick and open the camera list.
        scene_security.setOnClickListener(this);
        view.findViewById(R.id.title_notice).setOnClickListener(this);
        // scene_security gets no long-click handler, so long-pressing it does nothing here.
        scene_home.setOnLongClickListener(onLongClickListener);
        scene_nightly.setOnLongClickListener(onLongClickListener);
        scene_away.setOnLongClickListener(onLongClickListener);
        scene_read.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Highlights each of the four named scene buttons only when its scene exists, is open and has
     * at least one slave device; otherwise the button is deselected. Scenes are looked up by their
     * localized names from resources, so these names must match the names stored in SceneManage.
     */
    private void initScene() {
        MasterScene homescene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_home));
        MasterScene homenightly = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_rest));
        MasterScene homeaway = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_away));
        MasterScene homeread = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_read));
        if (homescene != null && homescene.isOpen()) {
            ArrayList<SlaveDevice> slaveDevices = homescene.getSlaveDevices();
            if (slaveDevices.size() != 0) {
                scene_home.setSelected(true);
            } else {
                scene_home.setSelected(false);
            }
        } else {
            scene_home.setSelected(false);
        }
        if (homenightly != null && homenightly.isOpen()) {
            ArrayList<SlaveDevice> slaveDevices = homenightly.getSlaveDevices();
            if (slaveDevices.size() != 0) {
                scene_nightly.setSelected(true);
            } else {
                scene_nightly.setSelected(false);
            }
        } else {
            scene_nightly.setSelected(false);
        }
        if (homeaway != null && homeaway.isOpen()) {
            ArrayList<SlaveDevice> slaveDevices = homeaway.getSlaveDevices();
            if (slaveDevices.size() != 0) {
                scene_away.setSelected(true);
            } else {
                scene_away.setSelected(false);
            }
        } else {
            scene_away.setSelected(false);
        }
        if (homeread != null && homeread.isOpen()) {
            ArrayList<SlaveDevice> slaveDevices = homeread.getSlaveDevices();
            if (slaveDevices.size() != 0) {
                scene_read.setSelected(true);
            } else {
                scene_read.setSelected(false);
            }
        } else {
            scene_read.setSelected(false);
        }
    }

    /**
     * Scene whose details are being fetched. getSlaveScenelistener reads it when the reply
     * arrives, so it must be set before the task starts.
     */
    private MasterScene clickScnee;
    /**
     * A long press opens the scene editor for admins. A non-admin is detected only when both a
     * home and its gateway are selected; if either is missing, the edit goes ahead.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MasterScene masterScene = null;
            switch (v.getId()) {
                case R.id.scene_home:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_home));
                    break;
                case R.id.scene_away:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_away));
                    break;
                case R.id.scene_nightly:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_rest));
                    break;
                case R.id.scene_read:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_read));
                    break;
            }
            if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                XlinkUtils.shortTips(getString(R.string.scene_no_administrator));
                return true;
            }
            if (masterScene != null) {
                clickScnee = masterScene;
                // If the scene details are already loaded, the editor opens directly. Otherwise
                // they are fetched first, behind a progress dialog, and getSlaveScenelistener
                // opens the editor.
                if (masterScene.isInitDate()) {
                    Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                    intent.putExtra("SCENE", masterScene.getSceneId());
                    startActivity(intent);
                } else {
                    isGetSlave = true;
                    getSceneInfoDialog = CustomDialog.createProgressDialog(getAct(), null, getString(R.string.getting_scene_detail));
                    GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveScenelistener);
                    // run() is called directly on this object.
                    getSlaveSceneTask.run();
                }
                return true;
            }
            // Returns false, leaving the long press unconsumed, when the named scene does not
            // exist.
            return false;
        }
    };
    /**
     * A tap on a scene button runs the scene if it exists; otherwise it offers to create the scene
     * under the button's name.
     */
    private View.OnClickListener scene_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            String name = null;
            switch (v.getId()) {
                case R.id.scene_home:
                    name = getString(R.string.scene_home);
                    break;
                case R.id.scene_away:
                    name = getString(R.string.scene_away);
                    break;
                case R.id.scene_nightly:
                    name = getString(R.string.scene_rest);
                    break;
                case R.id.scene_read:
                    name = getString(R.string.scene_read);
                    break;
            }
            MasterScene masterScene = SceneManage.getInstance().getNameScene(name);
            // For a missing scene, non-admins get an error dialog and everyone else goes to scene
            // creation with the button's name.
            if (masterScene == null) {
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                    dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.scene_no_administrator), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                intent.putExtra("NAME", name);
                // Goes to SceneTipsActivity when SceneManage reports no scenes at all, and to
                // AddSceneActivity otherwise.
                if (SceneManage.getInstance().isNull()) {
                    intent.setClass(getAct(), SceneTipsActivity.class);
                } else {
                    intent.setClass(getAct(), AddSceneActivity.class);
                }
                startActivity(intent);
            } else {
                // A scene runs only if it is open, has a common slave scene and has at least one
                // slave device. Each failing check shows its own toast.
                if (!masterScene.isOpen()) {
                    ToastHelper.makeText(getActivity(), getString(R.string.scene_no_enable));
                    return;
                }
                SlaveScene slaveScene = masterScene.getCommonScene();
                ArrayList<SlaveDevice> slaveDevices = masterScene.getSlaveDevices();
                if (masterScene.getCommonScene() == null || slaveDevices.size() == 0) {
                    ToastHelper.makeText(getActivity(), getString(R.string.scene_no_execute_action));
                    return;
                } else {
                    // Sends the control command for the common slave scene's id. ctrlSceneListener
                    // ignores the reply.
                    CmdManage.getInstance().ctrlScene(masterScene, slaveScene.getSlaveId(), ctrlSceneListener);
                }
            }
        }
    };
    /**
     * Devices that received a pager card, rebuilt together with senseViews. The receiver checks
     * this list before redrawing.
     */
    private ArrayList<Device> initDevice = new ArrayList<>();
    /**
     * Moves the filled dot to the selected page and fills that page's card with fresh values,
     * since cards are refreshed only when shown.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < point_view.size(); i++) {
                if (arg0 == i) {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_deep);
                } else {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_tint);
                }
            }
            Log("onPageChangeListener:" + arg0);
            setSenseInfo(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    private ViewPagerAdapter sensePagerAdapter;
    private Dialog dialog;

    /**
     * Scene control replies are ignored.
     */
    private LeedarsonPacketListener ctrlSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
        }
    };
    private ArrayList<Shortcut> shortcuts;
    /**
     * Reply to the pull-to-refresh request. It clears isRefreshing, stops the spinner and rebuilds
     * the grid from ShortcutManage whatever the reply code. The null check skips the UI work if
     * the grid was never created.
     */
    private LeedarsonPacketListener getShortcutListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            isRefreshing = false;
            if (receiveInfo.code == 0) {
            }
            if (home_gridview != null) {
                home_gridview.onRefreshComplete();
                initShortcut();
            }
        }
    };
    /**
     * True while a shortcut list request is outstanding.
     */
    private boolean isRefreshing;

    /**
     * Builds the adapter once over shortcutObj. Clicks read shortcutObj by position, and the add
     * entry is detected by position == shortcuts.size().
     */
    private void initShortcuts() {
        shortcuts = ShortcutManage.getInstance().getShortcuts();
        shortcutObj.clear();
        shortcutObj.addAll(shortcuts);
        homeGridAdapter = new HomeGridViewAdapter(getActivity(), shortcutObj);
        homeGridAdapter.setClickListener(new ClickListener() {
            @Override
            public boolean onLongClicked(View v, int position) {
                boolean isAdmin = false;
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                    isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
                }
                // The position one past the last shortcut is the add entry.
                if (shortcuts.size() == position) {
                    if (!isAdmin) {
                        dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.reset_no_administrator), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                    startActivity(new Intent(getActivity(), AddShortcutActivity.class));
                } else {
                    Object o = shortcutObj.get(position);
                    if (o instanceof Room) {
                        if (!isAdmin) {
                            // A non-admin long press on a room or scene is consumed without any
                            // message.
                            return true;
                        }
                        Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                        intent.putExtra("ROOM", (Room) o);
                        startActivity(intent);
                    } else if (o instanceof MasterScene) {
                        if (!isAdmin) {
                            return true;
                        }
                        final MasterScene masterScene = (MasterScene) o;
                        clickScnee = masterScene;
                        if (masterScene.isInitDate()) {
                            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                            intent.putExtra("SCENE", masterScene.getSceneId());
                            startActivity(intent);
                        } else {
                            // No progress dialog is created on this path before the fetch.
                            isGetSlave = true;
                            GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveScenelistener);
                            getSlaveSceneTask.run();
                        }
                    } else if (o instanceof Device) {
                        Intent intent = new Intent(getActivity(), ControlDeviceActivity.class);
                        // ControlDeviceActivity receives the device's ip under device-ip.
                        intent.putExtra("device-ip", ((Device) o).getIp());
                        startActivity(intent);
                    }
                }
                // Returns false after a successful action, leaving the long press unconsumed.
                return false;
            }

            @Override
            public void onClicked(View v, int position) {
                if (shortcuts.size() == position) {
                    boolean isAdmin = false;
                    if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                        isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
                    }
                    if (isAdmin) {
                        startActivity(new Intent(getActivity(), AddShortcutActivity.class));
                    } else {
                        dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }

                } else {
                    Object o = shortcutObj.get(position);
                    if (o instanceof Room) {
                        // Room details need no admin check, unlike editing a room on long press.
                        Intent intent = new Intent(getActivity(), RoomDetailsActivity.class);
                        intent.putExtra("ROOM", (Room) o);
                        startActivity(intent);
                    } else if (o instanceof MasterScene) {
                        MasterScene masterScene = (MasterScene) o;
                        // Same run checks as the scene buttons: open, a common slave scene, and at
                        // least one slave device.
                        if (!masterScene.isOpen()) {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_no_enable));
                            return;
                        }
                        SlaveScene slaveScene = masterScene.getCommonScene();
                        ArrayList<SlaveDevice> slaveDevices = masterScene.getSlaveDevices();
                        if (masterScene.getCommonScene() == null || slaveDevices.size() == 0) {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_no_execute_action));
                            return;
                        } else {
                            CmdManage.getInstance().ctrlScene(masterScene, slaveScene.getSlaveId(), ctrlSceneListener);
                        }
                    } else if (o instanceof Device) {
                        Device device = (Device) o;
                        // Sends the control command, then flips the local open state and redraws
                        // at once, without waiting for a reply.
                        DeviceManage.getInstance().deviceCtrl((Device) o, null);
                        device.getDeviceCtrl().setOpen(!device.isOpen());
                        homeGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // initShortcut uses homeGridAdapter, so it runs only after the adapter exists.
        home_gridview.setAdapter(homeGridAdapter);
        initShortcut();
    }


    /**
     * Rebuilds the sensor pager from scratch. It clears the cards and initDevice, inflates one
     * card per sorted sensor device, and hands the list to the adapter, which is created only once
     * along with the page listener. It then fills the current card and updates the empty-state
     * visibility.
     */
    private void initSenseData() {
        if (senseViews == null) {
            senseViews = new ArrayList<View>();
        }
        senseViews.clear();
        initDevice.clear();
        ArrayList<Device> sensorDevices = setSceneSort();
        for (Device device : sensorDevices) {
            setDeviceTitleView(device);
        }
        if (sensePagerAdapter == null) {
            sensePagerAdapter = new ViewPagerAdapter(getAct(), senseViews);
            home_viewpager.setAdapter(sensePagerAdapter);
            home_viewpager.setOnPageChangeListener(onPageChangeListener);
        } else {
            sensePagerAdapter.setData(senseViews);
        }
        // A single page gets no dots, because there is nothing to swipe to.
        if (senseViews.size() > 1) {
            point_view.clear();
            viewpager_point.removeAllViews();
            for (int i = 0; i < senseViews.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixel values, 5 on each side.
                layoutParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(layoutParams);
                point_view.add(imageView);
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.dot_deep);
                } else {
                    imageView.setBackgroundResource(R.drawable.dot_tint);
                }
                viewpager_point.addView(imageView);
            }
        } else {
            point_view.clear();
            viewpager_point.removeAllViews();
        }
        Log("initSenseData ");
        // Only the current card is filled here. The others are filled by onPageSelected when the
        // user swipes to them.
        setSenseInfo(home_viewpager.getCurrentItem());
        toggleSensor();
    }

    // Returns the sensor devices listed in the saved "SCENE_SF" order
    private ArrayList<Device> setSceneSort() {
        // Returns only the devices named in the saved SCENE_SF string, in that string's order;
        // sensors missing from it get no card. An empty string or a lone "-" gives an empty list,
        // which leaves the pager empty. A token repeated in the string adds its device again.
        // Tokens are compared with the text form of each device's ip.
        ArrayList<Device> sceneDevice = DeviceManage.getInstance().getSensorDevice(null);
        String sfString = SharedPreferencesUtil.queryValue("SCENE_SF");
        ArrayList<Device> tempDevice = new ArrayList<Device>();
        if (!TextUtils.isEmpty(sfString) && !TextUtils.equals(sfString, "-")) {
            String[] tempStrings = sfString.split("-");
            for (int i = 0; i < tempStrings.length; i++) {
                for (Device device : sceneDevice) {
                    if (TextUtils.equals("" + device.getIp(), tempStrings[i])) {
                        tempDevice.add(device);
                        break;
                    }
                }
            }
        }
        return tempDevice;
    }

    /**
     * Picks the card layout by device type. Types with no case get no card and are not added to
     * initDevice.
     */
    private void setDeviceTitleView(Device device) {
        View itemView = null;
        switch (device.getType()) {
            case 51:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_ray, null);
                break;
            case 52:
            case 56:
            case 61:
            case 72:
            case 100:
            case 101:
            case 102:
            case 103:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case 54:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case 55:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case 58:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_pm25, null);
                break;
            case 59:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sensor_temp_humidity, null);
                break;
            case 60:
                itemView = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_pir_light, null);
                break;
        }
        if (itemView != null) {
            // The ip tag lets setSenseInfo and the receiver find the device again from the card
            // alone.
            itemView.setTag(R.id.device_layout, device.getIp());
            initDevice.add(device);
            senseViews.add(itemView);
            // Keeps an existing adapter in step as each card is added.
            if (sensePagerAdapter != null) {
                sensePagerAdapter.setData(senseViews);
            }
        }
    }

    /**
     * Fills one card from its device's current values. The device is found through the card's tag,
     * and the card is left alone if the tag is not a ByteArray or DeviceManage no longer has the
     * device. Each type reads D20, and some read D22, then shows a level, a formatted number or a
     * two-state text.
     */
    private void setSenseInfo(int item) {
        if (senseViews != null && item < senseViews.size()) {
            final View itemView = senseViews.get(item);
            if (itemView.getTag(R.id.device_layout) != null && itemView.getTag(R.id.device_layout) instanceof ByteArray) {
                ByteArray byteArray = (ByteArray) itemView.getTag(R.id.device_layout);
                Device device = DeviceManage.getInstance().getDevice(byteArray);
                if (device != null) {
                    TextView sense_name = (TextView) XlinkUtils.getAdapterView(itemView, R.id.sense_name);

                    sense_name.setText("" + device.getName());
                    switch (device.getType()) {
                        case 51:
                            TextView sense_ray_rank = (TextView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_rank);
                            ImageView sense_ray_image = (ImageView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_image);
                            int ray = device.getD20();
                            // the value is an unsigned 16-bit reading
                            if (ray < 0) {
                                // Example: -1 becomes 65535, which is graded as daytime.
                                ray = ray + 65536;
                            }
                            // Example: a reading of 25 shows night, 60 shows dusk, and 100 or more
                            // shows daytime.
                            if (ray < 30) {
                                sense_ray_rank.setText(R.string.night);
                                sense_ray_image.setImageResource(R.drawable.sense_ray_evening);
                            } else if (ray < 100) {
                                sense_ray_rank.setText(R.string.dusk);
                                sense_ray_image.setImageResource(R.drawable.sense_ray_dusk);
                            } else {
                                sense_ray_rank.setText(R.string.daytime);
                                sense_ray_image.setImageResource(R.drawable.sense_ray_daytime);
                            }
                            break;
                        case 52:
                        case 102:
                            TextView infr_value2 = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // Only bit 0 of D20 decides the text: 3 reads as set and 2 as clear.
                            if ((device.getD20() & 1) > 0) {
                                infr_value2.setText(R.string.waterLeak_state_opens);
                            } else {
                                infr_value2.setText(R.string.waterLeak_state_closes);
                            }
                            infr_value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 54:
                            TextView temp_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // The value is stored in hundredths: 2356 becomes 23.56 before the
                            // "0.0" format is applied.
                            double temp = device.getD20() / 100.0;
                            temp_value.setText(XlinkUtils.getDecimalFormatString("0.0", temp) + "℃");
                            break;
                        case 55:
                            TextView h_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            double h = device.getD20() / 100.0;
                            h_value.setText(XlinkUtils.getDecimalFormatString("0.0", h) + "%");
                            break;
                        case 56:
                            TextView infr_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // Only the exact value 2 shows unlock; every other value shows lock.
                            if (device.getD20() == 2) {
                                infr_value.setText(R.string.unlock);
                            } else {
                                infr_value.setText(R.string.lock);
                            }
                            infr_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 58:
                            TextView sense_pm25_rank = (TextView) XlinkUtils.getAdapterView(itemView, R.id.pm_rank);
                            TextView sense_pm25_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.pm_value);
                            int pm25 = device.getD20();
                            // Example: 70 is well, 120 is general, and 151 is worse.
                            if (pm25 <= 70) {
                                sense_pm25_rank.setText(R.string.well);
                            } else if (pm25 > 70 && pm25 <= 150) {
                                sense_pm25_rank.setText(R.string.general);
                            } else if (pm25 > 150) {
                                sense_pm25_rank.setText(R.string.worse);
                            }
                            sense_pm25_value.setText(pm25 + "");
                            break;
                        case 59:
                            TextView humidity = (TextView) XlinkUtils.getAdapterView(itemView, R.id.humidity_value);
                            TextView temperaty = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // D22 holds humidity and D20 holds temperature, both in hundredths.
                            double hum = device.getD22() / 100.0;
                            humidity.setText(XlinkUtils.getDecimalFormatString("0.0", hum) + "%");
                            double temph = device.getD20() / 100.0;
                            temperaty.setText(XlinkUtils.getDecimalFormatString("0.0", temph) + "℃");
                            break;
                        case 60:
                            TextView lightStatus = (TextView) XlinkUtils.getAdapterView(itemView, R.id.light_status);
                            ImageView light = (ImageView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_image);
                            // For this type the light level comes from D22, widened the same way
                            // and graded with the same 30 and 100 thresholds as the light card.
                            int ray22 = device.getD22();
                            if (ray22 < 0) {
                                ray22 = ray22 + 65536;
                            }
                            if (ray22 < 30) {
                                lightStatus.setText(R.string.night);
                                light.setImageResource(R.drawable.sense_ray_evening);
                            } else if (ray22 < 100) {
                                lightStatus.setText(R.string.dusk);
                                light.setImageResource(R.drawable.sense_ray_dusk);
                            } else {
                                lightStatus.setText(R.string.daytime);
                                light.setImageResource(R.drawable.sense_ray_daytime);
                            }
                            break;
                        case 61:
                            TextView tv = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // Here exactly 1 means unlock, unlike the earlier case where 2 does.
                            if(device.getD20()==1){
                                tv.setText(R.string.unlock);
                            }else {
                                tv.setText(R.string.lock);
                            }
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 72:
                            TextView tv_water = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            if ((device.getD20() & 1) == 1) {
                                tv_water.setText(R.string.waterLeak_trigger);
                            } else {
                                tv_water.setText(R.string.waterLeak_un_trigger);
                            }
                            tv_water.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 100:
                            TextView tv_smoke = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            int val = device.getD20();
                            // unpack the low 8 bits, most significant first
                            byte array[] = new byte[8];
                            // The first pass, i = 7, stores bit 0 of D20, so array[7] holds the
                            // lowest bit. Example: D20 = 5 gives array[7] = 1, and D20 = 6 gives
                            // 0.
                            for (int i = 7; i >= 0; i--) {
                                array[i] = (byte) (val & 0x01);
                                val = (byte) (val >> 1);
                            }
                            if (array[7] == 1) {
                                tv_smoke.setText(R.string.waterLeak_state_opens);
                            } else {
                                tv_smoke.setText(R.string.waterLeak_state_closes);
                            }
                            tv_smoke.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 103:
                            TextView tv1 = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // Bit 0 of D20 decides between unlock and lock.
                            if ((device.getD20() & 1) == 1) {
                                tv1.setText(R.string.unlock);
                            } else {
                                tv1.setText(R.string.lock);
                            }
                            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                    }
                }
            }
        } else {
            Log("setSenseInfo item>senseViews size" + senseViews.size());
        }
    }

    /**
     * Shows the add-sensor layout when there are no cards and the pager otherwise. In both cases
     * it sets the header image from the HOME_COVER preference for menuPosition.
     */
    private void toggleSensor() {
        if (senseViews.size() == 0 ) {
            home_title_bg.setImageResource(IconManage.getInstance().getHomeCover("" + SharedPreferencesUtil.queryIntValue("HOME_COVER" + menuPosition)));
            add_home_layout.setVisibility(View.VISIBLE);
            viewpage_layout.setVisibility(View.GONE);
        } else {
            add_home_layout.setVisibility(View.GONE);
            viewpage_layout.setVisibility(View.VISIBLE);
            home_title_bg.setImageResource(IconManage.getInstance().getHomeCover("" + SharedPreferencesUtil.queryIntValue("HOME_COVER" + menuPosition)));
        }
        home_title_bg.setImageResource(IconManage.getInstance().getHomeCover("" + SharedPreferencesUtil.queryIntValue("HOME_COVER" + menuPosition)));
    }

    public void openCameraList() {
        startActivity(new Intent(getActivity(), NewCameraListActivity.class));
    }


    /**
     * Set to true when a scene detail fetch starts and back to false when its reply arrives.
     */
    boolean isGetSlave = false;
    private Dialog getSceneInfoDialog;

    /**
     * The cast throws ClassCastException if any other activity hosts the fragment.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }


    /**
     * Reply to GetSlaveSceneTask. It closes the progress dialog if there is one and marks
     * clickScnee as loaded, so the next long press skips the fetch. It then replaces clickScnee
     * with the result of NestManage.addNestSceneDevice and opens the editor for that scene's id.
     */
    private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            if (getSceneInfoDialog != null) {
                getSceneInfoDialog.dismiss();
            }
            isGetSlave = false;
            clickScnee.setInitDate(true);
            clickScnee = NestManage.getInstance().addNestSceneDevice(clickScnee);
            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
            intent.putExtra("SCENE", clickScnee.getSceneId());
            startActivity(intent);
        }
    };

    @Override
    protected void findView(View view) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Handles taps on the notice button, the add-sensor button, the menu button and the
        // security scene button; title_notice is passed to MainActivity as "home".
        switch (v.getId()) {
            case R.id.title_notice:
                getAct().notifyBtn("home");
                break;
            case R.id.add_sensor_btn:
                addSensors();
                break;
            case R.id.home_error_layout:
                MyApp.getApp().connectDevice();
                break;
            case R.id.home_menu:
                getAct().toggleMenu();
                break;
            case R.id.scene_security:
                openCameraList();
                break;
        }
    }

    /**
     * Devices with pType 3 decide the route. With at least one, HomeSettingActivity opens marked
     * as coming from home; with none, the CommonActivity page for ADD_NO_SENSOR_DEVICE opens.
     */
    private void addSensors() {
        if (DeviceManage.getInstance().getPtyoeDevice(3, null).size() > 0) {
            startActivity(new Intent(getActivity(), HomeSettingActivity.class).putExtra("from", "home"));
        } else {
            startActivity(CommonActivity.initIntent(getActivity(), CommonActivity.ADD_NO_SENSOR_DEVICE));
        }
    }


}
