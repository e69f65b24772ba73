/*
 * Hosts the Google Photos section and opens its secondary pages. checkSignedIn reports whether
 * GoogleRepository holds a usable account, and the sign-in and main page classes are handed to
 * BaseGalleryContainerFragment. showSecondaryPage works in two steps. First it parses a string id,
 * by prefix or exact match, into a typed key. Then it switches on the key's type to build the page
 * fragment, fill its argument Bundle and add it at pos under a tag derived from the key.
 */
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
import googlephotos.CategoriesParam
import app.gallery.CategoryArg
import app.gallery.CategoryParam
import app.gallery.IntPair
import app.gallery.KeywordQuery
import googlephotos.SearchParam
import googlephotos.SharedAlbumsParam
import data.photos.group.AllAlbumsGroup
import data.photos.group.YearAlbumsGroup
import data.photos.group.YearGroup
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import app.googlephoto.GoogleRepository
import app.base.AppViewModel

class GooglePhotoFragment : BaseGalleryContainerFragment() {
    /**
     * Shared at activity scope. It serves only as the receiver in checkSignedIn, whose answer
     * comes from the GoogleRepository singleton.
     */
    private val viewModel: AppViewModel by activityViewModels()
    override val source = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun getSignInPageClass(): Class<out BaseFragment>? = GooglePhotoSignInPage::class.java
    override val mainPageClass: Class<out BaseFragment> = GooglePhotoMainPage::class.java
    override suspend fun checkSignedIn(): Boolean = viewModel.run { GoogleRepository.instance.hasUsableAccount() }
    
    /**
     * Leaves the top secondary page, as the back key does; nothing happens on the main page.
     */
    fun back() {
        // Only pops when the child back stack has entries, so the base page beneath the stack
        // stays in place.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        }
    }

