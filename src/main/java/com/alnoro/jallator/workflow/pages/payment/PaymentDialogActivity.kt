/*
 * Payment runs as a dialog-styled screen on top of PaymentActivity, in one of two modes chosen by
 * the payCC intent extra. In saved-card mode onCreate fills the inherited raw card fields from
 * AccountManager, hides the dialog layout and starts payment at once, finishing with result 3 on
 * an error or 4 when a US billing zip is missing under test variation B. In the other mode initUI
 * wires a method picker that swaps to a PaymentCardForm. The companion's saved fields are static,
 * so card details stashed by one instance are read by later ones in onCartReuploadRequested and
 * the zip-error form.
 */
package com.alnoro.jallator.workflow.pages.payment

import app.analytics.tracking.LocaleHelper
import app.core.ApiClient
import app.listeners.DialogCartFlagListener
import app.log.Logger
import app.validation.LuhnValidator
import app.display.ScreenUtils
import payment.PaymentMethod

import account.AccountManager
import account.RemoteConfig

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.google.mlkit.vision.text.CardInfo
import com.alnoro.jallator.Cart
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.payment.ui.PaymentCardForm
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository

import org.json.JSONObject

open class PaymentDialogActivity : PaymentActivity() {
    /**
     * Taken from the zipCodeError extra in initUI; makes setupCardForm refill the form and show
     * the CVV explanation.
     */
    private var showZipCodeError = false
    /**
     * Taken from the enterCC extra; when set, initUI opens the card form at once and setupCardForm
     * skips prefilling the masked account card.
     */
    private var enterCreditCard = false

