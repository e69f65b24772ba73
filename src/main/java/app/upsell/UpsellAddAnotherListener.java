/*
 * Handles the add another click on the upsell cart. For three product types it resets that type's
 * shared singleton state and sends a tracking event. It then clears the upsell cart items,
 * reapplies the last data id with the clearing marker and replaces the cart screen with a new
 * upsell screen carrying the pay method and product type. Any other product type changes nothing.
 */
package app.upsell;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.cart.dynamic.DynamicItemManager;
import app.core.ApiClient;
import app.designer.AppSettings;
import app.designer.DesignerFlags;
import app.mask.MaskManager;
import app.garlevel.GarleVelHelper;
import app.upsell3.ProductJsonManager;
import app.upsell4.UpsellManager;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import solnovik.McMenuTracker;
import payment.PaymentMethod;
import nordevio.NordeVioCache;

public final class UpsellAddAnotherListener implements View.OnClickListener {
    public final UpsellShoppingCartActivity activity;

    public UpsellAddAnotherListener(final UpsellShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = null;
        // The switch uses the enum ordinal, so reordering the product type enum's constants
        // changes which branch runs.
        switch (GarleVelHelper.getInstance().getCurrentProductType().ordinal()) {
            case 22:
                intent = new Intent(activity, MDUpsellActivity.class);
                NordeVioCache.getInstance().loaded = true;
                NordeVioCache.getInstance().dirty = true;
                UpsellManager.getInstance().clearSelection();
                ApiClient.getsInstance().trackScreenEvent("enter_screen", "click_add_another_nordevio", null, null);
                break;
            case 21:
                intent = new Intent(activity, MDUpsellTemplateActivity.class);
                MaskManager.getInstance().isMaskReady = true;
                MaskManager.getInstance().setCurrentMaskItem(null);
                MaskManager.getInstance().maskItems.clear();
                ApiClient.getsInstance().trackScreenEvent("enter_screen", "click_add_another_mask", null, null);
                break;
            case 25:
                intent = new Intent(activity, MDUpsellTemplateActivity.class);
                // active and synced are set to true, and synced is copied through
                // AppSettings.syncProductList into DesignerFlags.active, so all of them are true
                // before the item map is cleared.
                DynamicItemManager.getInstance().active = true;
                DynamicItemManager.getInstance().synced = true;
                AppSettings.getInstance().syncProductList = DynamicItemManager.getInstance().synced;
                DesignerFlags.getInstance().active = AppSettings.getInstance().syncProductList;
                DynamicItemManager.getInstance().itemsByKey.clear();
                UpsellManager.getInstance().clearSelection();
                McMenuTracker.trackMcMenuAddAnother("click_add_another_dynamic");
                break;
            default:
                // Returning here skips clearCartItems, the replay of the last data id and the
                // screen change.
                return;
        }

        // This runs for every handled product type before the new screen launches.
        UpsellManager.getInstance().clearCartItems();

        String lastDataId = ProductJsonManager.getLastDataId();
        // A non-empty last data id is applied again with the pending item set to the marker
        // "null_item", which clears the flow.
        if (!TextUtils.isEmpty(lastDataId)) {
            ProductJsonManager.pendingItem = "null_item";
            ProductJsonManager.INSTANCE.applyPendingState(lastDataId);
        }

        intent.putExtra("PayMethod", PaymentMethod.CREDIT_CARD);
        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
        intent.putExtra("INTENT_PARAM_PRODUCT", GarleVelHelper.getInstance().getCurrentProductType());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // With CLEAR_TOP, an instance of the target activity already in the task comes to the
        // front and the activities above it close; finish then closes this cart screen too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
