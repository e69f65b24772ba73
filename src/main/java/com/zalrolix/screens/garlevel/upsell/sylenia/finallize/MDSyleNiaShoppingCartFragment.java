/*
 * Shows a cart of holiday card, stamp and return-address order items with prices from the server,
 * and lets the user choose one of up to three shipping levels before checking out. onStart, every
 * shipping toggle and a retry after a network failure call onStepFinished. That method shows
 * spinners, disables the controls and posts the cart's parameters to the price endpoint.
 * onWalletUpdated clears the spinners and rebuilds the item rows, totals, shipping options and
 * gift card line from orderInfo. Each shipping change is written to both the shippingLevel field
 * and the cart singleton, and onStart reads the level back from the singleton.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.finallize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.retrofit.IMDJallaTorService;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayOrderItem;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayPriceEntry;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayTemplate;
import com.zalrolix.screens.garlevel.upsell.base.holiday.RAHolidayOrderItem;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaOrderInfo;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.address.Address2;

import app.core3.AppPreferences;
import app.core3.LocaleHelper;

import app.holiday.TemplateCache;
import app.holiday.network.HolidayPriceConfig;
import app.holiday.network.UrlBuilder;

import app.sylenia.ui.SyleNiaOverlayView;
import app.sylenia.ui.LongPressTouchListener;
import app.sylenia.ui.WalletCartCallback;

import app.binding2.ShoppingCartBinding;
import app.context.StringResources;
import app.log.Logger;
import app.elrebex.CompatToast;
import app.upload2.SyleNiaApi;
import app.upsell3.MenuHelper;

import apiclient.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import stamp.pricing.StampPriceTable;

/**
 * This fragment shows the holiday card cart and its price summary. Subclasses supply the customer
 * address, the address editor, checkout and the debug menu. The chosen shipping level is kept both
 * in shippingLevel and in the MDSyleNiaCart singleton.
 */
public abstract class MDSyleNiaShoppingCartFragment extends MDSyleNiaWalletFragment {
    /**
     * Toolbar next action, created only when the cart has items, so it is null for an empty cart
     * and every use checks for that. Its enabled state follows continueButton and the loading
     * state.
     */
    public MenuItem navigateNextItem;
    public LinearLayout shoppingCartTopLayout;

    public Button continueButton;
    public ImageView editImage;

    public View selectMatteDivider;

    public TextView noProductsSubtotalText;

    public SwitchCompat upgradeShippingSwitch;
    public ViewGroup upgradeShippingRelative;
    public View upgradeShippingDivider;
    public View upgradeShippingTopDivider;

    public SwitchCompat overnightSwitch;
    public ViewGroup overnightLayout;
    public LinearLayout upsellContainer;
    /**
     * Views inside upsellContainer, keyed by id. When walletItems is non-null, onWalletUpdated
     * removes every entry and its view. Nothing in this class adds entries.
     */
    public HashMap<String, LinearLayout> cardItemLayouts = new HashMap<String, LinearLayout>();
    /**
     * Holds one row per size caption, so a later price response rebinds existing rows instead of
     * adding new ones. onStart clears it together with the row container so the map and the rows
     * stay in step. Return-address items have a null size and so share the null key.
     */
    public HashMap<String, LinearLayout> orderItemLayouts = new HashMap<String, LinearLayout>();

    public TextView taxText;
    public LinearLayout taxLayout;

    public TextView nameText;
    public TextView addressText;

    public TextView shippingHandleText;
    // 1 = standard, 2 = expedited, 3 = overnight
    public int shippingLevel = 1;
    /**
     * Filled from the shipping methods of each successful price response. onWalletUpdated resets
     * the expedited and overnight entities to null before filling them, but not the standard one,
     * which keeps its last value when a response has no level 1 method.
     */
    public MDSyleNiaOrderInfo.ShippingMethodEntity standardShippingEntity = null;
    public MDSyleNiaOrderInfo.ShippingMethodEntity expeditedShippingEntity = null;
    public MDSyleNiaOrderInfo.ShippingMethodEntity overnightShippingEntity = null;

