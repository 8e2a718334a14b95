/*
 * Plain View subclass adding nothing beyond the single-context constructor.
 */
package com.velvemex.grilltempsense.view;

import android.content.Context;
import android.view.View;

public class MyView extends View {
    public MyView(Context context) {
        super(context);
    }
}
