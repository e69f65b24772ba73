/*
 * Shows a static empty-cart screen with a message and an up button that goes back. It unregisters
 * the promo overlay receiver whenever it pauses.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;

import app.analytics.tracking.ActivityMenus;

/**
 * 
 * Activity to be used when the shopping cart is empty.
 *
 */
@SuppressLint("DefaultLocale")
public class EmptyShoppingCartActivity extends FBYActivity {

    public TextView subtotalText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during view setup is reported through AppLog.sendExceptionToGA and is not
        // rethrown, so the activity stays open even if it is only partly set up.
        try {

            setContentView(R.layout.activity_emptyshoppingcart);

            ActivityMenus.CommonSetActionbarIcon(this);

            subtotalText = this.findViewById(R.id.no_products_subtotal);
            subtotalText.setVisibility(View.VISIBLE);
            subtotalText.setText(this.getResources().getText(R.string.empty_shopping_cart));

            // A null action bar would throw here, and the catch below would handle it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up is handled as a back press. Any other item returns false so that other handlers can
        // take it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onPause() {
        // The receiver is unregistered before the base class pause work runs. onResume here does
        // not register it again itself.
        unRegisterPromoOverlayReceiver();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
