/*
 * Keeps the user's homes in memory (a list plus an id-keyed map), mirrors each home as Gson JSON
 * in a local SQLite table, and syncs the whole set with the server as one JSON document. The
 * singleton loads the table when it is constructed. parseHome merges a server document into memory
 * and the database, and pushHome sends the current state back. Edits take one of two paths.
 * addHome, setSelectHome, deleteHome and updateHome change local state directly. addHome2,
 * updateHomeName and deleteHome2 stage a cloned copy in the pre* fields, push that copy, and apply
 * the edit locally only once httpResponseHandler2 reports success.
 */
package io.xlink.leedarson.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Home;
import io.xlink.leedarson.bean.SubscribeDevice;
import io.xlink.leedarson.http.HttpAgent2;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理所有的home。
 */
public class HomeManage {

    /**
     * Table holding one row per home: NAME is its primary-key column holding the home id, and
     * VALUE holds the home serialized by Gson.
     */
    private static final String TABLE = "home";

    private static final String NAME = "id";

    private static final String VALUE = "value";
    /**
     * Id-to-home index kept alongside homeList; parseHome resolves the server's selecthome id
     * through it.
     */
    private HashMap<String, Home> mapHome = new HashMap<String, Home>();
    private DbHelper dbHelper = new DbHelper(MyApp.getApp());
    //保存用户列表
    private ArrayList<Home> homeList = new ArrayList<Home>();
    //选择的用户对象
    private Home selectHome;
    private static HomeManage instance;
    /**
     * Last versionCode read from the server; both push methods send this value plus one without
     * advancing it, so pushes made before the next parseHome repeat the same number.
     */
    private int versionCode;

    /**
     * Timer and task for the delayed error message in httpResponseHandler2.onFailure, kept so that
     * a new failure can cancel a pending one.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Staged data for the two-step flow, held until httpResponseHandler2 applies it or
     * clearPreData discards it.
     */
    private Home preAddHome;
    private Home preDeleteHome;
    private Home preSelectHome;
    private String preName;
    /**
     * A value of -1 means nothing is staged, so a success then applies no change and only clears
     * and refreshes.
     */
    private int flag = -1;//0表示addhome，1表示修改home的name，2表示删除home


    /**
     * Each setPre* method also records the kind of pending change, so the last one called before
     * pushHome2 decides what a successful reply applies; the stored value is the clone, not the
     * caller's object.
     */
    public void setPreDeleteHome(Home home) {
        flag = 2;
        preDeleteHome = null;
        this.preDeleteHome = home.clone();
    }

    public void setPreAddHome(Home home) {
        flag = 0;
        preAddHome = null;
        this.preAddHome = home.clone();
    }

    public void setPreName(String preName) {
        flag = 1;
        this.preName = null;
        this.preName = preName;
    }

    /**
     * Fills a fresh preHomeList with clones of every home in homeList, giving pushHome2 a copy to
     * edit before the server confirms.
     */
    public void setPreHomeList(ArrayList<Home> list) {
        preHomeList = null;
        preHomeList = new ArrayList<>();
        for (int i = 0; i < homeList.size(); i++) {
            Home home = homeList.get(i).clone();
            preHomeList.add(home);
        }
    }

    public ArrayList<Home> getHomeList() {
        return homeList;
    }

    /**
     * Created lazily without synchronization; the first call also reads the whole home table.
     */
    public static HomeManage getInstance() {
        if (instance == null)
            instance = new HomeManage();
        return instance;
    }

    private ArrayList<Home> preHomeList;

    /**
     * 获取选择home。
     *
     * @return 如果没有标记为选择的home，返回列表中的最后一个
     */
    public Home getSelectHome() {
        // The result is cached in selectHome, so the scan runs only while that field is null, for
        // example after clearAllData; an empty list returns null.
        if (selectHome == null && homeList.size() > 0) {
            for (int i = 0; i < homeList.size(); i++) {
                selectHome = homeList.get(i);
                if (selectHome.isSelect())
                    break;
            }
        }
        return selectHome;
    }

    /**
     * Empties memory first, then removes the home.db file itself.
     */
    public void deleteDatabase() {
        clearAllData();
        dbHelper.delete(MyApp.getApp());
    }

