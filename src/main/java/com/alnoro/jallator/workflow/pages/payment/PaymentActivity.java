/*
 * Runs the payment step of a checkout. onCreate reads the order summary, product type, checkout
 * mode and order reference from the intent extras, then builds the form and the method buttons. A
 * card payment copies the form into the raw fields, validates them and hands them to the checkout
 * factory that checkoutMode selects. A redirect method sets paymentMethod and submits with empty
 * card fields, startAuthFlow opens the returned URL, and onNewIntent submits again with authCode
 * once the browser comes back while awaitingAuth holds. The remaining overrides answer checkout
 * outcomes by resetting the mode, the cart or the submit button.
 */
package com.alnoro.jallator.workflow.pages.payment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.payment.SpinnerDatePicker;
import com.alnoro.jallator.tools.NetConnectionChangedReceiver;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.google.mlkit.vision.text.CardInfo;
import com.google.mlkit.vision.text.CardScannerActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

import java.io.Serializable;

import account.AccountManager;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.checkout.CheckoutFactory;
import app.common.AppLog;
import app.common.AppUtils;
import app.core.ApiClient;
import app.display.ScreenUtils;
import app.log.Logger;
import app.listeners.BackspaceClearKeyListener;
import app.listeners.CartFlagCheckListener;
import app.listeners.PayPalClickListener;
import app.listeners.PayPalLaterClickListener;
import app.listeners.PaymentButtonClickListener;
import app.ui3.LoadingDialogs;
import app.upsell4.ProductType;
import app.validation.LuhnValidator;
import payment.PaymentMethod;

/**
 * The payment screen of a checkout: a card form (new card, or the account's stored card), PayPal,
 * PayPal Pay Later, SEPA and iDEAL. Card payments go straight to the checkout of checkoutMode;
 * the redirect methods are authorised in the browser, whose return PaymentBrowserSwitchActivity
 * routes back here.
 */
public class PaymentActivity extends BasePaymentActivity {
    public static final int UNUSED_FLAG = 0;

    /**
     * The payment method the user picked last ("paypal", "paypal_later", "cc", ...).
     */
    public static String chosenPaymentMethod = null;

    // The card as it was entered (or the stored card, masked).
    public String rawCardNumber;
    public String rawExpiry;
    public String rawCvv;
    public String rawZipCode;

    /**
     * Boxed and set in requestGooglePayAvailability on each resume; it is read through
     * Boolean.TRUE.equals, so a null value counts as false.
     */
    public Boolean showGooglePay = false;
    public boolean is3dsVerified = false;
    public boolean isGooglePay3dsVerified = false;
    public boolean noLongerShowPromo = false;
    public boolean hasProceedAsNewOrder = false;
    /**
     * Both stay -1 until onExpiryDatePicked sets them; readCardFormFields treats any value of zero
     * or below as no date picked and leaves rawExpiry empty.
     */
    public int expirationYear = -1;
    public int expirationMonth = -1;

    public EditText cardNumberEdit;
    public EditText cvvEdit;
    public EditText zipCodeEdit;
    public SpinnerDatePicker expiryPicker;
    public SwitchCompat rememberSwitch;
    public View payPalButton;
    public View payPalLaterButton;
    public View sepaButton;
    public View idealButton;
    public View submitButton;
    public View scanButton;
    public TextView totalView;
    public TextView promoView;

    /**
     * Records which payment method the user picked.
     */
    public static void onPaymentMethodChosen(String method) {
        chosenPaymentMethod = method;
        ApiClient.trackEventResult("payment_method_chosen", method, null);
    }

