/*
 * A SwitchCompat that calls enableListener with the new value after every setEnabled, so other
 * views can follow its enabled state.
 */
package com.alnoro.jallator.workflow.pages.selectbox

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class EnableListenableSwitch : SwitchCompat {
    var enableListener: ((Boolean) -> Unit)? = null

    override fun setEnabled(enable: Boolean) {
        super.setEnabled(enable)
        enableListener?.invoke(enable)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
