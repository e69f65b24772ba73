/*
 * Reacts to a loaded template by syncing the cart, then either checking out or opening the next
 * upsell screen. Both callbacks end by dismissing the progress dialog. The screen that opens
 * depends on the ordinal of UpsellManager's last product; ordinals other than 17, 21, 22 and 25
 * open nothing.
 */
package app.upsell4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;

import app.cache.TemplateManager;
import app.upsell3.ProductJsonManager;
import app.upsell3.UpsellCartSync;

public final class UpsellActionHandler implements TemplateManager.TemplateCallback {
    public final UpsellManager controller;
    public final boolean showProgress;
    public final boolean usePcu;
    public final Activity activity;
    public final boolean fromShoppingCart;
    public final boolean fromGarleVel;
    public final ProgressDialog progressDialog;

    public UpsellActionHandler(UpsellManager controller, boolean showProgress, boolean usePcu, Activity activity, boolean fromShoppingCart, ProgressDialog progressDialog) {
        this.controller = controller;
        this.showProgress = showProgress;
        this.usePcu = usePcu;
        this.activity = activity;
        this.fromShoppingCart = fromShoppingCart;
        // Always true, because the constructor has no parameter for it, so every intent and upsell
        // launch reports a GarleVel origin.
        this.fromGarleVel = true;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onTemplateReady(@NonNull MDProductFactory.Product item, MDProductFactory.ProductGroup result) {
        if (this.showProgress) {
            // The cart sync is requested before any navigation starts.
            UpsellCartSync.syncUpsellCart();
        }
        if (this.usePcu) {
            UpsellManager.checkOut(this.activity);
        } else {
            switch (UpsellManager.getLastProduct().ordinal()) {
                case 17:
                case 21:
                case 25: {
                    // Open the template designer directly
                    Intent intent = new Intent(this.activity, MDUpsellTemplateActivity.class);
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", this.fromGarleVel);
                    boolean realCartEnabled = ProductJsonManager.childLinkPending;
                    boolean updateRealCart = false;
                    // Flag trace: with showProgress false, fromShoppingCart false and
                    // childLinkPending true, updateRealCart ends false and fromCartByEdit ends
                    // true. With showProgress true, both end false whatever the other inputs are.
                    boolean shouldUpdateRealCart = !realCartEnabled || this.fromShoppingCart;
                    boolean fromCartByEdit = !this.fromShoppingCart;
                    if (this.showProgress) {
                        fromCartByEdit = false;
                    } else {
                        updateRealCart = shouldUpdateRealCart;
                    }
                    intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", updateRealCart);
                    intent.putExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", fromCartByEdit);
                    // showProgress also serves as the reorder flag passed to the designer.
                    intent.putExtra("INTENT_PARAM_FROM_REORDER", this.showProgress);
                    intent.putExtra("INTENT_PARAM_DIRECTLY_TO_DESIGN", true);
                    // CLEAR_TOP finishes the activities above an existing designer instance
                    // instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory("android.intent.category.DEFAULT");
                    this.activity.startActivity(intent);
                    break;
                }
                case 22:
                    UpsellManager.startUpsellActivity(this.activity, this.fromShoppingCart, this.fromGarleVel, this.showProgress);
                    break;
            }
        }
        // Runs on every branch, including when no product ordinal matched.
        UpsellManager.dismissDialog(this.controller, this.progressDialog);
    }

    @Override
    public final void onTemplateError(@NonNull MDProductFactory.Product item, MDProductFactory.ProductGroup result, String errorMsg) {
        // An error only closes the dialog; no screen opens and errorMsg is not used.
        UpsellManager.dismissDialog(this.controller, this.progressDialog);
    }
}
