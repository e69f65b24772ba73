/*
 * Takes the intent that arrives after an external payment step and delivers it to the payment
 * screen that was last active. It then closes itself. onCreate and onNewIntent both route through
 * the same method, whether the activity is created fresh or reused.
 */
package com.alnoro.jallator.workflow.pages.payment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.FPUpsellActivity;
import com.alnoro.jallator.workflow.pages.upsell.FPUpsellTemplateActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.util.Objects;

/**
 * Forwards the incoming intent to the last payment-related activity and closes itself.
 */
public class PaymentBrowserSwitchActivity extends AppCompatActivity {

    /**
     * The target is chosen by comparing BaseActivity.getLastActivityName with five known class
     * names. A null or unmatched name falls through to PaymentActivity. A null intent is replaced
     * by an empty one; otherwise the incoming intent keeps its data and extras and only its target
     * class changes.
     */
    public final void routeToLastActivity(Intent newIntent) {
        Intent routeIntent;
        if (newIntent == null) {
            routeIntent = new Intent();
        } else {
            routeIntent = newIntent;
        }
        if (Objects.equals(BaseActivity.getLastActivityName(), UpsellShoppingCartActivity.class.getName())) {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, UpsellShoppingCartActivity.class);
            startActivity(routeIntent);
        } else if (Objects.equals(BaseActivity.getLastActivityName(), FPUpsellActivity.class.getName())) {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, FPUpsellActivity.class);
            startActivity(routeIntent);
        } else if (Objects.equals(BaseActivity.getLastActivityName(), ShoppingCartActivity.class.getName())) {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, ShoppingCartActivity.class);
            startActivity(routeIntent);
        } else if (Objects.equals(BaseActivity.getLastActivityName(), PaymentDialogActivity.class.getName())) {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, PaymentDialogActivity.class);
            startActivity(routeIntent);
        } else if (Objects.equals(BaseActivity.getLastActivityName(),
            FPUpsellTemplateActivity.class.getName())) {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, FPUpsellTemplateActivity.class);
            startActivity(routeIntent);
        } else {
            routeIntent.setClass(PaymentBrowserSwitchActivity.this, PaymentActivity.class);
            startActivity(routeIntent);
        }
        // Finishing right after the start keeps this forwarding screen off the back stack.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeToLastActivity(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new intent here and routes it the same way as in onCreate.
        routeToLastActivity(intent);
    }

}
