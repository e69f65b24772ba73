package aimessage

import android.view.View
import com.airbnb.lottie.LottieListener
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.ChatGPTAnimWrapperView

class WandAnimResultListener(
    private val wandView: ChatGPTAnimWrapperView,
    private val callback: io.reactivex.rxjava3.core.ObservableEmitter<Unit>
) : LottieListener<Throwable> {

    /**
     * Lottie failure listener. It passes the error to callback.onError before hiding the wand.
     */
    override fun onResult(t: Throwable) {
        callback.onError(t)
        wandView.wandLottie.visibility = View.INVISIBLE
    }
}
