/*
 * Routes callbacks from several unrelated UI components to one target object, casting that target
 * to the concrete type each callback expects. Image-load results size a product fragment's image
 * to the screen width and then set up its pager. Link clicks build a URL with app and language
 * query parameters and open it. Holiday picks, text-size menu clicks and photo edits refresh
 * adapters, settings and warning views. Only onImageResult reads kind; every other callback infers
 * the target's type from which interface was called, so a mismatched target throws
 * ClassCastException.
 */
package app.dispatch2

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.designer.AppSettings
import account.ApiUrls
import app.common.BrowserUtils
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity
import com.alnoro.wrenda.commonlibrary.view.LiveText
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.HolidayEditDialog
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport
import com.zalrolix.screens.garlevel.MDPhotoEditHelper
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioTabView
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDTextSizeMenuSubView
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment
import com.zalrolix.views.ImageTouchView
import app.config.PromoWebDialog
import app.display.ScreenUtils
import app.calendar2.HolidayCalendar
import app.analytics.tracking.LocaleHelper

/**
 * Shared listener that forwards callbacks to [target]; [kind] selects the behaviour
 * where one callback serves several kinds of target.
 */
class MultiTargetListener(val target: Any, val kind: Int) : MDResourceHelper.ImageLoadCallback,
    LiveText.OnLinkClickListener, HolidayEditDialog.HolidaySelectListener, CALMyCalendarActivity.OnItemLongClickListener,
    ImageTouchView.ImageChangeListener, ItemClickSupport.OnItemClickListener {

    /**
     * Kind 25 treats the target as a MagnetFragment, and any other value treats it as a
     * PosterFragment. Both branches require the view to be an ImageView with RelativeLayout
     * params.
     */
    override fun onImageResult(url: String?, view: View, bitmap: Bitmap?) {
        when (kind) {
            25 -> {
                val fragment = target as MagnetFragment
                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    layoutParams.width = ScreenUtils.getScreenWidth(fragment.activity)
                    val screenWidth = ScreenUtils.getScreenWidth(fragment.activity)
                    // Keeps the bitmap's aspect ratio at full screen width. For example, an
                    // 800x400 bitmap on a 1080-pixel screen gives 400*1080/800 = 540. Multiplying
                    // before dividing limits integer truncation.
                    layoutParams.height = bitmap.height * screenWidth / bitmap.width
                }
                // The params are reassigned even when bitmap is null, so a failed load keeps the
                // existing size but still gets a layout pass.
                view.layoutParams = layoutParams
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                // The pager is set up only after the image is sized, and this happens whether or
                // not the load succeeded.
                fragment.setupPager()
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
                fragment.setupPager()
            }
        }
    }

    /**
     * Marks the editor as changed, then recomputes the low-resolution warning from the cart item
     * that matches this card's template.
     */
    override fun imageChanged(cardPhotoView: View?) {
        val cardView = target as CardView
        val changeListener: CardView.PhotoChangedListener? = cardView.photoChangedListener
        if (changeListener != null) {
            (changeListener as MDHoliayCardEditorActivity).hasChanges = true
        }
        val maskHelper: MDPhotoEditHelper? = cardView.photoView.getMaskHelper()
        if (maskHelper != null && cardView.template != null) {
            val itemByTemplateID = MDSyleNiaCart.getInstance()
                .getItemByTemplateID(cardView.template.getTemplateID())
            // The mask helper is loaded from the cart item before its relative meta is computed
            // for the resolution check.
            maskHelper.loadFromCardItem(itemByTemplateID)
            val showIndicator = CardView.isLowResolution(itemByTemplateID, maskHelper.computeRelativeMeta())
            val indicatorView = cardView.warningView
            if (indicatorView != null) {
                // 0 and 8 are View.VISIBLE and View.GONE.
                indicatorView.visibility = if (showIndicator) 0 else 8
            }
        }
    }

    override fun onUseSelected(url: String, type: LiveText.LinkType?) {
        val activity = target as UpsellShoppingCartActivity
        val fullUrl: String
        // When the URL already has a query, the parameters are joined with &; otherwise ? starts
        // the query. For example, "page?x=1" becomes "page?x=1&_app=...&_language=...".
        if (url.contains("?")) {
            fullUrl = StringBuilder().append(url).append("&_app=").append(ApiUrls.getClientID()).append("&_language=")
                .append(LocaleHelper.getLocaleString()).toString()
        } else {
            fullUrl = StringBuilder().append(url).append("?_app=").append(ApiUrls.getClientID()).append("&_language=")
                .append(LocaleHelper.getLocaleString()).toString()
        }
        // TYPE_PO shows a cancelable promo dialog that loads fullUrl, and TYPE_WEB opens fullUrl
        // in an external browser. Any other type, or null, does nothing.
        if (type == LiveText.LinkType.TYPE_PO) {
            val dialog = object : PromoWebDialog(activity) {
                override fun getUrl() = fullUrl
            }
            dialog.setCancelable(true)
            dialog.show()
        } else if (type == LiveText.LinkType.TYPE_WEB) {
            BrowserUtils.openOutBrowser(activity, fullUrl)
        }
    }

    override fun onHolidaySelected(holiday: HolidayCalendar.HolidayDate) {
        val adapter = target as CALMyCalendarActivity.HolidayAdapter
        // The dialog has stored the holiday already; the whole list is rebound to reflect it.
        adapter.notifyDataSetChanged()
    }

    override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
        val subView = target as WDTextSizeMenuSubView
        // Position 2 maps to BIG, position 1 to MEDIUM, and position 0 or any other position to
        // SMALL.
        var size = MDBaseCaption.CaptionSize.SMALL
        if (position == 2) {
            size = MDBaseCaption.CaptionSize.BIG
        } else if (position == 1) {
            size = MDBaseCaption.CaptionSize.MEDIUM
        }
        // The chosen size is saved under "last_size" before the menus are updated.
        AppSettings.instance().putValue("last_size", size.value)
        val listener: WDAlroLioTabView.CaptionChangeListener? = subView.captionChangeListener
        if (listener != null) {
            // The listener is assumed to be the WDAlroLioManager. Both captions get the same
            // size.
            val manager = listener as WDAlroLioManager
            manager.menuSettings.show2()
            manager.primaryMenuView.setSizeMenuSize(size)
            manager.alroLioView.setSizeMenuSize(size)
        }
        // The adapter is rebound whether or not a listener exists, so the list always shows the
        // new selection.
        subView.adapter.notifyDataSetChanged()
    }
}
