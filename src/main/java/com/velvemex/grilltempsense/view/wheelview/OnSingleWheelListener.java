/*
 * Gets the new index and the item as text from String.valueOf.
 */
package com.velvemex.grilltempsense.view.wheelview;

/**
 * Told of every change of a picker's wheel.
 */
public interface OnSingleWheelListener {

    void onWheeled(int index, String item);
}
