/*
 * Reads and writes the preset-food table as PresetFood objects through one lazily created
 * instance. Each method opens the database from its DBHelper, runs one statement or query, and
 * closes it before returning, so no connection is held between calls. Rows come back with a fixed
 * custom-food icon, since the table stores no icon.
 */
package com.velvemex.grilltempsense.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.PresetFood;

import java.util.ArrayList;

/**
 * Des:
 * 我的常用食物数据库操作类
 */
public class PresetFoodDao {

    private static final String TAG = PresetFoodDao.class.getSimpleName();

    private static final byte[] mLock = new byte[0];
    private static PresetFoodDao instance;

    private DBHelper dbHelper;

    private PresetFoodDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The first caller's Context builds the helper; later Context arguments have no effect.
     */
    public static PresetFoodDao getInstance(Context context) {
        if(instance == null) {
            synchronized (mLock) {
                if(instance == null) {
                    instance = new PresetFoodDao(context);
                }
            }
        }
        return instance;
    }

    public ArrayList<PresetFood> getData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DBHelper.TB_PRESET_FOOD, null);
        // A null cursor is treated as zero rows.
        int count = cursor == null ? 0 : cursor.getCount();

        // Stays null when the table is empty, so callers get null rather than an empty list.
        ArrayList<PresetFood> data = null;
        if(count > 0) {
            data = new ArrayList<>(count);
            while(cursor.moveToNext()) {
                PresetFood presetFood = new PresetFood();
                // Columns are read by position, matching the create order in DBHelper: 0 _id, 1
                // name, 2 temp_min, 3 temp_max.
                presetFood.setId(cursor.getInt(0));
                presetFood.setIconRes(R.drawable.temp_custom); //默认为定制食物.
                presetFood.setName(cursor.getString(1));
                presetFood.setMinTemp(cursor.getFloat(2));
                presetFood.setMaxTemp(cursor.getFloat(3));

                data.add(presetFood);
            }
        }

        if(cursor != null) cursor.close();
        db.close();
        return data;
    }

    public void addFood(PresetFood food) {
        addFood(food.getName(), food.getMinTemp(), food.getMaxTemp());
    }

    public void addFood(String name, float minTemp, float maxTemp) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Values are bound as parameters, so a name containing quotes is stored as given; _id
        // comes from autoincrement.
        db.execSQL("insert into " + DBHelper.TB_PRESET_FOOD + "(name,temp_min,temp_max) values(?,?,?)",
                new Object[]{name, minTemp, maxTemp});
        db.close();
    }

    public void updateFood(PresetFood food) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the temperature range changes and the stored name is kept; an id with no matching
        // row changes nothing.
        db.execSQL("update " + DBHelper.TB_PRESET_FOOD + " set temp_min=?,temp_max=? where _id=?",
                new Object[]{food.getMinTemp(), food.getMaxTemp(), food.getId()});
        db.close();
    }

    public void delFood(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + DBHelper.TB_PRESET_FOOD + " where _id = ?", new Object[]{id});
        db.close();
    }

}
