package com.alnoro.jallator.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrolix.fpuk.R;

/**
 * A dialog that shows one informational message with an OK button that closes it. Subclasses
 * supply the message.
 */
public abstract class InfoDialogBase extends AlertDialog {

    protected InfoDialogBase(Activity activity) {
        super(activity);
    }

    protected abstract String getMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMessage(getMessage());
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.TXT_OK), (DialogInterface.OnClickListener) null);
        super.onCreate(savedInstanceState);
    }
}
