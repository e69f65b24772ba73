/*
 * Reads the user id and auto-login hash from the user_info content provider of another installed
 * app, addressed by that app's package name from a PackageContexts. loadUserInfo fills this
 * object's fields from the first row and returns the object itself, or null when no row is found.
 */
package app.login;

import android.database.Cursor;
import android.net.Uri;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

public final class AutoLoginReader {

    /**
     * Keeps its earlier value, null on a new object, when the row has no userId column.
     */
    public String userId;

    public String autologinHash;

    /**
     * Needs a non-null packageContexts.context, because its package name is read. A query
     * exception propagates after the cursor is closed.
     */
    public final AutoLoginReader loadUserInfo(PackageContexts packageContexts, BaseApplication baseApplication) {
        String userIdColumn = "userId";
        Cursor cursor = null;
        boolean found = false;
        try {
            cursor = baseApplication.getContentResolver().query(Uri.parse(String.format("content://%s/user_info/0", new Object[]{packageContexts.context.getPackageName()})), null, null, new String[0], null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int emailIndex = cursor.getColumnIndex("email");
                        int userIdIndex = cursor.getColumnIndex(userIdColumn);
                        int hashIndex = cursor.getColumnIndex("autologin_hash");
                        if (emailIndex >= 0) {
                            cursor.getString(emailIndex);
                        }
                        if (userIdIndex >= 0) {
                            this.userId = cursor.getString(userIdIndex);
                        }
                        if (hashIndex >= 0) {
                            this.autologinHash = cursor.getString(hashIndex);
                        }
                        // This is set once a first row exists, even if none of the three columns
                        // exist.
                        found = true;
                    }
                }
            }
        } finally {
            // This runs on success and on exception, so the cursor is closed in both cases.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (found) {
            return this;
        }
        return null;
    }
}
