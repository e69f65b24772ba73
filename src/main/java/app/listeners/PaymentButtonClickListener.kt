/*
 * Handles payment screen clicks: type 0 sets up the edit text, type 1 starts the card scan, and
 * any other type runs the PayPal flow.
 */
package app.listeners

import android.view.View
import app.analytics.events.AmpliHolder
import app.analytics.events.CheckOutPaymentMethodTappedEvent
import app.log.AnalyticsEvents
import app.ui3.AnalyticsHelper
import app.upsell2.GarleVelUpsellController
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity

class PaymentButtonClickListener(
    private val activity: PaymentActivity,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            // Posted through the view, so setupEditText runs one second (1000 ms) after the click
            // rather than during it.
            0 -> view.postDelayed({ activity.setupEditText() }, 1000)
            1 -> activity.onCardIOScanPress(view)
            else -> {
                // Same steps as the PayPal listener, with the tap logged before start and the
                // event tracked after. The method is recorded as "paypal", and the checkout
                // submission is logged only when upsell data exists.
                AnalyticsEvents.checkOutScreenAlternatePaymentButtonTapped("PayPal")
                activity.start(view)
                val ampli = AmpliHolder.getAmpli()
                ampli.track(
                    CheckOutPaymentMethodTappedEvent(
                        paymentMethod = CheckOutPaymentMethodTappedEvent.PaymentMethod.PAY_PAL
                    )
                )
                PaymentActivity.onPaymentMethodChosen("paypal")
                if (GarleVelUpsellController.hasUpsellData()) {
                    AnalyticsHelper.logCheckoutSubmitted(activity.paymentMethod.name)
                }
            }
        }
    }
}
