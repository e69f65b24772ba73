/*
 * Presents the instant-book upsell screen for the first product of the current upsell group.
 * onCreate reads the group's "asset_key" and picks a background from that entry of the product's
 * "assets" JSON according to the device type ordinal. It then settles the target image size,
 * creates one CustomPhotoView per photo rect, and loads the background with a MultiCallback that
 * receives the product. A missing group, product, assets object or asset entry ends the screen
 * through handleBack(true). onResume repeats the product checks, also leaving when both background
 * fields are empty, and emits a TemplateEvent; openStore posts a choice and routes to the
 * instant-book upsell flow.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

import com.viewpagerindicator.AnalyticsHolder
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.upsell4.MDProductFactory.Product
import app.upsell4.UpsellManager
import app.upsell4.ProductType
import app.upsell4.UpsellEntryPoint
import app.event.LayoutEvent
import app.event.TemplateEvent
import app.display.ScreenUtils
import app.display.ScreenUtils.ScreenType
import app.core3.AppState
import app.log.AnalyticsEvents
import app.glide.util.GlideUtils
import app.garlevel.GarleVelRouter
import app.dispatch2.MultiCallback
import app.imageloading2.ImageSize
import app.imageloading2.DisplayOptions
import app.holiday.HolidaySource

import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.views.CustomPhotoView

import java.util.Arrays

class ValreBexPCUActivity : MDBasePCUActivity() {
    lateinit var fullScreenImage: ImageView
    lateinit var controlsLayout: View
    lateinit var noThanksText: TextView

    /**
     * Sized to photoCount and filled in onCreate with one view per entry of photoRects.
     */
    lateinit var photoViews: Array<CustomPhotoView?>
    lateinit var displayOptions: DisplayOptions
    lateinit var assetKey: String

    /**
     * Defaults only; onCreate overwrites them from the product's background size or a device
     * fallback.
     */
    var targetWidth = 750
    var targetHeight = 1334
    var photoCount = 6

    /**
     * photoRects and photoSpans come from the product as parallel arrays and are trimmed together,
     * so their indexes stay aligned.
     */
    lateinit var photoRects: Array<Rect>
    lateinit var photoSpans: Array<IntArray>

    /**
     * Posts VIEW_INSTANT_BOOK for the product's type and emits a LayoutEvent with the type label.
     * It then routes to the instant-book upsell with the pcu holiday source and the CHECKOUT entry
     * point.
     */
    override fun openStore(product: Product) {
        postChoice(product.type, "VIEW_INSTANT_BOOK")

        var layoutEvent = LayoutEvent(product.type.label);
        // notify the registered event listener, if any
        AnalyticsHolder.listener?.onEvent(layoutEvent);

        GarleVelRouter.garleVelGoFPUpsell(this, ProductType.INSTANT_BOOK, HolidaySource.pcu, false, UpsellEntryPoint.CHECKOUT)
    }

    /**
     * Back works only when the inherited fromGarleVel flag is set; otherwise the press is ignored.
     */
    override fun onBackPressed() {
        if (fromGarleVel) {
            super.onBackPressed()
        }
        // don't allow user to go back
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // full screen
        ScreenUtils.hideStatusBar(this);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, so content can draw
        // beneath the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        setContentView(R.layout.md_activity_instant_book_pcu)
        // create views
        fullScreenImage = findViewById(R.id.image_full_screen)
        controlsLayout = findViewById(R.id.layout_ctrls)

        // reading json
        val group = UpsellManager.getInstance().currentUpsell
        if (group == null) {
            handleBack(true)
            return
        }

        // The asset_key is also compared with "no_cover" further down to decide whether the first
        // photo slot is dropped.
        assetKey = group.sourceJson.optString("asset_key")

        val product = group.products[0]
        if (product == null) {
            handleBack(true)
            return
        }

        val assets = product.json.optJSONObject("assets")
        if (assets == null) {
            handleBack(true)
            return
        }
        val thisAss = assets.optJSONObject(assetKey)
        if (thisAss == null) {
            handleBack(true)
            return
        } else {
            // set the background image depends on the screen type
            when (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                // Ordinal 0 reads background_ipad, 2 reads background_aspect_ratio_2, and every
                // other value reads background. A missing key stores an empty string, which
                // onResume treats as no device background.
                0 -> product.deviceBackground = thisAss.optString("background_ipad")
                2 -> product.deviceBackground = thisAss.optString("background_aspect_ratio_2")
                else -> product.deviceBackground = thisAss.optString("background")
            }
        }

        // clear memory cache
        if (!fromGarleVel) {
            // The Glide memory cache is cleared on entry unless the screen was opened from
            // GarleVel.
            GlideUtils.clearMemoryCache(this)
        }
        val bannerSize = product.backgroundSize
        // Sizes are truncated by toInt. If either is 0, e.g. a 0x0 background size, a 3:4 tablet
        // gets 1668x2224, a 1:2 phone 1440x3200 and any other device 750x1334.
        targetWidth = bannerSize.width.toInt()
        targetHeight = bannerSize.height.toInt()

        // fall back to a size matching the device type
        if (targetWidth == 0 || targetHeight == 0) {
            if (ScreenUtils.checkDeviceType(AppState.getApplication()) === ScreenType.PAD_3x4) {
                targetWidth = 1668
                targetHeight = 2224
            } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) === ScreenType.PHONE_1x2) {
                targetWidth = 1440
                targetHeight = 3200
            } else {
                targetWidth = 750
                targetHeight = 1334
            }
        }

        // product.background takes priority; the deviceBackground chosen above is used only when
        // background is null or empty.
        val imageUrl: String? =
            if (TextUtils.isEmpty(product.background)) product.deviceBackground else product.background

        controlsLayout.setVisibility(View.VISIBLE)

        // layout adjustment for screens with ratio 16:10
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) === ScreenType.DEFAULT
            && "16/10" == ScreenUtils.checkDeviceType(AppState.getApplication()).ratio
        ) {
            // Only DEFAULT screens whose ratio is "16/10" get the controls' bottom margin set to
            // 8dp.
            val params = controlsLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.bottomMargin = ScreenUtils.dipToPixels(this, 8f)
        }

        // update button
        val button = controlsLayout.findViewById<Button>(R.id.button_personalize)

        // no thanks link
        noThanksText = controlsLayout.findViewById<TextView>(R.id.txt_nothanks)

        // setup photo views
        photoSpans = product.photoCornerOffsets
        photoRects = product.photoRects
        // For "no_cover" the first offset and rect are dropped, so a product with 6 rects gets 5
        // photo views.
        if ("no_cover" == assetKey) {
            // remove the first one
            photoSpans = Arrays.copyOfRange(photoSpans, 1, photoSpans.size)
            photoRects = Arrays.copyOfRange(photoRects, 1, photoRects.size)
        }
        photoCount = photoRects.size
        photoViews = arrayOfNulls(photoCount)

        val frameLayout = findViewById<FrameLayout>(R.id.frame_layout)
        for (i in 0 until photoCount) {
            photoViews[i] = CustomPhotoView(this)
            frameLayout.addView(photoViews[i])
        }
        // Raising the full-screen image after the photo views are added puts it at the top of its
        // parent's drawing order.
        fullScreenImage.bringToFront()

        val displayOptionsBuilder: DisplayOptions.Builder = DisplayOptions.Builder()
        displayOptionsBuilder.loadingResId = R.drawable.ic_empty
        displayOptionsBuilder.errorResId = R.drawable.ic_error
        displayOptionsBuilder.downsampling = true
        displayOptionsBuilder.skipCache = true
        displayOptionsBuilder.fadeIn = true
        displayOptionsBuilder.progressiveDecode = true
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        displayOptionsBuilder.pixelFormat = Bitmap.Config.RGB_565

        displayOptionsBuilder.priority = 3

        displayOptions = DisplayOptions(displayOptionsBuilder);

        // The background is requested at the target size computed above.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(imageUrl, ImageSize(targetWidth, targetHeight) as ImageSize?, fullScreenImage, -1,MultiCallback(13, this, product));

        setupButton(product, button);
        setupNoThanksLink(product, noThanksText);
        // SEEN is posted for the product's own type, whereas openStore posts VIEW_INSTANT_BOOK.
        postChoice(product.type, "SEEN");
    }

    override fun onResume() {
        super.onResume()

        // Exceptions from the checks or the event dispatch are printed and not rethrown.
        try {
            val group = UpsellManager.getInstance().currentUpsell
            if (group == null) {
                handleBack(true)
                return
            }
            val product = group.products[0]
            if (product == null) {
                handleBack(true)
                return
            }
            // Leaves the screen when neither background source yielded a URL, e.g. an asset entry
            // lacking the device's background key combined with an empty product background.
            if (TextUtils.isEmpty(product.background) && TextUtils.isEmpty(product.deviceBackground)) {
                handleBack(true)
                return
            }

            var layoutEvent  = TemplateEvent(product.type.label);
            // notify the registered event listener, if any
            AnalyticsHolder.listener?.onEvent(layoutEvent);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()

        val currentProduct = UpsellManager.getInstance().currentUpsell

        if (currentProduct != null) {

            val product = currentProduct.products[0]

            if (product != null) {
                // Uses the fixed label "Instant book" with the first product's sku; onStop sends
                // the matching hide event.
                AnalyticsEvents.PCADisplayed("Instant book", product.sku)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.PCAHidden()
    }

    companion object {
        const val  DEFAULT_INDEX3 = 0
    }

}
