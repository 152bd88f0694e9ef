package com.minetro.blefinder.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.minetro.blefinder.model;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs classic discovery and the BLE scan of the phone's default adapter and keeps the devices
 * they find, one model per MAC address.
 */
public class BluetoothAdmin {

    public static BluetoothAdmin bluetoothAdmin;

    /**
     * Keyed by MAC address; a device seen again replaces its model but keeps its place, so the
     * map stays in the order the devices were first found.
     */
    public Map<String, model> stringmodelMap = new LinkedHashMap<>();
    public ScanCallback scanCallback;

    public static synchronized BluetoothAdmin getBluetoothAdminInstance() {
        if (bluetoothAdmin == null) {
            bluetoothAdmin = new BluetoothAdmin();
        }
        return bluetoothAdmin;
    }

    /**
     * The actions that BlueToothReceiver handles.
     */
    public IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    public void setStringmodelMap(model deviceModel) {
        stringmodelMap.put(deviceModel.getMacAddress(), deviceModel);
    }

    /**
     * The kept models; while "filterUnknown" is stored true, those without a name are left out.
     */
    public List<model> modelList(Context context) {
        boolean filterUnknown = LocalInfoUtil.getBoolean(context, "bluetooth", "filterUnknown");
        List<model> models = new ArrayList<>();
        for (model deviceModel : stringmodelMap.values()) {
            if (!filterUnknown || !TextUtils.isEmpty(deviceModel.getDeviceName())) {
                models.add(deviceModel);
            }
        }
        return models;
    }

    /**
     * Starts classic discovery unless it is running already; its results come to
     * BlueToothReceiver.
     */
    public void startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isDiscovering()) {
            adapter.startDiscovery();
        }
    }

    /**
     * Starts the BLE scan, of the device with that MAC address only when it is not null, in
     * place of any scan started before. Each result is kept and posted as a BluetoothDevicesEvent.
     */
    public void StartScan(Context context, String macAddress) {
        StopScan();
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        if (macAddress != null) {
            filters.add(new ScanFilter.Builder().setDeviceAddress(macAddress).build());
        }
        final Context appContext = context.getApplicationContext();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                model deviceModel = BLEDeviceFactory.getBlemodel(appContext, device, result.getRssi(), device.getName(), null);
                setStringmodelMap(deviceModel);
                EventBus.getDefault().post(new BluetoothDevicesEvent(deviceModel));
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
    }

    public void StopScan() {
        BluetoothLeScanner scanner = leScanner();
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /**
     * Stops the scan and discovery and forgets the devices found.
     */
    public void release() {
        StopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        stringmodelMap.clear();
    }

    public boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Whether the phone has a Bluetooth adapter at all.
     */
    public boolean isCheckBleAdapter(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * The default adapter's BLE scanner; null without an adapter, or while it is off.
     */
    static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }
}
