/*
 * Composite cell that places a sentiment picker and a DynamicControlElement side by side in a
 * centred horizontal row. The two children split the row's width by weight. createView must run
 * before linearLayout, addText or sentiment are read, since those are lateinit. refresh forwards
 * to both child cells.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class SentimentTextRow(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {
    var addTextRow = DynamicControlElement(properties, 0)
    var sentimentRow = SentimentPickerButton(properties)
    lateinit var linearLayout: LinearLayout
    /**
     * Zero width plus weight makes LinearLayout share the width 3:2. On a 1000 px row, sentiment
     * gets 600 px and add-text gets 400 px.
     */
    val sentimentParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        weight = 3F
    }
    val addTextParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        weight = 2F
    }
    lateinit var addText: View
    lateinit var sentiment: View

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(convertView: LinearLayout?): View {
        // convertView is ignored, so both children are rebuilt on every createView call.
        addText = addTextRow.createView(null)
        sentiment = sentimentRow.createView(null)
        linearLayout = LinearLayout(fragment.requireActivity())
        linearLayout.gravity = Gravity.CENTER
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.addView(sentiment, sentimentParams)
        linearLayout.addView(addText, addTextParams)
        return linearLayout
    }

    override fun refresh() {
        sentimentRow.refresh()
        addTextRow.refresh()
    }
}
