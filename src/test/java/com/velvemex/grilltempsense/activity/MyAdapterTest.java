/*
 * Tests MyAdapter on its own, in a plain Activity. A long press on a built-in preset opens no
 * popup. On a custom preset it opens a popup whose second item deletes the preset from
 * PresetFoodDao and from the adapter. The checked position must follow the row that moves up, and
 * the adapter must report the new position through onCheack.
 */
package com.velvemex.grilltempsense.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvemex.grilltempsense.AppTest;
import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.PresetFood;
import com.velvemex.grilltempsense.db.PresetFoodDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

public class MyAdapterTest extends AppTest {

    @Test
    public void longPressOnCustomPresetDeletesItThroughPopup() {
        PresetFoodDao dao = PresetFoodDao.getInstance(app);
        dao.addFood("Ribs", 70, 80);
        dao.addFood("Wings", 74, 74);
        // The built-in row is built in memory with setSystemItem(true) and placed first, followed
        // by Ribs at position 1 and Wings at position 2 from the dao.
        PresetFood builtIn = new PresetFood();
        builtIn.setName("Pork");
        builtIn.setSystemItem(true);
        List<PresetFood> foods = new ArrayList<>();
        foods.add(builtIn);
        foods.addAll(dao.getData());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        MyAdapter adapter = new MyAdapter(foods, host, "℃");
        List<Integer> checked = new ArrayList<>();
        adapter.setOnclickListener(new MyAdapter.OnAdapterClickListener() {
            @Override
            public void onCheack(int id) {
                checked.add(id);
            }

            @Override
            public void onClickItem(int id) {
            }
        });
        // Position 2 (Wings) is checked before Ribs, at position 1, is deleted.
        adapter.setSelPos(2);
        list.setAdapter(adapter);
        // measure and layout make the ListView create child views, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        list.getChildAt(0).performLongClick();
        assertNull("built-in presets offer no delete", shadowOf(app).getLatestPopupWindow());
        list.getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.menu_item2).performClick();
        assertEquals(1, dao.getData().size());
        // Pork and Wings remain, yet getCount is 3, so the adapter counts one row more than its
        // presets.
        assertEquals(3, adapter.getCount());
        // Wings, checked, moved up a row: the check and the listener follow it.
        assertEquals(Integer.valueOf(1), checked.get(checked.size() - 1));
        assertTrue(((CheckBox) adapter.getView(1, null, list).findViewById(R.id.cb_selcet)).isChecked());
    }
}
