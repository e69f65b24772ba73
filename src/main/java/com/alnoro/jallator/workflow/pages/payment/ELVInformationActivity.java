/*
 * Collects bank account details for an ELV direct-debit payment and starts checkout with them.
 * onCreate reads the order summary, product type, checkout reference, checkout mode and policy
 * flag from the extras, binds six fields, and loads saved account data when remote config is
 * ready. onResume fills the fields from that data and attaches a clear button and an edit watcher
 * to each one. The hasSavedInfo flag links these steps: while it is true, the first edit in any
 * field wipes all fields once. startElvCheckout passes the elvInfo values to the checkout for the
 * current mode, and the payment callbacks re-enable the pay button or reset the cart.
 */
package com.alnoro.jallator.workflow.pages.payment;

import account.AccountManager;
import account.RemoteConfig;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.checkout.CheckoutFactory;
import app.common.AppLog;
import app.common.AppUtils;
import app.display.ScreenUtils;
import app.listeners.BankAccountInfo;
import app.listeners.ElvPayClickListener;
import app.ui3.LoadingDialogs;
import pay.PaymentType;
import app.upsell4.ProductType;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fpuk.R;

import java.io.Serializable;

import org.json.JSONObject;

public class ELVInformationActivity extends BasePaymentActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the saved account values loaded in onCreate; onResume fills the fields from it and
     * startElvCheckout sends its values to checkout.
     */
    public BankAccountInfo elvInfo = new BankAccountInfo();

    public EditText accountHolderNameField = null, bankAccountNumberField = null, bankAccountNumber2Field = null, bankNameField = null, bankLocationIdField = null, bankLocationField = null;
    public Drawable clearIcon;
    /**
     * fieldsCleared limits the wipe of saved data to once per activity instance. hasSavedInfo
     * marks that the fields hold validated saved data. policyAccepted comes from the extras and is
     * forwarded to checkout.
     */
    public boolean fieldsCleared = false, hasSavedInfo = false, policyAccepted = false;//Boolean fields default to false.
    public PaymentType paymentType = PaymentType.ELV;

    @Override
    public final void onPaymentLogged() {
    }

    @Override
    public final void onPaymentFinished() {
        // Re-enabling the pay button lets the user press it again after the payment ends; the
        // network-error and session-expired callbacks do the same.
        findViewById(R.id.btnCreditCardPay).setEnabled(true);
    }

    @Override
    public final void proceedWithPayment(String clientToken, JSONObject paymentTokens) {
        // The tokens are handed on under the "ELV" tag together with the current paymentMethod.
        handlePaymentResult(paymentTokens, "ELV", paymentMethod);
    }

    @Override
    public final void startAuthFlow(final JSONObject data){ }

    @Override
    public final void onPaymentNetworkError() {
        findViewById(R.id.btnCreditCardPay).setEnabled(true);
    }

    @Override
    public final void onSessionExpired() {
        findViewById(R.id.btnCreditCardPay).setEnabled(true);
    }

    @Override
    public final void onDuplicateOrder() {
        // A duplicate order empties the shared cart instead of touching the button.
        Cart.getInstance().resetCart();
    }

    public final void startElvCheckout() {
        try {
            // If showing the dialog or calling checkout throws, the catch dismisses the dialog and
            // re-enables the pay button, so the user is not left behind a loading screen.
            LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_ELV_CONNECTING), LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, this);
            isTestCard = false;
            // bankNote carries the saved recharge agreement id, or an empty string after the saved
            // data was wiped. The reference, upsell flag, policy flag and print type all come from
            // the intent or from shared state.
            CheckoutFactory.getCheckoutFactory(checkoutMode).payWithElv(this, elvInfo.accountHolderName, elvInfo.accountNumber, elvInfo.bankLocation, elvInfo.bankLocationId, elvInfo.bankName, elvInfo.bankNote, checkoutReference, UpsellManager.getInstance().enabled, this.policyAccepted, printType);
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
            LoadingDialogs.dismissProgress(this);
            findViewById(R.id.btnCreditCardPay).setEnabled(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupClearableField(EditText fieldToBeCleared, int inputType) {
        fieldToBeCleared.setInputType(inputType);
        clearIcon = ResourcesCompat.getDrawable(getResources(), android.R.drawable.presence_offline, null);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The field starts without an icon, and the watcher adds it once the text changes.
        fieldToBeCleared.setCompoundDrawables(null, null, null, null);
        fieldToBeCleared.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (fieldToBeCleared.getCompoundDrawables()[DRAWABLE_RIGHT] == null)
                    return false;//no drawable on right side
                if(event.getAction() != MotionEvent.ACTION_UP)
                    return false;//touch is moving, or other issues
                // The tap counts as a clear only past the icon's left edge. For example, width
                // 600, right padding 20 and icon width 48 give x > 532. Returning false lets the
                // EditText still take the touch for focus and cursor placement.
                if(event.getX() > fieldToBeCleared.getWidth() - fieldToBeCleared.getPaddingRight() - clearIcon.getIntrinsicWidth()){
                    //user pressed clear
                    fieldToBeCleared.setText("");
                    fieldToBeCleared.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        fieldToBeCleared.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // On the first edit while saved data is shown, all six fields and bankNote are
                // emptied and bankLocationId is limited to 8 characters. fieldsCleared is set
                // before the setText calls, so the watcher callbacks they trigger skip the wipe.
                if(hasSavedInfo) {
                    if (fieldsCleared == false) {//only clear all on first text being changed
                        fieldsCleared = true;
                        accountHolderNameField.setText("");
                        bankAccountNumberField.setText("");
                        bankAccountNumber2Field.setText("");
                        bankNameField.setText("");
                        bankLocationIdField.setText("");
                        {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(8);
                            bankLocationIdField.setFilters(FilterArray);
                        }
                        bankLocationField.setText("");
                        if (elvInfo != null)//should not be null. Just check for safety.
                            elvInfo.bankNote = "";
                    }
                    hasSavedInfo = false;
                }
                // Each text change shows the icon for non-empty text and hides it for empty text.
                boolean isClearVisible = fieldToBeCleared.getText().toString().equals("")?false:true;
                fieldToBeCleared.setCompoundDrawables(null, null, isClearVisible ? clearIcon : null, null);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig){
        try{
            super.onConfigurationChanged(newConfig);
            // The screen stays locked to portrait, and any exception is only logged.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch(Exception e){
            AppLog.error(e.toString());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elv_details);

        Bundle args = getIntent().getExtras();
        // Setting the class loader lets the CartSummary, ProductType and CheckoutType extras be
        // deserialized. The activity must be started with extras, since getExtras() is used
        // without a null check.
        args.setClassLoader(getClass().getClassLoader());
        Serializable summary = args.getSerializable("OrderSummary");
        if(summary !=null){
            orderSummary = (CartSummary)summary;
        }
        // A missing serializable extra leaves the matching field with the value it already had.
        this.policyAccepted = args.getBoolean("policy_accepted", false);
        Serializable productType = args.getSerializable("INTENT_PARAM_PRODUCT");
        if(productType !=null){
            printType = (ProductType)productType;
        }
        checkoutReference = args.getString("INTENT_PARAM_ORDER_ID");
        Serializable checkoutWay = args.getSerializable("INTENT_PARAM_CHECKOUT_WAY");
        if(checkoutWay != null){
            checkoutMode = (CheckoutFactory.CheckoutType) checkoutWay;
        }

        ActivityMenus.CommonSetActionbarIcon(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_elv);

        accountHolderNameField = findViewById(R.id.elv_account_holder_name);
        bankAccountNumberField = findViewById(R.id.elv_bank_account_number);
        bankAccountNumber2Field = findViewById(R.id.elv_bank_account_number2);
        bankNameField = findViewById(R.id.elv_bank_name);
        bankLocationIdField = findViewById(R.id.elv_bank_location_id);
        bankLocationField = findViewById(R.id.elv_bank_location);

        RelativeLayout btnLogin = findViewById(R.id.btnCreditCardPay);
        if (btnLogin != null) btnLogin.setOnClickListener(new ElvPayClickListener(this));

        {//begin block
            //Get saved ELV info from account, if it is there
            hasSavedInfo = false;//default
            // Saved data is loaded only when remote config is ready, and it counts only if
            // validationError(true) returns 0. Then bankLocationId may hold up to 40 characters so
            // the saved value fits.
            if (RemoteConfig.isReady()) {

                java.util.HashMap<String,String> info = AccountManager.getELVInforamtions();
                if (info != null){
                    if(elvInfo == null){ elvInfo = new BankAccountInfo(); }
                    elvInfo.accountHolderName = info.get("accountHolderName");
                    elvInfo.accountNumber = info.get("accountNumber");
                    elvInfo.bankName = info.get("bankName");
                    elvInfo.bankLocationId = info.get("bankLocationId");
                    elvInfo.bankLocation = info.get("bankLocation");
                    // bankNote is taken from the "recharge_agreement_id" entry of the saved data.
                    elvInfo.bankNote = info.get("recharge_agreement_id");
                    hasSavedInfo = (elvInfo.validationError(true) == 0);
                    if(hasSavedInfo) {
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(40);
                        bankLocationIdField.setFilters(FilterArray);
                    }
                }
            }
        }//end block

    }//end onCreate


    @Override
    public final void onPostUpsellLoaded() {
        // Either upsell outcome sets NORMAL mode, so a later startElvCheckout uses the normal
        // checkout.
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public final void onUpsellSkipped() {
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed through onBackPressed, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume() {
        try {
            // Null or empty saved values leave their field untouched, and both account-number
            // fields receive the same number. On the first resume the watchers are attached only
            // after this prefill, so the prefill does not count as an edit.
            if(hasSavedInfo) {
                // Watchers added on an earlier resume must not treat the prefill as an edit.
                hasSavedInfo = false;
                //Fill all the values into UI
                if(elvInfo.accountHolderName != null && elvInfo.accountHolderName.isEmpty() == false && accountHolderNameField != null){ accountHolderNameField.setText(elvInfo.accountHolderName); }
                if(elvInfo.accountNumber != null && elvInfo.accountNumber.isEmpty() == false && bankAccountNumberField != null){ bankAccountNumberField.setText(elvInfo.accountNumber); }
                if(elvInfo.accountNumber != null && elvInfo.accountNumber.isEmpty() == false && bankAccountNumber2Field != null){ bankAccountNumber2Field.setText(elvInfo.accountNumber); }
                if(elvInfo.bankName != null && elvInfo.bankName.isEmpty() == false && bankNameField != null) bankNameField.setText(elvInfo.bankName);
                if(elvInfo.bankLocationId != null && elvInfo.bankLocationId.isEmpty() == false && bankLocationIdField != null){ bankLocationIdField.setText(elvInfo.bankLocationId); }
                if(elvInfo.bankLocation != null && elvInfo.bankLocation.isEmpty() == false && bankLocationField != null) bankLocationField.setText(elvInfo.bankLocation);
                hasSavedInfo = true;
            }
            // Each resume re-runs the setup for every field that exists, and any exception in the
            // prefill or the setup is silently dropped.
            if(accountHolderNameField != null)setupClearableField(accountHolderNameField, InputType.TYPE_CLASS_TEXT);
            if(bankAccountNumberField != null)setupClearableField(bankAccountNumberField, InputType.TYPE_CLASS_NUMBER);
            if(bankAccountNumber2Field != null)setupClearableField(bankAccountNumber2Field, InputType.TYPE_CLASS_NUMBER);
            if(bankNameField != null)setupClearableField(bankNameField, InputType.TYPE_CLASS_TEXT);
            if(bankLocationIdField != null)setupClearableField(bankLocationIdField, InputType.TYPE_CLASS_NUMBER);
            if(bankLocationField != null)setupClearableField(bankLocationField, InputType.TYPE_CLASS_TEXT);
        } catch (Exception e) {
            //Don't show error
        }
        super.onResume();
    }



    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        // The soft keyboard is hidden for the focused view before the pause goes on.
        ScreenUtils.hideSoftKeyboard(this, this.getCurrentFocus());
        super.onPause();
    }//end onPause

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public final void refreshPaymentUi() {
        try {
            // Any exception, such as a missing button, is reported to analytics instead of being
            // thrown.
            if (!AppUtils.isNetworkAvailable(this)) {
                // Without a network the pay button stays disabled.
                findViewById(R.id.btnCreditCardPay).setEnabled(false);
            } else {
                findViewById(R.id.btnCreditCardPay).setEnabled(true);
            }
        }
        catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }
}
