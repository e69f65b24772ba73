/*
 * Shows the ink stamp cart. onCreateView inflates the layout, caches its views and wires the
 * shipping switches, their row containers, the edit-address icon and the continue button. onStart
 * reads the shipping choice back from the MDSelfSelbeDexCart singleton, syncs the switches and
 * fills in the address. It then calls onStepFinished, which turns on the loading state and posts
 * the cart's order parameters to the price endpoint asynchronously through a PriceCallback.
 * onItemUpdated ends the loading state and enables or disables continuing. Every shipping change
 * writes to the singleton and runs the price request again.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.finallize;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import androidx.appcompat.widget.SwitchCompat;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.retrofit.IMDJallaTorService;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.upsell3.MenuHelper;

import app.core3.LocaleHelper;

import app.upload2.SyleNiaApi;

import app.address.Address2;

import app.holiday.network.UrlBuilder;

import app.log.Logger;

import app.holiday.HolidayTemplate;

import app.holiday.TemplateCache;

import app.elrebex.CompatToast;

import apiclient.ApiClient;

import app.sylenia.ui.LongPressTouchListener;

import cart.PriceCallback;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import android.widget.Toast;

/**
 * Cart screen for ink stamp orders. The shipping choice is kept in both shippingOption and
 * MDSelfSelbeDexCart.shippingType: 1 default, 2 upgraded, 3 overnight. The upgrade and overnight
 * switches are kept so that at most one is on. Subclasses supply the address, checkout and title
 * long-press behaviour.
 */
public abstract class MDSelfInkShoppingCartFragment extends MDSelfInkWalletFragment {

    public ViewGroup promoContainer;
    public TextView promoCodeText;


    /**
     * Keyed by string, with each value a map of named fields.
     */
    private HashMap<String, HashMap<String, Object>> mapItems = new HashMap<String, HashMap<String, Object>>();


    public TextView emptyCartText;
    public LinearLayout cartTopLayout;


    public TextView nameText;

    public TextView addressText;

    public ImageView editImage;

    public Button continueButton;

    /**
     * Cleared in onStart together with the item views, so it never refers to rows that were
     * removed.
     */
    public HashMap<String, LinearLayout> itemLayouts = new HashMap<String, LinearLayout>();

    public SwitchCompat upgradeShippingSwitch;
    public ViewGroup upgradeShippingContainer;
    public SwitchCompat overnightSwitch;
    public ViewGroup overnightContainer;
    // 1 = default shipping, 2 = upgraded shipping, 3 = overnight shipping
    public int shippingOption = 1;
    /**
     * Stays null until onCreateOptionsMenu runs with items in the cart, so every use checks it for
     * null.
     */
    public MenuItem navigateNextItem;


    /**
     * Shared with the long-press listener on the toolbar subtitle.
     */
    public final Handler handler = new Handler();


    @Override
    public final void release() {

    }


    @Override
    public final void refreshContent() {


    }


