/*
 * Places a popup beside a given point so that it stays on screen, using the display size from the
 * context's resources and the popup's own measured size.
 */
package com.velvemex.grilltempsense.util;

import android.content.Context;
import android.view.View;

public class PopupWindowUtil {

    /**
     * 计算弹窗显示位置
     *
     * @param parentView parent view
     * @param popupView popup view
     * @param x X坐标
     * @param y Y坐标
     * @return int[]{x, y}
     */
    public static int[] calculatePopWindowPos(View parentView, View popupView, int x, int y) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = {x, y};
        final int anchorHeight = parentView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = getScreenHeight(parentView.getContext());
        final int screenWidth = getScreenWidth(parentView.getContext());
        // Measuring with no constraints gives the popup's preferred size even before it has been
        // laid out.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 测量弹窗的高宽
        final int popupHeight = popupView.getMeasuredHeight();
        final int popupWidth = popupView.getMeasuredWidth();

        // 计算弹窗显示位置
        boolean isNeedShowUp = (screenHeight - anchorLoc[1] < popupHeight);
        boolean isNeedShowLeft = (screenWidth - anchorLoc[0] > popupWidth);
        if (isNeedShowUp) {// 需要显示在View的上方了;正常是显示在View的下方
            windowPos[1] = anchorLoc[1] - popupHeight;
        } else {
            windowPos[1] = anchorLoc[1];
        }
        if (isNeedShowLeft) {
            windowPos[0] = anchorLoc[0];
        } else {
            windowPos[0] = anchorLoc[0] - popupWidth;
        }

        return windowPos;
    }

    // 返回屏幕的高度
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 返回屏幕的宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


}
