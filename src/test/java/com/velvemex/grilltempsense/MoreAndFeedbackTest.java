/*
 * Covers the More screen and the three feedback screens. More must show the app version and open
 * one screen per row. Each feedback screen must refuse blank text with a toast. Otherwise it must
 * hand the message to a system chooser that wraps an email intent.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velvemex.grilltempsense.activity.DeviceListActivity;
import com.velvemex.grilltempsense.activity.FeedbackActivity;
import com.velvemex.grilltempsense.activity.FeedbackchActivity;
import com.velvemex.grilltempsense.activity.FeedbackmsmActivity;
import com.velvemex.grilltempsense.activity.MoreActivity;
import com.velvemex.grilltempsense.activity.TempertureActivity;
import com.velvemex.grilltempsense.activity.TriggerAlarmListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoreAndFeedbackTest extends AppTest {

    @Test
    public void moreShowsVersionAndEachRowOpensItsScreen() {
        MoreActivity more = started(MoreActivity.class, null);
        assertEquals(app.getString(R.string.version, "1.0"), text(more.getWindow().getDecorView(), R.id.tv_version));
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i.
        int[] rows = {R.id.rl_temp, R.id.rl_alarms, R.id.rl_change_device, R.id.rl_feedback, R.id.rl_feedback2, R.id.rl_warning};
        Class<?>[] screens = {TempertureActivity.class, TriggerAlarmListActivity.class, DeviceListActivity.class,
                FeedbackActivity.class, FeedbackchActivity.class, FeedbackmsmActivity.class};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each click is checked only against
            // the screen it started.
            assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackScreensHandMessageToEmailChooser() {
        // All three feedback screens use the same view ids and behave alike, so one loop checks
        // each.
        for (Class<? extends Activity> screen : new Class[]{FeedbackActivity.class, FeedbackchActivity.class, FeedbackmsmActivity.class}) {
            Activity feedback = started(screen, null);
            EditText content = feedback.findViewById(R.id.et_content);
            // Text of spaces only counts as empty: a toast is shown and nothing is started.
            content.setText("   ");
            feedback.findViewById(R.id.btn_send).performClick();
            assertEquals(app.getString(R.string.tips_content_empty), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(feedback).getNextStartedActivity());

            content.setText(" Great probes ");
            feedback.findViewById(R.id.btn_send).performClick();
            Intent chooser = shadowOf(feedback).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The email intent sits in the chooser's EXTRA_INTENT. It goes to one fixed recipient
            // with the feedback subject, and its text is trimmed, so " Great probes " becomes
            // "Great probes".
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(app.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("Great probes", mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
