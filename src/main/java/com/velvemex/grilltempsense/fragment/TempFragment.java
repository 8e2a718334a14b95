/*
 * Shows one temperature probe: its icon, name, current temperature and a chart, in the unit saved
 * in preferences. The probe is picked from the application's needle collection by the "needleId"
 * argument, so the fragment must be created with that argument. Setup chooses a placeholder chart
 * when the probe is not connected or has no alarm temperature, and a target-range display
 * otherwise, and gives the probe a chart start time in seconds. Later readings arrive through
 * onTempChanged, which ignores other probes.
 */
package com.velvemex.grilltempsense.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvemex.grilltempsense.GrillTempSenseApp;
import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.view.ChartView;

public class TempFragment extends BaseFragment {

    private ImageView ivImg;
    private TextView tvName;
    private TextView tvTempUnit;
    private TextView tvTargetTemp;
    private TextView tvCurTemp;
    private ChartView chartView;

    private String tempUnit;
    private Needle needle; //当前Fragment所代表的探针对象
    private SharedPreferences mSetting;

    LinearLayout layout_target_temp;
    LinearLayout layout_current_temp;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_temp;
    }

    @Override
    protected void findView(View v) {
        ivImg = v.findViewById(R.id.iv_img);
        tvName = v.findViewById(R.id.tv_name);
        tvTempUnit = v.findViewById(R.id.tv_temp_unit);
        tvTargetTemp = v.findViewById(R.id.tv_target_temp);
        tvCurTemp = v.findViewById(R.id.tv_curr_temp);
        chartView = v.findViewById(R.id.chartview);
        layout_target_temp = v.findViewById(R.id.layout_target_temp);
        layout_current_temp = v.findViewById(R.id.layout_current_temp);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initUI() {
        mSetting = mActivity.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        // "℃" is used when no unit has been saved.
        tempUnit = mSetting.getString("temp_unit", "℃"); //默认单位为C
        // getArguments() must not be null here; a missing key yields 0.
        byte id = getArguments().getByte("needleId");
        GrillTempSenseApp app = (GrillTempSenseApp) mActivity.getApplication();
        needle = app.getNEEDLES().get(id);

        LogUtil.log(TAG + " initUI needle:" + needle);

        ivImg.setImageResource(needle.getIconRes());
        tvName.setText(needle.getName());
        tvTempUnit.setText(tempUnit);

        //还没连接上 || 还没设置目标温度(两者都需要知道)
        if(!needle.isAvailable() || !needle.isSetAlarmTemp()) {
            // 99 degrees converted to the chosen unit become the placeholder chart ceiling, with 0
            // as floor.
            int max_temp = (int)AppUtil.getTemp(tempUnit, 99f);
            layout_target_temp.setVisibility(View.GONE); //目标温度

            // Kept as a static on the application class, so the first placeholder setup fixes one
            // start time, in seconds since the epoch, shared by every probe that later takes this
            // path.
            if(GrillTempSenseApp.tempChartStarttime == 0) { //初始化变量,保证一次打开App,最早连接上探针代表的时刻.
                GrillTempSenseApp.tempChartStarttime = (int) (System.currentTimeMillis() / 1000);
            }
            // The probe takes that shared start instead of its own.
            needle.setCountTime(GrillTempSenseApp.tempChartStarttime);
            chartView.setTargetTemp(tempUnit, 0, max_temp, GrillTempSenseApp.tempChartStarttime);
        }
        else {//连接上了.并且设置了目标温度
            // Casting to int truncates, e.g. a converted 63.7 shows as 63.
            int minTemp = (int)AppUtil.getTemp(tempUnit, needle.getDesiredTempMin());
            int maxTemp = (int)AppUtil.getTemp(tempUnit, needle.getDesiredTempMax());
            int curTemp = (int)AppUtil.getTemp(tempUnit, needle.getTemp());
            // Equal bounds show one value such as 60°; otherwise a range such as 55°~65°.
            if(minTemp == maxTemp) { //只设置了单个目标温度
                tvTargetTemp.setText(minTemp + "°");
            }
            else { //设置了双温
                tvTargetTemp.setText(minTemp + "°~" + maxTemp + "°");
            }
            tvCurTemp.setText(curTemp + "°");
            //探针还没有计时起点时,以当前时刻为起点
            int counttime = needle.getCountTime();
            // A probe keeps its first count time when this fragment is rebuilt, so the chart's
            // time axis does not restart.
            if(counttime == 0) {
                counttime = (int) (System.currentTimeMillis() / 1000);
                needle.setCountTime(counttime);
            }
            chartView.setTargetTemp(tempUnit, minTemp, maxTemp, counttime);
        }
    }

    @Override
    protected void initListener() {

    }


    public void onTempChanged(Needle bean) {
        // Skips readings while the fragment is not attached to an activity.
        if(!isAdded()) return; //不显示时不处理

        LogUtil.log(TAG + " onTempChanged needle:" + bean + "this.needle.getId()" + this.needle.getId());
        // A reading for another probe leaves this fragment unchanged.
        if(bean.getId() != needle.getId()) return; //不是我的ID直接不处理了

        // Uses the unit read in initUI; a unit change in settings shows here only after initUI
        // runs again.
        int curTemp = (int) AppUtil.getTemp(tempUnit, bean.getTemp());
        tvCurTemp.setText(curTemp + "°");
        chartView.updateTemp(bean);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
