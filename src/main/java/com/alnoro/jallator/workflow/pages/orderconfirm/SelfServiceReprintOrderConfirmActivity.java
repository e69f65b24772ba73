/*
 * Shows the confirmation screen after a reprint order is placed. All of the work happens in one
 * pass of onCreate. It reads the order, the option ids, the delivery dates and the shipping-day
 * bounds from the launching intent. It then shows the stored shipping address and adds one row for
 * each reprint of the selected order whose option id was ordered. Last, it builds the
 * shipping-time summary from the intent or from remote config. The Done menu item records the cart
 * change and returns home, and the back key is swallowed.
 */
package com.alnoro.jallator.workflow.pages.orderconfirm;

import account.AccountManager;
import account.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import app.core.MergeApiRequester;
import app.display.ScreenUtils;
import app.log.FontCache;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.OrderInfo;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfServiceReprintOrderConfirmActivity extends FBYActivity {

    /**
     * The value -1 means the intent carried no day bound. The intent values are used for the
     * summary only when both differ from -1; otherwise remote config supplies the days.
     */
    public int minDate = -1, maxDate = -1;
    public Typeface mTypeface = null;
    public String orderId;
    /**
     * optionIds and deliveryDates are parallel lists, so the date at index j belongs to the option
     * id at index j.
     */
    public ArrayList<String> optionIds, deliveryDates;
    public String shippingMethod;
    public OrderInfo selectedOrder;
    public AddressCellView addressCell;
    public String addressId;
    
    //Showing user the number of days to receive each pack of reprints.
    public TextView summaryShippingInfoView;

    /* (non-Javadoc)
     * @see com.alnoro.jallator.FBYActivity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ActivityMenus.CommonSetActionbarIcon(this);
        setContentView(R.layout.activity_selfservice_reprint_orderconfirm);
        getmToolbar().setContentInsetsRelative(AppUtils.dipToPixels(16), 0);
        //Get merge data , because we get the addressId here
        ArrayList<String> ids = new ArrayList<>();
        ids.add("register");
        ids.add("ab");
        ids.add("activity");
        ids.add("preferences");
        ids.add("customer");
        // The merge request is sent before the intent is checked, so it goes out even when the
        // screen has nothing else to bind.
        MergeApiRequester.getInstance().requestMergeData(true, false, ids, null);
        Intent intent = getIntent();
        // Returning here leaves the layout inflated but nothing bound to it.
        if(intent == null){ return; }

        mTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);

        minDate = intent.getIntExtra("minDate", -1);
        maxDate = intent.getIntExtra("maxDate", -1);
        orderId = intent.getStringExtra("orderid");
        addressId = intent.getStringExtra("addressId");

        optionIds = intent.getStringArrayListExtra("optionIds");
        // Tablets with the 3x4 layout read the "deliverdates" list and all other devices read
        // "deliverdates_s". Either list has to line up index by index with optionIds.
        if(ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4){// tablet
            deliveryDates = intent.getStringArrayListExtra("deliverdates");
        } else {
            deliveryDates = intent.getStringArrayListExtra("deliverdates_s");
        }

        shippingMethod = intent.getStringExtra("shippingMethod");

        addressCell = findViewById(R.id.address_cell);

        // The address cell appears only when an address id was passed and the address book holds
        // that id, and it is hidden when bindAddress reports failure. An exception from the lookup
        // is only printed, so the cell keeps the visibility it has in the layout.
        if(!TextUtils.isEmpty(addressId) && addressCell != null) {
            try {
                ShippingAddress address = AccountManager.getAddressBook().getAddressById(addressId);
                if(addressCell != null && address != null){
                    addressCell.setCellMode(AddressCellView.CellMode.CELL_REPRINT_ORDER_CONFIRM);
                    if(!addressCell.bindAddress(address)){
                        addressCell.setVisibility(View.GONE);
                    } else {
                        addressCell.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //parse selected order
        String orderInfoString = intent.getStringExtra("selected_order");
        if(!TextUtils.isEmpty(orderInfoString)) {
            try {
                // A malformed JSON string leaves selectedOrder null, so no reprint rows are built
                // and the order date stays empty.
                selectedOrder = (OrderInfo) OrderInfo.convertObject(new JSONObject(orderInfoString), "order");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayList<OrderInfo.Reprint> reprintList = new ArrayList<>();
        // Each reprint is matched against every ordered option id, ignoring case. For example,
        // reprints [A, B] with optionIds ["b"] give one row for B dated deliveryDates[0]. An id
        // listed twice in optionIds gives two rows. When the order has reprints, optionIds must be
        // non-null and deliveryDates must be at least as long as optionIds.
        if(selectedOrder != null && selectedOrder.reprints != null){
            for (int i = 0; i < selectedOrder.reprints.size(); i++) {
                String optionId = selectedOrder.reprints.get(i).optionId;
                for (int j = 0; j < optionIds.size(); j++) {
                    if(optionId.equalsIgnoreCase(optionIds.get(j))) {
                        OrderInfo.Reprint reprint = new OrderInfo.Reprint();
                        reprint.optionId = optionId;
                        reprint.title = selectedOrder.reprints.get(i).title;
                        reprint.dateShipped = deliveryDates.get(j);
                        reprint.productTypeId = selectedOrder.reprints.get(i).productTypeId;
                        reprint.productTypeId2 = selectedOrder.reprints.get(i).productTypeId2;
                        reprintList.add(reprint);
                    }
                }
            }
        }


        RelativeLayout orderSummary = findViewById(R.id.purchased_header);
        if(orderSummary != null){
            TextView o = orderSummary.findViewById(R.id.order_id);
            // The localized order label is upper-cased and joined to the id with a space, so a
            // label "Order" with id "123" reads "ORDER 123".
            if(o != null){ o.setText(String.format("%s %s", LocaleHelper.getString(R.string.strOrder).toUpperCase(), orderId)); }
            TextView od = orderSummary.findViewById(R.id.order_date);
            if(od != null && selectedOrder != null) od.setText(selectedOrder.dateOrdered);
        }

        for (int i = 0; i < reprintList.size(); i++) {
            OrderInfo.Reprint reprint = reprintList.get(i);
            // Rows are appended to purchased_list in reprintList order. Because they are inflated
            // without a parent, their root layout params from the XML are not applied.
            LinearLayout orderList = findViewById(R.id.purchased_list);
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout orderItem = (RelativeLayout)layoutInflater.inflate(R.layout.reprint_myorders_list_item, null);
            if(orderItem != null){
                orderList.addView(orderItem);

                ProgressBar loading = orderItem.findViewById(R.id.loading);
                TextView productDesc = orderItem.findViewById(R.id.purchased_info_gene);
                TextView deliverDate = orderItem.findViewById(R.id.purchased_info_shipping_date);
                TextView arrivedDate = orderItem.findViewById(R.id.purchased_info_arrive_date);
                View divDeleCart = orderItem.findViewById(R.id.slidming_menu_div);
                // Only the first space of the title is doubled, so "Photo Book Set" becomes "Photo
                // Book Set".
                productDesc.setText(reprint.title.replaceFirst(" ", "  "));
                productDesc.setTypeface(mTypeface);
                // Type 18 rows show the manufacturing text and every other type shows the
                // reprinting text.
                if (reprint.productTypeId == 18) {
                    deliverDate.setText(LocaleHelper.getString(R.string.TXT_MANUFACTURING));//制作中
                } else {
                    deliverDate.setText(LocaleHelper.getString(R.string.TXT_REPRINTING));//reprting
                }
                // The arrive-by format is filled with the delivery date taken from the parallel
                // dates list.
                arrivedDate.setText(String.format(LocaleHelper.getString(R.string.TXT_ARRIVE_BY), reprint.dateShipped));
                orderItem.findViewById(R.id.image_arrow).setVisibility(View.INVISIBLE);

                divDeleCart.setVisibility(View.GONE);
            }
        }

        summaryShippingInfoView = findViewById(R.id.order_summary_shippinginfo);
        if(summaryShippingInfoView!=null && mTypeface!=null){
            summaryShippingInfoView.setTypeface(mTypeface);
        }
        boolean includeGiftBox = false;
        // The thank-you text is replaced and the gift-box wording is chosen only when exactly one
        // row exists and it is type 18. Two type 18 rows still get the normal wording.
        if(reprintList.size() == 1 && reprintList.get(0).productTypeId == 18) {
            ((TextView)findViewById(R.id.order_confirme_thankyou)).setText(getString(R.string.TXT_MISSING_PHOTO_BOX_INFO));
            includeGiftBox = true;
        }
        String shippingInfo = "";
        String orderComplateMessage = intent.getStringExtra("orderComplateMessage");
        // A non-empty orderComplateMessage replaces the computed text entirely. Otherwise the
        // format is picked by three choices: express or other shipping, gift box or not, and
        // intent or remote-config days. For example, minDate 3, maxDate 5 and method "EXPSHIP"
        // match "expship" ignoring case, so the express confirm text is filled with 3 and 5.
        if(TextUtils.isEmpty(orderComplateMessage)) {
            if(minDate != -1 && maxDate != -1) {// got min and max days from jsContext
                if(!TextUtils.isEmpty(shippingMethod)
                        && shippingMethod.compareToIgnoreCase("expship") == 0) {
                    if(includeGiftBox)
                        shippingInfo = String.format(LocaleHelper.getString(R.string.TXT_REPRINT_GIFT_BOX_ONLY_CONFIRM_INFO), minDate, maxDate);
                    else
                        shippingInfo = String.format(LocaleHelper.getString(R.string.TXT_REPRINT_CONFIRM_INFO), minDate, maxDate);
                } else {
                    if(includeGiftBox)
                        shippingInfo = String.format(LocaleHelper.getString(R.string.TXT_REPRINT_GIFT_BOX_ONLY_STD_CONFIRM_INFO), minDate, maxDate);
                    else
                        shippingInfo = String.format(LocaleHelper.getString(R.string.TXT_REPRINT_STD_CONFIRM_INFO), minDate, maxDate);
                }
            } else {// got min and max days from remoteConfig
                // This branch runs when either intent bound is -1. It takes the express or
                // standard min/max days from remote config and reads the formats through
                // getResources rather than LocaleHelper.
                if(!TextUtils.isEmpty(shippingMethod)
                        && shippingMethod.compareToIgnoreCase("expship") == 0) {
                    if(includeGiftBox)
                        shippingInfo = String.format(getResources().getString(R.string.TXT_REPRINT_GIFT_BOX_ONLY_CONFIRM_INFO), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax));
                    else
                        shippingInfo = String.format(getResources().getString(R.string.TXT_REPRINT_CONFIRM_INFO), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax));
                } else {
                    if(includeGiftBox)
                        shippingInfo = String.format(getResources().getString(R.string.TXT_REPRINT_GIFT_BOX_ONLY_STD_CONFIRM_INFO), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax));
                    else
                        shippingInfo = String.format(getResources().getString(R.string.TXT_REPRINT_STD_CONFIRM_INFO), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMin), RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayStdMax));
                }
            }
        } else {
            shippingInfo = orderComplateMessage;
        }
        // The layout must contain order_summary_shippinginfo, because the null check above only
        // guarded the typeface.
        summaryShippingInfoView.setText(shippingInfo);
        setTitle(LocaleHelper.getString(R.string.TXT_REPRINT_SUMMARY));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        //return inflate menu, add next button to actionbar
        ActivityMenus.CommonMenuCreation(menu, R.string.TXT_DONE, -1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigate_next) {
            // Done records a change for the current cart guid, triggers the app's cart action and
            // then leaves navigation to goHome. True marks the item as handled.
            MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 19);
            PurpleRainApp.getLastInstance().handleCartAction(3);
            OrderDialogs.getInstance().goHome(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The empty body swallows the back key, so the screen is left through Done.
     */
    @Override
    public final void onBackPressed() {

    }

}