    /**
     * Merges the server's home document into memory and the database. A gateway is kept only if
     * its device id matches an entry in subDeviceList. Unmatched ones are removed from XlinkAgent
     * and left out of the home, and any such removal sets isChange so the trimmed list is pushed
     * back. A JSONException stops the loop, but homes handled before it stay stored.
     */
    public void parseHome(String data, List<SubscribeDevice> subDeviceList) {
        Log("解析用户数据：" + data);
        try {
            boolean isChange = false;
            JSONObject dataJson = new JSONObject(data);
            if(!dataJson.isNull("versionCode")) {
                versionCode = dataJson.getInt("versionCode");
            }
            // This local name shadows the homeList field, hence this.homeList below.
            JSONArray homeList = dataJson.getJSONArray("homelist");
            for (int i = 0; i < homeList.length(); i++) {
                JSONObject homeObj = homeList.getJSONObject(i);
                Home home = new Home(homeObj.getString("id"));
                home.setName(homeObj.getString("name"));
                JSONArray gwList = homeObj.getJSONArray("gw");
                for (int j = 0; j < gwList.length(); j++) {
                    JSONObject temp = gwList.getJSONObject(j);
                    XDevice xDevice = XlinkAgent.JsonToDevice(temp);
                    boolean gwExist = false;
                    // Linear search over the subscriptions for each gateway, so the cost grows
                    // with gateways times subscriptions.
                    for (int k = 0; k < subDeviceList.size(); k++) {
                        Log.e("LIDAXIN", "subDeviceList id = " + subDeviceList.get(k).getId());
                        if (xDevice != null && xDevice.getDeviceId() == subDeviceList.get(k).getId()) {
                            gwExist = true;
                            break;
                        }
                    }
                    if (!gwExist) {
                        isChange = true;
                        XlinkAgent.getInstance().removeDevice(xDevice);
                        Log.e("test", "removeDevice : " + xDevice);
                    } else {
                        XlinkAgent.getInstance().initDevice(xDevice);
                        if (xDevice != null) {
                            Gateway gateway = new Gateway(xDevice);
                            // isAdmin is set only when present and non-null; otherwise the Gateway
                            // keeps its default.
                            if (!temp.isNull("isAdmin")) {
                                gateway.setIsAdmin(temp.optBoolean("isAdmin"));
                            }
                            home.setGateways(gateway);
                            gateway.setAccessKey(xDevice.getAccessKey());
                            // Fallback: when the SDK object carries no positive access key, the
                            // key is read as a string from the nested device object and parsed to
                            // an int.
                            if (xDevice.getAccessKey() <= 0 && temp.getJSONObject("device").has("accessKey")) {
                                Log("=======" + temp.getJSONObject("device").getString("accessKey"));
                                gateway.setAccessKey(Integer.parseInt(temp.getJSONObject("device").getString("accessKey")));
                            }
                            GatewayManage.getInstance().addDevice(gateway);
                        }
                    }
                }
                // Selected gateway: looked up by the stored MAC in GatewayManage, else the home's
                // first gateway, else null when the home kept no gateways.
                String selectMac = homeObj.getString("selectgw");
                Gateway gateway = GatewayManage.getInstance().getDevice(selectMac);
                if (gateway == null && home.getGateways().size() > 0)
                    gateway = home.getGateways().get(0);
                home.setSelectGw(gateway);
                mapHome.put(home.getId(), home);
                // indexOf() uses Home.equals, so a home already loaded from the database keeps
                // its list position and is replaced there by the new object.
                int index = this.homeList.indexOf(home);
                if (index < 0)
                    this.homeList.add(home);
                else
                    this.homeList.set(index, home);
                // id is the primary key. For an id already stored, SQLiteDatabase.insert returns
                // -1 without throwing, so update then writes the new value into that row.
                insert(home.getId(),new Gson().toJson(home));
                update(home.getId(), new Gson().toJson(home));
            }
            // Selected home: the id in selecthome via mapHome, else the first listed home; with no
            // homes nothing is selected. Only this home's flag is set true here, and other homes
            // keep the flag they had.
            String selecthome = dataJson.getString("selecthome");
            Home home = mapHome.get(selecthome);
            if (home == null && this.homeList.size() > 0)
                home = this.homeList.get(0);
            if (home != null) {
                home.setSelect(true);
                this.selectHome = home;
            }
            if (isChange) {
                pushHome(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the current homes into the layout parseHome reads (versionCode, selecthome, and
     * homelist entries with id, name, gw and selectgw) and sends it through HttpAgent2.putData
     * under TABLE_USER. Empty strings stand for no selected home or gateway. A null handler falls
     * back to httpResponseHandler, which only logs.
     */
    public void pushHome(TextHttpResponseHandler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", versionCode + 1);
            if (selectHome == null)
                jsonObject.put("selecthome", "");
            else
                jsonObject.put("selecthome", selectHome.getId());
            JSONArray homeListjson = new JSONArray();
            for (int i = 0; i < homeList.size(); i++) {
                Home home = homeList.get(i);
                JSONObject homejson = new JSONObject();
                homejson.put("id", home.getId());
                homejson.put("name", home.getName());
                JSONArray gwListJson = new JSONArray();
                for (Gateway gateway : home.getGateways()) {
                    // Each gateway is written as the SDK's device JSON plus the isAdmin flag, the
                    // shape parseHome hands to XlinkAgent.JsonToDevice.
                    JSONObject temp = XlinkAgent.deviceToJson(gateway.getXDevice());
                    temp.put("isAdmin", gateway.isAdmin());
                    gwListJson.put(temp);
                }
                homejson.put("gw", gwListJson);
                if (home.getSelectGw() == null)
                    homejson.put("selectgw", "");
                else
                    homejson.put("selectgw", home.getSelectGw().getMacAddress());
                homeListjson.put(homejson);
            }
            jsonObject.put("homelist", homeListjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (handler == null)
            handler = httpResponseHandler;
        HttpAgent2.getInstance().putData(Constant.TABLE_USER, jsonObject, handler, MyApp.getApp().getAppid() + "");
    }

    /**
     * 初始化home, 从数据库读取出来。
     */
    private HomeManage() {
        loadProperties();
    }

    private String TAG = "HomeManage";

    /**
     * Reads every row and rebuilds each home with Gson; a row that fails to parse is logged and
     * skipped rather than ending the load.
     */
    private void loadProperties() {
        Log.e(TAG, "loadProperties: --------------------------");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.query(TABLE, new String[]{NAME, VALUE}, null, null, null, null, null);
        while (rs.moveToNext()) {
            String value = rs.getString(rs.getColumnIndex(VALUE));
            Log.e(TAG, "loadProperties: " + value);
            try {
                Home home = new Gson().fromJson(value, Home.class);
                homeList.add(home);
                mapHome.put(home.getId(), home);
            } catch (Exception e) {
                e.printStackTrace();
                Log("错误的home数据：" + value);
            }
        }
        // Marks the selected home's selected gateway offline after loading; calling getSelectHome
        // here also caches the selection.
        if (getSelectHome() != null && getSelectHome().getSelectGw() != null)
            getSelectHome().getSelectGw().setOnline(false);
        rs.close();
        db.close();
    }

    private void Log(String msg) {
        MyLog.e(TAG, msg);
    }

    /**
     * 清除所有数据
     */
    public void clearAllData() {
        // Clears memory only; database rows stay until deleteDatabase or delete removes them.
        homeList.clear();
        mapHome.clear();
        selectHome = null;
    }

    /**
     * Makes the new home the only selected one. Every currently selected home is cleared and
     * rewritten in the database, and then the new home is appended and inserted as a fresh row.
     */
    public void addHome(Home home) {
        //取消首页选择
        for (Home lastHome : homeList) {
            if (lastHome.isSelect()) {
                lastHome.setSelect(false);
                mapHome.put(lastHome.getId(), lastHome);
                update(lastHome.getId(), new Gson().toJson(lastHome));
            }
        }
        home.setSelect(true);
        homeList.add(home);
        this.selectHome = home;
        String value = new Gson().toJson(home);
        insert(home.getId(), value);
    }

    /**
     * The new id is the 32-character hex string from getUUID.
     */
    public void addHome(String name) {
        Home home = new Home(getUUID());
        home.setName(name);
        addHome(home);
    }

    /**
     * Clears and persists the flag on every other home, then puts the given object into the slot
     * of its equal element. For example, with [A, B, C], selecting B gives flage 1 and B is
     * reinserted at index 1. A home not in the list leaves flage at 0 and is inserted at the
     * front.
     */
    public void setSelectHome(Home home) {
        int flage = 0;
        for (int i = 0; i < homeList.size(); i++) {
            Home lastHome = homeList.get(i);
            if (lastHome.equals(home)) {
                flage = i;
            } else {
                lastHome.setSelect(false);
                mapHome.put(lastHome.getId(), lastHome);
                update(lastHome.getId(), new Gson().toJson(lastHome));
            }
        }
        home.setSelect(true);
        homeList.remove(home);
        homeList.add(flage, home);
        mapHome.put(home.getId(), home);
        update(home.getId(), new Gson().toJson(home));
        this.selectHome = home;
    }

    /**
     * Needs at least one home left afterwards, because homeList.get(0) throws
     * IndexOutOfBoundsException on an empty list; the first remaining home becomes selected.
     */
    public void deleteHome(Home home) {
        mapHome.remove(home.getId());
        homeList.remove(home);
        delete(home.getId());
        setSelectHome(homeList.get(0));
    }
    /**
     * Removal uses equals, so the updated object replaces its old copy and moves to the end of the
     * list.
     */
    public void updateHome(Home home){
        homeList.remove(home);
        homeList.add(home);
        mapHome.put(home.getId(), home);
        Log.e(TAG, "updateHome: "+home.getId()+"----"+new Gson().toJson(home).toString());
        update(home.getId(), new Gson().toJson(home));
    }

    /**
     * Staged delete: removes the home from the cloned list, marks the first remaining copy
     * selected, and pushes, leaving homeList untouched until the server confirms. As in
     * deleteHome, at least one other home must exist.
     */
    public void deleteHome2(Home home) {
        setPreHomeList(homeList);
        setPreDeleteHome(home);
        preHomeList.remove(home);
        preHomeList.get(0).setSelect(true);
        preSelectHome = preHomeList.get(0).clone();
        pushHome2(null);
    }

    /**
     * Staged rename of the selected home: every staged copy flagged as selected gets the new name
     * before pushing. selectHome must be non-null.
     */
    public void updateHomeName(String name) {
        setPreHomeList(homeList);
        setPreName(name);
        preSelectHome = selectHome.clone();
        for (int i = 0; i < preHomeList.size(); i++) {
            if (preHomeList.get(i).isSelect()) {
                preHomeList.get(i).setName(name);
            }
        }
        pushHome2(null);
    }

    /**
     * Staged add: the new home is appended to the cloned list and becomes the staged selection.
     * The caller's object is flagged selected at once, before any reply.
     */
    public void addHome2(Home home) {
        setPreHomeList(getHomeList());
        setPreAddHome(home);
        preSelectHome = selectHome;
        home.setSelect(true);
        preHomeList.add(home);
        preSelectHome = home;
        pushHome2(null);
    }

    private void clearPreData() {
        preHomeList = null;
        preSelectHome = null;
        preDeleteHome = null;
        preAddHome = null;
        preName = null;
        flag = -1;
    }

    /**
     * Same document layout as pushHome, but built from the staged fields. preHomeList must already
     * have been filled by setPreHomeList, or the loop throws NullPointerException. A null handler
     * defaults to httpResponseHandler2, which applies or discards the staged change.
     */
    public void pushHome2(TextHttpResponseHandler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("versionCode", versionCode + 1);
            if (preSelectHome == null)
                jsonObject.put("selecthome", "");
            else
                jsonObject.put("selecthome", preSelectHome.getId());
            JSONArray homeListjson = new JSONArray();
            for (int i = 0; i < preHomeList.size(); i++) {
                Home home = preHomeList.get(i);
                JSONObject homejson = new JSONObject();
                homejson.put("id", home.getId());
                homejson.put("name", home.getName());
                JSONArray gwListJson = new JSONArray();
                for (Gateway gateway : home.getGateways()) {
                    JSONObject temp = XlinkAgent.deviceToJson(gateway.getXDevice());
                    temp.put("isAdmin", gateway.isAdmin());
                    gwListJson.put(temp);
                }
                homejson.put("gw", gwListJson);
                if (home.getSelectGw() == null)
                    homejson.put("selectgw", "");
                else
                    homejson.put("selectgw", home.getSelectGw().getMacAddress());
                homeListjson.put(homejson);
            }
            jsonObject.put("homelist", homeListjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (handler == null)
            handler = httpResponseHandler2;
        Log.e(TAG, "pushHome2: ----" + jsonObject.toString());
        HttpAgent2.getInstance().putData(Constant.TABLE_USER, jsonObject, handler, MyApp.getApp().getAppid() + "");
    }

    /**
     * Default handler for pushHome; both outcomes only log.
     */
    TextHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Log("更新用户属性成功：" + s);
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            Log("更新用户属性失败：" + s);
        }
    };


    TextHttpResponseHandler httpResponseHandler2 = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Log("----更新用户属性成功：" + s + "---" + flag);
            // Applies the change recorded by flag. 0 adds and selects the staged home, 1 renames
            // and persists the app's current selected home, and 2 deletes the staged home locally,
            // matched by equals. The staged data is then cleared and the app refreshes its home
            // list.
            switch (flag) {
                case 0:
                    addHome(preAddHome);
                    setSelectHome(preAddHome);
                    break;
                case 1:
                    MyApp.getApp().getSelectHome().setName(preName);
                    update(MyApp.getApp().getSelectHome().getId(), new Gson().toJson(MyApp.getApp().getSelectHome()));
                    break;
                case 2:
                    deleteHome(preDeleteHome);
                    break;
            }
            clearPreData();
            MyApp.getApp().refreshHomeList();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            Log("----更新用户属性失败：" + s);
            // Cancels any earlier pending error message so that only one shows.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
            // A one-shot timer shows the error after 1500 ms: an error bar on MainActivity, a
            // toast on any other activity, and nothing when no activity is current. Timer runs on
            // its own thread, so UI work goes through runOnUiThread, and failTimer.cancel() ends
            // that thread after it fires.
            final Timer failTimer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    if (MyApp.getApp().getCurrentActivity() != null && MyApp.getApp().getCurrentActivity() instanceof MainActivity) {
                        MyApp.getApp().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity mainActivity = (MainActivity) MyApp.getApp().getCurrentActivity();
                                mainActivity.setErrorLayout(0, MyApp.getApp().getString(R.string.home_update_error));
                            }
                        });
                    } else if (MyApp.getApp().getCurrentActivity() != null) {
                        MyApp.getApp().getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyApp.getApp().getCurrentActivity(), MyApp.getApp().getString(R.string.home_update_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    failTimer.cancel();
                }
            };
            timer = failTimer;
            timer.schedule(task, 1500);
            // Staged data is discarded at once, leaving local state as it was before the attempt.
            clearPreData();
        }
    };

    /**
     * Each database helper opens and closes its own writable connection and prints and swallows
     * any exception, so callers get no sign of a failed write.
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

    private void delete(String name) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects no row when the id is not stored yet, which is why new homes go through insert.
     */
    private void update(String name, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update(TABLE, values, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens home.db at schema version 1, holding just the home table.
     */
    public class DbHelper extends SQLiteOpenHelper {
        private static final String name = "home.db";
        private static final String TAG = "SQLiteHelper";

        //数据库版本号
        private static final int VERSION = 1;


        public DbHelper(Context context) {
            this(context, name);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Making the id column the primary key gives each home at most one row.
            db.execSQL("CREATE TABLE " + TABLE + "(" +
                    NAME + " varchar(100) primary key, " +
                    VALUE + " TEXT)");
        }


        /**
         * Only logs, so raising VERSION leaves the existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newversion) {
            Log.d(TAG, "properties's db onUpgrade!");
        }

        /**
         * Removes the home.db file through the given Context.
         */
        public void delete(Context context) {
            context.deleteDatabase(name);
        }

    }


    /**
     * Strips the four hyphens from a random UUID string. The 36-character 8-4-4-4-12 form is cut
     * at indexes 0-8, 9-13, 14-18, 19-23 and 24 onward, leaving 32 hex characters.
     */
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        String text = uuid.toString();
        return text.substring(0, 8) + text.substring(9, 13)
                + text.substring(14, 18) + text.substring(19, 23)
                + text.substring(24);
    }

}
