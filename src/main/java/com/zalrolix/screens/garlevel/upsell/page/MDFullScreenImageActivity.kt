/*
 * Shows a full-screen upsell welcome screen for a personalised product, usually with one of the
 * customer's cart photos laid over the product artwork; the integer in the INTENT_PARAM_SRCEEN
 * extra picks which screen is built. onCreate binds the views and snapshots the cart, then builds
 * one of three things: the holiday-card welcome page (code 0), a product layout driven by
 * UpsellManager's current upsell (the listed codes), or a bare background. Each product setup
 * method follows the same steps. It picks a design size and photo rectangles for the device type
 * and scales the background to the screen width. It loads the banner either as an image or as a
 * live JSON banner. Once the background bitmap arrives, it hands a cart photo to
 * loadPhotoIntoView, which places it through PhotoLayoutListener and layoutPhotoView. The
 * personalise and no-thanks handlers move on through navigateToUpsell, fetchWithLoading or
 * GarleVelRouter, and they report events built from createAnalyticsParams.
 */
package com.zalrolix.screens.garlevel.upsell.page

import com.viewpagerindicator.AnalyticsHolder
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import apiclient.ApiClient
import apiclient.ApiObserver
import app.event.TextEvent
import app.cache.TemplateManager
import app.colors.ColorUtils
import androidx.core.content.ContextCompat
import app.core3.AppState
import app.designer.AppSettings
import app.display.ScreenUtils
import app.toggle.EventTracker
import app.holiday.network.HolidayPriceConfig
import app.imageloading2.DisplayOptions
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.imageloading2.LoadRequest
import app.log.AnalyticsEvents
import app.log.Logger
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import app.seltazo.CartItemFilter
import app.preview2.BannerLoadCallback
import app.preview2.BitmapLoadAltHandler
import app.preview2.BitmapLoadDualHandler
import app.preview2.BitmapLoadFallbackHandler
import app.preview2.BitmapLoadHandler
import app.preview2.BitmapLoadQuadHandler
import app.preview2.BitmapLoadSingleModeHandler
import app.preview2.DialogCallbackHandler
import app.preview2.HolidayTemplateObserver
import app.preview2.ImageReadyCallback
import app.preview2.ImageShownCallback
import app.preview2.DialogDismissHandler
import app.preview2.ShapeAndChangeFunction
import app.preview2.PhotoLayoutListener
import app.preview2.WindowShowRunnable
import app.ui.SpecialEffectsUtils
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.UpsellEntryPoint
import app.upsell4.UpsellManager
import app.upsell4.buildTrackingParams
import app.upsell4.UpsellStage
import app.upsell4.UpsellWorkflow
import androidx.core.view.ViewCompat
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDActivity
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.zalrolix.views.CustomPhotoView
import com.zalrolix.views.LiveBannerView
import java.io.Serializable
import org.json.JSONObject
import pricing.CountryCheck

/**
 * Most layout state below is written by the setup method that onCreate picks and read later by
 * asynchronous image callbacks. A maintainer must therefore set the target size, rectangle and
 * offsets before any call to loadCartItemPhoto, because that method reads them when the background
 * finishes loading.
 */
open class MDFullScreenImageActivity : MDActivity() {
    /**
     * Holds the product background artwork. Setup methods give it a height of screenWidth *
     * targetHeight / targetWidth, and onCreate resets it to MATCH_PARENT with a MATRIX scale type
     * once the layout branch returns.
     */
    lateinit var fullScreenImage: ImageView

    /**
     * The banner view that keeps its layout margin. Layouts choose either this view or
     * bannerImageNoMargin as the target of the image load, and a successful live banner hides this
     * one.
     */
    lateinit var bannerImage: ImageView

    /**
     * Banner target used by several layouts (tile, grocery, journal, welcome page and others) in
     * place of bannerImage, so the banner sits without the top margin of the other view.
     */
    lateinit var bannerImageNoMargin: ImageView

    /**
     * Container into which loadLiveBanner adds a LiveBannerView when the banner URL points at JSON
     * rather than at an image file.
     */
    lateinit var bannerLayout: FrameLayout
    lateinit var photoView: CustomPhotoView
    /**
     * Container for extra photo views created at runtime: one for the frame2 layout and up to
     * three for the magnet layout. Those layouts show it and hide the single photoView.
     */
    lateinit var pieceFrameLayout: FrameLayout
    lateinit var controlsLayout: View
    /**
     * Set only on the code 0 path, where it is registered with MDSyleNiaTemplateManager. onDestroy
     * removes it, and the null check there covers every other screen code.
     */
    var templateObserver: HolidayTemplateObserver? = null
    /**
     * Built once in onCreate (RGB_565, priority 3, placeholder and error drawables) and read by
     * loadPhotoIntoView for every cart photo request, so onCreate must set it before any layout
     * loads photos.
     */
    lateinit var imageOptions: DisplayOptions
    lateinit var personalizeButton: Button
    lateinit var noThanksText: TextView
    /**
     * Screen width in pixels, captured in onCreate. Every layout derives both the background
     * height and the photo scale factor from it.
     */
    var screenWidth: Int = 0
    /**
     * Design width of the current background artwork. Photo rectangles are expressed in this
     * coordinate space, and scale = screenWidth / targetWidth maps them to pixels on screen.
     */
    var targetWidth: Int = 0
    var targetHeight: Int = 0
    /**
     * The photo rectangle used by loadCartItemPhoto. Each layout that calls that method assigns it
     * first; loadCartItemPhoto dereferences it with !!, so it must not be null at that point.
     */
    @JvmField var currentRect: Rect? = null
    /**
     * Eight-value adjustment array that goes with currentRect. layoutPhotoView multiplies each
     * value by the scale factor before passing the array to setRotatedPhoto.
     */
    @JvmField var offsets: IntArray? = null
    /**
     * Shared between fetchWithLoading, which creates and shows it, and onResume, which dismisses
     * it and clears the field 200 ms after the next resume.
     */
    @JvmField var loadingDialog: ProgressDialog? = null

    /**
     * Screen code from the INTENT_PARAM_SRCEEN extra, defaulting to -1. It chooses the layout
     * branch in onCreate, changes several no-thanks rules, and chooses the destination activity in
     * navigateToUpsell.
     */
    @JvmField var sourceScreen: Int = 0
    /**
     * Entry point that the welcome view reads from INTENT_PARAM_FROM. It stays CHECKOUT when the
     * extra is absent. LEFT_DRAWER suppresses the router call and the window runnable.
     */
    var fromType: UpsellEntryPoint = UpsellEntryPoint.CHECKOUT
    /**
     * Read from INTENT_PARAM_FROM_GARLEVEL and passed on in every intent this screen starts. It
     * also makes code 24's no-thanks simply close the screen when upsell items exist.
     */
    var fromGarleVel: Boolean = false
    /**
     * Rotation passed to loadPhotoIntoView by loadCartItemPhoto. Only the puzzle layout changes
     * it, to -12; every other layout leaves it at 0.
     */
    @JvmField var rotationAngle: Float = 0.0f
    /**
     * Cart photos captured once in onCreate. Layouts pick from this list, so photos added to the
     * cart later do not appear until the activity is recreated.
     */
    var cartItems: List<MDCart.MDCartItem>? = null
    /**
     * Multi-rectangle state set by the magnet and puzzle layouts. The magnet callback indexes it
     * with !! for each of its three pieces.
     */
    @JvmField var rects: Array<Rect>? = null

