/*
 * Supplies select-photo hooks: lazily built account listeners, an A/B listener that chooses which
 * activity class the photo picker opens, and a high-quality cache provider. The provider decides
 * from upsell product type, feature state and deals checkout state whether it is enabled or
 * initialized, and lists the controller's current photos as gallery items.
 */
package app.analytics4

import app.gallery6.GalleryItem
import app.context.AppController
import app.events.HighQualityCache
import app.gallery.convert.toGalleryBean
import app.garlevel.GarleVelHelper
import app.ui.FragmentTransactions
import app.upsell4.UpsellManager
import app.upsell2.GarleVelUpsellController
import app.upsell3.ProductJsonManager
import app.upsell4.ProductType
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.v2.FpAccountListenerImpl
import com.zalrolix.fplib.workflow.selectphoto.v2.GalleryAccountListenerImpl
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager

object SelectPhotoConfig {

  /**
   * Lazy holders, so each listener is built on first access to value.
   */
  @JvmField val galleryAccountListener = lazy {
    GalleryAccountListenerImpl()
  }

  @JvmField val fpAccountListener = lazy {
    FpAccountListenerImpl()
  }

  @JvmField var abListener = object : SelectPhotoABManager.SelectPhotoABChangedListener {
    override fun onABStatusChanged(getNewSelectPhotoWin: Boolean) {
      // A winning new variant routes the picker to FPSelectPhotoActivity; otherwise
      // SelectPhotoActivity is used.
      if (getNewSelectPhotoWin) {
        SelectPhotoPicker.setSelectPhotoActivityClass(FPSelectPhotoActivity::class.java)
      } else {
        SelectPhotoPicker.setSelectPhotoActivityClass(SelectPhotoActivity::class.java)
      }
    }

    // With no A/B response, this falls back to the current newSelectPhotoWin value.
    override fun onABResponseNotAvailable() {
      if (SelectPhotoABManager.newSelectPhotoWin) {
        SelectPhotoABManager.onABStatusChanged(true)
      } else {
        SelectPhotoABManager.onABStatusChanged(false)
      }
    }
  }

  @JvmField
  var selectPhotoCallbacks = object : HighQualityCache.HighQualityProvider {
    override fun isEnabled(): Boolean {
      // Enabled only when the last product type is NORMAL_PRINT and the feature check passes.
      return (UpsellManager.loadLastProductType() == ProductType.NORMAL_PRINT &&
          FragmentTransactions.isFeatureEnabled())
    }

    override fun getItemIds(): ArrayList<GalleryItem>? {
      // Null when there is no handler or it returns no photos; each photo is converted with
      // toGalleryBean.
      val items = AppController.getInstance().handler?.getPhotos()?.map { instance ->
        instance.toGalleryBean()
      }
      return items?.let { ArrayList(items) }
    }

    override fun isInitialized(): Boolean {
      // True only when the feature is enabled, the flow is a deals checkout and no workflow
      // product data exists.
      return FragmentTransactions.isFeatureEnabled() &&
        GarleVelUpsellController.isDealsCheckoutFlow &&
        GarleVelHelper.getInstance().let { !ProductJsonManager.hasWorkflowData() }
    }
  }
}
