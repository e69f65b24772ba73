/*
 * Runs the shopping cart screen: it prices the cart on the server and picks which payment controls
 * to show from the login state, the remember switch, the last used method and whether the order is
 * free. A price request goes through onPrimaryToggled and submitOrder to applyCartResponse and
 * handleCartResponse, which may switch the shipping method and price again before unlocking the
 * screen. orderSummary is shared with the detail and upsell views, and the chosen method is kept
 * in paymentMethodType, selectedPaymentMethod and the "latest_pay_method" preference. Continuing
 * pays by card through CheckoutFactory, starts Google Pay through Braintree, or opens a payment
 * screen that answers with request code 1021.
 */
package com.alnoro.jallator.workflow.bpages.shoppingcart;

import app.validation.LuhnValidator;
import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayIsReadyToPayCallback;
import com.braintreepayments.api.GooglePayListener;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import app.log.FontCache;
import com.alnoro.jallator.helper.HelperMessages;
import account.RemoteConfig;
import com.alnoro.jallator.tools.ScreenTracker;
import app.core.ApiClient;
import apiclient.ApiObserver;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.jallator.workflow.bpages.payment.BPaymentActivity;
import com.alnoro.jallator.workflow.bpages.shoppingaddress.AddressCellViewB;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.addressbook.ManageAddressActivity;
import com.alnoro.jallator.workflow.pages.home.HomeInfoDialog;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import app.listeners.PaymentStepListener;
import com.alnoro.jallator.workflow.pages.payment.PromoCodeDialog;
import app.checkout.CheckoutFactory;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import app.log.AnalyticsEvents;
import com.zalrolix.fpuk.R;
import app.upsell4.ProductType;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the upsell view's listener through onUpSellAdded and as the payment step listener,
 * whose onPrimaryToggled, onSecondaryToggled and onStepFinished all end in a fresh price request.
 * The protected checkoutType and orderType decide how placeOrder validates and pays, and whether a
 * zero total counts as a free order, so a subclass that changes them changes both paths.
 */
public class BShoppingCartFragment extends FBYBaseFragment implements ShoppingCartUpSellingView.UpSellListener, PaymentStepListener {
    /**
     * Set when a continue attempt finds no network. The next continue then prices the cart again
     * instead of paying, and handleCartResponse clears the flag once a priced response has been
     * applied.
     */
    private boolean pendingRefresh = false;
    /**
     * Filled in place by applyCartResponse. The order detail view and the upsell view hold this
     * same object, and it is also put into the promo code dialog arguments and the payment screen
     * intents so those screens get the current totals.
     */
    protected CartSummary orderSummary = new CartSummary();
    private Typeface defaultTypeface = null;
    private Typeface robotoLightTypeface = null;
    private ManageAddressActivity.ActionMode addressAction = ManageAddressActivity.ActionMode.ACTION_NORMAL;
    private boolean enabledFlag = false;

    /**
     * Holds the matte finish upsell text from the last priced response. showUpgrade is true when
     * either the title or the message is non-empty, and handleCartResponse then shows the prompt
     * once per account.
     */
    private class MatteUpgradeInfo
    {
        boolean showUpgrade = false;
        String upgradeTitle;
        String upgradeMessage;
    };
    private MatteUpgradeInfo matteUpgradeInfo = new MatteUpgradeInfo();
    private float defaultRate = 0.05f;

    /**
     * Resolved once in onCreateView and handed to the upsell view as its default text color.
     */
    private int orderDetailColor;
    private TextView paymentMethodText;
    private RelativeLayout paymentAddContainer;
    private TextView changeAddressText;
    private TextView continueLabel;
    private ImageView lockIcon;
    private ImageView paymentMethodImage;
    protected FrameLayout continueContainer;
    protected Button continueButton;
    /**
     * Passed through unchanged as the nonce argument of payWithCard in placeOrder.
     */
    protected String paymentNonce;

    private FrameLayout bannerLayout;
    private ImageView bannerImage;
    private TextView bannerTimeText;

    /**
     * -1 means no stored choice, 0 card, 1 Google Pay and 2 PayPal. It is read from preferences in
     * onCreateView, overwritten by onActivityResult and applied by updatePaymentMethodView after
     * every priced response.
     */
    private int paymentMethodType = -1;
    /**
     * Null means no method is chosen yet. onContinueClicked dispatches on this value, and
     * refreshOrderSummary shows the lock icon and the place order label only when it is set or the
     * total is zero.
     */
    private payment.PaymentMethod selectedPaymentMethod = null;

    /**
     * Tap count and time of the first tap in the current window for the hidden promo code gesture
     * on the toolbar subtitle.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    protected ProgressDialog progressDialog = null;

    protected TextView promoCodeText;
    protected TextView upgradeText;
    protected TextView emptyCartText;
    protected TextView shippingHandleText;
    protected LinearLayout cartTopLayout;
    /**
     * Exists only when the cart had items while the menu was built. It starts disabled and
     * setInteractionLocked(false) enables it once a price response arrives.
     */
    protected MenuItem nextMenuItem;
    protected TextView nameText, addressText;
    protected ViewGroup promoCodeContainer;
    protected ShoppingCartUpSellingView upSellingView;

