package com.minetro.blefinder.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Tells why a permission is needed; OK leads on to where it can be granted.
 */
public class NoPermissionDialog extends DialogHelper {

    public String message;

    public NoPermissionDialog(String message, DialogListener listener) {
        super(listener);
        this.message = message;
    }

    @Override
    public void setContent(Activity activity, AlertDialog.Builder builder) {
        builder.setMessage(message);
    }
}