    public ShoppingCartBinding binding = null;
    /**
     * Bound to the thread that creates the fragment and passed to the LongPressTouchListener on
     * the toolbar subtitle.
     */
    public final Handler handler = new Handler();

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or wiring views is printed, and the method then returns
        // null, so the fragment gets no view.
        try {
            binding = ShoppingCartBinding.inflate(inflater, container, false);
            View rootView = binding.rootView;

            // Starts with no forced refresh pending, so the first continue tap with the network up
            // goes to checkout.
            selected = false;
            setHasOptionsMenu(true);

            continueButton = rootView.findViewById(R.id.btnContinue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContinueClicked();
                }
            });

            ViewGroup promo_code_container = rootView.findViewById(R.id.container_promo_code);
            // The promo code label is hidden on this screen whenever the layout contains it.
            View shoppingCartPromoCodeLayout = (TextView) rootView.findViewById(R.id.text_promo_code);
            if (shoppingCartPromoCodeLayout != null) {
                shoppingCartPromoCodeLayout.setVisibility(View.GONE);
            }

            binding.logoLayout.setVisibility(View.VISIBLE);

            ImageView shoppingCartTitleImage = rootView.findViewById(R.id.shoppingCartTitleImage);
            // UK and Ireland share one logo. The US gets its own logo and also hides the divider
            // line. Every other locale uses the common logo.
            if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_uk_ie);
            } else if (LocaleHelper.isUS()) {
                View view_line = rootView.findViewById(R.id.View_line);
                view_line.setVisibility(View.GONE);
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_us);
            } else {
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_common);
            }
            shippingHandleText = rootView.findViewById(R.id.lblshippinghandle);

            upgradeShippingSwitch = rootView.findViewById(R.id.chkUpgradeShipping);

            // The switch has already toggled when this runs, so isChecked gives the new choice:
            // checked means expedited, unchecked falls back to standard. The switch stays disabled
            // until setLoading(false) in onWalletUpdated enables it again, which blocks repeated
            // taps while the price request runs.
            upgradeShippingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeShippingSwitch.setEnabled(false);
                    if (upgradeShippingSwitch.isChecked()) {
                        MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kExpeditedShipping);
                        if (expeditedShippingEntity != null) {
                            shippingHandleText.setText(captionWithColon(expeditedShippingEntity.getCaption()));
                            setUpgradeText(expeditedShippingEntity.getCaption_est_business_days());
                            showUpgradeText();
                        }
                        shippingLevel = MDSyleNiaCart.kExpeditedShipping;

                        // Expedited and overnight exclude each other, so choosing expedited
                        // unchecks overnight.
                        if ((overnightSwitch != null) && overnightSwitch.isChecked()) {
                            overnightSwitch.setChecked(false);
                        }
                    } else {
                        MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                        if (standardShippingEntity != null) {
                            shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                            setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                            showUpgradeText();
                        }

                        shippingLevel = MDSyleNiaCart.kStandardShipping;
                    }

                    // Requests new prices, because the shipping level changes the totals.
                    onStepFinished();
                }
            });

            upsellContainer = rootView.findViewById(R.id.upsellLayout);

            upgradeShippingTopDivider = rootView.findViewById(R.id.divier_upgreadingshipping_top);
            upgradeShippingRelative = rootView.findViewById(R.id.upgrade_shipping_relative);
            upgradeShippingDivider = rootView.findViewById(R.id.divier_upgreadingshipping);
            selectMatteDivider = rootView.findViewById(R.id.divier_select_matte_relative);
            if (upgradeShippingRelative != null) {
                // A tap on the row, not on the switch, does not toggle the switch before this
                // runs. So a checked switch here means the user is turning expedited off. The row
                // then sets the switch itself to the new state.
                upgradeShippingRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upgradeShippingRelative.setEnabled(false);
                        if (upgradeShippingSwitch.isChecked()) {
                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                            if (standardShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                                setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            upgradeShippingSwitch.setChecked(false);

                            shippingLevel = MDSyleNiaCart.kStandardShipping;
                        } else {
                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kExpeditedShipping);
                            if (expeditedShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(expeditedShippingEntity.getCaption()));
                                setUpgradeText(expeditedShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            upgradeShippingSwitch.setChecked(true);

                            if (overnightSwitch.isChecked()) {
                                overnightSwitch.setChecked(false);
                            }

                            shippingLevel = MDSyleNiaCart.kExpeditedShipping;
                        }

                        onStepFinished();
                    }
                });
            }

            overnightLayout = rootView.findViewById(R.id.select_shipovernight_linear);
            overnightSwitch = rootView.findViewById(R.id.chkselectShipOvernightChk);

            if (overnightLayout != null) {
                // Works like the expedited row. A checked overnight switch means the tap turns
                // overnight off and falls back to standard. Otherwise overnight is chosen, and the
                // expedited switch is unchecked.
                overnightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        overnightLayout.setEnabled(false);

                        if (overnightSwitch.isChecked()) {

                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                            if (standardShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                                setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            overnightSwitch.setChecked(false);

                            shippingLevel = MDSyleNiaCart.kStandardShipping;
                        } else {

                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kOvernightShipping);
                            if (overnightShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(overnightShippingEntity.getCaption()));
                                setUpgradeText(overnightShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            overnightSwitch.setChecked(true);

                            if (upgradeShippingSwitch.isChecked()) {
                                upgradeShippingSwitch.setChecked(false);
                            }

                            shippingLevel = MDSyleNiaCart.kOvernightShipping;
                        }

                        onStepFinished();
                    }
                });

                // Set up only when the overnight row exists. Like the expedited switch, it has
                // already toggled when this runs, so checked means overnight is now the chosen
                // level.
                overnightSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overnightSwitch.setEnabled(false);

                        if (overnightSwitch.isChecked()) {

                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kOvernightShipping);
                            if (overnightShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(overnightShippingEntity.getCaption()));
                                setUpgradeText(overnightShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            shippingLevel = MDSyleNiaCart.kOvernightShipping;


                            if (upgradeShippingSwitch != null && upgradeShippingSwitch.isChecked()) {
                                upgradeShippingSwitch.setChecked(false);
                            }

                        } else {

                            MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                            if (standardShippingEntity != null) {
                                shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                                setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                                showUpgradeText();
                            }
                            shippingLevel = MDSyleNiaCart.kStandardShipping;

                        }

                        onStepFinished();
                    }
                });

            }

            noProductsSubtotalText = rootView.findViewById(R.id.no_products_subtotal);
            shoppingCartTopLayout = rootView.findViewById(R.id.shopping_cart_top_layout);
            // When no cart item counts as present, the whole cart section is hidden and only the
            // empty-cart message shows.
            if(!hasCartItems()){
                noProductsSubtotalText.setVisibility(View.VISIBLE);
                shoppingCartTopLayout.setVisibility(View.GONE);
                noProductsSubtotalText.setText(getResources().getText(R.string.empty_shopping_cart));
            } else {

                noProductsSubtotalText.setVisibility(View.GONE);
                shoppingCartTopLayout.setVisibility(View.VISIBLE);
            }


            taxLayout = rootView.findViewById(R.id.lblTaxLinearLayout);
            // Tax starts hidden. onWalletUpdated shows it only in the US and only for non-zero
            // sales tax.
            taxLayout.setVisibility(View.GONE);
            taxText = rootView.findViewById(R.id.lblTax);

            nameText = rootView.findViewById(R.id.text_name);
            addressText = rootView.findViewById(R.id.text_address);
            editImage = rootView.findViewById(R.id.image_edit);
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddressEditor();
                }
            });

            // Dims the edit icon while it is pressed and restores it on release or cancel.
            // Returning false leaves the event unconsumed, so the click listener above still
            // fires.
            editImage.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint({"NewApi", "ClickableViewAccessibility"})
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        editImage.setAlpha(0.5f);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        editImage.setAlpha(1.0f);
                    }
                   return false;
                }
            });

            // The change-order prompt is styled full width and centred, in black on white, and
            // then kept hidden.
            final TextView lblexceed = rootView.findViewById(R.id.lblexceed);
            if (lblexceed != null) {

                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblexceed.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER;
                    lblexceed.setLayoutParams(layoutParams);
                }

                lblexceed.setBackgroundResource(R.color.clrWhite);
                lblexceed.setTextColor(getResources().getColor(R.color.clrBlack));
                lblexceed.setText(R.string.TXT_CHANGE_ORDER_PROMPT);
                lblexceed.setVisibility(View.GONE);
            }

            TextView cart_item_title = rootView.findViewById(R.id.cart_item_title);
            if (cart_item_title != null) {
                cart_item_title.setText(R.string.TXT_PRODUCT);
            }


            LinearLayout arrive_linearlayout = rootView.findViewById(R.id.arrive_linearlayout);

            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The debug hook is attached only when the host is an MDActivity whose toolbar has a
        // subtitle view. In any other case the method returns without doing anything.
        if (getActivity() == null || !(getActivity() instanceof MDActivity))
            return;

        View toolbar = ((MDActivity) getActivity()).getmToolbar();
        if (toolbar == null)
            return;

        TextView textTitle = toolbar.findViewById(R.id.home_subtitle);
        if (textTitle == null)
            return;

        // A long press on the toolbar subtitle opens the subclass's debug menu. Returning false
        // reports the long click as not consumed.
        textTitle.setOnTouchListener(new LongPressTouchListener(handler, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openDebugMenu();
                return false;
            }
        }, textTitle));
    }

    /**
     * Called when the user clicks the edit icon next to the customer address.
     */
    public abstract void openAddressEditor();

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The next action is added only for a non-empty cart. It takes the continue button's
        // current enabled state, because the menu can be built while a price request is still
        // running.
        if (hasCartItems()) {
            navigateNextItem = MenuHelper.CommonMenuCreation(menu, (R.string.navigate_next), -1);
            if (continueButton != null && navigateNextItem != null) {
                navigateNextItem.setEnabled(continueButton.isEnabled() ? true : false);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home returns false, so the default up-navigation handling goes on. The next action does
        // the same as the continue button.
        if (item.getItemId() == android.R.id.home) {
            return false;
        } else if (item.getItemId() == R.id.navigate_next) {
            onContinueClicked();
            return true;
        }
        return false;
    }

    @Override
    public final void onStart() {
        // Each start restores the saved level, rebinds the address, empties the item rows and
        // requests new prices. Exceptions are printed, and super.onStart runs in every case.
        try {
            if(hasCartItems()){
                // The level comes from the cart singleton, so a choice made on an earlier visit
                // comes back. Level 2 ticks the expedited switch, 3 ticks the overnight switch and
                // 1 clears both. Any other value leaves the switches as they are.
                shippingLevel = MDSyleNiaCart.getInstance().getShippingServiceLevel();
                if (shippingLevel == 2) {
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(true);
                    }
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(false);
                    }
                } else if (shippingLevel == 3) {
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(true);
                    }
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(false);
                    }
                } else if (shippingLevel == 1) {
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(false);
                    }
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(false);
                    }
                }

                // Any level other than 2 or 3 is stored back as standard. A caption is updated
                // only when method data and the matching entity from an earlier price response
                // exist.
                List<MDSyleNiaOrderInfo.ShippingMethodEntity> shippingMethodEntities = orderInfo.getShippingMethodEntities();
                if (shippingLevel != 2 && shippingLevel != 3) {
                    MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                    if (shippingMethodEntities != null && standardShippingEntity != null) {
                        shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                        if (standardShippingEntity != null) {
                            setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                            showUpgradeText();
                        }
                    }
                } else if (shippingLevel == 2) {
                    MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kExpeditedShipping);
                    if (shippingMethodEntities != null && expeditedShippingEntity != null) {
                        shippingHandleText.setText(captionWithColon(expeditedShippingEntity.getCaption()));
                        if (expeditedShippingEntity != null) {
                            setUpgradeText(expeditedShippingEntity.getCaption_est_business_days());
                            showUpgradeText();
                        }
                    }
                } else {
                    MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kOvernightShipping);
                    if (shippingMethodEntities != null && overnightShippingEntity != null) {
                        shippingHandleText.setText(captionWithColon(overnightShippingEntity.getCaption()));
                        if (overnightShippingEntity != null) {
                            setUpgradeText(overnightShippingEntity.getCaption_est_business_days());
                            showUpgradeText();
                        }
                    }
                }
                bindCustomerAddress();

                try {
                    // Clears the old rows. orderItemLayouts is cleared right after this, so
                    // addItemRow inflates new rows instead of rebinding detached ones.
                    LinearLayout linearLayout = getView().findViewById(R.id.cart_items_datail);
                    if(linearLayout != null){
                        linearLayout.removeAllViews();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                orderItemLayouts.clear();
                // The rows are rebuilt in onWalletUpdated once the new prices are in.
                onStepFinished();

            }else{
                // An empty cart skips the price request and shows only the empty-cart message.
                noProductsSubtotalText.setVisibility(View.VISIBLE);
                shoppingCartTopLayout.setVisibility(View.GONE);
                noProductsSubtotalText.setText(getResources().getText(R.string.empty_shopping_cart));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        super.onStart();
    }

    /**
     * The cart counts as non-empty when any item is caption-only or has a photo item. Items with
     * neither are ignored, and an empty list returns false. The method is static because it reads
     * only the cart singleton.
     */
    private static boolean hasCartItems() {
        List<MDSyleNiaCart.CardItem> cardItems = MDSyleNiaCart.getInstance().getItems();
        for (int i = 0; i < cardItems.size(); i++) {
            MDSyleNiaCart.CardItem cardItem = cardItems.get(i);
            if(cardItem.isPureCaption()){
                return true;
            }
            else if (cardItem.getPhotoItem() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the name and address lines from the subclass's address, skipping null parts. Example:
     * first name "Jo" and a null last name give "Jo". Address1 "1 Main St", city "Leeds", state
     * "WY" and zip "12345" give "1 Main St Leeds, WY 12345". County is skipped when empty as well
     * as when null; the other parts are skipped only when null, so an empty address2 leaves a
     * double space. A null address leaves both views unchanged.
     */
    public final void bindCustomerAddress() {
        Address2 customerInfo = getCustomerInfo();

        if (customerInfo != null) {
            String name = "";
            if (customerInfo.getFirstName() != null) {
                name += "" + customerInfo.getFirstName();
            }
            if (customerInfo.getLastName() != null) {
                name += " " + customerInfo.getLastName();
            }
            name = name.trim();
            nameText.setText(name);

            String address = "";
            if (customerInfo.getAddress1() != null) {
                address += "" + customerInfo.getAddress1();
            }
            if (customerInfo.getAddress2() != null) {
                address += " " + customerInfo.getAddress2();
            }
            if (customerInfo.getCity() != null) {
                address += " " + customerInfo.getCity();
            }
            if (!TextUtils.isEmpty(customerInfo.getCounty())) {
                address += " " + customerInfo.getCounty();
            }
            if (customerInfo.getState() != null) {
                address += ", " + customerInfo.getState();
            }
            if (customerInfo.getZipCode() != null) {
                address += " " + customerInfo.getZipCode();
            }
            address = address.trim();
            addressText.setText(address);
        }
    }

    /**
     * May return null, in which case bindCustomerAddress leaves the name and address views as they
     * are.
     */
    public abstract Address2 getCustomerInfo();

    /**
     * <code>onContinueClicked</code> method is called when the user
     * clicks the continue button.
     *
     */
    public final void onContinueClicked() {
        // When offline, the tap only shows an error and sets selected, so the next tap with the
        // network up requests new prices instead of checking out. A successful onWalletUpdated
        // then clears selected, and the tap after that goes to checkout.
        if (!WebUtils.isNetworkAvailable(getActivity())) {
            selected = true;
            CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            return;
        }

        if (selected){
            onStepFinished();
        } else {
            proceedToCheckout();
        }
    }

    /**
     * Runs only when the network is available and no forced refresh is pending.
     */
    public abstract void proceedToCheckout();


    /**
     * Only onWalletUpdated turns loading off, so every control disabled here stays disabled until
     * that method runs.
     */
    public final void onStepFinished() {
        // Drawing start, avoid touching again
        setLoading(true);

        // The arrival hints show here only when all three shipping methods are known from an
        // earlier response. onWalletUpdated can show each hint again on its own when its method
        // exists.
        if (expeditedShippingEntity != null && overnightShippingEntity != null && standardShippingEntity != null) {
            getView().findViewById(R.id.txtArrives).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.txtshipovernight_info).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.txtArrives).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.txtshipovernight_info).setVisibility(View.INVISIBLE);
        }

        try {
            // The cart singleton turns itself, including the shipping level set just before, into
            // form parameters. The session key is added when one exists.
            HashMap<String, String> params = MDSyleNiaCart.getInstance().toPostParams();
            Logger.d("MockCheckout", params.toString());

            // make sure the API helper is created
            SyleNiaApi.getInstance();
            // The callback gets this fragment. enqueue returns at once, and the result arrives
            // later, off this method.
            final WalletCartCallback callback = new WalletCartCallback(this);
            HashMap<String, String> methodNameQueryMap = SyleNiaApi.getMethodNameQueryMap(UrlBuilder.urlGetPrice());
            SyleNiaApi.addSessionKeyIfHave(params);
            try {
                Call<JSONObject> call = ApiClient.getService(ApiClient.ServerType.OldAPI_SyleNia, IMDJallaTorService.class)
                        .postRequest(methodNameQueryMap, params);
                if (call != null) {
                    call.enqueue(callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onWalletUpdated(String message, boolean success) {
        // Drawing finished, allow touching to continue checkout process
        setLoading(false);

        // On failure, the server message (if any) is shown as a toast and both continue paths are
        // disabled, so checkout can't start until a later request succeeds. The rest of the screen
        // keeps its previous values.
        if (!success) {
            if (message != null && !message.isEmpty()) {
                CompatToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            if (continueButton != null) {
                continueButton.setEnabled(false);
            }
            if (navigateNextItem != null) {
                navigateNextItem.setEnabled(false);
            }
            return;
        }

        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
        if (navigateNextItem != null) {
            navigateNextItem.setEnabled(true);
        }

        // Cart prices were loaded successfully.
        NumberFormat formatter = null;

        List<MDSyleNiaOrderInfo.ShippingMethodEntity> shippingMethodEntities = orderInfo.getShippingMethodEntities();

        // Clears the optional levels so an option the new response lacks disappears. The standard
        // entity is left as it was.
        expeditedShippingEntity = null;
        overnightShippingEntity = null;
        // Each method is filed by its service level 1, 2 or 3. Other levels are ignored, and a
        // later method with the same level replaces an earlier one. For UK and IE, every caption
        // is first replaced with one local string.
        for (int i = 0; shippingMethodEntities != null && i < shippingMethodEntities.size(); i++) {
            if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                shippingMethodEntities.get(i).setCaption(getActivity().getResources().getString(R.string.strUKShingping));
            }

            if (shippingMethodEntities.get(i).getShipping_service_level() == 1) {
                standardShippingEntity = shippingMethodEntities.get(i);
            } else if (shippingMethodEntities.get(i).getShipping_service_level() == 2) {
                expeditedShippingEntity = shippingMethodEntities.get(i);
            } else if (shippingMethodEntities.get(i).getShipping_service_level() == 3) {
                overnightShippingEntity = shippingMethodEntities.get(i);
            }
        }

        String amount = "";
        // Rows are built only when the response has order items. Otherwise amount stays empty.
        if ((orderInfo != null) && (orderInfo.getItems() != null) && !orderInfo.getItems().isEmpty()) {

            // Order items are matched to the selected holiday card and the selected stamp by
            // comparing the item's template id with the order item's design id.
            MDBaseHolidayItem cardItem = MDSyleNiaCart.getInstance().getSelectedCardItem();
            MDBaseHolidayItem stampItem = MDSelfSelbeDexCart.getInstance().selectedItem;

            List<MDBaseHolidayOrderItem> orderItems = orderInfo.getItems();
            // The matched cart item and the prices carry over to the next order item when it does not set them.
            MDBaseHolidayItem curHolidayItem = null;
            amount = "";
            String curRegion = "";
            for (int n = 0; n < orderItems.size(); n++) {
                MDBaseHolidayOrderItem orderItem = orderItems.get(n);

                MDBaseHolidayTemplate holidayTemplate = null;
                MDBaseHolidayPriceEntry[] priceList = null;


                // The card's price list depends on the template's option id and the card item's
                // die cut id.
                if (cardItem != null && TextUtils.equals(cardItem.getTemplateId(), orderItem.getDesign_id())) {
                    holidayTemplate = MDSyleNiaTemplateManager.getSyleNiaTemplate(orderItem.getDesign_id());
                    if (holidayTemplate != null) {
                        curHolidayItem = cardItem;
                        priceList = HolidayPriceConfig.getPriceList(holidayTemplate.getOptionID(), cardItem.getDieCutId());
                    }
                }

                // Checked after the card, so when both share a design id, the stamp's template,
                // item and price list win.
                if (stampItem != null && TextUtils.equals(stampItem.getTemplateId(), orderItem.getDesign_id())) {
                    MDBaseHolidayTemplate selbeDexTemplate = TemplateCache.getSelbeDexTemplate(orderItem.getDesign_id());
                    if (selbeDexTemplate != null) {
                        holidayTemplate = selbeDexTemplate;
                        curHolidayItem = stampItem;
                        priceList = StampPriceTable.getPriceList(selbeDexTemplate.getOptionID(), stampItem.getDieCutId());
                    }
                }

                // Quantity of the matched cart item, or 0 when nothing has matched yet in this or
                // an earlier pass.
                int count = curHolidayItem != null ? curHolidayItem.getQuantity() : 0;

                String title = null;
                String size = null;

                // Return-address items take their price from the order item itself, not from a
                // price list, and their count from the order item. size stays null for them.
                if (orderItem.isReturningAddressOrderItem()) {
                    MDSyleNiaAddressDesignTemplate addressTemplate = MDSyleNiaTemplateManager.getReturningAddressTemplate(orderItem.getDesign_id());

                    if (!TextUtils.isEmpty(orderItem.getProduct_name())) {
                        title = orderItem.getProduct_name();
                    } else if (addressTemplate != null && !TextUtils.isEmpty(addressTemplate.getCaption())) {
                        title = addressTemplate.getCaption();
                    } else {
                        title = "";
                    }


                    // Rounds to at most two decimals and forces '.' as the separator, so
                    // Float.valueOf can read the text back. With a comma locale, the default
                    // symbols would give "4,5", which Float.valueOf rejects. If building the
                    // formatter fails, the same pattern with default symbols is used.
                    try {
                        Locale locale = Locale.getDefault();
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
                        dfs.setDecimalSeparator('.');
                        formatter = new DecimalFormat(".##", dfs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        formatter = null;
                    }

                    if (formatter == null)
                        formatter = new DecimalFormat(".##");

                    // The cast requires every return-address order item to be an
                    // RAHolidayOrderItem. A ClassCastException here is not caught.
                    double price = ((RAHolidayOrderItem) orderItem).getPrice();
                    // The unrounded price is saved in the cart's return-address JSON under
                    // priceOrg, when that JSON exists.
                    JSONObject addressJSON = MDSyleNiaCart.getInstance().getReturningAddressJSON();
                    if (addressJSON != null) {
                        try {
                            addressJSON.put("priceOrg", price);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String priceStr = formatter.format(price);
                    try {
                        // Passes through the rounded text, so a price of 4.499 is shown as the
                        // regional price of 4.5. If parsing fails, the raw price is used instead.
                        curRegion = LocaleHelper.getRegionPrice(Float.valueOf(priceStr));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        curRegion = LocaleHelper.getRegionPrice((float) price);
                    }

                    // The row amount is rounded and regionalised the same way, with the raw amount
                    // used if parsing fails.
                    amount = formatter.format(orderItem.getAmount());
                    try {
                        amount = LocaleHelper.getRegionPrice(Float.valueOf(amount));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        amount = LocaleHelper.getRegionPrice(orderItem.getAmount());
                    }

                    count = orderItem.getCount();
                } else {

                    // The whole block is in one try. A null template or price list, as when no
                    // cart item has matched, throws here. The exception is printed, and the row
                    // below is still added with whatever title, size, curRegion and amount hold.
                    try {
                        title = holidayTemplate.getProductName();
                        size = holidayTemplate.getCaption();
                        // The order item's product name replaces the template name when it is
                        // present. size always comes from the template caption and becomes the row
                        // key.
                        if (!TextUtils.isEmpty(orderItem.getProduct_name())) {
                            title = orderItem.getProduct_name();
                        }

                        double price = 0;

                        // A card uses the retail price of the tier whose quantity equals the
                        // item's quantity. With tiers 10 and 25 and quantity 25, the 25 tier is
                        // used. A later tier with the same quantity wins, and no match leaves 0. A
                        // stamp always uses the first tier.
                        if (curHolidayItem instanceof MDSyleNiaCart.CardItem) {
                            for (MDBaseHolidayPriceEntry holidayPriceEntry : priceList) {
                                if (holidayPriceEntry.qty == curHolidayItem.getQuantity()) {
                                    price = holidayPriceEntry.retailPrice;
                                }
                            }
                        } else if (curHolidayItem instanceof MDSelfSelbeDexCart.CardItem) {
                            if (priceList.length > 0) {
                                price = priceList[0].retailPrice;
                            }
                        }

                        try {
                            Locale locale = Locale.getDefault();
                            DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
                            dfs.setDecimalSeparator('.');
                            formatter = new DecimalFormat(".##", dfs);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            formatter = null;
                        }
                        if (formatter == null)
                            formatter = new DecimalFormat(".##");

                        String priceStr = formatter.format(price);
                        try {
                            curRegion = LocaleHelper.getRegionPrice(Float.valueOf(priceStr));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            curRegion = LocaleHelper.getRegionPrice((float) price);
                        }

                        // The price found is written back to the cart item, so the cart holds the
                        // price shown here.
                        curHolidayItem.setRetailPrice(price);

                        amount = formatter.format(orderItem.getAmount());
                        try {
                            amount = LocaleHelper.getRegionPrice(Float.valueOf(amount));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            amount = LocaleHelper.getRegionPrice(orderItem.getAmount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If either text came out empty, the price and amount columns both show the order
                // item's amount.
                if (curRegion.isEmpty() || amount.isEmpty()) {
                    String regionPrice = LocaleHelper.getRegionPrice(orderItem.getAmount());
                    String regionAmount = LocaleHelper.getRegionPrice(orderItem.getAmount());
                    String doubleSided = LocaleHelper.getRegionPrice(orderItem.getAmount());
                    String matting = LocaleHelper.getRegionPrice(orderItem.getAmount());
                    addItemRow(orderItem, count, title, size, regionPrice, regionAmount);
                } else {
                    addItemRow(orderItem, count, title, size, curRegion, amount);
                }
            }
        }

        try {
            if(walletItems != null)
            {
                // The keys are copied first because entries are removed inside the loop. Removing
                // from a HashMap while iterating its own key set would throw
                // ConcurrentModificationException.
                List<String> cardItemsID = new ArrayList<String>(cardItemLayouts.keySet());
                for(String id : cardItemsID)
                {
                    if(cardItemLayouts.containsKey(id))
                    {
                        try
                        {
                            upsellContainer.removeView(cardItemLayouts.get(id));
                            cardItemLayouts.remove(id);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Fill up subtotal.
        if (!amount.isEmpty()) {
            // The subtotal always comes from the response prices, whether or not a row amount was
            // formatted.
            String regionPrice = LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getSubtotal());
            ((TextView) getView().findViewById(R.id.lblSubtotal)).setText(regionPrice);
        } else {
            String regionPrice = LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getSubtotal());
            ((TextView) getView().findViewById(R.id.lblSubtotal)).setText(regionPrice);
        }


        // With no shipping discount, a positive amount shows as a price and zero shows as the FREE
        // text in red. With a discount, the undiscounted amount is shown. Values up to 0.0001
        // count as zero.
        if (orderInfo.getPrices().getShipping_discount() <= 0.0001f) {

            if (orderInfo.getPrices().getShipping_amt() > 0.0001f) {
                setTextById(R.id.lblShipping, LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getShipping_amt()));
            } else {
                setTextById(R.id.lblShipping, getResources().getString(R.string.strFREE));
                ((TextView) getView().findViewById(R.id.lblShipping)).setText(getResources().getString(R.string.strFREE));
                ((TextView) getView().findViewById(R.id.lblShipping)).setTextColor(getResources().getColor(R.color.clrRed));
            }


        } else {
            setTextById(R.id.lblShipping, LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getShipping_amt()));
        }

        // Set tax because of US
        if (LocaleHelper.isUS()) {
            // Tax is hidden when it is exactly zero and otherwise shown as a regional price.
            // Outside the US, the tax row keeps its state from onCreateView.
            if (Float.compare((float) orderInfo.getPrices().getSales_tax(), 0) == 0) {
                taxLayout.setVisibility(View.GONE);
            } else {
                taxLayout.setVisibility(View.VISIBLE);
                taxText.setText(LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getSales_tax()));
            }
        }

        // The discount line shows subtotal + shipping + tax − total − shipping discount, taken as
        // an absolute value. Example: 20 + 5 + 2 − 22 − 0 = 5, shown as a minus sign before the
        // regional price of 5. The line is hidden when the discount field is at most 0.001 or when
        // the derived value is below 0.001.
        if (orderInfo.getPrices().getDiscount() <= 0.001f) {
            getView().findViewById(R.id.layout_discount).setVisibility(View.GONE);
        } else {
            double p_subtotal_plus_shipping = orderInfo.getPrices().getSubtotal() + orderInfo.getPrices().getShipping_amt();
            double p_tax_plus_p_subaddshipp = p_subtotal_plus_shipping + orderInfo.getPrices().getSales_tax();
            double grand_total_excl_tax_and_shipping = p_tax_plus_p_subaddshipp - orderInfo.getPrices().getTotal() - orderInfo.getPrices().getShipping_discount();
            grand_total_excl_tax_and_shipping = Math.abs(grand_total_excl_tax_and_shipping);
            if (Float.compare((float) grand_total_excl_tax_and_shipping, 0.001f) < 0) {
                getView().findViewById(R.id.layout_discount).setVisibility(View.GONE);
            } else {

                getView().findViewById(R.id.layout_discount).setVisibility(View.VISIBLE);

                ((TextView) getView().findViewById(R.id.lblDiscounttotal)).setText("-" + LocaleHelper.getRegionPrice((float) grand_total_excl_tax_and_shipping));
            }
        }

        ((TextView) getView().findViewById(R.id.lblGrandtotal)).setText(LocaleHelper.getRegionPrice((float) orderInfo.getPrices().getTotal()));

        // Hide promo code info.
        setVisibilityById(R.id.text_promo_code_info, false);


        float fShippingAmt = (float) (orderInfo.getPrices().getShipping_amt() - orderInfo.getPrices().getShipping_discount());
        int nInt = (int) (100 * fShippingAmt);
        nInt %= 100;
        if (nInt == 0) {
            LocaleHelper.getRegionPrice((int) fShippingAmt);
        } else {
            LocaleHelper.getRegionPrice(fShippingAmt);
        }

        if ((expeditedShippingEntity != null) && (standardShippingEntity != null)) {
            // The extra cost is the difference of the amounts. "7.99" - "3.99" gives 4, and "6.50" -
            // "3.99" gives 2.51. Amounts must be plain decimal text, because
            // Float.valueOf throws on anything else and nothing here catches it.
            float fExtraPrice = Float.valueOf(expeditedShippingEntity.getAmount()) - Float.valueOf(standardShippingEntity.getAmount());
            String extraShipping = LocaleHelper.getRegionPrice(fExtraPrice);

            setTextById(R.id.txtshipdiff, String.format(getString(R.string.price_add), extraShipping));
        }


        // The expedited arrival estimate shows whenever that method exists, even if onStepFinished
        // hid it because another method was missing.
        if ((expeditedShippingEntity != null)) {
            setTextById(R.id.txtArrives, expeditedShippingEntity.getCaption_est_business_days());
            getView().findViewById(R.id.txtArrives).setVisibility(View.VISIBLE);
        }

        if ((overnightShippingEntity != null) && (standardShippingEntity != null)) {
            // The overnight surcharge is computed the same way as the expedited
            // one.
            float fExtraPrice = Float.valueOf(overnightShippingEntity.getAmount()) - Float.valueOf(standardShippingEntity.getAmount());
            String extraShipping = LocaleHelper.getRegionPrice(fExtraPrice);

            setTextById(R.id.txtshipovernightdiff, String.format(getString(R.string.price_add), extraShipping));
        }

        if ((overnightShippingEntity != null)) {
            setTextById(R.id.txtshipovernight_info, overnightShippingEntity.getCaption_est_business_days());
            getView().findViewById(R.id.txtshipovernight_info).setVisibility(View.VISIBLE);
        }

        // A total below 0.001 changes the continue button's label to the plain continue string.
        if (orderInfo.getPrices().getTotal() < 0.001f) {
            continueButton.setText(StringResources.getString(R.string.strContinue));
        }

        // With no methods at all, every shipping option and divider is hidden. Otherwise the
        // expedited row shows only when an expedited method exists and the overnight row only when
        // an overnight method exists. The middle divider shows when either exists; the last
        // divider shows only with overnight.
        if (orderInfo.getShippingMethodEntities() == null) {
            upgradeShippingRelative.setVisibility(View.GONE);
            upgradeShippingTopDivider.setVisibility(View.GONE);
            overnightLayout.setVisibility(View.GONE);
            upgradeShippingDivider.setVisibility(View.GONE);
            selectMatteDivider.setVisibility(View.GONE);
        } else {

            if (expeditedShippingEntity == null) {
                upgradeShippingRelative.setVisibility(View.GONE);
                upgradeShippingTopDivider.setVisibility(View.GONE);
            } else {
                upgradeShippingRelative.setVisibility(View.VISIBLE);
                upgradeShippingTopDivider.setVisibility(View.VISIBLE);


                setTextById(R.id.txtUpgrade, getResources().getString(R.string.TXT_UPGRADE_TO) + " " + expeditedShippingEntity.getCaption());

                setVisibilityById(R.id.txtUpgrade, true);
            }

            if (overnightShippingEntity == null) {
                overnightLayout.setVisibility(View.GONE);

                if (expeditedShippingEntity == null) {
                    upgradeShippingDivider.setVisibility(View.GONE);
                } else {
                    upgradeShippingDivider.setVisibility(View.VISIBLE);
                }

                selectMatteDivider.setVisibility(View.GONE);
            } else {
                overnightLayout.setVisibility(View.VISIBLE);
                upgradeShippingDivider.setVisibility(View.VISIBLE);
                selectMatteDivider.setVisibility(View.VISIBLE);

                setTextById(R.id.txtshipovernight, getResources().getString(R.string.TXT_UPGRADE_TO) + " " + overnightShippingEntity.getCaption());

                setVisibilityById(R.id.txtshipovernight, true);
            }
            // Applies the level again now that the entities are new, so the caption and estimate
            // match this response. shippingLevel itself is not changed; only the cart singleton is
            // written, and an unknown level is stored as standard.
            if (shippingLevel != 2 && shippingLevel != 3) {
                MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kStandardShipping);
                if (standardShippingEntity != null) {
                    shippingHandleText.setText(captionWithColon(standardShippingEntity.getCaption()));
                    if (standardShippingEntity != null) {
                        setUpgradeText(standardShippingEntity.getCaption_est_business_days());
                        showUpgradeText();
                    }
                }
            } else if (shippingLevel == 2) {
                MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kExpeditedShipping);
                if (expeditedShippingEntity != null) {
                    shippingHandleText.setText(captionWithColon(expeditedShippingEntity.getCaption()));
                    if (expeditedShippingEntity != null) {
                        setUpgradeText(expeditedShippingEntity.getCaption_est_business_days());
                        showUpgradeText();
                    }
                }
            } else {
                MDSyleNiaCart.getInstance().setShippingServiceLevel(MDSyleNiaCart.kOvernightShipping);
                if (overnightShippingEntity != null) {
                    shippingHandleText.setText(captionWithColon(overnightShippingEntity.getCaption()));
                    if (overnightShippingEntity != null) {
                        setUpgradeText(overnightShippingEntity.getCaption_est_business_days());
                        showUpgradeText();
                    }
                }
            }
        }

        MDSyleNiaOrderInfo.PricesEntity pricesEntity = orderInfo.getPrices();

        MDSyleNiaOrderInfo.PromoInfoEntity promoInfoEntity_GC = null;
        List<MDSyleNiaOrderInfo.PromoInfoEntity> promoInfoEntityList = null;

        promoInfoEntityList = pricesEntity.getPromo_info();

        // Only the first promo entry of type GC is used.
        if (promoInfoEntityList != null && promoInfoEntityList.size() > 0) {
            for (int i = 0; i < promoInfoEntityList.size(); i++) {
                if (promoInfoEntityList.get(i).getType() != null && promoInfoEntityList.get(i).getType().equals("GC")) {
                    promoInfoEntity_GC = promoInfoEntityList.get(i);
                    break;
                }
            }
        }

        if (promoInfoEntity_GC != null) {
            float gcPrice = (float) promoInfoEntity_GC.getDiscount();
            // The gift card line shows only for a non-zero discount, and only when the cart has
            // the gift card applied. Its remove icon is then hidden.
            if (Math.abs(gcPrice) < 0.0010f) {
                getView().findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
            } else {

                if (MDSyleNiaCart.getInstance().isApplyGiftCard()) {
                    getView().findViewById(R.id.lblGCLinearLayout).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.lblGC)).setText("-" + LocaleHelper.getRegionPrice(gcPrice));
                    getView().findViewById(R.id.image_remove).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
                }
            }
        } else {
            getView().findViewById(R.id.lblGCLinearLayout).setVisibility(View.GONE);
        }

        // Show the overlay dialog only once.
        if (!TextUtils.isEmpty(pricesEntity.getOverlay_url()) && !AppPreferences.instance().getBoolean(MDSyleNiaCart.kOverlayDialogPrompted, false)) {
            // The flag is saved right after the overlay is shown, so it counts as shown even if
            // the user cancels it.
            SyleNiaOverlayView overlayView = new SyleNiaOverlayView(this, getActivity());
            overlayView.setCancelable(true);
            overlayView.show();

            AppPreferences.instance().putBoolean(MDSyleNiaCart.kOverlayDialogPrompted, true);
        }

        // Reset the flag of force refresh api result.
        if (selected)
            selected = false;


        // Display message
        if (message != null && !message.isEmpty()) {
            // The server message is also shown as a toast on success.
            CompatToast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a colon only when one is missing: "Standard" becomes "Standard:", "Standard:" stays the
     * same, and null or empty is returned unchanged.
     */
    private static String captionWithColon(String caption) {
        if (!TextUtils.isEmpty(caption) && !caption.endsWith(":")) {
            caption = TextUtils.concat(caption, ":").toString();
        }

        return caption;
    }

    /**
     * Requires both the fragment's view and the target view to exist. A missing one throws
     * NullPointerException, and most callers in this class do not catch it.
     */
    private void setTextById(int id, String text) {
        TextView view = getView().findViewById(id);
        view.setText(text);
    }

    /**
     * setUpgradeText and showUpgradeText both act on the same payment_txtUpgrade label, which
     * shows the estimate for the chosen level.
     */
    private void setUpgradeText(String text) {
        setTextById(R.id.payment_txtUpgrade, text);
    }

    private void showUpgradeText() {
        setVisibilityById(R.id.payment_txtUpgrade, true);
    }

    /**
     * false means GONE, not INVISIBLE, so the hidden view gives up its space in the layout.
     */
    private void setVisibilityById(int id, boolean visible) {

        View view = getView().findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rows are keyed by size, so two order items with the same size caption share one row, and the
     * later binding overwrites the earlier one.
     */
    public final void addItemRow(MDBaseHolidayOrderItem orderItem, int count, String title, String size, String price, String amount) {
        LinearLayout layout;

        if (orderItemLayouts.containsKey(size)) {
            layout = orderItemLayouts.get(size);
            if (layout != null) {
                bindItemRow(orderItem, layout, count, title, price, amount);
            }
        } else {

            LinearLayout list = getView().findViewById(R.id.cart_items_datail);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row has no layout params until it is added to the
            // list.
            layout = (LinearLayout) inflater.inflate(R.layout.md_sylenia_cart_item_linearlayout, null);

            list.addView(layout);

            // Read after addView, because the LinearLayout gives the child its default params only
            // on adding; before that this would be null. 15 dp becomes pixels through the density:
            // at density 2.0, each side gets 30 px.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.leftMargin = (int) (15 * getResources().getDisplayMetrics().density);
            layoutParams.rightMargin = (int) (15 * getResources().getDisplayMetrics().density);
            layout.setLayoutParams(layoutParams);

            bindItemRow(orderItem, layout, count, title, price, amount);
            orderItemLayouts.put(size, layout);
        }
    }

    /**
     * Each label is set only when the inflated row contains it. Count comes from quantity, the
     * size label shows title, then price and amount.
     */
    public final void bindItemRow(MDBaseHolidayOrderItem orderItem, LinearLayout layout, int quantity, String title, String price, String amount) {
        TextView textView;

        // Count
        textView = layout.findViewById(R.id.lbCommonCount);
        if (textView != null) {
            textView.setText(Integer.toString(quantity));
        }

        // Size
        textView = layout.findViewById(R.id.lblCommonSizeTitle);
        if (textView != null) {
            textView.setText(title);

            // Easel-type titles get a smaller 10 dp text in the German, Austrian, French, Italian,
            // Spanish and Belgian locales. Other locales keep the size from the layout.
            if (UpsellSizeCatalog.isEaselType(title)) {
                if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if (LocaleHelper.isFR()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if (LocaleHelper.isIT()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if (LocaleHelper.isES()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if (LocaleHelper.isBE()) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
            }
        }

        // Price
        textView = layout.findViewById(R.id.lblCommonPrice);
        if (textView != null) {
            textView.setText(price);

            // A discounted order item shows its unit price struck through.
            if (orderItem.isIs_discount()) {
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // When the price text equals the FREE string, ignoring case, both price and amount
            // turn red. The amount is set to gray first, so a reused row drops an earlier red
            // amount.
            if (price.compareToIgnoreCase(getActivity().getResources().getString(R.string.strFREE)) == 0) {
                textView.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }

        // Amount
        textView = layout.findViewById(R.id.lblCommonAmount);
        if (textView != null) {
            textView.setText(amount);
            textView.setTextColor(getResources().getColor(R.color.shopping_cart_gray_text));

            if (price.compareToIgnoreCase(getActivity().getResources().getString(R.string.strFREE)) == 0) {

                textView.setTextColor(getResources().getColor(R.color.clrRed));
            }
        }

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the spinners in place of the price labels and disables every input; false does
     * the reverse. Labels become INVISIBLE, not GONE, so the layout keeps its size. Any exception,
     * such as a missing view, stops the remaining updates and is only printed.
     */
    public final void setLoading(boolean is_loading) {
        try {
            getView().findViewById(R.id.wheelShipping).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.wheelTax).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);

            getView().findViewById(R.id.wheelDiscounttotal).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.wheelDiscounttotal).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);


            getView().findViewById(R.id.wheelGrandtotal).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.wheelGC).setVisibility(!is_loading ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.btnContinue).setEnabled(!is_loading ? true : false);

            getView().findViewById(R.id.lblShipping).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblTax).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblDiscounttotal).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblDiscounttotal).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblGrandtotal).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblSubtotal).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.lblGC).setVisibility(!is_loading ? View.VISIBLE : View.INVISIBLE);

            if (upgradeShippingSwitch != null) {
                upgradeShippingSwitch.setEnabled(!is_loading ? true : false);
            }

            if (overnightSwitch != null) {
                overnightSwitch.setEnabled(!is_loading ? true : false);
            }

            if (navigateNextItem != null) {
                navigateNextItem.setEnabled(!is_loading ? true : false);
            }

            continueButton.setEnabled(!is_loading ? true : false);

            upgradeShippingSwitch.setEnabled(!is_loading ? true : false);
            upgradeShippingRelative.setEnabled(!is_loading ? true : false);
            overnightLayout.setEnabled(!is_loading ? true : false);
            overnightSwitch.setEnabled(!is_loading ? true : false);

            editImage.setEnabled(!is_loading ? true : false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened by a long press on the toolbar subtitle.
     */
    public abstract void openDebugMenu();

    /**
     * Both superclass hooks are final and empty here, so subclasses can't override them.
     */
    @Override
    public final void release() {

    }

    @Override
    public final void refreshContent() {

    }
}
