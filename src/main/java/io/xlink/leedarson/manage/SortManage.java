/*
 * Stores the chosen display order for rooms, for the devices in each room and for scenes, each as
 * one JSON string in a small SQLite key/value table. The constructor reads every stored row into
 * in-memory maps. The get methods then give a sort index to a room, device or scene, and the save
 * methods rebuild a map from a list's order and write it to the table. Flags record whether each
 * row already exists, so a save knows whether to update or insert on the primary key column.
 * SceneManage.removeScene calls removeScene here, which saves the scene order again from
 * SceneManage's current list.
 */
package io.xlink.leedarson.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.bean.ByteArray;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.MasterScene;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortManage {
    private static SortManage instance;

    /**
     * Creates the instance ahead of first use, which reads the stored order from the database.
     */
    public static void init(){
        if(instance == null)
            instance = new SortManage();
    }

    public static SortManage getInstance(){
        if(instance == null)
            instance = new SortManage();
        return instance;
    }

    /**
     * Values of the type column; each one names a row that holds a JSON array.
     */
    private final String TYPE_ROOMLIST = "room_list";
    private final String TYPE_SCENELIST = "scene_list";
    private final String TYPE_ROOM_DEVICE = "room_device";

    /**
     * For each room id, a map from device address to sort index.
     */
    private SparseArray<HashMap<ByteArray, Integer>> roomDeviceSort = new SparseArray<HashMap<ByteArray, Integer>>();
    private HashMap<Integer, Integer> roomSort = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> sceneSort = new HashMap<Integer, Integer>();
    /**
     * Each flag becomes true once its row is known to exist, either loaded at start or inserted by
     * a save.
     */
    private boolean isHaveRoomList = false;
    private boolean isHaveRoomDeviceList = false;
    private boolean isHaveSceneList = false;

    private static final String TABLE = "sort";
    private static final  String NAME = "type";
    private static final  String VALUE = "value";
    private int sceneCount;
    /**
     * Inner helper that opens sort.db at version 1, with one table keyed by the type column.
     */
    public class DbHelper extends SQLiteOpenHelper {
        private static final int VERSION = 1;
        private static final String name = "sort.db";
        private static final String TAG = "SQLiteHelper";
        public DbHelper(Context context) {
            this(context, name, VERSION);
        }
        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }
        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The type column is the primary key, so the table holds at most one row for each kind
            // of order.
            String sql = "CREATE TABLE " + TABLE + "(" + NAME + " varchar(100) primary key, " + VALUE + " TEXT)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Only logs a message; the schema is not changed on upgrade.
            Log.d(TAG, "properties's db onUpgrade!");

        }
    }
    /**
     * Field initializers run before the constructor body, so the helper already exists when
     * loadProperties runs.
     */
    private DbHelper dbHelper = new DbHelper(MyApp.getApp());
    private SortManage() {
        loadProperties();
    }

    private void loadProperties()
    {
        sceneCount = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every row; rows with any other type value are skipped.
        Cursor rs = db.query(TABLE, new String[]{NAME, VALUE}, null, null, null, null, null);
        while (rs.moveToNext()) {
            String id = rs.getString(rs.getColumnIndex(NAME));
            String value = rs.getString(rs.getColumnIndex(VALUE));
            if(id.equals(TYPE_ROOMLIST))
            {
                // Set before parsing, so even if the value is malformed, later saves update this
                // row instead of inserting it.
                isHaveRoomList = true;
                try {
                    JSONArray roomListArray = new JSONArray(value);
                    for (int i = 0; i < roomListArray.length(); i++) {
                        JSONObject roomListOb = roomListArray.getJSONObject(i);
                        // Each element maps a room id to its index; for example,
                        // [{"rid":5,"sort":0}] gives roomSort {5:0}.
                        roomSort.put(roomListOb.getInt("rid"), roomListOb.getInt("sort"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(id.equals(TYPE_ROOM_DEVICE))
            {
                try {
                    isHaveRoomDeviceList = true;
                    JSONArray roomListArray = new JSONArray(value);
                    for (int i = 0; i < roomListArray.length(); i++) {
                        JSONObject roomListOb = roomListArray.getJSONObject(i);
                        int rid = roomListOb.getInt("rid");
                        JSONArray deviceArray = roomListOb.getJSONArray("device");
                        HashMap<ByteArray, Integer> deviceMap = new HashMap<ByteArray, Integer>();
                        for (int j = 0; j < deviceArray.length(); j++) {
                            String ip = deviceArray.getJSONObject(j).getString("ip");
                            int sort = deviceArray.getJSONObject(j).getInt("sort");
                            // Addresses are stored as text and turned back into bytes with
                            // stringToByteArray to build the ByteArray keys.
                            deviceMap.put(new ByteArray(XlinkUtils.stringToByteArray(ip)), sort);
                        }
                        roomDeviceSort.put(rid,deviceMap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(id.equals(TYPE_SCENELIST))
            {
                isHaveSceneList = true;
                try {
                    JSONArray sceneListArray = new JSONArray(value);
                    for (int i = 0; i < sceneListArray.length(); i++) {
                        JSONObject sceneListOb = sceneListArray.getJSONObject(i);
                        int sort = sceneListOb.getInt("sort");
                        // Tracks the highest stored scene index, which addSceneSort builds on; for
                        // example, sorts 0, 3, 1 leave maxSceneSort at 3.
                        if(sort > maxSceneSort)
                        {
                            maxSceneSort = sort;
                        }
                        sceneSort.put(sceneListOb.getInt("sid"), sort);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        rs.close();
        db.close();
    }
    /**
     * Starts at 0; loadProperties raises it, saveSceneListSort sets it to the list size and
     * addSceneSort moves it forward.
     */
    int maxSceneSort;
    public void saveSceneListSort(ArrayList<MasterScene> masterScenes){
        JSONArray jsonArray = new JSONArray();
        // Indexes are rewritten from list position, so the order of the list passed in becomes the
        // stored order; scenes [12, 7] give {12:0, 7:1}.
        sceneSort.clear();
        for (int i = 0; i < masterScenes.size(); i++) {
            MasterScene scene = masterScenes.get(i);
            sceneSort.put(scene.getSceneId(),i);
            JSONObject jo = new JSONObject();
            try {
                jo.put("sid", scene.getSceneId());
                jo.put("sort", i);
                jsonArray.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set to the count, which is one above the last index; for example, 4 scenes get 0 to 3,
        // maxSceneSort becomes 4 and the next addSceneSort gives 5.
        maxSceneSort = masterScenes.size();
        // Inserts only the first time, because the primary key on the type column allows one row
        // per type.
        if(isHaveSceneList)
            update(TYPE_SCENELIST,jsonArray.toString());
        else {
            insert(TYPE_SCENELIST,jsonArray.toString());
            isHaveSceneList = true;
        }
    }

    public void saveRoomListSort(ArrayList<Room> rooms){
        JSONArray jsonArray = new JSONArray();
        roomSort.clear();
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            roomSort.put(room.getRoomId(),i);
            JSONObject jo = new JSONObject();
            try {
                jo.put("rid", room.getRoomId());
                jo.put("sort", i);
                jsonArray.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(isHaveRoomList)
            update(TYPE_ROOMLIST,jsonArray.toString());
        else {
            insert(TYPE_ROOMLIST,jsonArray.toString());
            isHaveRoomList = true;
        }
    }

    public Device getRoomDeviceSort(Room room,Device device)
    {
        // If the room has no stored order, the device is returned unchanged.
        HashMap<ByteArray,Integer> roomDevMap = roomDeviceSort.get(room.getRoomId());
        if(roomDevMap != null) {
            Integer sort = roomDevMap.get(device.getIp());
            if (sort == null) {
                // A device not yet in the map goes after the known ones, at the map size; with 3
                // stored devices it gets 3. It is not added to the map.
                device.setSort(roomDevMap.size());
            } else {
                device.setSort(sort);
            }
        }
        return device;
    }

    public Device getRoomDeviceSortById(int roomid,Device device)
    {
        // Same lookup as getRoomDeviceSort, but takes the room id directly.
        HashMap<ByteArray,Integer> roomDevMap = roomDeviceSort.get(roomid);
        if(roomDevMap != null) {
            Integer sort = roomDevMap.get(device.getIp());
            if (sort == null) {
                device.setSort(roomDevMap.size());
            } else {
                device.setSort(sort);
            }
        }
        return device;
    }

    public void saveRoomDeviceSort(Room room,ArrayList<Device> devices){
        // Uses each device's current sort value, so those fields must already hold the new order;
        // only this room's map is replaced.
        HashMap<ByteArray,Integer> roomDevMap = new HashMap<ByteArray, Integer>();
        for (Device device : devices)
        {
            roomDevMap.put(device.getIp(),device.getSort());
        }
        roomDeviceSort.put(room.getRoomId(),roomDevMap);
        JSONArray jsonArray = new JSONArray();
        // Serializes the maps of all rooms, not just this one, because the whole set is kept in a
        // single row.
        for (int i = 0; i < roomDeviceSort.size(); i++) {

            JSONObject jo = new JSONObject();
            try {
                jo.put("rid", roomDeviceSort.keyAt(i));
                JSONArray deviceArray = new JSONArray();
                HashMap<ByteArray,Integer> map_dev = roomDeviceSort.valueAt(i);
                for (Iterator<Map.Entry<ByteArray, Integer>> iter = map_dev.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<ByteArray, Integer> entry = iter.next();
                    JSONObject jsonObject = new JSONObject();
                    // The address is written as the string from getHexBinString2, which
                    // loadProperties reads back with stringToByteArray.
                    jsonObject.put("ip", XlinkUtils.getHexBinString2(entry.getKey().getBs()));
                    jsonObject.put("sort",entry.getValue());
                    deviceArray.put(jsonObject);
                }
                jo.put("device", deviceArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jo);
        }
        if(isHaveRoomDeviceList)
            update(TYPE_ROOM_DEVICE,jsonArray.toString());
        else {
            insert(TYPE_ROOM_DEVICE,jsonArray.toString());
            isHaveRoomDeviceList = true;
        }
    }

    public Room getRoomSort(Room room)
    {
        Integer s = roomSort.get(room.getRoomId());
        if(s == null) {
            // A new room gets the next free index and is recorded in memory, so the room after it
            // gets one more; with 2 stored rooms they get 2, then 3. Nothing is written to the
            // table until saveRoomListSort.
            room.setSort(roomSort.size());
            roomSort.put(room.getRoomId(), roomSort.size());
        }else{
            room.setSort(s);
        }
        return room;
    }

    public MasterScene getSceneSort(MasterScene masterScene)
    {
        Integer s = sceneSort.get(masterScene.getSceneId());
        if(s == null) {
            // Same scheme as getRoomSort: the size is read before put, so both calls get the same
            // value.
            masterScene.setSort(sceneSort.size());
            sceneSort.put(masterScene.getSceneId(), sceneSort.size());
        }else{
            masterScene.setSort(s);
        }
        return masterScene;
    }

    public MasterScene addSceneSort(MasterScene masterScene)
    {
        // Uses one more than the highest index so a new scene sorts last; this index stays in
        // memory until the next saveSceneListSort.
        masterScene.setSort(maxSceneSort + 1);
        sceneSort.put(masterScene.getSceneId(), masterScene.getSort());
        maxSceneSort = masterScene.getSort();
        return masterScene;
    }

    public void removeScene(MasterScene masterScene)
    {
        // Drops this id, then saves the remaining order from SceneManage's sorted list, numbering
        // the scenes from 0 in that order.
        sceneSort.remove(masterScene.getSceneId());
        saveSceneListSort(SceneManage.getInstance().getScenes());
    }

    /**
     * Exceptions are printed and ignored; each call opens and then closes the writable database.
     */
    private void insert(String id, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(NAME, id);
            values.put(VALUE, value);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert(TABLE, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the row whose type column equals the given name.
     */
    private void delete(String name) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE, NAME + "=?", new String[]{name});
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(String name, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Changes only the row whose type matches; if no such row exists, nothing is written.
            db.update(TABLE, values, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
