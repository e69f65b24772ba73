/*
 * Receives the result of a payment-method nonce request started from the shopping cart. On success
 * it passes the nonce to the checkout factory chosen by the activity's checkoutMode, along with
 * the activity's checkout reference, print type and payment method. On error it clears the
 * submitting flag, re-registers the promo overlay receiver and dismisses the loading dialog. The
 * success path casts the fragment's activity, so that activity must be a ShoppingCartActivity.
 */
package listeners;

import com.braintreepayments.api.PaymentMethodNonce;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

import app.checkout.CheckoutFactory;
import app.ui3.LoadingDialogs;
import jalvafen.PaymentResultListener;

public final class PaymentNonceCallback implements PaymentResultListener {
    public final ShoppingCartFragment fragment;

    public PaymentNonceCallback(ShoppingCartFragment shoppingCartFragment) {
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void onNonceReceived(PaymentMethodNonce paymentMethodNonce) {
        // getActivity is cast to ShoppingCartActivity and BasePaymentActivity. Once the fragment
        // is detached it returns null, and then the callback returns without submitting.
        // The four leading string arguments are passed empty.
        if (this.fragment.getActivity() == null) {
            return;
        }
        CheckoutFactory.getCheckoutFactory(((ShoppingCartActivity) this.fragment.getActivity()).checkoutMode)
                .payWithNonce((ShoppingCartActivity) this.fragment.getActivity(), "", "", "", "",
                        ((ShoppingCartActivity) this.fragment.getActivity()).checkoutReference, paymentMethodNonce, false, ((ShoppingCartActivity) this.fragment.getActivity()).printType,
                        ((BasePaymentActivity) this.fragment.getActivity()).paymentMethod, false, false, null, null);
    }

    @Override
    public final void onError(Exception exc) {
        ShoppingCartFragment shoppingCartFragment = this.fragment;
        // cartActivity is checked separately from getActivity. submitting is reset and the
        // receiver re-registered only when cartActivity is present; otherwise only the progress
        // dialog is dismissed.
        if (shoppingCartFragment.cartActivity != null) {
            shoppingCartFragment.cartActivity.submitting = false;
            shoppingCartFragment.cartActivity.registerPromoOverlayReceiver();
        }
        try {
            // dismissProgress gets whatever getActivity returns, which is null once the fragment
            // is detached. Any exception from it is caught and printed, so onError always
            // completes.
            LoadingDialogs.dismissProgress(this.fragment.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
