/*
 * Seeds three alarms a second apart, opens the history and checks their order and text, that a
 * reused row loses its food icon, that the delete icon removes one record and that the clear
 * button empties both the table and the list.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvemex.grilltempsense.activity.TriggerAlarmListActivity;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;

import org.junit.Test;

public class AlarmHistoryTest extends AppTest {

    @Test
    public void listsNewestFirstDeletesOneAndClearsAll() {
        TriggerAlarmDao dao = TriggerAlarmDao.getInstance(app);
        long now = System.currentTimeMillis();
        // Arguments as used here: probe number, food name, icon, value, alarm type, remark and
        // time; the rows below show 3 as a disconnect, 2 as a temperature and 1 as a timer alarm.
        dao.addTriggeredAlarm(0, "", 0, 0f, 3, "", now - 3000);
        // 3725 s is 1 h, 2 min and 5 s, the text expected for the timer row.
        dao.addTriggeredAlarm(2, "Ribs", R.drawable.temp_pork, 3725, 1, "Flip", now - 2000);
        dao.addTriggeredAlarm(1, "Beef", R.drawable.temp_beef, 60, 2, "", now - 1000);
        TriggerAlarmListActivity history = started(TriggerAlarmListActivity.class, null);
        ListView list = history.findViewById(R.id.list);

        View temp = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.needle_num, 1, "Beef"), text(temp, R.id.tv_title));
        assertEquals(app.getString(R.string.temp_reach) + " 60℃", text(temp, R.id.tv_msg));
        assertEquals(View.VISIBLE, temp.findViewById(R.id.iv_new).getVisibility());
        View timer = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.timer_reach) + " 1h2min5s\nFlip", text(timer, R.id.tv_msg));
        // Passing the temperature row as convertView checks that binding clears what the earlier
        // item set.
        View disconnect = list.getAdapter().getView(2, temp, list);
        assertEquals(app.getString(R.string.tips_disconnect), text(disconnect, R.id.tv_title));
        assertNull("no food icon left from the recycled row", ((ImageView) disconnect.findViewById(R.id.iv_icon)).getDrawable());

        timer.findViewById(R.id.iv_del).performClick();
        assertEquals(2, dao.getData().size());
        assertEquals(2, list.getAdapter().getCount());

        history.findViewById(R.id.iv_right).performClick();
        assertNull(dao.getData());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }
}
