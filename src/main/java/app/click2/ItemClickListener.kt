/*
 * Handles clicks in four modes selected by `mode`. In mode 0, the instant-book fragment logs a
 * design event and renders page 0 to a JPEG cover preview. That file becomes the book's thumbnail,
 * and for three app types it is also queued for upload through an Rx chain on the IO scheduler.
 * Mode 0 then calls the activity's ValreBex handler when the book has that type, and tracks the
 * click. Mode 1 forwards a message while the adapter is animating, mode 2 queues uploads for
 * ordered dynamic cart items and shows their progress, and any other mode passes the template at
 * the holder's position to the adapter callback.
 */
package app.click2

import android.view.View
import aimessage.MessageAdapter
import app.callback.dispatch.DispatchCallback
import app.colors.BitmapUtils
import app.cart.dynamic.DynamicItemManager
import app.core3.AppState
import app.display.FileUtils2
import app.galnovio.UploadCallback
import app.event.DesignEvent
import app.toggle.EventTracker
import app.toggle.SilentTrackCallback
import app.log.HashUtils
import app.log.Logger
import app.product.ProductType
import app.tasks.CallbackAdapter
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import upsell.ui.UpsellTemplateAdapter
import apiclient.ApiClient
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.view.CALPageView
import com.zalrolix.calendar.workflow.pages.designphotobook.CALIxriTraFragment
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.valrebex.InstantIxriTraActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.viewpagerindicator.AnalyticsHolder
import java.io.File

/**
 * `second` is read as nullable only in mode 0. Every other mode casts it to a non-null type and
 * throws if it is null.
 */
