/*
 * Reacts to the typewriter animation starting and ending: TypeWriterObserver passes true when a
 * run is subscribed and false when it completes. While the flag is true, scrolling is blocked and
 * the get-another, confirm and input controls are disabled. On false, those controls are
 * re-enabled, the extra animated views are stopped and hidden, and a once-per-product tip check is
 * handed to ShakeOnErrorObserver.
 */
package aimessage

import app.tips.TipState
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.TypeWriterTextView
import io.reactivex.rxjava3.core.Single

class AnimationStateListener(
    private val fragment: AIMessageFragment
) : TypeWriterTextView.AnimListener {

    override fun onAnimationFinished(animated: Boolean) {
        val interactionEnabled = !animated
        fragment.disableScrollLayoutManager.scrollDisabled = !interactionEnabled
        fragment.getAnotherMsgLinearLayout.isEnabled = interactionEnabled
        fragment.updateGetAnotherColor(interactionEnabled)

        if (!animated) {
            val wrapper = fragment.animWrapper
            for (v in wrapper.animatedViews) {
                v.cancelAnimation()
                // 4 is View.INVISIBLE, so the stopped views keep their layout space.
                v.visibility = 4
            }
            fragment.messageArguments?.productId?.let { productId ->
                val productKey = productId.toString()
                // Remember the category so its tip is only shown once
                val alreadyShown = TipState.showedTipCategorySet.contains(productKey)
                if (!alreadyShown) {
                    TipState.showedTipCategorySet.add(productKey)
                }
                Single.just(alreadyShown).subscribe(ShakeOnErrorObserver(fragment))
            }
        }

        fragment.confirmTextView.isEnabled = interactionEnabled
        fragment.inputEditText.isEnabled = interactionEnabled
        fragment.aiMessageTextOptionAdapter.animating = interactionEnabled
    }
}
