/*
 * Loads a user's albums and photos from the Google Photos Library web API and reports them to the
 * photo-picker fragment that owns this provider. enumAlbums and enumPhotos answer from in-memory
 * caches when those are filled; otherwise they start an RxJava task that runs loadAlbums or
 * loadPhotos on an io thread. Those methods page through the API with getAlbums and getPhotos,
 * following nextPageToken until it comes back empty. Every result goes to the receiver on the main
 * thread through the notify and send helpers, and each helper first checks that the receiver still
 * exists. The two cache fields are shared between the io thread and callers, so they are assigned
 * or created while holding this object's monitor.
 */
package com.zalrolix.fplib.workflow.selectphoto.picasa;

import app.util2.DeviceUtils;
import app.util2.SecurePrefs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

import app.calendar2.CartPhotoItem;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

import app.context.AppController;

import app.core3.AppState;

import app.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import net.welroto.HttpJsonClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicasaGalleryProvider extends GoogleGalleryProvider {
    private static final String TAG = "PicasaGalleryProvider";
    // Picasa parameters
    private static final String KEY_ALBUMS = "albums";
    private static final String KEY_ALBUM_NAME = "title";
    private static final String KEY_ALBUM_COVER_PATH = "coverPhotoBaseUrl";
    private static final String KEY_ALBUM_COUNT = "mediaItemsCount";
    private static final String KEY_ID = "id";
    private static final String KEY_NEXT_PAGE_TOKEN = "nextPageToken";
    /**
     * Field names read from the mediaItems:search response; width, height and creationTime sit
     * inside the mediaMetadata object.
     */
    private static final String KEY_PHOTO_MEDIA_ITEMS = "mediaItems";
    private static final String KEY_PHOTO_CREATE_TIME = "creationTime";

    public static final String KEY_PHOTO_BASE_URL = "baseUrl";
    public static final String KEY_PHOTO_WIDTH = "width";
    public static final String KEY_PHOTO_HEIGHT = "height";
    public static final String KEY_PHOTO_META_DATA = "mediaMetadata";
    private static final String KEY_PHOTO_FILE_NAME = "filename";
    private static final String KEY_PHOTO_MIME_TYPE = "mimeType";
    /**
     * These six types are the only ones that pass the last MIME filter in getPhotos; PNG and
     * HEIC/HEIF can still be dropped earlier by the isNoPNG and isNoHEIC switches.
     */
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String MIME_TYPE_JPG = "image/jpg";
    private static final String MIME_TYPE_HEIC = "image/heic";
    private static final String MIME_TYPE_HEIF = "image/heif";

    public static final String MIME_TYPE_WEBP = "image/webp";

    /**
     * Album title is compared ignoring case; a match is renamed to the localized photos label and
     * flagged isAutoBackupOfGoogle.
     */
    private static final String DEFAULT_ALBUM_NAME_AUTO_BACKUP = "Auto Backup";// 默认相册名字 Google预设

    /**
     * Quoted T and Z are literals, so the pattern only accepts times with whole seconds and a
     * trailing Z.
     */
    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Id of the synthetic album that loadAlbums always inserts first; getPhotos sends an empty
     * albumId for it and counts its kept photos up rather than down.
     */
    private static final String DEFAULT_ALBUM_ID = "Picasa-Default-AlbumId-ByRandom";


    /**
     * Album id to album, in the order the pages delivered them; null until loadAlbums finishes,
     * then replaced as a whole map.
     */
    private LinkedHashMap<String, Album> cachedAlbums;
    /**
     * Album id to that album's photos keyed by photo id in API order; an entry is written only
     * when an album yields at least one photo.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos;
    /**
     * Failed token attempts in loadAlbums; once it is 1, the next failure stops loading, sets
     * isNoDatas and resets this to 0.
     */
    private int retryTime = 0;
    private boolean isNoDatas = false;


    public PicasaGalleryProvider(SelectPhotoFragment receiver) {
        super(receiver);
    }

    /**
     * Returns true when the albums were replayed synchronously from the cache, followed by
     * finishGotAlbum on a fresh root album; returns false when a background fetch was started
     * instead and results will arrive later on the main thread.
     */
    @Override
    public synchronized boolean enumAlbums() {

        if (cachedAlbums != null && cachedAlbums.size() > 0) {
            Iterator iter = cachedAlbums.keySet().iterator();
            while (iter.hasNext()) {
                Album album = cachedAlbums.get(iter.next());
                if (isReceiverExist()) {
                    receiver.get().gotAlbum(album);
                }
            }
            if (isReceiverExist()) {
                receiver.get().finishGotAlbum(getRootAlbum());
            }
            return true;
        }

        fireGetAlbumTask();

        return false;
    }

    @Override
    public boolean enumAlbumsWithoutNotification() {
            return false;
    }


    @Override
    public synchronized boolean enumPhotos(Album parentAlbum, boolean forceRefresh) {
        if (isRootAlbum(parentAlbum)) {
            enumAlbums();
            return false;
        }

        if (!forceRefresh && cachedPhotos != null && cachedPhotos.containsKey(parentAlbum.id)) {
            LinkedHashMap<String, Photo> cachePhoto = cachedPhotos.get(parentAlbum.id);

            // Small caches are sent photo by photo on the calling thread; larger ones, for example
            // 1500 photos, go as one list through fireCachedPhotosTask, which posts a single
            // gotCachePhotos call to the main thread.
            if (cachePhoto.size() <= 1000) {
                Iterator iter = cachePhoto.keySet().iterator();
                while (iter.hasNext()) {
                    Photo photo = cachePhoto.get(iter.next());

                    if (isReceiverExist()) {
                        receiver.get().gotPhoto(parentAlbum, photo);
                    }
                }

                if (isReceiverExist()) {
                    receiver.get().finishGotAlbum(parentAlbum);
                }

                return true;
            } else {
                fireCachedPhotosTask(parentAlbum, cachePhoto);
            }

        } else {
            if (isReceiverExist()) {
                receiver.get().refreshGrid();
            }

            fireGetPhotosTask(parentAlbum);
        }

        return false;
    }

    @Override
    public synchronized void clearCache() {
        if (cachedAlbums != null)
            cachedAlbums.clear();

        if (cachedPhotos != null)
            cachedPhotos.clear();
    }

    /**
     * Runs on the io thread. Each page is already reported to the receiver by getPhotos; this
     * method gathers every page and then caches the whole album. A missing user id or a null album
     * posts a null photo and returns an empty list.
     */
    private ArrayList<Photo> loadPhotos(Album parentAlbum) {
        ArrayList<Photo> photos = new ArrayList<>();

        if ((GoogleAPIProvider.getInstance().getUserId()) == null) {
            notifyGetPhoto(parentAlbum, null);
            return photos;
        }

        if (parentAlbum == null) {
            notifyGetPhoto(null, null);
            return photos;
        }

        String nextToken = "";

        // With an expired token, the whole cache is dropped before the refresh. If the refresh
        // fails, login is reset and the receiver asked to relogin on the main thread, and nothing
        // is cached.
        if (!GoogleAPIProvider.getInstance().isTokenValid()) {

            this.clearCache();

            if (GoogleAPIProvider.getInstance().refreshToken() == false) {
                AppController.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GoogleAPIProvider.resetLoginStatus();
                        if (isReceiverExist()) {
                            receiver.get().relogin();
                        }
                    }
                });

                return photos;
            } else {
                nextToken = this.getPhotos(photos, nextToken, parentAlbum);
            }

        } else {
            nextToken = this.getPhotos(photos, nextToken, parentAlbum);
        }

        // getPhotos returns null when a request fails, so a failure mid-way ends paging and keeps
        // the photos collected so far.
        while (!TextUtils.isEmpty(nextToken)) {
            nextToken = this.getPhotos(photos, nextToken, parentAlbum);
        }

        // An empty result is not cached, so the next enumPhotos for this album fetches again.
        if (photos.size() <= 0) {
            return photos;
        }

        // The map may be read by enumPhotos or cleared by clearCache on another thread, so it is
        // created under the same monitor.
        synchronized (this) {
            if (cachedPhotos == null) {
                cachedPhotos = new HashMap<>();
            }
        }

        // A repeated photo id keeps its first position in the map but holds the later Photo
        // object.
        LinkedHashMap<String, Photo> cachePhoto = new LinkedHashMap<>();
        try {
            for (int j = 0; j < photos.size(); j++) {
                cachePhoto.put(photos.get(j).id, photos.get(j));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (photos.size() > 0) {
            parentAlbum._hasPhotos = true;
        }

        // Replaces any earlier entry for this album, as happens after a forced refresh.
        synchronized (this) {
            cachedPhotos.put(parentAlbum.id, cachePhoto);
        }

        return photos;
    }

    /**
     * Fetches one page of up to 100 items for the album and appends the kept photos to the shared
     * accumulator. It returns the next token, an empty string on the last page, or null when the
     * inputs are null or the request returns nothing.
     */
    private String getPhotos(ArrayList<Photo> photos, String nextPageToken, Album photoAlbum) {
        if (photos == null || photoAlbum == null) {
            return null;
        }

        String url = TextUtils.concat("https://photoslibrary.googleapis.com/v1/mediaItems:search?access_token=", GoogleAPIProvider.getInstance().getUserToken()).toString();


        JSONObject json = null;
        try {
            HashMap<String, String> map = new HashMap(2);
            map.put("pageToken", nextPageToken);
            // The synthetic album has no id on the server, so it is sent as an empty albumId.
            map.put("albumId", TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID) ? "" : photoAlbum.id);
            map.put("pageSize", String.valueOf(100));
            // The fields mask trims each item to exactly the keys read below.
            map.put("fields", "mediaItems(baseUrl,id,filename,mediaMetadata(creationTime,height,width),mimeType),nextPageToken");

            json = HttpJsonClient.ask(url, map);
        } catch (Exception e) {
            e.printStackTrace();
            trackGA("getPhotos", DeviceUtils.getExceptionLocationInfo(e));
        }
        // A failed request posts a null photo to the receiver, and the null return ends the loop
        // in loadPhotos.
        if (json == null) {
            notifyGetPhoto(photoAlbum, null);

            trackGA("getPhotos", "json==null!");
            return null;
        }


        try {

            JSONArray items = null;
            try {
                items = json.optJSONArray(KEY_PHOTO_MEDIA_ITEMS);
                nextPageToken = json.optString(KEY_NEXT_PAGE_TOKEN);
            } catch (Exception e) {
                notifyGetPhoto(photoAlbum, null);
                trackGA("getPhotos", DeviceUtils.getExceptionLocationInfo(e));
            }
            // A page without mediaItems still returns its token, so paging carries on to the next
            // page.
            if (items == null) {
                return nextPageToken;
            }

            // Items are dropped in this order: missing mimeType, non-image, PNG when PNG is off,
            // HEIC/HEIF when HEIC is off, any type outside the six accepted ones, then a path
            // ending in .heic.
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    // Unlike the later filters, this one lowers the count for the synthetic album
                    // as well.
                    if (item.isNull("mimeType")) {
                        photoAlbum.count--;
                        continue;
                    }
                    String id = item.getString("id");
                    String mimeType = item.getString(KEY_PHOTO_MIME_TYPE);

                    // A type such as video/mp4 has no "image" in it and is dropped here.
                    if (!mimeType.contains("image")) {
                        trackGA("getPhotos", "mimeType = image : " + mimeType);
                        // Skipped items lower the album's count, except in the built-in album.
                        // In the built-in album, each photo that is kept raises the count at the
                        // end of the loop.
                        if (!TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                            photoAlbum.count--;
                        }
                        continue;
                    }

                    if (isNoPNG() && mimeType.equalsIgnoreCase(MIME_TYPE_PNG)) {
                        trackGA("getPhotos", "mimeType = image/png : " + mimeType);
                        if (!TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                            photoAlbum.count--;
                        }
                        continue;
                    }

                    if (isNoHEIC() && (mimeType.equalsIgnoreCase(MIME_TYPE_HEIC) || mimeType.equalsIgnoreCase(MIME_TYPE_HEIF))) {
                        if (!TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                            photoAlbum.count--;
                        }
                        continue;
                    }

                    if (!mimeType.equalsIgnoreCase(MIME_TYPE_PNG) &&
                            !mimeType.equalsIgnoreCase(MIME_TYPE_JPEG) &&
                            !mimeType.equalsIgnoreCase(MIME_TYPE_JPG) &&
                            !mimeType.equalsIgnoreCase(MIME_TYPE_HEIC) &&
                            !mimeType.equalsIgnoreCase(MIME_TYPE_HEIF) &&
                            !mimeType.equalsIgnoreCase(MIME_TYPE_WEBP)
                    ) {
                        trackGA("getPhotos", "mimeType != image/png && image/jpeg : " + mimeType);
                        if (!TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                            photoAlbum.count--;
                        }
                        continue;
                    }

                    JSONObject metadata = item.getJSONObject(KEY_PHOTO_META_DATA);
                    Photo photo = new Photo();
                    photo.from = Source.Picasa;
                    photo.id = id;
                    photo.name = item.getString(KEY_PHOTO_FILE_NAME);
                    photo.isPNG = mimeType.equalsIgnoreCase(MIME_TYPE_PNG);
                    photo.height = metadata.getInt(KEY_PHOTO_HEIGHT);
                    photo.width = metadata.getInt(KEY_PHOTO_WIDTH);
                    photo.mimeType = mimeType;
                    // The full-size URL requests the photo's own dimensions; a 4032x3024 photo
                    // gets baseUrl followed by =w4032-h3024.
                    photo.path = TextUtils.concat(item.getString(KEY_PHOTO_BASE_URL), "=w", Integer.toString(photo.width), "-", "h", Integer.toString(photo.height)).toString();

                    if (photo.path.endsWith(".heic") || photo.path.endsWith(".HEIC")) {
                        trackGA("getPhotos", "mimeType = image/heic : " + photo.path);
                        if (!TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                            photoAlbum.count--;
                        }
                        continue;
                    }
                    // Thumbnail and low-resolution URLs use fixed bounding boxes of 256 and 800
                    // pixels.
                    photo.thumbPath = TextUtils.concat(item.getString(KEY_PHOTO_BASE_URL), "=w256-h256").toString();
                    photo.lowResPath = TextUtils.concat(item.getString(KEY_PHOTO_BASE_URL), "=w800-h800").toString();
                    // Computed only after id, name, size, type and paths are set on the photo.
                    photo.itemId = CartPhotoItem.getItemIDByPhoto(photo) + ".jpg";
                    String date = metadata.getString(KEY_PHOTO_CREATE_TIME);
                    if (!TextUtils.isEmpty(date)) {

                        // The trailing Z is matched as a literal, so the formatter is set to UTC.
                        // A string that does not fit this pattern leaves the photo without a time.
                        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_ISO8601, Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));

                        try {
                            Date d = format.parse(date);

                            // takenTime and timestamp share the same epoch milliseconds; on a
                            // parse failure both keep their defaults.
                            photo.takenTime = photo.timestamp = d.getTime();
                        } catch (ParseException e) {
                            trackGA("getPhotos", DeviceUtils.getExceptionLocationInfo(e));
                        }
                    }
                    // The synthetic album starts at 100 in loadAlbums, so 240 kept photos leave
                    // its count at 340.
                    if (TextUtils.equals(photoAlbum.id, DEFAULT_ALBUM_ID)) {
                        photoAlbum.count++;
                    }

                    photos.add(photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackGA("getPhotos", DeviceUtils.getExceptionLocationInfo(e));
                }
            }
            // Each page notification carries a copy of every photo loaded so far for this album,
            // since the receiver replaces its list and the accumulator keeps growing on this thread.
            notifyGetPhotos(photoAlbum, new ArrayList<>(photos));
        } catch (Exception e) {
            e.printStackTrace();
            trackGA("getPhotos", DeviceUtils.getExceptionLocationInfo(e));
        }

        return nextPageToken;
    }

    /**
     * Fetches one page of up to 50 albums by GET. New ids are built, posted to the receiver and
     * added to the shared map; an id already in the map only raises that album's count by one.
     * Returns the next token, an empty string on the last page, or null on failure or when albums
     * is absent.
     */
    private String getAlbums(LinkedHashMap<String, Album> cacheAlbums, String nextPageToken) {
        JSONObject json = null;

        try {
            StringBuffer url = new StringBuffer("https://content-photoslibrary.googleapis.com/v1/albums");
            url.append("?access_token=");
            url.append(GoogleAPIProvider.getInstance().getUserToken());
            url.append("&pageSize=50");
            url.append("&fields=albums(coverPhotoBaseUrl,id,mediaItemsCount,title),nextPageToken");

            // The first call passes an empty token, so the first request carries no pageToken.
            if (!TextUtils.isEmpty(nextPageToken)) {
                url.append("&pageToken=");
                url.append(nextPageToken);
            }
            json = HttpJsonClient.get(url.toString());
        } catch (Exception e) {
            e.printStackTrace();
            trackGA("getAlbums", DeviceUtils.getExceptionLocationInfo(e));
        }

        if (json == null) {
            trackGA("getAlbums", "json==null!");
            return null;
        }

        try {
            JSONArray items = json.optJSONArray(KEY_ALBUMS);
            nextPageToken = json.optString(KEY_NEXT_PAGE_TOKEN);

            if (items == null) {
                return null;
            }

            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject item = items.getJSONObject(i);
                    String id = item.getString(KEY_ID);
                    Album cacheAlbum = cacheAlbums.get(id);
                    if (cacheAlbum == null) {
                        Album album = new Album();
                        album.from = Source.Picasa;
                        album.id = id;

                        String albumName = item.getString(KEY_ALBUM_NAME);
                        if (!TextUtils.isEmpty(albumName) && albumName.equalsIgnoreCase(DEFAULT_ALBUM_NAME_AUTO_BACKUP)) {// 对名字进行转化
                            AppController appController = AppController.getInstance();
                            albumName = appController.appContext.getString(R.string.TXT_PHOTOS);
                            album.isAutoBackupOfGoogle = true;
                        }
                        album.name = albumName;

                        // A missing or null mediaItemsCount gives the album a count of 0.
                        if (item.isNull(KEY_ALBUM_COUNT)) {
                            album.count = 0;
                        } else {
                            album.count = item.getInt(KEY_ALBUM_COUNT);
                        }

                        String path = item.getString(KEY_ALBUM_COVER_PATH);
                        album.path = path;
                        album.thumbPath = path;
                        // The album is posted to the main thread before it is added to the map, so
                        // the receiver may see it before loading ends.
                        notifyGetAlbum(album);

                        cacheAlbums.put(id, album);
                    } else {
                        cacheAlbum.count++;
                    }

                } catch (Exception e) {
                    // getString throws for a missing key, so an album without a title or cover URL
                    // is logged and left out.
                    Logger.e(TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            trackGA("getAlbums", DeviceUtils.getExceptionLocationInfo(e));
        }

        return nextPageToken;
    }

    /**
     * Runs on the io thread. The returned list is always empty; albums reach the receiver through
     * notifyGetAlbum and reach the cache through cachedAlbums. The cache is published only at the
     * end, so every early return leaves the old cache as it was.
     */
    private ArrayList<Album> loadAlbums() {
        String nextPageToken = "";
        ArrayList<Album> albums = new ArrayList<>();
        LinkedHashMap<String, Album> cacheAlbums = new LinkedHashMap<>();

        if (GoogleAPIProvider.getInstance().getUserId() == null) {
            notifyGetAlbum(null);

            return albums;
        }

        // The synthetic all-photos album is built and posted before any network call, so the
        // receiver always gets at least this one.
        Album defaultAlbum = new Album();
        defaultAlbum.id = DEFAULT_ALBUM_ID;
        defaultAlbum.count = 100;
        defaultAlbum.name = AppController.getInstance().appContext.getString(R.string.TXT_PHOTOS);
        defaultAlbum.from = Source.Picasa;
        String sdbPicasaPortrait;
        // Thumbnail comes from the stored "picture" preference and falls back to the same drawable
        // URI when that preference is empty.
        if (TextUtils.isEmpty(sdbPicasaPortrait = SecurePrefs.instance().getString("picture", "drawable://2131232302"))) {
            sdbPicasaPortrait = "drawable://2131232302";
        }
        defaultAlbum.thumbPath = sdbPicasaPortrait;
        defaultAlbum.path = sdbPicasaPortrait;
        notifyGetAlbum(defaultAlbum);

        cacheAlbums.put(defaultAlbum.id, defaultAlbum);

        if (GoogleAPIProvider.getInstance().isTokenValid()) {
            nextPageToken = this.getAlbums(cacheAlbums, nextPageToken);
        } else {
            // A second failure in a row gives up without asking for login again.
            if (retryTime >= 1) {
                isNoDatas = true;
                retryTime = 0;
                return albums;
            }
            this.clearCache();
            // A failed refresh counts one retry and asks the receiver to relogin on the main
            // thread.
            if (GoogleAPIProvider.getInstance().refreshToken() == false) {
                retryTime += 1;
                AppController.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GoogleAPIProvider.resetLoginStatus();
                        if (isReceiverExist()) {
                            receiver.get().relogin();
                        }
                    }
                });
                return albums;
            } else {
                nextPageToken = this.getAlbums(cacheAlbums, nextPageToken);
            }
        }

        // A map holding only the synthetic album means the first page added nothing, so the token
        // is refreshed and the page fetched once more. Trace: first call, retryTime 0, refresh
        // fails, retryTime becomes 1 and relogin is posted; the next call that again finds size 1
        // sets isNoDatas and resets retryTime to 0.
        if (cacheAlbums.size() == 1) {   //默认相册
            if (retryTime >= 1) {
                isNoDatas = true;
                retryTime = 0;
                return albums;
            }
            if (GoogleAPIProvider.getInstance().refreshToken() == false) {
                retryTime += 1;

                AppController.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GoogleAPIProvider.resetLoginStatus();
                        if (isReceiverExist()) {
                            receiver.get().relogin();
                        }
                    }
                });

                return albums;
            } else {
                nextPageToken = this.getAlbums(cacheAlbums, nextPageToken);
            }
        }

        // Fetches the remaining pages; a null token from a failed page also stops the loop.
        while (!TextUtils.isEmpty(nextPageToken)) {
            nextPageToken = this.getAlbums(cacheAlbums, nextPageToken);
        }

        if (cacheAlbums.size() <= 0) {
            isNoDatas = true;
            return albums;
        }

        // Posts gotAlbum(null) after all the albums; the same null call is made at the start when
        // there is no user id.
        notifyGetAlbum(null);
        synchronized (this) {
            cachedAlbums = cacheAlbums;
        }

        return albums;
    }


    private void fireGetAlbumTask() {

        // Album loading runs on an io thread; onNext then runs on the main thread and sends
        // finishGotAlbum once loadAlbums returns, including after its early returns. Errors are
        // received by onError and dropped.
        Observable.just(true).map(toget -> loadAlbumsTask(toget)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Album>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ArrayList<Album> albums) {

                try {
                    if (isReceiverExist()) {
                        receiver.get().finishGotAlbum(PicasaGalleryProvider.this.getRootAlbum());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }
        });
    }


    private void fireGetPhotosTask(Album album) {
        if (album == null) {
            return;
        }

        // doOnComplete is placed after observeOn, so finishGotAlbum runs on the main thread after
        // loadPhotos has returned.
        Observable.just(album).map(this::loadPhotos).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> sendFinishGotAlbum(album)).subscribe();
    }


    private void fireCachedPhotosTask(Album parentAlbum, LinkedHashMap<String, Photo> photoMaps) {
        if (parentAlbum == null) {
            return;
        }

        // distinct relies on Photo.equals and keeps the first occurrence in map order.
        List<Photo> photos =
                photoMaps.values().stream().distinct().collect(Collectors.toList());

        AppState.getApplication().postMain(() -> sendCachedPhotos(parentAlbum, photos));
    }

    private void sendCachedPhotos(Album parentAlbum, List<Photo> photos) {
        if (isReceiverExist()) {
            receiver.get().gotCachePhotos(parentAlbum, parentAlbum.from, photos);
            receiver.get().finishGotAlbum(parentAlbum);
        }
    }

    /**
     * Posts each photo to the main thread and sleeps 100 ms after every 50th; for 120 photos it
     * pauses after the 50th and the 100th and returns 120.
     */
    private Long cachePhotos(Album parentAlbum, LinkedHashMap<String, Photo> cachePhoto) {
        long standard = 0;
        for (String key : cachePhoto.keySet()) {
            Photo ph = cachePhoto.get(key);
            standard++;
            if (standard % 50 == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            notifyCachePhoto(parentAlbum, ph);
        }
        return standard;
    }

    /**
     * The send helpers run on the main thread and call the receiver only while it still exists.
     */
    private void sendCachePhoto(Album album, Photo photo) {
        if (isReceiverExist()) {
            receiver.get().gotPhoto(album, photo);
        }
    }

    private void sendFinishGotAlbum(Album album) {
        if (isReceiverExist()) {
            receiver.get().finishGotAlbum(album);
        }
    }

    private void sendGotPhotos(Album albumReceived, ArrayList<Photo> list) {
        if (isReceiverExist()) {
            receiver.get().gotPhotos(albumReceived, albumReceived.from, list);
        }
    }

    private void sendGotPhoto(Album albumReceived, Photo photoReceived) {
        if (isReceiverExist()) {
            receiver.get().gotPhoto(albumReceived, photoReceived);
        }
    }

    private void sendGotAlbum(Album album) {
        if (isReceiverExist()) {
            receiver.get().gotAlbum(album);
        }
    }

    /**
     * The Boolean only lets this method be used as the map step in fireGetAlbumTask; it is
     * ignored.
     */
    private ArrayList<Album> loadAlbumsTask(Boolean toget) {
        return loadAlbums();
    }

    @Override
    public Album getRootAlbum() {
        Album album = new Album();
        album.id = "pacasa_root";
        return album;
    }


    /**
     * The notify helpers let code on the io thread hand results to the main thread, where the
     * matching send helper runs.
     */
    private void notifyCachePhoto(Album parentAlbum, Photo ph) {
        AppState.getApplication().postMain(() -> sendCachePhoto(parentAlbum, ph));
    }

    private void notifyGetPhoto(Album currReceived, Photo photoReceived) {
        AppState.getApplication().postMain(() -> sendGotPhoto(currReceived, photoReceived));
    }

    private void notifyGetPhotos(Album currReceived, ArrayList<Photo> list) {
        AppState.getApplication().postMain(() -> sendGotPhotos(currReceived, list));
    }


    private void notifyGetAlbum(Album album) {
        AppState.getApplication().postMain(() -> sendGotAlbum(album));
    }

    private void trackGA(String action, String exceptionContent) {
    }
}
