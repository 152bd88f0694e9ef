/*
 * Sets only the message; DialogHelper adds the buttons and what they call, and shows Cancel only
 * when the listener is not null.
 */
package com.minetro.blefinder.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.minetro.blefinder.R;

/**
 * Asks to confirm leaving the find screen.
 */
public class ExitConfirmDialog extends DialogHelper {

    public ExitConfirmDialog(DialogListener listener) {
        super(listener);
    }

    @Override
    public void setContent(Activity activity, AlertDialog.Builder builder) {
        builder.setMessage(R.string.dialog_exit_confirm);
    }
}