    /**
     * Counts an item if it has a non-empty templateId whose cached template exists with a null
     * photoPlacement, or if its add-ons are non-null. An empty list returns false. For example, an
     * item whose template has a photo placement and whose add-ons are null does not count.
     */
    private static boolean hasCartItems() {
        List<MDSelfSelbeDexCart.CardItem> items = MDSelfSelbeDexCart.getInstance().getCardItems();
        for (int i = 0; i < items.size(); i++) {
            MDSelfSelbeDexCart.CardItem item = items.get(i);
            HolidayTemplate t;

            if (item.templateId != null && item.templateId.length() > 0
                    && (t = TemplateCache.getSelbeDexTemplate(item.templateId)) != null
                    && t.photoPlacement == null) {
                return true;
            }

            if (item.getAddOns() != null)
                return true;
        }

        return false;
    }


    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The next action appears only when the cart has items, and it takes its enabled state
        // from the continue button so that both agree.
        if (hasCartItems()) {
            navigateNextItem = MenuHelper.CommonMenuCreation(menu, R.string.navigate_next, -1);

            if (continueButton != null) {
                if (navigateNextItem != null) {
                    navigateNextItem.setEnabled(continueButton.isEnabled());
                }
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup runs in one try, so any exception returns a null view.
        try {
            View myFragmentView = inflater.inflate(R.layout.md_sylenia_fragment_shoppingcart, container, false);
            // Cleared on every inflate. onContinueClicked reads it to choose between re-pricing
            // and checkout.
            initialized = false;
            setHasOptionsMenu(true);

            continueButton = myFragmentView.findViewById(R.id.btnContinue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContinueClicked();
                }
            });

            promoContainer = myFragmentView.findViewById(R.id.container_promo_code);
            promoCodeText = myFragmentView.findViewById(R.id.text_promo_code);
            // Underlines the promo text and turns on anti-aliasing, although the view is hidden
            // further down.
            promoCodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            promoCodeText.getPaint().setAntiAlias(true);

            // Customize the shopping cart header image for various locales
            ImageView shoppingCartTitleImage = myFragmentView.findViewById(R.id.shoppingCartTitleImage);
            if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_uk_ie);
            } else if (LocaleHelper.isUS()) {
                myFragmentView.findViewById(R.id.View_line).setVisibility(View.GONE);
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_us);
            } else {
                shoppingCartTitleImage.setImageResource(R.drawable.pa_logo_account_sylenia_common);
            }

            if (promoCodeText != null) {
                promoCodeText.setVisibility(View.GONE);
            }


            TextView txtshippinghandle = myFragmentView.findViewById(R.id.lblshippinghandle);

            upgradeShippingSwitch = myFragmentView.findViewById(R.id.chkUpgradeShipping);
            // A switch has already flipped by the time onClick runs, so isChecked here gives the
            // new state.
            upgradeShippingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled until setLoading(false) turns it back on, which blocks repeat taps
                    // while a price request is in flight.
                    upgradeShippingSwitch.setEnabled(false);
                    if (upgradeShippingSwitch.isChecked()) {
                        MDSelfSelbeDexCart.getInstance().shippingType = 2;
                        shippingOption = 2;
                        // setChecked does not fire the other switch's OnClickListener, so turning
                        // overnight off here does not start a second price request.
                        if (overnightSwitch != null && overnightSwitch.isChecked()) {
                            overnightSwitch.setChecked(false);
                        }
                    } else {
                        MDSelfSelbeDexCart.getInstance().shippingType = 1;
                        shippingOption = 1;
                    }

                    onStepFinished();
                }
            });

            LinearLayout upsellLayoutTop = myFragmentView.findViewById(R.id.upsellLayout);

            View upgradeShippingBar = myFragmentView.findViewById(R.id.divier_upgreadingshipping_top);
            upgradeShippingContainer = myFragmentView.findViewById(R.id.upgrade_shipping_relative);
            View upgradeShippingBarBottom = myFragmentView.findViewById(R.id.divier_upgreadingshipping);
            View matteCardBarBottom = myFragmentView.findViewById(R.id.divier_select_matte_relative);
            if (upgradeShippingContainer != null) {
                // The row is not checkable, so the state is read before the switch is set by hand.
                // For example, with overnight on (3), tapping this row sets shippingType to 2,
                // checks upgrade, unchecks overnight, sets shippingOption to 2 and re-prices.
                upgradeShippingContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeShippingContainer.setEnabled(false);
                        if (upgradeShippingSwitch.isChecked()) {
                            MDSelfSelbeDexCart.getInstance().shippingType = 1;
                            upgradeShippingSwitch.setChecked(false);
                            shippingOption = 1;
                        } else {
                            MDSelfSelbeDexCart.getInstance().shippingType = 2;
                            upgradeShippingSwitch.setChecked(true);
                            if (overnightSwitch.isChecked()) {
                                overnightSwitch.setChecked(false);
                            }
                            shippingOption = 2;
                        }

                        onStepFinished();

                    }
                });
            }

            overnightContainer = myFragmentView.findViewById(R.id.select_shipovernight_linear);
            overnightSwitch = myFragmentView.findViewById(R.id.chkselectShipOvernightChk);

            if (overnightContainer != null) {
                // Mirrors the upgrade row with the value 3. Turning it off falls back to 1, not to
                // 2.
                overnightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overnightContainer.setEnabled(false);
                        if (overnightSwitch.isChecked()) {
                            MDSelfSelbeDexCart.getInstance().shippingType = 1;
                            overnightSwitch.setChecked(false);
                            shippingOption = 1;
                        } else {
                            MDSelfSelbeDexCart.getInstance().shippingType = 3;
                            overnightSwitch.setChecked(true);
                            if (upgradeShippingSwitch.isChecked()) {
                                upgradeShippingSwitch.setChecked(false);
                            }
                            shippingOption = 3;
                        }

                        onStepFinished();
                    }
                });

                // This listener is attached only when the overnight row exists, because it sits
                // inside that null check.
                overnightSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        overnightSwitch.setEnabled(false);
                        if (overnightSwitch.isChecked()) {
                            MDSelfSelbeDexCart.getInstance().shippingType = 3;
                            shippingOption = 3;
                            if (upgradeShippingSwitch != null && upgradeShippingSwitch.isChecked()) {
                                upgradeShippingSwitch.setChecked(false);
                            }
                        } else {
                            MDSelfSelbeDexCart.getInstance().shippingType = 1;
                            shippingOption = 1;
                        }

                        onStepFinished();
                    }
                });
            }


            emptyCartText = myFragmentView.findViewById(R.id.no_products_subtotal);
            cartTopLayout = myFragmentView.findViewById(R.id.shopping_cart_top_layout);
            // With no items that count, only the empty-cart message shows and the top layout is
            // hidden.
            if (hasCartItems() == false) {
                emptyCartText.setVisibility(View.VISIBLE);
                cartTopLayout.setVisibility(View.GONE);
                emptyCartText.setText(getResources().getText(R.string.empty_shopping_cart));

            } else {
                emptyCartText.setVisibility(View.GONE);
                cartTopLayout.setVisibility(View.VISIBLE);
            }


            LinearLayout lblTaxLinearLayout = myFragmentView.findViewById(R.id.lblTaxLinearLayout);
            // The tax row is always hidden on this screen.
            lblTaxLinearLayout.setVisibility(View.GONE);

            TextView lblTax = myFragmentView.findViewById(R.id.lblTax);

            nameText = myFragmentView.findViewById(R.id.text_name);

            addressText = myFragmentView.findViewById(R.id.text_address);

            editImage = myFragmentView.findViewById(R.id.image_edit);
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditAddress();
                }
            });
            // Dims the edit icon to half opacity while it is pressed and restores it on release or
            // cancel.
            editImage.setOnTouchListener(new View.OnTouchListener() {


                @SuppressLint({"NewApi", "ClickableViewAccessibility"})
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        editImage.setAlpha(0.5f);

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        editImage.setAlpha(1.0f);
                    }

                    // Returning false leaves the touch unconsumed, so the click listener still
                    // opens the address editor.
                    return false;
                }
            });

            TextView lblexceed = myFragmentView.findViewById(R.id.lblexceed);
            if (lblexceed != null) {
                // Gives the prompt full width and centred gravity, then hides it.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lblexceed.getLayoutParams();
                if (params != null) {
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    lblexceed.setLayoutParams(params);
                }
                lblexceed.setBackgroundResource(R.color.clrWhite);
                lblexceed.setTextColor(getResources().getColor(R.color.clrBlack));
                lblexceed.setText(R.string.TXT_CHANGE_ORDER_PROMPT);
                lblexceed.setVisibility(View.GONE);
            }


            TextView cart_item_title = myFragmentView.findViewById(R.id.cart_item_title);
            if (cart_item_title != null) {
                cart_item_title.setText(R.string.TXT_PRODUCT);
            }

            LinearLayout arrive_linearlayout = myFragmentView.findViewById(R.id.arrive_linearlayout);
            return myFragmentView;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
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

        try {
            if (hasCartItems()) {
                // Takes the stored value as is. Only 1, 2 and 3 change the switches, so any other
                // value, say 0, leaves them untouched. The switch below then writes 1 back to the
                // cart while shippingOption stays 0.
                shippingOption = MDSelfSelbeDexCart.getInstance().shippingType;
                if (shippingOption == 2) {
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(true);
                    }
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(false);
                    }
                } else if (shippingOption == 3) {
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(true);
                    }
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(false);
                    }
                } else if (shippingOption == 1) {
                    if (overnightSwitch != null) {
                        overnightSwitch.setChecked(false);
                    }
                    if (upgradeShippingSwitch != null) {
                        upgradeShippingSwitch.setChecked(false);
                    }
                }

                walletModel.getClass();
                // Normalises the cart's shippingType to 1, 2 or 3.
                switch (shippingOption) {
                    case 2:
                        MDSelfSelbeDexCart.getInstance().shippingType = 2;
                        break;
                    case 3:
                        MDSelfSelbeDexCart.getInstance().shippingType = 3;
                        break;
                    default:
                        MDSelfSelbeDexCart.getInstance().shippingType = 1;
                        break;
                }

                // Fills in the name and address before pricing, using the subclass's
                // getShippingAddress.
                populateAddress();

                try {
                    // getView may be null, so this step has its own try, and a failure here does
                    // not stop the re-price below.
                    LinearLayout linearDetailsItemContainer = getView().findViewById(R.id.cart_items_datail);
                    if (linearDetailsItemContainer != null)
                        linearDetailsItemContainer.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                itemLayouts.clear();

                // Each start requests a fresh price for the current shipping choice.
                onStepFinished();
            } else {
                // The empty-cart state is applied again, because items may have been removed while
                // the screen was stopped.
                emptyCartText.setVisibility(View.VISIBLE);
                cartTopLayout.setVisibility(View.GONE);
                emptyCartText.setText(getResources().getText(R.string.empty_shopping_cart));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onStart runs last, after the try, so it still runs when the steps above throw.
        super.onStart();
    }


    public abstract void proceedToCheckout();


    public abstract Address2 getShippingAddress();


    public abstract void onEditAddress();


    /**
     * Needs the fragment's view to exist, because the two lookups below sit outside the try.
     */
    public final void onStepFinished() {
        // Shows the spinners and disables the inputs until setLoading(false) is called.
        setLoading(true);

        // INVISIBLE keeps the arrival texts' space in the layout while the new price is loading.
        getView().findViewById(R.id.txtArrives).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.txtshipovernight_info).setVisibility(View.INVISIBLE);

        try {
            // The log line below runs before the session key is added to params.
            HashMap<String, String> params = MDSelfSelbeDexCart.getInstance().getOrderParams();
            Logger.d("MockCheckout", params.toString());
            SyleNiaApi.getInstance();
            // The callback gets this fragment, and the request itself is asynchronous, so this
            // method returns at once.
            PriceCallback callback = new PriceCallback(this);
            // Builds the method-name query for the price URL, and the order parameters go in the
            // POST body.
            HashMap<String, String> methodNameQueryMap = SyleNiaApi.getMethodNameQueryMap(UrlBuilder.urlGetPrice());
            SyleNiaApi.addSessionKeyIfHave(params);
            try {
                Call<JSONObject> call = ApiClient.getService(ApiClient.ServerType.OldAPI_SyleNia, IMDJallaTorService.class)
                        .postRequest(methodNameQueryMap, params);
                // If no call is returned, nothing is sent and the loading state stays on.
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
    public final void onItemUpdated(String errorMessage, boolean success) {
        // Loading ends first, which re-enables the continue button. The failure path below then
        // disables it again.
        setLoading(false);
        if (success) {
            if (continueButton != null) {
                continueButton.setEnabled(true);
            }
            if (navigateNextItem != null) {
                navigateNextItem.setEnabled(true);
            }
            walletModel.getClass();
            return;
        }

        // Shows a toast only for a non-empty message, but continuing is disabled on any failure.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            CompatToast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
        if (continueButton != null) {
            continueButton.setEnabled(false);
        }
        if (navigateNextItem != null) {
            navigateNextItem.setEnabled(false);
        }
    }


    /**
     * With no network, sets initialized and shows an error. While initialized stays true, a later
     * tap re-prices instead of going to checkout, and onCreateView resets it to false.
     */
    public final void onContinueClicked() {
        if (!WebUtils.isNetworkAvailable(getActivity())) {
            initialized = true;
            CompatToast.makeText(getActivity(), R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            return;
        }

        if (initialized) {
            onStepFinished();
        } else {
            proceedToCheckout();
        }
    }


    public abstract void onTitleLongPress();


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subtitle hook is set only when the host is a BaseActivity with a toolbar that has a
        // home_subtitle view.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            View toolbar = ((BaseActivity) getActivity()).getmToolbar();
            if (toolbar != null) {
                TextView textView = toolbar.findViewById(R.id.home_subtitle);
                if (textView != null) {
                    textView.setOnTouchListener(new LongPressTouchListener(handler, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onTitleLongPress();
                            // Returning false from the long-click callback is passed on to
                            // LongPressTouchListener.
                            return false;
                        }
                    }, textView));
                }
            }
        }

    }


    /**
     * true shows the spinners, hides the value labels (INVISIBLE, so the layout does not shift)
     * and disables every input. false does the reverse.
     */
    public final void setLoading(boolean enabled) {
        try {
            getView().findViewById(R.id.wheelShipping).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.wheelTax).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);

            getView().findViewById(R.id.wheelDiscounttotal).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.wheelDiscounttotal).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);

            getView().findViewById(R.id.wheelGrandtotal).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.wheelGC).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            // The continue button is looked up by id here and set again through the field below.
            getView().findViewById(R.id.btnContinue).setEnabled(!enabled);

            getView().findViewById(R.id.lblShipping).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.lblTax).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

            getView().findViewById(R.id.lblDiscounttotal).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.lblDiscounttotal).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

            getView().findViewById(R.id.lblGrandtotal).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(R.id.lblSubtotal).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

            getView().findViewById(R.id.lblGC).setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

            // These two are null-checked, but the block below uses the same fields without a
            // check. An exception there is caught and leaves the remaining controls, such as
            // editImage, unchanged.
            if (upgradeShippingSwitch != null) {
                upgradeShippingSwitch.setEnabled(!enabled);
            }

            if (overnightSwitch != null) {
                overnightSwitch.setEnabled(!enabled);
            }

            if (navigateNextItem != null) {
                navigateNextItem.setEnabled(!enabled);
            }

            continueButton.setEnabled(!enabled);
            upgradeShippingSwitch.setEnabled(!enabled);
            upgradeShippingContainer.setEnabled(!enabled);
            overnightContainer.setEnabled(!enabled);
            overnightSwitch.setEnabled(!enabled);

            editImage.setEnabled(!enabled);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Leaves both text views as they are when getShippingAddress returns null.
     */
    public final void populateAddress() {
        CharSequence address = "";
        Address2 shippingAddress = getShippingAddress();
        if (shippingAddress != null) {
            CharSequence name = "";
            if (shippingAddress.getFirstName() != null) {
                // Each part is added only when it is non-null, and the name is trimmed later. With
                // a null first name and a last name L, the result is " L", which becomes "L".
                name = new StringBuilder(name).append(shippingAddress.getFirstName());
            }
            if (shippingAddress.getLastName() != null) {
                name = new StringBuilder(name).append(" ").append(shippingAddress.getLastName());
            }
            nameText.setText(name.toString().trim());

            if (shippingAddress.getAddress1() != null) {
                address = new StringBuilder(address).append(shippingAddress.getAddress1());
            }
            if (shippingAddress.getAddress2() != null) {
                address = new StringBuilder(address).append(" ").append(shippingAddress.getAddress2());
            }

            if (shippingAddress.getCity() != null) {
                address = new StringBuilder(address).append(" ").append(shippingAddress.getCity());
            }

            // County alone uses isEmpty, so an empty county is skipped. Other empty parts can
            // leave extra spaces inside the text, because trim removes only the ends.
            if (!TextUtils.isEmpty(shippingAddress.getCounty())) {
                address = new StringBuilder(address).append(" ").append(shippingAddress.getCounty());
            }

            // State is joined with a comma. For example, address1 A, city C and state S with the
            // rest null give "A C, S".
            if (shippingAddress.getState() != null) {
                address = new StringBuilder(address).append(", ").append(shippingAddress.getState());
            }


            if (shippingAddress.getZipCode() != null) {
                address = new StringBuilder(address).append(" ").append(shippingAddress.getZipCode());
            }
            // The trim removes the leading space left when address1 is null.
            addressText.setText(address.toString().trim());

        }
    }


}
