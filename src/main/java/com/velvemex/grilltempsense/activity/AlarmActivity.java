/*
 * Full-screen alert shown when a probe alarm fires: a temperature reached, a timer expired or a
 * device disconnect, chosen by the alarm_type extra. initData reads the needle, type and
 * temperature from the Intent and the unit from appConfig, then registers a receiver for the
 * cancel and connected broadcasts. initUI fills in the text, vibrates and starts a looping
 * ringtone. The alarm ends through the OK or All button, a matching broadcast or a BLE
 * remove-alarm callback; all of these run through onClick, which stops the sound, clears a
 * temperature alarm on the device and finishes. onDestroy releases the player and unregisters both
 * listeners.
 */
package com.velvemex.grilltempsense.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.CONNECTION_STATE;
import com.velvemex.grilltempsense.bluetooth.CallbackData;
import com.velvemex.grilltempsense.bluetooth.CallbackType;
import com.velvemex.grilltempsense.bluetooth.IBaseCallback;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.VibrateHelper;

public class AlarmActivity extends BaseActivity {

    private SharedPreferences mSetting;

    private TextView tvName, tvLevel, tvNum, tvTitle, tvRemark;
    private byte alarmType;
    private float alarmTemp;
    private String tempUnit;
    private Needle needle;
    private BleHelper bleHelper;
    private View vOk, vAll;

    /**
     * BaseActivity.onCreate calls this before setContentView, so these flags let the alarm wake
     * the screen and appear over the lock screen.
     */
    @Override
    protected void initWindowFlag() {
        super.initWindowFlag();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
    }


    @Override
    protected void initData() {
        Intent mIntent = getIntent();
        // 拿到Activity传递过来的参数
        needle = (Needle) mIntent.getSerializableExtra("needle");
        // Defaults to a timer alarm when the extra is absent; alarmTemp defaults to 0 and is only
        // read for temperature alarms.
        alarmType = mIntent.getByteExtra("alarm_type", Constant.TRIGGER_TYPE_TIME);
        alarmTemp = mIntent.getFloatExtra("alarm_temp", 0.0f);

        mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
        tempUnit = mSetting.getString("temp_unit", "℃");

        // Created here because initUI, which runs later in the same onCreate, plays the sound
        // through it.
        mediaPlayer = new MediaPlayer();
        bleHelper = BleHelper.getInstance(this);
        LogUtil.log(TAG + " initData needle:" + needle + ",alarmType:" + alarmType + ",alarmTemp:" + alarmTemp + ",tempUnit:" + tempUnit);

        // Both actions reach the same receiver, which does not check which one arrived; only the
        // alarm type decides the response.
        IntentFilter filter = new IntentFilter("action_cancel_alarm");
        filter.addAction("action_device_connected");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void findView() {
        tvLevel = findViewById(R.id.tv_type_state);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_type_name);
        tvRemark = findViewById(R.id.tv_type_value);
        tvNum = findViewById(R.id.tv_num);
        vOk = findViewById(R.id.tv_ok);
        vAll = findViewById(R.id.tv_all);
    }

    @Override
    protected void initListener() {
        vOk.setOnClickListener(this);
        vAll.setOnClickListener(this);

        bleHelper.registListener(callback);
    }

