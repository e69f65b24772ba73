/*
 * A form widget that shows a scrollable row of icon options built from the field's source JSON. It
 * records the name of the clicked option as its value. setViewParams builds the items and binds
 * them into a ScrollableOptionView. Its click listener updates select and notifies
 * contentChangeListener, and it queues the default selection. setEnable clears the choice when the
 * widget becomes hidden.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.layout3.ScreenConfig
import app.recycler.ItemClickListener
import app.ui.widgets.IconAndSubtitleItem
import app.ui.widgets.IconSubtitleAdapter
import app.ui.widgets.OptionItem
import app.ui.widgets.ScrollableOptions

class IconScrollOptions(contex: Context, attrs: AttributeSet? = null) :
    BaseFormWidget(contex, attrs, 0) {
    var select: String? = null //显示 value 值
    /**
     * This adapter is installed into optionView in setViewParams.
     */
    val adapter = IconSubtitleAdapter()
    /**
     * Assigned in setViewParams. Reading it earlier throws.
     */
    lateinit var scrollableOptions: ScrollableOptions
    var optionView: ScrollableOptionView

    init {
        optionView = ScrollableOptionView(contex, null)
        addView(optionView)
    }

    /**
     * The value is "" while nothing has been clicked.
     */
    override fun getFormValue(): Any {
        return select ?: ""
    }


    /**
     * Only a visible, required widget needs a choice.
     */
    override fun isValid(): Boolean = if (show && params.required) {

            select.isNullOrEmpty().not()
        } else true

    override fun setEnable(enable: Boolean) {
        super.setEnable(enable)
        // When hidden, the widget drops its value and unmarks the previously selected option, then
        // refreshes that row. A negative selectedPosition means no option is marked.
        if (show.not()) {
            select = null
            if (optionView.selectedPosition >= 0) {
                optionView.data.options.getOrNull(optionView.selectedPosition)
                    ?.also {
                        it.selected = false
                        optionView.adapter.notifyItemChanged(optionView.selectedPosition)
                    }
            }
        }
    }

    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)
        formKey = params.formKey
        val source = params.source
        val list = ArrayList<OptionItem>()
        // Each entry in "list" gives a name, which is substituted into the "url" template. For
        // example, template "icons/{name}.png" with name "red" gives "icons/red.png".
        source.optJSONArray("list")?.let {
            for (i in 0 until it.length()) {
                val obj = it.optJSONObject(i)
                val template = source.optString("url")
                val name = obj.optString("name")
                val url = template.replace("{name}", name)
                val item = IconAndSubtitleItem(url)
                // The raw name becomes the payload, and select later takes the payload as the form
                // value.
                item.payload = obj.optString("name")
                list.add(item)
            }
        }
        scrollableOptions = ScrollableOptions(params.title, list)
        optionView.setRecyclerViewAdapter(adapter)
        adapter.itemClickListener = object : ItemClickListener<IconAndSubtitleItem>() {
            override fun onClick(view: View, pos: Int, data: IconAndSubtitleItem) {
                optionView.onItemSelected(view, pos, data)
                select = data.payload as String?
                contentChangeListener?.invoke(getFormValue(), this@IconScrollOptions)
            }
        }
        optionView.bindData(scrollableOptions)
        // params.extra overrides defaultSelection. The last option whose payload equals extra
        // supplies the index.
        var defaultSelection = params.defaultSelection
        scrollableOptions.options.forEachIndexed { index, item ->
            if (item.payload == params.extra) {
                defaultSelection = index
            }
        }
        // A negative index means no default. post defers the call to the view's message queue, and
        // it only marks the option in optionView without setting select.
        if (defaultSelection >= 0) {
            post {
                //@formatter:off
                optionView.onItemSelected(this, defaultSelection, scrollableOptions.options[defaultSelection])
                //@formatter:on
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
