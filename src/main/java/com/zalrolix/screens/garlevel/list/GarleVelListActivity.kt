/*
 * Shows the deals list: a RecyclerView of upsell product groups taken from UpsellManager,
 * sometimes below a header or promo row, in one column or in a two-column grid chosen by an A/B
 * test. onCreate sets the title, loads the items and wires the adapter, click and scroll
 * listeners, then may open a splash, SMS, message or add-another dialog. A tap goes through
 * onItemSelected, which stores the chosen group in UpsellManager and starts the screen for its
 * product type; some types first go through launchItem, which makes sure a template is ready.
 * GarleVelAdapter turns adapter positions into data indexes with toDataPosition and binds photos,
 * overlays, sale icons and texts, while its clickBusy flag blocks further taps until the screen
 * resumes or a launch fails. Items seen while scrolling collect in viewRecords and are sent once
 * per visit from onStop, and companion helpers post the choice and tracking events.
 */
package com.zalrolix.screens.garlevel.list

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apiclient.ApiClient
import apiclient.ApiObserver
import app.upsell3.MenuHelper
import app.upsell3.ProductJsonManager
import app.core3.AppState
import app.product.ProductType as AppName
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calendar.CalendarConfig
import app.calendar.CalendarSku
import app.callback.CallbackDispatcher
import app.upsell.callback.UpsellCallbacks
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.calendar.mode.CALBookSettings
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fpuk.R
import com.zalrolix.repository.AccountRepository
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDAnimationGifPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDFCPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAReactiveActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDPBEmailAndPOActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.PhotoTileGifPCUActivity
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUActivity
import com.zalrolix.views.CustomPhotoView
import com.zalrolix.views.PhotoMaskDialog
import com.zalrolix.views.VisibilityWatchableProgressBar
import androidx.core.content.ContextCompat
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelOverlayTemplate
import app.garlevel.GarleVelRouter
import app.binding2.HeaderOverlayBinding
import app.binding2.GarlevelSeriesHeaderBinding
import app.seltazo.CalendarCheckoutListener
import app.seltazo.CancelClickListener
import app.seltazo.CartItemFilter
import app.seltazo.GridSpacingItemDecoration
import app.seltazo.ItemDataSelector
import app.seltazo.GarleVelClickListener
import app.seltazo.TextSizeAdjuster
import app.dispatch2.DispatchAdapter
import app.display.ScreenUtils
import app.photo.GifPcaLauncher
import com.bumptech.glide.load.resource.gif.GifDrawable
import app.ui3.AnalyticsHelper
import app.ui3.LayoutParamsUtils
import app.ui3.TextHeightHelper
import app.holiday.HolidaySource
import app.imageloading2.DisplayOptions
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.imageloading2.layoutFitWidth
import app.colors.BitmapUtils
import app.util6.AppUtils
import app.layout3.ScreenConfig
import app.layout3.TemplateConfigManager
import livechat.LiveChatManager
import solnovik.McActivityRepository
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pricing.CountryCheck
import app.context.StringResources
import app.designer.AppSettings
import sms.optin.SmsPoSwitchManager
import app.cache.TemplateManager
import app.toggle.EventTracker
import app.upload.ImageUploadManager
import app.upsell4.buildTrackingParams
import app.upsell4.MDProductFactory
import app.upsell4.MDProductFactory.Product
import app.upsell4.MDProductFactory.ProductGroup
import app.upsell4.ProductType
import app.upsell4.UpsellEntryPoint
import app.upsell4.UpsellManager
import app.upsell4.putUpsellSource
import app.upsell4.upsellProductTypeId
import app.upsell4.UpsellWorkflow
import androidx.core.view.ViewCompat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * UpsellManager is the shared state here: the fields below read its mode and flags once, when the
 * activity is constructed, while trackEvent, isCheckoutFlow and postMyDealChoice read the live
 * mode each time they run, so the two can differ if UpsellManager changes while the screen is
 * open.
 */
class GarleVelListActivity : MDBaseUpsellActivity() {

    /**
     * Built once in onCreate with RGB_565 pixels, which take two bytes per pixel instead of the
     * four of ARGB_8888, and with the cache skipped.
     */
    var imageDisplayOptions: DisplayOptions? = null
    /**
     * Width of the self_service_print drawable after density scaling, set in onCreate. Regular
     * rows divide their itemWidth by it to get the overlay matrix scale.
     */
    var imageWidthPx = 0
    /**
     * Animated background of the splash dialog. It stays null until showSplashDialog builds the
     * dialog, and onStart and onStop start and stop it only when it holds a GifDrawable.
     */
    var gifBackgroundView: ImageView? = null
    /**
     * Each HeaderViewHolder sets this as it is created, so it points at the newest header's GIF
     * view. onStop stops its animation.
     */
    var headerGifView: ImageView? = null

    // GarleVelListItem view analytics tracking
    class ItemViewRecord(var item: ProductGroup, var timestamp: Long)

    /**
     * Holds a GridLayoutManager in the two-column variant. GridLayoutManager extends
     * LinearLayoutManager, so the scroll listener's findFirstVisibleItemPosition and
     * findLastVisibleItemPosition calls work for both layouts.
     */
    var layoutManager: LinearLayoutManager? = null

    /**
     * Null before onCreate builds it and again after onDestroy. Callbacks that can run late, such
     * as the drawer receiver, template errors and retry listeners, check it before use.
     */
    var adapter: GarleVelAdapter? = null

    var recyclerView: RecyclerView? = null

    var splashDialog: Dialog? = null

    /**
     * Created on the first launchItem call and reused by later calls. The template callbacks
     * dismiss it only while the activity is not finishing.
     */
    var loadingDialog: ProgressDialog? = null

    var addMorePoDialog: PhotoMaskDialog? = null

    /**
     * The list that click and scroll code index into. The adapter holds the same list object, and
     * the drawer receiver replaces both together so their indexes stay aligned.
     */
    var items: ArrayList<ProductGroup>? = null

    /**
     * Pending cart items that CartItemFilter(0) accepts, copied into a new list at construction.
     * In "normal" mode the adapter takes over this same list, and regular rows read their preview
     * photo from its first element.
     */
    var cartItems: MutableList<MDCart.MDCartItem>? = MDCart.getInstance().pendingItems.filter { CartItemFilter(0).invoke(it) as Boolean }.toMutableList()

    /**
     * Upsell mode captured at construction. The adapter switches on its source string ("drawer",
     * "deeplink" or "normal"), and sendItemViewAnalytics picks its source screen from it.
     */
    var entrySource: UpsellWorkflow? = UpsellManager.getInstance().upsellMode

    /**
     * Keyed by the sku of each seen item's first product. LinkedHashMap keeps the order in which
     * items were first seen, and that is the order they are reported in.
     */
    val viewRecords: LinkedHashMap<String, ItemViewRecord> = LinkedHashMap()

    /**
     * Runs in declaration order with the property initializers, after the fields above and before
     * those below, and before onCreate.
     */
    init {
        ImageLoader.getInstance()
    }

    /**
     * True only when the mode is neither drawer nor deep link and UpsellManager.showUpsell is set.
     * onResume and onItemSelected clear showUpsell, so a later instance of this screen gets false
     * here unless something sets showUpsell again.
     */
    var isSplashFlow: Boolean = UpsellManager.getInstance().let {
        if (!UpsellWorkflow.isFromDrawer(it.upsellMode) && !UpsellWorkflow.isFromDeeplink(it.upsellMode)) it.showUpsell else false
    }
    /**
     * Header row flags. getItemCount, getItemViewType and toDataPosition add a leading row when
     * either flag is true, so changing one of them needs a full adapter refresh, or every index
     * shifts by one.
     */
    var showHeaderBanner: Boolean = UpsellManager.getInstance().canChangeUpsell
    var hasHeaderItem: Boolean = UpsellManager.getInstance().isPromoEnabled()
    /**
     * Read once. It switches the splash and header between two looks: artwork, text colours,
     * button tint and underline.
     */
    var isDiscountMode: Boolean = UpsellManager.getInstance().holidayTheme

    /**
     * Set in onCreate from the isLooperWithoutCheckout extra. The add-another dialog can appear
     * only when this is true.
     */
    var isLooperFlow: Boolean = false

    // A/B: 2-up grid layout
    var useTwoColumnGrid: Boolean = FPABTestRepository.isVariationB("garlevel_2up_banner")
    /**
     * Grid spacing, also subtracted in ItemViewHolder and alignTitleHeights. At 3x density
     * dp2px(6f) is 18 px, so a two-column cell on a 1080 px wide screen is 540 − 9 = 531 px wide.
     */
    val itemSpacingPx: Int = ScreenUtils.dp2px(6f)

    /**
     * Makes sendItemViewAnalytics report once per visit. onStart clears it, and it stays false
     * when sending throws, so the next onStop tries again.
     */
    var analyticsSent: Boolean = false

    var isNavigating: Boolean = false

    /**
     * Set when a row's photo fails to load and the row falls back to its template.
     */
    @JvmField var photoLoadFailed: Boolean = false

