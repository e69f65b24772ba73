/*
 * Snackbar action handler that calls AppUpdateHelper.completeUpdate to install the downloaded
 * update.
 */
package app.update;

import android.view.View;

public final class UpdateSnackbarClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        AppUpdateHelper.completeUpdate();
    }
}
