/*
 * Lists the folders and photos of a signed-in OneDrive account for the photo picker, using the
 * OneDrive SDK for sign-in and for paging through a folder's children. A static client holder and
 * a persisted signed-in flag are shared by every instance. didLogin creates the client or logs in
 * silently, and mAuthListener persists the outcome and tells the receiver. enumPhotos either
 * replays cached albums and photos or calls pageEnum, which requests a folder's children with
 * thumbnails expanded. The first page is parsed by loadItemCallback and later pages by
 * loadItemList, each on an io thread, with receiver calls posted to the main thread.
 * searchingAlbumThread marks folders being paged, so enumPhotos refuses a second request for the
 * same folder until paging ends or fails.
 */
package com.zalrolix.fplib.workflow.selectphoto.onedrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.onedrive.sdk.core.ClientException;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;

import com.onedrive.sdk.concurrency.ICallback;

import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import app.context.AppController;
import app.log.Logger;
import app.core3.AppState;
import app.account2.AccountListeners;

import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IItemCollectionRequest;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.IItemRequestBuilder;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.extensions.ThumbnailSet;
import com.onedrive.sdk.logger.LoggerLevel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Holds the receiver and activity only weakly, so a released picker is never kept alive by pending
 * network callbacks; every receiver call is guarded by isReceiverExist.
 */
public class OneDriveGalleryProvider extends BaseGalleryProvider {
    /**
     * Serves both as the item id requested for the top level and as the parentID given to
     * first-level folders, so enumPhotos can find those folders again by matching parentID against
     * "root".
     */
    public static final String LIVE_ROOT_PATH = "root";

    /**
     * Key looked up in each item's raw JSON to get its direct download address, which becomes
     * photo.path.
     */
    final public static String ITEM_DOWNLOAD_URL_KEY = "@content.downloadUrl";
    private static final String TAG = "OneDriveGalleryProvider";
    /**
     * Static and overwritten by every constructor from the app config; both authenticators read it
     * when the SDK asks for it, not when they are built.
     */
    public static String CLIENT_ID = null;
    /**
     * Used both as the preferences file name and as the boolean key inside that file.
     */
    private static final String kOneDrivePrefName = "onedrive--pref";
    private static final String[] ACCESS_SCOPES_ARRAY = new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access" };
    /**
     * Static, so it is shared across instances; saveInfo sets it and didLogin resets it to false
     * whenever no client exists.
     */
    private static boolean mLoggedIn = false;
    /**
     * Shared by all instances; it is filled only when loginAndBuildClient succeeds and emptied
     * only after a logout succeeds.
     */
    private static final AtomicReference<IOneDriveClient> mOneDriveClient = new AtomicReference<IOneDriveClient>();
    /**
     * Passed to expand() on the children request so each returned item carries its ThumbnailSets,
     * which the page loaders read for thumbPath.
     */
    private static final String EXPAND_OPTIONS_FOR_CHILDREN_PAGE = "thumbnails";
    /**
     * Folder cache keyed by id. It holds both folders that were enumerated and child folders
     * discovered inside them; enumPhotos replays children from it and getParentAlbum walks up
     * through it.
     */
    private HashMap<String, Album> cachedAlbums = new HashMap<>();
    /**
     * Per folder id, photos keyed by photo id in arrival order; each page is merged with putAll,
     * so new ids append at the end and repeated ids replace the earlier entry in place.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos = new HashMap<>();
    /**
     * Album ids with an enumeration in progress. An id is removed once a page with no next page
     * has been processed, or when loading a page fails.
     */
    private ArrayList<String> searchingAlbumThread = new ArrayList<>();

    /**
     * _doLogin does nothing until this is set through setParentActivity.
     */
    private WeakReference<SelectPhotoMainFragment> mParentActiviy;

    private String actuallyParentID;


    public void setParentActivity(SelectPhotoMainFragment fragParent) {
        mParentActiviy = new WeakReference<>(fragParent);
    }

    /**
     * The fields above are initialised before this body runs, so the clears act on empty
     * collections. The activity from the receiver's parent is kept for the interactive login in
     * createOneDriveClient.
     */
    public OneDriveGalleryProvider(SelectPhotoFragment receiver) {
        CLIENT_ID = AppController.getInstance().config.clientId;

        if (null != cachedAlbums) {
            cachedAlbums.clear();
        }
        if (null != cachedPhotos) {
            cachedPhotos.clear();
        }
        if (null != searchingAlbumThread) {
            searchingAlbumThread.clear();
        }
        mActivityWeakReference = new WeakReference<Activity>(receiver.parentActivity.getActivity());
        this.receiver = new WeakReference<IGalleryReceiver>(receiver);
    }

    private WeakReference<Activity> mActivityWeakReference;

