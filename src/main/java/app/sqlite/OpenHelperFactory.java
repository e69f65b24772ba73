/*
 * Supplies the SQLite open helper: create passes the config's context, database name, callback and
 * no-backup flag to a new FrameworkOpenHelper.
 */
package app.sqlite;

import androidx.annotation.NonNull;

import sqlitedb.OpenHelperConfiguration;

public final class OpenHelperFactory implements OpenHelperConfiguration.OpenHelperFactoryApi {

    @Override
    @NonNull
    public OpenHelperConfiguration create(@NonNull OpenHelperConfiguration.OpenHelperConfig config) {
        return new FrameworkOpenHelper(config.context,
                config.name,
                config.callback,
                config.useNoBackup);
    }
}
