/*
 * Caches one database manager per book type and gives access to the local calendar.db SQLite
 * store. Each manager gets its open helper from the overridable createDatabaseHelper hook during
 * construction. The nested helper creates the ixritra, photo_item and unique_photo_item tables and
 * migrates schema version 1 to 2. Reads go through queryIxriTra and photo writes through
 * savePhotoItem.
 */
package com.zalrolix.calendar.mode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import app.calendar2.CartPhotoItem;
import app.core3.AppState;

import java.util.HashMap;

/**
 *
 * Manager of local database.
 *
 */
public class IxriTraDatabaseManager {
	/**
	 * Holds one manager per book type, keyed by IxriTra.IxriTraType. Entries are created on
	 * first request and never removed.
	 */
	public static final HashMap INSTANCES = new HashMap();

	/**
	 * The cursor from queryIxriTra returns its columns in this order, so any read by index depends
	 * on it.
	 */
	public static final String[] IXRITRA_COLUMNS = {
		"version",
		"uuid",
		"create_time",
		"last_modify_time",
		"hide",
		"type",
		"is_in_cart"
	};

	public static final String[] PHOTO_ITEM_COLUMNS = {
		"book_uuid",
		"item_id"
	};

	public final IxriTraDatabaseOpenHelper dbHelper;

	/**
	 * Later calls with the same type return the same cached object, so all callers share one open
	 * helper per type.
	 */
	public static IxriTraDatabaseManager getInstance(IxriTra.IxriTraType bookType) {
        IxriTraDatabaseManager manager = (IxriTraDatabaseManager) INSTANCES.get(bookType);
        if (manager == null) {
            // ValreBex gets the CALValreBexDataSource subclass, and every other type gets
            // this base class.
            if (bookType == IxriTra.IxriTraType.ValreBex) {
                manager = new CALValreBexDataSource(AppState.getApplication());
            } else {
                manager = new IxriTraDatabaseManager(AppState.getApplication());
            }

            INSTANCES.put(bookType, manager);
        }

        return manager;
    }

	public static IxriTraDatabaseManager getInstance() {
		// Resolves the type from the current book settings on each call, so a changed setting
		// selects a different cached manager.
		return getInstance(CALBookSettings.getCurrentBookType());
	}

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialized and must not depend on them.
     */
    public IxriTraDatabaseOpenHelper createDatabaseHelper(BaseApplication application) {
        return new IxriTraDatabaseOpenHelper(application, "calendar.db");
    }

	public IxriTraDatabaseManager(BaseApplication application) {
		dbHelper = createDatabaseHelper(application);
	}

	public final Cursor queryIxriTra(String selection, String orderBy, String[] args) {
		// Returns an open cursor over ixritra with no grouping; the caller owns it and must close
		// it.
		return dbHelper.getReadableDatabase().query(
				"ixritra",
				IXRITRA_COLUMNS,
				selection,
				args,
				null,
				null,
				orderBy
		);
	}

	public final void savePhotoItem(String bookUuid, CartPhotoItem item) {
		ContentValues values = new ContentValues();
		values.put("book_uuid", bookUuid);
		values.put("item_id", item.itemId);
		// Stored as 1 or 0 from isReadyToUpload.
		values.put("uploaded", item.isReadyToUpload() ? 1 : 0);
		values.put("last_modify_time", item.latestModified);
		values.put("upload_completed_time", item.uploadTime);
		// replace inserts, or on a clash of the (item_id, book_uuid) primary key deletes the old
		// row and inserts this one, so columns not put here, such as md5, fall back to their
		// defaults.
		dbHelper.getWritableDatabase().replace("photo_item", null, values);
	}

	public static class IxriTraDatabaseOpenHelper extends SQLiteOpenHelper {

		/**
		 * Raising this runs onUpgrade for existing databases; onCreate already builds the version
		 * 2 schema.
		 */
		private static final int VERSION = 2;

		public IxriTraDatabaseOpenHelper(BaseApplication application, String dbName) {
			super(application, dbName, null, VERSION);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS ixritra (" +
					"version TEXT, " +
					"uuid TEXT PRIMARY KEY, " +
					"create_time long not null default 0, " +
					"last_modify_time long not null default 0, " +
					"hide integer not null default 0, " +
					"type integer not null default 0, " +
					"is_in_cart integer not null default 0" +
					");");
			db.execSQL("CREATE TABLE IF NOT EXISTS photo_item (" +
					"item_id TEXT not null, " +
					"book_uuid TEXT not null, " +
					"last_modify_time long not null default 0, " +
					"md5 TEXT, " +
					"uploaded integer not null default 0, " +
					"upload_completed_time TEXT, " +
					"PRIMARY KEY (item_id, book_uuid)" +
					");");

            db.execSQL("CREATE TABLE IF NOT EXISTS unique_photo_item (" +
                    "item_id TEXT not null, " +
                    "last_modify_time long not null default 0, " +
                    "eye_center_x double not null default -1, " +
                    "eye_center_y double not null default -1, " +
                    "faces TEXT, " +
                    "totalFace TEXT, " +
                    "item_uri TEXT, " +
                    "item_orientation integer not null default 0, " +
                    "PRIMARY KEY (item_id)" +
                    ");");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only a database at version 1 gains is_in_cart; a fresh install gets it from
			// onCreate, and other version pairs change nothing.
			if (oldVersion == 1 && newVersion <= 2) {
				db.execSQL("Alter table ixritra add column is_in_cart integer not null default 0 ");
			}
		}
	}
}
