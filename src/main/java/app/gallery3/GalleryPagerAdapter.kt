package app.gallery3

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gallery6.GallerySource
import com.zalrolix.gallerylib.dropbox.fragment.DropboxFragment
import com.zalrolix.gallerylib.facebook.fragment.FacebookFragment
import com.zalrolix.gallerylib.jallator.fragment.JallatorFragment
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import com.zalrolix.gallerylib.instagram.fragment.InstagramFragment
import com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment
import com.zalrolix.gallerylib.onedrive.fragment.OneDriveFragment

/**
 * Shows one page per source, in list order. Pages are built on demand by FragmentStateAdapter.
 */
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
     * Any position that has no source falls back to LocalPhotoFragment, as does any unrecognised
     * source value.
     */
    override fun createFragment(position: Int): Fragment {
        // An out-of-range position yields null here instead of throwing.
        val source: GallerySource? = try {
            sourceList[position]
        } catch (e: Exception) {
            null
        }

        if (source == null) {
            return LocalPhotoFragment()
        }
        // Each known source constant maps to exactly one fragment type. A new source needs its own
        // branch, or it shows local photos.
        return when (source.source) {
            GalleryConstants.Source.LOCAL -> LocalPhotoFragment()
            GalleryConstants.Source.FACE_BOOK -> FacebookFragment()
            GalleryConstants.Source.INSTAGRAM -> InstagramFragment()
            GalleryConstants.Source.GOOGLE_PHOTO -> GooglePhotoFragment()
            GalleryConstants.Source.DROPBOX -> DropboxFragment()
            GalleryConstants.Source.FREE_PRINT -> JallatorFragment()
            GalleryConstants.Source.GOOGLE_DRIVE -> GoogleDriveFragment()
            GalleryConstants.Source.ONE_DRIVE -> OneDriveFragment()
            else -> LocalPhotoFragment()
        }
    }
}