    /**
     * Leaves this screen for the deals list. CLEAR_TOP finishes the activities above an existing
     * GarleVelListActivity instead of stacking a new one. PayMethod is sent as an explicit null.
     */
    fun openGarleVelList() {
        UpsellManager.getInstance().applyUpsellMode(UpsellWorkflow.NORMAL_DEALS, false)
        val intentById = Intent(this, GarleVelListActivity::class.java)
        intentById.putExtra("INTENT_PARAM_PRODUCT", ProductType.TSHIRT)
        // The order id extra carries UpsellManager's source, the same value createAnalyticsParams
        // reports as orig_order.
        intentById.putExtra("INTENT_PARAM_ORDER_ID", UpsellManager.getInstance().source)
        intentById.putExtra("INTENT_PARAM_CHECKOUT_WAY", UpsellStage.UPSELL)
        intentById.putExtra("PayMethod", null as Serializable?)
        intentById.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intentById)
        overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
    }

    /**
     * Builds the holiday-card welcome page for screen code 0. It loads the info artwork as the
     * background and styles the personalise and no-thanks controls from HolidayPriceConfig. It
     * also marks the PCU as shown in MDCardCacheManager. onCreate calls it once the card template
     * is reported ready.
     */
    fun setupWelcomeView() {
        val intent = getIntent()
        // A missing extra leaves fromType at its CHECKOUT default, which also turns upsell mode on
        // in the next step.
        val serializableExtra = intent.getSerializableExtra("INTENT_PARAM_FROM") as UpsellEntryPoint?
        if (serializableExtra != null) {
            this.fromType = serializableExtra
        }
        if (this.fromType == UpsellEntryPoint.CHECKOUT) {
            UpsellManager.getInstance().setUpsellActive(true)
        }
        MDCardCacheManager.getInstance().setPCUShown(true)
        // Records the current holiday id with the value 4 as the last click. The no-thanks handler
        // below overwrites this with 1.
        MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 4)
        // Sets targetWidth and targetHeight for the device type and sizes fullScreenImage from
        // them. The values are copied here because they size the background request.
        updateDisplaySize()
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        // The controls are hidden while the button colours are applied and shown again once
        // styling is done, so the unstyled default button is not drawn first.
        controlsLayout.visibility = View.GONE
        val btn = controlsLayout.findViewById<Button>(R.id.button_personalize)
        val url = HolidayPriceConfig.getPcu_infoImageUrl()
        // The request size is the design size, not the on-screen size. For the 750x1334 design the
        // bitmap is requested at 750x1334 whatever the screen width.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(url, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, DialogDismissHandler(this))
        // Each configured colour is optional. An empty string leaves the layout's own colour in
        // place, so only non-empty hex values reach colorWithHexString.
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_color())) {
            ViewCompat.setBackgroundTintList(btn, ColorStateList.valueOf(ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_color())))
        }
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_text_color())) {
            btn.setTextColor(ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_text_color()))
        }
        controlsLayout.visibility = View.VISIBLE
        // Personalise moves to MDSyleNiaActivity, passing fromType and fromGarleVel through and
        // setting INTENT_PARAM_HAS_SCREEN_0 to true. It then finishes this screen so that back
        // does not return here.
        btn.setOnClickListener {
            val next = Intent(this, MDSyleNiaActivity::class.java)
            next.putExtra("INTENT_PARAM_FROM", fromType)
            next.putExtra("INTENT_PARAM_HAS_SCREEN_0", true)
            next.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
            next.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(next)
            finish()
        }
        noThanksText = controlsLayout.findViewById(R.id.txt_nothanks)
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_no_thanks_color())) {
            noThanksText.setTextColor(ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_no_thanks_color()))
        }
        noThanksText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        noThanksText.paint.isAntiAlias = true
        // No-thanks from the left drawer only closes the screen. From any other entry point it
        // first records click value 1 for the holiday and routes back through GarleVelRouter with
        // the PCU source.
        noThanksText.setOnClickListener {
            if (fromType != UpsellEntryPoint.LEFT_DRAWER) {
                MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 1)
                GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCU, null)
            }
            finish()
        }
        // WindowShowRunnable runs with argument 1 only when the screen was not opened from the
        // deals list and not from the left drawer.
        if (!fromGarleVel && fromType != UpsellEntryPoint.LEFT_DRAWER) {
            this.runOnUiThread(WindowShowRunnable(this, 1))
        }
    }

    /**
     * Fetches JSON from urlPath and, when the response has a "value" object, replaces the banner
     * image with a LiveBannerView built from it. A null or empty path makes no request.
     */
    fun loadLiveBanner(urlPath: String?) {
        if (!TextUtils.isEmpty(urlPath)) {
            // The JSON request is asynchronous, so this method returns at once and the banner view
            // may appear after the rest of the layout has been drawn.
            ApiClient.request(ApiClient.getService(ApiStores::class.java).getJSONFromUrl(urlPath), object : ApiObserver<JSONObject>() {
                public override fun onSuccess(data: JSONObject?) {
                    val res = data as JSONObject?
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    val bannerView = LiveBannerView(this@MDFullScreenImageActivity)
                    if (res != null) {
                        // A response without a "value" object leaves bannerImage in whatever
                        // visibility the caller set and adds nothing.
                        val value = res.optJSONObject("value")
                        if (value != null) {
                            bannerImage.visibility = View.GONE
                            bannerView.setBanner(value)
                            bannerView.layoutParams = params
                            // Each successful call adds another LiveBannerView to bannerLayout.
                            // Calling this method twice for one screen would therefore stack two
                            // banners.
                            bannerLayout.addView(bannerView)
                        }
                    }
                }

                // Network failure is silent. The banner area simply stays as the caller left it,
                // which is usually hidden.
                public override fun onFailure(reason: String?) {}
                public override fun onFinish() {}
            })
        }
    }

    /**
     * Sends the PCU event for an action code. onCreate passes 1 for the view and navigateToUpsell
     * passes 2 for the click. The event string is built from the upsell source, product label and
     * sku.
     */
    fun sendPcuEvent(action: Int, productLabel: String?, sku: String?) {
        val prefix = EventTracker.buildEventString("pcu", UpsellManager.getInstance().source, productLabel, sku)
        var source = EventTracker.TrackingSource.PCU_Welcome
        var type = action
        // In POST_PCU_BEFORE_CHECKOUT mode the event is reported under My_Deals_BC_v2 with type 4,
        // whatever action the caller passed. For example, a view sent with action 1 is recorded as
        // type 4.
        if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode) {
            source = EventTracker.TrackingSource.My_Deals_BC_v2
            type = 4
        }
        EventTracker.trackEventWithParams(GarleVelListActivity.eventTypeName(type), source.value, prefix)
    }

    /**
     * Resizes a banner view to the full screen width with the bitmap's aspect ratio, then
     * stretches the image with FIT_XY. The tile layout calls it when its banner finishes loading.
     */
    fun fitViewToBitmap(imageView: View, bitmap: Bitmap?) {
        val mlp = imageView.layoutParams as ViewGroup.MarginLayoutParams
        if (bitmap != null) {
            mlp.width = ScreenUtils.getScreenWidth(this)
            val width = ScreenUtils.getScreenWidth(this)
            // Integer arithmetic keeps the aspect ratio. A 1500x311 bitmap on a 1080-pixel screen
            // gives 311 * 1080 / 1500 = 223 after truncation.
            mlp.height = bitmap.getHeight() * width / bitmap.getWidth()
            // With a smart welcome, the configured top margin replaces the view's margin.
            // Otherwise the margin from the layout XML is kept.
            if (UpsellManager.getInstance().currentUpsell != null && UpsellManager.getInstance().currentUpsell!!.smartWelcome) {
                mlp.topMargin = UpsellManager.getInstance().currentUpsell!!.welcomeTopMargin
            }
        }
        // A null bitmap skips the resize, but the unchanged params are still set and the scale
        // type still becomes FIT_XY.
        imageView.layoutParams = mlp
        (imageView as ImageView).setScaleType(ImageView.ScaleType.FIT_XY)
    }

    /**
     * Chooses the background design size for the device type ordinal and fits fullScreenImage to
     * the screen width. Ordinal 0 gives 1536x2048, ordinal 2 gives 1440x3200, and any other value
     * gives 750x1334.
     */
    fun updateDisplaySize() {
        // Background artwork size depends on the device type
        val displayType = app.ui.LogStringHelpers.getDeviceTypeOrdinal()
        if (displayType != 0) {
            if (displayType != 2) {
                targetWidth = 750
                targetHeight = 1334
            } else {
                targetWidth = 1440
                targetHeight = 3200
            }
        } else {
            targetWidth = 1536
            targetHeight = 2048
        }

        // The height keeps the design aspect ratio. A 1080-pixel screen with the 750x1334 design
        // gives 1080 * 1334 / 750 = 1920 after truncation.
        val fullScreenImageParams = fullScreenImage.getLayoutParams() as FrameLayout.LayoutParams
        fullScreenImageParams.width = screenWidth
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImage.setLayoutParams(fullScreenImageParams)
    }

    /**
     * Loads the background into fullScreenImage and, once it arrives, places the given cart item's
     * photo into photoView. It reads currentRect, offsets and rotationAngle from the fields, so
     * the caller must set them first.
     */
    fun loadCartItemPhoto(srcUrl: String?, displayWidth: Int, displayHeight: Int, cartItem: MDCart.MDCartItem?, fullScreenImageParams: FrameLayout.LayoutParams) {
        // The scale is fixed now, from the width the caller just set, before onCreate later resets
        // the params to MATCH_PARENT. For example, 1080 / 750 = 1.44.
        val scale = fullScreenImageParams.width * 1.0f / targetWidth
        MDResourceHelper.getInstance().loadImageWithPlaceholder(srcUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, object : MDResourceHelper.ImageLoadCallback {
            override fun onImageResult(url: String?, imageView: View?, resultBitmap: Bitmap?) {
                val item = cartItem
                if (item != null) {
                    // No cart item means only the background is shown, and photoView stays empty
                    // even though callers have made it visible.
                    loadPhotoIntoView(scale, rotationAngle, currentRect!!, item, this@MDFullScreenImageActivity, photoView, offsets)
                }
            }
        })
    }

    /**
     * Back acts only in POST_PCU_BEFORE_CHECKOUT mode, where it routes back with the BC_WELCOME
     * source and closes the screen. In any other mode the base handler is not called, so the
     * screen stays open.
     */
    final override fun onBackPressed() {
        if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode) {
            GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.BC_WELCOME, null)
            finish()
        }
    }

    /**
     * Binds the views, reads the intent extras and snapshots the cart. It then branches on
     * sourceScreen to build the screen. Finally it resets the background to MATCH_PARENT and
     * MATRIX and sends the view tracking events. The one early return is for an upsell code with
     * no current upsell.
     */
    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.md_activity_sylenia_fullscreen_image)
        // Any touch on the root hides the status bar again on ACTION_DOWN. Masking with
        // ACTION_MASK also lets pointer-indexed down events match.
        this.findViewById<View>(R.id.root_content).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (MotionEvent.ACTION_DOWN == (event.action and MotionEvent.ACTION_MASK)) {
                    Logger.d("MDActivity", "onBackground image touch DOWN")
                    ScreenUtils.hideStatusBar(this@MDFullScreenImageActivity)
                }
                // Returning false leaves the event unconsumed, so child buttons still receive
                // their clicks.
                return false
            }
        })
        val intent = getIntent()
        // The extra key is spelled SRCEEN, and both sender and receiver must use that spelling. A
        // missing extra gives -1, which falls to the bare-background branch.
        sourceScreen = intent.getIntExtra("INTENT_PARAM_SRCEEN", -1)
        fromGarleVel = intent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false)
        // The snapshot is preferred. An empty or null snapshot falls back to the pending items.
        // cartItems may still end up null or empty, and the layouts check for that.
        cartItems = MDCart.getInstance().getItemsSnapshot()
        if (cartItems == null || cartItems!!.isEmpty()) {
            cartItems = MDCart.getInstance().pendingItems
        }
        fullScreenImage = this.findViewById(R.id.image_full_screen)
        bannerImage = this.findViewById(R.id.image_banner)
        bannerImageNoMargin = this.findViewById(R.id.image_banner_nomargintop)
        bannerLayout = this.findViewById(R.id.banner_layout)
        photoView = this.findViewById(R.id.image_photo)
        bannerImage.visibility = View.GONE
        photoView.visibility = View.GONE
        controlsLayout = this.findViewById(R.id.layout_ctrls)
        pieceFrameLayout = this.findViewById(R.id.piece_frame_layout)
        screenWidth = ScreenUtils.getScreenWidth(this)
        // These options apply only to cart photo requests made through loadPhotoIntoView.
        // Background and banner loads pass their own arguments to MDResourceHelper.
        val builder = DisplayOptions.Builder()
        builder.loadingResId = R.drawable.ic_empty
        builder.errorResId = R.drawable.ic_error
        builder.fadeIn = true
        builder.skipCache = false
        builder.usePreviousDrawable = false
        builder.progressiveDecode = true
        builder.pixelFormat = Bitmap.Config.RGB_565
        builder.priority = 3
        imageOptions = DisplayOptions(builder)
        when (sourceScreen) {
            // Code 0 is the holiday-card welcome. The template is first loaded from the cached
            // JSON file. When it is not ready, only a server update is requested, and the welcome
            // view is not built in this pass.
            0 -> {
                MDSyleNiaTemplateManager.updateFromFile(MDSyleNiaTemplateManager.getLayoutTemplateCachePath(), MDSyleNiaTemplateManager.sHOLIDAYCARDTEMPLATES + ".json")
                if (MDSyleNiaTemplateManager.isReady()) {
                    setupWelcomeView()
                } else {
                    MDSyleNiaTemplateManager.getInstance().updateFromServer()
                }
                // The observer is registered whether or not the template was ready, and onDestroy
                // removes it.
                templateObserver = HolidayTemplateObserver(this)
                MDSyleNiaTemplateManager.getInstance().addObserver(templateObserver!!)
                val event = TextEvent()
                val listener = AnalyticsHolder.listener
                listener?.onEvent(event)
            }
            // Upsell product screens. All of them need UpsellManager's current upsell, and many
            // lines below dereference it with !!.
            2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 20, 13, 14, 15, 16, 18, 7, 17, 24 -> {
                if (UpsellManager.getInstance().currentUpsell == null) {
                    // Without a current upsell the screen closes. The return also skips the scale
                    // reset and the item_view tracking at the end of onCreate.
                    finish()
                    return
                }
                findViewById<View>(R.id.frame_layout).setBackgroundColor(16645630)
                personalizeButton = controlsLayout.findViewById<Button>(R.id.button_personalize)
                // Personalise goes straight to navigateToUpsell unless a last product type and a
                // first product both exist. Only then can the product type ordinal send it through
                // fetchWithLoading.
                personalizeButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val productType = UpsellManager.loadLastProductType()
                        val upsell = UpsellManager.getInstance().currentUpsell
                        val firstProduct = upsell!!.getFirstProduct()
                        if (productType == null || firstProduct == null) {
                            navigateToUpsell(this@MDFullScreenImageActivity)
                            return
                        }
                        // Ordinals 17, 25, 21 and 22 must have their template prepared behind the
                        // loading dialog before moving on. Every other type moves on immediately.
                        when (productType.ordinal) {
                            17, 25, 21, 22 -> fetchWithLoading(this@MDFullScreenImageActivity, firstProduct, upsell)
                            else -> navigateToUpsell(this@MDFullScreenImageActivity)
                        }
                    }
                })
                // The no-thanks colour comes from the first product. It applies only when the
                // upsell has at least one product with a non-empty colour.
                noThanksText = controlsLayout.findViewById(R.id.txt_nothanks)
                if (UpsellManager.getInstance().currentUpsell!!.products != null && UpsellManager.getInstance().currentUpsell!!.products.size > 0 && !TextUtils.isEmpty(UpsellManager.getInstance().currentUpsell!!.products.get(0).noThanksColor)) {
                    noThanksText.setTextColor(ColorUtils.colorWithHexString(UpsellManager.getInstance().currentUpsell!!.products.get(0).noThanksColor))
                }
                noThanksText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                noThanksText.paint.isAntiAlias = true
                // Tracks and routes a no-thanks choice. Any exception in the routing part is
                // printed and swallowed, so the item_nothanks event after the try still fires,
                // except in the early-return case for code 24.
                noThanksText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        try {
                            // Code 10 also reports a mug no_thanks event before routing.
                            if (sourceScreen == 10) {
                                EventTracker.trackMugEvent("no_thanks", TrackMugsResultCallback())
                            }
                            // For code 24 opened from the deals list while upsell items exist, the
                            // screen just closes. The return also skips the item_nothanks event
                            // below.
                            if (sourceScreen == 24 && fromGarleVel && UpsellManager.getInstance().hasUpsellItems()) {
                                finish()
                                return
                            }
                            // With upsell items the router returns to the deals flow under the PCU
                            // source. Without them, a series upsell in POST_PCU_BEFORE_CHECKOUT
                            // mode opens the template activity with the checkout extras passed
                            // through.
                            if (UpsellManager.getInstance().hasUpsellItems()) {
                                GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCU, null)
                            } else {
                                if (GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT && GarleVelHelper.isSeriesUpsellActive()) {
                                    val shippingMethod = MDCart.getInstance().shippingMethod
                                    val intentById = Intent(this@MDFullScreenImageActivity, MDUpsellTemplateActivity::class.java)
                                    intentById.putExtra("orderInfo", getIntent().getStringExtra("orderInfo"))
                                    intentById.putExtra("OrderSummary", getIntent().getSerializableExtra("OrderSummary"))
                                    intentById.putExtra("ShippingMethod", shippingMethod)
                                    intentById.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                                    intentById.putExtra("PayMethod", getIntent().getSerializableExtra("PayMethod"))
                                    intentById.putExtra("INTENT_PARAM_PRODUCT", getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT"))
                                    intentById.addCategory("android.intent.category.DEFAULT")
                                    startActivity(intentById)
                                    finish()
                                }
                                GarleVelRouter.garleVelNoThanks(this@MDFullScreenImageActivity)
                            }
                            // Gift-blanket products on code 24 post a NOTHANKS choice, matching
                            // the SEEN choice posted when the layout was built.
                            if (sourceScreen == 24) {
                                val upsell = UpsellManager.getInstance().currentUpsell
                                if (upsell!!.products != null && upsell!!.products.size > 0 && "giftblanket" == upsell!!.products.get(0).configuration) {
                                    MDBasePCUActivity.postChoice(upsell!!.productType, "NOTHANKS", false)
                                }
                            }
                            if (GarleVelHelper.isSeriesUpsellType(UpsellManager.getInstance().currentUpsell!!.pcuName)) {
                                createAnalyticsParams()
                                AnalyticsEvents.sendAmplitudeEvent("Frames.PCU.NoThanks.Click")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A fresh params map is built here, so the event_type key does not leak
                        // into other events.
                        val createAnalyticsParams = createAnalyticsParams()
                        createAnalyticsParams.put("event_type", "item_nothanks")
                        EventTracker.trackUpsell(createAnalyticsParams)
                    }
                })
                // Inner dispatch to one layout per code. Codes 2 to 9 are written inline, and the
                // rest call setup methods. Every code the outer list accepts has a case here.
                when (sourceScreen) {
                    // T-shirt layout. Its size, photo rectangle and offsets come from the device
                    // type, and the rectangle also depends on whether the country is the US.
                    2 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = 936
                                targetHeight = 1046
                                // The non-US rectangles are taller than the US ones, but both use
                                // the same offsets. For the small design the US height is 765 -
                                // 454 = 311 and the non-US height is 818 - 454 = 364.
                                currentRect = if (CountryCheck.isUS()) tshirtUsRectDefault else tshirtNonUsRectDefault
                                offsets = tshirtUsDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 2400
                                currentRect = if (CountryCheck.isUS()) tshirtUsRectLarge else tshirtNonUsRectLarge
                                offsets = tshirtUsDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1110
                                currentRect = if (CountryCheck.isUS()) tshirtUsRectSmall else tshirtNonUsRectSmall
                                offsets = tshirtUsDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        // Width times design aspect. A 1080-pixel screen with the 750x1110 t-shirt
                        // design gives 1080 * 1110 / 750 = 1598.
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        // On PAD_3x4 screens the background is cropped to fill its bounds instead
                        // of being fitted.
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        // Banner URLs that do not end in jpg, jpeg or png are treated as live JSON
                        // banners. For example, a URL ending "/banner" goes to loadLiveBanner,
                        // while one ending ".png" loads as an image. The check is case-sensitive.
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            bannerImageNoMargin.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            bannerImageNoMargin.visibility = View.VISIBLE
                            // Both banner views are made visible, but the bitmap is loaded only
                            // into bannerImageNoMargin.
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadFallbackHandler(this, 2))
                        }
                        photoView.visibility = View.VISIBLE
                        // preferredCartItem favours a photo that is neither landscape nor square
                        // and falls back to the first photo.
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
                        // The t-shirt text is final here, because onCreate skips the per-product
                        // button colour and name overrides for code 2.
                        personalizeButton.text = getString(R.string.TXT_MAKE_MY_TSHIRT)
                    }
                    // Pillow layout. Its default design size comes from companion vars, and it
                    // places the first cart photo rather than the preferred one.
                    3 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = pillowDefaultWidth
                                targetHeight = pillowDefaultHeight
                                currentRect = pillowRectDefault
                                offsets = pillowDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = pillowRectLarge
                                offsets = pillowDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = pillowRectSmall
                                offsets = pillowDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            bannerImageNoMargin.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadDualHandler(this, 3))
                        }
                        photoView.visibility = View.VISIBLE
                        // firstCartItem takes the first photo whatever its shape.
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, firstCartItem(), fullScreenImageParams)
                        personalizeButton.text = getString(R.string.TXT_MAKE_MY_PILLOW)
                    }
                    // Plate layout. Unlike most layouts it skips the banner when the URL is empty,
                    // and it uses BannerLoadCallback for JSON banners instead of loadLiveBanner.
                    4 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = plateDefaultWidth
                                targetHeight = plateDefaultHeight
                                currentRect = plateRectDefault
                                offsets = plateDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = plateRectLarge
                                offsets = plateDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = plateRectSmall
                                offsets = plateDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!TextUtils.isEmpty(bannerUrl)) {
                            if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                                // This path leaves bannerImage visibility as set in the layout
                                // XML. Showing the JSON result is left to BannerLoadCallback.
                                ApiClient.request(ApiClient.getService(ApiStores::class.java).getJSONFromUrl(bannerUrl), BannerLoadCallback(this) as ApiObserver<JSONObject>)
                            } else {
                                MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, ImageShownCallback(this))
                            }
                        }
                        photoView.visibility = View.VISIBLE
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, firstCartItem(), fullScreenImageParams)
                        personalizeButton.text = getString(R.string.TXT_MAKE_MY_PLATE)
                    }
                    // Frame layout. The background is loaded with its own ARGB_8888 options at 1.5
                    // times the design size, and the photo is placed by ImageReadyCallback instead
                    // of loadCartItemPhoto.
                    5 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = frameDefaultWidth
                                targetHeight = frameDefaultHeight
                                currentRect = frameRectDefault
                                offsets = frameDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = frameRectLarge
                                offsets = frameDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = frameRectSmall
                                offsets = frameDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            bannerImageNoMargin.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadHandler(this, 2))
                        }
                        photoView.visibility = View.VISIBLE
                        val newCartItem = preferredCartItem()
                        // Computed before the params reset in onCreate, so it still reflects
                        // screenWidth. For example, 1080 / 750 = 1.44.
                        val imageScale = fullScreenImageParams.width * 1.0f / targetWidth
                        val builder = DisplayOptions.Builder()
                        builder.fadeIn = true
                        builder.usePreviousDrawable = false
                        builder.priority = 1
                        builder.pixelFormat = Bitmap.Config.ARGB_8888
                        builder.progressiveDecode = true
                        // For the 750x1334 design the request becomes 1125x2001. For the 1592x2123
                        // default it becomes 2388x3184, since 3184.5 is truncated by toInt.
                        val options = DisplayOptions(builder)
                        // The frame background is loaded at 1.5x its design size
                        MDResourceHelper.displayImage(imgUrl, ImageSize((displayWidth * 1.5f).toInt(), (displayHeight * 1.5f).toInt()), fullScreenImage, -1, options, ImageReadyCallback(this, newCartItem, imageScale))
                        personalizeButton.text = getString(R.string.TXT_FRAME_MY_PHOTO)
                    }
                    // Poster layout, with the preferred cart photo placed in the poster rectangle.
                    6 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = posterDefaultWidth
                                targetHeight = posterDefaultHeight
                                currentRect = posterRectDefault
                                offsets = posterDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = posterRectLarge
                                offsets = posterDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = posterRectSmall
                                offsets = posterDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            bannerImageNoMargin.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadSingleModeHandler(this, 2))
                        }
                        photoView.visibility = View.VISIBLE
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
                        personalizeButton.setText(R.string.TXT_MAKE_MY_POSTER)
                    }
                    // Tote layout. Both the rectangles and the default design size depend on
                    // whether the country is the US, in addition to the device type.
                    7 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        if (CountryCheck.isUS()) {
                            when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                                0 -> {
                                    targetWidth = toteDefaultWidth
                                    targetHeight = toteDefaultHeight
                                    currentRect = toteUsRectDefault
                                    offsets = toteUsDeltasDefault
                                }
                                2 -> {
                                    targetWidth = 1440
                                    targetHeight = 3200
                                    currentRect = toteUsRectLarge
                                    offsets = toteUsDeltasLarge
                                }
                                else -> {
                                    targetWidth = 750
                                    targetHeight = 1334
                                    currentRect = toteUsRectSmall
                                    offsets = toteUsDeltasSmall
                                }
                            }
                        } else {
                            when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                                0 -> {
                                    targetWidth = toteNonUsDefaultWidth
                                    targetHeight = toteNonUsDefaultHeight
                                    currentRect = toteNonUsRectDefault
                                    offsets = toteNonUsDeltasDefault
                                }
                                2 -> {
                                    targetWidth = 1440
                                    targetHeight = 3200
                                    currentRect = toteNonUsRectLarge
                                    offsets = toteNonUsDeltasLarge
                                }
                                else -> {
                                    targetWidth = 750
                                    targetHeight = 1334
                                    currentRect = toteNonUsRectSmall
                                    offsets = toteNonUsDeltasSmall
                                }
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            bannerImageNoMargin.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadDualHandler(this, 1))
                        }
                        photoView.visibility = View.VISIBLE
                        // UK prefers a landscape photo, other countries a square one
                        val toteCartItem: MDCart.MDCartItem? = if (cartItems != null && cartItems!!.size > 0) {
                            if (CountryCheck.isUK()) {
                                val first = cartItems!!.firstOrNull { it.isLandscape() }
                                if (first == null) cartItems!!.get(0) else first
                            } else {
                                val first = cartItems!!.firstOrNull { it.isSquare() }
                                if (first == null) cartItems!!.get(0) else first
                            }
                        } else {
                            null
                        }
                        // When the cart is empty the tote item is null, so only the background
                        // loads.
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, toteCartItem, fullScreenImageParams)
                        personalizeButton.text = getString(R.string.TXT_MAKE_MY_TOTE)
                    }
                    // Easel layout. Its offsets are non-zero, so the photo corners are adjusted
                    // after scaling.
                    8 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = easelDefaultWidth
                                targetHeight = easelDefaultHeight
                                currentRect = easelRectDefault
                                offsets = easelDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = easelRectLarge
                                offsets = easelDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = easelRectSmall
                                offsets = easelDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadSingleModeHandler(this, 0))
                        }
                        photoView.visibility = View.VISIBLE
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
                        personalizeButton.setText(R.string.TXT_CREATE_MY_EASEL)
                    }
                    // Canvas layout, with the preferred cart photo placed in the canvas rectangle.
                    9 -> {
                        fullScreenImage.visibility = View.VISIBLE
                        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
                        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
                        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                            0 -> {
                                targetWidth = canvasDefaultWidth
                                targetHeight = canvasDefaultHeight
                                currentRect = canvasRectDefault
                                offsets = canvasDeltasDefault
                            }
                            2 -> {
                                targetWidth = 1440
                                targetHeight = 3200
                                currentRect = canvasRectLarge
                                offsets = canvasDeltasLarge
                            }
                            else -> {
                                targetWidth = 750
                                targetHeight = 1334
                                currentRect = canvasRectSmall
                                offsets = canvasDeltasSmall
                            }
                        }
                        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
                        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
                        fullScreenImageParams.width = screenWidth
                        fullScreenImage.layoutParams = fullScreenImageParams
                        val displayWidth = targetWidth
                        val displayHeight = targetHeight
                        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
                            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
                            bannerImage.visibility = View.GONE
                            loadLiveBanner(bannerUrl)
                        } else {
                            bannerImage.visibility = View.VISIBLE
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadQuadHandler(this, 0))
                        }
                        photoView.visibility = View.VISIBLE
                        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
                        personalizeButton.setText(R.string.TXT_CREATE_MY_CANVAS)
                    }
                    // Code 10 builds the mug-style welcome page on the poster rectangles.
                    10 -> setupWelcomePageLayout()
                    // Code 11 builds no layout. It still gets the window runnable, the product
                    // button overrides and the final tracking.
                    11 -> {}
                    12 -> setupOrnamentLayout()
                    13 -> setupJournalLayout()
                    14 -> setupGroceryLayout()
                    15 -> setupPuzzleLayout()
                    16 -> setupMagnetLayout()
                    17 -> setupTileLayout()
                    18 -> setupBlanketLayout()
                    // Code 24 uses the frame2 layout when the upsell's pcuName is "frame2" and the
                    // default layout otherwise. It then applies the gift-blanket and screen-config
                    // rules.
                    24 -> {
                        if ("frame2" == UpsellManager.getInstance().currentUpsell!!.pcuName) {
                            setupFrame2Layout()
                        } else {
                            setupDefaultLayout()
                        }
                        val upsell = UpsellManager.getInstance().currentUpsell
                        if (upsell!!.products != null && upsell!!.products.size > 0 && "giftblanket" == upsell!!.products.get(0).configuration) {
                            MDBasePCUActivity.postChoice(upsell!!.productType, "SEEN", false)
                        }
                        // The remote screen config can hide no-thanks on the welcome screen when
                        // its "no_thanks" element has show set to false. A missing config or a
                        // missing element keeps it visible.
                        val productConfigs = AppSettings.getInstance().screenConfigs
                        if (productConfigs != null && productConfigs.containsKey("welcome")) {
                            val productConfig = productConfigs.get("welcome")
                            if (productConfig != null) {
                                val element = productConfig.configs.get("no_thanks")
                                if (element != null && !element.show) {
                                    noThanksText.visibility = View.GONE
                                }
                            }
                        }
                    }
                    20 -> setupWoodenHeartLayout()
                    else -> updateDisplaySize()
                }
                // Every upsell code reaches this runnable with argument 0, after its layout is
                // built.
                runOnUiThread(WindowShowRunnable(this, 0))
                // Frames.PCU.View is sent only for the frame2 upsell when its sku is selected.
                if (MDProductFactory.isSkuSelected(UpsellManager.getInstance().currentUpsell!!.pcuName) && "frame2" == UpsellManager.getInstance().currentUpsell!!.pcuName) {
                    createAnalyticsParams()
                    AnalyticsEvents.sendAmplitudeEvent("Frames.PCU.View")
                }
                // The first product's button colour and welcomeButtonName override whatever colour
                // and text the layout set. This does not happen for code 2.
                if (UpsellManager.getInstance().currentUpsell!!.products != null && UpsellManager.getInstance().currentUpsell!!.products.size > 0 && sourceScreen != 2) {
                    val buttonColor = UpsellManager.getInstance().currentUpsell!!.products.get(0).buttonColor
                    if (!TextUtils.isEmpty(buttonColor)) {
                        ViewCompat.setBackgroundTintList(personalizeButton, ColorStateList.valueOf(ColorUtils.colorWithHexString(buttonColor)))
                    }
                    val text = UpsellManager.getInstance().currentUpsell!!.products.get(0).welcomeButtonName
                    if (!TextUtils.isEmpty(text)) {
                        personalizeButton.setText(text)
                    }
                }
                // Upsell mode is switched on only after the layout has been built.
                UpsellManager.getInstance().setUpsellActive(true)
            }
            else -> {
                // Unknown codes, including the -1 default, show only a background sized by
                // updateDisplaySize. The controls stay invisible but still take up their space.
                updateDisplaySize()
                controlsLayout.visibility = View.INVISIBLE
            }
        }
        // This reset runs after every branch except the early finish. Scale factors were computed
        // earlier from the screen-width params, so they are unaffected. The frame2 layout shares
        // this params object with pieceFrameLayout, so that container's params change too.
        fullScreenImage.setScaleType(ImageView.ScaleType.MATRIX)
        val fullScreenImageParams = fullScreenImage.getLayoutParams() as FrameLayout.LayoutParams?
        if (fullScreenImageParams != null) {
            fullScreenImageParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            fullScreenImageParams.height = FrameLayout.LayoutParams.MATCH_PARENT
            fullScreenImage.setLayoutParams(fullScreenImageParams)
        }
        val upsell = UpsellManager.getInstance().currentUpsell
        var sku: String? = null
        if (upsell != null && upsell.products != null && upsell.products.size > 0) {
            sku = upsell.products.get(0).sku
        }
        // The sku comes from the first product when there is one. Both values are null when there
        // is no current upsell, as on the code 0 and fallback paths.
        sendPcuEvent(1, if (upsell != null) upsell.productType.label else null, sku)
        val createAnalyticsParams = createAnalyticsParams()
        createAnalyticsParams.put("event_type", "item_view")
        EventTracker.trackUpsell(createAnalyticsParams)
    }

    /**
     * Balances the registration made for code 0. No other path sets templateObserver.
     */
    public final override fun onDestroy() {
        super.onDestroy()
        if (templateObserver != null) {
            MDSyleNiaTemplateManager.getInstance().removeObserver(templateObserver!!)
        }
    }

    /**
     * The new intent is kept, so recreate() runs onCreate again with its extras and rebuilds every
     * view from scratch.
     */
    public final override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        this.recreate()
    }

    public final override fun onPause() {
        super.onPause()
    }

    public final override fun onResume() {
        super.onResume()
        // The Handler is created on the main thread in onResume, so it uses the main looper. The
        // runnable fires 200 ms after every resume and closes the loading dialog that
        // fetchWithLoading left open before the upsell screen was started.
        Handler().postDelayed({
            try {
                if (loadingDialog != null && loadingDialog!!.isShowing()) {
                    loadingDialog!!.dismiss()
                    loadingDialog = null
                }
            } catch (unused: Throwable) {
            }
        }, 200L)
    }

    /**
     * Frame2 layout for code 24. It places one photo in a runtime CustomPhotoView inside
     * pieceFrameLayout, using the first entry of the frame2 rectangle and offset arrays.
     */
    fun setupFrame2Layout() {
        fullScreenImage.visibility = View.VISIBLE
        pieceFrameLayout.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        val currentRects: Array<Rect>
        val currentOffsets: Array<IntArray>
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
                currentRects = frame2RectsDefault
                currentOffsets = frame2DeltasDefault
            }
            2 -> {
                targetWidth = 1400
                targetHeight = 3200
                currentRects = frame2RectsLarge
                currentOffsets = frame2DeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRects = frame2RectsSmall
                currentOffsets = frame2DeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        // The same params object is given to the overlay container, so the photo container always
        // matches the background's bounds.
        pieceFrameLayout.layoutParams = fullScreenImageParams
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            // A null size leaves the banner decode size to MDResourceHelper.
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, null, bannerImage, -1, BitmapLoadFallbackHandler(this, 0))
        }
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        // Fixed before the background loads. For example, screenWidth 1080 on the 750 design gives
        // a scale of 1.44.
        val imageScale = fullScreenImageParams.width * 1.0f / displayWidth
        photoView.visibility = View.GONE
        // cartItems is dereferenced with !!, so this layout assumes the cart list is not null. An
        // empty list loads only the background.
        if (cartItems!!.size > 0) {
            // Choice order: first the item accepted by CartItemFilter(1), then the item accepted
            // by ShapeAndChangeFunction(0), then the first item.
            var frame2Item: MDCart.MDCartItem? = cartItems!!.firstOrNull(CartItemFilter(1) as (MDCart.MDCartItem) -> Boolean)
            if (frame2Item == null) {
                frame2Item = cartItems!!.firstOrNull(ShapeAndChangeFunction(0) as (MDCart.MDCartItem) -> Boolean)
                if (frame2Item == null) {
                    frame2Item = cartItems!!.get(0)
                }
            }
            // The photo view is added before the background loads, so it exists in the container
            // while its bitmap is still pending.
            val frameItem = CustomPhotoView(this)
            pieceFrameLayout.addView(frameItem)
            val coverItem = frame2Item
            MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, object : MDResourceHelper.ImageLoadCallback {
                override fun onImageResult(url: String?, imageView: View?, bitmap: Bitmap?) {
                    loadPhotoIntoView(imageScale, 0f, currentRects[0], coverItem, this@MDFullScreenImageActivity, frameItem, currentOffsets[0])
                }
            })
        } else {
            // No cart photos means no overlay, only the background with no callback.
            MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, null)
        }
    }

    /**
     * Free-tile layout. It has no photo overlay, always loads the banner as an image into
     * bannerImageNoMargin, and uses a fixed button tint.
     */
    fun setupTileLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        bannerImage.visibility = View.GONE
        bannerImageNoMargin.visibility = View.VISIBLE
        // The banner is resized to its bitmap's aspect at full screen width once it loads.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, object : MDResourceHelper.ImageLoadCallback {
            override fun onImageResult(url: String?, imageView: View?, resultBitmap: Bitmap?) {
                fitViewToBitmap(imageView!!, resultBitmap)
            }
        })
        photoView.visibility = View.GONE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, null)
        personalizeButton.setText(R.string.TXT_GET_MY_FREE_TILE)
        ViewCompat.setBackgroundTintList(personalizeButton, ContextCompat.getColorStateList(this, R.color.md_btn_default_holo_light_color))
    }

    /**
     * Grocery layout. The banner goes into bannerImageNoMargin and the preferred photo into the
     * grocery rectangle.
     */
    fun setupGroceryLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
                currentRect = groceryRectDefault
                offsets = groceryDeltasDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = groceryRectLarge
                offsets = groceryDeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = groceryRectSmall
                offsets = groceryDeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadAltHandler(this, 1))
        }
        photoView.visibility = View.VISIBLE
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
        personalizeButton.setText(R.string.TXT_MAKE_MY_GROCERY)
    }

    /**
     * Journal layout. Its offsets shift the photo corners in both directions.
     */
    fun setupJournalLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
                currentRect = journalRectDefault
                offsets = journalDeltasDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = journalRectLarge
                offsets = journalDeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = journalRectSmall
                offsets = journalDeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadAltHandler(this, 0))
        }
        photoView.visibility = View.VISIBLE
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
        personalizeButton.setText(R.string.TXT_MAKE_MY_JOURNAL)
    }

    /**
     * Magnet layout. When the background arrives it adds three CustomPhotoViews to
     * pieceFrameLayout. Each one takes a rectangle from rects and a rotation angle from
     * magnetOffsets, and all three share the same offsets array.
     */
    fun setupMagnetLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
                offsets = magnetDeltasDefault
                rects = magnetRectsDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                offsets = magnetDeltasLarge
                rects = magnetRectsLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                offsets = magnetDeltasSmall
                rects = magnetRectsSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadQuadHandler(this, 1))
        }
        // Captured before the background request, and so before onCreate resets the params.
        val imageScale = fullScreenImageParams.width * 1.0f / targetWidth
        photoView.visibility = View.GONE
        pieceFrameLayout.visibility = View.VISIBLE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, object : MDResourceHelper.ImageLoadCallback {
            override fun onImageResult(url: String?, imageView: View?, resultBitmap: Bitmap?) {
                // Three passes, one per magnet. Each pass rebuilds the same pick list from
                // cartItems, which the callback dereferences with !!.
                for (i in 0 until magnetOffsets.size) {
                    // Pick up to three photos, preferring non-landscape ones with at most one landscape
                    val portrait = ArrayList<MDCart.MDCartItem>()
                    val landscape = ArrayList<MDCart.MDCartItem>()
                    val allItems = ArrayList(cartItems!!)
                    var index = 0
                    while (true) {
                        if (index >= allItems.size) break
                        val cartItem = allItems.get(index)
                        if (!cartItem.isLandscape()) {
                            portrait.add(cartItem)
                        } else {
                            landscape.add(cartItem)
                        }
                        index++
                    }
                    val pickedItems = ArrayList<MDCart.MDCartItem>()
                    var magnetItems: List<MDCart.MDCartItem> = pickedItems
                    // Examples: with only portrait photos [P1] the picks are [P1, P1, P1]; with
                    // [L1, L2] they are [L1, L2, L2]; with [P1, L1, P2] they are [P1, P2, L1]. The
                    // last portrait or landscape photo is repeated to fill the slots.
                    if (!portrait.isEmpty() && landscape.isEmpty()) {
                        for (pickIndex in 0..2) {
                            if (pickIndex < portrait.size) {
                                pickedItems.add(portrait.get(pickIndex))
                            } else {
                                pickedItems.add(portrait.get(portrait.size - 1))
                            }
                        }
                    } else if (portrait.isEmpty() && !landscape.isEmpty()) {
                        for (pickIndex in 0..2) {
                            if (pickIndex < landscape.size) {
                                pickedItems.add(landscape.get(pickIndex))
                            } else {
                                pickedItems.add(landscape.get(landscape.size - 1))
                            }
                        }
                    } else if (!portrait.isEmpty() && !landscape.isEmpty()) {
                        for (pickIndex in 0..1) {
                            if (pickIndex < portrait.size) {
                                pickedItems.add(portrait.get(pickIndex))
                            } else {
                                pickedItems.add(portrait.get(portrait.size - 1))
                            }
                        }
                        pickedItems.add(landscape.get(0))
                    }
                    // Picks are empty only when the cart is empty, so this falls back to the same
                    // empty list and no magnet view is added.
                    if (pickedItems.size == 0) {
                        magnetItems = cartItems!!
                    }
                    if (magnetItems.size > 0) {
                        // An index past the end of the list reuses its last item.
                        val magnetItem = magnetItems.get(if (i < magnetItems.size) i else magnetItems.size - 1)
                        val magnetItemPhotoView = CustomPhotoView(this@MDFullScreenImageActivity)
                        pieceFrameLayout.addView(magnetItemPhotoView)
                        // The per-magnet angle from magnetOffsets is passed as the rotationAngle
                        // argument, so each magnet is drawn tilted by its own amount.
                        loadPhotoIntoView(imageScale, magnetOffsets[i], rects!![i], magnetItem, this@MDFullScreenImageActivity, magnetItemPhotoView, offsets)
                    }
                }
            }
        })
        personalizeButton.setText(R.string.TXT_MAKE_MY_MAGNET)
        ViewCompat.setBackgroundTintList(personalizeButton, ContextCompat.getColorStateList(this, R.color.btn_default_orange_color))
    }

    /**
     * Welcome page for code 10. It sends a mug welcome_page event, uses the poster rectangles, and
     * takes its button text from the first product.
     */
    fun setupWelcomePageLayout() {
        EventTracker.trackMugEvent("welcome_page", TrackMugsCallback())
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = posterDefaultWidth
                targetHeight = posterDefaultHeight
                currentRect = posterRectDefault
                offsets = posterDeltasDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = posterRectLarge
                offsets = posterDeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = posterRectSmall
                offsets = posterDeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadHandler(this, 1))
        }
        photoView.visibility = View.VISIBLE
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
        val products = UpsellManager.getInstance().currentUpsell!!.products
        if (products != null && products.size > 0) {
            // The first product's button wins here, and welcomeButtonName can still replace it
            // in onCreate.
            personalizeButton.setText(products.get(0).button)
        } else {
            personalizeButton.setText(R.string.TXT_MAKE_MY_MUG)
        }
    }

    /**
     * Blanket layout. It shows the background and banner without a photo overlay.
     */
    fun setupBlanketLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadFallbackHandler(this, 1))
        }
        photoView.visibility = View.GONE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, null)
        personalizeButton.setText(R.string.TXT_MAKE_BLANKET)
    }

    /**
     * Fallback layout for code 24 when pcuName is not frame2. It shows only the background and
     * banner, and the banner is loaded with no size hint.
     */
    fun setupDefaultLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, null, bannerImage, -1, BitmapLoadHandler(this, 0))
        }
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        photoView.visibility = View.GONE
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imgUrl, ImageSize(displayWidth, displayHeight), fullScreenImage, -1, null)
    }

    /**
     * Ornament layout. Its rectangle is small relative to the design, and its button gets a fixed
     * tint.
     */
    fun setupOrnamentLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = ornamentDefaultWidth
                targetHeight = ornamentDefaultHeight
                currentRect = ornamentRectDefault
                offsets = ornamentDeltasDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = ornamentRectLarge
                offsets = ornamentDeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = ornamentRectSmall
                offsets = ornamentDeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadDualHandler(this, 2))
        }
        photoView.visibility = View.VISIBLE
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, preferredCartItem(), fullScreenImageParams)
        personalizeButton.setText(R.string.TXT_MAKE_MY_ORNAMENT)
        ViewCompat.setBackgroundTintList(personalizeButton, ContextCompat.getColorStateList(this, R.color.btn_ornament_red_color))
    }

    /**
     * Puzzle layout. It places the first cart photo in the puzzle rectangle, tilted by the
     * rotationAngle set here.
     */
    fun setupPuzzleLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = 1536
                targetHeight = 2048
                currentRect = puzzleRectDefault
                offsets = puzzleDeltasDefault
                // Stored in the field because loadCartItemPhoto reads rotationAngle rather than
                // taking it as an argument. The value is the same for all three device types.
                rotationAngle = -12.0f
                rects = puzzleRectsDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = puzzleRectLarge
                offsets = puzzleDeltasLarge
                rotationAngle = -12.0f
                rects = puzzleRectsLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = puzzleRectSmall
                offsets = puzzleDeltasSmall
                rotationAngle = -12.0f
                rects = puzzleRectsSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImageNoMargin, -1, BitmapLoadSingleModeHandler(this, 1))
        }
        photoView.visibility = View.VISIBLE
        val puzzleItem: MDCart.MDCartItem? = firstCartItem()
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, puzzleItem, fullScreenImageParams)
        personalizeButton.setText(R.string.TXT_MAKE_MY_PUZZLE)
    }

    /**
     * Wooden-heart layout. Its offsets are non-zero in both coordinates, and its button gets a
     * fixed blue tint.
     */
    fun setupWoodenHeartLayout() {
        fullScreenImage.visibility = View.VISIBLE
        val imgUrl = UpsellManager.getInstance().currentUpsell!!.background
        val bannerUrl = UpsellManager.getInstance().currentUpsell!!.welcomeBanner
        when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
            0 -> {
                targetWidth = woodenHeartDefaultWidth
                targetHeight = woodenHeartDefaultHeight
                currentRect = woodenHeartRectDefault
                offsets = woodenHeartDeltasDefault
            }
            2 -> {
                targetWidth = 1440
                targetHeight = 3200
                currentRect = woodenHeartRectLarge
                offsets = woodenHeartDeltasLarge
            }
            else -> {
                targetWidth = 750
                targetHeight = 1334
                currentRect = woodenHeartRectSmall
                offsets = woodenHeartDeltasSmall
            }
        }
        val fullScreenImageParams = fullScreenImage.layoutParams as FrameLayout.LayoutParams
        fullScreenImageParams.height = screenWidth * targetHeight / targetWidth
        fullScreenImageParams.width = screenWidth
        fullScreenImage.layoutParams = fullScreenImageParams
        val displayWidth = targetWidth
        val displayHeight = targetHeight
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
            fullScreenImage.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        if (!bannerUrl.endsWith("jpg") && !bannerUrl.endsWith("jpeg") && !bannerUrl.endsWith("png")) {
            bannerImage.visibility = View.GONE
            bannerImageNoMargin.visibility = View.GONE
            loadLiveBanner(bannerUrl)
        } else {
            bannerImage.visibility = View.VISIBLE
            MDResourceHelper.getInstance().loadImageWithPlaceholder(bannerUrl, ImageSize(1500, 311), bannerImage, -1, BitmapLoadDualHandler(this, 0))
        }
        photoView.visibility = View.VISIBLE
        val heartItem: MDCart.MDCartItem? = preferredCartItem()
        loadCartItemPhoto(imgUrl, displayWidth, displayHeight, heartItem, fullScreenImageParams)
        personalizeButton.setText(R.string.TXT_MAKE_MY_WOODEN_HEART)
        ViewCompat.setBackgroundTintList(personalizeButton, ContextCompat.getColorStateList(this, R.color.btn_woodenheart_blue_color))
    }

    /**
     * Returns null when the cart list is null or empty, so callers must accept a missing photo.
     */
    fun firstCartItem(): MDCart.MDCartItem? {
        return if (cartItems != null && cartItems!!.size > 0) {
            cartItems!!.get(0)
        } else {
            null
        }
    }

    // First photo that is neither landscape nor square, else the first photo
    fun preferredCartItem(): MDCart.MDCartItem? {
        // Examples: for [landscape A, square B, portrait C] the result is C; for [A, B] it is A.
        // An empty or null list gives null.
        if (cartItems != null && cartItems!!.size > 0) {
            var cartItem = cartItems!!.get(0)
            for (candidate in cartItems!!) {
                if (!candidate.isLandscape() && !candidate.isSquare()) {
                    cartItem = candidate
                    break
                }
            }
            return cartItem
        } else {
            return null
        }
    }

    /**
     * Static layout tables in design-pixel coordinates, plus the helpers that navigation and photo
     * placement need. Each rectangle is multiplied by scale = screenWidth / targetWidth before
     * use.
     */
    companion object {
        /**
         * For example, this rectangle is 311 by 311 design pixels, and a scale of 1.44 turns it
         * into 447 by 447 screen pixels at a left margin of about 322.
         */
        @JvmField val tshirtUsRectSmall = Rect(224, 454, 535, 765)
        /**
         * Offset arrays hold eight values, and all of them are multiplied by the scale in
         * layoutPhotoView. All-zero arrays leave the photo unadjusted.
         */
        @JvmField val tshirtUsDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val tshirtUsRectDefault = Rect(292, 416, 635, 760)
        @JvmField val tshirtUsDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val tshirtUsRectLarge = Rect(392, 912, 1040, 1560)
        @JvmField val tshirtUsDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val tshirtNonUsRectSmall = Rect(224, 454, 535, 818)
        @JvmField val tshirtNonUsRectDefault = Rect(294, 416, 638, 817)
        @JvmField val tshirtNonUsRectLarge = Rect(422, 896, 1004, 1702)
        /**
         * Default-size entries are vars, so any assignment to them changes the design size that
         * every later layout of that product reads.
         */
        @JvmField var pillowDefaultWidth = 1536
        @JvmField var pillowDefaultHeight = 2048
        @JvmField val pillowRectSmall = Rect(20, 430, 740, 1100)
        @JvmField val pillowDeltasSmall = intArrayOf(116, 0, 0, 26, -59, 0, 0, -70)
        @JvmField val pillowRectDefault = Rect(205, 755, 1256, 1725)
        @JvmField val pillowDeltasDefault = intArrayOf(180, 0, 0, 40, -87, 0, 0, -99)
        @JvmField val pillowRectLarge = Rect(10, 944, 1450, 2384)
        @JvmField val pillowDeltasLarge = intArrayOf(230, 84, 0, 136, -144, 0, 0, -146)
        @JvmField var plateDefaultWidth = 1592
        @JvmField var plateDefaultHeight = 2123
        @JvmField val plateRectSmall = Rect(127, 534, 624, 1031)
        @JvmField val plateDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val plateRectDefault = Rect(342, 821, 1241, 1722)
        @JvmField val plateDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val plateRectLarge = Rect(256, 1158, 1210, 2112)
        @JvmField val plateDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var frameDefaultWidth = 1592
        @JvmField var frameDefaultHeight = 2123
        @JvmField val frameRectSmall = Rect(216, 558, 524, 950)
        @JvmField val frameDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val frameRectDefault = Rect(544, 890, 1030, 1509)
        @JvmField val frameDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val frameRectLarge = Rect(460, 1212, 1014, 1905)
        @JvmField val frameDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var posterDefaultWidth = 1536
        @JvmField var posterDefaultHeight = 2048
        @JvmField val posterRectSmall = Rect(206, 338, 565, 874)
        @JvmField val posterDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val posterRectDefault = Rect(452, 460, 1128, 1464)
        @JvmField val posterDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val posterRectLarge = Rect(354, 828, 1110, 1962)
        @JvmField val posterDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var toteDefaultWidth = 1536
        @JvmField var toteDefaultHeight = 2048
        @JvmField val toteUsRectSmall = Rect(94, 420, 692, 1021)
        @JvmField val toteUsDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val toteUsRectDefault = Rect(338, 646, 1256, 1570)
        @JvmField val toteUsDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val toteUsRectLarge = Rect(225, 878, 1317, 2165)
        @JvmField val toteUsDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var toteNonUsDefaultWidth = 1536
        @JvmField var toteNonUsDefaultHeight = 2048
        @JvmField val toteNonUsRectSmall = Rect(65, 352, 684, 909)
        @JvmField val toteNonUsDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val toteNonUsRectDefault = Rect(346, 733, 1172, 1476)
        @JvmField val toteNonUsDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val toteNonUsRectLarge = Rect(126, 966, 1256, 1983)
        @JvmField val toteNonUsDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var easelDefaultWidth = 1536
        @JvmField var easelDefaultHeight = 2048
        @JvmField val easelRectSmall = Rect(190, 365, 598, 936)
        @JvmField val easelDeltasSmall = intArrayOf(0, 6, -18, 0, 0, -49, 20, -29)
        @JvmField val easelRectDefault = Rect(486, 559, 1109, 1431)
        @JvmField val easelDeltasDefault = intArrayOf(0, 11, -26, 0, 0, -70, 27, -40)
        @JvmField val easelRectLarge = Rect(310, 810, 1214, 2076)
        @JvmField val easelDeltasLarge = intArrayOf(0, 12, -42, 0, 0, -104, 42, -60)
        @JvmField var canvasDefaultWidth = 1536
        @JvmField var canvasDefaultHeight = 2048
        @JvmField val canvasRectSmall = Rect(153, 335, 580, 867)
        @JvmField val canvasDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val canvasRectDefault = Rect(444, 514, 1098, 1331)
        @JvmField val canvasDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val canvasRectLarge = Rect(242, 730, 1204, 1938)
        @JvmField val canvasDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField var ornamentDefaultWidth = 1536
        @JvmField var ornamentDefaultHeight = 2048
        @JvmField val ornamentRectSmall = Rect(317, 741, 523, 1035)
        @JvmField val ornamentDeltasSmall = intArrayOf(0, 6, -33, 0, 0, -59, 31, -36)
        @JvmField val ornamentRectDefault = Rect(688, 1111, 1012, 1573)
        @JvmField val ornamentDeltasDefault = intArrayOf(0, 11, -52, 0, 0, -93, 48, -58)
        @JvmField val ornamentRectLarge = Rect(633, 1530, 1061, 2141)
        @JvmField val ornamentDeltasLarge = intArrayOf(0, 16, -66, 0, 0, -115, 62, -66)
        @JvmField var woodenHeartDefaultWidth = 1536
        @JvmField var woodenHeartDefaultHeight = 2048
        @JvmField val woodenHeartRectSmall = Rect(84, 550, 657, 1081)
        @JvmField val woodenHeartDeltasSmall = intArrayOf(9, 4, 9, 4, -38, 4, -41, 4)
        @JvmField val woodenHeartRectDefault = Rect(320, 804, 1221, 1638)
        @JvmField val woodenHeartDeltasDefault = intArrayOf(16, 8, 16, 8, -56, 8, -58, 8)
        @JvmField val woodenHeartRectLarge = Rect(150, 1263, 1280, 2318)
        @JvmField val woodenHeartDeltasLarge = intArrayOf(19, 4, 25, 4, -78, 4, -71, 4)
        @JvmField val journalRectSmall = Rect(120, 440, 600, 1092)
        @JvmField val journalDeltasSmall = intArrayOf(-37, 0, 0, -25, 30, 0, 0, 28)
        @JvmField val journalRectDefault = Rect(350, 650, 1116, 1694)
        @JvmField val journalDeltasDefault = intArrayOf(-60, 0, 0, -45, 50, 0, 0, 44)
        @JvmField val journalRectLarge = Rect(209, 983, 1204, 2339)
        @JvmField val journalDeltasLarge = intArrayOf(-74, 0, 0, -52, 64, 0, 0, 57)
        @JvmField val groceryRectSmall = Rect(171, 699, 532, 1131)
        @JvmField val groceryDeltasSmall = intArrayOf(0, 0, -27, 13, -15, -12, 0, -29)
        @JvmField val groceryRectDefault = Rect(417, 1043, 1092, 1790)
        @JvmField val groceryDeltasDefault = intArrayOf(0, 0, -48, 21, -48, -24, 0, -51)
        @JvmField val groceryRectLarge = Rect(260, 1516, 1108, 2456)
        @JvmField val groceryDeltasLarge = intArrayOf(0, 0, -40, 24, -40, 0, 0, -56)
        @JvmField val puzzlePieceAngles = floatArrayOf(19f, -68f, 53f, -18f, 0f, -51.5f, 50.5f)
        @JvmField val puzzleRectSmall = Rect(-1, 648, 604, 1122)
        @JvmField val puzzleDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        /**
         * Seven rectangles for the puzzle layout. The layout stores them in rects, but
         * loadCartItemPhoto places only the single currentRect.
         */
        @JvmField val puzzleRectsSmall = arrayOf(
            Rect(431, 529, 756, 775), Rect(421, 1092, 475, 1144), Rect(533, 1077, 587, 1129),
            Rect(637, 1031, 691, 1083), Rect(687, 1006, 741, 1058), Rect(646, 964, 700, 1016),
            Rect(656, 911, 710, 963)
        )
        @JvmField val puzzleRectDefault = Rect(288, 1013, 1140, 1680)
        @JvmField val puzzleDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val puzzleRectsDefault = arrayOf(
            Rect(907, 838, 1348, 1190), Rect(888, 1640, 963, 1721),
            Rect(1045, 1617, 1120, 1689), Rect(1192, 1553, 1267, 1625),
            Rect(1260, 1519, 1335, 1591), Rect(1205, 1457, 1280, 1529),
            Rect(1219, 1382, 1294, 1454)
        )
        @JvmField val puzzleRectLarge = Rect(29, 1416, 1158, 2303)
        @JvmField val puzzleDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val puzzleRectsLarge = arrayOf(
            Rect(842, 1190, 1440, 1665), Rect(819, 2251, 928, 2356),
            Rect(1028, 2217, 1137, 2322), Rect(1224, 2129, 1333, 2234),
            Rect(1317, 2083, 1426, 2188), Rect(1238, 2003, 1347, 2108),
            Rect(1257, 1905, 1366, 2010)
        )
        /**
         * Per-magnet rotation angles, passed as rotationAngle for magnets 0 to 2. Their count sets
         * the number of magnet passes, so it must match the rectangle arrays.
         */
        @JvmField val magnetOffsets = floatArrayOf(-7.2f, 8.6f, 6.1f)
        @JvmField val magnetDeltasSmall = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val magnetRectsSmall = arrayOf(
            Rect(259, 440, 474, 765), Rect(567, 610, 776, 908), Rect(217, 844, 520, 1046)
        )
        @JvmField val magnetDeltasDefault = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val magnetRectsDefault = arrayOf(
            Rect(553, 565, 906, 1090), Rect(1015, 616, 1358, 1114), Rect(503, 1192, 1107, 1531)
        )
        @JvmField val magnetDeltasLarge = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        @JvmField val magnetRectsLarge = arrayOf(
            Rect(417, 788, 903, 1510), Rect(993, 987, 1456, 1668), Rect(373, 1750, 1064, 2216)
        )
        /**
         * Frame2 tables are arrays of one entry each, and setupFrame2Layout reads index 0 of both
         * arrays.
         */
        @JvmField val frame2DeltasSmall = arrayOf(intArrayOf(0, 0, 0, 0, 0, 0, 0, 0))
        @JvmField val frame2RectsSmall = arrayOf(
            Rect(201, 532, 544, 1024)
        )
        @JvmField val frame2DeltasDefault = arrayOf(intArrayOf(0, 0, -25, 10, -20, -22, 20, 0))
        @JvmField val frame2RectsDefault = arrayOf(
            Rect(470, 723, 1083, 1605)
        )
        @JvmField val frame2DeltasLarge = arrayOf(intArrayOf(0, 0, 0, 0, 0, 0, 0, 0))
        @JvmField val frame2RectsLarge = arrayOf(
            Rect(342, 1188, 1056, 2226)
        )
        @JvmField var pcuEnabled: Boolean = true

        /**
         * Returns a new mutable map each call: the shared tracking params, orig_order when the
         * upsell source is non-empty, and screen_id "pcu_welcome". Callers add event_type to their
         * own copy.
         */
        @JvmStatic
        fun createAnalyticsParams(): HashMap<String, String> {
            val params = HashMap<String, String>(buildTrackingParams())
            if (!TextUtils.isEmpty(UpsellManager.getInstance().source)) {
                params["orig_order"] = UpsellManager.getInstance().source!!
            }
            params["screen_id"] = "pcu_welcome"
            return params
        }

        /**
         * Sizes and places one photo view for a rectangle and then draws the bitmap into it. It
         * requires a current upsell with at least one product, a non-null rotationOffset and a
         * non-null bitmap, all dereferenced with !!.
         */
        @JvmStatic
        fun layoutPhotoView(cartItem: MDCart.MDCartItem, photoView: CustomPhotoView, scale: Float, rect: Rect, offsets: IntArray?, rotationAngle: Float, rotationOffset: PointF?, bitmap: Bitmap?, isPlaceHolder: Boolean) {
            // The first product of the current upsell supplies the print size for every photo,
            // whatever the cart item.
            val products = UpsellManager.getInstance().currentUpsell!!.products
            val templateProduct = products.get(0)
            val p = photoView.getLayoutParams() as FrameLayout.LayoutParams?
            val params = if (p != null) p else FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            // The rotation offset enlarges the view before scaling. A 311-wide rectangle with
            // offset 0 at scale 1.44 gives a width of 447.
            params.width = ((rect.width() + rotationOffset!!.x) * scale).toInt()
            params.height = ((rect.height() + rotationOffset.y) * scale).toInt()
            val paddingLeft = SpecialEffectsUtils.scaleWithRatio(rotationOffset.x, 2f, rect.left.toFloat(), scale)
            params.leftMargin = paddingLeft.toInt()
            val paddingTop = SpecialEffectsUtils.scaleWithRatio(rotationOffset.y, 2f, rect.top.toFloat(), scale)
            params.topMargin = paddingTop.toInt()
            photoView.setLayoutParams(params)
            // A placeholder uses a 1x1 size description, so no product dimensions are needed while
            // only the placeholder is shown.
            val templateSize = if (!isPlaceHolder) {
                val sizeKey = templateProduct.getSizeLabel()
                val productWidth = templateProduct.width.toFloat()
                UpsellSizeCatalog.createSizeDescription(sizeKey, (templateProduct.height.toFloat() * productWidth).toInt(), Math.round(templateProduct.width.toFloat()).toString(), Math.round(templateProduct.height.toFloat()).toString(), templateProduct.width.toFloat(), templateProduct.height.toFloat(), 105)
            } else {
                UpsellSizeCatalog.createSizeDescription("", 1, "1", "1", 1f, 1f, 105)
            }
            val cartItemSize = SizeF(templateSize.width, templateSize.height)
            val containerSize = SizeF(params.width.toFloat(), params.height.toFloat())
            // The edit rectangle is computed from the product size, the view size and the bitmap's
            // real pixel size, so photos of any resolution fit the same view.
            val bitmapSize = MDPhotoEditHelper.ImageSize(bitmap!!.getWidth(), bitmap.getHeight())
            val availableEditRect = cartItem.createEditHelperDefault(cartItemSize, containerSize, bitmapSize)
            // Offsets are scaled element by element. For example, -87 at scale 1.44 becomes
            // -125.28 as a float.
            val scaledOffsets = FloatArray(offsets!!.size)
            for (i in scaledOffsets.indices) {
                scaledOffsets[i] = offsets[i] * scale
            }
            photoView.setRotatedPhoto(availableEditRect, bitmap, RectF(0f, 0f, params.width.toFloat(), params.height.toFloat()), rotationAngle, scaledOffsets)
        }

        /**
         * Shows a non-cancellable loading dialog and asks TemplateManager to prepare the product
         * template. The dialog is reused if it exists, and failures while showing it are ignored.
         * onResume closes it after the user returns.
         */
        @JvmStatic
        fun fetchWithLoading(activity: MDFullScreenImageActivity, product: MDProductFactory.Product, pcu: MDProductFactory.ProductGroup) {
            try {
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = ProgressDialog(activity)
                }
                if (!activity.loadingDialog!!.isShowing()) {
                    activity.loadingDialog!!.setMessage(activity.getString(R.string.TXT_LOADING))
                    activity.loadingDialog!!.setCancelable(false)
                    activity.loadingDialog!!.show()
                }
            } catch (e: Throwable) {
            }
            // The request runs even if the dialog could not be shown, and DialogCallbackHandler
            // receives the result for this activity.
            TemplateManager.instance.ensureTemplateReady(product, pcu, DialogCallbackHandler(activity))
        }

        /**
         * Opens the product upsell screen and passes on the checkout extras from this screen's
         * intent. It then records the click events, and it closes this screen only in
         * POST_PCU_BEFORE_CHECKOUT mode.
         */
        @JvmStatic
        fun navigateToUpsell(activity: MDFullScreenImageActivity) {
            val shippingMethod = MDCart.getInstance().shippingMethod
            if (UpsellManager.loadLastProductType() == ProductType.DYNAMIC) {
                AppSettings.getInstance().setDynamicUpsell(true)
            }
            // Codes 3, 10, 13 and 24 open MDUpsellTemplateActivity. Every other code opens
            // MDUpsellActivity.
            val intentById = if (activity.sourceScreen == 3 || activity.sourceScreen == 10 || activity.sourceScreen == 13 || activity.sourceScreen == 24) {
                Intent(activity, MDUpsellTemplateActivity::class.java)
            } else {
                Intent(activity, MDUpsellActivity::class.java)
            }
            intentById.putExtra("orderInfo", activity.getIntent().getStringExtra("orderInfo"))
            intentById.putExtra("OrderSummary", activity.getIntent().getSerializableExtra("OrderSummary"))
            intentById.putExtra("ShippingMethod", shippingMethod)
            intentById.putExtra("INTENT_PARAM_FROM_GARLEVEL", activity.fromGarleVel)
            intentById.putExtra("PayMethod", activity.getIntent().getSerializableExtra("PayMethod"))
            intentById.putExtra("INTENT_PARAM_PRODUCT", activity.getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT"))
            intentById.addCategory("android.intent.category.DEFAULT")
            activity.startActivity(intentById)
            val upsell = UpsellManager.getInstance().currentUpsell
            var sku: String? = null
            if (upsell!!.products != null && upsell!!.products.size > 0) {
                sku = upsell!!.products.get(0).sku
                // Gift-blanket on code 24 posts a VIEWINSTORE choice, which goes with the SEEN and
                // NOTHANKS posts elsewhere.
                if (activity.sourceScreen == 24 && "giftblanket" == upsell!!.products.get(0).configuration) {
                    MDBasePCUActivity.postChoice(upsell!!.productType, "VIEWINSTORE", false)
                }
            }
            activity.sendPcuEvent(2, upsell!!.productType.label, sku)
            if (GarleVelHelper.isSeriesUpsellType(UpsellManager.getInstance().currentUpsell!!.pcuName)) {
                createAnalyticsParams()
                AnalyticsEvents.sendAmplitudeEvent("Frames.PCU.Click")
            }
            // In other modes this screen stays on the back stack under the upsell screen, so back
            // from there returns here.
            if (UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode) {
                activity.finish()
            }
            val createAnalyticsParams = createAnalyticsParams()
            createAnalyticsParams.put("event_type", "item_click")
            EventTracker.trackUpsell(createAnalyticsParams)
        }

        /**
         * Requests the cart item's preview bitmap at the rectangle's on-screen size, using the
         * activity's imageOptions. PhotoLayoutListener then receives every placement argument.
         */
        @JvmStatic
        fun loadPhotoIntoView(scale: Float, rotationAngle: Float, rect: Rect, cartItem: MDCart.MDCartItem, activity: MDFullScreenImageActivity, photoView: CustomPhotoView, offsets: IntArray?) {
            // Truncated pixel size. For example, a 1051 by 970 rectangle at scale 0.703 gives 738
            // by 681.
            val photoW = (rect.width() * scale).toInt()
            val photoH = (rect.height() * scale).toInt()
            val targetSize = ImageSize(photoW, photoH)
            val loadRequest = LoadRequest(targetSize, androidx.activity.h_2.c(photoView))
            ImageLoader.getInstance().loadBitmap(cartItem.preview, loadRequest,
                activity.imageOptions, PhotoLayoutListener(scale, rotationAngle, rect, cartItem, activity, photoView, offsets))
        }
    }
}
