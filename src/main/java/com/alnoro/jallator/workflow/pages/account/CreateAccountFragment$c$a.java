/*
 * Dialog click listener that only dismisses the dialog it belongs to, whatever button index is
 * passed.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.DialogInterface;

public final class CreateAccountFragment$c$a implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
