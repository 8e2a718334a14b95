/*
 * Fills the inherited wheel with Integer values and forwards OK, through onSubmit, to the
 * listener.
 */
package com.velvemex.grilltempsense.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of numbers from a range; OK reports the pick.
 */
public class NumberPickers extends SinglePicker<Number> {
    private OnNumberPickListener onNumberPickListener;

    public NumberPickers(Activity activity) {
        // Starts with no items; setRange must run before the wheel is first built.
        super(activity, new Number[0]);
    }

    /**
     * start, start + step, … up to end.
     */
    public void setRange(int start, int end, int step) {
        List<Number> numbers = new ArrayList<>();
        // The last value is the largest not above end: 0 to 10 step 3 gives 0, 3, 6, 9.
        for (int i = start; i <= end; i += step) {
            numbers.add(i);
        }
        setItems(numbers);
    }

    public void setSelectedItem(int item) {
        // The cast selects the generic setSelectedItem(T) instead of recursing here; the boxed
        // Integer then matches the Integer items by equals.
        setSelectedItem((Number) item);
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        onNumberPickListener = listener;
    }

    protected void onNumberPicked() {
        if (onNumberPickListener != null) {
            onNumberPickListener.onNumberPicked(getSelectedIndex(), getSelectedItem());
        }
    }

    @Override
    protected void onSubmit() {
        onNumberPicked();
    }

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }
}
