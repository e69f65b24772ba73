package aimessage

import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.ChatGPTAnimWrapperView
import kotlin.jvm.internal.Lambda

class ShowLoadingLambda(
    private val wrapper: ChatGPTAnimWrapperView
) : Lambda<Unit>(1), Function1<Long?, Unit> {

    /**
     * The emitted value is ignored. Any emission shows the centre loading view and starts its animation.
     */
    override fun invoke(`it`: Long?) {
        val loadingView = wrapper.centerLoading
        loadingView.visibility = View.VISIBLE
        loadingView.playAnimation()
    }
}
