package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.TempChartActivity;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;

public class ChartTest extends AppTest {

    @Test
    public void pagesFollowIndicatorAndReadingsReachTheirPage() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(2, 52f);
        MainActivity main = startConnected(thermometer).get();
        main.findViewById(R.id.iv_chart).performClick();
        TempChartActivity chart = started(TempChartActivity.class, nextStarted());
        ViewPager pager = chart.findViewById(R.id.viewpager);
        RadioGroup indicator = chart.findViewById(R.id.rg);
        assertEquals(6, pager.getAdapter().getCount());

        indicator.check(R.id.rb3);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4);
        assertEquals(R.id.rb5, indicator.getCheckedRadioButtonId());

        runFor(1000);
        Fragment page2 = chart.getSupportFragmentManager().getFragments().get(1);
        assertEquals("52°", text(page2.getView(), R.id.tv_curr_temp));
        Fragment page1 = chart.getSupportFragmentManager().getFragments().get(0);
        assertEquals("", text(page1.getView(), R.id.tv_curr_temp));
    }
}