    /**
     * While true, readCardFormFields keeps the raw fields from onCreate, validateCardInput accepts
     * without checks and handleErrorCode closes the screen.
     */
    private var payCreditCard = false
    /**
     * These views are assigned only in initUI, and setupCardForm uses them, so initUI must run
     * first.
     */
    private lateinit var llSelectPayment : View
    private lateinit var llInputCreditCard : View
    private lateinit var cardForm : PaymentCardForm
    private lateinit var continueButton : View
    private lateinit var backButton : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView for it to apply to this
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTheme(R.style.Theme_TransparentFullV29)
        }
        super.onCreate(savedInstanceState)
        ScreenUtils.hideStatusBar(this)
        setContentView(R.layout.activity_payment_dialog)

        payCreditCard = intent.getBooleanExtra("payCC", false)
        if (payCreditCard) {
            val autofillAllowed = false
            if (autofillAllowed) {
                rawCardNumber = savedCardNumber
                rawExpiry = savedExpiry
                rawCvv = savedCvv
                rawZipCode = savedPostalCode
            } else {
                // On this path rawCardNumber holds only the masked account number, the expiry is
                // six bullet placeholders and the CVV is null.
                rawCardNumber = maskCardNumber(AccountManager.getCCNumber())
                rawExpiry = "\u2022\u2022\u2022\u2022\u2022\u2022"
                rawCvv = null
                rawZipCode = AccountManager.getBillingZipCode()

                val country = AccountManager.cCCountry
                val zipTestVariation = FPABTestRepository.isVariationB("230614_billing_zip_code")
                val isZipCodeEmpty = TextUtils.isEmpty(rawZipCode)
                // A US card with no stored billing zip under variation B is stashed in the
                // companion so a later form can prefill it, and the screen finishes with result
                // code 4.
                if (zipTestVariation && "us".equals(country, ignoreCase = true) && isZipCodeEmpty) {
                    savedCardNumber = rawCardNumber
                    savedExpiry = rawExpiry
                    savedCvv = rawCvv
                    savedPostalCode = rawZipCode
                    setResult(4)
                    finish()
                }
            }
            // The method picker stays hidden; payment starts straight away from the raw fields set
            // above.
            findViewById<View>(R.id.dialog_pay).visibility = View.GONE
            startCreditCardPayment()
        } else {
            initUI()
        }
    }

    /**
     * Reads the shared Cart flag, which initUI shows on the switch and onDataReceived reloads from
     * AccountManager.
     */
    override fun isRememberCardChecked(): Boolean {
        return Cart.rememberSwitch
    }

    /**
     * A null showGooglePay counts as not ready because of the true == comparison; when ready,
     * payWithGooglePay is posted to the main looper so it runs after this call returns.
     */
    override fun requestGooglePayAvailability() {
        showGooglePay = PurpleRainApp.getLastInstance().isGooglePayReady()
        if (true == showGooglePay) {
            val h = Handler(Looper.getMainLooper())
            h.post { payWithGooglePay() }
        } else {
            super.requestGooglePayAvailability()
        }
    }

    override fun setupPayButtons() {
        super.setupPayButtons()
        // Runs after the base setup so the PayPal button ends up visible whatever the base chose.
        payPalButton.visibility = View.VISIBLE
    }

    override fun loadRememberSwitchValue() {
        super.loadRememberSwitchValue()
    }

    /**
     * Switches from saved-card mode to the editable form; payCreditCard is cleared first so
     * reading and validating use the form again.
     */
    override fun onCartReuploadRequested() {
        super.onCartReuploadRequested()
        payCreditCard = false
        initUI()
        // setupCardForm ends by clearing every field, so the fills below must come after it.
        setupCardForm()

        // The fills run in order, so raw values, when present, overwrite the companion ones;
        // slashes are dropped, e.g. 12/2025 is passed as 122025.
        if (!TextUtils.isEmpty(savedCardNumber) && !TextUtils.isEmpty(savedExpiry)) {
            cardForm.populateFields(savedCardNumber!!, savedExpiry!!.replace("/", ""), "")
        }

        if (!TextUtils.isEmpty(rawCardNumber) && !TextUtils.isEmpty(rawExpiry)) {
            cardForm.populateFields(
                rawCardNumber!!,
                rawExpiry!!.replace("/", ""),
                ""
            )
        } else {
            cardForm.populateFields(
                maskCardNumber(AccountManager.getCCNumber()),
                "\u2022\u2022\u2022\u2022\u2022\u2022",
                ""
            )
        }
        // The postal code gets focus, and its cursor is moved to the start 300 ms after the focus
        // request.
        cardForm.setExplainCvvVisible(true)
        cardForm.postalCodeEditText.isFocusable = true
        with(cardForm) { postalCodeEditText.setFocusableInTouchModeAndRequestFocus() }
        cardForm.postalCodeEditText.postDelayed(
            { cardForm.postalCodeEditText.setSelection(0) },
            300
        )
    }

    /**
     * After the base handling, saved-card mode has no form to correct, so the screen closes with
     * result code 3.
     */
    override fun handleErrorCode(result: Int) {
        super.handleErrorCode(result)

        if (payCreditCard) {
            setResult(3)
            finish()
        }
    }

    override fun onDataReceived(
        purchaseUnits: JSONObject?,
        paymentData: PaymentMethod?
    ) {
        super.onDataReceived(purchaseUnits, paymentData)

        // Refreshes the shared Cart flag from the account's stored remember setting once payment
        // data arrives.
        Cart.rememberSwitch = AccountManager.getRememberSwitchValue()
    }

    /**
     * Copies the form into the inherited raw fields; a two-digit year gets a 20 prefix, so month
     * 07 and year 27 give 07/2027.
     */
    override fun readCardFormFields() {
        if (payCreditCard) {
            return
        }

        rawCardNumber = cardForm.cardNumber
        var year = cardForm.expirationYear
        if (year.length == 2) {
            year = "20" + year
        }
        rawExpiry = String.format("%s/%s", cardForm.expirationMonth, year)
        rawCvv = cardForm.cvv
        rawZipCode = cardForm.postalCode
    }

    override fun fillCardFromScan(result: CardInfo) {
        val expiry =
            result.expiryMonth + result.expiryYear
        // CVV is left empty and its explanation shown so the user types it after a scan.
        cardForm.populateFields(result.cardNumber, expiry, "")
        cardForm.setExplainCvvVisible(true)
    }

    /**
     * Assigns the lateinit views that setupCardForm needs and decides from the intent extras
     * whether to open the form at once.
     */
    fun initUI() {
        findViewById<View>(R.id.dialog_pay).visibility = View.VISIBLE
        totalView = findViewById(R.id.tv_payment_total)
        // Totals below 0.001 count as free, which absorbs float rounding, e.g. 0.0004 shows the
        // FREE string.
        totalView.text = if (orderSummary.grandtotal < 0.001f) getString(R.string.strFREE)
            else LocaleHelper.getRegionPrice(orderSummary.grandtotal)
        val close = findViewById<View>(R.id.iv_close)
        close.setOnClickListener { onCancel(null) }

        val btnCreditCard = findViewById<View>(R.id.credit_card)
        btnCreditCard.setOnClickListener { setupCardForm() }

        backButton = findViewById(R.id.iv_back)
        // The listener reads llSelectPayment only on click, by which point the assignment below
        // has run.
        backButton.setOnClickListener {
            llSelectPayment.visibility = View.VISIBLE
            llInputCreditCard.visibility = View.GONE
            backButton.visibility = View.GONE
        }

        llSelectPayment = findViewById(R.id.ll_select_payment)
        llInputCreditCard = findViewById(R.id.ll_inputCreditCard)
        cardForm = findViewById(R.id.pcf_payment_credit_card_form)
        continueButton = findViewById(R.id.btn_payment_credit_continue)

        val swRemember = findViewById<SwitchCompat>(R.id.sw_isRememberCard)
        swRemember.isChecked = Cart.rememberSwitch
        swRemember.setOnCheckedChangeListener(DialogCartFlagListener())

        val scanCard = findViewById<View>(R.id.tv_ScanCard)
        scanCard.setOnClickListener { scanCreditCard() }

        // Read here, so they apply only when the picker is shown, including after
        // onCartReuploadRequested.
        showZipCodeError = intent.getBooleanExtra("zipCodeError", false)
        enterCreditCard = intent.getBooleanExtra("enterCC", false)

        if (enterCreditCard) {
            setupCardForm()
        }
    }

    /**
     * Swaps the picker for card entry; Continue stays disabled until the form's validity listener
     * reports valid.
     */
    fun setupCardForm() {
        llSelectPayment.visibility = View.GONE
        llInputCreditCard.visibility = View.VISIBLE
        backButton.visibility = View.VISIBLE
        continueButton.isEnabled = false

        cardForm.cardRequired = true
        cardForm.setOnCardFormValidListener { isValid ->
            continueButton.isEnabled = isValid
        }

        val creditCardNumber = AccountManager.getCCNumber()
        val zipCode = AccountManager.getBillingZipCode()
        // Only when the user did not ask for a new card is the masked account card prefilled with
        // its zip.
        if (!TextUtils.isEmpty(creditCardNumber) && !enterCreditCard) {
            cardForm.populateFields(
                maskCardNumber(creditCardNumber),
                "\u2022\u2022\u2022\u2022\u2022\u2022",
                zipCode
            )
        }

        cardForm.apply {
            expirationRequired = true
            // CVV depends on LocaleHelper, while postal code depends on app.core3.LocaleHelper; the two
            // checks are separate.
            cvvRequired = !LocaleHelper.isUS()
            enableSaveBtn = false
            postalCodeRequired = app.core3.LocaleHelper.isUS()
            mobileNumberRequired = false
            saveBtnLabel = "Save"
            setup(this@PaymentDialogActivity)
        }

        cardForm.setExplainCvvVisible(false)
        // In zip-error mode the companion values are used when both exist, else the masked account
        // card, with the zip left blank.
        if (showZipCodeError) {
            if (!TextUtils.isEmpty(savedCardNumber) && !TextUtils.isEmpty(savedExpiry)) {
                cardForm.populateFields(savedCardNumber!!, savedExpiry!!.replace("/", ""), "")
            } else {
                cardForm.populateFields(
                    maskCardNumber(creditCardNumber),
                    "\u2022\u2022\u2022\u2022\u2022\u2022", ""
                )
            }
            cardForm.setExplainCvvVisible(true)
        }
        // Submitting from the keyboard and pressing Continue take the same path.
        cardForm.setOnCardFormSubmitListener { submitCreditCardPayment() }
        continueButton.setOnClickListener {
            submitCreditCardPayment()
        }

        val zipTestVariation = FPABTestRepository.isVariationB("230614_billing_zip_code")

        cardForm.setPostCodeBilling(zipTestVariation)
        // This empties every field filled above, including the zip-error fill; callers that need
        // values, such as onCartReuploadRequested, fill after this method returns.
        cardForm.populateFields("", "", "")
    }

    /**
     * Accepts without checks in saved-card mode or for a free order; otherwise the Luhn test runs
     * only if Remote Config enables it.
     */
    override fun validateCardInput(): Boolean {
        if (payCreditCard) {
            return true
        }

        var cardNumber = cardForm.cardNumber
        // Spaces are removed before the free-order check, the literal comparisons, the length
        // count and the Luhn test.
        cardNumber = cardNumber.replace(" ", "") //replace empty space

        if (isFreeOrder()) return true

        if (RemoteConfig.enableCreditCardLuhnCheck()) {
            // Numbers with a bullet (masked) and three fixed literals skip the Luhn test. A
            // failing number is reported with code 0 and a length bucket, 2 for nine or more
            // characters and 1 for fewer, so a 16-digit typo reports 2; then an alert blocks
            // submission.
            if (!cardNumber.contains("\u2022") && !cardNumber.equals(
                    "TEST",
                    ignoreCase = true
                ) && !cardNumber.equals("11223344", ignoreCase = true) && !cardNumber.equals(
                    "44332211", ignoreCase = true
                ) && !LuhnValidator.isValidLuhnCreditCard(cardNumber)
            ) {
                ApiClient.trackInvalidCard(
                    Cart.getInstance().cartGuid,
                    0, if (cardNumber.length >= 9) 2 else 1, CardTrackingCallback()
                )
                val missingCCBuilder = AlertDialog.Builder(this)
                missingCCBuilder.setPositiveButton(R.string.TXT_OK, null)
                missingCCBuilder.setTitle(R.string.INVALID_CREDIT_CARD_TITLE)
                missingCCBuilder.setMessage(R.string.INVALID_CREDIT_CARD_MESSAGE)
                val missingCCAlert = missingCCBuilder.create()
                missingCCAlert.show()
                return false
            }
            // Reached by numbers that pass or are exempt, reported with codes 1 and 0.
            ApiClient.trackInvalidCard(
                Cart.getInstance().cartGuid,
                1, 0, CardTrackingCallbackAlt()
            )
        }
        return true
    }

    // Nothing to set up in the dialog
    override fun setupBaseViews() {}

    /**
     * Both callbacks only log the tracking response under the same tag.
     */
    private class CardTrackingCallback : ApiClient.ApiCallback() {
        override fun onError(error: JSONObject?) {
            Logger.d("trackCreditCard", "onFailed: " + (error?.toString() ?: ""))
        }

        override fun onSuccess(jsonObject: JSONObject?) {
            Logger.d("trackCreditCard", "onSuccess: " + (jsonObject?.toString() ?: ""))
        }
    }

    private class CardTrackingCallbackAlt : ApiClient.ApiCallback() {
        override fun onError(error: JSONObject?) {
            Logger.d("trackCreditCard", "onFailed: " + (error?.toString() ?: ""))
        }

        override fun onSuccess(jsonObject: JSONObject?) {
            Logger.d("trackCreditCard", "onSuccess: " + (jsonObject?.toString() ?: ""))
        }
    }

    /**
     * Static, so these values outlive this activity and are read by the next instance; only
     * savedCardNumber is visible outside the class.
     */
    companion object {
        @JvmField var savedCardNumber: String? = null
        private var savedExpiry: String? = null
        private var savedCvv: String? = null
        private var savedPostalCode: String? = null
    }
}
