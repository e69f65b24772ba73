/*
 * Shows a preview page for a photo tile product as a vertical list, built on the DynamicFragment
 * base of the upsell flow. onCreate loads the cart's pending items into cartItemsLiveData before
 * any view exists. onCreateView binds the layout, shares the activity's DynamicViewModel, selects
 * the first product of the current upsell and, only when templateData is set, marks the banner
 * loaded and builds the views. Several base hooks are overridden with empty bodies, so their base
 * behaviour does not run here. When a photo is set, onPhotoViewChanged shows the photo layer and
 * rebinds list rows 1 to 3.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.FragmentTilesPcuPreviewBinding
import app.display.ScreenUtils
import app.galnovio.DynamicViewModel
import app.imageloading.TilesPCUPreviewAdapter
import app.log.Logger
import app.designer.AppSettings
import app.cart.dynamic.DynamicItemManager
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.quadavik.PCUPhotoView
import androidx.core.content.ContextCompat
import overlay.template.OverlayTemplate

class TilesPCUPreviewFragment : DynamicFragment() {

    /**
     * Set in onCreateView, so reading it earlier throws.
     */
    lateinit var viewBinding: FragmentTilesPcuPreviewBinding
    override fun onUpsellDismissed() {
        // Records the dismissal only in the base flag.
        upsellDismissed = true
    }

    /**
     * Filled once in onCreate; setValue must be called on the main thread.
     */
    val cartItemsLiveData = MutableLiveData<List<MDCart.MDCartItem>>()

    override fun onPageStart() {
        super.onPageStart()
    }

    override fun onPageViewCreated(view: View) {
        super.onPageViewCreated(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cartItemsLiveData.setValue(
            MDCart.getInstance().pendingItems
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the cart check fails, no view is created.
        if (!checkCartOrExit()) {
            return null
        }

        // An activity-scoped provider gives every fragment of the same activity one shared
        // DynamicViewModel.
        viewModel =
            ViewModelProvider(requireActivity())[DynamicViewModel::class.java]

        viewBinding = FragmentTilesPcuPreviewBinding.inflate(inflater, container, false)
        navigationView = viewBinding.root
        titleView = viewBinding.titleText
        contentLayout = viewBinding.contentLayout
        purchaseButton = viewBinding.purchaseButton
        bannerLayout = viewBinding.bannerLayout
        bannerImage = viewBinding.bannerImage

        viewBinding.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                this@TilesPCUPreviewFragment.context,
                RecyclerView.VERTICAL,
                false
            )
            // The adapter receives this fragment.
            adapter = TilesPCUPreviewAdapter(this@TilesPCUPreviewFragment)
        }
        DynamicItemManager.getInstance().getItem(
            templateId
        )
        // The !! throws if there is no current upsell; only the first product is used.
        productInfo = UpsellManager.getInstance()
            .currentUpsell!!.products[0]
        AppSettings.getInstance().currentDynamicItemId = templateId
        AppSettings.getInstance().selectProduct(productInfo.productId)
        // bannerLoaded is set before loadBanner so that call does not log "not ready". The banner
        // view stays hidden either way.
        if (templateData != null) {
            bannerImage.visibility = View.GONE
            bannerLoaded = true
            loadBanner(false)
            initViews()
            initData()
        }
        // When templateData is null, the root is returned without initViews or initData having
        // run.
        return navigationView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the page is shown again, the toolbar style, the status bar and the toolbar
        // background are set to the same color resource.
        if (!hidden) {
            val screenUtils: MDUpsellTemplateActivity? = upsellActivity
            if (screenUtils != null) {
                screenUtils.applyPrimaryToolbarStyle(screenUtils)
            }
            ScreenUtils.setWindowStatusBarColor(
                upsellActivity,
                R.color.order_summary_pt_pcu_text_color
            )
            val context = upsellActivity
            if (context != null) {
                val toolbar = context.getmToolbar()
                toolbar?.setBackgroundColor(
                    ContextCompat.getColor(
                        upsellActivity,
                        R.color.order_summary_pt_pcu_text_color
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun refreshBanner() {
        loadBanner(false)
    }

    /**
     * When the banner is not ready this only logs a message; otherwise it does nothing, and
     * fromRefresh is not read.
     */
    override fun loadBanner(fromRefresh: Boolean) {
        if (!bannerLoaded) {
            Logger.e("banner", " banner not ready yet ")
            return
        }
    }

    /**
     * Readiness comes from hasBanner(), not from the bannerLoaded flag.
     */
    override fun isBannerReady(): Boolean {
        return hasBanner()
    }

    /**
     * The overrides with empty bodies skip the base implementations entirely, because none of them
     * calls super.
     */
    override fun layoutPreviewInGroup(
        body: ViewGroup,
        template: OverlayTemplate,
        position: Int,
        width: Int,
        height: Int
    ) {
    }

    override fun applyBitmapToTemplate(
        skuInfo: MDProductFactory.Product,
        bm: Bitmap,
        body: ViewGroup,
        params: ViewGroup.LayoutParams,
        imageView: ImageTouchView,
        hideSpinner: Boolean
    ) {
    }

    override fun onPageDetached() {

    }

    override fun onPageHidden() {
    }


    override fun onUpsellResult(result: Boolean) {
    }

    /**
     * The photo set in the tile shows in place of the add-tile picture, over which its layer was hidden until then, and
     * the other pages draw their scenes again with it.
     */
    override fun onPhotoViewChanged(view: PCUPhotoView?) {
        super.onPhotoViewChanged(view)
        // Returns when quadaVik is null or its parent is not a View.
        val photoLayer = quadaVik?.parent as? View ?: return
        (photoLayer.parent as View).findViewById<View>(R.id.item_image_overlay).visibility = View.INVISIBLE
        photoLayer.visibility = View.VISIBLE
        // Rebinds three rows starting at position 1, which are positions 1, 2 and 3; row 0 is left
        // as it is.
        viewBinding.recyclerView.adapter?.notifyItemRangeChanged(1, 3)
    }

    companion object {
        /**
         * Each Rect is built from left, top, right and bottom, so this one spans 799 - 308 = 491
         * units across and 715 - 225 = 490 units down.
         */
        val photoRects = arrayOf(
            Rect(
                308,
                225,
                799,
                715
            )
        )

        /**
         * One Rect spanning 1272 - 286 = 986 units across and 1114 - 128 = 986 units down.
         */
        val wideRects = arrayOf(
            Rect(
                286,
                128,
                1272,
                1114
            )
        )

        /**
         * One Rect spanning 1068 - 7 = 1061 units across and 1165 - 115 = 1050 units down.
         */
        val tallRects = arrayOf(
            Rect(
                7,
                115,
                1068,
                1165
            )
        )

        /**
         * Each offset table holds one row of eight ints; this row is all zeros.
         */
        val zeroOffsets = arrayOf(
            intArrayOf(
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0
            )
        )

        val slotOffsetsA = arrayOf(
            intArrayOf(
                0,
                28,
                -445,
                0,
                -454,
                0,
                10,
                -206
            )
        )

        val slotOffsetsB = arrayOf(
            intArrayOf(
                0,
                411,
                -457,
                203,
                0,
                -505,
                390,
                -176
            )
        )
    }
}
