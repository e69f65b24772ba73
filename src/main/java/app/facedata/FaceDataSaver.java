/*
 * Persists a face-detection result for one photo and mirrors it onto the open book's model.
 * saveFacesToCache first writes one row to the unique_photo_item table through
 * IxriTraDatabaseManager, keyed by the item ID derived from the photo. It then copies the focal
 * point and face data onto the matching CartPhotoItem, if BookManager has a current book holding
 * that item. The model update runs only after the database write, so a missing book or item still
 * leaves the row stored.
 */
package app.facedata;

import android.content.ContentValues;
import android.graphics.PointF;

import app.core3.AppState;
import app.facedata.base.FaceDetectionManager;
import app.log.Logger;
import app.calendar2.CartPhotoItem;

import com.zalrolix.calendar.mode.IxriTraDatabaseManager;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.util.List;

import org.json.JSONArray;

public final class FaceDataSaver extends FaceDetectionManager {
    /**
     * Created eagerly when the class loads; getInstance returns this same object, and the
     * constructor prepares the detector with the application context.
     */
    public static FaceDataSaver sharedInstance = new FaceDataSaver();

    public FaceDataSaver() {
        initDetector(AppState.getApplication());
    }

    public static FaceDataSaver getInstance() {
        return sharedInstance;
    }

    @Override
    public final void saveFacesToCache(WDFaceResult wdFaceResult, Photo photo) {
        // A null result writes nothing to the database or to the model.
        if (null == wdFaceResult) {
            Logger.e("a","saveFacesDataToPhotoItem: result == null");
            return;
        }

        String itemID = CartPhotoItem.getItemIDByPhoto(photo);

        // save information of faces to db
        IxriTraDatabaseManager ixriTraDatabaseManager = IxriTraDatabaseManager.getInstance();
        ContentValues values = new ContentValues();
        values.put("item_id", itemID);
        PointF facePoint = wdFaceResult.facePoint;
        if (facePoint != null) {
            values.put("eye_center_x", Float.valueOf(facePoint.x));
            values.put("eye_center_y", Float.valueOf(wdFaceResult.facePoint.y));
        } else {
            // no focal point: -2 marks both coordinates as missing
            values.put("eye_center_x", Integer.valueOf(-2));
            values.put("eye_center_y", Integer.valueOf(-2));
        }
        values.put("last_modify_time", Long.valueOf(photo.latestmodifieditemstamp));
        values.put("item_uri", photo.path);
        values.put("item_orientation", Integer.valueOf(photo.orientation));
        List<WDFace> faces = wdFaceResult.faces;
        // A null or empty face list leaves the faces column out of the values rather than storing
        // an empty array.
        if (faces != null && faces.size() > 0) {
            JSONArray facesArray = new JSONArray();
            for (WDFace face : wdFaceResult.faces) {
                facesArray.put(face.toJson());
            }
            values.put("faces", facesArray.toString());
        }
        WDFace wholeFace = wdFaceResult.face;
        if (wholeFace != null) {
            values.put("totalFace", wholeFace.toJson().toString());
        }
        // replace runs SQLite's INSERT OR REPLACE. On a unique-key conflict the old row is
        // removed, and any column not put above, such as faces or totalFace, takes its default.
        ixriTraDatabaseManager.dbHelper.getWritableDatabase().replace("unique_photo_item", null, values);

        PointF focalPoint = wdFaceResult.facePoint;
        List<WDFace> faceArr = wdFaceResult.faces;
        WDFace totalFace = wdFaceResult.face;

        // check current book is not null so that we can save faces and focal point info to models
        if (BookManager.getInstance().currentBook != null) {
            CartPhotoItem item = BookManager.getInstance().currentBook.findItemById(CartPhotoItem.getItemIDByPhoto(photo));
            if (null == item) {
                return;
            }
            // Without a focal point the item keeps its earlier center, while faces and face below
            // are overwritten even when null.
            if (focalPoint != null) {
                item.faceCenterX = focalPoint.x;
                item.faceCenterY = focalPoint.y;
            }
            item.faces = faceArr;
            item.face = totalFace;
        }
    }
}
