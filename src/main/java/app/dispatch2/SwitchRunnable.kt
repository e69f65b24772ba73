package app.dispatch2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.net.Uri
import android.text.TextUtils
import android.view.Surface
import android.view.View

import com.facebook.appevents.codeless.ViewIndexer
import com.google.firebase.perf.session.gauges.MemoryGaugeCollector
import com.google.firebase.perf.util.Timer
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.reviewphoto.ReviewPhotoActivity
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.views.quadavik.QuadaVik
import app.click.PromoBanner
import app.garlevel.GarleVelHelper
import app.upsell4.UpsellManager
import app.upsell4.deeplinkEntrance
import app.facedata.base.FaceDetectionManager
import app.databinding.CommonWebviewBinding
import app.core3.AppState
import app.imageloading2.ImageSize
import app.quadavik.callbacks.QuadaVikImageLoadCallback
import taskmanager.Processor
import taskmanager.TaskManagerImpl
import app.tasks2.TaskLogger
import app.log.Logger
import camerautil.CameraTask
import livechat.ProductInfoChromeClient
import session.CaptureSessionHolder
import session.SessionStateCallbacks
import norriro.NorriroBitmapUtils
import util.ResultConsumer

/**
 * Runs one of several unrelated actions chosen by type. first and second are cast per branch, so
 * they must match that branch's types or run() throws ClassCastException. Type 5, negative types
 * and types above 17 all take the else branch.
 */
class SwitchRunnable(val type: Int, val first: Any?, val second: Any?) : Runnable {

    /**
     * Builds a type 3 runnable. Note the swap: the surface goes in first and the consumer in
     * second.
     */
    constructor(result: ResultConsumer<*>, surface: Surface) : this(3, surface, result)

    override fun run() {
        when(type) {
            0 -> {
                val surface = first as Surface
                val surfaceTexture = second as SurfaceTexture

                surface.release()
                surfaceTexture.release()
            }
            1 -> {
                val encoderContainer = first as CaptureSessionHolder.CallbackWrapper
                SessionStateCallbacks.onCaptureQueueEmpty(encoderContainer.callback, second as CameraCaptureSession)
            }
            2 -> {
                val squashedInput = first as androidx.camera.core.n_2
                val recursiveInput = second as androidx.camera.core.n_2?
                var sz: androidx.camera.core.e.d_2 = androidx.camera.core.e.p
                squashedInput.a()
                recursiveInput?.a()
            }
            3 -> {
                val result = second as ResultConsumer<Any?>
                result.accept(
                    androidx.camera.core.b_2(
                        first as Surface,
                        3
                    )
                )
            }

            4 -> {
                first as CameraTask
                throw NullPointerException()
            }
            6 -> com.facebook.appevents.codeless.ViewIndexer.a(
                first as String,
                second as ViewIndexer
            )
            7 -> com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper.a(
                first as com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper,
                second as Runnable
            )
            8 -> com.facebook.appevents.ondeviceprocessing.OnDeviceProcessingManager.b(
                first as String,
                second as com.facebook.appevents.AppEvent
            )
            9 -> MemoryGaugeCollector.b(
                first as MemoryGaugeCollector,
                second as Timer
            )
            10 -> {
                val activity = first as StartActivity.DrawerItemClickListener
                val promo = second as PromoBanner
                val promoLink = promo.link
                // A null or empty link opens nothing and sets no deeplink entrance.
                if (!TextUtils.isEmpty(promoLink)) {
                    GarleVelHelper.getInstance()
                    deeplinkEntrance = "deeplink_drawer"
                    activity.outer.openDeepLink(promoLink)
                }
            }
            11 -> {
                val activity = first as ReviewPhotoActivity.ResultCallback
                activity.outer.applyResult(second as String)
            }
            12 -> {
                val activity = first as SelectSizeActivity
                val flags = second as BooleanArray
                var sz: Boolean = SelectSizeActivity.isActive
                // Only flags[0] is read, so the array needs at least one element.
                if (flags[0]) {
                    activity.refreshContent()
                    activity.updateViews()
                }
            }

            13 -> {
                val binding = first as CommonWebviewBinding
                val quadaVik = second as View

                var sz: Int = ProductInfoChromeClient.flag
                // Clearing first leaves quadaVik as the only child. quadaVik must have no parent, or
                // addView throws IllegalStateException.
                binding.contentContainer.removeAllViews()
                binding.contentContainer.addView(quadaVik)
                binding.contentContainer.visibility = View.VISIBLE
                binding.placeholder.visibility = View.GONE
            }

            14 -> {
                val imageBitmap = first as Bitmap
                val item = second as MDCart.MDCartItem
                val instance = UpsellManager.getInstance()
                FaceDetectionManager.getInstance()
                // The faces are stored on the UpsellManager singleton, then read back from it for
                // the item. The item gets whatever the singleton holds at that moment.
                instance.detectedFaces = FaceDetectionManager.detectFromBitmap(imageBitmap)
                item.setDetectedFaces(UpsellManager.getInstance().detectedFaces)
            }

            15 -> {
                val activity = first as MDBasePCUActivity
                val storeUrl = second as String
                var sz = MDBasePCUActivity.instanceCount
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no installed app handles this URL, the error is only logged, not rethrown.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.e("MDActivity", "openStore--->no market app found!")
                }
            }

            16 -> {
                val activity = first as DynamicFragment

                val url = second as String
                val viewParamsMap = activity.buildViewParams(activity.pageConfig, activity.contentView.width, activity.contentView.height, null)

                if (viewParamsMap != null) {
                    // The map must hold an "overlay" entry of type SlotViewParams, or the cast
                    // throws.
                    val params = viewParamsMap["overlay"] as QuadaVik.SlotViewParams
                    // An empty url keeps the URL already in the page config.
                    if (!TextUtils.isEmpty(url)) {
                        params.url = url
                    }

                    val view = activity.quadaVik
                    val size = params.size
                    // The float size is truncated toward zero, e.g. 300.7 x 199.9 loads at 300 x
                    // 199.
                    MDResourceHelper.getInstance()
                        .loadImage(params.url, ImageSize(size.x.toInt(), size.y.toInt()), QuadaVikImageLoadCallback(view, params, 1))
                }
            }
            17 -> {
                val viewParamsMap = first as Bitmap
                val callback = second as NorriroBitmapUtils.BitmapCallback?
                var t = NorriroBitmapUtils.getNorriroBitmap(viewParamsMap)

                // With no callback, the result is computed and dropped.
                if (callback != null) {
                    AppState.getApplication().runOnUiThread(
                        com.dropbox.core.android.a_2(9, callback, viewParamsMap, t)
                    )
                }
            }

            else -> {
                val processor = first as TaskManagerImpl
                val tag = second as String
                val taskProcessor = processor.processor
                // Removal and stopTask run together under the processor lock, so backgroundTasks
                // is not changed between them by code that takes the same lock. Whatever remove
                // yields for an absent tag is passed straight to stopTask.
                synchronized(taskProcessor.lock) {
                    TaskLogger.instance().debug(Processor.TAG, "Processor stopping background task $tag")
                    Processor.stopTask(tag, taskProcessor.backgroundTasks.remove(tag))
                }
            }
        }
    }
}
