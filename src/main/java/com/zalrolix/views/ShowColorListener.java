package com.zalrolix.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;

import androidx.core.content.ContextCompat;

/**
 * Tints both dialog buttons with colorPrimary once the dialog is shown. getButton can return null,
 * so each button is checked before use.
 */
public final class ShowColorListener implements DialogInterface.OnShowListener {

    private final AlertDialog dialog;
    private final Activity activity;

    public ShowColorListener(AlertDialog dialog, FragmentActivity context) {
        this.dialog = dialog;
        this.activity = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        TextView btnAlert = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if (btnAlert != null) {
            btnAlert.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        }
        TextView btnAlert2 = dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        if (btnAlert2 != null) {
            btnAlert2.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
