/*
 * Hosts the fragments for editing one remote-control device, showing one at a time in a shared
 * container through replaceViewFragment. The device is looked up in DeviceManage from the
 * ByteArray "device-ip" extra, and fragments reach it and the activity's helpers through public
 * methods. The public fields imageName and flag let fragments share a chosen icon and an int mode
 * with the activity. Back navigation depends on the current fragment: the room and icon pickers
 * return to the first group screen, and every other fragment finishes the activity. Device updates
 * go through CmdManage, and a toast reports success.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.IconFragment;
import io.xlink.leedarson.fragment.device.RemoteGroup1Fragment;
import io.xlink.leedarson.fragment.device.RemoteGroup2Fragment;
import io.xlink.leedarson.fragment.device.RemoteSelectRoomFragment;
import io.xlink.leedarson.listener.GetRemoteListListener;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.task.GetRemoteListTask;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoteSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView title_text;
    private View title_back;
    private View remote_setting_done;
    private View remote_setting_tabbar;
    private View remote_group_first;
    private View remote_group_sec;

    private Device device;

    public Icon imageName;

    private IconFragment iconFg;
    private RemoteGroup1Fragment remoteGroup1Fragment;
    private RemoteSelectRoomFragment selectRoomFg;

    /**
     * The tab view shown as selected; onClick clears it before handling a tap and selects it again
     * afterwards.
     */
    private View currentView;
    /**
     * Starts at 1 and changes only through the overloads that take a flag argument.
     */
    public int flag = 1;

    /**
     * Only code 0 shows a toast; any other result is silent.
     */
    private LeedarsonPacketListener listener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            if (parse.code == 0) {
                ToastHelper.makeText(getString(R.string.modify_device_info_succ));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_setting_fragment);
        initUI();

    }

    private void initUI() {
        Intent intent = getIntent();
        // The device is resolved here, before openRemoteGroup1Fg runs at the end of initUI.
        device = DeviceManage.getInstance().getDevice((ByteArray) intent.getSerializableExtra("device-ip"));
        title_text = (TextView) findViewById(R.id.title_text);
        title_back = findViewById(R.id.title_back);
        remote_setting_done = findViewById(R.id.remote_setting_done);
        remote_setting_tabbar = findViewById(R.id.remote_setting_tabbar);
        remote_group_first = findViewById(R.id.remote_group_first);
        remote_group_sec = findViewById(R.id.remote_group_sec);

        remote_group_first.setOnClickListener(this);
        remote_group_sec.setOnClickListener(this);
        remote_setting_done.setOnClickListener(this);
        title_back.setOnClickListener(this);

        openRemoteGroup1Fg();
    }

    /**
     * The fragment instance is created once and reused. setRoomInfo is called every time before
     * the fragment is shown, and the first tab becomes currentView.
     */
    public void openRemoteGroup1Fg() {
        remote_setting_tabbar.setVisibility(View.GONE);
        title_text.setText(getString(R.string.controller));
        if (remoteGroup1Fragment == null)
            remoteGroup1Fragment = new RemoteGroup1Fragment();

        currentView = remote_group_first;
        currentView.setSelected(true);
        remoteGroup1Fragment.setRoomInfo();
        replaceViewFragment(remoteGroup1Fragment, remoteGroup1Fragment.getClass().getName());
    }

    /**
     * Same behaviour as openRemoteGroup1Fg.
     */
    public void openRemoteGroupFg() {
        openRemoteGroup1Fg();
    }

    /**
     * Leaves flag unchanged. The icon fragment is built once with IconManage.All_ICON and reused
     * under the tag "iconFg".
     */
    public void showSelectIcon() {
        if (iconFg == null) {
            iconFg = new IconFragment(IconManage.All_ICON);
        }
        remote_setting_tabbar.setVisibility(View.GONE);
        title_text.setText(R.string.select_icon);
        replaceViewFragment(iconFg, "iconFg");
    }

    /**
     * Identical to the no-argument form except that it records flag first.
     */
    public void showSelectIcon(int flag) {
        if (iconFg == null) {
            iconFg = new IconFragment(IconManage.All_ICON);
        }
        this.flag = flag;
        remote_setting_tabbar.setVisibility(View.GONE);
        title_text.setText(R.string.select_icon);
        replaceViewFragment(iconFg, "iconFg");
    }

    /**
     * 选择房间
     */
    public void openSelectRoomFg() {
        remote_setting_tabbar.setVisibility(View.GONE);
        if (selectRoomFg == null) {
            selectRoomFg = new RemoteSelectRoomFragment();
        }
        // Preselects the room that currently holds the device. If no room holds it, the reused
        // fragment keeps whatever selection it had before.
        Room room = RoomManage.getInstance().getDeviceRoom(getRemteDevice());
        if (room != null) {
            selectRoomFg.setSelectRoom(room.getRoomId());
        }
        replaceViewFragment(selectRoomFg, selectRoomFg.getClass().getName());
    }

    /**
     * Same as the no-argument form, but also stores flag.
     */
    public void openSelectRoomFg(int flag) {
        remote_setting_tabbar.setVisibility(View.GONE);
        if (selectRoomFg == null) {
            selectRoomFg = new RemoteSelectRoomFragment();
        }
        this.flag = flag;
        Room room = RoomManage.getInstance().getDeviceRoom(getRemteDevice());
        if (room != null) {
            selectRoomFg.setSelectRoom(room.getRoomId());
        }
        replaceViewFragment(selectRoomFg, selectRoomFg.getClass().getName());
    }

    @Override
    protected void back() {
        if (currentViewFr instanceof RemoteSelectRoomFragment) {
            openRemoteGroup1Fg();
        } else if (currentViewFr instanceof RemoteGroup1Fragment) {
            finish();
        } else if (currentViewFr instanceof RemoteGroup2Fragment) {
            finish();
        } else if (currentViewFr instanceof IconFragment) {
            openRemoteGroup1Fg();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Deselect first and reselect at the end, because openRemoteGroup1Fg may change
        // currentView in between; the new tab is the one left selected.
        if (currentView != null) {
            currentView.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.title_back:
                back();
                XlinkUtils.hideKeyboard(this, v);
                break;
            // The done action goes to whichever fragment is current, which is cast to
            // BaseFragment.
            case R.id.remote_setting_done:
                ((BaseFragment) currentViewFr).doneClick(v);
                break;
            case R.id.remote_group_first:
                openRemoteGroup1Fg();
                break;
        }
        if (currentView != null) {
            currentView.setSelected(true);
        }
    }

    public Device getRemteDevice() {
        return device;
    }

    /**
     * Removes entries in place through the iterator, which avoids ConcurrentModificationException,
     * and returns the same list. For example, pTypes [1, 3, 2] become [1, 2].
     */
    public ArrayList<Device> deletSensor(ArrayList<Device> devices) {
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getpType() == 3) {
                iterator.remove();
            }
        }
        return devices;
    }

    /**
     * A chosen icon replaces the device image before sending; otherwise the existing image is
     * sent.
     */
    public void updateRemote(String name) {
        if (imageName != null) {
            device.setImage(imageName.getName());
        }
        CmdManage.getInstance().updateRemoteInfo(device,
                name, device.getImage(), listener);
    }

    /**
     * 获取遥控器列表
     */
    public void getRemoteList(int groupID, Device remote, GetRemoteListListener listener) {
        // Without a selected gateway only a tip is shown; otherwise a GetRemoteListTask is built
        // with 15000, the group id, the remote and the listener, and run() is called on it.
        if (MyApp.getApp().getSelectGw() == null) {
            XlinkUtils.shortTips(this.getString(R.string.none_gw_device));
        } else {
            GetRemoteListTask remoteListTask = new GetRemoteListTask(15000,
                    groupID, remote, listener);
            remoteListTask.run();
        }
    }
}
