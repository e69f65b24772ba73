/*
 * Lets the user pick how to pay for an order and, for a credit card, enter and submit the card
 * details on the same screen. onCreate reads the order summary, product type, checkout reference
 * and checkout mode from the intent, binds the views and fills a RecyclerView with payment rows.
 * Tapping the credit card row swaps the method list for the card form, while Continue returns the
 * selected method as the activity result. Submitting the form runs placeOrder, then
 * submitCreditCardPayment and validateCardNumber, and passes the card to the checkout that
 * CheckoutFactory returns for checkoutMode; the overridden callbacks such as onReset,
 * onPaymentFinished and proceedWithPayment then update the button and the message. The static
 * Cart.rememberSwitch flag is shared state: it is loaded from AccountManager before the adapter is
 * built, decides whether a saved card row and saved number appear, and is updated by the save-card
 * switch.
 */
package com.alnoro.jallator.workflow.bpages.payment;

import app.validation.LuhnValidator;
import app.display.ScreenUtils;
import app.media.AnalyticsTracker;
import app.elrebex.CompatToast;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.cardform.OnCardFormValidListener;
import com.braintreepayments.cardform.utils.CardType;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import account.RemoteConfig;
import com.alnoro.jallator.tools.ScreenTracker;
import app.core.ApiClient;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import app.checkout.CheckoutFactory;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.view.payment.AnimationButton;
import com.alnoro.wrenda.commonlibrary.view.payment.FBYCreditCardForm;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;
import app.upsell4.ProductType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Payment method selection page with an inline credit card form.
 */

public class BPaymentActivity extends BasePaymentActivity {

    /**
     * Visible only while the card form is shown, and tapping it returns to the method list.
     */
    private FrameLayout backContainer;
    /**
     * This container and creditCardContainer are always toggled together, so exactly one of them
     * is visible: the list on start and after back, the form after a credit card row is tapped.
     */
    private ViewGroup paymentMethodsContainer;
    private ViewGroup creditCardContainer;
    private RecyclerView paymentMethodsList;
    /**
     * Built once in onCreate, so its rows show the saved-card state as it was when the page
     * opened.
     */
    private PaymentMethodAdapter paymentMethodAdapter;
    private View continueButton;
    private ImageButton closeButton;

