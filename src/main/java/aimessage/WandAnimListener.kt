package aimessage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.ChatGPTAnimWrapperView

/**
 * End and cancel both hide the wand and call callback.onComplete. A cancelled Animator also reports end, so
 * callback.onComplete can run twice.
 */
class WandAnimListener(
    private val wrapperView: ChatGPTAnimWrapperView,
    private val callback: io.reactivex.rxjava3.core.ObservableEmitter<Unit>
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        wrapperView.wandLottie.visibility = View.INVISIBLE
        callback.onComplete()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        wrapperView.wandLottie.visibility = View.INVISIBLE
        callback.onComplete()
    }
}
