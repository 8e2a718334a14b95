/*
 * Builds the content of a confirm-style dialog around a center view that each subclass supplies
 * through makeCenterView. makeContentView stacks it in a vertical LinearLayout with an optional
 * divider and, depending on isActionButtonTop, either a header bar above (cancel left, title
 * centred, submit right) or an inflated footer with cancel and done buttons below. Setters called
 * before the build store values in the protected fields the builders read; the text, colour and
 * visibility setters change the views directly once the buttons exist. Both action buttons dismiss
 * the dialog and then call the onCancel or onSubmit hook.
 */
package com.velvemex.grilltempsense.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.view.wheelview.ConvertUtils;

public abstract class ConfirmDialog<V extends View> extends BaseDialog<View> {
    /**
     * Divider and header settings, read only while the views are built; sizes go through
     * ConvertUtils.toPx, and later changes do not reach a built dialog.
     */
    protected boolean topLineVisible = true;
    protected int topLineColor = Color.parseColor("#DDDDDD");
    protected int topLineHeight = 1;
    protected int topBackgroundColor = Color.WHITE;
    protected int topHeight = 40;
    protected int topPadding = 15;

    /**
     * In the header bar each stored text is applied only when non-empty; the footer reads none of
     * these.
     */
    protected boolean cancelVisible = true;
    protected boolean isActionButtonTop = false;
    protected CharSequence cancelText = "";
    protected CharSequence submitText = "";
    protected CharSequence titleText = "";

    protected int cancelTextColor = Color.BLACK;
    protected int submitTextColor = Color.BLACK;
    protected int titleTextColor = Color.BLACK;
    /**
     * Colour a header button shows while pressed, merged with its normal colour by
     * ConvertUtils.toColorStateList.
     */
    protected int pressedTextColor = 0xff0288ce;

    /**
     * 0 keeps the TextView's default size; any other value goes to TextView.setTextSize, which
     * reads it as sp.
     */
    protected int cancelTextSize = 0;
    protected int submitTextSize = 0;
    protected int titleTextSize = 0;

    protected int backgroundColor = Color.WHITE;

    /**
     * Assigned when the header or footer is built, or for titleView also by setTitleView; the
     * getters throw NullPointerException while they are null.
     */
    private TextView cancelButton;
    private TextView submitButton;
    private View titleView;

    /**
     * Default button texts are the platform's localized cancel and OK strings.
     */
    public ConfirmDialog(Activity context) {
        super(context);
        cancelText = context.getString(android.R.string.cancel);
        submitText = context.getString(android.R.string.ok);
    }

    public void setActionButtonTop(boolean actionButtonTop) {
        isActionButtonTop = actionButtonTop;
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
    }

    public void setTopLineHeight(int topLineHeight) {
        this.topLineHeight = topLineHeight;
    }

    public void setTopBackgroundColor(int topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    /**
     * Before the build the flag is stored for makeHeaderView; afterwards only the button changes
     * and the field keeps its old value.
     */
    public void setCancelVisible(boolean cancelVisible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        } else {
            this.cancelVisible = cancelVisible;
        }
    }

