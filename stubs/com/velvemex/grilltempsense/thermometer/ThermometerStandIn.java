/*
 * Plays the thermometer's side of the GATT link inside Robolectric. The constructor registers the
 * device for scanning and connection. onNewGattConnection places this object between the app's
 * callback and the shadow gatt, reports the link up after LINK_DELAY_MS, and then posts a frame of
 * readings each second while connected. Writes from the app arrive through onCharacteristicWrite,
 * where they are recorded and checked against their last byte, the low byte of the sum of the
 * others. Answers go back as notifications through send, which does nothing before a connection
 * exists.
 */
package com.velvemex.grilltempsense.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the six-probe BLE grill thermometer, on Robolectric's Bluetooth shadows. It is not
 * the device: it advertises as "GrillBT…", offers service FFB0 (write FFB1, notify FFB2 with
 * descriptor 2902), checks the sum byte of every packet written to it, answers and keeps what the
 * commands set, and streams the probe temperatures that its caller sets once a second.
 */
public class ThermometerStandIn extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("0000FFB1-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final byte HEADER = 0x55;
    private static final int READING_PERIOD_MS = 1000;
    /** How long the link takes to come up after connectGatt. */
    public static final int LINK_DELAY_MS = 300;

    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected;

    /** What the app has set: unit 1 ℃, 2 ℉; per probe max, min and timer (minutes). */
    private byte unit = 1;
    private final short[] maxTemps = new short[6];
    private final short[] minTemps = new short[6];
    private final short[] timers = new short[6];
    private byte alarmInterval;
    private byte[] clock;
    private boolean streaming = true;
    /** Probe temperatures in ℃, null for an unplugged probe. */
    private final Float[] probes = new Float[6];
    private final List<byte[]> received = new ArrayList<>();

    private final Runnable readingTask = new Runnable() {
        @Override
        public void run() {
            if (connected) {
                sendReadings();
                handler.postDelayed(this, READING_PERIOD_MS);
            }
        }
    };

    public ThermometerStandIn(String name, String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));

        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** The app called connectGatt: put this device in front of the app's callback, link up later. */
    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        shadow.addDiscoverableService(service);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connected = true;
                onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                handler.postDelayed(readingTask, READING_PERIOD_MS);
            }
        }, LINK_DELAY_MS);
    }

    /** The link drops, as when the thermometer goes out of range. */
    public void dropLink() {
        connected = false;
        handler.removeCallbacks(readingTask);
        onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void setRssi(int rssi) {
        shadowOf(gatt).setRssi(rssi);
    }

    /** A probe's temperature in ℃; null unplugs it. probe is 1 to 6. */
    public void setProbe(int probe, Float celsius) {
        probes[probe - 1] = celsius;
    }

    /** The button that silences the alarm: 0x55 0x07 type probe. */
    public void pressButton(int type, int probe) {
        send(HEADER, (byte) 0x07, (byte) type, (byte) probe);
    }

    /** 0x55 0x00 and six readings in tenths of a degree ℃, -1 when unplugged. */
    public void sendReadings() {
        if (!streaming) {
            return;
        }
        byte[] frame = new byte[14];
        frame[0] = HEADER;
        for (int i = 0; i < 6; i++) {
            short value = -1;
            if (probes[i] != null) {
                value = (short) Math.round(probes[i] * 10);
            }
            putShort(frame, 2 + 2 * i, value);
        }
        send(frame);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        app.onReadRemoteRssi(g, rssi, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicWrite(g, characteristic, status);
        receive(characteristic.getValue());
    }

    private synchronized void receive(byte[] packet) {
        received.add(packet.clone());
        byte sum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            sum += packet[i];
        }
        boolean sumOk = sum == packet[packet.length - 1];
        if (packet[0] == 0x5F || packet[0] == 0x6F) {
            if (sumOk) {
                unit = packet[0] == 0x5F ? (byte) 1 : 2;
            }
            return;
        }
        if (packet[0] != HEADER || packet.length < 4) {
            return;
        }
        byte cmd = packet[1];
        boolean answers = (cmd >= 0x01 && cmd <= 0x04) || cmd == 0x07;
        if (!sumOk) {
            if (answers) {
                send(HEADER, cmd, (byte) 2);
            }
            return;
        }
        int probe = packet[2] - 1;
        switch (cmd) {
            case 0x01:
                unit = packet[2];
                break;
            case 0x02:
                maxTemps[probe] = getShort(packet, 3);
                minTemps[probe] = getShort(packet, 5);
                unit = packet[7];
                break;
            case 0x03:
                timers[probe] = (short) (packet[3] * 60 + packet[4]);
                break;
            case 0x07:
                break;
            case 0x04:
                clock = Arrays.copyOfRange(packet, 2, 9);
                send(HEADER, cmd, (byte) 1, unit);
                return;
            case 0x05:
            case 0x06:
                short[] values = cmd == 0x06 ? timers : packet[2] == 1 ? maxTemps : minTemps;
                byte[] frame = new byte[15];
                frame[0] = HEADER;
                frame[1] = cmd;
                frame[2] = packet[2];
                for (int i = 0; i < 6; i++) {
                    putShort(frame, 3 + 2 * i, values[i]);
                }
                send(frame);
                return;
            case 0x0F:
                alarmInterval = packet[2];
                return;
            case 0x1F:
                streaming = packet[2] == 1;
                return;
            default:
                return;
        }
        send(HEADER, cmd, (byte) 1);
    }

    private void send(byte... frame) {
        if (gatt == null) {
            return;
        }
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }

    private static short getShort(byte[] data, int offset) {
        return (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
    }

    private static void putShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized byte getUnit() {
        return unit;
    }

    public synchronized short getMaxTemp(int probe) {
        return maxTemps[probe - 1];
    }

    public synchronized short getMinTemp(int probe) {
        return minTemps[probe - 1];
    }

    public synchronized short getTimer(int probe) {
        return timers[probe - 1];
    }

    public synchronized byte getAlarmInterval() {
        return alarmInterval;
    }

    public synchronized byte[] getClock() {
        return clock;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }
}
