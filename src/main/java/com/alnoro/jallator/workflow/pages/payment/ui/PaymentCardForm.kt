/*
 * Tracks whether the card number, expiry date and CVV of a card-entry form are each acceptable,
 * and sends a combined status of 1 or 0 to cardFormStatusListener after every edit of those three
 * fields. The text watchers that initViews installs write per-field flags into
 * formFieldStatusList. Each watcher then applies the same rule: the form passes when all flags are
 * true, when a prefilled card is loaded (mCardNameStatus 1), or when mCardNameStatus is 2 and the
 * expiry is valid. populateFields loads a saved card, and the first edit that changes that number
 * clears the form and restarts entry from the typed characters. A pass-anything mode accepts any
 * card text and CVV, and updateCardType sets the brand icon, using the stored account card type
 * when the number is masked with bullets.
 */
package com.alnoro.jallator.workflow.pages.payment.ui

import account.AccountManager

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity
import com.zalrolix.fpuk.R

import java.util.Locale

import com.braintreepayments.cardform.utils.CardType

class PaymentCardForm : SaCardForm {

    /**
     * Both constructors seed three false flags, indexed 0 for the card number, 1 for the expiry
     * and 2 for the CVV. The watchers write those indices directly, so the list must keep exactly
     * three entries.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        formFieldStatusList = ArrayList(3)
        repeat(3) { formFieldStatusList.add(false) }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        formFieldStatusList = ArrayList(3)
        repeat(3) { formFieldStatusList.add(false) }
    }

    private lateinit var mCardNumberInputLayout: TextInputLayout
    /**
     * This is 0 for manual entry and 1 once populateFields has loaded a saved number. The value 2
     * is never set here, but the status rule honors it when the expiry flag is true.
     */
    var mCardNameStatus: Int = 0
    /**
     * Holds the number last loaded by populateFields. The card watcher compares the field text
     * with it to detect a user edit of the saved card.
     */
    private var lastCardNumber: String? = null
    /**
     * Only clearForm writes this here, resetting it to DEFAULT_VALUE.
     */
    var mCardFormStatus = 0
    private lateinit var mExplainCvv: LinearLayout
    private lateinit var mLLPostCode: LinearLayout
    lateinit var mCarTypeIcon: ImageView
    /**
     * When true, the card number and CVV count as valid whatever they contain, and the listener
     * always receives 1.
     */
    private var arbitraryCardCanPass = false
    /**
     * Receives 1 when the form may proceed and 0 otherwise, after each text change in the card,
     * expiry or CVV field.
     */
    var cardFormStatusListener: ((status: Int) -> Unit)? = null
    val formFieldStatusList: MutableList<Boolean>

