/*
 * Defines and creates the app's SQLite schema of two tables, preset foods and triggered alarm
 * records. Creation first drops each table listed in TABLES, then runs create-if-not-exists
 * statements for both tables, and an upgrade simply repeats that creation. Because only the
 * preset-food table is listed for dropping, an upgrade rebuilds that table empty while the alarm
 * table and its rows are kept.
 */
package com.velvemex.grilltempsense.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{

    private static final String TAG = DBHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "grill_temp_sense.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * here empties the preset-food table.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TB_PRESET_FOOD = "tbPresetFood";   //预设食物
    public static final String TB_TRIGGER_ALARM = "tbTriggerAlarm"; //触发的报警信息

    /**
     * Tables dropped before creation; tbTriggerAlarm is not listed, so its rows survive a rebuild.
     */
    private static final String[] TABLES = {
            TB_PRESET_FOOD
    };

    public DBHelper(Context contex) {
        super(contex, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //先删除TABLES中的表,再创建所有表
        for(String sql : dropTables()) {
            db.execSQL(sql);
        }
        for (String sql : createTables()) {
            db.execSQL(sql);
        }

    }

    private ArrayList<String> createTables() {
        ArrayList<String> sqls = new ArrayList<>();
        String sql;

        // Column order here (_id, name, temp_min, temp_max) is what PresetFoodDao reads by
        // positions 0 to 3.
        sql = "create table if not exists " + TB_PRESET_FOOD + "(" +
                "_id integer primary key autoincrement," +
                "name varchar(64)," +
                "temp_min float," +
                "temp_max float" + ")";
        sqls.add(sql);

        //记录报警信息
        sql = "create table if not exists " + TB_TRIGGER_ALARM + "("
                + "_id integer primary key autoincrement,"
                + "needle_id smallint," //探针id
                + "food varchar(20)," //食物名称
                + "iconRes integer," //图标
                + "val float," //温度
                + "trigger_type smallint," //触发类型
                + "remark text," //备注
                + "trigger_time timestamp"
                + ")";
        sqls.add(sql);

        return sqls;
    }

    private ArrayList<String> dropTables() {
        ArrayList<String> sqls = new ArrayList<>();

        for (String table : TABLES) {
            sqls.add("drop table if exists " + table);
        }

        return sqls;
    }

    /**
     * 升级时重新执行onCreate
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not used; every upgrade runs the same drop-and-create
        // path.
        onCreate(db);
    }
}
