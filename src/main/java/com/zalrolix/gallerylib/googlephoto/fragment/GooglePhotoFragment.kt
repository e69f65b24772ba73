package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchFragment
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchResultFragment
import app.gallery.AlbumId
import app.gallery.AlbumIdHolder
import app.gallery.AlbumIdQuery
import googlephotos.AlbumsParam
import googlephotos.CategoriesParam
import app.gallery.CategoryArg
import app.gallery.CategoryParam
import app.gallery.IntPair
import app.gallery.KeywordQuery
import googlephotos.SearchParam
import googlephotos.SharedAlbumsParam
import googlephotos.YearAlbumsParam
import googlephotos.YearParam
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import app.googlephoto.GoogleRepository
import app.base.AppViewModel

/**
 * Container for Google Photos. It turns a secondary-page id string into a typed key, then adds the
 * page that key maps to.
 */
class GooglePhotoFragment : BaseGalleryContainerFragment(null) {
    private val viewModel: AppViewModel by activityViewModels()
    override val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val signInPageClass: Class<out BaseFragment>? = GooglePhotoSignInPage::class.java
    override val mainPageClass: Class<out BaseFragment> = GooglePhotoMainPage::class.java
    override suspend fun checkSignedIn(): Boolean = viewModel.run { GoogleRepository.instance.hasUsableAccount() }
    
    override fun showSecondaryPage(id: String, containerId: Int, bundle: Bundle?) {
        // A detached fragment cannot add child pages, so nothing runs, including the thumbnail
        // state change.
        if (!isAdded) return

        super.showSecondaryPage(id, containerId, bundle)
        notifyDisplayState(ThumbnailState.STATE_HALF)

        // Ids are either exact names or "prefix:value". For example, "year:2021" becomes
        // YearParam(2021) and "month:2021-7" becomes IntPair(2021, 7). A non-numeric year or month
        // throws NumberFormatException. "sharedAlbums:x" and the bare "sharedAlbums" differ only
        // by the colon, so they never match each other.
        val key: Any? = when {
            id.startsWith("album:") -> AlbumId(id.removePrefix("album:"))
            id.startsWith("myAlbums:") -> AlbumIdHolder(id.removePrefix("myAlbums:"))
            id.startsWith("sharedAlbums:") -> AlbumIdQuery(id.removePrefix("sharedAlbums:"))
            id.startsWith("year:") -> YearParam(id.removePrefix("year:").toInt())
            id.startsWith("month:") -> id.removePrefix("month:").let { IntPair(it.substringBefore("-").toInt(), it.substringAfter("-").toInt()) }
            // first throws NoSuchElementException when the name is not a ContentCategory entry.
            id.startsWith("category:") -> id.removePrefix("category:").let { name ->
                CategoryParam(ContentCategory.values().first { it.name == name })
            }
            id.startsWith("other:") -> id.removePrefix("other:").let { name ->
                CategoryArg(ContentCategory.values().first { it.name == name })
            }
            id == "yearAlbums" -> YearAlbumsParam()
            id == "albums" -> AlbumsParam()
            id == "sharedAlbums" -> SharedAlbumsParam()
            id == "categories" -> CategoriesParam()
            id == "search" -> SearchParam()
            id.startsWith("searchResult:") -> KeywordQuery(id.removePrefix("searchResult:"))
            else -> null
        }
        
        when (key) {
            is AlbumId -> {
                val fragment: Fragment = GooglePhotoPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.id)
                })
                // The tag includes the album id, so each album gets its own tag.
                addFragment(containerId, fragment, "GooglePhotoPhotosPage:${key.id}")
            }
            is AlbumIdHolder -> {
                // A missing album name is passed on as an empty string rather than null.
                val albumName = bundle?.getString("albumName") ?: ""
                val fragment: Fragment = GooglePhotoAlbumPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.albumId)
                    putString("albumName", albumName)
                })
                addFragment(containerId, fragment, "GooglePhotoAlbumPhotosPage:${key.albumId}")
            }
            is AlbumIdQuery -> {
                val albumName = bundle?.getString("albumName") ?: ""
                val fragment: Fragment = GooglePhotoAlbumPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.albumId)
                    putString("albumName", albumName)
                })
                addFragment(containerId, fragment, "GooglePhotoAlbumPhotosPage:${key.albumId}")
            }
            is YearParam -> {
                // The month-albums page is added only when the caller supplied "yearsTag". Without
                // it the call adds nothing.
                val yearsTag = bundle?.getStringArray("yearsTag")
                if (yearsTag != null) {
                    val fragment: Fragment = GooglePhotoMonthAlbumsPage()
                    fragment.setArguments(Bundle().apply {
                        putInt("year", key.year)
                        putStringArray("yearsTag", yearsTag)
                    })
                    addFragment(containerId, fragment, "GooglePhotoMonthAlbumsPage:${key.year}")
                }
            }
            is IntPair -> {
                // The month page likewise needs "monthsTag", or no page is added.
                val monthsTag = bundle?.getStringArray("monthsTag")
                if (monthsTag != null) {
                    val fragment: Fragment = GooglePhotoMonthPhotosPage()
                    fragment.setArguments(Bundle().apply {
                        putInt("year", key.first)
                        putInt("month", key.second)
                        putStringArray("monthsTag", monthsTag)
                    })
                    addFragment(containerId, fragment, "GooglePhotoMonthPhotosPage:${key.first}/${key.second}")
                }
            }
            is CategoryParam -> {
                val categoryName = key.category.name
                val fragment: Fragment = GooglePhotoCategoryPhotosPage()
                fragment.setArguments(Bundle().apply {
                    // The enum name is stored because GooglePhotoCategoryPhotosPage matches it
                    // against ContentCategory names and throws on anything else.
                    putString("categoryName", categoryName)
                })
                addFragment(containerId, fragment, "GooglePhotoCategoryPhotosPage:${key.category}")
            }
            is CategoryArg -> {
                val categoryName = key.category.name
                val fragment: Fragment = GooglePhotoCategoryPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("categoryName", categoryName)
                })
                addFragment(containerId, fragment, "GooglePhotoCategoryPhotosPage:${key.category}")
            }
            is YearAlbumsParam -> {
                addFragment(containerId, GooglePhotoYearsAlbumsPage(), "GooglePhotoYearsAlbumsPage")
            }
            is AlbumsParam -> {
                addFragment(containerId, GooglePhotoAlbumsPage(), "GooglePhotoAlbumsPage")
            }
            is SharedAlbumsParam -> {
                addFragment(containerId, GooglePhotoSharedAlbumsPage(), "GooglePhotoSharedAlbumsPage")
            }
            is CategoriesParam -> {
                addFragment(containerId, GooglePhotoCategoriesPage(), "GooglePhotoCategoriesPage")
            }
            is SearchParam -> {
                val searchBundle = Bundle()
                val fragment: Fragment = GooglePhotoSearchFragment()
                fragment.setArguments(searchBundle)
                addFragment(containerId, fragment, "GooglePhotoSearchFragment")
            }
            is KeywordQuery -> {
                val fragment: Fragment = GooglePhotoSearchResultFragment()
                fragment.setArguments(Bundle().apply {
                    putString("keyword", key.keyword)
                })
                addFragment(containerId, fragment, "GooglePhotoSearchResultFragment:${key.keyword}")
            }
        }
    }

}