    /**
     * Reads the persisted flag, not mLoggedIn, so it reflects the last saved state even before any
     * client exists in this process.
     */
    public static boolean getSignStatus() {
        return readInfo();
    }

    /**
     * Updates the in-memory flag and the persisted flag together. Only when asked does it also
     * tell the account listeners, which both login success and every signout path request.
     */
    public static void saveInfo(boolean status, boolean isNeedNotifyUser) {
        mLoggedIn = status;

        SharedPreferences onedrivePref = AppController.getInstance().appContext.getSharedPreferences(kOneDrivePrefName, BaseActivity.MODE_PRIVATE);

        SharedPreferences.Editor editor = onedrivePref.edit();
        editor.putBoolean(kOneDrivePrefName, status);
        // commit() writes synchronously, so a readInfo right after this returns sees the new
        // value.
        editor.commit();

        if (isNeedNotifyUser) {
            // The loop runs while holding the listener list's monitor, so code that locks the same
            // list cannot change it mid-iteration.
            synchronized (AccountListeners.listeners) {
                for (AccountListeners.AccountChangeListener listen : AccountListeners.listeners) {
                    listen.oneDriveAccountChanged(status);
                }
            }
        }
    }

    public static boolean readInfo() {
        SharedPreferences onedrivePref = AppController.getInstance().appContext.getSharedPreferences(kOneDrivePrefName, BaseActivity.MODE_PRIVATE);

        // Returns false when nothing was ever saved.
        return onedrivePref.getBoolean(kOneDrivePrefName, false);
    }

    /**
     * Each call builds a fresh config whose authenticator reports CLIENT_ID and
     * ACCESS_SCOPES_ARRAY, with debug logging.
     */
    public static IClientConfig createConfig() {
        IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return CLIENT_ID;
            }

