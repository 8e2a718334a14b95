/*
 * Tests editing and creating food presets. Built-in presets, marked with setSystemItem and given
 * negative ids, are edited in FoodTempSettingActivity and saved into settings under keys built
 * from their id. Custom presets live in PresetFoodDao and are updated or deleted there.
 * CreatePresetActivity is tested in its single-temperature and range forms, for unit conversion
 * and for the order of its input checks.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velvemex.grilltempsense.activity.CreatePresetActivity;
import com.velvemex.grilltempsense.activity.FoodTempSettingActivity;
import com.velvemex.grilltempsense.bean.PresetFood;
import com.velvemex.grilltempsense.db.PresetFoodDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PresetEditTest extends AppTest {

    private FoodTempSettingActivity edit(PresetFood food) {
        // The preset reaches the screen in the "preset_food" extra.
        return started(FoodTempSettingActivity.class, new Intent(app, FoodTempSettingActivity.class).putExtra("preset_food", food));
    }

    /**
     * Built-in presets here always carry the name "Preset"; only the id and the bounds vary.
     */
    private static PresetFood builtIn(int id, float min, float max) {
        PresetFood food = new PresetFood();
        food.setId(id);
        food.setName("Preset");
        food.setMinTemp(min);
        food.setMaxTemp(max);
        food.setSystemItem(true);
        return food;
    }

    private static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void stepsAndSavesBuiltInPresetToSettings() {
        // Each press moves one degree: 63 + 2 - 1 = 64. Because min and max started equal, saving
        // writes 64 to both keys, which contain the preset id -3 and end in _0.
        FoodTempSettingActivity activity = edit(builtIn(-3, 63, 63));
        click(activity, R.id.iv_highest_add, 2);
        click(activity, R.id.iv_highest_sub, 1);
        assertEquals("64℃", shown(activity, R.id.tv_hightest_temp_value));
        click(activity, R.id.iv_right, 1);
        assertTrue(activity.isFinishing());
        assertEquals(64, setting.getFloat("desired_temp_max_item_-3_0", 0), 0);
        assertEquals(64, setting.getFloat("desired_temp_min_item_-3_0", 0), 0);
    }

    @Test
    public void refusesLowestNotBelowHighestAndResetsToDefaults() {
        FoodTempSettingActivity activity = edit(builtIn(-6, 105, 108));
        // Three steps take the lowest from 105 to 108, equal to the highest, so saving is refused
        // and the screen stays open. Reset then loads the defaults for id -6, which are 102 to
        // 110.
        click(activity, R.id.iv_lowest_add, 3);
        click(activity, R.id.iv_right, 1);
        assertEquals(app.getString(R.string.tips_temp_range_err), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        click(activity, R.id.tv_reset, 1);
        assertEquals("110℃", shown(activity, R.id.tv_hightest_temp_value));
        assertEquals("102℃", shown(activity, R.id.tv_lowest_temp_value));
    }

    @Test
    public void resetRestoresVealLevelAndColdSmokeRange() {
        PresetFood veal = builtIn(-8, 70, 70);
        // With level 5, the veal default is 77 ℃. Id -11 resets to the range 20 to 30 ℃.
        veal.setLevel((byte) 5);
        FoodTempSettingActivity activity = edit(veal);
        click(activity, R.id.tv_reset, 1);
        assertEquals("77℃", shown(activity, R.id.tv_hightest_temp_value));
        activity = edit(builtIn(-11, 22, 28));
        click(activity, R.id.tv_reset, 1);
        assertEquals("30℃", shown(activity, R.id.tv_hightest_temp_value));
        assertEquals("20℃", shown(activity, R.id.tv_lowest_temp_value));
    }

    @Test
    public void savesAndDeletesCustomPresetInDatabase() {
        PresetFoodDao dao = PresetFoodDao.getInstance(app);
        // The only custom preset is row 0. Its range goes from 70–80 to 69–81, and once it is
        // deleted, getData returns null rather than an empty list.
        dao.addFood("Ribs", 70, 80);
        FoodTempSettingActivity activity = edit(dao.getData().get(0));
        click(activity, R.id.iv_highest_add, 1);
        click(activity, R.id.iv_lowest_sub, 1);
        click(activity, R.id.iv_right, 1);
        assertEquals(81, dao.getData().get(0).getMaxTemp(), 0);
        assertEquals(69, dao.getData().get(0).getMinTemp(), 0);

        activity = edit(dao.getData().get(0));
        click(activity, R.id.btn_delete, 1);
        assertNull(dao.getData());
    }

    private CreatePresetActivity create(int type) {
        // temp_type 1 makes a single-temperature preset, and 2 makes a range.
        return started(CreatePresetActivity.class, new Intent(app, CreatePresetActivity.class).putExtra("temp_type", (byte) type));
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void createsSinglePresetInFahrenheitAndRangeInCelsius() {
        setting.edit().putString("temp_unit", "℉").commit();
        CreatePresetActivity single = create(1);
        assertEquals("℉", shown(single, R.id.tv_temp_unit));
        type(single, R.id.et_name, "Ribs");
        // 140 ℉ is stored as (140 - 32) / 1.8 = 60 ℃, and the preset is not a range.
        type(single, R.id.et_max_temp, "140");
        click(single, R.id.iv_right, 1);
        assertTrue(single.isFinishing());

        setting.edit().putString("temp_unit", "℃").commit();
        CreatePresetActivity range = create(2);
        type(range, R.id.et_name, "Brisket");
        type(range, R.id.et_temp_range_min, "60");
        type(range, R.id.et_temp_range_max, "70");
        // The range is typed in Celsius and stored as typed, 60 to 70.
        click(range, R.id.iv_right, 1);

        PresetFood ribs = PresetFoodDao.getInstance(app).getData().get(0);
        assertEquals(60, ribs.getMaxTemp(), 0);
        assertFalse(ribs.isTempRange());
        PresetFood brisket = PresetFoodDao.getInstance(app).getData().get(1);
        assertEquals(60, brisket.getMinTemp(), 0);
        assertEquals(70, brisket.getMaxTemp(), 0);
    }

    /**
     * A refused save shows the given tip as the latest toast and leaves the screen open.
     */
    private void assertRefused(Activity activity, int message) {
        click(activity, R.id.iv_right, 1);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void createRefusesMissingOrWrongValues() {
        // The checks run in order: the name first, then the value. A range needs its min, then its
        // max, and equal bounds such as 80 and 80 are rejected. Nothing gets saved.
        CreatePresetActivity single = create(1);
        assertRefused(single, R.string.tips_name);
        type(single, R.id.et_name, "Ribs");
        assertRefused(single, R.string.tips_temp);

        CreatePresetActivity range = create(2);
        type(range, R.id.et_name, "Ribs");
        assertRefused(range, R.string.tips_temp_range_min);
        type(range, R.id.et_temp_range_min, "80");
        assertRefused(range, R.string.tips_temp_range_max);
        type(range, R.id.et_temp_range_max, "80");
        assertRefused(range, R.string.tips_temp_range_err);
        assertNull(PresetFoodDao.getInstance(app).getData());
    }
}
