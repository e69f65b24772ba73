/*
 * Runs the canvas upsell screen: it picks a product from the current upsell, scales a photo slot
 * to an overlay template, and adds the edited photo with a quantity to the current cart item.
 * onCreateView binds views, selects productInfo and canvasSize, and starts the banner load.
 * layoutPreviewInGroup sizes the slot and picks a portrait or landscape background, and
 * applyBitmapToTemplate builds the photo edit state. onSaveClicked writes edit info and count to
 * the cart item, sets addingToOrder and registers as the UpsellManager listener, and resetAfterAdd
 * reverses this. canvasSize is the shared orientation state that layout, editing and
 * getTemplateSize read.
 */
package com.zalrolix.screens.garlevel.upsell.product

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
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
import android.widget.TextView
import account.EnumLabelUtils
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode

import apiclient.ApiClient
import apiclient.ApiObserver
import app.callback.MultiCallback
import app.dispatch2.TaggedCallback
import app.garlevel.clicks.CanvasBannerCallback
import app.garlevel.clicks.CanvasItemListener
import app.toggle.EventTracker
import app.ui3.AnalyticsHelper
import app.ui3.DebouncedClickListener
import app.upsell4.MDProductFactory
import app.upsell4.ProductItem
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import app.upsell5.UpsellCallbacks
import app.util6.ViewUtils
import com.google.mlkit.vision.text.kotlin.ClickActionListener
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDCart.MDCartItem
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseDesignFragment
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.ImageSize
import com.zalrolix.screens.garlevel.MDPhotoEditHelper.MDImageMeta
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ItemLayout
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView
import com.zalrolix.views.CustomPhotoView
import com.zalrolix.views.ImageTouchView
import overlay.template.OverlayTemplate
import org.json.JSONObject

open class CanvasFragment : MDBaseDesignFragment(), UpsellManager.UpsellCallback {
    lateinit var chooseQuantityLayout: LinearLayout
    lateinit var noThanksText: TextView
    lateinit var quantityText: TextView
    lateinit var quantityLabel: TextView
    lateinit var purchaseButton: Button
    lateinit var bannerImage: ImageView
    lateinit var rotateLayout: LinearLayout
    lateinit var rotateText: TextView
    lateinit var rotateImage: ImageView
    lateinit var productOptions: List<MDProductFactory.Product>
    /**
     * Photo orientation and size for the slot: null until a saved edit size or a first photo sets
     * it, and cleared when the photo is removed.
     */
    @JvmField var canvasSize: SizeF? = null
    /**
     * Edit state applied when canvasSize is portrait or square; see applyBitmapToTemplate.
     */
    @JvmField var frontMeta: MDImageMeta? = null
    /**
     * Edit state applied when canvasSize is landscape; see applyBitmapToTemplate.
     */
    @JvmField var backMeta: MDImageMeta? = null
    lateinit var itemLayout: ItemLayout
    lateinit var sizeAndQuantityView: SizeAndQuantityView
    @JvmField var productConfig: ProductItem? = null

    /**
     * True from a save with a positive quantity until resetAfterAdd; while it is set, onResume
     * leaves the control states alone.
     */
    var addingToOrder: Boolean = false
    /**
     * Set by onUpsellDismissed so that the next onResume calls resetAfterAdd once.
     */
    var needsRefresh: Boolean = false
    override fun getTargetDpi(): Int {
        // Falls back to 64 when there is no productConfig or its quantity is zero or negative; a
        // quantity of 150 returns 150.
        val item = productConfig ?: return 64
        return if (item.quantity <= 0) 64 else item.quantity
    }

