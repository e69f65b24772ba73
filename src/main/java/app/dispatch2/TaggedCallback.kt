package app.dispatch2

import com.alnoro.wrenda.commonlibrary.tools.network.HttpUtil
import analytics.GalleryTracker
import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog

import bundles.PhotoBundleState
import com.facebook.internal.ImageRequest
import com.facebook.internal.ImageResponse
import com.facebook.login.widget.ProfilePictureView
import com.jallator.shippingaddress.view.addressview.ProceedClickListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.wrenda.commonlibrary.tools.network.ResponseParser
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectThemeActivity
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.fplib.workflow.filter.FilterDialogFragment
import com.zalrolix.fplib.workflow.selectphoto.local.LocalGalleryProvider
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMonthPhotosChildPage
import com.zalrolix.gallerylib.local.fragment.LocalMainPage
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.MessageInputController
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment
import com.zalrolix.views.SizeAndCountPickerDialog

import dialogs.CancelCutListener
import app.drawer.DialogShowListener
import entries.JsonEntry
import filterevents.FilterEvents
import filtermodel.Filter
import gallery.GalleryEvents
import gallery.GalleryGroupHeader
import app.gallery6.GalleryItem
import gallery.GallerySource

import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import localgallery.LocalAlbum
import messages.MessageSuggestions

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.ResponseBody
import okhttp3.internal.Util

import org.json.JSONException
import org.json.JSONObject

import drarino.BackgroundRemovalCallback
import products.ProductManager

import retrofit2.Converter

import app.dispatch2.g1_2
import sections.LocalSection
import norriro.NorriroWorkflow
import timing.ServerTime
import app.display.ScreenUtils

/**
 * One implementation behind many small callbacks; [kind] picks the behaviour
 * where a single method serves several callers, [target] is the captured object.
 */
