package app.callbacks

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import calrender.PageLoader
import cameralog.CameraLogger
import camerasurface.SurfaceResultConsumer
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.ViewIndexingTrigger
import com.facebook.internal.FetchedAppSettings
import com.jallator.shippingaddress.view.fragment.VerifyAddressFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.text.GraphicOverlay
import com.google.mlkit.vision.text.kotlin.VisionProcessorBase
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicQuadaVikFormFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity
import com.zalrolix.views.AddAnotherDialog
import com.zalrolix.views.SizeAndCountPickerDialog
import com.zalrolix.views.quadavik.QuadaVik
import dealflow.DealFlow
import dealflow.DealFlowFlags
import deals.DealSelection
import disposal.CallbackRegistry
import disposal.CancelAction
import download.Downloader
import executors.CameraExecutors
import formlayout.LayoutListenerRemover
import formlayout.RootLayoutListener
import androidx.concurrent.futures.CallbackToFutureAdapter
import imaging.TargetSize
import java.util.Collections
import pairs.ValuePair
import pcu.PCUResponse
import pcu.PCUSession
import pcuimages.CartImageLoadedCallback
import products.ProductStore
import app.activityresult.ActivityResultListener
import sources.CallbackSource
import solnovik.McMenuTracker
import upsell.UpsellSession

