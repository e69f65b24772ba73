/*
 * Loads the Google Photos year albums from the shared GoogleRepository on the IO dispatcher, so
 * the base album page can call it from the main thread.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import app.googlephoto.GoogleRepository
import com.zalrolix.gallerylib.googlephoto.bean.Album
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GooglePhotoYearsAlbumsPage : BaseGooglePhotoAlbumsPage() {

    override suspend fun loadAlbums(): List<Album> {
        val repository = GoogleRepository.instance
        return withContext(Dispatchers.IO) {
            repository.loadYearsAlbums()
        }
    }

}
