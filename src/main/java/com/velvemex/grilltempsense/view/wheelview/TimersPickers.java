/*
 * Adds one hook on top of NumberPickers and no range or listener logic of its own.
 */
package com.velvemex.grilltempsense.view.wheelview;

import android.app.Activity;

/**
 * A number wheel embedded in a screen: every change of the wheel is reported as a pick.
 */
public class TimersPickers extends NumberPickers {

    public TimersPickers(Activity activity) {
        super(activity);
    }

    @Override
    protected void onWheeled(int index) {
        // The wheel listener is told before the number listener.
        super.onWheeled(index);
        onNumberPicked();
    }
}
