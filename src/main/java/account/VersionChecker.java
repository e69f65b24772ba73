/*
 * Decides whether the installed app meets a stored minimum version, and shows an update dialog.
 * The check prefers a stored version name compared part by part and falls back to a stored version
 * code. Anything missing or unreadable counts as meeting the minimum.
 */
package account;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;

import java.util.Arrays;

import app.common.PreferenceStore;
import app.log.Logger;

public final class VersionChecker {
    public static boolean meetMinimumVersion(Context context) {
        String minVersionName = PreferenceStore.instance().getString("min_supported_version_name", null);
        if (minVersionName == null) {
            int minVersionCode = PreferenceStore.instance().getInt("min_supported_version_code", -1);
            // -1 is the default when no minimum code is stored, so no limit applies.
            if (minVersionCode == -1) {
                return true;
            }
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionCode >= minVersionCode;
            } catch (Exception unused) {
                return true;
            }
        }

        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384).versionName;
            String[] minParts = minVersionName.split("\\.");
            String[] currentParts = versionName.split("\\.");
            Logger.i("Min version", Arrays.toString(minParts) + " " + Arrays.toString(currentParts));
            // Parts are compared as integers from the left, and the first difference decides: min
            // "2.10" against current "2.9" compares 9 with 10 and returns false. If one list runs
            // out first, as with min "1.2.1" against "1.2", every shared part is equal and the
            // result is true.
            for (int i = 0; i < minParts.length && i < currentParts.length; i++) {
                if (Integer.parseInt(currentParts[i]) < Integer.parseInt(minParts[i])) {
                    return false;
                }
                if (Integer.parseInt(currentParts[i]) > Integer.parseInt(minParts[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.i("Min version", e.toString());
        }

        return true;
    }

    public static void setSupportedMininumVersion(String versionName) {
        // Only the version name is stored, and once set it takes precedence over any stored
        // version code.
        PreferenceStore.instance().putString("min_supported_version_name", versionName);
    }

    /**
     * The single OK button only dismisses the dialog, and errors while building or showing it are
     * printed and not thrown.
     */
    public static void showUpdateDialog(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.DLG_FORCEUPDATE_TITLE);
            builder.setMessage(R.string.DLG_FORCEUPDATE_DETAIL).setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
