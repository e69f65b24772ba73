/*
 * Shows the details of one placed order. One of the two actionStart helpers opens it with an order
 * id; loadOrderDetails posts an order request, keeps the JSON response and fills the shared
 * CartSummary, and populateViews then draws items, totals, payments, shipping and tracking buttons
 * from those fields. onResume also calls populateViews, so drawing can happen before the response
 * arrives and again after it; item rows, payment rows and per-package buttons are reused or
 * rebuilt so that a repeated call updates the screen instead of stacking copies. When an order
 * index is passed, the page is one step through the orders held by Cart, and a menu item moves to
 * the next order or, after the last one, back to StartActivity.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.ApiUrls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.home.WebViewActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartShippingListUtils;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import app.common.AppLog;

import app.core.ApiClient;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;

import app.account.callbacks.FilterPredicate;

import app.garlevel.GarleVelHelper;

import app.log.FontCache;

import app.elrebex.CompatToast;

import app.display.ScreenUtils;

import app.text.TextHelper;

import androidx.core.view.ViewCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import listeners.TaxRowUpdater;
import android.widget.Toast;


/**
 * Most fields are public and hold either server data or cached views. The response callback in
 * loadOrderDetails writes them and populateViews reads them, so their defaults are what the first
 * render shows.
 */
public class OrderSummaryActivity extends FBYActivity {
    public static final int defaultIndex = 0;
    /**
     * Snapshot copied from Cart in onCreate. Used only to number the title and to find the id of
     * the next order when stepping through the sequence.
     */
    public LinkedList<Cart.OrderEntry> orderEntries;
    /**
     * Raw order response, null until onSuccess runs. populateViews reads its "payments" array, so
     * payment rows stay empty on any render that happens before the response.
     */
    public JSONObject orderJson;
    /**
     * Set from "orderState" before showTrackButtons is computed, because that computation reads
     * it.
     */
    public String orderState;
    public ProgressDialog progressDialog;
    public TextView orderIdText = null;
    public TextView orderDateText = null;
    /**
     * Single delivery number. It comes from "deliveryNo", or from "deliveryNos" when that list has
     * exactly one entry; the single track button sends it when clicked.
     */
    public String deliveryNo = null;
    public String orderDate = "";
    /**
     * Fallback text for the shipping method title: the server's "shipMethod" with a colon
     * appended. populateViews uses it only when the summary has no shipping name.
     */
    public String shipMethodPrefix = "";
    /**
     * Per-package track buttons already added to the layout. Its size tells populateViews how many
     * exist, so later calls add only the missing ones.
     */
    public ArrayList<Button> trackButtons = new ArrayList();
    /**
     * True only when the order state contains "Shipped" and at least one delivery number is known.
     */
    public boolean showTrackButtons = false;
    public LinearLayout deliverButtonLayout = null;
    public Button trackShipmentButton = null;
    /**
     * Insertion-ordered map from item key to its row view. A key that is seen again refills its
     * existing row instead of inflating a new one.
     */
    public LinkedHashMap<String, LinearLayout> itemLayouts = new LinkedHashMap<>();
    /**
     * Filled in place by CartSummary.setupOrderInfoViaResponse. The click listeners read its
     * orderId at click time, so they see the parsed value.
     */
    public final CartSummary cartSummary = new CartSummary();
    /**
     * Parsed from the response's "giftcard" string. The gift card row is shown only when this is
     * above 0.001.
     */
    public float giftCardAmount = 0.0f;
    /**
     * Zero-based position in orderEntries, or -1 when the page was opened without an index. At -1,
     * title numbering and the Next/Done menu are skipped.
     */
    public int orderIndex = -1;
    /**
     * Taken from the HIDE_TRACK_BTN extra. When true it suppresses every tracking button, whatever
     * the order state.
     */
    public boolean hideTrackButton = false;
    /**
     * Every delivery number from the response's "deliveryNos" list. Each one becomes the tag of
     * its own track button when there are two or more.
     */
    public ArrayList deliveryNos = new ArrayList();
    public RecyclerView shippingRecycler = null;
    /**
     * Set by populateViews from the order items. When true, rows, payment views and the totals
     * block use their alternative layouts; the shown code never sets it back to false.
     */
    public boolean isMcRib = false;
    /**
     * This field and the next two are filled from a payment entry of type "gw" and replace the
     * regular payment list when the account is non-empty.
     */
    public String googleWalletAccount = null;
    public String googleWalletDescription = null;
    public float googleWalletAmount = 0.0f;
    public ProgressDialog loadingDialog = null;

