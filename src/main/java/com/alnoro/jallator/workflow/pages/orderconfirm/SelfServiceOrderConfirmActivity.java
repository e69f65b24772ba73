/*
 * Shows the confirmation screen after a self-service change to an existing order, such as a
 * cancellation or an address change. A caller starts it with actionStart, which passes a
 * serialized CartSummary, the order JSON as a string, the originating action and an address id as
 * intent extras. onCreate reads those extras into fields, lays out one row per cart item, works
 * out whether every item was upsold, and applies payment, customer and order-date data from the
 * order JSON. onResume then fills the subtotal, shipping, tax, discount, credit, grand total and
 * promo views from the same fields, and shows a warning dialog if the JSON carries one. onResume
 * depends on cartSummary, orderJson, from, payMethod and shippingMethod having been set in
 * onCreate first.
 */
package com.alnoro.jallator.workflow.pages.orderconfirm;

import account.AccountManager;
import account.RemoteConfig;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.core.MergeApiRequester;

import app.orderconfirm.DialogButtonClickListener;
import app.orderconfirm.OrderMatchPredicate;

import kotlin.collections.CollectionsKt;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import androidx.core.content.ContextCompat;

import app.log.FontCache;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;

import java.util.ArrayList;

import app.garlevel.GarleVelHelper;

import org.json.JSONObject;

import app.upsell4.UpsellWorkflow;

import app.common.AppLog;
import app.common.AppUtils;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import android.util.TypedValue;

/**
 * Read-only order confirmation page: back navigation does nothing, and the Done menu action is the
 * way out to the home screen.
 */
public class SelfServiceOrderConfirmActivity extends FBYActivity {
    public static final int NONE = 0;

    /**
     * Read from the "OrderSummary" extra in onCreate, which finishes the activity when it is
     * missing. Item rows and every total in onResume come from it.
     */
    public CartSummary cartSummary;

    public TextView shippingTitleView;

    public TextView shippingInfoView;

    public AddressCellView addressCellView;

    public TextView updatedAddressView;
    /**
     * Parsed from the "orderInfo" string extra in onCreate and stays null if that parse fails.
     * parseOrderInfo, the order-ID label and the warning dialog in onResume all read it.
     */
    public JSONObject orderJson;

    /**
     * onCreate replaces this default with the "from" extra. The values "cancel" and
     * "changeAddress" switch the header text, the layout, and whether original or current
     * subtotals are shown.
     */
    public String from = "edit";
    /**
     * onCreate first takes this from a "PayMethod" extra, which actionStart does not put.
     * parseOrderInfo then overwrites it whenever the order JSON lists payments. An "elv" value
     * switches the shipping-info text in onResume.
     */
    public String payMethod = null;
    /**
     * Taken from orderInfo.shippingMethod in onCreate. An "expship" value selects the expedited
     * title and the expedited day range in onResume.
     */
    public String shippingMethod = null;
    /**
     * Size catalog loaded once when the activity is constructed. onCreate searches it with each
     * cart key to decide whether an item is a known print size.
     */
    public final ArrayList sizeTypes = SizeTypesHelper.sharedController().getSizes();
    /**
     * Set at the end of the item loop in onCreate. When false in the US locale, and the action is
     * not a cancellation, the PCU info view is shown.
     */
    public boolean allItemsUpsold = false;

    public LinearLayout taxLayout;
    public TextView taxView;

