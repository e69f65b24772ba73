/*
 * Bundles several unrelated listener interfaces into one class that casts a single owner object to
 * a different type in each callback, so an instance is only usable for the callback matching its
 * owner. The kind number matters only when a quantity is picked, where it selects one of three
 * product fragments to update. Other callbacks scroll a mask text editor's caption on layout
 * changes, build SQLite helpers that use the no-backup directory, and collect JSON entries into a
 * list of NormalizedRects. The rest size a banner to screen width, open or snap-then-open a
 * template from a carousel click, and set a request holder's state when an Rx action runs.
 */
package app.garlevel.clicks

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.designer.AppSettings
import app.display.ScreenUtils
import app.event.EventTracker
import app.event.ShapeEvent
import app.layout3.NormalizedRect
import aimessage.RequestHolder
import masktext.DelayedScrollToCaptionTask
import masktext.ScrollToCaptionTask
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment
import com.zalrolix.views.ItemClickSupport2
import com.zalrolix.views.SizeAndCountPickerDialog
import com.viewpagerindicator.AnalyticsHolder
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import org.json.JSONObject
import java.util.Locale

/**
 * s is stored as owner. kind is read only by onCountAndSizeSelected.
 */
class MultiEventHandler(s: Any?, kind: Int) : SizeAndCountPickerDialog.SelectionListener,
    io.reactivex.rxjava3.functions.Action, MDResourceHelper.ImageLoadCallback, ItemClickSupport2.OnItemClickListener,
    JsonUtil.JsonEntryListener, WDAlroLioManager.LayoutChangedListener,
    SupportSQLiteOpenHelper.Factory {
    val owner: Any?
    val kind: Int
    /**
     * Type 0 always posts an immediate scroll. A non-zero type scrolls only while menuTab is 0 or
     * below, after 0 ms if the caption changed or 120 ms otherwise. For example, with menuTab 2
     * and type 1 nothing happens, while with menuTab 0 and type 3 the scroll is delayed and
     * menuTab becomes 3.
     */
    override fun onLayoutChanged(type: Int) {
        val ownerObj: MaskTextEditFragment = owner as MaskTextEditFragment
        if (type == 0) {
            ownerObj.textCaptionLayout.post(ScrollToCaptionTask(ownerObj))
        } else if (ownerObj.menuTab <= 0) {
            ownerObj.textCaptionLayout
                .postDelayed(DelayedScrollToCaptionTask(ownerObj),
                    (if (ownerObj.captionChanged) 0 else 120).toLong()
                )
        } else {
            return
        }
        // Once menuTab is positive, later non-zero types return early and leave it unchanged.
        ownerObj.menuTab = type
    }

    /**
     * Only the name and callback are taken from the incoming configuration. The context becomes
     * owner, and noBackupDirectory(true) makes the framework helper place the database in the
     * no-backup directory.
     */
    override fun create(
        openHelperConfig: SupportSQLiteOpenHelper.Configuration
    ): SupportSQLiteOpenHelper {
        val context: Context = owner as Context
        val builder: SupportSQLiteOpenHelper.Configuration.Builder =
            SupportSQLiteOpenHelper.Configuration.builder(context)
        builder.name(openHelperConfig.name)
        builder.callback(openHelperConfig.callback)
        builder.noBackupDirectory(true)
        val config: SupportSQLiteOpenHelper.Configuration = builder.build()
        return FrameworkSQLiteOpenHelperFactory().create(config)
    }

    /**
     * owner must be an ArrayList of NormalizedRect, and entries are appended in the order the
     * callback delivers them.
     */
    override fun onEntry(s: String, json: JSONObject) {
        (owner as ArrayList<NormalizedRect>).add(NormalizedRect(s, json))
    }

    /**
     * Kind 0 updates a WallFrameFragment, kind 1 a WoodenHeartFragment, and any other value a
     * DrariNoFragment. The size string s2 is not used.
     */
    override fun onCountAndSizeSelected(quantity: Int, s2: String?) {
        when (kind) {
            0 -> {
                val wallFrameFragment: WallFrameFragment = owner as WallFrameFragment
                wallFrameFragment.quantityText2.setText(quantity.toString())
            }

            1 -> {
                val woodenHeartFragment: WoodenHeartFragment = owner as WoodenHeartFragment
                woodenHeartFragment.quantityValueText.setText(quantity.toString())
            }

            else -> {
                // Only this branch stores the quantity on the fragment. Its label is the prefix
                // string directly followed by the number, with no separator.
                val drariNoFragment: DrariNoFragment = owner as DrariNoFragment
                drariNoFragment.quantity = quantity
                drariNoFragment.quantityText.setText(
                    String.format(
                        Locale.getDefault(),
                        "%s%d",
                        drariNoFragment.getString(R.string.TXT_QTY_POP),
                        drariNoFragment.quantity
                    )
                )
            }
        }
    }

    /**
     * view must be non-null. For a non-null bitmap, its layout params must be RelativeLayout
     * params, and the width becomes the screen width with the height kept in proportion. For
     * example, an 800x400 bitmap on a 1080-wide screen gets 400*1080/800 = 540. Multiplying before
     * dividing keeps integer precision.
     */
    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
        val dynamicFragment: DynamicFragment =
            owner as DynamicFragment
        val index = DynamicFragment.DEFAULT_INDEX
        val layoutParams: RelativeLayout.LayoutParams? = view!!.getLayoutParams()
                as RelativeLayout.LayoutParams?
        if (bitmap != null) {
            layoutParams!!.width = ScreenUtils.getScreenWidth(dynamicFragment.getActivity())
            layoutParams.height =
                bitmap.getHeight() * ScreenUtils.getScreenWidth(dynamicFragment.getActivity()) / bitmap.getWidth()
        }
        // With a null bitmap, the params are reapplied unchanged, yet the banner is still marked
        // loaded and the layout refreshed.
        view.setLayoutParams(layoutParams)
        (view as ImageView).setScaleType(ImageView.ScaleType.FIT_XY)
        dynamicFragment.bannerLoaded = true
        dynamicFragment.refreshLayout()
    }

    override fun onItemClicked(recyclerView: RecyclerView?, n: Int, view: View?) {
        val dynamicViewPagerFragment: DynamicViewPagerFragment =
            owner as DynamicViewPagerFragment
        val list: ArrayList<String>? = dynamicViewPagerFragment.templateIds
        val templateIndex: Int
        if (list != null && list.size != 0) {
            // Adapter positions map onto templates by modulo, so with 3 templates position 7
            // selects index 1. A null or empty list gives -1 and the click is ignored.
            templateIndex = n % dynamicViewPagerFragment.templateIds!!.size
        } else {
            templateIndex = -1
        }
        if (templateIndex >= 0) {
            val linearSnapHelper = dynamicViewPagerFragment.snapHelper
            val layoutManager: LinearLayoutManager = dynamicViewPagerFragment.layoutManager
            // The clicked item's view must be laid out, or the !! throws. A zero distance on both
            // axes means the item is already snapped.
            val calculateDistanceToFinalSnap: IntArray =
                linearSnapHelper.calculateDistanceToFinalSnap(
                    layoutManager,
                    layoutManager.findViewByPosition(n)!!
                )!!
            val templateId: String =
                dynamicViewPagerFragment.templateIds!![templateIndex]

            val normalizeTemplateId: String? =
                AppSettings.getInstance().normalizeTemplateId(listOf(templateId))
            // A snapped item opens at once. For product type custom_print, it goes to the text
            // edit page and a ShapeEvent is sent if a tracker is registered. Any other type shows
            // the template.
            if (calculateDistanceToFinalSnap[0] == 0 && calculateDistanceToFinalSnap[1] == 0) {
                val upsellActivity: MDUpsellTemplateActivity? =
                    dynamicViewPagerFragment.upsellActivity
                if (upsellActivity != null) {
                    upsellActivity.templateId = normalizeTemplateId
                    if ("custom_print" == AppSettings.getInstance().productType) {
                        upsellActivity.showTextEditPage(0, normalizeTemplateId)
                        val shapeEvent: ShapeEvent = ShapeEvent()
                        val analyticsListener: EventTracker? = AnalyticsHolder.listener
                        if (analyticsListener != null) {
                            analyticsListener.onEvent(shapeEvent)
                        }
                    } else {
                        upsellActivity.showTemplate(normalizeTemplateId)
                    }
                }
            } else {
                // An unsnapped item is first scrolled into its snap position. After 200 ms the
                // template is shown through the fragment rather than the activity.
                dynamicViewPagerFragment.pager
                    .smoothScrollBy(calculateDistanceToFinalSnap[0], calculateDistanceToFinalSnap[1])
                view!!.postDelayed(Runnable {
                    dynamicViewPagerFragment.showTemplate(
                        normalizeTemplateId
                    )
                }, 200L)
            }
        }
    }

    /**
     * State 3 is set only when a subscription exists and is disposed. A missing or live
     * subscription gives 1, and the listener is notified either way.
     */
    override fun run() {
        val requestHolder: RequestHolder<*> = owner as RequestHolder<*>
        val subscription = requestHolder.subscription
        if (subscription != null && subscription.isDisposed) {
            requestHolder.state = 3
            requestHolder.notifyListener()
        } else {
            requestHolder.state = 1
            requestHolder.notifyListener()
        }
    }

    init {
        owner = s
        this.kind = kind
    }
}
