/*
 * Shows and drives the prints cart. reload sets the cart's promo codes, asks ApiClient.getPrice
 * for a quote, stores the answer in cartSummary, and then redraws the lines, upsells, totals,
 * address and promo text on the UI thread. The loading flag keeps to one quote at a time; when the
 * server refuses a promo code, that code is cleared at its source and the cart is quoted again.
 * checkout needs a valid shipping address and places a free cart through the host activity;
 * otherwise it launches the payment sheet, whose result goes to startPayment or refreshCart. Both
 * result launchers are registered in onCreate, and isShowing and the SkuTypeResolver hook follow
 * onResume and onPause.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

import account.AccountManager;
import account.RemoteConfig;
import app.analytics.tracking.LocaleHelper;
import app.checkout.CheckoutFactory;
import app.common.AppLog;
import app.common.PreferenceStore;
import app.core.ApiClient;
import app.core.PromoCodeController;
import app.core.PromoOverlayManager;
import app.elrebex.CompatToast;
import app.ui3.LoadingDialogs;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;
import banner.upsell.UpsellBinder;
import googlepay.GooglePayResultHandler;
import listeners.ContinueClickListener;
import listeners.ShopTouchListener;
import listeners.ShoppingCartButtonListener;
import listeners.ShoppingCartClickListener;
import solnovik.McActivityRepository;

/**
 * The cart of a prints order, hosted by ShoppingCartActivity: the order lines and totals that the
 * server quoted for the cart, the promo code, the cart upsells, and the buttons to pay or to go on
 * shopping. Paying opens the payment sheet; its result comes back to startPayment/refreshCart.
 */
public class ShoppingCartFragment extends FBYBaseFragment {
    public static final boolean CART_FLAG = false;

    /**
     * Whether a cart is on screen.
     */
    public static boolean isShowing = false;

    /**
     * Request code of the payment sheet while it is open.
     */
    public static final int paymentInProgress = 11;

    /**
     * Set only when the host is a ShoppingCartActivity and cleared in release, so each use here
     * checks it for null first.
     */
    public ShoppingCartActivity cartActivity;
    /**
     * Holds an empty summary until the first quote arrives; each successful quote replaces it with
     * a new object.
     */
    public CartSummary cartSummary = new CartSummary();
    public GooglePayResultHandler paymentHandler;

    public View rootView;
    public LinearLayout itemsLayout;
    public LinearLayout upsellLayout;
    public TextView promoCodeView;
    public Button primaryButton;
    public Button secondaryButton;
    /**
     * Same view as primaryButton, assigned in initViews.
     */
    public View checkoutButton;
    public View pressableView;

    /**
     * Read once per view creation; startPayment uses its presence to choose between the stored
     * card and the card form.
     */
    public String ccNumber;
    public boolean fromNewIntent = false;
    public boolean upgradingBackPrinting = false;
    public boolean upsellPending = false;
    public boolean upSellPending = false;
    /**
     * True while a price request is out; reload returns at once while it is set, and the success,
     * error and exception paths each clear it.
     */
    public boolean loading = false;

