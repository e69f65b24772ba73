/*
 * Shows a single static alert dialog whose title and message depend on which app build is running.
 * showWindow replaces any open instance, and WindowDismissListener clears the static reference
 * however the dialog closes.
 */
package ui.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;

import app.common.RedeemRewardCallback;
import app.context.StringResources;
import app.core3.AppState;
import app.garlevel.GarleVelHelper;

public final class PcaWindow {
    public static AlertDialog dialog;

    public static String getTitle() {
        // App-name ordinals 0, 1, 2 and 7 use string resources, and 3 to 6 use GarleVelHelper
        // fields. Any other ordinal yields an empty title, which stops showWindow.
        switch (AppState.getAppName().ordinal()) {
            case 0:
            case 1:
            case 2:
            case 7:
                return StringResources.getString(R.string.TXT_PCA_WINDOW_TITLE);
            case 3:
            case 4:
            case 5:
            case 6:
                return GarleVelHelper.getInstance().cacheKey;
            default:
                return "";
        }
    }

    public static String getMessage() {
        switch (AppState.getAppName().ordinal()) {
            case 0:
            case 1:
            case 2:
            case 7:
                return StringResources.getString(R.string.TXT_PCA_WINDOW_MSG);
            case 3:
            case 4:
            case 5:
            case 6:
                return GarleVelHelper.getInstance().dataId;
            default:
                return "";
        }
    }

    public static void close() {
        // Exceptions from dismiss are printed and swallowed; the reference is cleared only when
        // dismiss returns normally.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            // An empty title or message, or a finishing or destroyed activity, leaves no dialog,
            // and any previous one has already been dismissed.
            if (activity.isFinishing() || activity.isDestroyed() || TextUtils.isEmpty(getTitle()) || TextUtils.isEmpty(getMessage())) {
                return;
            }
            dialog = new AlertDialog.Builder(activity).setTitle(getTitle()).setMessage(getMessage()).setCancelable(true).setPositiveButton(R.string.ok, new RedeemRewardCallback(3)).setOnDismissListener(new WindowDismissListener()).create();
            dialog.show();
            // Button index -1 is DialogInterface.BUTTON_POSITIVE; the button exists only after
            // show, so the recolouring has to follow that call.
            dialog.getButton(-1).setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
