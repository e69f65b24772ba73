/*
 * Handles payment screen clicks. Type 0 submits the order, and any other type runs the PayPal
 * flow.
 */
package app.listeners

import android.view.View
import app.analytics.events.AmpliHolder
import app.analytics.events.CheckOutPaymentMethodTappedEvent
import app.log.AnalyticsEvents
import app.ui3.AnalyticsHelper
import app.upsell2.GarleVelUpsellController
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity

class PayPalClickListener(
    private val activity: PaymentActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when(type) {
            0 -> activity.onSubmitOrderClicked()
            else -> {
                // Analytics are sent before start is called, then the chosen method is recorded as
                // "paypal". The checkout submission is logged only when upsell data exists.
                val ampli = AmpliHolder.getAmpli()
                ampli.track(
                    CheckOutPaymentMethodTappedEvent(
                        paymentMethod = CheckOutPaymentMethodTappedEvent.PaymentMethod.PAY_PAL
                    )
                )
                AnalyticsEvents.checkOutScreenAlternatePaymentButtonTapped("PayPal")
                activity.start(view)
                PaymentActivity.onPaymentMethodChosen("paypal")
                if (GarleVelUpsellController.hasUpsellData()) {
                    AnalyticsHelper.logCheckoutSubmitted(activity.paymentMethod.name)
                }
            }
        }
    }
}
