/*
 * Drives the food-preset picker through each of its outcomes: setting a preset, removing the
 * target, choosing a doneness, adding a custom preset, and deleting custom presets while one is
 * checked. Each case opens SelectFoodActivity with a Needle extra and clicks as a user would. It
 * then reads the Needle the activity hands back through result(). The connected cases also wait
 * until ThermometerStandIn holds the matching max and min for probe 1.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvemex.grilltempsense.activity.CreatePresetActivity;
import com.velvemex.grilltempsense.activity.FoodTempSettingActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.SelectFoodActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SelectFoodTest extends AppTest {

    /**
     * Starts the picker directly from an Intent that carries the probe as the Serializable
     * "needle" extra, without going through MainActivity.
     */
    private SelectFoodActivity open(Needle needle) {
        return started(SelectFoodActivity.class, new Intent(app, SelectFoodActivity.class).putExtra("needle", needle));
    }

    /**
     * The picker must finish with RESULT_OK and return the edited Needle under the same "needle"
     * key. Any other ending fails here, before the caller's own assertions run.
     */
    private static Needle result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (Needle) shadowOf(activity).getResultIntent().getSerializableExtra("needle");
    }

    @Test
    public void setTargetReachesThermometerInFahrenheitAndMainRowShowsIt() {
        // Fahrenheit is chosen before connecting. The returned Needle still holds 49, while the
        // thermometer must get 120 and the row must show 120℉. So the Needle keeps ℃, and 49 × 9/5
        // + 32 = 120.2 reaches the device as 120.
        setting.edit().putString("temp_unit", "℉").commit();
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(1, 30f);
        MainActivity main = startConnected(thermometer).get();
        runFor(1000);
        // Tapping the food name on probe 1's row starts the picker for a result. The test starts
        // that request itself, because Robolectric does not launch the next activity.
        row(main, 1).findViewById(R.id.tv_type_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SelectFoodActivity select = started(SelectFoodActivity.class, request.intent);
        // Pressing set without touching the list must still return a target with 49 for both
        // bounds. The main row later names that target with desired_temp_beef.
        select.findViewById(R.id.btn_set).performClick();

        Needle needle = result(select);
        assertEquals(49, needle.getDesiredTempMax(), 0);
        assertEquals(49, needle.getDesiredTempMin(), 0);
        waitFor(() -> thermometer.getMaxTemp(1) == 120 && thermometer.getMinTemp(1) == 120);

        // receiveResult hands the picker's result Intent to MainActivity's onActivityResult, and
        // that call is what updates row 1.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(app.getString(R.string.desired_temp_beef), text(row(main, 1), R.id.tv_type_name));
        assertEquals("120℉", text(row(main, 1), R.id.tv_temp_max));
    }

    @Test
    public void removeClearsTheTarget() {
        // Probe 2 is given a target first so that remove has something to clear. Afterwards the id
        // and max are 0, and the name falls back to the food string.
        Needle needle = app.getNEEDLES().get((byte) 2);
        needle.setDesiredTempId(-3);
        needle.setDesiredTempMin(63);
        needle.setDesiredTempMax(63);
        SelectFoodActivity select = open(needle);
        select.findViewById(R.id.btn_remove).performClick();
        Needle cleared = result(select);
        assertEquals(0, cleared.getDesiredTempId());
        assertEquals(0, cleared.getDesiredTempMax(), 0);
        assertEquals(app.getString(R.string.food), cleared.getName());
    }

    @Test
    public void donenessPickerChangesLeveledPreset() {
        SelectFoodActivity select = open(app.getNEEDLES().get((byte) 1));
        ListView list = select.findViewById(R.id.list);
        // Clicking row 0 opens the doneness dialog. Choosing well done must move the level to 5
        // and the max to 77.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_well_done).performClick();
        select.findViewById(R.id.btn_set).performClick();
        Needle needle = result(select);
        assertEquals(5, needle.getLevel());
        assertEquals(77, needle.getDesiredTempMax(), 0);
    }

    @Test
    public void addRowCreatesRangePresetThroughTypeDialog() {
        SelectFoodActivity select = open(app.getNEEDLES().get((byte) 1));
        ListView list = select.findViewById(R.id.list);
        // Position 11 is the add row. The eleven built-in presets fill rows 0 to 10 and there are
        // no custom presets yet, so the first row after them is the add row.
        list.performItemClick(null, 11, 0);
        // The type dialog's temp_range choice must start CreatePresetActivity with request code
        // 103, with the range inputs visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.temp_range).performClick();
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        CreatePresetActivity create = started(CreatePresetActivity.class, request.intent);
        assertEquals(View.VISIBLE, create.findViewById(R.id.temp_range).getVisibility());
        ((EditText) create.findViewById(R.id.et_name)).setText("Brisket");
        ((EditText) create.findViewById(R.id.et_temp_range_min)).setText("60");
        ((EditText) create.findViewById(R.id.et_temp_range_max)).setText("70");
        // iv_right saves the new preset. Only an empty Intent is handed back, so the new row at
        // position 11, showing 60℃~70℃, must come from what CreatePresetActivity stored, not from
        // the result.
        create.findViewById(R.id.iv_right).performClick();
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        View added = list.getAdapter().getView(11, null, list);
        assertEquals("Brisket", text(added, R.id.tv_type));
        assertEquals("60℃~70℃", text(added, R.id.tv_temp));
    }

    /** Connected, with custom presets Ribs 70–80 and Brisket 90–95, the last one (row 12) checked. */
    private SelectFoodActivity openWithBrisketChecked(ThermometerStandIn thermometer) {
        // Connecting first lets the checked preset reach the thermometer when set is pressed. The
        // two custom presets land at rows 11 and 12, after the eleven built-in presets.
        startConnected(thermometer);
        PresetFoodDao.getInstance(app).addFood("Ribs", 70, 80);
        PresetFoodDao.getInstance(app).addFood("Brisket", 90, 95);
        SelectFoodActivity select = open(app.getNEEDLES().get((byte) 1));
        ListView list = select.findViewById(R.id.list);
        list.performItemClick(null, 12, 0);
        return select;
    }

    @Test
    public void deleteAboveCheckedPresetKeepsItChecked() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        SelectFoodActivity select = openWithBrisketChecked(thermometer);
        ListView list = select.findViewById(R.id.list);
        // Long-pressing row 11 (Ribs) and choosing the first menu item deletes Ribs. Brisket then
        // moves from row 12 to row 11 and must stay checked, so set sends 95 and 90.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 11, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        select.findViewById(R.id.btn_set).performClick();
        assertEquals("Brisket", result(select).getName());
        waitFor(() -> thermometer.getMaxTemp(1) == 95 && thermometer.getMinTemp(1) == 90);
    }

    @Test
    public void deletingCheckedLastPresetInEditorChecksThePresetAbove() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        SelectFoodActivity select = openWithBrisketChecked(thermometer);
        // iv_right opens FoodTempSettingActivity, and its delete removes the checked last preset.
        // Handing that result back must leave Ribs, the row above, checked, so 80 and 70 reach
        // probe 1.
        select.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        FoodTempSettingActivity editor = started(FoodTempSettingActivity.class, request.intent);
        editor.findViewById(R.id.btn_delete).performClick();
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        select.findViewById(R.id.btn_set).performClick();
        assertEquals("Ribs", result(select).getName());
        waitFor(() -> thermometer.getMaxTemp(1) == 80 && thermometer.getMinTemp(1) == 70);
    }

    @Test
    public void longPressDeletesCustomPreset() {
        PresetFoodDao.getInstance(app).addFood("Ribs", 70, 80);
        SelectFoodActivity select = open(app.getNEEDLES().get((byte) 1));
        ListView list = select.findViewById(R.id.list);
        // 13 rows: the eleven built-in presets, Ribs at row 11, and the add row.
        assertEquals(13, list.getAdapter().getCount());
        // Row 0 is built in, so a long press on it must open no dialog. Row 11 is Ribs, and
        // deleting it leaves getData returning null rather than an empty list, with 12 rows left.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNull("built-in presets cannot be deleted", ShadowAlertDialog.getLatestAlertDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 11, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(PresetFoodDao.getInstance(app).getData());
        assertEquals(12, list.getAdapter().getCount());
    }
}
