/*
 * Finds grill thermometers over Bluetooth LE, keeps one GATT link to the chosen one, and turns
 * command calls and device notifications into callbacks for registered listeners. A scan reports
 * each device whose name starts with "Grill" once. Services are then discovered, and only when the
 * write and notify characteristics are both found does the state become connected. Command methods
 * build framed packets ending in a byte-sum checksum and queue them for a per-connection sender
 * thread that writes with retries. Each awaited command code is kept in cacheMethod together with
 * a delayed handler message of the same code, so either the device reply or the timeout reports
 * the result. The context given to the first getInstance call is kept and is cast to Activity
 * whenever a Bluetooth permission is missing.
 */
package com.velvemex.grilltempsense.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.velvemex.grilltempsense.GrillTempSenseApp;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bluetooth.DataPacket.MsgType;
import com.velvemex.grilltempsense.util.AppUtil;
import com.velvemex.grilltempsense.util.ByteUtil;
import com.velvemex.grilltempsense.util.Constant;
import com.velvemex.grilltempsense.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton shared by the scan callbacks, the GATT callback thread, the main-thread
 * handler and the sender thread. Fields such as mBluetoothGatt, gcWrite, mConnectionState and
 * mSendOk are read and written across those threads with no lock.
 */
public class BleHelper {

    public static final String TAG = "BleHelper";

    /** 蓝牙服务 */
    public static final UUID UUID_SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");

    /** 写数据通道 */
    public static final UUID UUID_WRITE_CHARACTERISTIC = UUID.fromString("0000FFB1-0000-1000-8000-00805F9B34FB");

    /** 接收数据通道 */
    public static final UUID UUID_NOTIFY_CHARACTERISTIC = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");

    /** 接收数据通道descriptor */
    public static final UUID UUID_NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Created on demand by getInstance. releaseResouce sets it back to null, so the next
     * getInstance builds a new helper around the context passed to that call.
     */
    private static BleHelper instance;
    /** 保存数据 */
    private SharedPreferences mSetting;
    /**
     * Fixed by the first getInstance call for the life of the singleton. It is used for permission
     * checks, toasts and the package manager, and it is cast to Activity whenever a Bluetooth
     * permission is not granted.
     */
    public Context mContext;
    /** 蓝牙管理器 */
    private BluetoothManager mBluetoothManager;
    /** 代表手机的蓝牙适配器 */
    public BluetoothAdapter mBluetoothAdapter;
    /** 代表手持设备上的蓝牙服务  该类提供了检测所有特征值，发送数据及接收传过来数据的方法*/
    public BluetoothGatt mBluetoothGatt;

    /** 扫描超时时间 */
    private static final int SCAN_PERIOD = 3000;

    /** 连接到GATT 服务器超时时间 */
    public static final int CONNECT_TIMEOUT = 15 * 1000;

    /** 指令响应超时时间 */
    private static final int METHOD_TIMEOUT = 3000;

    /** notify通道开放延时时间 */
    private static final int DELAY_SET_NOTIFY= 100;

    public static final int REQCODE_OPEN_BT = 256;

    /** ask for permission */
    public static final int REQUEST_BLUETOOTH_PERMISSION = 0;

    /** 是否执相关任务中 */
    public boolean connectTaskOver = true;

    /**
     * Both are looked up in onServicesDiscovered. gcWrite carries every queued packet from the
     * sender thread, and gcNotify gets notifications enabled 100 ms after the link is marked
     * connected.
     */
    private BluetoothGattCharacteristic gcWrite, gcNotify;

    /** 连接状态 **/
    private int mConnectionState;
    /** 发数据 开关 */
    private boolean mSendOk;
    /**
     * A new thread is started on each switch to STATE_CONNECTED. It ends by itself once
     * isConnected() turns false, so no explicit stop is needed.
     */
    private SendDataTask sendDataTask;
    /**
     * Static, so it outlives a released helper. The SendDataTask constructor clears it, and
     * packets queued while no sender runs are dropped when the next connection starts. With 100
     * packets waiting, offer in sendData fails and the new packet is lost.
     */
    private static final BlockingQueue<byte[]> SEND_DATA_QUEUE = new ArrayBlockingQueue<>(100);
    /**
     * Zero-length array used only as the monitor for the double-checked creation in getInstance.
     */
    private static final byte[] mLock = new byte[0];