class ItemClickListener(
    val mode: Int,
    val first: Any,
    val second: Any?
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val fragment = first as CALIxriTraFragment
                val book = second as IxriTra?
                if (book != null && book.productOption != null) {
                    val event = DesignEvent(book.productOption.description)
                    val tracker = AnalyticsHolder.listener
                    // If no listener is registered, the event is dropped without error.
                    tracker?.onEvent(event)
                }
                if (BookManager.instance.currentBook != null) {
                    IxriTraPageUtils.instance()
                    val activity = fragment.activity
                    // `toInt` truncates, so a page width of 812.7 becomes 812.
                    val width = fragment.m_fPageWidth.toInt()
                    val height = fragment.m_fPageHeight.toInt()
                    val page = IxriTraPageUtils.getPage(0)
                    var view: CALPageView? = null
                    if (page != null && activity != null) {
                        // The view is built only when both the page and the activity exist.
                        // Otherwise an error is logged, `view` stays null, and all the thumbnail
                        // work below is skipped.
                        view = page.createLegacyPageView(activity, width, height, null, false)
                    } else {
                        Logger.e("k", "getViewByIndex--->page==null!")
                    }
                    if (view != null) {
                        val bmp = view.getCachedBmpOfView()
                        // `view` is non-null only when `activity` was non-null, so this call
                        // receives the same activity that built the view.
                        val withForeground = IxriTra.mergeBitmapWithValreBexForeground(bmp, activity)
                        val dir = FileUtils2.getFilePath(AppState.getApplication())
                        val selectedBook = BookManager.instance.currentBook!!
                        val coverPreviewFileName = IxriTra.getCoverPreviewPath(selectedBook.bookUuid)
                        // The target path is the app file directory, a separator, and the cover
                        // preview name built from the book UUID. The returned path is what gets
                        // stored and uploaded.
                        val path = BitmapUtils.convertBitmapToJpgFile(
                            withForeground,
                            StringBuilder().append(dir)
                                .append(File.separator)
                                .append(coverPreviewFileName)
                                .toString()
                        )
                        // The thumbnail is set for every app type, while the upload below runs
                        // only for the three listed types.
                        selectedBook.thumbnailUrl = path
                        if (AppState.getAppName() == ProductType.PhotoBooks ||
                            AppState.getAppName() == ProductType.EasyTitle ||
                            AppState.getAppName() == ProductType.PhotoTitles
                        ) {
                            val customName = "calendar"
                            // The temporary id is a hash of the path, so the same path always
                            // gives the same id.
                            val tempId = HashUtils.getStringHash(path)
                            // The local path gets a file header prefix before it is converted to a
                            // URI.
                            val uri = FileUtils2.convertLocalPathToUri(FileUtils2.addFileHeadForPath(path))
                            val selectedPhoto = SelectedPhoto(
                                customName,
                                selectedBook.bookUuid,
                                tempId,
                                uri,
                                path,
                                "",
                                "",
                                "",
                                Source.Local,
                                System.currentTimeMillis(),
                                ApiClient.ServerType.OldAPI_Normal
                            )
                            selectedPhoto.preview = true
                            // The remote id is set to the local path.
                            selectedPhoto.remoteId = path
                            // The photo is mapped on an IO thread by `DispatchCallback(11)`, and
                            // its result goes to `CallbackAdapter(5, …)` together with the book.
                            // `onClick` returns without waiting for either step.
                            io.reactivex.rxjava3.core.Observable.just(selectedPhoto)
                                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                .map(DispatchCallback(11))
                                .subscribe(CallbackAdapter(5, selectedPhoto, selectedBook))
                        }
                    }
                }
                // This check does not depend on the thumbnail work. If the fragment's activity is
                // not an `InstantIxriTraActivity`, the cast throws.
                if (book != null && book.type == IxriTra.IxriTraType.ValreBex) {
                    val instantActivity = fragment.getActivity() as InstantIxriTraActivity
                    instantActivity.onValreBexClick()
                }
                EventTracker.getInstance()
                // The click is tracked every time this mode runs, whichever branches above were
                // taken.
                EventTracker.trackEvent("click_instant_book", SilentTrackCallback())
                return
            }
            1 -> {
                val adapter = first as MessageAdapter
                val holder = second as MessageAdapter.MessageViewHolder
                // Clicks while `animating` is false are ignored. `layoutPosition` is the holder's
                // position in the current layout.
                if (adapter.animating) {
                    val cur = holder.message
                    if (cur != null) {
                        val listener = adapter.messageActionListener
                        listener?.invoke(cur, holder.layoutPosition)
                    }
                }
                return
            }
            2 -> {
                val fragment = first as DynamicGiftBlanketPOFragment
                val blanketItem = second as DynamicItem
                // Quantities are reset first, before the cart is read.
                DynamicGiftBlanketPOFragment.resetItemQuantities(blanketItem)
                // The cart items are copied into a new list, and the loop runs over that copy.
                val items = ArrayList(MDCart.getInstance().getItemsForType(app.upsell4.ProductType.DYNAMIC))
                // The ids of the cart items that belong to the dynamic items added to the order.
                val finishedIds = DynamicItemManager.getInstance().orderedItems.values.flatMap { it.cartItems }.map { it.itemId }
                val tasks = ArrayList<SelectedPhoto>()
                for (ci in items) {
                    // Only cart items whose id appears among the ordered dynamic items become
                    // upload tasks. Each task is both enqueued and collected for the progress
                    // screen.
                    if (finishedIds.contains(ci.itemId)) {
                        val task = ci.buildUploadTask()
                        tasks.add(task)
                        ImageUploadManager.addTask(fragment.requireActivity(), task)
                    }
                }
                // The progress UI is shown even when no task was created.
                ImageUploadManager.showUploadProgress(fragment.requireActivity(), tasks, UploadCallback(fragment))
                return
            }
            else -> {
                val adapter = first as UpsellTemplateAdapter
                val holder = second as UpsellTemplateAdapter.TemplateViewHolder
                // `bindingAdapterPosition` is -1 when the holder is no longer bound, and the guard
                // below prevents indexing `data` with it.
                val position = holder.bindingAdapterPosition
                if (position < 0) return
                adapter.onClick.invoke(adapter.data[position])
                return
            }
        }
    }
}
