package app.dispatch2

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.j_2

import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.LocalPaymentResult
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.mlkit.vision.text.kotlin.CameraXLivePreviewActivity
import com.google.mlkit.vision.text.kotlin.VisionProcessorBase
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCircleButton
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeStartDatePicker
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.jallator.JallaTorGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaGalleryProvider
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveSignInPage
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoCategoryPhotosPage
import com.zalrolix.gallerylib.instagram.fragment.InstagramSignInPage
import com.zalrolix.gallerylib.local.fragment.LocalMonthAlbumsPage
import com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.DeluxeDepthFragment
import com.zalrolix.views.ImageDownloader
import com.zalrolix.views.ImageFetcher
import com.zalrolix.views.ImageTouchView

import app.photoedit.PhotoEditState
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.log.Logger
import app.optin.DeluxeItem
import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery.util.CalendarTagUtils
import app.display.ScreenUtils
import app.tasks.Camera2ControlState
import app.upsell4.UpsellManager
import app.facedata.base.FaceDetectionManager
import app.facedata.base.FaceDetectionManager.FaceDetectCallback
import app.facedata.base.FaceDetectStrategy
import overlay.template.OverlayTemplate
import jalvafen.BraintreeClientCallback
import jalvafen.BraintreeClientHolder
import localpayment.LocalPaymentHandler
import com.zalrolix.calendar.mode.TemplateUpdateConsumer
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import camerasession.CaptureSessionHelper
import futures.FutureCallbackAdapter
import cardform.CardFormValidListener
import reactive.EventStream
import reactivefunctions.ItemConsumer
import reactivefunctions.ItemMapper
import itemclick.ItemChildClickListener
import listadapter.QuickListAdapter
import cameraimage.AnalyzedImage
import app.gallery7.FragmentViews
import push.PushRegistration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One adapter serving many callback interfaces. `kind` picks the branch in methods that have more
 * than one, and `target` is cast to the type that branch expects, so a mismatched kind and target
 * pair throws ClassCastException on first use.
 */