//
// A single callback dispatcher; kind selects which handler a callback is routed to
//
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?
) :
    CallbackToFutureAdapter.Resolver,
    ViewIndexingTrigger.OnShakeListener,
    CallbackSource,
    SynchronizationGuard.CriticalSection<Any?>,
    OnFailureListener,
    MDResourceHelper.ImageLoadCallback,
    SizeAndCountPickerDialog.OnResultListener,
    AddAnotherDialog.Listener,
    ActivityResultListener
{
    override fun attach(callback: Downloader.DownloadCallback) {
        val rootView = first as View
        val fragment = second as DynamicQuadaVikFormFragment
        val layoutListener = RootLayoutListener(rootView, fragment, callback)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        val remover = LayoutListenerRemover(rootView, layoutListener)
        // Registering a CancelAction for the callback lets cancellation remove the global layout
        // listener, which otherwise stays on the view tree holding the fragment and callback.
        CallbackRegistry.set(callback, CancelAction(remover))
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        // Kind 0x0002 fills address suggestions; any other kind forwards a loaded calendar page.
        when (kind) {
            0x0002 -> {
                val fragment = first as VerifyAddressFragment
                val input = second as View
                val list = value as List<Any?>?
                if (list != null && list.size > 0) {
                    // The input view's tag picks the field that gets the list; a view with any
                    // other tag is ignored.
                    if ("SmartStreetAutoCompleteTextView" == input.tag) {
                        fragment.binding.streetInput.setAdapterData(list)
                    } else if ("SmartAddress2AutoCompleteTextView" == input.tag) {
                        fragment.binding.address2Input.setAdapterData(list)
                    }
                }
            }
            else -> {
                val emitter = first as Downloader.DownloadCallback
                val page = second as CALPage
                val result = value as PageLoader.Result
                // Page and result are emitted as a pair so the receiver knows which page the
                // result belongs to.
                emitter.emit(ValuePair(page, result))
            }
        }
    }

    override fun onChoice(confirmed: Boolean) {
        val fragment = first as DynamicFragment
        val addAnotherDialog = second as AddAnotherDialog
        if (confirmed) {
            // With no host activity a confirmed choice returns here, which also skips the dismiss
            // at the end.
            if (fragment.hostActivity == null) {
                return
            }
            UpsellSession.prepareAddAnother()
            McMenuTracker.trackMcMenuBuyMorePOAddAnotherClick("")
            PCUSession.getInstance().reset()
            val selection = DealSelection.getInstance()
            // The flag is set on DealSelection first, then copied to DealFlow and DealFlowFlags so
            // all three hold the same value.
            selection.addingAnother = true
            val addingAnother = selection.addingAnother
            DealFlow.getInstance().addingAnother = addingAnother
            DealFlowFlags.getInstance().addingAnother = addingAnother
            DealFlow.getInstance().currentItem = null
            val intent = Intent(fragment.hostActivity, MDUpsellTemplateActivity::class.java)
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            ProductStore.getInstance()
            intent.putExtra("INTENT_PARAM_PRODUCT", ProductStore.currentProduct())
            intent.addCategory("android.intent.category.DEFAULT")
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing template activity in the task and
            // finishes those above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            fragment.hostActivity.startActivity(intent)
            fragment.hostActivity.finish()
            // The decline flag is reset and the selected items cleared only after the new screen
            // has been started.
            UpsellSession.declined = false
            val selectionToClear = DealSelection.getInstance()
            selectionToClear.selectedItems.clear()
        } else {
            McMenuTracker.trackMcMenuBuyMorePONoThanksClick("")
            // The decline is set in the session before the host reacts, then saved, then the flow
            // is left.
            UpsellSession.declined = true
            fragment.hostActivity.onUpsellDeclined()
            UpsellSession.saveDecline()
            UpsellSession.leaveFlow()
        }
        // Both branches end by dismissing the dialog, except the early return above.
        addAnotherDialog.dismiss()
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer): String {
        val textureView = first as androidx.camera.view.f_2
        val surface = second as Surface
        CameraLogger.d("TextureViewImpl", "Surface set on Preview.")
        textureView.h.a(surface, CameraExecutors.directExecutor(), SurfaceResultConsumer(completer, 1))
        // The returned text only describes the request and surface for the completer.
        return "provideSurface[request=" + textureView.h + " surface=" + surface + "]"
    }

    override fun onResult(count: Int, label: String?) {
        when (kind) {
            0x0007 -> {
                val fragment = first as DynamicFragment
                val item = second as DynamicItem
                fragment.viewModel.countState.setCount(count)
                // An item with no selected option takes the fragment's default size along with the
                // count.
                if (!TextUtils.isEmpty(item.selectedOption)) {
                    item.updateCount(count)
                } else {
                    item.updateCountWithDefault(count, fragment.options.defaultSize)
                }
            }
            else -> {
                val fragment = first as MaskFragment
                val item = second as MaskItem
                fragment.selectedCount = count
                fragment.applyCount(item, count)
            }
        }
    }

    override fun onImageLoaded(url: String?, view: View?, bitmap: Bitmap?) {
        when (kind) {
            0x0006 -> {
                val container: View = first as ViewGroup
                val progressBar: View = second as ProgressBar
                // Only a non-null bitmap shows the container and hides the progress bar; otherwise
                // both keep their visibility.
                if (bitmap != null) {
                    container.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            }
            0x000b -> {
                val activity = first as IxriTraPCUActivity
                val choice = second as PCUResponse.Option
                activity.imageLoaded = true
                if (IxriTraPCUActivity.needsCartImages(choice)) {
                    // At most maxCartImages cart images are loaded, each at 512x512; with 5 cart
                    // items and a limit of 3, indices 0, 1 and 2 load.
                    val list = Collections.unmodifiableList(MDCart.getInstance().items)
                    var index = 0
                    while (index < list.size && index < activity.maxCartImages) {
                        MDResourceHelper.getInstance()
                        val imagePath = (list[index] as MDCart.MDCartItem).imagePath
                        val targetSize = TargetSize(512, 512)
                        val options = activity.imageOptions
                        // The list and index travel with each callback so every result can be
                        // matched to its cart item.
                        val callback = CartImageLoadedCallback(activity, list, index)
                        MDResourceHelper.loadImage(null, options, callback, targetSize, imagePath)
                        index++
                    }
                }
                // "PAINTED" is posted only when options are loaded and the layout is ready, as
                // well as the image.
                if (activity.optionsLoaded && activity.layoutReady) {
                    MDBasePCUActivity.postChoice(PCUSession.getInstance().current.choiceKey, "PAINTED")
                }
            }
            else -> {
                val quadaVik = first as QuadaVik
                val spec = second as QuadaVik.PreviewSpec
                // The preview image is made visible before showPreview, even when the bitmap is
                // null.
                quadaVik.previewImage.visibility = View.VISIBLE
                QuadaVik.showPreview(quadaVik.previewFrame, quadaVik.previewImage, spec, bitmap)
            }
        }
    }

    override fun execute(): Any? {
        return Uploader.g(first as Uploader, second as Iterable<*>)
    }

    override fun onFailure(e: Exception) {
        VisionProcessorBase.b(first as GraphicOverlay, second as VisionProcessorBase, e)
    }

    override fun onShake() {
        CodelessManager.b(first as FetchedAppSettings, second as String)
    }
}
