/*
 * Shows one gift product so the user can configure it, pick a quantity and see its images, price
 * and info before personalizing. onCreate reads the fragment arguments, asks ProductLoader for the
 * product JSON while a loading overlay covers the activity window, and separately requests PCU
 * templates. onCreateView inflates and wires the views only once, and ProductUrlCallback parses
 * the JSON into a FreeGiftProduct. bindProductDetails returns early until both the view and the
 * product exist, and it runs from both paths, so whichever arrives last fills the screen. Each
 * configuration selector is a RecyclerView kept in step across selectorViews, selectorsContainer
 * and titleViewMap, and the companion helpers trim those selectors and restyle their titles.
 */
package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import app.log.Logger
import adapters.ProductInfoAdapter
import adapters.ThumbnailPagerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiclient.ApiClient
import app.core3.AppState
import app.core3.LocaleHelper
import app.colors.ColorUtils
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.fpuk.R
import com.zalrolix.fplib.FBYBaseFragment
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart.Item
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart.SelectedConfiguration
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts.GiftsModel
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts.SharedGiftsModel
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.ConfigurationOptions
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.FreeGiftProduct
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.Option
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.ProductDetailed
import com.zalrolix.views.LoadingView
import com.zalrolix.views.pageindicator.GiftPagerIndicator
import app.display.ScreenUtils
import indicator.IndicatorConfig
import listeners.IndexedClickListener
import loader.ProductLoader
import com.google.gson.Gson
import com.google.gson.JsonParseException
import observers.IndexedObserver
import pricing.PriceFormatter
import products.HtmlImageGetter
import products.ProductServicesUtil
import swatch.SwatchInfo
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("NotifyDataSetChanged")
class CustomizeProductFragment : FBYBaseFragment() {

    @JvmField var selectedOption: Option? = null
    @JvmField var requestCache: ConcurrentHashMap<Any, Any>? = null

    @JvmField var selectedConfiguration: SelectedConfiguration? = null

    @JvmField var displayMetrics: DisplayMetrics? = null
    @JvmField var thumbnailIndicator: GiftPagerIndicator? = null
    @JvmField var thumbnailPager: ViewPager? = null

    @JvmField var thumbnailAdapter: ThumbnailPagerAdapter? = null
    @JvmField var pendingTag: String? = null
    /**
     * This observer is registered on the shared gifts LiveData in onCreate and removed in
     * onDestroy.
     */
    @JvmField var giftsObserver: IndexedObserver? = null
    @JvmField var giftsModel: GiftsModel? = null
    /**
     * This model comes from the activity's ViewModelStore, so every fragment of the same activity
     * gets the same instance and the same gifts data.
     */
    @JvmField var sharedGiftsModel: SharedGiftsModel? = null
    /**
     * The view is inflated once and kept, so later onCreateView calls return the same tree with
     * its bound state instead of rebuilding it.
     */
    @JvmField var rootView: View? = null
    /**
     * This overlay is added to the activity's decor view rather than to this fragment's layout,
     * and hideLoading detaches it and clears this field.
     */
    @JvmField var loadingView: LoadingView? = null
    @JvmField var titleText: TextView? = null
    @JvmField var priceText: TextView? = null
    @JvmField var priceDescText: TextView? = null
    @JvmField var msrpText: TextView? = null
    @JvmField var quantityText: TextView? = null
    @JvmField var expandableListView: ExpandableListView? = null
    @JvmField var expandableDivider: View? = null
    @JvmField var personalizeButton: Button? = null
    @JvmField var minusButton: Button? = null
    @JvmField var plusButton: Button? = null
    @JvmField var infoImageView: ImageView? = null
    @JvmField var infoContainer: androidx.appcompat.widget.LinearLayoutCompat? = null
    @JvmField var productInfoContainer: ViewGroup? = null
    @JvmField var scrollView: ScrollView? = null
    /**
     * The product stays null until ProductUrlCallback parses it, and bindProductDetails does
     * nothing while it is null.
     */
    @JvmField var product: FreeGiftProduct? = null
    @JvmField var productId: String? = null
    @JvmField var source: String? = null
    @JvmField var categoryId: String? = null
    /**
     * When set, this item supplies the starting quantity, lets the top-level selector restore
     * saved configurations and changes how the price is laid out; newInstance stores null under
     * its key.
     */
    @JvmField var cartItem: Item? = null
    @JvmField var selectorsContainer: androidx.appcompat.widget.LinearLayoutCompat? = null
    /**
     * Holds the selector lists in the order their rows were added to selectorsContainer, and each
     * list's index equals the position given to its adapter, so both must be trimmed together, as
     * removeSelectorsFrom does.
     */
    @JvmField var selectorViews: ArrayList<RecyclerView>? = null
    /**
     * When true, onCreateView hides the main container; newInstance always stores false.
     */
    @JvmField var needGoToNextPage = false

