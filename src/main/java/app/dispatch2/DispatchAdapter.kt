/*
 * Routes five kinds of callback (a deals-dialog result, an RxJava mapping step for template
 * updates, an image-load result, a product option choice and an activity result) into whichever
 * host object is held in `target`. Each override first casts `target` to the one host type it
 * works with, so the adapter must be built with the host that matches the callback it will
 * receive, or the cast throws ClassCastException. Apart from `target` and `kind`, the methods
 * share no state. They read and write app-wide singletons such as GarleVelHelper, PhotoEditState
 * and UpsellManager.
 */
package app.dispatch2

import androidx.lifecycle.lifecycleScope
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.launch
import io.reactivex.rxjava3.functions.Function
import com.zalrolix.views.OptionsAdapter
import com.zalrolix.views.PhotoMaskDialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultCallback

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveSignInPage
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeDepthFragment

import app.photoedit.PhotoEditState
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.log.Logger
import app.optin.DeluxeItem
import app.display.ScreenUtils
import app.upsell4.UpsellManager
import overlay.template.OverlayTemplate
import com.zalrolix.calendar.mode.TemplateUpdateConsumer
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import app.gallery7.FragmentViews
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * `kind` is read only by onImageResult, and there the `when` has just an `else` branch, so every
 * value takes the same path.
 */
