/*
 * After each edit, lets the fragment refresh its clear button and sets the input's right padding
 * to 6dp while text is present, or 18dp when the text is empty or null.
 */
package aimessage

import android.text.Editable
import android.text.TextWatcher
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment

class InputTextWatcher(
    private val fragment: AIMessageFragment
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        fragment.refreshClearButtonState(s)
        fragment.inputEditText.setPadding(
            fragment.inputEditText.paddingLeft,
            fragment.inputEditText.paddingTop,
            ScreenUtils.dp2px(if (s?.isNotEmpty() == true) 6f else 18f),
            fragment.inputEditText.paddingBottom
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
