/*
 * Application subclass that owns one static BluetoothCommunicator and hands work to it through
 * wrapper methods, and also watches a geofence and can send periodic online notices. onCreate
 * wires lifecycle tracking, resets member status, connects to a stored radio address and installs
 * its own scan and status listeners, which forward to one UI listener each. Radio commands need a
 * connected GATT state, while chat, group and sharing calls only need the communicator to exist.
 * The geofence listener compares each fix with a stored rectangle and keeps the last in/out state
 * in preferences.
 */
package com.alvonor.talkabout.application;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.alvonor.talkabout.bluetooth.BluetoothCommunicator;
import com.alvonor.talkabout.gen.DBChat;
import com.alvonor.talkabout.gen.DBGeoFence;
import com.alvonor.talkabout.gen.DBGeoFenceManager;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.service.MessageServerClient;
import com.alvonor.talkabout.ui.main.maps.GeofenceManager;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.NotificationUtil;
import com.alvonor.talkabout.utils.SPUtils;

import org.json.JSONObject;

public class TaApplication extends MultiDexApplication {
    private static final String TAG = "TaApplication";
    private static Context mContext;
    /**
     * Static so the static setters (setVox, setDualWatchChannel, setDualWatchCode,
     * setKeypadSwitch) can reach it without an instance; it is assigned in onCreate.
     */
    private static BluetoothCommunicator mCommunicator;
    private static LogUtil log =new LogUtil(TAG, LogUtil.LogLevel.V);

    private LocationManager mLocationManager;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Passes the application context, which AppLifecycleCheck later casts back to
        // TaApplication to start a message sync.
        this.registerActivityLifecycleCallbacks(AppLifecycleCheck.getInstance(mContext));

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        /**
         * reset member online status
         */
        DBMemberManager.get(mContext).setMembers2OfflineWithOutBroadcast();

        //if no ble address, do not connect
        mCommunicator = new BluetoothCommunicator(mContext);
        // While setup still has to be shown, the stored address is cleared first, so the empty
        // check below skips connecting.
        if (SPUtils.getKeyNeedShowSetup(mContext)) {
            SPUtils.setKeyBleDeviceAddress(mContext, "");
        }

        String address = SPUtils.getKeyBleDeviceAddress(this);
        Log.i(TAG, "Ble address["+address+"]");

        if (!TextUtils.isEmpty(address)) mCommunicator.connectBleDevice(address);

        // These are the application's private forwarders; screens register through
        // setApplicationScanListener and setApplicationStatusListener instead.
        mCommunicator.setStatusUpdate(mStatusListener);
        mCommunicator.setScanUpdateListener(mScanUpdateListener);

        // Geofence watching resumes at startup only if it was left active, and
        // registerGeofenceListener can still return without registering.
        if (SPUtils.getKeyGeofenceIsActive(mContext)) {
            registerGeofenceListener();
        }