    /**
     * Packs the order JSON string, the serializable summary, the address id and the action into
     * the extras that onCreate reads. It then starts the activity through BaseApplication and
     * slides the new screen in from the right.
     */
    public static void actionStart(@NonNull Activity activity, String orderInfo, CartSummary summary, String addressId, String from) {
        Intent intent = new Intent(activity, SelfServiceOrderConfirmActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("OrderSummary", summary);
        intent.putExtra("addressId", addressId);
        intent.addCategory("android.intent.category.DEFAULT");
        BaseApplication.startOrPendIntent(activity, intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Appends one row to the order-detail list for each call, so rows keep the order in which
     * onCreate calls it. sizeKey is used only for the easel font check, while sizeTitle is the
     * text that is displayed. A price equal to the localized FREE string turns the price and
     * amount red.
     */
    public final void addOrderItemRow(int count, String sizeKey, String sizeTitle, String price, String amount) {
        LinearLayout itemList = findViewById(R.id.orderconfirm_datail_list);
        // Inflating with the list as parent but attach set to false gives the row the list's
        // layout params, and the next line adds it exactly once.
        View row = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.common_cart_item_linearlayout, itemList, false);
        itemList.addView(row);

        TextView countView = row.findViewById(R.id.lbCommonCount);
        if(countView != null) {
            countView.setText(String.valueOf(count));
        }

        TextView titleView = row.findViewById(R.id.lblCommonSizeTitle);
        if(titleView != null) {
            // Turns a wrapped label such as "A\nB" into "A B" so it fits one line. A null or empty
            // title is passed through unchanged.
            String title = !TextUtils.isEmpty(sizeTitle) ? sizeTitle.replace("\n", " ") : sizeTitle;
            titleView.setText(title);
            // Easel titles are longer in these languages, so use a smaller font.
            if(UpsellSizeCatalog.isEaselType(sizeKey)) {
                if(LocaleHelper.isDE() || LocaleHelper.isAT()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                }
                else if(LocaleHelper.isFR() || LocaleHelper.isBE() && LocaleHelper.isLaunguageFR()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                }
                else if(LocaleHelper.isIT()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                }
                else if(LocaleHelper.isES()) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                }
            }
        }

        TextView priceView = row.findViewById(R.id.lblCommonPrice);
        if(priceView != null) {
            if(this.cartSummary.grandtotolOrg == this.cartSummary.grandtotal) {
                priceView.setText(price);
            }
            else {
                priceView.setText(price);
            }

            if(price.compareToIgnoreCase(this.getResources().getString(R.string.strFREE)) == 0) {
                priceView.setTextColor(this.getResources().getColor(R.color.clrRed));
            }
        }

        TextView amountView = row.findViewById(R.id.lblCommonAmount);
        if(amountView != null) {
            amountView.setText(amount);
            // The amount also turns red on the price test, not on the amount text, so a row is
            // colored red only when its unit price equals the FREE string.
            if(price.compareToIgnoreCase(this.getResources().getString(R.string.strFREE)) == 0) {
                amountView.setTextColor(this.getResources().getColor(R.color.clrRed));
            }
        }
    }

    /**
     * Reads the payment method, customer address, free count and order date from a response shaped
     * like the orderInfo extra. Any missing required key throws; the catch then skips every step
     * after that point.
     */
    public final void parseOrderInfo(JSONObject response) {
        try {
            JSONObject orderInfo = response.getJSONObject("orderInfo");
            if(orderInfo != null) {
                JSONObject payments = orderInfo.optJSONObject("payments");
                if(payments != null) {
                    // The checks run in a fixed order and each match overwrites the last. If both
                    // "cc" and "paypal" hold non-null values, payMethod ends up as "paypal". If no
                    // key matches, the earlier value is kept.
                    if(!payments.isNull("cc")) {
                        this.payMethod = "cc";
                    }

                    if(!payments.isNull("paypal")) {
                        this.payMethod = "paypal";
                    }

                    if(!payments.isNull("KlarnaAuth")) {
                        this.payMethod = "KlarnaAuth";
                    }

                    if(!payments.isNull("elv")) {
                        this.payMethod = "elv";
                    }

                    if(!payments.isNull("cab")) {
                        this.payMethod = "cab";
                    }

                    if(!payments.isNull("gw")) {
                        this.payMethod = "gw";
                    }

                    if(!payments.isNull("GPAY")) {
                        this.payMethod = "GPAY";
                    }

                    if(!payments.isNull("BNCT")) {
                        this.payMethod = "BNCT";
                    }

                    if(!payments.isNull("IDEL")) {
                        this.payMethod = "IDEL";
                    }

                    if(!payments.isNull("SAMS")) {
                        this.payMethod = "SAMS";
                    }

                    if(!payments.isNull("P24")) {
                        this.payMethod = "P24";
                    }

                    if(!payments.isNull("KPNS")) {
                        this.payMethod = "KPNS";
                    }
                }
            }

            JSONObject customerInfo = response.optJSONObject("customerInfo");
            if(customerInfo != null) {
                // Google Wallet payments store the customer's default values as the wallet
                // address. Every other method updates the stored shipping address instead.
                if(this.payMethod != null && this.payMethod.equals("gw")) {
                    AccountManager.rememberGoogleWalletAddress(customerInfo.getJSONObject(AccountManager.defaultValuesKey));
                }
                else {
                    AccountManager.updateShippingAddress(customerInfo.getJSONObject(AccountManager.defaultValuesKey));
                }

                // getInt throws when the free-count key is absent, and that exception also skips
                // the order-date update below.
                AccountManager.updateFreeCount(customerInfo.getInt(AccountManager.freeNumKey));
            }

            if(orderInfo != null && !orderInfo.isNull("date_ordered")) {
                String dateOrdered = orderInfo.getString("date_ordered");
                ((TextView) this.findViewById(R.id.lblOrderDate)).setText(dateOrdered);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after the grand-total label has been filled. If the original total text matches the
     * current one after trimming, the original label is hidden but keeps its space; otherwise it
     * shows the original amount.
     */
    public final void showOriginalGrandTotal(String originalTotal) {
        if(((TextView) this.findViewById(R.id.orderconfirm_lblGrandtotal)).getText().toString().trim().equals(originalTotal.trim())) {
            this.findViewById(R.id.orderconfirm_lblGrandtotalOrg).setVisibility(View.INVISIBLE);
            return;
        }

        TextView originalView = this.findViewById(R.id.orderconfirm_lblGrandtotalOrg);
        if(originalView != null) {
            originalView.setText(originalTotal);
            // Strike through the original price.
            originalView.setPaintFlags(originalView.getPaintFlags() | 16);
        }
    }

    /**
     * Works like showOriginalGrandTotal, but for the shipping label, which the caller must set
     * first. Unlike the grand-total version, it does not null-check the original-shipping view.
     */
    public final void showOriginalShipping(String originalShipping) {
        if(((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).getText().toString().trim().equals(originalShipping.trim())) {
            this.findViewById(R.id.orderconfirm_lblShippingOrg).setVisibility(View.INVISIBLE);
            return;
        }

        TextView originalView = this.findViewById(R.id.orderconfirm_lblShippingOrg);
        originalView.setText(originalShipping);
        // Strike through the original price.
        originalView.setPaintFlags(originalView.getPaintFlags() | 16);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        try {
            super.onConfigurationChanged(configuration);
            // Value 1 is the portrait orientation constant, so every configuration change requests
            // portrait again.
            this.setRequestedOrientation(1);
        }
        catch(Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityMenus.CommonSetActionbarIcon(this);

        this.setContentView(R.layout.activity_selfservice_orderconfirm);
        this.getmToolbar().setContentInsetsRelative(AppUtils.dipToPixels(16), 0);

        // Names the data sections the merge request should refresh when the confirmation screen
        // opens.
        ArrayList mergeKeys = new ArrayList();
        mergeKeys.add("register");
        mergeKeys.add("ab");
        mergeKeys.add("activity");
        mergeKeys.add("preferences");
        mergeKeys.add("customer");

        MergeApiRequester.getInstance().requestMergeData(true, false, mergeKeys, null);
        // The order is complete, so upsell mode is left and any pending upsell items are cleared
        // before the rows are built.
        UpsellManager.getInstance().leaveUpsellMode();
        ArrayList<?> upsellItems = UpsellManager.getInstance().upsellItems;
        if(upsellItems != null) {
            upsellItems.clear();
        }

        Intent intent = this.getIntent();
        // Without an intent or a summary there is nothing to show, so the activity closes before
        // any view is set up.
        if(intent == null) {
            this.finish();
            return;
        }

        this.cartSummary = (CartSummary) intent.getSerializableExtra("OrderSummary");
        if(this.cartSummary == null) {
            this.finish();
            return;
        }

        this.setTitle(LocaleHelper.getString(R.string.title_activity_orderconfirm));
        this.shippingTitleView = (this.findViewById(R.id.orderconfirm_shipping_title));
        this.shippingInfoView = (this.findViewById(R.id.order_summary_shippinginfo));

        // Applies the medium font to the order ID, date, thank-you text and grand-total views.
        // Each view is changed only when it exists and the font loaded.
        Typeface mediumTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);
        TextView orderIdView = this.findViewById(R.id.lblOrderID);
        if(orderIdView != null && mediumTypeface != null) {
            orderIdView.setTypeface(mediumTypeface);
        }

        TextView orderDateView = this.findViewById(R.id.lblOrderDate);
        if(orderDateView != null && mediumTypeface != null) {
            orderDateView.setTypeface(mediumTypeface);
        }

        TextView thankYouView = this.findViewById(R.id.order_confirme_thankyou);
        if(thankYouView != null && mediumTypeface != null) {
            thankYouView.setTypeface(mediumTypeface);
        }

        TextView grandTotalTitleView = this.findViewById(R.id.orderconfirm_grandtotal_title);
        if(grandTotalTitleView != null && mediumTypeface != null) {
            grandTotalTitleView.setTypeface(mediumTypeface);
        }

        TextView grandTotalView = this.findViewById(R.id.orderconfirm_lblGrandtotal);
        if(grandTotalView != null && mediumTypeface != null) {
            grandTotalView.setTypeface(mediumTypeface);
        }

        this.taxLayout = (this.findViewById(R.id.lblTaxLinearLayout));
        // Kept hidden here; onResume shows it only for US orders with a non-zero tax.
        this.taxLayout.setVisibility(View.GONE);
        this.taxView = (this.findViewById(R.id.orderconfirm_lblTax));
        String orderInfoExtra = this.getIntent().getStringExtra("orderInfo");
        this.payMethod = this.getIntent().getStringExtra("PayMethod");
        String fromExtra = this.getIntent().getStringExtra("from");
        this.from = fromExtra;
        if(fromExtra != null) {
            if("cancel".equals(fromExtra)) {
                // A cancellation replaces the thank-you text with the cancelled message; the item
                // rows stay visible.
                thankYouView.setText(R.string.TXT_SELF_SERVICE_ORDER_CANCELLED);
            }
            else if("changeAddress".equals(this.from)) {
                this.shippingInfoView.setVisibility(View.VISIBLE);
                this.updatedAddressView = this.findViewById(R.id.tv_updated_address);
                this.updatedAddressView.setVisibility(View.VISIBLE);
                String addressId = this.getIntent().getStringExtra("addressId");
                this.addressCellView = this.findViewById(R.id.address_cell);
                try {
                    // Looks up the address by the "addressId" extra. A failed lookup is only
                    // printed, which leaves the address cell as the layout defines it.
                    ShippingAddress address = AccountManager.getAddressBook().getAddressById(addressId);
                    if(this.addressCellView != null && address != null) {
                        this.addressCellView.setCellMode(AddressCellView.CellMode.CELL_NOTOUCH);
                        // The cell is shown only when binding the address succeeds.
                        if(this.addressCellView.bindAddress(address)) {
                            this.addressCellView.setVisibility(View.VISIBLE);
                        }
                        else {
                            this.addressCellView.setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                thankYouView.setText(R.string.TXT_SELF_SERVICE_ORDER_CHANEG_ADDRESS);
                this.findViewById(R.id.order_confirm_item_layout).setVisibility(View.GONE);
            }
        }

        try {
            // A null or malformed orderInfo extra throws here, which leaves orderJson null and
            // shippingMethod unset.
            this.orderJson = new JSONObject(orderInfoExtra);
            JSONObject orderInfo = this.orderJson.getJSONObject("orderInfo");
            // For cancellations, a non-empty refund-issue message from the server replaces the
            // shipping-info text.
            if("cancel".equals(this.from) && !TextUtils.isEmpty(this.orderJson.optString("msg_cancel_refund_issue"))) {
                this.shippingInfoView.setText(this.orderJson.optString("msg_cancel_refund_issue"));
            }

            // optString returns an empty string when the key is absent, so shippingMethod is null
            // only if the parse above failed first.
            this.shippingMethod = orderInfo.optString("shippingMethod");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        boolean allUpsold;
        // Builds one row for each summary entry that matches a known size, is backprinting, or
        // passes the upsell check. At the same time it tracks whether all items were upsold; an
        // empty or null map counts as all upsold.
        if(this.cartSummary.items_map != null && this.cartSummary.items_map.size() > 0) {
            allUpsold = true;
            for(String key : this.cartSummary.items_map.keySet()) {
                CartSummaryItem item = this.cartSummary.items_map.get(key);
                // Keys that satisfy OrderMatchPredicate against some catalog size are treated as
                // print sizes. They are drawn only when the item count is positive and the size is
                // found by its main key.
                if(CollectionsKt.firstOrNull(this.sizeTypes, new OrderMatchPredicate(key, 1)) != null) {
                    if(item != null && item.item_count > 0) {
                        UpsellSizeCatalog.UpsellSizeDescription sizeDescription = SizeTypesHelper.sharedController().findSizeByName(item.item_size_mainkey);
                        if(sizeDescription != null) {
                            String label = sizeDescription.wrappedLabel;
                            String price;
                            String amount;
                            // A key equal to the size's free-offer code always shows FREE for both
                            // price and amount, whatever the stored prices are.
                            if(TextUtils.equals(key, sizeDescription.freeOfferCode)) {
                                price = this.getResources().getString(R.string.strFREE);
                                amount = this.getResources().getString(R.string.strFREE);
                            }
                            else {
                                // Values at or below 0.001 count as free. For example, 0.0 shows
                                // the FREE string, while 4.99 is formatted with the region's
                                // currency.
                                price = item.item_price_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_price_org);
                                amount = item.item_amout_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_amout_org);
                            }

                            this.addOrderItemRow(item.item_count, label, label, price, amount);
                        }
                    }
                }
                else {
                    // Entries that match no catalog size are drawn only when their main key starts
                    // with "backprinting" or the upsell manager accepts the product. Other entries
                    // add no row but still count in the upsold check below.
                    String sizeMainKey = item.item_size_mainkey;
                    if(sizeMainKey.startsWith("backprinting")) {
                        String caption = item.item_caption;
                        int count = item.item_count;
                        String size = item.item_size;
                        String price = item.item_price_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_price_org);
                        String amount = item.item_amout_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_amout_org);
                        // For backprinting, the caption goes only to the easel check, and the row
                        // shows item_size as its title.
                        this.addOrderItemRow(count, caption, size, price, amount);
                    }
                    else if(UpsellManager.getInstance().shouldShowUpsell(item.productTypeId, sizeMainKey, item.is_utd_api_product)) {
                        String caption = item.item_caption;
                        // The title falls back from the caption, to the product title for the main
                        // key, to the raw main key.
                        if(TextUtils.isEmpty(caption)) {
                            caption = GarleVelHelper.getProductTitle(sizeMainKey);
                            if(TextUtils.isEmpty(caption)) {
                                caption = item.item_size_mainkey;
                            }
                        }

                        int count = item.item_count;
                        String price = item.item_price_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_price_org);
                        String amount = item.item_amout_org <= 0.001f ? this.getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_amout_org);
                        this.addOrderItemRow(count, caption, caption, price, amount);
                    }
                }

                // One item that was not upsold makes allUpsold false. The exception is a current
                // workflow that started from a deeplink or the drawer, where no item clears the
                // flag.
                if(!item.item_upsold && !UpsellWorkflow.isFromDeeplink(GarleVelHelper.getCurrentWorkflow())
                        && !UpsellWorkflow.isFromDrawer(GarleVelHelper.getCurrentWorkflow())) {
                    allUpsold = false;
                }
            }
        }
        else {
            allUpsold = true;
        }

        this.allItemsUpsold = allUpsold;
        try {
            // Applies payments and customer data from orderJson, then shows the order ID. An ID
            // lookup failure is reported to analytics without stopping the PCU check below.
            this.parseOrderInfo(this.orderJson);
            JSONObject response = this.orderJson;
            try {
                String orderId = response.getJSONObject("orderInfo").getString("orderID");
                ((TextView) this.findViewById(R.id.lblOrderID)).setText(String.format(LocaleHelper.getString(R.string.TXT_ORDER_NUMBER_FORMAT), orderId));
            }
            catch(Exception e) {
                AppLog.sendExceptionToGA(e);
            }

            if(!this.allItemsUpsold && LocaleHelper.isUS()) {
                // For a cancellation this return ends onCreate early, so the PCU info stays in its
                // layout state.
                if(this.from.equalsIgnoreCase("cancel")) {
                    return;
                }

                Typeface regularTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_regular);
                TextView pcuInfoView = this.findViewById(R.id.orderconfirm_PCU_info);
                if(pcuInfoView != null && regularTypeface != null) {
                    pcuInfoView.setTypeface(regularTypeface);
                }

                pcuInfoView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single Done action in place of a next-step menu.
        ActivityMenus.CommonMenuCreation(menu, R.string.TXT_DONE, -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Done records the cart change and a cart action with the app, then returns to the home
        // screen.
        if(item.getItemId() == R.id.navigate_next) {
            MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 18);
            PurpleRainApp.getLastInstance().handleCartAction(3);
            OrderDialogs.getInstance().goHome(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Back navigation is disabled on this screen.
    @Override
    public final void onBackPressed() {
    }

    /**
     * Refills every price and shipping view from cartSummary on each resume, then offers any
     * server warning. All view work sits in one try, so a failure leaves later views unchanged,
     * although the warning and super.onResume still run.
     */
    @Override
    public final void onResume() {
        try {
            // Non-cancel flows show the original subtotal, while cancellations show the current
            // one. Either value at or below 0.0001 shows the free string in red.
            if(!this.from.equalsIgnoreCase("cancel")) {
                if(this.cartSummary.subtotalOrg <= 0.0001f) {
                    ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setText(R.string.free);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setTextColor(ContextCompat.getColor(this, R.color.clrRed));
                }
                else {
                    ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setText(LocaleHelper.getRegionPrice(this.cartSummary.subtotalOrg));
                    ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setTextColor(ContextCompat.getColor(this, R.color.text_colors_primary_black));
                }
            }
            else if(this.cartSummary.subtotal <= 0.0001f) {
                ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setText(R.string.free);
                ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setTextColor(ContextCompat.getColor(this, R.color.clrRed));
            }
            else {
                ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setText(LocaleHelper.getRegionPrice(this.cartSummary.subtotal));
                ((TextView) this.findViewById(R.id.orderconfirm_lblSubtotal)).setTextColor(ContextCompat.getColor(this, R.color.text_colors_primary_black));
            }

            if(this.updatedAddressView != null) {
                // Scales the updated-address label to five-sixths of the shipping-info size. For
                // example, 24px becomes 24 * 10 / 12 = 20px.
                this.updatedAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.shippingInfoView.getTextSize()) * 10f / 12f);
            }

            // If shipping was not reduced by at least 0.001, the original label is hidden.
            // Shipping at or below 0.0001 then shows the red free string.
            if(this.cartSummary.shippingOrg - this.cartSummary.shipping < 0.001f) {
                this.findViewById(R.id.orderconfirm_lblShippingOrg).setVisibility(View.INVISIBLE);
                String shippingText;
                if(this.cartSummary.shipping <= 0.0001f) {
                    shippingText = this.getResources().getString(R.string.free);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).setText(shippingText);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).setTextColor(ContextCompat.getColor(this, R.color.clrRed));
                }
                else {
                    shippingText = LocaleHelper.getRegionPrice(this.cartSummary.shipping);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).setText(shippingText);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).setTextColor(ContextCompat.getColor(this, R.color.text_colors_primary_black));
                }
            }
            else {
                // A reduced shipping cost, such as 5.99 down to 0, is shown as a formatted price
                // rather than the free string. Outside cancellations the struck-through original
                // appears beside it.
                String shippingText = LocaleHelper.getRegionPrice(this.cartSummary.shipping);
                ((TextView) this.findViewById(R.id.orderconfirm_lblShipping)).setText(shippingText);
                if(!this.from.equalsIgnoreCase("cancel")) {
                    this.findViewById(R.id.orderconfirm_lblShippingOrg).setVisibility(View.VISIBLE);
                    this.showOriginalShipping(LocaleHelper.getRegionPrice(this.cartSummary.shippingOrg));
                }
            }

            // The title prefers the shipping name from the cart summary, then uses the expedited
            // title when the method is "expship", and otherwise the standard title.
            if(this.cartSummary.shoppingCartShipping != null && !TextUtils.isEmpty(this.cartSummary.shoppingCartShipping.shippingName)) {
                this.shippingTitleView.setText(this.cartSummary.shoppingCartShipping.shippingName);
            }
            else if("expship".equalsIgnoreCase(this.shippingMethod)) {
                this.shippingTitleView.setText(this.getResources().getString(R.string.strExpeditedShipping));
            }
            else {
                this.shippingTitleView.setText(this.getResources().getString(R.string.strStandardShipping));
            }

            // The arrival-days text is always written to the upgrade label. Only cancellations
            // hide that label below.
            String infoText = this.cartSummary.arriveDays;
            ((TextView) this.findViewById(R.id.orderconfirm_txtUpgrade)).setText(infoText);
            if(!this.from.equalsIgnoreCase("cancel")) {
                CartSummary.ShoppingCartShipping cartShipping = this.cartSummary.shoppingCartShipping;
                // Without both delivery dates from the cart, the day range comes from remote
                // config: the expedited range when the method is "expship", and the standard range
                // otherwise, including the null case.
                if(cartShipping == null || cartShipping.minDate == 0 || cartShipping.maxDate == 0) {
                    if(this.shippingMethod == null) {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_stand_ship_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax));
                        // In every branch, a non-empty order-complete message replaces the
                        // formatted day range.
                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                    else if(this.shippingMethod.compareToIgnoreCase("expship") == 0) {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_stand_ship_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax));
                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                    else {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_stand_ship_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax));
                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                }
                else {
                    // With both dates present, they fill the same template directly.
                    infoText = String.format(this.getResources().getString(R.string.order_summary_stand_ship_info), this.cartSummary.shoppingCartShipping.minDate, this.cartSummary.shoppingCartShipping.maxDate);
                    if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                        infoText = this.cartSummary.orderCompleteMessage;
                    }

                    this.shippingInfoView.setText(infoText);
                }