    /**
     * Local receiver registered in onCreate and removed in onDestroy. It refreshes only in drawer
     * mode, for the matching action and while the adapter exists. An empty new list is ignored, so
     * the screen keeps its current rows.
     */
    var drawerFilterReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)
                    && "drawer_garlevel_receive_filter" == intent.action && adapter != null) {
                val newitems = UpsellManager.getInstance().getUpsellItemsCopy()
                if (!newitems.isEmpty()) {
                    Log.i("GarleVelListActivityRefresh", "drawerGarleVelReceiver refresh")
                    // Both header flags are refreshed before notifyDataSetChanged because
                    // getItemCount and toDataPosition depend on them. Setting them afterwards
                    // would bind the new list with the old header offset.
                    showHeaderBanner = UpsellManager.getInstance().canChangeUpsell
                    hasHeaderItem = UpsellManager.getInstance().isPromoEnabled()

                    // Activity and adapter point at the same new list, so click and scroll indexes
                    // read the data the adapter shows.
                    items = newitems
                    adapter!!.items = newitems
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Order matters here. The early exits run before setContentView, the items must be loaded
     * before the adapter is built, and the adapter must exist before the span lookup or any click
     * handler runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent flagged finishGarleVelBCList only closes this screen: no layout, tracking or
        // receiver registration happens.
        if (intent.getBooleanExtra("finishGarleVelBCList", false)) {
            finish()
            return
        }
        // When the products count is exceeded, the back route runs first and then the screen
        // closes.
        if (intent.getBooleanExtra("is_exceed_max_products_count", false)) {
            GarleVelRouter.garleVelBack(null, null)
            finish()
            return
        }

        setContentView(R.layout.md_activity_my_deals_list)

        isLooperFlow = intent.getBooleanExtra("isLooperWithoutCheckout", false)
        // Title rule: the generic title when there is no account, the SKU map is not ready, or the
        // name is empty or the placeholder value. Otherwise the title is formatted with the name.
        if (AccountRepository.getInstance().account != null) {
            val customerName = AccountRepository.getInstance().account!!.title
            val isReady = PreferencesRepository.getInstance().isSKuMapReady()
            if (!isReady || TextUtils.isEmpty(customerName) || TextUtils.equals(customerName, "ra_empty_name_placeholder")) {
                setTitle(R.string.MY_DEALS_TITLE)
            } else {
                // Possessive adjustment for names ending in s, checked case-insensitively. For
                // "James", a formatted title containing "James's" becomes "James'", one containing
                // "Jamess" becomes "James", and any other title is kept as formatted.
                if (customerName.lowercase().endsWith("s")) {
                    var replaceName = String.format(getString(R.string.MY_DEALS_TITLE_NAME), customerName)
                    // Name + "'s" or Name + "s"
                    if (replaceName.contains(customerName + "'s")) {
                        replaceName = replaceName.replace(customerName + "'s", customerName + "'")
                    } else if (replaceName.contains(customerName + "s")) {
                        replaceName = replaceName.replace("$customerName" + "s", "$customerName")
                    }
                    setTitle(replaceName)
                } else setTitle(String.format(getString(R.string.MY_DEALS_TITLE_NAME), customerName))
            }
        } else {
            setTitle(R.string.MY_DEALS_TITLE)
        }

        // The cached McActivity request and model are cleared only outside the booking-calendar
        // flow. In that flow they stay in place for the booking-loop checks further down.
        if (!UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)) {
            val mcActivityRepository = McActivityRepository.getInstance()
            mcActivityRepository.pendingRequest = null
            mcActivityRepository.cachedModel = null
            mcActivityRepository.isLoaded = false
        }

        // Both calls run before getUpsellItemsCopy, so the copied list reflects the cleared
        // selection and the removed hidden upsells.
        UpsellManager.getInstance().clearSelection()
        UpsellManager.getInstance().removeHiddenUpsells()

        items = UpsellManager.getInstance().getUpsellItemsCopy()

        // With no items the screen closes at once. When AppState.isSAApp() is false the main
        // launcher activity is opened first.
        if (items!!.size == 0) {
            if (!AppState.isSAApp()) {
                AppUtils.launchMainLauncherActivity(this)
            }
            finish()
            return
        }

        recyclerView = findViewById(R.id.recycleview)
        // Two-column variant: regular items (view type 1) take one span, while header, promo and
        // banner rows take both. A banner row therefore always starts a new grid line.
        if (useTwoColumnGrid) {
            val gridLayoutManager = GridLayoutManager(this, 2)
            layoutManager = gridLayoutManager
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter!!.getItemViewType(position) == 1) {
                        1  // Regular upsell items take only 1 column
                    } else {
                        2  // Other rows span both columns
                    }
                }
            }
            // The spacing decoration is added only for the grid. The single-column layout gets
            // none.
            recyclerView!!.addItemDecoration(GridSpacingItemDecoration(itemSpacingPx))
        } else {
            layoutManager = LinearLayoutManager(this)
        }
        // The adapter receives the same list object as items and the same layout manager. In the
        // grid variant it casts that manager to GridLayoutManager while binding.
        adapter = GarleVelAdapter(this, items!!, useTwoColumnGrid, layoutManager!!)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter

        // Receives data indexes that the adapter has already shifted past the header. A negative
        // index only releases the click lock; with a header, tapping adapter position 0 gives −1.
        adapter!!.itemClickListener = object : ItemClickListener {
            override fun onClick(position: Int) {
                if (position < 0) {
                    adapter!!.clickBusy = false
                } else {
                    val item = items!![position]
                    // Only items with an experiment name start the A/B lookup. Nothing here waits
                    // for its result, so routing below goes on right away.
                    if (!TextUtils.isEmpty(item.experimentName)) {
                        val map = HashMap<String, Any>()
                        map["experiment_name"] = item.experimentName
                        // Fetch the item's A/B experiment if it is not known yet
                        if (FPABTestRepository.getABTestModel(item.experimentName) == null) {
                            // publish() plus connect() starts the request immediately and lets
                            // later subscribers share the single result. The pending result is
                            // stored under the experiment name, and the experiment found under
                            // "ab_test" is added to the known A/B tests.
                            val experimentName = item.experimentName
                            val abResult = ApiClient.getService(FPApiStores::class.java).getSingleAB(map)
                                    .doOnNext { result ->
                                        result.optJSONObject("ab_test")?.optJSONObject(experimentName)?.let {
                                            FPABTestRepository.addABTestJSON(experimentName, it)
                                        }
                                    }.publish()
                            abResult.connect()
                            FPABTestRepository.pendingABResult.put(item.experimentName, abResult)
                        }
                    }
                    // Routing is told about the click before onItemSelected switches UpsellManager
                    // to the chosen product.
                    GarleVelRouter.doClickGarleVelListItem(GarleVelHelper.getCurrentProductType())
                    onItemSelected(item)
                }
            }
        }

        // Clear item view records for new data source
        viewRecords.clear()

        // Track which items are actually visible on screen using scroll listener
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Adds every visible regular item to viewRecords on each scroll callback. i is an
            // adapter position and toDataPosition turns it into a data index; with a header,
            // adapter positions 1 to 4 map to items 0 to 3.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Track currently visible items using layoutManager
                if (layoutManager != null) {
                    val firstVisibleItemPosition =
                            layoutManager!!.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager!!.findLastVisibleItemPosition()

                    // Record items that are now visible
                    var i = firstVisibleItemPosition
                    while (i <= lastVisibleItemPosition) {
                        val viewType = adapter!!.getItemViewType(i)

                        // Only track actual menu items (type 1), not header, banner or promo rows
                        if (viewType == 1) {
                            val dataPosition = toDataPosition(i)

                            // Indexes outside 0 until items.size are skipped rather than looked
                            // up.
                            if (items != null && items!!.size > 0 && dataPosition >= 0 && dataPosition < items!!.size) {
                                val item = items!![dataPosition]
                                // Records are keyed by the first product's sku, so two groups
                                // whose first products share a sku count as one view.
                                val sku = item.products[0].sku

                                // Only add if not already recorded (preserve first view timestamp)
                                if (viewRecords[sku] == null) {
                                    viewRecords[sku] = ItemViewRecord(item, System.currentTimeMillis())
                                }
                            }
                        }
                        i++
                    }
                }
            }

            override fun onScrollStateChanged(
                    recyclerView: RecyclerView, newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // In the splash flow the promo header is turned off both in UpsellManager and for this
        // screen. Outside before-checkout and after-cart modes the splash is tried every time. In
        // those two modes it is tried only while the process-wide firstLaunch is still true.
        if (isSplashFlow) {
            UpsellManager.getInstance().promoFlag = false
            hasHeaderItem = false

            if (UpsellManager.getInstance().upsellMode != UpsellWorkflow.DEALS_AFTER_CART && UpsellManager.getInstance().upsellMode != UpsellWorkflow.DEALS_BEFORE_CHECKOUT) {
                showSplashDialog()
            } else if (firstLaunch) showSplashDialog()
            else {
                isSmsTextPoEnabled()
            }
        } else {
            isSmsTextPoEnabled()
        }

        // Options for list images. Fade-in, downsampling and progressive decoding are on, the
        // loading and error drawables are set, and the cache is skipped.
        val dispOptionsBuilder = DisplayOptions.Builder()
        dispOptionsBuilder.loadingResId = R.drawable.ic_empty
        dispOptionsBuilder.errorResId = R.drawable.ic_error
        dispOptionsBuilder.fadeIn = true
        dispOptionsBuilder.downsampling = true
        dispOptionsBuilder.progressiveDecode = true
        dispOptionsBuilder.skipCache = true
        dispOptionsBuilder.pixelFormat = Bitmap.Config.RGB_565
        dispOptionsBuilder.priority = 3

        imageDisplayOptions = DisplayOptions(dispOptionsBuilder)

        // Bounds-only decode: no bitmap memory is allocated, and only outWidth and the densities
        // are filled in. The result is outWidth × inTargetDensity / inDensity; for example an
        // outWidth of 300 with densities 480 and 320 gives 450.
        val optionsForDefaultImage = BitmapFactory.Options()
        optionsForDefaultImage.inJustDecodeBounds = true
        BitmapFactory.decodeResource(
                resources, R.drawable.self_service_print, optionsForDefaultImage
        )
        val imageInDp =
                optionsForDefaultImage.outWidth * 1f * optionsForDefaultImage.inTargetDensity / optionsForDefaultImage.inDensity

        imageWidthPx = imageInDp.toInt()

        // The screen opening is posted as a choice named "garlevel" with no sku. onItemSelected
        // posts again with the real product.
        postMyDealChoice("garlevel", null)
        val displayedMap = HashMap<String, Any?>()
        displayedMap["Source"] = UpsellManager.getUpsellSource()
        AnalyticsHelper.logEvent("GarleVel.Screen.Displayed", JSONObject(displayedMap))
        UpsellManager.getInstance().setUpsellActive(true)
        // A pending last-photo URL is shown once in a message dialog and then cleared, so a later
        // screen does not show it again.
        if (!TextUtils.isEmpty(UpsellManager.getInstance().lastPhotoUrl)) {
            val lastPhotoUrl = UpsellManager.getInstance().lastPhotoUrl
            GarleVelMessageDialog(this, lastPhotoUrl!!).show()
            UpsellManager.getInstance().lastPhotoUrl = null
        }

        UpsellManager.getInstance().fromGarleVel = true

        // check the deep link param, jump the specific SKU
        val deepLink = intent.getStringExtra("ui")

        // Deep-link jump. With no sku extra, the first group whose selectionUi equals the ui
        // extra, ignoring case, is opened. With a sku, matching groups that lack that product are
        // skipped and the scan continues. With no match nothing opens.
        val deepLinkSku = intent.getStringExtra("kDeepLink_Sku")

        // should match both category and item sku
        if (!TextUtils.isEmpty(deepLink)) for (item in items!!) if (deepLink.equals(
                        item.selectionUi, ignoreCase = true
                )
        ) if (TextUtils.isEmpty(deepLinkSku)) {
            onItemSelected(item)
            break
        } else if (item.findProduct(deepLinkSku) != null) {
            onItemSelected(item)
            break
        }

        // Event type 4 is logged as screen_view through trackEventWithParams, with an empty sku
        // and ui.
        trackEvent(4, null, "", "")
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        drawerFilterReceiver, IntentFilter("drawer_garlevel_receive_filter")
                )
        // The add-another dialog appears only in the looper flow and only in booking-calendar
        // mode. For supported apps the activity model can also turn it off, and a missing model
        // counts as on.
        if (isLooperFlow) {
            val showAddMorePo: Boolean
            // Same booking-loop rule as in onNoThanksClicked and onOptionsItemSelected. A change
            // to one copy needs the same change in the other two.
            if (ProductJsonManager.isSupportedApp()) {
                val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
                val showCalBookingLoop = model?.showMyDealBCLoop ?: true
                showAddMorePo = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && showCalBookingLoop
            } else {
                showAddMorePo = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)
            }

            if (showAddMorePo) {
                // popup "Add another PO"
                addMorePoDialog = PhotoMaskDialog(this, DispatchAdapter(this, 26))
                addMorePoDialog!!.resId = R.drawable.garlevel_add_another_po
                val bannerConfig = ScreenConfig.BannerConfig().apply {
                    addMoreBtnTop = 0.71428573f
                    addMoreBtnHeight = 0.08012821f
                    addMoreBtnWidth = 0.75f
                    noThanksBtnWidth = 0.35714287f
                    noThanksBtnHeight = 0.083333336f
                    noThanksBtnTop = 0.8333333f
                }
                addMorePoDialog!!.personalizeConfig = bannerConfig
                addMorePoDialog!!.show()
            }
        }
    }

    /**
     * Builds and shows the splash dialog, sized from the screen width. firstLaunch is cleared
     * before the variant check, so it becomes false even when no dialog is built.
     */
    fun showSplashDialog() {
        // if the sms opt-in popup is shown, do not show the my deals splash
        if (isSmsTextPoEnabled()) return

        // do not show splash next times
        firstLaunch = false

        // The splash is built only for the baseline variant, and never for JallaTor in normal
        // deals mode.
        val baseline = FPABTestRepository.isVariationBaseline("221220_garlevel_splash_new")

        if (baseline && (AppState.getAppName() != AppName.JallaTor || UpsellManager.getInstance().upsellMode != UpsellWorkflow.NORMAL_DEALS)) {
            val showcaseLayout =
                    LayoutInflater.from(this).inflate(R.layout.md_dialog_my_deals, null, false)
            // scale of the 1025 x 1452 dialog artwork
            val scale = ScreenUtils.getScreenWidth(this) / 5.0f * 3.7f / 1025.0f
            // Scale for a 1080 px wide screen: width 1080 / 5 × 3.7 = 799.2, scale = 799.2 / 1025
            // ≈ 0.78, height = 1452 × 0.78 ≈ 1132 px. The same scale sizes every artwork part
            // below.
            val height = (1452.0f * scale).toInt()
            val layoutParams = ViewGroup.LayoutParams(
                    (ScreenUtils.getScreenWidth(this) / 5.0f * 3.7f).toInt(), height
            )

            splashDialog = Dialog(this, R.style.Theme_Dialog_NoActionBar)
            splashDialog!!.setContentView(showcaseLayout, layoutParams)
            splashDialog!!.window!!.setBackgroundDrawableResource(R.drawable.custome_dialog_bg)

            // The background is loaded from a drawable URI through ImageLoader. A failure is only
            // printed, and the view stays empty.
            gifBackgroundView = splashDialog!!.findViewById(R.id.gif_background)
            try {
                ImageLoader.getInstance().displayImage(gifBackgroundView, "drawable://2131231641")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The photo frame's size and top offset come from GarleVelOverlayTemplate.squareBounds
            // in artwork units, multiplied by the dialog scale.
            val imageLockFrame = splashDialog!!.findViewById<ImageView>(R.id.imageView_lock)
            val imageLockFrameParam =
                    imageLockFrame.layoutParams as LinearLayout.LayoutParams
            val photoFrameBounds = GarleVelOverlayTemplate.squareBounds
            imageLockFrameParam.width = (photoFrameBounds.width() * scale).toInt()
            imageLockFrameParam.height = (photoFrameBounds.height() * scale).toInt()
            imageLockFrameParam.topMargin = (photoFrameBounds.top * scale).toInt()

            val textName = splashDialog!!.findViewById<TextView>(R.id.txt_name)

            val textNameParam = textName.layoutParams as LinearLayout.LayoutParams
            textNameParam.topMargin = ScreenUtils.dipToPixels(this, if (isDiscountMode) 0f else 10f)
            textNameParam.leftMargin = ScreenUtils.dipToPixels(this, 5f)
            textNameParam.rightMargin = ScreenUtils.dipToPixels(this, 5f)
            textNameParam.width = layoutParams.width - ScreenUtils.dipToPixels(this, 10f)
            val textLines = GarleVelOverlayTemplate.landscapeBounds
            // The name text fills the gap between the bottom of the photo frame (top + height) and
            // the top of the text-lines bounds. For example, square top 100, height 400 and lines
            // top 560 leave 60 units, about 47 px at scale 0.78.
            textNameParam.height = ((textLines.top - photoFrameBounds.top - photoFrameBounds.height()) * scale).toInt()

            textName.layoutParams = textNameParam

            // The name is shown only when the account is ready and has a real title. Otherwise the
            // no-name text is used.
            val account = AccountRepository.getInstance().account
            if (AccountRepository.getInstance()
                            .isReady() && account != null && !TextUtils.isEmpty(account.title) && !TextUtils.equals(
                            account.title, "ra_empty_name_placeholder"
                    )
            ) {
                textName.text = String.format(getString(R.string.MY_DEALS_NAME), account.title)
            } else {
                textName.text = getString(R.string.MY_DEALS_NO_NAME)
            }

            val imageLine = splashDialog!!.findViewById<ImageView>(R.id.imageView_text)
            val imageLineParam = imageLine.layoutParams as LinearLayout.LayoutParams
            imageLineParam.width = (textLines.width() * scale).toInt()
            imageLineParam.height = (textLines.height() * scale).toInt()

            val btnYes = splashDialog!!.findViewById<Button>(R.id.btn_showMore)
            btnYes.setOnClickListener(CancelClickListener(this))

            val textCancel = splashDialog!!.findViewById<TextView>(R.id.txt_nothanks)
            // The no-thanks text is underlined only in SA apps or in discount mode. Anti-aliasing
            // is turned on in every case.
            if (AppState.isSAApp() || isDiscountMode) textCancel.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            textCancel.paint.isAntiAlias = true
            textCancel.setOnClickListener(GarleVelClickListener(this))

            // Discount mode hides the GIF background and shows the lock frame and the text-lines
            // image. The normal look does the opposite.
            gifBackgroundView!!.visibility = if (isDiscountMode) View.INVISIBLE else View.VISIBLE
            imageLockFrame.visibility = if (isDiscountMode) View.VISIBLE else View.INVISIBLE
            imageLine.visibility = if (isDiscountMode) View.VISIBLE else View.INVISIBLE

            textName.setTextColor(
                    ContextCompat.getColor(
                            AppState.getApplication().applicationContext, if (isDiscountMode) R.color.md_clr_text_discount else R.color.clrRed
                    )
            )

            ViewCompat.setBackgroundTintList(
                    btnYes, if (isDiscountMode) ContextCompat.getColorStateList(
                    this, R.color.md_btn_default_holo_light_color
            ) else ContextCompat.getColorStateList(this, R.color.btn_default_holo_red_light_color)
            )

            // Back presses and outside touches cannot close the dialog, so it closes only through
            // its buttons or a cancel call from the activity.
            splashDialog!!.setCancelable(false)
            splashDialog!!.setCanceledOnTouchOutside(false)
            // The dialog is shown only while the activity is not finishing. The window settings
            // below are applied either way.
            if (!isFinishing) splashDialog!!.show()

            // Window size and padding are set after show. Zero padding removes the decor inset,
            // and the attributes force the same width and height as the content layout params.
            val window = splashDialog!!.window!!
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = (ScreenUtils.getScreenWidth(this) / 5.0f * 3.7f).toInt()
            lp.height = height
            window.attributes = lp
        }
    }

    /**
     * In the booking-calendar loop the helper is disabled before routing. Uploads tagged "garlevel"
     * are cancelled so they do not keep running after the user declines.
     */
    fun onNoThanksClicked() {
        // The splash is cancelled first. Uploads tagged "garlevel" are cancelled before the
        // no-thanks route runs.
        if (splashDialog != null) splashDialog!!.cancel()
        val showCalBookingLoop: Boolean
        if (ProductJsonManager.isSupportedApp()) {
            val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
            val showMyDealBCLoop = model?.showMyDealBCLoop ?: true
            showCalBookingLoop = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && showMyDealBCLoop
        } else {
            showCalBookingLoop = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)
        }
        if (showCalBookingLoop) {
            GarleVelHelper.getInstance().enabled = false
        }
        ImageUploadManager.cancelTagTask(this, "garlevel")
        // Routing away happens after the helper and the upload state have been updated.
        GarleVelRouter.garleVelNoThanks(this)
        if (!UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) {
            UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)
        }
    }

    /**
     * After this the receiver no longer fires, and code that runs later finds adapter null.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(drawerFilterReceiver)
        adapter = null
    }

    /**
     * Every item id is reported as handled by returning true. navigate_next is the Done or No
     * thanks button: in the booking loop it disables the helper and checks out; otherwise it takes
     * the no-thanks path.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        @Suppress("DEPRECATION") if (item.itemId == R.id.navigate_next) {
            val showCalBookingLoop: Boolean
            if (ProductJsonManager.isSupportedApp()) {
                val model: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
                val showMyDealBCLoop = model?.showMyDealBCLoop ?: true
                showCalBookingLoop = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && showMyDealBCLoop
            } else {
                showCalBookingLoop = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)
            }
            if (showCalBookingLoop) {
                GarleVelHelper.getInstance().enabled = false
                GarleVelRouter.garleVelCheckOut(this, false)
            } else onNoThanksClicked()
        } else if (item.itemId == android.R.id.home) onBackPressed()
        else if (item.itemId == 10001) {
            LiveChatManager.showHelpBottomSheet(this)
        } else if (item.itemId == 1123) {
            // Id 1123 is the info icon that onCreateOptionsMenu adds for JallaTor in Germany. Its
            // dialog can be cancelled.
            val smsDialogView: Dialog = GarleVelSmsOptinDialog(this)
            smsDialogView.setCancelable(true)
            smsDialogView.show()
        }

        return true
    }

    /**
     * The button label follows the splash A/B test. A non-baseline variant outside drawer mode
     * gets No thanks, and every other case gets Done.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (AppState.getAppName() == AppName.JallaTor && CountryCheck.isDE()) {
            // info icon only for users in Germany
            menu.add(0, 1123, 0, null)
                .setIcon(R.drawable.icon_info_white)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        LiveChatManager.addLiveChatToOptionMenu(menu)

        if (!FPABTestRepository.isVariationBaseline("221220_garlevel_splash_new") && !UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) {
            MenuHelper.CommonMenuCreation(menu, R.string.TXT_NO_THANKS, -1, MenuItem.SHOW_AS_ACTION_ALWAYS)
        } else {
            MenuHelper.CommonMenuCreation(menu, R.string.TXT_DONE, -1, MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return true
    }

    /**
     * Back works only in the checkout flow, where the view analytics are sent first, then the back
     * route runs and the screen finishes. In other flows super is not called, so back does nothing
     * here.
     */
    override fun onBackPressed() {
        if (isCheckoutFlow()) {
            sendItemViewAnalytics()
            GarleVelRouter.garleVelBack(null, null)
            finish()
        }
    }

    /**
     * Releases the click lock and rebinds every row when the user comes back from a product
     * screen.
     */
    public override fun onResume() {
        super.onResume()

        // reset clickable flag when return back to current page
        if (adapter != null) {
            adapter!!.clickBusy = false
            adapter!!.notifyDataSetChanged()
        }

        // Checkout flow gets a −16 dp inset together with the Up arrow. Other flows keep a 16 dp
        // inset and no Up arrow.
        val toolbarLeftPadding = ScreenUtils.dipToPixels(this, if (isCheckoutFlow()) -16f else 16f)
        getmToolbar().setContentInsetsRelative(toolbarLeftPadding, 0)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(isCheckoutFlow())
        }

        // Cleared on each resume; see isSplashFlow for its effect on later instances.
        UpsellManager.getInstance().showUpsell = false

        // A local deeplink_jump_action broadcast is sent on every resume.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("deeplink_jump_action"))
    }

    /**
     * Undoes the header offset that getItemCount adds. With a header row, adapter position 0 maps
     * to −1 and position 5 maps to item 4. Without one, positions and indexes are the same.
     */
    fun toDataPosition(position: Int): Int {
        return if (hasHeaderItem || showHeaderBanner) {
            position - 1 // compensate for header
        } else {
            position
        }
    }

    /**
     * Stores the chosen group in UpsellManager, logs and posts the choice, then starts the screen
     * for its product type. Every branch ends with an item_click event through trackEvent, the
     * external-product branch with an empty URL included.
     */
    fun onItemSelected(pg: ProductGroup) {
        val drawerSource = HolidaySource.drawer
        val garleVelSource = HolidaySource.garlevel
        val upsellSource = UpsellEntryPoint.CHECKOUT

        UpsellManager.getInstance().showUpsell = false
        UpsellManager.getInstance().lastDeeplinkSource = ""
        // A deal picked is a new product: the photo of the product designed before is not its photo.
        UpsellManager.getInstance().clearCartItems()

        // Only the group's first product drives the sku, the template fallback and the routing
        // extras.
        val product = pg.products[0]
        val sku = product.sku
        val skuSelected = MDProductFactory.isSkuSelected(pg.pcuName)

        // The template falls back to the sku when templateUrl is null or empty. For example,
        // templateUrl "" with sku "abc" leaves pendingUrl as "abc".
        var template = pg.templateUrl
        if ((template == null || TextUtils.isEmpty(template)) && !TextUtils.isEmpty(sku)) {
            template = sku
        }
        val productType = pg.productType
        // When MDProductFactory reports pcuName as selected, only setCurrentUpsell runs. Otherwise
        // setUpsellProduct runs, and pendingUrl is set again right after it when a template
        // exists.
        if (skuSelected) {
            MDProductFactory.setCurrentUpsell(pg)
        } else {
            // When the sku is already selected, only the current group is set and setUpsellProduct
            // is skipped.
            if (template != null) {
                val upsellManager = UpsellManager.getInstance()
                upsellManager.setUpsellProduct(pg, productType)
                // reassign it since setUpsellProduct resets this url
                upsellManager.pendingUrl = template
            } else UpsellManager.getInstance().setUpsellProduct(pg, productType)
        }

        val currentType = pg.productType
        var productName = currentType.label
        // DYNAMIC groups report their configuration as the product name. Other types use their
        // type label.
        if (currentType == ProductType.DYNAMIC) {
            productName = product.configuration
        }

        // The group's non-empty display name and description are written onto its first product
        // object, so later readers of that product see them.
        if (!TextUtils.isEmpty(pg.displayName)) {
            product.displayName = pg.displayName
        }
        if (!TextUtils.isEmpty(pg.description)) {
            product.description = pg.description
        }

        // Tap analytics carry the upsell source, the sku and the product name worked out above.
        val map = HashMap<String, Any?>()
        map["Source"] = UpsellManager.getUpsellSource()
        map["SkuCode"] = sku
        map["ProductName"] = productName
        AnalyticsHelper.logEvent("GarleVel.Screen.Item.Tapped", JSONObject(map))

        postMyDealChoice(productName, sku)

        // Each branch starts its screen flagged INTENT_PARAM_FROM_GARLEVEL. For enum constants ==
        // and === give the same result, so each type matches one branch.
        if (productType == ProductType.IXRITRA) {
            val `in` = Intent(this, IxriTraPCUActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.INK || productType === ProductType.INK_EMAIL_AND_PO || productType === ProductType.DRAWER_INK_EMAIL_AND_PO) {
            val `in` = Intent(this, MDInkPCAActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.PB_EMAIL_AND_PO) {
            val `in` = Intent(this, MDPBEmailAndPOActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.FC) {
            val `in` = Intent(this, MDFCPCAActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.GIFT) {
            val `in` = Intent(this, MDGiftPCAActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            // The show-dialog flag is true only when getShowOrderCompleteMessage() returns exactly
            // "1".
            `in`.putExtra("INTENT_PARAM_SHOW_DIALOG", "1" == product.getShowOrderCompleteMessage())
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.GIFT_GIF) {
            val `in` = Intent(this, MDGiftPCAReactiveActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.putExtra("INTENT_PARAM_SHOW_DIALOG", "1" == product.getShowOrderCompleteMessage())
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.GIFT_VIDEO) {
            // GIFT_VIDEO starts no intent here; GifPcaLauncher downloads the product and opens it.
            GifPcaLauncher.getInstance().downloadGifAndOpen(this, product)
        } else if (productType === ProductType.PHOTOTILE) {
            val `in` = Intent(this, TilesPCUActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.ANIMATION_GIF) {
            val `in` = Intent(this, MDAnimationGifPCAActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.IXRITRA_GIF) {
            val `in` = Intent(this, IxriTraGifPCUActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.PHOTOTILES_GIF) {
            val `in` = Intent(this, PhotoTileGifPCUActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.HOLIDAY_CARD) {
            // The holiday source is the drawer in drawer mode and garlevel otherwise. It is stored
            // before either card screen starts.
            val holidaySource =
                    if (!UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) garleVelSource else drawerSource
            MDCardCacheManager.getInstance().setHolidaySource(holidaySource)
            // A holiday card whose PCU was already shown opens MDSyleNiaActivity directly.
            // Otherwise MDFullScreenImageActivity opens at screen 0, with LEFT_DRAWER as the
            // source in drawer mode.
            if (MDCardCacheManager.getInstance().hasPCUShown()) {
                val `in` = Intent(this, MDSyleNiaActivity::class.java)
                `in`.putExtra("INTENT_PARAM_FROM", upsellSource)
                `in`.putExtra("INTENT_PARAM_HAS_SCREEN_0", false)
                `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                `in`.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(`in`)
            } else {
                // might come from the drawer instead of my deals
                val `in` = Intent(this, MDFullScreenImageActivity::class.java)
                `in`.putExtra(
                        "INTENT_PARAM_FROM",
                        if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) UpsellEntryPoint.LEFT_DRAWER else upsellSource
                )
                `in`.putExtra("INTENT_PARAM_SRCEEN", 0)
                `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                `in`.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(`in`)
            }
        } else if (productType === ProductType.STAMP) {
            val holidaySource =
                    if (!UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) garleVelSource else drawerSource
            // Stamps store the same drawer-or-garlevel choice as their prompt state before
            // MDSelfSelbeDexActivity starts.
            HolidayChoiceManager.getInstance().promptState = holidaySource
            val `in` = Intent(this, MDSelfSelbeDexActivity::class.java)
            `in`.putExtra("INTENT_PARAM_FROM", upsellSource)
            `in`.putExtra("INTENT_PARAM_HAS_SCREEN_0", false)
            `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
            `in`.addCategory(Intent.CATEGORY_DEFAULT)
            startActivity(`in`)
        } else if (productType === ProductType.CALENDAR) {
            // Calendar setup runs in this order before CALCalendarSizeActivity starts: book type,
            // template sync, checkout callback, upsell active flag, then every CalendarConfig
            // value.
            CALBookSettings.setCurrentBookType(IxriTra.IxriTraType.RectangleCalendar)
            LayoutTemplateManager.getInstance().startSync(null)
            UpsellCallbacks.setCallback(CalendarCheckoutListener())
            UpsellManager.getInstance().setUpsellActive(true)

            // The sku list comes from UpsellManager.currentUpsell: one CalendarSku per product,
            // holding its month count and single price, sorted by the key ItemDataSelector
            // returns.
            val products = UpsellManager.getInstance().currentUpsell!!.products
            val skuList = ArrayList<CalendarSku>()
            for (calendarProduct: Product in products) {
                skuList.add(
                        CalendarSku(
                                calendarProduct.sku,
                                calendarProduct.calendarMonthCount,
                                PreferencesRepository.getInstance()
                                        .getSinglePriceForCalendar(calendarProduct.sku)
                        )
                )
            }
            skuList.sortBy { ItemDataSelector().invoke(it) as Int }
            CalendarConfig.setSkusWithCountList(skuList)
            CalendarConfig.setIsMcWorkFlow(false)
            CalendarConfig.isFromBookingCalendar = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)
            val calendarUpsellSource = HashMap<String, String>()
            // upsellMode must be set here. putUpsellSource fills the map that initUpsellSource
            // then receives.
            UpsellManager.getInstance().upsellMode!!.putUpsellSource(calendarUpsellSource)
            CalendarConfig.setAddMoreCopyABPOUrl(pg.addMoreCopyABPOUrl)
            CalendarConfig.initUpsellSource(calendarUpsellSource)
            CalendarConfig.setIsHidePDP(FPABTestRepository.isVariationB("calendar_2111"))
            CALCalendarSizeActivity.start(this)
        } else if (productType == ProductType.EXTERNAL_PRODUCTS) {
            // External products open their deeplink in a viewer. An empty link only releases the
            // click lock.
            val url = pg.deeplink
            // An empty external URL only releases the click lock. A failed browser start is logged
            // and releases the lock, and the event is still tracked.
            if (!TextUtils.isEmpty(url)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (ex: Exception) {
                    Log.e("GarleVelListActivity", "jump external products error $ex")
                    adapter?.clickBusy = false
                }
                val eventCode = pg.eventName
                val screen = EventTracker.TrackingSource.My_Deals
                // Before-checkout and after-cart modes track under My_Deals_BC_v3, and every other
                // mode under My_Deals.
                val trackSource =
                        if (UpsellWorkflow.DEALS_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode || UpsellWorkflow.DEALS_AFTER_CART == UpsellManager.getInstance().upsellMode) {
                            EventTracker.TrackingSource.My_Deals_BC_v3
                        } else screen
                val param = HashMap<String, Any?>()
                param["deeplink"] = url
                param["screen_id"] = trackSource
                param["tracking_params"] = pg.trackingParams
                EventTracker.trackEventWithMap(
                        eventCode,
                        param,
                        null
                )
            } else {
                adapter?.clickBusy = false
            }
        } else {
            // The remaining types are split by enum ordinal: ordinals 17, 25, 21 and 22 go through
            // launchItem, and every other ordinal opens MDUpsellActivity. Reordering the
            // ProductType constants changes which types take which path.
            val ordinal = productType.ordinal
            if (ordinal != 17 && ordinal != 25 && ordinal != 21 && ordinal != 22) {
                val `in` = Intent(this, MDUpsellActivity::class.java)
                `in`.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                `in`.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(`in`)
            } else {
                launchItem(product, pg)
            }
        }

        // selectionUi is sent as the ui field of the click event.
        trackEvent(2, pg.productType.label, sku, pg.selectionUi)
    }

    /**
     * The GIF restarts only when the splash background already holds a GifDrawable.
     */
    public override fun onStart() {
        super.onStart()
        // send analytics again after the user comes back to the page
        analyticsSent = false

        if (gifBackgroundView != null && gifBackgroundView!!.drawable is GifDrawable) {
            val anim = gifBackgroundView!!.drawable as GifDrawable
            anim.start()
        }
    }

    public override fun onStop() {
        super.onStop()
        // Each view is checked for a GifDrawable first, so a still image or an empty view is left
        // alone.
        if (gifBackgroundView != null && gifBackgroundView!!.drawable is GifDrawable) {
            val anim = gifBackgroundView!!.drawable as GifDrawable
            anim.stop()
        }
        if (headerGifView != null && headerGifView!!.drawable is GifDrawable) {
            val anim = headerGifView!!.drawable as GifDrawable
            anim.stop()
        }
        // send analytics when user leaves the page
        sendItemViewAnalytics()
    }

    /**
     * If the promo state changed while the screen was stopped, the header flag is updated and the
     * rows rebound, so the header row appears or disappears. Outside the splash flow any splash
     * still showing is cancelled.
     */
    public override fun onRestart() {
        super.onRestart()

        if (hasHeaderItem != UpsellManager.getInstance().isPromoEnabled()) {
            hasHeaderItem = UpsellManager.getInstance().isPromoEnabled()
            // refresh UI
            if (adapter != null) adapter!!.notifyDataSetChanged()
        }

        if (!isSplashFlow) {
            if (splashDialog != null && splashDialog!!.isShowing) splashDialog!!.cancel()
        }
    }

    /**
     * Receives a data index, not an adapter position. Negative values mean the tap hit no data
     * item.
     */
    interface ItemClickListener {
        fun onClick(position: Int)
    }

    /**
     * Keeps its own reference to the list passed in at construction. The context must be a
     * GarleVelListActivity, because the init block casts it.
     */
    class GarleVelAdapter(
            context: Context,
            items: ArrayList<ProductGroup>,
            isUseTwoColumnGrid: Boolean,
            layoutManager: LinearLayoutManager
    ) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Set by onCreate after construction. Rows bound before it is set get no click handler.
         */
        var itemClickListener: ItemClickListener? = null
        /**
         * In drawer and deep-link modes, one new cart item per photo URL. In normal mode it is
         * replaced by the activity's cartItems list.
         */
        var cartItems: MutableList<MDCart.MDCartItem>? = ArrayList()
        /**
         * Photo URLs for multi-slot rows: UpsellManager.multiPhotoUrls in drawer and deep-link
         * modes, or the cart previews in normal mode.
         */
        var photoUrls: ArrayList<String>? = ArrayList()
        /**
         * Click lock. The row click handler sets it; onResume, a negative click index and failed
         * or empty launches clear it, so only one tap is handled at a time.
         */
        var clickBusy = false
        var isUseTwoColumnGrid = false

        // share fonts
        var boldTypeface: Typeface
        var semiBoldTypeface: Typeface
        /**
         * Shared builder. Each load builds its own DisplayOptions from it, with self_service_print
         * as the loading image.
         */
        @JvmField var displayOptionsBuilder: DisplayOptions.Builder
        var context: Context
        @JvmField var activity: GarleVelListActivity
        var items: ArrayList<ProductGroup>
        var layoutManager: RecyclerView.LayoutManager

        /**
         * Loads both fonts from assets once per adapter, then fills cartItems and photoUrls
         * according to the entry source.
         */
        init {
            boldTypeface = Typeface.createFromAsset(
                    AppState.getApplication().assets, "fonts/Montserrat-Bold.ttf"
            )
            semiBoldTypeface = Typeface.createFromAsset(
                    AppState.getApplication().assets, "fonts/Montserrat-SemiBold.otf"
            )
            val dispOptionsBuilder = DisplayOptions.Builder()
            dispOptionsBuilder.downsampling = true
            dispOptionsBuilder.progressiveDecode = true
            dispOptionsBuilder.loadingResId = R.drawable.self_service_print
            displayOptionsBuilder = dispOptionsBuilder

            this.context = context
            activity = context as GarleVelListActivity
            this.items = items
            this.isUseTwoColumnGrid = isUseTwoColumnGrid
            this.layoutManager = layoutManager

            // check the draw mode. for drawer, get them directly
            when (activity.entrySource?.source) {
                "drawer", "deeplink" -> {
                    // use photos from server
                    photoUrls = UpsellManager.getInstance().multiPhotoUrls
                    // The adapter's own empty list is filled with one new cart item per URL, in
                    // URL order, so slot i later pairs URL i with cart item i.
                    cartItems!!.clear()
                    if (photoUrls != null && photoUrls!!.size > 0) {
                        var i = 0
                        while (i < photoUrls!!.size) {
                            val url = photoUrls!![i]
                            val eachGroupCartItem = MDCart.MDCartItem()
                            cartItems!!.add(eachGroupCartItem)
                            // A cached face result is applied at once. Otherwise FaceDetectTask
                            // runs for the URL, and an exception from it is only printed.
                            val faceResult: WDFaceResult? = UpsellManager.getInstance().faceResults[url]
                            if (faceResult == null) {
                                try {
                                    FaceDetectTask(url, eachGroupCartItem).runOnce(url)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                eachGroupCartItem.applyFaceResult(faceResult)
                            }
                            i++
                        }
                    }
                }
                "normal" -> {
                    // Clears the adapter's own list, then shares the activity's list. Any other
                    // source value, or a null one, leaves both lists empty.
                    cartItems!!.clear()
                    cartItems = activity.cartItems
                    if (cartItems != null) {
                        var i = 0
                        while (i < cartItems!!.size) {
                            val cartItem = cartItems!![i]
                            // Each cart item's preview is appended, so photoUrls and cartItems
                            // line up by index.
                            photoUrls!!.add(cartItem.preview)
                            i++
                        }
                    }
                }
            }
        }

        /**
         * View types: 0 is the header, 3 the promo, 2 a banner, and anything else a regular row in
         * the one- or two-column layout.
         */
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 0 && (activity.hasHeaderItem || activity.showHeaderBanner)) {
                return HeaderViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.md_item_my_deals_header, group, false
                        )
                )
            }
            if (viewType == 3) {
                val binding = HeaderOverlayBinding.inflate(LayoutInflater.from(context), group, false)
                return PromoViewHolder(binding)
            }
            if (viewType == 2) {
                val binding = GarlevelSeriesHeaderBinding.inflate(LayoutInflater.from(context), group, false)
                return BannerViewHolder(binding)
            }
            return ItemViewHolder(
                    LayoutInflater.from(context).inflate(
                            if (isUseTwoColumnGrid) R.layout.md_item_my_deals_list_two_column
                            else R.layout.md_item_my_deals_list,
                            group, false
                    ), isUseTwoColumnGrid, activity.itemSpacingPx
            )
        }

        /**
         * Position 0 with a header flag is the header: type 3 when UpsellManager.bannerPosition is
         * set, else 0. Other positions look up their data item: "item_banner" rows are type 2 and
         * the rest type 1. For example, with a header, position 3 reads items[2].
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0 && (activity.hasHeaderItem || activity.showHeaderBanner)) {
                // header has different type
                return if (UpsellManager.getInstance().bannerPosition != null) {
                    3
                } else 0
            }
            val item = items[activity.toDataPosition(position)]
            return if (item != null && "item_banner" == item.itemViewType) {
                2
            } else 1
        }

        /**
         * Must agree with toDataPosition: there is an extra row exactly when toDataPosition
         * subtracts one.
         */
        override fun getItemCount(): Int {
            return if (!activity.hasHeaderItem && !activity.showHeaderBanner) {
                items.size
            } else {
                items.size + 1 // plus a header
            }
        }

        /**
         * A new click listener is set on each bind. It reads holder.layoutPosition when tapped, so
         * the index is still right if the row moved after binding.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // ignore further clicks until the current one is handled
                        if (clickBusy) return

                        clickBusy = true

                        val clickListener = itemClickListener

                        val dataPosition = activity.toDataPosition(holder.layoutPosition)
                        clickListener!!.onClick(dataPosition)
                    }
                })
            }
            // Header rows size their name area and banner image from
            // GarleVelOverlayTemplate.bannerBounds multiplied by the holder's scale.
            if (getItemViewType(position) == 0) {
                // Header
                val vh = holder as HeaderViewHolder

                val headerTxtNameParams = vh.nameContainer.layoutParams as LinearLayout.LayoutParams
                val txtLines = GarleVelOverlayTemplate.bannerBounds
                // The name area's height is the banner bounds' top in artwork units, scaled. With
                // scale ≈ 0.67, a top of 150 gives 100 px.
                headerTxtNameParams.height = (txtLines.top * vh.scale).toInt()
                vh.nameContainer.layoutParams = headerTxtNameParams

                val account = AccountRepository.getInstance().account
                if (AccountRepository.getInstance()
                                .isReady() && account != null && !TextUtils.isEmpty(account.title) && !TextUtils.equals(
                                account.title, "ra_empty_name_placeholder"
                        )
                ) {
                    vh.nameText.visibility = View.VISIBLE
                    vh.nameText.text =
                            String.format(activity.getString(R.string.MY_DEALS_NAME_2), account.title)
                } else {
                    vh.nameText.visibility = View.INVISIBLE
                }

                val headerBannerparams = vh.bannerImage.layoutParams as LinearLayout.LayoutParams
                headerBannerparams.width = (txtLines.width() * vh.scale).toInt()
                headerBannerparams.height = (txtLines.height() * vh.scale).toInt()
                vh.bannerImage.layoutParams = headerBannerparams
                vh.noThanksText.paint.isAntiAlias = true
                vh.noThanksText.setOnClickListener(ListClickListener(this))
                // With a sales banner, the header root is collapsed to height 0 and its normal
                // parts are hidden. The same params object goes to LayoutSizeLoadCallback together
                // with the banner load.
                if (activity.showHeaderBanner) {
                    val headerparams = vh.headerRoot.layoutParams
                    headerparams.height = 0
                    vh.headerRoot.layoutParams = headerparams
                    vh.normalBannerContainer.visibility = View.GONE
                    vh.gifBackground.visibility = View.GONE
                    vh.divider.visibility = View.GONE
                    MDResourceHelper.getInstance().loadImage(
                            UpsellManager.getInstance().bannerUrl,
                            vh.salesBanner,
                            LayoutSizeLoadCallback(this, vh, headerparams)
                    )
                } else {
                    vh.salesBanner.visibility = View.GONE
                    // The divider is shown only in the single-column layout.
                    if (!this.isUseTwoColumnGrid) {
                        vh.divider.visibility = View.VISIBLE
                    }
                    // Discount header height is scale × 732 × bannerScale, with bannerScale 0.5 on
                    // devices ScreenUtils treats as tablets and 0.65 otherwise. On a 1080 px phone
                    // that is 0.6707 × 732 × 0.65 ≈ 319 px. The params are changed in place.
                    if (activity.isDiscountMode) {
                        val headerparams = vh.rootView.layoutParams as RecyclerView.LayoutParams
                        val bannerScale =
                                if (ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) 0.5f else 0.65f
                        headerparams.height = Math.rint((vh.scale * 732.0f * bannerScale).toDouble()).toInt()

                        vh.gifBackground.visibility = View.GONE

                        headerTxtNameParams.height =
                                (ScreenUtils.dipToPixels(activity, 30f) * vh.scale).toInt()
                        vh.normalBannerContainer.visibility = View.VISIBLE
                        vh.bannerImage.visibility = View.VISIBLE
                        vh.nameText.visibility = View.GONE

                        vh.nameContainer.visibility = View.VISIBLE
                        vh.noThanksText.visibility = View.VISIBLE

                        vh.nameText.setTextColor(
                                ContextCompat.getColor(
                                        AppState.getApplication().applicationContext, R.color.md_clr_text_discount
                                )
                        )
                    } else {
                        // The normal header shows the GIF background loaded from a drawable URI. A
                        // load error is only printed.
                        vh.gifBackground.visibility = View.VISIBLE
                        vh.bannerImage.visibility = View.INVISIBLE
                        vh.nameText.setTextColor(
                                ContextCompat.getColor(AppState.getApplication(), R.color.clrRed)
                        )
                        try {
                            ImageLoader.getInstance().displayImage(vh.gifBackground, "drawable://2131231639")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else if (getItemViewType(position) == 3) {
                // Promo header: the banner URL is drawn into the binding's image view with fresh
                // DisplayOptions, and CallbackDispatcher receives the adapter and binding for the
                // result.
                val binding = (holder as PromoViewHolder).binding
                val url = UpsellManager.getInstance().bannerUrl
                val imageview: AppCompatImageView = binding.iv
                val dispOptions = DisplayOptions(displayOptionsBuilder)
                val loadCallback = CallbackDispatcher(5, this, binding)
                MDResourceHelper.displayImage(url, null, imageview, -1, dispOptions, loadCallback)
            } else if (getItemViewType(position) == 2) {
                // Banner row: the portrait template's size fits the overlay view to its width,
                // using 0 × 0 when there is no template. Slots and the sale icon are bound only
                // when createTemplate returns an overlay.
                val vh = holder as BannerViewHolder

                val item = items[activity.toDataPosition(position)]
                val layoutConfig = item.overlays
                val photo = item.pcuName
                if (layoutConfig != null) {
                    val templates = layoutConfig.photoMap
                    val template = templates?.get("portrait")
                    var templateWidth = 0
                    var templateHeight = 0

                    if (template != null) {
                        templateWidth = template.width.toInt()
                        templateHeight = template.height.toInt()
                    }

                    layoutFitWidth(vh.overlayView, templateWidth, templateHeight)
                }
                val overlay = GarleVelOverlayTemplate.createTemplate(item, null, 0, 0, layoutConfig)
                val product: Product = item.getFirstProduct()
                if (overlay != null) {
                    bindMultiSlots(vh, overlay, photo, item, product)
                    bindSaleIcon(vh, item)
                }
            } else {
                val vh = holder as ItemViewHolder

                // The data item is read through the holder's layoutPosition rather than the
                // position argument.
                val item = items[activity.toDataPosition(vh.layoutPosition)]
                val product: Product = item.products[0]

                val sku = product.sku

                var mdCartItem: MDCart.MDCartItem? = null
                var preview: String? = null
                // Preview photo by entry source. Drawer and deep link use UpsellManager.photoUrl
                // with a new empty cart item. Normal mode uses the first activity cart item when
                // there is one. Otherwise preview stays null and only the template is drawn.
                when (activity.entrySource?.source) {
                    "drawer", "deeplink" -> {
                        mdCartItem = MDCart.MDCartItem()
                        preview = UpsellManager.getInstance().photoUrl
                    }
                    "normal" -> {
                        val activityCartItems = activity.cartItems
                        if (activityCartItems != null && !activityCartItems.isEmpty()) {
                            mdCartItem = activity.cartItems!![0]
                            preview = mdCartItem.preview
                        }
                    }
                }
                // Overlay scale example: an itemWidth of 490.9 px over an imageWidthPx of 450
                // gives a matrix scale of about 1.09 on both axes.
                val defaultImageWidth = activity.imageWidthPx.toFloat()
                val scale = vh.itemWidth / defaultImageWidth
                val matrix = Matrix()
                matrix.postScale(scale, scale)

                vh.overlayView.scaleType = ImageView.ScaleType.MATRIX
                vh.overlayView.imageMatrix = matrix

                // Skus starting with "phototiles_pca", the exact sku included, take the tile
                // branch below. All other skus take the single-photo branch.
                if (sku != "phototiles_pca" && !sku.startsWith("phototiles_pca")) {
                    // Recycled holders are reset first: extra photo views hidden, bitmaps cleared,
                    // both views tagged with the sku and old slot views removed, so nothing from
                    // the previous item stays visible while loading.
                    vh.photo1.visibility = View.VISIBLE
                    vh.photo2.visibility = View.GONE
                    vh.photo3.visibility = View.GONE
                    vh.photo4.visibility = View.GONE
                    vh.photo5.visibility = View.GONE
                    bindSaleIcon(vh, item)
                    vh.progressBar.visibility = View.VISIBLE
                    vh.photo1.setImageBitmap(null)
                    vh.overlayView.setImageBitmap(null)
                    vh.overlayView.tag = sku
                    vh.photo1.tag = sku
                    vh.slotsContainer.removeAllViews()
                    Log.d("CACHE_DEBUG", "show pcu" + sku)
                    // Labelled block: return@loadPhotos leaves only this block, so the text
                    // binding after the if/else still runs for multi-slot rows.
                    run loadPhotos@{
                        // dynamic items with configured slots show several photos
                        if (item.productType == ProductType.DYNAMIC) {
                            val layoutConfig = item.overlays
                            if (layoutConfig != null) {
                                val overlay = GarleVelOverlayTemplate.createTemplate(item, null, 0, 0, layoutConfig)
                                val slots = layoutConfig.slots
                                if (slots != null && slots.size > 0) {
                                    bindMultiSlots(vh, overlay!!, sku, item, product)
                                    return@loadPhotos
                                }
                            }
                        }
                        // The photo is loaded into a throwaway ImageView, and the result is
                        // handled by PhotoLoadCallback. With no preview, or while
                        // isNavigating is true, only the template is drawn.
                        if (preview != null && !activity.isNavigating && !TextUtils.isEmpty(preview)) {
                            MDResourceHelper.getInstance().loadImageWithPlaceholder(
                                    preview, ImageSize(1000, 1000), ImageView(activity), -1,
                                    PhotoLoadCallback(this, vh, sku, item, mdCartItem, product)
                            )
                        } else {
                            bindTemplate(vh, item, sku)
                        }
                    }
                } else {
                    // Tile rows need createTemplate to return an overlay for the item. The overlay
                    // view is cleared to resource 0 before the cells are filled.
                    val overlay = GarleVelOverlayTemplate.createTemplate(
                            item, null, 0, 0, item.overlays
                    )!!
                    BitmapUtils.setImageResource(AppState.getApplication(), vh.overlayView, 0)
                    // Tile overlays use four cells (photo2 to photo5) when flags is 33, and
                    // three (photo2 to photo4) otherwise.
                    val overlayCount = if (overlay.flags == 33) 4 else 3
                    vh.photo1.visibility = View.GONE
                    vh.photo2.visibility = View.VISIBLE
                    vh.photo3.visibility = View.VISIBLE
                    vh.photo4.visibility = View.VISIBLE
                    if (overlay.flags == 33) {
                        vh.photo5.visibility = View.VISIBLE
                    } else {
                        vh.photo5.visibility = View.GONE
                    }

                    val previewUrlList = ArrayList<String>()
                    val photoCartItems: MutableList<MDCart.MDCartItem> = ArrayList()

                    // Only normal mode supplies previews: cart items with a non-empty preview,
                    // kept in matching order in previewUrlList and photoCartItems. Drawer and
                    // deep-link modes load no photos here.
                    if (TextUtils.equals(activity.entrySource?.source, "normal")) {
                        val activityCartItems = activity.cartItems
                        if (activityCartItems != null && activityCartItems.size > 0) {
                            for (i in activity.cartItems!!.indices) {
                                val cartItem = activity.cartItems!![i]
                                if (!TextUtils.isEmpty(cartItem.preview)) {
                                    previewUrlList.add(cartItem.preview)
                                    photoCartItems.add(cartItem)
                                }
                            }
                        }
                    } else {
                        previewUrlList.clear()
                    }
                    // At most overlayCount thumbnails load, one per cell. For example, five
                    // previews with flags 33 fill photo2 to photo5 and leave the fifth preview
                    // out. GridCellLoadCallback gets the cell index, its cart item and all the
                    // views and URLs.
                    if (previewUrlList.size > 0) {
                        val imageViews = arrayOf(vh.photo2, vh.photo3, vh.photo4, vh.photo5)
                        for (i in previewUrlList.indices) {
                            if (i >= overlayCount) {
                                break
                            }
                            val eachCartItem = photoCartItems[i]
                            MDResourceHelper.getInstance().loadThumbnail(
                                    previewUrlList[i], GridCellLoadCallback(
                                    this,
                                    vh,
                                    overlay,
                                    i,
                                    eachCartItem,
                                    product,
                                    imageViews,
                                    previewUrlList
                            )
                            )
                        }
                    } else {
                        // Without previews, the overlay's drawable is shown, or the default tiles
                        // image when drawableId is not positive, and the spinner is hidden.
                        val resource = overlay.drawableId
                        if (resource > 0) {
                            vh.overlayView.setImageResource(resource)
                        } else {
                            vh.overlayView.setImageResource(R.drawable.self_service_tiles)
                        }
                        vh.progressBar.visibility = View.GONE
                    }

                    // Tile rows load the promo burst through ThumbnailLoadCallback instead of
                    // bindSaleIcon. The icon stays hidden until that callback acts.
                    if (!TextUtils.isEmpty(item.promoBurst)) {
                        vh.saleIcon.visibility = View.GONE

                        // load from internet
                        MDResourceHelper.getInstance().loadBitmap(item.promoBurst, ImageSize(512, 512), ThumbnailLoadCallback(vh, item))
                    } else {
                        vh.progressBar.setVisibilityChangeListener(null)
                        vh.saleIcon.visibility = View.GONE
                    }
                }

                // Fonts and text settings are applied on every bind, since recycled holders may
                // come from any row.
                vh.nameText.typeface = boldTypeface
                vh.nameText.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE

                vh.materialText.typeface = semiBoldTypeface
                vh.priceText.typeface = semiBoldTypeface
                // Spanish builds use a 12 sp price.
                if (CountryCheck.isES()) {
                    vh.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                }
                vh.shippingText.typeface = semiBoldTypeface

                val params = vh.nameText.layoutParams
                TextUtils.isEmpty(item.products[0].sku)
                // −2 is ViewGroup.LayoutParams.WRAP_CONTENT.
                params.width = -2
                vh.nameText.text = item.itemTitle

                // The default title colour follows discount mode. External products may override
                // the title and price colours with their own strings, which must be in a form
                // Color.parseColor accepts, such as "#RRGGBB".
                var mainTitleColor: Int =
                        context.getColor(if (activity.isDiscountMode) R.color.md_clr_text_discount else R.color.clrRed)

                var priceColor: Int = context.getColor(R.color.clr_garlevel_textcolor_price)

                if (item.productType == ProductType.EXTERNAL_PRODUCTS) {
                    if (!TextUtils.isEmpty(item.itemTitleColor)) {
                        mainTitleColor = Color.parseColor(item.itemTitleColor)
                    }
                    if (!TextUtils.isEmpty(item.itemPriceColor)) {
                        priceColor = Color.parseColor(item.itemPriceColor)
                    }
                }

                vh.nameText.setTextColor(mainTitleColor)
                vh.priceText.setTextColor(priceColor)

                val subtitle = item.itemSubtitle
                val subtitleTextView = vh.materialText

                // The subtitle size is reset to the dimension on every bind, because
                // TextSizeAdjuster may have shrunk it for a previous item on this recycled holder.
                val subTitlePx =
                        context.resources.getDimension(R.dimen.my_deals_subtitle)
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitlePx)

                subtitleTextView.text = subtitle
                // shrink long subtitles once laid out
                if (!TextUtils.isEmpty(subtitle) && subtitle.length > 60) {
                    // Posted so the adjuster runs after the view is laid out. Only subtitles
                    // longer than 60 characters get it.
                    subtitleTextView.post(TextSizeAdjuster(subtitleTextView, subtitle, subTitlePx))
                }

                vh.priceText.text = item.itemPrice
                vh.priceText.visibility =
                        LayoutParamsUtils.toVisibility(java.lang.Boolean.valueOf(!TextUtils.isEmpty(item.itemPrice)))

                vh.shippingText.text = item.itemShipping
                // Grid only: shipping text collapses when empty, and one-span rows line up their
                // price rows with the neighbour on the same grid line.
                if (this.isUseTwoColumnGrid) {
                    vh.shippingText.visibility =
                            if (TextUtils.isEmpty(item.itemShipping)) View.GONE else View.VISIBLE
                    // Span index 0 is the left column. Left items compare with data index + 1 and
                    // right items with index − 1. A left item with no right neighbour resets its
                    // spacer to 0.
                    if ((this.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(position) == 1) {
                        if ((this.layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(
                                        position, 2
                                ) == 0
                        ) {
                            // left column: compare with the item on the right
                            val rightPosition = activity.toDataPosition(position) + 1
                            if (rightPosition > items.size - 1) {
                                // no right item
                                alignTitleHeights(vh, item, null)
                            } else {
                                alignTitleHeights(vh, item, items[rightPosition])
                            }
                        } else {
                            // right column: compare with the item on the left
                            val leftPosition = activity.toDataPosition(position) - 1
                            if (leftPosition >= 0) {
                                alignTitleHeights(vh, item, items[leftPosition])
                            }
                        }
                    }
                }
            }
        }

        /**
         * Draws only the template for a row without a photo. Returns true when createTemplate
         * gives nothing and the default print image is shown, false when bindOverlay handled it.
         */
        fun bindTemplate(
                vh: ItemViewHolder, mItem: ProductGroup?, photo: String?
        ): Boolean {
            val overlay =
                    GarleVelOverlayTemplate.createTemplate(mItem, null, 2, 1, mItem?.overlays)
            if (overlay == null) {
                vh.overlayView.setImageResource(R.drawable.self_service_print)
                vh.progressBar.visibility = View.GONE
                return true
            }
            bindOverlay(vh, photo, overlay)
            return false
        }

        /**
         * Without an original image URL, the overlay shows its drawable, or self_service_print
         * when drawableId is not positive, and the spinner stops. With a URL, photo1 and the
         * overlay view are hidden and the 800 × 800 image goes to SampleOverlayLoadCallback with
         * the photo tag.
         */
        fun bindOverlay(
                vh: ItemViewHolder, photo: String?, overlay: GarleVelOverlayTemplate
        ) {
            if (TextUtils.isEmpty(overlay.originalImageUrl)) {
                val resource = overlay.drawableId
                if (resource > 0) {
                    vh.overlayView.setImageResource(resource)
                } else {
                    vh.overlayView.setImageResource(R.drawable.self_service_print)
                }
                vh.progressBar.visibility = View.GONE
            } else {
                vh.photo1.visibility = View.GONE
                vh.overlayView.visibility = View.GONE

                // single url
                MDResourceHelper.displayImage(
                        overlay.originalImageUrl, ImageSize(800, 800),
                        null, overlay.drawableId, DisplayOptions(displayOptionsBuilder), SampleOverlayLoadCallback(
                        vh,
                        photo
                )
                )
            }
        }

        /**
         * Requires mItem.overlays to be non-null. The overlay is requested first so it shows
         * even when the slots cannot be filled.
         */
        fun bindMultiSlots(
                vh: BaseItemViewHolder,
                overlay: GarleVelOverlayTemplate, photo: String?, mItem: ProductGroup, product: Product
        ) {
            // images is the same list object as photoUrls, so the size check below also keeps
            // every images[urlIndex] lookup in range.
            val layoutConfig = mItem.overlays
            val images = photoUrls

            // The overlay view is tagged with the photo value passed in: the sku for regular rows
            // and pcuName for banner rows.
            vh.overlayView.tag = photo
            vh.slotsContainer.removeAllViews()

            // apply GarleVel overlay at beginning
            MDResourceHelper.displayImage(
                    overlay.originalImageUrl, ImageSize(800, 800),
                    null, overlay.drawableId, DisplayOptions(displayOptionsBuilder), OverlayImageLoadCallback(vh, photo)
            )

            // not enough photos for every slot
            if (photoUrls!!.size < layoutConfig!!.slots.size) return

            // The sample image is only preloaded, not bound to any view.
            ImageLoader.getInstance().preloadImage(
                    overlay.sampleImageUrl, null, null, null
            )

            val photoList = ArrayList<CustomPhotoView>()
            // One-element array used as a shared, mutable counter: every FaceOverlayLoadCallback
            // of this bind gets the same array.
            val counter = intArrayOf(0)
            for (index in 0 until layoutConfig.slots.size) {
                // create & add to vh
                photoList.add(CustomPhotoView(activity))
                vh.slotsContainer.addView(photoList[index])

                // A slot without a matching cart item gets a new empty one. For example, three
                // slots and one cart item give the real item for slot 0 and new items for slots 1
                // and 2.
                var item = cartItems?.getOrNull(index)
                if (item == null) {
                    item = MDCart.MDCartItem()
                }

                // After the early return, images holds at least as many URLs as there are slots,
                // so both branches give urlIndex = index. For example, three URLs and three slots
                // use URLs 0, 1 and 2.
                val urlIndex = if (images!!.size > layoutConfig.slots.size) index else index % images.size
                MDResourceHelper.getInstance().loadImageWithPlaceholder(
                        images[urlIndex],
                        ImageSize(800, 800),
                        photoList[index],
                        0,
                        FaceOverlayLoadCallback(
                                this,
                                overlay,
                                index,
                                item,
                                vh,
                                product,
                                counter,
                                layoutConfig,
                                photo
                        )
                )
            }
        }

        /**
         * Makes two grid neighbours' text blocks equal by growing priceTopSpace on the shorter
         * one, with both measured at itemWidth − 2 × spacing. For example, own 40 + 20 = 60 px
         * against 80 + 20 = 100 px gives diff −40, so the space becomes 40 px; the taller item
         * gets 0.
         */
        fun alignTitleHeights(
                vh: ItemViewHolder, item: ProductGroup, otherItem: ProductGroup?
        ) {
            val title = item.itemTitle
            val subTitle = item.itemSubtitle

            TextUtils.isEmpty(item.products[0].sku)
            // get this item height
            val titleHeight = measureTitleHeight(title, (vh.itemWidth.toInt() - activity.itemSpacingPx * 2).toFloat())
            val subTitleHeight = measureSubtitleHeight(subTitle, vh.itemWidth - activity.itemSpacingPx * 2)

            if (otherItem != null) {
                val otherTitle = otherItem.itemTitle
                val otherSubTitle = otherItem.itemSubtitle
                TextUtils.isEmpty(otherItem.products[0].sku)

                val otherTitleHeight = measureTitleHeight(otherTitle, (vh.itemWidth.toInt() - activity.itemSpacingPx * 2).toFloat())
                val otherSubTitleHeight =
                        measureSubtitleHeight(otherSubTitle, vh.itemWidth - activity.itemSpacingPx * 2)

                // compare title height
                val diffHeight =
                        ((titleHeight + subTitleHeight) - (otherTitleHeight + otherSubTitleHeight))
                if (diffHeight > 0) {
                    vh.priceTopSpace.layoutParams.height = 0
                } else {
                    // expand space to be same height
                    vh.priceTopSpace.layoutParams.height = -diffHeight
                }
            } else {
                // reset
                vh.priceTopSpace.layoutParams.height = 0
            }
        }

        /**
         * Returns 0 for empty text. Otherwise it returns the centred height at the subtitle size,
         * in the semi-bold face, capped at the subtitle line limit from resources.
         */
        fun measureSubtitleHeight(text: String?, width: Float): Int {
            if (TextUtils.isEmpty(text)) {
                return 0
            }
            return TextHeightHelper.measurer.measureTextHeight(
                    text!!,
                    activity.resources.getDimensionPixelSize(R.dimen.my_deals_subtitle).toFloat(),
                    semiBoldTypeface,
                    width.toInt(),
                    Layout.Alignment.ALIGN_CENTER,
                    activity.resources.getInteger(R.integer.my_deals_subtitle_max_lines)
            )
        }

        /**
         * Same as measureSubtitleHeight, but with the title size, the bold face and the title line
         * limit. alignTitleHeights uses the result.
         */
        fun measureTitleHeight(text: String?, width: Float): Int {
            if (TextUtils.isEmpty(text)) {
                return 0
            }
            return TextHeightHelper.measurer.measureTextHeight(
                    text!!,
                    activity.resources.getDimensionPixelSize(R.dimen.my_deals_title).toFloat(),
                    boldTypeface,
                    width.toInt(),
                    Layout.Alignment.ALIGN_CENTER,
                    activity.resources.getInteger(R.integer.my_deals_title_max_lines)
            )
        }

        inner class PromoViewHolder(var binding: HeaderOverlayBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Banner rows are as wide as the screen. The base fields come from the binding, so
         * bindMultiSlots and bindSaleIcon can treat banners and regular rows alike.
         */
        inner class BannerViewHolder(binding: GarlevelSeriesHeaderBinding) :
                BaseItemViewHolder(binding.root) {
            init {
                overlayView = binding.ivOverlay
                itemWidth = ScreenUtils.getScreenWidth(overlayView.context).toFloat()
                slotsContainer = binding.containerMultiSlots
                progressBar = binding.progress
                saleIcon = binding.imgSaleIcon
            }
        }

        /**
         * Common fields for bindMultiSlots and bindSaleIcon. Each subclass init must set the
         * lateinit fields, otherwise the first access throws UninitializedPropertyAccessException.
         */
        open inner class BaseItemViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {
            @JvmField var itemWidth: Float = 0f
            lateinit var progressBar: VisibilityWatchableProgressBar
            lateinit var slotsContainer: FrameLayout
            lateinit var overlayView: ImageView
            lateinit var saleIcon: ImageView
        }

        inner class ItemViewHolder(itemView: View, isUseTwoColumnGrid: Boolean, itemSpacing: Int) :
                BaseItemViewHolder(itemView) {

            @JvmField var photo1: CustomPhotoView
            var photo2: CustomPhotoView
            var photo3: CustomPhotoView
            var photo4: CustomPhotoView
            var photo5: CustomPhotoView
            var nameText: TextView
            var materialText: TextView
            var priceText: TextView
            var shippingText: TextView
            var priceTopSpace: View

            init {
                val viewLayoutParams = itemView.layoutParams as RecyclerView.LayoutParams

                overlayView = itemView.findViewById(R.id.img_overlays)
                // A grid cell is half the screen minus half the spacing wide, and its overlay is
                // made square; 1080 px and 18 px spacing give 531 px. A single-column row is 5/11
                // of the screen high, about 491 px on 1080 px.
                if (isUseTwoColumnGrid) {
                    itemWidth = ((ScreenUtils.getScreenWidth(
                            this@GarleVelAdapter.context as FragmentActivity
                    ) shr 1) - (itemSpacing shr 1)).toFloat()
                    overlayView.layoutParams.height = itemWidth.toInt()
                } else {
                    itemWidth = ScreenUtils.getScreenWidth(
                            this@GarleVelAdapter.context as FragmentActivity
                    ) / 11.0f * 5.0f
                    viewLayoutParams.height = itemWidth.toInt()
                }

                photo1 = itemView.findViewById(R.id.img_photo1)
                photo2 = itemView.findViewById(R.id.img_photo2)
                photo3 = itemView.findViewById(R.id.img_photo3)
                photo4 = itemView.findViewById(R.id.img_photo4)
                photo5 = itemView.findViewById(R.id.img_photo5)

                saleIcon = itemView.findViewById(R.id.img_sale_icon)

                nameText = itemView.findViewById(R.id.garleVelItemName)
                materialText = itemView.findViewById(R.id.garleVelItemMaterial)
                priceText = itemView.findViewById(R.id.garleVelItemPrice)
                shippingText = itemView.findViewById(R.id.garleVelItemShippingMethod)
                @Suppress("UNUSED_VARIABLE") val rightarrow = itemView.findViewById<ImageView>(R.id.garleVelItemRightArrow)
                progressBar = itemView.findViewById(R.id.loading)
                slotsContainer = itemView.findViewById(R.id.container_multi_slots)
                priceTopSpace = itemView.findViewById(R.id.price_top_space)
            }
        }

        /**
         * scale maps the 732-unit artwork onto 5/11 of the screen width, so the row height rounds
         * to 5/11 of the width. For example, 1080 / 11 × 5 / 732 ≈ 0.6707 gives a height of 491
         * px.
         */
        inner class HeaderViewHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {
            var rootView: View
            var scale: Float
            var bannerImage: ImageView
            var nameText: TextView
            @JvmField var nameContainer: LinearLayout
            var noThanksText: TextView
            var gifBackground: ImageView
            var normalBannerContainer: LinearLayout
            @JvmField var headerRoot: ViewGroup
            var divider: View
            @JvmField var salesBanner: ImageView

            init {
                rootView = itemView
                scale = ScreenUtils.getScreenWidth(
                        this@GarleVelAdapter.context as FragmentActivity
                ) / 11.0f * 5.0f / 732.0f
                (itemView.layoutParams as RecyclerView.LayoutParams).height =
                        Math.rint((scale * 732.0f).toDouble()).toInt()

                bannerImage = itemView.findViewById(R.id.img_banner)
                nameText = itemView.findViewById(R.id.txt_name)
                nameContainer = itemView.findViewById(R.id.txt_name_container)
                noThanksText = itemView.findViewById(R.id.txt_nothanks)
                gifBackground = itemView.findViewById(R.id.gif_background)
                // Hands this header's GIF view to the activity so onStop can stop its animation. A
                // newer header holder replaces the reference.
                this@GarleVelAdapter.activity.headerGifView = gifBackground
                normalBannerContainer = itemView.findViewById(R.id.container_normal_banner)
                headerRoot = itemView.findViewById(R.id.header_root)
                divider = itemView.findViewById(R.id.slidming_menu_div3)
                salesBanner = itemView.findViewById(R.id.iv_sales_banner)
            }
        }

        companion object {
            /**
             * Shows the promo burst as a sale icon 1.5/11 of the screen wide, keeping the bitmap's
             * aspect ratio; 1080 px and a 200 × 100 bitmap give 147 × 73 px. The icon's tag holds
             * the expected URL, so a bitmap that arrives after the holder was rebound to another
             * item is dropped.
             */
            @JvmStatic
            fun bindSaleIcon(vh: BaseItemViewHolder, mItem: ProductGroup) {
                vh.saleIcon.tag = mItem.promoBurst

                if (!TextUtils.isEmpty(mItem.promoBurst)) {
                    // hide at beginning
                    vh.saleIcon.visibility = View.INVISIBLE

                    // load from internet
                    MDResourceHelper.getInstance().loadBitmap(mItem.promoBurst, ImageSize(512, 512), object :
                            MDResourceHelper.ImageLoadCallback {
                        override fun onImageResult(url: String?, view: View?, loadedBitmap: Bitmap?) {
                            // make sure this is still the current URL
                            if (!TextUtils.equals(vh.saleIcon.tag as String?, url)) return

                            val bitmap = loadedBitmap
                            if (bitmap != null) {
                                val width = bitmap.width
                                val height = bitmap.height

                                val thumbnailWidth = ((ScreenUtils.getScreenWidth(
                                        vh.itemView.context
                                ).toFloat() / 11.0f * 1.5f).toInt())

                                // update view
                                vh.saleIcon.setImageBitmap(bitmap)
                                vh.saleIcon.scaleType = ImageView.ScaleType.FIT_XY

                                // clone the params so other sale icons are not resized
                                val clonedParams =
                                        LayoutParamsUtils.cloneParams(vh.saleIcon.layoutParams)!!
                                clonedParams.width = thumbnailWidth
                                clonedParams.height = (height.toFloat() / width * thumbnailWidth).toInt()
                                // The icon is aligned to the parent's right edge only when its
                                // params are RelativeLayout params.
                                if (clonedParams is RelativeLayout.LayoutParams) {
                                    clonedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                                }
                                vh.saleIcon.layoutParams = clonedParams

                                // The icon appears only once the progress bar is no longer
                                // visible, and the listener below keeps it in step with later
                                // progress changes.
                                if (vh.progressBar.visibility != View.VISIBLE) vh.saleIcon.visibility = View.VISIBLE

                                // follow the progress bar visibility
                                if (!TextUtils.isEmpty(mItem.promoBurst)) {
                                    vh.progressBar.setVisibilityChangeListener(
                                            object : VisibilityWatchableProgressBar.VisibilityListener {
                                                override fun onVisibilityChange(visibility: Int) {
                                                    if (visibility != View.VISIBLE) {
                                                        vh.saleIcon.visibility = View.VISIBLE
                                                    } else {
                                                        vh.saleIcon.visibility = View.INVISIBLE
                                                    }
                                                }
                                            })
                                }
                            } else {
                                // A failed load clears the icon's image but leaves its visibility
                                // as it was.
                                vh.saleIcon.setImageBitmap(null)
                            }
                        }
                    })
                } else {
                    // Without a promo burst the listener is removed, so a listener left from an
                    // earlier item cannot show the icon on this holder.
                    vh.progressBar.setVisibilityChangeListener(null)
                    vh.saleIcon.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Makes sure the group's template is ready before opening its editor, with a loading dialog
     * shown meanwhile. Every failure path releases the click lock, and a retry calls launchItem
     * again, which checks the network again.
     */
    fun launchItem(product: Product, group: ProductGroup) {
        if (WebUtils.isNetworkAvailable(AppState.getApplication())) {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog(this)
            }
            loadingDialog!!.setTitle(null)
            loadingDialog!!.setMessage(StringResources.getString(R.string.TXT_LOADING))
            loadingDialog!!.show()
            TemplateManager.instance.ensureTemplateReady(product, group, object : TemplateManager.TemplateCallback {
                override fun onTemplateReady(product: Product, group: ProductGroup?) {
                    val group: ProductGroup = group!!
                    val context: Context = this@GarleVelListActivity
                    val type = group.productType
                    // DYNAMIC groups depend on the AppSettings entry for the product
                    // configuration. A customised entry whose pcuName is not selected opens a
                    // custom page, any other entry opens the PCA or template screen, and no entry
                    // only releases the click lock.
                    if (type == ProductType.DYNAMIC) {
                        val settings = AppSettings.getInstance().entries[product.configuration] as AppSettings.Entry?
                        val openCustomPage = settings != null && settings.isCustomized && !MDProductFactory.isSkuSelected(group.pcuName)
                        if (openCustomPage) {
                            AppSettings.getInstance().setDirty(true)
                            val intent: Intent
                            if (product.isPca) {
                                // For PCA products the welcome page's page_style decides: "pt_pca"
                                // opens TilesPCUActivity. Any other style, a missing welcome page
                                // or a failed lookup opens MDFullScreenImageActivity at screen 24.
                                val pageMap = TemplateConfigManager.getInstance().uiCellsByPage.get(product.configuration)
                                if (pageMap != null && pageMap.containsKey("welcome")) {
                                    var pageStyle: String?
                                    try {
                                        pageStyle = (pageMap["welcome"] as ScreenConfig).configs.get("page_style")!!.type
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        pageStyle = ""
                                    }
                                    if (TextUtils.equals(pageStyle, "pt_pca")) {
                                        intent = Intent(context, TilesPCUActivity::class.java)
                                    } else {
                                        intent = Intent(context, MDFullScreenImageActivity::class.java)
                                        intent.putExtra("INTENT_PARAM_SRCEEN", 24)
                                    }
                                } else {
                                    intent = Intent(context, MDFullScreenImageActivity::class.java)
                                    intent.putExtra("INTENT_PARAM_SRCEEN", 24)
                                }
                            } else {
                                intent = Intent(context, MDUpsellTemplateActivity::class.java)
                            }
                            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            context.startActivity(intent)
                        } else if (AppSettings.getInstance().entries[product.configuration] as AppSettings.Entry? != null) {
                            AppSettings.getInstance().setDirty(true)
                            val intent: Intent
                            if (product.isPca) {
                                intent = Intent(context, MDFullScreenImageActivity::class.java)
                                intent.putExtra("INTENT_PARAM_SRCEEN", 24)
                                // orderInfo is passed as its string form when the group has one.
                                val orderInfo = group.orderInfo
                                if (orderInfo != null) {
                                    intent.putExtra("orderInfo", orderInfo.toString())
                                }
                            } else {
                                intent = Intent(context, MDUpsellTemplateActivity::class.java)
                            }
                            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            context.startActivity(intent)
                        } else {
                            adapter?.clickBusy = false
                        }
                    } else {
                        // Non-DYNAMIC types: ordinals 17 and 21 open MDUpsellTemplateActivity, and
                        // the rest open MDUpsellActivity.
                        val ordinal = type.ordinal
                        if (ordinal != 17 && ordinal != 21) {
                            val intent = Intent(context, MDUpsellActivity::class.java)
                            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, MDUpsellTemplateActivity::class.java)
                            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            context.startActivity(intent)
                        }
                    }

                    // dismiss loading
                    if (!this@GarleVelListActivity.isFinishing) {
                        // The loading dialog is dismissed after the screen starts, and only while
                        // the activity is not finishing.
                        val dialog: Dialog? = loadingDialog
                        if (dialog != null && dialog.isShowing) {
                            loadingDialog!!.dismiss()
                        }
                    }
                }

                // Dismisses the loading dialog, releases the click lock and shows the server error
                // dialog. Retry runs launchItem again with the same product and group; cancel does
                // nothing more.
                override fun onTemplateError(
                        product: Product, failedGroup: ProductGroup?, errormsg: String?
                ) {
                    // dismiss loading
                    if (!this@GarleVelListActivity.isFinishing) {
                        val dialog: Dialog? = loadingDialog
                        if (dialog != null && dialog.isShowing) {
                            loadingDialog!!.dismiss()
                        }
                    }
                    if (adapter != null) {
                        adapter!!.clickBusy = false
                    }
                    val templatecallback =
                        object : TemplateManager.RetryListener {
                            override fun onRetry() {
                                launchItem(product, group)
                            }

                            override fun onCancel() {
                            }
                        }

                    TemplateManager.showServerErrorDialog(
                            this@GarleVelListActivity, errormsg, templatecallback
                    )
                }
            })
        } else {
            // Offline case: the same error dialog with an empty message. Retry launches only if
            // the network is back. Otherwise, and on cancel, the lock is released and the rows
            // rebound.
            val templatecallback =
                    object : TemplateManager.RetryListener {
                        override fun onRetry() {
                            if (WebUtils.isNetworkAvailable(AppState.getApplication())) {
                                launchItem(product, group)
                            } else {
                                if (adapter != null) {
                                    adapter!!.clickBusy = false
                                    adapter!!.notifyDataSetChanged()
                                }
                            }
                        }

                        override fun onCancel() {
                            if (adapter != null) {
                                adapter!!.clickBusy = false
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                    }
            TemplateManager.showServerErrorDialog(this, "", templatecallback)
        }
    }

    // Send analytics for each item view
    fun sendItemViewAnalytics() {
        // Prevent sending analytics multiple times for the same page visit
        if (analyticsSent) {
            return
        }

        // Builds one item_view upsell event from viewRecords. Any exception is printed and
        // analyticsSent stays false, so the next onStop sends again. viewRecords is not cleared
        // after sending, so a later visit reports the earlier items too, with their first
        // timestamps.
        try {
            // Determine source screen based on garlevel mode
            val sourceScreen = if (UpsellWorkflow.isFromDrawer(entrySource)) {
                "garlevel_drawer"
            } else {
                "garlevel_after_pcu"
            }

            // The source screen comes from entrySource, captured at construction, while trackEvent
            // reads the live mode.
            val items = JSONArray()
            val itemTypes = ArrayList<String>()
            val skusArray = JSONArray()

            // Build items array
            for ((sku, record) in viewRecords) {
                // A record whose event JSON fails is left out of items but still appears in
                // upsell_type and skus, since those two adds sit outside the try.
                try {
                    val type = record.item.productType.label
                    val jsonObj = EventTracker.buildEventJson(
                            record.timestamp, null, null, type, sku
                    )
                    items.put(jsonObj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                itemTypes.add("" + record.item.upsellProductTypeId)
                skusArray.put(sku)
            }

            // Build params object
            val paramsObj = JSONObject()
            try {
                paramsObj.put("source", sourceScreen)
                if (!TextUtils.isEmpty(UpsellManager.getInstance().source)) {
                    paramsObj.put("orig_order", UpsellManager.getInstance().source)
                }
                paramsObj.put("items", items)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The map starts from the common keys in buildTrackingParams().
            val data = HashMap<String, Any?>(buildTrackingParams())
            data["event_type"] = "item_view"
            // ArrayList.toString and JSONArray.toString produce different formats, for example [3,
            // 5] for upsell_type and ["a","b"] for skus.
            data["upsell_type"] = itemTypes.toString()
            data["skus"] = skusArray.toString()
            data["screen_id"] = "my_deals"
            if (!TextUtils.isEmpty(paramsObj.toString())) {
                data["params"] = paramsObj.toString()
            }

            // The prison flag is added only in NORMAL_DEALS mode with isPrisonAcGarleVel set, the
            // same rule as in trackEvent.
            if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS && UpsellManager.getInstance().isPrisonAcGarleVel) {
                data["is_prison_ac_garlevel"] = 1
            }

            EventTracker.trackUpsell(data)

            analyticsSent = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Process-wide flag. The first showSplashDialog call clears it, and every later instance
         * reads it, so before-checkout and after-cart modes try the splash once per process.
         */
        @JvmField
        var firstLaunch = true

        /**
         * Posts a deal choice to the server, with a screen label picked in order: drawer, deep
         * link, booking calendar, else garlevel. The response is only logged, and nothing waits
         * for it.
         */
        @JvmStatic
        fun postMyDealChoice(productName: String?, sku: String?) {
            val upsellWorkflow = UpsellManager.getInstance().upsellMode
            val screen = when {
                UpsellWorkflow.isFromDrawer(upsellWorkflow) -> "drawer"
                UpsellWorkflow.isFromDeeplink(upsellWorkflow) -> "pcu_deeplink"
                UpsellWorkflow.isFromBC(upsellWorkflow) -> "bc"
                else -> "garlevel"
            }

            val postGarleVelChoice = ApiClient.getService(FPApiStores::class.java).trackingGarleVelListChoice(
                            productName,
                            sku,
                            screen,
                            UpsellManager.getInstance().source
                    )
            ApiClient.request(postGarleVelChoice, object : ApiObserver<JSONObject>() {
                public override fun onFinish() {}

                public override fun onSuccess(result: JSONObject?) {
                    val jsonObject = result as JSONObject
                    Log.d("GarleVel Tracking", "SUCCESS")
                }

                public override fun onFailure(jsonException: String?) {
                    Log.d("GarleVel Tracking", "FAILED" + jsonException)
                }
            })
        }

        /** Event name of a tracking type: 1 view, 2 click, 3 no thanks, 4 screen view. */
        @JvmStatic
        fun eventTypeName(eventType: Int): String = when (eventType) {
            1 -> "item_view"
            2 -> "item_click"
            3 -> "item_nothanks"
            else -> "screen_view"
        }

        /**
         * Clicks (type 2) go out as upsell events with optional sku, ui and params; other types go
         * through trackEventWithParams under their name. In before-checkout and after-cart modes
         * the source is My_Deals_BC_v3 and params are emptied, so trackEvent(4, null, "", "")
         * there sends screen_view with an empty params string.
         */
        @JvmStatic
        fun trackEvent(eventType: Int, productName: String?, sku: String?, ui: String?) {

            val screen = if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) "garlevel_drawer" else "garlevel_after_pcu"
            var trackSource = EventTracker.TrackingSource.My_Deals
            var params = EventTracker.buildEventString(
                    screen,
                    UpsellManager.getInstance().source,
                    productName, sku
            )
            if (UpsellWorkflow.DEALS_BEFORE_CHECKOUT == UpsellManager.getInstance().upsellMode || UpsellWorkflow.DEALS_AFTER_CART == UpsellManager.getInstance().upsellMode) {
                trackSource = EventTracker.TrackingSource.My_Deals_BC_v3
                params = ""
            }
            if (eventType == 2) {
                val data = HashMap<String, Any?>(buildTrackingParams())
                data["event_type"] = eventTypeName(eventType)
                data["screen_id"] = trackSource
                if (!TextUtils.isEmpty(sku)) {
                    data["sku"] = sku
                }
                if (!TextUtils.isEmpty(ui)) {
                    data["ui"] = ui
                }
                if (!TextUtils.isEmpty(params)) {
                    data["params"] = params
                }
                if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS && UpsellManager.getInstance().isPrisonAcGarleVel) {
                    data["is_prison_ac_garlevel"] = 1
                }
                EventTracker.trackUpsell(data)
            } else {
                EventTracker.trackEventWithParams(
                        eventTypeName(eventType),
                        trackSource.value,
                        params
                )
            }
        }

        /**
         * For example, drawer mode at getUpsellLevel() 2 is not the checkout flow, while
         * after-cart mode is at any level.
         */
        @JvmStatic
        fun isCheckoutFlow(): Boolean {
            // Because && binds tighter than ||, before-checkout and after-cart modes always count
            // as checkout flow, while drawer and deep-link modes count only when
            // getUpsellLevel() is 1.
            return (UpsellManager.getInstance().upsellMode == UpsellWorkflow.DEALS_BEFORE_CHECKOUT || UpsellManager.getInstance().upsellMode == UpsellWorkflow.DEALS_AFTER_CART || (UpsellWorkflow.isFromDrawer(
                    UpsellManager.getInstance().upsellMode
            ) || UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode)) && UpsellManager.getInstance().getUpsellLevel() == 1)
        }

        /**
         * True only in drawer mode when the drawer switch is on, or in before-checkout mode when
         * the garlevelBc switch is on.
         */
        @JvmStatic
        fun isSmsTextPoEnabled(): Boolean {
            // true when the SMS opt-in switch is on for the current entry (drawer or before checkout)
            var checkSSstatus: Boolean =
                    if (SmsPoSwitchManager.smsPoSwitchLiveData.value == null) false
                    else !(SmsPoSwitchManager.smsPoSwitchLiveData.value?.smsPOSwitchDrawer?.compareTo("OFF") == 0)
            // The live data must hold a value. A switch then counts as on for any value other than
            // exactly "OFF", including a null field or "off" in lower case.
            if (checkSSstatus && UpsellManager.getInstance().upsellMode == UpsellWorkflow.DEALS_FROM_DRAWER) {
                return true
            }
            // The second check repeats this for the garlevelBc switch in before-checkout mode. Any
            // other mode returns false.
            checkSSstatus = if (SmsPoSwitchManager.smsPoSwitchLiveData.value == null) false
            else !(SmsPoSwitchManager.smsPoSwitchLiveData.value?.smsPOSwitchGarlevelBC?.compareTo("OFF") == 0)
            if (checkSSstatus && UpsellManager.getInstance().upsellMode == UpsellWorkflow.DEALS_BEFORE_CHECKOUT) {
                return true
            }
            return false
        }
    }
}
