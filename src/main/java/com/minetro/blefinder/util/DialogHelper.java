package com.minetro.blefinder.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Base of the app's dialogs: each sets its own content, and this adds OK, which calls onConfirm,
 * and, when there is a listener, Cancel, which calls onCancel.
 */
public abstract class DialogHelper {

    public interface DialogListener {
        void onConfirm(String result, DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    public DialogListener listener;

    public DialogHelper(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the title, message or view of the dialog.
     */
    public abstract void setContent(Activity activity, AlertDialog.Builder builder);

    /**
     * The text handed to onConfirm; null for a dialog without a text field.
     */
    public String getResult() {
        return null;
    }

    public AlertDialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setContent(activity, builder);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm(getResult(), dialog);
                }
            }
        });
        if (listener != null) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel(dialog);
                }
            });
        }
        return builder.create();
    }
}
