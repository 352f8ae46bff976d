package com.alvonor.talkabout.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alvonor.talkabout.R;

/**
 * Keeps GPS updates running while a track is recorded. TrackRecordManager starts it as a foreground
 * service and binds it; every fix goes to the callback it sets, on the main thread.
 */
public class TrackService extends Service {

    private static final String TAG = "TrackService";
    private static final String CHANNEL_ID = "com.alvonor.talkabout.service.TrackService.channel_id";
    /**
     * startForeground rejects 0, so the id must be non-zero.
     */
    private static final int NOTIFICATION_ID = 0x61;
    /**
     * At most one fix per second; with a minimum distance of 0, fixes keep coming while standing
     * still.
     */
    private static final long MIN_UPDATE_TIME = 1000;

    private final IBinder mBinder = new TrackBinder();
    private LocationManager mLocationManager;
    private LocationCallback mLocationCallback;

    public interface LocationCallback {
        void onLocation(Location location);
    }

    public class TrackBinder extends Binder {
        public TrackService obtainService() {
            return TrackService.this;
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null before the bound client sets it and after onDestroy; fixes that arrive then are
            // dropped.
            if (mLocationCallback != null) {
                mLocationCallback.onLocation(location);
            }
        }

        // These three must be implemented on older API levels; provider and status changes are
        // ignored.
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

    public void setLocationCallback(LocationCallback callback) {
        mLocationCallback = callback;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Started with startForegroundService, so it must go to the foreground within 5 s.
        startForeground(NOTIFICATION_ID, buildNotification());
        // The map asks for location permission before recording can start. Fixes are delivered on
        // the main looper, as the callback draws on the map.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // minTime 1000 ms, minDistance 0 m.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME, 0,
                mLocationListener, Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Without this the location manager keeps the GPS on and keeps calling the listener of a
        // destroyed service.
        mLocationManager.removeUpdates(mLocationListener);
        // No late fix can reach a client that has gone.
        mLocationCallback = null;
        // true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Channels are required from Android O on; creating an existing channel again only updates
        // its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.track_prefix_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing: the user cannot swipe it away while recording.
        return builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.track_service_recording))
                .setOngoing(true)
                .build();
    }
}
