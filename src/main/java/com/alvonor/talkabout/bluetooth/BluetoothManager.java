/*
 * Manages one Bluetooth LE link: scanning through the adapter, connecting to a device, finding the
 * command service, and exchanging byte commands with it. Outgoing commands go into a queue that
 * processNextCmdLocked drains one write at a time. A lock flag guards the drain, and a runnable on
 * the main-thread handler drives it again, every 10 ms while busy and every second when idle.
 * Writes can start only once onServicesDiscovered has set the command characteristic, which needs
 * connectDevice, a successful connection and the delayed service discovery, in that order.
 * Notifications from the TX characteristic go to the message listener, and connection changes go
 * to the state listener.
 */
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
import android.util.Log;

import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BluetoothManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static BluetoothManager mInstance = null;

    /**
     * Matched in onServicesDiscovered: TX is subscribed for notifications and RX receives the
     * written commands.
     */
    private static final UUID SERVICE_CMD_SERVICE = UUID.fromString("01000100-0000-1000-8000-009078563412");
    private static final UUID CHARACTERISTICS_TX = UUID.fromString("02000200-0000-1000-8000-009178563412");
    private static final UUID CHARACTERISTICS_RX = UUID.fromString("03000300-0000-1000-8000-009278563412");

    private Context mContext;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Holds BluetoothGatt STATE_* values set by connectDevice, disconnect and the connection
     * callback; setGattState lets callers overwrite it.
     */
    private int mGattState;
    private BluetoothGattCharacteristic mCmdCharacteristic;
    private BleStateListener mBleStateListener;
    private BleMessageListener mBleMessageListener;
    private BleScanListener mScanListener;

    /**
     * Retry tick in ms: the runnable is reposted after this delay while a command attempt is
     * pending and after each write callback.
     */
    private static final int CMD_DELAY = 10;
    /**
     * When the queue is empty the runnable still reruns after this many ms, so the drain loop
     * keeps going until disconnect removes it.
     */
    private static final int COMMAND_TIMEOUT_INT = 1000;

    public static final int MESSGE_QUEUE_READY = 50000;

    /**
     * Minimum ms between commands that need2Delay flags, measured from lastTime.
     */
    private static final int CMD_MIN_INTERVAL = 200;
    private long lastTime = 0;

    /**
     * True from the start of an attempt in processNextCmdLocked until the runnable clears it, so
     * at most one write attempt happens per tick.
     */
    private boolean mCmdLock;

    private LogUtil log = new LogUtil("BluetoothManager",LogUtil.LogLevel.V);

    /**
     * Pending commands in FIFO order, and also the monitor that guards the queue and mCmdLock.
     * Index 0 stays at the head until writeCharacteristic accepts it.
     */
    private final List<byte[]> mCmdQueue;

    /**
     * Last command that writeCharacteristic accepted; need2Delay compares the next command against
     * it.
     */
    private byte[] lastCmd;

    private static void log(String msg) {
        Log.i("BluetoothManager", msg);
    }

    /**
     * Runs on the main thread. Holding the queue monitor keeps it from interleaving with addNewCmd
     * calls made from other threads.
     */
    private Runnable mCommandTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

                    synchronized (mCmdQueue) {
                        mCmdLock = false;
                        processNextCmdLocked();
                    }

        }
    };

    /**
     * The first call builds the instance from the given context; later calls return that instance
     * and ignore their argument.
     */
    public static BluetoothManager getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new BluetoothManager(context);
            return mInstance;
        }
    }

    private BluetoothManager(Context context) {
        mContext = context.getApplicationContext();
        log.i("application address"+mContext);
        // Timers run on the main thread. The GATT callbacks, and the listener calls they make,
        // come on the Bluetooth binder thread; the listener moves its own work to the main thread.
        mHandler = new Handler(mContext.getMainLooper());
        mCmdQueue = new ArrayList<byte[]>();
        // Named with its full package because this class has the same simple name. If the service
        // is missing, the adapter stays null, and the enabled checks below treat that like
        // Bluetooth being off.
        android.bluetooth.BluetoothManager bluetoothManager = (android.bluetooth.BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        mGattState = BluetoothGatt.STATE_DISCONNECTED;
        mCmdLock = false;
    }

    public int getGattState() {
        return mGattState;
    }

    public void setGattState(int mGattState) {
        this.mGattState = mGattState;
    }

    public void startScanGattDevice(BleScanListener scanListener) {
        // Stored even when Bluetooth is off, so mLeScanCallback always reports to the most
        // recently passed listener.
        mScanListener = scanListener;
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            log.i("bt not enabled");
            return;
        }
        log.i("Start Scan Gatt Device");
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * The argument is not used; this stops the same callback that startScanGattDevice registered.
     */
    public void stopScanGattDevice(BleScanListener scanListener) {
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            log.i("bt not enabled");
            return;
        }
        log.i("Stop Scan Gatt Device");
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            log("Found device: " + device.getName() + " - " + device.getAddress() + " - " + rssi);
            // Each result is forwarded as it arrives, with no filtering or de-duplication here.
            mScanListener.onScanedDevice(device, rssi);
        }
    };

    private class ScannedBleDevice {
        BluetoothDevice device;
        int rssi;

        public ScannedBleDevice(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }
    }

    public void addStateListener(BleStateListener bleStateListener) {
        // Only one state listener is held; each call replaces the previous one.
        mBleStateListener = bleStateListener;
    }

    public void addCmdListener(BleMessageListener cmdListener) {
        // Only one message listener is held; each call replaces the previous one.
        mBleMessageListener = cmdListener;
    }

    public void removeStateListener(BleStateListener bleStateListener) {

    }

    public void removeCmdListener(BleMessageListener cmdListener) {

    }

    public void connectDevice(String address) {
        log.i("connectDevice: ");
        if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
            log.i("bt not enabled");
            return;
        }
        // Closing any earlier connection first keeps at most one BluetoothGatt open through the
        // shared mGattCallback.
        disconnect();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        log("Connect device: " + device.getAddress());

        mGattState = BluetoothGatt.STATE_CONNECTING;
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void disconnect() {
        // Removing the runnable stops the drain loop. The queue and lock are left as they are
        // until the next STATE_CONNECTED resets them.
        mHandler.removeCallbacks(mCommandTimeoutRunnable);
        log.i("disconnect gatt, gatt[" + mBluetoothGatt + "]");
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
            mGattState = BluetoothGatt.STATE_DISCONNECTING;
        }
        mBluetoothGatt = null;
        mCmdCharacteristic = null;
    }

    public void sendCmd(byte[] cmd) {
        // Commands are dropped without notice before service discovery has set the characteristic,
        // and after a disconnect.
        if (null == cmd || cmd.length <= 0 || null == mBluetoothGatt || null == mCmdCharacteristic) {
            return;
        } else {
            addNewCmd(cmd);// write char
        }
    }

    /**
     * Runs on the caller's thread; if the lock is free, the command may be written right away.
     */
    private void addNewCmd(byte[] cmd) {
        synchronized (mCmdQueue) {
            mCmdQueue.add(cmd);
            processNextCmdLocked();
        }
    }

    /**
     * Callers must hold the mCmdQueue monitor. Each pass makes at most one write attempt and then
     * reposts the runnable, which clears the lock and calls back in here.
     */
    private void processNextCmdLocked() {

        log.i("processNextCmdLocked/" + mCmdLock + " queue size " + mCmdQueue.size());
        if (!mCmdLock) {
            mCmdLock = true;
        } else {

            return;
        }
        if (mCmdQueue.size() > 0) {

            byte[] cmd = mCmdQueue.get(0);
            // With no link, this unlocks and returns without reposting the runnable. Queued
            // commands then wait until onServicesDiscovered or onCharacteristicWrite reposts it.
            if (mBluetoothGatt != null
                    && mCmdCharacteristic != null
                    && cmd != null
                    && cmd.length > 0) {

                long now = new Date().getTime();

                // Example: lastTime is 1000 and need2Delay is true. At now 1150 the gap is 150 <
                // 200, so the write waits, and the 10 ms retries send it once now reaches 1200. If
                // now <= lastTime because the clock moved back, no wait is applied.
                if (!(need2Delay(cmd) &&
                       now > lastTime && now - lastTime < CMD_MIN_INTERVAL))
                {
                    mCmdCharacteristic.setValue(cmd);

                    // write one of command
                    log("writeCharacteristic for command: " + NumberUtil.logData(mCmdCharacteristic.getValue()));
                    boolean check = mBluetoothGatt.writeCharacteristic(mCmdCharacteristic);
                    log("writeCharacteristic ret/" + check);

                    // A write refused while another GATT operation is pending keeps the command
                    // at the head; the timeout runnable posted below retries it.
                    if (check) {
                        mCmdQueue.remove(0);
                        lastCmd = cmd;
                        lastTime = now;
                    }
                } else {
                    log.i("delay "+CMD_MIN_INTERVAL + "ms");
                }
            } else {
                // Unlock
                mCmdLock = false;
                return;
            }

            // The lock stays true here even after an accepted write, so the next command waits for
            // this tick or for onCharacteristicWrite to repost it.
            mHandler.removeCallbacks(mCommandTimeoutRunnable);
            mHandler.postDelayed(mCommandTimeoutRunnable, CMD_DELAY);
        } else {
            // With an empty queue the lock is freed at once, and the loop polls again in a second.
            mCmdLock = false;
            mHandler.removeCallbacks(mCommandTimeoutRunnable);
            mHandler.postDelayed(mCommandTimeoutRunnable, COMMAND_TIMEOUT_INT);
        }
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            final BluetoothDevice device = gatt.getDevice();
            log("onConnectionStateChange " + status + " " + newState + " gatt[" + gatt + "]");
            // newState is recorded only on GATT_SUCCESS; any other status is handled as a
            // disconnect whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mGattState = newState;
                if (BluetoothGatt.STATE_CONNECTED == newState) {

                    // Clear write job queue
                    synchronized (mCmdQueue) {
                        mCmdQueue.clear();
                    }
                    mCmdLock = false;

                    // Discovery is posted to the main thread one second after connecting. The
                    // command characteristic and MESSGE_QUEUE_READY come only after it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();
                        }
                    }, 1 * 1000);// Delay a sec
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    gatt.close();
                    mBluetoothGatt = null;
                    mCmdCharacteristic = null;
                    mGattState = BluetoothGatt.STATE_DISCONNECTED;
                }
            } else {
                gatt.close();
                mBluetoothGatt = null;
                mCmdCharacteristic = null;
                mGattState = BluetoothGatt.STATE_DISCONNECTED;
            }

            // Posted to the main thread for every change, errors included, with status and
            // newState as received.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mBleStateListener.onStatusChange(device, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> serviceList = gatt.getServices();
            log("onServicesDiscovered " + status + " services " + (serviceList == null ? -1 : serviceList.size()));
            // If no services are found, nothing is set, and sendCmd keeps dropping commands.
            if (serviceList != null && serviceList.size() > 0) {
                for (BluetoothGattService service : serviceList) {
                    log(service.getUuid().toString());

                    if (SERVICE_CMD_SERVICE.equals(service.getUuid())) {

                        log("Service: Command");
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        if (characteristics != null && characteristics.size() > 0) {
                            for (BluetoothGattCharacteristic characteristic : characteristics) {

                                if (CHARACTERISTICS_RX.equals(characteristic.getUuid())) {
                                    log(("Characteristic: RX"));
                                    // Commands are written to the RX characteristic
                                    mCmdCharacteristic = characteristic;
                                    mCmdCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    // Starts the drain loop for this link; with an empty queue it
                                    // then polls every second.
                                    mHandler.removeCallbacks(mCommandTimeoutRunnable);
                                    mHandler.postDelayed(mCommandTimeoutRunnable, CMD_DELAY);

                                    // Notify RX ready
                                    mBleStateListener.onStatusChange(null, BluetoothGatt.GATT_SUCCESS, MESSGE_QUEUE_READY);
                                } else if (CHARACTERISTICS_TX.equals(characteristic.getUuid())) {
                                    log(("Characteristic: TX"));
                                    // 0x2902 is the standard Client Characteristic Configuration
                                    // descriptor. Writing ENABLE_NOTIFICATION_VALUE asks the
                                    // peripheral to notify, and setCharacteristicNotification lets
                                    // those notifications reach onCharacteristicChanged; both are
                                    // needed.
                                    BluetoothGattDescriptor bluetoothGattDescriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                    if (bluetoothGattDescriptor != null) {
                                        bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                                    }
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    log("onServicesDiscovered: gatt " + gatt + " mBluetoothGatt: " + mBluetoothGatt);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicRead " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            log("onCharacteristicWrite " + status);
            // A completed write restarts the 10 ms tick, so the next queued command follows about
            // 10 ms after this callback.
            mHandler.removeCallbacks(mCommandTimeoutRunnable);
            mHandler.postDelayed(mCommandTimeoutRunnable, CMD_DELAY);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            log.i("onCharacteristicChanged: tx uuid"+characteristic.getUuid().toString());
            // Only non-empty TX notifications are forwarded, directly on the callback thread
            // rather than through mHandler.
            if (CHARACTERISTICS_TX.equals(characteristic.getUuid())) {
                byte[] bytes = characteristic.getValue();
                if (bytes != null && bytes.length > 0) {

                    log("Notify: Command :" + NumberUtil.logData(bytes));
                    mBleMessageListener.onMessage(gatt.getDevice(), bytes);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            log("onDescriptorRead " + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            log("onDescriptorWrite " + status);
        }
    };

    public interface BleStateListener {
        void onStatusChange(BluetoothDevice device, int status, int state);
    }

    public interface BleMessageListener {
        void onMessage(BluetoothDevice device, byte[] bytes);
    }

    public interface BleScanListener {
        void onScanedDevice(BluetoothDevice device, int rssi);
    }

    /**
     * Never true for the first command, since lastCmd is still null. Framed means 5 to 20 bytes,
     * 0x7E first, 0xEF last, and byte 1 equal to length + 2. Example: lastCmd {7E,07,a,b,EF} has
     * length 5 and byte 1 equal to 7, so the next command is delayed.
     */
    private boolean need2Delay(byte[] bytes) {
        if (lastCmd != null && lastCmd.length > 0) {
            if (bytes.length >= 5
                    && bytes[0] == 0x7E
                    && bytes[bytes.length - 1] == (byte) 0xEF
                    && bytes.length <= 20
                    && bytes[1] == bytes.length + 2) {
                return true;
            }
            if (lastCmd.length >= 5
                    && lastCmd[0] == 0x7E
                    && lastCmd[lastCmd.length - 1] == (byte) 0xEF
                    && lastCmd.length <= 20
                    && lastCmd[1] == lastCmd.length + 2) {
                return true;
            }
            // Also true when lastCmd is under 20 bytes and ends with 0xEF while the new command
            // starts with 0x7E. bytes[0] is readable because callers pass only non-empty arrays.
            if (lastCmd.length < 20 && lastCmd.length > 0 && lastCmd[lastCmd.length - 1] == (byte) 0xEF && bytes[0] == 0x7E)
                return true;
        }

        return false;
    }
}
