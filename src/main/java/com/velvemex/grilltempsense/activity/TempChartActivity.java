/*
 * Shows one temperature chart page per needle in mApp.getNEEDLES(), in the map's iteration order.
 * A six-button radio group is kept in step with the pager in both directions. Temperature updates
 * arrive as "action_temp_changed" broadcasts that carry a Needle and are passed on to every page's
 * fragment. The receiver is registered in initListener and unregistered in onDestroy. The fragment
 * list built in initUI is shared with the pager adapter, which swaps in fragments restored by the
 * fragment manager.
 */
package com.velvemex.grilltempsense.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.fragment.TempFragment;
import com.velvemex.grilltempsense.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TempChartActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioGroup rbIndicator;
    /**
     * Shared with NeedleTempFragmentAdapter, which replaces entries in it, and read by the
     * receiver for every update.
     */
    private List<TempFragment> fragments = new ArrayList<>();

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Button rbN selects page N-1 without the scroll animation; any other id changes
            // nothing.
            if (checkedId == R.id.rb1) {
                viewPager.setCurrentItem(0, false);
            } else if (checkedId == R.id.rb2) {
                viewPager.setCurrentItem(1, false);
            } else if (checkedId == R.id.rb3) {
                viewPager.setCurrentItem(2, false);
            } else if (checkedId == R.id.rb4) {
                viewPager.setCurrentItem(3, false);
            } else if (checkedId == R.id.rb5) {
                viewPager.setCurrentItem(4, false);
            } else if (checkedId == R.id.rb6) {
                viewPager.setCurrentItem(5, false);
            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_temp_changed".equals(action)) {
                // Every fragment gets every update, including those on pages that are not on
                // screen.
                Needle needle = (Needle) intent.getSerializableExtra("needle");
                for (TempFragment fragment : fragments) {
                    fragment.onTempChanged(needle);
                }
            }
        }
    };

    @Override
    protected void initData() {
    }

    @Override
    protected void findView() {
        viewPager = findViewById(R.id.viewpager);
        rbIndicator = findViewById(R.id.rg);
    }

    @Override
    protected void initListener() {
        rbIndicator.setOnCheckedChangeListener(onCheckedChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        IntentFilter filter = new IntentFilter("action_temp_changed");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initUI() {
        setTitleText(R.string.temp_graph);
        for (Map.Entry<Byte, Needle> entry : mApp.getNEEDLES().entrySet()) {
            Needle needle = entry.getValue();
            TempFragment fragment = new TempFragment();
            Bundle args = new Bundle();
            // Only the needle id goes into the arguments, which the fragment manager keeps when it
            // restores a fragment.
            args.putByte("needleId", needle.getId());
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        NeedleTempFragmentAdapter adapter = new NeedleTempFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps up to MAX_NEEDLE_COUNT pages alive on each side of the current one, so switching
        // pages tears none down while the page count stays within that limit plus one.
        viewPager.setOffscreenPageLimit(Constant.MAX_NEEDLE_COUNT);
    }

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_temp_chart;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        unregisterReceiver(receiver);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 指示按钮的 id 为 rb1..rb6
            int rid = getResources().getIdentifier("rb" + (position + 1), "id", getPackageName());
            // Page 2 looks up "rb3". Checking it calls onCheckedChanged, which then asks for the
            // page that is already shown.
            rbIndicator.check(rid);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    class NeedleTempFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<TempFragment> list;

        public NeedleTempFragmentAdapter(FragmentManager fm, List<TempFragment> list) {
            super(fm);
            this.fragmentManager = fm;
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment of a page that the fragment manager does not hold yet.
            return list.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager hands back its restored page without calling
            // getItem. Keeping that page in the list lets the updates reach the charts shown.
            TempFragment fragment = (TempFragment) super.instantiateItem(container, position);
            list.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list gives a pager with no pages.
            if (list == null) return 0;
            return list.size();
        }
    }
}
