/*
 * Holds one process-wide SQLite helper for a single table of photo items keyed by item_id, with
 * eye-centre coordinates, face data, URI, orientation and modification time. The singleton is
 * built lazily through a holder class from the last application instance. The helper's constructor
 * does not open the database file.
 */
package database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnoro.jallator.PurpleRainApp;

public final class DatabaseManager {

    public static final class InstanceHolder {
        /**
         * The JVM initialises this holder on the first getInstance call, so the manager is created
         * once, lazily, without explicit locking.
         */
        public static final DatabaseManager INSTANCE =
                new DatabaseManager(PurpleRainApp.getLastInstance());
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(PurpleRainApp purpleRainApp) {
            // The database file is "jallator.db" at schema version 1. Raising the version makes
            // SQLiteOpenHelper call onUpgrade on existing databases.
            super(purpleRainApp, "jallator.db", null, 1);

        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            // The defaults of -1 for the eye centre and 0 for time and orientation fill columns
            // that an insert leaves out.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS unique_photo_item (item_id TEXT not null, last_modify_time long not null default 0, eye_center_x double not null default -1, eye_center_y double not null default -1, faces TEXT, totalFace TEXT, item_uri TEXT, item_orientation integer not null default 0, PRIMARY KEY (item_id));");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Re-running the same IF NOT EXISTS statement only adds the table when it is missing;
            // existing tables are left as they are.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS unique_photo_item (item_id TEXT not null, last_modify_time long not null default 0, eye_center_x double not null default -1, eye_center_y double not null default -1, faces TEXT, totalFace TEXT, item_uri TEXT, item_orientation integer not null default 0, PRIMARY KEY (item_id));");
        }

    }


    public DatabaseHelper databaseHelper;

    public DatabaseManager(PurpleRainApp purpleRainApp) {
        this.databaseHelper = new DatabaseHelper(purpleRainApp);
    }

}
