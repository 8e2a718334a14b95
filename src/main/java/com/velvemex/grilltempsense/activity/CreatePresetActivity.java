/*
 * Form for saving a user preset food temperature, either a single target or a min-max range
 * depending on the temp_type extra. initUI shows the matching input block and unit labels. Tapping
 * the right icon validates the entries, passes Fahrenheit input through AppUtil.convertF2C, stores
 * the preset through PresetFoodDao and returns RESULT_OK. A single target is stored with the same
 * value as both min and max.
 */
package com.velvemex.grilltempsense.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;

public class CreatePresetActivity extends BaseActivity {

    /**
     * Intent extra key; when it is absent, the single-target form is shown.
     */
    public static final String EXTRA_TEMP_TYPE = "temp_type";

    private SharedPreferences mSetting;
    private PresetFoodDao foodDao;
    private String tempUnit;
    private byte tempType;

    private View vMaxTemp, vRangeTemp;

    private EditText etName, etMaxTemp, etTempRangeMax, etTempRangeMin;

    private TextView tvMaxTempUnit, tvTempRangeMaxUnit, tvTempRangeMinUnit;

    @Override
    protected void initData() {
        tempType = getIntent().getByteExtra(EXTRA_TEMP_TYPE, Constant.TEMP_TYPE_MAX);

        mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
        tempUnit = mSetting.getString("temp_unit", "℃");
        foodDao = PresetFoodDao.getInstance(mActivity);
    }

    @Override
    protected void findView() {
        vMaxTemp = findViewById(R.id.max_temp);
        vRangeTemp = findViewById(R.id.temp_range);
        etName = findViewById(R.id.et_name);
        etMaxTemp = findViewById(R.id.et_max_temp);
        etTempRangeMax = findViewById(R.id.et_temp_range_max);
        etTempRangeMin = findViewById(R.id.et_temp_range_min);
        tvMaxTempUnit = findViewById(R.id.tv_temp_unit);

        tvTempRangeMaxUnit = findViewById(R.id.tv_max_temp_unit);
        tvTempRangeMinUnit = findViewById(R.id.tv_min_temp_unit);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {
        // tvTitle is the header view bound by BaseActivity before initUI runs.
        tvTitle.setText(R.string.create_preset);
        setRightIconVisible(true, R.drawable.ic_complete);
        if (tempType == Constant.TEMP_TYPE_MAX) {
            vMaxTemp.setVisibility(View.VISIBLE);
            vRangeTemp.setVisibility(View.GONE);
            tvMaxTempUnit.setText(tempUnit);

        } else {
            vMaxTemp.setVisibility(View.GONE);
            vRangeTemp.setVisibility(View.VISIBLE);
            tvTempRangeMaxUnit.setText(tempUnit);
            tvTempRangeMinUnit.setText(tempUnit);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivRight) {
            String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                Toast.makeText(mActivity, R.string.tips_name, Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtil.log(TAG+" save tempType:"+tempType+",tempU:"+tempUnit);
            if (tempType == Constant.TEMP_TYPE_MAX) {
                String tempStr = etMaxTemp.getText().toString();
                if (TextUtils.isEmpty(tempStr)) {
                    Toast.makeText(mActivity, R.string.tips_temp, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Input must be a whole number, since Integer.valueOf parses integers only.
                int tempf = Integer.valueOf(tempStr);
                float temp = tempf;
                // In Fahrenheit mode the value is checked against MIN_TEMP_F and converted before
                // saving; in Celsius mode it is saved as typed. A value under the minimum returns
                // without a toast.
                if ("℉".equals(tempUnit)) {
                    if (tempf < Constant.MIN_TEMP_F) {
                        return;
                    }
                    temp = AppUtil.convertF2C(tempf);
                }else{
                    if (tempf < Constant.MIN_TEMP_C) {
                        return;
                    }
                }
                // A single target is saved as both the min and the max.
                foodDao.addFood(name, temp, temp);
            } else {
                String tempMinStr = etTempRangeMin.getText().toString();
                String tempMaxStr = etTempRangeMax.getText().toString();
                if (TextUtils.isEmpty(tempMinStr)) {
                    Toast.makeText(mActivity, R.string.tips_temp_range_min, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tempMaxStr)) {
                    Toast.makeText(mActivity, R.string.tips_temp_range_max, Toast.LENGTH_SHORT).show();
                    return;
                }
                int tempMinf = Integer.valueOf(tempMinStr);
                int tempMaxf = Integer.valueOf(tempMaxStr);

                float tempMin = tempMinf;
                float tempMax = tempMaxf;
                if ("℉".equals(tempUnit)) {
                    // The max bound is checked against a fixed 36 in Fahrenheit and 2 in Celsius;
                    // failing either check returns without a toast.
                    if (tempMinf < Constant.MIN_TEMP_F || tempMaxf < 36) {
                        return;
                    }
                    tempMin = AppUtil.convertF2C(tempMinf);
                    tempMax = AppUtil.convertF2C(tempMaxf);
                }else{
                    if (tempMinf < Constant.MIN_TEMP_C || tempMaxf < 2) {
                        return;
                    }
                }
                // Compared after conversion, and equal bounds are rejected too: min 70 with max 70
                // shows the range error.
                if (tempMin >= tempMax) {
                    Toast.makeText(mActivity, R.string.tips_temp_range_err, Toast.LENGTH_SHORT).show();
                    return;
                }

                foodDao.addFood(name, tempMin, tempMax);
            }
            // An empty Intent with RESULT_OK tells the caller that a preset was added; the screen
            // only finishes after a successful save.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    protected int getActivityLayout() {
        return R.layout.activity_create_preset;
    }
}
