/*
 * Shows a form text field with a character-count caption, and filters, truncates and optionally
 * uppercases input as it is typed. setViewParams must run first: it builds the normal and warning
 * border drawables, writes the initial max caption, attaches ValidatingTextWatcher and
 * TextWithTipsWatcher, and only then sets any preset value. ValidatingTextWatcher rewrites the
 * field when its cleaned text differs from what is shown. It flags overflow with the warning color
 * and border, and posts a ResetStyleRunnable that restores the normal look one second later.
 * getFormValue and isValid both read the field's current text.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatEditText
import app.binding2.TextWithCountTipsBinding
import app.layout3.ScreenConfig
import app.text.notNullOrEmpty
import app.ui.widgets.TextWithTipsWatcher
import app.ui3.createRoundStroke
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import java.util.regex.Pattern

/**
 *
 * @property binding TextWithCountTipsBinding
 * @property delayMillis Long
 * @property normalColor Int
 * @property warningColor Int
 * @property delayRunnable Runnable
 * @constructor
 */
class TextWithTipsView(context: Context, attributeSet: AttributeSet?) :
    BaseFormWidget(context, attributeSet, 0) {

    val delayMillis = 2 * DateUtils.SECOND_IN_MILLIS
    val normalColor = ResourceUtils.resourceToColor(R.color.btn_gray)
    /**
     * Read by ValidatingTextWatcher on each overflow, so a new value shows on the next over-length
     * change, but the warning border drawable is built from it only once, in setViewParams.
     */
    var warningColor = ResourceUtils.resourceToColor(R.color.invalid_caption_color)

    val binding = TextWithCountTipsBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    /**
     * Inside this lambda, this is the enclosing TextWithTipsView, so the listener receives the
     * current text and the widget itself; when contentDebounceChangeListener is null nothing
     * happens.
     */
    var delayRunnable: Runnable = Runnable { contentDebounceChangeListener?.invoke(getFormValue(), this) }

    /**
     * Is valid
     *
     * @return
     */
    override fun isValid(): Boolean =

        !(getFormValue() as String?).isNullOrBlank()

    /**
     * Get form value
     *
     * @return
     */
    override fun getFormValue(): Any = binding.tvContent.text.toString()

    /**
     * @property params ScreenConfig.FormField
     * @property text AppCompatEditText
     * @property drawable GradientDrawable
     * @property warningDrawable GradientDrawable
     * @constructor
     */
    class ValidatingTextWatcher(
        private val params: ScreenConfig.FormField,
        private val view: TextWithTipsView,
        private val warningDrawable: GradientDrawable,
        private val text: AppCompatEditText,
        private val drawable: GradientDrawable
    ) : TextWatcher {

        /**
         * On text changed
         *
         * @param s CharSequence
         * @param start Int
         * @param before Int
         * @param count Int
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            var newSource: CharSequence = s

            // Each character is tested alone with matches(), so the regex must describe one
            // allowed character; for example, with [0-9], typing a1b2 leaves 12.
            if (params.regex.notNullOrEmpty()) {

                val pattern = Pattern.compile(params.regex)
                val sb: StringBuilder = StringBuilder()
                sb.setLength(0)
                val source = newSource.toString()

                for (i in 0 until source.length) {

                    val subValue = source.subSequence(i, i + 1)
                    if (pattern.matcher(subValue).matches()) {
                        sb.append(subValue)
                    }
                }

                newSource = sb.toString()
            }

            // A maxLength of 0 turns off both the length styling and the caption update below.
            if (params.maxLength != 0) {

                // At exactly maxLength neither branch runs and the styling stays as it was. For
                // example, with maxLength 5, pasting abcdefg shows the warning and truncates to
                // abcde. The re-entered pass caused by setText then sees length 5, so the warning
                // look stays until the posted reset.
                if (newSource.length > params.maxLength) {
                    view.binding.tvCountTips.setTextColor(view.warningColor)
                    view.binding.tvContent.setBackgroundDrawable(warningDrawable)
                    // Each over-length change posts another reset, and the earlier ones still run.
                    text.postDelayed(ResetStyleRunnable(view, drawable), 1000L)
                } else if (newSource.length < params.maxLength) {
                    view.binding.tvCountTips.setTextColor(view.normalColor)
                    view.binding.tvContent.setBackgroundDrawable(drawable)
                }

                if (newSource.length > params.maxLength) {
                    newSource = newSource.subSequence(0, params.maxLength)
                }
            }

            // Only the exact value upper turns on uppercasing, which is applied after regex
            // filtering and truncation.
            if (params.source.optString("case_sensitivity") == "upper") {
                newSource = newSource.toString().uppercase()
            }

            val originSource = this.text.text

            if (params.maxLength != 0) {
                // Empty text shows the whole limit as a max caption; otherwise the remaining count
                // is shown, e.g. maxLength 10 with abc gives 7 remaining.
                if (newSource.isEmpty()) {
                    view.binding.tvCountTips.text = "${params.maxLength - newSource.length} " +
                            ResourceUtils.resourceToString(R.string.TXT_CHARACTOERS_MAX)
                } else {
                    view.binding.tvCountTips.text = "${params.maxLength - newSource.length} " +
                            ResourceUtils.resourceToString(R.string.TXT_CHARACTOERS_REMAINING)
                }

            }

            // The text is rewritten only when cleaning changed it. setText fires this watcher
            // again, and the second pass finds the text already clean and equal, which ends the
            // recursion.
            if (!TextUtils.equals(originSource, newSource)) {
                text.setText(newSource)
                // 计算光标相关配置要放在setText之后
                text.setSelection(newSource.length)
            }
        }

        /**
         * Before text changed
         *
         * @param s CharSequence?
         * @param start Int
         * @param count Int
         * @param after Int
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit


        /**
         * After text changed
         *
         * @param s Editable?
         */
        override fun afterTextChanged(s: Editable?) = Unit
    }

    /**
     * @property view TextWithTipsView
     * @property defaultDrawable GradientDrawable
     * @constructor
     */
    class ResetStyleRunnable(
        private val view: TextWithTipsView,
        private val defaultDrawable: GradientDrawable
    ) : Runnable {

        override fun run() {

            // Restores the caption color and the normal border whatever the current length, even
            // if the text is still at the limit.
            view.binding.tvCountTips.setTextColor(view.normalColor)
            view.binding.tvContent.setBackgroundDrawable(defaultDrawable)

        }
    }

    /**
     * Set view params
     *
     * @param params ScreenConfig.FormField
     */
    override fun setViewParams(params: ScreenConfig.FormField) {

        super.setViewParams(params)

        binding.tvCountTips.setTextColor(normalColor)

        // 非编辑状态 背景边框色
        val drawableNormal = createRoundStroke(
            normalColor
        )

        // 警告状态 背景边框色 这里警告状态和编辑状态表现一致
        val drawableWarning = createRoundStroke(
            warningColor
        )
        // 设置为非编辑状态 背景和边框
        binding.tvContent.setBackgroundDrawable(drawableNormal)

        formKey = params.formKey

        // With no positive limit, the caption text is not set here.
        if (params.maxLength > 0) {
            binding.tvCountTips.text =
                "${params.maxLength} ${ResourceUtils.resourceToString(R.string.TXT_CHARACTOERS_MAX)}"
        }

        // Registered first, so for each edit it runs before TextWithTipsWatcher.
        binding.tvContent.addTextChangedListener(
            ValidatingTextWatcher(
                params,
                this,
                drawableWarning,
                binding.tvContent,
                drawableNormal
            )
        )

        binding.tvContent.addTextChangedListener(TextWithTipsWatcher(this))

        // Set only after both watchers are attached, so a preset value is filtered, truncated and
        // counted like typed text; the placeholder hint is used only when extra is null.
        params.extra?.let {
            binding.tvContent.setText(it.toString())
        } ?: kotlin.run {
            binding.tvContent.hint = params.placeHolder
        }
    }
}
