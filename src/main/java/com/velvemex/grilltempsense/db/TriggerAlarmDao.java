/*
 * Stores and lists records of alarms that fired, through one lazily created instance over its
 * DBHelper. Each method opens the database, runs one statement, and closes it. Listing returns the
 * newest records first, and deletion works on a single id or on the whole table.
 */
package com.velvemex.grilltempsense.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvemex.grilltempsense.bean.TriggeredAlarm;

import java.util.ArrayList;

/**
 * Des:
 * 我的触发报警记录数据库操作类
 */
public class TriggerAlarmDao {

    private static final String TAG = TriggerAlarmDao.class.getSimpleName();

    private static final byte[] mLock = new byte[0];
    private static TriggerAlarmDao instance;

    private DBHelper dbHelper;

    private TriggerAlarmDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static TriggerAlarmDao getInstance(Context context) {
        if(instance == null) {
            synchronized (mLock) {
                if(instance == null) {
                    instance = new TriggerAlarmDao(context);
                }
            }
        }
        return instance;
    }

    public ArrayList<TriggeredAlarm> getData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting by trigger_time descending puts the latest alarm first, e.g. stored times 100
        // and 200 come back as 200, then 100.
        Cursor cursor = db.rawQuery("select * from " + DBHelper.TB_TRIGGER_ALARM + " order by trigger_time desc", null);
        int count = cursor == null ? 0 : cursor.getCount();

        // Null, not an empty list, when there are no records.
        ArrayList<TriggeredAlarm> data = null;
        if(count > 0) {
            data = new ArrayList<>(count);
            while(cursor.moveToNext()) {
                TriggeredAlarm triggeredAlarm = new TriggeredAlarm();
                // Indexes follow the create order in DBHelper, from 0 _id to 7 trigger_time;
                // reordering that schema breaks this mapping.
                triggeredAlarm.setId(cursor.getInt(0));
                triggeredAlarm.setNeedleId(cursor.getInt(1));
                triggeredAlarm.setFood(cursor.getString(2));
                triggeredAlarm.setIconRes(cursor.getInt(3));
                triggeredAlarm.setVal(cursor.getFloat(4));
                triggeredAlarm.setTriggerType(cursor.getInt(5));
                triggeredAlarm.setRemark(cursor.getString(6));
                triggeredAlarm.setTriggerTime(cursor.getLong(7));

                data.add(triggeredAlarm);
            }
        }

        if(cursor != null) cursor.close();
        db.close();
        return data;
    }

    /**
     * triggerTime is stored as given and read back with getLong, so whatever unit the caller uses
     * is preserved; _id is generated.
     */
    public void addTriggeredAlarm(int needleId, String food, int iconRes, float val, int triggerType, String remark, long triggerTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into " + DBHelper.TB_TRIGGER_ALARM + "(needle_id,food,iconRes,val,trigger_type,remark,trigger_time) values(?,?,?,?,?,?,?)",
                new Object[]{needleId, food, iconRes, val, triggerType, remark, triggerTime});
        db.close();
    }

    public void delTriggeredAlarm(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + DBHelper.TB_TRIGGER_ALARM + " where _id = ?", new Object[]{id});
        db.close();
    }

    /**
     * Removes every row but keeps the table, and SQLite's autoincrement counter is not reset, so
     * new ids continue after the last one used.
     */
    public void clearTriggeredAlarm() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + DBHelper.TB_TRIGGER_ALARM);
        db.close();
    }

}
