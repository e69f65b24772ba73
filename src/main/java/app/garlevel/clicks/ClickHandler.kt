/*
 * Routes one click listener to one of three actions chosen by the kind number fixed at
 * construction. The four untyped slots are cast to different types in each branch, so the caller
 * must fill them to match the kind, or the click fails with a ClassCastException. Kinds 0 and 1
 * open a single-choice photo picker from an easel or tote fragment. Every other kind toggles a
 * long-title checkbox and rebuilds or clears a dynamic item's upsell list from a JSON array held
 * in a shared reference.
 */
package app.garlevel.clicks

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicUpsell
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.LongTitleCheckBoxView
import com.zalrolix.views.ImageTouchView
import app.upsell.dynamic.DynamicColorOrCheckboxSection
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Constructor order differs from field order: param1 becomes data, param2 owner, param3 source and
 * param4 target.
 */
class ClickHandler(type: Int, param1: Any?, param2: Any?, param3: Any?, param4: Any?) :
    View.OnClickListener {
    val owner: Any?
    val source: Any?
    val target: Any?
    val kind: Int
    val data: Any?
    override fun onClick(v: View?) {
        // Kinds 0 and 1 return early. Any other value falls through to the checkbox logic below
        // the when.
        when (kind) {
            0 -> {
                // Only data is cast as non-null here. A null container, image view or layout
                // params still reaches showPhotoPicker unchanged.
                val instance: EaselFragment = data as EaselFragment
                val group: ViewGroup? = owner as ViewGroup?
                val view: ImageTouchView? = source as ImageTouchView?
                val params: FrameLayout.LayoutParams? = target as FrameLayout.LayoutParams?
                val index = EaselFragment.DEFAULT_INDEX
                instance.showPhotoPicker(
                    instance.activity,
                    SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE,
                    group,
                    view,
                    params
                )
                // Returning here keeps the checkbox code from casting this kind's slots to
                // unrelated types.
                return
            }

            1 -> {
                val toteFragment: ToteFragment = data as ToteFragment
                val owner: ViewGroup? = this.owner as ViewGroup?
                val source: ImageTouchView? = this.source as ImageTouchView?
                val target: FrameLayout.LayoutParams? = this.target as FrameLayout.LayoutParams?
                val i = ToteFragment.DEFAULT_INDEX
                toteFragment.showPhotoPicker(
                    toteFragment.activity,
                    SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE,
                    owner,
                    source,
                    target
                )
                return
            }

            else -> {}
        }
        // For the checkbox kinds, data must be a CheckBoxParam, owner a
        // DynamicColorOrCheckboxSection, source a Ref holding a JSONArray, and target a
        // DynamicItem.
        val checkBoxParam: LongTitleCheckBoxView.CheckBoxParam =
            data as LongTitleCheckBoxView.CheckBoxParam
        val dynamicColorOrCheckboxSection: DynamicColorOrCheckboxSection =
            owner as DynamicColorOrCheckboxSection
        val upsellsRef: Ref.ObjectRef<*> = source as Ref.ObjectRef<*>
        val item: DynamicItem = target as DynamicItem
        // The flag is flipped before bind, so the view shows the new state and the branch below
        // reacts to it.
        checkBoxParam.checked = !checkBoxParam.checked
        val checkBoxView: LongTitleCheckBoxView = dynamicColorOrCheckboxSection.getLongTitleCheckBoxView()
        val context: Context = checkBoxView.context
        checkBoxView.bind(checkBoxParam)
        if (checkBoxParam.checked) {
            var i = 0
            val a: JSONArray? = upsellsRef.element as JSONArray?
            val last: Int = (if (a != null) a.length() - 1 else null)!!
            if (last >= 0) {
                while (true) {
                    val dynamicUpsell: DynamicUpsell = DynamicUpsell()
                    // Entries that are not objects give a null json, so that upsell is still added
                    // with a null skuKey.
                    val json: JSONObject? = (upsellsRef.element as JSONArray).optJSONObject(i)
                    dynamicUpsell.skuKey = json?.optString("sku_key")
                    dynamicUpsell.type = 1
                    // Checking appends to whatever the list already holds and does not clear it
                    // first.
                    item.upsells.add(dynamicUpsell)
                    if (i == last) break
                    i++
                }
            }
            return
        }
        // Unchecking removes every upsell on the item, including any that were not added by this
        // handler.
        item.upsells.clear()
    }

    init {
        kind = type
        data = param1
        owner = param2
        source = param3
        target = param4
    }
}
