/*
 * Supplies the albums page with shared albums by running SharedAlbumsAllPages against the shared
 * GoogleRepository on the IO dispatcher and returning its fetched list.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import app.googlephoto.GoogleRepository
import app.googlephoto.SharedAlbumsAllPages
import com.zalrolix.gallerylib.googlephoto.bean.Album
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GooglePhotoSharedAlbumsPage: BaseGooglePhotoAlbumsPage() {
    override suspend fun loadAlbums(): List<Album> {
       val repository = GoogleRepository.instance
       return withContext(Dispatchers.IO) { SharedAlbumsAllPages(repository).fetch() }
    }
}
