/*
 * Fills the fragment's input description text, then types it out, passing TypeWriterDoneLambda as
 * the completion callback.
 */
package aimessage

import android.text.Html
import app.tips.TipState
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import kotlin.jvm.internal.Lambda

class InputDescriptionInit(
    private val fragment: AIMessageFragment
)  : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // The helper's HTML is used when present; otherwise the string resource is parsed in
        // legacy HTML mode.
        fragment.inputDescTextView.getTextView().text = TipState.tipHelper?.inputDescriptionSecondHtml
            ?: Html
                .fromHtml(
                    fragment.resources.getString(R.string.aimessage_input_desc_second),
                    Html.FROM_HTML_MODE_LEGACY
                )

        // Animates the text just assigned, and the interval is 100 when the helper gives no value.
        fragment.inputDescTextView.showTextWithTypeWriterAnim(
            fragment.inputDescTextView.getTextView().text,
            TipState.tipHelper?.messageAnimationInterval ?: 100L,
            TypeWriterDoneLambda(
                fragment
            )
        )
    }
}
