/*
 * Opens one activity instance per order page: actionStart packs the order response, summary,
 * shipping and payment method, add-another URL and page index into extras, and onCreate reads them
 * back. onCreate fills the title, header and item rows once and wires the buttons, while onResume
 * redraws the price totals from cartSummary. Later pages sit on top of earlier ones in the back
 * stack, so Back returns to the previous order. The static confirmState ties the screen to the
 * merge request, through the action_multi_data broadcast or a check at creation.
 */
package com.alnoro.jallator.workflow.pages.orderconfirm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.common.AppLog;
import app.common.AppUtils;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import app.orderconfirm.OrderConfirmClickListener;
import app.orderconfirm.SaveOrderPoUrlTask;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;
import solnovik.McActivityRepository;

/**
 * Confirmation of a placed prints order. When the cart holds several orders there is one page per
 * order; the page index selects the entry of Cart.orderList. The primary button goes to the next
 * page, or finishes the order on the last one. The second button offers to send a copy of the
 * order to someone else.
 */
public class OrderConfirmActivity extends FBYActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Result of the merge request sent when the order completed: 0 pending, 1 success, 3 failure.
     * ConfirmOrderCallback sets it before broadcasting "action_multi_data".
     */
    public static int confirmState = 0;

    /**
     * Which flow opened the confirmation; BasePaymentActivity sets 2 for a completed payment.
     */
    public static int entrySource = 0;

    /**
     * The cart GUID that was last turned into a copy of this order; CopyOrderClickListener copies
     * again only when the cart GUID has changed since.
     */
    public String lastCopiedCartGuid = "";

    /**
     * Taken from the intent or built in onCreate, so it is never null once onCreate has run;
     * onResume reads it on each return.
     */
    public CartSummary cartSummary;
    /**
     * The parsed order response; stays null when the extra is missing or not valid JSON.
     */
    public JSONObject orderJson;
    /**
     * Used for the shipping title when the summary has no shipping name.
     */
    public String shippingMethod;
    public String payMethod;
    /**
     * Empty or null hides the add-another button; otherwise it is the deep link that button opens.
     */
    public String addAnotherCanvasUrl;
    /**
     * Index of this page's order in Cart.orderList, 0 when the extra is missing.
     */
    public int pageIndex = 0;
    /**
     * Set when the promo overlay is posted, so the creation check and the broadcast can't both
     * show it.
     */
    public boolean poShown = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while this page
     * exists.
     */
    public final BroadcastReceiver multiDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMultiDataReceived();
        }
    };

    /**
     * A single page for one order: the cart's shipping method, no payment type or add-another URL,
     * page 0.
     */
    public static void actionStart(@NonNull Activity activity, String orderInfo, CartSummary summary) {
        actionStart(activity, orderInfo, summary, Cart.getInstance().shippingMethod, null, null, 0);
    }

    /**
     * Opens the confirmation of the order at pageIndex in Cart.orderList.
     */
    public static void actionStart(@NonNull Activity activity, int pageIndex) {
        String orderInfo = null;
        CartSummary summary = null;
        String paymentType = null;
        // An index outside the list passes null order data, and onCreate then builds an empty
        // summary; with 2 orders, index 2 gets nulls.
        if (pageIndex >= 0 && pageIndex < Cart.orderList.size()) {
            Cart.OrderEntry entry = Cart.orderList.get(pageIndex);
            orderInfo = entry.response;
            summary = entry.summary;
            paymentType = entry.paymentType;
        }
        actionStart(activity, orderInfo, summary, Cart.getInstance().shippingMethod, paymentType, null, pageIndex);
    }

    public static void actionStart(@NonNull Activity activity, String orderInfo, CartSummary summary, String shippingMethod,
                                   String paymentType, String addAnotherCanvasUrl, int pageIndex) {
        // The extra keys here must match the ones onCreate reads.
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("OrderSummary", summary);
        intent.putExtra("ShippingMethod", shippingMethod);
        intent.putExtra("PayMethod", paymentType);
        intent.putExtra("addAnotherCanvasUrl", addAnotherCanvasUrl);
        intent.putExtra("INTENT_PAGE_INDEX", pageIndex);
        intent.addCategory("android.intent.category.DEFAULT");
        BaseApplication.startOrPendIntent(activity, intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityMenus.CommonSetActionbarIcon(this);
        setContentView(R.layout.activity_orderconfirm);
        getmToolbar().setContentInsetsRelative(AppUtils.dipToPixels(16), 0);

        UpsellManager.getInstance().leaveUpsellMode();

        Intent intent = getIntent();
        pageIndex = intent.getIntExtra("INTENT_PAGE_INDEX", 0);
        cartSummary = (CartSummary) intent.getSerializableExtra("OrderSummary");
        shippingMethod = intent.getStringExtra("ShippingMethod");
        payMethod = intent.getStringExtra("PayMethod");
        addAnotherCanvasUrl = intent.getStringExtra("addAnotherCanvasUrl");
        String orderInfo = intent.getStringExtra("orderInfo");
        // A parse failure is reported and leaves orderJson null, so the summary falls back to an
        // empty one.
        try {
            if (!TextUtils.isEmpty(orderInfo)) {
                orderJson = new JSONObject(orderInfo);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        // Without a summary one is built from the order response.
        if (cartSummary == null) {
            cartSummary = new CartSummary();
            if (orderJson != null) {
                CartSummary.convertPayResponseToOrderInfo(orderJson, cartSummary);
            }
        }

        int orderCount = Cart.orderList.size();
        // The format gets a one-based page number: index 1 of 3 orders gives 2 and 3.
        if (orderCount > 1) {
            setTitle(String.format(LocaleHelper.getString(R.string.TXT_HC_CONFIRM_TITLE), pageIndex + 1, orderCount));
        } else {
            setTitle(LocaleHelper.getString(R.string.title_activity_orderconfirm));
        }

        TextView orderIdView = findViewById(R.id.lblOrderID);
        // With no order id the label keeps its layout text.
        if (!TextUtils.isEmpty(cartSummary.orderId)) {
            orderIdView.setText(String.format(LocaleHelper.getString(R.string.TXT_ORDER_NUMBER_FORMAT), cartSummary.orderId));
        }
        if (orderJson != null) {
            JSONObject info = orderJson.optJSONObject("orderInfo");
            // The date is taken only from a non-null date_ordered inside the response's orderInfo
            // object.
            if (info != null && !info.isNull("date_ordered")) {
                ((TextView) findViewById(R.id.lblOrderDate)).setText(info.optString("date_ordered"));
            }
        }

        // Items that are null, cancelled or have no count get no row.
        for (CartSummaryItem item : cartSummary.items_map.values()) {
            if (item == null || item.item_count <= 0 || item.is_cancelled) {
                continue;
            }
            String title = !TextUtils.isEmpty(item.item_caption) ? item.item_caption : item.item_size;
            // Free items pass 0, which formatPrice turns into the FREE text and addOrderItemRow
            // then colours red; an item priced 4.99 but free still shows FREE.
            addOrderItemRow(item.item_count, title, formatPrice(item.item_free_type ? 0f : item.item_price),
                    formatPrice(item.item_free_type ? 0f : item.item_amount));
        }

        // Both buttons use OrderConfirmClickListener, told apart by its second argument.
        findViewById(R.id.btn_done).setOnClickListener(new OrderConfirmClickListener(this, 0));
        findViewById(R.id.btn_send_copy).setOnClickListener(new OrderConfirmClickListener(this, 1));
        View addAnother = findViewById(R.id.btn_add_another_canvas);
        if (TextUtils.isEmpty(addAnotherCanvasUrl)) {
            addAnother.setVisibility(View.GONE);
        } else {
            addAnother.setVisibility(View.VISIBLE);
            addAnother.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeepLinkManager.sharedController().executeDeepLink(OrderConfirmActivity.this, addAnotherCanvasUrl, 0);
                }
            });
        }

        // Registering before the confirmState check means a result arriving just after is caught
        // by the receiver and one arriving earlier by the check.
        LocalBroadcastManager.getInstance(this).registerReceiver(multiDataReceiver, new IntentFilter("action_multi_data"));
        // The merge result may have arrived before this screen opened.
        if (confirmState != 0) {
            onMultiDataReceived();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while filling is reported, and the views after it keep their previous text.
        try {
            setPrice(R.id.orderconfirm_lblSubtotal, cartSummary.subtotal);
            setPrice(R.id.orderconfirm_lblShipping, cartSummary.shipping);

            TextView shippingTitle = findViewById(R.id.orderconfirm_shipping_title);
            // The server's shipping name wins; then an expship method, in any letter case, gives
            // expedited; anything else gives standard.
            if (!TextUtils.isEmpty(cartSummary.shoppingCartShipping.shippingName)) {
                shippingTitle.setText(cartSummary.shoppingCartShipping.shippingName);
            } else if (shippingMethod != null && shippingMethod.compareToIgnoreCase("expship") == 0) {
                shippingTitle.setText(R.string.strExpeditedShipping);
            } else {
                shippingTitle.setText(R.string.strStandardShipping);
            }

            TextView shippingInfo = findViewById(R.id.order_summary_shippinginfo);
            // With no completion message and either date 0, the info text is left unchanged.
            if (!TextUtils.isEmpty(cartSummary.orderCompleteMessage)) {
                shippingInfo.setText(cartSummary.orderCompleteMessage);
            } else if (cartSummary.shoppingCartShipping.minDate != 0 && cartSummary.shoppingCartShipping.maxDate != 0) {
                shippingInfo.setText(String.format(getResources().getString(R.string.order_summary_stand_ship_info),
                        cartSummary.shoppingCartShipping.minDate, cartSummary.shoppingCartShipping.maxDate));
            }
            ((TextView) findViewById(R.id.orderconfirm_txtUpgrade)).setText(cartSummary.arriveDays);

            // Tax is shown for US orders only, and only when there is some.
            View taxLayout = findViewById(R.id.lblTaxLinearLayout);
            // Any nonzero tax, negative included, shows the row.
            if (LocaleHelper.isUS() && Float.compare(cartSummary.tax, 0f) != 0) {
                taxLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.orderconfirm_lblTax)).setText(LocaleHelper.getRegionPrice(cartSummary.tax));
            } else {
                taxLayout.setVisibility(View.GONE);
            }

            float discount = CartSummary.getDiscount(cartSummary);
            View discountLayout = findViewById(R.id.layout_discount);
            // Amounts below 0.001 hide the row; a discount of 2.5 shows as a minus sign followed
            // by the regional price of 2.5.
            if (discount < 0.001f) {
                discountLayout.setVisibility(View.GONE);
            } else {
                discountLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.orderconfirm_lblDiscounttotal)).setText("-" + LocaleHelper.getRegionPrice(discount));
            }

            setPrice(R.id.orderconfirm_lblGrandtotal, cartSummary.grandtotal);

            TextView promoInfo = findViewById(R.id.orderconfirm_promocode_info);
            // The promo code is inserted into the localized promo sentence.
            if (!TextUtils.isEmpty(cartSummary.promo)) {
                promoInfo.setVisibility(View.VISIBLE);
                promoInfo.setText(String.format(getResources().getString(R.string.payment_promocode_info), cartSummary.promo));
            } else {
                promoInfo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(multiDataReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Next while later orders remain: page 0 of 2 shows Next, page 1 of 2 shows Done.
        boolean hasNext = pageIndex + 1 < Cart.orderList.size();
        ActivityMenus.CommonMenuCreation(menu, hasNext ? R.string.TXT_NEXT : R.string.TXT_DONE, -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action does the same as the primary button.
        if (item.getItemId() == R.id.navigate_next) {
            onPrimaryButtonClicked();
            return true;
        }
        // On the first page Home falls through to the default handling, since onBackPressed would
        // do nothing there.
        if (item.getItemId() == android.R.id.home && pageIndex > 0) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back only steps to the previous order page; the first page can only be left through Done.
     */
    @Override
    public void onBackPressed() {
        // A later page finishes itself, revealing the page before it underneath.
        if (pageIndex > 0) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the next order's page, or ends the checkout: several orders lead to the rewards
     * screen, a single order resets the cart and goes home.
     */
    public void onPrimaryButtonClicked() {
        int orderCount = Cart.orderList.size();
        // With 3 orders, pages 0 and 1 open the next page and page 2 goes to rewards; with 0 or 1
        // orders the cart is reset.
        if (pageIndex + 1 < orderCount) {
            actionStart(this, pageIndex + 1);
        } else if (orderCount > 1) {
            RewardsManager.openRewards(this, RewardsManager.RewardsEntryPoint.ORDER_SUMMARY, "");
        } else {
            // The cart change is recorded with its GUID before the reset.
            MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 17);
            OrderDialogs.resetAndGoHome(this);
        }
    }

    /**
     * Once the merge data of the completed order has loaded, the order-confirm promo overlay of
     * the current activity campaign is shown, at most once per screen.
     */
    public void onMultiDataReceived() {
        // Only state 1 shows anything; pending and failure states return here.
        if (confirmState != 1 || poShown) {
            return;
        }
        McActivityModel model = McActivityRepository.getInstance().getActivityModel(null);
        String url = model != null ? model.getOrderConfirmAds() : null;
        // No campaign model or no order-confirm ad URL means no overlay, and poShown stays false
        // so a later call can still show it.
        if (!TextUtils.isEmpty(url)) {
            poShown = true;
            // Posting to the decor view runs the task on the UI thread after the current work.
            getWindow().getDecorView().post(new SaveOrderPoUrlTask(this, url));
        }
    }

    public final void addOrderItemRow(int count, String title, String price, String amount) {
        LinearLayout itemList = findViewById(R.id.orderconfirm_datail_list);
        // Inflating with the list as parent but not attached gives the row the list's layout
        // params; addView attaches it.
        View row = LayoutInflater.from(this).inflate(R.layout.common_cart_item_linearlayout, itemList, false);
        itemList.addView(row);
        ((TextView) row.findViewById(R.id.lbCommonCount)).setText(String.valueOf(count));
        ((TextView) row.findViewById(R.id.lblCommonSizeTitle)).setText(title != null ? title.replace("\n", " ") : null);
        TextView priceView = row.findViewById(R.id.lblCommonPrice);
        TextView amountView = row.findViewById(R.id.lblCommonAmount);
        priceView.setText(price);
        amountView.setText(amount);
        // Red is chosen by comparing the text with FREE, so it follows formatPrice's threshold.
        if (price.equalsIgnoreCase(getResources().getString(R.string.strFREE))) {
            priceView.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
            amountView.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
        }
    }

    public final String formatPrice(float value) {
        // Anything below 0.001, negatives included, shows FREE: 0.0005 gives FREE, 1.5 gives the
        // regional price.
        return value < 0.001f ? getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(value);
    }

    public final void setPrice(int viewId, float value) {
        TextView view = findViewById(viewId);
        view.setText(formatPrice(value));
        // Same threshold: red for FREE values, black otherwise.
        view.setTextColor(ContextCompat.getColor(this, value < 0.001f ? R.color.clrRed : R.color.text_colors_primary_black));
    }
}
