/*
 * Lists recorded alarm triggers from TriggerAlarmDao in a SwipeMenuListView, showing an empty view
 * when there are none. initUI loads the rows once into CustomAdapter. The right title icon deletes
 * all records in the DAO and empties the adapter, and each row's delete icon removes that one
 * record from both the DAO and the in-memory list. Rows render by trigger type: disconnect,
 * temperature reached (passed through AppUtil.getTemp with the temp_unit read at start) or timer
 * reached (formatted by getDuration, plus any remark).
 */
package com.velvemex.grilltempsense.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.grilltempsense.R;
import com.velvemex.grilltempsense.bean.TriggeredAlarm;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.DateUtils;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.StringUtil;
import com.velvemex.grilltempsense.view.SwipeMenuListView;

import java.util.Date;
import java.util.List;

/**
 * 触发告警记录
 */
public class TriggerAlarmListActivity extends BaseActivity {

    private SwipeMenuListView listView;
    private View emptyView;
    private CustomAdapter adapter;
    private SharedPreferences mSetting;
    private TriggerAlarmDao alarmDao;
    private String tempUnit;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_alram_recode;
    }

    @Override
    protected void initData() {
        alarmDao = TriggerAlarmDao.getInstance(this);
        mSetting = getSharedPreferences("appConfig", MODE_PRIVATE);
        // Read once, so a unit change made while this screen stays open shows only after the
        // activity is created again.
        tempUnit = mSetting.getString("temp_unit", "\u2103");
    }


    @Override
    protected void findView() {
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_view);

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initUI() {
        tvTitle.setText(R.string.triggered_alarms);
        setRightIconVisible(true, R.drawable.ic_del);
        // The DAO result becomes the adapter's backing list directly, so delItem later removes
        // from that same list.
        List<TriggeredAlarm> datas = alarmDao.getData();
        adapter = new CustomAdapter(datas);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivRight) {
            // Skips the DAO call when nothing is listed; passing null afterwards makes getCount
            // return 0, which lets the empty view appear.
            if (adapter.getCount() > 0) {
                alarmDao.clearTriggeredAlarm();
                adapter.refreshData(null);
            }
        }
    }

    class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<TriggeredAlarm> list;

        CustomAdapter() {
            inflater = LayoutInflater.from(mActivity);
        }

        CustomAdapter(List<TriggeredAlarm> data) {
            this();
            this.list = data;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public TriggeredAlarm getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches child lookups in a ViewHolder only for new rows; recycled rows
            // reuse the holder from the tag, so any field set below must be reassigned on each
            // bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_alram_recode, null);
                holder = new ViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.ivIcon = convertView.findViewById(R.id.iv_icon);
                holder.tvMsg = convertView.findViewById(R.id.tv_msg);
                holder.tvTime = convertView.findViewById(R.id.tv_time);
                holder.ivNew = convertView.findViewById(R.id.iv_new);
                holder.ivDel = convertView.findViewById(R.id.iv_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TriggeredAlarm item = getItem(position);
            LogUtil.log(TAG + " getView pos:" + position + ",item:" + item);
            if (item.getTriggerType() == Constant.TRIGGER_TYPE_DISCONNECT) {//连接断开
                // Disconnect rows clear the icon and message, since a recycled view may still
                // carry a probe's icon and text.
                holder.ivIcon.setImageDrawable(null);
                String msg = getString(R.string.tips_disconnect);
                holder.tvTitle.setText(msg);
                holder.tvMsg.setText(null);
            } else {
                holder.ivIcon.setImageResource(item.getIconRes());
                String title = getString(R.string.needle_num, item.getNeedleId(),
                        item.getFood());
                holder.tvTitle.setText(title);
                if (item.getTriggerType() == Constant.TRIGGER_TYPE_TEMP) {//温度
                    // The value from AppUtil.getTemp is cast to int, dropping any fraction, and
                    // the unit string is appended.
                    String msg = getString(R.string.temp_reach) + " " + (int) AppUtil.getTemp(tempUnit, item.getVal()) + tempUnit;
                    holder.tvMsg.setText(msg);
                } else if (item.getTriggerType() == Constant.TRIGGER_TYPE_TIME) {//定时器
                    String msg = getString(R.string.timer_reach) + " " + getDuration((int) item.getVal());
                    if (!TextUtils.isEmpty(item.getRemark())) {
                        msg += "\n" + item.getRemark();
                    }
                    holder.tvMsg.setText(msg);
                }
            }
            // Trigger time is treated as epoch milliseconds, as java.util.Date expects.
            holder.tvTime.setText(StringUtil.TIME_FORMAT.format(new Date(item.getTriggerTime())));
            // The else branch hides the badge again on recycled rows that showed it before.
            if (DateUtils.isNearTime(item.getTriggerTime())) {
                holder.ivNew.setVisibility(View.VISIBLE);
            } else {
                holder.ivNew.setVisibility(View.GONE);
            }
            // A fresh listener per bind captures this row's item, so a recycled view never deletes
            // the record it showed earlier.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delItem(item);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            ImageView ivIcon;
            TextView tvMsg;
            TextView tvTime;
            ImageView ivNew;
            ImageView ivDel;
        }

        public List<TriggeredAlarm> getData() {
            return list;
        }

        /**
         * Deletes by id in the DAO first, then removes the same object from the backing list and
         * redraws; the list must allow removal.
         */
        public void delItem(TriggeredAlarm item) {
            alarmDao.delTriggeredAlarm(item.getId());
            list.remove(item);
            notifyDataSetChanged();
        }

        /**
         * Replaces the backing list without copying; null empties the view.
         */
        public void refreshData(List<TriggeredAlarm> data) {
            list = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and appends only non-zero parts with
     * string-resource suffixes; e.g. 3725 gives 1 hour, 125 / 60 = 2 minutes and 5 seconds, 60
     * gives only the minute part, and 0 gives an empty string.
     */
    private String getDuration(int total) {
        int Hour = total / 60 / 60;
        int Min = total % (60 * 60) / 60;
        int Second = total % 60;
        String text = "";
        if (Hour > 0) {
            text += Hour + getString(R.string.hour);
        }
        if (Min > 0) {
            text += Min + getString(R.string.minute);
        }
        if (Second > 0) {
            text += Second + getString(R.string.second);
        }
        return text;
    }

}
