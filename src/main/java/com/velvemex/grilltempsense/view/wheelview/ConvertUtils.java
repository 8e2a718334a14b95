/*
 * dp-to-pixel rounding through either the system or a context's display metrics, and a
 * pressed/normal colour list.
 */
package com.velvemex.grilltempsense.view.wheelview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ConvertUtils {

    /**
     * dp to px with the system display metrics.
     */
    public static int toPx(float dpValue) {
        return toPx(Resources.getSystem().getDisplayMetrics(), dpValue);
    }

    public static int toPx(Context context, float dpValue) {
        return toPx(context.getResources().getDisplayMetrics(), dpValue);
    }

    private static int toPx(DisplayMetrics metrics, float dpValue) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * metrics.density + 0.5f);
    }

    /**
     * Text colours of a button: the pressed colour while pressed, the normal one otherwise.
     */
    public static ColorStateList toColorStateList(int normalColor, int pressedColor) {
        // ColorStateList uses the first matching state set, and the empty set matches everything,
        // so it must come after the pressed entry.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, new int[]{pressedColor, normalColor});
    }
}
