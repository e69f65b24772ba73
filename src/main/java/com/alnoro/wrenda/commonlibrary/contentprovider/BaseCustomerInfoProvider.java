/*
 * Serves four values from the "pref_autologin" shared preferences to content resolver callers as a
 * single-row cursor, through a read-only provider. query matches the URI against the static
 * matcher, and only match code 1 with an attached context builds a cursor; any other URI gets
 * null. The write methods and getType do nothing and return null or 0, and every override is
 * final, so subclasses can't change this behaviour.
 */
package com.alnoro.wrenda.commonlibrary.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseCustomerInfoProvider extends ContentProvider {

    /**
     * Code that a URI must map to in uriMatcher for query to build the row; no URI is added here,
     * so whoever registers one must use the value 1.
     */
    private static final int SHARED_PREF_INFO = 1;

    public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // UriMatcher gives NO_MATCH (-1) for any URI it was not given, which leads to a null
        // cursor.
        int code = uriMatcher.match(uri);
        MatrixCursor extras = null;

        // getContext() is null before the provider is attached, and in that case null is returned
        // as well.
        if (code == SHARED_PREF_INFO && getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("pref_autologin", Context.MODE_PRIVATE);

            // A missing key is read as null and goes into the row as a null cell.
            String clientId = prefs.getString("client_id", null);
            String country = prefs.getString("country", null);
            String launguage = prefs.getString("launguage", null);
            String customerBaseId = prefs.getString("customer_base_id", null);

            // The column names match the preference keys one to one, including the "launguage"
            // spelling, so clients must ask for that exact name.
            String[] columnNames = {"client_id", "country", "launguage", "customer_base_id"};
            extras = new MatrixCursor(columnNames);
            // One row is added even when all four values are absent.
            extras.addRow(new Object[]{clientId, country, launguage, customerBaseId});
        }

        return extras;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
