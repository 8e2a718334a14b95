/*
 * Converts the app's Celsius temperature targets into the chosen unit and supplies small UI
 * helpers. getLevelTemp chains getTempByDonenessLevel into getTemp: it turns a doneness level into
 * a Celsius value, then into the requested unit. getTempLevelName maps the same levels to string
 * resources. getDefaultTemp reads a preset food's id and level and returns Celsius targets from
 * Constant, so callers pass them through getTemp before showing them. The remaining methods read
 * the status bar height from platform resources and find the last entry of a LinkedHashMap.
 */
package com.velvemex.grilltempsense.util;

import android.content.Context;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.PresetFood;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AppUtil {

    /**
     * Returns celsius unchanged unless unit equals Constant.TEMP_UNIT_F exactly; otherwise the
     * Fahrenheit value is rounded up to two decimals, so 49 ℃ gives 49 × 1.8 + 32 = 120.2 ℉.
     */
    public static float getTemp(String unit, float celsius) {
        //℃ to ℉: temp * 1.8 + 32
        return Constant.TEMP_UNIT_F.equals(unit) ?
                new BigDecimal(celsius * 1.8F + 32).setScale(2, BigDecimal.ROUND_CEILING).floatValue() : celsius;
    }


    /**
     * Rounds half up to two decimals, rather than up as getTemp does; 140 ℉ gives 108 × 0.5555556
     * ≈ 60.00 ℃.
     */
    public static float convertF2C(float fahrenheit) {
        return new BigDecimal((fahrenheit - 32) * 0.5555556F).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Levels 1 to 5 map to the TEMP_RARE … TEMP_WELL_DONE Celsius values in Constant; any other
     * level yields 0.
     */
    private static float getTempByDonenessLevel(byte l) {
        float temp = 0;
        switch (l) {
            case Constant.DONENESS_RARE:
                temp = Constant.TEMP_RARE;
                break;
            case Constant.DONENESS_RARE_M:
                temp = Constant.TEMP_RARE_M;
                break;
            case Constant.DONENESS_MEDIUM:
                temp = Constant.TEMP_MED;
                break;
            case Constant.DONENESS_WELL_M:
                temp = Constant.TEMP_WELL_M;
                break;
            case Constant.DONENESS_WELL_DONE:
                temp = Constant.TEMP_WELL_DONE;
                break;
        }

        return temp;
    }

    public static String getTempLevelName(Context context, byte l) {
        // Unrecognised levels fall back to this generic doneness label instead of failing.
        int resId = R.string.doneness;
        switch (l) {
            case Constant.DONENESS_RARE:
                resId = R.string.rare;
                break;
            case Constant.DONENESS_RARE_M:
                resId = R.string.rare_m;
                break;
            case Constant.DONENESS_MEDIUM:
                resId = R.string.med;
                break;
            case Constant.DONENESS_WELL_M:
                resId = R.string.well_m;
                break;
            case Constant.DONENESS_WELL_DONE:
                resId = R.string.well_done;
                break;
        }

        return context.getString(resId);
    }

    public static float getLevelTemp(String unit, byte l) {
        // An unknown level gives 0 ℃, which getTemp turns into 32 ℉ when unit is Fahrenheit.
        return AppUtil.getTemp(unit, AppUtil.getTempByDonenessLevel(l));
    }

    /**
     * Celsius targets in the order {max, min}. Single-point foods return max == min. Ids not
     * listed here, such as any positive id, return {0, 0}.
     */
    public static int[] getDefaultTemp(PresetFood food) {
        int min = 0;
        int max = 0;
        // Beef, mutton and veal depend on the doneness level; every other listed food uses fixed
        // constants.
        switch (food.getId()) {
            case Constant.ID_DESIRED_TEMP_BEEF:
            case Constant.ID_DESIRED_TEMP_MUTTON:
            case Constant.ID_DESIRED_TEMP_VEAL:
                byte level = food.getLevel();
                switch (level) {
                    case Constant.DONENESS_RARE:
                        min = Constant.TEMP_RARE;
                        break;
                    case Constant.DONENESS_RARE_M:
                        min = Constant.TEMP_RARE_M;
                        break;
                    case Constant.DONENESS_MEDIUM:
                        min = Constant.TEMP_MED;
                        break;
                    case Constant.DONENESS_WELL_M:
                        min = Constant.TEMP_WELL_M;
                        break;
                    case Constant.DONENESS_WELL_DONE:
                        min = Constant.TEMP_WELL_DONE;
                        break;
                }
                // An unrecognised beef, mutton or veal level leaves both values at 0.
                max = min;
                break;
            case Constant.ID_DESIRED_TEMP_CHICKEN:
                min = max = Constant.TEMP_CHICKEN;
                break;
            case Constant.ID_DESIRED_TEMP_PORK:
                min = max = Constant.TEMP_PORK;
                break;
            case Constant.ID_DESIRED_TEMP_FISH:
                min = max = Constant.TEMP_FISH;
                break;
            case Constant.ID_DESIRED_TEMP_TURKEY:
                min = max = Constant.TEMP_TURKEY;
                break;
            case Constant.ID_DESIRED_TEMP_HAMBURGER:
                min = max = Constant.TEMP_HAMBURGER;
                break;
            // The three smoke presets are the only cases where max exceeds min: 110/102, 80/52 and
            // 30/20 ℃.
            case Constant.ID_DESIRED_TEMP_BBQ_SMOKE:
                max = Constant.TEMP_BBQ_SMOKE_MAX;
                min = Constant.TEMP_BBQ_SMOKE_MIN;
                break;
            case Constant.ID_DESIRED_TEMP_HOT_SMOKE:
                max = Constant.TEMP_HOT_SMOKE_MAX;
                min = Constant.TEMP_HOT_SMOKE_MIN;
                break;
            case Constant.ID_DESIRED_TEMP_COLD_SMOKE:
                max = Constant.TEMP_COLD_SMOKE_MAX;
                min = Constant.TEMP_COLD_SMOKE_MIN;
                break;
        }

        return new int[]{max, min};
    }

    public static int getStatusBarHeight(Context context) {
        int statusbarHeight = 0;
        // getIdentifier returns 0 when the platform has no dimen named status_bar_height, so the
        // method then yields 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resId > 0) {
            statusbarHeight = context.getResources().getDimensionPixelSize(resId);
        }

        return statusbarHeight;
    }

    public static <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> linkedHashMap) {
        // Walks every entry, so the cost grows with the map size; an empty map leaves tailEntry
        // null and returns null.
        Set<Map.Entry<K, V>> entrySet = linkedHashMap.entrySet();
        Map.Entry<K, V> tailEntry = null;
        Iterator<Map.Entry<K, V>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            // 遍历过程中没中断，最后的元素就是尾元素
            tailEntry = iterator.next();
        }

        return tailEntry;
    }
}
