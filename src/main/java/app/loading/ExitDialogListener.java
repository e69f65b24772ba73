/*
 * Dialog click handler that logs the stored error code under the "loading page" tag and then
 * finishes the given loading activity, whichever button was pressed.
 */
package app.loading;

import android.content.DialogInterface;

import app.log.Logger;

import com.zalrolix.screens.MDLoadingActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MDLoadingActivity activity;
    public final int errorCode;

    public ExitDialogListener(MDLoadingActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The code is appended with no separator, so code 3 logs "exit at showRetryMessage3".
        Logger.e("loading page", "exit at showRetryMessage" + errorCode);
        activity.finish();
    }
}