            @Override
            public String[] getScopes() {
                return ACCESS_SCOPES_ARRAY;
            }
        });

        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * Client creation is asynchronous: the builder signs in and builds the client. The shared
     * client is set only on success, then serviceCreatedCallback is told.
     */
    private synchronized void createOneDriveClient(Activity activity, final ICallback<Void> serviceCreatedCallback) {

        // Adapts the SDK's client callback to the Void callback the caller passed: on success it
        // stores the client before reporting, so getOneDriveClient is non-null inside
        // serviceCreatedCallback.
        ICallback<IOneDriveClient> oneDriveAccountCallback = new ICallback<IOneDriveClient>() {
            @Override
            public void success(final IOneDriveClient oneDriveAccount) {
                mOneDriveClient.set(oneDriveAccount);
                serviceCreatedCallback.success(null /* result */);
            }

            @Override
            public void failure(final ClientException error) {
                serviceCreatedCallback.failure(error);
            }
        };
        IClientConfig config = createConfig();

        // The SDK drives sign-in from the given activity and answers through
        // oneDriveAccountCallback later; this method returns before the client exists.
        new OneDriveClient.Builder().fromConfig(config).loginAndBuildClient(activity, oneDriveAccountCallback);
    }


    /**
     * Shared outcome handler for both interactive and silent login. Success persists true with
     * listener notification, then reports loginSuccess. Failure reports loginFailed first and then
     * signs out, which clears cookies and persists the signed-out state.
     */
    private ICallback<Void> mAuthListener = new ICallback<Void>() {
        @Override
        public void success(Void result) {
            saveInfo(true, true);
            _resumeSelectPhotoFragment(null);
        }

        @Override
        public void failure(ClientException error) {
            _resumeSelectPhotoFragment(error.getMessage());
            OneDriveGalleryProvider.signout();
        }
    };

    /**
     * Creates OneDrive client if not already created and returns it.
     *
     * @return The OneDriveClient
     */
    private synchronized IOneDriveClient getOrCreateOneDriveClient() {
        // Without a live activity no sign-in can be shown, so nothing is started and null is
        // returned.
        if (mOneDriveClient.get() == null && mActivityWeakReference.get() != null) {
            createOneDriveClient(mActivityWeakReference.get(), mAuthListener);
        }
        return mOneDriveClient.get();
    }

    /**
     * Silent login reuses the account cached by the existing client and routes both outcomes to
     * mAuthListener. It runs only when a client exists and setParentActivity has been called.
     */
    private void _doLogin() {
        try {
            if (mOneDriveClient.get() != null && null != mParentActiviy) {
                mOneDriveClient.get().getAuthenticator().loginSilent(
                    new ICallback<IAccountInfo>() {
                        @Override
                        public void success(IAccountInfo result) {
                            if (null != mAuthListener) {
                                mAuthListener.success(null);
                            }
                        }

                        @Override
                        public void failure(ClientException error) {
                            if (null != mAuthListener) {
                                mAuthListener.failure(error);
                            }
                        }
                    }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cookies are cleared in both branches. Only the branch with a client clears the shared client;
     * it persists the signed-out state with listener notification once logout succeeds. The other
     * branch persists it at once and logs out through a standalone authenticator bound to the last
     * activity.
     */
    public static void signout() {
        WebUtils.deleteAllCookies();
        if (getOneDriveClient() != null) {
            getOneDriveClient().getAuthenticator().logout(new ICallback<Void>() {
                @Override
                public void success(Void result) {
                    // The shared client is dropped only after logout succeeds; on failure it stays
                    // set, and the persisted flag is not changed in that case.
                    mOneDriveClient.set(null);
                    OneDriveGalleryProvider.saveInfo(false, true);
                }

                @Override
                public void failure(ClientException error) {
                    error.printStackTrace();
                    Logger.e(TAG, "failure: " + error.getMessage());
                }
            });
        } else {
            // With no client there is nothing to wait for, so the signed-out state is persisted
            // and listeners notified before the standalone logout is even attempted.
            OneDriveGalleryProvider.saveInfo(false, true);
            try {
                MSAAuthenticator authenticator = new MSAAuthenticator() {
                    @Override
                    public String getClientId() {
                        return CLIENT_ID;
                    }

                    @Override
                    public String[] getScopes() {
                        return ACCESS_SCOPES_ARRAY;
                    }
                };

                IClientConfig config = createConfig();
                // The authenticator must be initialised with an activity and a logger before
                // logout can run; the logger comes from a throwaway config.
                authenticator.init(BaseActivity.getLastPossibleActivity(), config.getLogger());

                authenticator.logout(new ICallback<Void>() {
                    @Override
                    public void success(Void result) {
                        Logger.d(TAG, "success: ");
                    }

                    @Override
                    public void failure(ClientException error) {
                        Logger.d(TAG, "failure: " + error);
                    }
                });

            } catch (Exception ex) {
                Logger.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Null until sign-in has built a client, and again after a successful logout.
     */
    public static IOneDriveClient getOneDriveClient() {
        return mOneDriveClient.get();
    }

    /**
     * A non-null errMsg selects loginFailed and null selects loginSuccess; the message text itself
     * is not passed on.
     */
    private void _resumeSelectPhotoFragment(String errMsg) {
        if (receiver == null) {
            Logger.e(TAG, "_resumeSelectPhotoFragment--->receiver == null!");
            return;
        }
        if (errMsg != null) {
            if (isReceiverExist()) {
                receiver.get().loginFailed();
            }
        } else {
            if (isReceiverExist()) {
                receiver.get().loginSuccess();
            }
        }
    }

    /**
     * Null when the item has no file facet or no hashes; the result is used as the photo checksum.
     */
    private String getFileHash(Item item) {
        String sha1Hash = null;
        if (null != item.file) {
            if (item.file.hashes != null) {
                sha1Hash = item.file.hashes.sha1Hash;
            }
        }
        return sha1Hash;
    }

    /**
     * Parses the first page of a folder's children. Folders become Albums, cached and collected;
     * files that pass the mime filter become Photos. Afterwards the receiver is notified of
     * folders, then photos, the photos are merged into cachedPhotos, album.count is set, and the
     * searching mark is cleared at the last page. It is synchronized on the provider so it cannot
     * interleave with loadItemList or enumPhotos on the shared caches.
     */
    public synchronized ArrayList<Photo> loadItemCallback(Album album, IItemCollectionPage itemPage){
        ArrayList<Photo> itemPhotos = new ArrayList<Photo>();
        ArrayList<Album> childAlbums = new ArrayList<Album>();
        if (cachedAlbums == null) {
            cachedAlbums = new HashMap<>();
        }
        for (Item item : itemPage.getCurrentPage()) {
            if (item.folder != null) {
                try {
                    Album oneDriveAlbum = new Album();
                    oneDriveAlbum.from = Source.OneDrive;
                    oneDriveAlbum.id = item.id;
                    oneDriveAlbum.path = "folder.jpg";
                    oneDriveAlbum.thumbPath = "folder.jpg";

                    oneDriveAlbum.name = item.name;
                    oneDriveAlbum.count = item.folder.childCount;

                    // Children of the top level get parentID "root" instead of the server's own
                    // parent id, so enumPhotos can match them against the root album's id.
                    if (album.id.equalsIgnoreCase(LIVE_ROOT_PATH)) {
                        oneDriveAlbum.parentID = LIVE_ROOT_PATH;
                    } else {
                        oneDriveAlbum.parentID = item.parentReference.id;
                    }

                    // A folder seen before reuses the cached Album object, so the receiver gets
                    // the same instance and the fresh name and childCount from this page are not
                    // applied to it.
                    if (!cachedAlbums.containsKey(oneDriveAlbum.id)) {
                        if (!childAlbums.contains(oneDriveAlbum)) {
                            childAlbums.add(oneDriveAlbum);
                        }
                        cachedAlbums.put(oneDriveAlbum.id, oneDriveAlbum);
                    } else {
                        childAlbums.add(cachedAlbums.get(oneDriveAlbum.id));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            } else if (item.file != null) {
                // Lowercased for suffix matching. A missing type becomes "", which matches no
                // accepted suffix, so such files are skipped by the filter below.
                String mimeType = item.file.mimeType == null ? "" : item.file.mimeType.toLowerCase();
                Photo photo = new Photo();

                photo.from = Source.OneDrive;
                photo.id = item.id;
                photo.name = item.name;
                if (null != mimeType && !TextUtils.isEmpty(mimeType)) {
                    photo.isPNG = mimeType.endsWith("png");
                    photo.mimeType = mimeType;
                }

                if (null != item.createdDateTime) {
                    // Creation time seeds both timestamp and takenTime.
                    photo.takenTime = photo.timestamp = item.createdDateTime.getTimeInMillis();
                }

                if (null != item.lastModifiedDateTime) {
                    long timestamp = item.lastModifiedDateTime.getTimeInMillis();
                    photo.latestmodifieditemstamp = timestamp;
                    // A positive modification time overrides takenTime only. Example: created at
                    // 1000 ms and modified at 5000 ms gives timestamp 1000 and takenTime 5000.
                    if (timestamp > 0) {
                        photo.takenTime = timestamp;
                    }
                }

                if (null != item.image) {
                    // Zero or negative sizes from the server leave the Photo's own defaults in
                    // place.
                    if (item.image.width>0) {photo.width = item.image.width;}
                    if (item.image.height>0) {photo.height = item.image.height;}
                }

                photo.size = "" + item.size;
                photo.checkSum = getFileHash(item);

                try {
                    // Accepted suffixes by mode: no-PNG allows jpg, jpeg, heif, heic and webp;
                    // no-HEIC allows jpg, jpeg, png and webp; otherwise all six. isNoPNG is tested
                    // first, so with both set, HEIC still passes. Example: "image/jpeg" passes,
                    // while "image/gif" hits continue and is never cached or reported.
                    if (isNoPNG()) {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") &&
                                !mimeType.endsWith("heif") && !mimeType.endsWith("heic") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    } else if (isNoHEIC()) {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") &&
                                !mimeType.endsWith("png") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    } else {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") &&
                                !mimeType.endsWith("png") && !mimeType.endsWith("heif") &&
                                !mimeType.endsWith("heic") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    }
                    try {
                        // optString returns "" when the key is absent, so path is then empty
                        // rather than null; a parse error leaves path unset.
                        JSONObject json = new JSONObject(item.getRawObject().toString());
                        String itemDownloadUrl = json.optString(ITEM_DOWNLOAD_URL_KEY);
                        photo.path = itemDownloadUrl;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null!= item.thumbnails && null != item.thumbnails.getCurrentPage() && item.thumbnails.getCurrentPage().size() > 0) {
                        // Takes the last ThumbnailSet in the page and uses its large size for both
                        // thumbnail and low-res paths.
                        ThumbnailSet thumb = item.thumbnails.getCurrentPage().get(item.thumbnails.getCurrentPage().size()-1);
                        if (null != thumb) {
                            photo.thumbPath = photo.lowResPath = thumb.large.url;
                        }
                    } else {
                        // Without thumbnails, this first-page path falls back to the download
                        // address for both thumbnail and low-res paths. loadItemList instead drops
                        // such photos.
                        photo.thumbPath = photo.lowResPath = photo.path;
                    }

                    // The check relies on Photo's own equals; the object is added before its
                    // lowResPath may be changed below, which is still visible through the list.
                    if (!itemPhotos.contains(photo)) {
                        itemPhotos.add(photo);
                    }

                    // A PNG under 2048 on either side uses the full download as lowResPath.
                    // Example: 1000x3000 has a width under 2048, so lowResPath becomes path;
                    // 3000x3000 keeps the large thumbnail.
                    if (!isNoPNG() && mimeType.endsWith("png")) {
                        if (photo.width < 2048 || photo.height < 2048) {
                            photo.lowResPath = photo.path;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int count;
        int i;

        // For the root, the album is cached and the searching mark is re-added when the first
        // child has a parentReference; removing first keeps a single entry. If this is also the
        // last page, the check further down clears the mark again.
        if (0 == album.id.compareToIgnoreCase(LIVE_ROOT_PATH)) {
            cachedAlbums.put(album.id, album);

            // keep the root album marked as being searched
            if (null != itemPage.getCurrentPage() && itemPage.getCurrentPage().size()>0) {
                if (null != itemPage.getCurrentPage().get(0)) {
                    if (null != itemPage.getCurrentPage().get(0).parentReference) {
                        searchingAlbumThread.remove(album.id);
                        searchingAlbumThread.add(album.id);
                    }
                }
            }
        }
        // The enumerated album is cached under its own id, replacing any earlier object with that
        // id.
        cachedAlbums.put(album.id, album);
        count = childAlbums.size();
        for (i = 0; i < count; i++) {
            if (null != receiver) {
                // Folders are passed where a Photo is expected, so the receiver gets them through
                // the same gotPhoto call as files, before any photo of this page.
                notifyGetItemCallback(album, childAlbums.get(i));
            }
        }

        // Keyed by photo id; a repeated id within the page replaces the value but keeps the first
        // position.
        LinkedHashMap<String, Photo> photosCacheMap = new LinkedHashMap<>();
        count = itemPhotos.size();
        for (i = 0; i < count; i++) {
            try {
                photosCacheMap.put(itemPhotos.get(i).id, itemPhotos.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        count = itemPhotos.size();
        for (i = 0; i < count; i++) {
            notifyGetItemCallback(album, itemPhotos.get(i));
        }
        if (itemPhotos.size() > 0) {
            // Only ever set to true here; a page without photos does not reset it.
            album._hasPhotos = true;
         }

        if (cachedPhotos.get(album.id) != null) {
            cachedPhotos.get(album.id).putAll(photosCacheMap);
        } else {
            cachedPhotos.put(album.id, photosCacheMap);
        }

        if (cachedPhotos.get(album.id) != null) {
            // The count becomes the number of cached photos and replaces the folder's childCount,
            // so subfolders are not counted. Example: pages of 3 and then 2 new photos give 3 and
            // then 5.
            album.count = cachedPhotos.get(album.id).size();
        }

        if (null == itemPage.getNextPage()) {
            //end of the data list.
            searchingAlbumThread.remove(album.id);
        }

        return itemPhotos;
    }

    /**
     * Parses later pages the same way loadItemCallback parses the first. The differences are that
     * it reads the copied values list and returns early when it is empty. An item without a mime
     * type is skipped, photos without thumbnails are dropped, PNGs keep their thumbnail as
     * lowResPath, and there is no root-specific mark handling.
     */
    private synchronized ArrayList<Photo> loadItemList(Album album, IItemCollectionPage itemPage, ArrayList<Item> values) {
        ArrayList<Photo> itemPhotos = new ArrayList<>();
        ArrayList<Album> childAlbums = new ArrayList<>();

        int i;
        int count;
        if (cachedAlbums == null) {
            cachedAlbums = new HashMap<>();
        }

        // An empty page returns here, before any caching; the searching mark is still cleared
        // when there is no next page.
        if (null == values || values.size() <= 0) {
            if (null == itemPage.getNextPage()) {
                searchingAlbumThread.remove(album.id);
            }
            return itemPhotos;
        }

        for (Item item : values) {
            if (item.folder != null) {
                try {
                    Album oneDriveAlbum = new Album();
                    oneDriveAlbum.from = Source.OneDrive;
                    oneDriveAlbum.id = item.id;
                    oneDriveAlbum.path = "folder.jpg";
                    oneDriveAlbum.thumbPath = "folder.jpg";

                    oneDriveAlbum.name = item.name;
                    oneDriveAlbum.count = item.folder.childCount;

                    if (album.id.equalsIgnoreCase(LIVE_ROOT_PATH)) {
                        oneDriveAlbum.parentID = LIVE_ROOT_PATH;
                    } else {
                        oneDriveAlbum.parentID = item.parentReference.id;
                    }

                    if (!cachedAlbums.containsKey(oneDriveAlbum.id)) {
                        if (!childAlbums.contains(oneDriveAlbum)) {
                            childAlbums.add(oneDriveAlbum);
                        }
                        cachedAlbums.put(oneDriveAlbum.id, oneDriveAlbum);
                    } else {
                        childAlbums.add(cachedAlbums.get(oneDriveAlbum.id));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            } else if (item.file != null) {
                Photo photo = new Photo();
                photo.from = Source.OneDrive;
                photo.id = item.id;
                photo.name = item.name;
                if (null != item.createdDateTime) {
                    photo.takenTime = photo.timestamp = item.createdDateTime.getTimeInMillis();
                }

                if (null != item.lastModifiedDateTime) {
                    long timestamp = item.lastModifiedDateTime.getTimeInMillis();
                    photo.latestmodifieditemstamp = timestamp;
                    if (timestamp > 0) {
                        photo.takenTime = timestamp;
                    }
                }

                photo.size = "" + item.size;
                photo.checkSum = getFileHash(item);

                if (null != item.image) {
                    if (item.image.width > 0) {
                        photo.width = item.image.width;
                    }
                    if (item.image.height > 0) {
                        photo.height = item.image.height;
                    }
                }
                try {
                    // A null mime type throws here; the catch below skips that item.
                    String mimeType = item.file.mimeType.toLowerCase();

                    // Stored before the filter, unlike the first-page path, which stores it only
                    // when non-empty.
                    photo.mimeType = mimeType;
                    if (isNoPNG()) {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") && !mimeType.endsWith("heic") && !mimeType.endsWith("heif") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    } else if (isNoHEIC()) {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") && !mimeType.endsWith("png") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    } else {
                        if (!mimeType.endsWith("jpg") && !mimeType.endsWith("jpeg") &&
                                !mimeType.endsWith("png") && !mimeType.endsWith("heic") &&
                                !mimeType.endsWith("heif") && !mimeType.endsWith("webp")) {
                            continue;
                        }
                    }

                    try {
                        JSONObject json = new JSONObject(item.getRawObject().toString());
                        String itemDownloadUrl = json.optString(ITEM_DOWNLOAD_URL_KEY);
                        photo.path = itemDownloadUrl;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // only photos that come with thumbnails are listed
                    if (null != item.thumbnails && null != item.thumbnails.getCurrentPage() && item.thumbnails.getCurrentPage().size() > 0) {
                        ThumbnailSet thumb = item.thumbnails.getCurrentPage().get(item.thumbnails.getCurrentPage().size()-1);
                        if (null != thumb) {
                            photo.thumbPath = photo.lowResPath = thumb.large.url;
                        }

                        if (!itemPhotos.contains(photo)) {
                            itemPhotos.add(photo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Cached only for non-empty pages, because of the early return above.
        cachedAlbums.put(album.id, album);
        count = childAlbums.size();
        for (i = 0; i < count; i++) {
            if (null != receiver) {
                // Folders reach the receiver through gotPhoto, as on the first page.
                notifyGetItemList(album, childAlbums.get(i));
            }
        }
        LinkedHashMap<String, Photo> photosCacheMap = new LinkedHashMap<>();
        count = itemPhotos.size();
        for (i = 0; i < count; i++) {
            try {
                photosCacheMap.put(itemPhotos.get(i).id, itemPhotos.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        count = itemPhotos.size();
        for (i = 0; i < count; i++) {
            notifyGetItemList(album, itemPhotos.get(i));
        }
        if (itemPhotos.size() > 0) {
            album._hasPhotos = true;
        }

        if (cachedPhotos.get(album.id) != null) {
            cachedPhotos.get(album.id).putAll(photosCacheMap);
        } else {
            cachedPhotos.put(album.id, photosCacheMap);
        }

        if (cachedPhotos.get(album.id) != null) {
            // The count keeps accumulating over all pages merged so far for this folder.
            album.count = cachedPhotos.get(album.id).size();
        }

        if (null == itemPage.getNextPage()) {
            //end of the data list.
            searchingAlbumThread.remove(album.id);
        }

        return itemPhotos;
    }

    /**
     * Posts to the main thread and re-checks the receiver there, since release may drop it between
     * posting and running.
     */
    private void notifyGetItemCallback(final Album parentAlbum, final Photo photo) {
        AppState.getApplication().postMain(() -> {
            if (isReceiverExist()) {
                receiver.get().gotPhoto(parentAlbum, photo);
            }
        });
    }

    private void notifyGetItemList(final Album parentAlbum, final Photo photo) {
        AppState.getApplication().postMain(() -> {
            if (isReceiverExist()) {
                receiver.get().gotPhoto(parentAlbum, photo);
            }
        });
    }

    /**
     * Handles only the first page. finishGotAlbum fires after it even when more pages follow, and
     * later pages go through getItemListCallback and loadItemList. An exception while loading
     * drops that page and stops further paging; the searching mark is cleared and finishGotAlbum
     * fires.
     */
    private void fireGetItemCallbackTask(final Album parentAlbum, final IItemCollectionPage itemPage, final String itemId) {
        if (null == parentAlbum || null == itemId) {
            return;
        }
        if (null == itemPage || null == itemPage.getCurrentPage()) {
            return;
        }
        // loadItemCallback runs on an io thread and the Observer runs on the main thread, so
        // receiver calls and the next-page request start from the main thread.
        Observable.just(parentAlbum)
                .map(album -> OneDriveGalleryProvider.this.loadItemCallback(album, itemPage))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Photo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                    @Override
                    public void onNext(@NonNull ArrayList<Photo> photoArrayList) {
                        if (isReceiverExist()) {
                            receiver.get().finishGotAlbum(parentAlbum);
                        }
                        // The next page is requested only after finishGotAlbum, and its result is
                        // routed to getItemListCallback, not back here.
                        if (itemPage.getNextPage() != null) {
                            itemPage.getNextPage().buildRequest().get(getItemListCallback(parentAlbum, itemId));
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        synchronized (OneDriveGalleryProvider.this) {
                            searchingAlbumThread.remove(parentAlbum.id);
                        }
                        if (isReceiverExist()) {
                            receiver.get().finishGotAlbum(parentAlbum);
                        }
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Handles the first page only. A failure here is reported to the receiver as loginFailed
     * through _resumeSelectPhotoFragment.
     */
    private ICallback<IItemCollectionPage> getItemCallback(final Album parentAlbum, final String itemId) {
        return new ICallback<IItemCollectionPage>() {
            @Override
            public void success(final IItemCollectionPage itemPage) {
                fireGetItemCallbackTask(parentAlbum, itemPage, itemId);
            }

            @Override
            public void failure(ClientException error) {
                _resumeSelectPhotoFragment(error.getMessage());
            }
        };
    }

    /**
     * Continues paging while a next page exists. finishGotAlbum fires only after the last page, so
     * for a folder with several pages the receiver hears it twice: after the first page and after
     * the last.
     */
    private void fireGetItemListTask(final Album parentAlbum, final IItemCollectionPage itemPage, final ArrayList<Item> values, final String itemId) {
        if (null == parentAlbum || null == itemId) {
            return;
        }
        // Parsing runs on an io thread; onNext runs on the main thread.
        Observable.just(parentAlbum)
                .map(album -> OneDriveGalleryProvider.this.loadItemList(album, itemPage, values))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Photo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                    @Override
                    public void onNext(@NonNull ArrayList<Photo> photoArrayList) {
                        if (itemPage.getNextPage() != null) {
                            itemPage.getNextPage().buildRequest().get(getItemListCallback(parentAlbum, itemId));
                        } else {
                            if (isReceiverExist()) {
                                receiver.get().finishGotAlbum(parentAlbum);
                            }
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Callback for every page after the first. It copies the page items into a list before the
     * background parse and clears the searching mark on failure so the folder can be requested
     * again.
     */
    private ICallback<IItemCollectionPage> getItemListCallback(final Album parentAlbum, final String itemId) {
        return new ICallback<IItemCollectionPage>() {
            @Override
            public void success(final IItemCollectionPage itemPage) {
                // The copy is what loadItemList reads.
                final ArrayList<Item> values = new ArrayList<>(itemPage.getCurrentPage());
                fireGetItemListTask(parentAlbum, itemPage, values, itemId);
            }

            @Override
            public void failure(ClientException error) {
                if (error != null && error.getMessage() != null) {
                    Logger.e(getClass().getSimpleName(), error.getMessage());
                }
                // Locks the provider, like the synchronized loaders, before touching
                // searchingAlbumThread.
                synchronized (OneDriveGalleryProvider.this) {
                    searchingAlbumThread.remove(parentAlbum.id);
                }
                // finishGotAlbum is posted to the main thread, matching every other receiver call
                // on the paging path.
                AppState.getApplication().postMain(() -> {
                    if (isReceiverExist()) {
                        receiver.get().finishGotAlbum(parentAlbum);
                    }
                });
            }
        };
    }

    /**
     * Does nothing while no client exists, because getOrCreateOneDriveClient returns null until
     * sign-in completes. Otherwise it requests the children of itemid with thumbnails expanded and
     * hands the first page to getItemCallback.
     */
    private void pageEnum(final Album album, String itemid) {
        if (null != getOrCreateOneDriveClient()) {
            final IItemRequestBuilder requestBuilder = getOrCreateOneDriveClient().getDrive().getItems(itemid);
            IItemCollectionRequest namedArg = requestBuilder.getChildren().buildRequest().expand(EXPAND_OPTIONS_FOR_CHILDREN_PAGE);
            namedArg.get(getItemCallback(album, itemid));
        }
    }

    /**
     * There are three cases. With no client, sign-in is started and false is returned. With a
     * client but not logged in, a silent login is started and the current flag, still false, is
     * returned. With a client and logged in, true is returned. In both asynchronous cases the
     * result arrives later through mAuthListener.
     */
    @Override
    public boolean didLogin() {
        if (mOneDriveClient.get() == null) {
            mLoggedIn = false;
            getOrCreateOneDriveClient();
        } else if (mOneDriveClient.get() != null && !(mLoggedIn)) {
            _doLogin();
        }
        return mLoggedIn;
    }

    @Override
    public void pageFinished(String url) {

    }

    @Override
    public String getLoginURL() {
        return null;
    }

    @Override
    public boolean enumAlbums() {
        return false;
    }

    @Override
    public boolean enumAlbumsWithoutNotification() {
        return false;
    }

    /**
     * Returns true only when a non-root album already has cached photos, which are replayed
     * together with its cached subfolders followed by finishGotAlbum. Otherwise it starts a
     * network enumeration, unless something was already replayed, and returns false. It is
     * synchronized so a concurrent call cannot pass the searching check before the mark is added.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public synchronized boolean enumPhotos(final Album album, boolean isRoot) {
        if (null == album) {
            return false;
        }
        if (!isReceiverExist()) {
            return false;
        }
        if (searchingAlbumThread.contains(album.id)) { // exiting searching thread.
            return false;
        }

        boolean notified = false;
        // The root is never served from cache; each call for it goes to the network.
        if (!isRoot) {
            if (cachedAlbums != null) {
                for (String key : cachedAlbums.keySet()) {
                    Album childAlbum = cachedAlbums.get(key);

                    if (null == childAlbum) {
                        continue;
                    }
                    if (null == childAlbum.parentID) {
                        continue;
                    }
                    // Subfolders are found by a case-insensitive match of their parentID against
                    // this album's id.
                    if (childAlbum.parentID.compareToIgnoreCase(album.id) == 0) {
                        if (null != receiver) {
                            // Subfolders are replayed only when the album itself is in the cache.
                            if (cachedAlbums.containsKey(album.id)) {
                                if (isReceiverExist()) {
                                    receiver.get().gotPhoto(album, childAlbum);
                                }
                            }

                            if (!notified && cachedAlbums.containsKey(album.id)) {
                                notified = true;
                            }
                        }
                    }
                }
            }

            if (cachedPhotos != null) {
                if (cachedPhotos.containsKey(album.id)) {
                    // Replays in stored order, that is, page arrival order.
                    Iterator photoIterator = cachedPhotos.get(album.id).keySet().iterator();

                    while (photoIterator.hasNext()) {
                        if (isReceiverExist()) {
                            receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(photoIterator.next()));
                        }

                        if (!notified) {
                            notified = true;
                        }
                    }
                    if (isReceiverExist()) {
                        receiver.get().finishGotAlbum(album);
                    }
                    // When subfolders were replayed but no photos are cached for this album, this
                    // branch is not taken. notified then stays true, no fetch starts, and false is
                    // returned without finishGotAlbum.
                    return true;
                }
            }
        }

        if (!notified) {
            // The mark is added before the request starts, so a repeat call is refused until the
            // last page or a failure removes it.
            searchingAlbumThread.add(album.id);
            pageEnum(album, album.id);
        }

        // not cached
        return false;
    }

    /**
     * Drops only this instance's links to the picker; the static client, mLoggedIn and the caches
     * are kept.
     */
    @Override
    public void release() {
        super.release();
        receiver = null;
        mParentActiviy = null;
        mActivityWeakReference.clear();
    }

    /**
     * Looks up the parent in the folder cache. Folders with no parentID, or whose parent is not
     * cached, resolve to the root, preferring the cached root instance. Example: a first-level
     * folder has parentID "root", which resolves to the root album cached by the first page.
     */
    @Override
    public Album getParentAlbum(final Album currentFolder) {
        if (null == currentFolder) {
            return null;
        }
        if (currentFolder.parentID == null || currentFolder.parentID.isEmpty()) { // reach root level
            return getRootAlbum();
        }
        Album parent = cachedAlbums.get(currentFolder.parentID);
        if (null == parent) {
            parent = getRootAlbum();
            if (null != cachedAlbums.get(parent.id)) {
                parent = cachedAlbums.get(parent.id);
            }
        }
        return parent;
    }

    @Override
    @NotNull
    public String getRootPath() {
        // Always the constant, while getRootAlbum uses _getRootPath.
        return LIVE_ROOT_PATH;
    }

    // Falls back to the OneDrive root when no parent id is set.
    private String _getRootPath() {
        if (TextUtils.isEmpty(this.actuallyParentID)) {
            return LIVE_ROOT_PATH;
        }
        return this.actuallyParentID;
    }

    /**
     * Builds a new Album on each call with name and id both set to the root path. parentID is left
     * unset, so getParentAlbum of the root returns another root album.
     */
    @Override
    public Album getRootAlbum() {
        Album rootAlbum = new Album();
        rootAlbum.name = _getRootPath();
        rootAlbum.id = _getRootPath();
        rootAlbum.from = Source.OneDrive;
        return rootAlbum;
    }

}
