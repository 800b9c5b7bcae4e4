/*
 * Builds a screen for managing room shortcuts, with one list of rooms already chosen as shortcuts
 * and one list of the remaining rooms, and sends add or remove requests. findView does all the
 * setup, creating both adapters before calling deviceUpdateView, which this class overrides to
 * reload rooms through getRoomInfo. That order matters because the reload writes into the
 * adapters. getRoomInfo splits the room manager's rooms against the room shortcuts, and
 * updateDataSet redraws both lists and the empty state. Each add or delete shows a progress dialog
 * whose reply reloads the rooms and then shows a tip.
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
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.ArrayList;

/**
 * 一级快捷方式 房间列表界面
 */
public class RoomShortcutFragment extends BaseFragment implements View.OnClickListener {

    private ListView mSelectedListView;
    private ListView mUnselectedListView;
    private ManageSelectedShortcutAdapter mSelectedAdapter;
    private ManageAddShortcutAdapter mAddSelectedAdapter;
    private TextView mTitleBarRightView;
    private boolean isEditAble = false;
    /**
     * Holds all rooms at first; after getRoomInfo it holds only the rooms that are not shortcuts,
     * and it backs the unselected adapter.
     */
    private ArrayList<Room> listRoom = new ArrayList<>();
    /**
     * Rooms present among the room shortcuts, which back the selected adapter.
     */
    private ArrayList<Room> selectedShortCut = new ArrayList<>();
    private View emptyView;
    private View contentView;
    private TextView manage_shortcut_empty_text;
    private ImageView manage_shortcut_empty_img;
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.manage_shortcut_layout, null);
    }

    @Override
    protected void findView(View view) {
        mTitleBarRightView = (TextView) view.findViewById(R.id.title_bar_right);
        mTitleBarRightView.setOnClickListener(this);

        view.findViewById(R.id.title_back).setOnClickListener(this);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(R.string.add_room);
        mSelectedListView = (ListView) view.findViewById(R.id.manage_shortcut_select_listview);
        mUnselectedListView = (ListView) view.findViewById(R.id.manage_shortcut_unselect_listview1);
        emptyView = view.findViewById(R.id.manage_shortcut_empty);
        contentView = view.findViewById(R.id.manage_shortcut_scrollview);
        manage_shortcut_empty_img = (ImageView) view.findViewById(R.id.manage_shortcut_empty_img);
        manage_shortcut_empty_text = (TextView) view.findViewById(R.id.manage_shortcut_empty_text);


        // Adapters are created here because initData does nothing in this class and
        // deviceUpdateView below already needs them.
        mSelectedAdapter = new ManageSelectedShortcutAdapter(getActivity(), selectedShortCut, isEditAble);
        mSelectedAdapter.setDeleteShortcutListener(deleteShortcutListener);
        mSelectedListView.setAdapter(mSelectedAdapter);

        // Backed by listRoom, which after each reload holds only the unselected rooms.
        mAddSelectedAdapter = new ManageAddShortcutAdapter(getActivity(), listRoom);
        mAddSelectedAdapter.setAddShortcutListener(addListener);

        mUnselectedListView.setAdapter(mAddSelectedAdapter);

        // Must stay after the adapter setup, because the override calls getRoomInfo, which ends in
        // updateDataSet using both adapters.
        deviceUpdateView();
    }

    @Override
    protected void initData() {

    }

    /**
     * 刷新视图数据
     */
    private void updateDataSet() {
        // Passes the edit flag so the selected rows follow the current mode.
        mSelectedAdapter.setData(selectedShortCut, isEditAble);
        mAddSelectedAdapter.setData(listRoom);
        // Heights are recomputed after the data is set, so each list fits its rows.
        XlinkUtils.setListViewHeightBasedOnChildren(mSelectedListView);
        XlinkUtils.setListViewHeightBasedOnChildren(mUnselectedListView);
        // The placeholder shows only when there are no rooms at all, selected or not.
        if (selectedShortCut.size() < 1 && listRoom.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            manage_shortcut_empty_img.setImageResource(R.drawable.room_no_shortcut);
            manage_shortcut_empty_text.setText(R.string.no_room_info);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);


        }

    }

    @Override
    public void deviceUpdateView() {
        // Keeps the base behavior and then reloads the rooms.
        super.deviceUpdateView();
        getRoomInfo();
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
                    // Reached only with no shortcuts: the button is hidden and the edit mode is
                    // left unchanged.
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

    private void getRoomInfo() {
        // Only room-type shortcuts are fetched, and a room is selected when this list's contains
        // reports a match for it.
        ArrayList<Shortcut> shortcuts = ShortcutManage.getInstance().getShortcuts(Shortcut.TYPE_ROOM, null);
        listRoom.clear();
        selectedShortCut.clear();
        listRoom.addAll(RoomManage.getInstance().getRooms());
        for (int i = 0; i < listRoom.size(); i++) {
            if (shortcuts.contains(listRoom.get(i))) {
                selectedShortCut.add(listRoom.get(i));
            }
        }
        // Removes the selected rooms so listRoom keeps only the rest; for example, rooms A, B and
        // C with B a shortcut leave selected as [B] and listRoom as [A, C].
        listRoom.removeAll(selectedShortCut); // 移除两边相交部分
        // The edit button shows only while at least one room is a shortcut.
        if (selectedShortCut.size() < 1) {
            mTitleBarRightView.setVisibility(View.GONE);
        } else {
            mTitleBarRightView.setVisibility(View.VISIBLE);
        }
        updateDataSet();
    }

    /**
     * Called by the selected adapter on removal; only Room rows are handled, keyed by their room
     * id.
     */
    private ManageSelectedShortcutAdapter.DeleteShortcutListener deleteShortcutListener = new ManageSelectedShortcutAdapter.DeleteShortcutListener() {

        @Override
        public void onDeleted(Object shortcut) {
            if (shortcut instanceof Room) {
                Room room = (Room) shortcut;
                Shortcut shortcut1 = new Shortcut(Shortcut.TYPE_ROOM, room.getRoomId());
                deleteShorcut(shortcut1);
            }

        }
    };
    /**
     * Called by the unselected adapter when a room is chosen, and the room is sent as a room-type
     * shortcut keyed by its room id.
     */
    private ManageAddShortcutAdapter.AddShortcutListener addListener = new ManageAddShortcutAdapter.AddShortcutListener() {

        @Override
        public void addShortcout(Object shortcut) {
            if (shortcut instanceof Room) {
                Room room = (Room) shortcut;
                Shortcut shortcut1 = new Shortcut(Shortcut.TYPE_ROOM, room.getRoomId());
                addShorcut(shortcut1);
            }
        }
    };

    private void addShorcut(Shortcut shortcut) {
        // The progress dialog stays up until the reply callback dismisses it.
        dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.wait_text), getString(R.string.loading));
        dialog.show();
        CmdManage.getInstance().addShortcut(shortcut, new LeedarsonPacketListener() {

            @Override
            public void onReceive(ReceiveInfo receiveInfo) {
                dialog.dismiss();
                // Reloads regardless of the result so both lists match the shortcut manager's
                // current state.
                getRoomInfo();
                // Code 0 means success, and the failure text uses getString, so it runs only while
                // isAdded reports the fragment attached.
                if (receiveInfo.code == 0)
                    XlinkUtils.shortTips(R.string.succeed);
                else if (isAdded())
                    XlinkUtils.shortTips(getString(R.string.add_shortcut) + getString(R.string.failed2) + receiveInfo.codeStr);


            }
        });
    }

    private void deleteShorcut(Shortcut shortcut) {
        // Same flow as addShorcut: dialog, then request, then in the reply dismiss, reload and
        // show a tip.
        dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.wait_text), getString(R.string.loading));
        dialog.show();
        CmdManage.getInstance().deleteShortcut(shortcut, new LeedarsonPacketListener() {

            @Override
            public void onReceive(ReceiveInfo receiveInfo) {
                dialog.dismiss();
                getRoomInfo();
                if (receiveInfo.code == 0)
                    XlinkUtils.shortTips(R.string.succeed);
                else if (isAdded())
                    XlinkUtils.shortTips(getString(R.string.delete) + getString(R.string.my_homepage_shortcut) + getString(R.string.failed2) + receiveInfo.codeStr);

            }
        });
    }
}
