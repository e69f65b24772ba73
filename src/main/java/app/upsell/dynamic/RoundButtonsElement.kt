package app.upsell.dynamic

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.layout3.PngSlot
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.MixedRoundButtonsView

/**
 * Row of round colour and pattern buttons, one per candidate of the layout's first
 * "mix_round_button" png slot. A tap stores the candidate and swaps the slot image in the preview.
 */
class RoundButtonsElement(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {
    /**
     * Set in createView; refresh before that throws UninitializedPropertyAccessException.
     */
    lateinit var mixedRoundButtonsView: MixedRoundButtonsView

    override fun createView(parent: LinearLayout?): View {
        mixedRoundButtonsView = MixedRoundButtonsView(fragment.upsellActivity)
        mixedRoundButtonsView.setupButtons(fragment.activity!!, buildButtonsParam(fragment))
        return mixedRoundButtonsView
    }

    override fun refresh() {
        mixedRoundButtonsView.setupButtons(mixedRoundButtonsView.context, buildButtonsParam(fragment))
    }

    fun buildButtonsParam(fragment: DynamicFragment): MixedRoundButtonsView.ButtonsParam {
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val layout = AppSettings.getInstance().getLayoutTemplate(dynamicItem.templateId, dynamicItem.layoutId)
        val buttonsParam = MixedRoundButtonsView.ButtonsParam()
        // The first slot of this type with candidates is used. Without one, no buttons are built
        // and the view hides itself.
        val slot: PngSlot = layout.pngSlots.firstOrNull {
            TextUtils.equals("mix_round_button", it.viewType) && !it.candidates.isNullOrEmpty()
        } ?: return buttonsParam
        val candidatesByName = HashMap<String, PngSlot.CandidateOption>()
        for (option in slot.candidates) {
            buttonsParam.items.add(MixedRoundButtonsView.Item(option.type ?: "", option.textColor ?: "", option.image ?: "", option.name ?: ""))
            candidatesByName[option.name ?: ""] = option
        }
        // Buttons are tagged with the candidate name, which is what the item stores per slot.
        buttonsParam.selectedTag = dynamicItem.getCandidate(slot.name)
        buttonsParam.showTips = uiData?.optBoolean("show_tips") ?: false
        buttonsParam.tipsText = uiParam?.text ?: ""
        buttonsParam.clickListener = View.OnClickListener { view ->
            for (button in mixedRoundButtonsView.colorRoundButtons) {
                button.isSelected = button === view
            }
            val name = view.tag.toString()
            dynamicItem.candidates[slot.name] = name
            fragment.quadaVik?.setPngImage(slot.name, candidatesByName[name]?.image)
            fragment.refreshPreview(fragment.quadaVik)
        }
        return buttonsParam
    }
}
