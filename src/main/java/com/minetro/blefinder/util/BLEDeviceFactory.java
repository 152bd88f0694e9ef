package com.minetro.blefinder.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.minetro.blefinder.model;

/**
 * Turns a device seen by classic discovery or by the BLE scan into the model that the screens
 * show, with the pin and the name that the user stored for its MAC address.
 */
public class BLEDeviceFactory {

    /**
     * A device that gives no name gets an empty one, which the unknown-name filter leaves out and
     * the name sort can compare.
     */
    public static model getBlemodel(Context context, BluetoothDevice device, int rssi, String name, String serviceData) {
        model deviceModel = new model();
        String macAddress = device.getAddress();
        deviceModel.setMacAddress(macAddress);
        deviceModel.setDeviceName(name != null ? name : "");
        deviceModel.setrssi(rssi);
        deviceModel.setServiceData(serviceData);
        deviceModel.setCurrentTime(System.currentTimeMillis());
        deviceModel.setisPin(LocalInfoUtil.getBoolean(context, "bluetooth", macAddress + "pin"));
        deviceModel.setExtraInfo(LocalInfoUtil.getString(context, "bluetooth", macAddress + "name"));
        return deviceModel;
    }
}
