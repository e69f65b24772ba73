/*
 * Builds a clickable single-line text button for the upsell page. The config keys
 * "warning_space_edit" and "warning_space_edit_qty" decide its shape in both methods: if either
 * key is present, the button takes a weighted share of a row; otherwise it spans the full width at
 * a fixed height. createView styles the view from the chosen config, falling back to defaults for
 * border, text and color. Clicks go to SwitchClickListener with the code 3.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.ui.widgets.SwitchClickListener
import app.colors.ColorUtils
import app.display.ScreenUtils
import app.ui3.DrawableFactory
import com.zalrolix.fpuk.R

class EditButtonBuilder(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        // A width of 0 with weight 2.2 lets the LinearLayout split the row by weight. The other
        // branch uses a fixed 46dp height and a 12dp gap above the button.
        val params =
            if (designUiCell.configs.containsKey("warning_space_edit") || designUiCell.configs.containsKey(
                    "warning_space_edit_qty"
                )
            ) {
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    weight = 2.2f
                    gravity = Gravity.CENTER

                }
            } else {
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(46f)
                ).apply {
                    topMargin = ScreenUtils.dp2px(12f)
                }
            }

        return params
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(layout: LinearLayout?): View {
        // Key precedence is "warning_space_edit", then "warning_space_edit_qty", then
        // "edit_button". config is null when the chosen key maps to nothing.
        val config = when {
            designUiCell.configs.containsKey("warning_space_edit") -> {
                designUiCell.configs["warning_space_edit"]
            }
            designUiCell.configs.containsKey("warning_space_edit_qty") -> {
                designUiCell.configs["warning_space_edit_qty"]
            }
            else -> {
                designUiCell.configs["edit_button"]
            }
        }

        return AppCompatTextView(fragment.requireActivity()).apply {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            gravity = Gravity.CENTER
            maxLines = 1
            // Auto-size shrinks the text from 18 down to 8 in steps of 1, in unit 2
            // (TypedValue.COMPLEX_UNIT_SP), so long labels still fit on one line.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                8,
                18,
                1,
                2
            )

            // With a border color, the background becomes a selector built from two drawables that
            // share the config's border color and the 4dp and 1.25dp sizes. One has a transparent
            // fill and the other uses color_eeeeeeee for the pressed state. Without a border
            // color, the stock stroked shape is used.
            if (config != null && !config.borderColor.isNullOrEmpty()) {
                val normalDrawable = DrawableFactory.getDrawable(
                    resources.getColor(android.R.color.transparent, null),
                    ColorUtils.colorWithHexString(config.borderColor),
                    ScreenUtils.dp2px(4f).toFloat(),
                    ScreenUtils.dp2px(1.25f)
                )

                val pressedDrawable = DrawableFactory.getDrawable(
                    resources.getColor(R.color.color_eeeeeeee, null),
                    ColorUtils.colorWithHexString(config.borderColor),
                    ScreenUtils.dp2px(4f).toFloat(),
                    ScreenUtils.dp2px(1.25f)
                )

                background = DrawableFactory.getSelectorDrawable(normalDrawable, null, pressedDrawable)
            } else {
                setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
            }

            setPadding(
                ScreenUtils.dp2px(8f),
                0,
                ScreenUtils.dp2px(8f),
                0
            )
            setOnClickListener(SwitchClickListener(this@EditButtonBuilder, 3))

            // If the config text is missing or empty, the label falls back to "Edit". If the color
            // is missing or empty, the text color falls back to colorPrimary.
            text = config?.text.takeIf { !it.isNullOrEmpty() } ?: "Edit"
            setTextColor(config?.color?.takeIf { it.isNotEmpty() }?.let { c ->
                ColorUtils.colorWithHexString(c)
            } ?: fragment.requireActivity().resources.getColor(
                R.color.colorPrimary, null
            ))
        }
    }
}
