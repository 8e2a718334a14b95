/*
 * Shows the "more" settings screen: it fills in its title and app version, then routes taps on its
 * rows either to other screens or to a language picker. findView must run before initListener and
 * initUI, because those methods use the view fields it fills. Picking a language applies it to
 * this activity and to the application object, sends the "action_recreate" broadcast and closes
 * this screen.
 */
package com.velvemex.grilltempsense.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvemex.grilltempsense.GrillTempSenseApp;
import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.util.AppLanguageUtils;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.PhoneUtil;
import com.velvemex.grilltempsense.view.LanguageDialog;

public class MoreActivity extends BaseActivity {

    /**
     * onClick matches each row view by identity, and a row left null here would throw when
     * initListener registers its listener.
     */
    private View vTemp, vTrigger, vDevice, vLanguage, vFeedback, vFeedback2, v_warning;
    private TextView tvVersion;

    @Override protected int getActivityLayout() { return R.layout.activity_more; }

    @Override protected void findView() {
        vTemp        = findViewById(R.id.rl_temp);
        vTrigger     = findViewById(R.id.rl_alarms);
        vDevice      = findViewById(R.id.rl_change_device);
        vLanguage    = findViewById(R.id.rl_change_lan);
        vFeedback    = findViewById(R.id.rl_feedback);
        tvVersion    = findViewById(R.id.tv_version);
        vFeedback2   = findViewById(R.id.rl_feedback2);
        v_warning    = findViewById(R.id.rl_warning);
    }

    @Override protected void initData() { }

    @Override protected void initListener() {
        vTemp.setOnClickListener(this);
        vTrigger.setOnClickListener(this);
        vDevice.setOnClickListener(this);
        vLanguage.setOnClickListener(this);
        vFeedback.setOnClickListener(this);
        vFeedback2.setOnClickListener(this);
        v_warning.setOnClickListener(this);
    }

    @Override protected void initUI() {
        tvTitle.setText(R.string.more);
        tvVersion.setText(getString(R.string.version, PhoneUtil.getVersion(this)));
    }

    @Override public void onClick(View v) {
        // The base class sees every tap first; a view that matches none of the rows below gets no
        // further action here.
        super.onClick(v);
        if (v == vDevice) {
            startActivity(DeviceListActivity.class);
        } else if (v == vLanguage) {
            LanguageDialog dialog = new LanguageDialog(this);
            dialog.setOnSureListern(new LanguageDialog.ILangugeSureListern() {
                @Override public void onSureListern(int index) {
                    String lan;
                    // Dialog entry 0 follows the device locale, passed through getSupportLanguage;
                    // every other entry is looked up by the same index in supportLag.
                    if (index == 0)
                        lan = AppLanguageUtils.getSupportLanguage(getResources().getConfiguration().locale.getLanguage());
                    else
                        lan = GrillTempSenseApp.supportLag.get(index);
                    LogUtil.log(TAG + " onSureListern index:" + index + ",lan:" + lan);
                    onChangeAppLanguage(lan);
                }
            });
            dialog.show();
        } else if (v == vTemp) {
            startActivity(TempertureActivity.class);
        } else if (v == vTrigger) {
            startActivity(TriggerAlarmListActivity.class);
        } else if (v == vFeedback) {
            startActivity(FeedbackActivity.class);
        } else if (v == vFeedback2) {
            startActivity(FeedbackchActivity.class);
        } else if (v == v_warning) {
            startActivity(FeedbackmsmActivity.class);
        }
    }

    private void onChangeAppLanguage(String language) {
        // The language is set on both this activity's context and the application context, so
        // resources reached through either one use it.
        AppLanguageUtils.changeAppLanguage(this, language);
        AppLanguageUtils.changeAppLanguage(GrillTempSenseApp.getInstance(), language);
        // This screen does not recreate itself: it announces the change through the
        // "action_recreate" broadcast and then closes.
        sendBroadcast(new Intent("action_recreate"));
        finish();
    }
}
