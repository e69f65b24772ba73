/*
 * Supplies a ViewPager2 with one fragment per gallery source, choosing the fragment class from
 * each source's type. Both the page count and the source for a position are read from sourceList.
 * A failure while reading is absorbed: the count becomes 0, or the position gets no source. A
 * source that cannot be read, or whose type matches no case below, gets the local photo fragment,
 * so the pager still gets a fragment.
 */
package app.gallery3

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gallery6.GallerySource
import app.gallery6.GallerySourceType
import com.zalrolix.gallerylib.dropbox.fragment.DropboxFragment
import com.zalrolix.gallerylib.facebook.fragment.FacebookFragment
import com.zalrolix.gallerylib.jallator.fragment.JallatorFragment
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import com.zalrolix.gallerylib.instagram.fragment.InstagramFragment
import com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment
import com.zalrolix.gallerylib.onedrive.fragment.OneDriveFragment

class GalleryPagerAdapter(fragment: Fragment, val sourceList: List<GallerySource>) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return try {
            sourceList.size
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A position past the end of sourceList, such as 3 in a three-item list, throws inside the try
     * and yields the local photo fragment.
     */
    override fun createFragment(position: Int): Fragment {
        val source: GallerySource? = try {
            sourceList[position]
        } catch (e: Exception) {
            null
        }

        if (source == null) {
            return LocalPhotoFragment()
        }
        return when (source.source) {
            GallerySourceType.GALLERY_SOURCE_LOCAL -> LocalPhotoFragment()
            GallerySourceType.GALLERY_SOURCE_FACEBOOK -> FacebookFragment()
            GallerySourceType.GALLERY_SOURCE_INSTAGRAM -> InstagramFragment()
            GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS -> GooglePhotoFragment()
            GallerySourceType.GALLERY_SOURCE_DROPBOX -> DropboxFragment()
            GallerySourceType.GALLERY_SOURCE_JALLATOR -> JallatorFragment()
            GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE -> GoogleDriveFragment()
            GallerySourceType.GALLERY_SOURCE_ONEDRIVE -> OneDriveFragment()
            else -> LocalPhotoFragment()
        }
    }
}
