/*
 * Builds a plain alert dialog with a title, a message, an accept button and a terms button.
 * AlertDialog closes itself after any button click, so the terms button only closes the dialog.
 * The accept handler also calls dismiss explicitly.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;

@SuppressLint("NewApi")
public class PrivacyAcceptDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.TXT_PT);
        builder.setMessage(R.string.invite_friends_desc).setPositiveButton(R.string.invite_earn_accept_terms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    throw new NullPointerException();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNeutralButton(R.string.privacy_terms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
