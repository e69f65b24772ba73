/*
 * Receives whether the current product's tip was already shown, as computed in
 * AnimationStateListener. If it was, options are reloaded when exactly one item remains; if not,
 * the input title shakes, told whether exactly one item remains.
 */
package aimessage

import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class ShakeOnErrorObserver(
    private val fragment: AIMessageFragment
) : SingleObserver<Boolean> {

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: Boolean) {
        if (t) {
            val adapter = fragment.aiMessageTextOptionAdapter
            if (adapter.itemCount == 1) {
                fragment.loadTextOptions(false)
            }
        } else {
            fragment.apply {
                shakeInputTitleView(
                    aiMessageTextOptionAdapter.itemCount == 1
                )
            }
        }
    }
}
