/*
 * Content provider that offers one read-only row of saved account values from the "pref_autologin"
 * preferences. Only query does work: a URI with authority "com.zalrolix.fplib" and path
 * "user_info/<number>" returns a MatrixCursor. Any other URI, or a missing context, yields null.
 * Insert, update, delete and getType change nothing.
 */
package com.zalrolix.fplib.secure;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

public class SharedInfoProvider extends ContentProvider {
    public static UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.zalrolix.fplib", "user_info/#", 1);
    }

    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (uriMatcher.match(uri) == 1 && getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("pref_autologin", Context.MODE_PRIVATE);
            // Missing keys come back as null, so the row still has all five columns, some holding
            // nulls.
            String sessionKey = sharedPreferences.getString("autologin_sessionkey", null);
            String clientId = sharedPreferences.getString("client_id", null);
            String country = sharedPreferences.getString("country", null);
            String launguage = sharedPreferences.getString("launguage", null);
            String email = sharedPreferences.getString("email", null);
            // The column order here must match the value order in addRow below.
            cursor = new MatrixCursor(new String[]{"client_id", "autologin_sessionkey", "country", "email", "launguage"});
            ((MatrixCursor) cursor).addRow(new Object[]{clientId, sessionKey, country, email, launguage});

        }
        return cursor;
    }

    @Override
    public final boolean onCreate() {
        // Nothing is prepared here; preferences are read on each query, so the row shows their
        // current values.
        return true;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returning 0 reports that no rows were changed.
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

}
