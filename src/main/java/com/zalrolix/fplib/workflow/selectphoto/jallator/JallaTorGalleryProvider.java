/*
 * Supplies albums and photos from the JallaTor service to a gallery receiver. enumAlbums and
 * enumPhotos first replay cached results on the calling thread. Otherwise they start an RxJava
 * task that pages through the service on the io scheduler with blocking Retrofit calls and
 * delivers results on the main thread. The parsing helpers turn each JSON page into Album or Photo
 * objects and post per-item and empty-result notifications to the main thread while loading. The
 * receiver is held weakly and checked before each callback, and one retry flag is shared by the
 * album and photo tasks.
 */
package com.zalrolix.fplib.workflow.selectphoto.jallator;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import app.context.LoginState;

import app.core3.AppState;

import apiclient.ApiClient;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Album and photo source for JallaTor. Lists are fetched page by page on an io thread, cached,
 * and replayed to a weakly held receiver.
 */
public class JallaTorGalleryProvider extends BaseGalleryProvider {
    public final static int PAGE_SIZE = 1000;
    /**
     * Checked only before each further page, so a load can pass it by up to PAGE_SIZE minus one:
     * 99,999 items still trigger a page that may add 1,000, giving 100,999.
     */
    public final static int MAX_COUNT = 100000;

    public final static int REQUEST_CODE_FP_LOGIN = 101;

    /**
     * Holds photos of the most recently loaded album only, keyed by album id; the inner map keeps
     * photo order and is keyed by photo id.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos;
    /**
     * Ordered by first-seen album id; assigned only by a load that found at least one album.
     */
    private LinkedHashMap<String, Album> cachedAlbums;

    public JallaTorGalleryProvider(IGalleryReceiver receiver) {
        this.receiver = new WeakReference<>(receiver);
    }

