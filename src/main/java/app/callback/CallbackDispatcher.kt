/*
 * Adapts one object to several callback interfaces and sends each callback into fragment, view or
 * workflow code, casting the constructor's host and payload to the types that callback needs.
 * Where a method serves several callers, kind picks the branch, so whoever builds the object must
 * pair each kind with matching host and payload types, or the casts throw ClassCastException. The
 * RxJava function turns a workflow JSON result into an image data string and records timing
 * figures in the task's stats. The dialog, picker, image-load and click callbacks update
 * quantities, cart previews, visibility or slot selection. The Action only logs two shared
 * counters.
 */
package app.callback

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import apiclient.ApiClient
import app.binding2.HeaderOverlayBinding
import app.cart.dynamic.DynamicItemManager
import app.imageloading2.layoutFitWidth
import app.log.Logger
import solnovik.McMenuTracker
import app.garlevel.GarleVelHelper
import app.photoedit.PhotoEditState
import norriro.NorriroWorkflow
import app.upsell4.MDProductFactory
import app.upsell4.UpsellManager
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.calendar.workflow.pages.designphotobook.CalQuantityPickerView
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.quadavik.PCUPhotoBindListener
import com.zalrolix.views.quadavik.PCUPhotoClickBinder
import com.zalrolix.views.quadavik.QuadaVik
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import org.json.JSONObject
import retrofit2.Response

