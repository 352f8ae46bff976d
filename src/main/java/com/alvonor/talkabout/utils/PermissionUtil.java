/*
 * Static checks for runtime permissions and for whether Bluetooth and location are switched on,
 * plus two dialogs that send the user to the matching system settings screen. The checks only read
 * state through ContextCompat, BluetoothAdapter and LocationManager. Each dialog method shows an
 * alert through DialogUtils. Its confirm action starts a settings Intent with the given Context
 * and then calls DialogUtils.dismissDialog().
 */
package com.alvonor.talkabout.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.alvonor.talkabout.R;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * 权限相关util
 */
public class PermissionUtil {
    /**
     * 是否有联系人权限
     */
    public static boolean hasContactReadPermission(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否具有 gps 或 网络定位权限
     */
    public static boolean hasLocationPermission(Context mContext) {
        // Either grant is enough, so a user who allowed only coarse location still gets true.
        return (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCameraPermission(Context mContext) {
        return (ContextCompat.checkSelfPermission(mContext, CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(Context mContext) {
        // As with location, one granted permission of the pair is enough: READ_EXTERNAL_STORAGE
        // alone, or WRITE_EXTERNAL_STORAGE alone, returns true.
        return (ContextCompat.checkSelfPermission(mContext, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(mContext, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 蓝牙是否打开
     */
    public static boolean isBlueToothOn() {
        // On a device with no Bluetooth adapter getDefaultAdapter() returns null, and the method
        // returns false instead of throwing.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * GPS是否打开
     */
    public static boolean isGPSOpen(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when no LocationManager comes back. Only the GPS provider counts here;
        // network location is not considered.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGPSOrNetworkOpen(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are queried before they are combined. Either one being enabled gives
        // true, e.g. GPS off with network on returns true.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * 蓝牙未打开时，提示去设置中打开
     */
    public static void showTurnonBleDialog(Context mContext) {
        // The dialog appears only when an adapter exists and is off. On a device without
        // Bluetooth, or with it already on, the call does nothing.
        if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            DialogUtils.showAlertDialog(mContext, false, mContext.getString(R.string.dialog_title_per),
                    mContext.getString(R.string.dialog_content_turn_on_ble),
                    mContext.getString(R.string.dialog_select_deny),
                    null,
                    mContext.getString(R.string.dialog_select_turnon),
                    (dialog1, which) -> {
                        // Opens the system Bluetooth settings rather than enabling the adapter
                        // directly, so the user switches it on there.
                        PermissionUtil.startOpenBluetoothSetting(mContext);
                        DialogUtils.dismissDialog();
                    });
        }
    }

    /**
     * 打开GPS设置界面
     */
    private static void startOpenGPSSetting(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Private, and reached only from the confirm button of showTurnonGPSDialog.
        mContext.startActivity(intent);
    }

    /**
     * Same pattern as startOpenGPSSetting, but for Bluetooth settings; used only by
     * showTurnonBleDialog.
     */
    private static void startOpenBluetoothSetting(Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        mContext.startActivity(intent);
    }

    public static void showTurnonGPSDialog(Context mContext) {
        // Unlike showTurnonBleDialog, this shows the dialog without checking provider state first,
        // so the caller decides when GPS is off. The second argument is true here but false in the
        // Bluetooth dialog.
        DialogUtils.showAlertDialog(mContext, true,
                mContext.getString(R.string.dialog_title_per),
                mContext.getString(R.string.dialog_content_turn_on_gps),
                mContext.getString(R.string.dialog_select_deny),
                null,
                mContext.getString(R.string.dialog_select_turnon),
                (dialog1, which) -> {
                    PermissionUtil.startOpenGPSSetting(mContext);
                    DialogUtils.dismissDialog();
                });
    }

}
