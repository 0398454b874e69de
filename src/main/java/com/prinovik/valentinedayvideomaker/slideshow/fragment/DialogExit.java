/*
 * Holds an optional AlertDialog that DialogShow displays only when it is non-null, and declares a
 * one-method callback interface for dialog clicks.
 */
package com.prinovik.valentinedayvideomaker.slideshow.fragment;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogExit {
    private AlertDialog alert_dialog;

    public DialogExit(Context context, DialogInterface dialogInterface) {
    }

    public void DialogShow() {
        if (this.alert_dialog != null) {
            this.alert_dialog.show();
        }
    }

    public interface DialogInterface {
        void OnClickDialog();
    }
}
