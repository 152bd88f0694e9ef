package com.minetro.blefinder.util;

import com.minetro.blefinder.R;

/**
 * A device on the radar screen; a BLE device keeps the default icon.
 */
public class ScanModellist {

    public String devicename;
    public String deviceMacAddress;
    public int rssi;
    public int user_profile = R.drawable.ic_bluetooth_le;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(int user_profile) {
        this.user_profile = user_profile;
    }

    /**
     * The signal on 0..100: rssi + 135, so -35 dBm or stronger is 100 and -135 dBm or weaker 0.
     */
    public int getPercentage() {
        return Math.max(0, Math.min(100, rssi + 135));
    }
}
