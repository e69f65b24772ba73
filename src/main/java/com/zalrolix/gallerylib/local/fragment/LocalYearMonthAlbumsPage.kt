/*
 * Loads the albums for one year by running a year search over the local repository on the IO
 * dispatcher and keeping only folder results.
 */
package com.zalrolix.gallerylib.local.fragment

import app.gallery5.GalleryFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.search2.LocalRepository
import app.gallery.search2.SearchFoldersByYearFn

class LocalYearMonthAlbumsPage : BaseLocalAlbumsPage() {

    override suspend fun loadAlbums(): List<GalleryFolder> {
        val repository = LocalRepository.getInstance()
        // This throws only when there is no arguments bundle at all; a bundle without "year"
        // yields 0.
        val year = arguments?.getInt("year") ?: throw IllegalArgumentException("The year argument is required")
        return withContext(Dispatchers.IO) { SearchFoldersByYearFn(year, repository)().filterIsInstance<GalleryFolder>() }
    }
}