                // ELV payments overwrite the text set above with the ELV template. The template
                // uses the cart dates when both are present and the ELV standard range from remote
                // config in every other branch.
                if("elv".equalsIgnoreCase(this.payMethod)) {
                    CartSummary.ShoppingCartShipping elvShipping = this.cartSummary.shoppingCartShipping;
                    if(elvShipping != null && elvShipping.minDate != 0 && elvShipping.maxDate != 0) {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_elv_info), this.cartSummary.shoppingCartShipping.minDate, this.cartSummary.shoppingCartShipping.maxDate);
                        int extraDays = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvExtraDay);
                        // Extra days are appended only when positive. For example, a value of 2
                        // adds the ELV extra-info sentence formatted with 2.
                        if(extraDays > 0) {
                            infoText = infoText + String.format(this.getResources().getString(R.string.order_summary_elv_extra_info), extraDays);
                        }

                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                    else if(this.shippingMethod == null) {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_elv_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMax));
                        int extraDays = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvExtraDay);
                        if(extraDays > 0) {
                            infoText = infoText + String.format(this.getResources().getString(R.string.order_summary_elv_extra_info), extraDays);
                        }

                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                    else if(this.shippingMethod.compareToIgnoreCase("expship") == 0) {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_elv_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMax));
                        int extraDays = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvExtraDay);
                        if(extraDays > 0) {
                            infoText = infoText + String.format(this.getResources().getString(R.string.order_summary_elv_extra_info), extraDays);
                        }

                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                    else {
                        infoText = String.format(this.getResources().getString(R.string.order_summary_elv_info), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvStdMax));
                        int extraDays = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayElvExtraDay);
                        if(extraDays > 0) {
                            infoText = infoText + String.format(this.getResources().getString(R.string.order_summary_elv_extra_info), extraDays);
                        }

                        if(!TextUtils.isEmpty(this.cartSummary.orderCompleteMessage)) {
                            infoText = this.cartSummary.orderCompleteMessage;
                        }

                        this.shippingInfoView.setText(infoText);
                    }
                }
            }
            else {
                // Cancellations hide the upgrade label and leave the shipping-info text that
                // onCreate may have set.
                TextView upgradeView = this.findViewById(R.id.orderconfirm_txtUpgrade);
                if(upgradeView != null) {
                    upgradeView.setVisibility(View.GONE);
                }
            }

            // Tax is shown only in the US, and only when the tax is not exactly zero.
            if(LocaleHelper.isUS()) {
                if(Float.compare(this.cartSummary.tax, 0.0f) == 0) {
                    this.taxLayout.setVisibility(View.GONE);
                }
                else {
                    this.taxLayout.setVisibility(View.VISIBLE);
                    String taxText = LocaleHelper.getRegionPrice(this.cartSummary.tax);
                    this.taxView.setText(taxText);
                }
            }

            View discountLayout = this.findViewById(R.id.layout_discount);
            View creditsLayout = this.findViewById(R.id.layout_credits);
            // When the grand total is at most 0.001 below its original, both the discount and
            // credit rows are hidden. For example, 30 against 25 differs by 5, so each row is then
            // judged on its own amount.
            if(this.cartSummary.grandtotolOrg - this.cartSummary.grandtotal < 0.001f) {
                discountLayout.setVisibility(View.GONE);
                creditsLayout.setVisibility(View.GONE);
            }
            else {
                // The discount comes from CartSummary and is shown negated, for example "-"
                // followed by the formatted 5.00.
                float discount = CartSummary.getDiscount(this.cartSummary);
                if(discount < 0.001f) {
                    discountLayout.setVisibility(View.GONE);
                }
                else {
                    discountLayout.setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblDiscounttotal)).setText("-" + LocaleHelper.getRegionPrice(discount));
                }

                float creditsDiscount = this.cartSummary.stored_credits_discount;
                if(creditsDiscount < 0.001f) {
                    creditsLayout.setVisibility(View.GONE);
                }
                else {
                    creditsLayout.setVisibility(View.VISIBLE);
                    ((TextView) this.findViewById(R.id.orderconfirm_lblCreditstotal)).setText("-" + LocaleHelper.getRegionPrice(creditsDiscount));
                }
            }

            // The current total must be written before showOriginalGrandTotal, because that method
            // compares its text against this label.
            String totalText = LocaleHelper.getRegionPrice(this.cartSummary.grandtotal);
            ((TextView) this.findViewById(R.id.orderconfirm_lblGrandtotal)).setText(totalText);
            totalText = LocaleHelper.getRegionPrice(this.cartSummary.grandtotolOrg);
            this.showOriginalGrandTotal(totalText);
            TextView promoInfoView = this.findViewById(R.id.orderconfirm_promocode_info);
            // A non-empty promo code fills the promo-info template; otherwise the view is hidden.
            if(!this.cartSummary.promo.isEmpty() && promoInfoView != null) {
                promoInfoView.setText(String.format(this.getResources().getString(R.string.payment_promocode_info), this.cartSummary.promo));
            }
            else if(promoInfoView != null) {
                promoInfoView.setVisibility(View.GONE);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The warning dialog is outside the main try, so it appears even if filling the views
        // failed. It shows again on every resume while the order JSON has a "warning" key.
        if(this.orderJson != null && this.orderJson.has("warning")) {
            String warning = this.orderJson.optString("warning", "");
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.DLG_TITLE_WARNING);
                builder.setMessage(warning).setPositiveButton(R.string.TXT_OK, new DialogButtonClickListener(0));
                builder.create().show();
            }
            catch(Exception e) {
                AppLog.sendExceptionToGA(e);
            }
        }

        // The superclass resume runs only after all views and the dialog are set up.
        super.onResume();
    }
}
