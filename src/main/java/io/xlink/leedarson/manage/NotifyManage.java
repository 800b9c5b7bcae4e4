/*
 * Keeps notification messages in memory and in the SQLite table "notify", where each row is keyed
 * by the message time, and groups the last seven days of messages into per-day TreeNode entries
 * for display. The singleton constructor loads the stored rows and deletes those more than seven
 * days old, then builds the day groups; addNotifyMsg appends and persists new messages. Every
 * change ends with a Constant.BROADCAST_NOTIFY_UPDATE broadcast, so listeners can re-read
 * getTreeNodes. nowDate is the reference "today": init resets it, and both addNotifyMsg and
 * TreeNode.getName compare against it. Each database helper opens and closes its own connection on
 * every call.
 */
package io.xlink.leedarson.manage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.NotifyMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManage {
    public static String TYPE_HANDLERS_AUTH = "1";
    public static String TYPE_MSG_TIMER_SCENE = "2";

    /**
     * Has the same value "1" as TYPE_HANDLERS_AUTH, so a type string alone does not tell these two
     * apart.
     */
    public static String TYPE_MSG_NONE_SCENE = "1";
    /**
     * Every loaded or added message, including ones older than the seven days shown; init rebuilds
     * treeNodes from this list.
     */
    private ArrayList<NotifyMsg> notifyMsgs = new ArrayList<>();

    /**
     * At most seven nodes, newest day first, and only days that have messages get a node.
     */
    private ArrayList<TreeNode> treeNodes = new ArrayList<>();

    private static NotifyManage notifyManage;

    private DbHelper dbHelper;
    /**
     * Column holding the message time as text. It is the primary key, so a second message with the
     * same time gets no row of its own.
     */
    private static final String NAME = "time";
    private static final String VALUE = "value";
    private static final String TABLE = "notify";

    private Calendar nowDate = Calendar.getInstance();

    /**
     * Lazily created on first call, and that first call also reads the database in the
     * constructor.
     */
    public static NotifyManage getIns() {
        if (notifyManage == null) {
            notifyManage = new NotifyManage();
        }
        return notifyManage;
    }

    public ArrayList<TreeNode> getTreeNodes() {
        return treeNodes;
    }

    private NotifyManage() {
        // nowDate must be set before loadProperties, which measures message age against it, and
        // init runs last so it groups the messages just loaded.
        nowDate.setTimeInMillis(System.currentTimeMillis());
        dbHelper = new DbHelper(MyApp.getApp());
        loadProperties();
        init();
    }

    /**
     * Rebuilds treeNodes from notifyMsgs and moves nowDate to the current time.
     */
    public void init() {
        treeNodes.clear();
        nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());
        // i = 0 is today and i = 6 is six days back; if today is the 10th, days 10 down to 4 are
        // scanned in that order, which keeps the newest day first.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -i);
            System.out.println(calendar.get(Calendar.DAY_OF_MONTH));
            ArrayList<NotifyMsg> dayMsg = new ArrayList<>();
            for (NotifyMsg notifyMsg : notifyMsgs) {
                if (isSameDate(calendar, notifyMsg.getDate())) {
                    dayMsg.add(notifyMsg);
                }
            }
            if (dayMsg.size() > 0) {
                TreeNode treeNode = new TreeNode();
                treeNode.calendar = calendar;
                // Sorted by NotifyMsg's own compareTo ordering.
                Collections.sort(dayMsg);
                treeNode.msgs = dayMsg;
                treeNodes.add(treeNode);
            }
        }
        notifyUpdate();
    }


    /**
     * A full rebuild runs when the day changed since nowDate or there is no node for today yet.
     * Otherwise the message goes into today's node only. Then it is stored with its time as the key and a
     * broadcast is sent; the rebuild path broadcasts twice.
     */
    public void addNotifyMsg(NotifyMsg msg) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        notifyMsgs.add(msg);
        // For example, when the first message after midnight arrives, nowDate still holds
        // yesterday, so init rebuilds the groups and moves nowDate to today.
        if (!isSameDate(calendar, nowDate) || treeNodes.size() == 0
                || !isSameDate(treeNodes.get(0).calendar, nowDate)) {
            init();
        } else {
            // In this branch the node for nowDate is always treeNodes.get(0), so the message is
            // added to today's group.
            for (TreeNode treeNode : treeNodes) {
                if (isSameDate(treeNode.calendar, nowDate)) {
                    treeNode.msgs.add(msg);
                    Collections.sort(treeNode.msgs);
                }
            }
        }
        Log.e("======", "addNotifyMsg: " + msg.getTime() + "---" + msgToJson(msg).toString());
        // msgToJson does not store the time, so the time survives only as the row key.
        insert("" + msg.getTime(), msgToJson(msg).toString());
        notifyUpdate();

    }

    public void notifyUpdate() {
        Intent intent = new Intent(Constant.BROADCAST_NOTIFY_UPDATE);
        MyApp.getApp().sendBroadcast(intent);
    }


    /**
     * Rebuilds notifyMsgs from the table. The value column holds the msgToJson text, and the key
     * column gives each message back its time.
     */
    private void loadProperties() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.query(TABLE, new String[]{NAME, VALUE}, null, null,
                null, null, null);
        while (rs.moveToNext()) {
            String id = rs.getString(rs.getColumnIndex(NAME));
            String value = rs.getString(rs.getColumnIndex(VALUE));
            NotifyMsg notifyMsg = new NotifyMsg(value);
            if (notifyMsg != null)
                notifyMsg.setTime(Long.parseLong(id));
            notifyMsgs.add(notifyMsg);

        }
        rs.close();
        db.close();
        // drop messages older than a week
        for (int i = 0; i < notifyMsgs.size(); i++) {
            NotifyMsg msg = notifyMsgs.get(i);
            // A message from the 1st checked on the 9th gives 8 and is deleted from both the table
            // and the list. One exactly 7 days old is kept, yet init shows only up to 6 days back.
            if (getBetweenDay(msg.getDate(), nowDate) > 7) {
                delete(msg.getTime() + "");
                notifyMsgs.remove(msg);
                i--;
            }
        }
    }

    /**
     * Clears only the table rows. The in-memory lists and the broadcast are left to
     * deleteDatabase.
     */
    public void deleteAll() {
        deleteTableData();
    }

    /**
     * Empties memory and the table, then deletes the database file. A new helper is made only if
     * the file was removed, and the table is recreated on the next open.
     */
    public void deleteDatabase() {
        treeNodes.clear();
        notifyMsgs.clear();
        deleteAll();
        boolean isDeleted = dbHelper.deleteDb();
        if (isDeleted)
            dbHelper = new DbHelper(MyApp.getApp());

        notifyUpdate();
    }


    /**
     * Errors are printed and not rethrown, and the connection is closed on both paths.
     */
    private void insert(String id, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(NAME, id);
            values.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.insert(TABLE, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void delete(String name) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void deleteTableData() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The literal table name matches TABLE.
            db.execSQL("DELETE FROM notify");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces the value column of the row whose time key equals name; no row changes when the key
     * is absent.
     */
    private void update(String name, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.update(TABLE, values, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * The message time is left out because it is the row key. Null optional fields are skipped,
     * homeName is also skipped when empty, and if a put throws, the partly filled object is still
     * returned.
     */
    private JSONObject msgToJson(NotifyMsg msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", msg.getType());
            if (msg.getHandlers() != null)
                jsonObject.put("handlers", msg.getHandlers());
            if (msg.getMsg() != null)
                jsonObject.put("msg", msg.getMsg());
            jsonObject.put("id", msg.getId());
            if (msg.getName() != null)
                jsonObject.put("name", msg.getName());
            if (msg.getImage() != null)
                jsonObject.put("image", msg.getImage());
            if (!TextUtils.isEmpty(msg.getHomeName()))
                jsonObject.put("homeName", msg.getHomeName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Compares year, month and day of month, each read in its own Calendar's time zone. The time
     * of day is ignored.
     */
    private static boolean isSameDate(Calendar cal1, Calendar cal2) {
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
        return isSameDate;
    }

    /**
     * Returns d2's day minus d1's day, adding the full length of each year from d1's year up to
     * d2's. With d1 on day 364 of a 365-day year and d2 on day 2 of the next, the result is 2 -
     * 364 + 365 = 3. A copy of d1 is advanced when the years differ, and the loop runs only when
     * d1's year is earlier.
     */
    public static int getBetweenDay(Calendar d1, Calendar d2) {
        // Works on a copy, so the year steps below never move the caller's calendar.
        d1 = (Calendar) d1.clone();

        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        System.out.println("days=" + days);

        int y2 = 0;
        y2 = d2.get(Calendar.YEAR);
        Log.e("ybblog", "y2 : " + y2);

        Log.e("ybblog", "d1.get(Calendar.YEAR) : " + d1.get(Calendar.YEAR));
        if (d1.get(Calendar.YEAR) < y2) {
            do {
                // 获取当年的天数
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
                Log.e("ybblog", "d1.get(Calendar.YEAR) : " + d1.get(Calendar.YEAR));
            } while (d1.get(Calendar.YEAR) != y2);
        }
        return days;
    }

    /**
     * One day's group: the calendar of that day and its sorted messages.
     */
    public static class TreeNode {
        public Calendar calendar;
        public ArrayList<NotifyMsg> msgs;

        /**
         * nowDate gives "today", one day before it gives the msg_notify_clear string, and any
         * other day is shown as yyyy.MM.dd, for example three days back. The labels follow the
         * last init, not the live clock.
         */
        public String getName() {
            String s;
            if (isSameDate(calendar, NotifyManage.getIns().nowDate)) {
                s = MyApp.getApp().getResources()
                        .getString(R.string.msg_notify_today);
            } else {
                if (getBetweenDay(calendar, NotifyManage.getIns().nowDate) == 1) {
                    s = MyApp.getApp().getResources()
                            .getString(R.string.msg_notify_clear);
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    s = format.format(calendar.getTime());
                }
            }
            return s;
        }
    }


    public class DbHelper extends SQLiteOpenHelper {
        private static final String name = "notify.db"; // 数据库名称
        private static final int VERSION = 1; // 数据库版本
        private Context context;
        private static final String TAG = "SQLiteHelper";

        public DbHelper(Context context) {
            // Each shorter constructor chains to the four-argument one, filling in "notify.db",
            // version 1 and a null cursor factory.
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL("CREATE TABLE " + TABLE + "(" + NAME
                    + " varchar(100) primary key, " + VALUE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs, and the table is left unchanged.
            Log.d(TAG, "properties's db onUpgrade!");
        }

        public boolean deleteDb() {
            // Deletes the file by the fixed name "notify.db", not by a name given to a
            // constructor.
            return context.deleteDatabase(name);
        }

    }

}
