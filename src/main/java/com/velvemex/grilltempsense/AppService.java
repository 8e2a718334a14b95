/*
 * Keeps the app alive in the foreground so Bluetooth monitoring continues while the app is not on
 * screen. On creation it takes the shared BleHelper, registers a callback that beeps and vibrates
 * when the connection drops, holds a partial wake lock, and posts an ongoing notification.
 * onDestroy tears these down again. Clients in the same process bind to reach the service object
 * through LocalBinder.
 */
package com.velvemex.grilltempsense;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.CONNECTION_STATE;
import com.velvemex.grilltempsense.bluetooth.CallbackData;
import com.velvemex.grilltempsense.bluetooth.IBaseCallback;
import com.velvemex.grilltempsense.util.LogUtil;
import com.velvemex.grilltempsense.util.VibrateHelper;

public class AppService extends Service {
    private static final String TAG = AppService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();
    private BleHelper bleHelper;
    private Handler handler = new Handler();

    private boolean taskRun;

    private SharedPreferences mSetting;

    private MediaPlayer mediaPlayer;

    private PowerManager.WakeLock wakeLock;

    private IBaseCallback callback = new IBaseCallback() {
        @Override
        public void onBleStateChanged(CONNECTION_STATE state) {
            // Only a disconnect raises an alert, and only while the "conn_notify" preference
            // allows it; it defaults to true, so alerts stay on until the user turns them off.
            if (state == CONNECTION_STATE.DISCONNECT) {
                if (mSetting.getBoolean("conn_notify", true))
                {
                    playSound(R.raw.beep);
                    VibrateHelper.vSimple(getApplicationContext(), 300);
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData data) {

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bleHelper = BleHelper.getInstance(this);
        bleHelper.registListener(callback);
        mSetting = getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        mediaPlayer = new MediaPlayer();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. ON_AFTER_RELEASE keeps the
        // screen on a little longer once the lock is released. The lock is acquired with no
        // timeout, so it is held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mReceiver, intentFilter);


        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set. The OR steps then add ongoing and
        // no-clear, so the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // startForeground requires a nonzero notification id. It raises the process priority so
        // the system is less likely to kill the service.
        startForeground(100, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown reverses onCreate: the notification is removed, then the BLE helper, receiver,
        // wake lock and player are released.
        stopForeground(true);
        bleHelper.releaseResouce();
        unregisterReceiver(mReceiver);
        wakeLock.release();
        mediaPlayer.release();
        LogUtil.log(TAG+" onDestroy-----------");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the live service instance directly, so this works only for clients bound from
         * the same process.
         */
        public AppService getService() {
            return AppService.this;
        }
    }

    /**
     * reset puts the single shared player back to idle so it can be reused for each alert. The
     * resource URI is built from the package name and the raw resource id, and prepare runs
     * synchronously. Any failure is printed and swallowed, so a sound error never escapes into the
     * BLE callback.
     */
    private void playSound(int res) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + res));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }
}
