package app.callback

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.camera.core.ImageCapture

import appcore.AppContextHolder
import app.imageloading2.ImageSize
import camerahelpers.CompleterTask
import camerahelpers.ProcessingErrorTask
import capturebundle.CaptureStageBundle
import colors.HexColors
import consumers.MultiConsumer
import executors.CameraExecutors
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.camera.core.impl.utils.futures.Futures
import imagemodel.RemoteImageUrl
import layoutwatch.GlobalLayoutEmitter
import layoutwatch.LayoutListenerRemover
import app.log.Logger
import photoedit.PhotoReadyListener
import photofetch.PhotoFetcher
import photoload.PhotoLoader
import quirks.DeviceQuirkList
import quirks.RotationQuirk
import reactive.EmitterSource
import reactive.ItemStream
import reactivedisposables.Subscription
import reactivefunctions.Mapper
import reactivehelpers.CancellableSubscription
import reactivehelpers.SubscriptionSlots
import reactiveoperators.CreateSource
import slotmodel.SlotArea
import app.template.TextSlot
import streams.DataSink
import streams.DataSource
import streams.DataStreams
import app.core3.AppPreferences
import support.ErrorLog
import templatedownload.TemplateDownloader
import upselltemplate.PcuTemplate
import upselltemplate.SlotGeometry

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.alnoro.wrenda.commonlibrary.tools.network.JsonHelper
import com.zalrolix.calendar.mode.CALPage
import app.layout3.LayoutTemplate
import com.zalrolix.calendar.mode.TemplateManager
import com.zalrolix.calendar.mode.TemplateUpdater
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.TemplateSlot
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.quadavik.DistortFrameLayout
import com.zalrolix.views.quadavik.PCUPhotoView
import com.zalrolix.views.quadavik.PCUTextView
import com.zalrolix.views.quadavik.QuadaVik
import com.zalrolix.views.quadavik.PhotoSlotCallback
import com.zalrolix.views.quadavik.SampleImageCallback

import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipFile

import org.apache.commons.io.IOUtils
import org.json.JSONObject

/**
 * Serves several callback interfaces at once; [kind] selects which code path a call takes
 * and how the captured [first] and [second] values are read.
 */
