/*
 * A text form field with an inline error line and a coloured stroke border. On every edit,
 * ValidationWatcher strips characters that fail params.regex, cuts the text to maxLength and
 * upper-cases it if the source asks for that. It shows an error and the warning border when text
 * had to be removed, then writes the corrected text back. After each edit it reports the value at
 * once to contentChangeListener, and again after a two-second pause to
 * contentDebounceChangeListener.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatEditText
import app.binding2.TextWithErrorTipsBinding
import app.layout3.ScreenConfig
import app.text.notNullOrEmpty
import app.ui.widgets.EmptyTextWatcher
import app.ui3.createRoundStroke
import app.ui3.ResourceUtils
import com.zalrolix.fpuk.R
import java.util.Locale
import java.util.regex.Pattern

class TextWithErrorTipsView(context: Context, attr: AttributeSet?): BaseFormWidget(context, attr, 0) {

    val binding = TextWithErrorTipsBinding.inflate(LayoutInflater.from(context), this, true)

    private val delayMillis: Long = 2000

    val normalColor :Int = ResourceUtils.resourceToColor(R.color.btn_gray)

    /**
     * Read only in setViewParams, so a change after that does not recolour the existing warning
     * border.
     */
    var warningColor: Int = ResourceUtils.resourceToColor(R.color.invalid_caption_color)

    private var delayRunnable = Runnable { contentDebounceChangeListener?.invoke(getFormValue(), this) }

    override fun isValid(): Boolean {
        return !required || !TextUtils.isEmpty(getFormValue() as String)
    }

    override fun getFormValue(): Any = binding.tvContent.text.toString()


    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)
        val normalBackground = createRoundStroke(normalColor)
        val warningBackground = createRoundStroke(warningColor)
        binding.tvContent.setBackgroundDrawable(normalBackground)
        formKey = params.formKey
        // Watchers are attached before the initial text is set, so the extra value is validated
        // and reported like typed input.
        binding.tvContent.addTextChangedListener(ValidationWatcher(params, this, binding.tvContent, warningBackground, normalBackground))
        binding.tvContent.addTextChangedListener(EmptyTextWatcher())
        binding.title.text = params.title
        if (params.extra != null) {
            binding.tvContent.setText(params.extra.toString())
        } else {
            binding.tvContent.hint = params.placeHolder
        }
    }

    class ValidationWatcher(
        private val params: ScreenConfig.FormField,
        private val view: TextWithErrorTipsView,
        private val editText: AppCompatEditText,
        private val warningBackground: GradientDrawable,
        private val normalBackground: GradientDrawable
    ) : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            view.contentChangeListener?.invoke(editable.toString(), view)
            // Cancelling the pending run first restarts the two-second timer, so the debounce
            // listener fires only after typing pauses; with no handler, as when the view is
            // detached, nothing is posted.
            editText.handler?.removeCallbacks(view.delayRunnable)
            editText.handler?.postDelayed(view.delayRunnable, view.delayMillis)
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            var string: CharSequence = charSequence!!
            var error = ""

            // Drop every character that does not match the configured regex
            if (params.regex.notNullOrEmpty()) {
                val pattern: Pattern = Pattern.compile(params.regex)
                val stringBuilder = StringBuilder()
                stringBuilder.setLength(0)

                val str = string.toString()
                for (char in str) {
                    if (pattern.matcher(char.toString()).matches())
                        stringBuilder.append(char)
                }
                string = stringBuilder.toString()
                // During onTextChanged, editText.text already holds the new text, so the
                // error_tips message appears only when some character was dropped.
                error = if (TextUtils.equals(string, editText.text)) "" else params.source.optString("error_tips")
            }

            if (params.maxLength != 0) {
                if (string.length > params.maxLength) {
                    // This message replaces any regex error; e.g. maxLength 5 and input abcdefg
                    // give abcde with this error.
                    error = "you can input max ${params.maxLength} characters"
                }
                if (string.length > params.maxLength)
                    string = string.subSequence(0, params.maxLength)
            }

            // Upper-casing happens after the length cut and sets no error.
            if (params.source.optString("case_sensitivity") == "upper") {
                string = string.toString().uppercase(Locale.ROOT)
            }

            val oldTxt = editText.text

            view.binding.errorTips.text = error
            if (!TextUtils.isEmpty(error)) {
                view.binding.tvContent.setBackgroundDrawable(warningBackground)
            } else {
                view.binding.tvContent.setBackgroundDrawable(normalBackground)
            }

            // Write back the corrected text without re-triggering this watcher
            if (!TextUtils.equals(oldTxt, string)) {
                // Other watchers, such as EmptyTextWatcher, still see the write-back, and the
                // error shown above stays until the next edit.
                editText.removeTextChangedListener(this)
                editText.setText(string)
                editText.setSelection(string.length)
                editText.addTextChangedListener(this)
            }
        }
    }
}
