/*
 * Row pairing a title with a switcher: clicks on the whole surface go to ViewClickDispatcher, and
 * the enabled state is mirrored onto both children.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.garlevel.clicks.ViewClickDispatcher
import com.zalrolix.fpuk.R
import app.binding2.TextSwitchViewBinding
import app.ui3.createColorStateList
import app.ui3.resourceToColor

class TitleSwitchView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val binding = TextSwitchViewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.root.setOnClickListener(ViewClickDispatcher(binding, 7))

        // The title colour is a two-colour state list, so it can follow the title's state, which
        // setEnabled updates.
        binding.title.setTextColor(
            createColorStateList(
                R.color.color_dz_subtitle.resourceToColor(),
                R.color.color_757575.resourceToColor()
            )
        )
    }

    override fun setEnabled(enabled: Boolean) {
        // The children are set explicitly because disabling a parent view does not disable its
        // children.
        super.setEnabled(enabled)
        binding.switcher.isEnabled = enabled
        binding.title.isEnabled = enabled
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
