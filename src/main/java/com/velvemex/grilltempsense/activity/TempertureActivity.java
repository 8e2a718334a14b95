/*
 * Edits five values in the private "appConfig" preferences: temp_unit, conn_notify, alarm_ring,
 * alarm_vibrate and alarm_interval. initData reads them into fields with defaults, and initUI
 * pushes those fields into the check boxes and the interval label. One shared check-change
 * listener writes each toggle straight back with commit, and the interval is chosen through a
 * NumberPickers wheel opened from its row. Changing the unit also calls BleHelper and resets the
 * target range of each probe id from 1 to Constant.MAX_NEEDLE_COUNT to 0 through mApp.
 */
package com.velvemex.grilltempsense.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.view.wheelview.ConvertUtils;
import com.velvemex.grilltempsense.view.wheelview.NumberPickers;

public class TempertureActivity extends BaseActivity {

    private CheckBox cbTempUnit;
    private CheckBox cbConnNotify;
    private CheckBox cbAlarmRing;
    private CheckBox cbAlarmVibrate;
    private RelativeLayout rlAlarmInterval;
    private TextView tvAlarmInterval;

    //这个如何没有定义成app共享变量，每次打开这个界面都要重新LOAD
    private SharedPreferences mSetting;
    /**
     * Cached copies of the stored settings, read once in initData. Only alarmInterval is updated
     * afterward, by the picker; the other fields keep their loaded values after their box is
     * toggled.
     */
    private String tempUnit;
    private boolean connNotify;
    private boolean alarmRing;
    private boolean alarmVibrate;
    private int alarmInterval;
    private BleHelper bleHelper;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_temperture;
    }

    @Override
    protected void initData() {
        mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
        tempUnit = mSetting.getString("temp_unit", "\u2103");
        connNotify = mSetting.getBoolean("conn_notify", true);
        alarmRing = mSetting.getBoolean("alarm_ring", true);
        alarmVibrate = mSetting.getBoolean("alarm_vibrate", true);
        alarmInterval = mSetting.getInt("alarm_interval", Constant.DEFAULT_ALARM_INTERVAL);
        bleHelper=BleHelper.getInstance(this);
    }


    @Override
    protected void findView() {
        cbTempUnit = findViewById(R.id.cb_temp);
        cbConnNotify = findViewById(R.id.cb_connect_notify);
        cbAlarmRing = findViewById(R.id.cb_alarm_ring);
        cbAlarmVibrate = findViewById(R.id.cb_alarm_vibra);
        rlAlarmInterval = findViewById(R.id.lr_alarm_interval);
        tvAlarmInterval = findViewById(R.id.tv_alarm_interval_value);

    }

    @Override
    protected void initListener() {
        cbTempUnit.setOnCheckedChangeListener(onCheckedChangeListener);
        cbConnNotify.setOnCheckedChangeListener(onCheckedChangeListener);
        cbAlarmRing.setOnCheckedChangeListener(onCheckedChangeListener);
        cbAlarmVibrate.setOnCheckedChangeListener(onCheckedChangeListener);
        rlAlarmInterval.setOnClickListener(this);

    }


    @Override
    protected void initUI() {
        setTitleText(R.string.temp);
        // This tag marks the state set from preferences, so the listener skips that change
        // instead of saving the unit again and clearing every probe's targets.
        cbTempUnit.setTag("1");
        cbTempUnit.setChecked("\u2103".equals(tempUnit));
        // Cleared here as well because setChecked fires no listener when the state already
        // matches, and a leftover tag would make the next real toggle be ignored.
        cbTempUnit.setTag(null);
        cbConnNotify.setChecked(connNotify);
        cbAlarmRing.setChecked(alarmRing);
        cbAlarmVibrate.setChecked(alarmVibrate);
        tvAlarmInterval.setText(getString(R.string.min_, alarmInterval));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlAlarmInterval) {
            NumberPickers pickers = new NumberPickers(this);
            // Width is the screen width less 20 converted by ConvertUtils.toPx, leaving a margin
            // around the wheel.
            pickers.setWidth(pickers.getScreenWidthPixels() - ConvertUtils.toPx(this, 20));
            pickers.setCanLoop(true);
            pickers.setLineVisible(false);
            pickers.setWheelModeEnable(true);
            pickers.setOffset(2);
            pickers.setRange(5, 60, 5);
            // Opens on the cached interval, so after a pick the wheel reopens on the new value
            // within the same screen.
            pickers.setSelectedItem(alarmInterval);
            pickers.setLabel("");
            pickers.setOnNumberPickListener(new NumberPickers.OnNumberPickListener() {
                @Override
                public void onNumberPicked(int index, Number item) {
                    // Persists first with commit, which writes synchronously, then updates the
                    // cached field and the label.
                    SharedPreferences.Editor editor = mSetting.edit();
                    editor.putInt("alarm_interval", item.intValue());
                    editor.commit();
                    alarmInterval = item.intValue();
                    tvAlarmInterval.setText(getString(R.string.min_, item.intValue()));
                }
            });
            pickers.show();
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One listener serves all four boxes and routes by identity; each branch commits only
            // its own key.
            if (buttonView == cbTempUnit) {
                Object tag = buttonView.getTag();
                LogUtil.log(TAG + " onCheckedChanged tempUnit tag:" + tag + ",C:" + isChecked);
                // A non-null tag means the change came from initUI; it is consumed here so only
                // that one programmatic change is skipped.
                if (tag != null) {
                    buttonView.setTag(null);
                    return;
                }
                SharedPreferences.Editor editor = mSetting.edit();
                if (isChecked) {
                    editor.putString("temp_unit", "\u2103");
                } else {
                    editor.putString("temp_unit", "\u2109");
                }
                // Committed before the follow-up calls, so any later read of temp_unit already
                // returns the new unit.
                editor.commit();
                //修改对接温度上下限的单位
                bleHelper.setAlarmConfigByChangeTempUnit();
                //本地单位转换，重设需要清空
                clearTargetTemp();
            } else if (buttonView == cbConnNotify) {
                mSetting.edit().putBoolean("conn_notify", isChecked).commit();
            } else if (buttonView == cbAlarmRing) {
                mSetting.edit().putBoolean("alarm_ring", isChecked).commit();
            } else if (buttonView == cbAlarmVibrate) {
                mSetting.edit().putBoolean("alarm_vibrate", isChecked).commit();
            }
        }
    };

    /**
     * Walks probe ids 1 through Constant.MAX_NEEDLE_COUNT inclusive, zeroes both desired bounds
     * and saves each probe through mApp; a missing entry for any id throws NullPointerException at
     * the first setter.
     */
    private void clearTargetTemp() {
        Needle needle;
        for (byte i = 1; i <= Constant.MAX_NEEDLE_COUNT; i++) {
            needle = mApp.getNEEDLES().get(i);
            needle.setDesiredTempMin(0);
            needle.setDesiredTempMax(0);
            mApp.saveNeedleSetting(needle);
        }
    }
}
