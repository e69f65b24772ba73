/*
 * RxJava Consumer that stores its provider, photo map and load parameter. Each emitted item is
 * cast to a List and forwarded with them to LocalGalleryProvider.appendPhotosAndNotify.
 */
package com.zalrolix.fplib.workflow.selectphoto.local;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.List;

public final class LocalLoadResultConsumer implements Consumer {
    public final LocalGalleryProvider provider;
    public final LinkedHashMap loadedPhotos;
    public final LocalGalleryProvider.LoadCompleteParameter loadParameter;

    public LocalLoadResultConsumer(LocalGalleryProvider.LoadCompleteParameter parameter, LocalGalleryProvider galleryProvider, LinkedHashMap photos) {
        this.provider = galleryProvider;
        this.loadedPhotos = photos;
        this.loadParameter = parameter;
    }

    @Override
    public final void accept(Object object) {
        // An emission that is not a List throws ClassCastException here.
        List list = (List) object;
        LocalGalleryProvider.appendPhotosAndNotify(this.provider, this.loadedPhotos, this.loadParameter, list);
    }
}
