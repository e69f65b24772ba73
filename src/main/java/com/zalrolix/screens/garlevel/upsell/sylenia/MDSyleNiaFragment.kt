/*
 * Shows the upsell screen: a banner, a price line, a "no thanks" link, a purchase button and an
 * endless horizontal gallery of template cards. onCreateView inflates the layout and starts
 * loading the banner image, but the gallery is only filled inside that load callback. The callback
 * builds templateIds, installs TemplatePagerAdapter, attaches the listeners and picks a starting
 * position near the middle of the gallery. The adapter maps every gallery position onto a template
 * index and builds one TemplatePageHolder view per template, each holding a square card of
 * pageWidth. templateIds and currentPage are shared with the purchase button, which opens the
 * template at currentPage.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia

import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Gallery
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.core3.AppState
import app.display.ScreenUtils
import app.event.CoverEvent
import app.event.CropEvent
import app.colors.BitmapUtils
import app.colors.ColorUtils
import app.holiday.network.HolidayPriceConfig
import app.sylenia.listeners.SyleNiaItemClickListener
import app.sylenia.listeners.SyleNiaSpinnerSelectedListener
import app.log.Logger
import app.context.StringResources
import app.upsell4.UpsellEntryPoint
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardViewFactory
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager
import com.viewpagerindicator.AnalyticsHolder
class MDSyleNiaFragment : MDBaseSyleNiaFragment() {

    lateinit var bannerView: ImageView
    lateinit var pager: Gallery
    lateinit var adapter: TemplatePagerAdapter
    var priceText: TextView? = null
    var noThanksText: TextView? = null
    lateinit var purchaseButton: Button
    @JvmField var currentPage = 0
    @JvmField var templateIds = ArrayList<String>()
    @JvmField var pageWidth = 0

    /**
     * Shows the save-for-later label only when three things hold: the activity is marked
     * saved-for-later, the card cache is enabled, and the screen was not reached by editing from
     * the shopping cart. Otherwise it shows "no thanks". It returns early before onCreateView has
     * found the view, and onResume calls it every time the screen comes back.
     */
    fun updateNoThanksText() {
        if (noThanksText == null) return
        if (activity != null && (activity as MDSyleNiaActivity).isSavedForLater && MDCardCacheManager.getInstance().enableCache() && !(activity as MDSyleNiaActivity).fromShoppingCartByEdit) {
            noThanksText!!.text = StringResources.getString(R.string.TXT_HC_SAVEFORLATER)
        } else {
            noThanksText!!.text = StringResources.getString(R.string.TXT_NO_THANKS)
        }
    }

    /**
     * Stores the index as currentPage. The banner callback calls it with 0 when currentPage no
     * longer fits the size of templateIds.
     */
    fun selectPage(index: Int) {
        try {
            if (index >= templateIds.size) {
                currentPage = templateIds.size - 1
            }
            currentPage = index
        } catch (e: Exception) {
            currentPage = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true)
        val action_bar = (activity as AppCompatActivity).supportActionBar
        if (action_bar != null) {
            action_bar.setDisplayHomeAsUpEnabled(true)
            action_bar.setDisplayUseLogoEnabled(false)
            action_bar.setDisplayShowHomeEnabled(true)
            // The home-as-up options are still set up, but the bar is hidden here and hidden again
            // in onResume.
            if (action_bar.isShowing) {
                action_bar.hide()
            }
        }
        rootView = inflater.inflate(R.layout.md_fragment_sylenia, container, false)
        pager = rootView!!.findViewById(R.id.pager)
        bannerView = rootView!!.findViewById(R.id.image_navigation)
        //banner
        var url = HolidayPriceConfig.getBannerBUrl()
        // Uses banner URL B by default and URL A only when the entry point is CHECKOUT. It sets
        // the matching bundled drawable first, so something shows until the remote image arrives.
        if (MDSyleNiaActivity.getComeFrom() == UpsellEntryPoint.CHECKOUT) {
            url = HolidayPriceConfig.getBannerAUrl()
            BitmapUtils.setImageResource(AppState.getApplication(), bannerView, R.drawable.banner_slot_hc_a)
        } else {
            BitmapUtils.setImageResource(AppState.getApplication(), bannerView, R.drawable.banner_slot_hc_b)
        }
        // Everything below runs only when the image result arrives, even if the bitmap is null.
        // Until then the gallery has no adapter and no listeners, and adapter is not yet
        // initialised.
        MDResourceHelper.getInstance().loadImage(url, bannerView, object : MDResourceHelper.ImageLoadCallback {
            override fun onImageResult(url: String, view: View, bitmap: Bitmap?) {
                val para = view.layoutParams as RelativeLayout.LayoutParams
                if (bitmap != null) {
                    para.width = ScreenUtils.getScreenWidth(activity)
                    // Keeps the bitmap's aspect ratio at full screen width using integer division.
                    // For example, a 1080 px screen and a 600x200 bitmap give a height of
                    // 1080*200/600 = 360.
                    para.height = ScreenUtils.getScreenWidth(activity) * bitmap.height / bitmap.width
                }
                view.layoutParams = para
                (view as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                // The fragment may have lost its activity by the time the callback arrives. In
                // that case the gallery is left empty.
                if (activity != null) {
                    if (currentPage >= templateIds.size) {
                        selectPage(0)
                    }
                    //init datas
                    val syleNiaTemplates = MDSyleNiaTemplateManager.getInstance().allSyleNiaTemplates
                    Logger.d("zzzzz", "initDatas--->templates.size = " + (syleNiaTemplates?.size ?: 0))
                    // Collects the non-empty template IDs known to the template manager, so the
                    // next loop can tell which cart IDs are not among them.
                    val systemTemplateIds = ArrayList<String>()
                    if (syleNiaTemplates != null && syleNiaTemplates.size > 0) {
                        var i = 0
                        val templatesSize = syleNiaTemplates.size
                        while (i < templatesSize) {
                            val template = syleNiaTemplates[i]
                            if (template.templateID != null && template.templateID.length > 0) {
                                systemTemplateIds.add(template.templateID)
                            }
                            i++
                        }
                    }
                    // Cart item template IDs that are not system templates go first, with no
                    // duplicates.
                    val items = MDSyleNiaCart.getInstance().items
                    if (items != null && items.size > 0) {
                        var i = 0
                        val itemsSize = items.size
                        while (i < itemsSize) {
                            val item = items[i]
                            if (item.templateId != null && item.templateId.length > 0 && !templateIds.contains(item.templateId) && !systemTemplateIds.contains(item.templateId)) {
                                templateIds.add(item.templateId)
                            }
                            i++
                        }
                    }
                    // System templates are added after the cart-only ones. templateIds is a field
                    // and is never cleared, so contains() is what stops a repeated callback from
                    // adding entries twice.
                    if (syleNiaTemplates != null && syleNiaTemplates.size > 0) {
                        var i = 0
                        val templatesSize = syleNiaTemplates.size
                        while (i < templatesSize) {
                            val item = syleNiaTemplates[i]
                            if (item.templateID != null && item.templateID.length > 0 && !templateIds.contains(item.templateID)) {
                                templateIds.add(item.templateID)
                            }
                            i++
                        }
                    }
                    // The adapter sizes its page cache from templateIds when it is created. IDs
                    // added to the list later have no slot.
                    adapter = TemplatePagerAdapter(templateIds)
                    pager.adapter = adapter
                    pager.setBackgroundColor(0x00ff0000)
                    pager.setBackgroundResource(R.drawable.empty)
                    pager.onItemSelectedListener = SyleNiaSpinnerSelectedListener(this@MDSyleNiaFragment)
                    pager.onItemClickListener = SyleNiaItemClickListener(this@MDSyleNiaFragment)
                    // Skipped when the list is empty, because the modulo below would divide by
                    // zero.
                    if (templateIds.size > 0) {
                        var templateId: String?
                        if (MDCardCacheManager.getInstance().enableCache()) {
                            // caching
                            templateId = MDSyleNiaCart.getInstance().lastEditTemplateId
                        } else {
                            // An empty ID sends the selection to the first template.
                            templateId = ""
                        }
                        // start near the middle of the endless gallery so it can scroll both ways
                        if (!TextUtils.isEmpty(templateId)) {
                            // if last edit template is not empty, set it as initial page
                            val idx = templateIds.indexOf(templateId)
                            // 1073741823 is half of Integer.MAX_VALUE, rounded down. Subtracting
                            // the remainder lands on a multiple of the size, so wrapPosition maps
                            // it to index 0, and idx is added to that. For example, with 5 IDs the
                            // remainder is 3, giving 1073741820, which maps to index 0; with idx 2
                            // the selection is 1073741822. An idx of -1 from indexOf lands on the
                            // last template.
                            pager.setSelection((1073741823 - 1073741823 % templateIds.size + idx))
                        } else {
                            pager.setSelection((1073741823 - 1073741823 % templateIds.size))
                        }
                    }
                    // Computed only once: the screen width minus 40dp and 60dp. For example, a
                    // 1080 px screen at density 3 gives 1080 - 120 - 180 = 780.
                    if (pageWidth <= 0) {
                        pageWidth = (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dipToPixels(AppState.getApplication(), 40f) - ScreenUtils.dipToPixels(AppState.getApplication(), 60f)).toInt()
                        Logger.d("SyleNia_Size", "initPageView, page_width: " + pageWidth)
                    }
                    pager.viewTreeObserver.addOnGlobalLayoutListener(PageWidthLayoutListener(this@MDSyleNiaFragment))
                }
            }
        })
        //on banner listener
        bannerView.setOnClickListener {
            // activity!! throws if the banner is tapped after the fragment has been detached.
            val dialog = PromoOverlayDialog(activity!!)
            dialog.show()
        }

        //end banner
        val containerPager = rootView!!.findViewById<RelativeLayout>(R.id.container_pager)
        priceText = rootView!!.findViewById(R.id.txt_price)
        // The price is hidden on screens of 240 dpi and below.
        if (resources.displayMetrics.densityDpi <= 240) {
            priceText!!.visibility = View.GONE
        }
        noThanksText = rootView!!.findViewById(R.id.txt_nothanks)
        // Assigning the flags replaces every paint flag with underline alone, so anti-aliasing has
        // to be turned back on after.
        noThanksText!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        noThanksText!!.paint.isAntiAlias = true
        noThanksText!!.setOnClickListener { (activity as MDSyleNiaActivity).exitUpsell() }



        purchaseButton = rootView!!.findViewById(R.id.button_purchase)
        // Colours from the config are applied only when their strings are not empty. Otherwise the
        // layout's own colours stay.
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_color())) {
            val buttonColor = ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_color())
            ViewCompat.setBackgroundTintList(purchaseButton, ColorStateList.valueOf(buttonColor))
        }
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_btn_text_color())) {
            val buttonTextColor = ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_btn_text_color())
            purchaseButton.setTextColor(buttonTextColor)
        }
        purchaseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val templates = MDSyleNiaTemplateManager.getInstance().allSyleNiaTemplates
                // Opens personalisation only when the manager is ready and templateIds holds at
                // least as many entries as there are templates. currentPage is used directly as an
                // index into templateIds.
                if (MDSyleNiaTemplateManager.isReady()) {
                    if (templates != null && templateIds.size >= templates.size) {
                        (activity as MDSyleNiaActivity).showPersonalize(templateIds[currentPage])
                    }
                }

                // The crop event is sent on every tap, whether or not personalisation opened.
                val cropEvent = CropEvent()
                val tracker = AnalyticsHolder.listener
                if (tracker != null) {
                    tracker.onEvent(cropEvent)
                }
            }
        })
        return rootView!!
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes back. True is returned for every item, so all items count as handled here.
        if (item.itemId == android.R.id.home) {
            activity!!.onBackPressed()
        }
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val action_bar = (activity as AppCompatActivity).supportActionBar
        if (action_bar!!.isShowing) {
            action_bar.hide()
        }
        updateNoThanksText()
        // Shrinks pageWidth to the gallery's measured height when that height is known and not
        // larger than pageWidth. For example, 780 with a measured height of 700 becomes 700. Only
        // pages built after this use the new width.
        if (pageWidth >= pager.measuredHeight && pager.measuredHeight > 0) {
            pageWidth = pager.measuredHeight
            Logger.d("SyleNia_Size", "onResume, page_width: " + pageWidth)
        }
        // The status bar colour is set from the config on each resume, but only when the value is
        // not empty.
        if (!TextUtils.isEmpty(HolidayPriceConfig.getPcu_welcome_status_bar_color())) {
            val statusbarColor = ColorUtils.colorWithHexString(HolidayPriceConfig.getPcu_welcome_status_bar_color())
            ScreenUtils.setWindowStatusBarColorByColorValue(activity, statusbarColor)
        }

        // A cover event goes to the analytics listener on every resume, when a listener is set.
        val coverEvent = CoverEvent()
        val tracker = AnalyticsHolder.listener
        if (tracker != null) {
            tracker.onEvent(coverEvent)
        }
    }

    /**
     * Builds the page view for one template ID. It keeps the card container and loading views for
     * later use.
     */
    inner class TemplatePageHolder(var templateId: String?) {
        var pageView: View? = null
        @JvmField var templateContainer: ViewGroup? = null
        @JvmField var loading: ProgressBar? = null

        /**
         * Inflates the page only once per holder and tags it with the position. If the ID is not
         * empty, it adds a square card of pageWidth as the container's first child. Any exception
         * while making the card is printed, and the page is returned without a card.
         */
        fun createPageView(parent: ViewGroup?, inflater: LayoutInflater, position: Int): View {
            if (pageView == null) {
                pageView = inflater.inflate(R.layout.md_item_sylenia_template, parent, false)
            }
            pageView!!.tag = "sylenia_template_container" + position
            val templateRoot = pageView!!.findViewById<FrameLayout>(R.id.template_root)
            val width = pageWidth
            templateContainer = pageView!!.findViewById(R.id.template_container)
            loading = pageView!!.findViewById(R.id.loading)
            try {
                val id = templateId
                if (id != null && id.length > 0) {
                    val template = MDSyleNiaTemplateManager.getSyleNiaTemplate(templateId)
                    Logger.d("SyleNia_Size", "instantiateItem, index: " + position + " page_width: " + pageWidth)
                    CardViewFactory.getInstance()
                    val listener = CardOverlayVisibilityListener(this)
                    val cardView: CardView = CardViewFactory.createCardView(activity, template, width, width, false, false, listener)
                    templateContainer!!.addView(cardView, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return pageView!!
        }
    }

    inner class TemplatePagerAdapter(var templateIds: List<String>) : BaseAdapter() {
        @JvmField var pageViews: Array<View?>?

        fun wrapPosition(position: Int): Int {
            // Maps a gallery position onto a template index. For example, with 3 templates,
            // position 7 becomes 1, while positions below the size are returned unchanged.
            return if (position >= templateIds.size) position % templateIds.size else position
        }

        override fun getCount(): Int {
            // A huge count is what makes the gallery endless. An empty list gives no items, which
            // is why the selection code checks the size first.
            return if (templateIds.size > 0) Integer.MAX_VALUE else 0
        }

        override fun getItem(position: Int): Any {
            return templateIds[wrapPosition(position)]
        }

        override fun getItemId(position: Int): Long {
            return wrapPosition(position).toLong()
        }

        /**
         * Ignores convertView and instead keeps one cached view per template index.
         */
        override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
            val position = wrapPosition(i)

            //preload template
            if (pageViews!![position] == null) {
                val holder = TemplatePageHolder(templateIds[position])
                pageViews!![position] = holder.createPageView(parent, layoutInflater, position)
            }

            // Also builds the page for the next index ahead of time. For example, with 3
            // templates, i = 5 maps to index 2 and the next index is wrapPosition(3) = 0.
            val prevPosition = wrapPosition(position + 1)

            if (pageViews!![prevPosition] == null) {
                val holder = TemplatePageHolder(templateIds[prevPosition])
                pageViews!![prevPosition] = holder.createPageView(parent, layoutInflater, prevPosition)
            }

            // A page already shown at another position gets a fresh copy, since one view cannot
            // sit in the gallery twice.
            if (pageViews!![position]!!.parent != null) {
                return TemplatePageHolder(templateIds[position]).createPageView(parent, layoutInflater, position)
            }
            return pageViews!![position]!!
        }

        init {
            // One slot per template, filled lazily by getView.
            pageViews = arrayOfNulls(templateIds.size)
        }
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
