/*
 * Presents an upsell screen for the first product of the current upsell group and reports its
 * lifecycle to analytics and postChoice. onCreate binds the views and loads the product background
 * into the full-screen image. It renders the group banner either as a static image or as a
 * LiveBannerView built from JSON fetched from the banner URL. Once a banner is on screen,
 * showDialogFlag is set and "PAINTED" is posted at once if the inherited resumed and checkedOut
 * flags allow it, otherwise later from onResume. "SEEN" is posted at the end of onCreate, and
 * onStart and onStop pair display and hide events.
 */
package com.zalrolix.screens.garlevel.upsell.product.pca

import com.viewpagerindicator.AnalyticsHolder
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.ui.FragmentTransactions
import app.upsell4.MDProductFactory.Product
import app.upsell4.UpsellManager
import app.event.FontEvent
import app.photo.ImageCallbackHandler
import app.log.AnalyticsEvents
import app.display.ScreenUtils
import app.display.ScreenUtils.ScreenType
import app.core3.AppState
import app.imageloading2.ImageSize
import apiclient.ApiClient
import apiclient.ApiObserver

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.views.LiveBannerView

import org.json.JSONObject

class MDIxriTraPCAActivity : MDBasePCUActivity() {
    lateinit var navigationImage: ImageView
    lateinit var fullScreenImage: ImageView
    var personalizeEnabled = false

    /**
     * Runs the base setup first, then emits a FontEvent; onCreate calls this only when
     * personalizeEnabled is true.
     */
    override fun setupButton(product: Product, button: Button) {
        super.setupButton(product, button)

        var layoutEvent  = FontEvent();
        // notify the registered event listener, if any
        AnalyticsHolder.listener?.onEvent(layoutEvent);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.md_activity_upsell_pca)

        val currentProduct = UpsellManager.getInstance().currentUpsell

        // With no current upsell or no first product, the screen leaves via handleBack(true)
        // before any view is bound or any choice is posted.
        if (currentProduct == null) {
            handleBack(true)
            return
        }

        val product = currentProduct.products[0]

        if (product == null) {
            handleBack(true)
            return
        }

        // The personalize button is offered only when the product has exactly one photo rect; with
        // zero or two rects it is hidden further down.
        personalizeEnabled = product.photoRects.size == 1

        val noThanksTextView = findViewById<TextView?>(R.id.txt_nothanks)

        fullScreenImage = findViewById(R.id.image_full_screen)

        navigationImage = findViewById(R.id.image_navigation)

        // ipad layout adjusting
        if (ScreenUtils.checkDeviceType(AppState.getApplication()) === ScreenType.PAD_3x4) {
            // On 3:4 tablets the navigation image is moved 80dp down; the cast requires its layout
            // params to be RelativeLayout ones.
            val layoutParams = navigationImage.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = ScreenUtils.dipToPixels(this@MDIxriTraPCAActivity, 80f)
        }

        val bannerUrl = currentProduct.banner

        if(!TextUtils.isEmpty(bannerUrl)) {
            // The extension check is case-sensitive: "a.png" loads as a static image, while
            // "a.PNG" or any other ending is fetched as banner JSON.
            val isFullScreenPCA =
                bannerUrl.endsWith("jpg")
                        || bannerUrl.endsWith("jpeg")
                        || bannerUrl.endsWith("png")

            if (isFullScreenPCA) {
                MDResourceHelper.getInstance().loadImageWithPlaceholder(
                    bannerUrl,
                    null as ImageSize?, navigationImage, -1, MDResourceHelper.ImageLoadCallback { _, _, _ ->
                        // As for a live banner: once the banner is shown, "PAINTED" is posted
                        // now or from onResume.
                        showDialogFlag = true
                        if (resumed && checkedOut) {
                            postChoice(UpsellManager.getInstance().currentUpsell!!.productType, "PAINTED")
                        }
                    });
            } else {

                // A failed request or a response without a "value" object shows no banner, so
                // showDialogFlag stays as it was and "PAINTED" is not posted from here.
                val restApi = ApiClient.getService(ApiStores::class.java)
                ApiClient.request(
                    restApi.getJSONFromUrl(bannerUrl),
                    object : ApiObserver<JSONObject>() {
                        override fun onSuccess(result: JSONObject?) {
                            val t = result as JSONObject?

                            val params = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            val newView = LiveBannerView(this@MDIxriTraPCAActivity)

                            t?.optJSONObject("value")?.let {
                                // The live banner is set up from the "value" object, with
                                // navigationImage passed alongside View.GONE, and is then attached
                                // to banner_layout.
                                FragmentTransactions.showLiveBanner(
                                    navigationImage,
                                    View.GONE,
                                    newView,
                                    it,
                                    params
                                )
                                findViewById<ViewGroup>(R.id.banner_layout).addView(newView)

                                // Setting the flag even when not yet resumed lets onResume post
                                // "PAINTED" later.
                                showDialogFlag = true
                                if (resumed && checkedOut) {
                                    postChoice(UpsellManager.getInstance().currentUpsell!!.productType, "PAINTED")
                                }
                            }

                            return
                        }

                        override fun onFailure(errorMessage: String?) {
                            return
                        }

                        override fun onFinish() {}
                    });

            }
        }


        // The background always loads at a requested 750x1334, whichever banner path was taken.
        MDResourceHelper.getInstance().loadImageWithPlaceholder(product.background,(ImageSize(750, 1334) as ImageSize?), fullScreenImage, -1, ImageCallbackHandler(this, 0));

        val button = findViewById<Button>(R.id.button_personalize)

        if (personalizeEnabled == true) {
            setupButton(product, button)
        } else {
            button.visibility = View.GONE
        }

        setupNoThanksLink(product, noThanksTextView)

        // SEEN is posted on every creation that got past the early exits, using the group's
        // productType.
        postChoice(currentProduct.productType, "SEEN")

        AnalyticsEvents.pbPCADisplayed()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Covers banners that finished loading before the activity was resumed or checked out; the
        // same flags guard the banner callbacks.
        if (showDialogFlag == true && checkedOut == true) {
            postChoice(UpsellManager.getInstance().currentUpsell!!.productType, "PAINTED")
        }


    }

    override fun onStart() {
        super.onStart()

        val currentProduct = UpsellManager.getInstance().currentUpsell

        if (currentProduct != null) {

            val product = currentProduct.products[0]

            if (product != null) {
                // Display analytics are sent on each start with the fixed label "Photobooks" and
                // the first product's sku; onStop sends the matching hide event.
                AnalyticsEvents.PCADisplayed("Photobooks", product.sku)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        AnalyticsEvents.PCAHidden()
    }

    /**
     * Back is swallowed in every case, unlike the instant-book screen, which honours it when
     * fromGarleVel is set.
     */
    override fun onBackPressed() {
        // Do nothing!
    }

    companion object {
        const val  DEFAULT_INDEX2 = 0
    }

}
