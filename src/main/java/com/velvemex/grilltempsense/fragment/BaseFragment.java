/*
 * Gives fragments a fixed setup sequence: the view is inflated from the subclass's layout id, then
 * findView, initListener and initUI run in that order, with each subclass filling in these hooks.
 * It also stores the host activity and serves as click listener, with an empty default handler.
 */
package com.velvemex.grilltempsense.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected FragmentActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the hooks run so subclasses can use mActivity inside them.
        mActivity = getActivity();
        // Inflated with no parent, so the root's layout parameters from the XML are not applied
        // against the container.
        View v = inflater.inflate(getFragmentLayout(), null);
        initCommonView(v);

        findView(v);
        // Listeners are attached before initUI, so every view they use must already be found in
        // findView.
        initListener();
        initUI();

        return v;
    }

    private void initCommonView(View v) {
        //这里可以初始化公共View
    }
    @Override
    public void onClick(View view) {
    }

    /*当前Fragment的布局id*/
    protected abstract int getFragmentLayout();
    /*初始化View*/
    protected abstract void findView(View view);
    /*初始化UI*/
    protected abstract void initUI();
    /*初始化监听*/
    protected abstract void initListener();
}