/**
 * Single object implementing several callback interfaces. [kind] selects which
 * body runs where one method serves several callers; [host] and [payload] carry
 * the captured references.
 */
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val host: Any?,
    @JvmField val payload: Any?
) : MDResourceHelper.ImageLoadCallback,
    PhotoMaskDialog.OnResultListener,
    SizeAndCountPickerDialog.SelectionListener,
    ImageTouchView.OnImageClickListener,
    Function<Any, Any>,
    Action {

    /**
     * Blocks the calling thread when data must be fetched, because the Retrofit call uses
     * execute(). It returns an empty string when the fetch fails or the response has no body.
     */
    override fun apply(o: Any): Any {
        val task = host as NorriroWorkflow.WorkflowRequest
        val uploadCallback = payload as NorriroWorkflow.WorkflowCallback?
        val json = o as JSONObject
        // onStart fires before any stats work or fetch, so it runs even when the later steps
        // produce an empty result.
        uploadCallback?.onStart()
        val fromLocal = json.optBoolean("fromLocal")
        try {
            // optLong gives 0 when the key is absent, and the uploadStartTime > 0 check below then
            // skips upload_time. Removing the key means a second pass over the same task records
            // no upload time.
            val uploadStartTime = task.stats.optLong("uploadStartTime")
            task.stats.remove("uploadStartTime")
            // Milliseconds become seconds: a start 2500 ms ago gives 2.5.
            val elapsed = (System.currentTimeMillis() - uploadStartTime) / 1000.0f
            // request_type is 0 for a local result and 1 for one fetched from the server.
            task.stats.put("request_type", if (fromLocal) 0 else 1)
            if (uploadStartTime > 0L) {
                if (fromLocal) {
                    val serverTime = json.optInt("norriro_server_time")
                    task.stats.put("norriro_server_time", serverTime)
                    // Server processing time is taken out of the upload time. For example, 4.0 s
                    // elapsed with norriro_server_time 1 gives 3.0.
                    task.stats.put("upload_time", (elapsed - serverTime).toDouble())
                } else {
                    task.stats.put("upload_time", elapsed.toDouble())
                }
            }
        } catch (e: Exception) {
            // A stats failure is only printed, and the data path below still runs.
            e.printStackTrace()
        }
        val data: String
        if (fromLocal) {
            data = json.optString("data")
        } else {
            val requestStartTime = System.currentTimeMillis()
            val params = hashMapOf("guid" to json.optString("guid"))
            // Outlined tasks ask the server not to crop by sending crop=0.
            if (task.outlined) {
                params.put("crop", "0")
            }
            var response: Response<JSONObject>? = null
            try {
                // An IOException leaves response null, which later yields an empty data string.
                response = ApiClient.getService(FPApiStores::class.java).getNorriroImageByGuidV2(params).execute()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                // For server fetches, norriro_server_time is the round trip of this request in
                // seconds. It is written after upload_time, so it is not subtracted from
                // upload_time as in the local branch.
                val serverTime = (System.currentTimeMillis() - requestStartTime) / 1000.0f
                task.stats.put("norriro_server_time", serverTime.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val body = response?.body()
            // A body that is null, as on a failed call or a non-success response, gives "".
            data = if (body != null) body.optString("data") else ""
        }
        return data
    }

    override fun onResult2(accepted: Boolean) {
        when (kind) {
            6 -> {
                val delegate = host as BaseDesignDeluxeFragment
                val upsellSlot = payload as MDProductFactory.Product.UpgradeSlot
                // The dialog closes first, and lastSelectSize takes the current sku before
                // productInfo may be replaced below.
                delegate.buyMoreDialog.dismiss()
                val upsellFragment: MDBaseUpsellFragment = delegate
                upsellFragment.currentItem.lastSelectSize = upsellFragment.productInfo.sku
                if (accepted) {
                    // If no product matches targetSku, productInfo stays unchanged.
                    MDProductFactory.getInstance().findProductInSelection(upsellSlot.targetSku)
                        ?.let { delegate.productInfo = it }
                    val contentLayout = delegate.buyMoreDialog.contentLayout
                    // The preview comes from the dialog content's drawing cache. When
                    // getDrawingCache returns null, no preview is saved and addedUpsell stays
                    // false.
                    contentLayout.setDrawingCacheEnabled(true)
                    contentLayout.buildDrawingCache(true)
                    val drawingCache = contentLayout.getDrawingCache()
                    var addedUpsell = false
                    val slotBitmap = if (drawingCache != null) {
                        // The cache is copied before caching is turned off, because turning it off
                        // destroys the cached bitmap.
                        val bitmapCopy = Bitmap.createBitmap(drawingCache)
                        contentLayout.setDrawingCacheEnabled(false)
                        val paint = Paint()
                        paint.setColor(-1)
                        // margin kept around the slot, relative to the preview width
                        val margin = bitmapCopy.getWidth().toFloat() * 0.0232143f
                        val slotWidth = bitmapCopy.getWidth().toFloat() * upsellSlot.slotWidth
                        val slotHeight = bitmapCopy.getHeight().toFloat() * upsellSlot.slotHeight
                        // The slot fractions scale to preview pixels, with the margin added on
                        // every side. On a 1120 px wide preview the margin is 26.0. slotX 0.5
                        // gives left = round(560 − 26) = 534, and slotWidth 0.25 gives width =
                        // ceil(280 + 52) = 332.
                        val left = Math.round(bitmapCopy.getWidth().toFloat() * upsellSlot.slotX - margin)
                        val top = Math.round(bitmapCopy.getHeight().toFloat() * upsellSlot.slotY - margin)
                        val doubleMargin = margin * 2.0f
                        val width = Math.ceil((slotWidth + doubleMargin).toDouble()).toInt()
                        val height = Math.ceil((slotHeight + doubleMargin).toDouble()).toInt()
                        // The crop is first filled with white (color −1), so any part of the
                        // source rectangle outside the preview stays white.
                        val cropped = Bitmap.createBitmap(width, height, bitmapCopy.getConfig())
                        val canvas = Canvas(cropped)
                        canvas.drawRect(
                            0.0f,
                            0.0f,
                            width.toFloat(),
                            height.toFloat(),
                            paint
                        )
                        // Copies the slot area plus margin one to one into the crop. Source pixels
                        // beyond the preview's edges are not drawn.
                        canvas.drawBitmap(
                            bitmapCopy,
                            Rect(
                                left,
                                top,
                                left + width,
                                top + height
                            ),
                            Rect(
                                0,
                                0,
                                width,
                                height
                            ),
                            paint
                        )
                        cropped
                    } else {
                        null
                    }
                    if (slotBitmap != null) {
                        // The cropped slot becomes the cart preview. A preview item is created
                        // only outside a deals session, but the flow flag below is set in both
                        // cases.
                        MDCart.getInstance().savePreviewBitmap(slotBitmap)
                        if (!GarleVelHelper.isDealsSession()) {
                            UpsellManager.createPreviewItem()
                        }
                        addedUpsell = true
                    }
                    if (addedUpsell) {
                        PhotoEditState.getInstance().mcFlowActive = true
                    }
                    McMenuTracker.trackMcMenuBuyMorePOAddAnotherClick("")
                } else {
                    McMenuTracker.trackMcMenuBuyMorePONoThanksClick("")
                }
                // Checkout goes ahead whether the offer was accepted or declined.
                delegate.proceedToCheckout()
            }
            else -> {
                val fragment = host as DynamicFragment
                val dialog = payload as PhotoMaskDialog
                // A detached fragment changes nothing and the dialog is left open.
                if (fragment.isAdded) {
                    if (accepted) {
                        // The quantity picker is optional. Without it, the quantity set is 1 + 1 =
                        // 2.
                        val picker = dialog.contentLayout.findViewWithTag<View>("qty_picker") as CalQuantityPickerView?
                        val dynamicItem = DynamicItemManager.getInstance().getCurrentItem()
                        if (dynamicItem != null) {
                            var newQty = 1
                            if (picker != null) {
                                newQty = picker.getValue()
                            }
                            // The stored quantity is the picker value plus one, so a picker
                            // showing 2 gives 3. If there is no current item, nothing changes.
                            dynamicItem.setQuantity(newQty + 1)
                        }
                    } else {
                        val dynamicItem = DynamicItemManager.getInstance().getCurrentItem()
                        // Declining resets the current item to a quantity of 1.
                        dynamicItem?.setQuantity(1)
                    }
                    // Templates are refreshed before the dialog closes, in both the accept and
                    // decline paths.
                    fragment.refreshTemplates()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * The count is stored on the fragment and then applied to the item. The selected size is not
     * used.
     */
    override fun onCountAndSizeSelected(count: Int, size: String?) {
        val fragment = host as MaskFragment
        val item = payload as MaskItem
        fragment.quantity = count
        fragment.updateQuantity(item, count)
    }

    override fun onImageResult(url: String?, view: View?, bitmap: Bitmap?) {
        when (kind) {
            5 -> {
                val garleVelAdapter = host as GarleVelListActivity.GarleVelAdapter
                val bannerBinding = payload as HeaderOverlayBinding
                // A failed load hides the whole banner. A loaded bitmap is fitted to the banner
                // image's width.
                if (bitmap == null) {
                    bannerBinding.root.setVisibility(View.GONE)
                } else {
                    layoutFitWidth(
                        bannerBinding.iv,
                        bitmap,
                        null
                    )
                }
            }
            7 -> {
                val container = host as ViewGroup
                val progressBar = payload as ProgressBar
                Matrix()
                // Only a loaded bitmap reveals the container and hides the progress bar. On null,
                // the spinner stays as it is.
                if (bitmap != null) {
                    container.setVisibility(View.VISIBLE)
                    progressBar.setVisibility(View.GONE)
                }
            }
            else -> {
                val quadaVik = host as QuadaVik
                val photoInfo = payload as QuadaVik.SlotViewParams
                // The photo view is made visible even when the bitmap is null, and setLayoutBitmap
                // receives that null.
                quadaVik.sampleView.setVisibility(View.VISIBLE)
                QuadaVik.setLayoutBitmap(quadaVik.sampleLayout, quadaVik.sampleView, photoInfo, bitmap)
            }
        }
    }

    override fun onClick(v: View?) {
        when (kind) {
            // Tag 11 forwards the mask name. This requires the mask listener to be a
            // MaskFragment.MaskFragmentCallback.
            11 -> {
                // The payload is the mask name passed on to the callback, and it may be null.
                val maskView = host as McMaskView
                val maskName = payload as String?
                val clickListener = maskView.callback
                if (clickListener != null) {
                    (clickListener as MaskFragment.MaskFragmentCallback).onMaskClick(maskName)
                }
            }
            // Kinds 14 and the default behave the same and differ only in which binder holds the
            // QuadaVik.
            14 -> {
                val binder = host as PCUPhotoClickBinder
                val photoKey = payload as String?
                val quadaVik = binder.view
                // A slot click does nothing when no listener is set on the QuadaVik.
                val listener = quadaVik.listener
                if (listener != null) {
                    listener.onSlotSelected(quadaVik, photoKey)
                }
            }
            else -> {
                val bindListener = host as PCUPhotoBindListener
                val photoKey = payload as String?
                val quadaVik = bindListener.view
                // Like kind 14, the slot key from the payload goes to the listener, if one is set.
                val listener = quadaVik.listener
                if (listener != null) {
                    listener.onSlotSelected(quadaVik, photoKey)
                }
            }
        }
    }

    /**
     * Only logs the retry counter and the result flag, reading both from the shared atomics
     * without changing them.
     */
    override fun run() {
        val serviceWorker = host as AtomicInteger
        val worker = payload as AtomicBoolean
        Logger.debug("test", "onComplete retryTime = " + serviceWorker.get() + " result = " + worker.get())
    }

}
