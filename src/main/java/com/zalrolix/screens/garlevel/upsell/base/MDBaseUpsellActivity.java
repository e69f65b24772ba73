/*
 * Abstract base for screens that finish an upsell. handleCheckout prepares cart and product data
 * and routes to checkout. onUpsellDone routes back, opens the deals list or closes the screen,
 * depending on the upsell mode's source string and the flags. onCreate fills those flags, the
 * product type and an optional McListener from intent extras, starting from the last saved product
 * type. The options menu also gets a live chat entry that opens a help sheet.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import app.ui.MiscUtils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell3.ProductJsonManager;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity.McListener;
import app.analytics.tracking.ExifOrientationUpdater;
import app.cart.dynamic.DynamicItemManager;
import app.designer.AppSettings;
import app.designer.DesignerFlags;
import app.display.FileUtils2;
import livechat.LiveChatManager;
import solnovik.McActivityRepository;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import java.io.Serializable;

public abstract class MDBaseUpsellActivity extends MDBasePaymentActivity {

    /** Set once the design is added to the order, so further add clicks are ignored. */
    public boolean submitted;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Arrives as a Serializable extra. Only the deeplink path of onUpsellDone uses it, calling
     * onClearPending.
     */
    public McListener mcListener = null;
    /**
     * Cleared in onPause.
     */
    public boolean isVisible = false;

    public final void handleCheckout() {
        // For dynamic products, each cart item with quantity whose URI is a local path is checked
        // asynchronously for changes since its recorded modification time, with an
        // ExifOrientationUpdater as the callback.
        if (product == ProductType.DYNAMIC) {
            for (MDCart.MDCartItem item : MDCart.getInstance().getItemsWithQuantity()) {
                if (FileUtils2.isLocalPath(item.uri)) {
                    FileUtils2.isFileModifiedAsync(item.uri, item.lastModified, new ExifOrientationUpdater(item, 1));
                }
            }
        }

        // The first checkout without the update-real-cart flag resets and refreshes product data.
        // It then sets the flag, so later checkouts from this screen only call commitAndRefresh.
        if (updateRealCartData) {
            ProductJsonManager.INSTANCE.commitAndRefresh();
        } else {
            ProductJsonManager.INSTANCE.resetAndRefresh();
            updateRealCartData = true;
        }

        // After an edit from the shopping cart, the dynamic upsell flag is cleared for workflows from BC. With
        // workflow data present, it also needs the model's showMyDealBCLoop, which counts as true
        // when no model exists.
        if (fromShoppingCartByEdit) {
            boolean resetDynamicMode;
            if (ProductJsonManager.INSTANCE.hasWorkflowData()) {
                boolean modelShowLoop = true;
                McActivityModel model = McActivityRepository.getInstance().getActivityModel(null);
                if (model != null) {
                    modelShowLoop = model.getShowMyDealBCLoop();
                }
                resetDynamicMode = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && modelShowLoop;
            } else {
                resetDynamicMode = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode);
            }
            if (resetDynamicMode) {
                AppSettings.getInstance().setDynamicUpsell(false);
            }
        }

        // Checkout routing is called after the data refresh and the dynamic-flag reset have been
        // started.
        GarleVelRouter.garleVelCheckOut(MDBaseUpsellActivity.this, false);
    }

    public final void onUpsellDone() {
        GarleVelRouter.UpsellSource src = GarleVelRouter.UpsellSource.PCU;

        // Branches on the mode's source string. drawer and normal route according to the flags;
        // deeplink leaves upsell mode and resets the sync flags; any other source routes nowhere.
        switch (UpsellManager.getInstance().upsellMode.source) {
            case "drawer":
            case "normal":
                // This mode takes the no-thanks route and keeps the selection, because
                // clearSelection is reached only in the other branch.
                if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT) {
                    GarleVelRouter.garleVelNoThanks(this);
                } else {
                    if (fromGarleVel) { //garlevel
                        // From GarleVel, an edit from the cart goes to checkout. Otherwise
                        // promoFlag is cleared, a reorder also routes back as PCU, and the screen
                        // finishes.
                        if (fromShoppingCartByEdit) {
                            GarleVelRouter.garleVelCheckOut(MDBaseUpsellActivity.this, false);
                        } else {
                            UpsellManager.getInstance().promoFlag = false;
                            if (fromReorder) {
                                GarleVelRouter.garleVelBack(src, null);
                            }
                            finish();
                        }
                    } else { //nomal purchase.
                        // In a normal purchase, the deals list opens when upsell items remain;
                        // otherwise the screen routes back as PCU.
                        if (UpsellManager.getInstance().hasUpsellItems()) {
                            openGarleVelList();
                        } else {
                            GarleVelRouter.garleVelBack(src, null);
                        }
                    }
                    // Runs after routing. On the deals-list path the selection was already cleared
                    // once inside openGarleVelList before the launch.
                    UpsellManager.getInstance().clearSelection();
                }
                break;
            case "deeplink": {
                if (mcListener != null) {
                    mcListener.onClearPending();
                }
                UpsellManager.getInstance().leaveUpsellMode(true);
                DynamicItemManager.getInstance().active = false;
                // The false synced value is copied down to AppSettings and then DesignerFlags, so
                // all three read false before the screen finishes.
                DynamicItemManager dynamicItemManager = DynamicItemManager.getInstance();
                dynamicItemManager.synced = false;
                AppSettings.getInstance().dynamicSynced = dynamicItemManager.synced;
                DesignerFlags.getInstance().synced = AppSettings.getInstance().dynamicSynced;
                MDBaseUpsellActivity.this.finish();
            } break;
            default:
                break;
        }
        // Runs for every source, including unmatched ones.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The last saved product type is the fallback when the intent carries no
        // INTENT_PARAM_PRODUCT.
        this.product = UpsellManager.loadLastProductType();

        try {
            this.fromGarleVel = this.getIntent().getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false);
            this.fromReorder = this.getIntent().getBooleanExtra("INTENT_PARAM_FROM_REORDER", false);
            this.directlyToDesign = this.getIntent().getBooleanExtra("INTENT_PARAM_DIRECTLY_TO_DESIGN", false);
            // This extra decides whether the first handleCheckout commits or resets the product
            // data.
            this.updateRealCartData = this.getIntent().getBooleanExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", false);
            this.fromShoppingCartByEdit = this.getIntent().getBooleanExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", false);
            Serializable prod = this.getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
            if (prod != null) {
                this.product = (ProductType) prod;
            }

            Serializable mcval = this.getIntent().getSerializableExtra("INTENT_PARAM_MC_LISTENER");
            if (mcval != null) {
                this.mcListener = (McListener) mcval;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		LiveChatManager.addLiveChatToOptionMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 10001 opens the live chat help sheet and consumes the event; every other item goes
		// to the superclass.
		if (item.getItemId() == 10001) {
			LiveChatManager.showHelpBottomSheet(MDBaseUpsellActivity.this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPause() {
        super.onPause();
        this.isVisible = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
