/*
 * Activity that hosts a post-order product offer, shown as a gift box fragment for GIFTBOX orders,
 * and then sends the user on to payment or declines the offer. onCreate reads the order from
 * intent extras unless fromGarleVel is set, picks the checkout mode, labels the checkout button
 * and adds the fragment. For express-shipping offers it also starts a repeating decline timer. The
 * checkout button and menu items lead to onHide, which continues checkout. Back handling and the
 * cancel dialog lead to onDismiss, which declines. Both paths share timeoutTimer with the base
 * class, and the deadline is kept across recreation through the saved state.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import account.RemoteConfig;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.checkout.CheckoutFactory;
import app.drawer.RestoreOrderManager;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import app.ui3.LoadingDialogs;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell5.UpsellCallbacks;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.GiftBoxFragment;

import androidx.core.content.ContextCompat;

import payment.PaymentMethod;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FPUpsellActivity extends BaseUpsellPaymentActivity implements UpsellManager.UpsellCallback, UpsellCallbacks {

    public static final int NO_REQUEST = 0;

    /**
     * Created only for GIFTBOX orders; for any other type it stays null, so no fragment is added
     * and activity results are not forwarded.
     */
    public GiftBoxFragment giftBoxFragment;
    /**
     * Its click continues checkout through onHide; onUpsellResult enables it or greys it out.
     */
    public Button checkoutButton;

    /**
     * One timer shared by the decline task, continueCheckoutFlow and declineUpsell; it is
     * cancelled in onDestroy and after payment, and a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    public Timer timeoutTimer = new Timer();
    /**
     * Absolute wall-clock deadline in milliseconds, where 0 means not yet set; it is saved and
     * restored so a recreated activity keeps the original deadline.
     */
    public long timeoutTimeStamp = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpsellManager.getInstance().getUpsellItems();
        // With one or more upsell items already present the checkout updates the cart, otherwise
        // it is a plain upsell; onUpsellAskPrice later switches back to UPSELL regardless.
        if (UpsellManager.getInstance().getUpsellItems().size() >= 1) {
            checkoutMode = CheckoutFactory.CheckoutType.UPDATE_CART;
        } else {
            checkoutMode = CheckoutFactory.CheckoutType.UPSELL;
        }

        if (!fromGarleVel) {
            try {
                // printType is only overwritten when the extra is present, so an earlier value
                // survives a missing extra.
                Object productExtra = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
                if (null != productExtra) {
                    printType = (ProductType) productExtra;
                }

                String sOrderInfo = getIntent().getStringExtra("orderInfo");

                // Malformed order JSON, a missing orderID or a wrong extra type throws into the
                // catch below, which only logs it; fields assigned before the failure keep their
                // new values and the rest stay as they were.
                responseObject = new JSONObject(sOrderInfo);
                checkoutReference = responseObject.getJSONObject("orderInfo").getString("orderID");
                JSONObject postUpsellObject = responseObject.optJSONObject("post_upsell");

                PaymentMethod payMethod = (PaymentMethod) getIntent().getSerializableExtra("PayMethod");
                if (getIntent().hasExtra("OrderSummary")) {
                    orderSummary = (CartSummary) getIntent().getSerializableExtra("OrderSummary");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Covers both fromGarleVel launches and a failed parse above: an empty or null reference
        // falls back to the order id held by this package's UpsellManager singleton, not the
        // app.upsell4 one.
        if (TextUtils.isEmpty(checkoutReference)) {
            checkoutReference = com.alnoro.jallator.workflow.pages.upsell.UpsellManager.getInstance().upsellOrderId;
        }

        setContentView(R.layout.fp_activity_upsell);
        setmToolbar(R.id.editor_actionbar);
        findViewById(R.id.layout_product);
        checkoutButton = findViewById(R.id.editor_save_button);
        if (fromGarleVel) {
            checkoutButton.setText(R.string.TXT_CHECKOUT);
        } else if (com.alnoro.jallator.workflow.pages.upsell.UpsellManager.getUpsellStatus() == 2) {
            checkoutButton.setText(R.string.MY_DEALS_SUBMIT_ORDER);
        } else {
            checkoutButton.setText(R.string.TXT_CHECKOUT);
        }
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onHide();
            }
        });

        // For any type other than GIFTBOX, giftBoxFragment stays null and the transaction below
        // commits with nothing in it.
        if (printType == ProductType.GIFTBOX) {
            getmToolbar().setVisibility(View.GONE);
            giftBoxFragment = new GiftBoxFragment();
        }

        // Arguments go on the fragment before the transaction below adds it.
        if (fromGarleVel) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel);
            if (giftBoxFragment != null) {
                giftBoxFragment.setArguments(bundle);
            }
        }

        // Runs after the fromGarleVel block, so for DRARINO the up arrow and title stay hidden
        // even if that block turned them on.
        if (printType == ProductType.DRARINO) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Fragment fragment = giftBoxFragment;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // When a fragment exists, show it if it is already attached; otherwise add it into layout_product.
        if (fragment != null && fragment.isAdded()) {
            transaction.show(fragment);
        } else if (fragment != null) {
            transaction.add(R.id.layout_product, fragment, null);
        }
        // commit throws IllegalStateException once the activity state has been saved; the fallback
        // commits anyway, accepting that the change may be lost when state is restored.
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            transaction.commitAllowingStateLoss();
        }

        RestoreOrderManager.setCheckoutClicked(true);

        // Restores the deadline written in onSaveInstanceState, so a recreated activity does not
        // start a fresh 18-minute window.
        if (null != savedInstanceState) {
            Logger.d("UpsellActivity", "onCreate--->savedInstanceState != null");
            if (savedInstanceState.containsKey("TimeOutTimeStamp")) {
                timeoutTimeStamp = savedInstanceState.getLong("TimeOutTimeStamp");
            }
        }
        com.alnoro.jallator.workflow.pages.upsell.UpsellManager.setOrderPendingUpsell(true);

        // The product types listed here are exactly the set for which onBackPressed does nothing;
        // only types outside it get the confirmation dialog.
        if (!fromGarleVel) {
            if ( printType != ProductType.TSHIRT
                    && printType != ProductType.PLATE
                    && printType != ProductType.WALLFRAME
                    && printType != ProductType.CANVAS_SHIP
                    && printType != ProductType.EASEL
                    && printType != ProductType.POSTER
                    && printType != ProductType.ACRYLIC
                    && printType != ProductType.ORNAMENT
                    && printType != ProductType.WOODENHEART
                    && printType != ProductType.DRARINO
                    && printType != ProductType.GROCERY
                    && printType != ProductType.PUZZLE
                    && printType != ProductType.MAGNET
                    && printType != ProductType.TOTE
                    && printType != ProductType.MASK
                    && printType != ProductType.NORDEVIO
                    && printType != ProductType.TILE) {
                // onCreate already runs on the UI thread, so runOnUiThread runs this at once
                // rather than posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        com.alnoro.jallator.workflow.pages.upsell.UpsellManager.showConfirmationDlg(FPUpsellActivity.this);
                    }
                });
            }
            Logger.d("==================", "product:" + printType.toString());

            if (com.alnoro.jallator.workflow.pages.upsell.UpsellManager.isExpressShippingUpsell()) {
                // The offer expires 18 minutes after it was first shown; afterwards it is declined every 30 seconds.
                if (timeoutTimeStamp == 0) {
                    // Example: first shown at 1,000,000 ms, the deadline is 1,000,000 + 1,080,000
                    // = 2,080,000 ms.
                    timeoutTimeStamp = System.currentTimeMillis() + 18 * 60 * 1000;
                }
                // With a firstTime and a period, if a restored deadline has already passed the
                // first decline fires at once, otherwise at the deadline, and it then repeats with
                // a 30,000 ms delay until the timer is cancelled. The task runs on the Timer's own
                // background thread, not the UI thread.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        Logger.d("==================", "refuseUpsell:");
                        onDismiss();
                    }
                }, timeoutTimeStamp < System.currentTimeMillis() ? new Date() : new Date(timeoutTimeStamp) , 30 * 1000);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops further scheduled declines once the activity is destroyed.
        timeoutTimer.cancel();
        Logger.d("==================", "timer.cancel");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent for later getIntent calls; onCreate does not run again,
        // so the new extras are not parsed here.
        setIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, which shows the cancel dialog or does nothing depending
        // on printType; every item returns true and is treated as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.string.TXT_FINALIZE_ORDER ||
                item.getItemId() == R.string.TXT_CHECKOUT ||
                item.getItemId() == R.string.TXT_FEEDBACKQUESTION_SUBMIT) {
            onHide();
        }
        return true;
    }


    @Override
    public final void onBackPressed() {
        // For these types back is ignored entirely because super.onBackPressed is never called;
        // every other type, GIFTBOX included, gets the cancel confirmation instead.
        if (printType == ProductType.TSHIRT
                || printType == ProductType.PLATE
                || printType == ProductType.CANVAS_SHIP
                || printType == ProductType.EASEL
                || printType == ProductType.WALLFRAME
                || printType == ProductType.POSTER
                || printType == ProductType.ACRYLIC
                || printType == ProductType.ORNAMENT
                || printType == ProductType.WOODENHEART
                || printType == ProductType.DRARINO
                || printType == ProductType.GROCERY
                || printType == ProductType.PUZZLE
                || printType == ProductType.MAGNET
                || printType == ProductType.MASK
                || printType == ProductType.NORDEVIO
                || printType == ProductType.TOTE
                || printType == ProductType.TILE) {
            return;
        } else {
            onRefresh();
        }
    }

    @Override
    public final void onHide() {
        // The order's export reads the chosen gift box from the saved product data, as the MD upsell screens' checkout
        app.upsell3.ProductJsonManager.INSTANCE.resetAndRefresh();
        // Shares the timeout timer with the base class checkout flow.
        continueCheckoutFlow(timeoutTimer);
    }

    @Override
    public final void onDismiss() {
        // Reached from the timer thread and from the cancel dialog's Yes button; both decline
        // through the same shared timer.
        declineUpsell(timeoutTimer);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putLong("TimeOutTimeStamp", timeoutTimeStamp);
    }

    @Override
    public final void onRefresh() {
        try {
            // Any exception while building or showing the dialog is only logged, leaving the offer
            // screen as it was.
            AlertDialog.Builder builder = new AlertDialog.Builder(FPUpsellActivity.this);
            builder.setTitle(R.string.TXT_ARE_YOU_SURE);
            builder.setMessage(R.string.DLG_TEXT_CANCEL_UPSELL);
            builder.setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Yes removes this product type's items from the cart and then declines; a
                    // null type skips the removal but still declines.
                    if (printType != null) {
                        Cart.getInstance().removeItemsOfType(printType);
                    }
                    onDismiss();
                }
            });

            // No only closes the dialog and leaves the offer open.
            builder.setNegativeButton(R.string.TXT_NO, new DismissClickListener());
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onUpsellDismissed() {
    }

    @Override
    public final void onSizeChanged(SizeF s) {

    }

    @Override
    public final void onReset2() {

    }

    @Override
    public final void onShow() {

    }

    @Override
    public final void onUpsellAskPrice(JSONObject jPrices) {
        // Fills orderSummary from the price response, then forces UPSELL mode before payment
        // opens, overriding any UPDATE_CART chosen in onCreate.
        CartSummary.convertResponseToOrderInfo(jPrices, orderSummary);
        checkoutMode = CheckoutFactory.CheckoutType.UPSELL;
        openPaymentWithSummary();

        // Any failure to dismiss the progress dialog, Errors included, is swallowed after payment
        // has already opened.
        try {
            LoadingDialogs.dismissProgress(this);
        } catch (Throwable th) {
        }
    }

    @Override
    public final void proceedWithPayment(String paymentId, JSONObject response) {
        openOrderConfirm(paymentId, response);
        // Cancelling after the confirmation opens stops any later decline for a completed payment;
        // calling cancel again in onDestroy has no effect.
        timeoutTimer.cancel();
        Logger.d("==================", "timer.cancel");
    }

    @Override
    public final void onUpsellResult(boolean enabled) {
        if (checkoutButton != null) {
            if (enabled) {
                checkoutButton.setEnabled(true);
                checkoutButton.setTextColor(Color.WHITE);
            } else {
                checkoutButton.setEnabled(false);
                // In the disabled state the text also takes the disable colour resource.
                checkoutButton.setTextColor(
                        ContextCompat.getColor(this, R.color.radio_button_disable_color));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the fragment only when a gift box fragment exists.
        if (giftBoxFragment != null) {
            giftBoxFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean shouldShowUpsell() {
        // Returns true only when both hold: the remote 3DS flag is on while the manager is
        // waiting, and the product is GIFTBOX not opened through fromGarleVel; any other case
        // returns false.
        boolean isRemoteShippingEnabled = RemoteConfig.is3DSEnabled()
                && com.alnoro.jallator.workflow.pages.upsell.UpsellManager.getInstance().waiting;
        boolean isActivityStrategyCorrect = printType == ProductType.GIFTBOX && !fromGarleVel;
        return isRemoteShippingEnabled && isActivityStrategyCorrect;
    }
}
