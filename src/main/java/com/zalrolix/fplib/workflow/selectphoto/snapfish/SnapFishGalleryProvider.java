/*
 * Lists a remote photo service's albums and photos for a gallery picker, using an OAuth access
 * token kept in secure preferences. getLoginURL hands out the sign-in page, and pageFinished pulls
 * the token out of the redirect URL's fragment and stores it. enumAlbums and enumPhotos replay
 * cached results at once when they have them. Otherwise they start an RxJava task that fetches
 * JSON on the io scheduler, posts each album or photo to the weakly held receiver on the main
 * thread, and ends with finishGotAlbum. Albums are cached by id and photos by album id;
 * searchingAlbumThread and bSearchingAlbums block duplicate fetches, and mNeedRetry carries an
 * HTTP failure from a worker callback to the error handler, which can clear the token and ask for
 * a new login.
 */
package com.zalrolix.fplib.workflow.selectphoto.snapfish;

import app.ui.SpecialEffectsUtils;

import app.util2.SecurePrefs;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.context.AppController;

import app.core3.AppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.welroto.HttpJsonClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * receiver, isReceiverExist, isNoPNG and isRootAlbum are used here but not declared here, so they
 * come from BaseGalleryProvider.
 */
public class SnapFishGalleryProvider extends BaseGalleryProvider {
    /**
     * The endpoints come in production and staging pairs, and each URL builder below picks one
     * member of a pair through bStageServer.
     */
    public static String cProductLoginURLFormat = "https://www.snapfish.com/oauth2/auth?client_id=%s&redirect_uri=%s&state=%s";
    public static String cStageLoginURLFormat = "https://us.sf-stg.com/oauth2/auth?client_id=%s&redirect_uri=%s&state=%s";
    public static String cProductServicePictEndPoint = "https://assets.snapfish.com/pict/v2/collection/";
    public static String cStageServicePictEndPoint = "https://pct.sf-stg.com/pict/v2/collection/";
    public static String cProductThumbnailEndPoint = "https://tnl.snapfish.com/assetrenderer/v2/thumbnail/";
    public static String cStageThumbnailEndPoint = "https://tnl.sf-stg.com/assetrenderer/v2/thumbnail/";

    /**
     * These are static, so every instance shares them, and each constructor call overwrites them
     * from the app configuration.
     */
    public static String cAppID;
    public static String cAppIDStage;
    public static String cRedirectURL = "https://fp.callback.example/services/snapfish_callback.php";

    /**
     * Nothing in this class assigns this flag, and it starts false, so the production endpoints
     * are used unless it is changed elsewhere.
     */
    private static boolean bStageServer = false;

    public static final String SNAPFISH_DRIVE_ROOT = "root";
    public static final String kSnapfishToken = "snapfish-Token";
    /**
     * Shared by all instances and sent with every request. getSignStatus and getLoginURL reload it
     * from storage, pageFinished sets it and clearToken nulls it.
     */
    private static String accessToken;


    // caching
    private int nPagingCount = 200;
    /**
     * Insertion order is kept, so replays in enumAlbums follow the server's order. The map is
     * created lazily in getAlbums and gains a root entry once it holds any album.
     */
    private LinkedHashMap<String, Album> cachedAlbums;
    /**
     * Maps an album id to its photos keyed by photo id. An album whose fetch returned nothing is
     * still stored, with an empty map.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos;
    /**
     * Holds the ids of albums whose photo fetch is running. enumPhotos adds to it on the caller's
     * thread and getPhotos removes from it on an io thread, so both lock on the list itself.
     */
    private ArrayList<String> searchingAlbumThread = new ArrayList<String>();
    /**
     * True only while getAlbums runs, and enumAlbums refuses to start while it is set.
     */
    private boolean bSearchingAlbums = false;

    /**
     * Written from HTTP error callbacks on the worker thread and read in getAlbums and in the
     * album task's onError, where it triggers token clearing and relogin.
     */
    private boolean mNeedRetry = false;


    public SnapFishGalleryProvider(IGalleryReceiver _receiver) {
        super();


        cAppID = AppController.getInstance().config.appId;
        cAppIDStage = AppController.getInstance().config.appIdStage;
        cRedirectURL = AppController.getInstance().config.redirectUrl;

        if (searchingAlbumThread!=null) {
            searchingAlbumThread.clear();
        }
        if (cachedPhotos!=null) {
            cachedPhotos.clear();
        }
        if (cachedAlbums!=null) {
            cachedAlbums.clear();
        }

        // Holding the receiver weakly keeps this provider from keeping it alive, which is why
        // every use goes through isReceiverExist first.
        this.receiver = new WeakReference<IGalleryReceiver>(_receiver);
    }

