package app.callbacks

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import androidx.camera.view.a_2
import androidx.camera.view.c_2
import apiclient.ApiClient
import app.colors.BitmapUtils
import app.concurrent.MainThread
import app.config.MailerCoverOverlayInfo
import app.config.OverlayMerger
import app.context.AppController
import app.core3.AppState
import app.dispatch2.DualRunnable
import app.display.FileUtils2
import app.download.Downloader
import app.functions.ResultFunction
import app.gesture2.ThumbnailLoader
import app.imageloading2.ImageLoader
import app.imageloading2.LoadRequest
import app.listeners.ActivityResultListener
import app.math.DecimalUtils
import app.payments.threeds.ThreeDSecureHandler
import app.payments.threeds.ThreeDSecureState
import app.payments.threeds.VerificationCallback
import app.photoedit.listeners.PhotoEditImageListener
import app.ui.CacheProvider
import app.ui.ImageCache
import app.upload.ImageUploader
import app.upload.SelectedPhoto
import app.upsell4.MDProductFactory
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.ThreeDSecureAdditionalInformation
import com.braintreepayments.api.ThreeDSecurePostalAddress
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.ThreeDSecureResultCallback
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import app.calendar2.CartPhotoItem
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity
import java.io.File
import java.math.BigDecimal
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutionException
import jalvafen.BraintreeClientCallback
import jalvafen.BraintreeClientHolder
import org.json.JSONException
import org.json.JSONObject
import norriro.NorriroWorkflow

/**
 * Callback holding three captured values; each implemented interface reads them as its own types.
 */
