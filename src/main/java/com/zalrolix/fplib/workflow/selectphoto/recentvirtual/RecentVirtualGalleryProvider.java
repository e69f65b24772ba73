/*
 * Serves recently used photos as one virtual album that needs no login. Photos come from the
 * application's PhotoProvider, which is held only weakly. enumPhotos copies each photo and sends
 * it to the weakly held receiver through gotPhoto, then ends with finishGotAlbum. Login and
 * album-enumeration calls are answered with fixed values.
 */
package com.zalrolix.fplib.workflow.selectphoto.recentvirtual;

import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import java.lang.ref.WeakReference;
import java.util.List;

import app.context.AppController;
import app.context.PhotoProvider;

public class RecentVirtualGalleryProvider extends BaseGalleryProvider {
    /**
     * Held weakly, so once the provider has been collected, enumPhotos makes no callbacks at all.
     */
    private WeakReference<PhotoProvider> iRecentSourceInterfaceWeakReference;

    public RecentVirtualGalleryProvider(IGalleryReceiver receiver) {
        super();

        this.receiver = new WeakReference<IGalleryReceiver>(receiver);
        iRecentSourceInterfaceWeakReference = new WeakReference<PhotoProvider>(AppController.getInstance().handler);
    }

    @Override
    public boolean didLogin() {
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
     * Reports success without calling the receiver; the variant below reports failure.
     */
    public boolean enumAlbums() {
        return true;
    }

    @Override
    public boolean enumAlbumsWithoutNotification() {
        return false;
    }

    @Override
    public boolean enumPhotos(Album album, boolean recursive /*ignore it*/) {
        // If the reference is missing or the provider has been collected, all callbacks are
        // skipped and the method still returns true.
        PhotoProvider iRecentSourceInterface = null;
        if(iRecentSourceInterfaceWeakReference != null)
            iRecentSourceInterface = iRecentSourceInterfaceWeakReference.get();

        if(iRecentSourceInterface != null) {
            List<Photo> photoList = iRecentSourceInterface.getPhotos();
            // A null or empty list marks the album as empty, still ends it with finishGotAlbum and
            // returns false.
            if(photoList != null && photoList.size() > 0) {
                if (photoList.size() > 0) {
                    album._hasPhotos = true;
                }
                for (Photo p : photoList) {
                    // Only the listed fields are copied into a new Photo, so the receiver never
                    // holds the provider's own objects; every other field keeps its default.
                    Photo deepCopyPhoto = new Photo();
                    deepCopyPhoto.id = p.id;
                    deepCopyPhoto.from = p.from;
                    deepCopyPhoto.path = p.path;
                    deepCopyPhoto.thumbPath = p.thumbPath;
                    deepCopyPhoto.lowResPath = p.lowResPath;
                    deepCopyPhoto.width = p.width;
                    deepCopyPhoto.height = p.height;

                    deepCopyPhoto.latestmodifieditemstamp = p.latestmodifieditemstamp;

                    // The receiver is checked before each photo is sent, since its weak reference
                    // can be cleared while the loop runs.
                    if(isReceiverExist())
                    {
                        receiver.get().gotPhoto(album, deepCopyPhoto);
                    }
                }
            } else {
                album._hasPhotos = false;
                if(isReceiverExist())
                    receiver.get().finishGotAlbum(album);
                return false;
            }
            // Sent once, after every photo has been delivered.
            if(isReceiverExist()) {
                receiver.get().finishGotAlbum(album);
            }

        }
        return true;
    }

    @Override
    public Album getRootAlbum() {
        // A new album with a fixed name and id is built on each call.
        Album rootAlbum = new Album();
        rootAlbum.name = "root";
        rootAlbum.id = "recent_root";
        return rootAlbum;
    }

}
