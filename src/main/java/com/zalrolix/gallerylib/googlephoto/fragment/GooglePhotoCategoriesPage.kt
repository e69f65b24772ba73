package com.zalrolix.gallerylib.googlephoto.fragment

import categories.getCategories
import com.zalrolix.gallerylib.googlephoto.bean.Album
import app.googlephoto.GoogleRepositoryV2

class GooglePhotoCategoriesPage : BaseGooglePhotoAlbumsPage() {
    /**
     * This call runs on the caller's dispatcher, with no switch to IO.
     */
    override suspend fun loadAlbums(): List<Album> = GoogleRepositoryV2.instance.getCategories()
}
