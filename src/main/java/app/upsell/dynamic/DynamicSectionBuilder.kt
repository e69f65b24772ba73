/*
 * Builds one of three small cells for the product page, chosen by viewType, and keeps it in
 * contentView. createView makes the view and fills it once. refresh redoes that fill: it rebuilds
 * the color buttons, selects the back side, or recomputes whether the resolution warning shows.
 * buildColorData reads the item, setting and layout from the shared singletons. It settles the
 * selected overlay, fills prices from the product's sizes, repopulates the buttons itself and
 * reveals the selected button's price. The item it changes is shared with the click listener it
 * installs.
 */
package app.upsell.dynamic

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.display.ScreenUtils
import app.layout3.DynamicLayoutWithOverlays
import app.ui.widgets.SwitchClickListener
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ColorRoundButtonsView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.FrontBackSegmentView
import kotlin.jvm.internal.Ref

// viewType: 0 = color round buttons, 1 = front/back switch, otherwise the resolution warning icon
class DynamicSectionBuilder(
    properties: DynamicCellFactory.Properties,
    val viewType: Int
) : DynamicCellFactory(properties) {
    /**
     * Assigned in createView. The getter below and refresh both cast it, so the cast fails if it
     * holds another type.
     */
    lateinit var contentView: View

    val colorRoundButtonsView: ColorRoundButtonsView
        get() = contentView as ColorRoundButtonsView

    /**
     * Only viewType 2 gets a fixed 60x48 dp centered box; every other value, including warning
     * icons built for 3 and up, uses the base params.
     */
    override fun createLayoutParams(): LinearLayout.LayoutParams {
        return when (viewType) {
            2 -> {
                val itemParam = LinearLayout.LayoutParams(ScreenUtils.dp2px(60f), ScreenUtils.dp2px(48f))
                itemParam.gravity = Gravity.CENTER_HORIZONTAL
                itemParam
            }
            else -> super.createLayoutParams()
        }
    }

    override fun createView(parent: LinearLayout?): View {
        return when (viewType) {
            0 -> {
                // Assigned before buildColorData, which populates through the
                // colorRoundButtonsView getter.
                contentView = ColorRoundButtonsView(fragment.upsellActivity)
                colorRoundButtonsView.populate(fragment.activity!!, buildColorData(fragment))
                colorRoundButtonsView
            }
            1 ->
                FrontBackSegmentView(fragment.requireActivity(), null).apply {
                    // refresh casts contentView, so it has to be set before refresh runs.
                    this@DynamicSectionBuilder.contentView = this
                    // Listener is attached before refresh, which checks the back button, so that
                    // change also reaches the listener.
                    binding.radioButtonGroup.setOnCheckedChangeListener(SideRadioListener(this@DynamicSectionBuilder))
                    this@DynamicSectionBuilder.refresh()
                }
            else -> ImageView(fragment.requireActivity()).apply {
                this@DynamicSectionBuilder.contentView = this
                setPadding(
                    ScreenUtils.dp2px(12f),
                    ScreenUtils.dp2px(4f),
                    ScreenUtils.dp2px(12f),
                    ScreenUtils.dp2px(4f)
                )
                setImageResource(R.drawable.md_ic_pcu_image_warning)
                setOnClickListener(SwitchClickListener(this@DynamicSectionBuilder, 5))
                // Starts hidden; the refresh below decides whether it shows.
                visibility = View.INVISIBLE

                this@DynamicSectionBuilder.refresh()
            }
        }
    }

    override fun refresh() {
        when (viewType) {
            0 ->
                buildColorData(fragment)
            1 -> {
                // Nothing is set when uiParam or its json is null; otherwise optString yields an
                // empty string for a missing key, and that value is still set.
                uiParam?.json?.optString("backImageUrl")?.also {
                    viewModel.backImageUrl.setValue(it)
                }
                (contentView as FrontBackSegmentView).binding.radioButtonGroup.check(R.id.back_radio_button)
            }
            else -> {
                val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
                val dynamicSetting = AppSettings.getInstance().getSetting(dynamicItem.templateId)
                val dynamicLayout = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId)
                // If the setting or layout is missing, or no slot has an empty mirrorName, the
                // icon keeps its previous state.
                if (dynamicSetting != null && dynamicLayout != null) {
                    // the warning concerns the first photo slot that is not a mirror
                    dynamicLayout.photoSlots?.firstOrNull { TextUtils.isEmpty(it.mirrorName) }?.also { slot ->
                        val shouldShowWarning = try {
                            val pcuPhoto = fragment.quadaVik?.getPhotoView(slot.name)
                            val imageMeta = pcuPhoto?.viewParams?.imageMeta
                            // The result is false when no photo view exists for the slot or the
                            // cart has no item for its image name.
                            val resolution = pcuPhoto?.let {
                                val scale = pcuPhoto.viewParams.position
                                val pos = StringBuilder()
                                // The slot position is passed as text: x, the letter x, then y.
                                pos.append(scale.x).append('x').append(scale.y)
                                val cartItem = MDCart.getInstance().findItemById(pcuPhoto.viewParams.imageName)
                                if (cartItem != null) {
                                    pcuPhoto.checkResolution(pos.toString(), cartItem, imageMeta)
                                } else {
                                    false
                                }
                            } ?: false
                            resolution
                        } catch (err: Exception) {
                            err.printStackTrace()
                            false
                        }
                        // The warning is visible, clickable and enabled only together, and only
                        // when the check returned true.
                        with(contentView as ImageView) {
                            isClickable = shouldShowWarning
                            isEnabled = shouldShowWarning
                            visibility = if (shouldShowWarning) View.VISIBLE else View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns empty params early when the item, setting or layout is missing. A layout that is not
     * DynamicLayoutWithOverlays makes the cast throw.
     */
    fun buildColorData(fragment: DynamicFragment): ColorRoundButtonsView.ColorButtonsParam {
        val colorButtonsParam = ColorRoundButtonsView.ColorButtonsParam()
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId) ?: return(colorButtonsParam)
        val dynamicSetting = AppSettings.getInstance().getSetting(fragment.templateId) ?: return(colorButtonsParam)
        val dynamicLayout = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId) as DynamicLayoutWithOverlays? ?: return(colorButtonsParam)
        // A shared mutable holder, so the click listener sees later changes to the selected
        // overlay.
        val selectedOverlay = Ref.ObjectRef<DynamicLayoutWithOverlays.Overlay>()
        selectedOverlay.element = dynamicLayout.selectedSubOverlay
        // An empty color gets the default sub-layout id and keeps the layout's current selection.
        // Otherwise the overlay for the stored color becomes the selection in both the holder and
        // the layout.
        if (TextUtils.isEmpty(dynamicItem.color)) {
            dynamicItem.color = dynamicLayout.defaultSubLayout.id
        } else {
            dynamicLayout.findSubOverlay(dynamicItem.color).also {
                selectedOverlay.element = it
                dynamicLayout.selectedSubOverlay = it
            }
        }
        var tipsVisible = false
        // Tips show only when uiData exists and show_tips is true.
        if (uiData?.optBoolean("show_tips") == true) {
            tipsVisible = true
        }
        colorButtonsParam.showDescription = tipsVisible
        colorButtonsParam.pricesByColor = LinkedHashMap()
        val applicableSizes = fragment.productInfo?.getSizeItems()
        val colorLayoutIdMap = HashMap<String, String?>()
        // Each overlay first gets an empty price. A size whose fontName equals the overlay id then
        // replaces it with that size's scale; for example, overlay id a with color red and a size
        // a of scale 2 gives red → "2". If several sizes match, the last one wins.
        dynamicLayout.overlays.forEach { subOverlay ->
            val mutableMap = colorButtonsParam.pricesByColor
            mutableMap.put(subOverlay.color, "")
            applicableSizes?.forEach { size ->
                if (subOverlay.id == size.fontName) {
                    val priceMap = colorButtonsParam.pricesByColor
                    priceMap.put(subOverlay.color, "${size.scale}")
                }
            }
            colorLayoutIdMap[subOverlay.color] = subOverlay.overlay
        }
        colorButtonsParam.selectedColor = dynamicLayout.getColor()
        val backgrounds = dynamicLayout.backgrounds
        if (backgrounds.isNullOrEmpty()) {
            dynamicItem.backgroundId = dynamicLayout.getColor()
        }
        colorButtonsParam.onButtonClick = ColorButtonClickListener2(this, dynamicLayout, selectedOverlay, dynamicItem, fragment, dynamicSetting)
        // The view is repopulated here, so any call, refresh included, redraws the buttons.
        colorRoundButtonsView.populate(colorRoundButtonsView.context, colorButtonsParam)
        // Finds the selected overlay's index; getOrNull yields null for -1 or an index past the
        // button count, and then no price is revealed.
        colorRoundButtonsView.colorRoundButtons.getOrNull(dynamicLayout.overlays.indexOfFirst { subOverlay ->
            subOverlay.id == selectedOverlay.element.id
        })?.also { button ->
            val tvPrice: TextView? = (button.parent as ViewGroup).findViewById(R.id.tv_price)
            tvPrice?.visibility = View.VISIBLE
        }
        return(colorButtonsParam)
    }
}