    /**
     * Launchers must be registered before the fragment starts, so onCreate registers them;
     * checkout uses paymentLauncher and the upsell binder gets upsellLauncher.
     */
    public ActivityResultLauncher<Intent> paymentLauncher;
    public ActivityResultLauncher<Intent> upsellLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The payment sheet answers with RESULT_OK and the chosen payment type, or with 3 (payment
        // failed) or 4 (postal code missing), after which the cart is quoted again.
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // An OK result without data is dropped and no payment starts.
                if (result.getData() != null) {
                    // A missing paymentType extra reads as 0, which startPayment takes to mean the
                    // stored card.
                    startPayment(result.getData().getIntExtra("paymentType", 0));
                }
            } else if (result.getResultCode() == 3) {
                // Result 3 only quotes the cart again.
                refreshCart(true, false, false);
            } else if (result.getResultCode() == 4) {
                // Result 4 quotes again and also reopens the card form with the postal-code error
                // flagged.
                refreshCart(true, false, true);
            }
        });
        // A chosen cart upsell comes back with its key, which joins the cart.
        upsellLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                // The key goes into the Cart singleton, so the quote that reload asks for next
                // prices the upsell along with the rest.
                Cart.getInstance().addUpsellingId(result.getData().getStringExtra("upsellItem_key"));
                reload();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        // The cast is guarded, so under another host cartActivity stays null and the promo dialog,
        // address and free-cart paths do nothing.
        if (getActivity() instanceof ShoppingCartActivity) {
            cartActivity = (ShoppingCartActivity) getActivity();
        }
        ccNumber = AccountManager.getCCNumber();
        // Views are looked up before listeners are attached and before reload, whose callbacks
        // write into them.
        initViews(rootView);
        initListeners(rootView);
        // Each new view asks for a fresh quote; the buttons stay disabled until refreshScreen
        // draws it.
        reload();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // Hands this fragment to SkuTypeResolver only while it is resumed; onPause hands over null
        // again.
        listeners.SkuTypeResolver.setCartScreen(this);
    }

    @Override
    public void onPause() {
        listeners.SkuTypeResolver.setCartScreen(null);
        isShowing = false;
        super.onPause();
    }

    @Override
    protected void release() {
        // After this, cartActivity reads as null, so later button and result callbacks skip the
        // paths that need the activity.
        cartActivity = null;
        paymentHandler = null;
    }

    public void initViews(View view) {
        itemsLayout = view.findViewById(R.id.cart_items_detail);
        upsellLayout = view.findViewById(R.id.layout_promo_banner);
        promoCodeView = view.findViewById(R.id.text_promo_code);
        primaryButton = view.findViewById(R.id.btnCheckOut);
        secondaryButton = view.findViewById(R.id.btnContinue);
        checkoutButton = primaryButton;
        pressableView = view.findViewById(R.id.container_promo_code);
        // Neither button can be used before the first quote is drawn; refreshScreen enables them.
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
    }

    public void initListeners(View view) {
        primaryButton.setOnClickListener(new ShoppingCartButtonListener(this, 0));
        secondaryButton.setOnClickListener(new ShoppingCartClickListener(this, 0));
        view.findViewById(R.id.btnEnterPromoCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartActivity != null) {
                    cartActivity.showPromoCodeDialog();
                }
            }
        });
        view.findViewById(R.id.tv_continue).setOnClickListener(new ContinueClickListener(this, 1));
        // the address the cart ships to is changed on the cart's own address screens
        view.findViewById(R.id.image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddress();
            }
        });
        pressableView.setOnTouchListener(new ShopTouchListener(this, 0));
    }

    /**
     * Asks the server for the price of the cart as it is now.
     */
    public void reload() {
        // Skipped while a quote is out, so overlapping calls from address changes, upsells or the
        // promo retry don't stack requests or dialogs; also skipped when detached, since the
        // dialog needs an activity.
        if (loading || getActivity() == null) {
            return;
        }
        loading = true;
        LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_LOADING),
                LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, getActivity());
        try {
            // The deep-link code is copied into the cart on every quote, so the cart follows
            // whatever DeepLinkManager holds now.
            Cart.getInstance().setDeepLinkPromoCode(DeepLinkManager.sharedController().getPromoCode());
            // a code from a push, handed on as PromoManager does for the upsell payment
            if (TextUtils.isEmpty(Cart.getInstance().deepLinkPromoCode) && PromoCodeController.sharedController().hasUnappliedPromo()) {
                Cart.getInstance().setNotificationPromoCode(PromoCodeController.sharedController().promoCodeBody);
                PromoCodeController.sharedController().promoCodeName = PromoCodeController.sharedController().promoCodeBody;
            }
            // the popup's code, on the conditions PromoManager.checkout hands it on for the upsell payment
            boolean hasCartPromo = !TextUtils.isEmpty(Cart.getInstance().getPromoCode())
                    && !RemoteConfig.isPickupPromoCode(Cart.getInstance().getPromoCode());
            // When the last upsell flow came from the drawer, or is the current workflow, the
            // overlay code is not sent. Otherwise it is sent only when no typed non-pickup code,
            // deep-link code or notification code is present and the overlay manager allows it. A
            // pickup code typed into the cart therefore still lets the overlay code through.
            UpsellWorkflow lastMode = UpsellManager.getLastMode();
            if (lastMode != null && (UpsellWorkflow.isFromDrawer(lastMode) || McActivityRepository.getInstance().isSameWorkflow(lastMode, McActivityRepository.getInstance().currentWorkflow))) {
                Cart.getInstance().setPromoOverlayCode("");
            } else if (!hasCartPromo && TextUtils.isEmpty(Cart.getInstance().deepLinkPromoCode)
                    && TextUtils.isEmpty(PromoCodeController.sharedController().promoCodeName)
                    && PromoOverlayManager.getInstance().shouldShowPromo() && !PromoOverlayManager.hasAppliedPromo()
                    && !PromoOverlayManager.registerInProgress && !DeepLinkManager.sharedController().hasValidOverlay()
                    && !DeepLinkManager.sharedController().shouldOpenOverlay()) {
                Cart.getInstance().setPromoOverlayCode(PromoOverlayManager.getInstance().getPromoCode());
            } else {
                // Each remaining case clears the overlay code, so one set for an earlier quote is
                // not sent again.
                Cart.getInstance().setPromoOverlayCode("");
            }
            // The cart is exported as a normal-prints order, and only its data part goes to the
            // price call.
            Cart.ExportResult cart = Cart.getInstance().buildCartJson(ProductType.NORMAL_PRINT);
            ApiClient.getPrice(AccountManager.getEmail(), cart.data, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    loading = false;
                    // A new summary is filled instead of the old one, so no lines or upsells from
                    // the earlier quote carry over.
                    cartSummary = new CartSummary();
                    CartSummary.convertResponseToOrderInfo(result, cartSummary);
                    dismissLoading();
                    // refreshScreen moves the drawing onto the UI thread itself.
                    refreshScreen();
                }

                @Override
                public void onError(JSONObject error) {
                    loading = false;
                    dismissLoading();
                    // A refused promo code is sent no more (as PromoResponseHandler drops it), and
                    // the cart is quoted without it.
                    String promoType = error != null ? error.optString("promoType") : "";
                    if (!TextUtils.isEmpty(promoType)) {
                        if (promoType.equalsIgnoreCase("deeplink")) {
                            // The code is cleared in the manager, in stored preferences and in the
                            // cart, so the copy at the top of the next reload cannot bring it
                            // back.
                            DeepLinkManager.sharedController().promoCode = null;
                            PreferenceStore.instance().remove(DeepLinkManager.PROMO_BODY_KEY);
                            Cart.getInstance().setDeepLinkPromoCode("");
                        } else if (promoType.equalsIgnoreCase("notification_promocode")) {
                            Cart.getInstance().setNotificationPromoCode("");
                            PromoCodeController.sharedController().promoCodeApplied = true;
                            PromoCodeController.sharedController().savePromoCode();
                        } else if (promoType.equalsIgnoreCase("overlay")) {
                            Cart.getInstance().setPromoOverlayCode("");
                            PromoOverlayManager.setPromoApplied(true);
                        } else {
                            // Any other type is taken as the code typed into the cart.
                            Cart.getInstance().setPromoCode("");
                        }
                        // loading was already cleared, so this re-quote isn't blocked; the toast
                        // below still reports the refused attempt.
                        reload();
                    }
                    if (getActivity() != null) {
                        String message = error != null ? error.optString("message") : null;
                        // The server's own message is preferred; the generic payment network error
                        // shows when there is none.
                        CompatToast.makeText(getActivity(), TextUtils.isEmpty(message)
                                ? LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT) : message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request resets the state, so a later
            // reload can try again; the exception is reported, not shown to the user.
            loading = false;
            dismissLoading();
            AppLog.sendExceptionToGA(e);
        }
    }

    public void dismissLoading() {
        if (getActivity() != null) {
            LoadingDialogs.dismissProgress(getActivity());
        }
    }

    /**
     * Quotes again without any payment step.
     */
    public void refreshCart() {
        reload();
    }

    /**
     * Quotes the cart again; a missing postal code reopens the card form of the payment sheet
     * with the postal code asked for.
     */
    public void refreshCart(boolean requote, boolean enterCard, boolean zipCodeError) {
        if (requote) {
            reload();
        }
        // The quote and the card form are independent: a re-quote alone skips this, while a
        // postal-code error does both.
        if (enterCard || zipCodeError) {
            checkout(false, true, zipCodeError);
        }
    }

    /**
     * Redraws the lines and the totals; the Timer of the countdown calls this off the main thread.
     */
    public void refreshScreen() {
        Activity activity = getActivity();
        // If the fragment is detached, no redraw is queued.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the posted work runs.
                if (rootView == null) {
                    return;
                }
                refreshList();
                refreshSummary();
                // Checkout needs at least one cart item, while continuing is allowed after any
                // quote.
                boolean hasItems = Cart.getInstance().getItems().size() > 0;
                primaryButton.setEnabled(hasItems);
                secondaryButton.setEnabled(true);
            }
        });
    }

    public void refreshList() {
        if (itemsLayout == null || getActivity() == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so items and upsells missing from the new quote
        // disappear.
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (CartSummaryItem item : cartSummary.items_map.values()) {
            // Null entries and lines with a count of 0 or less get no row.
            if (item == null || item.item_count <= 0) {
                continue;
            }
            // Each row shows the count, the caption (or the size when there is no caption), the
            // unit price and the line amount; free-type lines pass 0 to formatPrice, so both read
            // FREE.
            View row = inflater.inflate(R.layout.common_cart_item_linearlayout, itemsLayout, false);
            ((TextView) row.findViewById(R.id.lbCommonCount)).setText(String.valueOf(item.item_count));
            ((TextView) row.findViewById(R.id.lblCommonSizeTitle)).setText(
                    !TextUtils.isEmpty(item.item_caption) ? item.item_caption : item.item_size);
            ((TextView) row.findViewById(R.id.lblCommonPrice)).setText(formatPrice(item.item_free_type ? 0f : item.item_price));
            ((TextView) row.findViewById(R.id.lblCommonAmount)).setText(formatPrice(item.item_free_type ? 0f : item.item_amount));
            itemsLayout.addView(row);
        }
        upsellLayout.removeAllViews();
        for (CartSummary.UpSellingCell cell : cartSummary.upsellingsArray) {
            // Cells hidden by either flag get no row; the binder ties each row to this fragment
            // and to upsellLauncher.
            if (cell.hide || !cell.isVisible) {
                continue;
            }
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.item_cart_upsell, upsellLayout, false);
            upsellLayout.addView(row);
            UpsellBinder.INSTANCE.bindUpsellingItem(cell, row, this, upsellLauncher);
        }
    }

    public void refreshSummary() {
        if (rootView == null) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.lblSubtotal)).setText(formatPrice(cartSummary.subtotal));
        // the shipping, with its price before a shipping discount struck through; the tax (US only)
        // and the discount rows show when the quote carries them, as the A/B cart fragments do
        ((TextView) rootView.findViewById(R.id.lblShipping)).setText(formatPrice(cartSummary.shipping));
        TextView shippingOrg = rootView.findViewById(R.id.lblShippingOrg);
        // The struck-through original shipping shows only when it is at least 0.0001 above the
        // charged shipping. For example, 5.99 against 0.00 shows it; 3.99 against 3.99 hides it
        // but keeps its space, because the view is INVISIBLE rather than GONE.
        shippingOrg.setVisibility(cartSummary.shippingOrg - cartSummary.shipping < 0.0001f ? View.INVISIBLE : View.VISIBLE);
        shippingOrg.setText(LocaleHelper.getRegionPrice(cartSummary.shippingOrg));
        // The strike flag is OR-ed into the current paint flags, so repeated redraws keep the
        // other flags.
        shippingOrg.setPaintFlags(shippingOrg.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        rootView.findViewById(R.id.lblTaxLinearLayout).setVisibility(
                LocaleHelper.isUS() && Float.compare(cartSummary.tax, 0.0f) != 0 ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.lblTax)).setText(LocaleHelper.getRegionPrice(cartSummary.tax));
        // A discount shows only when the original grand total exceeds the charged one by at least
        // 0.001. The amount then comes from CartSummary.getDiscount, not from that difference. For
        // example, 20.00 against 15.00 shows getDiscount's value, while 15.00 against 15.00 hides
        // the row.
        float discount = cartSummary.grandtotolOrg - cartSummary.grandtotal < 0.001f ? 0f : CartSummary.getDiscount(cartSummary);
        rootView.findViewById(R.id.layout_discount).setVisibility(discount < 0.001f ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.lblDiscounttotal)).setText("-" + LocaleHelper.getRegionPrice(discount));
        ShippingAddress address = Cart.getInstance().getShippingAddress();
        // Without an address, the name and address texts keep what they last showed; null name
        // parts become empty and the joined name is trimmed, so no stray space is left.
        if (address != null) {
            ((TextView) rootView.findViewById(R.id.text_name)).setText(
                    ((address.firstName != null ? address.firstName : "") + " " + (address.lastName != null ? address.lastName : "")).trim());
            ((TextView) rootView.findViewById(R.id.text_address)).setText(address.toOneLineAddressString());
        }
        TextView total = rootView.findViewById(R.id.lblGrandtotal);
        total.setText(formatPrice(cartSummary.grandtotal));
        // A grand total under 0.001 reads FREE in red; any other total shows in the primary black.
        total.setTextColor(ContextCompat.getColor(requireContext(),
                cartSummary.grandtotal < 0.001f ? R.color.clrRed : R.color.text_colors_primary_black));
        String promoCode = Cart.getInstance().getPromoCode();
        if (TextUtils.isEmpty(promoCode)) {
            // a code from a link, a push or the promo popup, which the quote took
            promoCode = !TextUtils.isEmpty(Cart.getInstance().deepLinkPromoCode) ? Cart.getInstance().deepLinkPromoCode
                    : !TextUtils.isEmpty(Cart.getInstance().notificationPromoCode) ? Cart.getInstance().notificationPromoCode
                    : Cart.getInstance().promoOverlayCode;
        }
        // With no code from any source, a customer with neither an invite code nor a previous
        // order sees the invite-code prompt, and anyone else sees the plain promo prompt.
        if (TextUtils.isEmpty(promoCode)) {
            promoCodeView.setText(TextUtils.isEmpty(AccountManager.getRefInviteCode()) && TextUtils.isEmpty(AccountManager.getLastOrderNo())
                    ? R.string.str_shoppingcart_promo_invite_code : R.string.str_shoppingcart_promo_code);
        } else {
            promoCodeView.setText(String.format(getResources().getString(R.string.payment_promocode_info), promoCode));
        }
    }

    /**
     * Any value below 0.001, negatives included, reads FREE; anything else goes through the
     * region's price format.
     */
    public final String formatPrice(float value) {
        return value < 0.001f ? getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(value);
    }

    /**
     * Opens the payment sheet; without a valid address the address is chosen first, and a free
     * cart is placed at once.
     */
    public void checkout(boolean payStoredCard, boolean enterCard, boolean zipCodeError) {
        // A missing or invalid address sends the user to choose one, and nothing is paid.
        if (Cart.getInstance().shippingAddress == null || !Cart.getInstance().shippingAddress.isValid()) {
            selectAddress();
            return;
        }
        // A cart quoted under 0.001 is placed directly only on a plain checkout; the stored-card
        // and card-form paths still open the sheet, as does a free cart with no host activity.
        if (!payStoredCard && !enterCard && cartSummary.grandtotal < 0.001f && cartActivity != null) {
            cartActivity.submitCreditCardPayment();
            return;
        }
        Intent intent = new Intent(getActivity(), PaymentDialogActivity.class);
        // The sheet gets the whole quote, the product and checkout type, and the three flags
        // unchanged.
        intent.putExtra("OrderSummary", cartSummary);
        intent.putExtra("INTENT_PARAM_PRODUCT", ProductType.NORMAL_PRINT);
        intent.putExtra("INTENT_PARAM_CHECKOUT_WAY", CheckoutFactory.CheckoutType.NORMAL);
        intent.putExtra("payCC", payStoredCard);
        intent.putExtra("enterCC", enterCard);
        intent.putExtra("zipCodeError", zipCodeError);
        paymentLauncher.launch(intent);
    }

    /**
     * A free cart is placed at once; otherwise the payment sheet opens.
     */
    public void startPayment() {
        checkout(false, false, false);
    }

    /**
     * Runs the payment chosen in the payment sheet: 0 the stored card, anything else the card
     * form again.
     */
    public void startPayment(int paymentType) {
        // Type 0 uses the stored card only when one was read in onCreateView; with none, it also
        // falls back to the card form.
        if (paymentType == 0 && !TextUtils.isEmpty(ccNumber)) {
            checkout(true, false, false);
        } else {
            checkout(false, true, false);
        }
    }

    public void continueShopping() {
        Activity activity = getActivity();
        if (activity != null) {
            // Photo selection opens first, then the activity holding this cart closes.
            HomeBaseFragment.startSelectPhoto(activity);
            activity.finish();
        }
    }

    public void openUpsell() {
        if (getActivity() != null) {
            GarleVelUpsellController.Companion.openGarleVelWithState(getActivity());
        }
    }

    public void selectAddress() {
        if (cartActivity != null) {
            cartActivity.selectAddress();
        }
    }

    /**
     * Shows the purchase-order page of a cart upsell; the answer goes to callback.
     */
    public void addUpSellingPoItem(UpSellingPoItem item, UpSellDialog.UpSellCallback callback) {
        if (getActivity() == null) {
            return;
        }
        upSellPending = true;
        UpSellDialog dialog = new UpSellDialog(getActivity(), item, callback);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * A new address may change shipping and tax, so the cart is quoted again.
     */
    public void onAddressUpdated() {
        reload();
    }

    /**
     * A promo code was applied or removed.
     */
    public void onStepFinished() {
        reload();
    }
}
