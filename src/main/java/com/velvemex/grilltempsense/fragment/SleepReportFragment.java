/*
 * Shows the sleep-report layout with no views, listeners or data bound; each setup hook is left
 * empty.
 */
package com.velvemex.grilltempsense.fragment;

import android.view.View;

import com.velvemex.grilltempsense.R;

public class SleepReportFragment extends BaseFragment {
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sleepreport;
    }

    @Override
    protected void findView(View v) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initListener() {

    }
}
