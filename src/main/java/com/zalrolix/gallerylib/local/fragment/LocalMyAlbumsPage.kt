/*
 * Album page that lists the user's own local albums, which the local repository supplies.
 */
package com.zalrolix.gallerylib.local.fragment

import app.gallery5.GalleryFolder
import app.gallery.search2.LocalRepository

class LocalMyAlbumsPage : BaseLocalAlbumsPage() {

    override suspend fun loadAlbums(): List<GalleryFolder> = LocalRepository.getInstance().getMyAlbums()

}