    /**
     * PayPal Pay Later is offered in the markets where PayPal sells it.
     */
    public static boolean enablePaypalPayLater() {
        return LocaleHelper.isUS() || LocaleHelper.isUK() || LocaleHelper.isFR() || LocaleHelper.isDE()
                || LocaleHelper.isIT() || LocaleHelper.isES();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are optional, and each key is read on its own, so a missing key leaves the base
        // class value of that field as it was.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The class loader is set before getSerializable so the app's own types (CartSummary,
            // ProductType, CheckoutType) can be read back from the bundle.
            args.setClassLoader(getClass().getClassLoader());
            Serializable summary = args.getSerializable("OrderSummary");
            if (summary != null) {
                orderSummary = (CartSummary) summary;
            }
            Serializable productType = args.getSerializable("INTENT_PARAM_PRODUCT");
            if (productType != null) {
                printType = (ProductType) productType;
            }
            Serializable checkoutWay = args.getSerializable("INTENT_PARAM_CHECKOUT_WAY");
            if (checkoutWay != null) {
                checkoutMode = (CheckoutFactory.CheckoutType) checkoutWay;
            }
            if (args.containsKey("INTENT_PARAM_ORDER_ID")) {
                checkoutReference = args.getString("INTENT_PARAM_ORDER_ID");
            }
            hasProceedAsNewOrder = args.getBoolean("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", false);
        }
        screenName = "payment";
        setupBaseViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observer and receiver are added here and removed in onPause, so they are live only while
        // the screen is in front; unregisterReceiver throws if the receiver was never registered,
        // which makes this pairing required.
        NetConnectionChangedReceiver.getObservable().addObserver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Called on each resume so the submit button matches the current network state and Google
        // Pay visibility matches the application's last readiness result.
        refreshPaymentUi();
        requestGooglePayAvailability();
    }

    @Override
    public void onPause() {
        NetConnectionChangedReceiver.getObservable().deleteObserver(this);
        unregisterReceiver(networkReceiver);
        ScreenUtils.hideSoftKeyboard(this, getCurrentFocus());
        super.onPause();
    }

    /**
     * A browser-based authorisation returns here through PaymentBrowserSwitchActivity; the order
     * is then submitted again with the authorised payment.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The intent is stored with setIntent first so later getIntent calls see it; resubmission
        // happens only when an authorisation is pending and the intent carries a data URI, so a
        // plain relaunch does nothing.
        if (awaitingAuth && intent != null && intent.getData() != null) {
            submitAuthorizedPayment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds this screen's own views; the sheet-style subclass brings its own layout.
     */
    public void setupBaseViews() {
        setContentView(R.layout.activity_payment);
        ActivityMenus.CommonSetActionbarIcon(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(LocaleHelper.getString(R.string.TXT_CREDIT_CARD));

        cardNumberEdit = findViewById(R.id.et_card_number);
        cvvEdit = findViewById(R.id.et_cvv);
        zipCodeEdit = findViewById(R.id.et_zip_code);
        expiryPicker = findViewById(R.id.sp_expiration_date);
        expiryPicker.paymentActivity = this;
        rememberSwitch = findViewById(R.id.sw_isRememberCard);
        payPalButton = findViewById(R.id.btn_paypal);
        payPalLaterButton = findViewById(R.id.btn_paypal_later);
        sepaButton = findViewById(R.id.btn_sepa);
        idealButton = findViewById(R.id.btn_ideal);
        submitButton = findViewById(R.id.btn_payment_submit);
        scanButton = findViewById(R.id.tv_ScanCard);
        totalView = findViewById(R.id.tv_payment_total);
        promoView = findViewById(R.id.tv_payment_promo);

        // The CVV is only asked for outside the US.
        cvvEdit.setVisibility(LocaleHelper.isUS() ? View.GONE : View.VISIBLE);
        setupPayButtons();
        loadRememberSwitchValue();
        setupEditText();
        if (orderSummary != null) {
            // Totals below 0.001 are shown as the free text; for example a grandtotal of 0.0 shows
            // it, while 0.01 shows the regional price.
            totalView.setText(orderSummary.grandtotal < 0.001f
                    ? getResources().getString(R.string.strFREE) : LocaleHelper.getRegionPrice(orderSummary.grandtotal));
        }
        refreshPromoOverlay();
    }

    /**
     * PayPal and submit share one listener class that differs only in its int argument, as do Pay
     * Later and SEPA. iDEAL and Google Pay go straight to the redirect path. The scan button is
     * always hidden here, and the other buttons are shown by market.
     */
    public void setupPayButtons() {
        payPalButton.setOnClickListener(new PayPalClickListener(this, 1));
        submitButton.setOnClickListener(new PayPalClickListener(this, 0));
        payPalLaterButton.setOnClickListener(new PayPalLaterClickListener(this, 1));
        sepaButton.setOnClickListener(new PayPalLaterClickListener(this, 0));
        idealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPaymentMethod(PaymentMethod.IDEAL);
            }
        });
        findViewById(R.id.btn_google_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithGooglePay();
            }
        });
        scanButton.setOnClickListener(new PaymentButtonClickListener(this, 1));
        scanButton.setVisibility(View.GONE);
        payPalLaterButton.setVisibility(enablePaypalPayLater() ? View.VISIBLE : View.GONE);
        // SEPA and iDEAL are euro-zone methods.
        sepaButton.setVisibility(LocaleHelper.isDE() || LocaleHelper.isAT() ? View.VISIBLE : View.GONE);
        idealButton.setVisibility(LocaleHelper.isNL() || LocaleHelper.isBE() ? View.VISIBLE : View.GONE);
    }

    public void loadRememberSwitchValue() {
        // The static Cart flag is loaded from the account even when the layout has no switch. The
        // listener is attached after setChecked, so loading the value does not fire it.
        Cart.rememberSwitch = AccountManager.getRememberSwitchValue();
        if (rememberSwitch != null) {
            rememberSwitch.setChecked(Cart.rememberSwitch);
            rememberSwitch.setOnCheckedChangeListener(new CartFlagCheckListener());
        }
    }

    public boolean isRememberCardChecked() {
        // Returns false when the layout has no switch, so a new card is then not remembered.
        return rememberSwitch != null && rememberSwitch.isChecked();
    }

    /**
     * Fills the form with the stored card when the account has one; the first backspace in the
     * prefilled postal code clears it.
     */
    public void setupEditText() {
        // Returns early for layouts without a card number field. The postal code is filled, and
        // given its clearing key listener, only when a stored card number exists.
        if (cardNumberEdit == null) {
            return;
        }
        String storedNumber = AccountManager.getCCNumber();
        if (!TextUtils.isEmpty(storedNumber)) {
            cardNumberEdit.setText(maskCardNumber(storedNumber));
            String zipCode = AccountManager.getBillingZipCode();
            if (!TextUtils.isEmpty(zipCode)) {
                zipCodeEdit.setText(zipCode);
                zipCodeEdit.setOnKeyListener(new BackspaceClearKeyListener(this));
            }
        }
    }

    /**
     * Google Pay is offered when the application found the device's Google Pay ready.
     */
    public void requestGooglePayAvailability() {
        showGooglePay = PurpleRainApp.getLastInstance().isGooglePayReady();
        View googlePayButton = findViewById(R.id.btn_google_pay);
        if (googlePayButton != null) {
            googlePayButton.setVisibility(Boolean.TRUE.equals(showGooglePay) ? View.VISIBLE : View.GONE);
        }
    }

    public void payWithGooglePay() {
        selectPaymentMethod(PaymentMethod.GOOGLE_PAY);
    }

    public void refreshPromoOverlay() {
        // noLongerShowPromo hides the line even when a promo code is set; otherwise the line shows
        // whenever the cart has a non-empty code.
        if (promoView == null) {
            return;
        }
        String promoCode = Cart.getInstance().getPromoCode();
        if (noLongerShowPromo || TextUtils.isEmpty(promoCode)) {
            promoView.setVisibility(View.GONE);
        } else {
            promoView.setVisibility(View.VISIBLE);
            promoView.setText(String.format(getResources().getString(R.string.payment_promocode_info), promoCode));
        }
    }

    public void onExpiryDatePicked(int year, int month) {
        expirationYear = year;
        expirationMonth = month;
    }

    public void onCardIOScanPress(View view) {
        scanCreditCard();
    }

    // The card scanner hands back the card it read, and the form is filled from it.
    private final ActivityResultLauncher<Intent> cardScanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    CardInfo cardInfo = (CardInfo) result.getData().getSerializableExtra(CardScannerActivity.EXTRA_CARD_INFO);
                    if (cardInfo != null) {
                        fillCardFromScan(cardInfo);
                    }
                }
            });

    public void scanCreditCard() {
        cardScanLauncher.launch(new Intent(this, CardScannerActivity.class));
    }

    public void fillCardFromScan(CardInfo result) {
        // Only the number is taken from the scan; expiry, CVV and postal code keep what the user
        // entered.
        cardNumberEdit.setText(result.getCardNumber());
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onActionButtonClick() {
        onSubmitOrderClicked();
    }

    /**
     * Copies the form into the raw card fields.
     */
    public void readCardFormFields() {
        if (cardNumberEdit == null) {
            return;
        }
        // Spaces are removed so the Luhn check sees digits only, for example "1234 5678" becomes
        // "12345678".
        rawCardNumber = cardNumberEdit.getText().toString().replace(" ", "");
        // The month is zero-padded and the year is appended as it was picked, so month 5 gives
        // "05/" followed by the year digits; no picked date gives an empty string.
        rawExpiry = expirationYear > 0 && expirationMonth > 0
                ? String.format("%02d/%d", expirationMonth, expirationYear) : "";
        rawCvv = cvvEdit.getText().toString().trim();
        rawZipCode = zipCodeEdit.getText().toString().trim();
    }

    public boolean validateCardInput() {
        // A free order needs no card, so every check is skipped. A number containing the bullet
        // character is the masked stored card and passes; a null number fails without any message.
        if (isFreeOrder()) {
            return true;
        }
        // A masked number is the stored card.
        if (rawCardNumber == null || rawCardNumber.contains("\u2022")) {
            return rawCardNumber != null;
        }
        // Order of checks: an empty or Luhn-failing number shows the invalid-card dialog, then a
        // missing expiry shows it with the expiry text. CVV and postal code are not checked.
        if (TextUtils.isEmpty(rawCardNumber) || !LuhnValidator.isValidLuhnCreditCard(rawCardNumber)) {
            showMessage(R.string.INVALID_CREDIT_CARD_TITLE, R.string.INVALID_CREDIT_CARD_MESSAGE);
            return false;
        }
        if (TextUtils.isEmpty(rawExpiry)) {
            showMessage(R.string.INVALID_CREDIT_CARD_TITLE, R.string.TXT_EXPIRATION_DATE);
            return false;
        }
        return true;
    }

    public void onSubmitOrderClicked() {
        submitCreditCardPayment();
    }

    /**
     * The card of the form goes in; the sheet's Continue comes here too.
     */
    @Override
    public void submitCreditCardPayment() {
        // The method is recorded as "cc" before validation, so a failed validation still leaves it
        // set.
        onPaymentMethodChosen("cc");
        readCardFormFields();
        if (!validateCardInput()) {
            return;
        }
        startCreditCardPayment();
    }

    /**
     * A free order or the stored card (shown masked) is charged as the account's card; a new card
     * goes in with its fields.
     */
    public void startCreditCardPayment() {
        // These cases go to the base class submission, which charges without the typed fields; the
        // same masked check as in validateCardInput tells the stored card apart.
        if (isFreeOrder() || rawCardNumber == null || rawCardNumber.contains("\u2022")) {
            super.submitCreditCardPayment();
            return;
        }
        try {
            // paymentMethod is set before the call so proceedWithPayment and authCode later see a
            // card payment. The new card goes in under the code "cc" with the remember switch
            // value and the base class paymentPending flag.
            paymentMethod = PaymentMethod.CREDIT_CARD;
            onReset();
            boolean remember = isRememberCardChecked();
            CheckoutFactory.getCheckoutFactory(checkoutMode)
                    .payWithCard(this, "cc", rawCardNumber, rawExpiry, rawCvv, rawZipCode, remember, false,
                            checkoutReference, UpsellManager.getInstance().enabled, false, printType, paymentPending);
        } catch (Exception e) {
            // Any exception from building or starting the checkout is reported and the progress
            // dialog is closed, so the screen is not left blocked.
            AppLog.sendExceptionToGA(e);
            LoadingDialogs.dismissProgress(this);
        }
    }

    /**
     * Starts a PayPal payment; the button decides between PayPal and PayPal Pay Later.
     */
    public void start(View view) {
        // Only the Pay Later button id selects Pay Later; any other view, or a null view, starts
        // plain PayPal.
        selectPaymentMethod(view != null && view.getId() == R.id.btn_paypal_later
                ? PaymentMethod.PAYPAL_PAY_LATER : PaymentMethod.PAYPAL);
    }

    public void startSepaPayment() {
        onPaymentMethodChosen("sepa");
        selectPaymentMethod(PaymentMethod.SEPA);
    }

    /**
     * Submits the order with a redirect method; the server answers with the authorisation page,
     * which startAuthFlow opens.
     */
    public void selectPaymentMethod(PaymentMethod method) {
        // paymentMethod must be set before submitting, because authCode reads it when the browser
        // returns. The call passes paymentOptionCode as the code, empty card fields and remember
        // off.
        paymentMethod = method;
        showConnectingProgress();
        try {
            CheckoutFactory.getCheckoutFactory(checkoutMode)
                    .payWithCard(this, paymentOptionCode(method), "", "", "", "", false, false,
                            checkoutReference, UpsellManager.getInstance().enabled, false, printType, false);
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            LoadingDialogs.dismissProgress(this);
        }
    }

    public static String paymentOptionCode(PaymentMethod method) {
        // PayPal and Pay Later share "PPAL"; any method not listed, such as CREDIT_CARD, falls to
        // "CC".
        switch (method) {
            case PAYPAL:
            case PAYPAL_PAY_LATER:
                return "PPAL";
            case SEPA:
                return "SEPA";
            case IDEAL:
                return "IDEL";
            case SOFORT:
                return "SOFORT";
            case KLARNA:
                return "KLARNA";
            case GOOGLE_PAY:
                return "GPAY";
            case BANCONTACT:
                return "BNCT";
            case P24:
                return "P24";
            default:
                return "CC";
        }
    }

    /**
     * Submits again once the browser authorisation has returned, with the authorisation code of
     * the chosen method.
     */
    public void submitAuthorizedPayment() {
        // Runs from onNewIntent after the browser return; it resubmits with empty card fields
        // under the authorisation code that matches the method stored by selectPaymentMethod.
        onReset();
        try {
            CheckoutFactory.getCheckoutFactory(checkoutMode)
                    .payWithCard(this, authCode(), "", "", "", "", false, false,
                            checkoutReference, UpsellManager.getInstance().enabled, false, printType, false);
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            LoadingDialogs.dismissProgress(this);
        }
    }

    public String authCode() {
        // PayPal and Pay Later both give "PaypalAuth"; every method not listed, for example IDEAL,
        // GOOGLE_PAY or CREDIT_CARD, gives "3DSecure".
        switch (paymentMethod) {
            case PAYPAL:
            case PAYPAL_PAY_LATER:
                return "PaypalAuth";
            case KLARNA:
                return "KlarnaAuth";
            case SOFORT:
                return "SofortAuth";
            case SEPA:
                return "SEPAAuth";
            default:
                return "3DSecure";
        }
    }

    /**
     * Called when the card has to be entered again after the cart was uploaded anew; this screen
     * keeps its form, the sheet-style subclass shows its form again.
     */
    public void onCartReuploadRequested() {
        // Re-reads the current form into the raw fields; the form itself is left unchanged.
        readCardFormFields();
    }

    public final void showMessage(int title, int message) {
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.TXT_OK, null).create().show();
    }

    @Override
    public void startAuthFlow(JSONObject response) {
        // The progress dialog is closed first in every case. An empty URL or a failed launch
        // clears awaitingAuth, so a later onNewIntent will not resubmit.
        LoadingDialogs.dismissProgress(this);
        String url = response.optString("url");
        if (TextUtils.isEmpty(url)) {
            awaitingAuth = false;
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            awaitingAuth = false;
        }
    }

    @Override
    public void proceedWithPayment(String paymentType, JSONObject response) {
        // While an authorisation is pending the result is handled under the method's authorisation
        // code, otherwise under "CC".
        String code = awaitingAuth ? authCode() : "CC";
        handlePaymentResult(response, code, paymentMethod);
    }

    @Override
    public void onPaymentFinished() {
        // Re-enables submit after a finish; onSessionExpired and onPaymentNetworkError reach this
        // too.
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onPaymentLogged() {
    }

    @Override
    public void onSessionExpired() {
        onPaymentFinished();
    }

    @Override
    public void onPostUpsellLoaded() {
        // After the upsell step, later submissions use the NORMAL checkout factory;
        // onUpsellSkipped does the same.
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public void onPaymentNetworkError() {
        onPaymentFinished();
    }

    @Override
    public void onDuplicateOrder() {
        // A duplicate order empties the shared cart.
        Cart.getInstance().resetCart();
    }

    @Override
    public void onUpsellSkipped() {
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    /**
     * Without a network nothing can be paid.
     */
    @Override
    public void refreshPaymentUi() {
        if (submitButton != null) {
            // Runs on each resume; the button is enabled exactly when AppUtils reports a network.
            submitButton.setEnabled(AppUtils.isNetworkAvailable(this));
        }
    }

    /**
     * A changed promo code changes the total, so the checkout is asked again.
     */
    @Override
    public void onStepFinished() {
        // Only the promo line is refreshed here; the total shown in totalView is not recomputed.
        refreshPromoOverlay();
    }
}
