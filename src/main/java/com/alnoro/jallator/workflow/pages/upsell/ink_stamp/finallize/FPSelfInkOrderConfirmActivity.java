/*
 * Shows a confirmation page for one order in the shared Cart.orderList, one page per order.
 * setupViews reads the page index from the intent into backStackDepth. With several orders it puts
 * "n of total" in the title and clears orderData; otherwise it builds orderData from the
 * "orderInfo" JSON extra. inflateMenu and onNextClicked both compare backStackDepth + 1 with the
 * list size. While orders remain they show Next and open the next page; on the last page, several
 * orders lead to rewards and a single order leads home.
 */
package com.alnoro.jallator.workflow.pages.upsell.ink_stamp.finallize;

import android.text.TextUtils;
import android.view.Menu;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize.MDSelfSelbeDexConfirmActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.PayOrderInfo;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class FPSelfInkOrderConfirmActivity extends MDSelfSelbeDexConfirmActivity {

    @Override
    public final void inflateMenu(Menu menu) {

        // With 3 orders, pages 0 and 1 get Next (1 < 3, 2 < 3) and page 2 gets Done (3 is not <
        // 3).
        if (backStackDepth + 1 < Cart.orderList.size()) {
            ActivityMenus.CommonMenuCreation(menu,R.string.TXT_NEXT,-1);
        } else {
            //final order, show done menu
            ActivityMenus.CommonMenuCreation(menu,R.string.TXT_DONE,-1);
        }
    }

    @Override
    public final void setupViews() {
        //init back stack param
        backStackDepth = getIntent().getIntExtra("INTENT_PAGE_INDEX", 0);

        // A null or one-entry list falls to the single-order branch below.
        LinkedList<Cart.OrderEntry> originalOrders = Cart.orderList;
        if (originalOrders != null && originalOrders.size() > 1) {
            // several orders: show the position of this one in the title
            String title = String.format(LocaleHelper.getString(R.string.TXT_HC_CONFIRM_TITLE), backStackDepth + 1, originalOrders.size());
            setTitle(title);
            // In multi-order mode no pay-response data is shown, so any earlier orderData is
            // dropped.
            orderData = null;

            // show the back button after the first order
            if (backStackDepth > 0) {
                // Page 0 never turns on the up button; later pages do.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setTitle(LocaleHelper.getString(R.string.title_activity_orderconfirm));
            // parse the order info from the pay response json
            String innerJson = getIntent().getStringExtra("orderInfo");
            // A missing or empty extra leaves orderData as it was.
            if(!TextUtils.isEmpty(innerJson)){
                orderData = new PayOrderInfo();
                try {
                    // If the JSON is malformed, the trace is printed and orderData stays the new
                    // object created above, not null.
                    PayOrderInfo.convertPayResponseToOrderInfo(new JSONObject(innerJson), orderData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onNextClicked() {
        if (backStackDepth + 1 < Cart.orderList.size()) {
            // Opens the page for the next index.
            OrderConfirmActivity.actionStart(FPSelfInkOrderConfirmActivity.this, backStackDepth + 1);
        } else {
            // The last page branches on how many orders there were, not on this page's data.
            if(Cart.orderList.size() > 1){
                // go to rewards
                RewardsManager.getInstance().openRewards(FPSelfInkOrderConfirmActivity.this, RewardsManager.RewardsEntryPoint.ORDER_SUMMARY, "");
            }else {
                // Records a cart change for the current cart guid before the cart is reset and the
                // user returns home.
                MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 17);
                OrderDialogs.getInstance().resetAndGoHome(this);
            }
        }
    }
}