    @JvmField var cartItemId = ""

    /**
     * Maps a selector RecyclerView to its title TextView, and an entry exists only for options
     * with a non-empty title.
     */
    @JvmField val titleViewMap = ArrayMap<Any?, Any?>()

    /**
     * Set only after a successful load; onCreate works with a local value of the same name.
     */
    @JvmField
    var productUrl: String? = null

    @JvmField
    var hasLoaded = false

    @JvmField
    val cache = ConcurrentHashMap<String, Any>()
    @JvmField var initialized = true

    fun onViewReleased() {}

    /**
     * Builds one selector row and appends it after the existing rows, so it needs onCreateView to
     * have created selectorViews and selectorsContainer first; it returns early if the fragment is
     * detached or its activity is finishing.
     */
    @SuppressLint("InflateParams")
    fun addConfigurationSelector(configurationOptions: ConfigurationOptions, showTitle: Boolean) {
        if (context == null || activity == null || requireActivity().isFinishing) {
            return
        }
        @SuppressLint("InflateParams") val layout = layoutInflater.inflate(R.layout.md_gift_config_selector_item, null) as LinearLayoutCompat
        var listView: RecyclerView? = null

        // Saved selections are restored only for a titled top-level selector of a cart item with
        // at least one saved configuration; a call with showTitle false never restores them.
        var needRestoreSelection = showTitle && cartItem != null
        needRestoreSelection = needRestoreSelection && cartItem!!.selectedConfigurations != null
        needRestoreSelection = needRestoreSelection && !cartItem!!.selectedConfigurations.isEmpty()
        if (context != null && activity != null && !requireActivity().isFinishing) {
            val app: Context = AppState.getApplication()
            // The list is built with the application context, while its padding and margins are
            // converted from dp using the fragment's context.
            listView = RecyclerView(app, null)
            listView.setPadding(0, ScreenUtils.dipToPixels(context, 6f), 0, 0)
            val baseMargin = ScreenUtils.dipToPixels(context, 8f)
            // The layout manager receives twice the 8dp base margin, converted to pixels.
            val linearLayoutManager: LinearLayoutManager = SelectorLayoutManager(this, baseMargin * 2)

            listView.layoutManager = linearLayoutManager
            val dividerItemDecoration = DividerItemDecoration(listView.context, linearLayoutManager.orientation)
            // getDrawable may return null, and the elvis turns that into an
            // IllegalArgumentException instead of passing null on as the divider.
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(app, R.drawable.product_selector_divider)
                    ?: throw IllegalArgumentException("Drawable cannot be null.")
            )
            listView.addItemDecoration(dividerItemDecoration)
        }
        // The list is null only when the second attach check failed, and then nothing is added.
        if (listView == null) {
            return
        }
        val configNodeTitle = configurationOptions.title
        LocaleHelper.getString(R.string.colon)
        // The raw title is kept in the tag so applyConfigurationTitle can rebuild "title,
        // separator, value" without reading back already styled text. A selector without a title
        // gets no map entry, and its title is never updated.
        if (!TextUtils.isEmpty(configNodeTitle)) {
            val titleTv = layout.findViewById<TextView>(R.id.title_text)
            titleTv.text = configNodeTitle
            titleTv.setTextColor(ColorUtils.getColor(R.color.primary_text))
            titleTv.tag = configNodeTitle
            titleViewMap.put(listView, titleTv)
        }
        // The position is the count before this row is added, so the first selector gets 0 and the
        // next gets 1, matching its index in selectorViews.
        val configurationSelectorAdapter = ConfigurationSelectorAdapter(this, configurationOptions, selectorViews!!.size, needRestoreSelection)
        listView.adapter = configurationSelectorAdapter

