/*
 * Shows the confirmation page for one order in a cart that may hold several orders, and lets the
 * user step through them one page per order. initLayout reads the page index into navigationDepth,
 * then sets the title and builds summary from either that order's stored response or the orderInfo
 * extra. setupMenu and onNextClicked compare navigationDepth with the size of Cart.orderList. Next
 * opens the following page, and the last page leaves through rewards or home. onCreate also sets
 * up a row of product icons, each opening a remote-config link, with visibility chosen by link
 * presence and locale.
 */
package com.alnoro.jallator.workflow.pages.sylenia.finallize;

import account.RemoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.finallize.MDSyleNiaConfirmActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaSummary;

import app.common.MarketCollectTracker;
import app.common.OrderDialogs;

import app.orderconfirm.OrderSummaryLinks;

import app.log.AnalyticsEvents;

import app.display.ScreenUtils;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

public class FPSyleNiaConfirmActivity extends MDSyleNiaConfirmActivity implements View.OnClickListener {

    /**
     * Holds the product URLs under integer keys. onClick opens each link by the same key it was
     * registered under in onCreate.
     */
    public OrderSummaryLinks productLinks = new OrderSummaryLinks();

    /**
     * Product icons looked up in onCreate. Each is bound to this activity's onClick.
     */
    public AppCompatImageView fcImageView,ptImageView,pbImageView,inkImageView,giftImageView;
    public View placeholderView;
    public ConstraintLayout appZoneLayout;

    /**
     * Example: with 3 orders, pages 0 and 1 show Next and page 2 shows Done. With 1 order, 0 + 1 <
     * 1 fails, so Done is shown.
     */
    @Override
    public final void setupMenu(Menu menu) {
        Cart cart = Cart.getInstance();
        int count = cart.orderList.size();
        if (navigationDepth + 1 < count) {
            ActivityMenus.CommonMenuCreation(menu, R.string.TXT_NEXT, -1);
        } else {
            ActivityMenus.CommonMenuCreation(menu, R.string.TXT_DONE, -1);
        }
    }

