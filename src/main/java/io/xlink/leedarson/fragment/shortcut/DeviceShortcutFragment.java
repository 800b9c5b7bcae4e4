/*
 * Builds a screen for managing device shortcuts. It shows the devices already chosen as shortcuts
 * in one list and the remaining lights and sockets in two more, and it sends add or remove
 * requests. findView collects the three list views in a fixed order (selected, lights, sockets),
 * and initData pairs list view i with adapter i-1 before loading data. getDeviceInfo rebuilds the
 * three device lists from the device and shortcut managers and hands them to updateDataSet, which
 * pushes them into the adapters and redraws through setListStatus. Each add or delete shows a
 * progress dialog, and its reply reloads the lists before a tip appears.
 */
package io.xlink.leedarson.fragment.shortcut;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.ManageAddShortcutAdapter;
import io.xlink.leedarson.adapter.ManageSelectedShortcutAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.ArrayList;

/**
 * 非第一个快捷方式列表 一级快捷方式界面
 */
public class DeviceShortcutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Position matters: index 0 is the selected list, 1 the lights list and 2 the sockets list,
     * and both initData and setListStatus depend on this order.
     */
    private ArrayList<ListView> listViews = new ArrayList<>();
    private ListView mSelectedListView;
    /**
     * Index 0 holds the lights adapter and index 1 the sockets adapter, and updateDataSet
     * addresses them by these positions.
     */
    private ArrayList<ManageAddShortcutAdapter> listAdapter = new ArrayList<>();
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    /**
     * Devices already present among the device shortcuts, rebuilt on each getDeviceInfo call.
     */
    private ArrayList<Device> selectedShortCut = new ArrayList<>();
    private ArrayList<Device> unselectedLights = new ArrayList<>();
    private ArrayList<Device> unselectedSockets = new ArrayList<>();
    private TextView mTitleBarRightView;
    /**
     * Passed to the selected adapter on every refresh, and flipped only by the title bar button
     * while at least one shortcut exists.
     */
    private boolean isEditAble = false;
    /**
     * Working copy of all devices from the device manager, cleared and refilled on each reload.
     */
    private ArrayList<Device> listDevice = new ArrayList<>();
    private View emptyView;
    private View contentView;
    private TextView manage_shortcut_empty_text;
    private ImageView manage_shortcut_empty_img;
    /**
     * Progress dialog for the pending add or delete request, replaced on each request and
     * dismissed in its reply callback.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since the framework attaches the returned view
        // itself.
        return inflater.inflate(R.layout.manage_shortcut_layout, container, false);
    }

    @Override
    protected void findView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);

        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(R.string.setting_add_device);
        mTitleBarRightView.setOnClickListener(this);

        view.findViewById(R.id.title_back).setOnClickListener(this);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);
        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        ListView unselectListView0 = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        ListView unselectListView1 = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview2);
        // Added in the order selected, lights, sockets, which initData relies on to attach adapter
        // i-1 to list view i.
        listViews.add(mSelectedListView);
        listViews.add(unselectListView0);
        listViews.add(unselectListView1);


        deviceUpdateView();
    }

    @Override
    protected void initData() {
        // Requires findView to have run first, because it uses mSelectedListView and the filled
        // listViews.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedListView.setAdapter(mSelectedAdapter);
        listAdapter.add(new ManageAddShortcutAdapter(getActivity(), unselectedLights));
        listAdapter.add(new ManageAddShortcutAdapter(getActivity(), unselectedSockets));
        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.get(i).setAddShortcutListener(addListener);
        }
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        // Starts at 1 because list view 0 already has the selected adapter, so list view 1 gets
        // the lights adapter and list view 2 the sockets adapter.
        for (int i = 1; i < listViews.size(); i++) {
            listViews.get(i).setAdapter(listAdapter.get(i - 1));
        }
        // Every list view must have its adapter before this call, because setListViewBg reads each
        // adapter's count.
        setListStatus();
        // Fills the lists and triggers a second redraw with the real data.
        getDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                getActivity().finish();
                break;
            case R.id.title_bar_right:
                //进入编辑模式
                if (selectedShortCut.size() < 1) {
                    // Reached only when no shortcut is selected: there is nothing to edit, so the
                    // button is hidden and the edit mode is left as it is.
                    mTitleBarRightView.setVisibility(View.GONE);
                    return;
                }
                // Toggles edit mode, and updateDataSet then passes the new flag to the selected
                // adapter.
                isEditAble = !isEditAble;
                if (isEditAble)
                    mTitleBarRightView.setText(R.string.my_homepage_ok);
                else
                    mTitleBarRightView.setText(R.string.my_homepage_edit);
                updateDataSet();
                break;
        }

    }

    private void setListStatus() {
        // Becomes false as soon as either unselected adapter has at least one row.
        boolean isEmpty = true;
        for (int i = 0; i < listAdapter.size(); i++) {
            if (listAdapter.get(i).getCount() != 0) {
                isEmpty = false;
                break;
            }
        }
        // The empty placeholder shows only when no device is selected and both unselected lists
        // are empty; for example, one socket left unselected keeps the content view visible.
        if (selectedShortCut.size() == 0 && isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.drawable.device_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_device_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);


        }
        setListViewBg();
        // Heights are recomputed for all three lists after the data changes, so each list is sized
        // to its rows.
        for (int i = 0; i < listViews.size(); i++) {
            XlinkUtils.setListViewHeightBasedOnChildren(listViews.get(i));
        }
    }

    private void getDeviceInfo() {
        // Only device-type shortcuts are fetched, and a device counts as selected when this list's
        // contains reports a match for it.
        ArrayList<Shortcut> shortcuts = ShortcutManage.getInstance().getShortcuts(Shortcut.TYPE_DEVICE, null);
        // All four lists are emptied before refilling so that repeated reloads do not duplicate
        // rows.
        listDevice.clear();
        unselectedLights.clear();
        unselectedSockets.clear();
        selectedShortCut.clear();
        listDevice.addAll(DeviceManage.getInstance().getDevices());
        // A device that is not a shortcut and whose type is none of the listed values ends up in
        // no list and is not shown.
        for (int i = 0; i < listDevice.size(); i++) {
            Device device = listDevice.get(i);
            if (shortcuts.contains(device)) {
                selectedShortCut.add(device);
            } else {
                // 1 goes to the light list; 2, 6, 150 and 101 go to the socket list
                if (device.getpType() == 1)
                    unselectedLights.add(device);
                else if (device.getpType() == 2) {
                    unselectedSockets.add(device);
                }else if (device.getpType() == 6) {
                    unselectedSockets.add(device);
                }else if (device.getpType() == 150) {
                    unselectedSockets.add(device);
                } else if (device.getpType() == 101) {
                    unselectedSockets.add(device);
                }

            }
        }
        // The edit button shows only while at least one shortcut exists.
        if (selectedShortCut.size() < 1) {
            mTitleBarRightView.setVisibility(View.GONE);
        } else {
            mTitleBarRightView.setVisibility(View.VISIBLE);
        }
        updateDataSet();
    }


    /**
     * 刷新视图数据
     */
    private void updateDataSet() {
        // Pushes the current edit flag along with the data so the selected rows follow the mode.
        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        // Adapter 0 takes the lights and adapter 1 the sockets, matching the order set up in
        // initData.
        listAdapter.get(0).setData(unselectedLights);
        listAdapter.get(1).setData(unselectedSockets);
        setListStatus();


    }

    /**
     * 设置listview背景
     */
    private void setListViewBg() {
        for (ListView listview : listViews) {
            // Lists with more than one row get the rounded background, and a list with zero or one
            // row gets the line background, as with a single unselected light.
            if (listview.getAdapter().getCount() > 1) {
                listview.setBackgroundResource(R.drawable.round_white_background_15);
            } else {
                listview.setBackgroundResource(R.drawable.setting_line_bg);
            }
        }
    }


    /**
     * Called by the selected adapter when a row is removed; only Device rows are handled and other
     * objects are ignored.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {

        @Override
        public void onDeleted(Object shortcut) {
            if (shortcut instanceof Device) {
                Device device = (Device) shortcut;
                // The shortcut is identified by the device IP under the device type.
                Shortcut shortcut1 = new Shortcut(Shortcut.TYPE_DEVICE, device.getIp());
                deleteShorcut(shortcut1);
            }


        }
    };
    /**
     * Called by an unselected adapter when a row is chosen, and the device is sent as a
     * device-type shortcut keyed by its IP.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

        @Override
        public void addShortcout(Object shortcut) {
            if (shortcut instanceof Device) {
                Device device = (Device) shortcut;
                Shortcut shortcut1 = new Shortcut(Shortcut.TYPE_DEVICE, device.getIp());
                addShorcut(shortcut1);
            }
        }
    };

    private void addShorcut(Shortcut shortcut) {
        // The dialog is shown before the request and stays up until the reply arrives in the
        // callback.
        dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.wait_text), getString(R.string.loading));
        dialog.show();
        CmdManage.getInstance().addShortcut(shortcut, new LeedarsonPacketListener() {

            @Override
            public void onReceive(ReceiveInfo receiveInfo) {
                dialog.dismiss();
                // Reloads whatever the outcome so the lists reflect the shortcut manager's current
                // state.
                getDeviceInfo();
                // Code 0 means success. The failure tip builds its text with getString, which is
                // guarded by isAdded so it runs only while the fragment is attached, and it
                // appends the reply's code text.
                if (receiveInfo.code == 0)
                    XlinkUtils.shortTips(R.string.succeed);
                else if (isAdded())
                    XlinkUtils.shortTips(getString(R.string.add_shortcut) + getString(R.string.failed2) + receiveInfo.codeStr);


            }
        });

    }

    private void deleteShorcut(Shortcut shortcut) {

        // Same flow as addShorcut: progress dialog, then request, then in the reply dismiss,
        // reload and show a tip.
        dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.wait_text), getString(R.string.loading));
        dialog.show();
        CmdManage.getInstance().deleteShortcut(shortcut, new LeedarsonPacketListener() {

            @Override
            public void onReceive(ReceiveInfo receiveInfo) {
                dialog.dismiss();
                getDeviceInfo();
                // Success is code 0, and the failure message joins the delete, shortcut and
                // failure texts with the reply's codeStr, only while the fragment is attached.
                if (receiveInfo.code == 0)
                    XlinkUtils.shortTips(R.string.succeed);
                else if (isAdded())
                    XlinkUtils.shortTips(getString(R.string.delete) + getString(R.string.my_homepage_shortcut) + getString(R.string.failed2) + receiveInfo.codeStr);

            }
        });

    }

}