    /**
     * Enabled only while the card form reports it is valid, and disabled by placeOrder during a
     * submission.
     */
    private AnimationButton placeOrderButton;
    private FBYCreditCardForm creditCardForm;
    private ViewGroup saveCardContainer;
    private SwitchCompat saveCardSwitch;
    private TextView messageView;
    private TextView titleView;
    /**
     * Set from the intent extra in onCreate, and false when the extra is absent.
     */
    public boolean hasProceedAsNewOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_payment);

        // Save when switch
        Cart.rememberSwitch = AccountManager.getRememberSwitchValue();

        Intent intent = getIntent();
        // Order summary
        Serializable orderSV = intent.getSerializableExtra("OrderSummary");
        if (orderSV != null) {
            // If the extra is missing, orderSummary keeps whatever value the base class already
            // holds.
            orderSummary = (CartSummary) orderSV;
        }
        // Product
        Bundle bd = intent.getExtras();
        if (bd != null) {
            Serializable productSV = bd.getSerializable("INTENT_PARAM_PRODUCT");
            if (productSV != null) {
                printType = (ProductType) productSV;
            }

            String orderIdSV = bd.getString("INTENT_PARAM_ORDER_ID");
            // An empty or missing order id leaves checkoutReference unchanged rather than clearing
            // it.
            if (!TextUtils.isEmpty(bd.getString("INTENT_PARAM_ORDER_ID"))) {
                checkoutReference = orderIdSV;
            }

            Serializable checkoutWaySV = bd.getSerializable("INTENT_PARAM_CHECKOUT_WAY");
            if (checkoutWaySV != null) {
                checkoutMode = (CheckoutFactory.CheckoutType) checkoutWaySV;
            }
        }

        if (bd != null) {
            hasProceedAsNewOrder = bd.getBoolean("INTENT_PARAM_HAS_PROCEED_AS_NEW_ORDER", false);
        }

        // bindViews assigns the list, buttons and form fields that the listeners set up below rely
        // on.
        bindViews();


        // The adapter constructor reads Cart.rememberSwitch, so it has to be built after that flag
        // is loaded from AccountManager at the top of onCreate.
        paymentMethodAdapter = new PaymentMethodAdapter(this);
        paymentMethodsList.setAdapter(paymentMethodAdapter);
        paymentMethodsList.setLayoutManager(new LinearLayoutManager(this));
        paymentMethodsList.addItemDecoration(new DividerItemDecoration(this));
        // Add click
        ItemClickSupport.addTo(paymentMethodsList)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The whole list is rebound so the check mark moves from the old row to
                        // the new one.
                        paymentMethodAdapter.setSelectedIndex(position);
                        paymentMethodAdapter.notifyDataSetChanged();

                        // Credit card clicked
                        if (payment.PaymentMethod.CREDIT_CARD == paymentMethodAdapter.items
                                .get(position).getType()) {
                            // Only a credit card row switches to the form; any other row is just
                            // marked as selected and waits for Continue. The value 0 is stored
                            // under the "latest_pay_method" key.
                            PreferenceStore.instance().putInt(0, "latest_pay_method");

                            // Analytics
                            ScreenTracker.getInstance().setCurrentScreen(ScreenTracker.Screen.INDEX_PAYMENT);
                            AnalyticsTracker.sendView(BPaymentActivity.this, "and_payment");
                            AnalyticsTracker.sendView(BPaymentActivity.this, "com_payment");
                            paymentMethodsContainer.setVisibility(View.GONE);
                            creditCardContainer.setVisibility(View.VISIBLE);
                            titleView.setText(R.string.TXT_ENTER_CREDIT);
                            backContainer.setVisibility(View.VISIBLE);
                            // A prefilled number means the saved card was put into the form, so
                            // the cursor goes to its end and typing continues after it; an empty
                            // field only gets focus.
                            if (!TextUtils.isEmpty(creditCardForm.getCardNumber())) {
                                if (LocaleHelper.isUS()) {
                                    creditCardForm.getCardEdt().requestFocus();
                                    creditCardForm.getCardEdt().setSelection(creditCardForm.getCardEdt().getText().length());
                                } else {
                                    creditCardForm.getCardEdt().requestFocus();
                                    creditCardForm.getCardEdt().setSelection(creditCardForm.getCardEdt().getText().length());
                                }

                            } else {
                                creditCardForm.getCardEdt().requestFocus();
                            }
                            // The keyboard is opened for whichever view now has focus; a failure
                            // here is only printed, so the page switch still completes.
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) BPaymentActivity.this. getSystemService(INPUT_METHOD_SERVICE);

                                inputMethodManager.showSoftInput(BPaymentActivity.this.getCurrentFocus(), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing until a row is selected. The result uses the same
                // "payment_method" key that onCreate reads to preselect a row.
                if (paymentMethodAdapter.getSelectedMethod() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("payment_method", paymentMethodAdapter.getSelectedMethod());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getCurrentFocus can be null, and then there is no keyboard window to close.
                    if ( BPaymentActivity.this.getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) BPaymentActivity.this. getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(BPaymentActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            }
        });

        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the credit card row's page switch: the list comes back, the title returns
                // to the question text and the back control hides itself.
                paymentMethodsContainer.setVisibility(View.VISIBLE);
                creditCardContainer.setVisibility(View.GONE);
                titleView.setText(R.string.TXT_HOW_TO_PAY);
                backContainer.setVisibility(View.GONE);
                try {
                    if ( BPaymentActivity.this.getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) BPaymentActivity.this. getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(BPaymentActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // This is assigned after bindViews, while the form-validity listener set there reads the
        // field only when it fires.
        placeOrderButton = findViewById(R.id.btn_place_order);
        // 设置 place order/continue 按钮文本
        placeOrderButton.getTvPlaceOrder().setText(R.string.strContinue);
        placeOrderButton.setAnimationButtonListener(new AnimationButton.AnimationButtonListener() {
            @Override
            public void onClicked() {
                placeOrder();
            }

            @Override
            public void onAnimationEnd() {

            }
        });

        saveCardContainer = findViewById(R.id.container_save_card);

        // Preselects the first row whose type matches the incoming method. With no match or no
        // extra, selectedIndex stays -1 and Continue waits for a tap.
        payment.PaymentMethod payMethod = (payment.PaymentMethod) intent.getSerializableExtra("payment_method");
        if (payMethod != null) {
            for (int i = 0; i < paymentMethodAdapter.items.size(); i++) {
                if (payMethod == paymentMethodAdapter.items.get(i).type) {
                    paymentMethodAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }
        // Sets screenName from the product: HOLIDAY_CARD gives "holiday_card_payment", STAMP gives
        // "stamp_payment", and any other value, null included, gives "payment".
        if (printType == ProductType.HOLIDAY_CARD) {
            showSyleNiaSteps();
        } else if (printType == ProductType.STAMP) {
            showStampSteps();
        } else {
            showDefaultSteps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so the switch and the saved number are reapplied, and
        // the button state is recomputed from the form as it stands now.
        restoreSaveCardState();
        placeOrderButton.setEnabled(creditCardForm.isFormValid());
    }


    /**
     * Copies Cart.rememberSwitch into the switch and fills the form with the stored number when
     * the flag is set.
     */
    private void restoreSaveCardState(){
        if (saveCardSwitch != null) {
            // The listener writes every toggle back to Cart.rememberSwitch, so the choice carries
            // into later resumes and into the adapter the next time the page is created.
            saveCardSwitch.setChecked(Cart.rememberSwitch);

            // This replaces the logging listener attached in bindViews. Because setChecked above
            // runs first, restoring the value does not write it back.
            saveCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Cart.rememberSwitch = b;
                }
            });
        }

        // The flag is read after the switch is restored, so a toggle made earlier on this page
        // decides whether the stored number is filled in.
        if (Cart.rememberSwitch) {
            // 卡号初始化
            creditCardForm.setSavedCardNumber(AccountManager.getCCNumber());
        }
    }

    /**
     * Builds the number, expiry and security code from the form, validates the number, then pays
     * through the checkout for checkoutMode. A "•" in a field marks the masked saved card, and
     * then the stored values stand in for what is shown.
     */
    public void submitCreditCardPayment() {
        String number = creditCardForm.getCardNumber();
        // A masked number is swapped for the one restored from the stored card, which works only
        // while a stored number exists.
        if (!TextUtils.isEmpty(number) && number.contains("•") && !TextUtils.isEmpty(AccountManager.getCCNumber())){
            number = creditCardForm.restoreCardNumber(AccountManager.getCCNumber());
        }
        // Removes the spaces that group the digits in the form, so "4000 0000" becomes "40000000".
        number = number.replaceAll(" ", "");

        // An invalid number stops here; validateCardNumber has already shown its toast or dialog.
        if (!validateCardNumber(number)) {
            return;
        }

        String expiredDate = "";
        String expireYear = creditCardForm.getExpirationYear();
        // A masked year means the saved card is in use, so the current month and year are sent.
        // Calendar.MONTH counts from zero, hence the +1: month index 0 becomes "1/" followed by
        // the four-digit year.
        if (!TextUtils.isEmpty(expireYear) && expireYear.contains("•")) {
            Calendar now = Calendar.getInstance();
            int iYear = now.get(Calendar.YEAR);
            int iMonth = now.get(Calendar.MONTH);
            expiredDate = String.format("%d/%d", iMonth + 1, iYear);
        } else {
            // A two-digit year gets the century prefix, so "xy" becomes "20xy" and the date is
            // sent as month/yyyy.
            if (expireYear.length() == 2) {
                expireYear = "20" + expireYear;
            }
            expiredDate = String.format("%s/%s", creditCardForm.getExpirationMonth(), expireYear);
        }

        String securityCode = creditCardForm.getCvv();
        // A masked security code is sent as null rather than as the mask characters.
        if (!TextUtils.isEmpty(securityCode) && securityCode.contains("•")) {
            securityCode = null;
        }

        // US users have no CVV field (see bindViews), so the code is always null for them.
        if (LocaleHelper.isUS()) {
            securityCode = null;
        }
        // The live switch value fills two argument positions, and the number has already been
        // validated at this point.
        CheckoutFactory.getCheckoutFactory(checkoutMode)
                .payWithCard(this, "cc", number, expiredDate, securityCode, "", isSaveCardChecked(), isSaveCardChecked(),
                checkoutReference, UpsellManager.getInstance().enabled, false, printType, false);
    }

    /**
     * Returns true when the number may be submitted. A free order passes without any checks, an
     * empty number shows a toast, and the Luhn check runs only when the remote flag enables it.
     */
    private boolean validateCardNumber(String number) {
        if (isFreeOrder()) {
            return true;
        }

        if (TextUtils.isEmpty(number)) {
            CompatToast.makeText(this, LocaleHelper.getString(R.string.DLG_TEXT_CREDIT_CARD_INVALID), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (RemoteConfig.enableCreditCardLuhnCheck()) {
            // Test numbers and masked saved cards skip the Luhn check
            if (number != null && !number.contains("•")
                    && !number.equalsIgnoreCase("TEST") && !number.equalsIgnoreCase("11223344") && !number.equalsIgnoreCase("44332211")
                    && !LuhnValidator.isValidLuhnCreditCard(number)) {
                // The second tracking value reflects the length of the failed number: under 9
                // characters gives 1 and 9 or more gives 2, so "12345" reports 1 and a 16-digit
                // number reports 2.
                int type = 1;
                if (number.length() >= 9) {
                    type = 2;
                }
                // Both tracking callbacks only log, so the outcome of the request never changes
                // the result.
                ApiClient.trackInvalidCard(Cart.getInstance().cartGuid, 0, type, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        app.log.Logger.d("trackCreditCard", "onSuccess: " + (res == null ? "" : res.toString()));
                    }

                    @Override
                    public void onError(JSONObject error) {
                        app.log.Logger.d("trackCreditCard", "onFailed: " + (error == null ? "" : error.toString()));
                    }
                });

                AlertDialog.Builder dlg;
                dlg = new AlertDialog.Builder(this);
                dlg.setPositiveButton(R.string.TXT_OK, null);

                dlg.setTitle(R.string.INVALID_CREDIT_CARD_TITLE);
                dlg.setMessage(R.string.INVALID_CREDIT_CARD_MESSAGE);
                dlg.create().show();
                // The user stays on the form after closing the dialog, and nothing is submitted.
                return false;
            }
            // Reached when the number passes or skips the Luhn check, and reported with 1 and 0
            // before the method returns true.
            ApiClient.trackInvalidCard(Cart.getInstance().cartGuid, 1, 0, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    app.log.Logger.d("trackCreditCard", "onSuccess: " + (res == null ? "" : res.toString()));
                }

                @Override
                public void onError(JSONObject error) {
                    app.log.Logger.d("trackCreditCard", "onFailed: " + (error == null ? "" : error.toString()));
                }
            });
        }

        return true;
    }

    public boolean isSaveCardChecked() {
        // The live switch state is read at submit time, not Cart.rememberSwitch.
        return saveCardSwitch.isChecked();
    }

    // 显示错误提示
    public void showErrorMessage(JSONObject errorDesc){
        // optString returns an empty string when there is no "message" key, so the message view
        // then shows blank.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(errorDesc.optString("message"));
    }

    /**
     * Holds the payment rows and the single selected index. The rows are fixed at construction: a
     * credit card row always comes first at index 0, then Google Pay when it is ready, then PayPal
     * last at index 1 or 2.
     */
    private static class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodViewHolder> {
        private Context context;
        private List<PaymentMethod> items = new ArrayList<>();
        /**
         * -1 means nothing is selected, so no row shows a check mark.
         */
        private int selectedIndex = -1;
        /**
         * Stays null unless a stored card is shown. A non-null value marks the credit card row as
         * a saved card, which changes how onBindViewHolder draws it.
         */
        private CardType cardType = null;

        public PaymentMethodAdapter(Context context) {
            this.context = context;

            // A saved card row appears only when a number is stored and the remember flag is on;
            // otherwise the row asks the user to add a card.
            if (!TextUtils.isEmpty(AccountManager.getCCNumber()) && Cart.rememberSwitch) {
                // 存储的信用卡有效
                try {
                    // The stored type string is upper-cased to match a CardType constant name. A
                    // name that matches no constant, or a null type, lands in the catch and
                    // becomes UNKNOWN.
                    String cardTypeStr = AccountManager.getCardType().toUpperCase();
                    cardType = CardType.valueOf(cardTypeStr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    cardType = CardType.UNKNOWN;
                }
                if (cardType != null) {
                    // The label is filled from the card type name and the stored number string,
                    // and the icon comes from that card type.
                    String cardName = String.format(LocaleHelper.getString(R.string.TXT_CARD_END_IN), cardType.toString(), AccountManager.getCCNumber());
                    items.add(new PaymentMethod(cardName, cardType.getFrontResource(), payment.PaymentMethod.CREDIT_CARD));
                } else {
                    items.add(new PaymentMethod(LocaleHelper.getString(R.string.TXT_ADD_CREDIT_CARD), R.drawable.icon_credit_card, payment.PaymentMethod.CREDIT_CARD));
                }
            } else {
                items.add(new PaymentMethod(LocaleHelper.getString(R.string.TXT_ADD_CREDIT_CARD), R.drawable.icon_credit_card, payment.PaymentMethod.CREDIT_CARD));
            }

            if (PurpleRainApp.getLastInstance().isGooglePayReady()) {
                items.add(new PaymentMethod(LocaleHelper.getString(R.string.googlepay_button_content_description), R.drawable.icon_google_pay, payment.PaymentMethod.GOOGLE_PAY));
            }

            items.add(new PaymentMethod(LocaleHelper.getString(R.string.TXT_PAYPAL_NAME), R.drawable.icon_paypal, payment.PaymentMethod.PAYPAL));
        }

        @NonNull
        @Override
        public PaymentMethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_payment_methods, parent, false);
            return new PaymentMethodViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PaymentMethodViewHolder holder, int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.iconView.setImageResource(items.get(position).getIconRes());
            // Only the row at selectedIndex shows the check. INVISIBLE keeps the other rows at the
            // same height.
            if (position == selectedIndex) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            // The edit label and arrow appear only on a saved card row.
            if (cardType != null && items.get(position).type == payment.PaymentMethod.CREDIT_CARD) {
                holder.editView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.editView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
            }

            // The add-card row is drawn in the highlight colour; every other row, a saved card
            // included, uses the normal text colour.
            if (cardType == null && items.get(position).type == payment.PaymentMethod.CREDIT_CARD) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.jallator_blue));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_4a));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public payment.PaymentMethod getSelectedMethod() {
            // Out-of-range indexes return null, which the Continue button treats as nothing
            // chosen.
            if (selectedIndex > -1 && selectedIndex < items.size()) {
                return items.get(selectedIndex).getType();
            }
            return null;
        }
    }

    /**
     * Looks up each row's child views once, so that binding only sets values on them.
     */
    private static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public ImageView checkView;
        private TextView editView;
        private ImageView arrowView;

        public PaymentMethodViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_method_icon);
            nameView = itemView.findViewById(R.id.tv_method_name);
            checkView = itemView.findViewById(R.id.iv_check);
            editView = itemView.findViewById(R.id.tv_edit);
            arrowView = itemView.findViewById(R.id.iv_right_arrow);
        }
    }

    /**
     * A display row of name, icon resource and enum type. Its name hides the payment.PaymentMethod
     * enum inside this class, which is why that enum is always written with its package.
     */
    private static class PaymentMethod {
        private String name;
        private int iconRes;

        private payment.PaymentMethod type;

        public PaymentMethod(String name, int iconRes, payment.PaymentMethod type) {
            this.name = name;
            this.iconRes = iconRes;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public payment.PaymentMethod getType() {
            return type;
        }
    }

    private void bindViews() {
        backContainer = findViewById(R.id.container_back);
        paymentMethodsContainer = findViewById(R.id.container_payment_methods);
        creditCardContainer = findViewById(R.id.container_credit_card);
        paymentMethodsList = findViewById(R.id.rcv_payment_methods);
        continueButton = findViewById(R.id.btn_continue);
        closeButton = findViewById(R.id.iv_close);
        creditCardForm = findViewById(R.id.form_credit_card);

        // The form reports its validity here, and that is the only thing that enables or disables
        // the submit button while the user types.
        creditCardForm.setOnCardFormValidListener(new OnCardFormValidListener() {
            @Override
            public void onCardFormValid(boolean valid) {
                app.log.Logger.d("BPaymentActivity", "onCardFormValid: "+valid);
                placeOrderButton.setEnabled(valid);
            }
        });
        // Test-card verification can be turned off by preference
        creditCardForm.setDisableTestCardVerify(PreferenceStore.instance().getBoolean("DisableTestCardVerify", false));

        // The CVV field is shown only outside the US, which matches submitCreditCardPayment always
        // sending a null code for US users.
        creditCardForm.setShowCvv(!LocaleHelper.isUS());
        creditCardForm.getCardEdt().setHint(R.string.TXT_ENTER_CARD);
        creditCardForm.getExpiryDateEdt().setHint(R.string.TXT_EXPIRY_HINT);
        creditCardForm.getCVVEdt().setHint(R.string.CCV_HELP_TITLE);

        // US users don't enter a CVV
        if (LocaleHelper.isUS()) {
            creditCardForm.getCVVEdt().setVisibility(View.GONE);
            creditCardForm.getExpiryDateEdt().setNextFocusForwardId(R.id.edt_expiry_date);
        }

        // Done on the card number field moves focus to the next field when the number is valid, or
        // shows a required-fields toast. The event is consumed either way.
        creditCardForm.getCardEdt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (creditCardForm.getCardEdt().isValid()) {
                        creditCardForm.getCardEdt().focusNextView();
                        return true;
                    } else {
                        Toast toast = Toast.makeText(BPaymentActivity.this, R.string.DLG_TEXT_REQUIRED_FIELDS, Toast.LENGTH_LONG);
                        toast.show();
                        return true;
                    }
                }

                return false;
            }
        });

        creditCardForm.getExpiryDateEdt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // In the US the expiry is the last field, so Done submits when the form is
                    // valid. Elsewhere it only moves focus on to the CVV.
                    if(LocaleHelper.isUS()){
                        if (creditCardForm.isFormValid()) {
                            // The isEnabled check stops a second submission while placeOrder has
                            // the button disabled.
                            if (placeOrderButton.isEnabled()) {
                                placeOrder();
                            }
                        } else {
                            Toast toast = Toast.makeText(BPaymentActivity.this, R.string.DLG_TEXT_REQUIRED_FIELDS, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        if (creditCardForm.getExpiryDateEdt().isValid()) {
                            creditCardForm.getExpiryDateEdt().focusNextView();
                        }
                    }
                    // Returning true consumes Done in both locales; any other action falls through
                    // to default handling.
                    return true;
                }

                return false;
            }
        });

        if (!LocaleHelper.isUS()) {
            // Outside the US the CVV is the last field, so Done there submits when the whole form
            // is valid.
            creditCardForm.getCVVEdt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (!creditCardForm.isFormValid()) {
                            Toast toast = Toast.makeText(BPaymentActivity.this, R.string.DLG_TEXT_REQUIRED_FIELDS, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            if (placeOrderButton.isEnabled()) {
                                placeOrder();
                            }
                        }

                        return true;
                    }

                    return false;
                }
            });
        }

        // The page always opens on the method list.
        paymentMethodsContainer.setVisibility(View.VISIBLE);
        creditCardContainer.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_msg);
        saveCardSwitch = findViewById(R.id.switch_save_card);

        // This listener only logs; restoreSaveCardState replaces it on every resume with one that
        // updates Cart.rememberSwitch.
        saveCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                app.log.Logger.d("BPaymentActivity", "onCheckedChanged: ");

            }
        });
    }

    private void placeOrder() {
        // Disabling the button first also blocks the keyboard Done paths, since they check
        // isEnabled before calling placeOrder.
        placeOrderButton.setEnabled(false);
        // This must be set before checkout, because proceedWithPayment maps paymentMethod to
        // the method code.
        paymentMethod = payment.PaymentMethod.CREDIT_CARD;
        submitCreditCardPayment();
    }

    @Override
    public void onReset() {
        // Puts the button into its loading state and shows the verifying text. The save-card
        // option is hidden until onPaymentFinished shows it again.
        placeOrderButton.startLoading();
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.TXT_VERIFYING_CARD);
        saveCardContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentFinished() {
        placeOrderButton.showFailure();
        // The save-card option and the message are restored for the retry.
        saveCardContainer.setVisibility(View.VISIBLE);
        // The message is hidden only while it still shows the verifying text, so an error placed
        // by showErrorMessage stays visible.
        if (getString(R.string.TXT_VERIFYING_CARD).contentEquals(messageView.getText())) {
            messageView.setVisibility(View.GONE);
        }
        // The failure state stays visible for 2000 ms before the button returns to normal.
        placeOrderButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeOrderButton.reset();
            }
        }, 2000);
    }

    @Override
    public void proceedWithPayment(String methodCode, JSONObject jSONObject) {

        // The keyboard is closed before the result is handled; a null focus skips this, and any
        // error is only printed.
        try {
            if ( this.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) this. getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The method code from checkout is replaced only while awaitingAuth is set. Any type not
        // listed here, including CREDIT_CARD, maps to "cc".
        if (awaitingAuth) {
            // For example, with awaitingAuth set and paymentMethod PAYPAL, the code sent on
            // becomes "PPAL". When awaitingAuth is clear, methodCode passes through unchanged.
            if (paymentMethod == payment.PaymentMethod.PAYPAL) {
                methodCode = "PPAL";
            } else if (paymentMethod == payment.PaymentMethod.CAB) {
                methodCode = "cab";
            }  else if (paymentMethod == payment.PaymentMethod.KLARNA) {
                methodCode = "KlarnaAuth";
            }  else if (paymentMethod == payment.PaymentMethod.SOFORT) {
                methodCode = "SofortAuth";
            }  else if (paymentMethod == payment.PaymentMethod.SEPA) {
                methodCode = "SEPAAuth";
            } else {
                methodCode = "cc";
            }
        }

        // paymentMethod is still the value that placeOrder set for a card payment.
        handlePaymentResult(jSONObject, methodCode, paymentMethod);
    }

    /**
     * Left empty, so a checkout error changes nothing on this page.
     */
    public void onCheckoutError(JSONObject errorDescription) {
    }

    /**
     * Adds a 16dp gap under every row except the last, and draws a 1dp divider line in that gap.
     */
    private static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Context context;
        private Paint paint;

        public DividerItemDecoration(Context context) {
            this.context = context;
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.color_gray_divider));
            paint.setStrokeWidth(ScreenUtils.dipToPixels(context, 1f));
            paint.setAntiAlias(true);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent != null && view != null) {
                // itemCount holds the last adapter index, not the count, so with 3 rows only rows
                // 0 and 1 get the gap. A position of -1, for a view that is being removed, gets
                // none.
                int i = parent.getChildAdapterPosition(view), itemCount = parent.getAdapter().getItemCount() - 1;

                if ((i >= 0 && i < itemCount)) {
                    outRect.bottom = ScreenUtils.dipToPixels(context, 16f);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            // Stops one short of the attached child count, so no line is drawn under the last
            // child on screen.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + ScreenUtils.dipToPixels(context, 1.5f);
                // The line starts 25dp in from the left padding and sits 8dp below the row, inside
                // the 16dp gap. Its right end is 1.5dp lower than its left end.
                c.drawLine(left + ScreenUtils.dipToPixels(context, 25f), top + ScreenUtils.dipToPixels(context, 8f), right, bottom + ScreenUtils.dipToPixels(context, 8f), paint);
            }
        }
    }

    /**
     * Left empty, so a finished checkout changes nothing on this page.
     */
    public void onCheckoutFinished(JSONObject response, payment.PaymentMethod paymentMethod) {

    }

    public void onPaymentStarted() {

    }

    @Override
    public void onPaymentCancelled() {

    }

    public void onCardVerified() {

    }

    public void onCardRejected() {

    }

    public void onPaymentReset() {

    }

    // The feedback screen after the order is told which checkout flow paid.
    private void showSyleNiaSteps() {
        screenName = "holiday_card_payment";
    }

    private void showStampSteps() {
        screenName = "stamp_payment";
    }

    private void showDefaultSteps() {
        screenName = "payment";
    }

    // A redirect method's authorisation page opens in the browser.
    @Override
    public void startAuthFlow(JSONObject response) {
        // optString returns an empty string for a missing "url", which takes the early return.
        String url = response.optString("url");
        if (TextUtils.isEmpty(url)) {
            // With no page to open, clearing awaitingAuth means proceedWithPayment keeps the
            // method code that checkout passed.
            awaitingAuth = false;
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }

    @Override
    public void onPaymentLogged() {
    }

    @Override
    public void onSessionExpired() {
        // A session expiry gets the same failure animation and button reset as a failed payment.
        onPaymentFinished();
    }

    @Override
    public void onPostUpsellLoaded() {
        // Later card submissions use the checkout returned for NORMAL instead of the mode read
        // from the intent.
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public void onPaymentNetworkError() {
        // A network error gets the same failure animation and button reset as a failed payment.
        onPaymentFinished();
    }

    @Override
    public void onDuplicateOrder() {
        // Empties the shared cart; this page stays open.
        Cart.getInstance().resetCart();
    }

    @Override
    public void onUpsellSkipped() {
        checkoutMode = CheckoutFactory.CheckoutType.NORMAL;
    }

    @Override
    public void refreshPaymentUi() {
        // Recomputes the button from the form's current validity, which also re-enables it after
        // placeOrder disabled it.
        placeOrderButton.setEnabled(creditCardForm.isFormValid());
    }
}
