/*
 * Shows one room as a grid of controllable devices, headed by two synthetic one-key tiles, above a
 * swipeable pager of sensor pages with dot indicators. onCreate reads the Room extra and builds
 * the views and the grid adapter. Each onResume reloads the room from RoomManage and rebuilds both
 * the grid and the pager, and registers a receiver that repeats that rebuild on room or Zigbee
 * broadcasts until onPause. Tile taps send commands through CmdManage or DeviceManage and flip
 * open flags locally. The one-key states are saved in SharedPreferences under keys built from the
 * room name, and initData and initGridview read them back.
 */
package io.xlink.leedarson.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.RoomDeviceGridAdapter;
import io.xlink.leedarson.adapter.ViewPagerAdapter;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SortManage;
import io.xlink.leedarson.task.GetDeviceInfoTask;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives its own view clicks through View.OnClickListener and grid tile taps and long presses
 * through ClickListener, which the grid adapter calls with the tile's index into devices.
 */
public class RoomDetailsActivity extends BaseFragmentActivity implements
        View.OnClickListener, ClickListener {

    /**
     * Replaced on every resume and on matching room broadcasts, so a maintainer must not cache
     * fields of an older Room object.
     */
    private Room room;
    /**
     * Holds the grid's content: the two one-key tiles first, then whatever RoomManage adds,
     * sorted. initGridview may replace this reference with the list RoomManage returns.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();
    private RoomDeviceGridAdapter adapter;
    private PullToRefreshGridView room_device_view;
    private TextView title_text;
    private View room_add_sensor;

    /**
     * Read from the launching intent on each resume. Used with menuPosition to build the cover
     * preference key, and passed on to SelectCoverActivity.
     */
    private int position;
    private int menuPosition;
    private CustomDialog menu_dialog;
    /**
     * Stops a second pull from sending another status request while one is pending. Only
     * refreshListener clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Synthetic tile for the room-wide on/off command, recognised in the click handlers by pType
     * -1.
     */
    private Device device_open;
    /**
     * Synthetic tile for the room-wide curmain command, recognised in the click handlers by pType
     * -2.
     */
    private Device curmain_open;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
     * are missed; onResume's full rebuild covers that gap.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // On a room broadcast the grid and sensor pages are rebuilt from whichever Room is
            // found, or the screen closes if the room no longer exists.
            if (intent.getAction().equals(Constant.BROADCAST_ROOM_UPDATA)) {// 房间更新广播

                if (room == null)
                    finish();
                else {
                    Serializable se = intent.getSerializableExtra("ROOM");
                    if (se != null) {
                        Room broadRoom = (Room) se;
                        // Broadcasts about other rooms fail this equality test and are ignored.
                        if (broadRoom.equals(room)) {
                            room = broadRoom;
                            initGridview();
                            initSenseData();
                        }
                    } else {
                        // With no Room in the broadcast, the current room is fetched again by id;
                        // a null result means it was removed.
                        room = RoomManage.getInstance().getRoom(room.getRoomId());
                        if (room == null)
                            finish();
                        else {
                            initGridview();
                            initSenseData();
                        }
                    }
                }
            } else if (intent.getAction().equals(Constant.BROADCAST_ZIGBEE_UPDATA)) {
                // The grid is redrawn for every Zigbee update, even when no sensor is affected.
                adapter.notifyDataSetChanged();
                Serializable se = intent.getSerializableExtra("device-ip");
                if (se != null) {
                    ByteArray ip = (ByteArray) se;
                    Device device = DeviceManage.getInstance().getDevice(ip);

                    // Only pType 3 devices that belong to this room's sensor list change the
                    // pager. Other devices only get the grid redraw above.
                    if (device != null && senseDevices.contains(device)
                            && device.getpType() == 3) {
                        // A sensor that already has a page is redrawn only if that page is the one
                        // on screen; other pages refresh when swiped to. A sensor without a page
                        // gets one appended.
                        if (initDevice.contains(device)) {
                            View itemView = senseViews.get(room_viewpager
                                    .getCurrentItem());
                            if (itemView.getTag(R.id.device_layout) != null
                                    && itemView.getTag(R.id.device_layout) instanceof ByteArray) {

                                if (ip.equals(itemView.getTag(R.id.device_layout)))
                                    setSenseInfo(room_viewpager
                                            .getCurrentItem());
                            }
                        } else
                            setDeviceTitleView(device);
                        // Re-evaluated because a newly added page can hide the add-sensor entry.
                        toggleSense();
                    }
                } else
                    initSenseData();
            }
        }
    };
    /**
     * Built in onCreate with both broadcast actions; onResume registers with it.
     */
    IntentFilter intentFilter;
    private View view_page_bg;
    private ViewPager room_viewpager;
    private LinearLayout viewpager_point;
    private ArrayList<ImageView> point_view = new ArrayList<ImageView>();

    ViewPagerAdapter sensePagerAdapter;
    /**
     * Sensor devices of the room as returned by RoomManage. A device whose type has no layout is
     * listed here but has no page.
     */
    private ArrayList<Device> senseDevices;
    /**
     * Pages for the sensor pager. Each root view carries its device's IP as the R.id.device_layout
     * tag.
     */
    ArrayList<View> senseViews;

    /**
     * Devices that have been given a page. Reset together with senseViews so the two stay in step.
     */
    private ArrayList<Device> initDevice = new ArrayList<Device>();

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int selected) {
            // 更新viewpager的点
            for (int i = 0; i < point_view.size(); i++) {
                if (selected == i) {
                    // Exactly one dot is dark: the one whose index matches the selected page.
                    point_view.get(i).setBackgroundResource(R.drawable.dot_deep);
                } else {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_tint);
                }
            }
            // Pages are filled lazily, so the newly shown page is refreshed from the latest device
            // data.
            setSenseInfo(selected);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(receiver, intentFilter);
        // The room is reloaded by id because it may have been edited or removed while another
        // screen was on top; the Room from onCreate supplies only the id.
        room = RoomManage.getInstance().getRoom(room.getRoomId());
        position = getIntent().getIntExtra("position", 0);
        menuPosition = getIntent().getIntExtra("menuPosition", 0);
        if (room == null) {
            finish();
        } else {
            // Needs the adapter that initData created in onCreate.
            initGridview();
            initSenseData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_room_details_layout);
        // The room comes in as a serialized Room under "ROOM". Without it a short error is shown
        // and the screen closes.
        Serializable se = getIntent().getSerializableExtra("ROOM");
        if (se == null) {
            XlinkUtils.shortTips(getString(R.string.error_room));
            finish();
        } else {

            room = (Room) se;
            // Both synthetic tiles must be set before initData, which renames them.
            device_open = DeviceManage.getInstance().getRoomOpenDevice(room);
            curmain_open = DeviceManage.getInstance().getRoomCurmainOpenDevice(room);
            initView();
            initData();

            // Both actions handled by the receiver must be added here, or their broadcasts never
            // reach it.
            intentFilter = new IntentFilter(Constant.BROADCAST_ROOM_UPDATA);
            intentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);

        }
    }

    private void initData() {
        // A stored true under "open-" plus the room name means the room is on, so the tile offers
        // the off action. For a room named Kitchen the key is "open-Kitchen".
        device_open.setName(getString(SharedPreferencesUtil.queryBooleanValue("open-" + room.getName())
                ? R.string.one_key_off : R.string.one_key_on));
        curmain_open.setName(getString(SharedPreferencesUtil.queryBooleanValue("curmain_open-" + room.getName())
                ? R.string.one_key_off_curmain : R.string.one_key_on_curmain));
        // The adapter is created once, over the current devices list. Later rebuilds hand it the
        // new list through setData.
        adapter = new RoomDeviceGridAdapter(devices, this);
        adapter.setClickListener(this);
        room_device_view.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        room_device_view.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initGridview() {

        // Clearing first keeps the two synthetic tiles from being added again on every rebuild.
        devices.clear();

        // The synthetic tiles are passed through SortManage so they take this room's saved sort
        // position, which Collections.sort below relies on.
        device_open = SortManage.getInstance().getRoomDeviceSort(room, device_open);
        curmain_open = SortManage.getInstance().getRoomDeviceSort(room, curmain_open);

        // The open flag comes from the same preference key that onClicked writes, so the tile
        // shows the last one-key action taken.
        device_open.getDeviceCtrl().setOpen(
                SharedPreferencesUtil.queryBooleanValue("open-" + room.getName()));
        devices.add(device_open);

        curmain_open.getDeviceCtrl().setOpen(
                SharedPreferencesUtil.queryBooleanValue("curmain_open-" + room.getName()));
        devices.add(curmain_open);

        // RoomManage returns the list to show. It is assigned back to devices because onClicked
        // and the sort menu index into this field.
        devices = RoomManage.getInstance()
                .getRoomDetailsCrtlDevice(room, devices, false);

        Collections.sort(devices);
        // An index of -1 tells the adapter that no tile is selected. clickDev is cleared for the
        // same reason.
        adapter.setData(devices, -1);
        adapter.clickDev = null;
        title_text.setText(room.getName());
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        title_text = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.title_setting).setOnClickListener(this);
        title_text.setText(room.getName());
        viewpager_point = (LinearLayout) findViewById(R.id.viewpager_point);
        room_device_view = (PullToRefreshGridView) findViewById(R.id.device_grid_view);
        // The header and the footer both use PullToRefreshHeader, though only the header is active
        // under PULL_FROM_START.
        room_device_view.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter,
                                        PullToRefreshBase.Orientation orientation) {
                return new PullToRefreshHeader(context);
            }
        });

        room_device_view.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        room_device_view.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView,
                                  boolean headerOrFooter) {
                // Refresh runs GetDeviceInfoTask and then asks for the device list status. The
                // header closes only when refreshListener gets a reply.
                if (!isRefreshing) {
                    isRefreshing = true;
                    GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(null);
                    getDeviceInfoTask.run();
                    CmdManage.getInstance().getDeviceListStatus(refreshListener, 0, 0);
                }
            }
        });

        room_viewpager = (ViewPager) findViewById(R.id.room_viewpager);
        view_page_bg = findViewById(R.id.view_page_bg);
        room_add_sensor = findViewById(R.id.room_add_sensor);

        // A non-admin of the selected gateway cannot open the room menu or add sensors. With no
        // home or gateway selected, both stay visible.
        if (HomeManage.getInstance().getSelectHome() != null
                && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {

            if (!HomeManage.getInstance().getSelectHome().getSelectGw()
                    .isAdmin()) {
                findViewById(R.id.title_setting).setVisibility(View.INVISIBLE);
                room_add_sensor.setVisibility(View.GONE);
            }
        }
    }

    private void initSenseData() {
        // Pages are rebuilt from scratch, so the lists of pages and paged devices are emptied
        // before new pages are added.
        if (senseViews == null)
            senseViews = new ArrayList<View>();
        senseViews.clear();
        initDevice.clear();
        senseDevices = RoomManage.getInstance().getRoomDetailsSenseDevice(room);
        for (Device device : senseDevices) {
            setDeviceTitleView(device);
        }

        // The pager adapter and page listener are set up only on the first call. Later calls swap
        // the page list in.
        if (sensePagerAdapter == null) {
            sensePagerAdapter = new ViewPagerAdapter(this, senseViews);
            room_viewpager.setAdapter(sensePagerAdapter);
            room_viewpager
                    .setOnPageChangeListener(onPageChangeListener);
        } else
            sensePagerAdapter.setData(senseViews);

        // 设置viewpager的点
        if (senseViews.size() >= 2) {
            point_view.clear();
            viewpager_point.removeAllViews();
            for (int i = 0; i < senseViews.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(layoutParams);
                point_view.add(imageView);
                // The first dot is drawn dark when the dots are rebuilt.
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

        // Fills whichever page the pager currently shows. After a rebuild that index may point at
        // a different sensor.
        setSenseInfo(room_viewpager.getCurrentItem());
        toggleSense();

    }

    private void toggleSense() {
        // The add-sensor entry is shown only when the room has no sensor pages and the user is
        // not a non-admin of the selected gateway.
        boolean nonAdmin = HomeManage.getInstance().getSelectHome() != null
                && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
        // The same admin test as in initView, evaluated again because the page count changes.
        if ((senseViews == null || senseViews.size() == 0) && !nonAdmin) {

            room_add_sensor.setOnClickListener(this);
            room_add_sensor.setVisibility(View.VISIBLE);
        } else
            room_add_sensor.setVisibility(View.GONE);

        // The cover is an int preference keyed by menuPosition and position. For menuPosition 1
        // and position 2 the key is "ROOM_COVER1-2". The stored int is turned into a string for
        // getHomeCover.
        view_page_bg.setBackgroundResource(IconManage.getInstance().getHomeCover("" + SharedPreferencesUtil.queryIntValue("ROOM_COVER" + menuPosition + "-" + position)));
    }

    private void setDeviceTitleView(Device device) {
        if (senseViews == null)
            senseViews = new ArrayList<View>();
        View itemView = null;
        // The device type picks the page layout. Types 54, 55 and the seven grouped cases above
        // them all use item_sense_temp, and types not listed get no page.
        switch (device.getType()) {
            case 52:
            case 56:
            case 61:
            case 72:
            case 100:
            case 102:
            case 103:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_temp, null);
                break;
            case 60:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_pir_light, null);
                break;
            case 58:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_pm25, null);
                break;
            case 51:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_ray, null);
                break;
            case 59:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sensor_temp_humidity, null);
                break;
            case 54:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_temp, null);
                break;

            case 55:
                itemView = LayoutInflater.from(this).inflate(
                        R.layout.item_sense_temp, null);
                break;
            default:
                break;
        }
        if (itemView != null) {
            // The IP tag lets setSenseInfo and the receiver find the device again from the page
            // alone.
            itemView.setTag(R.id.device_layout, device.getIp());

            initDevice.add(device);
            senseViews.add(itemView);
            // Called only once the pager adapter exists. On the first build, initSenseData
            // attaches the finished list afterwards.
            if (sensePagerAdapter != null)
                sensePagerAdapter.notifyDataSetChanged();
        }
    }

    private void setSenseInfo(int item) {
        // An index past the end is logged and ignored, as can happen if the pager's current item
        // outlives a rebuild that removed pages.
        if (senseViews != null && item < senseViews.size()) {
            View itemView = senseViews.get(item);
            if (itemView.getTag(R.id.device_layout) != null
                    && itemView.getTag(R.id.device_layout) instanceof ByteArray) {
                ByteArray byteArray = (ByteArray) itemView
                        .getTag(R.id.device_layout);
                // The device is looked up again by IP so the page shows DeviceManage's current
                // values, not a stale copy.
                Device device = DeviceManage.getInstance().getDevice(byteArray);
                if (device != null) {
                    TextView sense_name = (TextView) XlinkUtils.getAdapterView(
                            itemView, R.id.sense_name);
                    sense_name.setText(device.getName() + "");
                    switch (device.getType()) {
                        case 52:
                        case 102:

                            TextView infr_value1 = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // Only bit 0 of D20 counts. D20 of 3 shows the opens string, and 2
                            // shows the closes string.
                            if ((device.getD20() & 0x01) > 0) {
                                infr_value1
                                        .setText(R.string.waterLeak_state_opens);
                            } else {
                                infr_value1
                                        .setText(R.string.waterLeak_state_closes);
                            }
                            infr_value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 51:
                            TextView sense_ray_rank = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.sense_ray_rank);
                            ImageView sense_ray_image = (ImageView) XlinkUtils
                                    .getAdapterView(itemView, R.id.sense_ray_image);
                            int ray = device.getD20();
                            // A negative D20 is read as an unsigned 16-bit value. For example -1
                            // becomes 65535, which falls in the daytime band.
                            if (ray < 0)
                                ray += 0x10000;
                            // Bands: below 30 is night, 30 to 99 is dusk, and 100 or more is
                            // daytime. A reading of 45 shows dusk.
                            if (ray < 30) {
                                sense_ray_rank.setText(R.string.night);
                                sense_ray_image
                                        .setImageResource(R.drawable.sense_ray_evening);
                            } else if (ray < 100) {
                                sense_ray_rank.setText(R.string.dusk);
                                sense_ray_image
                                        .setImageResource(R.drawable.sense_ray_dusk);
                            } else {
                                sense_ray_rank.setText(R.string.daytime);
                                sense_ray_image
                                        .setImageResource(R.drawable.sense_ray_daytime);
                            }
                            break;

                        case 55:
                            TextView h_value = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // D20 holds hundredths. For example 4250 becomes 42.5 and is shown as
                            // "42.5%".
                            double h = device.getD20() / 100.0d;
                            h_value.setText(XlinkUtils.getDecimalFormatString("0.0", h)
                                    + "%");
                            break;


                        case 54:
                            TextView temp_value = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // D20 holds hundredths of a degree. For example 2350 becomes 23.5 and
                            // is shown as "23.5℃".
                            double temp = device.getD20() / 100.0d;
                            temp_value.setText(XlinkUtils.getDecimalFormatString(
                                    "0.0", temp) + "℃");
                            break;
                        case 100:
                            TextView tv_smoke = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            int val = device.getD20();
                            byte[] array = new byte[8];

                            // The first pass stores the lowest bit of D20 in array[7]. Only
                            // array[7] is read, so the result depends on bit 0 alone: D20 of 5
                            // gives 1 and shows opens, 4 gives 0 and shows closes.
                            for (int i = 7; i >= 0; i--) {
                                array[i] = (byte) (val & 1);
                                val = (byte) (val >> 1);
                            }
                            if (array[7] == 1) {
                                tv_smoke.setText(R.string.waterLeak_state_opens);
                            } else {
                                tv_smoke.setText(R.string.waterLeak_state_closes);
                            }
                            tv_smoke.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 72:
                            TextView tv_water = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // Bit 0 of D20 selects triggered or not triggered. The other bits are
                            // ignored.
                            if ((device.getD20() & 0x01) == 1) {
                                tv_water.setText(R.string.waterLeak_trigger);
                            } else {
                                tv_water.setText(R.string.waterLeak_un_trigger);
                            }
                            tv_water.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;

                        case 56:
                            TextView infr_value = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // Only a value of exactly 2 shows "UNLOCK". Every other value, 1
                            // included, shows "LOCK".
                            if (device.getD20() == 0x02) {
                                infr_value.setText("UNLOCK");
                            } else {
                                infr_value.setText("LOCK");
                            }
                            infr_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                            break;
                        case 61:
                            TextView tv = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // Only a value of exactly 1 counts as unlocked, unlike type 103, which
                            // tests bit 0.
                            if (device.getD20() == 0x01) {
                                tv.setText(R.string.unlock);
                            } else {
                                tv.setText(R.string.lock);
                            }
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

                            break;
                        case 103:

                            TextView tv1 = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                            // Bit 0 decides, so D20 of 3 shows unlocked.
                            if ((device.getD20() & 0x01) == 1) {
                                tv1.setText(R.string.unlock);
                            } else {
                                tv1.setText(R.string.lock);
                            }
                            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

                            break;
                        case 58:
                            TextView sense_pm25_rank = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.pm_rank);
                            TextView sense_pm25_value = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.pm_value);
                            int pm25 = device.getD20();
                            // Up to 70 is well, 71 to 150 is general, and above 150 is worse. The
                            // raw number is shown beside the rank. Negative values fall in the
                            // first band.
                            if (pm25 <= 70)
                                sense_pm25_rank.setText(R.string.well);
                            else if (pm25 > 70 && pm25 <= 150)
                                sense_pm25_rank.setText(R.string.general);
                            else if (pm25 > 150)
                                sense_pm25_rank.setText(R.string.worse);
                            sense_pm25_value.setText(pm25 + "");
                            break;
                        case 59:
                            TextView humidity = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.humidity_value);
                            TextView temperaty = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.temp_value);
                            // Humidity comes from D22 and temperature from D20, both in
                            // hundredths. For example D22 5520 shows "55.2%" and D20 2100 shows
                            // "21.0℃".
                            double hum = device.getD22() / 100.0d;
                            humidity.setText(XlinkUtils.getDecimalFormatString(
                                    "0.0", hum) + "%");
                            double temph = device.getD20() / 100.0d;
                            temperaty.setText(XlinkUtils.getDecimalFormatString(
                                    "0.0", temph) + "℃");
                            break;
                        case 60:
                            TextView lightStatus = (TextView) XlinkUtils
                                    .getAdapterView(itemView, R.id.light_status);
                            ImageView light = (ImageView) XlinkUtils
                                    .getAdapterView(itemView, R.id.sense_ray_image);
                            // The light level is read from D22, not D20, with the same unsigned
                            // conversion and thresholds as type 51.
                            int ray1 = device.getD22();
                            if (ray1 < 0)
                                ray1 += 0x10000;
                            if (ray1 < 30) {
                                lightStatus.setText(R.string.night);
                                light.setImageResource(R.drawable.sense_ray_evening);
                            } else if (ray1 < 100) {
                                lightStatus.setText(R.string.dusk);
                                light.setImageResource(R.drawable.sense_ray_dusk);
                            } else {
                                lightStatus.setText(R.string.daytime);
                                light.setImageResource(R.drawable.sense_ray_daytime);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else
            Log("setSenseInfo item>senseViews size" + senseViews);
    }

    private void showMenuDialog() {
        // The dialog is built once and reused. Its items share this activity's onClick. The
        // change-cover item is hidden in the shared layout, so it is made visible here.
        if (menu_dialog == null) {
            menu_dialog = CustomDialog.createMenuDialog(this,
                    R.layout.room_menu_layout);
            menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
            menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);
            menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(this);
            View changeCoverView = menu_dialog.findViewById(R.id.menu_change_cover);
            changeCoverView.setVisibility(View.VISIBLE);
            changeCoverView.setOnClickListener(this);
        }
        menu_dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means any menu choice closes the dialog before it acts. Other clicks
        // dismiss it too, which is harmless when it is not showing.
        if (menu_dialog != null) {
            menu_dialog.dismiss();
        }
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_setting:
                showMenuDialog();
                break;

            case R.id.room_add_sensor:
                Intent intent = new Intent(this, RoomAddSensorActivity.class);
                intent.putExtra("ROOM", room);
                startActivity(intent);
                break;

            case R.id.menu_edit:
                Intent intent1 = new Intent(this, AddRoomActivity.class);
                intent1.putExtra("ROOM", room);
                startActivity(intent1);
                break;
            case R.id.menu_sort:
                Intent intent2 = new Intent(this, SortActivity.class);
                intent2.putExtra(Constant.INTENT_TYPE, SortActivity.TYPE_ROOMDEVICE_LIST);
                intent2.putExtra("ROOM", room);
                // The current grid list, synthetic tiles included, is sent so SortActivity can
                // reorder it.
                intent2.putExtra("devices", devices);
                startActivity(intent2);
                break;
            case R.id.menu_change_cover:
                // Extra data 3 is the value SelectCoverActivity gets here. The position values let
                // it build the same cover key that toggleSense reads on the next resume.
                startActivity(new Intent(RoomDetailsActivity.this, SelectCoverActivity.class).putExtra(Constant.EXTRA_DATA, 3).putExtra("position", position).putExtra("menuPosition", menuPosition));
                break;
        }
    }

    /**
     * Replies to room and device commands are ignored. The UI has already been updated
     * optimistically before the command was sent.
     */
    private LeedarsonPacketListener controlListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
        }
    };

    private LeedarsonPacketListener refreshListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            isRefreshing = false;
            // The refresh header is closed on any reply, whatever its code.
            room_device_view.onRefreshComplete();

        }
    };

    public void openControlActivity(final Device device) {
        Intent intent = new Intent(this, ControlDeviceActivity.class);
        // The control screen receives only the device's IP and must look the device up itself.
        intent.putExtra("device-ip", device.getIp());
        startActivity(intent);
    }

    @Override
    public void onClicked(View v, int position) {
        Device device = devices.get(position);

        // pType 99 tiles open their control screen on tap. The two negative pTypes are the
        // room-wide tiles, and every other tile is toggled in place.
        if (device.getpType() == 99)
            openControlActivity(device);
        else if (device.getpType() == -1) {
            // The tile's label names the action the next tap will take, so after turning the room
            // off it reads one_key_on. Command 0x00 with value 0 is sent for off, 0x01 with 1 for
            // on.
            if (device.isOpen()) {
                device.setName(getString(R.string.one_key_on));
                device.getDeviceCtrl().setOpen(false);
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) 0x00, 0, controlListener);
                // Persisted under the same key initData and initGridview read, so the label and
                // state survive leaving the screen.
                SharedPreferencesUtil.keepShared("open-" + room.getName(),
                        false);
            } else {
                device.setName(getString(R.string.one_key_off));
                device.getDeviceCtrl().setOpen(true);
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) 0x01, 1, controlListener);
                SharedPreferencesUtil.keepShared("open-" + room.getName(),
                        true);
            }
            // 同步房间内其它设备的状态
            for (Device roomDevice : devices) {
                // Matching tiles are set to the new state locally, without waiting for device
                // reports: pType 1, 150 and -1, and type 10.
                if (roomDevice.getpType() == 1
                        || roomDevice.getType() == 10
                        || roomDevice.getpType() == 150 || roomDevice.getpType() == -1)

                    roomDevice.getDeviceCtrl().setOpen(device.isOpen());
            }
            // Passing the tapped index tells the adapter which tile was selected.
            adapter.setData(devices, position);
            adapter.notifyDataSetChanged();
        } else if (device.getpType() == -2) {
            if (device.isOpen()) {
                device.setName(getString(R.string.one_key_on_curmain));
                device.getDeviceCtrl().setOpen(false);
                // Closing sends 0x09 with 0 and sets D19 and the saved progress to 0. Opening
                // sends 0x0a with 100, and D19 0x64 is the same 100.
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) 0x09, 0, controlListener);
                SharedPreferencesUtil.keepShared("curmain_open-" + room.getName(),
                        false);
                device.getDeviceCtrl().setD19((byte) 0x00);
                SharedPreferencesUtil.keepShared("progress-" + room.getName(),
                        0);

            } else {
                device.setName(getString(R.string.one_key_off_curmain));
                device.getDeviceCtrl().setOpen(true);
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), (byte) 0x0a, 100, controlListener);
                SharedPreferencesUtil.keepShared("curmain_open-" + room.getName(),
                        true);
                device.getDeviceCtrl().setD19((byte) 0x64);
                SharedPreferencesUtil.keepShared("progress-" + room.getName(),
                        100);
            }
            // 同步房间内其它设备的状态
            for (Device roomDevice : devices) {
                // Only pType 6 tiles and the tile itself follow the curmain state.
                if (roomDevice.getpType() == 6
                        || roomDevice.getpType() == -2)

                    roomDevice.getDeviceCtrl().setOpen(device.isOpen());
            }
            adapter.setData(devices, position);
            adapter.notifyDataSetChanged();
        } else {

            // The command is built from the device's current state, so the local flag is flipped
            // only after it is sent. A tile that was open is marked closed, and the reverse.
            DeviceManage.getInstance().deviceCtrl(device, null);

            device.getDeviceCtrl().setOpen(device.isOpen() ? false : true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClicked(View v, int position) {
        Device device = devices.get(position);

        // A long press on a pType 99 tile is consumed without doing anything.
        if (device.getpType() == 99)
            return true;

        if (device.getpType() == -1) {
            // The room-wide tiles open CommonActivity in their matching mode with the room and the
            // tile's current open flag. Every path returns true, so a long press never falls
            // through to a tap.
            startActivity(CommonActivity.initIntent(this, CommonActivity.CTRL_ROOM_LIGHT)
                    .putExtra("ROOM", room).putExtra(Constant.EXTRA_DATA, device_open.isOpen()));
        } else if (device.getpType() == -2) {
            startActivity(CommonActivity.initIntent(this, CommonActivity.CTRL_ROOM_CURMAIN)
                    .putExtra("ROOM", room).putExtra(Constant.EXTRA_DATA, curmain_open.isOpen()));
        } else
            openControlActivity(device);

        return true;
    }
}
