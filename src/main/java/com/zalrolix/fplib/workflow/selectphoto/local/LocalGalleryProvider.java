/*
 * Lists the device's local images through MediaStore, grouping them into albums by bucket and
 * turning each album's rows into Photo objects for an IGalleryReceiver. Album enumeration runs a
 * CursorLoader over all matching images and counts rows per bucket into cachedAlbums. Photo
 * enumeration runs a second loader filtered by bucket, whose listener hands the cursor to an
 * RxJava pipeline; the pipeline reads rows on an io thread, adds EXIF size, orientation and date
 * to each, and delivers batches of up to 50 on the main thread. Results are cached per album, and
 * the bloadingAlbum flag and loadingMap stop duplicate concurrent loads. Each enumeration entry
 * point first checks photo permissions.
 */
package com.zalrolix.fplib.workflow.selectphoto.local;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import app.context.AppController;
import app.colors.BitmapUtils;
import app.cache2.LocalCacheFlags;
import app.core3.AppState;
import exif.Exif;
import app.display.FileUtils2;
import app.glide.util.CacheKey;
import app.product.ProductType;
import android.util.Pair;
import app.log.BackgroundExecutor;
import app.log.Logger;
import app.log.PermissionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.io.IOUtils;
import org.reactivestreams.Subscription;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LocalGalleryProvider extends BaseGalleryProvider {
    /**
     * Keys of the map built by getFormattedDateOnLocal.
     */
    public static final String DATETITLE = "dateTitle";
    public static final String HANDLETITLE = "handleTitle";
    /**
     * Matches any string with at least one nonzero digit, so parseDateTime rejects all-zero EXIF
     * dates such as "0000:00:00 00:00:00".
     */
    public static final Pattern NON_ZERO_TIME_PATTERN = Pattern.compile(".*[1-9].*");
    private static final String TAG = LocalGalleryProvider.class.getSimpleName();
    /**
     * EXIF writes the date part with colons; the secondary hyphenated pattern is tried only when
     * this one fails.
     */
    public static SimpleDateFormat sFormatterPrimary = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat sFormatterSecondary = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Allowed distance of width/height from 1.0 in isAlmostSquareBitmap: 0.1 accepts ratios from
     * 0.9 to 1.1.
     */
    private static float cAcceptableWidthHeightRatioDiff = 0.1f;
    /**
     * True while enumAlbumsDirectly has a query in flight; volatile so a write from the loader
     * callback is seen by whichever thread reads it in isEnumeratingPhotos.
     */
    private volatile boolean bloadingAlbum = false;
    /**
     * Album id to in-flight flag: enumPhotosDirectly sets it true, onPhotosLoaded sets it false,
     * and a true entry blocks a second load of the same album.
     */
    private ConcurrentHashMap<String, Boolean> loadingMap = new ConcurrentHashMap<>();
    /**
     * Albums keyed by bucket id, in the order the album query returned them (bucket name
     * ascending); null until the first album query completes.
     */
    private LinkedHashMap<String,Album> cachedAlbums = null;
    /**
     * Album id to that album's photos keyed by content URI; replaced with an empty map each time a
     * photo load subscribes.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos = null;

    static {
        // Both formatters read EXIF local times as if they were UTC; parseDateTime then undoes the
        // EXIF offset to get the real instant.
        sFormatterPrimary.setTimeZone(TimeZone.getTimeZone("UTC"));
        sFormatterSecondary.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Carries a finished photo cursor, its album and its loader from MyLoadCompleteListener into
     * the RxJava pipeline; onPhotosLoaded later closes the cursor and resets the loader.
     */
    public class LoadCompleteParameter {
        public Cursor mData;
        public Album album;
        public Loader<Cursor> mLoader;

        private LoadCompleteParameter() {}
    }

    /**
     * The receiver is held weakly, which is why every callback below is guarded by
     * isReceiverExist.
     */
    public LocalGalleryProvider(IGalleryReceiver pReceiver) {
        receiver = new WeakReference<>(pReceiver);
    }

    /**
     * Adds the MIME and minimum-size filter to an album query. The placeholder count must match
     * the argument array: five MIME types plus the size bound make six arguments when PNG is
     * excluded, and six plus the size make seven otherwise. In both arrays the size bound comes
     * last, and only rows whose SIZE is strictly above LOCAL_MIN_SIZE pass.
     */
    private void filterImages(CursorLoader loaderWrapper, boolean noPng) {
        if (noPng) {
            loaderWrapper.setSelection("( " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ) AND " + MediaStore.MediaColumns.SIZE + " > ?");

            loaderWrapper.setSelectionArgs(new String[]{"image/jpeg", "image/jpg", "image/heic", "image/heif",
                    "image/webp", String.valueOf(LocalCacheFlags.Companion.getLOCAL_MIN_SIZE())});

        } else {
            loaderWrapper.setSelection("( " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR "
                    + MediaStore.Files.FileColumns.MIME_TYPE + " = ? OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ) AND " + MediaStore.MediaColumns.SIZE + " > ?");

            loaderWrapper.setSelectionArgs(new String[]{"image/jpeg", "image/jpg", "image/png", "image/heic",
                    "image/heif", "image/webp", String.valueOf(LocalCacheFlags.Companion.getLOCAL_MIN_SIZE())});

        }

    }

    /**
     * Reads the cursor on an io thread, groups photos into lists of up to 50 and hands each list
     * to appendPhotosAndNotify on the main thread; 120 matching rows arrive as batches of 50, 50
     * and 20. resetPhotoCache runs at subscription, before any batch. onPhotosLoaded runs in
     * doFinally after completion, error or cancellation, so the album's loading flag is cleared
     * however the load ends.
     */
    private void fireGetPhotoTask(final LoadCompleteParameter parameter) {
        if (parameter == null) {
            return;
        }
        // Shared by every batch callback and by doFinally, so by the end it holds the whole album.
        final LinkedHashMap<String, Photo> photos = new LinkedHashMap<>();
        Observable.create((ObservableOnSubscribe<Photo>) emitter -> loadPhotos(parameter, emitter))
                .buffer(50)
                .toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onPhotosLoaded(parameter, photos))
                .doOnSubscribe(this::resetPhotoCache)
                .doOnNext(list -> appendPhotosAndNotify(photos, parameter, list))
                .subscribe();
    }

    /**
     * Builds the content URI of a single image from its id; an album uses the URI of the first row
     * seen in its bucket as its path.
     */
    private static String getAlbumUri(String id) {
        Uri newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        return newUri.toString();
    }

    /**
     * The id "42" becomes the images external content URI with "/42" appended; loadPhotos and
     * setPhoto store this string as both photo.id and photo.path.
     */
    private static String getPhotoUri(String id) {
        Uri newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        return newUri.toString();
    }

    /**
     * Reads EXIF for a photo and returns its upright pixel size, or null when EXIF can't be read.
     * For the PhotoTitles and PhotoBooks products the EXIF read and the opening of a stream run on
     * a background executor, and this thread waits at most one second for them; other products
     * read EXIF directly and get no stream. Besides returning the rect, it writes to the photo:
     * width, height, their EXIF copies, orientation and dateTime, plus location, file-decoded size
     * and timestamp for some products.
     */
    private static Rect getRectExif(Photo photo) {

        // default cannot get exif
        Rect rect = null;
        InputStream inputStream = null;
        Exif exif;

        FutureTask future = null;

        try {
            try {
                if (AppState.getAppName() == ProductType.PhotoTitles || AppState.getAppName() == ProductType.PhotoBooks) {
                    future = new FutureTask(new Callable<Pair<Exif, InputStream>>() {
                        @Override
                        public Pair<Exif, InputStream> call() throws Exception {
                            return loadExifAndStream(photo);
                        }
                    });
                    BackgroundExecutor.execute(future);
                    // get throws TimeoutException after 1000 ms while the task keeps running and
                    // may still open the stream.
                    final Pair<Exif, InputStream> at = ( Pair<Exif, InputStream>) future.get(1000, TimeUnit.MILLISECONDS);
                    exif = at.first;
                    inputStream = at.second;
                } else {
                    exif = BitmapUtils.getExif(photo.path);
                }
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                // The stream may be opened after this point by the still-running task, so a
                // follow-up task waits for it and closes it.
                if (future != null) {
                    closeStreamWhenDone(future);
                }
                exif = null;
            }
            // Any failure above leaves exif null, and returning null makes the caller fall back to
            // MediaStore sizes.
            if (exif == null) {
                IOUtils.closeQuietly(inputStream);
                return null;
            }

            // JallaTor also records the photo's coordinates from EXIF.
            if (AppState.getAppName() == ProductType.JallaTor) {
                photo.latLong = exif.getLatLong();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            IOUtils.closeQuietly(inputStream);
            return null;
        }

        try {

            int width = exif.getInt(0, ExifInterface.TAG_IMAGE_WIDTH);
            int height = exif.getInt(0, ExifInterface.TAG_IMAGE_LENGTH);
            int rotation = exif.getInt(1, ExifInterface.TAG_ORIENTATION);

            // EXIF orientations 6 and 8 are quarter-turn rotations, so the stored width and height
            // swap: a 4000x3000 image with orientation 6 yields a 3000x4000 rect.
            if (rotation == 6 || rotation == 8) {
                rect = new Rect(0, 0, height, width);
            } else {
                rect = new Rect(0, 0, width, height);
            }

            photo.dateTime = exif.getString(ExifInterface.TAG_DATETIME);

            // The rect is already swapped either way; for these files only tag_orientation is
            // replaced with -1.
            if (FileUtils2.isIgnoreOrientationPhoto(photo.name)) {
                photo.tag_orientation = -1;
            } else {
                photo.tag_orientation = rotation;
            }

            photo.width = rect.width();
            photo.height = rect.height();
            photo.widthInExif = photo.width;
            photo.heightInExif = photo.height;

            // For PhotoTitles, when the EXIF size disagrees with the MediaStore size, the file
            // header decides, with inJustDecodeBounds reading only the bounds and no pixels.
            // Example: EXIF 4000x3000 against MediaStore 2000x1500 decodes the stream, and if both
            // outputs are positive the decoded size (swapped for orientation 6 or 8) becomes width
            // and height. widthInExif and heightInExif keep the EXIF values.
            if (AppState.getAppName() == ProductType.PhotoTitles) {
                if (photo.widthInExif > 0 && photo.heightInExif > 0) {
                    if ((photo.widthInExif != photo.widthInMediaStore) || (photo.heightInExif != photo.heightInMediaStore)) {
                        if (inputStream != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, options);
                            if (rotation == 6 || rotation == 8) {
                                photo.widthInFile = options.outHeight;
                                photo.heightInFile = options.outWidth;
                            } else {
                                photo.widthInFile = options.outWidth;
                                photo.heightInFile = options.outHeight;
                            }
                            if (photo.widthInFile > 0 && photo.heightInFile > 0) {
                                photo.width = photo.widthInFile;
                                photo.height = photo.heightInFile;
                            }
                        }
                    }
                }
            }

            
            // For JallaTor, a MediaStore timestamp of zero or less is replaced by the EXIF date,
            // corrected for offset and sub-seconds; an unparsable EXIF date leaves the timestamp
            // unchanged.
            if ((AppState.getAppName() == ProductType.JallaTor) && (photo.timestamp <= 0L)) {
                Long date = parseDateTime(exif.getString(ExifInterface.TAG_DATETIME),
                        exif.getString(ExifInterface.TAG_SUBSEC_TIME),
                        exif.getString(ExifInterface.TAG_OFFSET_TIME));
                if (date != null) {
                    photo.timestamp = date;
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Runs on every path through this second block, including a failed header decode.
            IOUtils.closeQuietly(inputStream);
        }
        // Can be an empty rect when EXIF holds no size; the callers treat empty the same as null.
        return rect;
    }

    /**
     * True when w/h lies within 0.9 to 1.1: 1000x1050 gives 0.952, so true; 1200x1000 gives 1.2,
     * so false. When h is 0 the ratio is infinite or NaN, and the comparisons make the result
     * false.
     */
    public static boolean isAlmostSquareBitmap(final int w, final int h) {
        float ratio = (float) w / h;
        return (ratio >= 1.0f - cAcceptableWidthHeightRatioDiff && ratio <= 1.0f + cAcceptableWidthHeightRatioDiff);
    }

    /**
     * Runs once when the pipeline ends: it clears the album's loading flag, stores the collected
     * map in cachedPhotos, releases the cursor and loader, then reports the album finished.
     * _hasPhotos is set here only when photos exist, so an empty load leaves the album's earlier
     * value.
     */
    private void onPhotosLoaded(final LoadCompleteParameter parameter, LinkedHashMap<String, Photo> photos) throws Throwable {
        String albumId = parameter.album.id;
        loadingMap.put(albumId, false);
        cachedPhotos.put(albumId, photos);

        try {
            if (parameter.mData != null && !parameter.mData.isClosed()) {
                parameter.mData.close();
            }
            // Closing and resetting share one try, so a failure in either is printed without
            // skipping the receiver call below.
            parameter.mLoader.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!photos.isEmpty()) {
            parameter.album._hasPhotos = true;
        }

        if (isReceiverExist()) {
            receiver.get().finishGotAlbum(parameter.album);
        }
    }

    /**
     * Takes a Subscription only to fit doOnSubscribe. Replacing the whole map drops the cached
     * photos of every album, not just the one being loaded.
     */
    private void resetPhotoCache(Subscription subscription) throws Throwable {
        cachedPhotos = new HashMap<>();
    }

    /**
     * Keys by content URI, so a repeated URI overwrites the earlier entry while keeping its first
     * position; the receiver still gets every photo of the batch, repeats included.
     */
    private void appendPhotosAndNotify(LinkedHashMap<String, Photo> allPhotos, LoadCompleteParameter parameter, List<Photo> photos) throws Throwable {
        for (Photo photo : photos) {
            allPhotos.put(photo.id, photo);
        }

        notifyUpdate(parameter.album, photos);
    }

    /**
     * Runs on the background executor: reads EXIF by path, then opens a second stream on the same
     * content URI for the header decode in getRectExif.
     */
    private static Pair<Exif, InputStream> loadExifAndStream(Photo photo) throws Exception {
        Exif exif = BitmapUtils.getExif(photo.path);
        InputStream bitmapStream = AppState.getApplication().getContentResolver().openInputStream(Uri.parse(photo.path));
        return new Pair<>(exif, bitmapStream);
    }

    /**
     * Blocks an executor thread until the timed-out task ends, then closes the stream it produced.
     * If that task threw, get throws inside this FutureTask, which keeps the exception and closes
     * nothing.
     */
    private static void closeStreamWhenDone(final FutureTask future) {
        BackgroundExecutor.execute(new FutureTask<Void>(() -> {
            IOUtils.closeQuietly(((Pair<Exif, InputStream>) future.get()).second);
            return null;
        }));
    }

    /**
     * Emits one Photo per cursor row until the cursor ends or the subscriber disposes. An
     * exception in a single row is printed and that row skipped, while an exception outside the
     * row loop ends the stream with onError. Column indexes come from the projection in
     * enumPhotosDirectly, and the size, taken and added columns are read only when present.
     */
    private void loadPhotos(final LoadCompleteParameter parameter, final ObservableEmitter<Photo> e) {
        Cursor data = parameter.mData;

        int photoIdColumn = data.getColumnIndex(MediaStore.Images.Media._ID);
        int photoNAMEColumn = data.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        int photoDateAddedColumn = data.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        int photoDateModifiedColumn = data.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
        int photoTakenTimeColumn = data.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int photoOrientationColumn = data.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int photoSizeColumn = data.getColumnIndex(MediaStore.Images.Media.SIZE);
        int photoWidthColumn = data.getColumnIndex(MediaStore.Images.Media.WIDTH);
        int photoHeightColumn = data.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        int photoMimeTypeColumn = data.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);

        try {
        if (data.moveToFirst()) {
            do {
                    Photo photo = new Photo();
                    try {

                photo.from = Source.Local;
                // photo.id holds the numeric id only until getPhotoUri turns it into the URI
                // below.
                photo.id = String.valueOf(data.getInt(photoIdColumn));
                photo.name = data.getString(photoNAMEColumn);
                String mimetype = data.getString(photoMimeTypeColumn);
                if (!TextUtils.isEmpty(mimetype)) {
                    // When the MIME column is empty, isPNG and mimeType keep the Photo's defaults.
                    photo.isPNG = "image/png".equalsIgnoreCase(mimetype);
                    photo.mimeType = mimetype;
                }
                // From here on, ids in cachedPhotos and in receiver callbacks are content URIs,
                // not numeric ids.
                photo.id = photo.path = getPhotoUri(photo.id);
                if (photoSizeColumn != -1) {
                    photo.size = String.valueOf(data.getInt(photoSizeColumn));
                }
                photo.latestmodifieditemstamp = data.getLong(photoDateModifiedColumn);
                photo.orientation = data.getInt(photoOrientationColumn);
                if (photoTakenTimeColumn != -1) {
                    photo.takenTime = data.getLong(photoTakenTimeColumn);
                }

                // DATE_ADDED and DATE_MODIFIED hold seconds; multiplying by 1000 gives
                // milliseconds, so 1500 becomes 1500000.
                if (photoDateAddedColumn != -1) {
                    photo.timestamp = data.getLong(photoDateAddedColumn) * 1000;
                }
                if (photoDateModifiedColumn != -1) {
                    photo.latestmodifieditemstamp = data.getLong(photoDateModifiedColumn) * 1000;
                    photo.lastmodified = data.getLong(photoDateModifiedColumn) * 1000;
                }

                // A MediaStore orientation of 90 or 270 means the stored pixels are turned, so
                // width and height swap; these are the sizes getRectExif compares EXIF against.
                if (!data.isNull(photoWidthColumn) && !data.isNull(photoHeightColumn)) {
                    if (photo.orientation == 90 || photo.orientation == 270) {
                        photo.widthInMediaStore = data.getInt(photoHeightColumn);
                        photo.heightInMediaStore = data.getInt(photoWidthColumn);
                    } else {
                        photo.widthInMediaStore = data.getInt(photoWidthColumn);
                        photo.heightInMediaStore = data.getInt(photoHeightColumn);
                    }
                }
                // The EXIF size wins; the MediaStore size is used only when EXIF gave null or an
                // empty rect.
                Rect size = getRectExif(photo);
                boolean needReloadImageSize = size == null || size.isEmpty();

                if (needReloadImageSize && !data.isNull(photoWidthColumn) && !data.isNull(photoHeightColumn)) {
                    if (photo.orientation == 90 || photo.orientation == 270) {
                        photo.width = data.getInt(photoHeightColumn);
                        photo.height = data.getInt(photoWidthColumn);
                    } else {
                        photo.width = data.getInt(photoWidthColumn);
                        photo.height = data.getInt(photoHeightColumn);
                    }
                }
				// Near-square photos are dropped unless isSupportSquarePhoto is set.
				if (isSupportSquarePhoto || !isAlmostSquareBitmap(photo.width, photo.height)) {
                    e.onNext(photo);
                }
                        
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            } while (data.moveToNext() && !e.isDisposed());
        }
            // onComplete fires even for an empty cursor, so onPhotosLoaded still runs and the
            // album is reported finished.
            e.onComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
            e.onError(ex);

    }
    }

    /**
     * The receiver is checked once per batch, then each photo is sent on its own.
     */
    private void notifyUpdate(Album album, List<Photo> photos) {
        if (isReceiverExist()) {
            for (Photo photo : photos) {
                receiver.get().gotPhoto(album, photo);
            }
        }
    }

    /**
     * Turns EXIF date, sub-second and offset strings into epoch milliseconds, or null when the
     * date is missing, all zeros or unparsable. The date is parsed as UTC and then the offset is
     * undone: "+09:00" gives hour 9, minute 0 and subtracts 540 minutes, while "-05:30" adds 330
     * minutes. Sub-seconds are divided by ten until they are at most 1000, so "1234" adds 123 ms
     * and "5" adds 5.
     */
    private static Long parseDateTime(String dateTaken, String subSecs, String tzOffset) {
        if (dateTaken != null && NON_ZERO_TIME_PATTERN.matcher(dateTaken).matches()) {
            ParsePosition pos = new ParsePosition(0);
            try {
                Date datetime = sFormatterPrimary.parse(dateTaken, pos);
                if (datetime == null) {
                    datetime = sFormatterSecondary.parse(dateTaken, pos);
                    if (datetime == null) {
                        return null;
                    }
                }
                long msecs = datetime.getTime();
                // The offset counts only as sign, two hour digits, colon and two minute digits,
                // with hours at most 14; other signs or separators are ignored. Non-digit hour or
                // minute parts throw NumberFormatException, an IllegalArgumentException, so the
                // whole result becomes null.
                if (tzOffset != null) {

                    String sign = tzOffset.substring(0, 1);
                    int hour = Integer.parseInt(tzOffset.substring(1, 3));
                    int min = Integer.parseInt(tzOffset.substring(4, 6));

                    if (("+".equals(sign) || "-".equals(sign))
                            && ":".equals(tzOffset.substring(3, 4))
                            && hour <= 14) {

                        msecs += (hour * 60 + min) * 60 * 1000 * ("-".equals(sign) ? 1 : -1);
                    }
                }


                // A sub-second string that isn't a number is ignored, and the time is kept without
                // it.
                if (subSecs != null) {
                    try {
                        long sub = Long.parseLong(subSecs);
                        while (sub > 1000) {
                            sub /= 10;
                        }
                        msecs += sub;
                    } catch (NumberFormatException e) {

                    }
                }
                return msecs;
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a title and a handle for a date. The default-locale string from dayFormat splits on
     * commas into a weekday part, a month-and-day part and a year part. The title joins the
     * weekday with the US medium date. The handle is the middle part with the first occurrence of
     * the day number removed, followed by the year part. The indexes assume the local string has
     * at least two commas, as this pattern gives.
     */
    public static HashMap<String, String> getFormattedDateOnLocal(Date date) {

        HashMap<String, String> map = new HashMap<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());

        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
        String usDate = format.format(date);

        String localDate = dayFormat.format(date);

        String dateTitle = localDate.split(",")[0] + ", " + usDate;
        String handle = new StringBuilder(localDate.split(",")[1]
                .replaceFirst(String.valueOf(date.getDate()), "")).append(localDate.split(",")[2]).toString();

        map.put(DATETITLE, dateTitle);
        map.put(HANDLETITLE, handle);

        return map;
    }

    /**
     * Public form of the row mapping in loadPhotos for callers with their own cursor. Unlike
     * loadPhotos, it prefers DATE_TAKEN, used as it is, as the timestamp, and falls back to
     * DATE_ADDED times 1000. It sets no mimeType, isPNG or orientation. The MediaStore-size swap
     * uses the orientation already on the passed photo, while the fallback size reads the
     * orientation column.
     */
    public static void setPhoto(Cursor data, int photoIdColumn, int photoNAMEColumn, int photoDataColumn, int photoDateAddedColumn, int photoDateModifiedColumn,
                                int photoTakenTimeColumn, int photoSizeColumn, int photoWidthColumn, int photoHeightColumn, int photoOrientationColumn,  final Photo photo) {

        photo.from = Source.Local;
        photo.id = String.valueOf(data.getInt(photoIdColumn));
        photo.name = data.getString(photoNAMEColumn);
        photo.id = photo.path = getPhotoUri(photo.id);

        if (photoSizeColumn != -1) {
            photo.size = String.valueOf(data.getInt(photoSizeColumn));
        }

        if (photoTakenTimeColumn != -1) {
            photo.timestamp = data.getLong(photoTakenTimeColumn);
        } else { // fallback column
            if (photoDateAddedColumn != -1) {
                photo.timestamp = data.getLong(photoDateAddedColumn) * 1000;
            }
        }
        if (photoDateModifiedColumn != -1) {
            photo.lastmodified = data.getLong(photoDateModifiedColumn) * 1000;
        }

        if (!data.isNull(photoWidthColumn) && !data.isNull(photoHeightColumn)) {
            if (photo.orientation == 90 || photo.orientation == 270) {
                photo.widthInMediaStore = data.getInt(photoHeightColumn);
                photo.heightInMediaStore = data.getInt(photoWidthColumn);
            } else {
                photo.widthInMediaStore = data.getInt(photoWidthColumn);
                photo.heightInMediaStore = data.getInt(photoHeightColumn);
            }
        }
        Rect size = getRectExif(photo);
        boolean needReloadImageSize = size == null || size.isEmpty();

        if (needReloadImageSize  && !data.isNull(photoWidthColumn) && !data.isNull(photoHeightColumn)) {
            int orientation = data.getInt(photoOrientationColumn);
            if (orientation == 90 || orientation == 270) {
                photo.width = data.getInt(photoHeightColumn);
                photo.height = data.getInt(photoWidthColumn);
            } else {
                photo.width = data.getInt(photoWidthColumn);
                photo.height = data.getInt(photoHeightColumn);
            }
        }
    }

    /**
     * Returns true when albums were replayed from cachedAlbums, followed by finishGotAlbum with a
     * fresh root album. Otherwise it starts an async query and returns false, and results arrive
     * later through the receiver.
     */
    @Override
    public boolean enumAlbums() {
if (!PermissionUtils.getInstance().hasAllPermissions(AppController.getInstance().appContext, SelectPhotoFragment.PHOTO_PERMISSION)) {
            return false;
        }


                if (cachedAlbums != null && cachedAlbums.size() > 0) {
                    Iterator<String> it = cachedAlbums.keySet().iterator();
                    while (it.hasNext()) {
                        String albumId = it.next();
                        if (isReceiverExist()) {
                            receiver.get().gotAlbum(cachedAlbums.get(albumId));
                        }
                    }
                    if (isReceiverExist()) {
                        receiver.get().finishGotAlbum(getRootAlbum());
                    }
                    return true;
                }

        enumAlbumsDirectly();

        return false;
    }


            /**
             * Queries every image that passes filterImages, sorted by bucket name and then by id
             * descending, and turns the rows into albums in a loader callback. Because ids descend
             * inside a bucket, the first row seen for a bucket has its highest id, and that
             * image's URI becomes the album path. bloadingAlbum blocks a second query while one
             * runs; it is cleared on each exit of the callback and in the outer catch if setup
             * fails.
             */
            public void enumAlbumsDirectly() {

                if (!PermissionUtils.getInstance().hasAllPermissions(AppController.getInstance().appContext, SelectPhotoFragment.PHOTO_PERMISSION)) {
                    return;
                }

        try {
            if (bloadingAlbum) {
                return;
            }
            bloadingAlbum = true;

            final WeakReference<IGalleryReceiver> localReceiver = receiver;

            CursorLoader loaderWrapper  = new  CursorLoader(AppController.getInstance().appContext);

            loaderWrapper.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            loaderWrapper.setProjection(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
            loaderWrapper.setSortOrder(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media._ID + " DESC");
            filterImages(loaderWrapper, noPNG);

            loaderWrapper.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(@NonNull Loader<Cursor> loader, Cursor data) {
                    try {

                        // Stopping and unregistering first means this listener handles only this
                        // one result.
                        loader.stopLoading();
                        loader.unregisterListener(this);
                        if (data == null) {
                            bloadingAlbum = false;
                            return;
                        }

                        int bucketNameColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                        int bucketIdColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                        if (bucketNameColumn < 0 || bucketIdColumn < 0) {
                            if (data != null && !data.isClosed()) {
                                data.close();
                            }
                            loader.reset();
                            bloadingAlbum = false;
                            if (isReceiverExist()) {
                                localReceiver.get().finishGotAlbum(getRootAlbum());
                            }
                            return;
                        }

                        // gotAlbum fires when a bucket is first seen, with count 1, and later rows
                        // of that bucket increment the same Album object; 3 rows in one bucket
                        // give one gotAlbum call and a final count of 3.
                        LinkedHashMap<String, Album> map = new LinkedHashMap<String, Album>();
                        if (data.moveToFirst()) {
                            do {
                                String bucketId = String.valueOf(data.getInt(bucketIdColumn));
                                String photoId = String.valueOf(data.getInt(data.getColumnIndex(MediaStore.Images.Media._ID)));
                                Album item = map.get(bucketId);
                                if (item == null) {
                                    item = new Album();
                                    item.from = Source.Local;
                                    item.id = bucketId;
                                    item.name = data.getString(bucketNameColumn);
                                    item.count = 1;
                                    item.path = getAlbumUri(photoId);

                                    map.put(bucketId, item);
                                    if (isReceiverExist()) {
                                        localReceiver.get().gotAlbum(item);
                                    }
                                } else {
                                    item.count++;
                                }
                            } while (data.moveToNext());
                        }

                        if (!data.isClosed()) {
                            data.close();
                        }
                        loader.reset();
                        if (isReceiverExist()) {
                            localReceiver.get().finishGotAlbum(getRootAlbum());
                        }

                        // The cache is set only after a full pass, so a pass that throws leaves
                        // the previous cachedAlbums in place.
                        cachedAlbums = map;
                        bloadingAlbum = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        bloadingAlbum = false;
                    } finally {
                        if (data != null && !data.isClosed()) {
                            data.close();
                        }
                    }
                }});
       loaderWrapper.startLoading();

        } catch (Exception e) {
            bloadingAlbum = false;
            e.printStackTrace();
        }
    }


    @Override
    public boolean enumAlbumsWithoutNotification() {
        try {
        if (!PermissionUtils.getInstance().hasAllPermissions(AppController.getInstance().appContext, SelectPhotoFragment.PHOTO_PERMISSION)) {
            return false;
        }


            CursorLoader loaderWrapper  = new  CursorLoader(AppController.getInstance().appContext);

            loaderWrapper.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            loaderWrapper.setProjection(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA});
            loaderWrapper.setSortOrder(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media._ID + " DESC");
            filterImages(loaderWrapper, noPNG);

            loaderWrapper.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(@NonNull Loader<Cursor> loader, Cursor data) {
                    try {

                        loader.stopLoading();
                        loader.unregisterListener(this);
                        if (data == null) {
                            return;
                        }

                        int bucketNameColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                        int bucketIdColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                        int datapathColumn = data.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (bucketNameColumn < 0 || bucketIdColumn < 0 || datapathColumn < 0) {
                            if (data != null && !data.isClosed()) {
                                data.close();
                            }
                            loader.reset();
                            return;
                        }

                        LinkedHashMap<String, Album> map = new LinkedHashMap<String, Album>();
                        if (data.moveToFirst()) {
                            do {
                                String bucketId = String.valueOf(data.getInt(bucketIdColumn));
                                String photoId = String.valueOf(data.getInt(data.getColumnIndex(MediaStore.Images.Media._ID)));
                                Album item = map.get(bucketId);
                                if (item == null) {
                                    item = new Album();
                                    item.from = Source.Local;
                                    item.id = bucketId;
                                    item.name = data.getString(bucketNameColumn);
                                    item.count = 1;
                                    item.path = getAlbumUri(photoId);
                                    map.put(bucketId, item);
                                } else {
                                    item.count++;
                                }
                            } while (data.moveToNext());
                        }

                        if (!data.isClosed()) {
                            data.close();
                        }
                        loader.reset();

                        cachedAlbums = map;

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (data != null && !data.isClosed()) {
                            data.close();
                        }
                    }
                }});
            loaderWrapper.startLoading();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the album's photos came from cachedPhotos and were sent in one
     * gotCachePhotos call; otherwise it starts a load and returns false. For the root album it
     * enumerates albums instead of photos.
     */
    @Override
    public boolean enumPhotos(Album album, boolean reload) {

        if (!PermissionUtils.getInstance().hasAllPermissions(AppController.getInstance().appContext, SelectPhotoFragment.PHOTO_PERMISSION)) {
            return false;
        }

        if (isRootAlbum(album)) {
            enumAlbums();
            return false;
        }

        if (!reload && cachedPhotos != null && cachedPhotos.containsKey(album.id) && cachedPhotos.get(album.id) != null) {
            Logger.debug(TAG, "LocalGalleryProvider:enumPhotos: loading from cache start");
            // distinct() drops repeated Photo objects by equals; the map itself already holds one
            // entry per URI.
            List<Photo> photos = cachedPhotos.get(album.id).values().stream().distinct().collect(Collectors.toList());
            if (isReceiverExist()) {
                receiver.get().gotCachePhotos(album, album.from, photos);
            }
            Logger.debug(TAG, "LocalGalleryProvider:enumPhotos:loading from cache complete");
            if (isReceiverExist()) {
                // On the cache path _hasPhotos is set false before finishGotAlbum; a fresh load
                // sets it true in onPhotosLoaded when photos exist.
                album._hasPhotos = false;
                receiver.get().finishGotAlbum(album);
            }
            return true;
        }

        enumPhotosDirectly(album);

        return false;
    }

    /**
     * Cache key that equals another only when both URI and modified time match, so an edited image
     * under the same URI gets a new key.
     */
    public static class FPMediaStoreObjectKey extends CacheKey {

        private String uri;
        private long modifiedTime;

        public FPMediaStoreObjectKey(String uri, long modifiedTime) {
            this.uri = uri;
            this.modifiedTime = modifiedTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FPMediaStoreObjectKey that = (FPMediaStoreObjectKey) o;
            return modifiedTime == that.modifiedTime &&
                    Objects.equals(uri, that.uri);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uri, modifiedTime);
        }
    }

    /**
     * Starts a loader for one bucket's images, newest DATE_ADDED first, and hands the cursor to
     * MyLoadCompleteListener. The per-album flag in loadingMap skips the call while that album is
     * still loading, but different albums can load at the same time. Unlike filterImages, this
     * selection has no minimum size.
     */
    public void enumPhotosDirectly(Album album) {
        try {
            if (!PermissionUtils.getInstance().hasAllPermissions(AppController.getInstance().appContext, SelectPhotoFragment.PHOTO_PERMISSION)) {
                return;
            }

            // A missing entry counts as not loading.
            if (loadingMap.get(album.id) != null && loadingMap.get(album.id)) {
                return;
            }
            loadingMap.put(album.id, true);

            CursorLoader loaderWrapper  = new  CursorLoader(AppController.getInstance().appContext);

            loaderWrapper.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loaderWrapper.setProjection(new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.MIME_TYPE,
                });
            } else {
                loaderWrapper.setProjection(new String[]{MediaStore.Images.Media._ID,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.MIME_TYPE,
                        "0=0"
                });
            }



            // The bucket id is the first argument because it fills the first placeholder; the MIME
            // types follow in order.
            if (noPNG) {

                loaderWrapper.setSelection(MediaStore.Images.Media.BUCKET_ID + " = ? AND (" + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? )");

                loaderWrapper.setSelectionArgs(new String[]{album.id, "image/jpeg", "image/jpg", "image/heic", "image/heif", "image/webp"});

            } else {

                loaderWrapper.setSelection(MediaStore.Images.Media.BUCKET_ID + " = ? AND (" + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                        + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? )");


                loaderWrapper.setSelectionArgs(new String[]{album.id, "image/jpeg", "image/jpg", "image/png", "image/heic", "image/heif", "image/webp"});

            }
            loaderWrapper.setSortOrder(MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

            loaderWrapper.registerListener(1, new MyLoadCompleteListener(album));
         loaderWrapper.startLoading();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Album getRootAlbum() {
        // Each call returns a new Album object whose only set field is the id.
        Album album = new Album();
        album.id = "local_root";
        return album;
    }

    @Override
    public void clearCache(Album album) {
        try {
            if (cachedPhotos != null) {
                cachedPhotos.clear();
            }
            if (cachedAlbums != null) {
                cachedAlbums.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean isEnumeratingPhotos() {
        // True while any album's photos are loading or an album query runs.
        return loadingMap.containsValue(true) || bloadingAlbum;
    }

    @Override
    public boolean didLogin() {
        // Local images need no login, so this is true and getLoginURL returns no URL.
        return true;
    }

    @Override
    public String getLoginURL() {
        return null;
    }

    @Override
    public void pageFinished(String url) {


    }

    /**
     * Receives the photo cursor for one album. Stopping and unregistering the loader is posted to
     * the main thread, while the pipeline starts at once on the calling thread.
     */
    public class MyLoadCompleteListener implements Loader.OnLoadCompleteListener {
        public Album mAlbum;

        public MyLoadCompleteListener(Album item) {
            mAlbum = item;
        }

        @Override
        public void onLoadComplete(final Loader loader, final Object data) {

            AppState.getApplication().postMain(() -> {

                try {
                    loader.stopLoading();
                    loader.unregisterListener(this);
                } catch (Exception e) {
                    Logger.error("qazxsw", "cursor complete", e);
                }



            });

            // The cursor stays open here; onPhotosLoaded closes it and resets the loader when the
            // pipeline ends.
            final LoadCompleteParameter parameter = new LoadCompleteParameter();
            parameter.mData = (Cursor) data;
            parameter.mLoader = loader;
            parameter.album = mAlbum;
            fireGetPhotoTask(parameter);
        }
    }
}
