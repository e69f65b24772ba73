/*
 * An EditText that passes a back-key release to a registered listener, and lays an optional span
 * over the whole text after every change. The listener and span are set through setters after
 * construction. With neither set, it behaves like the base widget.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import editmessage.FontMetricsSpan

class CustomEditText : AppCompatEditText {
    private var keyBoardHideListener: ((Int, KeyEvent) -> Unit)? = null
    private var lineHeightSpan: FontMetricsSpan? = null

    fun setLineHeightSpan(span: FontMetricsSpan?) {
        lineHeightSpan = span
    }

    fun getLineHeightSpan(): FontMetricsSpan? {
        return lineHeightSpan
    }

    fun setOnKeyBoardHideListener(onKeyBoardHideListener: (Int, KeyEvent) -> Unit) {
        keyBoardHideListener = onKeyBoardHideListener
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * On a back-key release, the base handling runs first and then the listener receives the key
     * code and event. Returning false leaves the event unconsumed, so later handlers still see it.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event)
            keyBoardHideListener?.invoke(keyCode, event)
            return false
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val spanText = this.text
        if (lineHeightSpan != null && spanText != null) {
            // The span covers 0 to length with inclusive flags, so text typed at either edge also
            // falls inside it. Setting the same span object again moves it rather than adding a
            // second copy.
            spanText.setSpan(lineHeightSpan, 0, spanText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