class CapturingCallback(@JvmField val captured1: Any?, @JvmField val captured2: Any?, @JvmField val captured3: Any?): c_2.a_2, ActivityResultListener, ThumbnailLoader.LoadListener, BraintreeClientCallback, ThreeDSecureResultCallback, MDResourceHelper.ImageLoadCallback, ResultFunction {
    /**
     * Loads the overlay for info.url, merges it with the captured cover and saves the result at
     * the calendar's cover snapshot path.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun saveCoverSnapshot(callback: Downloader.DownloadCallback?) {
        val info = captured1 as MailerCoverOverlayInfo
        val calendarId = captured2 as String
        val cover = captured3 as Bitmap
        // This load sits outside the try, so its failures propagate and the callback gets no call.
        val overlayBitmap = Glide.with(AppController.getInstance().appContext).f().R(info.url).U().get() as Bitmap
        try {
            val savePath: String = IxriTra.getCoverSnapshotPathWithGiftMailer(calendarId)
            val saveFile = File(savePath)
            BitmapUtils.saveBitmapToStorageOverride(OverlayMerger.mergeCover(overlayBitmap, cover, info), saveFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is also reached when merging or saving threw, because those errors are only
        // printed. The callback must be non-null.
        callback!!.onNext(true)
        callback.onComplete()
    }

    /**
     * Uploads the photo at path o and returns the server response or null. captured1 to captured3
     * are the request, the photo and an optional callback.
     */
    override fun apply(o: Any?): Any? {
        val request = captured1 as NorriroWorkflow.WorkflowRequest
        val photo = captured2 as Photo
        val callback = captured3 as NorriroWorkflow.WorkflowCallback?
        val path = o as String?
        try {
            // A failure while recording the start time does not stop the upload.
            request.stats.put("uploadStartTime", System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (callback != null) {
            callback.onStart()
        }
        val uriPath = FileUtils2.convertLocalPathToUri(path)
        val albumId = CartPhotoItem.getItemIDByPhoto(photo)
        val imageId: String = UUID.randomUUID().toString().uppercase(Locale.getDefault())
        var localExist: Boolean = FileUtils2.isLocalPath(path)
        var source = photo.from
        // DropboxListAll photos are recorded with plain Dropbox as their source.
        if (source === Source.DropboxListAll) {
            source = Source.Dropbox
        }
        var fallback: String? = null
        // A fallback path is sent only for non-local paths.
        if (!localExist) {
            fallback = photo.pathFallBack
        }
        val photoInfo: SelectedPhoto = SelectedPhoto("garlevel", imageId, albumId, photo.id, uriPath,
            photo.size, photo.checkSum, fallback, source, photo.timestamp, ApiClient.ServerType.OldAPI_Norriro)
        photoInfo.mimeType = photo.mimeType
        photoInfo.clientOrientation = photo.tag_orientation
        if (request.outlined) {
            photoInfo.cropPhoto = true
        }
        val res: JSONObject? = ImageUploader.startUpload(photoInfo)
        try {
            // A Google Drive photo also counts as local when its cached copy, named from itemId,
            // exists.
            if (photoInfo.source === Source.GoogleDrive) {
                val sdcardPath: String = FileUtils2.getCachePath(AppState.getApplication()) + "/source-gd-" + photoInfo.itemId
                val tmp = File(sdcardPath)
                if (tmp.exists()) {
                    localExist = true
                }
            }
            // fromLocal is added only when the upload returned a response.
            if ((localExist || source === Source.Local) && res != null) {
                res.put("fromLocal", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return res
    }

    override fun onLoaded(fileName: String?, success: Boolean) {
        val fragment = captured1 as PhotoEditFragment
        val params = captured2 as FrameLayout.LayoutParams?
        val loadRequest = captured3 as LoadRequest?
        fragment.showLoading(false)
        // The loading indicator is hidden above even when loading failed.
        if (!success) {
            return
        }
        var filePath: String? = if (fragment.usePhotoPath) {
            null
        } else {
            ""
        }
        // Local photos use localImageOptions, and all others use remoteImageOptions.
        var isLocal: Boolean = FileUtils2.isLocalPath(fragment.photo.getPath())
        if (!TextUtils.isEmpty(filePath)) {
            ImageLoader.getInstance().loadBitmap(filePath, loadRequest, if (isLocal) fragment.localImageOptions else fragment.remoteImageOptions, PhotoEditImageListener(fragment, params))
        } else {
            ImageLoader.getInstance().loadBitmap(fileName, loadRequest, if (isLocal) fragment.localImageOptions else fragment.remoteImageOptions, PhotoEditImageListener(fragment, params))
        }
    }

    override fun c() {
        val previewListener = captured1 as PreviewView.a
        val res = captured2 as a_2
        val cacheProvider = captured3 as CacheProvider
        // The reference is cleared only if it still holds res, so a newer value is kept. IDLE is
        // reported only in that case.
        if (previewListener.`this$0`.i.compareAndSet(res, null)) {
            res.a(PreviewView.g_2.IDLE)
        }
        if (res.e != null) {
            res.e!!.cancel(false)
            res.e = null
        }
        val cache = cacheProvider.getImageCache()
        // Removal and deactivation happen under the listeners lock, so a listener is removed at
        // most once.
        synchronized(cache.listeners) {
            val listener = cache.listeners.remove(res) as ImageCache.Listener?
            if (listener != null) {
                // The listener is deactivated before the main-thread task is queued, so it is
                // already inactive when that task runs.
                listener.active.set(false)
                MainThread.mainThreadExecutor().execute(DualRunnable(7, cache, listener))
            }
        }
    }

    override fun onClientReady(braintreeClient: BraintreeClient) {
        val holder = captured1 as BraintreeClientHolder
        val threeDSecureState = captured2 as ThreeDSecureState
        val callback = captured3 as VerificationCallback?
        val threeDSecureHandler: ThreeDSecureHandler = holder.paypalHelper
        val additionalInformation = ThreeDSecureAdditionalInformation()
        val shippingAddress = ThreeDSecurePostalAddress()
        additionalInformation.setShippingAddress(shippingAddress)
        val threeDSecureRequest = ThreeDSecureRequest()
        val amount = DecimalUtils.formatValue2Digits((threeDSecureState.amount as BigDecimal).toFloat())
        threeDSecureRequest.setAmount(amount)
        threeDSecureRequest.setEmail(threeDSecureState.paymentNonce)
        threeDSecureRequest.setNonce(threeDSecureState.errorMessage)
        // Billing reuses the empty address object that was set as the shipping address above.
        threeDSecureRequest.setBillingAddress(shippingAddress)
        threeDSecureRequest.setVersionRequested("2")
        threeDSecureRequest.setAdditionalInformation(additionalInformation)
        // The result callback captures the handler, callback and request in the order onResult
        // reads them back.
        threeDSecureHandler.threeDSecureClient.performVerification(threeDSecureHandler.activity, threeDSecureRequest, CapturingCallback(threeDSecureHandler, callback, threeDSecureRequest))
    }

    override fun onImageResult(url: String?, imageView: View?, loadedBitmap: Bitmap?) {
        val activity = captured1 as MDInkPCAActivity
        val productGroup = captured2 as MDProductFactory.ProductGroup
        val screenInfo = captured3 as SizeF
        val params: RelativeLayout.LayoutParams = activity.navigationImage.getLayoutParams() as RelativeLayout.LayoutParams
        // Smart banners take their top margin from the product group.
        if (productGroup.smartBanner) {
            params.topMargin = productGroup.topMargin
        } else {
            params.topMargin = (screenInfo.height * 0.0f / MDInkPCAActivity.referenceHeight).toInt()
        }
        if (loadedBitmap != null) {
            params.width = screenInfo.width.toInt()
            // This keeps the bitmap's aspect ratio: a width of 1080 and a 600x300 bitmap give a
            // height of 540, and integer division truncates.
            params.height = params.width * loadedBitmap.getHeight() / loadedBitmap.getWidth()
        }
        activity.navigationImage.setLayoutParams(params)
        activity.navigationImage.setScaleType(ImageView.ScaleType.FIT_XY)
    }

    override fun onResult(threeDSecureResult: ThreeDSecureResult?, e: Exception?) {
        val handler = captured1 as ThreeDSecureHandler
        val callback = captured2 as VerificationCallback?
        val request = captured3 as ThreeDSecureRequest
        // Without a result, the error goes to the handler's callback rather than the captured one.
        if (threeDSecureResult == null) {
            handler.callback.onError(e)
        } else {
            // The captured callback must be non-null here, and it hears of the start before
            // verification continues.
            callback!!.onVerificationStarted()
            handler.threeDSecureClient.continuePerformVerification(handler.activity, request, threeDSecureResult)
        }
    }
}
