/*
 * Runs face detection for photos, caches the outcome in FaceDatabase and works through queued
 * photos one at a time. The singleton's pendingPhotos and runningTasks are both guarded by the
 * pendingPhotos monitor. requestDetection queues a photo when its cached row is missing or stale;
 * runNextRequest turns the oldest queued photo into a FaceDetectTask on BackgroundExecutor; the
 * task detects, saves, broadcasts and then starts the next photo. The static detector is chosen
 * after a 500 ms main-thread delay, and the static detect methods return a (-2, -2) sentinel
 * result while it is null.
 */
package app.facedata.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.log.BackgroundExecutor;
import app.log.HashUtils;
import app.log.Logger;
import app.context.AppController;
import app.core3.AppState;
import app.product.ProductType;
import app.toggle.FeatureToggles;
import app.blackbar.BlackBarCache;
import app.blackbar.BlackBarRemover;
import photo.face.db.FaceDatabase;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FaceDetectionManager {

    /**
     * Only a weak reference is held, so the wrapped callback can be garbage-collected while an
     * image load is pending. After that, both methods silently do nothing.
     */
    public static final class WeakCallbackWrapper implements FaceDetectCallback {
        public final WeakReference<FaceDetectCallback> callbackRef;

        public WeakCallbackWrapper(FaceDetectCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onFaceResult(WDFaceResult result) {
            FaceDetectCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFaceResult(result);
            }
        }

        @Override
        public void onFailed() {
            FaceDetectCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public static interface FaceDetectCallback {
        void onFaceResult(WDFaceResult result);

        void onFailed();
    }

    /**
     * Construction only schedules detector selection. Detection calls made within the first 500 ms
     * still see a null detector and get the sentinel result.
     */
    public FaceDetectionManager() {
        Context context = getAppContext();
        initDetector(context);
    }

    /**
     * Shared by every instance and static method. It is null until the delayed task in
     * initDetector assigns it.
     */
    public static FaceDetectStrategy detector;

    public static WDFaceResult detectFromBitmap(Bitmap bitmap) {
        // Default returned when the bitmap is null or no detector exists yet: no box, no face
        // list, point (-2, -2).
        WDFaceResult detectResult = new WDFaceResult(null, null, new PointF(-2.0F, -2.0F));
        if (bitmap != null && detector != null) {
            // An empty Photo is passed because the detector only reads photo fields for logging.
            detectResult = detector.detect(bitmap, new Photo());
        }
        return detectResult;
    }

    /**
     * Loads a bitmap for the photo synchronously and runs the detector on it, so it must not be
     * called on the main thread. Local photos load from path; all other sources load from
     * lowResPath.
     */
    public static WDFaceResult detectFromPhoto(Photo photo) {
        WDFaceResult detectResult = new WDFaceResult(null, null, new PointF(-2.0F, -2.0F));
        boolean isLocalPhoto ;
        Bitmap bitmap;
        // A photo under 512 in either dimension is decoded at full size, uncached and as RGB_565.
        // Otherwise it is loaded at a 512x512 target size with the thumbnail options. For example,
        // 600x400 takes the first branch because its height is below 512.
        if (photo.width < 512 || photo.height < 512) {
            isLocalPhoto = (photo.from == Source.Local);
            DisplayOptions.Builder builder = new DisplayOptions.Builder();
            builder.loadingResId = R.drawable.ic_empty;
            builder.errorResId = R.drawable.ic_error;
            builder.skipCache = true;
            builder.fadeIn = false;
            builder.progressiveDecode = true;
            builder.priority = 1;
            builder.pixelFormat = Bitmap.Config.RGB_565;
            DisplayOptions options = new DisplayOptions(builder);
            bitmap = ImageLoader.getInstance().loadBitmapSync(isLocalPhoto ? photo.path : photo.lowResPath, null, options);

        } else {
            isLocalPhoto = (photo.from == Source.Local);
            bitmap = ImageLoader.getInstance().loadBitmapSync(isLocalPhoto ? photo.path : photo.lowResPath,
                    new ImageSize(512, 512), AppController.getThumbnailDisplayOptions(isLocalPhoto));
        }
        if (bitmap != null && detector != null) {
            detectResult = detector.detect(bitmap, photo);
        }
        return detectResult;
    }

    /**
     * Same uncached RGB_565 load as the small-photo branch of detectFromPhoto, but for an
     * arbitrary path with no Photo metadata. RGB_565 is the format android.media.FaceDetector
     * accepts.
     */
    public static WDFaceResult detectFromPath(String path) {
        WDFaceResult detectResult = new WDFaceResult(null, null, new PointF(-2.0F, -2.0F));
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.skipCache = true;
        builder.fadeIn = false;
        builder.progressiveDecode = true;
        builder.priority = 1;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        DisplayOptions options = new DisplayOptions(builder);
        Bitmap bitmap = ImageLoader.getInstance().loadBitmapSync(path, null, options);
        if (bitmap != null && detector != null) {
            detectResult = detector.detect(bitmap, new Photo());
        }
        return detectResult;
    }

    /**
     * Reads the row whose item_id equals itemId exactly; the argument is not hashed and no stamp
     * is checked. Returns null when there is no context, no row, or the totalFace JSON fails to
     * parse.
     */
    public static WDFaceResult loadCachedResult(String itemId) {
        WDFaceResult result = null;
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        FaceDatabase faceDb = FaceDatabase.getInstance(context);
        Cursor cursor = faceDb.queryItem(new String[]{itemId});
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                float x = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_x"));
                float y = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_y"));
                PointF eyesCenter = new PointF(x, y);

                String faces = cursor.getString(cursor.getColumnIndex("faces"));
                // faceList stays null when the column is null. If the JSON is malformed, the
                // JSONException is caught here and faceList keeps the faces parsed before the
                // error.
                List<WDFace> faceList = null;
                if (faces != null) {
                    try {
                        faceList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(faces);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.optJSONObject(i);
                                if (jo != null) {
                                    WDFace face = WDFace.loadFromJSONObject(jo);
                                    if (face != null) {
                                        faceList.add(face);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String totalFace = cursor.getString(cursor.getColumnIndex("totalFace"));
                WDFace wd = null;
                if (totalFace != null) {
                    wd = WDFace.loadFromJSONObject(new JSONObject(totalFace));
                }
                result = new WDFaceResult(wd, faceList, eyesCenter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Queue of photos waiting for detection, keyed by cacheKey and kept in insertion order, so
     * runNextRequest takes the oldest first. Re-queuing a key replaces the Photo but keeps its
     * position. An entry stays here while its task runs and is removed only when the task
     * finishes.
     */
    public final LinkedHashMap<String, Photo> pendingPhotos = new LinkedHashMap<>();
    /**
     * Holds at most one task, because runNextRequest adds entries only while the map is empty.
     * Access is guarded by the pendingPhotos monitor, not by this map.
     */
    public final HashMap<String, FaceDetectTask> runningTasks = new HashMap<>();

    /**
     * Lazily created by the first getInstance call. Creating it also starts detector selection.
     */
    public static FaceDetectionManager instance;

    public static FaceDetectionManager getInstance() {
        if (instance == null) {
            instance = new FaceDetectionManager();
        }
        return instance;
    }

    // Reuses the cached result while it is still valid; otherwise posts a detection job.
    public final void requestDetection(Photo photo) {
        Context context = getAppContext();
        if (context == null) {
            return;
        }
        FaceDatabase faceDb = FaceDatabase.getInstance(context);
        // The row is looked up by the hashed key, unlike loadCachedResult, which takes the key as
        // given.
        Cursor cursor = faceDb.queryItem(new String[]{cacheKey(photo)});
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                float x = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_x"));
                float y = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_y"));
                PointF eyesCenter = new PointF(x, y);
                String faces = cursor.getString(cursor.getColumnIndex("faces"));
                long lastModifyTime = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
                String totalFace = cursor.getString(cursor.getColumnIndex("totalFace"));
                // A cached row is reused only if its stamp equals the photo's
                // latestmodifieditemstamp. On a match the row is written back, and the method
                // returns unless JallaTor black-bar removal is still pending for this photo.
                if (lastModifyTime == photo.latestmodifieditemstamp) {
                    List<WDFace> faceList = null;
                    if (faces != null) {
                        try {
                            faceList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(faces);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    if (jo != null) {
                                        WDFace face = WDFace.loadFromJSONObject(jo);
                                        if (face != null) {
                                            faceList.add(face);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    WDFace wd = null;
                    if (totalFace != null) {
                        wd = WDFace.loadFromJSONObject(new JSONObject(totalFace));
                    }
                    // On a stamp match the row is rebuilt and saved again before deciding whether
                    // to return.
                    saveFacesToCache(new WDFaceResult(wd, faceList, eyesCenter), photo);
                    if (AppState.getAppName() != ProductType.JallaTor
                            || !BlackBarRemover.isPhotoNeedRemoveBlackBar(photo)
                            || BlackBarCache.isNoBlackBarCached(photo)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A job is queued when there is no row, the stamp is stale, any read error occurs, or
        // black-bar removal is still needed.
        AppState.getApplication().postBackground(() -> {
            // The put and the later scheduling run on a background thread. The lock is shared with
            // runNextRequest and removeFromCache.
            synchronized (pendingPhotos) {
                pendingPhotos.put(cacheKey(photo), photo);
            }
            runNextRequest();
        });
    }

    /**
     * 获取照片的人脸检测结果，结果通过回调返回。
     *
     * @param photo photoitem对象
     */
    public final void detectAsync(Photo photo, WeakCallbackWrapper callback) {
        // When the path is empty, the callback receives the sentinel result synchronously, on the
        // caller's thread.
        WDFaceResult result = new WDFaceResult(null, null, new PointF(-2.0F, -2.0F));

        if (TextUtils.isEmpty(photo.path)) {
            callback.onFaceResult(result);
            return;
        }

        // The database is read and the matching row re-saved even when the cached result is not
        // used. Only the Gifts product answers from the cache; every other product always reloads
        // the image and reports through PhotoLoadListener.
        WDFaceResult cachedResult = queryCachedResult(photo);
        if (AppController.getInstance().config.productType == ProductType.Gifts
                && cachedResult != null) {
            callback.onFaceResult(cachedResult);
        } else {
            boolean isLocalPhoto = false;
            String path = photo.path;
            // Local photos use path. GoogleDrive and JallaTor photos use lowResPath. All other
            // sources keep path.
            if (photo.from == Source.Local) {
                isLocalPhoto = true;
            } else if (photo.from == Source.GoogleDrive || photo.from == Source.JallaTor) {
                path = photo.lowResPath;
            }

            ImageLoader.getInstance().preloadImage(path, new ImageSize(512, 512), AppController.getThumbnailDisplayOptions(isLocalPhoto),
                    new PhotoLoadListener(this, callback, photo));

        }


    }

    /**
     * Returns the cached result only when last_modify_time equals the photo's
     * latestmodifieditemstamp; a mismatch returns null, with the cursor still closed in finally. A
     * match re-saves the rebuilt result through saveFacesToCache.
     */
    public final WDFaceResult queryCachedResult(Photo photo) {
        WDFaceResult result = null;
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        FaceDatabase faceDb = FaceDatabase.getInstance(context);
        Cursor cursor = faceDb.queryItem(new String[]{cacheKey(photo)});
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                float x = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_x"));
                float y = (float) cursor.getDouble(cursor.getColumnIndex("eye_center_y"));
                PointF eyesCenter = new PointF(x, y);
                String faces = cursor.getString(cursor.getColumnIndex("faces"));
                long lastModifyTime = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
                if (lastModifyTime != photo.latestmodifieditemstamp) {
                    return result;
                }
                List<WDFace> faceList = null;
                if (faces != null) {
                    try {
                        faceList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(faces);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.optJSONObject(i);
                                if (jo != null) {
                                    WDFace face = WDFace.loadFromJSONObject(jo);
                                    if (face != null) {
                                        faceList.add(face);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String totalFace = cursor.getString(cursor.getColumnIndex("totalFace"));
                WDFace wd = null;
                if (totalFace != null) {
                    wd = WDFace.loadFromJSONObject(new JSONObject(totalFace));
                }
                result = new WDFaceResult(wd, faceList, eyesCenter);
                saveFacesToCache(result, photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Touches only the in-memory queues, not FaceDatabase rows. It is called from each task's
     * finally block, so a photo re-queued while its task runs loses its pending entry here.
     */
    public final void removeFromCache(Photo photo) {
        synchronized (pendingPhotos) {
            if (pendingPhotos.keySet().contains(cacheKey(photo))) {
                pendingPhotos.remove(cacheKey(photo));
            }

            if (runningTasks.keySet().contains(cacheKey(photo))) {
                runningTasks.remove(cacheKey(photo));
            }

        }
    }

    /**
     * state moves 0 (created), then 1 (submitted by runNextRequest), then 2 (running), then 3
     * (finished in finally). run treats 4 as cancelled, checking it both before starting and
     * before saving.
     */
    public final class FaceDetectTask implements Runnable {
        public int state;
        public Context context;
        public Photo photo;
        public final FaceDetectionManager owner;

        public FaceDetectTask(Context context, FaceDetectionManager owner, Photo photo) {
            this.owner = owner;
            this.state = 0;
            this.context = context;
            this.photo = photo;
        }

        @Override
        public void run() {
            try {
                if (state == 4) {
                    Logger.e("c", "FaceDetectTask canceled");
                    return;
                }
                Logger.d("c", "run: FaceDetectTask photo id = " + photo.id + "  thread = " + Thread.currentThread());

                state = 2;

                // Black-bar removal runs first, on the same background thread, and only for
                // JallaTor with the remove_black_bar_switch toggle on.
                if (AppState.getAppName() == ProductType.JallaTor && FeatureToggles.getToggleValue("remove_black_bar_switch")) {
                    BlackBarRemover.doRemovePhotoBlackBar(photo);
                }

                WDFaceResult result = detectFromPhoto(photo);

                // Results are saved and announced only if the task was not cancelled during
                // detection. The broadcast carries the hashed cacheKey as item_id, so receivers
                // must compare against cacheKey, not the raw path.
                if (state != 4) {
                    owner.saveFacesToCache(result, photo);
                    Intent intent = new Intent("com.zalrolix.fplib.face_detection_finished");
                    intent.putExtra("item_id", FaceDetectionManager.cacheKey(photo));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    Logger.e("c", "FaceDetectTask canceled");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on cancellation and after any exception. The task always leaves
                // both maps and hands over to the next pending photo, so the queue keeps moving.
                state = 3;
                owner.removeFromCache(photo);
                owner.runNextRequest();
            }

        }
    }

    private static final String EAGLE_EYE = "c";

    /**
     * Example: with pending {A, B} and nothing running, the first loop creates a task for A and
     * stops because runningTasks now has one entry; the second loop submits A because its state is
     * 0. A later call while A runs starts nothing. When A finishes, removeFromCache drops A from
     * both maps and this picks B.
     */
    public final void runNextRequest() {
        synchronized (pendingPhotos) {
            Logger.d(EAGLE_EYE, "scheduleRequest: working request " + runningTasks);

            Iterator<Map.Entry<String, Photo>> pendingIterator = pendingPhotos.entrySet().iterator();

            while (runningTasks.size() < 1 && pendingIterator.hasNext()) {
                Map.Entry<String, Photo> pair = pendingIterator.next();
                if (pendingPhotos.size() > 0) {

                    if (!runningTasks.containsKey(pair.getKey())) {
                        FaceDetectTask thisTask = new FaceDetectTask(getAppContext(), this, pair.getValue());
                        runningTasks.put(pair.getKey(), thisTask);

                    }
                }
            }

            if (!runningTasks.isEmpty()) {
                Iterator<Map.Entry<String, FaceDetectTask>> workingIterator = runningTasks.entrySet().iterator();
                while (workingIterator.hasNext()) {
                    FaceDetectTask request = workingIterator.next().getValue();
                    // The state check keeps a task from being submitted twice when this method
                    // runs again while the task is already queued or running.
                    if (request.state == 0) {
                        request.state = 1;
                        BackgroundExecutor.execute(request);
                    }
                }
            }

        }
    }

    /**
     * Writes one row per cacheKey through replace on unique_photo_item. last_modify_time takes the
     * photo's stamp, which the cache checks compare on later reads. A null result is logged and
     * nothing is written.
     */
    public void saveFacesToCache(WDFaceResult result, Photo photo) {
        Context context = getAppContext();
        if (context == null) {
            return;
        }

        if (result == null) {
            Logger.e(EAGLE_EYE, "saveFacesDataToPhotoItem: result == null");
            return;
        }
        String itemId = cacheKey(photo);
        FaceDatabase faceDb = FaceDatabase.getInstance(context);
        ContentValues values = new ContentValues();

        values.put("item_id", itemId);
        if (result.facePoint != null) {
            values.put("eye_center_x", result.facePoint.x);
            values.put("eye_center_y", result.facePoint.y);
        } else {
            // (-2, -2) is the same sentinel the detectors return for "no face point".
            values.put("eye_center_x", -2);
            values.put("eye_center_y", -2);
        }

        values.put("last_modify_time", photo.latestmodifieditemstamp);
        values.put("item_uri", photo.path);
        values.put("item_orientation", 0);

        // With no faces, the faces column is left out of the values, so cached reads can come back
        // with faceList null.
        if (result.faces != null && result.faces.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (WDFace face : result.faces) {
                JSONObject json = face.toJson();
                jsonArray.put(json);
            }
            values.put("faces", jsonArray.toString());
        }

        if (result.face != null) {
            JSONObject totalFace = result.face.toJson();
            values.put("totalFace", totalFace.toString());
        }

        faceDb.dbHelper.getWritableDatabase().replace("unique_photo_item", null, values);
    }

    /**
     * The key is a hash of the path. For JallaTor photos that have blackBarFlag and a non-empty
     * blackBarOriginPath, the hash is taken from blackBarOriginPath instead.
     */
    public static String cacheKey(Photo photo) {
        String path = photo.path;
        String key = HashUtils.getStringHash((AppState.getAppName() == ProductType.JallaTor && photo.blackBarFlag && !TextUtils.isEmpty(photo.blackBarOriginPath) ? photo.blackBarOriginPath : path));
        return key;
    }

    /**
     * The outer null check avoids posting when a detector already exists; the inner one covers
     * several posts queued before the first ran. If Play services reports SUCCESS,
     * MlKitFaceDetector is used; otherwise AndroidFaceDetector.
     */
    public static void initDetector(final Context context) {
        if (detector == null) {
            AppState.getApplication().postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    if (detector == null) {
                        boolean isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                        if (isGooglePlayServicesAvailable) {
                            detector = new MlKitFaceDetector();
                        }

                        if (detector == null) {
                            detector = new AndroidFaceDetector();
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Every database method here returns early when this is null.
     */
    public static Context getAppContext() {
        return AppController.getInstance().appContext;
    }

}