    override fun showSecondaryPage(id: String, bundle: Bundle?, pos: Int) {
        // Returns early while detached, because childFragmentManager throws IllegalStateException
        // when the fragment is not attached.
        if (!isAdded) return

        super.showSecondaryPage(id, bundle, pos)
        notifyDisplayState(ThumbnailState.STATE_HALF)

        // The prefix checks keep "sharedAlbums:x" apart from the exact "sharedAlbums", which
        // starts with no listed prefix. An id that matches nothing gives null.
        val key: Any? = when {
            id.startsWith("album:") -> AlbumId(id.removePrefix("album:"))
            id.startsWith("myAlbums:") -> AlbumIdHolder(id.removePrefix("myAlbums:"))
            id.startsWith("sharedAlbums:") -> AlbumIdQuery(id.removePrefix("sharedAlbums:"))
            // toInt throws NumberFormatException if the text after "year:" is not a number.
            id.startsWith("year:") -> YearGroup(id.removePrefix("year:").toInt())
            // Splits at the first "-", so "month:12-4" gives IntPair(12, 4). With no "-", both
            // substrings return the whole text, so "month:7" gives IntPair(7, 7).
            id.startsWith("month:") -> id.removePrefix("month:").let { IntPair(it.substringBefore("-").toInt(), it.substringAfter("-").toInt()) }
            // first throws NoSuchElementException for a name that is not a ContentCategory
            // constant.
            id.startsWith("category:") -> id.removePrefix("category:").let { name ->
                CategoryParam(ContentCategory.values().first { it.name == name })
            }
            // Yields a different key type from "category:", but both branches below open the same
            // page with the same arguments.
            id.startsWith("other:") -> id.removePrefix("other:").let { name ->
                CategoryArg(ContentCategory.values().first { it.name == name })
            }
            id == "yearAlbums" -> YearAlbumsGroup()
            id == "albums" -> AllAlbumsGroup()
            id == "sharedAlbums" -> SharedAlbumsParam()
            id == "categories" -> CategoriesParam()
            id == "search" -> SearchParam()
            id.startsWith("searchResult:") -> KeywordQuery(id.removePrefix("searchResult:"))
            else -> null
        }
        
        // A null key matches no branch, so nothing is added. The super call and notifyDisplayState
        // have already run by then.
        when (key) {
            is AlbumId -> {
                val fragment: Fragment = GooglePhotoPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.id)
                })
                // The album id is part of the tag, so each album's page gets its own tag.
                addFragment(fragment, "GooglePhotoPhotosPage:${key.id}", pos)
            }
            is AlbumIdHolder -> {
                // A missing bundle or albumName falls back to an empty name.
                val albumName = bundle?.getString("albumName") ?: ""
                val fragment: Fragment = GooglePhotoAlbumPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.albumId)
                    putString("albumName", albumName)
                })
                addFragment(fragment, "GooglePhotoAlbumPhotosPage:${key.albumId}", pos)
            }
            is AlbumIdQuery -> {
                val albumName = bundle?.getString("albumName") ?: ""
                val fragment: Fragment = GooglePhotoAlbumPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("albumId", key.albumId)
                    putString("albumName", albumName)
                })
                addFragment(fragment, "GooglePhotoAlbumPhotosPage:${key.albumId}", pos)
            }
            is YearGroup -> {
                val yearsTag = bundle?.getStringArray("yearsTag")
                // The month-albums page opens only when the caller's bundle carries yearsTag.
                // Otherwise the id is parsed but nothing is shown.
                if (yearsTag != null) {
                    val fragment: Fragment = GooglePhotoMonthAlbumsPage()
                    fragment.setArguments(Bundle().apply {
                        putInt("year", key.year)
                        putStringArray("yearsTag", yearsTag)
                    })
                    addFragment(fragment, "GooglePhotoMonthAlbumsPage:${key.year}", pos)
                }
            }
            is IntPair -> {
                val monthsTag = bundle?.getStringArray("monthsTag")
                // Likewise, the month page requires monthsTag in the incoming bundle.
                if (monthsTag != null) {
                    val fragment: Fragment = GooglePhotoMonthPhotosPage()
                    fragment.setArguments(Bundle().apply {
                        putInt("year", key.first)
                        putInt("month", key.second)
                        putStringArray("monthsTag", monthsTag)
                    })
                    addFragment(fragment, "GooglePhotoMonthPhotosPage:${key.first}/${key.second}", pos)
                }
            }
            is CategoryParam -> {
                val categoryName = key.category.name
                val fragment: Fragment = GooglePhotoCategoryPhotosPage()
                fragment.setArguments(Bundle().apply {
                    // GooglePhotoCategoryPhotosPage.category matches this exact enum name back to
                    // a ContentCategory. Passing anything else makes that getter throw.
                    putString("categoryName", categoryName)
                })
                addFragment(fragment, "GooglePhotoCategoryPhotosPage:${key.category}", pos)
            }
            is CategoryArg -> {
                val categoryName = key.category.name
                val fragment: Fragment = GooglePhotoCategoryPhotosPage()
                fragment.setArguments(Bundle().apply {
                    putString("categoryName", categoryName)
                })
                addFragment(fragment, "GooglePhotoCategoryPhotosPage:${key.category}", pos)
            }
            is YearAlbumsGroup -> {
                addFragment(GooglePhotoYearsAlbumsPage(), "GooglePhotoYearsAlbumsPage", pos)
            }
            is AllAlbumsGroup -> {
                addFragment(GooglePhotoAlbumsPage(), "GooglePhotoAlbumsPage", pos)
            }
            is SharedAlbumsParam -> {
                addFragment(GooglePhotoSharedAlbumsPage(), "GooglePhotoSharedAlbumsPage", pos)
            }
            is CategoriesParam -> {
                addFragment(GooglePhotoCategoriesPage(), "GooglePhotoCategoriesPage", pos)
            }
            is SearchParam -> {
                // The search page starts with an empty argument Bundle.
                val searchBundle = Bundle()
                val fragment: Fragment = GooglePhotoSearchFragment()
                fragment.setArguments(searchBundle)
                addFragment(fragment, "GooglePhotoSearchFragment", pos)
            }
            is KeywordQuery -> {
                val fragment: Fragment = GooglePhotoSearchResultFragment()
                fragment.setArguments(Bundle().apply {
                    // The keyword is passed unchanged and also becomes part of the tag.
                    putString("keyword", key.keyword)
                })
                addFragment(fragment, "GooglePhotoSearchResultFragment:${key.keyword}", pos)
            }
        }
    }

}