        layout.addView(listView)
        selectorViews!!.add(listView)
        selectorsContainer!!.addView(layout)
    }

    /**
     * Clamps the shown quantity to 1..99 and enables only the buttons that can still move it: 0
     * shows "1" with minus disabled, 50 shows "50" with both enabled, and 99 or 120 shows "99"
     * with plus disabled. It needs minusButton and plusButton to be set already.
     */
    fun updateQuantity(tv: TextView, number: Int) {
        if (number in 2..98) {
            minusButton!!.isEnabled = true
            plusButton!!.isEnabled = true
            tv.text = number.toString()
        } else if (number <= 1) {
            plusButton!!.isEnabled = true
            minusButton!!.isEnabled = false
            tv.text = "1"
        } else {
            minusButton!!.isEnabled = true
            plusButton!!.isEnabled = false
            tv.text = "99"
        }
    }

    /**
     * Returns true for both a null and an empty list, and product must already be loaded.
     */
    fun hasNoPersonalizedOptions(): Boolean {
        return product!!.personalizedOptions == null || product!!.personalizedOptions.isEmpty()
    }

    /**
     * Starts work in this order: screen metrics, the shared-model observer, the arguments, the
     * product load with its overlay, and then the template request. Neither request waits for the
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        startOnCreateTrace()
        super.onCreate(savedInstanceState)
        displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val mActivity: FragmentActivity = requireActivity()
        val viewModelStore: ViewModelStore = mActivity.viewModelStore
        val factory: ViewModelProvider.Factory = mActivity.defaultViewModelProviderFactory
        val extras: CreationExtras = mActivity.defaultViewModelCreationExtras
        // Using the activity's store, factory and extras makes this the activity-scoped instance
        // rather than one owned by this fragment.
        sharedGiftsModel = ViewModelProvider(viewModelStore, factory, extras)[SharedGiftsModel::class.java]
        giftsObserver = IndexedObserver(this, 3)
        // The fragment itself is the lifecycle owner, and the observer is also removed explicitly
        // in onDestroy.
        sharedGiftsModel!!.giftsModel.observe(this, giftsObserver!!)
        pendingTag = ""
        requestCache = ConcurrentHashMap()
        val args = arguments

        if (args != null) {
            productId = args.getString("extra_product_id")
            args.getString("extra_sub_product_id")
            source = args.getString("source")
            categoryId = args.getString("extra_category_id")
            args.getString("extra_product_search_term")
            cartItem = args.getParcelable<Item>("extra_product_cart_item")
            needGoToNextPage = args.getBoolean("need_go_to_next_page")
        }
        if (cartItem != null) {
            cartItemId = cartItem!!.cartItemIdDistinguishClass
        }

        val productUrl = ProductServicesUtil.getProductUrl(productId)
        // With no URL nothing is loaded and no overlay is shown, because the check below also
        // needs a non-empty URL, so product stays null and no details are bound.
        if (!TextUtils.isEmpty(productUrl)) {
            Logger.i("PCProduct", "url: $productUrl")
            ProductLoader.getInstance().load(
                productUrl, null, null,
                ProductUrlCallback(
                    productUrl, 0
                )
            )
        }
        // The overlay is shown only while no product is present. An earlier overlay still attached
        // to the decor view is stopped and removed first, so two never stack.
        if (activity != null && product == null && !TextUtils.isEmpty(productUrl)) {
            val decorView = requireActivity().window.decorView as ViewGroup
            if (loadingView != null && loadingView!!.parent === decorView) {
                loadingView!!.stopLoading()
                decorView.removeView(loadingView)
                loadingView = null
            }
            loadingView = LoadingView(activity)
            (requireActivity().window.decorView as FrameLayout).addView(loadingView)
            loadingView!!.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            loadingView!!.startLoading()
        }

        val planoType = "pcmd"
        // The key joins category and product id with a colon, so categoryId "12" and productId
        // "345" give "12:345", and a null id appears as the text "null".
        val templateRequestMap = hashMapOf("pcu_type" to planoType)
        templateRequestMap["sku_key"] = "$categoryId:$productId"
        templateRequestMap["source"] = app.core.ApiClient.getSource()
        val call = ApiClient.getService(FPApiStores::class.java).getPCUTemplates(
            templateRequestMap
        )
        ApiClient.request(
            call,
            ServiceResultSubscriber(
                this, 0
            )
        )
        stopOnCreateTrace()
    }

    /**
     * Inflates and wires the views only on the first call and reuses rootView afterwards. The
     * container is hidden whenever needGoToNextPage is set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        startOnCreateViewTrace(savedInstanceState)
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.md_fragment_customize_product, null)
            personalizeButton = rootView!!.findViewById(R.id.personalize_button)
            personalizeButton!!.text = LocaleHelper.getString(R.string.personalize)
            // The four CustomizeClickListener objects share the fragment and differ only in their
            // index: 0 for personalize, 1 for minus, 2 for plus and 3 for the info icon.
            personalizeButton!!.setOnClickListener(CustomizeClickListener(this, 0))
            rootView!!.findViewById<View>(R.id.layout_promo_banner).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.divider).visibility = View.GONE

            titleText = rootView!!.findViewById<TextView>(R.id.product_title)
            priceText = rootView!!.findViewById<TextView>(R.id.product_price)
            priceDescText = rootView!!.findViewById<TextView>(R.id.priceDes)
            infoImageView = rootView!!.findViewById<ImageView>(R.id.ImageViewInfo)
            scrollView = rootView!!.findViewById<ScrollView>(R.id.scrollView)
            infoContainer = rootView!!.findViewById<androidx.appcompat.widget.LinearLayoutCompat>(R.id.infoContainer)
            productInfoContainer = rootView!!.findViewById<ViewGroup>(R.id.productInfoContainer)
            msrpText = rootView!!.findViewById<TextView>(R.id.msrp)
            selectorsContainer = rootView!!.findViewById<androidx.appcompat.widget.LinearLayoutCompat>(R.id.selectors_container)
            quantityText = rootView!!.findViewById(R.id.quantity)
            rootView!!.findViewById<View>(R.id.quantity_container)


            expandableListView = rootView!!.findViewById<ExpandableListView>(R.id.expandableListView)
            val infoAdapter = ProductInfoAdapter(context)
            expandableListView!!.setAdapter(infoAdapter)
            expandableListView!!.setGroupIndicator(null)
            expandableDivider = rootView!!.findViewById<View>(R.id.expandableListViewDivider)
            selectorViews = ArrayList()
            expandableListView!!.setOnGroupClickListener(GroupClickListener())
            expandableDivider!!.findViewById<ImageView>(R.id.arrowImage)

            // Gives the info list an explicit height. Because group 0 is collapsed here,
            // fitListHeight counts it as if it were being expanded and adds its children's
            // heights.
            fitListHeight(expandableListView!!, 0)
            expandableDivider!!.visibility = View.GONE


            rootView!!.findViewById<View>(R.id.quantity_minus).setOnClickListener(CustomizeClickListener(this, 1))

            // add
            rootView!!.findViewById<View>(R.id.quantity_plus).setOnClickListener(CustomizeClickListener(this, 2))
            // updateQuantity reads these buttons, so they must be found before the call below.
            minusButton = rootView!!.findViewById<Button>(R.id.quantity_minus)
            plusButton = rootView!!.findViewById<Button>(R.id.quantity_plus)
            // A cart item's quantity is shown clamped to 1..99, and a new product starts at 1.
            updateQuantity(quantityText!!, if (cartItem == null) 1 else cartItem!!.quantity)
            thumbnailIndicator = rootView!!.findViewById<GiftPagerIndicator>(R.id.indicator_thumbnail)
            thumbnailPager = rootView!!.findViewById<ViewPager>(R.id.viewpager_thumbnail)
            thumbnailAdapter = ThumbnailPagerAdapter()
            thumbnailPager!!.adapter = thumbnailAdapter
            val options = IndicatorConfig()
            options.enabled = true
            thumbnailIndicator!!.setupWithViewPager(thumbnailPager, options)
            // Binds right away if the product arrived before the view was created.
            bindProductDetails()
        }

        if (needGoToNextPage) {
            rootView!!.findViewById<View>(R.id.container).visibility = View.GONE
        }
        stopOnCreateViewTrace()
        return rootView
    }


    /**
     * Fills the screen from product and needs both the view and the product. It returns early
     * otherwise, so it is safe to call from onCreateView and from the load callback in either
     * order.
     */
    fun bindProductDetails() {
        if (rootView == null || product == null || !isAdded || activity == null) {
            return
        }
        // Clearing first keeps a second bind from stacking duplicate info lines.
        infoContainer!!.removeAllViews()
        if (product!!.productInfo != null) {
            productInfoContainer!!.visibility = View.VISIBLE

            @SuppressLint("InflateParams") val textLine = LayoutInflater.from(infoContainer!!.context)
                .inflate(R.layout.md_layout_textview_line, null)
            val tv = textLine.findViewById<TextView>(R.id.tvContent)
            // The info HTML is rendered as spannable text, with images loaded through
            // HtmlImageGetter and links made clickable by LinkMovementMethod below.
            tv.setText(
                Html.fromHtml(
                    product!!.productInfo, 4,
                    HtmlImageGetter(tv), null
                ), TextView.BufferType.SPANNABLE
            )
            tv.isClickable = true
            tv.setLinkTextColor(ColorUtils.getColor(R.color.colorPrimary))
            tv.movementMethod = LinkMovementMethod.getInstance()
            infoContainer!!.addView(textLine)
            // The arrow is looked up in infoContainer's parent, not in the inflated line.
            val ivArrow = (infoContainer!!.parent as View).findViewById<ImageView>(R.id.arrowImage)
            ivArrow.setOnClickListener(IndexedClickListener(8, this, ivArrow))
        } else {
            productInfoContainer!!.visibility = View.GONE
        }

        // Map images take priority when there is at least one; otherwise the plain image list is
        // used.
        if (product!!.additionalImagesMap != null && product!!.additionalImagesMap.size > 0) {
            setImagesFromMap(product!!.additionalImagesMap)
        } else {
            setImagesFromList(product!!.additionalImages)
        }

        titleText!!.text = product!!.title
        // A price that differs from the MSRP is shown in red; otherwise the MSRP view is hidden.
        if (product!!.msrp != product!!.price) {
            priceText!!.setTextColor(resources.getColor(R.color.clrPriceRed))
        } else {
            msrpText!!.visibility = View.GONE
        }
        val formattedPrice: Spanned = PriceFormatter.formatOriginalText(
            LocaleHelper.getRegionPrice_EffectiveInteger(product!!.price, false),
            false,
            "and up", product!!.addAndUpToPrice(),
            product!!.addAndUpToPrice()
        )
        if (cartItem != null) {
            // For cart items, the leading space is added only when the MSRP view already shows
            // text.
            if (!TextUtils.isEmpty(msrpText!!.text.toString())) {
                priceText!!.text = String.format(" %s", formattedPrice)
            } else {
                priceText!!.text = formattedPrice
            }
            infoImageView!!.visibility = View.GONE
        } else {
            priceText!!.text = String.format(" %s", formattedPrice)
            priceDescText!!.text = ""
            // A spec of 0 is UNSPECIFIED with size 0, so each view reports its natural width with
            // no wrapping.
            priceText!!.measure(0, 0) // measure
            priceDescText!!.measure(0, 0) // measure
            msrpText!!.measure(0, 0) // measure
            val totalWidth = msrpText!!.measuredWidth + priceText!!.measuredWidth + priceDescText!!.measuredWidth
            val gapWidth = ScreenUtils.dipToPixels(context, 15f)
            //check if Out of layout range
            if (totalWidth + gapWidth > ScreenUtils.getScreenWidth(context) - ScreenUtils.dipToPixels(context, 18f) * 2) {
                // The description is pinned under the MSRP and left-aligned with it; nothing here
                // moves it back on a later bind.
                val rootLayout = rootView!!.findViewById<ConstraintLayout>(R.id.parentLayout)
                val constraintSet = ConstraintSet()
                constraintSet.clone(rootLayout)
                constraintSet.connect(
                    R.id.priceDes,
                    ConstraintSet.LEFT,
                    R.id.msrp,
                    ConstraintSet.LEFT
                )
                constraintSet.connect(
                    R.id.priceDes,
                    ConstraintSet.TOP,
                    R.id.msrp,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(rootLayout)
            }
            infoImageView!!.visibility = View.GONE
            infoImageView!!.setOnClickListener(CustomizeClickListener(this, 3))
        }
        // With no options the selector area is hidden; otherwise only the top-level selector is
        // added, with titles shown and cart restoration allowed.
        val configOptions = product?.configOptions?.options
        if (configOptions == null || configOptions.isEmpty()) {
            selectorsContainer!!.visibility = View.GONE
        } else {
            addConfigurationSelector(product!!.configOptions, true)
        }
    }


    /**
     * The parameter feeds the thumbnails, while the large images always come from
     * product.additionalImages; from bindProductDetails both are the same list.
     */
    fun setImagesFromList(images: List<String?>) {
        updateCarousel(images, product!!.additionalImages, null)
    }

    /**
     * Each entry's imageUrl is used as both the thumbnail and the large image, and every entry
     * gets a SwatchInfo(0).
     */
    fun setImagesFromMap(images: List<ProductDetailed.MapImageInfo?>?) {
        val imageUrls: MutableList<String?> = ArrayList()
        val swatches = ArrayList<SwatchInfo>()
        if (images != null) {
            for (i in images.indices) {
                val swatch = SwatchInfo(0)
                images[i]!!.swatchName
                images[i]!!.identify
                imageUrls.add(images[i]!!.imageUrl)
                swatches.add(swatch)
            }
        }
        updateCarousel(imageUrls, imageUrls, swatches)
    }

    /**
     * Hands the adapter its own copies of both lists, so later changes to the callers' lists do
     * not reach it, then refreshes the pager. Every image is kept as an offscreen page: 4 images
     * give a limit of 3. For 1 or 0 images the limit is 0 or -1, which ViewPager raises to its
     * default of 1. The indicator is shown only for more than one image, and INVISIBLE keeps its
     * space in the layout.
     */
    fun updateCarousel(
        swatchList: List<String?>,
        bigImages: List<String?>,
        swatches: ArrayList<SwatchInfo>?
    ) {
        val swatchListCopy: MutableList<String?> = ArrayList(swatchList)
        val bigImagesCopy: MutableList<String?> = ArrayList(bigImages)
        thumbnailAdapter!!.imageUrls = swatchListCopy
        thumbnailAdapter!!.bigImageUrls = bigImagesCopy
        thumbnailAdapter!!.dataReady = true
        if (swatches != null) {
            ArrayList(swatches)
        }
        thumbnailAdapter!!.productId = product!!.id
        thumbnailAdapter!!.productTitle = product!!.title
        thumbnailAdapter!!.notifyDataSetChanged()
        thumbnailPager!!.offscreenPageLimit = swatchListCopy.size - 1
        thumbnailIndicator!!.visibility =
            if (swatchListCopy.size > 1) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Does nothing when the fragment is detached or its activity is finishing. The title is
     * optional and the dialog can be dismissed with back.
     */
    fun showAlertDialog(
        title: String?, msg: String?,
        button: String?, onClickListener: DialogInterface.OnClickListener?
    ) {
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }
        val dialogBuilder = android.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        if (title != null) {
            dialogBuilder.setTitle(title)
        }
        dialogBuilder.setMessage(msg)
        dialogBuilder.setPositiveButton(button, onClickListener)
        dialogBuilder.setCancelable(true)
        dialogBuilder.show()
    }

    override fun release() {}

    /**
     * Needs onCreate to have set both the model and the observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        sharedGiftsModel!!.giftsModel.removeObserver(giftsObserver!!)
    }

    override fun onResume() {
        startOnResumeTrace()
        super.onResume()
        stopOnResumeTrace()
    }

    override fun onStart() {
        startOnStartTrace()
        super.onStart()
        stopOnStartTrace()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        startOnViewCreatedTrace(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        stopOnViewCreatedTrace()
    }

    /**
     * Receives the product from the product service: binds it and takes the loading overlay down.
     * A failure, or an answer that is no product, takes the overlay down and says so.
     */
    inner class ProductUrlCallback(val url: String, val kind: Int) : ProductLoader.LoadCallback {
        /**
         * A body that fails to parse, or that parses to null, is routed to onFailed(null) and so
         * shows the generic server error.
         */
        override fun onLoaded(body: String) {
            val loaded = try {
                Gson().fromJson(body, FreeGiftProduct::class.java)
            } catch (e: JsonParseException) {
                null
            }
            if (loaded == null) {
                onFailed(null)
                return
            }
            // product must be assigned before bindProductDetails, which returns early while it is
            // null.
            productUrl = url
            product = loaded
            hideLoading()
            bindProductDetails()
        }

        override fun onFailed(message: String?) {
            hideLoading()
            // A null message falls back to the localized server-error text.
            showAlertDialog(null, message ?: LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR), LocaleHelper.getString(R.string.ok), null)
        }
    }

    /**
     * Safe to call more than once: it stops and detaches the overlay only if one exists and still
     * has a parent.
     */
    fun hideLoading() {
        loadingView?.let {
            it.stopLoading()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        loadingView = null
    }

    companion object {
        @JvmStatic
        fun newInstance(args: CustomizeProductArgs?): CustomizeProductFragment {
            val fragment = CustomizeProductFragment()
            if (args != null) {
                val bundle = Bundle()
                bundle.putString("extra_product_id", args.productId)
                bundle.putString("extra_category_id", args.categoryId)
                bundle.putString("extra_product_search_term", null)
                bundle.putBoolean("extra_product_is_favorites", false)
                bundle.putParcelable("extra_product_cart_item", null)
                bundle.putString("extra_sub_product_id", args.subProductId)
                bundle.putString("source", args.source)
                bundle.putBoolean("need_go_to_next_page", false)
                fragment.arguments = bundle
            }
            return fragment
        }

        @JvmStatic
        fun fitListHeight(listView: ExpandableListView, groupPosition: Int) {
            val expandableListAdapter = listView.expandableListAdapter as ProductInfoAdapter
            var totalHeight = 0
            val targetWidth = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
            for (i in 0 until expandableListAdapter.groupCount) {
                val groupItem = expandableListAdapter.getGroupView(i, false, null, listView)
                // A height spec of 0 is UNSPECIFIED, so each row reports its full wrapped height
                // at the list's width.
                groupItem.measure(targetWidth, 0)
                totalHeight += groupItem.measuredHeight

                if (listView.isGroupExpanded(i) && i != groupPosition
                    || !listView.isGroupExpanded(i) && i == groupPosition
                ) {
                    for (j in 0 until expandableListAdapter.getChildrenCount(i)) {
                        val listItem = expandableListAdapter.getChildView(i, j, false, null, listView)
                        listItem.measure(targetWidth, 0)
                        totalHeight += listItem.measuredHeight
                    }
                }
            }
            val params = listView.layoutParams
            var height = totalHeight + listView.dividerHeight * (expandableListAdapter.groupCount - 1)
            if (height < 10) height = 200
            params.height = height
            listView.layoutParams = params
            listView.requestLayout()
        }

        // Drops every selector after the given position.
        @JvmStatic
        fun removeSelectorsFrom(fragment: CustomizeProductFragment, position: Int) {
            val selectorViews = fragment.selectorViews
            if (selectorViews!!.size > position) {
                fragment.selectorsContainer!!.removeViews(position + 1, selectorViews.size - position - 1)
                val i = position + 1
                while (i != selectorViews.size) {
                    selectorViews.removeAt(selectorViews.size - 1)
                }
            }
        }

        @JvmStatic
        fun applyConfigurationTitle(
            fragment: CustomizeProductFragment, tv: RecyclerView?,
            selectedConfiguration: SelectedConfiguration?
        ) {
            val titleTextView = fragment.titleViewMap[tv] as TextView?
            if (tv == null || titleTextView == null || selectedConfiguration == null) {
                return
            }
            val title = titleTextView.tag.toString() + selectedConfiguration.titleSeparator
            val value = TextUtils.concat(title, selectedConfiguration.title).toString()
            val start = title.length
            val spannable = SpannableStringBuilder(value)
            spannable.setSpan(
                ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary)),
                start, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(ColorUtils.getColor(R.color._414141)), 0, start,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            titleTextView.text = spannable
        }

        @JvmStatic
        fun hasChildOptions(fragment: CustomizeProductFragment, option: Option?): Boolean {
            return option != null && option.isHasChildren && option.configurationOptions != null && option.configurationOptions.options != null && !option.configurationOptions.options.isEmpty()
        }
    }
}
