/*
 * Album page for content categories. loadAlbums returns GoogleRepository's getCategories directly,
 * on the caller's dispatcher.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import gallery.googlephoto.category.getCategories
import com.zalrolix.gallerylib.googlephoto.bean.Album
import app.googlephoto.GoogleRepository

class GooglePhotoCategoriesPage : BaseGooglePhotoAlbumsPage() {
    override suspend fun loadAlbums(): List<Album> = GoogleRepository.instance.getCategories()
}