        // The handler has to exist before autoUpdateLocation, which posts to it; with
        // CompileOption.autoUpdate false, the call below is skipped.
        mHandler = new Handler(getMainLooper());
        if (CompileOption.isSwitchAppSettingsAutoUpdateShow()) {
            autoUpdateLocation();
        }
    }

    private Handler mHandler;

    /**
     * Calls back into autoUpdateLocation, so each run schedules the next and the posts form a loop
     * until removed.
     */
    private Runnable mAutoUpdateLocationRunnable = () ->{
        autoUpdateLocation();
    };

    public void autoUpdateLocation() {

        int interval;
        // Maps the stored setting to milliseconds: 1 gives 60000, 2 gives 180*1000 = 180000 (three
        // minutes), 3 gives 300000; 0 means off.
        switch (SPUtils.getKeyLocationUpdateInterval(mContext)) {
            case 0://off
                interval = 0;
                break;
            case 1://1m
                interval= 60*1000;
                break;
            case 2://3m
                interval= 180*1000;
                break;
            case 3://5m
                interval= 300*1000;
                break;
            default:
                interval = 0;
        }

        // With a nonzero setting, an online notice is sent now and the next run is posted; with 0
        // nothing is posted, so the loop ends.
        if (SPUtils.getKeyLocationUpdateInterval(mContext) != 0) {

            Log.i(TAG, "autoUpdateLocation");
            notifyOnline();
            mHandler.postDelayed(mAutoUpdateLocationRunnable, interval);
        }
    }

    /**
     * Only removes the pending post; a later autoUpdateLocation call starts the loop again.
     */
    public void removeAutoUpdateLocationCallback() {
        mHandler.removeCallbacks(mAutoUpdateLocationRunnable);
    }

    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "Geofence location changed...");
            // A fix is ignored when no geofence is stored or geofence watching is switched off.
            DBGeoFence geofence = DBGeoFenceManager.get(mContext).query();
            if (geofence == null)
                return;

            if (!SPUtils.getKeyGeofenceIsActive(mContext)) {
                return;
            }

            int leftTopLat = geofence.getLeftTopLat();
            int lefTopLng = geofence.getLefTopLng();
            int rightBottomLat = geofence.getRightBottomLat();
            int rightBottomLng = geofence.getRightBottomLng();

            // Corners are stored as integers in units of 1/100000 degree, so 3112345 becomes
            // 31.12345.
            LatLng topLeft = new LatLng(leftTopLat/100000.0, lefTopLng/100000.0);
            LatLng bottomRight = new LatLng(rightBottomLat/100000.0, rightBottomLng/100000.0);
            // The previous state is read before being overwritten, so an alert fires only on
            // crossing from inside to outside; staying outside or coming back in sends nothing.
            boolean lastIsOut = SPUtils.getKeyGeofenceOutRangeStatus(mContext);
            boolean currentIsOut = GeofenceManager.isCurrentLocationOutOfGeofence(mContext, topLeft, bottomRight);
            SPUtils.setKeyGeofenceOutRangeStatus(mContext, currentIsOut);

            boolean isAutoUpdate = SPUtils.getKeyGeofenceAutoUpdate(mContext);
            boolean isActivityForeground = AppLifecycleCheck.getInstance(mContext).isForeground();
            // Locks on the listener object, not the application.
            synchronized (this) {
                // Auto update sends the notice through GeofenceManager; otherwise a visible app
                // gets a broadcast for its screens, and a hidden one gets a system notification.
                if (currentIsOut && !lastIsOut) {
                    /* send out range notify */
                    SPUtils.setKeyGeofenceOutRangeStatus(mContext, currentIsOut);
                    if (isAutoUpdate) {
                        GeofenceManager.sendGeofenceNotify(mContext);
                    } else if (isActivityForeground) {
                        Intent intent = new Intent("com.alvonor.talkabout.geofence.notify");
                        Log.i(TAG, "onLocationChanged: geofence broadcast");
                        mContext.sendBroadcast(intent);
                    } else {
                        NotificationUtil.showGeofenceNotification(mContext);
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public void unRegisterGeofenceListenr() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    public void registerGeofenceListener() {
        // Coarse accuracy is enough, and getBestProvider with true returns only an enabled
        // provider.
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_COARSE);
        cri.setAltitudeRequired(false);
        cri.setBearingRequired(false);
        cri.setCostAllowed(true);
        cri.setPowerRequirement(Criteria.POWER_HIGH);
        String provider = mLocationManager.getBestProvider(cri, true);
        // While location services are off no provider is enabled, and nothing is registered.
        if (provider == null) {
            return;
        }
        // Either fine or coarse permission suffices; with neither granted, no updates are
        // requested.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Zero minimum time and distance ask for every update, delivered on the main looper.
        mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mCommunicator != null) mCommunicator.close();
    }

    public boolean isMessageQueueEmpty() {
        return mCommunicator.isMessageQueueEmpty();
    }

    public void readBatteryStatus() {
        // Radio commands are only sent while the connect status is STATE_CONNECTED, the same
        // test isBluetoothConnected makes; otherwise the call is dropped.
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.ReadBatteryStatus();
    }

    public void readAllStatus() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.ReadAllStatus();
    }

    public void ctrlIconSolid() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.ctrlIconSolid();
    }

    public void setTwowayMode() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setTwowayMode();
    }

    public void setWeatherMode() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setWeatherMode();
    }

    public void setMainChanel(int channel) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setMainChanel(channel);
    }

    public void setMainCode(int code) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setMainCode(code);
    }

    public void setCallTone(int id) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setCallTone(id);
    }

    public static void setVox(int vox) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setVox(vox);
    }

    public static void setDualWatchChannel(int channel) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setDualWatchChannel(channel);
    }

    public static void setDualWatchCode(int code) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setDualWatchCode(code);
    }

    /**
     * Toggles the stored value and sends the new one: stored true becomes false and the radio is
     * told false. Only a null check guards it, so the stored value flips even while disconnected.
     */
    public void setVibrationSwitch() {
        if (mCommunicator != null) {
            boolean vibrationSwitch = SPUtils.getRadioVabrate(mContext);
            SPUtils.setRadioVabrate(mContext, !vibrationSwitch);
            mCommunicator.setVibrationSwitch(!vibrationSwitch);
        }
    }

    /**
     * Same toggle as the vibration switch, applied to the keypad tone and reachable statically.
     */
    public static void setKeypadSwitch() {
        if (mCommunicator != null) {
            boolean keypadSwitch = SPUtils.getRadioKeypadTone(mContext);
            SPUtils.setRadioKeypadTone(mContext, !keypadSwitch);
            mCommunicator.setKeypadSwitch(!keypadSwitch);
        }
    }

    /**
     * Same toggle, applied to the finish tone setting.
     */
    public void setConfirmToneSwitch() {
        if (mCommunicator != null) {
            boolean confirmToneSwitch = SPUtils.getRadioFinishTone(mContext);
            SPUtils.setRadioFinishTone(mContext, !confirmToneSwitch);
            mCommunicator.setConfirmToneSwitch(!confirmToneSwitch);
        }
    }

    public void setWeatherChannel(int channel) {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.setWeatherChannel(channel);
    }

    /**
     * Same toggle, applied to the weather alert setting.
     */
    public void setWeatherAlertSwitch() {
        if (mCommunicator != null) {
            boolean weatherAlertSwitch = SPUtils.getRadioWeatherSwitch(mContext);
            SPUtils.setRadioWeatherSwitch(mContext, !weatherAlertSwitch);
            mCommunicator.setWeatherAlertSwitch(!weatherAlertSwitch);
        }
    }

    public void ctrlCloneSlaverStart() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED)
            mCommunicator.ctrlCloneSlaverStart();
    }

    /**
     * The clone master start sends the stored main channel and code, not values passed in.
     */
    public void ctrlCloneMasterStart() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED) {
            int channel = SPUtils.getRadioMainChannel(mContext);
            int code = SPUtils.getRadioMainCode(mContext);
            mCommunicator.ctrlCloneMasterStart(channel, code);
        }
    }

    public void ctrlCloneStop() {
        if (mCommunicator !=null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED) {
            mCommunicator.ctrlCloneStop();
        }
    }

    /**
     * Group, chat and sharing calls need only the communicator, not a connected radio state.
     */
    public void createAndInviteToGroup(long id, long[] members, String generatedKey, int status, String groupName) {
        if (mCommunicator != null) {
            mCommunicator.createAndInviteToGroup(id, members, generatedKey, status, groupName);
        }
    }

    public void inviteToGroup(long id, String groupName, long[] invitees) {
        if (mCommunicator != null) {
            mCommunicator.inviteToGroup(id, groupName, invitees);
        }
    }
    public void downloadTrack(DBChat chat, String url) {
        if (mCommunicator != null) {
            mCommunicator.downloadTracks(chat, url);
        }
    }

    public void sendMessages(DBChat chat, boolean isToFriend) {
        if (mCommunicator != null) {
            mCommunicator.sendMessages(chat, isToFriend);
        }
    }

    public void leaveGroup(long id) {
        if (mCommunicator != null) {
            mCommunicator.leaveGroup(id);
        }
    }

    public void resendMessages(int id) {
        if (mCommunicator != null) {
            mCommunicator.resendMessage(id);
        }
    }

    public void notifyOnline() {
        if (mCommunicator != null) {
            mCommunicator.notifyOnline();
        }
    }

    public void shareGeoFence(long id, boolean isGroup) {
        if (mCommunicator != null) {
            mCommunicator.shareGeoFence(id, isGroup);
        }
    }

    public void shareLocationPin(long id, boolean isGroup, int lat, int lng, String name) {
        if (mCommunicator != null) {
            mCommunicator.shareLocationPin(id, isGroup, lat, lng, name);
        }
    }

    public void shareOfflineMap(long id, boolean isGroup, String name, long rowId, String uuid) {
        if (mCommunicator != null) {
            mCommunicator.shareOfflineMap(id, isGroup, name, rowId, uuid);
        }
    }

    public void shareMyTracks(long id, boolean isGroup, String name, long rowId, String uuid) {
        if (mCommunicator != null) {
            mCommunicator.shareMyTracks(id, isGroup, name, rowId, uuid);
        }
    }

    /**
     * AppLifecycleCheck calls this when the app becomes visible.
     */
    public void syncMessageFromServer(){
        if (mCommunicator != null) {
            mCommunicator.syncMessageFromNetwork();
        }
    }

    public interface RegisterListener {
        void onRegistered(long userId, String token);
    }

    /**
     * Phone sign-in with the message server (Setup6Activity), on a thread of its own: the listener
     * gets the user id and token, or -1 when the number is refused or the server is not reached.
     * The name stays on the phone.
     */
    public void registerByPhone(String countryCode, String phoneNumber, String userName, RegisterListener listener) {
        // The network call runs on its own thread, and the listener is invoked on that thread, not
        // the main one, so screens must post UI changes themselves.
        new Thread(() -> {
            long userId = -1;
            String token = null;
            try {
                JSONObject answer = MessageServerClient.signIn(mContext, countryCode, phoneNumber);
                userId = answer.getLong("userId");
                token = answer.getString("token");
            } catch (Exception e) {
                Log.i(TAG, "registerByPhone: " + e);
            }
            // This is reached on every outcome: if signIn throws or the answer lacks userId or
            // token, the exception is logged, userId stays -1 and token null.
            listener.onRegistered(userId, token);
        }).start();
    }

    public void startScanRadioDevice() {
        if (mCommunicator != null) {
            // Re-sets the forwarding listener before every scan.
            mCommunicator.setScanUpdateListener(mScanUpdateListener);
            mCommunicator.startScanBle();
        }
    }

    public void stopScanRadioDevice() {
        if (mCommunicator != null) mCommunicator.stopScanBle();
    }

    /**
     * Forwards each scan result to the one registered UI listener; with none set, results are
     * dropped.
     */
    private BluetoothCommunicator.ScanUpdateListener mScanUpdateListener = new BluetoothCommunicator.ScanUpdateListener() {
        @Override
        public void onScanUpdate(String device) {
            if (mApplicationScanListener != null)
                mApplicationScanListener.onApplicationScanUpdate(device);
        }
    };

    public interface ApplicationScanListener {
        void onApplicationScanUpdate(String device);
    }

    public interface ApplicationStatusListener {
        void onApplicationStatusUpdate(int status);
    }

    private ApplicationScanListener mApplicationScanListener;
    private ApplicationStatusListener mApplicationStatusListener;

    /**
     * One slot only: a new listener replaces the previous one, and null stops forwarding.
     */
    public void setApplicationScanListener(ApplicationScanListener listener) {
        mApplicationScanListener = listener;
    }

    public void setApplicationStatusListener(ApplicationStatusListener listener) {
        mApplicationStatusListener = listener;
    }

    /**
     * Logs every status, then forwards it to the one registered UI listener if one is set.
     */
    private BluetoothCommunicator.StatusUpdateListener mStatusListener = new BluetoothCommunicator.StatusUpdateListener() {
        @Override
        public void onStatusUpdate(int status) {
            log.i("application received status update"+status);
            if (mApplicationStatusListener != null)
                mApplicationStatusListener.onApplicationStatusUpdate(status);
        }
    };

    /**
     * Connects to the given address right away, with no setup or stored-address check.
     */
    public void startBleConnection(String address) {
        if (mCommunicator != null) {
            mCommunicator.connectBleDevice(address);
        }
    }

    public void disconnectBleConnection() {
        if (mCommunicator != null) {
            mCommunicator.disconnectBleDevice();
        }
    }

    public void closeBleConnection() {
        if (mCommunicator != null) {
            mCommunicator.close();
        }
    }

    public int getConnectStatus() {
        // Returns 0 without a communicator, the same value as BluetoothGatt.STATE_DISCONNECTED.
        return mCommunicator != null ? mCommunicator.getConnectStatus() : 0;
    }

    /**
     * This is the same connected-state test that guards the radio command wrappers above.
     */
    public boolean isBluetoothConnected() {
        return mCommunicator != null && mCommunicator.getConnectStatus() == BluetoothGatt.STATE_CONNECTED;
    }
}
