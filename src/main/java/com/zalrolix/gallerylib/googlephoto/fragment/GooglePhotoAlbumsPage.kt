/*
 * Album page for the user's own albums. loadAlbums runs GoogleRepository's getMyAlbums on the IO
 * dispatcher instead of the caller's dispatcher.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import com.zalrolix.gallerylib.googlephoto.bean.Album
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.googlephoto.GoogleRepository

class GooglePhotoAlbumsPage : BaseGooglePhotoAlbumsPage() {
    override suspend fun loadAlbums(): List<Album> {
        val repository = GoogleRepository.instance
        return withContext(Dispatchers.IO) { repository.getMyAlbums() }
    }
}
