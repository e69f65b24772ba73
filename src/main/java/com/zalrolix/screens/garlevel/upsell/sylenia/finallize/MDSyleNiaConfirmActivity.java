/*
 * Shows the confirmation screen for a finished order, filled from the summary. onCreate leaves
 * upsell mode, clears pending upsells and runs the subclass's initLayout, which must supply
 * summary because orderID and items are read right after it. It then applies a medium font to the
 * headline labels and inflates one row per summary item. onResume fills the subtotal, shipping,
 * US-only tax, grand total, gift card line, shipping captions and region logo. Subclasses supply
 * the menu, layout setup and next action, and back is ignored while navigationDepth is zero.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.finallize;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.log.FontCache;
import app.upsell3.MenuHelper;
import app.upsell4.UpsellManager;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaOrderInfo;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaSummary;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaSummaryItem;

import androidx.core.content.ContextCompat;

import java.util.List;

public abstract class MDSyleNiaConfirmActivity extends MDActivity {

    public static final int INITIAL_FLAG = 0;

    /**
     * Loaded once in onCreate from the raw font resource; each label is left with its default font
     * when this stays null.
     */
    public Typeface typeface = null;
    public MDSyleNiaSummary summary;

    /**
     * Both shipping views are looked up in onCreate and written in onResume, so onCreate must run
     * first.
     */
    public TextView shippingTitleView;
    public TextView shippingInfoView;

    public LinearLayout taxLayout;
    public TextView taxView;

    /**
     * Starts at zero and is never raised in this class, so system back and the home button do
     * nothing unless a subclass increases it.
     */
    public int navigationDepth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.md_activity_sylenia_orderconfirm);

        MenuHelper.CommonSetActionbarIcon(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Gives the toolbar a 16dp start inset converted to pixels, for example 32px at density
        // 2.0, and no end inset.
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(AppState.getApplication(), 16), 0);

        UpsellManager.getInstance().leaveUpsellMode(true);

        Bundle extras = getIntent().getExtras();

        // Clearing the upsells here means later screens start without any upsell choices left over
        // from this order.
        UpsellManager.getInstance().leaveUpsellMode(true);
        UpsellManager.getInstance().clearUpsells();

        // The subclass hook runs before any view lookup or summary read below, so it can set the
        // content and the summary they depend on.
        initLayout();

        // Use custom font
        shippingTitleView = (TextView) findViewById(R.id.orderconfirm_shipping_title);
        shippingInfoView = findViewById(R.id.order_summary_shippinginfo);
        FontCache fontCache = FontCache.getInstance();
        typeface = fontCache.loadTypeface(R.raw.roboto_medium);

        TextView edit = findViewById(R.id.lblOrderID);
        if (edit != null)
            if (typeface != null)
                edit.setTypeface(typeface);
        edit.setText(String.format(LocaleHelper.getString(R.string.strOrderSummaryFmt), summary.orderID));


 
        edit = findViewById(R.id.lblOrderDate);
        if (edit != null) {
            if (null != typeface) {
                edit.setTypeface(typeface);
            }
        }

        edit = findViewById(R.id.order_confirme_thankyou);
        if (null != edit) {
            if (null != typeface) {
                edit.setTypeface(typeface);
            }
        }

        edit = findViewById(R.id.orderconfirm_grandtotal_title);
        if (null != edit) {
            if (null != typeface) {
                edit.setTypeface(typeface);
            }
        }

        edit = findViewById(R.id.orderconfirm_lblGrandtotal);
        if (null != edit) {
            if (null != typeface) {
                edit.setTypeface(typeface);
            }
        }
        
        taxLayout = findViewById(R.id.lblTaxLinearLayout);
        // Hidden by default; onResume shows it again only for US orders with a nonzero tax.
        taxLayout.setVisibility(View.GONE);
        taxView = findViewById(R.id.orderconfirm_lblTax);

        // Add the item information to the screen
        if (null != summary.items && summary.items.size() > 0) {
            for ( int i = 0; i < summary.items.size(); ++i ) {
                MDSyleNiaSummaryItem item = summary.items.get(i);
                // Any value under 0.001, including zero and negatives, shows the FREE string
                // instead of a price; for example 0.0 gives FREE and 4.99 gives the
                // region-formatted 4.99.
                String price = item.item_price < 0.001F ?
                        getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_price);
                String amount = item.item_amount < 0.001F ?
                        getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(item.item_amount);

                boolean bStrikeThrough = item.is_discount;
                int uQuantity = item.item_qty;
                String description = item.item_description;

                ViewGroup root = (LinearLayout) findViewById(R.id.orderconfirm_datail_list);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so addView below gives it the container's default
                // LinearLayout params, which are then changed and set back on the row.
                LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.md_common_sylenia_item_linearlayout, null);

                root.addView(linear);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) linear.getLayoutParams();
                param.width = LinearLayout.LayoutParams.MATCH_PARENT;
                param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // Converts 15dp to pixels with the screen density, for example 15 × 2.0 = 30px on
                // each side.
                param.leftMargin = (int) (15 * getResources().getDisplayMetrics().density); //left
                param.rightMargin = (int) (15 * getResources().getDisplayMetrics().density);

                linear.setLayoutParams(param);


                TextView count = linear.findViewById(R.id.lbCommonCount);
                if (count != null) {
                    count.setText(String.valueOf(uQuantity));
                }

                TextView lblTitle = linear.findViewById(R.id.lblCommonSizeTitle);
                if (lblTitle != null) {
                    lblTitle.setText(description);
                }

                TextView lblPrice = linear.findViewById(R.id.lblCommonPrice);

                if (null != lblPrice) {
                    lblPrice.setText(price);
                    // The FREE check compares the formatted text, so FREE rows are coloured red
                    // and get no strike-through even when the item is a discount.
                    if (0 == price.compareToIgnoreCase(getResources().getString(R.string.strFREE))) {
                        lblPrice.setTextColor(getResources().getColor(R.color.clrRed));
                    } else {
                        if (bStrikeThrough) {
                            lblPrice.setPaintFlags(lblPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }

                }
                TextView lblAmount = linear.findViewById(R.id.lblCommonAmount);
                if (null != lblAmount) {
                    lblAmount.setText(amount);
                    // Colours the amount red according to the price string, not the amount string,
                    // so a FREE amount next to a nonzero price keeps its default colour.
                    if (0 == price.compareToIgnoreCase(getResources().getString(R.string.strFREE))) {
                        lblAmount.setTextColor(getResources().getColor(R.color.clrRed));
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        // Any exception while filling the views is printed and swallowed, so super.onResume still
        // runs and some fields may be left unset.
        try {
            String caption = summary.caption_est_business_days;
            TextView shipmentInfo = findViewById(R.id.orderconfirm_txtUpgrade);
            shipmentInfo.setText(caption);

            shippingInfoView.setText(summary.thank_you_info);

            String displaySubtotal = LocaleHelper.getRegionPrice(summary.subtotal);
            ((TextView) findViewById(R.id.orderconfirm_lblSubtotal)).setText(displaySubtotal);


            // Add shipping to the screen
            float sipping = summary.shipping;
            // Shipping under 0.001 shows FREE in red; for example 0.0 gives red FREE and 5.5 gives
            // the region price in the primary text colour.
            if (sipping < 0.001F) {
                String free = getResources().getString(R.string.strFREE);
                ((TextView) findViewById(R.id.orderconfirm_lblShipping)).setText(free);
                ((TextView) findViewById(R.id.orderconfirm_lblShipping)).setTextColor(ContextCompat.getColor(this,
                        R.color.shopping_cart_red_text));
            } else {
                String displayShipping = LocaleHelper.getRegionPrice(sipping);
                ((TextView) findViewById(R.id.orderconfirm_lblShipping)).setText(displayShipping);
                ((TextView) findViewById(R.id.orderconfirm_lblShipping)).setTextColor(ContextCompat.getColor(this,
                        R.color.clr_order_primary_text));
            }

            if (LocaleHelper.isUS()) {
                // Any nonzero tax, including a negative value, makes the row visible; outside the
                // US the row stays hidden from onCreate.
                if (0 != Float.compare(summary.tax, 0f)) {
                    taxLayout.setVisibility(View.VISIBLE);
                    String displayTax = LocaleHelper.getRegionPrice(summary.tax);
                    taxView.setText(displayTax);
                } else {
                    taxLayout.setVisibility(View.GONE);
                }
            }

            // Total
            String displayTotal;
            float total = summary.total;
            if (total < 0.001F) {
                displayTotal = getResources().getString(R.string.strFREE);
            } else {
                displayTotal = LocaleHelper.getRegionPrice(total);
            }

            ((TextView) findViewById(R.id.orderconfirm_lblGrandtotal)).setText(displayTotal);

            // Red is applied by comparing the final text with FREE, which matches the under-0.001
            // branch above.
            if (0 == displayTotal.compareToIgnoreCase(getResources().getString(R.string.strFREE))) {
                ((TextView) findViewById(R.id.orderconfirm_lblGrandtotal)).setTextColor(getResources().getColor(R.color.shopping_cart_red_text));
            } else {
                ((TextView) findViewById(R.id.orderconfirm_lblGrandtotal)).setTextColor(getResources().getColor(R.color.clr_order_primary_text));
            }


            // Outside UK and IE, show the shipping name from the order summary.
            String strTitle = summary.caption_shipping;
            // The title is changed only when the summary has a shipping caption; otherwise the
            // layout's own text remains.
            if (null != strTitle && !strTitle.isEmpty()) {
                String displayShippingTitle;
                if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                    // UK and IE orders use a fixed localized title even when the summary supplies
                    // its own caption.
                    displayShippingTitle = getResources().getString(R.string.strUKShingping);
                } else {
                    displayShippingTitle = summary.caption_shipping;
                }

                if (!TextUtils.isEmpty(displayShippingTitle)) {
                    // Adds a trailing colon only when it is missing, so "Standard" becomes
                    // "Standard:" and "Standard:" stays the same.
                    if (!displayShippingTitle.endsWith(":")) {
                        displayShippingTitle = TextUtils.concat(displayShippingTitle, ":").toString();
                    }
                }

                shippingTitleView.setText(displayShippingTitle);

            }


            // Add GC to the screen
            MDSyleNiaOrderInfo.PromoInfoEntity gcItem = null;
            List<MDSyleNiaOrderInfo.PromoInfoEntity> promoInfoEntityList = summary.promoInfoEntityList;
            if (null != promoInfoEntityList && promoInfoEntityList.size() > 0) {
                // Takes the first promo whose type is exactly "GC" and ignores any later ones.
                for (int i = 0; i < promoInfoEntityList.size(); ++i) {
                    if (null != promoInfoEntityList.get(i).getType() &&
                            promoInfoEntityList.get(i).getType().equals("GC")) {
                        gcItem = promoInfoEntityList.get(i);
                        break;
                    }
                }
            }

            if (gcItem != null) {
                float gcNumber = (float) gcItem.getDiscount();
                // A discount whose magnitude is under 0.001 hides the gift card row, just as
                // having no gift card does.
                if (Math.abs(gcNumber) < 0.001F) {
                    findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lblGCLinearLayout).setVisibility(View.VISIBLE);
                    // The minus sign is added to the formatted text, so a discount of 5.0 shows as
                    // "-" followed by the region price of 5.0.
                    String displayGC = LocaleHelper.getRegionPrice(gcNumber);
                    ((TextView) findViewById(R.id.lblGC)).setText("-" + displayGC);

                }
            } else {
                findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
            }
            // Title image differs by region.
            ImageView imgSyleNiaLogo = findViewById(R.id.shoppingCartTitleImage);
            if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                imgSyleNiaLogo.setImageResource(R.drawable.pa_logo_account_sylenia_uk_ie);
            } else if (LocaleHelper.isUS()) {
                // Only the US branch hides the divider line.
                findViewById(R.id.View_line).setVisibility(View.GONE);
                imgSyleNiaLogo.setImageResource(R.drawable.pa_logo_account_sylenia_us);
            } else {
                imgSyleNiaLogo.setImageResource(R.drawable.pa_logo_account_sylenia_common);
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }

        // Called after the views are filled, and still reached when filling them failed.
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        setupMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The next action is consumed here; the home button below falls through to super even
        // after it triggers back.
        if ( item.getItemId() == R.id.navigate_next ) {
            onNextClicked();

            return true;
        } else if ( android.R.id.home == item.getItemId() ) {
            if ( navigationDepth > 0 ) {
                onBackPressed();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // Back presses are dropped while navigationDepth is zero, so the user cannot go back from
        // this screen by default.
        if ( navigationDepth > 0 ) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            // Requests portrait on every configuration change, and failures are only printed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onCreateOptionsMenu to fill the menu before the superclass handles it.
     */
    public abstract void setupMenu(Menu menu);

    public abstract void initLayout();

    /**
     * Runs when the navigate_next menu item is chosen.
     */
    public abstract void onNextClicked();

}