     /**
      * Binds every view and click handler inside one try block. An exception part way is logged
      * and the inflated view is still returned, with the fields after that point left unset, so
      * later handlers that use them would fail.
      */
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_shoppingcart_b, container, false);

        try {
            // A newly built view starts without a pending re-price from an earlier offline
            // attempt.
            pendingRefresh = false;

            // Needed for onCreateOptionsMenu to be called, which adds the Next item.
            setHasOptionsMenu(true);

            continueContainer = rootView.findViewById(R.id.btnContinue);
            continueButton = rootView.findViewById(R.id.btn_continue_style);
            lockIcon = rootView.findViewById(R.id.iv_lock);
            continueLabel = rootView.findViewById(R.id.tvContinue);

            bannerLayout = rootView.findViewById(R.id.layout_banner);
            bannerImage = rootView.findViewById(R.id.image_banner);
            bannerTimeText = rootView.findViewById(R.id.text_bannner_time);
            // Does nothing until the user is signed in. A free order is submitted at once; a paid
            // one logs the payment screen, then either charges the saved card when the remember
            // switch is on and a method is chosen, or opens the payment picker. The container is
            // disabled only while submitCreditCardOrder runs, which returns once payWithCard has
            // been called.
            continueContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.hasLogin()) {
                        return;
                    }

                    if (isFreeOrder()) {
                        if (continueContainer != null)
                            continueContainer.setEnabled(false);

                        submitCreditCardOrder();

                        if (continueContainer != null)
                            continueContainer.setEnabled(true);
                    } else {
                        ScreenTracker.getInstance().setCurrentScreen(ScreenTracker.Screen.INDEX_PAYMENT);
                        app.media.AnalyticsTracker.sendView(getActivity(),"and_payment");
                        app.media.AnalyticsTracker.sendView(getActivity(),"com_payment");

                        // The preference is written as 0 here whichever method is selected, so the
                        // next screen start restores card mode.
                        if (AccountManager.getRememberSwitchValue() && selectedPaymentMethod != null) {
                            PreferenceStore.instance().putInt(0, "latest_pay_method");

                            if (continueContainer != null)
                                continueContainer.setEnabled(false);

                            submitCreditCardOrder();

                            if (continueContainer != null)
                                continueContainer.setEnabled(true);
                        } else {
                            openPaymentForResult();
                        }
                    }
                }
            });

            googlePayButton = rootView.findViewById(R.id.btnGooglePay);
            googlePayContainer = rootView.findViewById(R.id.google_pay_container);
            paymentContainer = rootView.findViewById(R.id.payment_container);
            paymentContainerTop = rootView.findViewById(R.id.payment_container_top_view);
            paymentContainerBottom = rootView.findViewById(R.id.payment_container_bottom_view);

            // Readiness is only checked ahead of time in the US and UK locales. Elsewhere the
            // Braintree clients stay null until startGooglePay builds them.
            if (LocaleHelper.isUS() || LocaleHelper.isUK())
                initGooglePayButton();

            ImageView infoIcon = rootView.findViewById(R.id.iv_info);
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is only shown while the host activity is alive, since showing it
                    // on a finishing activity would fail.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        new HomeInfoDialog(getActivity(), 1).show();
                    }
                }
            });

            promoCodeContainer = rootView.findViewById(R.id.container_promo_code);
            promoCodeText = rootView.findViewById(R.id.text_promo_code);

            orderDetailColor =PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_order_detail_common);
            promoCodeText.getPaint().setAntiAlias(true);

            if(promoCodeText != null) {
                // Opens the promo dialog with the current summary and a flag telling whether the
                // cart already has a code. The dialog's listener is this fragment, so applying or
                // removing a code lands in onStepFinished and re-prices the cart.
                promoCodeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            PromoCodeDialog promoCodeDialog = new PromoCodeDialog();
                            promoCodeDialog.listener = BShoppingCartFragment.this;
                            Bundle arguments = new Bundle();
                            arguments.putSerializable("OrderSummary", orderSummary);
                            String strPromo = Cart.getInstance().getPromoCode();
                            strPromo.trim();
                            arguments.putBoolean("hasPromoCode", !strPromo.isEmpty());
                            promoCodeDialog.setArguments(arguments);
                            promoCodeDialog.show(getFragmentManager(), "PromoCodeDialog");

                        }
                        catch (Exception ex)
                        {
                            AppLog.sendExceptionToGA(ex);
                        }
                    }
                });
            }

            shippingHandleText = rootView.findViewById(R.id.lblshippinghandle);

            upgradeText = rootView.findViewById(R.id.payment_txtUpgrade);

            // In the DE and AT locales the upgrade text uses the primary black color instead of
            // the layout default.
            if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
                upgradeText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.text_colors_primary_black));
            }

            upSellingView = rootView.findViewById(R.id.upsellLayout_new);

            emptyCartText = rootView.findViewById(R.id.no_products_subtotal);
            cartTopLayout = rootView.findViewById(R.id.shopping_cart_top_layout);
            // hasCartItems sums the size counts, so a cart whose items all have zero copies is
            // shown as empty and the top layout is hidden.
            if(!hasCartItems()) {
                emptyCartText.setVisibility(View.VISIBLE);
                cartTopLayout.setVisibility(View.GONE);
                emptyCartText.setText(LocaleHelper.getString(R.string.empty_shopping_cart));
            }else{
                emptyCartText.setVisibility(View.GONE);
                cartTopLayout.setVisibility(View.VISIBLE);
            }

            nameText = rootView.findViewById(R.id.text_name);
            addressText = rootView.findViewById(R.id.text_address);
            changeAddressText = rootView.findViewById(R.id.text_change_address);
            if (changeAddressText != null) {
                // Casts the host to ShoppingCartActivity, so this fragment may only be hosted
                // there when the change link is present.
                changeAddressText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ShoppingCartActivity)getActivity()).selectAddress();
                    }
                });
            }

            paymentAddContainer = rootView.findViewById(R.id.payment_add_container);
            if (paymentAddContainer != null) {
                // The add container, the method text and the method image all open the same
                // payment picker, so any part of the payment row can be tapped.
                paymentAddContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPaymentForResult();
                    }
                });
            }

            paymentMethodText = rootView.findViewById(R.id.payment_method_add);
            if (paymentMethodText != null) {
                paymentMethodText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPaymentForResult();
                    }
                });
            }

            paymentMethodImage = rootView.findViewById(R.id.payment_method_img);
            if (paymentMethodImage != null) {
                paymentMethodImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPaymentForResult();
                    }
                });
            }

            payPalButton = rootView.findViewById(R.id.btnPayPayPal);
            if (payPalButton != null) {
                // PayPal is recorded as method 2 and the payment screen is started without waiting
                // for a result, so selectedPaymentMethod stays unchanged here.
                payPalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.media.AnalyticsTracker.sendEvent(getActivity(),
                                BShoppingCartFragment.class.getName(),
                                "PayPal",
                                "enter",
                                1L);

                        PreferenceStore.instance().putInt(2, "latest_pay_method");
                        openPaymentActivity();
                    }
                });
            }

            addressCell = rootView.findViewById(R.id.address_cell);
            // The address cell is bound once from the cart's shipping address when the view is
            // built. Later address changes update nameText and addressText through
            // updateAddressView instead.
            if (addressCell != null){
                ShippingAddress shippingAddress = Cart.getInstance().getShippingAddress();
                addressCell.bindAddress(shippingAddress);
                addressCell.setSelectMode(true);
            }

            catStub = rootView.findViewById(R.id.catStubLinear);
            catContainer = rootView.findViewById(R.id.catContainer);
            if (catContainer != null) {
                // Keeps catStub exactly as tall as catContainer on every layout pass. The listener
                // is never removed, so later size changes are followed too. The stub is laid out
                // again only when the height changed, since every setLayoutParams asks for another
                // layout pass.
                catContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (catStub != null) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) catStub.getLayoutParams();
                            if (params.height != catContainer.getHeight()) {
                                params.height = catContainer.getHeight();
                                catStub.setLayoutParams(params);
                            }
                        }
                    }
                });
            }

            // The checkout row replaces the payment rows when setCheckoutMode(true) is called,
            // which happens when Google Pay is ready but no saved method applies. Its two buttons
            // open the picker or start Google Pay directly.
            checkoutContainer = rootView.findViewById(R.id.checkout_container);
            checkoutDivider = rootView.findViewById(R.id.checkout_container_divide);
            checkoutButton = rootView.findViewById(R.id.btnCheckOut);
            if (checkoutButton != null) {
                checkoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPaymentForResult();
                    }
                });
            }

            checkoutGooglePayButton = rootView.findViewById(R.id.btnCheckoutGooglePay);
            if (checkoutGooglePayButton != null) {
                checkoutGooglePayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGooglePay();
                    }
                });
            }

            // The detail view and the upsell view are given the same summary object that
            // applyCartResponse later fills, and the upsell view reports added items back through
            // onUpSellAdded.
            orderDetailView = rootView.findViewById(R.id.order_detail_container);
            orderDetailView.setOrderInfo(orderSummary);
            upSellingView.defaultTextColor = orderDetailColor;
            upSellingView.cart = orderSummary;
            upSellingView.listener = this;

            // Restores the last chosen method, or -1 when none was ever stored. It takes effect
            // only when updatePaymentMethodView runs after the first priced response.
            paymentMethodType = PreferenceStore.instance().getInt("latest_pay_method", -1);
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }

        return rootView;
    }

    /**
     * Bound in onCreateView. setInteractionLocked and the mode setters use them without null
     * checks, so they must be set before a price response arrives.
     */
    private RelativeLayout googlePayButton;
    private RelativeLayout googlePayContainer;
    private RelativeLayout paymentContainer;
    private RelativeLayout checkoutButton;
    private LinearLayout checkoutContainer;
    private View checkoutDivider;
    private View paymentContainerTop;
    private View paymentContainerBottom;
    private RelativeLayout checkoutGooglePayButton;
    private ViewGroup payPalButton;
    private LinearLayout catStub;
    private LinearLayout catContainer;
    private AddressCellViewB addressCell;
    /**
     * Both clients are replaced on every initBraintree call, and the Google Pay listener set there
     * belongs to the newest client.
     */
    private BraintreeClient braintreeClient;
    private GooglePayClient googlePayClient;
    /**
     * Cached cart payload. onPrimaryToggled and onSecondaryToggled clear it so each price request
     * is built from the current cart.
     */
    private Cart.ExportResult requestTask;
    private ShoppingCartOrderDetailView orderDetailView;
    protected CheckoutFactory.CheckoutType checkoutType = CheckoutFactory.CheckoutType.NORMAL;
    /**
     * NORMAL_PRINT is the only type for which a zero total is a free order. HOLIDAY_CARD and STAMP
     * are validated against the MDSyleNiaCart instead of the cart.
     */
    protected ProductType orderType = ProductType.NORMAL_PRINT;

    /**
     * Picks the payment controls after each price response. Signed in with the remember switch on:
     * a free order hides the payment rows; type 0 or -1 with a saved card shows it; 1 shows Google
     * Pay; 2 shows PayPal; anything else shows the checkout row when Google Pay is ready, else
     * card mode. For example, type -1 with no saved card and Google Pay ready falls to the last
     * branch and shows the checkout row. Without login or the switch, only free, Google Pay ready,
     * or add a method are possible.
     */
    private void updatePaymentMethodView(int paymentMethodType) {
        try {
            if (AccountManager.hasLogin() && AccountManager.getRememberSwitchValue()) {
                if (isFreeOrder()) {
                    // Each setter called with true also hides the other methods' buttons, while a
                    // setter called with false hides only its own, so the single true call leaves
                    // exactly one method visible.
                    setCreditCardMode(true);
                    setGooglePayMode(false);
                    setPayPalMode(false);
                    setCheckoutMode(false);

                    // These have to come after setCheckoutMode(false), which makes the payment
                    // containers visible again.
                    paymentContainer.setVisibility(View.GONE);
                    paymentContainerBottom.setVisibility(View.GONE);
                    selectedPaymentMethod = null;
                    return;
                }

                if ((paymentMethodType == 0 ||
                        paymentMethodType == -1) &&
                        !TextUtils.isEmpty(AccountManager.getCCNumber())) {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));

                    setCreditCardMode(true);
                    setGooglePayMode(false);
                    setPayPalMode(false);
                    setCheckoutMode(false);

                    String cardNum = LocaleHelper.getString(R.string.TXT_PAYMENT_VISA_ENDING_IN)
                            + " " + AccountManager.getCCNumber();
                    paymentMethodText.setText(cardNum);
                    paymentMethodText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.color_order_detail_common));

                    // With the card selected, continue charges the saved card directly instead of
                    // opening the picker.
                    selectedPaymentMethod = payment.PaymentMethod.CREDIT_CARD;
                } else if (paymentMethodType == 1) {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));

                    setCreditCardMode(false);
                    setGooglePayMode(true);
                    setPayPalMode(false);
                    setCheckoutMode(false);

                    paymentMethodText.setText(R.string.Google_Pay);

                    selectedPaymentMethod = payment.PaymentMethod.GOOGLE_PAY;
                } else if (paymentMethodType == 2) {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_paypal));

                    setCreditCardMode(false);
                    setGooglePayMode(false);
                    setPayPalMode(true);
                    setCheckoutMode(false);

                    paymentMethodText.setText(R.string.TXT_PAYPAL_NAME);

                    selectedPaymentMethod = payment.PaymentMethod.PAYPAL;
                } else {
                    // Reached for an unknown type, or for type 0 or -1 with no stored card. In the
                    // Google Pay branch selectedPaymentMethod keeps whatever value it had.
                    if (PurpleRainApp.getLastInstance().isGooglePayReady()) {
                        paymentMethodImage.setVisibility(View.VISIBLE);
                        paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));

                        setCreditCardMode(false);
                        setGooglePayMode(false);
                        setPayPalMode(false);
                        setCheckoutMode(true);

                        paymentMethodText.setText(R.string.Google_Pay);
                    } else {
                        setCreditCardMode(true);
                        setGooglePayMode(false);
                        setPayPalMode(false);
                        setCheckoutMode(false);

                        if (!isFreeOrder()) {
                            continueLabel.setText(R.string.common_checkout);
                        }

                        selectedPaymentMethod = null;
                    }
                }
            } else {
                // Reached when the user is signed out or the remember switch is off, so no stored
                // method is offered.
                if (isFreeOrder()) {
                    setCreditCardMode(true);
                    setGooglePayMode(false);
                    setPayPalMode(false);
                    setCheckoutMode(false);

                    if (!isFreeOrder()) {
                        continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
                    }

                    paymentContainer.setVisibility(View.GONE);
                    paymentContainerBottom.setVisibility(View.GONE);
                    selectedPaymentMethod = null;
                } else if (PurpleRainApp.getLastInstance().isGooglePayReady()) {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));

                    setCreditCardMode(false);
                    setGooglePayMode(false);
                    setPayPalMode(false);
                    setCheckoutMode(true);

                    paymentMethodText.setText(R.string.Google_Pay);
                } else {
                    setCreditCardMode(true);
                    setGooglePayMode(false);
                    setPayPalMode(false);
                    setCheckoutMode(false);

                    if (!isFreeOrder()) {
                        continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
                    }

                    selectedPaymentMethod = null;
                }
            }
        } catch (Exception e) {
            // A view that is not bound yet makes this method throw; the error is only logged and
            // the controls keep their previous state.
            AppLog.error(e.toString());
        }
    }

    /**
     * Handles the answer of the picker started by openPaymentForResult. That request is started on
     * the host activity, so this runs only if the host passes the result on. Each case shows one
     * method's controls and stores 0, 1, 2 or -1 in paymentMethodType, so the next
     * updatePaymentMethodView keeps the choice. The preference is not written here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or extra leaves the current choice untouched, and it also keeps the
        // switch below from running on a null value.
        if (requestCode == 1021 && data != null && data.getSerializableExtra("payment_method") != null) {
            selectedPaymentMethod = (payment.PaymentMethod)data.getExtras().getSerializable("payment_method");

            switch (selectedPaymentMethod) {
                case CREDIT_CARD:
                {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));

                    setCheckoutMode(false);
                    setCreditCardMode(true);
                    setPayPalMode(false);
                    setGooglePayMode(false);
                    // Without a stored card number the method text keeps its previous wording.
                    if (!TextUtils.isEmpty(AccountManager.getCCNumber()))
                    {
                        String cardNum = LocaleHelper.getString(R.string.TXT_PAYMENT_VISA_ENDING_IN)
                                + " " + AccountManager.getCCNumber();
                        paymentMethodText.setText(cardNum);
                    }
                    lockIcon.setVisibility(View.VISIBLE);
                    paymentMethodType = 0;
                    break;
                }
                case GOOGLE_PAY:
                {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_google_pay));
                    paymentMethodText.setText(R.string.Google_Pay);

                    setCheckoutMode(false);
                    setGooglePayMode(true);
                    setPayPalMode(false);
                    setCreditCardMode(false);
                    paymentMethodType = 1;
                    break;
                }
                case PAYPAL:
                {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_paypal));
                    paymentMethodText.setText(R.string.TXT_PAYPAL_NAME);

                    setCheckoutMode(false);
                    setPayPalMode(true);
                    setGooglePayMode(false);
                    setCreditCardMode(false);
                    paymentMethodType = 2;
                    break;
                }
                // Any other value clears the choice. INVISIBLE hides the icon but keeps its space
                // in the row, and the lock is removed because no method is set.
                default:
                {
                    paymentMethodImage.setVisibility(View.VISIBLE);
                    paymentMethodImage.setBackground(PurpleRainApp.getLastInstance().getResources().getDrawable(R.drawable.icon_visa_card));

                    paymentMethodImage.setVisibility(View.INVISIBLE);
                    setCheckoutMode(false);
                    setCreditCardMode(true);
                    setPayPalMode(false);
                    setGooglePayMode(false);
                    continueLabel.setText(R.string.TXT_ADD_PAYMENT_METHOD);
                    lockIcon.setVisibility(View.GONE);
                    paymentMethodType = -1;
                    break;
                }
            }
        }
    }

    /**
     * Same steps as the continue click handler, except that without the remember switch and a
     * chosen method it does nothing instead of opening the picker. onContinueClicked calls it when
     * the card is selected.
     */
    private void proceedWithPayment() {
        if (!AccountManager.hasLogin()) {
            return;
        }

        if (isFreeOrder()) {
            if (continueContainer != null)
                continueContainer.setEnabled(false);

            submitCreditCardOrder();

            if (continueContainer != null)
                continueContainer.setEnabled(true);
        } else {
            ScreenTracker.getInstance().setCurrentScreen(ScreenTracker.Screen.INDEX_PAYMENT);
            app.media.AnalyticsTracker.sendView(getActivity(),"and_payment");
            app.media.AnalyticsTracker.sendView(getActivity(),"com_payment");

            if (AccountManager.getRememberSwitchValue() && selectedPaymentMethod != null) {
                PreferenceStore.instance().putInt(0, "latest_pay_method");

                if (continueContainer != null)
                    continueContainer.setEnabled(false);

                submitCreditCardOrder();

                if (continueContainer != null)
                    continueContainer.setEnabled(true);
            }
        }
    }

    /**
     * Sends the summary and the current method so the picker can show them. Request code 1021 must
     * match the check in onActivityResult.
     */
    private void openPaymentForResult() {
        Intent intent = new Intent(getActivity(), BPaymentActivity.class);
        intent.putExtra("OrderSummary", orderSummary);
        intent.putExtra("payment_method", selectedPaymentMethod);

        getActivity().startActivityForResult(intent, 1021);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * Used for PayPal; it is started without a result, and "from_b" is set to true for that
     * screen.
     */
    private void openPaymentActivity() {
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra("OrderSummary", orderSummary);
        intent.putExtra("from_b", true);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    private void hideBanner() {
        bannerLayout.setVisibility(View.GONE);
    }

    /**
     * Enabling shows the continue controls and hides PayPal and Google Pay; disabling hides only
     * the continue controls. The ternaries always take the value of their branch.
     */
    private void setCreditCardMode(boolean enabled) {
        if (enabled) {
            continueContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            continueButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            payPalButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
            googlePayButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
            googlePayContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        } else {
            continueContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            continueButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enabling shows only the PayPal button; disabling hides just that button.
     */
    private void setPayPalMode(boolean enabled) {
        if (enabled) {
            payPalButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            continueContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
            continueButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
            googlePayButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
            googlePayContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        } else {
            payPalButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enabling shows the Google Pay controls and hides the continue and PayPal buttons. The click
     * handler is replaced on each enable, and each one starts Google Pay.
     */
    private void setGooglePayMode(boolean enabled) {
        if (enabled) {
            googlePayButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            googlePayContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            continueContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
            continueButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
            payPalButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        } else {
            googlePayContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
            googlePayButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        if (enabled) {
            googlePayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGooglePay();
                }
            });
        }
    }

    /**
     * Swaps between the checkout row and the three payment rows; exactly one group is visible
     * afterwards.
     */
    private void setCheckoutMode(boolean enabled) {
        if (enabled) {
            checkoutContainer.setVisibility(View.VISIBLE);
            checkoutDivider.setVisibility(View.VISIBLE);
            paymentContainer.setVisibility(View.GONE);
            paymentContainerTop.setVisibility(View.GONE);
            paymentContainerBottom.setVisibility(View.GONE);
        } else {
            checkoutContainer.setVisibility(View.GONE);
            checkoutDivider.setVisibility(View.GONE);
            paymentContainer.setVisibility(View.VISIBLE);
            paymentContainerTop.setVisibility(View.VISIBLE);
            paymentContainerBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks Google Pay on the host when it is a BasePaymentActivity, stores 1 as the last method
     * and shows a non-cancelable dialog while a Braintree token is fetched. A good token leads to
     * initBraintree with needStartGooglePay true, which closes the dialog and opens the payment
     * sheet once Google Pay reports it is ready.
     */
    private void startGooglePay() {
        if (getActivity() != null && getActivity() instanceof BasePaymentActivity) {
            ((BasePaymentActivity) getActivity()).paymentMethod = payment.PaymentMethod.GOOGLE_PAY;
        }

        PreferenceStore.instance().putInt(1, "latest_pay_method");
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.TXT_PAYPAL_SUBMITTING);
        dialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
        dialog.setCancelable(false);
        dialog.show();

        apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores.class).getBtToken(), new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String token = data.optString("token");
                // The token is used only when it is non-empty and the result flag is true.
                // Otherwise the dialog just closes and no message is shown.
                if (!TextUtils.isEmpty(token) && data.optBoolean(HelperMessages.KEY_RESULT)) {
                    initBraintree(token, true, dialog);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(String message) {
                dialog.dismiss();
                // The error dialog is shown only when the host is a ShoppingCartActivity and a
                // message came back; the message is wrapped in a JSON object under "message".
                if (message != null && getActivity() instanceof ShoppingCartActivity)
                {
                    try {
                        ((ShoppingCartActivity) getActivity()).showPaymentErrorDialog(new JSONObject().put("message", message), false, false);
                    } catch (org.json.JSONException e) {
                        AppLog.error(e.toString());
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Fetches a token in the background when the screen is built so Google Pay readiness is known
     * before the user taps it. needStartGooglePay is false, so no payment sheet opens, and
     * failures are ignored.
     */
    private void initGooglePayButton() {
        apiclient.ApiClient.request(apiclient.ApiClient.getService(FPApiStores.class).getBtToken(), new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                app.log.Logger.d("BShoppingCartFragment", "initGooglePayButton: got token on payment screen ");

                if (!(JsonUtil.optBoolean(data,HelperMessages.KEY_RESULT,false)) || TextUtils.isEmpty(data.optString("token"))) {
                    return;
                }

                initBraintree(data.optString("token"), false, null);
            }

            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Runs only once a Braintree client exists and the app allows device data. The collected data
     * is stored on the application object, and an error result is dropped.
     */
    private void collectDeviceData() {
        if (braintreeClient != null && PurpleRainApp.getLastInstance().isDeviceDataEnabled()) {
            new DataCollector(braintreeClient).collectDeviceData(getActivity(), "JALVAFEN_MERCHANT_ID", (deviceData, error) -> {
                if (deviceData != null) {
                    PurpleRainApp.getLastInstance().setDeviceData(deviceData);
                }
            });
        }
    }

    /**
     * Each call builds a new Braintree client and replaces the field. Checkout type, token and product type are captured now, so
     * a nonce created later checks out with these values. The payment method, by contrast, is read
     * from the host when the nonce arrives.
     */
    private void initBraintree(String accessToken, boolean needStartGooglePay, final ProgressDialog dialog) {
        braintreeClient = new BraintreeClient(getActivity(), accessToken);
        googlePayClient = new GooglePayClient(getActivity(), braintreeClient);
        // Casts the host to ShoppingCartActivity, so initBraintree fails in any other host.
        final CheckoutFactory.CheckoutType type = ((ShoppingCartActivity)getActivity()).checkoutMode;
        final String token = ((ShoppingCartActivity)getActivity()).checkoutReference;
        final ProductType productType = ((ShoppingCartActivity)getActivity()).printType;

        googlePayClient.setListener(new GooglePayListener() {
            @Override
            public void onGooglePaySuccess(PaymentMethodNonce paymentMethodNonce) {
                payment.PaymentMethod paymentMethod = null;

                if (getActivity() != null && getActivity() instanceof BasePaymentActivity) {
                    paymentMethod = ((BasePaymentActivity) getActivity()).paymentMethod;
                }

                // The nonce is paid through the checkout factory of the captured type, with the
                // captured token and product type; the result of the checkout is handled there.
                CheckoutFactory.getCheckoutFactory(type).payWithNonce((ShoppingCartActivity) getActivity(), "" , "", "", "", token, paymentMethodNonce, false, productType, paymentMethod, false, false, null, null);
            }

            @Override
            public void onGooglePayFailure(Exception error) {
                // A failed or cancelled Google Pay attempt is only logged, and the screen stays as
                // it was.
                AppLog.error(error.toString());
            }
        });
        // A token that Braintree cannot read arrives here as an error with isReadyToPay false.
        googlePayClient.isReadyToPay(getActivity(), new GooglePayIsReadyToPayCallback() {
            @Override
            public void onResult(boolean isReadyToPay, Exception error) {
                handleReadyToPay(isReadyToPay);
            }

            // The dialog is closed in both outcomes, and an error from dismiss is printed so the
            // result is still handled. The sheet opens only when Google Pay is ready and the
            // caller asked for it.
            public void handleReadyToPay(Boolean result) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result) {
                    if (needStartGooglePay) {
                        requestGooglePayment();
                    }
                } else {
                    app.log.Logger.d("BShoppingCartFragment", "onComplete: google pay error ");
                }
            }
        });

        // Runs right after the new client is built, without waiting for the readiness answer.
        collectDeviceData();
    }

    /**
     * The total is sent as a final price, formatted from the float by string concatenation. For
     * example, 12.5f gives "12.5" and 3f gives "3.0". The currency comes from
     * LocaleHelper.getCurrencyCode().
     */
    private void requestGooglePayment() {
        GooglePayRequest googleRequest = new GooglePayRequest();
        googleRequest.setTransactionInfo(TransactionInfo.newBuilder()
                .setTotalPrice("" + orderSummary.grandtotal)
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setCurrencyCode(LocaleHelper.getCurrencyCode())
                .build());

        // The outcome comes back through the listener set in initBraintree.
        googlePayClient.requestPayment(getActivity(), googleRequest);
    }

    /**
     * Attaches the hidden promo code gesture to the toolbar subtitle; it applies only when the
     * host is an FBYActivity whose toolbar has a subtitle view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && getActivity() instanceof FBYActivity) {
            Toolbar toolbar = ((FBYActivity) getActivity()).getmToolbar();
            if (toolbar != null) {
                TextView subTitle = toolbar.findViewById(R.id.home_subtitle);
                if (subTitle != null) {
                    // Five taps on the subtitle within 30 seconds reveal the promo code field
                    subTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long currentTime = System.currentTimeMillis();
                            // A new window starts on the first tap or after 30 seconds. For
                            // example, taps at 0, 5, 10, 15 and 20 seconds reach a count of 5; a
                            // tap at 40 seconds instead resets the start time and counts as 1.
                            if (tapCount <= 0 || currentTime - lastTapTime > 30 * 1000) {
                                lastTapTime = currentTime;
                                tapCount = 0;
                            }

                            // Right after a reset the difference is 0, so the first tap of a
                            // window is always counted.
                            if (currentTime - lastTapTime < 30 * 1000) {
                                tapCount++;
                                if (tapCount >= 5) {
                                    // The app-wide flag stays set, so onResume keeps the field
                                    // visible on later visits.
                                    PurpleRainApp.showPromoCode = true;
                                    promoCodeContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * "stdship" and "expship" are the two shipping methods; refreshCart and syncCartType switch
     * between them.
     */
    private void setStandardCartType() {
        Cart.getInstance().setShippingMethod("stdship");
    }

    private void setAlternateCartType() {
        Cart.getInstance().setShippingMethod("expship");
    }

    /**
     * Builds the name and address lines from the cart's shipping address and does nothing when
     * there is none. In FR, IT and BE the zip code goes before the city, otherwise it goes at the
     * end. With address1 "A1", city "C", state "S", country "K" and zip "Z" outside those locales,
     * the text is "A1\nC, S K Z". IT drops the comma after the city.
     */
    public void updateAddressView() {
        ShippingAddress address = Cart.getInstance().getShippingAddress();

        if (address != null) {
            String nameString = "";
            if (address.firstName != null) {
                nameString = nameString + address.firstName;
            }

            if (address.lastName != null) {
                nameString = nameString + " " + address.lastName;
            }
            // Removes the leading space when there is no first name; firstName null and lastName
            // "L" give "L".
            nameString = nameString.trim();
            nameText.setText(nameString);

            String addressString = "";
            if(!TextUtils.isEmpty(address.address1)) {
                addressString = addressString + address.address1;
            }

            if (!TextUtils.isEmpty(address.address2)) {
                addressString = addressString + " " + address.address2;
            }

            if (!TextUtils.isEmpty(address.city)) {
                if (LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isBE()) {
                    if (!TextUtils.isEmpty(address.zipCode)) {
                        addressString = addressString + " " + address.zipCode + "\n" + address.city;
                    } else {
                        addressString = addressString + "\n" + address.city;
                    }
                } else {
                    addressString = addressString + "\n" + address.city;
                }

                if (!LocaleHelper.isIT()) {
                    addressString = addressString + ",";
                }
            } else if (LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isBE()) {
                if (!TextUtils.isEmpty(address.zipCode)) {
                    addressString = addressString + " " + address.zipCode;
                }
            }

            if (!TextUtils.isEmpty(address.state)) {
                addressString = addressString + " " + address.state;
            }

            if (!TextUtils.isEmpty(address.country)) {
                if (LocaleHelper.isIT()) {
                    addressString = addressString + " " + address.country;
                } else {
                    addressString = addressString + " " + address.country;
                }
            }

            if (!(LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isBE())) {
                if (!TextUtils.isEmpty(address.zipCode)) {
                    if (LocaleHelper.isFR()) {
                        addressString = address.zipCode + " " + addressString;
                    } else {
                        addressString = addressString + " " + address.zipCode;
                    }
                }
            }

            // Removes leading and trailing spaces, for example a leading space when address1 is
            // empty but address2 is set.
            addressString = addressString.trim();

            addressText.setText(addressString);
        }
    }

    /**
     * Handles Next. With no network it sets pendingRefresh and shows a toast; the next tap
     * re-prices instead of continuing. An empty cart closes the screen. Otherwise a free order is
     * submitted, and a paid one goes by the selected method: card to proceedWithPayment, Google
     * Pay to startGooglePay, PayPal to the payment screen, and no method to the picker.
     */
    protected void onContinueClicked() {
        try {
            if (!WebUtils.isNetworkAvailable(getActivity())) {
                pendingRefresh = true;
                CompatToast.makeText(getActivity(),
                        R.string.DLG_TEXT_NETWORK_ERROR,
                        Toast.LENGTH_LONG)
                        .show();
                return;
            }

            if (pendingRefresh) {
                onPrimaryToggled(false);
                return;
            }

            // Check if the cart is still valid
            try {
                boolean bCartOK = Cart.getInstance().getCount() > 0;
                if (!bCartOK) {
                    this.getActivity().finish();
                    return;
                }
            }
            catch (Exception e) {
                AppLog.error(e.toString());
            }

            if (isFreeOrder()) {
                submitCreditCardOrder();
            } else if (selectedPaymentMethod == payment.PaymentMethod.CREDIT_CARD) {
                // proceedWithPayment charges the card only when the remember switch is on;
                // otherwise this branch does nothing.
                proceedWithPayment();
            } else if (selectedPaymentMethod == payment.PaymentMethod.GOOGLE_PAY) {
                startGooglePay();
            } else if (selectedPaymentMethod == payment.PaymentMethod.PAYPAL) {
                app.media.AnalyticsTracker.sendEvent(getActivity(),
                        BShoppingCartFragment.class.getName(),
                        "PayPal",
                        "enter",
                        1L);

                PreferenceStore.instance().putInt(2, "latest_pay_method");
                openPaymentActivity();
            } else {
                openPaymentForResult();
            }
        }
        catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
    }

    /**
     * Runs the same network, pending re-price and empty cart checks as onContinueClicked. Signed
     * in, a total under 0.001 is submitted through the host's submitCreditCardPayment and anything
     * else opens the payment screen. Signed out, the sign-in screen opens on page 1 with the
     * payment screen as the page to forward to. handleCartResponse calls it when shouldCheckout is
     * true.
     */
    protected void startCheckout(boolean shouldCheckout) {
        if (!WebUtils.isNetworkAvailable(getActivity())) {
            pendingRefresh = true;
            CompatToast.makeText(getActivity(),
                    R.string.DLG_TEXT_NETWORK_ERROR,
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (pendingRefresh) {
            onPrimaryToggled(false);
            return;
        }

        // Check if the cart is still valid
        try {
            boolean bCartOK = Cart.getInstance().getCount() > 0;
            if (!bCartOK) {
                this.getActivity().finish();
                return;
            }
        }
        catch (Exception e) {
            AppLog.error(e.toString());
        }

        if (AccountManager.hasLogin()) {
            // The threshold counts float leftovers as free, so 0.0004 is treated as free here even
            // though isFreeOrder needs exactly 0.
            if (orderSummary.grandtotal < 0.001f)	// It's free!
            {
                if (getActivity() instanceof ShoppingCartActivity)
                {
                    ((ShoppingCartActivity)getActivity()).submitCreditCardPayment();
                }
            }
            else
            {
                Intent intent = new Intent(getActivity(), PaymentActivity.class);

                intent.putExtra("OrderSummary", orderSummary);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("SelectPage", 1);

            Intent intent = new Intent(getActivity(), SigninActivity.class);
            // ForwardPage is the class name without the package prefix. For example,
            // "com.alnoro.jallator.workflow.pages.payment.PaymentActivity" becomes
            // "workflow.pages.payment.PaymentActivity".
            intent.putExtra("ForwardPage", PaymentActivity.class.getName().replace("com.alnoro.jallator.", ""));
            intent.putExtras(bundle);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }

    /**
     * True only when the cart has items and their size counts add up to more than zero. A single
     * item whose size counts are all 0 gives false.
     */
    private boolean hasCartItems() {
        List<Cart.CartItem> items = Cart.getInstance().getItems();
        int quantity = 0;

        for (int i = 0; i < items.size(); i++) {
            Cart.CartItem item = items.get(i);
            for (String key : item.getSizes())
                quantity += item.getSizeCount(key);
        }

        return items.size() != 0 && quantity != 0;
    }

    /**
     * Reloads the stored cart before pricing so changes made on other screens are picked up. The
     * promo field shows when the hidden gesture has unlocked it or when the remote toggle is on.
     */
    @Override
    public void onResume() {
        try {
            Cart.getInstance().loadCartState();

            if (promoCodeContainer != null) {
                if (PurpleRainApp.showPromoCode)
                    promoCodeContainer.setVisibility(View.VISIBLE);
                else
                    promoCodeContainer.setVisibility(RemoteConfig.getTogglePromoCode() ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshCart();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Keeps "expship" when it is set and forces "stdship" in every other case, then refreshes the
     * address and the exceed label and requests a new price. An empty cart shows the empty message
     * instead and sends no request.
     */
    public void refreshCart() {
        try {
            if (hasCartItems()) {
                if ("expship".equals(Cart.getInstance().shippingMethod)) {
                    try {
                        setAlternateCartType();
                    } catch (Exception e) {
                    }
                } else {
                    setStandardCartType();
                }

                updateAddressView();

                updateExceedLabel();

                onPrimaryToggled(false);
            } else {
                emptyCartText.setVisibility(View.VISIBLE);
                cartTopLayout.setVisibility(View.GONE);
                emptyCartText.setText(LocaleHelper.getString(R.string.empty_shopping_cart));
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Locks the controls and clears the cached payload so the request reflects the current cart.
     * The lock is released in onSubmitResult or handleCartResponse when the answer arrives.
     */
    @Override
    public void onPrimaryToggled(boolean isRefresh) {
        setInteractionLocked(true);
        requestTask = null;
        submitOrder(isRefresh);
    }

    /**
     * A promo code was applied or removed, so the cart is priced again.
     */
    @Override
    public void onStepFinished() {
        onPrimaryToggled(false);
    }

    /**
     * Disables only the Next item, the continue and Google Pay buttons and upsell clicks, without
     * the loading state that setInteractionLocked sets, then requests a new price.
     */
    @Override
    public void onSecondaryToggled(boolean isRefresh) {
        if (nextMenuItem != null) {
            nextMenuItem.setEnabled(false);
        }

        continueContainer.setEnabled(false);
        continueButton.setEnabled(false);
        googlePayButton.setEnabled(false);
        upSellingView.disableUpsellClicks();

        requestTask = null;
        submitOrder(isRefresh);
    }

    /**
     * Asks the server for the price of the cart payload. A priced cart fills the summary through
     * applyCartResponse; a refused one reports its error code, title and message.
     */
    public void submitOrder(boolean isRefresh) {
        onSubmitStarted();
        ApiClient.getPrice(AccountManager.getEmail(), getOrderPayload().data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                onSubmitFinished();
                applyCartResponse(result);
                onSubmitResult(true, 0, null, null, false);
            }

            @Override
            public void onError(JSONObject error) {
                onSubmitFinished();
                // An error with no body is reported as code 0, with no title and no message.
                int errorCode = error != null ? error.optInt("error") : 0;
                onResultCode(errorCode);
                onSubmitResult(false, errorCode, error != null ? error.optString("title") : null,
                        error != null ? error.optString("message") : null, false);
            }
        });
    }

    /**
     * Built on first use and returned unchanged until the cache is cleared, so repeated calls
     * within one request send the same payload.
     */
    public Cart.ExportResult getOrderPayload() {
        if (requestTask == null) {
            requestTask = Cart.getInstance().buildCartJson(orderType);
        }
        return requestTask;
    }

    /**
     * Code 11 opens the upload progress screen. Code 26 resets the promo label to its placeholder,
     * but only when the account has no referral invite code.
     */
    public void onResultCode(int iResultCode) {
        if (iResultCode == 11) {
            openUploadProgress();
        } else if (iResultCode == 26) {
            if (promoCodeText != null && TextUtils.isEmpty(AccountManager.getRefInviteCode())) {
                promoCodeText.setText(R.string.str_shoppingcart_promo_code);
            }
        }
    }
    /**
     * The progress screen queues the photos that still have to go up. It opens only while attached
     * to an activity.
     */
    protected void openUploadProgress() {
        try {
            Intent intent = new Intent();
            if (getActivity() != null) {
                intent.setClass(getActivity(), FBYUploadingProgressActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
            }
        } catch (Exception e) {
            AppLog.log(e.toString());
        }
    }

    /**
     * Empty hooks called around the price request; since they are public and not final, a subclass
     * can override them.
     */
    public void onSubmitStarted() {

    }

    public void onSubmitFinished() {

    }

    public void onSubmitCancelled() {

    }

    /**
     * Detached from its activity, it only unlocks. On success it asks for an account update when
     * there is no referral invite code, then handles the response. On failure it unlocks and shows
     * the message, if any.
     */
    public void onSubmitResult(boolean isSuccess, int iResCode, String title, String strMessage, boolean shouldCheckout) {
        if (getActivity() == null) {
            setInteractionLocked(false);
            return;
        }

        if (isSuccess) {
            if (!TextUtils.isEmpty(AccountManager.getRefInviteCode())) {
                handleCartResponse(title, strMessage, shouldCheckout);
            } else {
                AccountManager.requestUpdate();
                handleCartResponse(title, strMessage, shouldCheckout);
            }
        } else {
            setInteractionLocked(false);

            if (strMessage != null && !strMessage.isEmpty()) {
                showAlertDialog(title, strMessage);
            }
        }
    }

    /**
     * syncCartItems writes the upsell state to the cart before syncCartType reads the shipping
     * method. When the shipping method changes, a new request is already running with the controls
     * locked, so this returns without unlocking or refreshing. Otherwise it unlocks, refreshes the
     * summary, clears pendingRefresh, shows any message and the matte prompt, and checks out when
     * asked.
     */
    private void handleCartResponse(String title, String strMessage, boolean shouldCheckout) {
        syncCartItems();

        if (syncCartType()) {
            return;
        }

        setInteractionLocked(false);

        refreshOrderSummary();

        if (pendingRefresh) {
            pendingRefresh = false;
        }

        if (strMessage != null && !strMessage.isEmpty()) {
            showAlertDialog(title, strMessage);
        }

        if (matteUpgradeInfo.showUpgrade) {
            // The key includes the account email, so each account sees the matte prompt at most
            // once on this device.
            if (!PreferenceStore.instance().getBoolean(AccountManager.getEmail() + "select_matte_finish", false)) {
                showMattePrompt();
                PreferenceStore.instance().putBoolean(AccountManager.getEmail() + "select_matte_finish", true);
            }
        }

        if (shouldCheckout) {
            startCheckout(true);
        }
    }

    private void showAlertDialog(String title, String strMessage) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder
                .setTitle(TextUtils.isEmpty(title) ? LocaleHelper.getString(R.string.DLG_TITLE_CART_ERROR) : title)
                .setMessage(strMessage)

                .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Makes the cart's shipping method match the shipping upsells and requests a new price
     * whenever it changes it. An enabled shipping item marks standard as allowed, and a selected
     * one also marks the alternate. For example, a cart on "stdship" whose shipping item is
     * enabled and selected switches to "expship". The next response then matches, and all three
     * checks fail. A null upsell list returns false without any change.
     */
    private boolean syncCartType() {
        if (orderSummary.upsellingsArray != null) {
            boolean stdShippingItemExists = false;
            boolean altShippingItemExists = false;
            for (CartSummary.UpSellingCell item : orderSummary.upsellingsArray) {
                if(isShippingItem(item)) {
                    if(item.enabled) {
                        if(item.selected) {
                            stdShippingItemExists = true;
                            altShippingItemExists = true;
                        }else {
                            stdShippingItemExists = true;
                        }
                    }
                }
            }

            if (!stdShippingItemExists && "expship".equals(Cart.getInstance().shippingMethod)) {
                setStandardCartType();
                onPrimaryToggled(false);
                return true;
            } else if (altShippingItemExists && !"expship".equals(Cart.getInstance().shippingMethod)) {
                setAlternateCartType();
                onPrimaryToggled(false);
                return true;
            } else if (!altShippingItemExists && !"stdship".equals(Cart.getInstance().shippingMethod)) {
                setStandardCartType();
                onPrimaryToggled(false);
                return true;
            }
        }

        return false;
    }

    public void setPendingRefresh(boolean pendingRefresh2) {
        // Marks the next continue to re-price the cart before paying.
        pendingRefresh = true;
    }

    /**
     * Fills the shared summary from the response and hands it to both views again. The first
     * "upgrade_matte_finish" item sets the matte prompt text; with no such item, the previous text
     * is kept. The payment rows are hidden for a free order, and updatePaymentMethodView then
     * applies the current method. refreshOrderSummary runs later and can change the labels set
     * here.
     */
    public void applyCartResponse(JSONObject cartResponseObj) {
        CartSummary.convertResponseToOrderInfo(cartResponseObj, orderSummary);
        orderDetailView.setOrderInfo(orderSummary);
        upSellingView.cart = orderSummary;

        for (CartSummary.UpSellingCell item : orderSummary.upsellingsArray) {
            if (item.key.equalsIgnoreCase("upgrade_matte_finish")) {
                matteUpgradeInfo.upgradeMessage = item.alertessage;
                matteUpgradeInfo.upgradeTitle = item.title;
                matteUpgradeInfo.showUpgrade = !TextUtils.isEmpty(matteUpgradeInfo.upgradeTitle) || !TextUtils.isEmpty(matteUpgradeInfo.upgradeMessage);
                break;
            }
        }

        if (isFreeOrder() && paymentContainer != null) {
            paymentContainer.setVisibility(View.GONE);
            paymentContainerTop.setVisibility(View.GONE);
            paymentContainerBottom.setVisibility(View.GONE);
        } else {
            paymentContainer.setVisibility(View.VISIBLE);
            paymentContainerTop.setVisibility(View.VISIBLE);
            paymentContainerBottom.setVisibility(View.VISIBLE);
        }

        updatePaymentMethodView(paymentMethodType);
    }

    /**
     * rebuildItems returns a count, and the exceed label shows only when it is above zero.
     */
    private void updateExceedLabel() {
        if (orderDetailView.rebuildItems() > 0) {
            robotoLightTypeface = FontCache.loadTypeface(R.raw.roboto_light);

            TextView textView = getView().findViewById(R.id.lblexceed);
            if (textView != null) {
                if (robotoLightTypeface != null) {
                    textView.setTypeface(robotoLightTypeface);
                }
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            TextView textView = getView().findViewById(R.id.lblexceed);
            if(textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true disables every control and shows the loading state, and false enables them again.
     * Without a view it only logs. Any other exception is printed and leaves the controls partly
     * updated.
     */
    protected void setInteractionLocked(boolean bEnabled) {
        try {
            if (getView() == null) {
                app.log.Logger.e(ShoppingCartFragment.class.getSimpleName(), "hold: view == null");
                return;
            }

            orderDetailView.setLoading(bEnabled);

            getView().findViewById(R.id.btnContinue).setEnabled(!bEnabled);

            if (nextMenuItem != null) {
                nextMenuItem.setEnabled(!bEnabled);
            }

            continueContainer.setEnabled(!bEnabled);
            continueButton.setEnabled(!bEnabled);
            googlePayButton.setEnabled(!bEnabled);
            changeAddressText.setEnabled(!bEnabled);
            paymentMethodText.setEnabled(!bEnabled);
            paymentAddContainer.setEnabled(!bEnabled);
            payPalButton.setEnabled(!bEnabled);
            upSellingView.setUpsellsLocked(bEnabled);
            checkoutButton.setEnabled(!bEnabled);
            checkoutGooglePayButton.setEnabled(!bEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the summary and sets the new customer promo flag to 1 when the account has no
     * earlier order. A total under 0.001 shows the free order label only for a free order; for
     * example, a stamp order with a zero total shows the place order label. A chosen method also
     * shows that label. Otherwise the lock is hidden and the label is left as
     * updatePaymentMethodView set it. The exceed label follows freeExceeded and the promo label
     * shows the cart's code.
     */
    protected void refreshOrderSummary() {
        orderDetailView.refreshSummary();

        orderDetailView.setIsUsedNewCustomerPromo(TextUtils.isEmpty(AccountManager.getLastOrderNo()) ? 1 : 0);

        upSellingView.refresh();

        View view = getView();
        if (view == null) {
            return;
        }

        if (orderSummary.grandtotal < 0.001f) {
            if (isFreeOrder()) {
                continueLabel.setText(LocaleHelper.getString(R.string.TXT_PLACE_FREE_ORDER));
            } else {
                continueLabel.setText(LocaleHelper.getString(R.string.TXT_PAYMENT_PLACE_ORDER));
            }
            lockIcon.setVisibility(View.VISIBLE);
        } else if (selectedPaymentMethod != null) {
            continueLabel.setText(LocaleHelper.getString(R.string.TXT_PAYMENT_PLACE_ORDER));
            lockIcon.setVisibility(View.VISIBLE);
        } else {
            lockIcon.setVisibility(View.GONE);
        }

        if (orderSummary.freeExceeded > 0) {
            robotoLightTypeface = FontCache.loadTypeface(R.raw.roboto_light);

            TextView textView = view.findViewById(R.id.lblexceed);
            if (textView != null) {
                if (robotoLightTypeface != null) {
                    textView.setTypeface(robotoLightTypeface);
                }
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            TextView textView = view.findViewById(R.id.lblexceed);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(Cart.getInstance().getPromoCode())) {
            if (promoCodeText != null) {
                promoCodeText.setText(Cart.getInstance().getPromoCode());
            }
        } else {
            promoCodeText.setText(LocaleHelper.getString(R.string.str_shoppingcart_promo_code));
        }

        hideBanner();
    }

    /**
     * Rewrites the cart's upsell state from the last response: every item's final result is stored
     * with the inverse of enabled as its last flag, and only items that are both enabled and
     * selected are added as ids. A null list leaves the cart with no upsells.
     */
    private void syncCartItems() {
        if (orderSummary.upsellingsArray != null) {
            Cart.getInstance().clearUpsellingFinal();
            Cart.getInstance().clearUpsellingIds();
            for (CartSummary.UpSellingCell item : orderSummary.upsellingsArray) {
                Cart.getInstance().setUpsellingFinalResult(item.key, item.selectable, item.selected, !item.enabled);
                if(item.enabled && item.selected) {
                    Cart.getInstance().addUpsellingId(item.key);
                }
            }
        } else {
            Cart.getInstance().clearUpsellingFinal();
            Cart.getInstance().clearUpsellingIds();
        }
    }

    /**
     * A null item, or one whose type is not "shipping", returns false.
     */
    private boolean isShippingItem(CartSummary.UpSellingCell item) {
        if(item == null)
            return false;

        if("shipping".equals(item.type)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * The Next item is added only when the cart has items, and FR uses the continue text. It
     * starts disabled until the first price response unlocks the screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (hasCartItems()) {
            int titleId = LocaleHelper.isFR() ? R.string.commmon_continue : R.string.TXT_NEXT;
            MenuItem it = ActivityMenus.CommonMenuCreation(menu, titleId, -1);
            it.setEnabled(false);
            nextMenuItem = it;
        }
    }

    /**
     * Home returns false so the host handles it. Next is disabled while onContinueClicked runs and
     * returns true even when already disabled, so the tap is consumed either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem itemId) {
        if (itemId.getItemId() == android.R.id.home) {
            return false;
        }

        if (itemId.getItemId() == R.id.navigate_next) {
            if (itemId.isEnabled()) {
                itemId.setEnabled(false);
                onContinueClicked();
                itemId.setEnabled(true);

                AnalyticsEvents.shoppingCartScreenNextButtonTapped();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onUpSellAdded(int alertType) {
        app.log.Logger.d(ShoppingCartFragment.class.getSimpleName(), "showShippingAlert--->" + alertType);
        // The US locale shows no alert for any type, and other locales show one only for type 3.
        if(!LocaleHelper.isUS()) {
            // Alert type 3: extra shipping for an easel
            if (alertType == 3) {
                try {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    String title = LocaleHelper.getString(R.string.DLG_TITLE_EX_SHIPPING_EASEL);
                    String message = LocaleHelper.getString(R.string.DLG_TEXT_EX_SHIPPING_EASEL);
                    alertBuilder
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the title and message from the last priced response; the OK button only closes the
     * dialog.
     */
    protected void showMattePrompt() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            String title = matteUpgradeInfo.upgradeTitle;
            String message = matteUpgradeInfo.upgradeMessage;
            alertBuilder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the order only when validateCardNumber passes, and marks the method as card first.
     * Any exception is logged and nothing is submitted.
     */
    private void submitCreditCardOrder() {
        try {
            boolean bPaymentMethodValid = validateCardNumber();
            if (bPaymentMethodValid) {
                selectedPaymentMethod = payment.PaymentMethod.CREDIT_CARD;
                placeOrder();
            }
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Pays with the masked card number from getMaskedCardNumber, with spaces removed. HOLIDAY_CARD
     * and STAMP are checked against the MDSyleNiaCart and all other types against the cart; a
     * failed check shows a toast and stops here.
     */
    private void placeOrder() {
        String cardNumber = getMaskedCardNumber();
        cardNumber = cardNumber.replaceAll(" ", "");

        if (cardNumber.equals("11223344")) {
        } else if (cardNumber.equalsIgnoreCase("TEST")) {
        }

        boolean orderValid;
        if(orderType==ProductType.HOLIDAY_CARD || orderType == ProductType.STAMP ){
            orderValid = validateSyleNia();
        }else {
            orderValid = validateCart();
        }
        if (!orderValid) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH starts at 0, so 1 is added; a MONTH value of 2 and a YEAR of Y give
        // "3/Y".
        String expirationDate = String.format("%s/%s", String.valueOf(cal.get(Calendar.MONTH) + 1), String.valueOf(cal.get(Calendar.YEAR)));

        // Copies the remember switch onto the cart so the checkout uses the value current at
        // submit time.
        Cart.rememberSwitch = AccountManager.getRememberSwitchValue();

        CheckoutFactory.getCheckoutFactory(checkoutType).payWithCard((ShoppingCartActivity) getActivity(), "cc", cardNumber, expirationDate, null, "", true, isFreeOrder(), paymentNonce, UpsellManager.getInstance().enabled, false, orderType, false);
    }

    /**
     * True only for NORMAL_PRINT with a total of exactly 0; a zero-total stamp order is not free
     * here.
     */
    public boolean isFreeOrder() {
        return orderType == ProductType.NORMAL_PRINT && orderSummary.grandtotal == 0;
    }

    /**
     * Rejects a cart with no items or with zero copies in total, for example items whose size
     * counts are all 0, and then a cart with no shipping address. Each rejection shows a toast and
     * returns false. An exception is logged and the cart is treated as valid.
     */
    private boolean validateCart() {
        try {
            boolean isOk = true;
            Cart cart = Cart.getInstance();
            String errorMessage = "";

            if (cart == null) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
            }

            List<Cart.CartItem> items = cart.getItems();
            int quantity = 0;

            for (int i = 0; i < items.size(); i++) {
                Cart.CartItem item = items.get(i);
                for (String key : item.getSizes()) {
                    quantity += item.getSizeCount(key);
                }
            }

            if (items.size() == 0 || quantity == 0) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
            }

            if (!isOk) {
                CompatToast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return false;
            }

            if (cart.getShippingAddress() == null) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
            }

            if (!isOk) {
                CompatToast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
        return true;
    }

    /**
     * Requires the MDSyleNiaCart to have a selected card item and a non-empty shipping address
     * list, and shows a toast for each failure. An exception is logged and the cart is treated as
     * valid.
     */
    private boolean validateSyleNia() {

        try {
            boolean isOk = true;
            String errorMessage = "";

            if (MDSyleNiaCart.getInstance() == null) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
            }
            if (MDSyleNiaCart.getInstance().getSelectedCardItem() == null) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.TXT_SHOPPING_CART_EMPTY) + "\r\n";
            }

            if (!isOk) {
                CompatToast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return false;
            }

            if (MDSyleNiaCart.getInstance().getShippingAddress() == null|| MDSyleNiaCart.getInstance().getShippingAddress().size() == 0) {
                isOk = false;
                errorMessage += LocaleHelper.getString(R.string.DLG_TEXT_REQUIRE_FIELDS_ADDRESS);
            }

            if (!isOk) {
                CompatToast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
        return true;
    }

    /**
     * Keeps the last four characters after three bullet groups; %S prints them upper-cased. For
     * example, "123456" gives "•••• •••• •••• 3456". A stored number shorter than four characters
     * is used whole.
     */
    private String getMaskedCardNumber() {
        String smallCardNum = "";
        String cardNumber = AccountManager.getCCNumber();

        if (cardNumber.length() >= 4) {
            smallCardNum = String.format("•••• •••• •••• %S",
                    cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
        } else {
            smallCardNum = String.format("•••• •••• •••• %S",
                    cardNumber);
        }
        return smallCardNum;
    }

    /**
     * A free order always passes. When the remote Luhn check is on, a number with no bullet
     * characters that is not on the exemption list and fails Luhn is reported with flag 2 if it
     * has nine or more characters and 1 if shorter, then shows the invalid card dialog and returns
     * false. For example, an eight-character failure is reported with flag 1.
     */
    private boolean validateCardNumber() {
        String cardNumber = getMaskedCardNumber();
        cardNumber = cardNumber.replaceAll(" ", "");

        if (isFreeOrder())
            return true;


        if (TextUtils.isEmpty(cardNumber)) {
            CompatToast.makeText(getActivity(),
                    LocaleHelper.getString(R.string.DLG_TEXT_CREDIT_CARD_INVALID),
                    Toast.LENGTH_SHORT).show();

            return false;
        }

        if (RemoteConfig.enableCreditCardLuhnCheck()) {
            if (cardNumber != null &&
                    !cardNumber.contains("•") &&
                    !cardNumber.equalsIgnoreCase("TEST") &&
                    !cardNumber.equalsIgnoreCase("11223344") &&
                    !cardNumber.equalsIgnoreCase("44332211") &&
                    !LuhnValidator.isValidLuhnCreditCard(cardNumber)) {
                int cardFlag = cardNumber.length() >= 9 ? 2 : 1;
                // track invalid credit card number according to the card length
                ApiClient.trackInvalidCard(Cart.getInstance().getCartGuid(), 0, cardFlag, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        app.log.Logger.d("trackCreditCard", "onSuccess: " + (data == null ? "" : data.toString()));
                    }

                    @Override
                    public void onError(JSONObject data) {
                        app.log.Logger.d("trackCreditCard", "onFailed: " + (data == null ? "" : data.toString()));
                    }
                });

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setPositiveButton(R.string.TXT_OK, null);
                dialogBuilder.setTitle(R.string.INVALID_CREDIT_CARD_TITLE);
                dialogBuilder.setMessage(R.string.INVALID_CREDIT_CARD_MESSAGE);
                dialogBuilder.create().show();

                return false;
            }

            // Any number that reaches this point while the Luhn check is on is reported as valid
            // with 1 and 0 before returning true.
            ApiClient.trackInvalidCard(Cart.getInstance().getCartGuid(), 1, 0, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    app.log.Logger.d("trackCreditCard", "onSuccess: " + (data == null ? "" : data.toString()));
                }

                @Override
                public void onError(JSONObject data) {
                    app.log.Logger.d("trackCreditCard", "onFailed: " + (data == null ? "" : data.toString()));
                }
            });
        }

        return true;
    }

    /**
     * Empty; there is nothing for this fragment to release here.
     */
    @Override
    protected void release() {

    }
}
