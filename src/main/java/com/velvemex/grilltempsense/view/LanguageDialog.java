/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding a looping wheel of the
 * names in the lan string array, with the index saved under "lanIndex" in the "appConfig"
 * preferences preselected. Turning the wheel only updates the lanIndex field. Clicking any button
 * other than cancel saves that index and reports it through ILangugeSureListern. show() must run
 * before onClick can fire, because it creates the dialog and the buttons that onClick compares
 * against.
 */
package com.velvemex.grilltempsense.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.activity.BaseActivity;
import com.velvemex.grilltempsense.util.ActivityUtil;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.view.wheelview.OnSingleWheelListener;
import com.velvemex.grilltempsense.view.wheelview.SinglePicker;

public class LanguageDialog implements View.OnClickListener {
    private onLanguageSelectCallback languageSelectCallback;
    /**
     * Index into the lan array. show() loads it from preferences, each wheel movement overwrites
     * it, and confirm saves it, so confirming an unmoved wheel stores the loaded value again.
     */
    private int lanIndex = 0;
    private AlertDialog dialog;
    private BaseActivity mActivity;
    private LinearLayout layoutContent;
    private Button vCancel, vOk;
    private SharedPreferences mSetting;
    ILangugeSureListern listern;

    public LanguageDialog(BaseActivity activity) {
        mActivity = activity;
        mSetting = mActivity.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
    }

    public void setLanguageSelectCallback(onLanguageSelectCallback callback) {
        languageSelectCallback = callback;
    }


    /**
     * Builds a new dialog on every call. The custom layout is set on the window after
     * dialog.show(), and only then are the buttons and the wheel container looked up from it.
     */
    public void show() {
        dialog = new AlertDialog.Builder(mActivity, R.style.dialog_temp_level).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_language);

        layoutContent = dialog.getWindow().findViewById(R.id.lr_wheel);
        vCancel = dialog.getWindow().findViewById(R.id.btn_cancle);
        vOk = dialog.getWindow().findViewById(R.id.btn_ok);
        vCancel.setOnClickListener(this);
        vOk.setOnClickListener(this);

        String[] data = mActivity.getResources().getStringArray(R.array.lan);
        SinglePicker<String> picker = new SinglePicker<>(mActivity, data);
        picker.setCanLoop(true);
        picker.setLineVisible(false);
        picker.setWheelModeEnable(true);
        picker.setLineSpacing(2.8f);
        picker.setTextSize(18);
        picker.setLabel("");
        // The saved index must lie within the lan array: with four names, a stored 5 would throw
        // when indexing data.
        lanIndex = mSetting.getInt("lanIndex", 0);
        picker.setSelectedItem(data[lanIndex]);
        picker.setSelectedTextColor(mActivity.getResources().getColor(R.color.black));
        picker.setOnSingleWheelListener(singleWheelListener);
        layoutContent.addView(picker.getContentView());

        // The width fills the screen and the height is the decor view's measured height after
        // ActivityUtil.measureView. Gravity pins the window to the bottom with a 0.75 dim behind
        // it.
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


    private OnSingleWheelListener singleWheelListener = new OnSingleWheelListener() {
        @Override
        public void onWheeled(int index, String item) {
            LogUtil.log("onWheeled index:" + index + ",item:" + item);
            // Only records the position; nothing is saved until a confirming click.
            lanIndex = index;
        }
    };

    @Override
    public void onClick(View v) {
        // Every click dismisses first, and any view other than vCancel counts as confirm. commit()
        // writes synchronously, so the new index is stored before the listener runs.
        dialog.dismiss();
        if (v != vCancel) {
            mSetting.edit().putInt("lanIndex", lanIndex).commit();
            if (listern != null) {
                listern.onSureListern(lanIndex);
            }
        }
    }

    public void setOnSureListern(ILangugeSureListern listern) {
        this.listern = listern;
    }


    public interface onLanguageSelectCallback {
        void onLangugeSelect(int position);
    }

    public interface ILangugeSureListern {
        void onSureListern(int position);
    }

}
