/*
 * Show-time listener that tints an AlertDialog's positive and negative button text with the
 * primary color, resolved against the stored activity.
 */
package com.zalrolix.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;

import androidx.core.content.ContextCompat;

public final class ShowColorListener implements DialogInterface.OnShowListener {

    private final AlertDialog dialog;
    private final Activity activity;

    public ShowColorListener(AlertDialog dialog, FragmentActivity context) {
        this.dialog = dialog;
        this.activity = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Buttons are looked up once the dialog is shown and its views exist. A button that was
        // never added comes back null and is skipped.
        TextView positiveButton = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        }
        TextView negativeButton = dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
