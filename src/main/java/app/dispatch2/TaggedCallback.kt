/*
 * Adapts one object to many listener interfaces, with each callback casting the captured target to
 * a concrete screen, fragment or adapter and forwarding the event to it. Where a method serves
 * several callers, kind picks the target type; the other methods assume a single fixed type. A
 * target that does not match its kind fails the Kotlin cast with ClassCastException. The callbacks
 * share process-wide state: the server timestamp in AppState is set from the first response
 * carrying a positive "ts", and filter listeners in FilterRegistry.pendingFilters are notified
 * under that list's lock.
 */
package app.dispatch2

import com.alnoro.wrenda.commonlibrary.tools.network.HttpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectThemeActivity
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.fplib.workflow.filter.FilterDialogFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoMonthPhotosChildPage
import com.zalrolix.gallerylib.local.fragment.LocalMainPage
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.SelectBackgroundSheetFragment
import com.zalrolix.views.SizeAndCountPickerDialog

import app.gallery5.GalleryFolder
import app.image2.LutTransform
import app.photofilter.FilterRegistry

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import app.drarino.callbacks.PhotoSelectCallback

import retrofit2.Converter

import norriro.NorriroWorkflow
import app.core3.AppState
import app.display.ScreenUtils
import app.upsell4.MDProductFactory
import app.designer.AppSettings

/**
 * One implementation behind many small callbacks; [kind] picks the behaviour
 * where a single method serves several callers, [target] is the captured object.
 */
