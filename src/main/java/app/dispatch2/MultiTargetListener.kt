package app.dispatch2

import accessibility.ViewCommand
import adapterlisteners.ItemChildClickListener
import adapterlisteners.ItemClickListener
import android.graphics.Bitmap
import android.hardware.camera2.CaptureRequest
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.CameraControl.OperationCanceledException
import androidx.recyclerview.widget.RecyclerView
import androidx.room.rxjava3.EmptyResultSetException
import app.designer.AppSettings
import appcore.AppStrings
import appinfo.AppInfo
import app.common.BrowserUtils
import camera2options.CaptureOptions
import cleanup.DisposableResource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.perf.config.RemoteConfigManager
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity
import com.alnoro.wrenda.commonlibrary.view.LiveText
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.CalendarSizeAdapter
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoRootView
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramSelectPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.shutterstock.ShutterStockSelectPhotoFragment
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoAlbumPhotosPage
import com.zalrolix.gallerylib.local.fragment.LocalMonthAlbumsPage
import com.zalrolix.gallerylib.local.fragment.LocalPhotosPage
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkPersonalizeFragment
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDTextSizeMenuSubView
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.views.ImageTouchView
import com.zalrolix.views.SizeAndCountPickerDialog
import dialogs.WebContentDialog
import disposal.DisposalState
import app.display.ScreenUtils
import errors.ExceptionUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import galleryitems.GalleryEntry
import galleryitems.GalleryGroup
import app.calendar2.HolidayCalendar
import listeners.ResultListener
import loader.ResourceLoader
import app.analytics.tracking.LocaleHelper
import org.json.JSONObject
import quickadapter.QuickAdapter
import rxfunctions.MapFunction
import rxsingle.SingleSubscriber
import singlesource.CallableSingle
import java.util.Collections
import java.util.concurrent.Callable

/**
 * Shared listener that forwards callbacks to [target]; [kind] selects the behaviour
 * where one callback serves several kinds of target.
 */
