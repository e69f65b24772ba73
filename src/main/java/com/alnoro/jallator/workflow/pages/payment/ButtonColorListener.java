/*
 * Recolors a shown alert dialog's positive and negative buttons with the discount text color,
 * resolved against the stored activity. It works as the dialog's show listener because the buttons
 * only exist once the dialog is shown.
 */
package com.alnoro.jallator.workflow.pages.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;

import androidx.core.content.ContextCompat;

public class ButtonColorListener implements DialogInterface.OnShowListener {
    public final AlertDialog val$dialog;
    public final Activity val$activity;

    public ButtonColorListener(AlertDialog dialog, FragmentActivity activity) {
        val$activity = activity;
        val$dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reads buttons from the stored dialog, not the callback argument. A dialog without a
        // button of that kind returns null, hence the checks.
        TextView btn = val$dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(ContextCompat.getColor(val$activity, R.color.clr_text_discount));
        }
        btn = val$dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(ContextCompat.getColor(val$activity, R.color.clr_text_discount));
        }
    }
}
