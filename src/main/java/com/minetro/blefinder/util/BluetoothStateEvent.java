package com.minetro.blefinder.util;

/**
 * Posted on EventBus when the Bluetooth adapter has been switched on or off.
 */
public class BluetoothStateEvent {

    public boolean enabled;

    public BluetoothStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