    /** 指令超时处理 */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            // The cast makes this remove(Object). Passing the int would remove by index and could
            // throw or drop a different pending code. Only one of this timeout and the reply on the
            // GATT thread removes the code, so only one of them reports.
            if (cacheMethod.remove((Integer) type)) {
                CallbackData callbackData = new CallbackData();
                callbackData.setType(type);
                // -4 marks a timeout. The local checks use -1 for Bluetooth off and -2 for not
                // connected, and a device reply of STATUS_OK is reported as 0.
                callbackData.setStatus(-4);
                dataCallback(callbackData);
            }
        }
    };

    /**
     * A plain ArrayList. registListener keeps out duplicates by equals, and dataCallback drops
     * null entries while it iterates.
     */
    private ArrayList<IBaseCallback> mListeners = new ArrayList<>();
    /**
     * Holds the codes of commands still waiting for a reply. Every sender checks contains before
     * add, so each code appears at most once. disconnect empties it together with the timeout
     * messages.
     */
    private List<Integer> cacheMethod = Collections.synchronizedList(new ArrayList<Integer>());
    /** 已扫描到的设备的mac地址 */
    private ArrayList<String> scanedDeviceAddress = new ArrayList<>();
    /**
     * Set before startScan and cleared in stopScan. While true, new scanBleDevice and
     * scanAndConnect calls return without doing anything.
     */
    private boolean mScanning;
    /**
     * The listener from the latest scanBleDevice call. It stays set after the scan ends, so a
     * later stopScan(true) notifies it again only if another scan is running.
     */
    private BleScanListener bleScanListener;
    /**
     * Fetched from the adapter on the first scan and reused afterwards.
     */
    private BluetoothLeScanner mBLEScanner;

    /**
     * 扫描超时，停止扫描
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * 搜索结果回调
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // When the permission is missing, mContext is cast to Activity. A context that is not
            // an Activity throws ClassCastException here. The request does not block, and the
            // device name can't be read until it is granted, so the result is skipped.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_BLUETOOTH_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String devName = device.getName();
            // A result counts only while a listener is set, the name is non-empty and the address
            // has not been reported in this scan. scanedDeviceAddress is cleared at scan start and
            // stop.
            if (bleScanListener != null && !TextUtils.isEmpty(devName) && !scanedDeviceAddress.contains(device.getAddress())) {
                if (devName.startsWith("Grill")) { // 过滤设备
                    scanedDeviceAddress.add(device.getAddress());
                    // Every "BT" in the name is removed, not only a suffix. For example
                    // "GrillBT01" becomes "Grill01", which is then used for both modelName and
                    // deviceName.
                    devName = devName.replace("BT", "");
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.modelName = devName;
                    bleDevice.deviceName = devName;
                    bleDevice.address = device.getAddress();
                    bleScanListener.onBleScan(bleDevice);
                }
            }
        }
    };

    /**scan callback*/
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // CALLBACK_TYPE_ALL_MATCHES reports every advertisement, so this logs repeats. The
            // address check below keeps the listener from seeing them.
            LogUtil.log(TAG + " onScanResult type:" + callbackType + ",result:" + result);
            BluetoothDevice device = result.getDevice();

            // As in onLeScan, a result that comes before the permission is granted is skipped.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_BLUETOOTH_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String devName = device.getName();
            if (bleScanListener != null && !TextUtils.isEmpty(devName) && !scanedDeviceAddress.contains(device.getAddress())) {
                if (devName.startsWith("Grill")) { // 过滤设备
                    // The address is recorded before onBleScan. A listener that stops the scan
                    // from inside the callback, as scanAndConnect does, then runs stopScan, which
                    // clears the list.
                    scanedDeviceAddress.add(device.getAddress());
                    devName = devName.replace("BT", "");
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.modelName = devName;
                    bleDevice.deviceName = devName;
                    bleDevice.address = device.getAddress();
                    bleScanListener.onBleScan(bleDevice);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            LogUtil.log(TAG + " onBatchScanResults results:" + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**********************************ble scan************************************/

    /**
     * 添加监听
     */
    public boolean registListener(IBaseCallback callback) {
        if (!mListeners.contains(callback)) {
            return mListeners.add(callback);
        }

        return false;
    }

    /**
     * 移除监听
     */
    public boolean unRegistListener(IBaseCallback callback) {
        return mListeners.remove(callback);
    }

    /**
     * 回调蓝牙状态
     *
     */
    public void callbackState(CONNECTION_STATE state) {
        Iterator<IBaseCallback> iterable = mListeners.iterator();
        while (iterable.hasNext()) {
            iterable.next().onBleStateChanged(state);
        }
    }

    /**
     * 类似消防通道,直接给业务层数据
     *
     */
    protected synchronized void dataCallback(final CallbackData callbackData){
        Iterator<IBaseCallback> iterable;
        if (mListeners.size() > 0) {
            iterable = mListeners.iterator();
            while (iterable.hasNext()) {
                IBaseCallback iBaseCallback = iterable.next();
                if (null == iBaseCallback) {
                    iterable.remove();
                    continue;
                }
                iBaseCallback.onDataCallback(callbackData);
            }
        }
    }

    /******************************业务代码*****************************/
    public void scanBleDevice(BleScanListener bleScanListener) {
        scanBleDevice(SCAN_PERIOD, bleScanListener);
    }

    public void setScanning(boolean scanning) {
        mScanning = scanning;
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * While a scan is already running, or Bluetooth is off, the call returns silently and the new
     * listener gets neither onScanStart nor onScanFinish. Otherwise onScanStart runs before the
     * scanner starts.
     */
    public void scanBleDevice(int scanTime, BleScanListener bleScanListener) {
        if (isScanning() || !isBluetoothOpen()) {
            return;
        }

        setScanning(true);
        this.bleScanListener = bleScanListener;
        if (null != bleScanListener) {
            bleScanListener.onScanStart();
        }

        // Clearing the list means devices seen in an earlier scan are reported again.
        scanedDeviceAddress.clear();
        // The stop task is posted before startScan, so the scan ends after scanTime ms even if
        // startScan fails or onScanFailed arrives.
        mHandler.postDelayed(stopScanTask, scanTime);

        if (mBLEScanner == null) {
            mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        // No filter list is passed to startScan, so every advertiser is reported and filtering by
        // name happens in scanCallback. Low-latency mode with sticky matching favours fast
        // discovery of nearby devices.
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) ;
        settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY) ;
        // A report delay of 0 asks for immediate per-result delivery. It is set only when the
        // adapter supports offloaded batching.
        if (mBluetoothAdapter.isOffloadedScanBatchingSupported()) {
            settingsBuilder.setReportDelay(0L);
        }
        ScanSettings settings = settingsBuilder.build();
        LogUtil.log(TAG + " startLeScan >= 5.0--------------");
        mBLEScanner.startScan(null, settings, scanCallback);
    }

    public void stopScan() {
        stopScan(true);
    }

    /**
     * Passing false stops the scan without onScanFinish. disconnect uses this, so tearing down a
     * link never triggers scanAndConnect's connect-on-finish logic.
     */
    public void stopScan(boolean callback) {
        if (isScanning()) {
            setScanning(false);

            LogUtil.log(TAG + " stopScan deviceCount:" + scanedDeviceAddress.size());
            scanedDeviceAddress.clear();
            // Removing the pending stop task keeps it from running later and stopping the next
            // scan.
            mHandler.removeCallbacks(stopScanTask);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.BLUETOOTH_SCAN},
                        REQUEST_BLUETOOTH_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
            mBLEScanner.stopScan(scanCallback);
            if (callback && null != bleScanListener) {
                bleScanListener.onScanFinish();
            }
        }
    }

    public boolean isConnectTaskOver(){
        return connectTaskOver;
    }

    /**
     * 单例+延迟加载模式
     *
     * @return this
     */
    public static BleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new BleHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * The adapter can be null on hardware without Bluetooth, which isBluetoothOpen, scanAndConnect
     * and connectDevice check for. "appConfig" holds the temperature unit, the alarm interval and
     * values read back from the device.
     */
    private BleHelper(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mSetting = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * 是否开启蓝牙
     */
    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 手机是否支持蓝牙
     *
     * @return hasSystemFeature
     */
    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The device of the current or last connection. getAddress returns "" while it is null, and
     * disconnect compares against that.
     */
    private BleDevice device;

    public String getAddress() {
        if (device == null) {
            return "";
        }
        return device.address;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    /**
     * 获取连接状态
     *
     * @return mConnectionState
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Only STATE_CONNECTED has side effects. It starts a fresh sender, whose constructor first
     * empties the queue, then queues one alarm-threshold packet per needle and the stored alarm
     * interval, so these are the first packets sent. Any other state just stores the value, and
     * the running sender then leaves its loop.
     */
    public void setConnectionState(int connectionState) {
        mConnectionState = connectionState;
        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
            sendDataTask = new SendDataTask();
            sendDataTask.start();

            setAlarmConfig();
            int alarmInterval = mSetting.getInt("alarm_interval", Constant.DEFAULT_ALARM_INTERVAL);
            setAlarmInterval(alarmInterval);
        }

    }
    /** 让子线程发数据 */
    class SendDataTask extends Thread {

        /**
         * Per thread, so the first packet of each connection waits 300 ms before it is written.
         */
        private boolean firstPacket = true;

        SendDataTask() {
            SEND_DATA_QUEUE.clear();
        }

        @Override
        public void run() {
            while (isConnected()) {
                try {
                    // The 10 ms poll lets the loop see a disconnect within about 10 ms while the
                    // queue is empty.
                    byte[] dataBuf = SEND_DATA_QUEUE.poll(10, TimeUnit.MILLISECONDS);
                    if (null == dataBuf) {
                        continue;
                    }
                    String[] strBuf = new String[dataBuf.length];
                    for (int i = 0; i < dataBuf.length; i++) {
                        strBuf[i] = String.format("%02x", dataBuf[i]);
                    }
                    LogUtil.log(TAG + " prepare sendData firstPacket:" + firstPacket + ",threadName:" + currentThread().getName());
                    if (firstPacket) {
                        firstPacket = false;
                        SystemClock.sleep(300);
                    }
                    // A packet taken from the queue while the GATT or write characteristic is null
                    // is not put back; it is lost.
                    if (mBluetoothGatt == null) {
                        continue;
                    }
                    if (gcWrite == null) {
                        continue;
                    }
                    // mSendOk is cleared before the write and set by onCharacteristicWrite. The
                    // loop below writes until then, at most 10 times 50 ms apart: sendCount goes
                    // 10,9,...,1, giving ten writes and about 500 ms before it breaks at 0 and
                    // moves on to the next packet.
                    mSendOk = false;
                    gcWrite.setValue(dataBuf);
                    int sendCount = 10;
                    while (isConnected()) {
                        if (sendCount-- <= 0 || mBluetoothGatt == null || gcWrite == null || mSendOk) {
                            break;
                        }
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) mContext,
                                    new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                    REQUEST_BLUETOOTH_PERMISSION);
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                                Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                            }
                        }
                        mBluetoothGatt.writeCharacteristic(gcWrite);
                        SystemClock.sleep(50);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.log(TAG + "  stop " + currentThread().getName());
        }
    }

    /**
     * An address that fails checkBluetoothAddress, a null adapter or a running scan makes this
     * return with no callback at all. Otherwise it scans for 1 s looking only for that address.
     */
    public void scanAndConnect(String address) {
        if (mBluetoothAdapter == null) {
            return;
        }

        if (isScanning()) {
            return;
        }

        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            this.scanBleDevice(1000, new BleScanListener() {
                BleDevice bleDevice;

                @Override
                public void onScanStart() {
                    bleDevice = null;
                    LogUtil.log(TAG + " scanAndConnect start----------");
                }

                @Override
                public void onScanFinish() {
                    LogUtil.log(TAG + " scanAndConnect finish bleDevice:" + bleDevice);
                    if (bleDevice != null) {
                        connectDevice(bleDevice);
                        return;
                    }

                    callbackState(CONNECTION_STATE.DISCONNECT);
                }

                @Override
                public void onBleScan(BleDevice bleDevices) {
                    if (address.equals(bleDevices.address)) {
                        bleDevice = bleDevices;
                        stopScan();
                    }
                }
            });
        }
    }

    /**
     * 连接设备
     *
     */
    public boolean connectDevice(BleDevice bleDevice) {
        if (mBluetoothAdapter == null || bleDevice == null) {
            callbackState(CONNECTION_STATE.DISCONNECT);
            return false;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(bleDevice.address)) {
            callbackState(CONNECTION_STATE.DISCONNECT);
            return false;
        }

        LogUtil.log(TAG + " connectDevice addr1:" + bleDevice.address + ",cacheAddr:" + getAddress() + ",connS:" + getConnectionState());

        if (!bleDevice.address.equals(getAddress()) || getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            // disconnect(false) empties the pending commands, cancels every timer, stops the
            // sender thread and stops scanning without telling listeners. The 100 ms sleep then
            // blocks the calling thread before the new connect.
            disconnect(false);
            SystemClock.sleep(100);// 等待100ms
            return bleDevice.connect(this);
        } else if (getConnectionState() == BluetoothProfile.STATE_CONNECTING) {
            callbackState(CONNECTION_STATE.CONNECTING);
            return true;
        } else if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            callbackState(CONNECTION_STATE.CONNECTED);
            return true;
        }

        return false;
    }

    /**
     * 手动断开BLE链接
     */
    public synchronized void disconnect(boolean notifyDisconnect) {
        LogUtil.log(TAG + " disconnect needCallback:" + notifyDisconnect + ",retryCount:" + retryCount + ",mBluetoothAdapter:" + (mBluetoothAdapter == null) + ",mBluetoothGatt:" + mBluetoothGatt);

        connectTaskOver = true;

        cacheMethod.clear();
        mHandler.removeCallbacksAndMessages(null);
        retryCount = 0;
        setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        // Stops scanning without the scan listener's onScanFinish.
        stopScan(false);
        if (notifyDisconnect){
            callbackState(CONNECTION_STATE.DISCONNECT);
        }

        if (!getAddress().equals("")) {
            tryConnect();
        }
    }

    /**
     * disconnect runs first so the sender and timers stop before the GATT is closed. Clearing
     * instance makes the next getInstance build a new helper.
     */
    public void releaseResouce() {
        LogUtil.log(TAG + " releaseResouce------------");
        disconnect(false);
        closeGatt();

        instance = null;
    }

    /**
     * disconnect and close gatt
     */
    public void closeGatt() {
        try {
            if (mBluetoothGatt != null) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_BLUETOOTH_PERMISSION);
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                        Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                    }
                }
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                // With the field null, the identity checks in mGattCallback drop every late event
                // from the closed GATT.
                mBluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置通道的notification
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean enable) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                    REQUEST_BLUETOOTH_PERMISSION);
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
            }
        }
        mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enable);
        BluetoothGattDescriptor clientConfig = bluetoothGattCharacteristic.getDescriptor(UUID_NOTIFY_DESCRIPTOR);
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result only says whether the write was started. The outcome is not checked.
        boolean res = mBluetoothGatt.writeDescriptor(clientConfig);

        LogUtil.log(TAG + " setCharacteristicNotification res:" + res);
    }

    /**
     * In this class the state becomes STATE_CONNECTED only in onServicesDiscovered, after both
     * characteristics are found, so a link that is up with discovery still running reads as not
     * connected.
     */
    public boolean isConnected(){
        return getConnectionState() == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * rssi:signal strength
     */
    private int mRssi = 0;

    /**
     * rssi
     *
     * @return int
     */
    public int getRssiVal() {
        return mRssi;
    }

    /**           asynchronous operator                       */
    public boolean readRssi() {
        if (mBluetoothGatt != null){
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_BLUETOOTH_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
            return mBluetoothGatt.readRemoteRssi();
        }
        return false;
    }

    /**
     * 底层数据交互Callback(Note: 不可在此主线程中处理复杂的算法，否则会卡死主线程，严重者会卡死操作系统,可压入线程池中处理)
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        /**
         * 连接状态改变 回调
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) {
                return;
            }

            LogUtil.log(TAG + " onConnectionStateChange status:" + status + ",newState:" + newState + ",connS:" + getConnectionState() + ",connectTaskOver:" + connectTaskOver);
            // A successful link only starts service discovery. State, sender thread and listener
            // callbacks wait for onServicesDiscovered, and other newState values, or a connect
            // with a failure status, do nothing here.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            REQUEST_BLUETOOTH_PERMISSION);
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                        Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                    }
                }
                boolean discResult = mBluetoothGatt.discoverServices();
                LogUtil.log(TAG + " discoverServices res:" + discResult);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (getConnectionState() != newState){///有时会收到 多个断开链接的回调   只处理一次
                    // disconnect(true) tells listeners DISCONNECT. A disconnect that arrives while
                    // the state is already disconnected, such as after connectDevice's
                    // disconnect(false), is not reported again.
                    disconnect(true);
                }
            }
        }

        /**
         * 监测到新的device services
         *
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }

            // A failed discovery status is ignored, so the connection stays neither connected nor
            // torn down until the connect timeout, if one is posted, fires.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
                if (null == gattService) {
                    LogUtil.log(TAG + " onServicesDiscovered fail----------");
                    disconnect(true);
                    return;
                }

                gcWrite = gattService.getCharacteristic(UUID_WRITE_CHARACTERISTIC);
                gcNotify = gattService.getCharacteristic(UUID_NOTIFY_CHARACTERISTIC);
                if (gcWrite == null || gcNotify == null) {
                    LogUtil.log(TAG + " onServicesDiscovered gattService----------write:" + (gcWrite == null) + ",notifi:" + (gcNotify == null));
                    disconnect(true);
                    return;
                }

                // clear connect timeout runnable directly
                mHandler.removeCallbacks(connectTimeoutTask);

                // The sender starts and the initial config is queued before listeners hear
                // CONNECTED, so commands issued from their onBleStateChanged pass
                // checkConnectState.
                setConnectionState(BluetoothProfile.STATE_CONNECTED);
                callbackState(CONNECTION_STATE.CONNECTED);
                int charaProp = gcNotify.getProperties();
                // Notifications are enabled only when the characteristic reports PROPERTY_NOTIFY.
                // The 100 ms delay runs on the handler, and a disconnect in that window cancels it
                // through removeCallbacksAndMessages.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    // delay 100ms
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCharacteristicNotification(gcNotify, true);
                        }
                    }, DELAY_SET_NOTIFY);
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (gatt != mBluetoothGatt) {
                return;
            }

            // A failed read leaves the previous value in place.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mRssi = rssi;
            }
        }

        /**
         * BLE中心芯片接收到了硬件传来的信息，在这里接受数据
         *
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) {
                return;
            }

            if (UUID_NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                /***********************接收数据*********************/
                byte[] recvbuf = characteristic.getValue();
                int bufLength = (recvbuf == null) ? 0 : recvbuf.length;
                LogUtil.log(TAG + " ble receiver data:" + Arrays.toString(recvbuf));
                if (bufLength > 1 && recvbuf[0] == DataPacket.HEADER){
                    byte cmdType = recvbuf[1];
                    // These defaults cover types the switch does not handle, including POST_TEMP.
                    // Such packets reach the last two branches below with code 0 and status -1.
                    byte status = -1;
                    Integer callBackMethod = 0;
                    switch (cmdType){
                        case MsgType.SET_TEMP_UNIT:{
                            // A set-command reply shorter than 3 bytes is dropped, so the pending
                            // timeout later reports -4 for it.
                            if (bufLength < 3) {
                                return;
                            }
                            callBackMethod = CallbackType.TYPE_SET_TEMP_UNIT;
                            status = recvbuf[2];
                            break;
                        }
                        case MsgType.SET_ALARM_TEMP:{
                            if (bufLength < 3) {
                                return;
                            }
                            callBackMethod = CallbackType.TYPE_SET_ALARM_TEMP;
                            status = recvbuf[2];
                            break;
                        }
                        case MsgType.SET_ALARM_TIME:{
                            if (bufLength < 3) {
                                return;
                            }
                            callBackMethod = CallbackType.TYPE_SET_ALARM_TIME;
                            status = recvbuf[2];
                            break;
                        }
                        case MsgType.SYNC_TIME:{
                            if (bufLength < 3) {
                                return;
                            }
                            callBackMethod = CallbackType.TYPE_SYNC_TIME;
                            status = recvbuf[2];

                            if (status == DataPacket.STATUS_OK && bufLength > 3){
                                byte tempType = recvbuf[3];
                                if (tempType == Constant.TEMP_C) {
                                    mSetting.edit().putString("temp_unit", "\u2103").commit();
                                } else if (tempType == Constant.TEMP_F) {
                                    mSetting.edit().putString("temp_unit", "\u2109").commit();
                                }
                            }

                            break;
                        }
                        case MsgType.GET_ALARM_TEMP:{
                            // The payload needs MAX_NEEDLE_COUNT two-byte values starting at
                            // offset 3, so the frame must be at least 2*MAX_NEEDLE_COUNT + 3 bytes
                            // long.
                            if (bufLength < Constant.MAX_NEEDLE_COUNT * Short.SIZE/Byte.SIZE + 3) {
                                return;
                            }
                            // Read replies carry no status byte, so status is fixed at 1 rather
                            // than taken from the packet.
                            status = 1;

                            byte id = recvbuf[2];
                            SharedPreferences.Editor editor = mSetting.edit();
                            // Byte 2 selects max or min. Every value other than TEMP_FLAG_MAX is
                            // treated as min.
                            if (id == Constant.TEMP_FLAG_MAX) {
                                callBackMethod = CallbackType.TYPE_GET_ALARM_TEMP_MAX;
                                for (int i = 0; i < Constant.MAX_NEEDLE_COUNT; i++){
                                    // Needle i's value sits at offset 3 + 2i and is stored under a
                                    // 1-based key. For example, bytes 3-4 become
                                    // "desired_temp_max1" and bytes 5-6 become
                                    // "desired_temp_max2".
                                    short temp = ByteUtil.byteArrToShort(recvbuf, i * Short.SIZE/Byte.SIZE + 3);
                                    editor.putFloat("desired_temp_max" + (i+1), temp);
                                }
                            } else {
                                callBackMethod = CallbackType.TYPE_GET_ALARM_TEMP_MIN;
                                for (int i = 0; i < Constant.MAX_NEEDLE_COUNT; i++){
                                    short temp = ByteUtil.byteArrToShort(recvbuf, i * Short.SIZE/Byte.SIZE + 3);
                                    editor.putFloat("desired_temp_min" + (i+1), temp);
                                }
                            }
                            editor.commit();

                            break;
                        }
                        case MsgType.GET_ALARM_TIME:{
                            if (bufLength < 3) {
                                return;
                            }
                            status = 1;

                            byte id = recvbuf[2];
                            SharedPreferences.Editor editor = mSetting.edit();
                            // A start-flag reply is reported without any payload check or stored
                            // values.
                            if (id == Constant.TIMER_FLAG_START) {
                                callBackMethod = CallbackType.TYPE_GET_ALARM_TIME_START;
                            } else {
                                if (bufLength < Constant.MAX_NEEDLE_COUNT * Short.SIZE/Byte.SIZE + 3) {
                                    return;
                                }
                                callBackMethod = CallbackType.TYPE_GET_ALARM_TIME_DURATION;
                                for (int i = 0; i < Constant.MAX_NEEDLE_COUNT; i++){
                                    short time = ByteUtil.byteArrToShort(recvbuf, i * Short.SIZE/Byte.SIZE + 3);
                                    // The 16-bit value is split by 60. For 125, 125/60 = 2 goes
                                    // under "desired_time_second" and 125%60 = 5 under
                                    // "desired_time_minute".
                                    editor.putInt("desired_time_second" + (i+1), time/60);
                                    editor.putInt("desired_time_minute" + (i+1), time%60);
                                }
                            }
                            // commit writes synchronously on the GATT callback thread before the
                            // result is reported.
                            editor.commit();

                            break;
                        }
                        case MsgType.REMOVE_ALARM:{
                            if (bufLength < 3) {
                                return;
                            }
                            callBackMethod = CallbackType.TYPE_REMOVE_ALARM;
                            status = recvbuf[2];
                            break;
                        }
                    }

                    // A reply only counts as the answer to a command while that command's code is
                    // still pending. Removing the code and its handler message together cancels
                    // the timeout, so the caller gets exactly one result for each request.
                    // callBackMethod is an Integer, so this is remove(Object) and takes out the
                    // code value. With an int it would remove by list index.
                    if (cacheMethod.remove(callBackMethod)){
                        mHandler.removeMessages(callBackMethod);
                        CallbackData callbackData = new CallbackData();
                        callbackData.setType(callBackMethod);
                        // STATUS_OK is reported as 0, and any other device status byte is passed
                        // on unchanged.
                        callbackData.setStatus(status==DataPacket.STATUS_OK?0:status);
                        dataCallback(callbackData);

                    } else if (cmdType == MsgType.POST_TEMP) { // 实时数据
                        if (bufLength < Constant.MAX_NEEDLE_COUNT * Short.SIZE/Byte.SIZE + 2) {
                            return;
                        }
                        CallbackData callbackData = new CallbackData();
                        callbackData.setType(CallbackType.TYPE_POST_TEMP);
                        callbackData.setStatus(1);
                        short[] temp = new short[Constant.MAX_NEEDLE_COUNT];
                        for(int i = 0; i < temp.length; i++) {
                            temp[i] = ByteUtil.byteArrToShort(recvbuf, i * Short.SIZE/Byte.SIZE + 2);
                        }
                        callbackData.setResult(temp);
                        dataCallback(callbackData);

                    } else { // 未注册指令
                        CallbackData callbackData = new CallbackData();
                        callbackData.setType(callBackMethod);
                        callbackData.setStatus(1);
                        callbackData.setResult(status);
                        if (callBackMethod == CallbackType.TYPE_REMOVE_ALARM && bufLength > 3) {
                            callbackData.setCh(recvbuf[3]);
                        }

                        dataCallback(callbackData);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        // Sets the acknowledgement for any write completion, whatever the characteristic or
        // status. The sender loop stops its retries on this flag.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            mSendOk = true;
        }
    };

    /**
     * 连接超时
     */
    public Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.log(TAG + " connect timeout-----------");
            disconnect(true);
        }
    };

    /** 重试次数 */
    private int retryCount = 0;

    private boolean tryConnect(){
        return false;
    }

    /*------------------------Device Command------------------------*/
    /**
     * 蓝牙是否开启 且是否连接到GATT服务
     *
     */
    private boolean checkBluetoothState(int methodIndex) {
        return checkBluetoothOpen(methodIndex) && checkConnectState(methodIndex);
    }

    private boolean checkBluetoothOpen(int methodIndex) {
        if (!isBluetoothOpen()) {
            CallbackData callbackData = new CallbackData();
            callbackData.setType(methodIndex);
            callbackData.setStatus(-1);
            dataCallback(callbackData);

            return false;
        }

        return true;
    }

    private boolean checkConnectState(int methodIndex) {
        if (!isConnected()) {
            CallbackData callbackData = new CallbackData();
            callbackData.setType(methodIndex);
            callbackData.setStatus(-2);
            dataCallback(callbackData);

            return false;
        }

        return true;
    }

    /**
     *
     * @param year year
     * @param month month
     * @param day day
     * @param hour hour
     * @param minute minutes
     * @param second second
     */
    private void syncTime(short year, byte month, byte day, byte hour, byte minute, byte second) {
        LogUtil.log(TAG + " syncTime y:" + year + ",m:" + month + ",d:" +day+",h:"+hour+",m:"+minute+",s:"+second);

        if (!checkBluetoothState(CallbackType.TYPE_SYNC_TIME)) {
            return;
        }
        // A second request of a kind already pending is dropped with no callback of its own; the
        // first request's reply or timeout is the only result.
        if (cacheMethod.contains(CallbackType.TYPE_SYNC_TIME)){
            return;
        }

        cacheMethod.add(CallbackType.TYPE_SYNC_TIME);
        mHandler.sendEmptyMessageDelayed(CallbackType.TYPE_SYNC_TIME, METHOD_TIMEOUT);
        sendData(buildSyncTimePacket(year, month, day, hour, minute, second));
    }

    /**
     * @param index 1-6
     * @param hour 24
     * @param minute 60
     */
    public void setTimer(byte index, byte hour, byte minute){
        LogUtil.log(TAG + " setTimer needleId:" + index + ",hour:" + hour + ",minute:" + minute);
        if (!checkBluetoothState(CallbackType.TYPE_SET_ALARM_TIME)){
            return;
        }
        if (cacheMethod.contains(CallbackType.TYPE_SET_ALARM_TIME)){
            return;
        }

        cacheMethod.add(CallbackType.TYPE_SET_ALARM_TIME);
        mHandler.sendEmptyMessageDelayed(CallbackType.TYPE_SET_ALARM_TIME, METHOD_TIMEOUT);
        byte[] data = new byte[6];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.SET_ALARM_TIME;
        data[2] = index;
        data[3] = hour;
        data[4] = minute;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[5] = chk;
        sendData(data);
    }

    /**
     *
     * @param needleId 1-6
     */
    public void removeAlarm(byte needleId) {
        if (!checkBluetoothState(CallbackType.TYPE_REMOVE_ALARM)) {
            return;
        }

        if (cacheMethod.contains(CallbackType.TYPE_REMOVE_ALARM)) {
            return;
        }

        cacheMethod.add(CallbackType.TYPE_REMOVE_ALARM);
        // This command's timeout is 500 ms instead of METHOD_TIMEOUT.
        mHandler.sendEmptyMessageDelayed(CallbackType.TYPE_REMOVE_ALARM, 500);
        this.needleId = needleId;

        byte[] data = new byte[4];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.REMOVE_ALARM;
        data[2] = needleId;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[3] = chk;

        sendData(data);
    }
    private byte needleId;

    /**
     * Only the device is told. The stored "temp_unit" changes in this class only when a later
     * SYNC_TIME reply reports the unit.
     */
    public void setTempUnit(byte tempUnit) {
        LogUtil.log(TAG + " setTempUnit unit:" + tempUnit);

        if (!checkBluetoothState(CallbackType.TYPE_SET_TEMP_UNIT)) {
            return;
        }
        if (cacheMethod.contains(CallbackType.TYPE_SET_TEMP_UNIT)) {
            return;
        }
        cacheMethod.add(CallbackType.TYPE_SET_TEMP_UNIT);
        mHandler.sendEmptyMessageDelayed(CallbackType.TYPE_SET_TEMP_UNIT, METHOD_TIMEOUT);

        byte[] data = new byte[4];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.SET_TEMP_UNIT;
        data[2] = tempUnit;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[3] = chk;
        sendData(data);
    }

    /**
     * Only this path registers TYPE_SET_ALARM_TEMP. The per-needle packets from setAlarmConfig()
     * on connect are sent unregistered, and their replies land in the unsolicited branch of
     * onCharacteristicChanged.
     */
    public void setAlarmTemp(byte index, float maxAlarmTemp, float minAlarmTemp) {
        LogUtil.log(TAG + " setAlarmTemp needleId:" + index + ",maxTemp:" + maxAlarmTemp + ",minTemp:" + minAlarmTemp);

        if (!checkBluetoothState(CallbackType.TYPE_SET_ALARM_TEMP)) {
            return;
        }
        if (cacheMethod.contains(CallbackType.TYPE_SET_ALARM_TEMP)) {
            return;
        }

        cacheMethod.add(CallbackType.TYPE_SET_ALARM_TEMP);
        mHandler.sendEmptyMessageDelayed(CallbackType.TYPE_SET_ALARM_TEMP, METHOD_TIMEOUT);

        setAlarmConfig(index, maxAlarmTemp, minAlarmTemp);
    }

    /**
     * The 9-byte frame is header, type, needle, max as two bytes at offset 3, min at offset 5,
     * unit flag at 7 and checksum over bytes 0-7 at 8. A threshold of 0 or below is sent as 0, and
     * the converted value is truncated by the cast to short.
     */
    public void setAlarmConfig(byte needleId, float maxTemp, float minTemp){
        String tempUnit = mSetting.getString("temp_unit", "\u2103");

        short maxValue = 0, minValue = 0;
        if (maxTemp > 0){
            maxValue = (short) AppUtil.getTemp(tempUnit, maxTemp);
        }
        if (minTemp > 0){
            minValue = (short) AppUtil.getTemp(tempUnit, minTemp);
        }

        byte[] data = new byte[9];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.SET_ALARM_TEMP;
        data[2] = needleId;
        System.arraycopy(ByteUtil.shortToByteArr(maxValue), 0, data, 3, Short.SIZE/Byte.SIZE);
        System.arraycopy(ByteUtil.shortToByteArr(minValue), 0, data, 5, Short.SIZE/Byte.SIZE);
        data[7] = "\u2103".equals(tempUnit)?Constant.TEMP_C:Constant.TEMP_F;
        byte lastIndex = 8;
        byte chk = 0;
        for (int i = 0; i < lastIndex; i++) {
            chk += data[i];
        }
        data[lastIndex] = chk;
        sendData(data);
    }

    public void setAlarmConfig(){//初始值设置
        // Queues one unregistered packet per needle with the stored thresholds. Needles are looked
        // up by i from 1 to MAX_NEEDLE_COUNT.
        for (byte i = 1; i <= Constant.MAX_NEEDLE_COUNT; i++){
            Needle needle = GrillTempSenseApp.getInstance().getNEEDLES().get(i);
            setAlarmConfig(needle.getId(), needle.getDesiredTempMax(), needle.getDesiredTempMin());
        }
    }

    public void setAlarmConfigByChangeTempUnit() {
        String tempUnit = mSetting.getString("temp_unit", "\u2103");
        byte tempType = "\u2103".equals(tempUnit)?DataPacket.HEADER_F2C:DataPacket.HEADER_C2F;
        byte data[] = new byte[20];
        data[0] = tempType;
        for (byte i = 1; i <= Constant.MAX_NEEDLE_COUNT; i++){
            Needle needle = GrillTempSenseApp.getInstance().getNEEDLES().get(i);
            // Every needle's thresholds are zeroed and saved even when no device is connected.
            needle.setDesiredTempMax(0);
            needle.setDesiredTempMin(0);
            GrillTempSenseApp.getInstance().saveNeedleSetting(needle);
        }
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[19] = chk;
        // This goes through write_device_Data, not the send queue, so the write happens at once on
        // the caller's thread with no retry loop. Unconnected, the 0x02 and 0x04 packets of the next
        // connection carry the unit.
        if (isConnected()) {
            write_device_Data(data);
        }
    }

    /**
     * The interval is cast to a byte, so values above 127 go out as negative bytes: 200 is sent as
     * -56. No pending code is registered, and its reply takes the unsolicited path.
     */
    private void setAlarmInterval(int interval) {
        byte[] data = new byte[4];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.SET_ALARM_INTERVAL;
        data[2] = (byte) interval;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[3] = chk;

        sendData(data);
    }

    /**
     * Sub-command 0x01 is written at once through write_device_Data, skipping the queue, the 300
     * ms first-packet delay and the retry loop. closeRealtimeData sends 0x02 through the queue.
     */
    public void openRealtimeData(){
        byte[] data = new byte[4];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.REALTIME_DATA;
        data[2] = 0x01;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[3] = chk;
        write_device_Data(data);
    }
    /**
     * mBluetoothGatt has to be set, since it is used without a null check. Service and
     * characteristic are looked up again on each call, and a missing one makes the call return
     * silently. WRITE_TYPE_DEFAULT asks for an acknowledged write, whose completion also sets
     * mSendOk.
     */
    public void write_device_Data(byte[] data){
        {
            try {
                // The 1 ms sleep blocks the caller's thread, which may be the main thread.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothGattService Service = mBluetoothGatt.getService(BleHelper.UUID_SERVICE);
            if (Service == null) {
                Log.d( "debug","Immediate Alert service not found!");
                return;
            }
            BluetoothGattCharacteristic mGattCharacteristic = Service.getCharacteristic( BleHelper.UUID_WRITE_CHARACTERISTIC );
            if(mGattCharacteristic == null){
                return;
            }
            Log.d("debug","data len = "+data.length);
            mGattCharacteristic.setValue(data);
            mGattCharacteristic.setWriteType( BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT );
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_BLUETOOTH_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
            boolean status = mBluetoothGatt.writeCharacteristic(mGattCharacteristic);
            Log.d( "debug","write status= "+status );
            LogUtil.log(BleHelper.TAG + " write status flag:" + status);
        }
    }

    public void closeRealtimeData(){
        byte[] data = new byte[4];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.REALTIME_DATA;
        data[2] = 0x02;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[3] = chk;
        sendData(data);
    }

    private void getAlarmTemp(byte type) {
        LogUtil.log(TAG + " getAlarmTemp flag:" + type);

        int callBackMethod;
        // Every flag other than TEMP_FLAG_MAX requests the minimum values, matching how
        // onCharacteristicChanged reads byte 2 of the reply.
        if (type == Constant.TEMP_FLAG_MAX) {
            callBackMethod = CallbackType.TYPE_GET_ALARM_TEMP_MAX;
        } else {
            callBackMethod = CallbackType.TYPE_GET_ALARM_TEMP_MIN;
        }
        if (!checkBluetoothState(callBackMethod)) {
            return;
        }
        if (cacheMethod.contains(callBackMethod)) {
            return;
        }
        cacheMethod.add(callBackMethod);
        mHandler.sendEmptyMessageDelayed(callBackMethod, METHOD_TIMEOUT);

        // Bytes 3 and 4 stay zero, and the checksum sums all five bytes before it.
        byte[] data = new byte[6];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.GET_ALARM_TEMP;
        data[2] = type;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[5] = chk;
        sendData(data);
    }


    private void getAlarmTime(byte type) {
        LogUtil.log(TAG + " getAlarmTime flag:" + type);

        int callBackMethod;
        // Every flag other than TIMER_FLAG_START asks for durations, matching the reply parsing.
        if (type == Constant.TIMER_FLAG_START) {
            callBackMethod = CallbackType.TYPE_GET_ALARM_TIME_START;
        } else {
            callBackMethod = CallbackType.TYPE_GET_ALARM_TIME_DURATION;
        }
        if (!checkBluetoothState(callBackMethod)) {
            return;
        }
        if (cacheMethod.contains(callBackMethod)) {
            return;
        }

        cacheMethod.add(callBackMethod);
        mHandler.sendEmptyMessageDelayed(callBackMethod, METHOD_TIMEOUT);

        byte[] data = new byte[6];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.GET_ALARM_TIME;
        data[2] = type;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[5] = chk;
        sendData(data);
    }

    /**
     * Non-blocking and usable from any thread. When 100 packets are already waiting, offer returns
     * false, which is ignored, and the packet is lost. Packets queued while no sender runs are
     * cleared at the next connect.
     */
    public void sendData(byte[] sendData) {
        SEND_DATA_QUEUE.offer(sendData);
    }

    /*------------------------ Device Command------------------------*/

    private byte[] buildSyncTimePacket(short year, byte month, byte day, byte hour, byte minute, byte second) {
        byte[] data = new byte[11];
        data[0] = DataPacket.HEADER;
        data[1] = MsgType.SYNC_TIME;
        System.arraycopy(ByteUtil.shortToByteArr(year), 0, data, 2, Short.SIZE/Byte.SIZE);
        data[4] = month;
        data[5] = day;
        data[6] = hour;
        data[7] = minute;
        data[8] = second;
        String tempUnit = mSetting.getString("temp_unit", "\u2103");
        data[9] = "\u2103".equals(tempUnit)?Constant.TEMP_C:Constant.TEMP_F;
        byte chk = 0;
        for (int i = 0; i < data.length - 1; i++) {
            chk += data[i];
        }
        data[data.length - 1] = chk;
        return data;
    }

    /**
     * It's a hidden method, the callback is not certainly.
     */
    public boolean refreshDeviceCache(){
        try {
            if (mBluetoothGatt !=null){
                Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean refreshed = (Boolean) refresh.invoke(mBluetoothGatt);
                    LogUtil.log(TAG + " refreshDeviceCache res:" + refreshed);
                    return refreshed;
                }
            }
        }
        catch (Exception e) {
            LogUtil.log(TAG + " refreshDeviceCache err:" + e.getMessage());

        }
        return false;
    }

}
