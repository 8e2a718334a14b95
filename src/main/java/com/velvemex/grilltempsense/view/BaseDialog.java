/*
 * Wraps a platform Dialog made in the constructor; show() attaches the subclass's content,
 * displays the dialog and then pins the window to the bottom with the chosen width.
 */
package com.velvemex.grilltempsense.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A bottom dialog whose content the subclass builds once, on the first show.
 */
public abstract class BaseDialog<V extends View> {
    protected Activity activity;
    protected int screenWidthPixels;
    private final Dialog dialog;
    private V contentView;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;

    public BaseDialog(Activity activity) {
        this.activity = activity;
        // Read once, so it keeps the width from construction time even after rotation.
        screenWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        dialog = new Dialog(activity);
        // Must come before any content is set, which is why it sits in the constructor rather than
        // in show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
    }

    public int getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    protected abstract V makeContentView();

    public void show() {
        if (contentView == null) {
            contentView = makeContentView();
            dialog.setContentView(contentView);
        }
        dialog.show();
        // Gravity and size are applied after the dialog is shown, on every show, so a setWidth
        // call takes effect at the next show.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