    override fun getCartItemList(): List<MDCartItem> {
        // Replaces cartItems with a fresh snapshot on each call, so setupPager sees whatever the
        // last call stored.
        cartItems = MDCart.getInstance().getItemsSnapshot()
        return cartItems
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_canvas, container, false)
        navigationView.setBackgroundColor(Color.WHITE)
        // On a product type mismatch the activity is closed and the view is returned before any
        // lateinit view is bound; onResume checks for this.
        if (!isProductTypeMatching) {
            if (activity != null) {
                activity!!.finish()
            }
            return navigationView
        }
        EventTracker.getInstance()
        EventTracker.trackEnterScreenWithCallback("design_canvas", null, null)
        AnalyticsHelper.getInstance()
        AnalyticsHelper.logEvent(
            "design_canvas",
            AnalyticsHelper.buildCommonProperties()
        )
        chooseQuantityLayout = navigationView.findViewById(R.id.choose_quantity_layout)
        viewPager = navigationView.findViewById(R.id.pager)
        quantityText = navigationView.findViewById(R.id.choose_quantity)
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text)
        purchaseButton = navigationView.findViewById(R.id.button_purchase)
        noThanksText = navigationView.findViewById(R.id.txt_nothanks)
        bannerImage = navigationView.findViewById(R.id.image_banner)
        rotateLayout = navigationView.findViewById(R.id.rotate_layout)
        rotateText = navigationView.findViewById(R.id.rotate_text)
        rotateImage = navigationView.findViewById(R.id.rotate_image)
        MDBaseUpsellFragment.initBannerTopMargin(
            UpsellManager.getInstance().currentUpsell,
            bannerImage
        )
        // Requires a current upsell. An empty banner builds the pager at once, an image URL is
        // loaded directly into bannerImage, and any other URL is fetched as JSON for
        // CanvasBannerCallback; only the empty case calls setupPager here.
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.banner
        if (TextUtils.isEmpty(bannerUrl)) {
            setupPager()
        } else if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
            MDResourceHelper.getInstance().loadImage(
                bannerUrl,
                bannerImage,
                TaggedCallback(
                    this,
                    16
                )
            )
        } else {
            ApiClient.request(
                ApiClient.getService(
                    ApiStores::class.java
                ).getJSONFromUrl(bannerUrl),
                CanvasBannerCallback(
                    this
                ) as ApiObserver<JSONObject>
            )
        }
        // The fallbacks below index productOptions[0], so the upsell must offer at least one
        // product.
        productOptions = UpsellManager.getInstance().currentUpsell!!.products
        // With a cart item, the first slot key for the last product type selects the product by
        // SKU. If no SKU matches, productInfo keeps its earlier value, or takes the first option
        // when it had none. With no keys or no cart item, the first option is used.
        if (this.currentItem != null) {
            UpsellManager.getInstance()
            val keysByType = this.currentItem!!.getSlotKeysByType(UpsellManager.loadLastProductType())
            if (keysByType.isNotEmpty()) {
                val key = keysByType[0] as String
                val matchingProduct =
                    productOptions.find { product -> TextUtils.equals(key, product.sku) }
                productInfo = matchingProduct ?: productInfo ?: productOptions[0]
            } else {
                productInfo = productOptions[0]
            }
        } else {
            productInfo = productOptions[0]
        }
        // A saved edit size for the chosen SKU sets canvasSize up front, so the first layout
        // already uses the right portrait or landscape background.
        if (this.currentItem != null) {
            val imageMeta: MDImageMeta? = this.currentItem!!.getEditInfo(productInfo.sku)
            if (imageMeta != null) {
                val imageSize: SizeF? = imageMeta.size
                if (imageSize != null) {
                    canvasSize = SizeF(imageSize.width, imageSize.height)
                }
            }
        }
        sizeAndQuantityView = navigationView.findViewById(R.id.size_and_qty)
        itemLayout = sizeAndQuantityView.binding.sizeLayout
        // Size choices come from the first product, not from productInfo; the picker appears only
        // when there are two or more.
        val productSizes = if (productOptions.isEmpty()) ArrayList<ProductItem>() else productOptions[0].getSizeItems()
        if (productSizes.size > 1) {
            sizeAndQuantityView.visibility = View.VISIBLE
            sizeAndQuantityView.init(productSizes, null)
            // Posted so the item views exist when the check is made; the listener is attached only
            // after the initial check.
            sizeAndQuantityView.post {
                // Checks the size of the current product, then listens for size changes.
                val selection = productSizes.indexOfFirst { TextUtils.equals(it.productId, productInfo.sku) }
                itemLayout.setChecked(if (selection >= 0) selection else 0)
                itemLayout.selectChangedListener = CanvasItemListener(this)
            }
        } else {
            sizeAndQuantityView.visibility = View.GONE
        }
        if (this.currentItem != null) {
            // The saved count seeds the quantity field before removeCount runs for the same SKU;
            // onSaveClicked later reads the quantity back from this field.
            val size = this.currentItem!!.getCount(productInfo.sku)
            quantityText.text = size.toString()
            this.currentItem?.removeCount(productInfo.sku)
        }
        rotateLayout.setOnClickListener(ClickActionListener(this, 19))
        // The picker opens at the current field value and writes the chosen count back into the
        // field; the field must hold an integer.
        chooseQuantityLayout.setOnClickListener {
            showQuantityPicker(quantityText.text.toString().toInt()) { count, _ -> quantityText.text = count.toString() }
        }

        // Assigning flags replaces every paint flag with this single value, which is why
        // anti-aliasing is switched back on on the next line.
        noThanksText.paint.flags = 8
        noThanksText.paint.isAntiAlias = true
        if (UpsellManager.getInstance().upsellMode === UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.visibility = View.VISIBLE
        }
        // When the label is not the no-thanks text, the link undoes the last add through
        // resetAfterAdd. Otherwise it asks the host to refresh when editing a cart item, or to
        // dismiss when not. If the host is not an UpsellCallbacks, nothing happens.
        noThanksText.setOnClickListener {
            val host = activity as? UpsellCallbacks
            if (!EnumLabelUtils.textEquals(noThanksText, getString(R.string.TXT_NO_THANKS))) resetAfterAdd()
            else if (currentItem != null) host?.onRefresh() else host?.onDismiss()
        }
        purchaseButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // A host already flagged visible drops the tap. After the first save the flag is
                // set to true, so later taps are ignored until something else clears it.
                if (this@CanvasFragment.activity is MDBaseUpsellActivity) {
                    if ((this@CanvasFragment.activity as MDBaseUpsellActivity).isVisible) {
                        return
                    }
                }
                // The save runs before the host hides, so the cart item holds the edit info by the
                // time onHide is called.
                onSaveClicked()
                if (this@CanvasFragment.activity is UpsellCallbacks) {
                    (this@CanvasFragment.activity as UpsellCallbacks).onHide()
                }
                if (this@CanvasFragment.activity is MDBaseUpsellActivity) {
                    (this@CanvasFragment.activity as MDBaseUpsellActivity).isVisible = true
                    return
                }
                return
            }
        })
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.text = designButtonName
        }
        return navigationView
    }

    override fun onResume() {
        super.onResume()
        // False when onCreateView returned early on a product mismatch.
        if (!::rotateLayout.isInitialized) {
            return
        }
        // Every control is enabled only when there is a cart item to edit, and the rotate group is
        // faded to half opacity otherwise.
        if (!addingToOrder) {
            rotateLayout.alpha = (if (currentItem != null) 1.0f else 0.5f).toFloat()
            rotateImage.isEnabled = currentItem != null
            rotateText.isEnabled = currentItem != null
            rotateLayout.isEnabled = this.currentItem != null
            quantityText.isEnabled = this.currentItem != null
            quantityLabel.isEnabled = this.currentItem != null
            chooseQuantityLayout.isEnabled = this.currentItem != null
            purchaseButton.isEnabled = currentItem != null
        }
        if (needsRefresh) {
            resetAfterAdd()
            needsRefresh = false
        }
    }

    /**
     * When the first product has any size items, the resolution check uses the chosen product's
     * size label instead of addKey; this uses a threshold of more than zero, while the size picker
     * needs more than one.
     */
    override fun isLowResolutionPhoto(addKey: String, item: MDCartItem, frontHelper: MDImageMeta): Boolean {
        val productSizes = if (productOptions.isEmpty()) ArrayList<ProductItem>() else productOptions[0].getSizeItems()
        return super.isLowResolutionPhoto(
            if (productSizes.size > 0) productInfo.getSizeLabel() else addKey,
            item,
            frontHelper
        )
    }

    override fun layoutPreviewInGroup(
        group: ViewGroup?,
        template: OverlayTemplate,
        topMargin: Int,
        spacing: Int,
        position: Int
    ) {
        if (group == null) {
            return
        }
        val sizeBox = group.findViewById<ViewGroup>(R.id.select_size_box)
        val loading = group.findViewById<ProgressBar>(R.id.loading)
        val tempFrame = sizeBox.findViewById<FrameLayout>(R.id.temp_bg_frame)
        val measuredWidth = group.measuredWidth
        // Both available dimensions lose twice the top margin plus twice the spacing; with width
        // 1000, topMargin 20 and spacing 10, the fitted width is 940.
        val doubleTop = topMargin * 2
        val doubleSpacing = spacing * 2
        val availableHeight = group.measuredHeight - doubleTop - doubleSpacing
        val templateWidth = template.width
        val templateHeight = template.height
        val scale = ViewUtils.getScaleForFitCenter(
            (measuredWidth - doubleTop - doubleSpacing).toFloat(),
            availableHeight.toFloat(),
            templateWidth.toInt().toFloat(),
            templateHeight.toInt().toFloat()
        )
        val scaledWidth = templateWidth * scale
        val scaledHeight = templateHeight * scale
        // Drop a photo view left over from a previous layout pass
        for (i in 0 until tempFrame.childCount) {
            val child = tempFrame.getChildAt(i)
            if (child.javaClass == CustomPhotoView::class.java) {
                tempFrame.removeView(child)
                break
            }
        }
        val boxParams = sizeBox.layoutParams as FrameLayout.LayoutParams
        val spacingF = doubleSpacing.toFloat()
        // The box is the scaled template plus twice the spacing: a scaled width of 400 with
        // spacing 10 gives 420, truncated to an int.
        boxParams.width = (scaledWidth + spacingF).toInt()
        boxParams.height = (scaledHeight + spacingF).toInt()
        sizeBox.layoutParams = boxParams
        val background = group.findViewById<ImageView>(R.id.select_size_tshirt_bg)
        // The box is hidden and the spinner shown before the background load, and both are handed
        // to the load callback.
        sizeBox.visibility = View.GONE
        loading.visibility = View.VISIBLE
        // A newly created array has one slot, so only position 0 can be stored in it.
        if (slotLayouts == null) {
            slotLayouts = arrayOfNulls(1)
        }
        // The background defaults to portrait and switches to landscape for a landscape cart item;
        // a known canvasSize then overrides both, preferring the template's layout URL over the
        // product's. A square canvas counts as portrait.
        var backgroundUrl = productInfo.background
        val item = this.currentItem
        if (item != null && item.isLandscape()) {
            backgroundUrl = productInfo.landscape
        }
        val size = canvasSize
        if (size != null) {
            if (size.width > size.height) {
                backgroundUrl = productInfo.landscape
                val landscape = template.horizontalLayout
                if (landscape != null) {
                    backgroundUrl = landscape.url
                }
            } else {
                backgroundUrl = productInfo.background
                val portrait = template.verticalLayout
                if (portrait != null) {
                    backgroundUrl = portrait.url
                }
            }
        }
        MDResourceHelper.getInstance().loadImage(backgroundUrl, background, MultiCallback(6, sizeBox, loading))
        background.scaleType = ImageView.ScaleType.FIT_CENTER
        // The photo slot is the template rect scaled by the same factor and placed at its scaled
        // left and top from the frame's top-left.
        val params = FrameLayout.LayoutParams(
            (template.rect.width() * scale + 0.0f).toInt(),
            (template.rect.height() * scale + 0.0f).toInt()
        )
        val bounds = template.rect
        params.leftMargin = (bounds.left * scale - 0.0f).toInt()
        params.topMargin = (bounds.top * scale - 0.0f).toInt()
        params.gravity = Gravity.TOP or Gravity.LEFT
        tempFrame.visibility = View.GONE
        val photoView = group.findViewById<ImageTouchView>(R.id.select_size_tshirt_add_image)
        photoView.visibility = View.VISIBLE
        photoView.setSrcRect(RectF(0.0f, 0.0f, template.rect.width() * scale, template.rect.height() * scale))
        // Each template margin is scaled by the same factor as the rect, so the destination insets
        // match the scaled slot.
        val margins = FloatArray(template.margins.size)
        for (i in template.margins.indices) {
            margins[i] = template.margins[i] * scale
        }
        photoView.setDstMargins(margins)
        slotLayouts[position] = photoView.parent as LinearLayout
        slotLayouts[position].visibility = View.VISIBLE
        slotLayouts[position].layoutParams = params
        // An existing cart item locks the slot against picking a new photo; a new order leaves it
        // tappable.
        if (this.currentItem != null) {
            slotLayouts[position].isEnabled = false
            slotLayouts[position].findViewById<View>(R.id.select_size_tshirt_add_image).isEnabled = false
        } else {
            slotLayouts[position].isEnabled = true
            slotLayouts[position].findViewById<View>(R.id.select_size_tshirt_add_image).isEnabled = true
        }
        // Only the first page gets content: a tappable add-photo placeholder that opens a
        // single-choice picker, or the cart item's existing photo loaded with the second spinner.
        if (position == 0) {
            if (this.currentItem == null) {
                val slot = photoView.parent as LinearLayout
                slot.setBackgroundColor(0)
                photoView.setImageResource(R.drawable.pcu_add_photo)
                slot.findViewById<View>(R.id.txt_add_image).visibility = View.INVISIBLE
                slot.findViewById<TextView>(R.id.txt_add_image).text = ""
                slotLayouts[0].isEnabled = true
                slotLayouts[0].setOnClickListener { showPhotoPicker(activity, PickerMode.MODE_SINGLECHOICE, group, photoView, params) }
                group.findViewById<View>(R.id.txt_add_image).visibility = View.VISIBLE
            } else {
                loadPhotoIntoSlot(group, photoView, group.findViewById<ProgressBar>(R.id.loading2), params, false)
            }
        }
    }

    public override fun applyBitmapToTemplate(
        product: MDProductFactory.Product?,
        bitmap: Bitmap,
        parent: ViewGroup,
        lp: ViewGroup.LayoutParams?,
        photoView: ImageTouchView,
        removed: Boolean
    ) {
        val currentProduct = productInfo
        // A removed photo skips to the reset branch below; otherwise an edit helper is built and
        // handed to setupPhotoSlot.
        if (!removed) {
            val productWidth = currentProduct.width.toFloat()
            val productHeight = currentProduct.height.toFloat()
            // First photo: the size description comes from the product's width, height and area as
            // given. The helper's photo size becomes canvasSize, so later calls take the
            // orientation branch. Needs a current item and layout params.
            if (canvasSize == null) {
                val templateId = MDBaseUpsellFragment.templateId
                val sizeDesc = UpsellSizeCatalog.createSizeDescription(
                    templateId,
                    (productHeight * productWidth).toInt(), Math.round(productWidth), Math.round(productHeight), productWidth, productHeight, 105
                )
                val width = sizeDesc.width
                val height = sizeDesc.height
                val sizeName = sizeDesc.sizeName
                val photoEdit = currentItem!!.createEditHelper(
                    width,
                    height,
                    SizeF(lp!!.width.toFloat(), lp.height.toFloat()),
                    ImageSize(bitmap.width, bitmap.height)
                )
                photoView.useDstMargins = true
                setupPhotoSlot(photoView, photoEdit, parent, lp)
                canvasSize = photoEdit.photoSize
                return
            }
            // From here canvasSize is known, and the product dimensions are oriented to match it.
            val currentSize: SizeF = canvasSize!!
            // Swap width and height when the product's orientation differs from the current photo's
            val sizeDesc = if (if (currentSize.width <= currentSize.height) productWidth > productHeight else productWidth <= productHeight) {
                UpsellSizeCatalog.createSizeDescription(
                    MDBaseUpsellFragment.templateId,
                    (productHeight * productWidth).toInt(), Math.round(productHeight), Math.round(
                        productWidth
                    ), productHeight, productWidth, 105
                )
            } else {
                UpsellSizeCatalog.createSizeDescription(
                    MDBaseUpsellFragment.templateId,
                    (productWidth * productHeight).toInt(), Math.round(productWidth), Math.round(
                        productHeight
                    ), productWidth, productHeight, 105
                )
            }
            val sizeName = sizeDesc.sizeName
            val photoEdit = currentItem!!.createEditHelperDefault(
                SizeF(sizeDesc.width, sizeDesc.height),
                SizeF(lp!!.width.toFloat(), lp.height.toFloat()),
                ImageSize(bitmap.width, bitmap.height)
            )
            // Saved edit info for the SKU is applied first, so any front or back meta applied
            // below overrides it.
            if (currentItem != null) {
                val imageMeta = currentItem!!.getEditInfo(productInfo.sku)
                if (imageMeta != null) {
                    photoEdit.applyMeta(imageMeta)
                    photoEdit.clampToBounds()
                }
            }
            val currentCanvasSize: SizeF = canvasSize!!
            // A portrait or square canvas prefers frontMeta and a landscape one prefers backMeta.
            // When both exist, the other meta's offset, filter, flips, rotation and zoom are first
            // copied onto the preferred object, changing it in place.
            if (currentCanvasSize.width <= currentCanvasSize.height) {
                if (frontMeta != null) {
                    val front = frontMeta!!
                    if (backMeta != null) {
                        front.offsetX = backMeta!!.offsetX
                        front.offsetY = backMeta!!.offsetY
                        front.filterEffect = backMeta!!.filterEffect
                        front.flipped = backMeta!!.flipped
                        front.rotate = backMeta!!.rotate
                        front.zoom = backMeta!!.zoom
                        front.flippedVertical = backMeta!!.flippedVertical
                    }
                    photoEdit.applyMeta(front)
                } else if (backMeta != null) {
                    photoEdit.applyMeta(backMeta!!)
                }
            } else if (backMeta != null) {
                val back = backMeta!!
                if (frontMeta != null) {
                    back.offsetX = frontMeta!!.offsetX
                    back.offsetY = frontMeta!!.offsetY
                    back.filterEffect = frontMeta!!.filterEffect
                    back.flipped = frontMeta!!.flipped
                    back.rotate = frontMeta!!.rotate
                    back.zoom = frontMeta!!.zoom
                    back.flippedVertical = frontMeta!!.flippedVertical
                }
                photoEdit.applyMeta(back)
            } else if (frontMeta != null) {
                photoEdit.applyMeta(frontMeta!!)
            }
            // Clamped again after the meta overrides so the final position stays within bounds.
            photoEdit.clampToBounds()
            photoView.useDstMargins = true
            setupPhotoSlot(photoView, photoEdit, parent, lp)
            return
        }
        // Removal clears the orientation state, then re-lays out the current page from the bitmap
        // still shown in its slot, with a template built from the now-null size. That drawable
        // must be a BitmapDrawable.
        canvasSize = null
        frontMeta = null
        backMeta = null
        val group = viewPager.findViewWithTag<ViewGroup>("select_size_image_container" + currentIndex)
        if (group != null) {
            val drawable = group.findViewById<ImageView>(R.id.select_size_tshirt_add_image)
                .drawable
            if (drawable != null) {
                val bmp = (drawable as BitmapDrawable).bitmap
                if (bmp != null) {
                    val tmpl = OverlayTemplate.createTemplate(canvasSize, currentProduct, bmp)
                    layoutPreviewInGroup(group, tmpl, topMargin, spacing, viewPager.currentItem)
                }
            }
        }
    }

    override fun onUpsellDismissed() {
        // The reset itself waits for the next onResume; the manager's cart item replaces
        // currentItem only when it is non-null.
        needsRefresh = true
        if (UpsellManager.getInstance().getCurrentCartItem() != null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem()
        }
    }

    override fun onUpsellResult(result: Boolean) {}
    fun updateQuantityState() {
        // Adds up the counts of every product SKU on the cart item, or stays 0 with no item.
        var totalQuantity = 0
        if (this.currentItem != null) {
            for (product in productOptions) {
                totalQuantity += this.currentItem!!.getCount(product.sku)
            }
        }
        if (totalQuantity > 0) {
            hostCallbacks.onUpsellResult(true)
        } else {
            // Restoring the no-thanks label switches its click from undo back to refresh or
            // dismiss.
            noThanksText.setText(R.string.TXT_NO_THANKS)
            hostCallbacks.onUpsellResult(false)
        }
    }

    override fun onSaveClicked(): Boolean {
        val item = currentItem
        val product = productInfo
        // The quantity field must hold an integer. Zero or less saves nothing but still reports
        // the quantity state, registers the listener and logs the tap.
        val quantity = quantityText.text.toString().toInt()
        if (quantity > 0) {
            val photoView =
                slotLayouts[0].findViewById<ImageTouchView>(R.id.select_size_tshirt_add_image)
            val helper: MDPhotoEditHelper = photoView.maskHelper
            item!!.setEditInfoFromHelper(product.sku, quantity, helper)
            addingToOrder = true
            updateButtonStates()
        }
        updateQuantityState()
        // Registering makes this fragment receive onUpsellDismissed and onUpsellResult until
        // resetAfterAdd clears the listener.
        UpsellManager.getInstance().listener = this
        AnalyticsHelper.getInstance()
        AnalyticsHelper.logEvent(
            "GarleVel.Designer.AddToMyOrder.Tapped",
            AnalyticsHelper.buildCommonProperties()
        )
        return true
    }

    /**
     * Null until a saved edit size or a first photo sets canvasSize, and again after a removal.
     */
    override fun getTemplateSize(): SizeF? = canvasSize

    /**
     * Reverses onSaveClicked: drops edit info for the selected SKU, re-enables controls, reports the
     * quantity state and unregisters the listener.
     */
    fun resetAfterAdd() {
        // Without an item of its own, the fragment adopts the manager's current cart item so that
        // the edit info can be removed from it.
        if (currentItem == null) {
            currentItem = UpsellManager.getInstance().getCurrentCartItem()
        }
        if (productInfo != null && currentItem != null) {
            currentItem!!.removeEditInfo(productInfo.sku)
        }
        // Cleared before updateButtonStates so that the controls are re-enabled.
        addingToOrder = false
        updateButtonStates()
        updateQuantityState()
        UpsellManager.getInstance().listener = null
    }

    fun setupPager() {
        val resetIndex = currentIndex
        // An out-of-range index is reset to 0, which is also the result with an empty cart.
        if (resetIndex >= cartItems.size) {
            resetCurrentIndex(0)
        }
        val photoFiles = ArrayList<String>()
        // Previews are added in cart order, so page i shows cartItems[i].
        for (item in cartItems) {
            photoFiles.add(item.preview)
        }
        viewPager.adapter = SelectSizePagerAdapter(photoFiles)
        viewPager.setCurrentItem(currentIndex)
        viewPager.setBackgroundColor(0xFF0000)
        viewPager.setBackgroundResource(R.drawable.empty)
    }

    fun updateButtonStates() {
        // Enables the purchase button, quantity controls and slot 0 while no add is pending, and
        // disables them once one is.
        if (!addingToOrder) {
            purchaseButton.isEnabled = true
            quantityText.isEnabled = true
            quantityLabel.isEnabled = true
            chooseQuantityLayout.isEnabled = true
            // Any exception from slot access, such as before slotLayouts is filled, is printed,
            // and the states set above remain in force.
            try {
                slotLayouts[0].isEnabled = true
                slotLayouts[0].findViewById<View>(R.id.select_size_tshirt_add_image).isEnabled =
                    true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        } else {
            purchaseButton.isEnabled = false
            quantityText.isEnabled = false
            quantityLabel.isEnabled = false
            chooseQuantityLayout.isEnabled = false
            try {
                slotLayouts[0].isEnabled = false
                slotLayouts[0].findViewById<View>(R.id.select_size_tshirt_add_image).isEnabled =
                    false
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

        }
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }
}
