/*
 * A rename dialog on DialogHelper: setContent creates the text field and getResult reads it, so
 * the field exists only once create has run.
 */
package com.minetro.blefinder.util;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.minetro.blefinder.R;
import com.minetro.blefinder.model;

/**
 * A text field holding the device's current custom name; OK hands on what it then holds.
 */
public class RenameDeviceDialog extends DialogHelper {

    public model device;
    public EditText editText;

    public RenameDeviceDialog(model device, DialogListener listener) {
        super(listener);
        this.device = device;
    }

    @Override
    public void setContent(Activity activity, AlertDialog.Builder builder) {
        editText = new EditText(activity);
        // The stored custom name fills the field. The device's own name shows as the hint while
        // the field is empty.
        editText.setText(device.getExtraInfo());
        editText.setHint(device.getDeviceName());
        builder.setTitle(R.string.dialog_rename_title);
        builder.setView(editText);
    }

    @Override
    public String getResult() {
        // Reads the field that setContent made, as OK hands it on to onConfirm.
        return editText.getText().toString();
    }
}