    @Override
    public final void initLayout() {
        // Defaults to 0 when the extra is absent. setupMenu and onNextClicked use this value
        // later.
        navigationDepth = getIntent().getIntExtra("INTENT_PAGE_INDEX", 0);
        Cart cart = Cart.getInstance();

        // Multi-order: the title shows the 1-based position, e.g. index 1 of 3 gives "2 of 3", and
        // summary is built from that order's stored response. A single order or a null list
        // instead builds summary from the orderInfo extra.
        if(cart.orderList != null  &&  cart.orderList.size() > 1)
        {
            int index = navigationDepth;
            this.setTitle(String.format(LocaleHelper.getString(R.string.TXT_HC_CONFIRM_TITLE), index + 1, cart.orderList.size()));
            cart.orderList.get(index);
            Cart.OrderEntry entry = cart.orderList.get(index);
            summary = new MDSyleNiaSummary();
            // If the stored response is malformed, only the stack trace is printed and summary
            // stays a fresh, unfilled object.
            try {
                MDSyleNiaSummary.convertPayResponseToOrderInfo(new JSONObject(entry.response), summary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Up navigation is enabled only from the second order on.
            if(index > 0){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        else
        {
            this.setTitle(LocaleHelper.getString(R.string.title_activity_orderconfirm));
            String orderInfo = getIntent().getStringExtra("orderInfo");
            // When the extra is missing or empty, summary is not assigned here.
            if (!TextUtils.isEmpty(orderInfo)) {
                summary = new MDSyleNiaSummary();
                try {
                    MDSyleNiaSummary.convertPayResponseToOrderInfo(new JSONObject(orderInfo), summary);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onNextClicked() {
        Cart cart = Cart.getInstance();
        int size = cart.orderList.size();
        // While more orders remain, the confirmation page for the next index opens. For example,
        // at depth 0 with 2 orders, page 1 starts.
        if(navigationDepth + 1 < size){
            cart.orderList.get(navigationDepth + 1);
            OrderConfirmActivity.actionStart(this,navigationDepth + 1);
        }else{
            // On the last page, a multi-order cart goes to rewards from the order-summary entry
            // point. A single order records a cart change for cartGuid and resets to home.
            if(Cart.getInstance().orderList.size() > 1) {
                RewardsManager.getInstance().openRewards(this, RewardsManager.RewardsEntryPoint.ORDER_SUMMARY, "");
            } else {
                MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 17);
                OrderDialogs.getInstance().resetAndGoHome(this);
            }
        }
    }


    /**
     * Each icon opens the link stored under its key and reports a tap with a product label. Clicks
     * from any other view id are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.AppCompatImageView_fc:
                productLinks.openLink(this,4);
                AnalyticsEvents.orderSummaryScreenAppButtonTapped("FP Cards");
                break;
            case R.id.AppCompatImageView_pt:
                productLinks.openLink(this,3);
                AnalyticsEvents.orderSummaryScreenAppButtonTapped("PhotoTiles");
                break;
            case R.id.AppCompatImageView_pb:
                productLinks.openLink(this,2);
                AnalyticsEvents.orderSummaryScreenAppButtonTapped("PhotoBooks");
                break;
            case R.id.AppCompatImageView_ink:
                productLinks.openLink(this,5);
                AnalyticsEvents.orderSummaryScreenAppButtonTapped("InkCards");
                break;
            case R.id.AppCompatImageView_gift:
                productLinks.openLink(this,6);
                AnalyticsEvents.orderSummaryScreenAppButtonTapped("FP Gifts");
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.productLinks.fcUrl = "";
        this.productLinks.ptUrl = "";
        this.productLinks.pbUrl = "";
        this.productLinks.inkUrl = "";
        this.productLinks.giftUrl = "";
        // Link keys: 2 photo books, 3 photo tiles, 4 cards, 5 ink cards, 6 gifts
        this.productLinks.setLink(4, RemoteConfig.getFCLink());
        this.productLinks.setLink(2, RemoteConfig.getPBLink());
        this.productLinks.setLink(3, RemoteConfig.getPTLink());
        this.productLinks.setLink(5, RemoteConfig.getInkLink());
        this.productLinks.setLink(6, RemoteConfig.getGiftLink());

        // These lookups come after super.onCreate, which has to set the content view first.
        // Otherwise findViewById returns null and the listener calls below throw.
        this.fcImageView = findViewById(R.id.AppCompatImageView_fc);
        this.ptImageView = findViewById(R.id.AppCompatImageView_pt);
        this.pbImageView = findViewById(R.id.AppCompatImageView_pb);
        this.inkImageView = findViewById(R.id.AppCompatImageView_ink);
        this.giftImageView = findViewById(R.id.AppCompatImageView_gift);
        this.placeholderView = findViewById(R.id.View_placeholder);
        this.appZoneLayout = findViewById(R.id.ConstraintLayout_AppZone);
        this.fcImageView.setOnClickListener(this);
        this.ptImageView.setOnClickListener(this);
        this.pbImageView.setOnClickListener(this);
        this.inkImageView.setOnClickListener(this);
        this.giftImageView.setOnClickListener(this);
        appZoneLayout.setVisibility(View.VISIBLE);
        // Collects the visible icons in display order: cards, tiles, books, ink cards, gifts. Only
        // these icons are resized below.
        List<View> shownViewList = new ArrayList<>();
        // Gift and ink icons need their link and the US locale, and the cards icon needs its link
        // and the UK locale. Tiles and books are shown either way.
        boolean isGiftLinkVisible = this.productLinks.hasLink(6) && LocaleHelper.isUS();
        boolean isInlCardLinkVisible = this.productLinks.hasLink(5) && LocaleHelper.isUS();
        boolean isFPUKCardLinkVisible = this.productLinks.hasLink(4) && LocaleHelper.isUK();

        ptImageView.setVisibility(View.VISIBLE);
        pbImageView.setVisibility(View.VISIBLE);
        this.inkImageView.setVisibility(isInlCardLinkVisible ? View.VISIBLE : View.GONE);
        this.giftImageView.setVisibility(isGiftLinkVisible ? View.VISIBLE : View.GONE);
        this.fcImageView.setVisibility(isFPUKCardLinkVisible ? View.VISIBLE : View.GONE);
        if (isFPUKCardLinkVisible) {
            shownViewList.add(fcImageView);
        }
        shownViewList.add(ptImageView);
        shownViewList.add(pbImageView);
        if (isInlCardLinkVisible) {
            shownViewList.add(inkImageView);
        }
        if (isGiftLinkVisible) {
            shownViewList.add(giftImageView);
        }
        if (!shownViewList.isEmpty()) {
            // Each icon nominally takes ptWidth. When the visible icons together exceed the screen
            // width, each gets an equal share of the width minus margin. Example: if ptWidth is
            // 300, margin 60 and the screen 1080, then 4 icons sum to 1200 > 1080, so each becomes
            // (1080 - 60) / 4 = 255.
            int ptWidth = ScreenUtils.dp2px(100.0F);
            int margin = ScreenUtils.dp2px(20.0F);
            int productsSum = ptWidth * shownViewList.size();
            int screenWidth = ScreenUtils.getScreenWidth(this);
            if (productsSum > screenWidth) {
                int newWidth = screenWidth - margin;
                // Integer division drops the remainder. For example, 1020 / 7 gives 145, leaving 5
                // pixels unassigned.
                newWidth = newWidth / shownViewList.size();
                for (View view : shownViewList) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = newWidth;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
        // The placeholder depends only on whether the ink or cards link exists, not on the locale
        // checks used for the icons.
        boolean isPlaceHolderVisible = this.productLinks.hasLink(5) || this.productLinks.hasLink(4);
        placeholderView.setVisibility(isPlaceHolderVisible ? View.VISIBLE : View.GONE);
    }

}
