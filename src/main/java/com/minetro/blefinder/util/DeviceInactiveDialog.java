package com.minetro.blefinder.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.minetro.blefinder.R;

/**
 * Tells that a lost device can't be looked for until it is seen again.
 */
public class DeviceInactiveDialog extends DialogHelper {

    public DeviceInactiveDialog() {
        super(null);
    }

    @Override
    public void setContent(Activity activity, AlertDialog.Builder builder) {
        builder.setMessage(R.string.dialog_device_inactive);
    }
}
