/*
 * Builds a helper's dialog with its content and buttons, shows it, and returns it so it can be
 * dismissed.
 */
package com.minetro.blefinder.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {

    public static AlertDialog showDialog(Activity activity, DialogHelper dialogHelper) {
        AlertDialog dialog = dialogHelper.create(activity);
        dialog.show();
        return dialog;
    }
}