class MultiTargetListener(val target: Any, val kind: Int) : CallbackToFutureAdapter.Resolver, MapFunction,
    ResourceLoader.Callback, ViewCommand, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>,
    OnFailureListener, ResultListener, WDAlroLioManager.Listener, MDResourceHelper.LoadListener,
    LiveText.OnLinkClickListener, CALMyCalendarActivity.HolidayListener, CalendarSizeAdapter.Listener,
    ActivityResultCallback<Any?>, SingleSubscriber, SelectPhotoRootView.RootSizeChangedObserver,
    ItemChildClickListener, ItemClickListener, ImageTouchView.ImageChangeListener,
    SizeAndCountPickerDialog.CountListener, ItemClickSupport.OnItemClickListener {

    override fun onSizeSelected(index: Int) {
        (target as SelectSizeActivity).selectSize(index)
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer): String {
        val aePreCaptureStateCallback = target as CapturePipeline.AePreCaptureTask
        val camera2CameraImpl = aePreCaptureStateCallback.pipeline.captureControl
        if (!camera2CameraImpl.isActive) {
            completer.setException(OperationCanceledException("Camera is not active."))
        } else {
            val builder = androidx.camera.core.impl.d_2.a_2()
            builder.c = camera2CameraImpl.templateType
            builder.e = true
            val create = androidx.camera.core.impl.m_2.create()
            val aeMode: CaptureRequest.Key<Int> = CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER
            // 1 is CONTROL_AE_PRECAPTURE_TRIGGER_START, which asks auto-exposure to run its
            // precapture sequence.
            val trigger: Int = 1
            create.D(CaptureOptions.createCaptureRequestOption(aeMode), trigger)
            builder.c(CaptureOptions(androidx.camera.core.impl.n_2.from(create)))
            // The completer is handed to the capture callback, which finishes it once the request
            // completes.
            builder.b(PreCaptureCallback(completer))
            camera2CameraImpl.requestSubmitter.submitRequests(Collections.singletonList(builder.e()))
        }
        // This flag is set even when the camera was inactive and the completer already failed, so
        // the state records the step as attempted either way.
        aePreCaptureStateCallback.state.isAePreCaptured = true
        // The returned string is a label for the pending future, not a result value.
        return "AePreCapture"
    }

    override fun onQuantityChanged(quantity: Int, id: String?) {
        // kind must match the concrete type of target, otherwise the cast throws
        // ClassCastException. 23 is stamp, 26 plate, 28 puzzle, and any other value is the T-shirt
        // fragment.
        when (kind) {
            23 -> {
                val fragment = target as MDSelfInkPersonalizeFragment
                MDSelfSelbeDexCart.getInstance().getCardItem(fragment.stampId).setQuantity(quantity)
                fragment.quantityView.setText(
                    String.format(
                        AppStrings.getString(if (quantity > 1) R.string.TXT_STAMP_S else R.string.TXT_STAMP),
                        quantity
                    )
                )
            }
            26 -> (target as PlateFragment).quantityText.setText(quantity.toString())
            28 -> (target as PuzzleFragment).quantityText.setText(quantity.toString())
            else -> (target as TShirtFragment).quantityText.setText(quantity.toString())
        }
    }

    override fun onImageLoaded(url: String?, view: View, bitmap: Bitmap?) {
        when (kind) {
            9 -> (target as FPFullScreenImageActivity).showLoadedImage(view, bitmap)
            25 -> {
                val fragment = target as MagnetFragment
                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    // The height keeps the bitmap's aspect ratio at full screen width. Integer
                    // division truncates, so an 800x600 bitmap on a 1080 px screen gives 600 *
                    // 1080 / 800 = 810.
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                // With a null bitmap the existing layout size is kept, but FIT_XY and the preview
                // refresh still apply.
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.updatePreview()
            }
            else -> {
                val fragment = target as PosterFragment
                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.updatePreview()
            }
        }
    }

    override fun perform(view: View, info: ViewCommand.Arguments): Boolean {
        return BottomSheetDragHandleView.d(target as BottomSheetDragHandleView)
    }

    override fun apply(t: Any?): Any? {
        return when (kind) {
            // kind 14 routes to the Picasa provider with a Boolean. Any other kind routes to the
            // ShutterStock provider with a JSONObject.
            14 -> PicasaGalleryProvider.onLoadData(target as PicasaGalleryProvider, t as Boolean?)
            else -> ShutterStockGalleryProvider.onSearchResult(target as ShutterStockGalleryProvider, t as JSONObject?)
        }
    }

    override fun noLongerShowCheckedChanged(isChecked: Boolean) {
        val activity = target as PaymentActivity
        // The flag is set before the overlay refresh so the refresh sees the new choice.
        activity.noLongerShowPromo = isChecked
        activity.refreshPromoOverlay()
    }

    override fun imageChanged(cardPhotoView: View?) {
        val cardView = target as CardView
        val changeListener: CardView.ChangeListener? = cardView.changeListener
        // A present change listener is assumed to be the holiday card editor, and any image change
        // marks it as modified.
        if (changeListener != null) {
            (changeListener as MDHoliayCardEditorActivity).hasChanges = true
        }
        val maskHelper: MDPhotoEditHelper? = cardView.photoView.getMaskHelper()
        // The cart item is applied and the indicator recomputed only when both a mask helper and a
        // template exist.
        if (maskHelper != null && cardView.template != null) {
            val itemByTemplateID = MDSyleNiaCart.getInstance()
                .getItemByTemplateID(cardView.template.getTemplateID())
            maskHelper.applyCartItem(itemByTemplateID)
            val showIndicator = CardView.shouldShowIndicator(itemByTemplateID, maskHelper.getPhotoInfo())
            val indicatorView = cardView.indicatorView
            if (indicatorView != null) {
                // 0 is View.VISIBLE and 8 is View.GONE, so a hidden indicator takes no layout
                // space.
                indicatorView.visibility = if (showIndicator) 0 else 8
            }
        }
    }

    override fun handle(deferred: Provider<Any?>) {
        CrashlyticsNativeComponentDeferredProxy.a(target as CrashlyticsNativeComponentDeferredProxy, deferred)
    }

    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Any? {
        return SessionReportingCoordinator.a(target as SessionReportingCoordinator, task)
    }

    /**
     * Only the caller that swaps DISPOSED into the emitter delivers a result. The check before
     * getAndSet skips an already disposed emitter. The check after it loses a race with a
     * concurrent dispose.
     */
    @Throws(Exception::class)
    override fun subscribe(emitter: CallableSingle.Emitter) {
        val callable = target as Callable<*>
        try {
            val result = callable.call()
            val current = emitter.get()
            val disposed = DisposalState.DISPOSED
            if (current !== disposed) {
                val previous = emitter.getAndSet(disposed) as DisposableResource?
                if (previous !== disposed) {
                    try {
                        // A null from the callable becomes an onError, so downstream never
                        // receives onSuccess(null).
                        if (result == null) {
                            emitter.downstream.onError(
                                ExceptionUtils.createNullPointerException("onSuccess called with a null value.")
                            )
                        } else {
                            emitter.downstream.onSuccess(result)
                        }
                    } finally {
                        // The resource held before the swap is released even when the downstream
                        // callback throws.
                        previous?.dispose()
                    }
                }
            }
        } catch (e: EmptyResultSetException) {
            emitter.onError(e)
        }
    }

    override fun onUseSelected(url: String, type: LiveText.LinkType?) {
        val activity = target as UpsellShoppingCartActivity
        val fullUrl: String
        // The separator depends on whether url already carries a query: "?" starts one, "&"
        // extends it. Both forms add _app and _language.
        if (url.contains("?")) {
            fullUrl = StringBuilder().append(url).append("&_app=").append(AppInfo.getClientID()).append("&_language=")
                .append(LocaleHelper.getLocaleString()).toString()
        } else {
            fullUrl = StringBuilder().append(url).append("?_app=").append(AppInfo.getClientID()).append("&_language=")
                .append(LocaleHelper.getLocaleString()).toString()
        }
        // Link types other than TYPE_PO and TYPE_WEB build the URL but open nothing.
        if (type == LiveText.LinkType.TYPE_PO) {
            val dialog = WebContentDialog(activity, fullUrl)
            dialog.setCancelable(true)
            dialog.show()
        } else if (type == LiveText.LinkType.TYPE_WEB) {
            BrowserUtils.openOutBrowser(activity, fullUrl)
        }
    }

    override fun onItemChildClick(adapter: QuickAdapter, view: View, position: Int) {
        var group: GalleryGroup? = null
        // Kinds 18, 19 and the default share the same select-all handling and differ only in the
        // fragment type. 20 handles month tags.
        when (kind) {
            18 -> {
                val fragment: BaseGalleryContentPagingFragment = target as BasePhotoFragment
                val item = adapter.getItemOrNull(position)
                val entry: GalleryEntry? = if (item is GalleryEntry) item else null
                // Select-all fires only when the tapped child is tv_select_all and the row item is
                // a GalleryGroup. Other entries and non-entry items are ignored.
                if (entry != null && view.id == R.id.tv_select_all) {
                    if (entry is GalleryGroup) {
                        group = entry
                    }
                    if (group != null) {
                        fragment.onSelectAllClicked(group)
                    }
                }
            }
            19 -> {
                val fragment: BaseGalleryContentPagingFragment = target as GooglePhotoAlbumPhotosPage
                val item = adapter.getItemOrNull(position)
                val entry: GalleryEntry? = if (item is GalleryEntry) item else null
                if (entry != null && view.id == R.id.tv_select_all) {
                    if (entry is GalleryGroup) {
                        group = entry
                    }
                    if (group != null) {
                        fragment.onSelectAllClicked(group)
                    }
                }
            }
            20 -> {
                val page = target as LocalMonthAlbumsPage
                if (view.id == R.id.tv_tag) {
                    // The month is selected with the flag true on each tap of the tag view.
                    page.selectMonth(page.monthAdapter.getGroupItem(position).key, true)
                }
            }
            else -> {
                val fragment: BaseGalleryContentPagingFragment = target as LocalPhotosPage
                val item = adapter.getItemOrNull(position)
                val entry: GalleryEntry? = if (item is GalleryEntry) item else null
                if (entry != null && view.id == R.id.tv_select_all) {
                    if (entry is GalleryGroup) {
                        group = entry
                    }
                    if (group != null) {
                        fragment.onSelectAllClicked(group)
                    }
                }
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        InstagramSelectPhotoFragment.handleLoginResult(target as InstagramSelectPhotoFragment, result as String?)
    }

    override fun selectHoliday(holiday: HolidayCalendar.HolidayDate) {
        val adapter = target as CALMyCalendarActivity.HolidayAdapter
        // The holiday is added to the shared selection, and the whole list is rebound to reflect
        // it.
        adapter.holidaySource.getSelectedHolidays().add(holiday)
        adapter.notifyDataSetChanged()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        ShutterStockSelectPhotoFragment.onRootSizeChanged(target as ShutterStockSelectPhotoFragment, w, h, oldw, oldh)
    }

    override fun onFailure(e: Exception) {
        RemoteConfigManager.b(target as RemoteConfigManager, e)
    }

    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
        val subView = target as WDTextSizeMenuSubView
        var size = MDBaseCaption.CaptionSize.SMALL
        // Position 2 maps to BIG and 1 to MEDIUM. Every other position, including 0 and unexpected
        // values, falls back to SMALL.
        if (position == 2) {
            size = MDBaseCaption.CaptionSize.BIG
        } else if (position == 1) {
            size = MDBaseCaption.CaptionSize.MEDIUM
        }
        // The choice is stored under "last_size" before the menus update, so it is kept even when
        // no listener is attached.
        AppSettings.instance().putValue("last_size", size.value)
        val listener: WDAlroLioTabView.Listener? = subView.listener
        if (listener != null) {
            // The listener is assumed to be the WDAlroLioManager. Both captions get the same
            // size.
            val manager = listener as WDAlroLioManager
            manager.tabView.updateTabs()
            manager.primaryCaption.setSizeMenuSize(size)
            manager.secondaryCaption.setSizeMenuSize(size)
        }
        // The adapter is refreshed in every case so the selected size row redraws.
        subView.adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: QuickAdapter, view: View, position: Int) {
        val fragment = target as BaseGalleryContentPagingFragment
        // Any failure while reading the item, such as a position outside data, is treated as no
        // entry and the click is dropped.
        val entry: GalleryEntry? = try {
            val item = adapter.data[position]
            if (item is GalleryEntry) item else null
        } catch (e: Exception) {
            null
        }
        if (entry != null) {
            fragment.onEntryClicked(entry, position)
        }
    }
}
