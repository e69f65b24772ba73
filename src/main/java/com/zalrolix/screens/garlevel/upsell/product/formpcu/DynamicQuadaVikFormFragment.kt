/*
 * A fragment that pairs a form, built from the template's JSON, with a square preview whose
 * overlay image URL carries the chosen background and text colors. onCreateView detaches the
 * controls, preview, title and buttons from the base layout and puts them into a scroll designer
 * binding. It then builds the form, attaches change listeners and hides the CTA container while
 * the keyboard is up. Each form edit serializes the form data into dynamicItem.properties and
 * rebinds the preview, and getViewParamsMap swaps in the URL from buildPreviewUrl. Hiding the
 * fragment saves the form data, and showing it rebuilds the form and re-attaches the listeners.
 */
package com.zalrolix.screens.garlevel.upsell.product.formpcu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.binding2.ScrollDesignerBinding
import app.cart.dynamic.DynamicItemManager
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.FormContainerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.IconScrollOptions
import com.zalrolix.views.quadavik.QuadaVik
import app.designer.AppSettings
import app.display.ScreenUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.layout3.ElementInfo
import app.layout3.ScreenConfig
import app.layout3.TemplateElement
import app.log.Logger
import kotlin.math.roundToInt
import org.json.JSONObject
import app.upsell.dynamic.DynamicCellFactory
import app.upsell.dynamic.DynamicControlElement
import app.ui3.DrawableFactory

class DynamicQuadaVikFormFragment : DynamicFragment() {

    /**
     * Height is width divided by this ratio, so at 1.0 a 1080 px wide screen gives a 1080 px tall
     * content area.
     */
    private val aspectRatio = 1.0f
    lateinit var layoutCtrls: View
    private var formContainer: FormContainerView? = null
    private var keyboardDisposable: Disposable? = null

    lateinit var ctaContainer: LinearLayout