    private String _getLoginURL()
    {
        if (bStageServer) {
            // The state parameter only names the chosen server, "Stage" or "Product".
            return String.format(cStageLoginURLFormat, cAppIDStage, cRedirectURL, "Stage");
        }
        return String.format(cProductLoginURLFormat, cAppID, cRedirectURL, "Product");
    }


    private String _getAlbumsURL()
    {
        // The same list URL with no query parameters serves both servers.
        return (bStageServer) ? cStageServicePictEndPoint + "list?" :
                cProductServicePictEndPoint + "list?";
    }

    /**
     * nStart and nCount become skip and limit; for nStart 200 and nCount 200 the URL ends in
     * "/assets?skip=200&limit=200".
     */
    private String _getAssetsURL(String albumId, int nStart, int nCount)
    {
        if (bStageServer) {
            return cStageServicePictEndPoint + albumId + "/assets?skip=" + nStart + "&limit=" + nCount;
        }
        return cProductServicePictEndPoint + albumId + "/assets?skip=" + nStart + "&limit=" + nCount;
    }

    private String _getThumbnailURL(String thumbnailId)
    {
        if (bStageServer) {
            // Builds a 400-pixel-high render of the thumbnail id, used as a photo's grid
            // thumbnail.
            return SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), cStageThumbnailEndPoint, thumbnailId, "?height=400");
        }
        return SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), cProductThumbnailEndPoint, thumbnailId, "?height=400");
    }

    private String _getLowResolutionURL(String thumbnailId)
    {
        if (bStageServer) {
            // Same renderer at 600 pixels high, used for album covers and each photo's lowResPath.
            return SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), cStageThumbnailEndPoint, thumbnailId, "?height=600");
        }
        return SpecialEffectsUtils.appendThreeStrings(new StringBuilder(), cProductThumbnailEndPoint, thumbnailId, "?height=600");
    }

    public static String readToken()
    {
        // Returns null when no token has been stored.
        return SecurePrefs.instance().getString(kSnapfishToken, null);
    }

    public static void saveToken(String accessToken)
    {
        SecurePrefs.instance().putString(kSnapfishToken, accessToken);
    }

    public static void clearToken()
    {
        SecurePrefs.instance().remove(kSnapfishToken);
        // The static copy is nulled too, so requests made before the next read do not send the
        // removed token.
        accessToken = null;

    }

    public static boolean getSignStatus()
    {
        // Refreshes the static token from storage as a side effect, so a later request uses
        // whatever is stored now.
        accessToken = readToken();
        // An empty stored string counts as signed out.
        return (accessToken != null && accessToken.length() > 0);
    }

    public static void signout()
    {
        if (SnapFishGalleryProvider.getSignStatus()) {
            SnapFishGalleryProvider.clearToken();
            // Cookies are removed as well so the web login page cannot reuse the old session.
            WebUtils.deleteAllCookies();
        }
    }


    /**
     * Runs on an io thread from fireGetAlbumsTask. It returns only albums not cached before this
     * call, while each one is also posted to the receiver and added to the cache as it is parsed.
     */
    private ArrayList<Album> getAlbums(String urlString)
    {
        bSearchingAlbums = true;

        ArrayList<Album> outAlbums = new ArrayList<Album>();
        if (TextUtils.isEmpty(urlString)) {
            bSearchingAlbums = false;
            return outAlbums;
        }

        // A 401 from this request sets mNeedRetry; other error codes are ignored here.
        JSONObject jsonBody = HttpJsonClient.get_snapfish(urlString, accessToken, new IHttpErrorReciever() {
            @Override
            public void OnHttpError(int code, String msg) {
                if (code == 401) {
                    mNeedRetry = true;
                }
            }
        });
        // A null body gets exactly one more attempt with the same URL and token.
        if (jsonBody == null) {
            jsonBody = HttpJsonClient.get_snapfish(urlString, accessToken, new IHttpErrorReciever() {
                @Override
                public void OnHttpError(int code, String msg) {
                    if (code == 401) {
                        mNeedRetry = true;
                    }
                }
            });
        }

        // If both attempts return null, an empty list comes back and the album task still reports
        // finishGotAlbum as if it had succeeded.
        if (jsonBody!=null) {
            String result = jsonBody.optString("result");
            // mNeedRetry is checked here so that a 401 from either attempt fails the call even
            // when a body was returned.
            if ("false".equalsIgnoreCase(result) || mNeedRetry) {
                if (isReceiverExist()) {
                    receiver.get().processError();
                }
                bSearchingAlbums = false;
                // Throwing makes the Rx chain call onError in fireGetAlbumsTask, which clears the
                // token and asks for relogin when mNeedRetry is set.
                throw new RuntimeException("Get SnapFish Data Fail!");
            }


            JSONArray entities = jsonBody.optJSONArray("entities");
            if(cachedAlbums == null) {
                cachedAlbums = new LinkedHashMap<String, Album>();
            }
            if (entities != null) {
                for (int i=0; i<entities.length(); i++) {
                    try{
                        JSONObject entity = (JSONObject) (entities.get(i));
                        String albumId = entity.optString("id");
                        // Entities with an empty id are skipped, and an id already in the cache is
                        // neither returned again nor re-posted.
                        if (!TextUtils.isEmpty(albumId)) {
                            Album album  = cachedAlbums.get(albumId);
                            if (album == null) {
                                album = new Album();
                                album.from = Source.SnapFish;
                                album.parentID = SNAPFISH_DRIVE_ROOT;
                                album.id = albumId;

                                try {
                                    JSONArray userTags = entity.optJSONArray("userTags");
                                    JSONArray assetIdList = entity.optJSONArray("assetIdList");
                                    JSONObject jsonFirstAssetId = entity.optJSONObject("firstAssetId");

                                    if (userTags != null) {
                                        // Only the first user tag gives the album's name; the
                                        // tag's key is not checked.
                                        JSONObject entityUserTag = (JSONObject) (userTags.get(0));
                                        album.name = entityUserTag.optString("value");
                                    }

                                    if (jsonFirstAssetId != null) {
                                        String thumbnailID = jsonFirstAssetId.optString("thumbnailEncryption");

                                        // The album cover is the 600-pixel render of the first
                                        // asset's thumbnailEncryption value.
                                        album.path = _getLowResolutionURL(thumbnailID);
                                    }

                                    if (assetIdList != null) {
                                        // This count is provisional; getPhotos replaces it with
                                        // the number of distinct photos it loads.
                                        album.count = assetIdList.length();
                                    }

                                    outAlbums.add(album);
                                    notifyGetAlbum(album);
                                    cachedAlbums.put(albumId, album);
                                }
                                catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cachedAlbums.size()>0) {
                // The root entry is keyed by its id so getParentAlbum can find it through an
                // album's parentID.
                cachedAlbums.put(getRootAlbum().id, getRootAlbum());
            }
        }
        bSearchingAlbums = false;

        return outAlbums;
    }

    /**
     * Runs on an io thread from fireGetPhotoTask and loads pages until a short one arrives. With
     * 450 photos it requests skip 0, 200 and 400, gets 200, 200 and 50 entries, and stops after
     * the third.
     */
    private ArrayList<Photo> getPhotos(Album album)
    {
        String albumId = album.id;

        // enumPhotos has marked this album as being fetched, so it will not start a second fetch
        // for it while this one runs.

        ArrayList<Photo> outPhotos = new ArrayList<Photo>();

        // Keyed by photo id, which is the full-size URL, so repeated entries collapse here and in
        // album.count while outPhotos keeps every one.
        HashMap<String, Photo> photos = new LinkedHashMap<String, Photo>();

        int nStart = 0;

        ArrayList<Photo> assetPhotos = new ArrayList<Photo>();
        // The page length counts the entities the server sent, including any skipped for PNG or
        // for parse failures, so skipped entries still make a page count as full.
        int pageLength = getPhotosByAssets(album, nStart, assetPhotos);
        while (pageLength > 0) {
            int i = 0;
            for (i=0; i< assetPhotos.size(); i++) {
                try{
                    photos.put(assetPhotos.get(i).id, assetPhotos.get(i));
                    outPhotos.add(assetPhotos.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (i=0; i< assetPhotos.size(); i++) {
                // Each photo is posted to the main thread, so the receiver gets photos page by
                // page before the task's final finishGotAlbum.
                notifyGetPhoto(album, assetPhotos.get(i));
            }

            if (outPhotos.size()>0) {
                if (!album._hasPhotos) {
                    album._hasPhotos = true;
                }
            }

            if (pageLength == nPagingCount) {
                // A page of fewer than nPagingCount entries is taken as the last one, and an empty
                // page ends the loop at the while test, so paging stops on the first short or
                // empty response.
                nStart = nStart + nPagingCount;
                assetPhotos.clear();
                pageLength = getPhotosByAssets(album, nStart, assetPhotos);
            } else {
                break;
            }

        }

        if (cachedPhotos == null) {
            cachedPhotos = new HashMap<String, LinkedHashMap<String, Photo>>();
        }

        // An empty result is cached too, so later enumPhotos calls replay it instead of fetching
        // again unless device mode is asked for.
        cachedPhotos.put(albumId, (LinkedHashMap<String, Photo>)photos);
        album.count = photos.size();

        synchronized (searchingAlbumThread) {
            // Clearing the mark lets enumPhotos start a new fetch for this album after this one
            // ends.
            searchingAlbumThread.remove(albumId);
        }

        return outPhotos;
    }

    // with metadata; returns the number of entities in the page
    private int getPhotosByAssets(Album album, int nStart, ArrayList<Photo> outPhotos)
    {
        String albumId = album.id;
        // Every page asks for nPagingCount entries, so getPhotos can compare the returned length
        // with it.
        String urlString = this._getAssetsURL(albumId, nStart, nPagingCount);


        JSONObject jsonBody = HttpJsonClient.get_snapfish(urlString, accessToken, new IHttpErrorReciever() {
            @Override
            public void OnHttpError(int code, String msg) {
                // Here any HTTP error, not just 401, sets mNeedRetry.
                mNeedRetry = true;
            }
        });
        if (jsonBody == null) {
            jsonBody = HttpJsonClient.get_snapfish(urlString, accessToken, new IHttpErrorReciever() {
                @Override
                public void OnHttpError(int code, String msg) {
                    mNeedRetry = true;
                }
            });
        }
        if (jsonBody!=null) {

            JSONArray entities = jsonBody.optJSONArray("entities");
            if (entities != null) {
                for (int i=0; i<entities.length(); i++) {
                    try {
                        JSONObject entity = entities.getJSONObject(i);
                        // getString throws when the id is missing, and the catch below then skips
                        // the whole entity.
                        entity.getString("id");

                        JSONArray files = entity.optJSONArray("files");
                        // A missing userTags array becomes an empty one so the tag loops below
                        // simply do not run.
                        JSONArray metaData = entity.optJSONArray("userTags") != null ? entity.optJSONArray("userTags") : new JSONArray();

                        {
                            String thumbnailPath = "";
                            String fullsizePath = "";
                            String caption = "";
                            int width = 0;
                            int height = 0;

                            // The caption is the value of the first tag whose key equals
                            // "caption", ignoring case; without one the name stays empty.
                            for(int j=0; j<metaData.length(); j++) {
                                JSONObject attrData = (JSONObject)(metaData.get(j));
                                if(attrData != null) {
                                    // get asset name = caption
                                    if (attrData.optString("key") != null) {
                                        if (attrData.optString("key").equalsIgnoreCase("caption")) {
                                            caption = attrData.optString("value");
                                            break;
                                        }
                                    }
                                }
                            }

                            // filter PNG
                            boolean bContainPNG = false;
                            if (isNoPNG()) {
                                // Any tag value ending in ".png", in any case, marks the asset as
                                // PNG, whatever the tag's key.
                                for (int j = 0; j < metaData.length(); j++) {
                                    JSONObject attrData = (JSONObject) (metaData.get(j));
                                    if (attrData != null) {
                                        if (attrData.optString("key") != null) {
                                            String value = attrData.optString("value");
                                            if (!TextUtils.isEmpty(value)) {
                                                value = value.toLowerCase();
                                            }
                                            if (value.endsWith(".png")) {
                                                bContainPNG = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (bContainPNG) {
                                    // This continue skips to the next entity, but the skipped
                                    // asset still counts in the length this method returns.
                                    continue;
                                }
                            }

                            // Without a files array the loop does not run, leaving both paths
                            // empty and the size zero.
                            for(int j=0; j<(files!=null?files.length():0); j++)
                            {
                                JSONObject file = (JSONObject)(files.get(j));
                                if(file!=null)
                                {
                                    // The HIRES file supplies the full-size URL and dimensions,
                                    // and the THUMBNAIL file supplies the id passed to the
                                    // renderer; if a type appears twice, the later file wins.
                                    if("HIRES".equalsIgnoreCase(file.optString("fileType")))
                                    {
                                        fullsizePath = file.getString("url");
                                        width = file.optInt("width");
                                        height = file.optInt("height");
                                    }
                                    else if("THUMBNAIL".equalsIgnoreCase(file.optString("fileType")))
                                    {
                                        thumbnailPath = file.getString("url");
                                    }
                                    else if("OLOWERS".equalsIgnoreCase(file.optString("fileType")))
                                    {
                                        file.getString("url");
                                    }
                                }
                            }

                            Photo newPhoto = new Photo();
                            newPhoto.from = Source.SnapFish;
                            newPhoto.name = caption;
                            newPhoto.path = fullsizePath;
                            // Using the full-size URL as the id is what lets getPhotos drop
                            // duplicates by key.
                            newPhoto.id = fullsizePath;
                            newPhoto.thumbPath = _getThumbnailURL(thumbnailPath);
                            newPhoto.lowResPath = _getLowResolutionURL(thumbnailPath);
                            newPhoto.width = width;
                            newPhoto.height = height;

                            String createDate = entity.optString("createDate");
                            if (!TextUtils.isEmpty(createDate)) {
                                try {
                                    // createDate is read as seconds and turned into milliseconds,
                                    // so "1000" becomes 1000000. A value that does not parse
                                    // leaves both times unset.
                                    long createTime = Long.parseLong(createDate) * 1000L;
                                    newPhoto.takenTime = newPhoto.timestamp = createTime;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            outPhotos.add(newPhoto);
                        }

                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returned even when every entity was skipped, so a full page of skipped assets
                // still makes getPhotos request the next page.
                return entities.length();
            }
        }

        return 0;
    }

    /**
     * These wrappers declare Throwable so the method references fit RxJava's map function type.
     */
    private ArrayList<Album> albumsTask(String url) throws Throwable{
        return getAlbums(url);
    }

    private ArrayList<Photo> photosTask(Album album) throws Throwable{
        return getPhotos(album);
    }

    // Rx
    private void fireGetAlbumsTask(String url) {
        if(TextUtils.isEmpty(url))
            return;

        // getAlbums runs on an io thread and the observer runs on the main thread. onNext ignores
        // the list because each album was already posted during parsing.
        Observable.just(url).map(this::albumsTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Album>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ArrayList<Album> albums) {
                if (isReceiverExist()) {
                    receiver.get().finishGotAlbum(getRootAlbum());
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if(isReceiverExist()) {
                    receiver.get().processError();
                }
                // mNeedRetry here means an HTTP 401 was seen, so the stored token is dropped, the
                // receiver is asked to log in again and the flag is reset for the next attempt.
                if (mNeedRetry) {
                    SnapFishGalleryProvider.clearToken();
                    if (isReceiverExist()) {
                        receiver.get().relogin();
                    }
                    mNeedRetry = false;
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // Rx
    private void fireGetPhotoTask(Album album) {
        if(album==null)
            return;

        // Works like fireGetAlbumsTask but finishes with the fetched album, and its onError only
        // reports the error.
        Observable.just(album).map(this::photosTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Photo>>()
        {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ArrayList<Photo> photos) {
                if (isReceiverExist()) {
                    receiver.get().finishGotAlbum(album);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if(isReceiverExist()) {
                    receiver.get().processError();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }


    private void notifyAlbumResult(final Album res)
    {
        if(isReceiverExist())
            receiver.get().gotAlbum(res);
    }

    private void notifyPhotoResult(final Album album, final Photo photo)
    {
        if(isReceiverExist())
            receiver.get().gotPhoto(album, photo);
    }

    private void notifyGetAlbum(final Album res) {
        // getAlbums runs off the main thread, so each album is handed to the receiver through the
        // main thread instead.
        AppState.getApplication().postMain(new Runnable() {
            @Override
            public void run() {
                notifyAlbumResult(res);
            }
        });
    }

    private void notifyGetPhoto(final Album album, final Photo photo) {
        AppState.getApplication().postMain(new Runnable() {
            @Override
            public void run() {
                notifyPhotoResult(album, photo);
            }
        });
    }

    // IGalleryProvider Interface
    @Override
    public boolean didLogin() {
        return SnapFishGalleryProvider.getSignStatus();
    }

    @Override
    public Album getRootAlbum()
    {
        // A fresh object is built on each call, so root albums are told apart by id, not by
        // identity.
        Album rootAlbum = new Album();
        rootAlbum.from = Source.SnapFish;
        rootAlbum.id = SNAPFISH_DRIVE_ROOT;
        rootAlbum.name = "";
        rootAlbum.count = 0;

        return rootAlbum;
    }

    @Override
    public boolean enumAlbums()
    {
        if (!didLogin()) {
            return false;
        }

        // A second request while a fetch runs returns false instead of starting another.
        if (bSearchingAlbums) {
            return false;
        }

        // A filled cache is replayed at once on the caller's thread, including the root entry
        // stored with the albums.
        if (cachedAlbums!=null && cachedAlbums.size()>0) {
            for (String key : cachedAlbums.keySet())
            {
                if (isReceiverExist()) {
                    receiver.get().gotAlbum(cachedAlbums.get(key));
                }
            }
            if (isReceiverExist()) {
                receiver.get().finishGotAlbum(getRootAlbum());
            }
        }
        else {
            String url = _getAlbumsURL();
            fireGetAlbumsTask(url);
        }
        // True means the albums were either replayed or a fetch was started.
        return true;
    }

    @Override
    public Album getParentAlbum(Album album)
    {
        // When the cache exists, an unknown parent id gives null; only a missing cache or a null
        // parentID falls back to a new root album.
        if (cachedAlbums!=null && album.parentID!=null) {
            return cachedAlbums.get(album.parentID);
        }
        else {
            return getRootAlbum();
        }
    }

    @Override
    public boolean enumPhotos(Album album, boolean bDeviceMode)
    {
        if (!didLogin()) {
            return false;
        }
        if (receiver != null && album != null) {
            // Asking for the root's photos lists albums instead and returns false.
            if (isRootAlbum(album)) {
                enumAlbums();
                return false;
            }
            else {
                // Device mode forces a new fetch even when the album's photos are cached.
                if (bDeviceMode || cachedPhotos==null || !cachedPhotos.containsKey(album.id))// not in memory
                {
                    // check containing thread, and mark the album as being fetched
                    synchronized (searchingAlbumThread) {
                        // A second request for an album already being fetched returns false
                        // without starting another task.
                        if (searchingAlbumThread.contains(album.id)) {
                            return false;
                        }
                        searchingAlbumThread.add(album.id);
                    }

                    if (isReceiverExist()) {
                        receiver.get().refreshGrid();
                    }

                    fireGetPhotoTask(album);
                }
                else//in memory
                {
                    // Cached photos are replayed in the order they were first loaded, then the
                    // album is reported finished.
                    Iterator<String> it = cachedPhotos.get(album.id).keySet().iterator();
                    while(it.hasNext())
                    {
                        if (isReceiverExist()) {
                            receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(it.next()));
                        }
                    }
                    if (isReceiverExist()) {
                        receiver.get().finishGotAlbum(album);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }


    @Override
    public boolean enumAlbumsWithoutNotification() {

        return super.enumAlbumsWithoutNotification();
    }

    @Override
    public ArrayList<Album> getLatestAlums() {
        return super.getLatestAlums();
    }

    @Override
    public String getLoginURL() {
        accessToken = readToken();
        if (accessToken != null && accessToken.length()>0) {
            // Null means a token is already stored and no login page is needed.
            return null;
        }
        return _getLoginURL();
    }

    @Override
    public void pageFinished(String curPageURL) {
        // The token arrives in the redirect URL's fragment. For the redirect URL followed by
        // "#access_token=abc&x=1" the token is "abc".
        if (curPageURL.startsWith(cRedirectURL + "#access_token="))
        {
            // the token runs up to the next parameter, or to the end of the URL
            int tokenEnd = curPageURL.indexOf("&");
            if (tokenEnd < 0) {
                tokenEnd = curPageURL.length();
            }
            String token = curPageURL.substring((cRedirectURL + "#access_token=").length(), tokenEnd);
            saveToken(token);
            accessToken = token;

            // The token is saved before the receiver hears of the login, so the requests it makes
            // next already carry it.
            registerSnapfish();

            if (isReceiverExist()) {
                receiver.get().loginSuccess();
            }
        }
        else {
            if (curPageURL.startsWith(cRedirectURL)) {
                // Any other page on the redirect URL that has "error" anywhere in it reports a
                // failed login; pages elsewhere are ignored.
                if (curPageURL.indexOf("error")!=-1) {
                    if (isReceiverExist()) {
                        receiver.get().loginFailed();
                    }
                }
            }
        }
    }

    private void registerSnapfish()
    {

    }

    @Override
    public void release() {
        super.release();
    }
}
