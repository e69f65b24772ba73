/*
 * Builds the local main page's folder list in a fixed section order: all photos, camera, years,
 * albums, then other folders. An empty all-photos folder shows the empty view and stops early.
 * While LocalMainPage.defaultEnabled is set, it is cleared and per-folder counts are sent as a
 * JSON event. The finished list goes to LocalMainViewOwnerObserver, which applies it through
 * localMainEmptySearch once a view owner arrives.
 */
package app.gallery.local

import androidx.lifecycle.LifecycleOwner
import app.gallery.albums.localAlbumsList
import app.gallery.albums.localViewAll
import app.gallery.search2.LocalRepository
import app.gallery.search2.YearsLoader
import app.gallery5.GalleryFolder
import app.gallery7.FragmentViews
import app.gallery7.UiResources
import app.toggle.EventTracker
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.local.fragment.LocalMainPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun (LocalMainPage).localMainSearch(pageNumber: Int?) {
    val resultList = java.util.ArrayList<GalleryFolder>()
    val repository = LocalRepository.getInstance()
    val cameraFolder = repository.getCustomFolder(
        UiResources.resToString(R.string.g_album_all_photos),
        "",
        GalleryFolder.FolderType.FOLDER_TYPE_ALL
    )
    // A missing or zero-count all-photos folder ends the build here, before any other query,
    // tracking or adapter update.
    if ((cameraFolder?.count ?: 0) <= 0) {
        FragmentViews.showLoading(this@localMainSearch, false)
        FragmentViews.showEmpty(this@localMainSearch, true)
        return Unit
    }
    cameraFolder?.let { resultList.add(it) }
    // camera
    val camera = repository.getCustomFolder(
        UiResources.resToString(R.string.g_album_camera),
        GalleryFolder.CAMERA_PATH,
        GalleryFolder.FolderType.FOLDER_TYPE_CAMERA
    )
    // The camera folder is listed only when it holds at least one item.
    if ((camera?.count ?: 0) > 0) {
        camera?.let { resultList.add(it) }
    }
    // years
    val years = withContext(Dispatchers.IO) { with(YearsLoader(LocalRepository.getInstance())) { loadYears() } }
    val height = java.util.ArrayList<GalleryFolder>()
    val width = java.util.ArrayList<GalleryFolder>()
    years.forEach { item ->
        if (item.type == GalleryFolder.FolderType.FOLDER_TYPE_YEARS_TITLE)
            height.add(item)
        else
            width.add(item)
    }
    // Only the first years title is kept; all other year items are wrapped into one entry by
    // localAlbumsList, which is added even when there are none.
    if (height.isNotEmpty()) resultList.add(height.first())
    resultList.add(localAlbumsList(width))
    // albums
    val albumItems = repository.getMyAlbums()
    val albumHeight = java.util.ArrayList<GalleryFolder>()
    val albumWidth = java.util.ArrayList<GalleryFolder>()
    albumItems.forEach { item ->
        if (item.type == GalleryFolder.FolderType.FOLDER_TYPE_ALBUMS_TITLE)
            albumHeight.add(item)
        else
            albumWidth.add(item)
    }
    if (albumHeight.isNotEmpty()) resultList.add(albumHeight.first())
    if (albumWidth.isNotEmpty()) {
        // Example: 9 albums give 7 rows plus localViewAll; exactly 7 give 7 rows and no view-all
        // entry.
        resultList.addAll(albumWidth.take(7))
        if (albumWidth.size > 7) resultList.add(localViewAll)
    }
    // others
    val otherItems = repository.getOthers()
    val otherHeight = java.util.ArrayList<GalleryFolder>()
    val otherWidth = java.util.ArrayList<GalleryFolder>()
    otherItems.forEach {
        if (it.type == GalleryFolder.FolderType.FOLDER_TYPE_OTHER_TITLE)
            otherHeight.add(it)
        else
            otherWidth.add(it)
    }
    val otherData = java.util.ArrayList<GalleryFolder>()
    // Other folders with a zero or negative count are dropped; the first other title is added only
    // if at least one folder remains.
    otherWidth.forEach { if (it.count > 0) otherData.add(it) }
    if (otherData.isNotEmpty()) {
        resultList.add(otherHeight.first())
        otherData.forEach { resultList.add(it) }
    }
    // events
    if (LocalMainPage.defaultEnabled) {
        LocalMainPage.defaultEnabled = false
        val folders = java.util.ArrayList<GalleryFolder>()
        // Only entries whose uri has a non-empty path are logged, keyed by relativePath; a
        // repeated relative path keeps the last count.
        resultList.forEach { item ->
            val path = item.uri?.path
            if (!path.isNullOrEmpty()) {
                folders.add(item)
            }
        }
        try {
            val json = JSONObject().apply {
                folders.forEach {
                    put(it.relativePath, it.count)
                }
            }
            val folderJSON = json.toString()
            EventTracker.trackEventWithParams("local_photo_count", "LocalMainPage", folderJSON)
        } catch (e: Exception) {
            // tracking failures are ignored
        }
    }
    // The list is applied only once the view lifecycle owner is delivered.
    // It is applied once; a later view of the page does not get this list again.
    FragmentViews.onFirstViewOwner(this, LocalMainViewOwnerObserver(this, pageNumber, resultList))
}
