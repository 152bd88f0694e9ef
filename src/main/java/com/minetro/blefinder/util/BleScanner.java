/*
 * Gives the radar screen one shared scanning object. BLE scans run on the default adapter's
 * scanner with a callback that the caller owns. Discovery and its broadcast filter are handed on
 * to the BluetoothAdmin singleton. The caller must pass stopScan the same callback it gave
 * BleStartScan, because the scanner stops a scan by its callback.
 */
package com.minetro.blefinder.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The radar screen's scanner: a BLE scan with the caller's own callback, and classic discovery as
 * BluetoothAdmin runs it.
 */
public class BleScanner {

    public static BleScanner bleScanner;

    /**
     * Created on the first call and reused after that; the context is not used.
     */
    public static synchronized BleScanner getInstance(Context context) {
        if (bleScanner == null) {
            bleScanner = new BleScanner();
        }
        return bleScanner;
    }

    public void BleStartScan(ScanCallback callback) {
        // With no adapter, or while it is off, there is no scanner, so the call does nothing and
        // raises no error.
        BluetoothLeScanner scanner = BluetoothAdmin.leScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    public void stopScan(ScanCallback callback) {
        BluetoothLeScanner scanner = BluetoothAdmin.leScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    public IntentFilter intentFilter() {
        return BluetoothAdmin.getBluetoothAdminInstance().intentFilter();
    }

    /**
     * Starts classic discovery unless it is running already.
     */
    public void startDiscovery() {
        BluetoothAdmin.getBluetoothAdminInstance().startDiscovery();
    }

    public void cancelDiscovery() {
        // Cancels discovery on the adapter directly, whichever object started it; with no adapter
        // there is nothing to cancel.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
