/*
 * Abstract base for payment and upsell screens. It holds the navigation flags that subclasses fill
 * and the product type, and it can open the GarleVel deals list with that product.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.content.Intent;
import android.os.Bundle;

import app.garlevel.GarleVelHelper;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

public abstract class MDBasePaymentActivity extends MDActivity {
    public boolean fromGarleVel = false;
    public boolean fromReorder = false;
    public boolean directlyToDesign = false;
    public boolean updateRealCartData = false;
    public boolean fromShoppingCartByEdit = false;
    /**
     * Defaults to NORMAL_PRINT until a subclass sets it. It is passed to the deals list as
     * INTENT_PARAM_PRODUCT.
     */
    public ProductType product = ProductType.NORMAL_PRINT;

    /**
     * Sets promoFlag, clears the selection and switches UpsellManager to NORMAL_DEALS before
     * launching the list. CLEAR_TOP brings an existing list activity forward and closes those
     * above it, and the short fade-in replaces the default transition.
     */
    public final void openGarleVelList() {
        UpsellManager.getInstance().promoFlag = true;
        UpsellManager.getInstance().clearSelection();
        GarleVelHelper.getInstance();
        UpsellManager.getInstance().applyUpsellMode(UpsellWorkflow.NORMAL_DEALS, false);

        Intent intent = new Intent(this, GarleVelListActivity.class);
        intent.putExtra("INTENT_PARAM_PRODUCT", this.product);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
