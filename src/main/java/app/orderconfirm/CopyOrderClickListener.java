/*
 * Runs when the user confirms copying an order. If the current cart has not already been copied,
 * it stores the cart's GUID as a new reference entry, drops upsell-only items, clears promo codes,
 * resets the cart and re-caches the remaining items. It then sends the user to address selection
 * or to sign-in. The activity's lastCopiedCartGuid is the shared state that stops the copy from
 * running twice for the same cart GUID, compared ignoring case.
 */
package app.orderconfirm;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.common.AppLog;
import app.common.MarketCollectTracker;
import app.common.PreferenceStore;
import app.log.AnalyticsEvents;
import app.garlevel.GarleVelHelper;
import app.analytics.tracking.CartItemKeyRegistrar;
import app.analytics.tracking.CartOrUpsellMatcher;
import app.analytics.tracking.ExifOrientationUpdater;
import app.analytics.tracking.NotInCartItemPredicate;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public final class CopyOrderClickListener implements DialogInterface.OnClickListener {
    public final OrderConfirmActivity activity;

    public CopyOrderClickListener(OrderConfirmActivity a) {
        this.activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        AnalyticsEvents.orderSummaryScreenCopyButtonTapped();
        String cartGUID = Cart.getInstance().cartGuid;
        if (this.activity.lastCopiedCartGuid.compareToIgnoreCase(cartGUID) != 0) {
            Cart cart = Cart.getInstance();
            try {
                String orignalGuid = Cart.getInstance().cartGuid;
                String rf;
                if (cart.refCartIds == null) {
                    cart.refCartIds = new JSONObject();
                }

                // The key is "R" followed by the number of reference entries already stored, so a
                // cart holding two entries gets "R2" for this copy.
                rf = String.format(Locale.getDefault(), "R%d", cart.refCartIds.length());
                cart.putRefCart(rf, orignalGuid);
                PreferenceStore.instance().putBoolean("CopyOrder_stored", true);

                for (Cart.CartItem item : Cart.getInstance().getItems()) {
                    // An upsell-only item is taken out through removeItem and also removed
                    // directly from itemVector, under that vector's lock.
                    if (item.isJustForUpsell) {
                        Cart.getInstance().removeItem(item);
                        Cart cart2 = Cart.getInstance();
                        Vector<Cart.CartItem> itemVector = cart2.itemVector;
                        if (itemVector == null) {
                            continue;
                        }

                        synchronized (itemVector) {
                            cart2.itemVector.remove(item);
                        }
                    } else {
                        if (cart.filterBlocked) {
                            item.getSizes().stream().filter(
                                    new NotInCartItemPredicate(cart, item))
                                    .forEach(new CartItemKeyRegistrar(item));
                        }

                        if (cart.excludedItemIds.contains(item.itemId)) {
                            item.getSizes().stream().filter(
                                    new CartOrUpsellMatcher(0, cart, item))
                                    .forEach(new ExifOrientationUpdater(item, 0));
                        }

                        // Items with no cartIdx are tagged with the new reference key, which links
                        // them to the cart they were copied from.
                        if (TextUtils.isEmpty(item.cartIdx)) {
                            item.cartIdx = rf;
                        }

                        // Kept items lose their upsell counts and edit info, so the copy carries
                        // no upsell state.
                        item.upsellCounts.clear();
                        item.upsellEditInfos.clear();
                    }
                }

                // The item list is read before clearPromoCodes and resetCart, so the loop below
                // can re-save those items into the cache after the reset.
                List<Cart.CartItem> items = Cart.getInstance().getItems();
                Cart.getInstance().clearPromoCodes();
                MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 9);
                Cart.getInstance().resetCart();
                cart.isSendToCopy = true;

                for (Cart.CartItem item : items) {
                    cart.saveItemCache(item);
                }
            } catch (Exception e) {
                AppLog.error(e.toString());
            }

            // The GUID is read after resetCart has run, so it reflects the cart as it stands after
            // the reset. A later tap compares against this value.
            this.activity.lastCopiedCartGuid = Cart.getInstance().cartGuid;
        }

        GarleVelHelper.getInstance().exitGarleVel(true);
        // A logged-in user goes straight to address selection, with a "reviewAD" flag set on the
        // activity's intent. Otherwise the sign-in screen opens with a ForwardPage extra naming
        // ShippingAddressActivity.
        if (AccountManager.hasLogin()) {
            this.activity.getIntent().putExtra("reviewAD", true);
            AccountManager.getAddressBook().showAddressSelection(this.activity, true);
        } else {
            Intent signinScreenIntnet = new Intent(this.activity, SigninActivity.class);
            signinScreenIntnet.putExtra("ForwardPage"
                    , "ShippingAddressActivity");
            signinScreenIntnet.addCategory(Intent.CATEGORY_DEFAULT);
            this.activity.startActivity(signinScreenIntnet);
            this.activity.overridePendingTransition(R.anim.slide_in_right
                    , R.anim.no_animation);
        }

    }
}
