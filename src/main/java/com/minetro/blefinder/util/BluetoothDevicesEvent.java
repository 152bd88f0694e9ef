package com.minetro.blefinder.util;

import com.minetro.blefinder.model;

/**
 * Posted on EventBus for a device found or seen again; with no model it tells that discovery
 * finished or that a setting changed.
 */
public class BluetoothDevicesEvent {

    public model model;

    public BluetoothDevicesEvent() {
    }

    public BluetoothDevicesEvent(model model) {
        this.model = model;
    }

    public model getModel() {
        return model;
    }
}