class MultiCallback(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) :
    CallbackToFutureAdapter.Resolver<Any?>, Continuation<Any?, Any?>,
    Mapper<Any?, Any?>, EmitterSource<Any?>, PhotoLoader.LoadListener,
    MDResourceHelper.ImageLoadCallback, JsonHelper.EntryVisitor {

    override fun then(task: Task<Any?>): Any? {
        return FcmBroadcastProcessor.c(first as Context, second as Intent, task)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun subscribe(emitter: CreateSource.Emitter<Any?>) {
        // Kind 4 streams the items into the emitter, kind 8 emits a URL after a load, and every
        // other kind emits on global layout passes.
        when (kind) {
            4 -> {
                val items: List<*> = first as List<*>
                val addPage: CALPage = second as CALPage
                val subscription: Subscription =
                    ItemStream.fromIterable(items).forEach(MultiConsumer(5, emitter, addPage))
                // Completion is signalled right after forEach returns, and the subscription is
                // then disposed.
                emitter.complete()
                subscription.dispose()
            }

            8 -> {
                val dynamicFormPreviewFragment: DynamicFormPreviewFragment =
                    first as DynamicFormPreviewFragment
                val url: String = second as String
                val holder = AppContextHolder.getInstance()
                dynamicFormPreviewFragment.context
                val imageUrl = RemoteImageUrl(url)
                // The returned file is not used. The URL is emitted only after get() returns, and
                // the declared InterruptedException and ExecutionException come from that wait.
                val file = Glide.with(holder.context).o().Q(imageUrl).U().get() as File
                emitter.emit(url)
                emitter.complete()
            }

            else -> {
                val view = first as View
                val csf = second as DynamicScrollableFragment
                // The emitter stays open and the listener may emit on each layout pass until the
                // subscription is cancelled.
                val layoutListener = GlobalLayoutEmitter(view, csf, emitter)
                view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                val remover = LayoutListenerRemover(view, layoutListener)
                // Cancelling the subscription runs the remover, which detaches the listener from
                // the view tree observer.
                SubscriptionSlots.set(emitter, CancellableSubscription(remover))
            }
        }
    }

    override fun onLoadFinished(photo: String?, success: Boolean) {
        val photoEditFragment: PhotoEditFragment = first as PhotoEditFragment
        val photo1Inner: Photo = second as Photo
        // A failed load does nothing. On success the listener is stored on the fragment before the
        // fetch starts, so the fragment holds the same listener that receives the result.
        if (success) {
            photoEditFragment.photoReadyListener = PhotoReadyListener(photoEditFragment, photo1Inner)
            PhotoFetcher.getInstance()
                .fetch(photo1Inner, PhotoFetcher.ListenerAdapter(photoEditFragment.photoReadyListener))
        }
    }

    override fun onImageResult(path: String?, view: View?, bitmap: Bitmap?) {
        when (kind) {
            6 -> {
                val canvasFragment: ViewGroup = first as ViewGroup
                val listingProgressBar: ProgressBar = second as ProgressBar
                // A null bitmap leaves the progress bar showing and the canvas hidden.
                if (bitmap != null) {
                    canvasFragment.visibility = View.VISIBLE
                    listingProgressBar.visibility = View.GONE
                }
            }

            else -> {
                val quadaVik: QuadaVik = first as QuadaVik
                val sampleImg: QuadaVik.SlotParams = second as QuadaVik.SlotParams
                quadaVik.bindSample(quadaVik.sampleView, sampleImg, bitmap)
                // The "sample" slot params are read once here and reused below for sizes, product
                // dimensions and the edit area.
                val slotParams = quadaVik.getSlotParams("sample")
                // The preview is shown at once in plain-preview mode or when photo or text content
                // exists. Otherwise a sample image is loaded, unless some text slot has sample
                // text.
                if (quadaVik.displayOptions.plainPreview) {
                    quadaVik.showLoading(false)
                    quadaVik.loadingView.visibility = View.GONE
                    quadaVik.previewView.visibility = View.VISIBLE
                } else if (!quadaVik.hasPhotoContent() && !quadaVik.hasTextContent()) {
                    var containsTextSlot: Boolean = false
                    // Text slots are checked for sample text only when there are no photo slots.
                    // With photo slots present, containsTextSlot stays false.
                    if (quadaVik.photoSlotIds.isEmpty()) {
                        val i: Iterator<String> = quadaVik.textSlotIds.iterator()
                        while (true) {
                            if (!i.hasNext()) {
                                break
                            }
                            val
                                    slot: TemplateSlot? =
                                quadaVik.template.getTextSlot(i.next())
                            if (slot == null || TextUtils.isEmpty(
                                    slot.sampleText
                                )
                            ) {
                                continue
                            }
                            containsTextSlot = true
                            break
                        }
                    }
                    if (!containsTextSlot) {
                        quadaVik.previewView.visibility = View.INVISIBLE
                        // With no sample URL there is nothing to load, so the preview is shown
                        // directly instead of staying invisible.
                        if (slotParams == null || TextUtils.isEmpty(
                                slotParams.imageUrl
                            )
                        ) {
                            quadaVik.showLoading(false)
                            quadaVik.loadingView.visibility = View.GONE
                            quadaVik.previewView.visibility = View.VISIBLE
                        } else {
                            QuadaVik.loadSampleImage(
                                slotParams.imageUrl,
                                ImageSize(
                                    slotParams.width,
                                    slotParams.height
                                ), quadaVik.imageCache, SampleImageCallback(quadaVik)
                            )
                        }
                    } else {
                        quadaVik.showLoading(false)
                        quadaVik.loadingView.visibility = View.GONE
                        quadaVik.previewView.visibility = View.VISIBLE
                    }
                } else {
                    quadaVik.showLoading(false)
                    quadaVik.loadingView.visibility = View.GONE
                    quadaVik.previewView.visibility = View.VISIBLE
                }
                // Every slot layout is emptied before the slot views are added again, so a
                // repeated render does not stack duplicate children.
                if (quadaVik.slotLayouts != null && !quadaVik.slotLayouts.isEmpty()) {
                    for (entry: MutableMap.MutableEntry<RectF, DistortFrameLayout> in quadaVik.slotLayouts.entries) {
                        entry.value.removeAllViews()
                    }
                }
                var i: Int = 0
                while (i < quadaVik.slotIds.size) {
                    val slotId: String = quadaVik.slotIds[i]
                    if (quadaVik.imageSlotIds.contains(slotId)) {
                        val slotParams1 = quadaVik.getSlotParams(slotId)
                        // An existing image view for the slot is reused, and a new one is created
                        // only when none is cached.
                        var slotView: ImageTouchView? = quadaVik.imageSlotViews[slotId]
                        if (slotView == null) {
                            slotView = ImageTouchView(quadaVik.viewContext, null)
                        }
                        if (slotParams1 != null) {
                            MDResourceHelper.getInstance()
                                .loadImage(
                                    slotParams1.imageUrl,
                                    ImageSize(
                                        (slotParams1.size.x.toInt()),
                                        slotParams1.size.y.toInt()
                                    ), com.braintreepayments.api.b_2(
                                        6,
                                        quadaVik,
                                        slotView,
                                        slotParams1
                                    )
                                )
                        }
                        QuadaVik.placeSlotView(slotView, slotParams1, quadaVik.getSlotRect(slotId))
                        quadaVik.imageSlotViews[slotId] = slotView
                        quadaVik.setSlotEditable(slotParams1.editable, slotId)
                        val slotLayout: DistortFrameLayout = quadaVik.getSlotLayout(quadaVik.getSlotRect(slotId))!!
                        slotLayout.addView(slotView)
                    } else if (quadaVik.photoSlotIds.contains(slotId)) {
                        val slotParams1 = quadaVik.getSlotParams(slotId)
                        var slotView: PCUPhotoView? = quadaVik.photoSlotViews[slotId]
                        if (slotView == null) {
                            slotView = PCUPhotoView(quadaVik.viewContext)
                            if (slotParams1 != null) {
                                // The product width and height are copied into the sample params
                                // before the new photo view is set up, so setup sees the product
                                // size.
                                if (quadaVik.template != null && quadaVik.productSpec != null && slotParams != null) {
                                    val productSize =
                                        quadaVik.productSpec.findSize(quadaVik.template.getProductKey())
                                    if (productSize != null) {
                                        slotParams.productWidth = productSize.width
                                        slotParams.productHeight = productSize.height
                                    }
                                }
                                slotView.setup(
                                    quadaVik.viewContext, slotParams1, slotParams,
                                    quadaVik.displayOptions, PhotoSlotCallback(slotParams1, quadaVik, slotId)
                                )
                            }
                            quadaVik.photoSlotViews[slotId] = slotView
                            val slotLayout: DistortFrameLayout? = quadaVik.getSlotLayout(quadaVik.getSlotRect(slotId))
                            Objects.requireNonNull(slotLayout)
                            slotLayout?.addView(slotView)
                        } else {
                            val slotLayout: DistortFrameLayout? = quadaVik.getSlotLayout(quadaVik.getSlotRect(slotId))
                            Objects.requireNonNull(slotLayout)
                            slotLayout?.addView(slotView)
                            slotView.refresh(slotParams1, true, null)
                        }
                        QuadaVik.placeSlotView(slotView, slotParams1, quadaVik.getSlotRect(slotId))
                        // The pivot is set to the top-left corner, so the rotation turns the view
                        // about the slot origin rather than its centre.
                        slotView.pivotX = 0f
                        slotView.pivotY = 0f
                        slotView.rotation = slotParams1.rotation
                        if (quadaVik.displayOptions.editable) {
                            val controller = quadaVik.editController
                            controller.photoViews[slotId] = slotView
                            controller.editableViews[slotId] = slotView
                        }
                    } else if (quadaVik.textSlotIds.contains(slotId)) {
                        // Text views take their size from the sample params. The negative slot
                        // origin is then applied as margins, so a slot rect at left 40 and top 12
                        // gives margins of -40 and -12.
                        val width: Int = Math.round(slotParams.width)
                        val height: Int = Math.round(slotParams.height)
                        quadaVik.addTextSlotView(quadaVik.getSlotLayout(quadaVik.getSlotRect(slotId)), slotId, width, height)
                        val textView: PCUTextView = quadaVik.textSlotViews[slotId] as PCUTextView
                        (textView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                            -(Objects.requireNonNull<RectF>(quadaVik.getSlotRect(slotId)).left.toInt())
                        (textView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                            -(Objects.requireNonNull<RectF>(quadaVik.getSlotRect(slotId)).top.toInt())
                    }
                    i++
                }
                val options = quadaVik.displayOptions
                if (options.editable) {
                    // Dragging is switched off before attach when lockDrag is set.
                    if (options.lockDrag) {
                        quadaVik.editController.dragEnabled = false
                    }
                    // The edit controller is attached to the layout covering the full sample area,
                    // from (0,0) to (width,height).
                    quadaVik.editController.attach(
                        quadaVik, quadaVik.getSlotLayout(RectF(0f, 0f, slotParams.width, slotParams.height)),
                        quadaVik.productSpec.layers, quadaVik.template.frameInfo, quadaVik.previewScale,
                        RectF(0f, 0f, slotParams.width, slotParams.height)
                    )
                    val slotLayout: DistortFrameLayout? =
                        quadaVik.getSlotLayout(RectF(0f, 0f, slotParams.width, slotParams.height))
                    Objects.requireNonNull<DistortFrameLayout?>(
                        slotLayout
                    )
                    slotLayout?.setNeedInterceptTouchEvent(true)
                }
                // The render listener is called last, after all slot views are placed and editing
                // is attached.
                val pcuListener: QuadaVik.RenderListener? = quadaVik.renderListener
                if (pcuListener != null) {
                    pcuListener.onRendered(quadaVik)
                }
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): String {
        // Kind 0 issues a picture capture. Every other kind only stores the completer and returns
        // a tag built from the surface name.
        when (kind) {
            0 -> {
                val capture: ImageCapture = first as ImageCapture
                val request: ImageCapture.g_2 = second as ImageCapture.g_2
                // The completer task runs on the main-thread executor.
                capture.y_3.e(CompleterTask(completer, 1), CameraExecutors.mainThreadExecutor())
                capture.F()
                CameraLog.debug("ImageCapture", "issueTakePicture")
                val configs: ArrayList<androidx.camera.core.impl.d_2> = ArrayList<androidx.camera.core.impl.d_2>()
                val future: ListenableFuture<Void> = run buildFuture@{
                    // Validation failures return an already-failed future instead of throwing.
                    // They reach the caller through the callback added below, like any other
                    // capture failure.
                    val captureBundle: CaptureStageBundle?
                    val postviewExtensionStrength: String?
                    if (capture.z != null) {
                        captureBundle = capture.z(CaptureBundles.singleDefaultCaptureBundle())
                        if (captureBundle == null) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException("ImageCapture cannot set empty CaptureBundle.")
                            )
                        }
                        val captureStages = captureBundle.captureStages
                        if (captureStages == null) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException("ImageCapture has CaptureBundle with null capture stages")
                            )
                        }
                        // More than one capture stage needs capture.v to be set, and the stage
                        // count may never exceed capture.u.
                        if (capture.v == null && captureStages.size > 1) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException(
                                    "No CaptureProcessor can be found to process the images captured for multiple CaptureStages."
                                )
                            )
                        }
                        if (captureStages.size > capture.u) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException("ImageCapture has CaptureStages > Max CaptureStage size")
                            )
                        }
                        capture.z.h(captureBundle)
                        val reader = capture.z
                        val executor = CameraExecutors.directExecutor()
                        val errorTask = ProcessingErrorTask(request, 2)
                        // The executor and the error task are set together under reader.a, so both
                        // are updated in one step under the same lock.
                        synchronized(reader.a) {
                            reader.u = executor
                            reader.t = errorTask
                        }
                        postviewExtensionStrength = capture.z.p
                    } else {
                        captureBundle = capture.z(CaptureBundles.singleDefaultCaptureBundle())
                        if (captureBundle == null) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException("ImageCapture cannot set empty CaptureBundle.")
                            )
                        }
                        val captureStages = captureBundle.captureStages
                        if (captureStages == null) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException("ImageCapture has CaptureBundle with null capture stages")
                            )
                        }
                        // Without capture.z, at most one capture stage is accepted.
                        if (captureStages.size > 1) {
                            return@buildFuture Futures.immediateFailedFuture<Void>(
                                IllegalArgumentException(
                                    "ImageCapture have no CaptureProcess set with CaptureBundle size > 1."
                                )
                            )
                        }
                        postviewExtensionStrength = null
                    }
                    // One config is built for each capture stage. All of them are issued together
                    // through capture.G.
                    for (captureStage in captureBundle.captureStages) {
                        val builder = androidx.camera.core.impl.d_2.a_2()
                        val baseConfig = capture.s
                        builder.c = baseConfig.c
                        builder.c(baseConfig.b)
                        builder.a(Collections.unmodifiableList(capture.x.f))
                        builder.d(capture.C)
                        if (capture.e() == 256) {
                            // The rotation option is only set when no rotation quirk is present on the device.
                            val rotationSupported = DeviceQuirkList.get(RotationQuirk::class.java) == null
                            if (rotationSupported) {
                                builder.b.D(androidx.camera.core.impl.d_2.h, 0)
                            }
                            builder.b.D(androidx.camera.core.impl.d_2.i, 0)
                        }
                        builder.c(captureStage.a().b)
                        // The postview key is written into every stage's config only in the branch
                        // that set it. In the other branch it is null.
                        if (postviewExtensionStrength != null) {
                            captureStage.id
                            builder.f.a.put(postviewExtensionStrength, 0)
                        }
                        builder.b(capture.B)
                        configs.add(builder.e())
                    }
                    capture.G(configs)
                }
                // The capture result and any validation failure both resolve the completer through
                // this callback, which runs on capture.r.
                Futures.addCallback(future, androidx.camera.core.i_2(capture, completer), capture.r)
                val cancelTask = MultiRunnable(future, 0)
                val executor = CameraExecutors.directExecutor()
                val cancellationFuture = completer.cancellationFuture
                // The cancel task is registered only when the completer exposes a cancellation
                // future.
                if (cancellationFuture != null) {
                    cancellationFuture.addListener(cancelTask, executor)
                }
                return "takePictureInternal"
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val castedObj: AtomicReference<CallbackToFutureAdapter.Completer<Any?>> =
                    first as AtomicReference<CallbackToFutureAdapter.Completer<Any?>>
                val surfaceTag: String = second as String
                // The completer is handed out through the reference for resolving later. A tag of
                // "preview" returns "preview-Surface".
                castedObj.set(completer)
                return "${surfaceTag}-Surface"
            }
        }
    }

    override fun apply(t: Any?): Any? {
        val castedObj: TemplateUpdater = first as TemplateUpdater
        val templateName: String = second as String
        val fetchResult = t as TemplateManager.FetchResult?
        val manager = castedObj.manager
        Logger.log("test update template", "template fetch result parse complete ")
        Logger.log(
            "test update template",
            "doUpdateTemplateSuccess_updateData  thread = " + Thread.currentThread().toString()
        )
        val result = TemplateManager.UpdateResult()
        val skipUpdate = manager.skipUpdate
        // A true skipUpdate ends with code 0 without downloading. A null skipUpdate counts as
        // false. The codes are 0 for skipped or success, -2 for no fetch result, -9 for a stale
        // request, -3 for no body, -5 for a download or write failure, -6 for a parse failure and
        // -7 for anything else.
        if (skipUpdate != null && skipUpdate) {
            result.code = 0
        } else if (fetchResult == null) {
            result.code = -2
        } else {
            val info = fetchResult.info
            val templateFiles = fetchResult.templateFiles
            // The fetch state is first saved with false. It is saved again with true only after
            // every step below succeeds, so any early return leaves it marked false.
            manager.saveFetchState(fetchResult, false)
            var sink: DataSink? = null
            try {
                var source: DataSource? = null
                lateinit var zipPath: String
                try {
                    val packageUrl = info.optString("package")
                    Logger.log("test update template", "template fetch zip begin")
                    TemplateDownloader.getsInstance()
                    val body = TemplateDownloader.download(packageUrl)
                    // This is checked after the download returns, so a request that is no longer
                    // current is dropped with -9 before anything is written to the cache.
                    if (!TemplateManager.isRequestCurrent(templateName)) {
                        result.code = -9
                        return result
                    }
                    Logger.log("test update template", "template fetch zip end")
                    if (body == null) {
                        result.code = -3
                        return result
                    }
                    val layoutTemplateCachePath = TemplateManager.getLayoutTemplateCachePath()
                    File(layoutTemplateCachePath)
                    var fileName: String?
                    if (!TextUtils.isEmpty(packageUrl) && packageUrl.lastIndexOf("/") != -1) {
                        fileName = packageUrl.substring(packageUrl.lastIndexOf("/") + 1)
                    } else {
                        fileName = null
                    }
                    // The file name is the text after the last slash of the package URL, so
                    // ".../pkg.zip" gives "pkg.zip". A URL with no slash, or one ending in a
                    // slash, falls back to "template_update.zip".
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = "template_update.zip"
                    }
                    val cacheDir = File(layoutTemplateCachePath)
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }
                    zipPath = layoutTemplateCachePath + File.separator + fileName
                    Logger.log("test update template", "template write zip begin")
                    source = body.source()
                    sink = DataStreams.buffer(DataStreams.sink(FileOutputStream(zipPath)))
                    sink.writeAll(source)
                    sink.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.code = -5
                    return result
                } finally {
                    IOUtils.closeQuietly(sink)
                    IOUtils.closeQuietly(source)
                }
                Logger.log("test update template", "template write zip end")
                var templates: ArrayList<*> = ArrayList<Any?>()
                try {
                    Logger.log("test update template", "template parse zip begin")
                    if (!TextUtils.isEmpty(zipPath)) {
                        templates = manager.parseTemplateZip(ZipFile(zipPath), templateFiles)
                    }
                    Logger.log("test update template", "template parse zip end")
                } catch (e: Exception) {
                    ErrorLog.log("p", e.toString())
                    e.printStackTrace()
                    result.code = -6
                    return result
                }
                // Existing templates are cleared only when the zip produced at least one template.
                // An empty parse keeps the current set.
                if (templates.size > 0) {
                    TemplateManager.getInstance().clearTemplates()
                }
                Logger.log("test update template", "template parse files in zip begin")
                @Suppress("UNCHECKED_CAST")
                for (template in templates as ArrayList<LayoutTemplate>) {
                    // Each template is swapped in under manager.lock as remove, then add, then
                    // index. A failure on one template is logged and the loop moves on to the
                    // next.
                    try {
                        synchronized(manager.lock) {
                            val templateId = template.templateId
                            TemplateManager.getInstance().removeTemplate(templateId)
                            TemplateManager.getInstance().addTemplate(template)
                            TemplateManager.getInstance().indexTemplate(template)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log("test update template", "insert to db failed $e")
                    }
                }
                // Listeners are notified after all templates are inserted, and null entries in the
                // list are skipped.
                if (manager.updateListeners != null) {
                    var i = 0
                    while (i < manager.updateListeners.size) {
                        if (manager.updateListeners[i] != null) {
                            manager.updateListeners[i].onTemplatesUpdated()
                        }
                        i++
                    }
                }
                manager.saveFetchState(fetchResult, true)
                // The library version is stored only when the info object carries
                // "template_lib_ver".
                if (info.opt("template_lib_ver") != null) {
                    val version = info.getString("template_lib_ver")
                    AppPreferences.instance().putString("template_lib_version", version)
                }
                result.code = 0
                Logger.log("test update template", "template parse files in zip end")
                return result
            } catch (e: Exception) {
                e.printStackTrace()
                result.code = -7
            }
        }
        return result
    }

    override fun visit(key: String, value: JSONObject) {
        val castedObj1: PcuTemplate = first as PcuTemplate
        @Suppress("UNCHECKED_CAST")
        val castedObj2: ArrayList<TextSlot> = second as ArrayList<TextSlot>
        // Missing geometry defaults to x=0, y=0, w=1 and h=1, and a missing max_h defaults to 1.
        val slot: TextSlot = TextSlot()
        slot.left = value.optDouble("x", 0.0).toFloat()
        slot.top = value.optDouble("y", 0.0).toFloat()
        slot.width = value.optDouble("w", 1.0).toFloat()
        slot.height = value.optDouble("h", 1.0).toFloat()
        slot.name = key
        value.optString("str")
        slot.sampleText = value.optString("sample_str")
        slot.fontFace = value.optString("face")
        slot.fontUrl = value.optString("face_url")
        slot.maxHeight = value.optDouble("max_h", 1.0).toFloat()
        slot.rotation = value.optDouble("rotate", 0.0).toFloat()
        slot.mirrorName = value.optString("mirror_name")
        slot.mirrorEditable = value.optBoolean("mirror_editable")
        value.optString("ref")
        slot.placeholder = value.optString("place_holder")
        // Without "align", slot.align keeps the value TextSlot starts with.
        if (value.has("align")) {
            slot.align = value.optString("align")
        }
        // The vertical alignment defaults to "vcenter", and "middle" in any letter case is stored
        // as "vcenter".
        slot.verticalAlignment = value.optString("verticalAlignment", "vcenter")
        if ("middle".equals(slot.verticalAlignment, ignoreCase = true)) {
            slot.verticalAlignment = "vcenter"
        }
        val `in`: Boolean = SlotGeometry.intersectPhotoSlots(
            slot,
            castedObj1.photoSlots
        )
        slot.color = HexColors.colorWithHexString(value.optString("color"))
        // The default colour is used when the JSON asks for it or when the slot does not intersect
        // any photo slot.
        slot.useDefaultColor = value.optBoolean("use_default_color") || !`in`
        // A max_count of -1 is the default when the key is absent.
        slot.maxCount = value.optInt("max_count", -1)
        slot.autoCasingType = value.optInt("auto_casing_type")
        slot.maxLines = value.optInt("max_line")
        // The line height starts from max_h and is replaced only when "line_height" is present.
        // {"max_h":0.2} alone gives 0.2.
        slot.lineHeight = value.optDouble("max_h", 1.0).toFloat()
        if (value.has("line_height")) {
            slot.lineHeight = value.optDouble("line_height", 1.0).toFloat()
        }
        // The line spacing starts from "leading" and is replaced only when "line_spacing" is
        // present. Both default to 0.
        slot.lineSpacing = value.optDouble("leading", 0.0).toFloat()
        if (value.has("line_spacing")) {
            slot.lineSpacing = value.optDouble("line_spacing", 0.0).toFloat()
        }
        slot.topSpacing = value.optDouble("top_spacing", 0.0).toFloat()
        slot.flexText = JsonUtil.optBoolean(value, "is_flex_text", false)
        // When the key is absent, the text spacing defaults to 0.01.
        slot.textSpacing = value.optDouble(
            "text_spacing_android1",
            0.01
        ).toFloat()
        slot.useSlotTextSpacing = JsonUtil.optBoolean(value, "use_slot_text_spacing", false)
        val obj: JSONObject? = value.optJSONObject("max_area")
        // maxArea is set only when "max_area" is an object. Its missing fields default to the same
        // 0 and 1 values as the slot itself.
        if (obj != null) {
            val
                    area: SlotArea =
                SlotArea()
            area.left = obj.optDouble("x", 0.0).toFloat()
            area.top = obj.optDouble("y", 0.0).toFloat()
            area.width = obj.optDouble("w", 1.0).toFloat()
            area.height = obj.optDouble("h", 1.0).toFloat()
            slot.maxArea = area
        }
        castedObj2.add(slot)
    }
}
