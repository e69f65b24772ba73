/*
 * Lists Google Drive folders and images as picker albums and photos. enumPhotos either replays an
 * album's cached children to the receiver or, when the album has not been loaded or a reload is
 * forced, runs loadPhotos on an RxJava io thread. loadPhotos pages through Drive files.list with a
 * query built from the album id and the image-format flags. It fills cachedAlbums with folders and
 * cachedPhotos with photos per album, then posts each child of the album to the receiver on the
 * main thread. cacheLock guards both caches. searchingAlbumThread and loadedAlbums track loads in
 * progress and finished loads. A failed load signs out and asks the receiver to log in again.
 */
package com.zalrolix.fplib.workflow.selectphoto.gdrive;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.context.AppController;

import app.core3.AppState;

import app.log.Logger;

public class GoogleDriveGalleryProvider extends GoogleGalleryProvider {
    private static final String TAG = "GoogleDriveGalleryProvider";
    /**
     * Serves both as the synthetic album's id and as the Drive query term appended to the
     * shared-album query.
     */
    private static final String GOOGLE_DRIVE_SHARED_WITH_ME = "sharedWithMe";
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    public static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Only this code is checked in onActivityResult.
     */
    public static final int REQUEST_CODE_RESOLUTION = 3;
    public static final String GOOGLE_DRIVE_ROOT = "root";
    private Album mRootAlbum = new Album();
    private Album mSharedAlbum = new Album();
    /**
     * Ids of albums whose last load succeeded; only these may be served from cache.
     */
    private List<String> loadedAlbums = new ArrayList<>();
    /**
     * Fetched again on every enumPhotos call, so a service created after sign-in is picked up.
     */
    public GoogleAPIProvider.GoogleDriveService googleDriveService = null;
    /**
     * Takes the file id and then the access token, so every photo.path carries the current token.
     */
    final public static String GOOGLE_DRIVE_PATH_FORMAT = "https://www.googleapis.com/drive/v3/files/%s?alt=media&access_token=%s";

    public GoogleDriveGalleryProvider(SelectPhotoFragment receiver) {
        super(receiver);
        mRootAlbum.name = GOOGLE_DRIVE_ROOT;
        mRootAlbum.id = GOOGLE_DRIVE_ROOT;
        mSharedAlbum.name = GOOGLE_DRIVE_SHARED_WITH_ME;
        mSharedAlbum.id = GOOGLE_DRIVE_SHARED_WITH_ME;
        mSharedAlbum.path = "folder.jpg";
        mSharedAlbum.thumbPath = "folder.jpg";
        mSharedAlbum.name = GOOGLE_DRIVE_SHARED_WITH_ME;
        mSharedAlbum.from = Source.GoogleDrive;
        // Parent is root, so this album is replayed as a child whenever root is listed.
        mSharedAlbum.parentID = GOOGLE_DRIVE_ROOT;
        // The last name assignment wins: the display name is the localized title, while the id
        // stays the query term.
        mSharedAlbum.name = AppController.getInstance().appContext.getString(R.string.TITLE_GD_SHARED_WITH_ME);
        mRootAlbum.from = Source.GoogleDrive;
        googleDriveService = GoogleAPIProvider.getInstance().getGoogleDriveService();
    }

    /**
     * Maps album id to photo id to Photo; the LinkedHashMap keeps the order in which Drive listed
     * the photos, and replays use that order.
     */
    private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos = new HashMap<>();
    /**
     * Folder id to Album; it also holds each album once it has loaded, plus the shared album once
     * root has loaded.
     */
    private HashMap<String, Album> cachedAlbums = new HashMap<>();
    /**
     * Album ids with a load in flight; enumPhotos refuses to start a second load for the same id.
     */
    private ArrayList<String> searchingAlbumThread = new ArrayList<>();
    /**
     * Guards both caches, because loadPhotos writes them on an io thread while enumPhotos and
     * getParentAlbum read them on the calling thread.
     */
    private final Object cacheLock = new Object();

    /**
     * Returns false and lists nothing; folders reach the receiver as children through enumPhotos
     * instead.
     */
    @Override
    public boolean enumAlbums() {
        return false;
    }

    @Override
    public boolean enumAlbumsWithoutNotification() {
        return false;
    }

