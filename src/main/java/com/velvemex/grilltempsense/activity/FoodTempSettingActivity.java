/*
 * Edits the alarm temperature of one PresetFood received as the "preset_food" extra: the maximum,
 * plus a minimum when the food uses a range. Values are shown in the unit saved under "temp_unit",
 * passed through AppUtil.getTemp and cut to whole numbers. The on-screen labels are the only
 * editing state: the plus and minus buttons rewrite them, and parseTemp reads them back. On
 * confirm, values are converted with AppUtil.convertF2C when the unit is ℉, then saved. System
 * items go to preferences and user items go through PresetFoodDao, and the screen returns
 * RESULT_OK.
 */
package com.velvemex.grilltempsense.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.PresetFood;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.LogUtil;

public class FoodTempSettingActivity extends BaseActivity {
    private PresetFood food;

    private View vLowest;
    private TextView tvMaxTemp;
    private TextView tvMinTemp;
    private ImageView ivMaxAdd;
    private ImageView ivMaxSub;
    private ImageView ivMinAdd;
    private ImageView ivMinSub;
    private TextView tvReset;
    private Button btnDelete;

    private SharedPreferences mSetting;
    private String tempUnit;

    private PresetFoodDao foodDao;


    @Override
    protected void initData() {
        // Must not be null; initUI and onClick call methods on it.
        food = (PresetFood) getIntent().getSerializableExtra("preset_food");
        mSetting = getSharedPreferences("appConfig", Activity.MODE_PRIVATE);
        // Defaults to "℃" when unset. Every label is written as a number followed by this string,
        // and parseTemp depends on that.
        tempUnit = mSetting.getString("temp_unit", "℃");
        foodDao = PresetFoodDao.getInstance(mActivity);
        LogUtil.log(TAG + " initData food:" + food);
    }

    @Override
    protected void findView() {
        vLowest = findViewById(R.id.rl_lowest);
        tvMaxTemp = findViewById(R.id.tv_hightest_temp_value);
        tvMinTemp = findViewById(R.id.tv_lowest_temp_value);
        ivMaxAdd = findViewById(R.id.iv_highest_add);
        ivMaxSub = findViewById(R.id.iv_highest_sub);
        ivMinAdd = findViewById(R.id.iv_lowest_add);
        ivMinSub = findViewById(R.id.iv_lowest_sub);
        tvReset = findViewById(R.id.tv_reset);
        btnDelete = findViewById(R.id.btn_delete);
    }

    @Override
    protected void initListener() {
        ivMaxAdd.setOnClickListener(this);
        ivMaxSub.setOnClickListener(this);
        ivMinAdd.setOnClickListener(this);
        ivMinSub.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        btnDelete .setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        setTitleText(food.getName());
        setRightIconVisible(true, R.drawable.ic_complete);
        // The int cast drops the fraction, so a stored 63.9 shows as 63.
        tvMaxTemp.setText((int) AppUtil.getTemp(tempUnit, food.getMaxTemp()) + tempUnit);
        // Single-value foods hide the minimum row; when saved, their minimum equals their maximum.
        if (!food.isTempRange()) {
            vLowest.setVisibility(View.GONE);
        } else {
            vLowest.setVisibility(View.VISIBLE);
            tvMinTemp.setText((int) AppUtil.getTemp(tempUnit, food.getMinTemp()) + tempUnit);
        }

        // System items offer reset to defaults but no delete; user items get the delete button and
        // no reset.
        if (food.isSystemItem()) {
            tvReset.setVisibility(View.VISIBLE);
            tvReset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            btnDelete.setVisibility(View.GONE);
        } else {
            tvReset.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivRight) {
            float max = parseTemp(tvMaxTemp.getText().toString());
            // Defaults to max, so a food without a range stores equal minimum and maximum.
            float min = max;
            if (food.isTempRange()) {
                min = parseTemp(tvMinTemp.getText().toString());
                // Equal values are rejected too: min 60 with max 60 shows the error and saves
                // nothing.
                if (min >= max) {
                    Toast.makeText(mActivity, R.string.tips_temp_range_err, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            LogUtil.log(TAG + " onClick1 min:" + min + ",max:" + max);
            // The range check above runs in the display unit, before this conversion.
            if ("℉".equals(tempUnit)) {
                max = AppUtil.convertF2C(max);
                min = AppUtil.convertF2C(min);
                LogUtil.log(TAG + " onClick2 min:" + min + ",max:" + max);
            }
            LogUtil.log(TAG + " onClick3 min:" + min + ",max:" + max);
            food.setMaxTemp(max);
            food.setMinTemp(min);
            LogUtil.log(TAG + " onclick save food:" + food);
            if (food.isSystemItem()) {
                SharedPreferences.Editor editor = mSetting.edit();
                // The key holds the id and the level, e.g. id -3 with level 2 gives
                // "desired_temp_max_item_-3_2".
                editor.putFloat("desired_temp_max_item_" + food.getId() + "_" + food.getLevel(), food.getMaxTemp());
                editor.putFloat("desired_temp_min_item_" + food.getId() + "_" + food.getLevel(), food.getMinTemp());
                editor.commit();
            } else {
                foodDao.updateFood(food);
            }
            // The result Intent carries no data; the caller only learns that something changed.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if (v == btnDelete) {
            // Deletes by id at once, with no confirmation, then closes with RESULT_OK.
            foodDao.delFood(food.getId());
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if(v == ivMaxAdd) {
            // Raises the value by one per tap, with no upper limit.
            int max = parseTemp(tvMaxTemp.getText().toString()) + 1;
            tvMaxTemp.setText(max + tempUnit);
        } else if(v == ivMaxSub) {
            int max = parseTemp(tvMaxTemp.getText().toString());
            // Stops at 1: a value of 1 stays 1. The minimum may be raised past the maximum here,
            // since the order is checked only on save.
            if (max > 1) {
                tvMaxTemp.setText((max - 1) + tempUnit);
            }
        } else if(v == ivMinAdd) {
            int min = parseTemp(tvMinTemp.getText().toString()) + 1;
            tvMinTemp.setText(min + tempUnit);
        } else if(v == ivMinSub) {
            int min = parseTemp(tvMinTemp.getText().toString());
            if (min > 1) {
                tvMinTemp.setText((min - 1) + tempUnit);
            }
        } else if (v == tvReset) {
            // Index 0 is used as the default maximum and index 1 as the minimum. Reset only
            // changes the labels; nothing is stored until the confirm icon is pressed.
            int temp[] = AppUtil.getDefaultTemp(food);
            tvMaxTemp.setText((int) AppUtil.getTemp(tempUnit, temp[0]) + tempUnit);
            if (food.isTempRange()) {
                tvMinTemp.setText((int) AppUtil.getTemp(tempUnit, temp[1]) + tempUnit);
            }
        }
    }

    /**
     * Takes the text before the first occurrence of the unit, so "75℉" with unit "℉" gives 75. If
     * the unit is missing, substring throws; if the prefix is not an integer, valueOf throws
     * NumberFormatException.
     */
    private int parseTemp(String temp) {
        return Integer.valueOf(temp.substring(0, temp.indexOf(tempUnit)));
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_temperture_item_setting;
    }
}
