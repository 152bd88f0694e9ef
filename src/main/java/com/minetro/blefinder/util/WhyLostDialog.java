package com.minetro.blefinder.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.minetro.blefinder.R;

/**
 * Tells why a device shows as lost; OK keeps looking, Cancel leaves.
 */
public class WhyLostDialog extends DialogHelper {

    public WhyLostDialog(DialogListener listener) {
        super(listener);
    }

    @Override
    public void setContent(Activity activity, AlertDialog.Builder builder) {
        builder.setMessage(R.string.dialog_why_lost);
    }
}
