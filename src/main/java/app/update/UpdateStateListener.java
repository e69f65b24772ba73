/*
 * Logs each install-state change from the Play update manager. When an update has finished
 * downloading, it shows the snackbar that offers to install it.
 */
package app.update;

import android.util.Log;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import text.MessageBuilder;

public final class UpdateStateListener implements InstallStateUpdatedListener {
    @Override
    public final void onStateUpdate(InstallState installState) {
        Log.i("AppUpdateHelper", MessageBuilder.of("onStateUpdate   installState").append(installState.installStatus()).toString());
        // 11: the update has been downloaded
        if (installState.installStatus() == 11) {
            AppUpdateHelper.popupSnackbarForCompleteUpdate();
        }
    }
}
