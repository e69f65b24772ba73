package photo.face.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database holding the face detection metadata of photo items.
 */
public final class FaceDatabase {

    // columns for the face table
    public static final String[] columns;

    static {
        // Cursors from queryItem return the columns in this order, which differs from the table's
        // column order. Every name must exist in unique_photo_item or the query fails.
        columns = new String[]{"item_id", "eye_center_x", "eye_center_y",
                "faces", "totalFace",
                "last_modify_time", "item_uri", "item_orientation"};
    }
    // instance of database
    public static FaceDatabase instance;

    // database helper
    public DatabaseHelper dbHelper;

    /**
     * Get instance of FaceDatabase, create it if not exists
     */
    public static synchronized FaceDatabase getInstance(Context context) {
        // The instance is created lazily, and synchronized lets concurrent first calls create only
        // one. The context of the first caller is the one kept.
        if (instance == null) {
            instance = new FaceDatabase(context);
        }
        return instance;
    }

    public FaceDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * The id array fills the single placeholder and must hold exactly one value. Since item_id is
     * the primary key, at most one row comes back. The caller closes the cursor.
     */
    public final Cursor queryItem(String[] id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("unique_photo_item", // The table to query
                columns, // The array of columns to return (pass null to get all)
                "item_id = ?", // The columns for the WHERE clause
                id, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null); // The sort order
    }

    /**
     * Helper class for creating database.
     */
    public final class DatabaseHelper extends SQLiteOpenHelper {
        // database name
        private static final String DATABASE_NAME = "fplib.db";
        // database version
        private static final int DATABASE_VERSION = 1;
        // table name
        private static final String FACES_TABLE = "unique_photo_item";
        // create table SQL
        private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
                + FACES_TABLE + " (item_id TEXT not null,"
                + " last_modify_time long not null default 0,"
                + " eye_center_x double not null default -1,"
                + " eye_center_y double not null default -1,"
                + " faces TEXT,"
                + " totalFace TEXT,"
                + " item_uri TEXT,"
                + " item_orientation integer not null default 0,"
                + " PRIMARY KEY (item_id));";

        public DatabaseHelper(Context context) {
            // Raising the version makes onUpgrade run on existing installs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored face data, then recreates it
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + FACES_TABLE + ";");
            onCreate(db);
        }
    }
}
