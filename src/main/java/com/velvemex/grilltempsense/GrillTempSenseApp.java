/*
 * Application singleton that applies the chosen UI language and holds the in-memory table of
 * probes (needles). attachBaseContext wraps the base context in the chosen language before
 * onCreate runs. In the main process only, onCreate installs the crash handler, reapplies the
 * language and builds one Needle per id from 1 to MAX_NEEDLE_COUNT, starting each at the invalid
 * temperature and filling it from the "appConfig" preferences. Needle settings are written by
 * saveNeedleSetting under per-id keys, and readNeedleSetting reads them back from those same keys.
 */
package com.velvemex.grilltempsense;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.util.AppLanguageUtils;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.CrashHandler;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.PhoneUtil;

import java.util.HashMap;
import java.util.Locale;

public class GrillTempSenseApp extends Application {
    private static final String TAG = GrillTempSenseApp.class.getSimpleName();
    /**
     * Keyed by needle id. getNEEDLES returns this same static map, so every caller shares and
     * changes one table.
     */
    private static final HashMap<Byte, Needle> NEEDLES = new HashMap<>();


    public static int tempChartStarttime = 0;

    /**
     * Both are assigned at the start of onCreate and are null before that, for example during
     * attachBaseContext.
     */
    private static GrillTempSenseApp instance;
    private static Context sContext;

    // the config store.
    private SharedPreferences mSetting;

    //0:auto;1:en;2:de;3:fr;4:es;5:tr
    public static HashMap<Integer, String> supportLag = new HashMap<>();

    static {
        supportLag.put(0,"atuo");
        supportLag.put(1,"en");
        supportLag.put(2,"de");
        supportLag.put(3,"fr");
        supportLag.put(4,"es");
        supportLag.put(5,"tr");
    }

    public static GrillTempSenseApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sContext = this;
        String packageName = this.getPackageName();
        String processName = PhoneUtil.getProcessName(this);
        // Only the process whose name equals the package name runs the setup. In any other process
        // of the app, mSetting stays unset and NEEDLES stays empty.
        if (packageName != null && packageName.equals(processName))  {
            CrashHandler.getInstance().init(getApplicationContext());
            mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
            onLanguageChange();
            // For a count of n this builds entries with keys 1 through n; id 0 is never used.
            for (byte i=1;i<=Constant.MAX_NEEDLE_COUNT;i++) {
                Needle needle = new Needle();
                needle.setId(i);
                needle.setTemp(Constant.INVALIDE_TEMP);
                readNeedleSetting(needle);
                NEEDLES.put(i,needle);
            }

            Locale locale = Locale.getDefault();
            String localeLanguage = locale.getLanguage();
            Log.d("debug","language = "+localeLanguage);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // This runs before onCreate, so getAppLanguage reads preferences through the passed
        // context rather than mSetting, which is not yet assigned.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(context, getAppLanguage(context)));
    }

    private String getAppLanguage(Context context) {
        // 读取用户选择的语言序号，0 表示跟随系统语言
        int langIndex = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE).getInt("lanIndex", 0);
        Log.d("debug","getAppLanguage = "+langIndex);
        // Index 0 follows the system: its language code is mapped by AppLanguageUtils. Any other
        // index is looked up in supportLag, so 3 gives "fr"; an index outside 0 to 5 gives null.
        if (langIndex == 0) {
            Configuration sysConfig = context.getResources().getConfiguration();
            Log.d("debug","getAppLanguage config = "+sysConfig);
            Log.d("debug","getAppLanguage config = "+sysConfig.locale.getLanguage());
            return AppLanguageUtils.getSupportLanguage(sysConfig.locale.getLanguage());
        } else {
            return supportLag.get(langIndex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.log(TAG+" onConfigurationChanged-------------"+newConfig);
        // 如果用户在系统设置中切换了语言，则重新设置当前应用程序语言
        onLanguageChange();
    }

    /**
     * Called from both onCreate and onConfigurationChanged, so a system locale change is picked up
     * while lanIndex is 0.
     */
    private void onLanguageChange() {
        LogUtil.log(TAG+" onLanguageChange-------------");
        AppLanguageUtils.changeAppLanguage(this, getAppLanguage(this));
    }

    public HashMap<Byte, Needle> getNEEDLES() {
        return NEEDLES;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Each key is a prefix followed by the needle id, so needle 2's minimum is stored under
     * "desired_temp_min2". Unsaved needles get id 0, the R.string.food name, the bkg_gray icon,
     * level 0, and min and max of 0.
     */
    public void readNeedleSetting(Needle needle) {
        needle.setDesiredTempId(mSetting.getInt("desired_temp_id"+needle.getId(),0));
        needle.setName(mSetting.getString("desired_temp_name"+needle.getId(), getString(R.string.food)));
        needle.setIconRes(mSetting.getInt("desired_temp_icon"+needle.getId(), R.drawable.bkg_gray));
        // The level is stored as an int and narrowed back to a byte here.
        needle.setLevel((byte) mSetting.getInt("desired_temp_level"+needle.getId(),0x00));
        needle.setDesiredTempMin(mSetting.getFloat("desired_temp_min"+needle.getId(),0));
        needle.setDesiredTempMax(mSetting.getFloat("desired_temp_max"+needle.getId(),0));
    }

    public void saveNeedleSetting(Needle needle) {
        SharedPreferences.Editor editor = mSetting.edit();
        editor.putInt("desired_temp_id"+needle.getId(),needle.getDesiredTempId());
        editor.putString("desired_temp_name"+needle.getId(),needle.getName());
        editor.putInt("desired_temp_icon"+needle.getId(),needle.getIconRes());
        editor.putInt("desired_temp_level"+needle.getId(),needle.getLevel());
        editor.putFloat("desired_temp_min"+needle.getId(),needle.getDesiredTempMin());
        editor.putFloat("desired_temp_max"+needle.getId(),needle.getDesiredTempMax());
        // commit writes to disk synchronously, blocking the calling thread until the write
        // finishes.
        editor.commit();
    }

}
