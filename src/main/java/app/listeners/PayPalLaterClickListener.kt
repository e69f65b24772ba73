/*
 * Handles payment screen clicks. Type 0 starts a SEPA payment, and any other type runs the PayPal
 * Pay Later flow.
 */
package app.listeners

import android.view.View
import app.analytics.events.AmpliHolder
import app.analytics.events.CheckOutPaymentMethodTappedEvent
import app.log.AnalyticsEvents
import app.ui3.AnalyticsHelper
import app.upsell2.GarleVelUpsellController
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity

class PayPalLaterClickListener(
    private val activity: PaymentActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when(type) {
            0 -> activity.startSepaPayment()
            else -> {
                // Logs the tap, calls start, then tracks the event, the reverse of the PayPal
                // listener's order. The method is recorded as "paypal_later", and the checkout
                // submission is logged only when upsell data exists.
                AnalyticsEvents.checkOutScreenAlternatePaymentButtonTapped("PayPal PayLater")
                activity.start(view)
                val ampli = AmpliHolder.getAmpli()
                ampli.track(
                    CheckOutPaymentMethodTappedEvent(
                        paymentMethod = CheckOutPaymentMethodTappedEvent.PaymentMethod.PAY_PAL_PAY_LATER
                    )
                )
                PaymentActivity.onPaymentMethodChosen("paypal_later")
                if (GarleVelUpsellController.hasUpsellData()) {
                    AnalyticsHelper.logCheckoutSubmitted(activity.paymentMethod.name)
                }
            }
        }
    }
}
