/*
 * Abstract order confirmation screen driven by one PayOrderInfo. onCreate inflates the layout,
 * leaves upsell mode, calls the subclass's setupViews and then builds a single line-item row from
 * orderData.orderItem. onResume fills subtotal, shipping, tax, gift card, grand total, shipping
 * caption and the region logo from the same orderData. Subclasses supply menu inflation, the next
 * action and setupViews, while the lifecycle methods stay final. Back and toolbar home navigation
 * only go through while backStackDepth is positive.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.OrderInfo;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.PayOrderInfo;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.log.FontCache;
import app.upsell3.MenuHelper;
import app.upsell4.UpsellManager;

import androidx.core.content.ContextCompat;

import order.OrderItem;

import java.util.ArrayList;

public abstract class MDSelfSelbeDexConfirmActivity extends MDActivity {

    public Typeface typeface = null;
    public LinearLayout taxLayout;
    public TextView taxView;

    public PayOrderInfo orderData;
    /**
     * Starts at DEFAULT_INT (0), so back navigation is ignored until a subclass sets a positive
     * depth.
     */
    public int backStackDepth = DEFAULT_INT;
    public static final int DEFAULT_INT = 0;

    public TextView shippingTitleView;
    public TextView shippingInfoView;

    @Override
    public final void onBackPressed() {
        // Back navigation is only allowed once there is something to go back to
        if (backStackDepth > 0) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Any configuration change forces portrait again; an exception from either call is
            // printed and the change is otherwise ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.md_activity_sylenia_orderconfirm);
        MenuHelper.CommonSetActionbarIcon(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The 16dp start inset is converted to pixels for the current display before being applied
        // to the toolbar.
        getmToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(AppState.getApplication(), 16.0f), 0);
        UpsellManager.getInstance().leaveUpsellMode(true);
        getIntent().getExtras();
        UpsellManager.getInstance().leaveUpsellMode(true);
        // Upsell mode is left and pending upsells cleared before the subclass builds its views.
        UpsellManager.getInstance().clearUpsells();
        // orderData is dereferenced right after this call without a null check, so setupViews must
        // assign it or onCreate throws.
        setupViews();

        shippingTitleView = findViewById(R.id.orderconfirm_shipping_title);
        shippingInfoView = findViewById(R.id.order_summary_shippinginfo);

        typeface = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);
        TextView textView = findViewById(R.id.lblOrderID);
        if (textView != null && typeface != null) textView.setTypeface(typeface);
        // The localized format string receives orderData.orderId as its only argument.
        textView.setText(String.format(LocaleHelper.getString(R.string.strOrderSummaryFmt), orderData.orderId));
        TextView lblOrderDate = findViewById(R.id.lblOrderDate);
        if (lblOrderDate != null && typeface != null) {
            lblOrderDate.setTypeface(typeface);
        }

        TextView txtThankYou = findViewById(R.id.order_confirme_thankyou);
        if (txtThankYou != null && typeface != null) {
            txtThankYou.setTypeface(typeface);
        }

        TextView txtGAT = findViewById(R.id.orderconfirm_grandtotal_title);
        if (txtGAT != null && typeface != null) {
            txtGAT.setTypeface(typeface);
        }

        TextView lblGAT = findViewById(R.id.orderconfirm_lblGrandtotal);
        if (lblGAT != null && typeface != null) {
            lblGAT.setTypeface(typeface);
        }

        taxLayout = findViewById(R.id.lblTaxLinearLayout);
        // The tax row starts hidden; only the US branch in onResume can show it again.
        taxLayout.setVisibility(View.GONE);
        taxView = findViewById(R.id.orderconfirm_lblTax);


        OrderItem orderItem = orderData.orderItem;
        float fPrice = orderItem.originalSubtotal;
        int nQuantity = orderItem.quantity;
        float fAmount = orderItem.amount;


        String strAmount, strPrice, strQuantity, strSizeTitle;
        strSizeTitle = orderItem.description;

        // Values below 0.001 count as zero and show the FREE string, e.g. 0.0f gives strFREE while
        // 4.99f gives the regional price text.
        if (fPrice < 0.001f) {
            strPrice = getResources().getString(R.string.strFREE);
        } else {
            strPrice = LocaleHelper.getRegionPrice(fPrice);
        }

        if (fAmount < 0.001f) {
            strAmount = getResources().getString(R.string.strFREE);
        } else {
            strAmount = LocaleHelper.getRegionPrice(fAmount);
        }

        strQuantity = String.valueOf(nQuantity);
        ViewGroup commonlinearlayout = findViewById(R.id.orderconfirm_datail_list);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.md_common_sylenia_item_linearlayout, null);
        // The row is inflated without a parent, so its layout params come from addView; the cast
        // below relies on the detail list being a LinearLayout.
        commonlinearlayout.addView(itemLayout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 15dp side margin in pixels, e.g. density 2.0 gives 30px on each side.
        int sidemarge = (int) (15 * this.getResources().getDisplayMetrics().density);
        params.leftMargin = sidemarge;
        params.rightMargin = sidemarge;
        itemLayout.setLayoutParams(params);
        TextView qtyText = itemLayout.findViewById(R.id.lbCommonCount);
        if (qtyText != null) {
            qtyText.setText(strQuantity);
        }
        TextView sizetitle = itemLayout.findViewById(R.id.lblCommonSizeTitle);
        if (sizetitle != null) {
            sizetitle.setText(strSizeTitle);
        }

        TextView txtAmount = itemLayout.findViewById(R.id.lblCommonPrice);
        if (txtAmount != null) {
            txtAmount.setText(strPrice);
            // Red is chosen by comparing the shown text with the FREE string, ignoring case, not
            // by the numeric price.
            if (strPrice.compareToIgnoreCase(getResources().getString(R.string.strFREE)) == 0) {
                txtAmount.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }

        TextView txtItemAmount = itemLayout.findViewById(R.id.lblCommonAmount);
        if (txtItemAmount != null) {
            txtItemAmount.setText(strAmount);
            // semi-transparent black
            txtItemAmount.setTextColor(0x8A000000);
            // The amount colour follows the unit price, so a FREE price turns the amount red too,
            // even when the amount itself is above zero.
            if (strPrice.compareToIgnoreCase(getResources().getString(R.string.strFREE)) == 0) {
                txtItemAmount.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Subclass items are added first, then the superclass result decides whether the menu is
        // shown.
        inflateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    public abstract void inflateMenu(Menu menu);

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The next item is consumed here and handed to the subclass.
        if (item.getItemId() == R.id.navigate_next) {
            onNextClicked();
            return true;
        }
        // Home triggers back only with a positive depth, and in either case the item still falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (backStackDepth > 0) {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract void onNextClicked();

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // All totals are rewritten on every resume; any exception is printed and super.onResume
        // still runs afterwards.
        try {
            String strEstDelivery = orderData.estDeliveryCaption;

            TextView textView = findViewById(R.id.orderconfirm_txtUpgrade);
            textView.setText(strEstDelivery);
            shippingInfoView.setText(orderData.thankYouText);

            String temp;
            temp = LocaleHelper.getRegionPrice(orderData.subtotal);
            ((TextView)findViewById(R.id.orderconfirm_lblSubtotal)).setText(temp);

            // Shipping below 0.001 shows the separate free string in red, otherwise the regional
            // price in the primary text colour.
            if (orderData.shipping < 0.001f) {
                String strShippingShipping = getResources().getString(R.string.free);
                ((TextView)findViewById(R.id.orderconfirm_lblShipping)).setText(strShippingShipping);
                ((TextView)findViewById(R.id.orderconfirm_lblShipping)).setTextColor(
                    ContextCompat.getColor(this, R.color.shopping_cart_red_text)
                );
            } else {
                temp = LocaleHelper.getRegionPrice(orderData.shipping);
                ((TextView)findViewById(R.id.orderconfirm_lblShipping)).setText(temp);
                ((TextView)findViewById(R.id.orderconfirm_lblShipping)).setTextColor(
                    ContextCompat.getColor(this, R.color.clr_order_primary_text)
                );
            }

            // The tax row is only updated for the US: exactly zero tax keeps it hidden, any other
            // value shows the regional price.
            if (LocaleHelper.isUS()){
                if (Float.compare(orderData.tax, 0.0f)==0){
                    taxLayout.setVisibility(View.GONE);
                }else {
                    taxLayout.setVisibility(View.VISIBLE);
                    taxView.setText(LocaleHelper.getRegionPrice(orderData.tax));
                }
            }

            if (orderData.total < 0.001f) {
                temp = getResources().getString(R.string.strFREE);
            } else {
                temp = LocaleHelper.getRegionPrice(orderData.total);
            }
            ((TextView)findViewById(R.id.orderconfirm_lblGrandtotal)).setText(temp);
            // The grand total colour is picked by matching the displayed text against the FREE
            // string.
            if (temp.compareToIgnoreCase(getResources().getString(R.string.strFREE)) == 0) {
                ((TextView)findViewById(R.id.orderconfirm_lblGrandtotal)).setTextColor(getResources().getColor(R.color.shopping_cart_red_text));
            } else {
                ((TextView)findViewById(R.id.orderconfirm_lblGrandtotal)).setTextColor(getResources().getColor(R.color.clr_order_primary_text));
            }

            // The shipping title keeps its layout text unless a non-empty caption exists; UK and
            // IE then use a fixed string, and a missing colon is appended, e.g. "Shipping" becomes
            // "Shipping:".
            if(orderData.shippingCaption != null && !orderData.shippingCaption.isEmpty()) {
                String shippingDesc = (LocaleHelper.isUK() || LocaleHelper.isIE()) ? getResources().getString(R.string.strUKShingping) : orderData.shippingCaption;
                if(!TextUtils.isEmpty(shippingDesc) && !shippingDesc.endsWith(":"))
                    shippingDesc = TextUtils.concat(shippingDesc, ":").toString();
                shippingTitleView.setText(shippingDesc);
            }

            // The first promo whose type is "GC" is used; promos with a null type are skipped.
            OrderInfo.PromoInfo gcPromoInfo = null;
            ArrayList<OrderInfo.PromoInfo> promoInfos = orderData.promoInfos;
            if (promoInfos != null && promoInfos.size() > 0) {
                for (int index = 0; index < promoInfos.size(); ++index) {
                    if (promoInfos.get(index).type == null) continue;
                    if (promoInfos.get(index).type.equals("GC")) {
                        gcPromoInfo = promoInfos.get(index);
                        break;
                    }
                }
            }
            if (gcPromoInfo != null) {
                float fGiftcardValue = (float) gcPromoInfo.discount;
                // A near-zero discount hides the gift card row, otherwise it shows with a leading
                // minus, e.g. 5.0 gives "-" plus the regional price of 5.0.
                if (Math.abs(fGiftcardValue) < 0.001f) {
                    findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lblGCLinearLayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.lblGC)).setText("-" + LocaleHelper.getRegionPrice((float) (fGiftcardValue)));
                }
            } else {
                findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
            }

            ImageView imageView = findViewById(R.id.shoppingCartTitleImage);
            // UK and IE share one logo, the US gets its own logo and also hides the divider line,
            // and every other region uses the common logo.
            if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                imageView.setImageResource(R.drawable.pa_logo_account_sylenia_uk_ie);
            } else if (LocaleHelper.isUS()) {
                findViewById(R.id.View_line).setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.pa_logo_account_sylenia_us);
            } else {
                imageView.setImageResource(R.drawable.pa_logo_account_sylenia_common);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Called from onCreate after upsell cleanup and before any views are read; it must set
     * orderData.
     */
    public abstract void setupViews();

}
