/*
 * Shows a paged preview (cover, inside pages, optional hint and back pages) above an editable
 * form, and rebuilds it from the server when the form content changes. onCreateView rearranges the
 * base layout and wires the form listeners, and setupPreview installs a ChangeLayoutPreviewView
 * once, with this fragment as both holder creator and binder. refreshPreviews sends two requests
 * for the same form values: a partial one that downloads the cover and a full one that downloads
 * the inside and spread images. updatePreview merges their results into currentModel and the page
 * list. bindViewHolder then chooses a cover, inside or placeholder layout for each position, and
 * onSaveClicked checks the cover choice and writes the form data into the DynamicItem.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import app.callback.MultiCallback
import app.cart.dynamic.DynamicItemManager
import app.colors.ColorUtils
import app.designer.AppSettings
import app.display.ScreenUtils
import app.ui3.DrawableFactory
import app.imageloading.CtaVisibilityHandler
import app.imageloading.ImageFileLoader
import app.imageloading.ShadowItemViewHolder
import app.imageloading2.ImageLoader
import app.imageloading2.ListenerBitmapTarget
import app.layout3.TemplateElement
import app.seriesdetail.optStringMap
import app.toggle.EventTracker
import app.transform.CoverTransformation
import app.transform.ItemModel
import app.transform.PageTransformation
import app.transform.StringMapHelper
import app.upsell4.UpsellManager
import app.binding2.ScrollDesignerBinding
import apiclient.ApiClient
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.changelayout.ChangeLayoutPreviewView
import com.zalrolix.screens.changelayout.ViewHolderBinder
import com.zalrolix.screens.changelayout.ViewHolderCreator
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.CoverSelectorView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.FormContainerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ISeeMeShadowImageView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Implements both ViewHolderCreator and ViewHolderBinder so setupPreview can pass this fragment
 * twice to the preview view.
 */