class DispatchAdapter2(
    val target: Any?,
    val kind: Int,
) :
    ItemChildClickListener,
    SuccessContinuation<Any?, Boolean>, Continuation<Any?, Any?>, FutureCallbackAdapter.Attacher<Any?>,
    OnCompleteListener<Any?>, CardFormValidListener, ItemConsumer<Any?>,
    ItemMapper<Any?, Any?>, CALCircleButton.ClickListener, MonthSizeStartDatePicker.OnDoneClickListener,
    androidx.camera.core.m_2.e,
    DaemonRequest.Callback, ActivityResultCallback<Any?>, MDResourceHelper.ImageLoadCallback, BraintreeClientCallback,
    androidx.camera.core.e.a_2, ImageFetcher.Listener, ImageTouchView.OnImageLoadedListener, OnSuccessListener<Any?>,
    ImageDownloader.Listener, CaptureSessionHelper.Listener {
    override fun onItemClick(adapter: QuickListAdapter<*, *>, view: View, position: Int) {
        // Kind 22 handles the Google Photos page; every other kind is treated as the local month
        // albums page.
        when(kind){
            22 -> {
                val c = target as GooglePhotoCategoryPhotosPage
                val url = GooglePhotoCategoryPhotosPage.DEFAULT_VALUE
                val item = adapter.getItemAt(position) as? GalleryItem
                if (item != null) {
                    if (view.id == R.id.tv_select_all) {
                        // Only SimpleGalleryItem rows select their group; other item types ignore
                        // the tap.
                        if (item is SimpleGalleryItem) {
                            c.selectGroupItems(item)
                        }
                    }
                }
            }
            else ->{
                val c = target as LocalMonthAlbumsPage
                val url = LocalMonthAlbumsPage.DEFAULT_VALUE
                if (view.id == R.id.tv_view_all) {
                    val folder = c.albumAdapter.getItemAt(position) as GalleryFolder?
                    val year: Int? = CalendarTagUtils.getYearFromTag(folder?.tag)
                    if (year != null) {
                        val parentFragment = c.parentFragment
                        // The secondary page opens only when this page sits inside
                        // LocalPhotoFragment; any other parent ignores the tap.
                        if (parentFragment is LocalPhotoFragment) {
                            parentFragment.showSecondaryPage("yearMonths:" + year)
                        }
                    }
                }
            }
        }
    }

    override fun onDone() {
        val url = target as AlertDialog
        val beforeSetDate = CALMyCalendarActivity.DEFAULT_INDEX
        url.dismiss()
    }

    override fun onResult2(goToCheckOut: Boolean) {
        val c = target as GarleVelListActivity
        // True only dismisses the deals dialog. False turns GarleVel off first and then routes to
        // checkout.
        if (goToCheckOut) {
            c.dealsDialog.dismiss()
        } else {
            val isFirstLaunch: Boolean = GarleVelListActivity.firstLaunch
            GarleVelHelper.getInstance().enabled = false
            GarleVelRouter.garleVelCheckOut(c, false)
        }
        GarleVelHelper.getInstance()
    }

    override fun accept(o: Any?) {
        val c = target as FaceDetectCallback?
        val result = o as WDFaceResult?
        val mFaceDetector: FaceDetectStrategy? = FaceDetectionManager.detector

        // With no callback the result is dropped; a null result is still forwarded.
        if (c != null) {
            c.onFaceResult(result)
        }
    }

    override fun apply(o: Any?): Any? {
        return when(kind){
            13 -> {
                val c = target as TemplateUpdateConsumer
                val response = o as JSONObject?
                Logger.d("test update template", "flatMap  thread = " + Thread.currentThread().toString())
                var observable: EventStream<JSONObject?>
                // A null response, or one with no true "result" flag, counts as a failure.
                if (response != null && JsonUtil.optBoolean(response, "result", false)) {
                    val templateManager: LayoutTemplateManager = c.templateManager
                    // Success sets cachedFlag and notifies listeners, but leaves pending and
                    // syncing as they are.
                    templateManager.cachedFlag = true
                    if (templateManager.listeners != null) {
                        var i = 0
                        // The size is read again on every pass, so each listener is called in list
                        // order.
                        while (i < templateManager.listeners.size) {
                            (templateManager.listeners[i] as LayoutTemplateManager.Listener).onStart()
                            i++
                        }
                    }
                    observable = EventStream.just(response)
                } else {
                    val templateManager: LayoutTemplateManager = c.templateManager
                    templateManager.cachedFlag = false
                    templateManager.pending = false
                    templateManager.syncing = false
                    if (templateManager.listeners != null) {
                        var i = 0
                        while (i < templateManager.listeners.size) {
                            (templateManager.listeners[i] as LayoutTemplateManager.Listener).onFailed()
                            i++
                        }
                    }
                    // Empty, so nothing downstream runs after a failed update; success passes the
                    // response on.
                    observable = EventStream.empty()
                }
                observable
            }
            17->{
                SelectPhotoFragment.loadAlbumsFor(target as SelectPhotoFragment?, o as Boolean?)
            }
            18 ->{
                JallaTorGalleryProvider.loadAlbumsFor(
                    target as JallaTorGalleryProvider?,
                    o as Boolean?
                )
            }
            else ->{
                PicasaGalleryProvider.loadPhotosFor(target as PicasaGalleryProvider?, o as com.zalrolix.fplib.workflow.selectphoto.common.Album?)
            }
        }
    }

    override fun onCaptureRequest(request: FutureCallbackAdapter.ResultCompleter<Any?>): String {
        return when(kind){
            // Kind 1 hands the completer to the camera executor and returns without waiting. The
            // other kind stores it in `k` to be completed later. Each branch returns a fixed label
            // string.
            1-> {
                val c = target as Camera2ControlState
                c.executor.execute(ImageLoadRequest(6, c, request))
                "clearCaptureRequestOptions"
            }
            else -> {
                val c = target as androidx.camera.view.f_2
                c.k.set(request)
                "textureViewImpl_waitForNextFrame"
            }
        }
    }

    override fun onImageResult(s: String?, view: View, bitmap: Bitmap?) {
        when(kind){
            12 -> {
                val c = target as FPFullScreenImageActivity
                val r = FPFullScreenImageActivity.tshirtRectUs
                c.onBitmapLoaded(view, bitmap)
            }
            else -> {
                val c = target as GroceryFragment
                val page = GroceryFragment.INITIAL_PAGE
                val imageView = view
                val lp = imageView.layoutParams as RelativeLayout.LayoutParams
                // A null bitmap leaves the size unchanged but still reassigns the params and sets
                // FIT_XY.
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(c.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(c.activity)
                    // Keeps the aspect ratio at full screen width, so FIT_XY does not distort.
                    // Multiplying first keeps integer precision: an 800x600 bitmap on a 1080 px
                    // screen gives 600*1080/800 = 810.
                    lp.height = bitmap.height * screenWidth / bitmap.width
                }
                imageView.layoutParams = lp
                (imageView as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            }
        }
    }

    override fun onTemplateSelected(b: DeluxeItem) {
        val c = target as DeluxeDepthFragment
        val _array_ = DeluxeDepthFragment.depthItems
        val currentSKU: String? = PhotoEditState.getInstance().selectedSku.code
        // The index is read before the old SKU is removed, so the new SKU takes the same slot and
        // the list order stays the same.
        val currentSKUIndex: Int = c.skuList.indexOfSku(currentSKU)
        PhotoEditState.getInstance().selectedSku = b.sku
        c.selectedSku = b.sku
        c.skuList.removeSku(currentSKU)
        c.skuList.insertSku(currentSKUIndex, PhotoEditState.getInstance().selectedSku.code)

        var image: Bitmap? = null
        val currentView =
            c.pager.findViewWithTag<ViewGroup>("select_size_image_container" + c.itemIndex)
        if (currentView != null) {
            val img =
                currentView.findViewById<ImageView>(R.id.select_size_tshirt_add_image)

            if (img.getDrawable() != null) {
                // The drawable must be a BitmapDrawable, or this cast throws.
                image = (img.getDrawable() as BitmapDrawable).getBitmap()
            }
            if (image != null) {
                var template: OverlayTemplate? = OverlayTemplate.createUpsellTemplate(
                    image,
                    null,
                    UpsellManager.getInstance().currentUpsell.productType
                )
                val size: SizeF? = c.customSize
                // A custom size replaces the template built from the image, and this one is built
                // without the image. Sizes are truncated to Int: 8.5 x 11 becomes 8 x 11, area 88.
                if (size != null) {
                    val width = size.width.toInt()
                    val height = size.height.toInt()
                    template = OverlayTemplate.createUpsellTemplate(
                        null, UpsellSizeCatalog.createSizeDescription(
                            "1*1", width * height, width, height, width, height, 105
                        ),
                        UpsellManager.getInstance().currentUpsell.productType
                    )
                }
                c.layoutTemplateView(
                    currentView,
                    template,
                    c.itemWidth,
                    c.itemHeight,
                    c.pager.getCurrentItem(),
                    true
                )
            }
        }
    }

    override fun onActivityResult(o: Any?) {
        when(kind){
            11->{
                val c = target as ShoppingCartFragment
                val result = o as ActivityResult
                val requestcode = ShoppingCartFragment.paymentInProgress
                val resultCode = result.resultCode
                // Only RESULT_OK with data starts a payment; the type defaults to 0 when the extra
                // is absent.
                if (resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    if (data != null) {
                        c.startPayment(data.getIntExtra("paymentType", 0))
                    }
                } else if (resultCode == 3) {
                    c.refreshCart(true, false, false)
                } else if (resultCode == 0x04) {
                    c.refreshCart(true, false, true)
                }
            }
            21->{
                val c = target as GoogleDriveSignInPage
                val authCode = o as GoogleSignInAccount?
                val requestCode = GoogleDriveSignInPage.requestCode
                val authCodeString = authCode?.getServerAuthCode()
                // A null account or an empty server auth code is treated as a cancelled sign-in.
                if (!authCodeString.isNullOrEmpty()) {
                    // The loading indicator is shown before the coroutine starts, so it covers the
                    // whole token exchange.
                    FragmentViews.showLoading(c, true)
                    c.launch(block = GoogleDriveSignInPage.SignInAccountCoroutine(c, authCodeString))
                } else {
                    c.notifySignInFailure(RuntimeException("Google sign in canceled"))
                }
            }
            else->{
                val c = target as InstagramSignInPage
                val authCode = o as String?
                val requestCode = InstagramSignInPage.NO_RESULT
                if (!authCode.isNullOrEmpty()) {
                    FragmentViews.showLoading(c, true)
                    c.launch(block = InstagramSignInPage.SignInCoroutine(c, authCode))
                } else {
                    // An empty code still runs a coroutine, which handles the cancellation instead
                    // of failing here.
                    c.launch(block = InstagramSignInPage.CancelSignInCoroutine(c))
                }
            }
        }
    }

    override fun then(o: Any?): Task<Boolean> {
        val c = target  as FirebaseRemoteConfig
        // Activates the fetched config values; the returned Task holds the Boolean result of
        // activate().
        return c.activate()
    }

    override fun then(task: Task<Any?>): Any? {
        return Utils.b(target as TaskCompletionSource<*>, task)
    }

    override fun onClientReady(client: BraintreeClient) {
        val helper = (target as BraintreeClientHolder)
        val paymentHandler: LocalPaymentHandler = helper.venmoHelper
        val paymentResult: LocalPaymentResult? = paymentHandler.paymentResult
        // Approves only when a local payment result is waiting; otherwise a ready client does
        // nothing.
        if (paymentResult != null) {
            paymentHandler.braintreeClient.approveLocalPayment(paymentHandler.activity, paymentResult)
        }
    }

    override fun analyze(imageProxy: j_2) {
        CameraXLivePreviewActivity.processAnalyzedImage(target as CameraXLivePreviewActivity, imageProxy as AnalyzedImage)
    }

    override fun onComplete(task: Task<Any?>) {
        VisionProcessorBase.closeImage(target as j_2, task)
    }

    override fun onCompleted(response: GraphResponse?) {
        ContextSwitchDialog.b(target as ContextSwitchDialog, response)
    }

    override fun onSuccess(o: Any?) {
        val c = target as Context
        val res = o as String?
        if (TextUtils.isEmpty(res)) {
            PushRegistration.asyncRegister(c, "", null, false)
        } else {
            val deviceToken = res
            val deviceTokenOld = PushRegistration.getRegisterID()
            // A new token is registered only when it differs from the stored ID, which avoids
            // repeat registrations.
            if (!TextUtils.equals(deviceTokenOld, deviceToken)){
                PushRegistration.asyncRegister(c, deviceToken, null, false)
            }
        }
    }

    override fun onClick2(button: CALCircleButton?) {
        CALBackgroundThemesView.selectColorButton(target as CALBackgroundThemesView, button)
    }

}