    lateinit var urlPredix: String
    lateinit var urlFileExtension: String
    override fun onCreate(savedInstanceState: Bundle?) {
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing it.
        activity?.let { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) }
        super.onCreate(savedInstanceState)
    }

    override fun isPagingEnabled(): Boolean {
        return false
    }

    override fun isItemComplete(item: DynamicItem): Boolean {
        return true
    }

    /**
     * Recomputed on every read, so each access queries AppSettings for the template, layout and
     * overlay again.
     */
    private val overlay2: TemplateElement
        get() {
            val pl = AppSettings.getInstance().getTemplate(templateId)
            val tl = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId)
            return AppSettings.getInstance().getOverlay(tl.overlay, pl)
        }

    /**
     * Determines if navigation should be allowed based on form validation
     */
    override fun canNavigate(
        canNext: Boolean,
        canPrevious: Boolean,
        canDone: Boolean
    ): Boolean {
        // Elvis binds tighter than &&, so with no form container this returns false whatever the
        // base class allows.
        return formContainer?.areAllWidgetsValid() ?: false && super.canNavigate(canNext, canPrevious, canDone)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        screenConfig = AppSettings.getInstance().getScreenConfig("pcu_form_designer")

        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        // WRAP_CONTENT height lets the root size to its content inside the scrolling form
        // container.
        if (rootView.layoutParams == null) {
            rootView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            rootView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val width = ScreenUtils.getScreenWidth(requireContext())
        val height = (width / aspectRatio).roundToInt()
        contentLayout?.layoutParams?.width = width
        contentLayout?.layoutParams?.height = height

        // Each view is detached first because Android throws when adding a view that already has a
        // parent.
        layoutCtrls = rootView.findViewById(R.id.layout_ctrls)
        val ctrlsParent = layoutCtrls.parent as ViewGroup
        ctrlsParent.removeView(layoutCtrls)

        val quadaVikParent = quadaVik.parent as ViewGroup
        quadaVikParent.removeView(quadaVik)

        val titleParent = titleView.parent as ViewGroup
        titleParent.removeView(titleView)

        val buttonsParent = buttonsView.parent as ViewGroup
        buttonsParent.removeView(buttonsView)

        val scrollDesignerBinding = ScrollDesignerBinding.inflate(inflater)
        scrollDesignerBinding.llFormContainer.addView(rootView)
        scrollDesignerBinding.llFormContainer.addView(layoutCtrls)
        // Views are added in this order, so the CTA column shows buttons, then the preview, then
        // the title.
        scrollDesignerBinding.llCtaContainer.addView(buttonsView)
        scrollDesignerBinding.llCtaContainer.addView(quadaVik)
        scrollDesignerBinding.llCtaContainer.addView(titleView)
        ctaContainer = scrollDesignerBinding.llCtaContainer

        updateNextButton(buttonsView)

        DynamicItemManager.getInstance().getItem(templateId)

        // Setup form based on template ID
        populateForm(layoutCtrls as LinearLayout)

        // Refresh the overlay preview after debounced form edits
        formContainer?.setContentDebounceChangeListener { _, _ ->
            formContainer?.updateWidgetEnableStates()
            refreshPreview()
        }

        formContainer?.updateWidgetEnableStates()

        // Initialize preview
        refreshPreview(quadaVik)

        // Hide the CTA buttons while the soft keyboard is shown
        keyboardDisposable = Observable
            .create<Boolean> { emitter ->
                val listener = ViewTreeObserver.OnGlobalLayoutListener {
                    // Layout passes can still fire after detachment, so emissions are skipped once
                    // the fragment is no longer added.
                    if (isAdded) {
                        val insets = ViewCompat.getRootWindowInsets(rootView)
                        emitter.onNext(insets?.isVisible(WindowInsetsCompat.Type.ime()) == true)
                    }
                }
                rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
                // Disposing the subscription runs this and removes the global layout listener.
                emitter.setCancellable { rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
            }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { keyboardVisible ->
                ctaContainer.visibility = if (keyboardVisible) View.GONE else View.VISIBLE
            }

        // Marked complete unconditionally, matching isItemComplete always returning true.
        dynamicItem.complete = true

        loadUrlParts()

        return scrollDesignerBinding.root
    }

    override fun onDestroyView() {
        // Disposing here removes the layout listener before the view tree it watches is torn down.
        keyboardDisposable?.dispose()
        keyboardDisposable = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            formContainer?.let { container ->
                refreshPreview(null)
                // Entries with an empty key are dropped before the map is serialized into the
                // item's properties.
                val formData = container.getFormData().filter { it.key != "" }
                dynamicItem.properties = JSONObject(formData).toString()
            }
        } else {
            // The form is rebuilt, so the debounce listener must be attached again to the new
            // container.
            loadUrlParts()
            populateForm(layoutCtrls as LinearLayout)
            formContainer?.setContentDebounceChangeListener { _, _ ->
                formContainer?.updateWidgetEnableStates()
                refreshPreview()
            }
        }
    }

    override fun onSaveClicked(): Boolean {
        // Fall back to the app icon when no image has been chosen
        if (dynamicItem.cartItems.isEmpty()) {
            // Only used when the cart is empty, so an item with a chosen image is left unchanged.
            addLocalPhotoToCart(DrawableFactory.drawableToFile(requireContext(), R.drawable.icon_fp))
        }
        return super.onSaveClicked()
    }

    fun loadUrlParts() {
        // For a URL ending "frame.v2.png", split gives "png" as the extension, and removing ".png"
        // leaves "frame.v2" as the prefix.
        urlFileExtension = overlay2.url.split(".").last()
        // replace removes every occurrence of ".ext", not just the trailing one.
        urlPredix = overlay2.url.replace(".$urlFileExtension", "")
    }

    /**
     * buildPreviewUrl reads the lateinit URL parts, so loadUrlParts must have run before this is
     * called.
     */
    override fun getViewParamsMap(
        id: String,
        itemIndex: Int,
        itemCount: Int,
        elementInfo: ElementInfo?
    ): HashMap<String, QuadaVik.SlotViewParams> {
        val map = super.getViewParamsMap(id, itemIndex, itemCount, elementInfo)
        // Only an existing "overlay" slot is changed; the other slots keep the base class
        // parameters.
        map.get("overlay")?.imageUrl = buildPreviewUrl()

        return map
    }

    /**
     * Rebinds the preview so the overlay picks up the current form values
     */
    private fun refreshPreview() {
        buildPreviewUrl()
        // Posting defers the rebind to the view's message queue, after the current callback
        // returns.
        quadaVik.post { refreshPreview(quadaVik) }
    }

    /**
     * Builds preview URL based on form data
     */
    fun buildPreviewUrl(): String {

        val filterJsonData = formContainer?.getFormData()?.filter { it.key != "" }

        // Both values are null when there is no form container, which yields the unmodified
        // overlay URL.
        val backgroundColor = filterJsonData?.get("background_color")
        val textColor = filterJsonData?.get("text_color")

        // With background "red" and text "white" this gives "_red_white", so "frame.png" becomes
        // "frame_red_white.png".
        val frameFormat = buildString {
            backgroundColor?.let { append("_$it") }
            textColor?.let { append("_$it") }
        }

        val imageUrl = StringBuilder()
            .append(urlPredix + frameFormat)
            .append(".")
            .append(urlFileExtension)
            .toString()

        Logger.d("klkl", imageUrl)

        return imageUrl
    }

    /**
     * Populates the form with widgets based on template ID
     */
    fun populateForm(ctrlLayout: LinearLayout) {
        // Clear existing views
        ctrlLayout.removeAllViews()

        // Only set up form if the template provides form JSON
        val b = AppSettings.getInstance().getTemplate(templateId).json
        // Without template JSON no form view is added, and the layout stays empty after
        // removeAllViews.
        b?.let {

            // Create form configuration based on template ID
            val bannerConfig = ScreenConfig.BannerConfig()
            bannerConfig.addition = b

            // Create form container using DynamicControlElement factory
            val properties = DynamicCellFactory.Properties(this, bannerConfig, "")
            // createView must return a FormContainerView; any other view type makes the cast below
            // throw.
            val control = DynamicControlElement(properties, 1)
            val view = control.createView(ctrlLayout)

            // Store reference to form container
            formContainer = view as FormContainerView

            // Add form view to container
            ctrlLayout.addView(formContainer)
        }
        formContainer?.updateWidgetEnableStates()

        // Set up form value change listener
        formContainer?.setContentChangeListener { _, widget ->
            formContainer?.updateWidgetEnableStates()
            formContainer?.let { container ->
                val formData = container.getFormData().filter { it.key != "" }
                dynamicItem.properties = JSONObject(formData).toString()
                refreshPreview(quadaVik)
                // IconScrollOptions changes also trigger the posted rebind, on top of the
                // immediate one above.
                if (widget is IconScrollOptions) {
                    refreshPreview()
                }
            }
        }
    }

}
