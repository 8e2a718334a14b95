/*
 * Shared base for the app's screens that fixes the setup order in onCreate: window flags, layout,
 * initData, the common header, findView, initListener and then initUI. The header views are looked
 * up by fixed ids and can be absent from a layout, so each header helper checks for null first.
 * Clicks on the left icon and the Back key both go to exit, which subclasses may override or
 * bypass. attachBaseContext applies the language chosen in appConfig before any resources load.
 */
package com.velvemex.grilltempsense.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velvemex.grilltempsense.GrillTempSenseApp;
import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.util.AppLanguageUtils;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.LogUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Uses the runtime class name, so log lines name the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();
    protected BaseActivity mActivity;
    protected ImageView ivLeft;
    protected TextView tvTitle, tvSmallTitle;
    protected ImageView ivRight;
    protected TextView tvRight;
    protected GrillTempSenseApp mApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (GrillTempSenseApp) getApplication();
        mActivity = this;
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWindowFlag();
        setContentView(getActivityLayout());
        // initData runs before any view is bound, so it must not touch views; the header fields
        // are bound before findView, so initUI can rely on them.
        initData();
        initCommonView();
        findView();
        initListener();
        initUI();
    }


    /**
     * 初始化统一的头部
     */
    private void initCommonView() {
        // Runs before the header lookup; subclasses may override it empty to keep their own
        // background.
        initBackground();
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvSmallTitle = findViewById(R.id.tv_title_small);
        ivRight = findViewById(R.id.iv_right);
        tvRight = findViewById(R.id.tv_right);

        // Each header view may be missing from a layout, so listeners are only attached to the
        // views that were found.
        if (ivLeft != null)
            ivLeft.setOnClickListener(this);
        if (ivRight != null)
            ivRight.setOnClickListener(this);
        if (tvRight != null)
            tvRight.setOnClickListener(this);
    }


    protected void initWindowFlag() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 配置语言信息
        SharedPreferences pref = newBase.getSharedPreferences("appConfig", Activity.MODE_PRIVATE);
        int lanIndex = pref.getInt("lanIndex", 0);
        String language;
        // Index 0 means follow the system: the device locale's language is mapped through
        // getSupportLanguage, while any other index is looked up in GrillTempSenseApp.supportLag.
        if (lanIndex == 0) {
            language = AppLanguageUtils.getSupportLanguage(newBase.getResources().getConfiguration().locale.getLanguage());
        } else {
            language = GrillTempSenseApp.supportLag.get(lanIndex);
        }
        LogUtil.log(TAG + " attachBaseContext:" + lanIndex + ",lan:" + language);
        // The wrapped context goes to super, so every resource lookup in this screen uses that
        // language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, language));
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 查找控件
     */
    protected abstract void findView();

    /**
     * 返回视图Layout
     *
     * @return R.layout.layout
     */
    protected abstract int getActivityLayout();

    /**
     * 初始化监听器
     */
    protected abstract void initListener();

    /**
     * 初始化UI
     */
    protected abstract void initUI();

    /**
     * 初始化背景
     */
    protected void initBackground() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.page_bg));
    }

    public void setTitleText(int titleRes) {
        setTitleText(getString(titleRes));
    }

    public void setTitleText(String text) {
        // The dimension resource is already in pixels, which is why the two-argument form sets the
        // size with COMPLEX_UNIT_PX.
        setTitleText(text, getResources().getDimension(R.dimen.header_title_text_size));
    }

    public void setTitleText(int titleRes, float size) {
        setTitleText(getString(titleRes), size);
    }

    public void setTitleText(String text, float size) {
        if (tvTitle != null) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tvTitle.setText(text);
        }
    }

    public void setSmallTitleVisible(boolean visible) {
        if (tvSmallTitle != null) {
            tvSmallTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSmallTitle(String text) {
        setSmallTitle(text, getResources().getDimension(R.dimen.header_small_title_text_size));
    }

    public void setSmallTitle(String text, float size) {
        // Setting a small title also makes it visible.
        setSmallTitleVisible(true);
        if (tvSmallTitle != null) {
            tvSmallTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tvSmallTitle.setText(text);
        }
    }

    public void setRightIconVisible(boolean visible, int icon) {
        if (ivRight != null) {
            ivRight.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The icon is only applied when showing; hiding keeps the old image.
            if (visible) ivRight.setImageResource(icon);
        }
    }

    public void setRightTextVisible(boolean visible, int res) {
        if (tvRight != null) {
            tvRight.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) tvRight.setText(getResources().getString(res));
        }
    }

    /**
     * 用户点击事件
     * 不要每个布局文件都重写
     *
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        // Only the left icon is handled here; subclasses call super first and then check their own
        // views.
        if (v == ivLeft) {
            exit();
        }
    }


    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity4I(intent);
    }

    public void startActivity4I(Intent intent) {
        startActivity(intent);
    }

    public void startActivity4Result(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivity4Result(intent, requestCode);
    }

    public void startActivity4Result(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit, so a subclass that overrides exit changes both the back icon and
        // the Back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 不建议使用
     *
     * @param view 控件，一般是顶部布局既ToolBar
     */
    protected void setImmerseLayout(View view) {
        // 设置沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置toolbar的paddingTop为状态栏高度，避免toolbar和状态栏重叠
        int statusBarHeight = AppUtil.getStatusBarHeight(getApplicationContext());
        // Pads the given view by the status-bar height so it starts below the translucent bar.
        view.setPadding(0, statusBarHeight, 0, 0);
    }
}