class TaggedCallback(
        val target: Any,
        val kind: Int) : q0.b_2.c_2,
        androidx.camera.core.h_2.h_3.c_2,
        ImageRequest.Callback,
        Deferred.DeferredHandler<Any>,
        MDResourceHelper.ImageLoadCallback,
        Converter<ResponseBody, JSONObject>,
        CALSelectThemeActivity.ThemeSelectListener,
        OnFailureListener,
        o6.c_2,
        io.reactivex.rxjava3.functions.Consumer,
        o6.b_2,
        SizeAndCountPickerDialog.SelectionListener,
        MessageSuggestions.Listener,
        io.reactivex.rxjava3.functions.BiFunction,
        ActivityResultCallback<ActivityResult>,
        ResponseParser.EntryListener,
        SelectBackgroundSheetFragment.BackgroundSelectionListener,
        EventListener.Factory {

    override fun updateBackgroundPhoto() {
        val fragment = target as DrariNoFragment
        val photo = PhotoBundleState.getInstance().background
        // Nothing happens when the selected background equals the one already shown.
        if (!photo.backgroundImage.equals(fragment.backgroundImage)) {
            fragment.onBackgroundChanging()
            // This is true only for a transition between empty and non-empty. Swapping one
            // background for another takes the cheaper updateBackgroundPreview path.
            fragment.backgroundAddedOrRemoved = TextUtils.isEmpty(photo.backgroundImage) || TextUtils.isEmpty(fragment.backgroundImage)
            fragment.backgroundImage = photo.backgroundImage
            fragment.bundleItem.hasBackground = !TextUtils.isEmpty(fragment.backgroundImage)
            if (fragment.backgroundAddedOrRemoved) {
                // A cutout is requested only once: when none exists yet and a background is now
                // present. Removing the background just shows the preview.
                if (fragment.bundleItem.cutout == null && !TextUtils.isEmpty(fragment.backgroundImage)) {
                    val source = fragment.bundleItem.photo
                    fragment.showProgress()
                    // The request asks for a 2400x2400 result from the bundle photo. Progress is
                    // shown before the workflow starts so the callback can hide it.
                    NorriroWorkflow.Request(source, Size(2400, 2400), 0).apply {
                        enabled = true
                        NorriroWorkflow.startNorriroWorkFlow(this, BackgroundRemovalCallback(fragment, this, source))
                    }
                } else {
                    fragment.showBackgroundPreview()
                }
            } else {
                fragment.updateBackgroundPreview()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any?, second: Any?): Any? {
        return (target as (Any?, Any?) -> Any?)(first, second) as String?
    }

    override fun b(output: androidx.camera.core.h_2.g_2) {
        (target as e0.l_2).run {
            synchronized(b) { c = 0 }
            synchronized(b) { d = 0 }
        }
    }

    override fun onMessageSelected(message: String?, willBeCut: Boolean) {
        val fragment = target as EditMessageFragment
        fragment.closeSuggestions()
        // Empty messages and a repeat of the latest history entry are ignored.
        if (!TextUtils.isEmpty(message) && !message.equals(fragment.inputController.history.latest())) {
            if (willBeCut) {
                val textWatcher = fragment.inputController
                // The undo state and the current text are captured before clearing, so Cancel can
                // restore the field exactly as it was.
                val cursorPos = textWatcher.undoState
                textWatcher.undoState = null
                val before = textWatcher.editText.text.toString()
                with(AlertDialog.Builder(fragment.activity!!).create()) {
                    setTitle(fragment.getString(R.string.whoops))
                    setMessage(fragment.getString(R.string.txt_input_text_cut_message))
                    // -1 and -2 are the positive and negative button slots of an Android dialog.
                    setButton(-1, fragment.getString(R.string.TXT_PROCEED),
                       ProceedClickListener(fragment, message))
                    setButton(-2, fragment.getString(R.string.TXT_CANCEL), CancelCutListener(fragment, cursorPos, before))
                    setOnShowListener(DialogShowListener(fragment, this, 1))
                    // The dialog cannot be dismissed by back or an outside tap, so the user must
                    // choose Proceed or Cancel.
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    show()
                }
            } else {
                fragment.inputController.undoState = null
                fragment.messageInput.setText(MessageInputController.clean(message))
                fragment.messageInput.setSelection(fragment.messageInput.getText()!!.length)
            }

            // Autofill is marked applied immediately, even while the cut dialog is still awaiting
            // a choice.
            val autoUpdater = fragment.inputController.autoFill
            autoUpdater.applied = true
            autoUpdater.text = message
        }
    }

    override fun c(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            14 -> {
                val fragment = target as GooglePhotoMonthPhotosChildPage
                val item = adapter.l(position)
                if (item is GalleryItem) {
                    // Kind 14 reacts only to the select-all control on a group header. Taps
                    // elsewhere are ignored.
                    if (view.id == R.id.tv_select_all) {
                        if (item is GalleryGroupHeader)
                            fragment.selectAll(item)
                    }
                }
            }
            else -> {
                val fragment = target as LocalMainPage
                val item = adapter.l(position)
                if (item is LocalAlbum) {
                    val header = item
                    when (view.id) {
                        R.id.album_root -> fragment.openAlbum(header)
                        R.id.tv_view_all -> {
                            val folderType = header.type
                            // Only the Years "view all" is tracked before opening. The Albums
                            // title opens all albums untracked, and other types do nothing.
                            if (folderType == LocalAlbum.Type.FOLDER_TYPE_YEARS_TITLE) {
                                GalleryTracker.trackViewAll(GalleryEvents.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL), "Years")
                                fragment.openSection(LocalSection.YEARS, null)
                            } else if (folderType == LocalAlbum.Type.FOLDER_TYPE_ALBUMS_TITLE)
                                fragment.openAllAlbums()
                        }
                        R.id.albums_view_all_root -> fragment.openAllAlbums()
                        R.id.album_other_item_root -> fragment.openAlbum(header)
                    }
                }
            }
        }
    }

    override fun onImageLoaded(url: String?, view: View, bitmap: Bitmap?) {
        var lp: RelativeLayout.LayoutParams
        when (kind) {
            8 -> {
                val activity = target as FPFullScreenImageActivity
                activity.showImage(view, bitmap)
            }
            16 -> {
                val fragment = target as CanvasFragment
                lp = view.layoutParams as RelativeLayout.LayoutParams
                // With a null bitmap the existing size is kept, but the scale type is still set
                // and the fragment is still notified.
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    // Height keeps the bitmap's aspect ratio at full screen width. Multiplying
                    // before dividing keeps integer precision: width 1080 with a 2000x1500 bitmap
                    // gives 810.
                    lp.height = ScreenUtils.getScreenWidth(fragment.activity) * bitmap.height / bitmap.width
                }
                view.layoutParams = lp
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.onPreviewImageLoaded()
            }
            19 -> {
                val fragment = target as TShirtFragment
                lp = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = ScreenUtils.getScreenWidth(fragment.activity) * bitmap.height / bitmap.width
                }
                view.layoutParams = lp
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.onPreviewImageLoaded()
            }
            else -> {
                val fragment = target as DynamicSizeFragment
                lp = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    lp.height = ScreenUtils.getScreenWidth(fragment.activity) * bitmap.height / bitmap.width
                }
                view.layoutParams = lp
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.onPreviewImageLoaded()
            }
        }
    }

    override fun j(other: Any?): Boolean {

        return with(target as me.zhanghai.android.fastscroll.b_2) {
            val event = other as MotionEvent
            if (!m) return@with false

            val x = event.x
            val y = event.y
            val padding = a()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    o = x
                    p = y
                    if (k.alpha > 0f && c(x, y, k)) {
                        r = y
                        s = n
                        f(true)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // A jump or grab starts only once vertical travel from the ACTION_DOWN point
                    // exceeds b and the press began inside j.
                    if (!t && c(o, p, j) && Math.abs(y - p) > b) {
                        if (c(o, p, k)) {
                            r = q
                            s = n
                        } else {
                            r = y
                            // This positions the thumb from the touch point minus top padding and
                            // half of i. For example, y 500, top 20 and i 60 give 450.
                            s = (y - padding.top - i / 2f).toInt()
                            val adjustedPadding = a()
                            val totalScrollRange = c.height - adjustedPadding.top - adjustedPadding.bottom
                            val scrollBarRange = totalScrollRange - i
                            val thumbOffset = j1.a_2.clamp(s, 0, scrollBarRange)
                            val scrollRange = d.c() - c.height
                            // The product is computed in Long so a large scroll range times the
                            // thumb offset cannot overflow Int before the division. Because the
                            // offset is clamped to 0..scrollBarRange, the result stays within
                            // 0..scrollRange. For example, scrollRange 10000, thumbOffset 300 and
                            // scrollBarRange 600 give 5000.
                            val scroll = (scrollRange.toLong() * thumbOffset / scrollBarRange).toInt()
                            d.e(scroll)
                        }
                        f(true)
                    }
                    if (t) {
                        val thumbTop = s + (y - r).toInt()
                        val adjustedPadding = a()
                        val totalScrollRange = c.height - adjustedPadding.top - adjustedPadding.bottom
                        val scrollBarRange = totalScrollRange - i
                        val thumbOffset = j1.a_2.clamp(thumbTop, 0, scrollBarRange)
                        val scrollRange = d.c() - c.height
                        val scroll = (scrollRange.toLong() * thumbOffset / scrollBarRange).toInt()
                        d.e(scroll)
                    }
                }
                // Cancel is handled like up, so an interrupted gesture still clears the dragging
                // state.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> f(false)
            }
            q = y
            t
        }
    }

    override fun g(completer: q0.b_2.a_2): String {
        return when (kind) {
            0 -> {
                (target as g0_2.f_2).a.j.a(completer, true)
                "TorchOn"
            }
            1 -> {
                val session = target as g1_2
                // The completer is stored under the session's lock on a.
                synchronized(session.a) {
                    // Only one release completer may be held. A second registration fails the
                    // check instead of replacing the first.
                    o1.h_2.checkState(session.n == null, "Release completer expected to be null")
                    session.n = completer
                    "Release[session=$session]"
                }
            }
            2 -> {
                val request = target as w.r_2
                request.d = completer
                "WaitForRepeatingRequestStart[$request]"
            }
            3 -> {
                val pipeline = target as y.w_2
                synchronized(pipeline.h) {
                    pipeline.k = completer
                    "CaptureProcessorPipeline-close"
                }
            }
            else -> {
                (target as z.e).a = completer
                "CaptureCompleteFuture"
            }
        }
    }

    override fun onCountSelected(count: Int, label: String?) {
        when (kind) {
            // Kind 17 targets the easel count, and every other kind targets the ornament count.
            17 -> (target as EaselFragment).countText.setText(count.toString())
            else -> (target as OrnamentFragment).countText.setText(count.toString())
        }
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    @Throws(IOException::class)
    override fun convert(body: ResponseBody): JSONObject? {
        try {
            val jsonObject = JSONObject(body.string())
            // The server timestamp is set only while unset. A response without "ts" yields 0,
            // which leaves it unset so a later response can still supply it.
            if (ServerTime.getServerTimeStamp() <= 0L) {
                ServerTime.setServerTimeStamp(jsonObject.optLong("ts", 0L))
            }
            return jsonObject
        } catch (e: JSONException) {
            // On malformed JSON the result comes from HttpUtil.handleJsonException rather than
            // a thrown JSONException.
            return HttpUtil.handleJsonException()
        }
    }

    override fun handle(provider: Provider<Any>) {
        AnalyticsDeferredProxy.a(target as AnalyticsDeferredProxy, provider)
    }

    override fun onCompleted(response: ImageResponse) {
        ProfilePictureView.a(target as ProfilePictureView, response)
    }

    @Suppress("UNCHECKED_CAST")
    override fun d(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        (target as FilterDialogFragment.FilterAdapter).run {
            val filter = k(position) as Filter
            selectedKey = filter.key()
            notifyDataSetChanged()
            // Listeners are notified while holding the list's lock, after the adapter has redrawn
            // with the new selection.
            synchronized(FilterEvents.listeners) {
                for (listener in FilterEvents.listeners as Iterable<FilterEvents.Listener>) {
                    listener.onFilterSelected(filter)
                }
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        (target as DynamicFragment).run {
            // Any result other than RESULT_OK leaves the current product untouched.
            if (result.resultCode == Activity.RESULT_OK) {
                product = ProductManager.getInstance().currentProduct()
                refreshProduct()
            }
        }
    }

    override fun accept(t: Any?) {
        LocalGalleryProvider.handleEvent(target as LocalGalleryProvider, t as ys.c_2?)
    }

    override fun create(call: Call): EventListener = Util.b(target as EventListener, call)

    @Suppress("UNCHECKED_CAST")
    override fun onEntry(name: String?, json: JSONObject?) {
        (target as ArrayList<JsonEntry>).add(JsonEntry(name, json))
    }

}
