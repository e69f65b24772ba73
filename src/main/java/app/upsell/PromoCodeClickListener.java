/*
 * Opens the promo code dialog when the view is clicked. The dialog gets the cart activity's order
 * summary and a flag telling whether the cart already holds a promo code, and the activity
 * receives its results as the listener.
 */
package app.upsell;

import android.os.Bundle;
import android.view.View;

import app.common.AppLog;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.PromoCodeDialog;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;

public final class PromoCodeClickListener implements View.OnClickListener {
    public final UpsellShoppingCartActivity activity;

    public PromoCodeClickListener(final UpsellShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        try {
            final PromoCodeDialog dialog = new PromoCodeDialog();
            dialog.listener = activity;
            final Bundle bundle = new Bundle();
            bundle.putSerializable("OrderSummary", activity.orderSummary);
            // A code made only of whitespace counts as no code, because it is trimmed before the
            // empty check.
            bundle.putBoolean("hasPromoCode", !Cart.getInstance().getPromoCode().trim().isEmpty());
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "PromoCodeDialog");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.sendExceptionToGA(e);
        }
    }
}
