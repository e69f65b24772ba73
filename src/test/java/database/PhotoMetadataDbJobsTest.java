/*
 * Writes one row into the unique_photo_item table through the DatabaseManager singleton's writable
 * helper and reads it back by item_id. The test checks the database file name, the stored faces
 * text, and the values that columns not set in the row take by default.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 133: the local photo-metadata database jallator.db keeps faces and eye centre per photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMetadataDbJobsTest {

    @Test
    public void photoItemKeepsFacesWithDefaultsForEyeCentre() {
        SQLiteDatabase db = DatabaseManager.getInstance().databaseHelper.getWritableDatabase();
        assertTrue(db.getPath().endsWith("jallator.db"));
        ContentValues row = new ContentValues();
        row.put("item_id", "photo-1");
        row.put("faces", "[[10,10,50,50]]");
        row.put("item_uri", "content://media/1");
        // insertOrThrow throws when a constraint rejects the row, where insert would return -1, so
        // a bad insert fails the test at once.
        db.insertOrThrow("unique_photo_item", null, row);

        try (Cursor cursor = db.query("unique_photo_item", null, "item_id = ?", new String[]{"photo-1"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("[[10,10,50,50]]", cursor.getString(cursor.getColumnIndexOrThrow("faces")));
            // eye_center_x and item_orientation were never put in the row, so the -1.0 and 0 read
            // here come from the table's column defaults. A delta of 0 asks for an exact match.
            assertEquals(-1.0, cursor.getDouble(cursor.getColumnIndexOrThrow("eye_center_x")), 0);
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("item_orientation")));
        }
    }
}
