/*
 * Shows a static screen from the activity_about_us layout; every setup hook inherited from
 * BaseActivity is left empty, so nothing is loaded or wired here.
 */
package com.velvemex.grilltempsense.activity;

import com.velvemex.grilltempsense.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }
}
