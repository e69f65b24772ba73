/*
 * Lists the options of one configuration level and records the option the user picks. select marks
 * the option, redraws the list, stores the choice on the fragment and puts it in the level's
 * title. It then drops the later levels and adds the option's own level when it has one. With
 * restoreSelection, onAttachedToRecyclerView looks up the cart item's saved choice for
 * selectorIndex and posts a select for it.
 */
package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core3.LocaleHelper
import app.display.ScreenUtils
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart.SelectedConfiguration
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.ConfigurationOptions
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.Option

/**
 * The options of one configuration level (level selectorIndex of the page). Choosing one shows it
 * in the level's title, drops the levels below and opens the option's own level, if it has one.
 * With restoreSelection the cart item's choice for this level is chosen once the list is shown.
 */
class ConfigurationSelectorAdapter(
    val fragment: CustomizeProductFragment,
    val configurationOptions: ConfigurationOptions,
    val selectorIndex: Int,
    val restoreSelection: Boolean
) : RecyclerView.Adapter<ConfigurationSelectorAdapter.OptionHolder>() {

    /**
     * A level with null options shows an empty list.
     */
    val options: List<Option> = configurationOptions.options ?: emptyList()
    /**
     * -1 means nothing chosen, so no row gets the checked background.
     */
    var selectedPosition = -1
    var selected: SelectedConfiguration? = null

    class OptionHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val textView = TextView(parent.context)
        val padding = ScreenUtils.dipToPixels(parent.context, 10f)
        textView.setPadding(padding, padding, padding, padding)
        textView.gravity = Gravity.CENTER
        return OptionHolder(textView)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        holder.textView.text = options[position].title
        holder.textView.setBackgroundResource(
            if (position == selectedPosition) R.drawable.shape_button_stroke_checked
            else R.drawable.shape_button_stroke_unchecked
        )
        // The position is read at click time; NO_POSITION (-1) falls outside the indices, and
        // select ignores it.
        holder.textView.setOnClickListener { select(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = options.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (!restoreSelection) {
            return
        }
        // Nothing is restored when there is no cart item, no saved choices, or fewer saved choices
        // than selectorIndex + 1.
        val saved = fragment.cartItem?.selectedConfigurations?.getOrNull(selectorIndex) ?: return
        // -1 when the saved option is no longer offered, and then nothing is chosen.
        val position = options.indexOfFirst { it.id == saved.optionId }
        // Posted, because the list joins the page's selector lists only after this call.
        if (position >= 0) {
            recyclerView.post { select(position) }
        }
    }

    fun select(position: Int) {
        if (position !in options.indices) {
            return
        }
        val option = options[position]
        selectedPosition = position
        // Every row is redrawn so the previously checked row loses its checked background.
        notifyDataSetChanged()
        selected = SelectedConfiguration(option.id, option.title, LocaleHelper.getString(R.string.colon))
        fragment.selectedOption = option
        fragment.selectedConfiguration = selected
        // Without selector views the choice is stored, but the title and later levels are left
        // unchanged.
        val lists = fragment.selectorViews ?: return
        CustomizeProductFragment.applyConfigurationTitle(fragment, lists.getOrNull(selectorIndex), selected)
        // Called with this level's index; afterwards the chosen option's own level is added when
        // hasChildOptions reports that it has one.
        CustomizeProductFragment.removeSelectorsFrom(fragment, selectorIndex)
        if (CustomizeProductFragment.hasChildOptions(fragment, option)) {
            fragment.addConfigurationSelector(option.configurationOptions, false)
        }
    }
}
