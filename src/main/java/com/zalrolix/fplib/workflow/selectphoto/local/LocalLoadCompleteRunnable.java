/*
 * RxJava Action that keeps a load parameter, provider and photo map, and hands them to
 * LocalGalleryProvider.onPhotosLoaded when run, so that a static handler can serve as a completion
 * callback.
 */
package com.zalrolix.fplib.workflow.selectphoto.local;

import io.reactivex.rxjava3.functions.Action;

import java.util.LinkedHashMap;

public final class LocalLoadCompleteRunnable implements Action {
    public final LocalGalleryProvider provider;
    public final LocalGalleryProvider.LoadCompleteParameter loadParameter;
    public final LinkedHashMap loadedPhotos;

    public LocalLoadCompleteRunnable(LocalGalleryProvider.LoadCompleteParameter parameter, LocalGalleryProvider galleryProvider, LinkedHashMap photos) {
        this.provider = galleryProvider;
        this.loadParameter = parameter;
        this.loadedPhotos = photos;
    }

    @Override
    public final void run() {
        // Passes the exact references given to the constructor.
        LocalGalleryProvider.onPhotosLoaded(this.loadParameter, this.provider, this.loadedPhotos);
    }
}
