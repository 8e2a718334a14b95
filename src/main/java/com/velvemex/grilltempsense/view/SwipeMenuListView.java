/*
 * A ListView with only the code and XML-inflation constructors; it adds no behaviour of its own.
 */
package com.velvemex.grilltempsense.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The alarm history list.
 */
public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
