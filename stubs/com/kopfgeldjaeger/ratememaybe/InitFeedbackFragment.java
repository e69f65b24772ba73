// Stand-in for RateMeMaybe's prompt dialog (com.kopfgeldjaeger.ratememaybe, not served): shows the
// title and message it is given, with the controller's Rate, Later and No thanks buttons.
package com.kopfgeldjaeger.ratememaybe;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class InitFeedbackFragment extends DialogFragment {
    private int customIcon;
    private String title;
    private String message;
    private RateMeMaybe controller;

    /** customIcon 0 shows no icon. */
    public void setData(int customIcon, String title, String message, RateMeMaybe controller) {
        this.customIcon = customIcon;
        this.title = title;
        this.message = message;
        this.controller = controller;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(controller.getPositiveBtn(), (dialog, which) -> controller.handlePositive())
                .setNeutralButton(controller.getNeutralBtn(), (dialog, which) -> controller.handleNeutral())
                .setNegativeButton(controller.getNegativeBtn(), (dialog, which) -> controller.handleNegative());
        if (customIcon != 0) {
            builder.setIcon(customIcon);
        }
        return builder.create();
    }
}
