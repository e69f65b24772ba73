/*
 * A text form field. setViewParams fills the title and subtitle, installs an optional
 * per-character filter and length limit, seeds the text from params.extra and then attaches
 * TextFieldWatcher. The form value is the raw text, and a required field is valid once it is
 * non-empty.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.binding2.TextFieldBinding
import app.layout3.ScreenConfig
import app.ui.widgets.TextFieldWatcher
import app.ui3.toVisibility
import java.util.regex.Pattern

class TextFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): BaseFormWidget(context, attrs, defStyle) {

    private val bind: TextFieldBinding = TextFieldBinding.inflate(LayoutInflater.from(context), this, true)

    val delayMillis: Long = 2000

    /**
     * Reads the value when it runs, not when it is created, and passes it with this view to
     * contentDebounceChangeListener if one is set.
     */
    var delayRunnable = Runnable { contentDebounceChangeListener?.invoke(getFormValue(), this) }

    val editText: EditText
        get() = bind.tfEditText

    val titleView: TextView
        get() = bind.tfTitle

    val subTitleView: TextView
        get() = bind.tfSubTitle

    override fun isValid(): Boolean {
        return !required || getFormValue().isNotEmpty()
    }

    fun setMaxLength(maxLength: Int) {
        val lengthFilter: InputFilter? = InputFilter.LengthFilter(maxLength)
        val inputFilter: InputFilter? = null
        // Replaces any filters already on the field, so only the length limit remains.
        bind.tfEditText.filters = listOfNotNull(lengthFilter, inputFilter).toTypedArray()
    }

    fun setRegex(regex: Pattern) {
        val builder = StringBuilder()
        bind.tfEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Reused buffer, cleared on every change.
                builder.setLength(0)

                // Keep only the characters that match the regex
                val string = text.toString()
                // Each character is tested alone, so the pattern is matched one character at a
                // time; e.g. with [0-9], typing 12a leaves 12 with the cursor at 2.
                for (char in string) {
                    if (regex.matcher(char.toString()).matches())
                        builder.append(char)
                }

                // setText fires this watcher again, but the new text then holds only matching
                // characters, so the second pass stops here.
                if (builder.length != string.length) {
                    bind.tfEditText.setText(builder.toString())
                    bind.tfEditText.setSelection(builder.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)
        this.formKey = params.formKey
        titleView.text = params.title
        subTitleView.text = params.subTitle
        subTitleView.visibility = (!params.subTitle.isNullOrEmpty()).toVisibility()

        if (!TextUtils.isEmpty(params.regex)) {
            try {
                val pattern: Pattern = Pattern.compile(params.regex)
                setRegex(pattern)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Zero means no length limit.
        if (params.maxLength != 0) {
            setMaxLength(params.maxLength)
        }
        bind.tfEditText.setText(params.extra?.toString())
        // Attached after setText, so the initial text from params.extra is not reported to
        // TextFieldWatcher.
        bind.tfEditText.addTextChangedListener(TextFieldWatcher(this))
    }

    override fun getFormValue(): String {
        return bind.tfEditText.text.toString()
    }

    override fun setEnable(isEnable: Boolean) {

    }
}
