/*
 * Loads the per-year albums by running a years loader over the shared local repository on the IO
 * dispatcher, returning its folder list unchanged.
 */
package com.zalrolix.gallerylib.local.fragment

import app.gallery5.GalleryFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.search2.LocalRepository
import app.gallery.search2.YearsLoader

class LocalYearsAlbumsPage : BaseLocalAlbumsPage() {

    override suspend fun loadAlbums(): List<GalleryFolder> {
        val repository = LocalRepository.getInstance()
        return withContext(Dispatchers.IO) { with(YearsLoader(repository)) { loadYears() } }
    }

}
