/*
 * Reports whether the network is up, and when it is not, shows a network-error alert before
 * returning false. The shared controller's dialog field acts as the guard: no new alert is built
 * while it is set, and it is cleared again on dismissal.
 */
package app.analytics4;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import app.common.AppUtils;

public final class CaptionAlignConsumer {

    public static boolean checkNetworkAvailableAndAlert(final Context context) {
        if (AppUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
            return true;
        }

        final DialogController lastInstance = DialogController.sharedController();
        // The field is set once show() succeeds and is cleared in onDismiss, so repeated offline
        // calls while the alert is open return false without stacking alerts.
        if (lastInstance.dialog == null) {
            try {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.DLG_TITLE_PAYPAL_NETWORK_ERROR);
                dialog.setMessage(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR).setPositiveButton(R.string.TXT_OK, new DialogDismissListener(lastInstance));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        lastInstance.dialog = null;
                    }
                });
                dialog.create().show();
                lastInstance.dialog = dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached whether an alert was shown, skipped or failed to build, so false always means
        // offline.
        return false;
    }
}
