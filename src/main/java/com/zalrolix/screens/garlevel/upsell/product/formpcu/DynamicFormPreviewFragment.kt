/*
 * Rebuilds the parent dynamic page into a scrolling layout: the page content and a form built from
 * the template JSON go into a form container, while the quantity, purchase and decline views move
 * into a separate CTA container. Each form edit writes the form values with non-empty keys into
 * dynamicItem.properties as JSON and resets the confirmation flag, and a debounced listener calls
 * loadPreview. loadPreview builds a request map from the form data plus template fields, serves it
 * from a shared ten-entry LRU cache on a hit, and otherwise fetches a preview URL and
 * pre-downloads the image through Glide before showing it. canNavigate drives the CTA container's
 * enabled state on every global layout, and it requires a valid form and a loading view that is
 * not visible.
 */
package com.zalrolix.screens.garlevel.upsell.product.formpcu

import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import apiclient.ApiClient
import app.upsell.dynamic.DynamicCellFactory
import app.upsell.dynamic.DynamicControlElement
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.FormContainerView
import app.binding2.ScrollDesignerBinding
import app.display.ScreenUtils
import app.ui3.DrawableFactory
import app.imageloading2.ImageLoader
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import app.cart.dynamic.DynamicItemManager
import app.layout3.ScreenConfig
import org.json.JSONObject
import app.designer.AppSettings
import kotlin.math.roundToInt

class DynamicFormPreviewFragment : DynamicFragment() {
    var ctaContainer: LinearLayout? = null
    var formContainer: FormContainerView? = null
    var previewImage: ImageView? = null
    var loadingView: View? = null
    var previewUrl: String? = null
    var previewDisposable: Disposable? = null
    private var layoutDisposable: Disposable? = null
    /**
     * Width-to-height ratio of the content area: on a 1080 px wide screen the height becomes 1080
     * / (208 / 144) ≈ 747.7, rounded to 748 px.
     */
    val aspectRatio = 208f / 144f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenConfig = AppSettings.getInstance().getScreenConfig("form_preview_designer")
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        // The root height is forced to WRAP_CONTENT so it takes only its content's height once it
        // sits inside the form container.
        val lp = root.layoutParams
        if (lp == null) root.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val w = ScreenUtils.getScreenWidth(requireContext())
        contentLayout?.layoutParams?.width = w
        contentLayout?.layoutParams?.height = (w / aspectRatio).roundToInt()
        // These views are detached from their current parents first, because addView throws
        // IllegalStateException for a view that already has a parent.
        val ctrls = root.findViewById<View>(R.id.layout_ctrls)
        (ctrls.parent as ViewGroup).removeView(ctrls)
        (purchaseButton.parent as ViewGroup).removeView(purchaseButton)
        (noThanksText.parent as ViewGroup).removeView(noThanksText)
        (chooseQuantityLayout.parent as ViewGroup).removeView(chooseQuantityLayout)
        // 创建ScrollDesignerBinding对象
        val binding = ScrollDesignerBinding.inflate(inflater)
        // 将原始布局的根视图添加到表单容器中
        binding.llFormContainer.addView(root)
        binding.llFormContainer.addView(ctrls)
        // 将CTA相关视图添加到CTA容器中
        binding.llCtaContainer.addView(chooseQuantityLayout)
        binding.llCtaContainer.addView(purchaseButton)
        binding.llCtaContainer.addView(noThanksText)
        // 保存ctaContainer引用
        ctaContainer = binding.llCtaContainer
        // The cast throws ClassCastException if layout_ctrls is not a LinearLayout; the layout is
        // emptied so it holds only the generated form.
        val formLayout = ctrls as LinearLayout
        formLayout.removeAllViews()

