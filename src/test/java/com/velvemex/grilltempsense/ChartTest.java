/*
 * Covers the temperature chart screen and the ChartView that draws it. The first test opens
 * TempChartActivity from the main screen's chart icon. It checks that the ViewPager and RadioGroup
 * stay in step both ways, and that a probe's reading lands only on its own page, also after the
 * activity is recreated. The second test draws a ChartView offscreen and reads its private path
 * field by reflection to check where the curve ends.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.TempChartActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;
import com.velvemex.grilltempsense.view.ChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class ChartTest extends AppTest {

    @Test
    public void pagesFollowIndicatorAndReadingsReachTheirPage() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(2, 52f);
        MainActivity main = startConnected(thermometer).get();
        main.findViewById(R.id.iv_chart).performClick();
        ActivityController<TempChartActivity> controller = Robolectric.buildActivity(TempChartActivity.class, nextStarted()).setup();
        TempChartActivity chart = controller.get();
        ViewPager pager = chart.findViewById(R.id.viewpager);
        RadioGroup indicator = chart.findViewById(R.id.rg);
        // There is one page per probe, six in all.
        assertEquals(6, pager.getAdapter().getCount());

        // Indicator buttons are numbered from one while pager items start at zero: rb3 selects
        // item 2, and item 4 checks rb5.
        indicator.check(R.id.rb3);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4);
        assertEquals(R.id.rb5, indicator.getCheckedRadioButtonId());

        runFor(1000);
        // Fragments come back in page order here. Index 1 is probe 2's page, and index 0 is probe
        // 1's, which got no reading and so shows empty text.
        Fragment page2 = chart.getSupportFragmentManager().getFragments().get(1);
        assertEquals("52°", text(page2.getView(), R.id.tv_curr_temp));
        Fragment page1 = chart.getSupportFragmentManager().getFragments().get(0);
        assertEquals("", text(page1.getView(), R.id.tv_curr_temp));

        // Recreated, as on rotation: the restored pages go on receiving the readings.
        thermometer.setProbe(2, 60f);
        chart = controller.recreate().get();
        runFor(1000);
        page2 = chart.getSupportFragmentManager().getFragments().get(1);
        assertEquals("60°", text(page2.getView(), R.id.tv_curr_temp));
    }

    @Test
    public void curveSpansTheTimeAxisOnly() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChartView chart = new ChartView(host);
        // Times are in seconds. The axis starts 600 s before now, so the second reading at start +
        // 720 lies 120 s in the future.
        int start = (int) (System.currentTimeMillis() / 1000) - 600;
        chart.setTargetTemp("℃", 0, 99, start);
        Needle needle = new Needle();
        needle.addTemp(start, 40);
        // The axis spans 12 minutes at first, so this reading is at its right end.
        needle.addTemp(start + 720, 50);
        chart.updateTemp(needle);
        // Laying out at 400 × 300 pixels gives the chart a width of 400, so a curve ending at the
        // right edge has a right bound of 400, within half a pixel.
        chart.layout(0, 0, 400, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        chart.destroyView();

        // path is private, so it is read by reflection after drawing; computeBounds then gives the
        // box around the drawn curve.
        Field field = ChartView.class.getDeclaredField("path");
        field.setAccessible(true);
        RectF bounds = new RectF();
        ((Path) field.get(chart)).computeBounds(bounds, true);
        assertEquals(400, bounds.right, 0.5);
    }
}
