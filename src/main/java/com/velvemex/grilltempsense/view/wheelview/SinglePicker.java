/*
 * Setters only record options; the NumberPicker is created on the first getContentView or dialog
 * show and reads them once. Until then the selection lives in selectedIndex, afterwards in the
 * wheel itself. Value changes go through onWheeled, which subclasses override to react.
 */
package com.velvemex.grilltempsense.view.wheelview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvemex.grilltempsense.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A wheel of items with an optional label. show() opens it as a dialog; getContentView() gives the
 * wheel alone to embed in a screen. The wheel is the platform's NumberPicker.
 */
public class SinglePicker<T> extends ConfirmDialog<View> {
    protected List<T> items = new ArrayList<>();
    /**
     * The index used until the wheel exists; scrolling later does not update it.
     */
    private int selectedIndex;
    private boolean canLoop = true;
    private boolean lineVisible = true;
    private boolean wheelModeEnable;
    private float lineSpacing = 2f;
    private int textSize = 16;
    private int selectedTextColor = Color.BLACK;
    /**
     * Used only in the height formula of buildWheelView.
     */
    private int offset = 1;
    private String label;
    private OnSingleWheelListener onSingleWheelListener;
    private NumberPicker wheel;
    private View wheelView;

    public SinglePicker(Activity activity, T[] items) {
        super(activity);
        setItems(Arrays.asList(items));
    }

    protected void setItems(List<T> items) {
        // Copied, so later changes to the caller's list do not reach the picker.
        this.items = new ArrayList<>(items);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    /**
     * In wheel mode the value only scrolls; otherwise it can also be typed.
     */
    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    /**
     * Row height as a multiple of the text size.
     */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * Rows shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectedItem(T item) {
        // Matching uses equals; an item not in the list leaves the selection unchanged.
        int index = items.indexOf(item);
        if (index >= 0) {
            selectedIndex = index;
            if (wheel != null) {
                // NumberPicker.setValue does not call the change listener, so selecting in code
                // triggers no onWheeled.
                wheel.setValue(index);
            }
        }
    }

    public int getSelectedIndex() {
        // Reads the live wheel value once it is built, so the result follows scrolling.
        return wheel == null ? selectedIndex : wheel.getValue();
    }

    public T getSelectedItem() {
        // Throws for an empty list, since index 0 is then out of range.
        return items.get(getSelectedIndex());
    }

    public void setOnSingleWheelListener(OnSingleWheelListener listener) {
        onSingleWheelListener = listener;
    }

    /**
     * The wheel with its label, built once.
     */
    public View getContentView() {
        if (wheelView == null) {
            wheelView = buildWheelView();
        }
        return wheelView;
    }

    @Override
    protected View makeCenterView() {
        return getContentView();
    }

    protected void onWheeled(int index) {
        if (onSingleWheelListener != null) {
            // The item goes out as String.valueOf, the same text the wheel shows.
            onSingleWheelListener.onWheeled(index, String.valueOf(items.get(index)));
        }
    }

    private View buildWheelView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // Converted from sp, so wheel text and height both follow the user's font scale.
        float textPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, activity.getResources().getDisplayMetrics());
        wheel = new NumberPicker(activity);
        wheel.setMinValue(0);
        // With no items the range collapses to 0..0 and no labels are set, so the wheel still
        // builds.
        wheel.setMaxValue(Math.max(names.length - 1, 0));
        // One label per index of the range set above, as NumberPicker needs for displayed values.
        wheel.setDisplayedValues(names.length > 0 ? names : null);
        // Set after the range, since NumberPicker clamps values outside min and max.
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(canLoop);
        wheel.setTextSize(textPx);
        wheel.setTextColor(selectedTextColor);
        if (!lineVisible) {
            wheel.setSelectionDividerHeight(0);
        }
        // Blocking descendants keeps the picker's inner text field from taking focus, so no
        // keyboard opens.
        wheel.setDescendantFocusability(wheelModeEnable ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheeled(newVal);
            }
        });
        // Room for offset rows on each side plus the selected one: 16 sp at density 2 is 32 px,
        // times spacing 2 times 3 rows gives 192 px.
        int height = (int) (textPx * lineSpacing * (2 * offset + 1));
        layout.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));

        if (!TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextColor(selectedTextColor);
            // TextView.setTextSize takes sp, so the label matches the wheel text.
            labelView.setTextSize(textSize);
            labelView.setPadding(ConvertUtils.toPx(activity, 5), 0, 0, 0);
            layout.addView(labelView);
        }
        return layout;
    }
}
