/*
 * Checks what scanning needs: the fine-location permission, Bluetooth switched on and location
 * switched on. The Bluetooth and location checks return false right after opening the system
 * screen that asks the user to switch the feature on. The caller therefore learns the outcome only
 * from a later call.
 */
package com.minetro.blefinder.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * The checks that scanning needs; Bluetooth or location that is off is asked to be switched on.
 */
public class CheckSelfPermission {

    public static boolean checkLocationPermission(Activity activity) {
        // Only checks the permission; it never asks for it.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBluetoothOn(Activity activity) {
        if (BluetoothAdmin.getBluetoothAdminInstance().isBleEnabled()) {
            return true;
        }
        // A phone with no adapter gets no prompt, since nothing can be switched on, but the method
        // still returns false.
        if (BluetoothAdmin.getBluetoothAdminInstance().isCheckBleAdapter(activity)) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        return false;
    }

    public static boolean isLocationOn(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (LocationManagerCompat.isLocationEnabled(locationManager)) {
            return true;
        }
        // Opens the system location settings, where the user can turn location on.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return false;
    }
}
