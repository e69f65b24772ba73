/*
 * Builds one upsell cell that is either a row of round color buttons (layoutType 0) or a
 * long-title checkbox (any other value), and keeps the view it made in contentView. The color
 * variant finds a color slot in the item's layout template and rebuilds its parameters on every
 * refresh. The checkbox variant fills the item's upsells from the current upsell's cart entries
 * once, at creation. It then hands a shared Ref of those entries to its click and dialog
 * callbacks. createView must run before refresh or either getter, because both getters throw while
 * contentView is null.
 */
package app.upsell.dynamic

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.layout3.PngSlot
import app.garlevel.clicks.ClickHandler
import app.garlevel.clicks.UpsellDataListener
import app.upsell4.UpsellManager
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicUpsell
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ColorRoundButtonsView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.LongTitleCheckBoxView
import com.zalrolix.views.PhotoMaskDialog
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import pricing.RegionPrice

class DynamicColorOrCheckboxSection(properties: DynamicCellFactory.Properties, val layoutType: Int) : DynamicCellFactory(properties) {
    /**
     * Holds either a ColorRoundButtonsView or a LongTitleCheckBoxView, and calling the getter for
     * the other type throws ClassCastException.
     */
    var contentView: LinearLayout? = null

    fun getColorRoundButtonsView(): ColorRoundButtonsView {
        return contentView as ColorRoundButtonsView?
                ?: throw UninitializedPropertyAccessException("colorRoundButtonsView")
    }

    fun getLongTitleCheckBoxView(): LongTitleCheckBoxView {
        return contentView as LongTitleCheckBoxView?
                ?: throw UninitializedPropertyAccessException("longTitleCheckBoxView")
    }

   override fun createView(layout: LinearLayout?): View {
        when (layoutType) {
            0 -> {
                // Assigned before buildColorButtonsParams runs, because that method reaches the
                // view through the getter.
                contentView = ColorRoundButtonsView(fragment.upsellActivity)

                val params = buildColorButtonsParams(fragment)
                getColorRoundButtonsView().populate(fragment.activity!!, params)
                return getColorRoundButtonsView()
            }
            else -> {
                contentView = LongTitleCheckBoxView(fragment.upsellActivity)

                // fails early when the activity is not attached
                fragment.activity!!
                val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
                val upsell = UpsellManager.getInstance().currentUpsell!!
                // Wrapped in a Ref so that the click handler and the dialog listener share the
                // same array reference.
                val subLayoutSet = Ref.ObjectRef<JSONArray>()
                subLayoutSet.element = upsell.cartUpsells
                // Falls back to the first product's cart upsells, and throws if products is empty.
                if (subLayoutSet.element == null) {
                    subLayoutSet.element = upsell.products[0].cartUpsells
                }
                val checkBoxParam = LongTitleCheckBoxView.CheckBoxParam()
                val title = uiParam?.text
                val sku = subLayoutSet.element.optJSONObject(0)?.optString("sku_key")
                // The price comes from the first entry's sku and must parse as a float for the
                // title substitution.
                val price: String = PreferencesRepository.getInstance().getSinglePrice(sku).toString()
                // Every %@ in the title text is replaced by the region price.
                checkBoxParam.title = title?.replace("%@", RegionPrice.getRegionPrice_EffectiveInteger(price.toFloat()))
                checkBoxParam.description = subLayoutSet.element?.optJSONObject(0)?.optString("detail_url")
                if (DynamicItemManager.getInstance().currentTemplate != null) {
                    val arrayList: ArrayList<DynamicUpsell> = DynamicItemManager.getInstance().currentTemplate.upsells
                    // item.upsells is rebuilt only when the current template lists upsells;
                    // otherwise the item's existing upsells decide the checked state.
                    if (!arrayList.isEmpty()) {
                        var i = 0
                        item.upsells.clear()
                        // The loop runs i from 0 to length inclusive and adds one upsell per
                        // entry. Three entries give length 2 and add i = 0, 1, 2. An empty array
                        // gives -1, so item.upsells stays cleared and the box starts unchecked. An
                        // entry that is not an object leaves skuKey null.
                        val length: Int = subLayoutSet.element?.length()!! - 1
                        if (length >= 0) {
                            while (true) {
                                val dynamicUpsell = DynamicUpsell()
                                dynamicUpsell.skuKey = subLayoutSet.element.optJSONObject(i)?.optString("sku_key")
                                dynamicUpsell.quantity = 1
                                item.upsells.add(dynamicUpsell)
                                if (i == length) {
                                    break
                                }
                                i++
                            }
                        }
                    }
                }
                checkBoxParam.checked = !item.upsells.isEmpty()
                // Both callbacks receive the same checkBoxParam, section, item and Ref, so they
                // see each other's changes.
                checkBoxParam.onClickListener = ClickHandler(2, checkBoxParam, this, subLayoutSet, item)
                checkBoxParam.style = PhotoMaskDialog(fragment.activity, UpsellDataListener(1, checkBoxParam, this, item, subLayoutSet))
                getLongTitleCheckBoxView().bind(checkBoxParam)
                return getLongTitleCheckBoxView()
            }
        }
    }

    /**
     * Only the color variant rebuilds; the checkbox keeps the state set in createView.
     */
    override fun refresh() {
        when (layoutType) {
            0 -> {
                val view = getColorRoundButtonsView()
                val params = buildColorButtonsParams(fragment)
                view.populate(view.context, params)
            }
            else -> {
            }
        }
    }

    /**
     * Turns the first color_round_button slot into button parameters and hides the view when no
     * such slot exists. It therefore needs contentView already set to a ColorRoundButtonsView.
     */
    fun buildColorButtonsParams(fragment: DynamicFragment): ColorRoundButtonsView.ColorButtonsParam {
        val item = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val layout = AppSettings.getInstance().getLayoutTemplate(item.templateId, item.layoutId)
        val slot = Ref.ObjectRef<PngSlot>()
        for (i in 0 until layout.pngSlots.size) {
            val temp = layout.pngSlots[i]
            val pngSlotType = temp.viewType
            // A slot with null candidates passes this test, and only an empty list is skipped.
            if (TextUtils.equals("color_round_button", pngSlotType) && temp.candidates?.isEmpty() != true) {
                slot.element = temp
                break
            }
        }
        if (slot.element == null) {
            getColorRoundButtonsView().setVisibility(View.GONE)
            return ColorRoundButtonsView.ColorButtonsParam()
        }
        getColorRoundButtonsView().setVisibility(View.VISIBLE)
        val params = ColorRoundButtonsView.ColorButtonsParam()
        // Insertion order keeps the buttons in candidate order. Candidates that share a textColor
        // collapse into one key, and every price starts as an empty string.
        params.pricesByColor = LinkedHashMap<String, String>()
        val id2NameMap = HashMap<String, String>()
        val name2CandidateMap = HashMap<String, PngSlot.CandidateOption?>()
        for (option in slot.element.candidates) {
            params.pricesByColor[option.textColor] = ""
            id2NameMap[option.name] = option.textColor
            name2CandidateMap[option.name] = option
        }
        // Maps the item's chosen candidate name to its color. With candidates named a and b whose
        // textColors are red and blue, an item holding b selects blue, and an unknown name gives
        // null.
        params.selectedColor = id2NameMap[item.getCandidate(slot.element.name)]
        // Defaults to false when uiData is null.
        params.showDescription = uiData?.optBoolean("show_tips") ?: false
        params.onButtonClick = ColorButtonClickListener(this, id2NameMap, item, slot, fragment, name2CandidateMap)
        return params
    }
}
