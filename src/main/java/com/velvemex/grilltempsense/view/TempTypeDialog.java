/*
 * Shows a full-width dialog anchored to the bottom of the screen, offering a maximum-temperature
 * choice, a temperature-range choice and cancel. The chosen Constant type is reported to
 * OnTempTypeSelectedListener as a byte. show() keeps the three clickable views in fields so that
 * onClick can tell them apart by identity.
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

public class TempTypeDialog implements View.OnClickListener {
    private AlertDialog dialog;
    /**
     * Set in show(); onClick compares the clicked view against these by reference, not by id.
     */
    private View vMaxTemp, vTempRange, vCancel;
    private OnTempTypeSelectedListener typeSelectedListener;
    private BaseActivity mActivity;

    public TempTypeDialog(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setTypeSelectedListener(OnTempTypeSelectedListener listener) {
        typeSelectedListener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(mActivity, R.style.dialog_temp_level).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_temp_type);
        vMaxTemp = dialog.getWindow().findViewById(R.id.max_temp);
        vTempRange = dialog.getWindow().findViewById(R.id.temp_range);
        vCancel = dialog.getWindow().findViewById(R.id.btn_cancle);
        vMaxTemp.setOnClickListener(this);
        vTempRange.setOnClickListener(this);
        vCancel.setOnClickListener(this);
        View decorView = dialog.getWindow().getDecorView();
        ActivityUtil.measureView(decorView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = decorView.getMeasuredHeight();
        lp.dimAmount = 0.75f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Always dismisses first. Any non-cancel view picks a type. Only these three views are
        // registered in show(), so type is always set here, yet the listener would still be called
        // with 0 if another view reached this branch.
        dialog.dismiss();
        if (v != vCancel) {
            int type = 0;
            if (v == vMaxTemp)
                type = Constant.TEMP_TYPE_MAX;
            else if (v == vTempRange)
                type = Constant.TEMP_TYPE_RANGE;
            if (typeSelectedListener != null) {
                typeSelectedListener.onTempTypeSelected((byte) type);
            }
        }
    }

    public interface OnTempTypeSelectedListener {
        void onTempTypeSelected(byte type);
    }
}