class DynamicScrollableFragment : DynamicFragment(),
    ViewHolderCreator<ShadowItemViewHolder>,
    ViewHolderBinder<ShadowItemViewHolder> {

    companion object {
        /**
         * The preview position treated as the front cover: bindViewHolder and bindCoverPage
         * compare against it, and a partial update scrolls back to it.
         */
        const val DEFAULT_POSITION = 0

        /**
         * Letterboxes a box with the spread_width:spread_height aspect inside the holder's
         * background size, then sizes and offsets view within that box by scale_width,
         * scale_height, scale_x and scale_y (defaults 1, 1, 0, 0). It reads backgroundView's
         * layout params, which bindViewHolder sets to the preview size beforehand; without that
         * step, MATCH_PARENT (-1) would enter the math.
         */
        private fun fitImage(view: ImageView, holder: ShadowItemViewHolder, inside: JSONObject) {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            val ratioSpreadWidth = inside.optInt("spread_width", 1).toFloat()
            val ratioSpreadHeight = inside.optInt("spread_height", 1).toFloat()
            val ratioWidth = inside.optDouble("scale_width", 1.0)
            val ratioHeight = inside.optDouble("scale_height", 1.0)
            val translationX = inside.optDouble("scale_x", 0.0)
            val translationY = inside.optDouble("scale_y", 0.0)

            val lp = holder.backgroundView.layoutParams
            val bgWidth = lp.width.toFloat()
            val bgHeight = lp.height.toFloat()
            val ratio = ratioSpreadWidth / ratioSpreadHeight
            // The background is not wider than the spread ratio, so the box takes the full width
            // and is centred vertically. Example: a 1080x900 background with a 2:1 spread gives
            // ratio 2 and 1080/900 = 1.2, so the box is 1080x540, the top margin is (900-540)/2 =
            // 180 plus 540*scale_y, and the start margin is 1080*scale_x.
            if (bgWidth / bgHeight <= ratio) {
                val imageHeight = ratioSpreadHeight / ratioSpreadWidth * bgWidth
                layoutParams.width = (bgWidth * ratioWidth).toInt()
                layoutParams.height = (imageHeight * ratioHeight).toInt()
                // 位置
                layoutParams.setMarginStart((bgWidth * translationX).toInt())
                layoutParams.topMargin =
                    ((lp.height - imageHeight) / 2 + imageHeight * translationY).toInt()
                view.layoutParams = layoutParams
            } else {
                // The background is wider than the ratio, so the box takes the full height and is
                // centred horizontally. For 1080x400 and ratio 2 the box is 800 wide, with a start
                // margin of (1080-800)/2 = 140 plus 800*scale_x.
                val imageWidth = bgHeight * ratio
                layoutParams.width = (imageWidth * ratioWidth).toInt()
                layoutParams.height = (bgHeight * ratioHeight).toInt()
                // 位置
                layoutParams.setMarginStart(((lp.width - imageWidth) / 2 + imageWidth * translationX).toInt())
                layoutParams.topMargin = (bgHeight * translationY).toInt()
                view.layoutParams = layoutParams
            }
            // Resets the scale, padding and translation that bindCoverPage or the branch without
            // inside_position may have left on a recycled view, so only the layout params place
            // the image.
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.scaleX = 1f
            view.scaleY = 1f
            view.setPadding(0, 0, 0, 0)
            view.translationY = 0f
        }
    }

    val aspectRatio = 1.4444444f
    private val logTag = "DynamicScrollableFragme"
    private val analyticsScreen = "iseeme_designer"
    /**
     * The page-list entry that updatePreview appends for the back page; bindViewHolder renders it
     * with bindCoverPage, like position 0.
     */
    private val backKey = "back"

    // ui 相关
    /**
     * 主要
     */
    private var previewView: ChangeLayoutPreviewView<String, ShadowItemViewHolder>? = null

    /**
     * cta 外面的 layout
     */
    var ctaContainer: LinearLayout? = null

    /**
     * 表单容器
     */
    private var formContainer: FormContainerView? = null

    /**
     * 加载底部加载提示
     */
    private var loadingView: View? = null

    /**
     * 当前用 model
     */
    private var currentModel: ItemModel? = null

    /**
     * layout 模板 json 数据
     */
    private var overlay: TemplateElement? = null

    /**
     * A snapshot of the form data with empty keys removed, taken by refreshPreviews. The same map
     * instance goes to both requests and becomes each result's key, which updatePreview compares
     * by identity.
     */
    private var formValues: LinkedHashMap<String, Any>? = null

    /**
     * disposable
     */
    private var partialDisposable: Disposable? = null
    /**
     * Kept separate from partialDisposable so that refreshPreviews and onDestroy can cancel both
     * requests that are in flight.
     */
    private var fullDisposable: Disposable? = null

    var singleLayoutLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Set by CoverImageListener when the cover bitmap for position 0 finishes loading, and null
     * until then.
     */
    @JvmField var coverBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Resize mode makes the window shrink above the soft keyboard, so the form stays reachable
        // while typing.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Assigned before the base view is built; the banner colour code below and setupPreview
        // both read it.
        screenConfig = AppSettings.getInstance().getScreenConfig("scrollable_designer")
        // The base fragment's view is the form. When there is none, null is returned and none of
        // the wiring below runs.
        val formView = super.onCreateView(inflater, viewGroup, bundle) ?: return null
        // 修正表单高度
        val formLayoutParams = formView.layoutParams
        // Forces a wrap_content height so the form sizes itself to its fields inside
        // llFormContainer.
        if (formLayoutParams == null) {
            formView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            formLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // 修正封面高度
        val screenWidth = ScreenUtils.getScreenWidth(requireContext())
        // Example: a 1080 px wide screen gives 1080 / 1.4444444 ≈ 747.7, rounded to 748 px, plus
        // the preview_indicator_height dimension.
        val previewHeight = (screenWidth / aspectRatio).roundToInt() + resources
            .getDimension(R.dimen.preview_indicator_height).toInt()
        // Sizing is skipped when contentLayout or its layout params are null.
        contentLayout?.layoutParams?.width = screenWidth
        contentLayout?.layoutParams?.height = previewHeight


        // The controls block, the purchase button and the no-thanks text are detached from their
        // base parents first, because Android refuses to add a view that still has a parent. They
        // are then re-added into the new binding's containers.
        val ctaLayout = formView.findViewById<View>(R.id.layout_ctrls)
        (ctaLayout.parent as ViewGroup).removeView(ctaLayout)
        (purchaseButton.parent as ViewGroup).removeView(purchaseButton)
        (noThanksText.parent as ViewGroup).removeView(noThanksText)

        val binding = ScrollDesignerBinding.inflate(inflater)

        // ctaLayout goes under formView in llFormContainer; form_container is looked up inside
        // ctaLayout below, so the form widgets travel with it.
        binding.llFormContainer.addView(formView)
        binding.llFormContainer.addView(ctaLayout)

        binding.llCtaContainer.addView(purchaseButton)
        binding.llCtaContainer.addView(noThanksText)

        ctaContainer = binding.llCtaContainer
        // Add is on while the form is valid (updateNextButton): a required field left empty is refused
        viewModel.formValid.observe(viewLifecycleOwner) { valid -> purchaseButton.isEnabled = valid }

        formContainer = ctaLayout.findViewById(R.id.form_container)
        // Every content change re-evaluates the widget enable states and form validity right away,
        // without any network call.
        formContainer?.setContentChangeListener { _, _ ->
            formContainer?.updateWidgetEnableStates()
            updateNextButton(buttonsView)
        }

        // Only this second listener triggers refreshPreviews, and with it the preview requests.
        formContainer?.setContentDebounceChangeListener { _, _ ->
            refreshPreviews()
        }


        // Runs once so the enable states and the purchase button reflect the initial form before
        // any edit.
        formContainer?.updateWidgetEnableStates()
        updateNextButton(buttonsView)

        // Emits booleans from MultiCallback over formView; distinctUntilChanged passes only
        // changes, on the main thread, to CtaVisibilityHandler. It uses the io.reactivex types,
        // not the rxjava3 ones imported above.
        io.reactivex.Observable.create<Boolean>(MultiCallback(0, formView, this)).distinctUntilChanged()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CtaVisibilityHandler(this))

        // 设置背景色
        val designer = screenConfig
        // The colour is applied only when a non-empty bannerStyle colour string is configured;
        // setupPreview repeats the same check for the preview background.
        if (designer != null && designer.bannerStyle?.color?.isNotEmpty() == true) {
            navigationView.setBackgroundColor(ColorUtils.colorWithHexString(screenConfig!!.bannerStyle!!.color))
        }

        // 忽略 RxJava 未处理的异常
        RxJavaPlugins.setErrorHandler { }

        singleLayoutLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            { result -> googlephoto.search.MultiCallback(this, 1).onActivityResult(result) }
        )

        // Placeholder until setupPreview, which removes every child of contentLayout.
        contentLayout?.addView(ImageView(requireContext()).also {
            it.id = R.id.rv_pager
        })

        // The item is marked complete as soon as the view is built, and onSaveClicked sets the
        // flag again before saving.
        val dynamicItem = DynamicItemManager.getInstance().getItem(this.templateId)
        dynamicItem.complete = true

        // Edit mode skips these cache warm-ups; setupPreview refreshes the preview at once
        // instead.
        if (!isEditMode) {

            // 预加载赠品盒素材
            val json = screenConfig?.configs?.get("add_gift_box_po")?.json
            // A missing config or target_skus key yields an empty map, and then no sku
            // substitution happens.
            val skuMap = json?.optStringMap("target_skus") ?: emptyMap<String, String>()
            var sku = productInfo.sku
            // When productInfo.sku is a key of the map that revertStringMap builds from
            // target_skus, the mapped value replaces it. The result picks the overlay_url entry.
            StringMapHelper.revertStringMap(skuMap)[sku]?.let { sku = it }
            var url: String? = null
            // url stays null only when the config or its overlay_url object is absent.
            json?.optJSONObject("overlay_url")?.let {
                url = it.optString(sku)
            }

            url?.let { MDResourceHelper.cacheImage(it) }

            // 预加载 static
            json?.optString("sample_url")?.let { MDResourceHelper.cacheImage(it) }
        }

        return binding.root
    }

    /**
     * Disposing both requests stops their callbacks from reaching views after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        partialDisposable?.dispose()
        fullDisposable?.dispose()
    }

    /**
     * An empty cover choice shows the selector's tips in a dialog and returns false, which stops
     * the save. Otherwise the cover sku is stored in AppSettings, the form data goes into the
     * item's properties as JSON, a file is added if the cart is empty, and the base save runs.
     */
    override fun onSaveClicked(): Boolean {
        val item = DynamicItemManager.getInstance().getItem(this.templateId)
        if (formContainer != null) {
            // Only direct children of formContainer are searched, and only the first
            // CoverSelectorView counts; with none, no cover check happens.
            val cover = formContainer!!.children.find {
                it is CoverSelectorView
            } as CoverSelectorView?
            cover?.let {
                val coverSku = cover.getFormValue().toString()
                if (coverSku.length <= 0) {
                    (requireActivity() as MDBaseUpsellActivity).isVisible = false
                    AlertDialog.Builder(it.context)
                        .setMessage(it.params.tips ?: "")
                        .setPositiveButton(
                            it.context.getString(R.string.TXT_OK),
                            null as DialogInterface.OnClickListener?
                        )
                        .create().show()
                    return false
                }
                AppSettings.getInstance().coverSku = coverSku
            }
        }
        val values = formContainer?.getFormData()
        if (values != null) {
            // Entries with empty keys are dropped before serialising, the same filter
            // refreshPreviews applies.
            item.properties = JSONObject(values.filter { it.key.isNotEmpty() }).toString()
        }
        // An item with no cart entries gets the bundled icon_fp drawable as a local photo file, so
        // the item has at least one cart entry when the base save runs.
        if (item.cartItems.isEmpty()) {
            addLocalPhotoToCart(DrawableFactory.drawableToFile(requireContext(), R.drawable.icon_fp)!!)
        }
        item.complete = true
        return super.onSaveClicked()
    }

    override fun showsSkipButton(): Boolean {
        return false
    }

    /**
     * Returns true for any item, null included.
     */
    override fun isItemComplete(item: DynamicItem?): Boolean {
        return true
    }

    /**
     * Builds the preview only once; later calls do nothing because previewView is already set. It
     * resolves the overlay template for this item's template and layout, installs the preview view
     * with ZeroIndexFunction, and fills it with the overlay's previewList until a server model
     * arrives.
     */
    override fun setupPreview(width: Int, height: Int, animated: Boolean) {
        if (previewView == null) {
            val dynamicItem = DynamicItemManager.getInstance().getItem(templateId)
            val layout = AppSettings.getInstance().getPageLayout(templateId)
            val template = AppSettings.getInstance()
                .getLayoutTemplate(dynamicItem!!.templateId, dynamicItem.layoutId)

            overlay = AppSettings.getInstance().getOverlay(template.overlay, layout)
            previewView = ChangeLayoutPreviewView(requireContext())
            previewView!!.setup(this, this, false, ZeroIndexFunction)
            @Suppress("UNCHECKED_CAST")
            var data = overlay!!.previewList as List<String>
            previewView!!.setLayoutData(data)
            // 取消掉指示器的间距
            (contentLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
            contentLayout.removeAllViews()
            contentLayout.addView(previewView)

            loadingView = LayoutInflater.from(context)
                .inflate(R.layout.md_view_iseeme_loading, contentLayout, false)
            // loadingView is added after previewView, so it is drawn on top of the preview.
            contentLayout.addView(loadingView)

            if (screenConfig?.bannerStyle?.color?.isNotEmpty() == true) {
                previewView?.setPreviewBackgroundColor(
                    ColorUtils.colorWithHexString(
                        screenConfig!!.bannerStyle!!.color
                    )
                )
                contentLayout?.setBackgroundColor(ColorUtils.colorWithHexString(screenConfig!!.bannerStyle!!.color))
            }
            // In edit mode the existing form values are previewed immediately; otherwise the
            // loading view stays hidden until the content listener first calls refreshPreviews.
            if (isEditMode) {
                refreshPreviews()
            } else {
                loadingView?.isVisible = false
            }
        }
    }

    override fun updateNextButton(container: View?) {
        // The container argument is ignored: validity comes from formContainer alone and is false
        // while it is null.
        viewModel.formValid.value = formContainer?.areAllWidgetsValid() ?: false
    }

    /**
     * Emits itemModel once all the chosen images are in the file cache. A partial request with a
     * cover downloads only the cover. A partial request without a cover falls through to the
     * inside and spread downloads, still flagged partial. zip waits for every download, and any
     * download error fails the whole stream.
     */
    private fun downloadImages(
        itemModel: ItemModel,
        partial: Boolean
    ): Observable<ItemModel> {
        val observables = ArrayList<Observable<File>>()
        if (itemModel.cover != null && partial) {
            observables.add(
                downloadPreview(
                    ImageLoader.UriCacheKey(itemModel.cover!!.url),
                    partial,
                    "iseeme_preview_download_cover"
                )
            )
            // zip's combiner ignores the downloaded files and emits the model itself.
            return Observable.zip(observables, Function<Array<Any>, ItemModel> { itemModel })
        } else {
            // If neither inside nor spread is present, the model is emitted without downloads.
            if (itemModel.inside != null) observables.add(
                downloadPreview(
                    ImageLoader.UriCacheKey(itemModel.inside!!.url),
                    partial,
                    "iseeme_preview_download_inside"
                )
            )
            // The spread key takes a second argument of 0, built the same way as the key
            // bindViewHolder passes to Glide for the background.
            if (itemModel.spread != null) observables.add(
                downloadPreview(ImageLoader.UriCacheKey(itemModel.spread!!.url, 0), partial, null)
            )
            // Observable.zip over an empty list completes without emitting, so the model is
            // emitted directly instead.
            if (observables.isEmpty()) return Observable.just(itemModel)
            return Observable.zip(observables, Function<Array<Any>, ItemModel> { itemModel })
        }

    }

    private fun downloadPreview(
        cacheKey: ImageLoader.UriCacheKey,
        partial: Boolean,
        traceEventName: String?
    ): Observable<File> {
        // Each download is an ImageFileLoader subscribed on the io scheduler; traceEventName may
        // be null, as it is for the spread.
        return Observable.create(ImageFileLoader(this, cacheKey, traceEventName, partial))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Re-validates the form, snapshots it, cancels any earlier pair of requests, then starts a
     * partial and a full request for the same snapshot. Cancelling first stops a late result from
     * older values reaching updatePreview. Does nothing before onCreateView has found
     * formContainer.
     */
    fun refreshPreviews() {
        if (formContainer == null) return
        updateNextButton(null)
        this.formValues =
            formContainer!!.getFormData().filter { it.key.isNotEmpty() }.toMap(LinkedHashMap())
        partialDisposable?.dispose()
        fullDisposable?.dispose()

        // Both calls share the same formValues instance, and updatePreview relies on that identity
        // to tell the results of one refresh from the next.
        partialDisposable = requestPreviewData(formValues!!, true)
        fullDisposable = requestPreviewData(formValues!!, false)
    }

    /**
     * Posts the form values, the current product's sku and the partial flag to
     * getISeeMePreviewData, and parses the data object for that sku into an ItemModel. After the
     * images are downloaded, the model, keyed by values, goes to updatePreview on the main thread.
     * Any failure (a false result flag, a missing data object, a download error) goes to the error
     * callback, which hides the loading view and tracks an error event.
     */
    private fun requestPreviewData(
        values: Map<String, Any>,
        partial: Boolean
    ): Disposable {
        /// 开始时间
        val beginTs = System.currentTimeMillis()
        // A copy, so the conversion below leaves formValues unchanged; formValues is still used as
        // the result key.
        val params = values.toMutableMap()
        // 注意 qual key 是一个 map。要转 string
        params.replaceAll { _, value ->
            if (value is Map<*, *>) {
                JSONObject(value).toString()
            } else {
                value
            }
        }
        if (!partial) {
            // 只要非第一页。都需要显示 loading
            loadingView?.isVisible = true
        }

        return ApiClient.getService(FPApiStores::class.java)
            .getISeeMePreviewData(params.toMutableMap().apply {
                // sku and partial are put last, so they override any form fields with the same
                // names.
                putAll(
                    mapOf(
                        "sku" to UpsellManager.getInstance().currentUpsell!!.products.first().sku,
                        "partial" to partial
                    )
                )
            })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(Function<JSONObject, Observable<ItemModel>> { resp ->
                if (!resp.optBoolean("result")) {
                    // A false or missing result flag becomes an error and is routed to the
                    // subscriber's error callback.
                    throw Exception("api error")
                }
                trackTimeEvent(
                    "iseeme_preview_api",
                    System.currentTimeMillis() - beginTs,
                    partial
                )
                // The !! throws when data or the sku entry is missing; inside flatMap that
                // exception also reaches the error callback.
                val data = resp.optJSONObject("data")
                    ?.optJSONObject(UpsellManager.getInstance().currentUpsell!!.products.first().sku)!!
                // 解析封面
                val cover = ItemModel.PageModel.parse(data.optJSONObject("cover"))
                // 解析内页
                val spread = ItemModel.PageModel.parse(data.optJSONObject("spread"))
                val inside = ItemModel.PageModel.parse(data.optJSONObject("inside"))

                // Without a show_page array, the page numbers default to 1 through 6.
                val showPages =
                    data.optJSONArray("show_page")?.let { jsonArr ->
                        (0 until jsonArr.length()).map { index ->
                            jsonArr.getInt(index)
                        }
                    } ?: listOf(1, 2, 3, 4, 5, 6)

                val showBackPage = data.optBoolean("show_back_page", false)
                val hintImageUrl = data.optString("hint_image_url")
                val showHintPage = data.optBoolean("show_hint_page", false)
                val parsed = ItemModel(
                    cover,
                    spread,
                    inside,
                    showPages,
                    showBackPage,
                    hintImageUrl,
                    showHintPage
                )
                // The parsed model is emitted only after downloadImages finishes its downloads.
                downloadImages(parsed, partial)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                // 异步刷新，后，退出当前界面，界面被销毁
                if (!this.isDetached) {
                    // The total time, API plus downloads, is measured from the same beginTs as the
                    // API event.
                    trackTimeEvent(
                        "iseeme_preview_all",
                        System.currentTimeMillis() - beginTs,
                        partial
                    )
                    // 隐藏 loading
                    hideRefreshProgress(partial)
                    // Tagging the model with the values map lets updatePreview tell whether this
                    // result belongs to the current refresh.
                    model.key = values
                    updatePreview(model, partial)

                }
            }, { e ->
                hideRefreshProgress(partial)
                trackTimeErrorEvent("iseeme_preview_error", e.message ?: "preview error", partial)
            })
    }

    /**
     * Only full requests show the loading view, so only they hide it; a partial result or error
     * leaves it as it is.
     */
    private fun hideRefreshProgress(partial: Boolean) {
        if (!partial) {
            loadingView?.isVisible = false
        }
    }

    /**
     * Sends the message and the partial flag, joined by two spaces, as the event parameter, then
     * logs the message.
     */
    private fun trackTimeErrorEvent(eventName: String, message: String, partial: Boolean) {

        EventTracker.trackEventWithParams(
            eventName, analyticsScreen,
            "$message  $partial"
        )
        Log.d(logTag, "trackTimeEvent: $eventName: $message")
    }

    fun trackTimeEvent(eventName: String, interval: Long, partial: Boolean) {
        // interval is in milliseconds and is sent in seconds: 2350 ms becomes "2.35", sent as
        // "2.35  true" for a partial request.
        val time = (interval / 1000f).toString()
        EventTracker.trackEventWithParams(
            eventName, analyticsScreen,
            "$time  $partial"
        )
        Log.d(logTag, "trackTimeEvent: $eventName: $time")
    }

    /**
     * 用当前数据
     */
    private fun updatePreview(
        model: ItemModel,
        partial: Boolean
    ) {
        // A full result for values equal to the current model's inherits that model's cover, since
        // full requests download no cover and the partial one may already have set it.
        if (this.currentModel != null && !partial && this.currentModel?.key == model.key) {
            // 复用上一次保存的封面
            model.cover = this.currentModel?.cover
        }
        // A full result always replaces currentModel. A partial result replaces it only when its
        // key is a different map instance, that is, when it comes from a newer refresh. If the
        // full result of the same refresh has already arrived, the later partial one is ignored.
        if (model.key !== this.currentModel?.key || !partial) {
            this.currentModel = model
            // 更新 pre view。仅仅第一个是一次更新，否则没必要更新三页
            if (partial) {
                if (previewView != null) {
                    @Suppress("UNCHECKED_CAST")
                    val simulation = (overlay?.previewList ?: emptyList<String>()) as List<String>
                    previewView?.setLayoutData(simulation)
                }
                previewView?.currentPosition = DEFAULT_POSITION
            } else {
                // Example: inside.index 5 gives 5/2+1 = 3 preview pages, so page numbers 1 to 6
                // become ["1","2","3"] and then ["","1","2","3"], plus the hint URL and "back"
                // when enabled. Without an inside model the third page number is used, or -2 when
                // there are fewer than three pages, giving -2/2+1 = 0 pages.
                val insidePosition = model.inside?.index ?: model.pages.getOrElse(2) { -2 }
                var pageList: MutableList<String> =
                    model.pages.map { it.toString() }.toMutableList()
                val previewPageCount = insidePosition / 2 + 1
                if (pageList.size > previewPageCount) {
                    pageList = pageList.subList(0, previewPageCount).toMutableList()
                }
                // The leading empty entry is position 0, which bindViewHolder draws as the cover
                // without reading the entry.
                pageList.add(0, "")
                if (model.showHintPage) {
                    pageList.add(model.hintImageUrl ?: "")
                }
                if (model.showBackPage) {
                    pageList.add(backKey)
                }
                // The current position is saved before setLayoutData and restored after it, so a
                // full update keeps the page the user is on.
                val currentPage = previewView?.currentPosition ?: 0
                previewView?.setLayoutData(pageList)
                previewView?.currentPosition = currentPage
            }
        }
    }

    /**
     * Each page is a RelativeLayout holding three full-size image views. The order they are added
     * sets the drawing order: the background (the spread) at the bottom, iSeeMeImage in the middle
     * and the foreground shadow on top. ShadowItemViewHolder receives them in the same order.
     */
    override fun createViewHolder(parent: ViewGroup): ShadowItemViewHolder {
        val imageView = ISeeMeShadowImageView(requireContext())
        val imageParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        imageView.layoutParams = imageParams

        val background = ImageView(context)
        val backgroundParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        background.setScaleType(ImageView.ScaleType.FIT_CENTER)
        background.layoutParams = backgroundParams

        val foreground = ImageView(context)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        foreground.setScaleType(ImageView.ScaleType.FIT_CENTER)
        foreground.layoutParams = layoutParams

        val relativeLayout = RelativeLayout(parent.context)
        relativeLayout.gravity = Gravity.CENTER
        val containerParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        relativeLayout.layoutParams = containerParams

        relativeLayout.addView(background)
        relativeLayout.addView(imageView)
        relativeLayout.addView(foreground)
        return ShadowItemViewHolder(relativeLayout, background, imageView, foreground)
    }

    /**
     * Sizes the background to the preview before any layout math, then picks one of three
     * bindings: cover, placeholder or inside page. The boolean parameter is not used.
     */
    override fun bindViewHolder(holder: ShadowItemViewHolder, position: Int, b: Boolean) {
        if (previewView != null) {
            val lp = holder.backgroundView.layoutParams
            if (lp != null) {
                lp.width = previewView!!.width
                lp.height = previewView!!.getRecyclerView().height
            }
        }

        // Until a model with an inside page exists, only position 0 can show a cover, and every
        // other position loads its list entry as an image through bindPlaceholderPage.
        if (this.currentModel?.inside == null) {
            if (this.currentModel?.cover != null &&
                position == 0
            ) {
                // 补充缺失的封面图
                bindCoverPage(holder, position)
            } else {
                bindPlaceholderPage(holder, position)
            }
        } else {
            val url = previewView?.getData()?.get(position) ?: ""
            if (previewView == null) {
                return
            }

            // Position 0 and the "back" entry are covers. An entry longer than six characters,
            // such as the hint image URL, is a placeholder. Shorter entries are page numbers and
            // get the inside layout.
            if (position == DEFAULT_POSITION || TextUtils.equals(url, backKey)) {
                bindCoverPage(holder, position)
            } else if (url.length > 6) {
                bindPlaceholderPage(holder, position)
            } else {
                // With inside_position, fitImage places the inside image and the foreground fills
                // the whole spread box; without it, the inside image is shrunk and moved up 4 dp
                // instead.
                val inside = overlay?.json?.optJSONObject("inside_position")
                if (inside != null) {
                    fitImage(holder.iSeeMeImage, holder, inside)

                    // The same letterbox math as fitImage, with unit scales and zero offsets, so
                    // the shadow covers the whole spread box.
                    val layoutParams = holder.foregroundView.layoutParams as ViewGroup.MarginLayoutParams
                    val ratioSpreadWidth = inside.optInt("spread_width", 1).toFloat()
                    val ratioSpreadHeight = inside.optInt("spread_height", 1).toFloat()
                    val ratioWidth = 1f
                    val ratioHeight = 1f
                    val translationX = 0f
                    val translationY = 0f

                    val lp = holder.backgroundView.layoutParams
                    val bgWidth = lp.width.toFloat()
                    val bgHeight = lp.height.toFloat()
                    val ratio = ratioSpreadWidth / ratioSpreadHeight
                    if (bgWidth / bgHeight <= ratio) {
                        val imageHeight = ratioSpreadHeight / ratioSpreadWidth * bgWidth
                        layoutParams.width = (bgWidth * ratioWidth).toInt()
                        layoutParams.height = (imageHeight * ratioHeight).toInt()
                        // 位置
                        layoutParams.setMarginStart((bgWidth * translationX).toInt())
                        layoutParams.topMargin =
                            ((lp.height - imageHeight) / 2 + imageHeight * translationY).toInt()
                        holder.foregroundView.layoutParams = layoutParams
                    } else {
                        val imageWidth = bgHeight * ratio
                        layoutParams.width = (imageWidth * ratioWidth).toInt()
                        layoutParams.height = (bgHeight * ratioHeight).toInt()
                        // 位置
                        layoutParams.setMarginStart(((lp.width - imageWidth) / 2 + imageWidth * translationX).toInt())
                        layoutParams.topMargin = (bgHeight * translationY).toInt()
                        holder.foregroundView.layoutParams = layoutParams
                    }
                    holder.foregroundView.scaleType = ImageView.ScaleType.FIT_XY
                    holder.foregroundView.scaleX = 1f
                    holder.foregroundView.scaleY = 1f
                    holder.foregroundView.setPadding(0, 0, 0, 0)
                    holder.foregroundView.translationY = 0f
                } else {
                    holder.iSeeMeImage.translationY = -ScreenUtils.dp2px(4f).toFloat()
                    holder.iSeeMeImage.scaleX = 0.875f
                    holder.iSeeMeImage.scaleY = 0.88f
                    holder.iSeeMeImage.scaleType = ImageView.ScaleType.FIT_CENTER
                }
                // Inside pages turn drawShadow off; bindCoverPage turns it back on.
                holder.iSeeMeImage.drawShadow = false
                // 设置阴影
                overlay?.json?.optJSONObject("static_imgs")?.let {
                    ImageLoader.getInstance()
                        .displayImage(holder.foregroundView, it.optString("shadow_inside"))
                } ?: holder.foregroundView.setImageResource(R.drawable.md_iseeme_spine_shadow)
                // Resets the scale and padding that a recycled cover holder may have set on the
                // foreground.
                holder.foregroundView.scaleX = 1f
                holder.foregroundView.scaleY = 1f
                holder.foregroundView.setPadding(0, 0, 0, 0)
                // The entry is the page number as text, for example "3". It is parsed here and
                // passed, minus one and together with the inside page's index, to
                // PageTransformation.
                val insideHeight = previewView?.getData()?.get(position)?.toInt() ?: 1


                // 加载底图吧
                Glide.with(this.requireContext())
                    .load(
                        ImageLoader.UriCacheKey(
                            currentModel!!.spread!!.url,
                            0
                        )
                    )
                    .into(holder.backgroundView)

                // The spread goes into the background as it is, while the inside image goes
                // through PageTransformation into iSeeMeImage without animation.
                val cacheKey = ImageLoader.UriCacheKey(currentModel!!.inside!!.url)
                val transform = PageTransformation(
                    insideHeight - 1,
                    currentModel!!.inside!!.index
                )
                Glide.with(this.requireContext())
                    .load(cacheKey)
                    .dontAnimate()
                    .transform(transform)
                    .into(holder.iSeeMeImage)

            }
        }
    }

    /**
     * Lays out a cover page, the front at position 0 and the back otherwise, and loads
     * currentModel's cover through CoverTransformation. The bitmap goes to CoverImageListener,
     * which also stores the front one in coverBitmap. The background is cleared so no spread image
     * shows behind a cover.
     */
    private fun bindCoverPage(
        holder: ShadowItemViewHolder,
        position: Int
    ) {
        // 1页也是封面展示。用 cover 大图展示
        val inside = overlay?.json?.optJSONObject("inside_position")
        // The cover image view grows by 5 dp in each direction, and the same amount is used as
        // bottom padding on both image views.
        var padding = ScreenUtils.dp2px(5f)
        if (inside != null) {
            holder.iSeeMeImage.drawShadow = true
            holder.backgroundView.setImageBitmap(null)

            // Both the cover image and the foreground are placed by fitImage; the cover uses
            // FIT_CENTER and the shadow uses CENTER_INSIDE.
            fitImage(holder.iSeeMeImage, holder, inside)
            holder.iSeeMeImage.scaleType = ImageView.ScaleType.FIT_CENTER

            fitImage(holder.foregroundView, holder, inside)
            holder.foregroundView.scaleType = ImageView.ScaleType.CENTER_INSIDE

            val layoutParams = holder.iSeeMeImage.layoutParams
            layoutParams.width += padding
            layoutParams.height += padding
            holder.iSeeMeImage.setPadding(0, 0, 0, padding)
            holder.foregroundView.setPadding(0, 0, 0, padding)
        } else {
            // Without inside_position, fixed scales shrink the views inside the full-size holder
            // instead of setting margins.
            holder.foregroundView.scaleX = 0.875f
            holder.foregroundView.scaleY = 0.88f
            holder.foregroundView.setPadding(0, 0, 0, padding)

            holder.iSeeMeImage.scaleX = 0.9f
            holder.iSeeMeImage.scaleY = 0.9f
            holder.iSeeMeImage.translationY = 0f
            holder.iSeeMeImage.drawShadow = true
            holder.iSeeMeImage.setPadding(0, 0, 0, padding)
            holder.iSeeMeImage.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.backgroundView.setImageBitmap(null)

        }

        // 封面和底部阴影
        if (overlay?.json?.optJSONObject("static_imgs") != null) {
            // The front and the back get different shadows: shadow_cover and shadow_back from
            // static_imgs when configured, otherwise the bundled left and right crease drawables.
            if (position == DEFAULT_POSITION) {
                ImageLoader.getInstance().displayImage(
                    holder.foregroundView,
                    overlay?.json?.optJSONObject("static_imgs")?.optString("shadow_cover")
                )
            } else {
                ImageLoader.getInstance().displayImage(
                    holder.foregroundView,
                    overlay?.json?.optJSONObject("static_imgs")?.optString("shadow_back")
                )
            }
        } else {
            if (position == DEFAULT_POSITION) {
                holder.foregroundView.setImageResource(R.drawable.md_iseeme_crease_left)
            } else {
                holder.foregroundView.setImageResource(R.drawable.md_iseeme_crease_right)
            }
        }

        val cacheKey = ImageLoader.UriCacheKey(currentModel!!.cover!!.url)
        // The flag tells CoverTransformation whether this is the front (position 0) or the back.
        val transform =
            CoverTransformation(position == DEFAULT_POSITION)

        // Each bind creates a new listener that captures this holder and position; the load goes
        // through ListenerBitmapTarget rather than straight into the view.
        val imageListener = CoverImageListener(holder, position, this)
        Glide.with(this.requireContext())
            .asBitmap()
            .load(cacheKey)
            .dontAnimate()
            .transform(transform)
            .into(ListenerBitmapTarget(imageListener, cacheKey))
    }

    /**
     * Returns early before the preview exists. Otherwise it undoes what the cover and inside
     * bindings set on a recycled holder (margins, sizes, scales, padding, translation, shadow
     * flag, images) and loads the list entry at this position as an image URL.
     */
    private fun bindPlaceholderPage(viewHolder: ShadowItemViewHolder, position: Int) {
        val cw = previewView ?: return
        viewHolder.iSeeMeImage.setImageBitmap(null)
        viewHolder.iSeeMeImage.drawShadow = false
        viewHolder.iSeeMeImage.setScaleType(ImageView.ScaleType.FIT_CENTER)
        val insideLayoutParams =
            viewHolder.iSeeMeImage.layoutParams as ViewGroup.MarginLayoutParams
        // The sizes are copied from the background, which bindViewHolder set to the preview size.
        insideLayoutParams.width = viewHolder.backgroundView.layoutParams.width
        insideLayoutParams.height = viewHolder.backgroundView.layoutParams.height
        insideLayoutParams.setMarginStart(0)
        insideLayoutParams.topMargin = 0
        viewHolder.iSeeMeImage.layoutParams = insideLayoutParams
        viewHolder.iSeeMeImage.scaleX = 1f
        viewHolder.iSeeMeImage.scaleY = 1f
        viewHolder.iSeeMeImage.setPadding(0, 0, 0, 0)
        viewHolder.iSeeMeImage.translationY = 0f
        viewHolder.foregroundView.scaleX = 1f
        viewHolder.foregroundView.scaleY = 1f
        viewHolder.foregroundView.setPadding(0, 0, 0, 0)
        // 覆盖阴影
        viewHolder.foregroundView.setImageBitmap(null)
        // 图片
        viewHolder.backgroundView.setImageBitmap(null)
        val url = cw.getData()[position]
        ImageLoader.getInstance().displayImage(viewHolder.iSeeMeImage, url)
    }
}
