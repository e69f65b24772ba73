/*
 * Drives the banner areas of a SelectPhotoMainFragment's view binding, with the companion factory
 * returning one subclass per photo Source. bind must run first, since binding and parent are
 * lateinit and throw if read before it. Subclasses override getPreMadeCount, isCreateNewBook and
 * the open banner methods, and onClear releases the banner bitmaps.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import app.context.AppController
import app.core3.AppState
import app.photo.view.SelectPhotoBinding
import app.product.ProductType
import app.util2.SecurePrefs
import com.zalrolix.fplib.workflow.selectphoto.common.Source

open class SelectPhotoPBHelper {
    lateinit var binding: SelectPhotoBinding
    lateinit var parent: SelectPhotoMainFragment
    var m_bmp_banner_portrait: Bitmap? = null
    var m_bmp_banner_landscape: Bitmap? = null
    var m_banner_social_buttoninfo_portrait = BannerButtonInfo(0.4533f, 0.4379f, 0.5066f, 0.4509f)
    var m_banner_social_buttoninfo_landscape = BannerButtonInfo(0.3883f, 0.5072f, 0.5562f, 0.3284f)
    var m_banner_social_buttoninfo: BannerButtonInfo? = null
    val ratio_landscape = 4.8686132f
    val ratio_portrait = 2.7272727f
    open var isCreateNewBook = false

    fun bind(viewBinding: SelectPhotoBinding, parent: SelectPhotoMainFragment) {
        this.binding = viewBinding
        this.parent = parent
    }

    /**
     * Acts only for PhotoBooks; when creating a new book outside add-pages mode it hides the
     * banner and updates the premade banner, otherwise it only hides the banner.
     */
    fun initBannerForIxriTra() {
        val layout_banner_premade = binding.layoutBannerPremade
        val layout_banner = binding.layoutBanner
        if (AppState.getAppName() == ProductType.PhotoBooks) {
            val bHasClckedPreMade = SecurePrefs.instance()
                .getBoolean("premade_books_selectphoto_hasclickclose_instagram", false)
            if (isCreateNewBook && !parent.isSelectPhotoAddPagesMode) {
                if (!bHasClckedPreMade) {
                    layout_banner.visibility = View.GONE
                } else {
                    layout_banner.visibility = View.GONE
                }
                updateBanner(layout_banner_premade)
            } else {
                layout_banner.visibility = View.GONE
            }
        }
    }

    /**
     * The default of 0 makes updateBanner hide the premade banner unless a subclass reports a
     * positive count.
     */
    open fun getPreMadeCount(): Int {
        return 0
    }

    open fun initLayoutBannerVisible() {
        val layout_banner = binding.layoutBanner
        layout_banner.visibility = View.GONE
    }

    open fun jumpToMyBooksJallatorBooks() {
        if (parent.activity == null) return
        AppController.getInstance().photoListener!!
    }

    /**
     * Each bitmap is recycled and then set to null, so a second call does not recycle it again.
     */
    fun onClear() {
        if (m_bmp_banner_portrait != null) {
            m_bmp_banner_portrait!!.recycle()
            m_bmp_banner_portrait = null
        }
        if (m_bmp_banner_landscape != null) {
            m_bmp_banner_landscape!!.recycle()
            m_bmp_banner_landscape = null
        }
    }

    /**
     * The premade banner is visible only when the listener is set and the count is above 0; other
     * apps leave the view untouched.
     */
    fun updateBanner(m_layout_banner_premade: FrameLayout) {
        if (AppState.getAppName() != ProductType.PhotoBooks) return
        if (AppController.getInstance().photoListener == null || getPreMadeCount() <= 0) {
            m_layout_banner_premade.visibility = View.GONE
        } else {
            m_layout_banner_premade.visibility = View.VISIBLE
        }
    }

    companion object {
        fun newInstance(source: Source): SelectPhotoPBHelper {
            // The when covers every Source value, and the two Dropbox sources share one helper.
            return when (source) {
                Source.Unknown -> SelectPhotoPBHelper()
                Source.Local -> LocalSelectPhotoPBHelper()
                Source.Instagram -> InstgramSelectPhotoHelper()
                Source.Facebook -> FacebookSelectPhotoHelper()
                Source.Picasa -> PicasaSelectPhotoHelper()
                Source.Dropbox, Source.DropboxListAll -> DropBoxSelectPhotoHelper()
                Source.OneDrive -> OneDriveSelectPhotoHelper()
                Source.GoogleDrive -> GDriveSelectPhotoHelper()
                Source.JallaTor -> FreePrintSelectPhotoHelper()
                Source.RecentPhotos -> RecentSelectPhotoHelper()
                Source.SnapFish -> SnapFishSelectPhotoHelper()
                Source.ShutterStock -> ShutterStockPhotoHelper()
            }
        }
    }
}
