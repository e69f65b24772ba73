package aimessage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.ChatGPTAnimWrapperView

/**
 * End and cancel both hide the wand and call callback.a. A cancelled Animator also reports end, so
 * callback.a can run twice.
 */
class WandAnimListener(
    private val wrapperView: ChatGPTAnimWrapperView,
    private val callback: fq.o_2<Unit>
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        wrapperView.wandLottie.visibility = View.INVISIBLE
        callback.a()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        wrapperView.wandLottie.visibility = View.INVISIBLE
        callback.a()
    }
}