    /**
     * Shared by both tasks and set back to true nowhere in this class, so one delayed retry in
     * total is made per provider instance, by whichever task fails first.
     */
    private boolean retry = true;
    /**
     * Set when the album task is subscribed and cleared on error or completion, so enumAlbums
     * calls made while a load is running start no second task.
     */
    private boolean requestingAlbum = false;
    private void fireGetAlbumTask() {
        if (requestingAlbum)
            return;

        // loadAlbums blocks on network calls, so it runs on the io scheduler, and the receiver
        // callbacks are moved to the main thread.
        Observable.just(true).map(trigger -> loadAlbums()).subscribeOn(Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Album>>() {
            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                requestingAlbum = false;
                // retry once after a short delay
                if (retry) {
                    retry = false;
                    // The retry goes through enumAlbums, so if a cache exists by then it is
                    // replayed instead of refetched.
                    AppState.getApplication().postMainDelayed(() -> enumAlbums(), 200L);
                }
            }

            @Override
            public void onComplete() {
                requestingAlbum = false;
            }

            @Override
            public void onNext(@NonNull ArrayList<Album> albums) {
                // The weak receiver is checked for every album because it may be cleared while
                // this loop runs.
                for (Album album : albums) {
                    if (isReceiverExist())
                        receiver.get().gotAlbum(album);
                }
                if (isReceiverExist())
                    receiver.get().finishGotAlbum(getRootAlbum());
            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.rxjava3.disposables.Disposable d) {
                requestingAlbum = true;
            }
        });
    }

    private void fireGetPhotosTask(Album mAlbum) {
        if (mAlbum == null)
            return;

        Observable.just(mAlbum).map(album -> loadPhotos(album)).subscribeOn(Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Photo>>() {
            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                if (retry) {
                    retry = false;
                    // Unlike the album task, the photo retry refetches the same album directly and
                    // skips the cache check.
                    AppState.getApplication().postMainDelayed(() -> fireGetPhotosTask(mAlbum), 200L);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(@NonNull ArrayList<Photo> photos) {
                // an empty result is retried once after a short delay
                if (photos.size() <= 0 && retry) {
                    retry = false;
                    AppState.getApplication().postMainDelayed(() -> fireGetPhotosTask(mAlbum), 200L);
                } else {
                    // Reached with photos, or with an empty list once the retry has been used, so
                    // a second empty result still finishes the album.
                    if (isReceiverExist())
                        receiver.get().finishGotAlbum(mAlbum);
                }
            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.rxjava3.disposables.Disposable d) {
            }
        });
    }

    /**
     * Parses one page into both collections. A malformed entry is skipped on its own. An id
     * already seen only increments that album's count. Returns the number of entries in the page.
     */
    private int getAlbums(ArrayList<Album> albums, LinkedHashMap<String, Album> newAlbums, int offset, int limit) {
        // Offset and limit are sent as strings; a null response or a false result flag returns 0,
        // which ends paging.
        JSONObject info = requestAlbumList(String.valueOf(offset), String.valueOf(limit));
        if (info != null && info.optBoolean("result")) {
            JSONArray jsonAlbums = info.optJSONArray("albums");
            if (jsonAlbums == null) return 0;
            for (int x = 0; x < jsonAlbums.length(); x++) {
                try {
                    JSONObject obj = jsonAlbums.optJSONObject(x);
                    if (obj != null) {
                        // getString, getInt and getJSONObject throw when a key is missing, which
                        // drops this entry through the catch below; an album is listed only with a
                        // cover that has an s size URL.
                        String id = obj.getString("album_id");
                        Album album = newAlbums.get(id);
                        if(album == null) {
                            album = new Album();
                            album.from = Source.JallaTor;
                            album.id = id;
                            album.name = obj.getString("name");
                            album.path = obj.getJSONObject("cover").getJSONObject("sizes").getJSONObject("s").getString("url");
                            album.thumbPath = album.path;
                            album.count = obj.getInt("count");
                            newAlbums.put(id, album);
                            albums.add(album);
                        }else {
                            album.count += 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The raw entry count, including dropped and duplicate entries, is what loadAlbums
            // compares with PAGE_SIZE.
            return jsonAlbums.length();
        }
        return 0;
    }

    private int getPhotos(Album album, ArrayList<Photo> photos, String albumId, int offset, int limit) {
        String highQuality = "0";
        JSONObject info = requestAlbumInfo(albumId, highQuality, String.valueOf(offset), String.valueOf(limit));
        if (info != null && info.optBoolean("result")) {
            JSONArray jsonPhotos;
            // A missing photos array notifies the receiver with a null photo and returns 0, which
            // stops paging.
            try {
                jsonPhotos = info.getJSONArray("photos");
            } catch (Exception e) {
                try {
                    notifyGetPhoto(album, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            }
            try {
                // One malformed entry throws out of this loop to the catch below, dropping it and
                // every later entry in the page, while the full page length is still returned.
                for (int x = 0; x < jsonPhotos.length(); ++x) {
                    JSONObject obj = jsonPhotos.getJSONObject(x);
                    String photoId = obj.getString("id");
                    Photo photo = new Photo();
                    photo.from = Source.JallaTor;
                    photo.id = photoId;
                    // mimeType is set only when photo_fmt is present, so photos without it pass
                    // both format filters below.
                    if (obj.has("photo_fmt")){
                        photo.mimeType = MimeTypeUtil.getMimeType(obj.getString("photo_fmt"));
                    }
                    photo.path = obj.getString("url");
                    // Filtered photos are skipped before the size URLs are read, so they are
                    // neither stored nor notified but still count toward the page length.
                    if (isNoPNG() && photo.mimeType != null && photo.mimeType.toLowerCase().contains("png")) {
                        continue;
                    }
                    if (isNoHEIC() && photo.mimeType != null && (photo.mimeType.toLowerCase().contains("heic") || photo.mimeType.toLowerCase().contains("heif"))) {
                        continue;
                    }
                    photo.thumbPath = obj.getJSONObject("sizes").getJSONObject("s").getString("url");
                    // AppState.isSAApp decides which size key supplies the low-resolution URL.
                    if(AppState.isSAApp()){
                        photo.lowResPath = obj.getJSONObject("sizes").getJSONObject("m").getString("url");
                    }else{
                        photo.lowResPath = obj.getJSONObject("sizes").getJSONObject("ms").getString("url");
                    }
                    photo.height = obj.getInt("height");
                    photo.width = obj.getInt("width");
                    String date = obj.optString("date");
                    if(!TextUtils.isEmpty(date)){
                        Date d;
                        String format = "yyyy:MM:dd HH:mm:ss";
                        try{
                            // The pattern is picked from the separators: no hyphen means
                            // colon-separated date parts, a hyphen with T means the T-separated
                            // form, and otherwise a space-separated form is used. All are parsed
                            // in the device's default locale, and a parse failure leaves the times
                            // unset.
                            if(!date.contains("-")){
                                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                                d = formatter.parse(date);
                            }else if(date.contains("T")){
                                format = "yyyy-MM-dd'T'HH:mm:ss";
                                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                                d = formatter.parse(date);
                            }else{
                                format = "yyyy-MM-dd HH:mm:ss";
                                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                                d = formatter.parse(date);
                            }
                            if(d != null){
                                // timestamp and takenTime get the same epoch milliseconds.
                                photo.timestamp = photo.takenTime = d.getTime();
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    photos.add(photo);
                    // Each photo is posted to the main thread as soon as it is parsed, before the
                    // whole load finishes.
                    notifyGetPhoto(album,photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonPhotos.length();
        }
        return 0;
    }

    /**
     * Runs on the io thread. Paging continues while the server's previous page was full, with count
     * advanced to the next offset. Example: 1000 albums on the first page, so offset 1000 is
     * fetched; if that page holds 400, paging stops.
     */
    private ArrayList<Album> loadAlbums() {
        // newAlbums detects duplicate ids and becomes the cache; albums holds the same objects as
        // the list handed to onNext.
        LinkedHashMap<String, Album> newAlbums = new LinkedHashMap<>();
        ArrayList<Album> albums = new ArrayList<>();
        int count = 0;
        int pageLength = getAlbums(albums, newAlbums, count, PAGE_SIZE);
        while (pageLength >= PAGE_SIZE && newAlbums.size() < MAX_COUNT) {
            pageLength = getAlbums(albums, newAlbums, count += PAGE_SIZE, PAGE_SIZE);
        }
        // With no albums, the receiver is sent a null album and the cache is left as it was;
        // onNext still reports finish with a new root album.
        if (newAlbums.size() <= 0) {
            notifyGetAlbum(null);
        } else {
            cachedAlbums = newAlbums;
        }
        return albums;
    }
    private ArrayList<Photo> loadPhotos(Album album) {
        String id = album.id;
        ArrayList<Photo> photos = new ArrayList<>();
        // An album without an id is reported as having no photos and gets an empty list, with no
        // request made.
        if (id == null || id.length() == 0) {
            notifyGetPhoto(album, null);
            return photos;
        }
        int count = 0;
        int pageLength = getPhotos(album, photos, id, count, PAGE_SIZE);
        // album.count also bounds paging. With a count of 1500, a full first page of 1000 leads to
        // offset 1000, and a second page of 500 ends it. Skipped PNG or HEIC entries make
        // photos.size() lag behind the offset.
        while (pageLength >= PAGE_SIZE && photos.size() < album.count && photos.size() < MAX_COUNT) {
            pageLength = getPhotos(album, photos, id, count += PAGE_SIZE, PAGE_SIZE);
        }
        if (photos.size() <= 0) {
            notifyGetPhoto(album, null);
        } else {
            // A new map replaces the whole cache, so only this album's photos remain cached.
            cachedPhotos = new HashMap<>();
            LinkedHashMap<String, Photo> lp = new LinkedHashMap<>();
            for (int i=0; i<photos.size(); ++i) {
                // A repeated photo id keeps its first position but takes the later Photo object.
                lp.put(photos.get(i).id, photos.get(i));
            }
            if(photos.size() > 0)
                album._hasPhotos = true;
            cachedPhotos.put(album.id, lp);
        }
        return photos;
    }
    /**
     * Posted to the main thread because loadAlbums calls it from the io thread.
     */
    private void notifyGetAlbum(final Album album) {
        AppState.getApplication().postMain(() -> {
            if(isReceiverExist()){
                receiver.get().gotAlbum(album);
            }
        });
    }

    private void notifyGetPhoto(final Album album, final Photo pp) {
        AppState.getApplication().postMain(() -> {
            if(isReceiverExist()){
                receiver.get().gotPhoto(album,pp);
            }
        });
    }

    @Override
    public boolean didLogin() {
        // Login status comes from the app-wide LoginState rather than from this provider.
        return LoginState.hasLogin();
    }

    @Override
    public boolean enumAlbums() {
        // use cached data
        if ((cachedAlbums != null) && (!cachedAlbums.isEmpty())) {
            for (String s : cachedAlbums.keySet()) {
                if (isReceiverExist()){
                    receiver.get().gotAlbum(cachedAlbums.get(s));
                }
            }
            if(isReceiverExist()){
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
    public boolean enumPhotos(Album album, boolean init) {
        // The root album lists albums instead of photos and returns false whether or not the
        // albums came from the cache.
        if (isRootAlbum(album)) {// album root
            enumAlbums();
            return false;
        }
        // init forces a refetch; otherwise a cached album is replayed synchronously and true is
        // returned.
        if (!init) {
            if (cachedPhotos != null && cachedPhotos.containsKey(album.id)) {
                for (String s : cachedPhotos.get(album.id).keySet()) {
                    if (isReceiverExist()){
                        receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(s));
                    }
                }
                if (isReceiverExist()){
                    receiver.get().finishGotAlbum(album);
                }
                return true;
            }
        }

        // refreshGrid runs before the asynchronous fetch starts; results arrive later through
        // gotPhoto and finishGotAlbum.
        if (isReceiverExist()){
            receiver.get().refreshGrid();
        }
        fireGetPhotosTask(album);

        return false;
    }

    @Override
    public Album getRootAlbum() {
        // A new root Album with id root is created on each call.
        Album root = new Album();
        root.id = "root";
        return root;
    }

    public void login(Activity context, Source source) {
        //Not need
    }

    @Override
    public void pageFinished(String url) {
        //Not need
    }

    @Override
    public String getLoginURL() {
        return null;
    }

    /**
     * call.execute blocks until the response arrives, which is why the loaders run on the io
     * scheduler. Only IOException is caught, and a failure or empty body returns null.
     */
    public JSONObject requestAlbumInfo(String albumId, String highQuality, String offset, String limit) {
        JSONObject rspObj = null;
        try{
            FPApiStores service = ApiClient.getService(FPApiStores.class);
            Call<JSONObject> call = service.getAlbumInfo(albumId, highQuality, offset, limit);
            if (call != null) {
                rspObj = call.execute().body();
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        return rspObj;
    }

    /**
     * Uses the same blocking pattern as requestAlbumInfo; getAlbums calls it once per page.
     */
    public JSONObject requestAlbumList(String offset, String limit) {
        JSONObject rspObj = null;
        try {
            FPApiStores service = ApiClient.getService(FPApiStores.class);
            Call<JSONObject> call = service.getAlbumList(offset,limit);
            if (call != null) {
                rspObj = call.execute().body();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return rspObj;
    }
}
