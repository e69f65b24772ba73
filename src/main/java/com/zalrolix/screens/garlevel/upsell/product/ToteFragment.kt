/*
 * Builds the tote upsell design screen, where the user places a photo on a tote template, picks a
 * size and quantity, and saves the edit into the current cart item. onCreateView picks productInfo
 * and wires the size, quantity, banner and purchase controls. layoutPreviewInGroup sizes the
 * preview box and fills slotLayouts[0], which onSaveClicked and updateControlsEnabled later read.
 * After a save, onUpsellDismissed only raises refreshPending, and the next onResume runs
 * refreshCartState to unlock the controls. currentItem, productInfo, controlsLocked and
 * refreshPending are the state these steps share.
 */
package com.zalrolix.screens.garlevel.upsell.product

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import apiclient.ApiClient
import apiclient.ApiObserver
import org.json.JSONObject
import app.garlevel.clicks.ClickHandler
import app.garlevel.clicks.ToteBannerCallback
import app.garlevel.clicks.ToteItemListener
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseDesignFragment
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.QtySquare
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView
import com.zalrolix.views.CustomPhotoView
import com.zalrolix.views.ImageTouchView
import app.dispatch2.DelegatingCallback
import bralaro.QtyInfo
import app.upsell5.UpsellCallbacks
import overlay.template.OverlayTemplate
import pricing.CountryCheck
import app.toggle.EventTracker
import app.ui3.DebouncedClickListener
import app.upsell4.MDProductFactory
import app.upsell4.ProductItem
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow

/**
 * Design screen for the tote upsell. It registers itself as the UpsellManager listener in
 * onSaveClicked and clears that registration in refreshCartState, so dismissal callbacks arrive only
 * between those two points.
 */
class ToteFragment : MDBaseDesignFragment(), UpsellManager.UpsellCallback {

    lateinit var quantityLayout: LinearLayout
    lateinit var noThanksText: TextView
    lateinit var quantityText: TextView
    lateinit var quantityLabel: TextView
    lateinit var purchaseButton: Button
    lateinit var bannerImage: ImageView
    /**
     * Starts as the current upsell's products, and onCreateView replaces its contents with one
     * product per size item of its first entry. filteredSizes reads entry 0, so it must be
     * non-empty and initialized before that getter runs.
     */
    lateinit var sizeOptions: MutableList<MDProductFactory.Product>
    lateinit var itemLayout: ItemLayout
    lateinit var qtySquare: QtySquare
    lateinit var sizeAndQuantityView: SizeAndQuantityView
    /**
     * Applied in applyBitmapToTemplate only when the slot's tag equals currentItem.photoId, and
     * then after any saved edit info, so it takes precedence.
     */
    var imageMeta: MDPhotoEditHelper.MDImageMeta? = null

    /**
     * Set by onSaveClicked once a positive quantity is saved, and cleared only by refreshCartState.
     * While it is true, onResume leaves the controls disabled.
     */
    var controlsLocked: Boolean = false
    /**
     * Raised by onUpsellDismissed and consumed by onResume, which calls refreshCartState and then
     * clears it.
     */
    var refreshPending: Boolean = false

    /**
     * When the product has size items, the selected product's size label replaces the size
     * argument before the base check runs.
     */
    override fun isLowResolutionPhoto(
        size: String?,
        item: MDCart.MDCartItem?,
        meta: MDPhotoEditHelper.MDImageMeta?
    ): Boolean {
        return super.isLowResolutionPhoto(
            if (filteredSizes.size > 0) productInfo.getSizeLabel() else size,
            item,
            meta
        )
    }

    /**
     * Falls back to the manager's current cart item when none is held, and drops the saved edit
     * info for the selected sku. controlsLocked must be cleared before updateControlsEnabled, or
     * that call would disable the controls again.
     */
    fun refreshCartState() {
        if (currentItem == null) currentItem = UpsellManager.getInstance().getCurrentCartItem()
        val item = currentItem
        val product = productInfo
        if (product != null && item != null) {
            item.removeEditInfo(product.sku)
        }
        // Unlock controls now that cart snapshot is refreshed
        controlsLocked = false
        updateControlsEnabled()
        updateNoThanksState()
        UpsellManager.getInstance().listener = null
    }
    