class DispatchAdapter(
    val target: Any?,
    val kind: Int,
) :
    PhotoMaskDialog.OnResultListener, Function<Any, Observable<JSONObject>>, MDResourceHelper.ImageLoadCallback,
    OptionsAdapter.OnOptionSelectedListener, ActivityResultCallback<Any?> {
    override fun onResult2(goToCheckOut: Boolean) {
        val c = target as GarleVelListActivity
        // True only dismisses the deals dialog. False turns GarleVel off first and then routes to
        // checkout.
        if (goToCheckOut) {
            // `addMorePoDialog` must be non-null when this branch runs, because `!!` throws
            // NullPointerException otherwise.
            c.addMorePoDialog!!.dismiss()
        } else {
            val isFirstLaunch: Boolean = GarleVelListActivity.firstLaunch
            GarleVelHelper.getInstance().enabled = false
            GarleVelRouter.garleVelCheckOut(c, false)
        }
        GarleVelHelper.getInstance()
    }

    /**
     * Decides per upstream item whether the chain goes on. A non-null response whose "result" is
     * true is re-emitted with Observable.just after the listeners are told onStart. Anything else
     * resets the manager's flags, tells the listeners onFailed and returns an empty Observable.
     */
    override fun apply(o: Any): Observable<JSONObject> {
        val c = target as TemplateUpdateConsumer
        val response = o as JSONObject?
        Logger.d("test update template", "flatMap  thread = " + Thread.currentThread().toString())
        var observable: Observable<JSONObject>
        // A missing "result" key defaults to false, so `{"result":true}` takes the success path,
        // while `{}` or a null item takes the failure path.
        if (response != null && JsonUtil.optBoolean(response, "result", false)) {
            val templateManager: LayoutTemplateManager = c.templateManager
            templateManager.cachedFlag = true
            if (templateManager.listeners != null) {
                var i = 0
                while (i < templateManager.listeners.size) {
                    (templateManager.listeners[i] as LayoutTemplateManager.Listener).onStart()
                    i++
                }
            }
            observable = Observable.just(response)
        } else {
            val templateManager: LayoutTemplateManager = c.templateManager
            templateManager.cachedFlag = false
            // `pending` and `syncing` are cleared only on failure; the success path leaves them as
            // they were.
            templateManager.pending = false
            templateManager.syncing = false
            if (templateManager.listeners != null) {
                var i = 0
                while (i < templateManager.listeners.size) {
                    (templateManager.listeners[i] as LayoutTemplateManager.Listener).onFailed()
                    i++
                }
            }
            // Observable.empty completes without emitting, so nothing reaches the subscriber's
            // onNext for a failed update.
            observable = Observable.empty()
        }
        return observable
    }

    /**
     * Stretches the loaded image to the full screen width and scales its height to keep the
     * bitmap's aspect ratio. The view must be an ImageView whose layout params are
     * RelativeLayout.LayoutParams. With a null bitmap the params are set back unchanged, but
     * FIT_XY is still applied.
     */
    override fun onImageResult(s: String?, view: View, bitmap: Bitmap?) {
        when(kind){
            else -> {
                val c = target as GroceryFragment
                val page = GroceryFragment.INITIAL_PAGE
                val imageView = view
                val lp = imageView.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(c.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(c.activity)
                    // Multiplying before dividing keeps integer precision. For example, an 800x400
                    // bitmap on a 1080-pixel-wide screen gives 400 * 1080 / 800 = 540.
                    lp.height = bitmap.height * screenWidth / bitmap.width
                }
                imageView.layoutParams = lp
                (imageView as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            }
        }
    }

    /**
     * Swaps the selected SKU for the chosen product, carries the old slot count over to it, then
     * redraws the template on the visible pager page.
     */
    override fun onOptionSelected(b: DeluxeItem) {
        val c = target as DeluxeDepthFragment
        val _array_ = DeluxeDepthFragment.depthItems
        val currentSKU: String? = PhotoEditState.getInstance().selectedSku.sku
        // The slot count is read before the old SKU is removed, so the new SKU takes over the same
        // count.
        val currentSKUIndex: Int = c.currentItem.getCount(currentSKU)
        PhotoEditState.getInstance().selectedSku = b.product
        c.productInfo = b.product
        c.currentItem.removeEditInfo(currentSKU)
        c.currentItem.setSlotCount(currentSKUIndex, PhotoEditState.getInstance().selectedSku.sku)

        var image: Bitmap? = null
        val currentView =
            c.viewPager.findViewWithTag<ViewGroup>("select_size_image_container" + c.currentIndex)
        if (currentView != null) {
            val img =
                currentView.findViewById<ImageView>(R.id.select_size_tshirt_add_image)

            if (img.getDrawable() != null) {
                // This cast assumes the drawable is a BitmapDrawable.
                image = (img.getDrawable() as BitmapDrawable).getBitmap()
            }
            if (image != null) {
                var template: OverlayTemplate? = OverlayTemplate.createUpsellTemplate(
                    image,
                    null,
                    UpsellManager.getInstance().currentUpsell!!.productType
                )
                // When a custom size is set, it replaces the image-based template with one built
                // only from the size. For example, 30.7 x 20.2 truncates to 30 x 20, which gives
                // an area of 600.
                val size: SizeF? = c.customSize
                if (size != null) {
                    val width = size.width.toInt()
                    val height = size.height.toInt()
                    template = OverlayTemplate.createUpsellTemplate(
                        null, UpsellSizeCatalog.createSizeDescription(
                            "1*1", width * height, width, height, width.toFloat(), height.toFloat(), 105
                        ),
                        UpsellManager.getInstance().currentUpsell!!.productType
                    )
                }
                c.layoutTemplateView(
                    currentView,
                    template,
                    c.topMargin,
                    c.spacing,
                    c.viewPager.getCurrentItem(),
                    true
                )
            }
        }
    }

    /**
     * A non-empty server auth code shows the loading state and starts sign-in in a coroutine on
     * the page's lifecycleScope, so the work is cancelled with that lifecycle.
     */
    override fun onActivityResult(o: Any?) {
        val c = target as GoogleDriveSignInPage
        val authCode = o as GoogleSignInAccount?
        val requestCode = GoogleDriveSignInPage.requestCode
        val authCodeString = authCode?.getServerAuthCode()
        // The safe call makes a null account yield a null code, so a null account and an empty
        // code both lead to the failure notification.
        if (!authCodeString.isNullOrEmpty()) {
            FragmentViews.showLoading(c, true)
            c.lifecycleScope.launch { c.signInAccountCoroutine(authCodeString) }
        } else {
            c.notifySignInFailure(RuntimeException("Google sign in canceled"))
        }
    }
}