class TaggedCallback(
        @JvmField val target: Any,
        @JvmField val kind: Int) : MDResourceHelper.ImageLoadCallback,
        Converter<ResponseBody, JSONObject>,
        CALSelectThemeActivity.ThemeSelectListener,
        SizeAndCountPickerDialog.SelectionListener,
        OnItemClickListener,
        OnItemChildClickListener,
        ActivityResultCallback<ActivityResult>,
        SelectBackgroundSheetFragment.BackgroundSelectionListener {

    override fun onBackgroundSelected(bg: MDProductFactory.Product.BackgroundItem) {
        val fragment = target as DrariNoFragment
        val photo = bg
        if (!photo.backgroundId.equals(fragment.backgroundImage)) {
            // Runs before any field changes, so backgroundImage still holds the previous id at
            // this point.
            fragment.onBackgroundChanging()
            // True when switching between having a background and having none. For example,
            // current "" and picked "b1" gives true, while "b1" to "b2" gives false.
            fragment.backgroundAddedOrRemoved = TextUtils.isEmpty(photo.backgroundId) || TextUtils.isEmpty(fragment.backgroundImage)
            fragment.backgroundImage = photo.backgroundId
            fragment.bundleItem.hasBackground = !TextUtils.isEmpty(fragment.backgroundImage)
            if (fragment.backgroundAddedOrRemoved) {
                // A cutout is requested only when a background is being added and none exists yet.
                // Removing a background, where the new id is empty, goes straight to the preview.
                if (fragment.bundleItem.cutout == null && !TextUtils.isEmpty(fragment.backgroundImage)) {
                    val source = fragment.bundleItem.photo
                    fragment.showProgress()
                    // outlined is set inside apply before the request is passed to the workflow,
                    // so the workflow receives it fully configured.
                    NorriroWorkflow.WorkflowRequest(source, Size(2400, 2400), 0).apply {
                        outlined = true
                        NorriroWorkflow.startNorriroWorkFlow(this, PhotoSelectCallback(fragment, this, source))
                    }
                } else {
                    // Reached when a cutout already exists or the background was just removed.
                    fragment.showBackgroundPreview()
                }
            } else {
                // Both the old and new ids are non-empty, so only the existing preview is
                // refreshed.
                fragment.updateBackgroundPreview()
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // kind 14 targets the Google Photos month page; every other kind targets LocalMainPage.
        when (kind) {
            14 -> {
                val fragment = target as GooglePhotoMonthPhotosChildPage
                // Only the select-all child reacts; other child clicks are ignored.
                if (view.id == R.id.tv_select_all) {
                    fragment.onSelectAllClick(position)
                }
            }
            else -> {
                val fragment = target as LocalMainPage
                val item = adapter.getItem(position)
                // Items that are not GalleryFolder are ignored, so clicks on other row types do
                // nothing.
                if (item is GalleryFolder) {
                    val header = item
                    when (view.id) {
                        R.id.album_root -> fragment.onAlbumSelected(header)
                        // Both view-all ids open My Albums.
                        R.id.tv_view_all -> fragment.openMyAlbums()
                        R.id.albums_view_all_root -> fragment.openMyAlbums()
                        R.id.album_other_item_root -> fragment.onAlbumSelected(header)
                    }
                }
            }
        }
    }

    override fun onImageResult(url: String?, view: View, bitmap: Bitmap?) {
        var lp: RelativeLayout.LayoutParams
        // kind 8 is the full-screen image, 16 is canvas, 19 is T-shirt, and any other kind is
        // DynamicSizeFragment.
        when (kind) {
            8 -> {
                val activity = target as FPFullScreenImageActivity
                activity.fitImageToScreen(view, bitmap)
            }
            16 -> {
                val fragment = target as CanvasFragment
                lp = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    lp.width = ScreenUtils.getScreenWidth(fragment.activity)
                    // Sets the height so the image keeps its aspect ratio at full screen width.
                    // For example, with a 1080 screen and a 2000x1500 bitmap, 1080*1500/2000 =
                    // 810. Multiplying before dividing keeps integer precision. With a null bitmap
                    // the params are reassigned unchanged, but the scale type and pager setup
                    // still run.
                    lp.height = ScreenUtils.getScreenWidth(fragment.activity) * bitmap.height / bitmap.width
                }
                view.layoutParams = lp
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                fragment.setupPager()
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
                fragment.setupPager()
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
                // Unlike the canvas and T-shirt branches, this branch schedules a layout refresh
                // instead of setting up a pager.
                fragment.scheduleLayoutRefresh()
            }
        }
    }

    override fun onCountAndSizeSelected(count: Int, size: String?) {
        when (kind) {
            // kind 17 is the easel and any other kind is the ornament; the size argument is not
            // used.
            17 -> (target as EaselFragment).quantityText.setText(count.toString())
            else -> (target as OrnamentFragment).chooseQuantityValue.setText(count.toString())
        }
    }

    @Throws(IOException::class)
    override fun convert(body: ResponseBody): JSONObject? {
        try {
            // string() reads the whole body; an IOException from it propagates, as declared by
            // @Throws.
            val jsonObject = JSONObject(body.string())
            // The timestamp is stored only while it is not yet positive. A response without "ts"
            // yields 0 and leaves it unset, so a later response can still set it. Once a value
            // such as 500 is stored, later responses leave it unchanged.
            if (AppState.getServerTimeStamp() <= 0L) {
                AppState.setServerTimeStamp(jsonObject.optLong("ts", 0L))
            }
            return jsonObject
        } catch (e: JSONException) {
            // On malformed JSON the result comes from HttpUtil.handleJsonException rather than
            // a thrown JSONException.
            return HttpUtil.handleJsonException()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (target as FilterDialogFragment.FilterAdapter).run {
            val filter = getItem(position) as LutTransform
            // The selected name is stored before notifyDataSetChanged so that rows redraw with the
            // new selection.
            filterName = filter.name
            notifyDataSetChanged()
            // Locks the shared list so iteration cannot interleave with other code that locks the
            // same object. Listeners run while the lock is held, so a slow listener delays those
            // other users.
            synchronized(FilterRegistry.pendingFilters) {
                for (listener in FilterRegistry.pendingFilters as Iterable<FilterRegistry.FilterCallback>) {
                    listener.onSelected(filter)
                }
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        (target as DynamicFragment).run {
            // Any other result code, such as a cancel, leaves productInfo and the product display
            // unchanged.
            if (result.resultCode == Activity.RESULT_OK) {
                // Re-reads the product matching the current SKU from the selection before
                // refreshing the display.
                productInfo = MDProductFactory.getInstance().findProductInSelection(AppSettings.getInstance().currentSku)
                refreshProduct()
            }
        }
    }
}
