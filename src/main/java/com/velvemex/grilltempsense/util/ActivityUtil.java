/*
 * Static helpers for activity liveness, dp-to-pixel conversion and measuring before layout.
 */
package com.velvemex.grilltempsense.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ActivityUtil {

    public static boolean isActivityAlive(Activity activity) {
        // Checks null first, then finishing and destroyed, so UI work can be skipped once the
        // activity is on its way out.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Measures the view at its natural size, so getMeasuredWidth/Height can be read before layout.
     */
    public static void measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
