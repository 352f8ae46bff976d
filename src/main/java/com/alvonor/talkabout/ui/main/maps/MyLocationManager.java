/*
 * Finds the device's most recent location fix and moves the Mapbox camera to it, falling back to a
 * fixed default point when no fix is available. sendLocationNotice pushes that location into the
 * location layer plugin and recenters the camera. When Bluetooth is connected, it also asks the
 * application to notify that this user is online. The static helpers check coordinate ranges and
 * set the camera at zoom 14, with or without animation.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.ToastUtil;

public class MyLocationManager {
    private static final String TAG = "MyLocationManager";
    private MapView mMapView;
    private MapboxMap mMapboxMap;
    private Context mContext;
    private View mView;
    private TaApplication taApplication;

    public MyLocationManager(Context context, View view, MapboxMap mapboxMap) {
        mContext = context;
        mView = view;
        mMapboxMap = mapboxMap;
        mMapView = view.findViewById(R.id.mapView);
        taApplication = (TaApplication) mContext.getApplicationContext();
    }

    /**
     * With a null plugin, only the camera move and the online notice happen.
     */
    public void sendLocationNotice(LocationLayerPlugin locationLayerPlugin) {
        if (locationLayerPlugin != null) {
            Location lastLocation = getLastBestLocation(mContext);
            if (lastLocation == null) {
                lastLocation = getDefaultLocation();
            }
            locationLayerPlugin.forceLocationUpdate(lastLocation);
        }
        // moveToLastLocation looks the fix up again rather than reusing lastLocation, with the
        // same default fallback.
        moveToLastLocation(mContext, mMapboxMap);
        if (taApplication != null && taApplication.isBluetoothConnected()) {
            taApplication.notifyOnline();
            ToastUtil.show(mContext, mContext.getString(R.string.toast_location_notify_send), Toast.LENGTH_SHORT);
        }
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private static boolean gpsOrNetIsOpen(Context context) {//check Gps service is open
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gpsEnabled || networkEnabled);
    }

    /**
     * Returns null when both providers are off or location permission is missing; otherwise
     * returns the newer of the last GPS and network fixes.
     */
    public static Location getLastBestLocation(Context context) {
        Location gpsLocation = null;
        Location networkLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!gpsOrNetIsOpen(context)) {
            Log.i(TAG, "gps not open");
            //Gps service not open.
            return null;
        }

        if (!PermissionUtil.hasLocationPermission(context)) {
            Log.i(TAG, "gps not permission ");
            return null;
        }

        //all below permission has been checked
        gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // A missing fix counts as time 0, so it loses to any real fix.
        long GpsLocationTime = (gpsLocation != null) ? gpsLocation.getTime() : 0;
        long NetLocationTime = (networkLocation != null) ? networkLocation.getTime() : 0;

        // GPS wins only when it is strictly newer: GPS at 1000 and network at 900 returns GPS,
        // equal times return the network fix, and two missing fixes return null.
        if (0 < GpsLocationTime - NetLocationTime) {
            return gpsLocation;
        } else {
            return networkLocation;
        }
    }

    /**
     * A latitude of -180 lies outside the range accepted by isValidMapboxLocation, so this
     * location never passes that check.
     */
    public static Location getInitialLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(-180);
        location.setLatitude(-180);
        return location;
    }

    /**
     * Fallback used by sendLocationNotice and moveToLastLocation when getLastBestLocation returns
     * null.
     */
    public static Location getDefaultLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(-73.98742);
        location.setLatitude(40.74699);// default NewYork
        return location;
    }

    public static void moveToLastLocation(Context context, MapboxMap mapboxMap) {
        Location location = getLastBestLocation(context);
        if (location == null) {
            location = getDefaultLocation();
        }
        setCameraPosition(mapboxMap, location);
    }

    public static void setCameraPosition(MapboxMap mapboxMap, Location location) {
        //move camera to the given location
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        setCameraPosition(mapboxMap, latLng);
    }

    public static boolean isValidMapboxLocation(double lat, double lng) {
        //NaN is not equal to any other double, including itself
        boolean invalid = Double.isNaN(lat) || Double.isNaN(lng)
                || lat > 90 || lat < -90 || lng > 180 || lng < -180;
        return !invalid;
    }

    public static void setCameraPosition(MapboxMap mapboxMap, LatLng latLng) {
        // The log line runs before the null check, so it is written even when there is no map.
        Log.i(TAG, "setCameraPosition: " + latLng.getLatitude() + " - " + latLng.getLongitude());
        if (mapboxMap == null) {
            return;
        }
        // Zooms to level 14 and animates over 1000 ms.
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1000);
    }

    public static void setCameraPostionByUpdate(MapboxMap mapboxMap, LatLng latLng) {
        // Jumps to the target at zoom 14 without animation, unlike setCameraPosition.
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(latLng).zoom(14).build()));
    }
}