        val item = AppSettings.getInstance().getTemplate(templateId)
        val json = item.json
        // With no template JSON, no form is created. The listeners below do nothing, and
        // canNavigate stays false.
        if (json != null) {
            val layout = ScreenConfig.BannerConfig()
            layout.addition = json
            val properties = DynamicCellFactory.Properties(this, layout, "")
            val element = DynamicControlElement(properties, 1)
            // The created view is cast to FormContainerView, so a template whose element builds
            // another view type fails here.
            formContainer = element.createView(formLayout) as FormContainerView
            formLayout.addView(formContainer)
        }

        // 监听表单变化：表单内容变化改变后，对应校验生效
        formContainer?.setContentChangeListener { _, _ ->
            formContainer?.updateWidgetEnableStates()
            formContainer?.let {
                val data = it.getFormData()
                val map = LinkedHashMap<String, Any>()
                data.forEach { m ->
                    val key = m.key
                    // Entries with empty keys are dropped, so form data {"": 1, "size": 2} is
                    // stored as {"size":2}.
                    if (key.isNotEmpty()) map[key] = m.value
                }
                dynamicItem.properties = JSONObject(map).toString()
                // Any edit clears the earlier confirmation, so the user must confirm again after
                // changing the form.
                viewModel.confirmed.value = false
            }
        }
        // 监听表单变化：防抖更新预览图
        formContainer?.setContentDebounceChangeListener { _, _ -> loadPreview() }
        // 初始化控件启用状态
        formContainer?.updateWidgetEnableStates()

        refreshPreview(quadaVik)

        // 根据表单是否可提交更新CTA容器
        val clicks: Observable<Boolean> =
            Observable.create<Boolean> { emitter ->
                val listener = ViewTreeObserver.OnGlobalLayoutListener {
                    // The arguments are ignored by canNavigate; distinctUntilChanged lets only
                    // changes through, so a layout sequence false, false, true emits false, true.
                    emitter.onNext(canNavigate(false, false, false))
                }
                root.viewTreeObserver.addOnGlobalLayoutListener(listener)
                emitter.setCancellable { root.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
            }.distinctUntilChanged()
        // Disposing any earlier subscription keeps a repeated onCreateView from leaving a second
        // layout listener attached.
        layoutDisposable?.dispose()
        layoutDisposable = clicks.observeOn(AndroidSchedulers.mainThread()).subscribe { enabled ->
            ctaContainer?.isEnabled = enabled
        }
        // 全局错误兜底：RxJava2 未捕获异常统一忽略，避免导致应用崩溃
        RxJavaPlugins.setErrorHandler { }

        dynamicItem.complete = true
        return binding.getRoot()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so form fields can scroll into
        // view; it is set before super.onCreate runs.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        super.onCreate(savedInstanceState)
    }

    override fun setupPreview(contentWidth: Int, contentHeight: Int, load: Boolean) {
        // Returns early once the image view exists, so later calls do not rebuild the preview area
        // or reset the loading view.
        if (previewImage != null) return
        val iv = ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        previewImage = iv
        // The 5 dp top margin is applied only when the params support margins.
        contentLayout.layoutParams?.apply { if (this is ViewGroup.MarginLayoutParams) topMargin = ScreenUtils.dp2px(5f) }
        contentLayout.removeAllViews()
        contentLayout.addView(previewImage)
        applyPreviewImage()
        val inflater = LayoutInflater.from(context)
        // The loading view starts GONE, so with a valid form canNavigate returns true until a
        // request is in flight.
        loadingView = inflater.inflate(R.layout.md_view_iseeme_loading, contentLayout, false)
        contentLayout.addView(loadingView)
        loadingView?.visibility = View.GONE
        refreshPreview(null)
        // 表单有效时加载预览
        if (formContainer?.areAllWidgetsValid() == true) loadPreview()
    }

    /**
     * Every item counts as complete, whatever its contents.
     */
    override fun isItemComplete(item: DynamicItem): Boolean = true

    override fun canNavigate(
        requirePCU: Boolean,
        isChoosing: Boolean,
        hasSelection: Boolean
    ): Boolean {
        val formOk = formContainer?.areAllWidgetsValid() == true
        // A missing loading view counts as GONE, so only form validity decides.
        return formOk && (loadingView?.visibility ?: View.GONE) != View.VISIBLE
    }

