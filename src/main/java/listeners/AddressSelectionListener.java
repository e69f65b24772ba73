/*
 * Handles the address picker's result for the shopping cart screen, with the Cart singleton as the
 * shared state. A picked address is saved and the picker closed. Then either the split is reset
 * and the cart refreshed, or, for a US prison address with PornIdentifyManager.isIdentify() true,
 * showPronIdentifyResult runs first and its handler picks a blocked-items dialog, the prison rule
 * prompt or that same refresh. Cancelling restores the earlier address and refreshes only the
 * list. getVerifyCallback returns a start-over handler or null.
 */
package listeners;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONObject;

import account.AccountManager;
import account.RemoteConfig;
import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;
import app.analytics.tracking.LocaleHelper;
import app.common.OrderDialogs;
import app.identify.PornIdentifyHandler;
import app.identify.PornIdentifyManager;
import app.identify.PornIdentifyPhoto;
import app.log.AnalyticsEvents;
import app.garlevel.GarleVelHelper;
import app.ui.FragmentTransactions;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

public final class AddressSelectionListener implements AddressSelectCallback {
   /**
    * The cart screen that opened the picker. The nested handlers reach it through
    * AddressSelectionListener.this.activity, because showPhotos has its own activity parameter.
    */
   public final ShoppingCartActivity activity;

   public AddressSelectionListener(ShoppingCartActivity activity) {
      this.activity = activity;
   }

   /**
    * The address is set on the Cart and recorded as the selected id before the picker closes and
    * before the checks below read the Cart.
    */
   @Override
   public final void onAddressGot(ShippingAddress address) {
      Cart.getInstance().setShippingAddress(address);
      AccountManager.getAddressBook().setSelectedAddressId(address.id);
      AddressManager.getInstance().finishActivity(this.activity);
      // All three conditions must hold for the photo check path. If any one is false, the else
      // branch resets and refreshes at once.
      if (PornIdentifyManager.isIdentify() && LocaleHelper.isUS() && Cart.getInstance().isPrisonAddress()) {
         // restrictedItems is captured by the handler below and read again in showPhotos to decide
         // on the prison rule prompt.
         ArrayList restrictedItems = Cart.getInstance().getUnblockedItemIds(false);
         ArrayList selectableItems = Cart.getSelectableItems();
         AnalyticsEvents.prisonRestrictionsImageChecksStart();
         PornIdentifyManager.showPronIdentifyResult(this.activity, restrictedItems, selectableItems, new PornIdentifyHandler() {
            @Override
            public void onPhotoResult(PornIdentifyPhoto photo, JSONObject result) {
               // Only an explicit true under "result" flags the photo. A missing key or a false
               // value leaves the cart unchanged.
               if (result.has("result") && JsonUtil.optBoolean(result, "result", false)) {
                  Cart.getInstance().applyIllicitFlag(photo, result);
               }

            }

            @Override
            public String getTitle() {
               return RemoteConfig.getFacilityRestrictionOverlayUrl();
            }

            // Here activity is the result screen, which shadows the field, and exactly one of
            // three outcomes runs. The OK button of the all-blocked dialog empties the cart and
            // reopens photo selection from history.
            @Override
            public void showPhotos(BaseActivity activity, @NonNull ArrayList originalList, boolean shouldCheckDeletedItems, boolean needCheckRule) {
                if (Cart.getInstance().areAllSizesBlocked(originalList, needCheckRule)) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                  builder.setPositiveButton(R.string.TXT_OK, new PhotoHistoryDialogListener(AddressSelectionListener.this));
                  builder.setTitle(R.string.title_activity_porn_identify);
                  builder.setMessage(R.string.pron_photo_all_removed);
                  builder.create().show();
               } else if (!PornIdentifyManager.isPrisonRuleAgreed()
                       && (shouldCheckDeletedItems || !needCheckRule && restrictedItems.size() > 0)) {
                  // Since && binds before ||, the prompt shows when the rule is unagreed and
                  // shouldCheckDeletedItems is true or needCheckRule is false with items. For
                  // example, false, false and 2 items gives the prompt; false and true falls to
                  // else.
                  AddressManager.getInstance().showPrisonRule(AddressSelectionListener.this.activity, new DismissAndResetListener(AddressSelectionListener.this, activity));
               } else {
                  // This is the same ending as DismissAndResetListener.onConfirm: close the result
                  // screen, reset the split, then quote the cart again.
                  activity.finish();
                  Cart.getInstance().resetSplit();
                  AddressSelectionListener.this.activity.shoppingCartFragment.refreshCart();
               }

            }

            @Override
            public void onStart() {
            }
         });
      } else {
         // For a non-prison address, a non-US locale, or with the check off, nothing is checked
         // before the cart is quoted again.
         Cart.getInstance().resetSplit();
         this.activity.shoppingCartFragment.refreshCart();
      }

   }

   @Override
   public final void onCancelAddressSelect(ShippingAddress currentAddress) {
      // Cancelling restores the address that was current before the picker. Only the list is
      // refreshed; the split and totals are left alone. Cancel may pass null (no address yet):
      // only a non-null address records its id as the selected one.
      Cart.getInstance().setShippingAddress(currentAddress);
      if (currentAddress != null) {
         AccountManager.getAddressBook().setSelectedAddressId(currentAddress.id);
      }
      AddressManager.getInstance().finishActivity(this.activity);
      this.activity.shoppingCartFragment.refreshList();
   }

   /**
    * Returns a handler only for the US locale, with FragmentTransactions enabled, GarleVel upsell
    * data present and deals off. Otherwise it returns null, so callers must handle null.
    */
   @Override
   public final PrisonVerifyCallback getVerifyCallback() {
      if (LocaleHelper.isUS() && FragmentTransactions.isEnabled() && GarleVelUpsellController.getInstance().hasUpsellData() && !GarleVelUpsellController.getInstance().isDealsEnabled()) {
         return new PrisonVerifyCallback() {
            @Override
            public void onNewAddress() {
            }

            @Override
            public void onStartOver() {
               // NORMAL_DEALS first exits GarleVel and resets the order before going home. Any
               // other mode only goes home. onNewAddress does nothing.
               if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS) {
                  GarleVelHelper.getInstance().exitGarleVel(true);
                  OrderDialogs.getInstance().resetAndGoHome(AddressSelectionListener.this.activity);
               } else {
                  OrderDialogs.getInstance().goHome(AddressSelectionListener.this.activity);
               }

            }
         };
      } else {
         return null;
      }
   }
}