    /**
     * Runs super.initViews first, so the inherited fields exist before the layout views are looked
     * up and the watchers are attached.
     */
    override fun initViews() {
        super.initViews()
        mCardNumberInputLayout = findViewById(R.id.til_card_number_input_layout)
        mExplainCvv = findViewById(R.id.ll_explain_cvv)
        mLLPostCode = findViewById(R.id.ll_postalCode)
        mCarTypeIcon = findViewById(R.id.iv_card_type_icon)
        cardEditText.displayCardTypeIcon(false)
        // The end icon empties every field and puts focus back on the card number.
        mCardNumberInputLayout.setEndIconOnClickListener {
            clearForm()
            cardEditText.requestFocus()
        }
        // Each watcher forwards its callbacks to the field's own handlers, so the field's own
        // processing still runs alongside this bookkeeping.
        cardEditText.addTextChangedListener(object : TextWatcher {
            private var previousText: String? = null

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                cardEditText.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                cardEditText.onTextChanged(s, start, before, count)
                // Keeps only the characters just inserted. For example, typing "4" at the end of a
                // saved number stores "4", and a deletion stores an empty string.
                if (mCardNameStatus == 1) {
                    previousText = s.subSequence(start, start + count).toString()
                }
            }

            override fun afterTextChanged(s: Editable) {
                mCardNumberInputLayout.isEndIconVisible = s.length > 0
                // A loaded card is treated as a whole: any change to its text wipes the form
                // rather than editing the saved number in place.
                if (mCardNameStatus == 1 && s.toString() != lastCardNumber) {
                    // clearForm sets mCardNameStatus to 0 first. The setText calls it makes, and
                    // the setText below, therefore re-enter this watcher on the normal path
                    // instead of looping here.
                    clearForm()
                    cardEditText.requestFocus()
                    // Puts back the keystroke that triggered the reset, so the user continues with
                    // a fresh number starting from that character, with the cursor at the end.
                    if(previousText != null) {
                        cardEditText.setText(previousText)
                        cardEditText.text?.let {
                            cardEditText.setSelection(it.length)
                        }
                    }
                    // && binds tighter than ||, so this reads as all flags, or status 1, or
                    // (status 2 and expiry valid). For example, status 2 with flags [false, true,
                    // false] gives true. Status is already 0 here after clearForm, so only the
                    // flags decide.
                    val isValid = formFieldStatusList.all { status -> status }
                        || mCardNameStatus == 1
                        || mCardNameStatus == 2
                        && formFieldStatusList[1]
                    if (isValid || arbitraryCardCanPass) {
                        cardFormStatusListener?.invoke(1)
                    } else {
                        cardFormStatusListener?.invoke(0)
                    }
                    // Skips the rest, because the nested text changes have already been processed.
                    return
                }
                // A valid number, or any number in pass-anything mode, reveals the CVV explanation
                // and postcode row, clears the CVV and expiry errors, and moves focus to the
                // expiry field.
                if (!arbitraryCardCanPass) {
                    if (!cardEditText.isValid()) {
                        formFieldStatusList[0] = false
                    } else {
                        setExplainCvvVisible(true)
                        cvvEditText.textInputLayoutParent?.isErrorEnabled = false
                        expirationDateEditText.textInputLayoutParent?.isErrorEnabled = false
                        expirationDateEditText.isFocusable = true
                        expirationDateEditText.setFocusableInTouchModeAndRequestFocus()
                        formFieldStatusList[0] = true
                    }
                } else {
                    setExplainCvvVisible(true)
                    cvvEditText.textInputLayoutParent?.isErrorEnabled = false
                    expirationDateEditText.textInputLayoutParent?.isErrorEnabled = false
                    expirationDateEditText.isFocusable = true
                    expirationDateEditText.setFocusableInTouchModeAndRequestFocus()
                    formFieldStatusList[0] = true
                }
                // The field's own after-change handler runs only after the flag and focus updates
                // above.
                cardEditText.afterTextChanged(s)
                val isValid = formFieldStatusList.all { status -> status }
                    || mCardNameStatus == 1
                    || mCardNameStatus == 2
                    && formFieldStatusList[1]
                if (isValid || arbitraryCardCanPass) {
                    cardFormStatusListener?.invoke(1)
                } else {
                    cardFormStatusListener?.invoke(0)
                }
            }
        })
        expirationDateEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                expirationDateEditText.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                expirationDateEditText.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(editable: Editable) {
                expirationDateEditText.afterTextChanged(editable)
                // The field itself decides expiry validity; this flag also feeds the status-2
                // branch of the rule.
                formFieldStatusList[1] = expirationDateEditText.isValid()
                val isValid = formFieldStatusList.all { status -> status }
                    || mCardNameStatus == 1
                    || mCardNameStatus == 2
                    && formFieldStatusList[1]
                if (isValid || arbitraryCardCanPass) {
                    cardFormStatusListener?.invoke(1)
                } else {
                    cardFormStatusListener?.invoke(0)
                }
            }
        })
        cvvEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                cvvEditText.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cvvEditText.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(editable: Editable) {
                cvvEditText.afterTextChanged(editable)
                // The CVV counts only when the cursor sits at the end of the text, so edits in the
                // middle mark it false. Pass-anything mode drops the cursor check, and isCvvValid
                // then returns true.
                formFieldStatusList[2] = (cvvEditText.selectionStart == editable.length || arbitraryCardCanPass) && isCvvValid()
                val isValid = formFieldStatusList.all { status -> status }
                    || mCardNameStatus == 1
                    || mCardNameStatus == 2
                    && formFieldStatusList[1]
                if (isValid || arbitraryCardCanPass) {
                    cardFormStatusListener?.invoke(1)
                } else {
                    cardFormStatusListener?.invoke(0)
                }
            }
        })
    }

    /**
     * Lets pass-anything mode accept any CVV, including an empty one.
     */
    override fun isCvvValid(): Boolean {
        return arbitraryCardCanPass || super.isCvvValid()
    }

    /**
     * Lets the inherited logic run, then replaces the brand icon. A masked number (one containing
     * "•") takes its brand from the saved card; otherwise the cardType passed in is kept.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun updateCardType(cardType: CardType) {
        var cType = cardType
        super.updateCardType(cardType)

        // A masked card number takes its type from the saved card
        if (!TextUtils.isEmpty(AccountManager.getCCNumber())) {
            if (cardNumber.contains("•")) {
                val savedCardNumber = PaymentDialogActivity.savedCardNumber
                // With no unmasked saved number to inspect, the stored account code decides. For
                // example, "MC" gives MASTERCARD, and an unrecognized code gives UNKNOWN.
                if (savedCardNumber == null) {
                    cType = when (AccountManager.getCardType()) {
                        "Amex" -> CardType.AMEX
                        "Disc" -> CardType.DISCOVER
                        "Visa" -> CardType.VISA
                        "MC" -> CardType.MASTERCARD
                        "MS" -> CardType.MAESTRO
                        else -> CardType.UNKNOWN
                    }
                } else if (savedCardNumber.contains("•")) {
                    cType = when (AccountManager.getCardType()) {
                        "Amex" -> CardType.AMEX
                        "Disc" -> CardType.DISCOVER
                        "Visa" -> CardType.VISA
                        "MC" -> CardType.MASTERCARD
                        "MS" -> CardType.MAESTRO
                        else -> CardType.UNKNOWN
                    }
                } else {
                    // An unmasked saved number is passed straight to the library's number-based
                    // detection.
                    cType = CardType.forCardNumber(savedCardNumber)
                }
            }
        } else if (cardNumber.contains("•")) {
            val savedCardNumber = PaymentDialogActivity.savedCardNumber
            if (savedCardNumber != null && !savedCardNumber.contains("•")) {
                cType = CardType.forCardNumber(savedCardNumber)
            }
        }

        // Every path reaches this line, so an icon is set even for UNKNOWN.
        mCarTypeIcon.setImageDrawable(resources.getDrawable(cType.frontResource, null))
    }

    /**
     * Returns the form to manual entry: status 0, the Next action with no editor listener, empty
     * fields with errors off, and the CVV explanation and postcode row hidden. Each setText on the
     * card, CVV and expiry fields fires its watcher, so their flags and the listener are updated.
     */
    fun clearForm() {
        mCardNameStatus = 0
        mCardFormStatus = DEFAULT_VALUE

        cardEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        cardEditText.setImeActionLabel(actionLabel, EditorInfo.IME_ACTION_NONE)
        cardEditText.setOnEditorActionListener(null)

        cardEditText.setText("")
        cardEditText.textInputLayoutParent?.isErrorEnabled = false
        cvvEditText.setText("")
        cvvEditText.textInputLayoutParent?.isErrorEnabled = false
        expirationDateEditText.setText("")
        expirationDateEditText.textInputLayoutParent?.isErrorEnabled = false
        postalCodeEditText.setText("")
        setExplainCvvVisible(false)
    }

    /**
     * A non-empty number loads a saved card; an empty one only focuses the card field and shows
     * the keyboard.
     */
    fun populateFields(number: String, expDate: String, postalCode: String) {
        if (number.isNotEmpty()) {
            // Set before the text is written, so if the card watcher sees this text, it matches
            // lastCardNumber with status 1 and leaves the form alone.
            lastCardNumber = number
            mCardNameStatus = 1
            // The Go action, with this form as editor listener, lets the keyboard submit a
            // prefilled card; clearForm undoes both.
            cardEditText.setImeOptions(EditorInfo.IME_ACTION_GO)
            mCardNumberInputLayout.editText?.isEnabled = true
            cardEditText.setImeActionLabel(
                actionLabel,
                EditorInfo.IME_ACTION_GO)
            cardEditText.setOnEditorActionListener(this)
            cardEditText.textInputLayoutParent?.isErrorEnabled = false
            cvvEditText.isEnabled = true
            mCardNumberInputLayout.editText?.setText(number)
            mCardNumberInputLayout.editText?.isFocusable = true
            mCardNumberInputLayout.editText?.setFocusableInTouchModeAndRequestFocus()

            (findViewById<View>(R.id.card_form_cvv) as TextInputLayout).visibility = View.VISIBLE
            expirationDateEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT)
            // SHOW_IMPLICIT makes only a soft request for the keyboard, which the system may
            // decline.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(cardEditText, InputMethodManager.SHOW_IMPLICIT)
            mCardNumberInputLayout.editText?.let {
                it.setSelection("${mCardNumberInputLayout.editText?.text}".length)
            }
            // Filters are lifted so the saved date is set unformatted
            val inputFilters = expirationField.filters
            // The original filters are put back right after, so later typing is still constrained.
            expirationField.filters = arrayOf()
            expirationField.setText(expDate)
            expirationField.filters = inputFilters
            postalCodeEditText.setText(postalCode)
        } else {
            mCardNumberInputLayout.editText?.isFocusable = true
            mCardNumberInputLayout.editText?.setFocusableInTouchModeAndRequestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(cardEditText, InputMethodManager.SHOW_IMPLICIT)
        }
        // Shows the clear icon only when the card field holds text, the same test the card watcher
        // uses.
        mCardNumberInputLayout.isEndIconVisible = if ("${mCardNumberInputLayout.editText?.text}".isNotEmpty()) true else false
    }

    fun setExplainCvvVisible(visible: Boolean) {
        mExplainCvv.visibility = if (visible) View.VISIBLE else View.GONE
        // The postcode row needs both a visible request and postalCodeRequired; passing false
        // always hides both rows.
        mLLPostCode.visibility = if (visible && postalCodeRequired) View.VISIBLE else View.GONE
    }

    /**
     * Turning the mode on clears existing errors and marks all three fields optional. Turning it
     * off only stores the flag and does not reverse those changes.
     */
    fun setArbitraryCardCanPass(arbitraryCardCanPass: Boolean) {
        this.arbitraryCardCanPass = arbitraryCardCanPass
        if (arbitraryCardCanPass) {
            setCardNumberError("")
            setCvvError("")
            setExpirationError("")
            cardEditText.setOptional(true)
            expirationDateEditText.setOptional(true)
            cvvEditText.setOptional(true)
        }
    }

    /**
     * Matching is case-insensitive with Locale.ROOT, so "visa" and "Visa" both give VISA. Any
     * other name, including "MC", falls back to UNKNOWN.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setDefaultCardType(cardType: String) {
        var cType = CardType.UNKNOWN
        when (cardType.uppercase(Locale.ROOT)) {
            "VISA" -> cType = CardType.VISA
            "AMEX" -> cType = CardType.AMEX
            "DINERS" -> cType = CardType.DINERS_CLUB
            "DISCOVER" -> cType = CardType.DISCOVER
            "MASTERCARD" -> cType = CardType.MASTERCARD
            else -> {}
        }
        mCarTypeIcon.setImageDrawable(resources.getDrawable(cType.frontResource, null))
    }

    /**
     * Declared as a member extension, so it can be called on views only inside this class. Any
     * exception from the focus change is swallowed.
     */
    fun View.setFocusableInTouchModeAndRequestFocus() {
        try {
            isFocusableInTouchMode = true
            requestFocus()
        } catch (e: Exception) {
            // Focus changes are best-effort
        }
    }

    companion object {
        /**
         * Needs a form whose views are already set up. It only requests the keyboard for the
         * postcode field and does not move focus.
         */
        fun showPostalCodeKeyboard(paymentCardForm: PaymentCardForm) {
            val service = paymentCardForm.context.getSystemService(Context.INPUT_METHOD_SERVICE)
            val imm = service as InputMethodManager
            imm.showSoftInput(paymentCardForm.postalCodeEditText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * The value clearForm writes into mCardFormStatus.
         */
        const val DEFAULT_VALUE = 0

    }

    /**
     * True allows up to 9 characters, forced to capitals, on a text keyboard; false allows 5
     * characters on a number keyboard. Both replace any filters already on the field.
     */
    fun setPostCodeBilling(isGBorCAorUS: Boolean) {
        if (isGBorCAorUS) {
            postalCodeField.filters = arrayOf(InputFilter.LengthFilter(9), InputFilter.AllCaps())
            postalCodeField.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            postalCodeField.filters = arrayOf(InputFilter.LengthFilter(5))
            postalCodeField.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

}
