/*
 * Hosts MineFragment in a plain FragmentActivity. It checks that the fragment shows the app and
 * firmware versions, and that its About and user agreement entries start AboutUsActivity and
 * UserAgreementActivity. Each captured intent is then passed to started, so the target screen is
 * brought up as well.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velvemex.grilltempsense.activity.AboutUsActivity;
import com.velvemex.grilltempsense.activity.UserAgreementActivity;
import com.velvemex.grilltempsense.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineFragmentTest extends AppTest {

    @Test
    public void showsVersionsAndOpensAboutAndAgreement() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment at once, so getView is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View view = mine.getView();
        assertEquals("V1.0", text(view, R.id.tv_app_ver));
        assertEquals("V1.0", text(view, R.id.tv_firmware_ver));

        view.findViewById(R.id.tv_about_us).performClick();
        Intent about = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // Starting the screen from the captured intent checks that it comes up with whatever the
        // fragment put in that intent.
        started(AboutUsActivity.class, about);
        view.findViewById(R.id.tv_user_agreement).performClick();
        Intent agreement = shadowOf(host).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        started(UserAgreementActivity.class, agreement);
    }
}