    /**
     * Opens the page as step orderIndex of the order sequence. For example, index 1 of three
     * orders gives a title formatted with 2 and 3.
     */
    public static void actionStart(@NonNull Activity activity, String orderId, int orderIndex) {
        Intent intent = new Intent(activity, OrderSummaryActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderIndex", orderIndex);
        intent.addCategory("android.intent.category.DEFAULT");
        BaseApplication.startOrPendIntent(activity, intent);
        // Slides the new page in from the right while the current one stays still.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Opens a single order with no index extra, so onCreate reads -1: the title falls back to the
     * order date and no Next/Done item is added.
     */
    public static void actionStart(@NonNull Activity activity, boolean isHideTrackBtn, String orderId) {
        Intent intent = new Intent(activity, OrderSummaryActivity.class);
        intent.putExtra("HIDE_TRACK_BTN", isHideTrackBtn);
        intent.putExtra("orderId", orderId);
        intent.addCategory("android.intent.category.DEFAULT");
        BaseApplication.startOrPendIntent(activity, intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_ordersummary);
            ActivityMenus.CommonSetActionbarIcon(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            this.orderIndex = getIntent().getIntExtra("orderIndex", -1);
            final String orderId = getIntent().getStringExtra("orderId");
            this.hideTrackButton = getIntent().getBooleanExtra("HIDE_TRACK_BTN", false);
            // loadOrders runs before copyOrders so that the snapshot reflects the stored orders.
            Cart.getInstance().loadOrders();
            this.orderEntries = Cart.getInstance().copyOrders();
            int i = this.orderIndex;
            // With several orders the title is formatted with a 1-based position and the total;
            // for example, index 0 of 3 entries gives 1 and 3. With exactly one order a plain
            // title is used. With none, populateViews sets the order date as the title.
            if (i >= 0) {
                LinkedList<Cart.OrderEntry> linkedList = this.orderEntries;
                if (linkedList != null && linkedList.size() > 1) {
                    setTitle(String.format(LocaleHelper.getString(R.string.TXT_HC_CONFIRM_TITLE), Integer.valueOf(this.orderIndex + 1), Integer.valueOf(this.orderEntries.size())));
                } else if (i >= 0 && linkedList != null && linkedList.size() == 1) {
                    setTitle(LocaleHelper.getString(R.string.title_activity_orderconfirm));
                }
            }
            // Must run before loadOrderDetails and before the typeface is applied, because both
            // the callback's populateViews and the typeface code use the cached text views.
            bindViews();
            loadOrderDetails(orderId);
            Typeface medium = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);
            // loadTypeface can return null; in that case the default font is kept.
            if (medium != null) {
                this.orderIdText.setTypeface(medium);
                this.orderDateText.setTypeface(medium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views that populateViews reuses and wires the track and invoice buttons. Both
     * listeners read deliveryNo and cartSummary.orderId only when clicked, so they send the values
     * parsed from the response.
     */
    public final void bindViews() {
        this.orderIdText = findViewById(R.id.lblOrderID);
        this.orderDateText = findViewById(R.id.lblOrderDate);
        this.deliverButtonLayout = findViewById(R.id.deliver_bt_linearlayout);
        this.trackShipmentButton = findViewById(R.id.track_shipment_btn);
        this.shippingRecycler = findViewById(R.id.rv_additional_shipping);
        this.trackShipmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Builds the tracking URL from the single delivery number and the order id and
                // opens it in the in-app web view.
                String trackShipmentUrl = ApiUrls.getTrackShipmentUrl(OrderSummaryActivity.this.deliveryNo, OrderSummaryActivity.this.cartSummary.orderId);
                WebViewActivity.actionStart(OrderSummaryActivity.this, trackShipmentUrl, LocaleHelper.getString(R.string.TXT_TRACK_SHIPMENT), false);
            }
        });
        ((Button) findViewById(R.id.save_invoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the invoice URL for the current order id in the same web view.
                String strUrlOrderPdf = ApiUrls.urlOrderPdf(OrderSummaryActivity.this.cartSummary.orderId);
                WebViewActivity.actionStart(OrderSummaryActivity.this, strUrlOrderPdf, LocaleHelper.getString(R.string.TXT_ORDER_INVOICE_LABEL), false);
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        int i = this.orderIndex;
        if (i >= 0) {
            if (i < this.orderEntries.size() - 1) {
                ActivityMenus.CommonMenuCreation(menu, R.string.TXT_NEXT, -1);
            } else if (this.orderEntries.size() > 1) {
                ActivityMenus.CommonMenuCreation(menu, R.string.TXT_DONE, -1);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (this.orderIndex == 0) {
                Cart.getInstance().clearOrders();
            }
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.navigate_next) {
            int i = this.orderIndex;
            // Example with 3 entries: at index 1 the order at index 2 opens with index 2; at index
            // 2 the else branch ends the sequence.
            if (i < this.orderEntries.size() - 1) {
                actionStart(this, this.orderEntries.get(i + 1).summary.orderId, this.orderIndex + 1);
            } else {
                Cart.getInstance().clearOrders();
                Intent intent = new Intent(this, StartActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                // CLEAR_TOP removes the activities above an existing StartActivity, so the order
                // pages are dropped from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            populateViews();
            setWheelsHidden(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog (reusing it if one exists) and posts the order request with the
     * session key, when there is one, and the order id. The callback fills the shared fields and
     * triggers a render.
     */
    public final void loadOrderDetails(String orderId) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        this.progressDialog.setTitle(R.string.TXT_PAYMENT_PROCESSING);
        this.progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        this.progressDialog.show();
        // creates the shared client if needed
        ApiClient.getsInstance();
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // Dismisses the dialog only while the activity is not finishing; clearing the
                // field lets the next call create a new dialog.
                if (!OrderSummaryActivity.this.isFinishing()) {
                    try {
                        OrderSummaryActivity.this.progressDialog.dismiss();
                        OrderSummaryActivity.this.progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                OrderSummaryActivity.this.orderJson = resp;
                // Fills cartSummary first, so the fields extracted below add to the summary rather
                // than replace it.
                CartSummary.setupOrderInfoViaResponse(resp, OrderSummaryActivity.this.cartSummary);
                // All extraction shares one try. A missing key, for example "orderState" read with
                // getString, or a non-numeric gift card string, stops the remaining steps, but
                // populateViews still runs below.
                try {
                    if (resp.has("giftcard")) {
                        String giftcardStr = resp.getString("giftcard");
                        if (giftcardStr != null && !giftcardStr.isEmpty()) {
                            OrderSummaryActivity.this.giftCardAmount = Float.valueOf(giftcardStr).floatValue();
                        }
                    }
                    OrderSummaryActivity.this.orderState = resp.getString("orderState");
                    boolean hasDeliveryNos = false;
                    // "deliveryNo" wins over "deliveryNos". From the list, each entry is appended
                    // and deliveryNo is set only for exactly one entry. Example: ["A","B"] leaves
                    // deliveryNo null, adds two numbers and sets hasDeliveryNos.
                    if (!resp.isNull("deliveryNo")) {
                        OrderSummaryActivity.this.deliveryNo = resp.getString("deliveryNo");
                    } else if (!resp.isNull("deliveryNos")) {
                        JSONArray arrDelivery = resp.getJSONArray("deliveryNos");
                        for (int i = 0; i < arrDelivery.length(); i++) {
                            String strDeliveryNo__ = arrDelivery.getString(i);
                            OrderSummaryActivity.this.deliveryNos.add(strDeliveryNo__);
                        }
                        if (arrDelivery.length() == 1) {
                            OrderSummaryActivity.this.deliveryNo = arrDelivery.getString(0);
                        }
                        hasDeliveryNos = arrDelivery.length() > 0;
                    }
                    // The "Shipped" match is a case-sensitive substring check, so for example
                    // "Partially Shipped" with one delivery number enables tracking.
                    OrderSummaryActivity.this.showTrackButtons = OrderSummaryActivity.this.orderState.contains("Shipped") && ((OrderSummaryActivity.this.deliveryNo != null && OrderSummaryActivity.this.deliveryNo.length() > 0) || hasDeliveryNos);
                    if (!resp.isNull("shipMethod")) {
                        OrderSummaryActivity.this.shipMethodPrefix = resp.getString("shipMethod") + ":";
                    }
                    OrderSummaryActivity.this.orderDate = resp.getString("date_ordered");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when extraction failed part way, so whatever was parsed is still
                // shown.
                OrderSummaryActivity.this.populateViews();
                OrderSummaryActivity.this.setWheelsHidden(false);
            }

            @Override
            public void onError(JSONObject error) {
                if (!OrderSummaryActivity.this.isFinishing()) {
                    try {
                        OrderSummaryActivity.this.progressDialog.dismiss();
                        OrderSummaryActivity.this.progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String message = error.optString("message");
                CompatToast.makeText(OrderSummaryActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        };
        // The method/query map comes from the order URL; the POST body holds the session key, when
        // there is one, and "orderID".
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlOrder());
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("orderID", orderId);
        ApiClient.postRequest2(methodNameQueryMap, params, callback);
    }

    /**
     * Rows are keyed by item key. The first call for a key inflates a row into cart_items_detail,
     * choosing the layout by isMcRib at that moment and setting the size text once for that
     * layout. Later calls reuse the stored row, so only the values set in fillItemRow change.
     */
    public final void addItemRow(int count, String key, String description, String size, String price, String amount, boolean isCancelled) {
        LinearLayout layout;
        ViewGroup parent;
        if (this.itemLayouts.containsKey(key)) {
            layout = this.itemLayouts.get(key);
        } else {
            parent = (LinearLayout) findViewById(R.id.cart_items_detail);
            LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
            LinearLayout rowLayout = this.isMcRib ? (LinearLayout) inflater.inflate(R.layout.layout_order_confirm_mcrib_product_item, parent, false) : (LinearLayout) inflater.inflate(R.layout.common_cart_item_linearlayout, parent, false);
            if (this.isMcRib) {
                ((TextView) rowLayout.findViewById(R.id.lblCommonSize)).setText(size);
            }
            parent.addView(rowLayout);
            layout = rowLayout;
        }
        // Guards the case where the map holds no usable row for the key.
        if (layout == null) {
            return;
        }
        fillItemRow(layout, count, description, price, amount, isCancelled);
        // Records a newly inflated row so the next render finds and refills it.
        this.itemLayouts.put(key, layout);
    }

    /**
     * Every text view is looked up and null-checked because the two row layouts do not share all
     * ids. Example: "Photo\nBook Deluxe" becomes "Photo Book Deluxe", 17 characters, which is over
     * 15, so two lines are allowed.
     */
    public final void fillItemRow(LinearLayout layout, int count, String description, String price, String amount, boolean isCancelled) {
        if (layout == null) {
            return;
        }
        TextView tvCommonCount = layout.findViewById(R.id.lbCommonCount);
        if (tvCommonCount != null) {
            tvCommonCount.setText(String.valueOf(count));
        }
        TextView tvCommonSizeTitle = layout.findViewById(R.id.lblCommonSizeTitle);
        if (tvCommonSizeTitle != null) {
            String desc = description.replace("\n", " ");
            if (desc.length() > 15) {
                tvCommonSizeTitle.setMaxLines(2);
            }
            tvCommonSizeTitle.setText(desc);
        }
        TextView tvCommonPrice = layout.findViewById(R.id.lblCommonPrice);
        if (tvCommonPrice != null) {
            tvCommonPrice.setText(price);
            // A price equal to the localized FREE text, ignoring case, is coloured red.
            if (price.compareToIgnoreCase(getResources().getString(R.string.strFREE)) == 0) {
                tvCommonPrice.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }
        TextView tvCommonAmount = layout.findViewById(R.id.lblCommonAmount);
        if (tvCommonAmount != null) {
            // A cancelled item shows the cancelled text in place of its amount, and that text is
            // also coloured red.
            tvCommonAmount.setText(isCancelled ? LocaleHelper.getString(R.string.TXT_CANCELLED) : amount);
            if (amount.compareToIgnoreCase(getResources().getString(R.string.strFREE)) == 0 || isCancelled) {
                tvCommonAmount.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }
    }

    /**
     * Inflates a detached payment row (no parent), so the caller supplies layout params when
     * adding it. It shows a payment-type label and the amount.
     */
    public final LinearLayout createPaymentMethodView(JSONObject paymentObject) {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        LinearLayout payment_method_view = this.isMcRib ? (LinearLayout) inflater.inflate(R.layout.layout_ordersummary_mcrib_payment_method, (ViewGroup) null) : (LinearLayout) inflater.inflate(R.layout.layout_ordersummary_payment_method, (ViewGroup) null);
        TextView payment_name = payment_method_view.findViewById(R.id.cc_number_last4);
        TextView payment_amount = payment_method_view.findViewById(R.id.cc_grand_total);
        float paymentAmount = (float) paymentObject.optDouble("amount");
        String amountString;
        // A positive payment is shown as a deduction with a leading minus; a negative one as its
        // absolute value in red. Example: 12.5 gives "-" plus the formatted 12.5; -3 gives the
        // formatted 3 in red. A missing "amount" is NaN from optDouble, which falls into the minus
        // branch.
        if (paymentAmount < 0.0d) {
            amountString = app.core3.LocaleHelper.getRegionPrice(Math.abs(paymentAmount));
            payment_name.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
            payment_amount.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
        } else {
            amountString = "-" + app.core3.LocaleHelper.getRegionPrice(paymentAmount);
        }
        String ptype = paymentObject.optString("ptype");
        String method;
        // Type codes are matched ignoring case. A card shows its label, "*" and the last four
        // digits; some codes map to a label without a colon and most add one. An unknown code
        // shows itself plus a colon, and a missing ptype (empty from optString) leaves just ":".
        if (ptype.equalsIgnoreCase("cc")) {
            String cc_last4 = paymentObject.optString("cc_last4");
            String cc_string = LocaleHelper.getString(R.string.TXT_CREDIT_CARD);
            method = cc_string + "*" + cc_last4;
        } else if (ptype.equalsIgnoreCase("paypal") || ptype.equalsIgnoreCase("OTCH")) {
            method = LocaleHelper.getString(R.string.TXT_PAYPAL);
        } else if (ptype.equalsIgnoreCase("KlarnaAuth")) {
            method = LocaleHelper.getString(R.string.TXT_KLARNA_TITLE) + ":";
        } else if (ptype.equalsIgnoreCase("elv")) {
            method = LocaleHelper.getString(R.string.title_activity_elv) + ":";
        } else if (ptype.equalsIgnoreCase("cab")) {
            method = LocaleHelper.getString(R.string.TXT_CLICKANDBUY) + ":";
        } else if (ptype.equalsIgnoreCase("applePay")) {
            method = LocaleHelper.getString(R.string.TXT_APPLY_PAY) + ":";
        } else if (ptype.equalsIgnoreCase("androidPay")) {
            method = LocaleHelper.getString(R.string.Android_Pay) + ":";
        } else if (ptype.equalsIgnoreCase("GPAY")) {
            method = LocaleHelper.getString(R.string.Google_Pay) + ":";
        } else if (ptype.equalsIgnoreCase("IDEL")) {
            method = String.format("%s:", LocaleHelper.getString(R.string.TXT_IDEAL));
        } else if (ptype.equalsIgnoreCase("BNCT")) {
            method = String.format("%s:", LocaleHelper.getString(R.string.TXT_BANCONTACT));
        } else if (ptype.equalsIgnoreCase("P24")) {
            method = LocaleHelper.getString(R.string.TXT_P24);
        } else if (ptype.equalsIgnoreCase("KPNS")) {
            method = LocaleHelper.getString(R.string.TXT_SOFORT);
        } else {
            method = ptype + ":";
        }
        payment_name.setText(method);
        payment_amount.setText(amountString);
        return payment_method_view;
    }

    /**
     * Draws the whole summary from cartSummary and the fields filled by the callback. It can run
     * many times; row maps, removeAllViews calls and the track-button count keep repeated runs
     * from duplicating views.
     */
    public final void populateViews() {
        if (this.orderIndex < 0 || this.orderEntries == null || this.orderEntries.size() < 1) {
            // Without an order sequence, the order date becomes the title; it is empty until the
            // response arrives.
            setTitle(this.orderDate);
        }
        this.orderIdText.setText(String.format("#%s", this.cartSummary.orderId));
        this.orderDateText.setText(this.orderDate);
        // the first item that decides it switches the page to the McRib layouts
        if (this.cartSummary.items_map != null && this.cartSummary.items_map.size() > 0) {
            Iterator<CartSummaryItem> it = this.cartSummary.items_map.values().iterator();
            while (it.hasNext()) {
                CartSummaryItem summaryItem = it.next();
                // The first item with upsell workflow "mc", source "pcu" and a size sets the flag.
                // Otherwise, when the summary has a "from" value, the first item with a size or
                // depth decides: the flag is set only for "mccanvas" or "mcmagnet", and the loop
                // stops either way.
                if ("mc".equals(summaryItem.upsellWorkflow) && "pcu".equals(summaryItem.upsellSource) && !TextUtils.isEmpty(summaryItem.item_size)) {
                    this.isMcRib = true;
                    break;
                }
                if (!TextUtils.isEmpty(this.cartSummary.from) && (!TextUtils.isEmpty(summaryItem.item_size) || !TextUtils.isEmpty(summaryItem.item_depth))) {
                    if ("mccanvas".equals(this.cartSummary.from) || TextUtils.equals("mcmagnet", this.cartSummary.from)) {
                        this.isMcRib = true;
                    }
                    break;
                }
            }
        }
        ViewGroup totalContainer = findViewById(R.id.container_total);
        // Swaps the title views and replaces the totals container's contents with the alternative
        // layout. removeAllViews keeps a single copy across renders, and the total labels below
        // are looked up inside this container so they come from whichever layout is present.
        if (this.isMcRib) {
            findViewById(R.id.common_order_title).setVisibility(View.GONE);
            findViewById(R.id.mcrib_order_title).setVisibility(View.VISIBLE);
            totalContainer.removeAllViews();
            View mcribSummaryTotalLayout = LayoutInflater.from(this).inflate(R.layout.mcrib_order_summary_total, (ViewGroup) null, false);
            totalContainer.addView(mcribSummaryTotalLayout);
        }
        LinearLayout lblTaxLinearLayout = findViewById(R.id.lblTaxLinearLayout);
        // The tax row starts hidden; only the US branch further down can show it.
        lblTaxLinearLayout.setVisibility(View.GONE);
        TextView lblTax = findViewById(R.id.lblTax);
        ArrayList sizeArray = SizeTypesHelper.sharedController().getSizes();
        Map<String, CartSummaryItem> items_map = this.cartSummary.items_map;
        if (items_map != null && items_map.size() > 0) {
            // Each item key takes one of three paths: keys that FilterPredicate matches in the
            // known size list use the size catalogue label, main keys starting with "backprinting"
            // use the caption, and all others fall back from caption to product title to the raw
            // main key.
            for (String skeyStr : items_map.keySet()) {
                CartSummaryItem objCartSummary = items_map.get(skeyStr);
                if (CollectionsKt.firstOrNull(sizeArray, new FilterPredicate(skeyStr, 0)) != null) {
                    // Size items with a zero count, or whose main key is not found in the
                    // catalogue, get no row.
                    if (objCartSummary != null && objCartSummary.item_count > 0) {
                        UpsellSizeCatalog.UpsellSizeDescription sizeObject = SizeTypesHelper.sharedController().findSizeByName(objCartSummary.item_size_mainkey);
                        if (sizeObject != null) {
                            String sizeDescriptionFull = sizeObject.stdLabel;
                            String price;
                            String amountS;
                            // A key equal to the size's free offer code shows FREE for both price
                            // and amount, whatever the stored prices are.
                            if (TextUtils.equals(skeyStr, sizeObject.freeOfferCode)) {
                                price = getResources().getString(R.string.strFREE);
                                amountS = getResources().getString(R.string.strFREE);
                            } else {
                                // Prices at or below 0.001 count as free to absorb float noise.
                                // Example: 0.0 shows FREE, 4.99 is formatted by the region
                                // formatter.
                                price = objCartSummary.item_price_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_price_org);
                                amountS = objCartSummary.item_amout_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_amout_org);
                            }
                            addItemRow(objCartSummary.item_count, skeyStr, sizeDescriptionFull, objCartSummary.item_size, price, amountS, objCartSummary.is_cancelled);
                        }
                    }
                } else if (objCartSummary.item_size_mainkey.startsWith("backprinting")) {
                    String strDescripton = objCartSummary.item_caption;
                    int count = objCartSummary.item_count;
                    String itemDepth = objCartSummary.item_size;
                    String price = objCartSummary.item_price_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_price_org);
                    String amountS = objCartSummary.item_amout_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_amout_org);
                    addItemRow(count, skeyStr, strDescripton, itemDepth, price, amountS, objCartSummary.is_cancelled);
                } else {
                    String description = objCartSummary.item_caption;
                    // Falls back to the product title for the main key, then to the main key
                    // itself, so a row never shows an empty description from these sources.
                    if (TextUtils.isEmpty(description)) {
                        description = GarleVelHelper.getProductTitle(objCartSummary.item_size_mainkey);
                        if (TextUtils.isEmpty(description)) {
                            description = objCartSummary.item_size_mainkey;
                        }
                    }
                    int count = objCartSummary.item_count;
                    String itemDepth = objCartSummary.item_size;
                    String price = objCartSummary.item_price_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_price_org);
                    addItemRow(count, skeyStr, description, itemDepth, price, objCartSummary.item_amout_org <= 0.001f ? getResources().getString(R.string.strFREE) : app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(objCartSummary.item_amout_org), objCartSummary.is_cancelled);
                }
            }
        }
        TextView lblSubtotal = totalContainer.findViewById(R.id.lblSubtotal);
        TextView lblShipping = totalContainer.findViewById(R.id.lblShipping);
        TextView lblShippingOrg = totalContainer.findViewById(R.id.lblShippingOrg);
        TextView manufactureLabel = findViewById(R.id.tv_manufacture_title);
        TextView manufactureValue = findViewById(R.id.tv_manufacture_price);
        // A zero subtotal shows FREE in red unless every item is cancelled; in that case the
        // formatted zero is shown in the default colour.
        if (this.cartSummary.subtotalOrg <= 0.0001f && !this.cartSummary.is_all_cancelled) {
            lblSubtotal.setText(R.string.free);
            lblSubtotal.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
        } else {
            String subtotalPrice = app.core3.LocaleHelper.getRegionPrice(this.cartSummary.subtotalOrg);
            lblSubtotal.setText(subtotalPrice);
            int subtotalColorId = android.R.color.tertiary_text_light;
            lblSubtotal.setTextColor(ContextCompat.getColor(this, subtotalColorId));
        }
        // Shipping follows the same rule as the subtotal: zero means FREE in red unless all items
        // are cancelled.
        if (this.cartSummary.shipping <= 0.0001f && !this.cartSummary.is_all_cancelled) {
            lblShipping.setText(R.string.free);
            lblShipping.setTextColor(ContextCompat.getColor(this, R.color.clrRed));
        } else {
            String shipping_txt = app.core3.LocaleHelper.getRegionPrice(this.cartSummary.shipping);
            lblShipping.setText(shipping_txt);
            lblShipping.setTextColor(ContextCompat.getColor(this, android.R.color.tertiary_text_light));
        }
        // The original shipping amount is removed for the alternative layout. It is hidden but
        // keeps its space when everything is cancelled or the saving is under 0.001, and hidden
        // when both amounts format to the same text. Otherwise it is shown next to the charged
        // amount with an extra paint flag. Example: 5.99 original and 0 charged shows FREE and
        // 5.99.
        if (this.isMcRib) {
            lblShippingOrg.setVisibility(View.GONE);
        } else if (this.cartSummary.is_all_cancelled || this.cartSummary.shippingOrg - this.cartSummary.shipping < 0.001f) {
            lblShippingOrg.setVisibility(View.INVISIBLE);
        } else {
            lblShippingOrg.setVisibility(View.VISIBLE);
            if (lblShipping.getText().toString().compareTo(app.core3.LocaleHelper.getRegionPrice(this.cartSummary.shippingOrg)) == 0) {
                lblShippingOrg.setVisibility(View.INVISIBLE);
            } else {
                lblShippingOrg.setText(app.core3.LocaleHelper.getRegionPrice(this.cartSummary.shippingOrg));
                lblShippingOrg.setPaintFlags(lblShippingOrg.getPaintFlags() | 16);
            }
        }
        // The manufacture row's parent is shown only for a non-empty name, and a colon is appended
        // when the name lacks one.
        if (manufactureLabel != null) {
            if (!TextUtils.isEmpty(this.cartSummary.manufactureName)) {
                View manufactureLabelRoot = (View) manufactureLabel.getParent();
                manufactureLabelRoot.setVisibility(View.VISIBLE);
                if (this.cartSummary.manufactureName != null && !this.cartSummary.manufactureName.endsWith(":")) {
                    manufactureLabel.setText(this.cartSummary.manufactureName + ":");
                } else {
                    manufactureLabel.setText(this.cartSummary.manufactureName);
                }
                if (!TextUtils.isEmpty(this.cartSummary.manufacturePrice)) {
                    // A converted price above 0.001 is formatted. Any other text except exactly
                    // "0" is shown verbatim, "0" is shown formatted, and an empty price is set as
                    // is.
                    float manufacturePrice = TextHelper.stringToFloat(this.cartSummary.manufacturePrice);
                    if (manufacturePrice > 0.001d) {
                        manufactureValue.setText(app.core3.LocaleHelper.getRegionPrice(manufacturePrice));
                    } else if (!this.cartSummary.manufacturePrice.equals("0")) {
                        manufactureValue.setText(this.cartSummary.manufacturePrice);
                    } else {
                        manufactureValue.setText(app.core3.LocaleHelper.getRegionPrice(manufacturePrice));
                    }
                } else {
                    manufactureValue.setText(this.cartSummary.manufacturePrice);
                }
            } else {
                View manufactureLabelRoot = (View) manufactureLabel.getParent();
                manufactureLabelRoot.setVisibility(View.GONE);
            }
        }
        // Only the US locale shows a tax row, and only when the tax is not exactly 0.
        if (LocaleHelper.isUS()) {
            if (Float.compare(this.cartSummary.tax, 0.0f) == 0) {
                lblTaxLinearLayout.setVisibility(View.GONE);
            } else {
                lblTaxLinearLayout.setVisibility(View.VISIBLE);
                lblTax.setText(app.core3.LocaleHelper.getRegionPrice(this.cartSummary.tax));
            }
        }
        // The additional tax row is drawn by TaxRowUpdater from the summary's name and amount.
        TaxRowUpdater.updateAddTax((ViewGroup) findViewById(R.id.lbl_add_tax), this.cartSummary.additionalTaxName, this.cartSummary.additionalTax);
        // Discount and credit rows appear only when the grand total is at least 0.001 below the
        // original; each is then shown with a leading minus if its own amount is at least 0.001.
        // Example: original 30, total 25, discount 5, credits 0 shows "-5.00" and hides credits.
        if (this.cartSummary.grandtotolOrg - this.cartSummary.grandtotal < 0.001f) {
            findViewById(R.id.layout_discount).setVisibility(View.GONE);
            findViewById(R.id.layout_credits).setVisibility(View.GONE);
        } else {
            float discount = CartSummary.getDiscount(this.cartSummary);
            if (discount < 0.001f) {
                findViewById(R.id.layout_discount).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_discount).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblDiscounttotal)).setText(String.format("-%s", app.core3.LocaleHelper.getRegionPrice(discount)));
            }
            float stored_credits = this.cartSummary.stored_credits_discount;
            if (stored_credits < 0.001f) {
                findViewById(R.id.layout_credits).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_credits).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblCreditstotal)).setText(String.format("-%s", app.core3.LocaleHelper.getRegionPrice(stored_credits)));
            }
        }
        ((TextView) findViewById(R.id.lblGrandtotal)).setText(app.core3.LocaleHelper.getRegionPrice(this.cartSummary.grandtotal));
        ConstraintLayout clVat = findViewById(R.id.cl_vat);
        // The VAT block is shown for a positive fee. A description replaces the label and hides
        // the rate, which still takes space; otherwise the rate is shown in parentheses.
        if (this.cartSummary.vatFee > 0.0f) {
            clVat.setVisibility(View.VISIBLE);
            TextView tvVatRate = clVat.findViewById(R.id.tv_vat_rate);
            if (!TextUtils.isEmpty(this.cartSummary.vatDesc)) {
                ((TextView) clVat.findViewById(R.id.tv_vat_label)).setText(this.cartSummary.vatDesc);
                tvVatRate.setVisibility(View.INVISIBLE);
            } else {
                tvVatRate.setVisibility(View.VISIBLE);
                tvVatRate.setText("(" + this.cartSummary.vatRate + ")");
            }
            ((TextView) clVat.findViewById(R.id.tv_vat_number)).setText(this.cartSummary.vatNumber);
            ((TextView) clVat.findViewById(R.id.tv_vat_fee)).setText(app.core3.LocaleHelper.getRegionPrice(this.cartSummary.vatFee.floatValue()));
        } else {
            clVat.setVisibility(View.GONE);
        }
        // The gift card row shows the parsed amount with "- " in front when it is above 0.001.
        if (this.giftCardAmount > 0.001d) {
            findViewById(R.id.order_summary_giftcard).setVisibility(View.VISIBLE);
            String giftCardText = String.format("- %s", app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(this.giftCardAmount));
            ((TextView) findViewById(R.id.cc_giftcard)).setText(giftCardText);
        } else {
            findViewById(R.id.order_summary_giftcard).setVisibility(View.GONE);
        }
        LinearLayout payment_method_layout = findViewById(R.id.payment_method_layout);
        // The payment list is rebuilt from orderJson on every render, so repeated calls do not
        // stack rows.
        payment_method_layout.removeAllViews();
        JSONObject order = this.orderJson;
        if (order != null) {
            JSONArray payments = order.optJSONArray("payments");
            if (payments != null) {
                for (int i = 0; i < payments.length(); i++) {
                    // Each entry has its own try, so one bad entry skips only its own row. "gw"
                    // and "voucher" entries get no row; "gw" fills the wallet fields instead.
                    try {
                        JSONObject jsonPPayment = payments.getJSONObject(i);
                        String ptype = jsonPPayment.optString("ptype");
                        if (ptype.equalsIgnoreCase("gw") || ptype.equalsIgnoreCase("voucher")) {
                            if (ptype.equalsIgnoreCase("gw")) {
                                this.googleWalletAccount = jsonPPayment.optString("google_wallet_account");
                                this.googleWalletDescription = jsonPPayment.optString("google_wallet_description");
                                this.googleWalletAmount = (float) jsonPPayment.optDouble("amount");
                            }
                        } else {
                            LinearLayout paymentView = createPaymentMethodView(jsonPPayment);
                            payment_method_layout.addView(paymentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        View googlePayLayout = findViewById(R.id.google_wallet_layout);
        // A non-empty wallet account hides the whole regular payment list and shows the wallet
        // block with the lowercased account, its description and the amount after "- ".
        if (this.googleWalletAccount != null && !this.googleWalletAccount.isEmpty()) {
            payment_method_layout.setVisibility(View.GONE);
            googlePayLayout.setVisibility(View.VISIBLE);
            String lowerCaseUsername = this.googleWalletAccount.toLowerCase();
            ((TextView) findViewById(R.id.text_username)).setText(lowerCaseUsername);
            ((TextView) findViewById(R.id.text_payment_descriptions)).setText(this.googleWalletDescription);
            ((TextView) findViewById(R.id.cc_grand_total_wallet)).setText("- " + app.core3.LocaleHelper.getRegionPrice(this.googleWalletAmount));
        } else {
            payment_method_layout.setVisibility(View.VISIBLE);
            googlePayLayout.setVisibility(View.GONE);
        }
        String strShippingMethods = this.shipMethodPrefix;
        // A shipping name from the summary takes priority over the prefix built from "shipMethod".
        if (!TextUtils.isEmpty(this.cartSummary.shoppingCartShipping.shippingName)) {
            strShippingMethods = this.cartSummary.shoppingCartShipping.shippingName;
        }
        ((TextView) findViewById(R.id.shipping_method_title)).setText(strShippingMethods);
        TextView ordersummaryPromocodeInfo = findViewById(R.id.ordersummary_promocode_info);
        // The promo line is filled with the code when one exists; otherwise it is hidden but keeps
        // its space.
        if (!TextUtils.isEmpty(this.cartSummary.promo) && ordersummaryPromocodeInfo != null) {
            ordersummaryPromocodeInfo.setVisibility(View.VISIBLE);
            ordersummaryPromocodeInfo.setText(String.format(getResources().getString(R.string.payment_promocode_info), this.cartSummary.promo));
        } else if (ordersummaryPromocodeInfo != null) {
            ordersummaryPromocodeInfo.setVisibility(View.INVISIBLE);
        }
        // Tracking needs the shipped flag, a bound button and no hide extra. With two or more
        // delivery numbers the single button is hidden and one button per package is added;
        // otherwise the single button, which uses deliveryNo, is shown.
        if (this.showTrackButtons && this.trackShipmentButton != null && !this.hideTrackButton) {
            int delivery_length = this.deliveryNos.size();
            this.deliverButtonLayout.setVisibility(View.VISIBLE);
            if (delivery_length > 1) {
                this.trackShipmentButton.setVisibility(View.GONE);
                // All per-package buttons share this one params object with equal side margins and
                // a centred position.
                int padding = ScreenUtils.dp2px(10.0f);
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.leftMargin = padding;
                buttonLayoutParams.rightMargin = padding;
                buttonLayoutParams.topMargin = (padding * 3) / 2;
                // The top margin is 1.5 times the side padding,
                // e.g. 15dp with 10dp padding.
                buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                for (int i = 0; i < delivery_length; i++) {
                    int numberM = i + 1;
                    // one button per package, created only once
                    if (numberM > this.trackButtons.size()) {
                        AppCompatButton trackButton = new AppCompatButton(this, null);
                        trackButton.setLayoutParams(buttonLayoutParams);
                        trackButton.setTextColor(Color.WHITE);
                        trackButton.setPadding(padding, 0, padding, 0);
                        trackButton.setText(LocaleHelper.getString(R.string.TXT_TRACK_PACKAGE) + " " + numberM);
                        ViewCompat.setBackgroundTintList(trackButton, ContextCompat.getColorStateList(this, R.color.btn_default_holo_light_color));
                        this.deliverButtonLayout.addView(trackButton);
                        // The tag carries this package's delivery number, so the listener reads
                        // the number of the button that was clicked.
                        trackButton.setTag(this.deliveryNos.get(i));
                        trackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                String deliveryNo__ = (String) button.getTag();
                                String trackURL = ApiUrls.getTrackShipmentUrl(deliveryNo__, OrderSummaryActivity.this.cartSummary.orderId);
                                WebViewActivity.actionStart(OrderSummaryActivity.this, trackURL, LocaleHelper.getString(R.string.TXT_TRACK_SHIPMENT), false);
                            }
                        });
                        this.trackButtons.add(trackButton);
                    }
                }
            } else {
                this.trackShipmentButton.setVisibility(View.VISIBLE);
            }
        }
        // A sale discount title replaces the discount label only when its value is positive and
        // the title is non-empty.
        if (this.cartSummary.sale_8x10_discount_value > 0.0f && !TextUtils.isEmpty(this.cartSummary.sale_8x10_discount_title)) {
            TextView titleDiscount = findViewById(R.id.titleDiscount);
            if (titleDiscount != null) {
                titleDiscount.setText(this.cartSummary.sale_8x10_discount_title);
            }
        }
        // The additional shipping list and its container are bound by
        // ShoppingCartShippingListUtils from the summary's shipping list.
        ShoppingCartShippingListUtils.bindShippingList(this.shippingRecycler, this.cartSummary.shippingList, findViewById(R.id.ll_shipping_container), null, 1);
    }

    /**
     * Sets the five loading indicators beside shipping, tax, discount, credits and grand total to
     * INVISIBLE, so they keep their layout space.
     */
    public final void setWheelsHidden(boolean show) {
        findViewById(R.id.wheelShipping).setVisibility(View.INVISIBLE);
        findViewById(R.id.wheelTax).setVisibility(View.INVISIBLE);
        findViewById(R.id.wheelDiscounttotal).setVisibility(View.INVISIBLE);
        findViewById(R.id.wheelCreditstotal).setVisibility(View.INVISIBLE);
        findViewById(R.id.wheelGrandtotal).setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses loadingDialog only when the page is not finishing and the dialog exists; any
     * exception is logged instead of being thrown.
     */
    public final void dismissLoadingDialog() {
        try {
            if (!isFinishing() && this.loadingDialog != null) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }
}
