/*
 * A read-only content provider that returns one row of saved login details from the pref_autologin
 * SharedPreferences file for URIs of the form user_info/<number> under the package-name authority.
 * Update, delete, insert and getType change nothing and answer 0 or null, and onCreate has no
 * setup to do.
 */
package com.alnoro.jallator.secure.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.analytics.tracking.LocaleHelper;

public class SharedInfoProvider extends ContentProvider {
    /**
     * Holds one pattern with code 1; URIs that fit no pattern match as -1, the code passed to the
     * constructor.
     */
    public static UriMatcher uriMatcher;

    static {
        UriMatcher matcher = new UriMatcher(-1);
        uriMatcher = matcher;
        matcher.addURI(LocaleHelper.getFPPackageName(), "user_info/#", 1);
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor result = null;
        // Any other URI, or a provider without a context, yields null rather than an empty cursor.
        // The numeric segment is never read, so every matching id returns the same row.
        if (uriMatcher.match(uri) == 1 && getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences("pref_autologin", 0);
            // Keys missing from the file come back as null cells; "launguage" must keep this exact
            // spelling to match the stored key.
            String autologinKey = preferences.getString("autologin_sessionkey", null);
            String clientId = preferences.getString("client_id", null);
            String country = preferences.getString("country", null);
            String launguage = preferences.getString("launguage", null);
            String email = preferences.getString("email", null);
            // The column order differs from the order the values are read, so the row array must
            // follow this column list.
            MatrixCursor cursor = new MatrixCursor(new String[]{"client_id", "autologin_sessionkey", "country", "email", "launguage"});
            cursor.addRow(new Object[]{clientId, autologinKey, country, email, launguage});
            result = cursor;
        }
        return result;
    }
}
