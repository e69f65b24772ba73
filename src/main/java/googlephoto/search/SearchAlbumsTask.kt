/*
 * Builds the Google Photos album page's section list by launching one coroutine per source on the
 * given scope: the search bar, all photos, favorites, years, the user's albums, shared albums,
 * categories and other. Each coroutine puts its entries into one shared ArrayMap under fixed
 * integer keys. It then rebuilds the whole list in key order and passes it to showOnce, so the
 * page is shown again each time a source finishes, and sections keep a fixed order whatever order
 * they load in. search returns once the coroutines are launched, without waiting for them. The
 * my-albums loader also replaces page.myAlbumList with the full album list.
 */
package googlephoto.search

import android.util.ArrayMap
import app.googlephoto.GoogleRepository
import app.googlephoto.AllPhotosFolderCoroutine
import app.googlephoto.FavoritesFolderFetch
import app.googlephoto.SharedAlbumsAllPages
import androidx.lifecycle.LifecycleOwner
import app.gallery7.FragmentViews
import app.gallery.albums.SearchBarConstants
import app.gallery.albums.googlePhotoViewAll
import app.gallery.albums.googlePhotoAlbumsList
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMainPage
import gallery.googlephoto.category.getCategories
import gallery.googlephoto.category.getOther
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The page receives every rebuilt list, and query is passed unchanged to each ShowAlbumsAction.
 */
class SearchAlbumsTask(
    private val scope: CoroutineScope,
    private val page: GooglePhotoMainPage,
    private val query: String?
) {
    suspend fun search() {
        // Keys give the display order of the sections; every loader shows what has arrived so far.
        val resultMap = ArrayMap<Int, Album>(26)

        scope.launch {
            // The search bar needs no loading, so this list can be shown before any fetch
            // completes.
            resultMap.put(0, SearchBarConstants.googleSearchBar)
            // Sorting the keys fixes the order; for example, if only the search bar and favorites
            // are present, the keys [0, 2] give [search bar, favorites]. mapNotNull only unwraps
            // the nullable result of get, because every key read comes from the map itself.
            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            val allPhotoAlbum = withContext(Dispatchers.IO) {
                AllPhotosFolderCoroutine(repository)()
            }
            // A null result leaves key 1 unset, so the list simply has no all-photos entry.
            allPhotoAlbum?.let {
                resultMap.put(1, it)
            }
            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            val favoritesAlbums = withContext(Dispatchers.IO) {
                FavoritesFolderFetch(repository).fetch()
            }
            favoritesAlbums?.let {
                resultMap.put(2, it)
            }
            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }
        scope.launch {
            val repository = GoogleRepository.instance
            val yearsList = withContext(Dispatchers.IO) {
                repository.loadYearsAlbums()
            }
            val titleAlbums = mutableListOf<Album>()
            val yearList = mutableListOf<Album>()
            yearsList.forEach {
                if (it.type == AlbumType.ALBUM_TYPE_YEARS_TITLE) {
                    titleAlbums.add(it)
                } else {
                    yearList.add(it)
                }
            }
            if (titleAlbums.isNotEmpty()) {
                // Only the first title entry is used; any further title entries are dropped.
                resultMap[3] = titleAlbums[0]
            }
            // Key 4 is set even when yearList is empty, so the years entry is always present once
            // this load finishes.
            resultMap.put(4, googlePhotoAlbumsList(yearList))

            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            val albumsList = withContext(Dispatchers.IO) {
                repository.getMyAlbums()
            }
            val titleAlbums = mutableListOf<Album>()
            val myAlbumList = mutableListOf<Album>()
            // My albums take keys 6 to 10, between the my-albums title at 5 and the view-all entry
            // at 11.
            var pos = 6
            albumsList.forEach {
                if (it.type == AlbumType.ALBUM_TYPE_ALBUMS_TITLE) {
                    titleAlbums.add(it)
                } else {
                    myAlbumList.add(it)
                }
            }
            // The page keeps the full list, not the five shown here, so all albums stay available
            // beyond this preview.
            page.myAlbumList.clear()
            page.myAlbumList.addAll(myAlbumList)
            if (titleAlbums.isNotEmpty()) {
                resultMap[5] = titleAlbums[0]
            }
            // With eight albums, the first five go to keys 6 to 10, and the check below adds
            // view-all at 11. With exactly five albums, there is no view-all.
            myAlbumList.take(5).forEach {
                resultMap[pos] = it
                pos++
            }
            if (myAlbumList.size >= 6) {
                resultMap[11] = googlePhotoViewAll
            }
            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            // A failed shared-albums load leaves the shared section out.
            val sharedAlbumsList = try {
                withContext(Dispatchers.IO) {
                    SharedAlbumsAllPages(repository).fetch()
                }
            } catch (e: IllegalStateException) {
                return@launch
            }
            val titleAlbums = mutableListOf<Album>()
            val shareAlbumList = mutableListOf<Album>()
            sharedAlbumsList.forEach {
                if (it.type == AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE) {
                    titleAlbums.add(it)
                } else {
                    shareAlbumList.add(it)
                }
            }
            if (titleAlbums.isNotEmpty()) {
                resultMap[12] = titleAlbums[0]
            }
            resultMap.put(13, googlePhotoAlbumsList(shareAlbumList))

            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            // This call runs on the scope's own dispatcher, without the switch to Dispatchers.IO
            // that the loaders above use.
            val categoriesList = repository.getCategories()
            val titleAlbums = mutableListOf<Album>()
            val categories = mutableListOf<Album>()
            categoriesList.forEach {
                if (it.type == AlbumType.ALBUM_TYPE_CATEGORIES_TITLE) {
                    titleAlbums.add(it)
                } else {
                    categories.add(it)
                }
            }
            if (titleAlbums.isNotEmpty()) {
                resultMap[14] = titleAlbums[0]
            }
            // As with years and shared albums, the category entries are combined into a single
            // entry, which is stored even if there are no categories.
            resultMap[15] = googlePhotoAlbumsList(categories)
            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }

        scope.launch {
            val repository = GoogleRepository.instance
            val otherList = repository.getOther()
            val titleAlbums = mutableListOf<Album>()
            val other = mutableListOf<Album>()
            // Other items run from key 17 upward, after every fixed key, so any number of them
            // sort last; for example, three items use 17, 18 and 19.
            var pos = 17
            otherList.forEach {
                if (it.type == AlbumType.ALBUM_TYPE_OTHER_TITLE) {
                    titleAlbums.add(it)
                } else {
                    other.add(it)
                }
            }
            if (titleAlbums.isNotEmpty()) {
                resultMap[16] = titleAlbums[0]
            }
            other.forEach {
                resultMap[pos] = it
                pos++
            }

            val resultList = resultMap.keys.sorted().mapNotNull { resultMap[it] }.toMutableList()
            if (resultList.isNotEmpty()) {
                showOnce(resultList)
            }
        }
    }

    /**
     * Shows the list on the next view lifecycle owner, then stops observing, so a later view of
     * the page does not get this older list again.
     */
    private fun showOnce(resultList: List<Album>) {
        // Each call wraps the current list in a new ShowAlbumsAction, so whichever view owner
        // comes first gets the list as it stood at this call.
        FragmentViews.onFirstViewOwner(page, ShowAlbumsAction(page, query, resultList))
    }
}
