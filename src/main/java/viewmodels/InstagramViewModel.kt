/*
 * Entry point the Instagram pages share. The two InstagramManager extensions are members, so they
 * resolve only where this view model is in scope. The two suspend functions forward a page and its
 * keyword or URL to the search jobs.
 */
package viewmodels

import androidx.lifecycle.ViewModel
import app.instagram2.mainPageSearchJob
import app.instagram2.photoSearchUpdate
import app.instagram3.InstagramManager
import app.instagram3.mediainfo
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.fragment.InstagramMainPage
import com.zalrolix.gallerylib.instagram.fragment.InstagramPhotoFragment

/**
 * Activity-scoped entry to the Instagram source shared by its pages; the data itself lives in
 * InstagramManager.
 */
class InstagramViewModel : ViewModel() {

    /**
     * Returns whatever loadAccount gives, including null.
     */
    fun InstagramManager.getAccount(): InstagramAccount? = loadAccount()

    suspend fun InstagramManager.requestMediaInfo(mediaId: String): InstagramBean? = mediainfo(mediaId)

    /**
     * Passes the page through, so the search job can update that page itself.
     */
    suspend fun loadMainPage(page: InstagramMainPage, keyword: String?) = mainPageSearchJob(page, keyword)

    suspend fun loadAlbumPhotos(page: InstagramPhotoFragment, url: String?) = photoSearchUpdate(page, url)
}
