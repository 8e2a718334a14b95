/*
 * Shows a full-width dialog anchored to the bottom of the screen, with five doneness buttons and a
 * cancel button. The clicked button is turned into a Constant doneness value and passed to
 * OnTempLevelSelectedListener as a byte. show() builds a fresh dialog each call and wires every
 * button to this class's onClick. onClick dismisses the dialog, then maps the view id and decides
 * whether to notify the listener.
 */
package com.velvemex.grilltempsense.view;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.activity.BaseActivity;
import com.velvemex.grilltempsense.util.ActivityUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.view.wheelview.ConvertUtils;

public class TempLevelDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private BaseActivity mActivity;
    private OnTempLevelSelectedListener levelSelectedListener;

    public TempLevelDialog(BaseActivity activity) {
        mActivity = activity;
    }

    public void setLevelSelectedListener(OnTempLevelSelectedListener listener) {
        levelSelectedListener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(mActivity, R.style.dialog_temp_level).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_temp_level);
        dialog.getWindow().findViewById(R.id.btn_rare).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.btn_rare_med).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.btn_med).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.btn_m_well).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.btn_well_done).setOnClickListener(this);
        dialog.getWindow().findViewById(R.id.btn_cancle).setOnClickListener(this);
        View decorView = dialog.getWindow().getDecorView();
        ActivityUtil.measureView(decorView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = decorView.getMeasuredHeight();
        lp.dimAmount = 0.75f;
        // With bottom gravity, y lifts the window up from the bottom edge by 15 passed through
        // ConvertUtils.toPx.
        lp.y = ConvertUtils.toPx(15.0f);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Starts at 0, so cancel or any id not matched below skips the listener. The guard
        // therefore relies on the doneness constants being positive; a constant of 0 or less would
        // act like cancel.
        int level = 0;
        switch (v.getId()) {
            case R.id.btn_rare:
                level = Constant.DONENESS_RARE;
                break;
            case R.id.btn_rare_med:
                level = Constant.DONENESS_RARE_M;
                break;
            case R.id.btn_med:
                level = Constant.DONENESS_MEDIUM;
                break;
            case R.id.btn_m_well:
                level = Constant.DONENESS_WELL_M;
                break;
            case R.id.btn_well_done:
                level = Constant.DONENESS_WELL_DONE;
                break;

        }
        // The cast keeps only the low eight bits, so a constant of 200 would reach the listener as
        // -56.
        if (level > 0 && levelSelectedListener != null)
            levelSelectedListener.onTempLevelSelected((byte) level);
    }

    public interface OnTempLevelSelectedListener {
        void onTempLevelSelected(byte level);
    }
}
