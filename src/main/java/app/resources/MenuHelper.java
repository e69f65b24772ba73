/*
 * Handles shared options-menu items: the home item triggers back navigation, and the invite item
 * only writes a log line naming the activity.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import com.zalrolix.fpuk.R;

import app.config.LogUtil;

/**
 * Handles common options menu items; returns true when the item was handled.
 */
public final class MenuHelper {
    /**
     * Returns false for any other item id, leaving it to the caller; otherwise returns true.
     */
    public static boolean CommangMenuOperation(Context context, Activity activity, int requestCode, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        } else if (item.getItemId() == R.id.Invite_Earn) {
            LogUtil.log("invite & Earn from" + activity.toString());
        } else {
            return false;
        }

        return true;
    }
}