    @Override
    protected void initUI() {
        // Touches outside the window are ignored and Back is swallowed in onKeyDown, so the
        // buttons are the only way out.
        setFinishOnTouchOutside(false);
        // Disconnect alarms show fixed text and never read needle, so the level label is simply
        // hidden.
        if (alarmType == Constant.TRIGGER_TYPE_DISCONNECT) {
            tvTitle.setText(getString(R.string.tips_disconnect));
            tvName.setText(getString(R.string.device_disconnect));
            tvLevel.setVisibility(View.GONE);
        } else {
            if (alarmType == Constant.TRIGGER_TYPE_TEMP) {
                tvTitle.setText(getString(R.string.temp_reach));
                    // In range mode the title names the crossed bound: with min 60 and max 70, an
                    // alarmTemp of 58 gives the min-temp title, 71 gives the max-temp title, and
                    // 65 keeps the generic temp-reached title.
                    if (needle.isTempRange()) {
                        //温区模式，提醒是最高还是最低
                        LogUtil.log(TAG + " initUI alarm temp range---------" + alarmTemp + ",needle:" + needle);
                        //如果小于等于最低温度报警，提示最低温度
                        if (alarmTemp <= needle.getDesiredTempMin()) {
                            tvTitle.setText(getString(R.string.tips_alarm_min_temp));
                        } else if (alarmTemp >= needle.getDesiredTempMax()) {
                            //如果大于等于最高温度进行提示
                            tvTitle.setText(getString(R.string.tips_alarm_max_temp));
                        }
                    }else{
                        LogUtil.log(TAG + " initUI alarm temp not range---------");
                    }
                    // AppUtil.getTemp receives the unit and the raw alarm temperature; the result
                    // is cast to int, dropping any fraction, before the unit symbol is appended.
                    tvRemark.setText((int) AppUtil.getTemp(tempUnit, alarmTemp) + tempUnit);

            } else if (alarmType == Constant.TRIGGER_TYPE_TIME) {
                tvTitle.setText(getString(R.string.timer_reach));
                tvRemark.setText(needle.getRemark());
            }
            tvNum.setText(String.valueOf(needle.getId()));
            tvName.setText(needle.getName());
            // An invalid level hides the label instead of showing an empty name.
            if (needle.isValidLevel()) {
                tvLevel.setText(AppUtil.getTempLevelName(mActivity, needle.getLevel()));
            } else {
                tvLevel.setVisibility(View.GONE);
            }
        }

        // Both settings default to on when they have never been saved.
        boolean alarmRing = mSetting.getBoolean("alarm_ring", true);
        boolean alarmVibrate = mSetting.getBoolean("alarm_vibrate", true);
        // 默认震动300毫秒
        if (alarmVibrate) {
            VibrateHelper.vSimple(mActivity, 300);
        }
        //默认有铃声
        if (alarmRing) {
            playSound(R.raw.h);
        }
    }

    /**
     * Every exit path ends here, including performClick from the receiver and from the BLE
     * callback. The sound stops first, and only temperature alarms call removeAlarm for this
     * needle's id. The All button also opens the triggered-alarm list before this screen finishes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        stopSound();
        if (alarmType == Constant.TRIGGER_TYPE_TEMP) {
            bleHelper.removeAlarm(needle.getId());
        }
        if(v==vAll){
            startActivity(TriggerAlarmListActivity.class);
        }
        exit();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For temperature alarms only a broadcast carrying the same needle id closes this
            // screen, so a cancel for another probe leaves it showing. Disconnect alarms close on
            // any received broadcast, and timer alarms ignore it.
            if (alarmType == Constant.TRIGGER_TYPE_TEMP) {
                Needle tempNeedle = (Needle) intent.getSerializableExtra("needle");
                LogUtil.log(TAG + " onReceive temp trigger----------");
                if (tempNeedle.getId() == needle.getId()) {
                    vOk.performClick();
                }
            } else if (alarmType == Constant.TRIGGER_TYPE_DISCONNECT) {
                vOk.performClick();
            }
        }
    };

    /**
     * Registered in initListener and removed in onDestroy; the work is posted to the UI thread
     * because it clicks a view.
     */
    private final IBaseCallback callback = new IBaseCallback() {
        @Override
        public void onBleStateChanged(CONNECTION_STATE state) {

        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            if (cd.getType() != CallbackType.TYPE_POST_TEMP) {
                LogUtil.log(TAG + " callback:" + cd);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cd.getType()) {
                        // 停止报警按钮按下
                        case CallbackType.TYPE_REMOVE_ALARM:
                            // A null result counts as 0, and only a result byte of 0x01 dismisses
                            // the alarm.
                            int buttonType = cd.getResult() == null ? 0 : ((Byte) cd.getResult()).intValue();
                            if (buttonType == 0x01) {
                                vOk.performClick();
                            }
                            break;
                    }
                }
            });

        }
    };


    ///================================ 报警声音操作 ================================///
    private MediaPlayer mediaPlayer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled here, so playSound and stopSound must not run after
        // this point.
        mediaPlayer.release();
        mediaPlayer = null;
        unregisterReceiver(receiver);
        bleHelper.unRegistListener(callback);
    }

    /**
     * Overridden empty so BaseActivity does not paint the page background color onto this window.
     */
    @Override
    protected void initBackground() {

    }

    protected int getActivityLayout() {
        return R.layout.activity_alarm;
    }

    /**
     * 播放音效
     *
     * @param resourceId 音效资源文件的ID
     */
    private void playSound(int resourceId) {
        // reset lets the same player be reused. The raw resource is addressed by an
        // android.resource URI built from the package name and id, and looping keeps it ringing
        // until stopSound. Any failure is only printed, so the alarm then shows silently.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + resourceId));
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {


                }

            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopSound() {
        // Only stops playback; the player itself is released in onDestroy.
        mediaPlayer.stop();
    }

}
