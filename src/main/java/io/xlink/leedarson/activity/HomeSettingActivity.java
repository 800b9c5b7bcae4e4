/*
 * Screen for arranging the home page. It lets the user pick up to five scene devices and order
 * them, and reorder or delete shortcuts, in one drag-sort list. A header shows the home cover and
 * a footer holds the Done button. getShutcutList loads the scene devices and shortcuts and hands
 * both to SectionAdapter. The adapter places a divider row between the two groups, and
 * SectionController stops any drag from crossing that divider. Drops reorder the adapter rows
 * along with the matching working lists, sceneDevice or tempShortcuts. Done writes both orders to
 * SharedPreferences and pushes the shortcut order into ShortcutManage.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.Shortcut;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.IconManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.manage.SceneManage;
import io.xlink.leedarson.manage.ShortcutManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.draglistview.DragSortController;
import io.xlink.leedarson.view.draglistview.DragSortListView;

import java.util.ArrayList;

public class HomeSettingActivity extends BaseActivity {
    /**
     * Preference key for the saved shortcut order, written by saveSortShortcut.
     */
    public static final String SHORTCUT_SF = "SHORTCUT";
    /**
     * Preference key for the ids of the selected scene devices, in display order, as read by
     * setSceneSort and written by saveSceneSort.
     */
    public static final String SCENE_SF = "SCENE_SF";
    /**
     * Preference flag set to true after Done, marking that home page data changed.
     */
    public static final String DATA_CHANGE_SF = "DATA_CHANGE_SF";
    /**
     * Request code for the cover picker; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE = 0;
    private DragSortListView dslv;
    private SectionAdapter adapter;
    private SectionController sectionController;
    private TextView mTitleBarRightView;
    /**
     * Caller tag from the intent; "home" sends Back to the home tab of MainActivity, anything else
     * to the settings tab.
     */
    private String from;
    private View headerView;
    private View footView;
    private ImageView coverImageView;
    private Home home;
    private ArrayList<Home> homelist;
    private int position;
    /**
     * Index of the cover slot; it is appended to "HOME_COVER" to form the preference key that
     * holds the chosen cover.
     */
    private int menuPosition = 0;
    private ArrayList<Shortcut> shortcuts;
    /**
     * Working copy of the shortcuts that drag reorders. It reaches ShortcutManage and preferences
     * only when Done is pressed.
     */
    private ArrayList<Shortcut> tempShortcuts = new ArrayList<>();
    /**
     * Same order as shortcuts, but each entry is replaced by the Room, Device or MasterScene it
     * equals, so rows can show a name.
     */
    private ArrayList<Object> shortcutObj = new ArrayList<Object>();
    /**
     * Devices of type 3 that appear in the upper section. Each device's addIsSelect flag marks
     * whether it is picked for the home page.
     */
    private ArrayList<Device> sceneDevice = new ArrayList<>();
    /**
     * Number of sceneDevice entries with addIsSelect set, held at five or below by the click
     * handlers.
     */
    private int selectedSceneCount;
    private boolean isEditAble;
    private Dialog dialog;
    /**
     * Set when the list has a header, so the list positions of the drag controller are one ahead
     * of adapter positions.
     */
    private boolean isHadHeaderView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);
        from = getIntent().getStringExtra("from");
        findViewById(R.id.title_back).setOnClickListener(this);
        mTitleBarRightView = ((TextView) findViewById(R.id.title_bar_right));
        mTitleBarRightView.setOnClickListener(this);

        dslv = ((DragSortListView) findViewById(android.R.id.list));


        // 添加header

        headerView = LayoutInflater.from(this).inflate(R.layout.headerview_dragview, null);
        // The header occupies list position 0, which is why SectionController shifts positions by
        // one while isHadHeaderView is true.
        dslv.addHeaderView(headerView);
        MyApp.getApp().getSelectHome();
        coverImageView = (ImageView) headerView.findViewById(R.id.image_cover);
        coverImageView.setOnClickListener(this);
        footView = LayoutInflater.from(this).inflate(R.layout.delete_btn_layout, null);
        footView.findViewById(R.id.foot_done_btn).setOnClickListener(this);
        dslv.addFooterView(footView);
        // The adapter starts from empty lists; getShutcutList below fills it through setData.
        adapter = new SectionAdapter(this, shortcutObj, sceneDevice.size());

        dslv.setDropListener(adapter);
        // The controller reads the divider position from the adapter here, and it must be
        // refreshed with updateDivPos after each setData.
        sectionController = new SectionController(dslv, adapter);
        dslv.setFloatViewManager(sectionController);
        dslv.setOnTouchListener(sectionController);
        dslv.setDragListener(new DragSortListView.DragListener() {

            @Override
            public void drag(int from, int to) {
                System.out.println("---<<<---drag-");
            }
        });
        dslv.setAdapter(adapter);

        // The id is the adapter position (getItemId returns it), and scene rows fill positions 0
        // to sceneDevice.size()-1, so the id indexes sceneDevice directly. Shortcut rows, the
        // divider and empty rows fail the range check.
        dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id >= 0 && id < sceneDevice.size()) {
                    boolean isSelected = !sceneDevice.get((int) id).addIsSelect;
                    // Only selecting is blocked at the limit. Deselecting always goes through, so
                    // with five picked the user can still clear one.
                    if (selectedSceneCount >= 5 && isSelected) {
                        XlinkUtils.shortTips(getString(R.string.my_homepage_limits));
                    } else {
                        if (isSelected) {
                            selectedSceneCount++;
                        } else {
                            selectedSceneCount--;
                        }
                        sceneDevice.get((int) id).addIsSelect = isSelected;
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        });
        //初始化快捷列表
        getShutcutList();
        // On a gateway where the user is not admin, the Edit button is hidden, so shortcuts cannot
        // be deleted; getView also hides the drag handles.
        if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
            mTitleBarRightView.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        int isDelet = SharedPreferencesUtil.queryIntValue("HOME_COVER");
        // The cover slot comes from the launching intent on every resume, then the cover image is
        // looked up by that slot's stored index.
        menuPosition = getIntent().getIntExtra("menuPosition", 0);
        coverImageView.setImageResource(IconManage.getInstance().getCommonCovers().get(SharedPreferencesUtil.queryIntValue("HOME_COVER" + menuPosition)).getImageId());
    }

    private void getShutcutList() {

        // Rebuilds both sections from the managers. When it is called after a delete, any shortcut
        // order or scene selection not yet saved with Done is replaced by the stored state.
        sceneDevice.clear();
        sceneDevice.addAll(DeviceManage.getInstance().getPtyoeDevice(3, null));
        if (sceneDevice.size() != 0) {
            setSceneSort();
        }
        // Shortcuts keep the order held by ShortcutManage, and tempShortcuts is reset to that
        // order.
        shortcuts = ShortcutManage.getInstance().getShortcuts();
        tempShortcuts.clear();
        tempShortcuts.addAll(shortcuts);
        shortcutObj.clear();
        shortcutObj.addAll(shortcuts);
        // With no shortcuts, setData puts an EmptyObject placeholder row in the lower section.
        if (shortcuts.size() == 0) {
            dslv.removeHeaderView(footView);
            adapter.setData(shortcutObj, sceneDevice);
            sectionController.updateDivPos();
        } else {
            // Each shortcut slot is swapped for the room, device or scene it equals. The three
            // passes run in turn, so if a shortcut equalled objects of several kinds, the last
            // pass (scenes) would win.
            ArrayList<Room> listRooms = RoomManage.getInstance().getRooms();
            if (listRooms.size() > 0) {
                for (int i = 0; i < shortcuts.size(); i++) {
                    for (Room room : listRooms) {
                        if (shortcuts.get(i).equals(room)) {
                            shortcutObj.set(i, room);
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
                        }
                    }
                }

            }
            // setData rebuilds the adapter rows as scenes first and shortcuts second, and it moves
            // the divider.
            adapter.setData(shortcutObj, sceneDevice);
            // Keeps the controller's cached divider position in step with the adapter; otherwise
            // drag limits would use the old position.
            sectionController.updateDivPos();

        }

    }

    @Override
    public void initWidget() {


    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Back restarts MainActivity in a cleared task and passes which tab to show.
                finish();//返回方法
                Intent intent0 = new Intent(this, MainActivity.class);
                if ("home".equals(from)) {
                    intent0.putExtra("data", R.id.home_ll);
                } else {
                    intent0.putExtra("data", R.id.setting_ll);
                }
                intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent0);
                break;
            case R.id.title_bar_right:
                // Toggles edit mode. The redraw shows delete icons on shortcut rows while editing,
                // and the button then reads Cancel.
                isEditAble = isEditAble ? false : true;
                if (isEditAble) {
                    mTitleBarRightView.setText(R.string.my_homepage_cancel);
                } else {
                    mTitleBarRightView.setText(R.string.my_homepage_edit);
                }
                adapter.notifyDataSetChanged();

                break;
            case R.id.foot_done_btn:
                // Saves the arrangement before closing; Back closes without saving.
                footFinishBtn();
                finish();
                break;
            case R.id.image_cover:
                Intent intent = new Intent(this, SelectCoverActivity.class);
                intent.putExtra(Constant.EXTRA_DATA, 1).putExtra("menuPosition", menuPosition);
                // The picker gets the current slot and may return a different one in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 means a cover was chosen. The returned slot replaces menuPosition, and the
        // image is read from that slot's preference.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            menuPosition = data.getIntExtra("menuPosition", menuPosition);
            coverImageView.setImageResource(IconManage.getInstance().getHomeCover("" + SharedPreferencesUtil.queryIntValue("HOME_COVER" + menuPosition)));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void footFinishBtn() {
        // Clears the shortcuts held by ShortcutManage before storing the reordered tempShortcuts
        // in their place.
        ShortcutManage.getInstance().clearData();
        ShortcutManage.getInstance().setShortcuts(tempShortcuts);
        saveSceneSort();
        saveSortShortcut();
        // Done always sets this flag, even if nothing was moved.
        SharedPreferencesUtil.keepShared(DATA_CHANGE_SF, true);
        ShortcutManage.getInstance().notifyShortcutUpdate();
    }

    /**
     * Supplies rows for the two sections with one divider row between them. Adapter position
     * mDivPos is the divider, lower positions are scene rows, and higher positions map to mData
     * index position-1.
     */
    private class SectionAdapter extends BaseAdapter implements DragSortListView.DropListener, View.OnClickListener {
        private LayoutInflater mInflater;
        private ArrayList<Object> mData = new ArrayList<>();
        /**
         * Adapter position of the divider, equal to the number of rows above it (at least 1,
         * because an empty scene list becomes a placeholder row).
         */
        private int mDivPos;

        public SectionAdapter(Context context, ArrayList<Object> shortcut, int selectCount) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData.addAll(shortcut);
            mDivPos = selectCount;

        }

        private static final int SECTION_DIV = 0;
        private static final int SECTION_ONE = 1;
        private static final int SECTION_TWO = 2;

        private void setData(ArrayList<?> shortcut, ArrayList<?> scene) {
            mData.clear();
            // Example: two scene devices and three shortcuts give mData of size 5 and mDivPos 2.
            // Positions 0 and 1 are scenes, 2 is the divider, and 3 to 5 map to data 2 to 4.
            if (scene.size() == 0) {
                mData.add(new EmptyObject());
                mDivPos = 1;
            } else {
                mData.addAll(scene);
                mDivPos = scene.size();
            }
            if (shortcut.size() == 0) {
                mData.add(new EmptyObject());
            } else {
                mData.addAll(shortcut);
            }
            notifyDataSetChanged();
        }

        @Override
        public void drop(int from, int to) {
            // from and to are adapter positions in the same section, because SectionController
            // keeps the floating row on its own side of the divider.
            if (from != to) {


                Object item = mData.remove(dataPosition(from));
                mData.add(dataPosition(to), item);

                // Shortcut index is the data index minus the scene rows. Example: mDivPos 2 and
                // from 4 give data index 3, which is tempShortcuts index 1.
                if (dataPosition(from) >= mDivPos) {    //快捷窗口
                    Shortcut sc = tempShortcuts.remove(dataPosition(from) - mDivPos);
                    tempShortcuts.add(dataPosition(to) - mDivPos, sc);
                } else if (dataPosition(from) < mDivPos) {  //场景窗口

                    // Scene rows sit at adapter positions equal to sceneDevice indices, so the
                    // same move is applied to sceneDevice to keep it in line with the rows.
                    sceneDevice.add(dataPosition(to),sceneDevice.remove(dataPosition(from)));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // One extra row for the divider, which has no entry in mData.
            return mData.size() + 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling the divider row keeps it from being clicked.
            return position != mDivPos;
        }

        public int getDivPosition() {
            return mDivPos;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // The divider has no data object, so a fixed placeholder string is returned for it.
            return (position == mDivPos) ? "Something" : mData.get(dataPosition(position));
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, which the activity's item click handler relies on to
            // index sceneDevice.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Three view types: divider, scene row and shortcut row. Only the divider uses a
            // different layout, but the types keep reused views from crossing over.
            return (position == mDivPos) ? SECTION_DIV : (position < mDivPos) ? SECTION_ONE
                    : SECTION_TWO;
        }

        private int dataPosition(int position) {
            // Skips the divider slot: positions after it map one lower into mData.
            return (position > mDivPos) ? position - 1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View v;
            int type = getItemViewType(position);
            if (convertView != null) {
                Log.d("mobeta", "using convertView");
                v = convertView;
            } else {
                switch (type) {
                    case SECTION_DIV:
                        Log.d("mobeta", "inflating section divider");
                        v = mInflater.inflate(R.layout.section_div, parent, false);
                        // A freshly inflated divider is hidden when it would be the last row, with
                        // nothing below it.
                        if (position == mData.size()) {
                            v.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        Log.d("mobeta", "inflating normal item");
                        v = mInflater.inflate(R.layout.list_item_bg_handle, parent, false);
                }
            }

            if (type != SECTION_DIV) {

                final Object o = mData.get(dataPosition(position));
                Log.e("---==", "getView: " + (o instanceof Device) + (o instanceof Device));
                ImageView editView = (ImageView) XlinkUtils.getAdapterView(v, R.id.home_setting_edit);

                // On scene rows the edit icon acts as a select checkbox, with the same five-item
                // limit as the row click. In edit mode, shortcut rows below replace this listener
                // with the adapter's delete handler.
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (o instanceof Device) {
                            boolean isSelected = !((Device) o).addIsSelect;
                            if (selectedSceneCount >= 5 && isSelected) {
                                XlinkUtils.shortTips(getString(R.string.my_homepage_limits));
                            } else {
                                if (isSelected) {
                                    selectedSceneCount++;
                                } else {
                                    selectedSceneCount--;
                                }
                                ((Device) o).addIsSelect = isSelected;
                                adapter.notifyDataSetChanged();
                            }

                        }

                    }
                });
                // The tag is cleared so that a recycled view from a shortcut row cannot carry a
                // deletable object.
                if (type == SECTION_ONE) {
                    editView.setTag(null);
                    editView.setVisibility(View.VISIBLE);
                    if (o instanceof Device) {
                        if (((Device) o).addIsSelect) {
                            editView.setImageResource(R.drawable.chosen_select);
                        } else {
                            editView.setImageResource(R.drawable.chosen);
                        }

                    } else {
                        // Placeholder rows show only the empty message and return early, skipping
                        // the name and the drag handle.
                        if (o instanceof EmptyObject) {
                            v.findViewById(R.id.content_view_layout).setVisibility(View.GONE);
                            TextView emptyText = (TextView) XlinkUtils.getAdapterView(v, R.id.text_emptyView);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.my_homepage_no_scene);
                            return v;
                        } else {
                            v.findViewById(R.id.content_view_layout).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.text_emptyView).setVisibility(View.GONE);
                        }

                    }
                } else if (type == SECTION_TWO) {
                    if (o instanceof EmptyObject) {
                        v.findViewById(R.id.content_view_layout).setVisibility(View.GONE);
                        TextView emptyText = (TextView) XlinkUtils.getAdapterView(v, R.id.text_emptyView);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.my_homepage_no_shortcut);
                        return v;
                    } else {
                        v.findViewById(R.id.content_view_layout).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.text_emptyView).setVisibility(View.GONE);
                    }
                    // The icon's tag holds the row object, which onClick turns into the Shortcut
                    // to delete.
                    if (isEditAble) {
                        editView.setImageResource(R.drawable.item_delete);
                        editView.setVisibility(View.VISIBLE);
                        editView.setTag(o);
                        editView.setOnClickListener(this);
                    } else {
                        editView.setVisibility(View.GONE);
                    }
                }
                ImageView home_setting_drag = (ImageView) XlinkUtils.getAdapterView(v, R.id.home_setting_drag);
                // Drag handles are hidden for non-admin gateway users, so startDragPosition gets
                // no hit on them.
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                        && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                    home_setting_drag.setVisibility(View.GONE);
                }

                TextView name = (TextView) XlinkUtils.getAdapterView(v, R.id.home_setting_name);

                if (o instanceof Device) {
                    name.setText(((Device) o).getName());
                } else if (o instanceof MasterScene) {
                    name.setText(((MasterScene) o).getName());
                } else if (o instanceof Room) {
                    name.setText(((Room) o).getName());
                } else {
                    // A shortcut that matched no room, device or scene keeps its plain Shortcut
                    // object and shows the unused label.
                    name.setText(R.string.my_homepage_unuse);
                }

            }

            return v;
        }

        @Override
        public void onClick(View v) {

            Log.e(TAG, "onClick: ");
            Object tag = v.getTag();
            // Each object is turned back into a Shortcut with type 1 for a device by ip, 2 for a
            // room by id, or 3 for a scene by id, the same codes saveSortShortcut writes.
            if (tag != null) {
                if (tag instanceof Device) {
                    Log.e(TAG, "Device: ");
                    Shortcut shortScene = new Shortcut((byte) 1, ((Device) tag).getIp());
                    deleteShortcut(shortScene);
                } else if (tag instanceof MasterScene) {
                    Log.e(TAG, "MasterScene: ");
                    Shortcut shortScene = new Shortcut((byte) 3, ((MasterScene) tag).getSceneId());
                    deleteShortcut(shortScene);
                } else if (tag instanceof Room) {
                    Log.e(TAG, "Room: ");
                    Shortcut shortScene = new Shortcut((byte) 2, ((Room) tag).getRoomId());
                    deleteShortcut(shortScene);
                } else if (tag instanceof Shortcut) {
                    Log.e(TAG, "Shortcut: ");
                    Shortcut shortScene = (Shortcut) tag;
                    deleteShortcut(shortScene);
                }


            } else {
                return;
            }
        }

        private class EmptyObject {
        }
    }

    /**
     * Starts drags only from the row handle and with item removal turned off. It also keeps a
     * dragged row on its own side of the section divider.
     */
    private class SectionController extends DragSortController {

        private SectionAdapter mAdapter;
        private int mDivPos;
        private int mPos;
        private int origHeight = -1;
        DragSortListView mDslv;

        public SectionController(DragSortListView dslv, SectionAdapter adapter) {
            // Drags start from the view with id home_setting_drag inside each row.
            super(dslv, R.id.home_setting_drag, 0, 0);
            setRemoveEnabled(false);
            mDslv = dslv;
            mAdapter = adapter;
            mDivPos = adapter.getDivPosition();
        }

        public void updateDivPos() {
            mDivPos = adapter.getDivPosition();
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            // The hit position counts the header, so the divider lies one further down. For
            // example, with mDivPos 2 the divider is list position 3, and a touch there starts no
            // drag.
            int tempDiv = isHadHeaderView ? mDivPos + 1 : mDivPos;
            if (res == tempDiv) {
                res = -1;
            } else {
                int width = mDslv.getWidth();
                int x = (int) ev.getX();

                // A touch at or beyond the list's right edge starts no drag.
                if (x >= width) {
                    res = -1;
                }
            }

            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // Stores the dragged position, which onDragFloatView compares with the divider to
            // choose the side to clamp.
            mPos = position;
            View v = mAdapter.getView(position, null, mDslv);
            return v;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int first = mDslv.getFirstVisiblePosition();
            // Removing the header offset turns the first visible list position into an adapter
            // position, so mDivPos - first is the divider's child index on screen.
            if (isHadHeaderView) {
                first--;
            }
            int lvDivHeight = mDslv.getDividerHeight();

            if (origHeight == -1) {
                origHeight = floatView.getHeight();
            }

            // getChildAt returns null when the divider is off screen, and no clamp is applied
            // then.
            View div = mDslv.getChildAt(mDivPos - first);

            if (div != null) {
                // Rows below the divider are clamped under it, rows above it are clamped over it.
                if (mPos > mDivPos) {
                    // don't allow floating View to go above
                    // section divider
                    final int limit = div.getBottom() + lvDivHeight;
                    if (floatPoint.y < limit) {
                        floatPoint.y = limit;
                    }
                } else {
                    // don't allow floating View to go below
                    // section divider
                    final int limit = div.getTop() - lvDivHeight - floatView.getHeight();
                    // Example: divider top 500, list divider height 2 and float height 80 give a
                    // limit of 418, so the floating row's top stays at or above 418.
                    if (floatPoint.y > limit) {
                        floatPoint.y = limit;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

    }

    private void saveSortShortcut() {
        StringBuffer sb = new StringBuffer();
        // Each entry is written as its type digit followed by the ip for type 1 or the id for
        // types 2 and 3, and then "-". Example: a device with ip 5 and then a room with id 7
        // produce "15--27-".
        for (int i = 0; i < tempShortcuts.size(); i++) {
            Shortcut sc = tempShortcuts.get(i);
            switch (sc.getType()) {
                case 1:

                    sb.append(sc.getType());
                    sb.append(sc.getIp());
                    sb.append("-");

                    break;
                case 2:
                    sb.append(sc.getType());
                    sb.append(sc.getId());
                    sb.append("-");
                    break;
                case 3:
                    sb.append(sc.getType());
                    sb.append(sc.getId());
                    sb.append("-");
                    break;
            }

            // This adds a second "-" between entries, on top of the one after each entry.
            if (i < tempShortcuts.size() - 1) {
                sb.append("-");
            }
        }
        SharedPreferencesUtil.keepShared(SHORTCUT_SF, sb.toString());
    }

    /**
     * 读取场景排序信息
     */
    private void setSceneSort() {
        // Puts selected devices first, in the order saved, and marks them selected; all other
        // devices follow, unselected, in their incoming order.
        String sfString = SharedPreferencesUtil.queryValue(SCENE_SF);
        selectedSceneCount = 0;
        if (TextUtils.isEmpty(sfString)) {
            for (int i = 0; i < sceneDevice.size(); i++) {
                sceneDevice.get(i).addIsSelect = false;
            }
        } else {
            // Each token is compared with a device ip as a string, and a device that matches is
            // moved into tempDevice.
            String[] tempStrings = sfString.split("-");
            ArrayList<Device> tempDevice = new ArrayList<>();
            for (int i = 0; i < tempStrings.length; i++) {
                for (Device device : sceneDevice) {
                    if (TextUtils.equals(device.getIp() + "", tempStrings[i])) {
                        selectedSceneCount++;
                        tempDevice.add(device);
                        device.addIsSelect = true;
                        // The break is needed because sceneDevice is changed inside its own
                        // for-each; going on with the loop would throw
                        // ConcurrentModificationException.
                        sceneDevice.remove(device);
                        break;
                    }
                }
            }
            // The count is reset to the number of devices actually matched, so ids saved for
            // devices that no longer exist are not counted.
            selectedSceneCount = tempDevice.size();
            for (int i = 0; i < sceneDevice.size(); i++) {
                sceneDevice.get(i).addIsSelect = false;
            }
            tempDevice.addAll(sceneDevice);
            sceneDevice.clear();
            sceneDevice.addAll(tempDevice);

        }
    }

    private void saveSceneSort() {
        StringBuffer sb = new StringBuffer();
        // Writes the ip of each selected device in list order. A "-" follows each one unless it is
        // the list's last device, so "10-12" for first and third of three selected, but "10-" if
        // only the first of two is selected.
        for (int i = 0; i < sceneDevice.size(); i++) {
            if (sceneDevice.get(i).addIsSelect) {
                sb.append(sceneDevice.get(i).getIp());
                if (i < sceneDevice.size() - 1) {
                    sb.append("-");
                }
            }
        }
        // With nothing selected, a lone "-" is stored instead of an empty string, so setSceneSort
        // takes the split branch, which finds no ids.
        if (TextUtils.isEmpty(sb)) {
            sb.append("-");
        }
        SharedPreferencesUtil.keepShared(SCENE_SF, sb.toString());
    }

    /**
     * 删除快捷方式
     */
    private void deleteShortcut(Shortcut shortScene) {

        // A progress dialog stays up until the reply arrives, and onReceive dismisses it.
        dialog = CustomDialog.createProgressDialog(this, getString(R.string.wait_text), getString(R.string.loading));
        dialog.show();
        CmdManage.getInstance().deleteShortcut(shortScene, new LeedarsonPacketListener() {
            @Override
            public void onReceive(ReceiveInfo info) {
                dialog.dismiss();
                if (info.code == 0) {
                    XlinkUtils.shortTips(R.string.succeed);
                    // On success the list is rebuilt from the managers, which now lack the deleted
                    // shortcut; on failure the error code is shown.
                    getShutcutList();
                } else {
                    XlinkUtils.shortTips(getString(R.string.failed, info.code));
                }
            }
        });
    }

}
