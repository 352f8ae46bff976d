// Stand-in for the radio (a device): a two-way radio reached over Bluetooth LE, played over
// Robolectric's Bluetooth LE shadows. It shows up in a scan, offers the command service with the RX
// (written by the phone) and TX (notifying) characteristics BluetoothManager looks for, answers
// the read commands from the settings it keeps, applies the set commands, and carries 0xD0 message
// frames: it records what the phone transmits and delivers what another radio sends.
package com.alvonor.talkabout.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class RadioStandIn {
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("01000100-0000-1000-8000-009078563412");
    private static final UUID TX = UUID.fromString("02000200-0000-1000-8000-009178563412");
    private static final UUID RX = UUID.fromString("03000300-0000-1000-8000-009278563412");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mPhone;
    private BluetoothGattCharacteristic mTx;
    private byte[] mRxBuffer = new byte[0];
    private final List<byte[]> mWrites = new ArrayList<>();
    private final List<byte[]> mMessages = new ArrayList<>();

    // Settings as the radio keeps them (on/off: 0 = on).
    private int mChannel = 5, mCode = 3, mTone = 1, mVibrate = 0, mKeyTone = 0, mFinishTone = 1;
    private int mDualWatchChannel = 2, mDualWatchCode = 0, mDualWatchSwitch = 1;
    private int mWeatherChannel = 4, mWeatherSwitch = 0, mMode = 0, mScanType = 0, mVox = 2, mIVox = 0;
    private int mBatteryPercent = 80, mVoltage = 74;

    /** The radio in reach of the app's Bluetooth adapter (the one BluetoothManager holds). */
    public RadioStandIn(Context context) throws Exception {
        Field field = BluetoothManager.class.getDeclaredField("mBluetoothAdapter");
        field.setAccessible(true);
        mAdapter = (BluetoothAdapter) field.get(BluetoothManager.getInstance(context));
        shadowOf(mAdapter).setEnabled(true);
        mDevice = mAdapter.getRemoteDevice(ADDRESS);
        shadowOf(mDevice).setName("T-Radio");
        shadowOf(mDevice).setGattConnectionInterceptor(this::onConnect);
    }

    /** Answers the scans running now with this radio's advertisement. */
    public void appearInScan() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, -50, new byte[0]);
        }
    }

    /** Every write the phone made to RX, as written. */
    public List<byte[]> getWrites() {
        return mWrites;
    }

    /** The payloads of the 0xD0 frames the phone transmitted. */
    public List<byte[]> getMessages() {
        return mMessages;
    }

    /** A message heard from another radio, handed to the phone in a 0xD0 frame. */
    public void receiveFromAir(byte[] message) {
        notifyPhone(frame(0xD0, message), 20);
    }

    /** Raw bytes to the phone through TX notifications of chunkSize bytes. */
    public void notifyPhone(byte[] bytes, int chunkSize) {
        for (int i = 0; i < bytes.length; i += chunkSize) {
            mTx.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + chunkSize)));
            mPhone.onCharacteristicChanged(mGatt, mTx);
        }
    }

    public static byte[] frame(int cmd, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x7E;
        frame[1] = (byte) (frame.length + 2);
        frame[2] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = (byte) 0xEF;
        return frame;
    }

    private void onConnect(BluetoothGatt gatt) {
        mGatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mTx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mTx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mTx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(mTx);
        mPhone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                mPhone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                mPhone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                mPhone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] bytes = characteristic.getValue().clone();
                mWrites.add(bytes);
                onWrite(bytes);
                mPhone.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        // The link comes up a moment after the phone asks for it.
        mHandler.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Puts the phone's writes back together into frames by their length byte. */
    private void onWrite(byte[] bytes) {
        byte[] buffer = Arrays.copyOf(mRxBuffer, mRxBuffer.length + bytes.length);
        System.arraycopy(bytes, 0, buffer, mRxBuffer.length, bytes.length);
        int start = 0;
        while (buffer.length - start >= 2) {
            int length = (buffer[start + 1] & 0xFF) - 2;
            if (buffer[start] != 0x7E || length < 4) {
                start++;
            } else if (buffer.length - start < length) {
                break;
            } else {
                if (buffer[start + length - 1] == (byte) 0xEF) {
                    onCommand(buffer[start + 2] & 0xFF, Arrays.copyOfRange(buffer, start + 3, start + length - 1));
                }
                start += length;
            }
        }
        mRxBuffer = Arrays.copyOfRange(buffer, start, buffer.length);
    }

    private void onCommand(int cmd, byte[] p) {
        switch (cmd) {
            case 0xA1: mChannel = p[0]; mCode = p[1]; break;
            case 0xA2: mTone = p[0]; break;
            case 0xA3: mVibrate = p[0]; break;
            case 0xA4: mKeyTone = p[0]; break;
            case 0xA5: mFinishTone = p[0]; break;
            case 0xA6: mDualWatchChannel = p[0]; mDualWatchCode = p[1]; break;
            case 0xA7: mWeatherChannel = p[0]; break;
            case 0xA8: mWeatherSwitch = p[0]; break;
            case 0xA9: mMode = p[0]; mScanType = p[1]; break;
            case 0xAA: mVox = p[0]; mIVox = p[1]; break;
            case 0xC0: reply(cmd, mChannel, mCode, mCode); break;
            case 0xC1: reply(cmd, mTone); break;
            case 0xC2: reply(cmd, mVibrate); break;
            case 0xC3: reply(cmd, mKeyTone); break;
            case 0xC4: reply(cmd, mFinishTone); break;
            case 0xC5: reply(cmd, mDualWatchChannel, mDualWatchCode); break;
            case 0xC6: reply(cmd, mDualWatchSwitch); break;
            case 0xC7: reply(cmd, mWeatherChannel); break;
            case 0xC8: reply(cmd, mWeatherSwitch); break;
            case 0xC9: reply(cmd, mMode, mScanType, mWeatherChannel, mWeatherSwitch, mMode, mVox, mIVox); break;
            case 0xCA: reply(cmd, mDualWatchSwitch, 0); break;
            case 0xCB: reply(cmd, mChannel, mCode); break;
            case 0xCE: reply(cmd, mBatteryPercent, mVoltage); break;
            case 0xD0: mMessages.add(p); break;
            default: break;
        }
    }

    private void reply(int cmd, int... values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            payload[i] = (byte) values[i];
        }
        mHandler.post(() -> notifyPhone(frame(cmd, payload), 20));
    }
}