    /**
     * currentItem is replaced only by a non-null manager item, so an existing item survives a
     * dismissal that returns none.
     */
    override fun onUpsellDismissed() {
        // Defer UI refresh until resume
        refreshPending = true
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem()
        }
    }

    /**
     * Refreshes the cartItems field on every call, and setupPager reads that field.
     */
    override fun getCartItemList(): List<MDCart.MDCartItem> {
        cartItems = MDCart.getInstance().itemsSnapshot
        return cartItems
    }

    /**
     * Fits the preview box to the measured box size and the tote template, then places the photo
     * slot over the template rect. For slot 0 it shows either the add-photo placeholder or the
     * saved photo.
     */
    override fun layoutPreviewInGroup(box: ViewGroup?, template: OverlayTemplate?, pad1: Int, pad2: Int, index: Int) {
        if (box == null) return

        // template type follows the checked size: 0 for 16x16, 1 for 18x18
        var type = -1
        // If itemLayout is still uninitialized, reading it throws an
        // UninitializedPropertyAccessException that is caught here, and type stays -1, as it also
        // does for a title with neither size.
        try {
            if (itemLayout != null && itemLayout.getCheckedItem() != null) {
                val checkedItem = itemLayout.getCheckedItem()
                if (checkedItem.title.lowercase().contains("16x16")) {
                    type = 0
                } else if (checkedItem.title.lowercase().contains("18x18")) {
                    type = 1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // currentUpsell must be non-null here, because the template is built from its product
        // type.
        val upsellTemplate = OverlayTemplate.createUpsellTemplate(null, null, UpsellManager.getInstance().currentUpsell!!.productType, type)

        if (productInfo.sku.contains("18")){
            box.setScaleX(1.02f)
            box.setScaleY(1.02f)
        }else{
            box.setScaleX(1.02f)
            box.setScaleY(1.02f)
        }
        val mainBox = box.findViewById<ViewGroup>(R.id.select_size_box)
        val progress = box.findViewById<ProgressBar>(R.id.loading)
        val bgFrame = mainBox.findViewById<FrameLayout>(R.id.temp_bg_frame)
        // Each limit subtracts pad1 and pad2 from both sides. For example, a measured width of 600
        // with pad1 20 and pad2 10 gives 600 - 40 - 20 = 540. An unmeasured box yields limits at
        // or below zero.
        val widthLimit = box.getMeasuredWidth() - pad1 * 2 - pad2 * 2.toFloat()
        val heightLimit = box.getMeasuredHeight() - pad1 * 2 - pad2 * 2.toFloat()
        val templateWidth = upsellTemplate.width.toFloat()
        // The UK photo area runs below the picture (to 1082 of 1030), so the box is fitted to the
        // lower of the two and the photo shows whole.
        val templateHeight = maxOf(upsellTemplate.height.toFloat(), upsellTemplate.rect.bottom)
        var finalWidth = 0f
        var finalHeight = 0f
        // Landscape templates take the smaller of heightLimit and widthLimit as their width and scale
        // the height by the aspect ratio. Other templates compare heightLimit*tW with widthLimit*tH, which avoids dividing
        // until the branch is known. For example, with heightLimit 540, widthLimit 400 and a
        // 300x400 template, 162000 > 160000, so the width clamps to 400 and the height becomes
        // 160000/300 ≈ 533.
        if (templateWidth > templateHeight) {
            finalWidth = minOf(heightLimit, widthLimit)
            finalHeight = finalWidth * templateHeight / templateWidth
        } else {
            finalHeight = heightLimit
            finalWidth = finalHeight * templateWidth
            val maxWidth = widthLimit * templateHeight
            if (finalWidth > maxWidth) {
                finalWidth = widthLimit
                finalHeight = maxWidth / templateWidth
            } else {
                finalWidth /= templateHeight
            }
        }
        // Removes only the first child whose class is exactly CustomPhotoView. Subclasses are not
        // matched, and the loop stops after one removal.
        var i = 0
        while (i < bgFrame.childCount) {
            val slot = bgFrame.getChildAt(i)
            if (slot.javaClass == CustomPhotoView::class.java) {
                bgFrame.removeView(slot)
                break
            }
            i++
        }
        // The parent of mainBox must use FrameLayout params. The box gets the fitted size plus
        // pad2 on each side, so 400x533 with pad2 10 becomes 420x553.
        val photoFrameParams = mainBox.layoutParams as FrameLayout.LayoutParams
        photoFrameParams.width = (finalWidth + pad2 * 2).toInt()
        photoFrameParams.height = (finalHeight + pad2 * 2).toInt()
        mainBox.setLayoutParams(photoFrameParams)
        // Screen pixels per template unit, taken from the width alone. A finalWidth of 400 on a
        // 300-wide template gives about 1.333.
        val ratioTemplateToPage = finalWidth / upsellTemplate.width.toFloat()
        val img_bg = box.findViewById<ImageView>(R.id.select_size_tshirt_bg) as ImageView
        // Bleeding area, only kept in the US
        var bleedX = ((upsellTemplate.rect.width() * ratioTemplateToPage).toDouble() * productInfo.safeAreaX /
                productInfo.width.toFloat()).toFloat()
        var bleedY = ((upsellTemplate.rect.height() * ratioTemplateToPage).toDouble() * productInfo.safeAreaY /
                productInfo.height.toFloat()).toFloat()
        if (!CountryCheck.isUS()) {
            bleedX = 0f
            bleedY = 0f
        }
        // The box stays hidden and the spinner keeps showing until the background callback
        // delivers a non-null bitmap. A null bitmap leaves the spinner up.
        mainBox.setVisibility(View.GONE)
        progress.setVisibility(View.VISIBLE)
        // Holds one slot. Entry 0 is read by onSaveClicked and updateControlsEnabled.
        if (this.slotLayouts == null) {
            this.slotLayouts = arrayOfNulls(1)
        }
        MDResourceHelper.getInstance().loadImage(upsellTemplate.imageUrl, img_bg) { _, _, bitmap ->
            // The box shows once the background is loaded.
            if (bitmap != null) {
                mainBox.visibility = View.VISIBLE
                progress.visibility = View.GONE
            }
        }
        // The picture keeps its shape at the top of the box, over the photo area's top.
        img_bg.scaleType = ImageView.ScaleType.FIT_START
        // The slot grows by the bleed on both sides, and the margins move it left and up by one
        // bleed, so it stays centred on the rect. A rect left of 50 at ratio 1.5 with bleedX 18
        // gives a leftMargin of 57.
        val widthBleed = upsellTemplate.rect.width() * ratioTemplateToPage
        val heightBleed = upsellTemplate.rect.height() * ratioTemplateToPage
        val layout = FrameLayout.LayoutParams(
            (widthBleed + bleedX * 2.toFloat()).toInt(),
            (heightBleed + bleedY * 2.toFloat()).toInt()
        )
        layout.leftMargin = (upsellTemplate.rect.left * ratioTemplateToPage - bleedX).toInt()
        layout.topMargin = (upsellTemplate.rect.top * ratioTemplateToPage - bleedY).toInt()
        layout.gravity = Gravity.TOP or Gravity.LEFT
        // The photo is shown through add_image's parent slot, not through bgFrame.
        bgFrame.visibility = View.GONE
        val add_image = box.findViewById<ImageTouchView>(R.id.select_size_tshirt_add_image) as ImageTouchView
        add_image.setVisibility(View.VISIBLE)

        // The image's parent must be a LinearLayout. When this method created slotLayouts, the
        // array has one entry, so index must be 0.
        val parentSlot = add_image.getParent() as LinearLayout
        slotLayouts[index] = parentSlot
        parentSlot.setVisibility(View.VISIBLE)
        parentSlot.setLayoutParams(layout)
        // An existing cart item disables the slot and its image, so the placed photo cannot be
        // replaced. Without an item, both are enabled.
        if (currentItem != null) {
            parentSlot.setEnabled(false)
            parentSlot.findViewById<View>(R.id.select_size_tshirt_add_image).setEnabled(false)
        } else {
            parentSlot.setEnabled(true)
            parentSlot.findViewById<View>(R.id.select_size_tshirt_add_image).setEnabled(true)
        }
        // Only slot 0 gets content. With no item, it shows the add-photo drawable and a
        // ClickHandler that receives the box, image and layout. With an item, loadPhotoIntoSlot
        // loads the saved photo using the second spinner.
        if (index == 0) {
            if (currentItem == null) {
                // default state
                val tempImage = add_image
                val tempParent = add_image.getParent() as LinearLayout
                tempParent.setBackgroundColor(Color.TRANSPARENT)
                tempImage.setImageResource(R.drawable.pcu_add_photo)
                var text = tempParent.findViewById<View>(R.id.txt_add_image)
                text.setVisibility(View.INVISIBLE)
                (text as TextView).setText("")
                parentSlot.setEnabled(true)
                parentSlot.setOnClickListener(
                    ClickHandler(
                        1,
                        this,
                        box,
                        tempImage,
                        layout
                    )
                )
                text = box.findViewById<View>(R.id.txt_add_image)
                text.setVisibility(View.VISIBLE)
            } else {
                // positive state
                loadPhotoIntoSlot(box, add_image,
                    box.findViewById<ProgressBar?>(R.id.loading2), layout, false
                )
            }
        }
    }

    /**
     * Reads the size items of sizeOptions' first product. Because onCreateView replaces
     * sizeOptions, later reads follow the replaced list's first entry.
     */
    val filteredSizes: List<ProductItem>
        get() = sizeOptions.get(0).getSizeItems()

    /**
     * An out-of-range currentIndex resets to 0, so three cart items with index 3 start on page 0.
     * The adapter gets one preview per cart item, including null previews.
     */
    fun setupPager() {
        if (currentIndex >= cartItems.size) {
            resetCurrentIndex(0)
        }

        val images: MutableList<String?> = ArrayList<String?>()
        for (item in cartItems) {
            images.add(item.preview)
        }
        viewPager.setAdapter(SelectSizePagerAdapter(images))
        viewPager.setCurrentItem(currentIndex)
        viewPager.setBackgroundColor(0xFF0000)
        viewPager.setBackgroundResource(R.drawable.empty)
    }

    /**
     * The quantity controls are toggled before the slot, so they still update when slotLayouts or
     * its entry 0 is null. In that case the NullPointerException from the !! is caught and
     * printed.
     */
    fun updateControlsEnabled() {
        val enabled = !controlsLocked
        if (enabled) {
            purchaseButton!!.setEnabled(true)
            quantityText!!.setEnabled(true)
            quantityLabel!!.setEnabled(true)
            quantityLayout.setEnabled(true)
            qtySquare!!.setEnabled(true)
            try {
                slotLayouts!!.get(0)!!.setEnabled(true)
                slotLayouts!!.get(0)!!.findViewById<View>(R.id.select_size_tshirt_add_image)
                    .setEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            purchaseButton!!.setEnabled(false)
            quantityText!!.setEnabled(false)
            quantityLabel!!.setEnabled(false)
            quantityLayout.setEnabled(false)
            qtySquare!!.setEnabled(false)
            try {
                slotLayouts!!.get(0)!!.setEnabled(false)
                slotLayouts!!.get(0)!!.findViewById<View>(R.id.select_size_tshirt_add_image)
                    .setEnabled(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sums the current item's count for every sku in sizeOptions. For example, counts of 2 and 1
     * give 3, which reports true to the host. A zero total, or no item at all, resets the
     * no-thanks text and reports false.
     */
    fun updateNoThanksState() {
        var total = 0
        if (currentItem != null) {
            for (product in sizeOptions) {
                val perSize = currentItem.getCount(product.sku)
                total += perSize
            }
        }
        if (total > 0) {
            hostCallbacks.onUpsellResult(true)
        } else {
            noThanksText!!.setText(R.string.TXT_NO_THANKS)
            hostCallbacks.onUpsellResult(false)
        }
    }

    /**
     * This DPI becomes the last argument of the size description built in applyBitmapToTemplate.
     */
    override fun getTargetDpi(): Int {
        return if (CountryCheck.isUS()) 150 else 120
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns early, after finishing the activity, when the product type does not match. In that
     * case the lateinit views stay unset, which onResume checks for.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.navigationView = inflater.inflate(R.layout.md_fragment_upsell_tote, container, false)
        navigationView.setBackgroundColor(Color.WHITE)

        if (!isProductTypeMatching) {
            getActivity()?.finish()
            return navigationView
        }
        val screenFrom: String =
            if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) "garlevel_drawer" else "garlevel_after_pcu"
        EventTracker.trackEnterScreenWithCallback(
            "design_tote",
            hashMapOf("source" to screenFrom),
            null
        )
        quantityLayout =
            navigationView.findViewById<View?>(R.id.choose_quantity_layout) as LinearLayout
        viewPager = navigationView.findViewById<View?>(R.id.pager) as ViewPager
        quantityText = navigationView.findViewById<View?>(R.id.choose_quantity) as TextView
        quantityLabel =
            navigationView.findViewById<View?>(R.id.choose_quantity_text) as TextView
        purchaseButton = navigationView.findViewById<View?>(R.id.button_purchase) as Button
        noThanksText = navigationView.findViewById<View?>(R.id.txt_nothanks) as TextView
        bannerImage = navigationView.findViewById<View?>(R.id.image_banner) as ImageView
        // previewImage and bannerImage are bound to the same view.
        previewImage = navigationView.findViewById<View?>(R.id.image_banner) as ImageView

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerImage)
        val banner = UpsellManager.getInstance().currentUpsell!!.banner
        // A banner ending in an image extension is loaded directly. Any other non-empty banner is
        // fetched as JSON. Only an empty banner calls setupPager here.
        if (!TextUtils.isEmpty(banner)) {
            if (banner.endsWith("jpg") || banner.endsWith("jpeg") || banner.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(banner, bannerImage, DelegatingCallback(this, 28))
            } else {
                val req = ApiClient.getService(ApiStores::class.java).getJSONFromUrl(banner)
                ApiClient.request(req, ToteBannerCallback(this) as ApiObserver<JSONObject>)
            }
        } else {
            setupPager()
        }

        this.sizeOptions = UpsellManager.getInstance().currentUpsell!!.getProducts()

        // sizes is read before the clear, so the loop walks the original first product's size
        // items and looks each one up by productId.
        val sizes = filteredSizes
        if (sizes.isNotEmpty()) {
            sizeOptions.clear()
            for (size in sizes) {
                sizeOptions.add(MDProductFactory.instance.findProductInSelection(size.productId))
            }
        }

        // default selected product
        // edited item take priority
        if (currentItem != null) {
            // Uses the first saved slot key. If no size option matches that sku, productInfo keeps
            // its earlier value, or takes the first option when it had none. With no saved key, a
            // non-empty pendingUrl is looked up as a product, otherwise the first option is used.
            val skus = currentItem.getSlotKeysByType(UpsellManager.loadLastProductType())
            if (!skus.isEmpty()) {
                val sku = skus.get(0) as String
                if (productInfo == null) productInfo = sizeOptions.get(0)
                for (product in sizeOptions) {
                    if (TextUtils.equals(sku, product.sku)) {
                        this.productInfo = product
                        break
                    }
                }
            } else {
                val size = UpsellManager.getInstance().pendingUrl
                productInfo = if (TextUtils.isEmpty(size)) {
                    sizeOptions.get(0)
                } else {
                    MDProductFactory.instance.findProductInSelection(size)
                }
            }
        } else {
            val size = UpsellManager.getInstance().pendingUrl
            productInfo = if (TextUtils.isEmpty(size)) {
                sizeOptions.get(0)
            } else {
                MDProductFactory.instance.findProductInSelection(size)
            }
        }

        this.sizeAndQuantityView =
            navigationView.findViewById<View?>(R.id.size_and_qty) as SizeAndQuantityView
        this.qtySquare = sizeAndQuantityView.binding!!.qtySquare
        this.itemLayout = sizeAndQuantityView.binding!!.sizeLayout

        // This read comes after the replacement, so it lists the size items of the new first
        // entry.
        val sizeList = filteredSizes
        if (sizeList.size > 0) {
            sizeAndQuantityView.visibility = View.VISIBLE
            quantityLayout.visibility = View.GONE


            val quantityInfo = QtyInfo()
            quantityInfo.plurals = R.plurals.tote

            sizeAndQuantityView.init(sizeList, quantityInfo)
            // If no size item's productId matches productInfo.sku, selection stays 0 and no
            // scaling is applied. On a match, the content is scaled 1.05 for skus containing "18"
            // and 1.01 otherwise.
            var selection = 0
            for (item in sizeList) {
                if (TextUtils.equals(
                        item.productId,
                        productInfo.sku
                    )
                ) {
                    selection = sizeList.indexOf(item)
                    val content =
                        navigationView.findViewById<View?>(R.id.layout_content) as RelativeLayout
                    val contentParams = content.layoutParams as RelativeLayout.LayoutParams
                    if (productInfo.sku.contains("18")){
                        content.setScaleX(1.05f)
                        content.setScaleY(1.05f)
                    }else{
                        content.setScaleX(1.01f)
                        content.setScaleY(1.01f)
                    }
                    content.layoutParams = contentParams
                    content.layoutParams = contentParams
                    break
                }
            }
            this.itemLayout.setChecked(selection)
            this.itemLayout.selectChangedListener = ToteItemListener(this)
        } else {
            sizeAndQuantityView.visibility = View.GONE
            quantityLayout.visibility = View.VISIBLE
        }

        // The tap target is the quantity square when sizes exist, and the plain quantity layout
        // otherwise. The picker starts from that control's value and writes the chosen count back
        // into the same control.
        val qtySquareOrQuantityLayout: View = (if (filteredSizes.size > 0) sizeAndQuantityView.binding!!.qtySquare else this.quantityLayout)

        // Restores the saved count for the selected sku into the square. Any exception is printed,
        // and the square keeps its default.
        try {
            // default state
            if (currentItem != null) {
                val count = currentItem.getCount(productInfo.sku)
                qtySquare.updateQuantity(count)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        qtySquareOrQuantityLayout.setOnClickListener {
            val useSquare = filteredSizes.size > 0
            showQuantityPicker(if (useSquare) qtySquare.info.qty else quantityText.text.toString().toInt()) { count, _ ->
                if (useSquare) qtySquare.updateQuantity(count) else quantityText.text = count.toString()
            }
        }


        // update current quantity
        if (currentItem != null) {
            // The count must be copied into quantityText before removeCount runs for the same sku,
            // or the saved value would be lost from the view. onSaveClicked later reads
            // quantityText with toInt(), which throws on non-numeric text.
            quantityText!!.setText(currentItem.getCount(productInfo.sku).toString() + "")
            currentItem.removeCount(productInfo.sku)
        }

        noThanksText!!.getPaint().flags = Paint.UNDERLINE_TEXT_FLAG
        noThanksText!!.getPaint().setAntiAlias(true)

        // No-thanks is made visible only in NORMAL_POST_PCU mode. In other modes its layout
        // visibility is left as it is.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText!!.visibility = View.VISIBLE
        }
        noThanksText!!.setOnClickListener(com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 26))
        // The order on each accepted click is onSaveClicked, then the activity's onHide, then
        // setting the isVisible flag.
        purchaseButton!!.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // The isVisible flag blocks repeat submissions after the first one, beyond what
                // the debounce covers. It is set only after onSaveClicked and onHide have run.
                if (activity is MDBaseUpsellActivity && (activity as MDBaseUpsellActivity).isVisible) {
                    return
                }
                onSaveClicked()

                if (activity is UpsellCallbacks) {
                    (activity as UpsellCallbacks).onHide()
                }
                if (activity is MDBaseUpsellActivity) {
                    (activity as MDBaseUpsellActivity).isVisible = true
                }
            }
        })

        // A non-empty designButtonName replaces the purchase button's label.
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton!!.setText(designButtonName)
        }
        return navigationView
    }

    /**
     * Builds an edit helper for the chosen product's print size, the slot's layout size and the
     * bitmap's pixel size, restores any saved placement, and hands it to setupPhotoSlot.
     */
    override fun applyBitmapToTemplate(
        product: MDProductFactory.Product?,
        bitmap: Bitmap,
        mainBox: ViewGroup,
        layout: ViewGroup.LayoutParams,
        add_image: ImageTouchView,
        isOrientationChanged: Boolean
    ) {
        var currentProduct : MDProductFactory.Product = productInfo;
        var productWidth = currentProduct.width.toFloat()
        var productHeight = currentProduct.height.toFloat()
        // The area argument is width times height, so a 4000x4000 product gives 16000000. The
        // rounded width and height, the raw float sizes and getTargetDpi() are passed alongside
        // it.
        var sizeDesc = UpsellSizeCatalog.createSizeDescription(
            "ToteSize",
            (productHeight * productWidth).toInt(),
            Math.round(productWidth),
            Math.round(productHeight),
            productWidth, productHeight, getTargetDpi()
        )

        val helper = currentItem.createEditHelperDefault(
            SizeF(sizeDesc.width, sizeDesc.height),
            SizeF(layout.width.toFloat(), layout.height.toFloat()),
            MDPhotoEditHelper.ImageSize(bitmap.width, bitmap.height)
        )

        // check if the product has saved edit info
        if (currentItem != null) {
            // Saved edit info for the selected sku is applied and clamped first. A matching
            // imageMeta below is applied afterwards, so it overrides the saved info.
            val meta = currentItem.getEditInfo(productInfo.sku)
            if (meta != null) {
                helper.applyMeta(meta)
                helper.clampToBounds()
            }
        }

        // reapply the kept meta when the slot still shows the same photo
        if (imageMeta != null && add_image.tag != null && add_image.tag == currentItem.photoId) {
            helper.applyMeta(imageMeta)
            helper.clampToBounds()
        }
        setupPhotoSlot(add_image, helper, mainBox, layout)

        // add photo id into view tag
        // it will be used later to check if user is selecting new photo
        // or is updating the same photo
        add_image.tag = currentItem.photoId
    }

    /**
     * The isInitialized check covers a resume before onCreateView has bound the views, and the
     * early return taken for a mismatched product type.
     */
    override fun onResume() {
        super.onResume()
        if (!::quantityLayout.isInitialized) {
            return
        }

        // While not locked, the quantity and purchase controls are enabled only when a cart item
        // exists. A pending refresh then runs refreshCartState, which unlocks and enables them
        // all.
        if (!controlsLocked) {
            quantityLayout.setEnabled(currentItem != null)
            quantityText!!.setEnabled(currentItem != null)
            quantityLabel!!.setEnabled(currentItem != null)
            qtySquare!!.setEnabled(currentItem != null)
            purchaseButton!!.setEnabled(currentItem != null)
        }

        // apply deferred UI refresh
        if (refreshPending) {
            refreshCartState()
            refreshPending = false
        }
    }

    /**
     * Empty here, because results reach the host through hostCallbacks in updateNoThanksState.
     */
    override fun onUpsellResult(isPurchased: Boolean) {}

    /**
     * Reads the quantity from the square when sizes exist, and from quantityText otherwise. Only a
     * positive quantity saves edit info, using slot 0's mask helper, and locks the controls.
     * slotLayouts[0] must be set by then, or the !! throws. A zero quantity saves nothing, but the
     * no-thanks state is still reported, the listener is still registered, and true is returned.
     */
    override fun onSaveClicked(): Boolean {
        val currentItem = currentItem
        val currentSelected = productInfo

        var quantity = 0

        if (filteredSizes.size > 0) {
            quantity = qtySquare.info.qty
        } else {
            val quantityString = quantityText!!.text.toString()
            quantity = quantityString.toInt()
        }

        if (quantity > 0) {
            val parentSlot = slotLayouts[0]
            val add_image = parentSlot!!.findViewById<ImageTouchView>(R.id.select_size_tshirt_add_image)

            currentItem.setEditInfoFromHelper(
                currentSelected.sku, quantity,
                add_image.getMaskHelper()
            )
            // lock UI until cart is refreshed
            controlsLocked = true
            updateControlsEnabled()
        }

        updateNoThanksState()

        // Registering after the save lets onUpsellDismissed raise refreshPending, and
        // refreshCartState later clears this registration.
        UpsellManager.getInstance().listener = this
        return true
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX: Int = 0
    }
}