    fun loadPreview() {
        val form = formContainer ?: return
        refreshPreview(null)
        // 收集表单数据
        val data = form.getFormData()
        val map = LinkedHashMap<String, Any?>().apply {
            // Same empty-key filter as the change listener, but null values are kept.
            for ((k, v) in data) if (k.isNotEmpty()) this[k] = v
        }.toMutableMap()
        val item = AppSettings.getInstance().getTemplate(templateId)
        map["accessoryId"] = item.previewUrl
        map["productId"] = item.thumbnailUrl
        // 命中缓存则直接显示
        val key = map.toString()
        val cached = PREVIEW_CACHE.get(key)
        // A null or empty cached value counts as a miss and goes on to the network request.
        if (!TextUtils.isEmpty(cached)) {
            previewUrl = cached
            applyPreviewImage()
            return
        }
        // 显示加载视图
        loadingView?.visibility = View.VISIBLE
        refreshPreview(null)
        // 取消之前的订阅，避免竞态
        previewDisposable?.dispose()
        // 发起请求，在主线程更新UI，错误时隐藏加载
        previewDisposable =
            ApiClient.getService(FPApiStores::class.java).getImagePreviewData(map)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap { response -> downloadImage(response.optString("url")) }
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ url ->
                    PREVIEW_CACHE.put(map.toString(), url)
                    // The URL was cached under the key of the map sent; on error nothing is
                    // cached, so the next loadPreview with the same values retries.
                    previewUrl = url
                    applyPreviewImage()
                    hideRefreshProgress()
                }, { hideRefreshProgress() })
    }

    /**
     * submit().get() blocks an io thread until Glide has the file; if it throws, Observable.create
     * passes the exception to onError, which reaches loadPreview's error callback and hides the
     * loading view.
     */
    fun downloadImage(url: String): Observable<String> =
        Observable.create<String> { emitter ->
            // 预先下载图片到缓存，完成后发出地址
            Glide.with(requireContext()).downloadOnly().load(url).submit().get()
            emitter.onNext(url)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())

    fun hideRefreshProgress() {
        // Hiding the loading view lets canNavigate return true again when the form is valid.
        loadingView?.visibility = View.GONE
        refreshPreview(null)
    }

    override fun onDestroyView() {
        // Both subscriptions are disposed before the views go away, so no callback touches
        // detached views.
        previewDisposable?.dispose()
        layoutDisposable?.dispose()
        super.onDestroyView()
    }

    fun applyPreviewImage() {
        val iv = previewImage ?: return
        // Without a generated preview, the template's default image from its overlay config is
        // shown; otherwise Glide keeps the current drawable as placeholder until the new image
        // arrives.
        if (TextUtils.isEmpty(previewUrl)) {
            val item = AppSettings.getInstance().getTemplate(templateId)
            val overConfig = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId)
            val pageConfig = AppSettings.getInstance().getOverlay(overConfig.overlay, item)
            ImageLoader.getInstance().displayImage(iv, pageConfig.previewUrl)
        } else {
            Glide.with(ImageLoader.getInstance().context).load(previewUrl).placeholder(iv.getDrawable())
                .into(iv)
        }
    }

    override fun onSaveClicked(): Boolean {
        // With an empty cart, a bundled drawable is added as a local photo, so the save has an
        // item to save.
        if (dynamicItem.cartItems.isEmpty()) {
            val icon = R.drawable.icon_fp
            val file = DrawableFactory.drawableToFile(requireContext(), icon)
            addLocalPhotoToCart(file)
        }
        return super.onSaveClicked()
    }

    companion object {
        /**
         * Shared by all instances for the whole process; it holds up to ten preview URLs and
         * evicts the least recently used.
         */
        @JvmField
        val PREVIEW_CACHE: LruCache<String, String> = LruCache<String, String>(10)
    }
}
