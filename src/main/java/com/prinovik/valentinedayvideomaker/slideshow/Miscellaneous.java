/*
 * Shows modal alert dialogs through one static dialog reference that both alert methods share, and
 * opens the system settings page for this app. Each alert method builds and shows a new dialog
 * only when no earlier one is still showing, so a request made while a dialog is open is dropped.
 * The two-button alert reports the tapped button to an AlertButtonClickListener as one of two int
 * codes.
 */
package com.prinovik.valentinedayvideomaker.slideshow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class Miscellaneous {
    /**
     * Holds the last dialog created by either alert method; whether it is still showing decides if
     * the next call builds another.
     */
    public static AlertDialog dialog;
    Context context;

    public Miscellaneous(Context context) {
        this.context = context;
    }

    public static void showSingleButtonDefaultAlert(final Context context, final String title, final String msg, String btn_text) {
        // Because && binds tighter than ||, this reads as: no dialog yet, or the previous one is
        // no longer showing.
        if (dialog == null || dialog != null && !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so back or an outside tap won't close it; only the button does.
            builder.setCancelable(false);

            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            if (msg != null) {
                builder.setMessage(msg);
            }
            // The listener does nothing; the platform still dismisses the dialog on the tap.
            builder.setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * This dialog stays cancelable, so closing it with back or an outside tap calls no method of
     * alertButtonClickListener.
     */
    public static void createDoubleButtonAlert(final Context context, final String title, final String msg, String positive_btn_text, String negative_btn_text, final AlertButtonClickListener alertButtonClickListener) {
        if (dialog == null || dialog != null && !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }
            if (msg != null) {
                builder.setMessage(msg);
            }
            builder.setPositiveButton(positive_btn_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    alertButtonClickListener.onClick(AlertButtonClickListener.POSITIVE_CLICK);
                }
            });
            builder.setNegativeButton(negative_btn_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    alertButtonClickListener.onClick(AlertButtonClickListener.NEGATIVE_CLICK);
                }
            });
            dialog = builder.create();
            // Button colors are applied once the dialog is shown, when getButton returns the
            // buttons; the static field still refers to this dialog at that point.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#E74C3C"));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#009fff"));
                }
            });
            dialog.show();
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects the details page of this app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // With the new task, no history and exclude from recents flags,
        // the settings page doesn't stay in this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public interface AlertButtonClickListener {
        /**
         * Codes passed to onClick: 1 for the positive button, 0 for the negative one.
         */
        int POSITIVE_CLICK = 1;
        int NEGATIVE_CLICK = 0;

        void onClick(int which);
    }
}
