/*
 * Builds a vertical card-entry form in code and reports its validity. The constructors add the
 * rows, then initViews makes this object the card type listener and the text watcher of all four
 * fields, so every edit runs afterTextChanged, which re-evaluates isValid and tells validListener
 * only when the result changes. Callers set the required flags, enableSaveBtn and saveBtnLabel
 * before calling setup, which hides the unrequired fields, marks them optional and gives the
 * keyboard action to the last required field; a GO action there calls submitListener.
 */
package com.alnoro.jallator.workflow.pages.payment.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.OnCardFormValidListener;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.PostalCodeEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalrolix.fpuk.R;

/**
 * Card entry form of the payment sheet: card number with its card type icon, expiry date, CVV
 * with its explanation row and a postcode row. The callers set the required flags, then call
 * setup; the valid listener hears each change of the form's validity and the submit listener the
 * GO action of the keyboard. Subclasses hook in through initViews, isCvvValid and updateCardType.
 */
public class SaCardForm extends LinearLayout implements CardEditText.OnCardTypeChangedListener,
        TextView.OnEditorActionListener, TextWatcher {

    public FPCardEditText cardEditText;
    public FPExpirationDateEditText expirationDateEditText;
    public CvvEditText cvvEditText;
    public PostalCodeEditText postalCodeEditText;
    /** The expiry and postcode fields as plain edit texts, for their filters and input type. */
    public EditText expirationField;
    public EditText postalCodeField;
    /** Label of the keyboard action that submits the form. */
    public String actionLabel;

    public boolean cardRequired = false;
    public boolean expirationRequired = false;
    public boolean cvvRequired = false;
    public boolean postalCodeRequired = false;
    public boolean mobileNumberRequired = false;
    /** Whether the keyboard action of the last field submits the form. */
    public boolean enableSaveBtn = false;
    public String saveBtnLabel;

    public OnCardFormValidListener validListener;
    public OnCardFormSubmitListener submitListener;
    /**
     * Starts false, so the first notification comes only when the form first turns valid.
     */
    public boolean lastValid = false;

    public SaCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // addFields must run before initViews, which registers listeners on the fields it creates.
        // initViews is overridable and runs from the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        addFields(context);
        initViews();
    }

    public SaCardForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addFields(context);
        initViews();
    }

    /**
     * Builds the rows: the card number layout with its type icon, expiry, CVV, the CVV
     * explanation row and the postcode row.
     */
    private void addFields(Context context) {
        // The card layout and CVV layout get ids because setup finds them by id to show or hide
        // them. The card field takes the row's spare width and the type icon keeps its own size.
        setOrientation(VERTICAL);

        LinearLayout cardRow = new LinearLayout(context);
        cardRow.setOrientation(HORIZONTAL);
        TextInputLayout cardLayout = new TextInputLayout(context);
        cardLayout.setId(R.id.til_card_number_input_layout);
        cardLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        cardLayout.setHint(context.getString(R.string.TXT_ENTER_CARD));
        cardEditText = new FPCardEditText(context, null);
        cardEditText.setId(R.id.bt_card_form_card_number);
        cardLayout.addView(cardEditText);
        cardRow.addView(cardLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageView cardTypeIcon = new ImageView(context);
        cardTypeIcon.setId(R.id.iv_card_type_icon);
        cardRow.addView(cardTypeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(cardRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextInputLayout expirationLayout = new TextInputLayout(context);
        expirationLayout.setHint(context.getString(R.string.TXT_EXPIRATION_DATE));
        expirationDateEditText = new FPExpirationDateEditText(context, null);
        expirationDateEditText.setId(R.id.bt_card_form_expiration);
        expirationLayout.addView(expirationDateEditText);
        addView(expirationLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        expirationField = expirationDateEditText;

        TextInputLayout cvvLayout = new TextInputLayout(context);
        cvvLayout.setId(R.id.card_form_cvv);
        cvvEditText = new CvvEditText(context);
        cvvEditText.setId(R.id.bt_card_form_cvv);
        cvvLayout.addView(cvvEditText);
        addView(cvvLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The CVV explanation row and the postcode row start hidden, and setup does not change
        // their visibility.
        LinearLayout explainCvv = new LinearLayout(context);
        explainCvv.setId(R.id.ll_explain_cvv);
        explainCvv.setVisibility(GONE);
        addView(explainCvv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout postalCodeRow = new LinearLayout(context);
        postalCodeRow.setId(R.id.ll_postalCode);
        postalCodeRow.setVisibility(GONE);
        TextInputLayout postalCodeLayout = new TextInputLayout(context);
        postalCodeEditText = new PostalCodeEditText(context);
        postalCodeEditText.setId(R.id.bt_card_form_postal_code);
        postalCodeLayout.addView(postalCodeEditText);
        postalCodeRow.addView(postalCodeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(postalCodeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        postalCodeField = postalCodeEditText;
    }

    /**
     * Wires the fields: card type changes reach updateCardType, and every edit re-checks the
     * form's validity.
     */
    public void initViews() {
        cardEditText.setOnCardTypeChangedListener(this);
        cardEditText.addTextChangedListener(this);
        expirationDateEditText.addTextChangedListener(this);
        cvvEditText.addTextChangedListener(this);
        postalCodeEditText.addTextChangedListener(this);
    }

    /**
     * Shows the required fields, makes the others optional and gives the last required field the
     * submit action.
     */
    public void setup(FragmentActivity activity) {
        // The label is copied when setup runs, so saveBtnLabel must be set before this call.
        actionLabel = saveBtnLabel;
        findViewById(R.id.til_card_number_input_layout).setVisibility(cardRequired ? VISIBLE : GONE);
        ((View) expirationDateEditText.getTextInputLayoutParent()).setVisibility(expirationRequired ? VISIBLE : GONE);
        findViewById(R.id.card_form_cvv).setVisibility(cvvRequired ? VISIBLE : GONE);
        // Fields that are not required are marked optional on top of being hidden or left alone,
        // and isValid skips them as well.
        cardEditText.setOptional(!cardRequired);
        expirationDateEditText.setOptional(!expirationRequired);
        cvvEditText.setOptional(!cvvRequired);
        postalCodeEditText.setOptional(!postalCodeRequired);

        // The last field is picked in the order postcode, CVV, expiry, card; for example with
        // card, expiry and CVV required and postcode not, the CVV field gets the action.
        EditText last = postalCodeRequired ? postalCodeEditText
                : cvvRequired ? cvvEditText
                : expirationRequired ? expirationDateEditText : cardEditText;
        if (enableSaveBtn) {
            // Only with enableSaveBtn does the field get a labelled GO action and this class as
            // its editor listener; otherwise the keyboard shows DONE and no submit happens.
            last.setImeOptions(EditorInfo.IME_ACTION_GO);
            last.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_GO);
            last.setOnEditorActionListener(this);
        } else {
            last.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    public void setOnCardFormValidListener(OnCardFormValidListener listener) {
        validListener = listener;
    }

    public void setOnCardFormSubmitListener(OnCardFormSubmitListener listener) {
        submitListener = listener;
    }

    public boolean isCvvValid() {
        return cvvEditText.isValid();
    }

    /** True when every required field holds a valid value. */
    public boolean isValid() {
        // Each clause passes when its field is not required; for example with only the card
        // required, an empty expiry and CVV still give true once the number is valid.
        boolean valid = !cardRequired || cardEditText.isValid();
        valid = valid && (!expirationRequired || expirationDateEditText.isValid());
        // Uses isCvvValid, so a subclass override of that method changes the form's validity too.
        valid = valid && (!cvvRequired || isCvvValid());
        return valid && (!postalCodeRequired || postalCodeEditText.isValid());
    }

    /** The CVV length follows the card type. */
    public void updateCardType(CardType cardType) {
        // Runs on each card type change from the card field; subclasses may override it to react
        // further.
        cvvEditText.setCardType(cardType);
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        updateCardType(cardType);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only GO, and only when a submit listener is set; any other action returns false
        // so the default handling applies.
        if (actionId == EditorInfo.IME_ACTION_GO && submitListener != null) {
            submitListener.onCardFormSubmit();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** Tells the valid listener only when the form's validity changes. */
    @Override
    public void afterTextChanged(Editable s) {
        // All four fields share this watcher, so any edit re-checks the whole form. The listener
        // hears transitions only, not every keystroke, and lastValid is updated even when no
        // listener is set.
        boolean valid = isValid();
        if (valid != lastValid) {
            lastValid = valid;
            if (validListener != null) {
                validListener.onCardFormValid(valid);
            }
        }
    }

    public void setCardNumberError(String errorMessage) {
        cardEditText.setError(errorMessage);
    }

    public void setExpirationError(String errorMessage) {
        expirationDateEditText.setError(errorMessage);
    }

    public void setCvvError(String errorMessage) {
        cvvEditText.setError(errorMessage);
    }

    public String getCardNumber() {
        return cardEditText.getText().toString();
    }

    public String getExpirationMonth() {
        // Month and year are returned as strings from the expiry field, separately.
        return expirationDateEditText.getMonth();
    }

    public String getExpirationYear() {
        return expirationDateEditText.getYear();
    }

    public String getCvv() {
        return cvvEditText.getText().toString();
    }

    public String getPostalCode() {
        return postalCodeEditText.getText().toString();
    }
}
