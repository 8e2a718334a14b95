/*
 * Around each case setUpApp resets shared state and releaseBle frees the helper. The other helpers
 * drive Robolectric's paused main looper: idle runs only due tasks, runFor advances its clock, and
 * waitFor mixes idling with real-time polling. startConnected chains the saved device,
 * SplashActivity, MainActivity and the link in the order a real launch takes.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.SplashActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.db.PresetFoodDao;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Common ground of the tests: a fresh app with Bluetooth on and its permissions granted, the
 * singletons of the last test dropped, and helpers to wait for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public abstract class AppTest {
    /**
     * The device address startConnected saves and AppServiceTest gives its ThermometerStandIn.
     */
    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected GrillTempSenseApp app;
    protected SharedPreferences setting;

    @Before
    public void setUpApp() throws Exception {
        // Each class must hold a static field named instance; clearing it makes getInstance build
        // afresh for this test's application instead of reusing the last test's.
        for (Class<?> singleton : new Class<?>[]{BleHelper.class, PresetFoodDao.class, TriggerAlarmDao.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Statics can outlive a test, so this one is zeroed by hand.
        GrillTempSenseApp.tempChartStarttime = 0;
        app = (GrillTempSenseApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // With Bluetooth on, SplashActivity takes its connect path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Mode 0 is MODE_PRIVATE; tests write device and option keys here for the app to read.
        setting = app.getSharedPreferences("appConfig", 0);
        for (int sound : new int[]{R.raw.beep, R.raw.h}) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + sound);
            // Registers a 250 ms duration with no preparation delay for each sound;
            // ShadowMediaPlayer accepts only data sources it has been told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(250, 0));
        }
    }

    @After
    public void releaseBle() {
        // Runs after every test, before the next one clears the singleton in setUpApp.
        BleHelper.getInstance(app).releaseResouce();
    }

    protected static void idle() {
        // Runs only tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's threads work meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // Five seconds of real time, since the awaited work happens on the app's own threads.
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            // Idling first runs anything those threads posted to the main looper before the
            // condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                // Gives the other threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Saves a device, starts the app from SplashActivity and opens the main screen it asks for. */
    protected ActivityController<MainActivity> startConnected(ThermometerStandIn thermometer) {
        // Saved first so SplashActivity finds a device and, with Bluetooth on, starts the
        // connection.
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Built from the intent SplashActivity started, which carries the device extra.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        // Advances the looper clock by LINK_DELAY_MS so tasks delayed up to then run before the
        // wait.
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        waitFor(() -> BleHelper.getInstance(app).isConnected());
        return main;
    }

    /** The main screen's row of a probe, bound as the list shows it; null when not listed. */
    protected static View row(MainActivity main, int probe) {
        ListView list = main.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Needle) list.getAdapter().getItem(i)).getId() == probe) {
                // A fresh view on each call, as convertView is null, so it shows current data.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the thermometer send its readings for that long. */
    protected static void runFor(long millis) {
        // Unlike idle, moves the paused looper's clock forward and runs the tasks due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static NumberPicker findWheel(View view) {
        // Depth-first; returns the first NumberPicker met, or null.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the wheel to a value as a finger would, so its listener hears it. */
    protected static void turn(NumberPicker wheel, int value) throws Exception {
        // NumberPicker.setValue does not notify its change listener; the private setValueInternal
        // with notify true does, as a scroll would.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }

    protected static <T extends Activity> T started(Class<T> cls, Intent intent) {
        // setup runs create, start and resume; the intent may be null.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