    /**
     * Returns true only when the album was served synchronously from cache; it returns false for
     * null input, a load already in flight, or a newly started background load.
     */
    @Override
    public boolean enumPhotos(final Album album, boolean forceQuery) {
        if(receiver == null|| album == null)  {
            return false;
        }
        googleDriveService = GoogleAPIProvider.getInstance().getGoogleDriveService();
        if (searchingAlbumThread.contains(album.id))
            return false;
        // Replays child folders first, matching parentID to album.id without regard to case, then
        // the cached photos, then finishGotAlbum.
        if (!forceQuery && loadedAlbums.contains(album.id)) {
            synchronized (cacheLock) {
            if (cachedAlbums != null) {
                for (String key : cachedAlbums.keySet()) {
                    Album a = cachedAlbums.get(key);
                    if (a != null && a.parentID != null && a.parentID.compareToIgnoreCase(album.id) == 0) {
                        if (isReceiverExist()) {
                            receiver.get().gotPhoto(album, a);
                        }
                    }
                }
            }
            if (cachedPhotos != null && cachedPhotos.containsKey(album.id)) {
                for (String itemKey : cachedPhotos.get(album.id).keySet()) {
                    if (isReceiverExist()) {
                        receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(itemKey));
                    }
                }
            }
            }
            if (isReceiverExist())
                receiver.get().finishGotAlbum(album);
            return true;
        } else {
            // The result arrives later through gotPhoto and finishGotAlbum, so this path returns
            // false.
            fireLoadPhotosTask(album);
        }
        return false;
    }

    @Override
    public Album getParentAlbum(Album album) {
        // album must not be null; a null or uncached parentID falls back to the root album.
        if (cachedAlbums != null && album.parentID != null) {
            Album parentAlbum;
            synchronized (cacheLock) { parentAlbum = cachedAlbums.get(album.parentID); }
            if (parentAlbum != null)
                return parentAlbum;
        }
        return getRootAlbum();
    }

    private void fireLoadPhotosTask(final Album alb){
        if(alb==null)
            return;
        // loadPhotos runs on an io thread and its Boolean result is observed on the main thread.
        Observable
                .just(alb)
                .map(album -> loadPhotos(album))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // onSubscribe runs during subscribe, before loadPhotos starts, so the
                        // in-flight mark is already set when enumPhotos returns.
                        searchingAlbumThread.add(alb.id);
                        // Cleared at once so that no cache replay is served while the caches are
                        // being rebuilt.
                        loadedAlbums.remove(alb.id);
                    }

                    @Override
                    public void onNext(@NonNull Boolean success) {
                        searchingAlbumThread.remove(alb.id);
                        // False means there was no Drive service, an auth error or an I/O error;
                        // the album is then left unmarked as loaded.
                        if (!success) {
                            reLogin();
                            return;
                        }
                        if (isReceiverExist())
                            receiver.get().finishGotAlbum(alb);
                        loadedAlbums.add(alb.id);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Exceptions that loadPhotos does not catch end here; the album stays
                        // unloaded and no relogin happens.
                        searchingAlbumThread.remove(alb.id);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Runs off the main thread and returns false on any failure.
     */
    private Boolean loadPhotos(final Album mAlbum) {
        String albumId;
        long latestmodifieditemstamp;
        try {
            if(googleDriveService==null
                    || googleDriveService.mService==null)
                return false ;
            Drive.Files files = googleDriveService.mService.files();
            Drive.Files.List list = files.list();
            // The shared album is queried with the sharedWithMe term instead of a parent filter,
            // and its queries omit webp. isNoPNG is checked before noHEIC, so with both set PNG is
            // dropped and HEIC is kept.
            if (mAlbum.id.equals(mSharedAlbum.id)) {
                if(isNoPNG())
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/heif' or mimeType contains 'image/heic') and " + GOOGLE_DRIVE_SHARED_WITH_ME);
                else if (noHEIC)
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/png') and " + GOOGLE_DRIVE_SHARED_WITH_ME);
                else
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/png' or mimeType contains 'image/heif' or mimeType contains 'image/heic') and " + GOOGLE_DRIVE_SHARED_WITH_ME);
            } else {
                if(isNoPNG())
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/heif' or mimeType contains 'image/heic' or mimeType contains 'image/webp') " +
                            "and '" + mAlbum.id + "' in parents");
                else if (noHEIC)
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/png' or mimeType contains 'image/webp') " + "and '" + mAlbum.id+"' in parents");
                else
                    list.setQ("trashed=false and (mimeType contains 'application/vnd.google-apps.folder' or mimeType contains 'image/jpeg' " +
                            "or mimeType contains 'image/png' or mimeType contains 'image/heif' or mimeType contains 'image/heic' or " +
                            "mimeType contains 'image/webp') " + "and '" + mAlbum.id+"' in parents");
            }
            // The field mask must include nextPageToken, or the paging loop below stops after the
            // first page.
            String fields = "kind,nextPageToken,files(kind,id,resourceKey,name,mimeType,parents,webViewLink,webContentLink," +
                    "thumbnailLink,createdTime,modifiedTime,md5Checksum,size,imageMediaMetadata(width,height,rotation))";
            list.setFields(fields);

            // Drops this album's cached photos and child folders before refetching, so files
            // removed from Drive no longer appear.
            synchronized (cacheLock) {
                cachedPhotos.remove(mAlbum.id);
                Iterator<Album> it = cachedAlbums.values().iterator();
                while (it.hasNext()) {
                    Album cached = it.next();
                    if (cached.parentID != null && cached.parentID.equals(mAlbum.id))
                        it.remove();
                }
            }
            // Each execute fetches one page; the loop continues while the response carries a
            // non-empty next-page token.
            do {
                FileList fileList = list.execute();
                for (File f : fileList.getFiles()) {
                    // Only the exact folder mime type becomes an Album; every other entry is
                    // treated as a photo.
                    if (f.getMimeType().equals("application/vnd.google-apps.folder")) {
                        Album child = new Album();
                        child.id = f.getId();
                        child.path = "folder.jpg";
                        child.thumbPath = "folder.jpg";
                        child.name = f.getName();
                        child.from = Source.GoogleDrive;
                        List<String> parents = f.getParents();
                        if (parents != null && parents.size() > 0) {
                            String parent = parents.get(0);
                            // When root is listed, children get the literal "root" as parent
                            // rather than Drive's real parent id, so they match mRootAlbum.id
                            // during replay.
                            if (mAlbum.id.equals(mRootAlbum.id))
                                child.parentID = mRootAlbum.id;
                            else
                                child.parentID = parent;
                        } else {
                            // An item without parents gets the shared album as parent only when
                            // the shared album is being listed; otherwise parentID stays null and
                            // the folder is never replayed as a child.
                            if (mAlbum.id.equals(mSharedAlbum.id))
                                child.parentID = mSharedAlbum.id;
                        }
                        synchronized (cacheLock) {
                            // The first entry kept for a folder id wins, because only this album's
                            // children were cleared above.
                            if (!cachedAlbums.containsKey(child.id))
                                cachedAlbums.put(child.id, child);
                        }
                    } else {
                        Photo photo = new Photo();
                        photo.from = Source.GoogleDrive;
                        photo.id = f.getId();
                        if (!TextUtils.isEmpty(f.getResourceKey())) {
                            // The id becomes "fileId/resourceKey" when a resource key exists,
                            // while photo.path below uses the bare file id.
                            photo.id += "/" + f.getResourceKey();
                        }
                        photo.name = f.getName();
                        if (!TextUtils.isEmpty(f.getMimeType())) {
                            photo.isPNG = "image/png".equalsIgnoreCase(f.getMimeType());
                            photo.mimeType = f.getMimeType();
                        }
                        if (f.getCreatedTime() != null) {
                            photo.timestamp = f.getCreatedTime().getValue();
                            photo.takenTime = photo.timestamp;
                        }
                        // takenTime starts as the created time and is replaced by the modified
                        // time when that time is positive.
                        if (f.getModifiedTime() != null) {
                            latestmodifieditemstamp = f.getModifiedTime().getValue();
                            photo.latestmodifieditemstamp = latestmodifieditemstamp;
                            if (latestmodifieditemstamp > 0) {
                                photo.takenTime = latestmodifieditemstamp;
                            }
                        }
                        photo.checkSum = f.getMd5Checksum();
                        File.ImageMediaMetadata mediaMetadata = f.getImageMediaMetadata();
                        if (mediaMetadata != null) {
                            // An odd rotation value swaps the dimensions; for example, rotation 1
                            // with width 4000 and height 3000 gives photo.width 3000 and
                            // photo.height 4000.
                            if (mediaMetadata.getRotation() != null && (mediaMetadata.getRotation() % 2 == 1)) {
                                photo.width = mediaMetadata.getHeight();
                                photo.height = mediaMetadata.getWidth();
                            } else {
                                photo.width = mediaMetadata.getWidth();
                                photo.height = mediaMetadata.getHeight();
                            }
                        }
                        // A missing size becomes the text "null" through String.valueOf.
                        photo.size = String.valueOf(f.getSize());
                        String thumbnailLink = f.getThumbnailLink();
                        photo.lowResPath = thumbnailLink;
                        photo.thumbPath = thumbnailLink;
                        // Files without a thumbnail are skipped entirely and are never cached or
                        // shown.
                        if (TextUtils.isEmpty(thumbnailLink))
                            continue;
                        photo.path = String.format(GOOGLE_DRIVE_PATH_FORMAT, f.getId(), GoogleAPIProvider.getInstance().getUserToken());
                        Logger.d("GoogleDrive:thumb", photo.thumbPath + "");
                        // the access token is masked in the log
                        Logger.d("GoogleDrive:source", String.format(GOOGLE_DRIVE_PATH_FORMAT, f.getId(), "***") + " ");
                        // A thumbnail ending "=s220" gets a lowResPath ending "=s640", which asks
                        // for a larger rendition of the same image.
                        if (photo.thumbPath != null && photo.thumbPath.endsWith("=s220")) {
                            int i = photo.thumbPath.lastIndexOf("s220");
                            photo.lowResPath = photo.thumbPath.substring(0, i) + "s640";
                        }
                        // Photos default to root when they have no parents and the shared album is
                        // not the one being listed.
                        albumId = GOOGLE_DRIVE_ROOT;
                        List<String> parents = f.getParents();
                        if (parents != null && parents.size() > 0) {
                            String parent = parents.get(0);
                            if (mAlbum.id.equals(mRootAlbum.id))
                                albumId = mRootAlbum.id;
                            else
                                albumId = parent;
                        } else {
                            if (mAlbum.id.equals(mSharedAlbum.id))
                                albumId = mSharedAlbum.id;
                        }
                        synchronized (cacheLock) {
                        LinkedHashMap<String, Photo> albumPhotos = null;
                        // Each album's photo map is created on first use and keyed by the resolved
                        // albumId.
                        if (cachedPhotos.containsKey(albumId)) {
                            albumPhotos = cachedPhotos.get(albumId);
                        }
                        if (albumPhotos == null) {
                            albumPhotos = new LinkedHashMap<>();
                            cachedPhotos.put(albumId, albumPhotos);
                        }
                        albumPhotos.put(photo.id, photo);
                        }
                    }
                }
                // Setting a null or empty token here ends the loop below.
                list.setPageToken(fileList.getNextPageToken());
            } while (list.getPageToken() != null &&
                    list.getPageToken().length() > 0);
        } catch (UserRecoverableAuthIOException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        synchronized (cacheLock) {
        if (cachedAlbums != null) {
            // The listed album registers itself, so getParentAlbum can later return it for its
            // children.
            if (!cachedAlbums.containsKey(mAlbum.id))
                cachedAlbums.put(mAlbum.id, mAlbum);
            // The shared album is cached only after root loads, and it is then replayed as a child
            // of root.
            if (mAlbum.id.equals(mRootAlbum.id)) {
                if (!cachedAlbums.containsKey(mSharedAlbum.id)) {
                    cachedAlbums.put(mSharedAlbum.id, mSharedAlbum);
                }
            }
            // notifyGetPhoto only posts work to the main thread, so holding the lock here does not
            // run receiver code under it. Folders are posted before photos.
            for(final Album mChildAlbum:cachedAlbums.values()) {
                if (mChildAlbum.parentID != null && mChildAlbum.parentID.equals(mAlbum.id)) {
                    notifyGetPhoto(mAlbum, mChildAlbum);
                    if (!mAlbum._hasPhotos) {
                        mAlbum._hasPhotos = true;
                    }
                }
            }
        }

        if (cachedPhotos != null && cachedPhotos.containsKey(mAlbum.id)) {
            for (final Photo photo:cachedPhotos.get(mAlbum.id).values()) {
                notifyGetPhoto(mAlbum, photo);
                if (!mAlbum._hasPhotos) {
                    mAlbum._hasPhotos = true;
                }
            }
        }
        }
        return true;
    }

    private void notifyGetPhoto(final Album mAlbum, final Photo mPhoto){
        // The receiver is checked when the posted task runs, not when it is queued, so a release
        // that happens in between is honored.
        AppState.getApplication().postMain(()->{
            if(isReceiverExist()){
                receiver.get().gotPhoto(mAlbum, mPhoto);
            }
        });
    }

    @NonNull
    @Override
    public String getRootPath(){
        return GOOGLE_DRIVE_ROOT;
    }

    @Override
    public Album getRootAlbum() {
        return mRootAlbum;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a resolution request with a non-OK result reports a login failure; all other
        // results are ignored.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode != Activity.RESULT_OK) {
            if(isReceiverExist()){
                receiver.get().loginFailed();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The receiver reference is dropped after the base release.
        receiver = null;
    }

    private void reLogin(){
        // Waits 100 ms, then signs out before asking the receiver to log in again, so the next
        // sign-in starts without the old session.
        AppState.getApplication().postMainDelayed(()->{
            if (googleDriveService != null)
                googleDriveService.signout();
            if(isReceiverExist()){
                receiver.get().relogin();
            }
        },100);
    }
}