    /**
     * Same store-or-apply rule as setCancelVisible; a text stored before the build reaches only
     * the header bar.
     */
    public void setCancelText(CharSequence cancelText) {
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        } else {
            this.cancelText = cancelText;
        }
    }

    /**
     * Resolves the string resource through the activity, then follows the CharSequence overload;
     * the submit and title overloads below do the same.
     */
    public void setCancelText(int cancelText) {
        setCancelText(activity.getString(cancelText));
    }

    public void setSubmitText(CharSequence submitText) {
        if (this.submitButton != null) {
            this.submitButton.setText(submitText);
        } else {
            this.submitText = submitText;
        }
    }

    public void setSubmitText(int submitText) {
        setSubmitText(activity.getString(submitText));
    }

    /**
     * Applied live only when the title view is a TextView; otherwise the text is stored, and it is
     * shown only in the title TextView that makeHeaderView creates when no title view was set.
     */
    public void setTitleText(CharSequence titleText) {
        if (this.titleView != null && this.titleView instanceof TextView) {
            ((TextView) this.titleView).setText(titleText);
        } else {
            this.titleText = titleText;
        }
    }

    public void setTitleText(int titleText) {
        setTitleText(activity.getString(titleText));
    }

    /**
     * After the build this plain colour replaces the pressed-state colour list that makeHeaderView
     * gave the button; the submit setter below does the same.
     */
    public void setCancelTextColor(int cancelTextColor) {
        if (cancelButton != null) {
            cancelButton.setTextColor(cancelTextColor);
        } else {
            this.cancelTextColor = cancelTextColor;
        }
    }

    public void setSubmitTextColor(int submitTextColor) {
        if (this.submitButton != null) {
            this.submitButton.setTextColor(submitTextColor);
        } else {
            this.submitTextColor = submitTextColor;
        }
    }

    public void setTitleTextColor(int titleTextColor) {
        if (this.titleView != null && this.titleView instanceof TextView) {
            ((TextView) this.titleView).setTextColor(titleTextColor);
        } else {
            this.titleTextColor = titleTextColor;
        }
    }

    /**
     * Like the size setters below, read only when makeHeaderView builds the buttons.
     */
    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setSubmitTextSize(int submitTextSize) {
        this.submitTextSize = submitTextSize;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Must be called before the build to replace the default title; makeHeaderView adds the view
     * with its own layout params, and footer mode does not use it.
     */
    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    /**
     * Returns a view passed to setTitleView even before the build; otherwise only makeHeaderView
     * creates one, so in footer mode this throws unless setTitleView was called.
     */
    public View getTitleView() {
        if (titleView == null) {
            throw new NullPointerException("please call show at first");
        }
        return titleView;
    }

    public TextView getCancelButton() {
        if (cancelButton == null) {
            throw new NullPointerException("please call show at first");
        }
        return cancelButton;
    }

    public TextView getSubmitButton() {
        if (submitButton == null) {
            throw new NullPointerException("please call show at first");
        }
        return submitButton;
    }

    /**
     * Called once per makeContentView; the returned view gets all the height the header or footer
     * and divider leave.
     */
    protected abstract V makeCenterView();

    /**
     * Final, so subclasses vary only the center, header and footer pieces; children go header,
     * divider, center in top mode and center, divider, footer otherwise.
     */
    @Override
    protected final View makeContentView() {
        LinearLayout.LayoutParams linearParams;

        LinearLayout layout = new LinearLayout(activity);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(linearParams);
        int bgId = R.drawable.bg_list_item_main_grill_thermometer;
        layout.setBackgroundResource(bgId);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, 0, 0, 0);
        layout.setClipToPadding(false);

        V centerView;
        // Defaults to false, so the buttons go in the footer below the center view unless
        // setActionButtonTop(true) was called.
        if (isActionButtonTop) {
            View headerView = makeHeaderView();
            if (headerView != null) {
                layout.addView(headerView);
            }

            if (topLineVisible) {
                View lineView = new View(activity);
                linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, topLineHeight));
                lineView.setLayoutParams(linearParams);
                lineView.setBackgroundColor(topLineColor);
                layout.addView(lineView);
            }

            centerView = makeCenterView();
            // Height 0 with weight 1 gives the center view whatever height the other children
            // leave.
            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            linearParams.setMargins(0, 15, 0, 15);
            layout.addView(centerView, linearParams);
        } else {
            centerView = makeCenterView();
            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
            // These margins are raw pixel values, not passed through ConvertUtils.toPx; footer
            // mode also adds 10 on each side.
            linearParams.setMargins(10, 15, 10, 15);
            layout.addView(centerView, linearParams);

            if (topLineVisible) {
                View lineView = new View(activity);
                linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, topLineHeight));
                lineView.setLayoutParams(linearParams);
                lineView.setBackgroundColor(topLineColor);
                layout.addView(lineView);
            }

            View footerView = makeFooterView();
            if (footerView != null) {
                layout.addView(footerView);
            }
        }
        return layout;
    }

    /**
     * Builds a RelativeLayout of topHeight with cancel pinned left, the title centred and submit
     * pinned right, and assigns cancelButton, submitButton and, when none was set, titleView.
     */
    protected View makeHeaderView() {

        RelativeLayout.LayoutParams relativeParams;

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.toPx(activity, topHeight)));
        layout.setBackgroundColor(topBackgroundColor);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        cancelButton = new TextView(activity);
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cancelButton.setLayoutParams(relativeParams);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        // topPadding on both sides widens each button beyond its text.
        cancelButton.setPadding(ConvertUtils.toPx(activity, topPadding), 0, ConvertUtils.toPx(activity, topPadding), 0);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setTextColor(ConvertUtils.toColorStateList(cancelTextColor, pressedTextColor));
        if (cancelTextSize != 0) {
            cancelButton.setTextSize(cancelTextSize);
        }
        // Each button calls dismiss first and then its hook, so subclasses react in onCancel or
        // onSubmit.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                ConfirmDialog.this.onCancel();
            }
        });
        layout.addView(cancelButton);
        // Only a missing title view gets the default centred TextView built from titleText,
        // titleTextColor and titleTextSize; a view from setTitleView is added unchanged.
        if (titleView == null) {
            TextView textView = new TextView(activity);
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.leftMargin = relativeParams.rightMargin = ConvertUtils.toPx(activity, topPadding);
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textView.setLayoutParams(relativeParams);
            textView.setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(titleText)) {
                textView.setText(titleText);
            }
            textView.setTextColor(titleTextColor);
            if (titleTextSize != 0) {
                textView.setTextSize(titleTextSize);
            }
            titleView = textView;
        }
        layout.addView(titleView);
        submitButton = new TextView(activity);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        submitButton.setLayoutParams(relativeParams);
        submitButton.setBackgroundColor(Color.TRANSPARENT);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setPadding(ConvertUtils.toPx(activity, topPadding), 0, ConvertUtils.toPx(activity, topPadding), 0);
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        submitButton.setTextColor(ConvertUtils.toColorStateList(submitTextColor, pressedTextColor));
        if (submitTextSize != 0) {
            submitButton.setTextSize(submitTextSize);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                ConfirmDialog.this.onSubmit();
            }
        });
        layout.addView(submitButton);
        return layout;
    }

    /**
     * Inflates R.layout.pop_bottom_setting without a parent and binds tv_cancel and tv_done; the
     * stored texts, colours, sizes and cancelVisible are not applied, so the layout's own values
     * show until a setter runs after the build.
     */
    protected View makeFooterView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_bottom_setting, null);

        // The results are assigned as TextView, so both ids must exist as TextViews or subclasses,
        // else a ClassCastException here or a NullPointerException at setOnClickListener.
        cancelButton = contentView.findViewById(R.id.tv_cancel);
        submitButton = contentView.findViewById(R.id.tv_done);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                ConfirmDialog.this.onCancel();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                ConfirmDialog.this.onSubmit();
            }
        });

        return contentView;
    }

    /**
     * Empty hooks for subclasses, each run right after its button calls dismiss.
     */
    protected void onCancel() {
    }

    protected void onSubmit() {
    }
}
