package aimessage

import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment

/**
 * Runs when the input description has been typed out: the description, pinned to its height while
 * typing, sizes itself to its text again.
 */
class TypeWriterDoneLambda(
    private val fragment: AIMessageFragment
) : () -> Unit {

    override fun invoke() {
        fragment.inputDescTextView.updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }
}
