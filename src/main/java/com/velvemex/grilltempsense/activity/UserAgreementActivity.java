/*
 * Shows a screen that inflates the activity_user_agreement layout; each setup hook is empty, so no
 * data, views or listeners are bound.
 */
package com.velvemex.grilltempsense.activity;

import com.velvemex.grilltempsense.R;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initListener() {

    }
}
