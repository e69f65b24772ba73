/*
 * Decides what a click does using the activity's entry point, the pending-order flag and the first
 * order in the cart. Any exception is reported to analytics and does not escape the handler.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.view.View;

import app.common.AppLog;
import app.holiday.TemplateCache;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellEntryPoint;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;

import java.util.LinkedList;

/**
 * Left-drawer entries just close. Pending orders go to handleBackNavigation. Otherwise it records
 * the holiday choice and opens confirmation for the first order in Cart.
 */
public final class CheckoutClickListener implements View.OnClickListener {
    public final FPFullScreenImageActivity activity;

    public CheckoutClickListener(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            if(this.activity.entryPoint == UpsellEntryPoint.LEFT_DRAWER) {
                this.activity.finish();
            } else if(GarleVelHelper.getInstance().isPendingOrder()) {
                this.activity.handleBackNavigation();
            } else {
                // The holiday choice is recorded before the cart is read, so it is kept even when
                // the cart is empty or confirmation fails to start.
                HolidayChoiceManager.getInstance().recordChoice(TemplateCache.getHolidayId(), 1);

                // A failure while reading the cart or starting confirmation is reported, and
                // execution still falls through to notifyNoUpsell below.
                try {
                    String shippingMethod = Cart.getInstance().shippingMethod;
                    LinkedList<Cart.OrderEntry> orders = Cart.getInstance().orderList;
                    // With no orders, notifyNoUpsell is called before return leaves onClick.
                    if (orders == null || orders.size() <= 0) {
                        UpsellManager.getInstance().notifyNoUpsell(null);
                        return;
                    }
                    // Only the first queued order is confirmed: with three orders, entry 0 opens
                    // confirmation and the other two are left in the list.
                    Cart.OrderEntry entry = orders.get(0);
                    OrderConfirmActivity.actionStart(this.activity, entry.response, entry.summary, shippingMethod, entry.paymentType, null, 0);
                    this.activity.finish();
                } catch (Exception e) {
                    AppLog.sendExceptionToGA(e);
                }

                // Reached after a successful start and after a reported failure; only the
                // empty-cart path returns before it.
                UpsellManager.getInstance().notifyNoUpsell(null);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }
}
