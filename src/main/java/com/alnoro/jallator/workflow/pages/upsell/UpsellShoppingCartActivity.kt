/*
 * Shows a priced cart summary, lets the user switch optional add-ons ("upsell cells") on or off,
 * and sends the submit and finalize actions into payment, order confirmation or the GarleVel
 * flows. A priced JSON response arrives in onUpsellAskPrice. That method copies it into
 * orderSummary, records each cell's state in the Cart singleton and aligns the cart's shipping
 * method ("stdship" or "expship") with the response. It then either asks for a new price or
 * redraws everything through rebuildCartItems, which ends by calling syncUpsellSelection to write
 * the checked keys back into Cart. When a checkbox row or radio button changes, Cart is updated,
 * the other options in the same group are cleared, and then either the submit controls are
 * disabled or onStepFinished asks for a new price. The view maps keyed by upsell key are reused
 * across redraws, and finalizeMenuItem must be set in onCreateOptionsMenu before any method that
 * enables or retitles it runs.
 */
package com.alnoro.jallator.workflow.pages.upsell

import com.viewpagerindicator.AnalyticsHolder
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.upsell.UpsellCartTouchListener
import app.upsell.UpsellCheckToggleListener
import app.upsell.UpsellAddAnotherListener
import app.upsell.PromoCodeClickListener
import app.upsell.UpsellCartResponseHandler
import app.upsell.SerializableMarker

import app.ui.FragmentTransactions
import app.common.PromoOverlayDialog
import app.common.AppUtils
import app.common.FeatureFlags
import app.common.OrderDialogs
import app.core.ApiClient
import app.core.DeeplinkPromo
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.ActivityMenus
import app.upsell2.GarleVelUpsellController
import app.garlevel.GarleVelRouter
import app.garlevel.GarleVelHelper
import app.upsell3.ProductJsonManager
import app.upsell4.ProductType
import app.upsell4.UpsellWorkflow
import app.event.RedoEvent
import app.ui3.LoadingDialogs
import app.skus.SkuCache
import app.photoedit.PhotoEditState
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.dispatch2.EnumOrdinalCodec
import app.dispatch2.MultiTargetListener
import app.orderconfirm.DialogClickListener
import app.log.AnalyticsEvents
import app.log.Logger
import app.layout3.ScreenConfig
import app.analytics4.PurchaseTracking
import app.text.TextHelper
import app.display.ScreenUtils
import app.colors.ColorUtils
import app.photos2.DialogColorOnShowListener
import app.checkout.CheckoutFactory.CheckoutType
import address.AddressManager
import app.upsell.UpsellShippingAddressListener
import app.mask.MaskManager
import account.AccountManager
import account.EnumLabelUtils
import account.RemoteConfig
import solnovik.McMenuTracker
import solnovik.McActivityRepository
import listeners.TaxRowUpdater
import nordevio.NordeVioCache
import androidx.core.content.ContextCompat
import review.ReviewTracker
import payment.PaymentMethod

import com.jallator.shippingaddress.entity.ShippingAddress
import com.alnoro.jallator.Cart
import com.alnoro.jallator.Cart.CartItem
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary.UpSellingCell
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.alnoro.wrenda.commonlibrary.view.LiveText
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog

import java.util.Collections

import org.json.JSONObject

/**
 * Cart screen for the upsell step; view state lives in the keyed maps below, and prices and
 * options always come from the orderSummary held by the base activity.
 */
class UpsellShoppingCartActivity : BaseUpsellPaymentActivity() {
    /**
     * Set only in onCreateOptionsMenu; onStepFinished, disableUpsellButtons, rebuildCartItems and
     * updateSubmitLabels all touch it, so calling any of them before the menu exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var finalizeMenuItem: MenuItem
    /**
     * Time in milliseconds of the last accepted submit click; onSubmitClick ignores a click less
     * than 500 ms later, e.g. an accepted click at 10000 blocks one at 10300 but not one at 10600.
     * It is stored only after the shipping check passes, so a rejected click does not start the
     * window.
     */
    var lastSubmitClickTime: Long = 0

    lateinit var upsellLayout : LinearLayout
    /**
     * Text color captured from shippingText in onCreate; bindUpsellLayout falls back to it when a
     * cell gives no price or description color, because rows are reused and would otherwise keep
     * an earlier cell's color.
     */
    var defaultTextColor: Int = 0
    lateinit var shippingLabel : TextView
    lateinit var shippingText: TextView
    lateinit var nameText: TextView
    lateinit var addressText: TextView
    lateinit var editImage: ImageView
    /**
     * Nullable because the layout may lack it; onResume changes it and qtyTop only when it was
     * found.
     */
    var editAddressLayout: RelativeLayout? = null
    /**
     * Divider shown by addUpsellCell as soon as any checkbox-style row is added.
     */
    lateinit var upsellDivider: View
    var qtyTop: View? = null
    /**
     * Checkbox-style add-on rows keyed by cell key; rebuildCartItems reattaches a row when its key
     * is still in the response and removes rows whose key is gone, so a row keeps its view across
     * redraws.
     */
    val upsellItemViews = HashMap<String, LinearLayout>()
    /**
     * Group header per cell group (the key may be null for ungrouped cells); emptied at the start
     * of each upsell redraw so headers are recreated in response order.
     */
    val upsellGroupViews = HashMap<String?, LinearLayout>()
    /**
     * Size column header; bindCartItemLayout toggles it per row, so the row bound last decides
     * whether it shows.
     */
    var sizeColumn: TextView? = null
    /**
     * Holds the radio-button groups built by addGroupedUpsellCell; emptied and rebuilt on every
     * redraw that has an upsell array.
     */
    lateinit var groupUpsellLayout: LinearLayout
    /**
     * One radio button per grouped cell keyed by cell key, each tagged with its UpSellingCell;
     * cleared on every redraw, and read by isShippingSelected and syncUpsellSelection.
     */
    val upsellRadioButtons = HashMap<String, RadioButton>()
    /**
     * Optional banner at the top of the cart, filled from "banners_on_shopping_cart" in each
     * priced response.
     */
    var shoppingCartBanner: LiveText?  = null


    lateinit var  rushProcessText : TextView
    lateinit var  rushAmountText : TextView
    /**
     * Cart item rows keyed by item_size_mainkey; cleared with their container at the start of each
     * rebuildCartItems, so within one redraw two items with the same main key share one row and
     * the later one overwrites it.
     */
    val cartItemLayouts = HashMap<String, LinearLayout>()
    lateinit var continueButton : Button
    lateinit var submitButton : Button
    @JvmField var splitOrderPending = false

    /**
     * Disables every submit control so no order goes out while selection is processed;
     * rebuildCartItems turns them back on when the next response is drawn.
     */
    override fun onStepFinished() {
        continueButton.isEnabled = false
        submitButton.isEnabled = false
        finalizeMenuItem.isEnabled = false
        proceedAfterSelection(false)
    }

    /**
     * Counts the upsell units in the cart and, if there are none, leaves through garleVelNoThanks;
     * otherwise it picks a checkout mode from the upsell status ordinal and opens payment or pays
     * at once when the total is free.
     */
    fun startUpsellFlow() {
        var checkoutType = CheckoutType.UPSELL
        val totalCount: Int
        // A gift box with a preview item counts as one unit whatever the cart holds.
        if (printType == ProductType.GIFTBOX && MDCart.getInstance().previewItem != null) {
            totalCount = 1
        } else {
            val cartItems: List<CartItem>
            // With no print type every item that carries upsell counts is summed; otherwise only
            // items of that type, e.g. items with counts {a:2} and {b:1, c:0} give a total of 3.
            if (printType == null) {
                cartItems = Cart.getInstance().getItemsWithUpsellCount()
            } else {
                cartItems = Cart.getInstance().getItemsForType(printType)
            }
            var count = 0
            for (item in cartItems) {
                for (upsellKey in item.getUpsellKeys()) {
                    count += item.getUpsellCount(upsellKey)
                }
            }
            totalCount = count
        }
        // Pending fragment transactions keep the user here even with nothing to upsell.
        if (totalCount <= 0 && !FragmentTransactions.hasPendingTransactions()) {
            GarleVelRouter.garleVelNoThanks(this)
            return
        }

        // Ordinals 0 and 1 take the normal checkout, 2 takes the upsell checkout, and any other
        // value does nothing here.
        val upsellMode = EnumOrdinalCodec.ordinal(UpsellManager.getUpsellStatus())
        when (upsellMode) {
            0, 1 -> {
                checkoutMode = CheckoutType.NORMAL;
                UpsellManager.getInstance().enabled = true
                // A grand total under 0.001 is treated as free, so the payment page is skipped and
                // the order is submitted at once, e.g. 0.0005 counts as free.
                if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
                    submitCreditCardPayment()
                    return
                }
                openPaymentWithSummary()
            }
            2 -> {
                // Makes onUpsellAskPrice go straight to payment when the next priced total equals
                // the previous one.
                autoProceed = true
                if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
                    checkoutMode = checkoutType
                    submitCreditCardPayment()
                    return
                }
                // With the manager enabled the card page is shown in ask-price mode; otherwise the
                // payment flow starts only for credit card payment, and any other payment method
                // stops here with the mode set.
                if (UpsellManager.getInstance().enabled) {
                    checkoutType = CheckoutType.UPSELL_ASK_PRICE
                    checkoutMode = checkoutType
                    showCreditCardPage(false, true)
                } else {
                    checkoutMode = checkoutType
                    if (paymentMethod == PaymentMethod.CREDIT_CARD) {
                        startPaymentFlow(true)
                    }
                }
            }
        }
    }

    /**
     * Handles a priced response: it updates orderSummary, records cell states in Cart, realigns
     * shipping, and then either asks for a new price, opens payment, or redraws the cart.
     */
    override fun onUpsellAskPrice(json: JSONObject) {
        // Must run first; every step below reads orderSummary, not the raw JSON, except for the
        // shipping keys.
        CartSummary.convertResponseToOrderInfo(json, orderSummary)
        val banner = shoppingCartBanner
        if (banner != null) {
            val bannerConfig = json.optJSONObject("banners_on_shopping_cart")
            banner.setBanner(bannerConfig, "emergency_banner_v2", false)
            banner.setOnLinkClickListener(MultiTargetListener(this, 10))
        }
        // Old final results and ids are dropped so keys missing from this response cannot survive
        // into the order.
        Cart.getInstance().clearUpsellingFinal()
        Cart.getInstance().clearUpsellingIds()
        val upsellingsArray = orderSummary.upsellingsArray

        if (upsellingsArray != null) {
            // Cells that are neither grouped nor a deals upsell are skipped. Final results and
            // ids are recorded for all the other cells.
            for (cell in upsellingsArray) {
                if (!cell.showInGroup && !cell.isGarleVelUpselling) {
                    continue
                }
                // Records key, selectable, selected and a disabled flag, which is the inverse of
                // the cell's enabled.
                Cart.getInstance().setUpsellingFinalResult(
                    cell.key,
                    cell.selectable,
                    cell.selected,
                    !cell.enabled
                )
                // Only a cell that is both selectable and selected joins the upsell ids; a
                // selected but unselectable cell is recorded above but not sent as chosen.
                if (cell.selectable && cell.selected) {
                    Cart.getInstance().addUpsellingId(cell.key)
                }
            }
        }

        //Handle Shipping
        var shippingSelected = false
        // canCheck means the response offers a selectable shipping cell; shippingSelected means
        // one of them is selected.
        var canCheck = false
        var needRefresh = false
        if (upsellingsArray != null) {
            upsellingsArray.forEach { cell ->
                if (isShippingCell(cell) && cell.selectable) {
                    canCheck = true
                    if (cell.selected) {
                        shippingSelected = true
                    }
                }
            }

            // Three corrections: no selectable shipping option while on "expship" resets to
            // "stdship"; a selected option while not on "expship" switches to it; nothing selected
            // while not on "stdship" switches back. Any change needs a new price.
            if (!canCheck && "expship" == Cart.getInstance().shippingMethod) {
                Cart.getInstance().setShippingMethod("stdship")
                needRefresh = true
            } else if (shippingSelected && "expship" != Cart.getInstance().shippingMethod) {
                Cart.getInstance().setShippingMethod("expship")
                needRefresh = true
            } else if (!shippingSelected && "stdship" != Cart.getInstance().shippingMethod) {
                Cart.getInstance().setShippingMethod("stdship")
                needRefresh = true
            }
        }

        // Returning before drawing keeps prices for the old shipping method off the screen;
        // onStepFinished asks again, and the next response agrees with the cart, so this does not
        // repeat.
        if (needRefresh){
            onStepFinished()
            return
        }

        PurchaseTracking.trackingForFrameCart(orderSummary)


        // Button and menu labels are set before anything can open payment from this response.
        updateSubmitLabels()

        try {
            updateRushProcess()
            // A server shipping name gets a trailing colon if it lacks one, e.g. "Express" becomes
            // "Express:" and "Express:" stays. Without a name the label follows the cart's method,
            // and any other method leaves it as it was.
            val shippingName =
                if (json.has("shipping_name")) json.optString("shipping_name") else null
            if (shippingName.isNullOrEmpty().not()) {
                if (shippingName != null && !shippingName.endsWith(":")) {
                    shippingLabel.text = "$shippingName:"
                } else {
                    shippingLabel.setText(shippingName)
                }
            } else if ("stdship".equals(
                    Cart.getInstance().shippingMethod,
                    ignoreCase = true
                )
            ) {
                shippingLabel.setText(R.string.strStandardShipping)
            } else if ("expship".equals(
                    Cart.getInstance().shippingMethod,
                    ignoreCase = true
                )
            ) {
                shippingLabel.setText(R.string.strExpeditedShipping)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Payment opens directly only when autoProceed is set and the cart's price total is
        // exactly equal to the total kept from the previous response; the mode is NORMAL while an
        // upsell is pending and UPSELL otherwise.
        if (autoProceed && cartTotal.compareTo(
                Cart.getInstance().priceTotal
            ) == 0
        ) {
            checkoutMode =
                if (upsellPending) CheckoutType.NORMAL else CheckoutType.UPSELL
            openPaymentWithSummary()
        } else {
            rebuildCartItems()
            try {
                // The shipping text row is shown only when the response has "shipping_text"; its
                // parent is hidden otherwise.
                if (json.has("shipping_text")) {
                    shippingText.setText(json.optString("shipping_text"))
                    (shippingText.parent as View).visibility = View.VISIBLE
                } else {
                    (shippingText.parent as View).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Stored after the comparison above, so the next response is compared with this one.
        cartTotal = Cart.getInstance().priceTotal
        // FeatureFlags.enabled serves as a one-time switch: the claim overlay opens at most once
        // while the flag stays true.
        if (!FeatureFlags.enabled) {
            if (!TextUtils.isEmpty(orderSummary.hcGcAutoClaimUrl)) {
                val dialog = object : PromoOverlayDialog(this) {
                    override fun getUrl(): String = orderSummary.hcGcAutoClaimUrl
                }
                dialog.show()
                FeatureFlags.enabled = true
            }
        }
        // Any failure while dismissing the progress dialog is ignored.
        try {
            LoadingDialogs.dismissProgress(this)
        } catch (e: Throwable) {
        }
    }

    /**
     * A free order is handled as a credit card result at once; an order that is not pending goes
     * to order confirmation; a pending order sets the promo flag, starts the GarleVel flow and
     * closes this screen.
     */
    override fun proceedWithPayment(orderNo: String, paymentJson: JSONObject) {
        if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
            handlePaymentResult(
                paymentJson,
                orderNo,
                PaymentMethod.CREDIT_CARD
            )
            return
        }
        if (!GarleVelHelper.isPendingOrder()) {
            this.openOrderConfirm(orderNo, paymentJson)
            return
        }
        app.upsell4.UpsellManager.getInstance().promoFlag = true
        GarleVelUpsellController.getInstance().startGarleVelFlow(this, SerializableMarker())
        this.finish()
    }

    /**
     * Clears the deep link and overlay promo codes, resets the screen, and asks for a price for
     * the remaining cart of this print type; with no cart data it opens the main launcher instead.
     */
    override fun finishUpsellStep(){

        Cart.getInstance().setDeepLinkPromoCode("")
        Cart.getInstance().setPromoOverlayCode("")
        // runOnUiThread runs onReset at once when already on the main thread and posts it
        // otherwise.
        this.runOnUiThread { onReset() }
        val json = Cart.getInstance().buildCartJson(printType)
        if (json.hasData()) {
            ApiClient.getPrice(
                AccountManager.getEmail(),
                json.data,
                UpsellCartResponseHandler(this)
            )
            return
        }
        app.util6.AppUtils.launchMainLauncherActivity(app.util6.AppUtils.getApplication())
    }

    /**
     * Adds one checkbox-style cell below its group header, creating the header the first time a
     * group is seen. For cells A and B in group g1 and C in g2 the order is header g1, A, B,
     * header g2, C.
     */
    fun addUpsellCell(upsellCell: UpSellingCell) {
        val itemLayouts = this.upsellItemViews ?: return
        if (upsellGroupViews[upsellCell.group] == null) {
            val layout =
                LayoutInflater.from(this).inflate(R.layout.upsell_group_header, null) as LinearLayout
            val groupName = layout.findViewById<TextView>(R.id.text_shipping_options)
            val divier = layout.findViewById<View>(R.id.divier_rush_service_top)
            // A group without a name still gets a header entry, hidden, so later cells of that
            // group do not create another one.
            if (TextUtils.isEmpty(upsellCell.groupName)) {
                groupName.visibility = View.GONE
                layout.visibility = View.GONE
            } else {
                groupName.visibility = View.VISIBLE
                groupName.text = upsellCell.groupName
                layout.visibility = View.VISIBLE
            }

            // The shipping group's divider gets double its top margin, e.g. 8 becomes 16.
            if (TextUtils.equals(upsellCell.group, "shipping")) {
                (divier.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    (divier.layoutParams as ViewGroup.MarginLayoutParams).topMargin * 2
            }

            upsellLayout.addView(layout)
            upsellGroupViews[upsellCell.group] = layout
        }
        // An existing row is detached and added again at the end, so rows follow the order of the
        // current response and keep their views.
        if (itemLayouts.containsKey(upsellCell.key)) {
            val upsellItemLayout = itemLayouts[upsellCell.key]
            if (upsellItemLayout != null) {
                if (upsellItemLayout.parent != null) {
                    (upsellItemLayout.parent as ViewGroup).removeView(upsellItemLayout)
                }
                val params =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                upsellLayout.addView(upsellItemLayout, params)
                bindUpsellLayout(upsellItemLayout, upsellCell)
            }
        } else {
            val upsellItem: LinearLayout
            val inflater = LayoutInflater.from(this)
            // Cells of type "image" use the gift box layout; all others use the plain switch row.
            if (TextUtils.equals(upsellCell.type, "image")) {
                upsellItem =
                    inflater.inflate(R.layout.upsell_item_switch_view_with_giftbox, null) as LinearLayout
            } else {
                upsellItem =
                    inflater.inflate(R.layout.pcu_upsell_item_switch_view, null) as LinearLayout
            }
            val params =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            upsellLayout.addView(upsellItem, params)
            // The row is registered before binding so the check listener can find it when clearing
            // siblings.
            itemLayouts[upsellCell.key] = upsellItem
            bindUpsellLayout(upsellItem, upsellCell)
        }
        upsellDivider.visibility = View.VISIBLE
    }

    /**
     * Finalize entry point: double taps are dropped by AppUtils.isFastDoubleClick, and with no
     * shipping option chosen the user is told to pick one.
     */
    fun onFinalizeClick() {
        if (AppUtils.isFastDoubleClick()) {
            return
        }
        if (isShippingSelected()) {
            //start payment
            if (orderSummary.split_order) {
                splitOrderPending = true
                GarleVelRouter.garleVelNoThanks(this)
            } else {
                app.upsell4.UpsellManager.getInstance().showUpsell = true
                app.upsell4.UpsellManager.getInstance().promoFlag = false
                startUpsellFlow()
            }
        } else {
            showSelectServiceDialog()
        }
    }

    /**
     * Used when a cell needs no new price: every submit control, checkbox and radio button is
     * disabled before proceedAfterSelection runs.
     */
    fun disableUpsellButtons() {
        continueButton.isEnabled = false
        submitButton.isEnabled = false
        finalizeMenuItem.isEnabled = false
        if (upsellItemViews.size > 0) {
            for (layout in upsellItemViews.values) {
                val checkbox: CompoundButton = layout.findViewById(R.id.chkUpsell)
                checkbox.isEnabled = false
            }
        }
        if (upsellRadioButtons.size > 0) {
            for (rb in upsellRadioButtons.values) {
                rb.isEnabled = false
            }
        }
        proceedAfterSelection(false)
    }

    /**
     * Only radio buttons tagged with a "shipping" cell count. It returns true when there are no
     * radios, when none is a shipping radio, or when a shipping radio is checked; it returns false
     * only when shipping radios exist and none is checked. Checkbox rows are not considered.
     */
    fun isShippingSelected(): Boolean {
        var canChecked = false
        if (upsellRadioButtons.size > 0) {
            for (rb in upsellRadioButtons.values) {
                val tag = rb.tag
                if (tag is UpSellingCell && "shipping" == tag.group) {
                    canChecked = true
                    if (rb.isChecked) {
                        return true
                    }
                }
            }
            if (!canChecked) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * A null cell is never a shipping cell.
     */
    fun isShippingCell(cell: UpSellingCell?): Boolean {
        return if (cell == null) false else "shipping" == cell.group

    }

    /**
     * Shows a plain OK dialog asking the user to choose a service; errors while building or
     * showing it are printed and ignored.
     */
    fun showSelectServiceDialog() {

        try {
            val dialog = AlertDialog.Builder(this)
                .setMessage(R.string.TXT_SELECT_SERVICE)
                .setPositiveButton(R.string.TXT_OK, null)
                .create()
            dialog.setOnShowListener(DialogColorOnShowListener(this, dialog, 2))
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * isUpsellContinueMode is static so other classes can pick the button wording without an
     * instance.
     */
    companion object {

        /**
         * Whether the submit actions read "continue" instead of "submit order".
         */
        @JvmStatic
        fun isUpsellContinueMode(): Boolean {
            // True if the manager is enabled, the status is 1, or the upsell came from the drawer
            // or a deep link.
            return if (UpsellManager.getInstance().enabled
                || UpsellManager.getUpsellStatus() == 1
                || UpsellManager.isDrawerOrDeeplinkUpsell()
            ) {
                true
            } else false
        }
    }

    /*
     * onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Builds the screen, wires both buttons to onSubmitClick, sets default labels, and decides
        // which submit button and add-another link are shown.
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_upsell_shoppingcart)
        // The tracked event name is chosen in order: mask SKU first, then the deluxe canvas deep
        // link, then the plain name.
        val finalizeEvent =
            if (SkuCache.getInstance().isMaskSkuActive()) "mcmask_finalize_order" else if (PhotoEditState.getInstance().isDeeplinkDeluxe()) "deluxe_canvas_finalize_order" else "finalize_order"
        McMenuTracker.trackMcMenuFinalizeOrder(finalizeEvent)

        ActivityMenus.CommonSetActionbarIcon(this)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(true)
        setTitle(R.string.TITLE_UPSELL_SHOPPING_CART)


        DeeplinkPromo.removeFake1stLaunchPromoCode()
        McMenuTracker.ampTrackMcMenuConfirmView()
        if (ProductType.CALENDAR == EnumLabelUtils.getProductType()) {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.ConfirmPage.View")
        }

        shoppingCartBanner = findViewById(R.id.shoppingCartTitleBanner)

        continueButton = findViewById(R.id.btnContinue)!!
        continueButton.setOnClickListener { onSubmitClick() }
        submitButton = findViewById(R.id.btnSubmitOrder)!!
        submitButton.setOnClickListener { onSubmitClick() }

        // The buttons read "continue" from the start in continue mode; updateSubmitLabels may
        // change them later.
        if (isUpsellContinueMode()) {
            submitButton.setText(R.string.commmon_continue)
            continueButton.setText(R.string.commmon_continue)
        }
        //Register The Shipping Label
        shippingLabel = findViewById(R.id.lblshippinghandle)
        shippingText = findViewById(R.id.orderconfirm_txtUpgrade)
        findViewById<LinearLayout>(R.id.shopping_cart_top_layout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lblTaxLinearLayout).visibility = View.GONE

        // Default label until a priced response supplies a shipping name.
        if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
            shippingLabel.setText(R.string.strUKShingping)
        } else {
            shippingLabel.setText(R.string.strStandardShipping)
        }
        // The continue button shows only when the order is not pending and no series upsell is
        // active; otherwise the submit button shows. Both call the same handler, and
        // onCreateOptionsMenu makes the same split for the menu item.
        if (!GarleVelHelper.isPendingOrder()) {
            if (!GarleVelHelper.isSeriesUpsellActive()) {
                continueButton.visibility = View.VISIBLE
                submitButton.visibility = View.GONE
            } else {
                continueButton.visibility = View.GONE
                submitButton.visibility = View.VISIBLE
            }
        } else {
            continueButton.visibility = View.GONE
            submitButton.visibility = View.VISIBLE
        }
        upsellLayout = findViewById(R.id.upsellLayout)
        // Read here, before any cell coloring can change the text color of shippingText.
        defaultTextColor = shippingText.getCurrentTextColor()
        editAddressLayout = findViewById(R.id.upsell_edit_address_layout)
        nameText = findViewById(R.id.text_name)
        addressText = findViewById(R.id.text_address)
        editImage = findViewById(R.id.image_edit)
        // Opens address management for the current address id, which is null when the cart has no
        // address.
        editImage.setOnClickListener {
            AddressManager.getInstance().openManageAddress(
                this, Cart.getInstance().shippingAddress?.id, false, true,
                UpsellShippingAddressListener(this)
            )
        }
        upsellDivider = findViewById(R.id.divider_upsell_top)
        qtyTop = findViewById(R.id.view_qty_top)
        editImage.setOnTouchListener(UpsellCartTouchListener(this))
        sizeColumn = findViewById(R.id.TextView_Size_column)
        // Starting visibility only; each bound cart row sets it again.
        sizeColumn!!.setVisibility(if (GarleVelHelper.hasNonStandardWorkflow()) View.VISIBLE else View.GONE)
        GarleVelHelper.hasNonStandardWorkflow()
        groupUpsellLayout = findViewById(R.id.group_upselling_layout)
        rushProcessText = findViewById(R.id.tv_rush_process)
        rushAmountText = findViewById(R.id.tv_rush_amount)

        // Promo code views held by the base activity; the promo link is underlined and opens
        // PromoCodeClickListener.
        toolbarContainer = findViewById(R.id.container_promo_code)
        toolbarSubtitle = findViewById(R.id.text_promo_code_info)
        subtitleView = findViewById(R.id.text_promo_code)
        subtitleView?.getPaint()?.isAntiAlias = true

        subtitleView?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        subtitleView?.getPaint()?.isAntiAlias = true
        subtitleView?.setOnClickListener(PromoCodeClickListener(this))
        // The add-another link is never shown for reorders; mask and NordeVio products always show
        // it, and other products follow the "add_another_shopping_cart" entry of the
        // "shopping_cart" screen config.
        if (!Cart.getInstance().isReorder()) {
            var showAddAnother = false
            if (ProductType.MASK == EnumLabelUtils.getProductType() || ProductType.NORDEVIO == EnumLabelUtils.getProductType() ) {
                showAddAnother = true
            } else {
                var screenConfig: ScreenConfig? = null
                if (AppSettings.getInstance().getCurrentProduct() != null) {
                    screenConfig = AppSettings.getInstance().getScreenConfig("shopping_cart")
                }
                val bannerConfig = screenConfig?.configs?.get("add_another_shopping_cart")
                if (bannerConfig != null) {
                    showAddAnother = bannerConfig.show
                }
            }
            if (showAddAnother) {
                try {
                    var addAnotherText: String? = ""
                    // Link text is picked by product type ordinal; for ordinals not listed it
                    // stays empty while the row is still shown.
                    when (GarleVelHelper.getCurrentProductType()?.ordinal) {
                        21 -> {
                            addAnotherText = getString(R.string.TXT_ADD_ANOTHER_MASK)
                        }
                        25 -> {
                            addAnotherText = getString(
                                R.string.TXT_ADD_ANOTHER,
                                AppSettings.getInstance().getCurrentProduct().name
                            )
                        }
                        22 -> {
                            addAnotherText = if (NordeVioCache.getInstance().isPopTop()) {
                                getString(R.string.TXT_ADD_ANOTHER_POPTOP)
                            } else {
                                getString(R.string.TXT_ADD_ANOTHER_POPGRIP)
                            }
                        }
                        else -> {
                        }
                    }
                    val bottomLayout = findViewById<LinearLayout>(R.id.llAddMask)
                    val tv =
                        findViewById<TextView>(R.id.tvAddMask)
                    bottomLayout.setVisibility(View.VISIBLE)
                    tv.text = addAnotherText
                    tv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                    tv.paint.isAntiAlias = true
                    tv.setOnClickListener(UpsellAddAnotherListener(this))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        ReviewTracker.record()


        // With no print type or a normal print, the user is sent home and the screen is finished;
        // the remaining line still runs before the finish takes effect.
        if (printType == null || printType == ProductType.NORMAL_PRINT) {
            OrderDialogs.resetAndGoHome(this)
            finish()
        }
        LoadingDialogs.dismissProgress(this)
    }

    /**
     * Uses string resource ids as menu item ids, which onOptionsItemSelected dispatches on. The
     * label is "submit order" unless continue mode is on, in which case it reads "continue" in
     * French and "next" elsewhere.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val title: Int
        if (LocaleHelper.isFR()) {
            title = R.string.commmon_continue
        } else {
            title=  R.string.TXT_NEXT
        }

        // Same rule as the button choice in onCreate: the finalize id is used only when the order
        // is not pending and no series upsell is active, and it routes to onFinalizeClick; every
        // other case routes to onSubmitClick.
        if (!GarleVelHelper.isPendingOrder()) {
            if (!GarleVelHelper.isSeriesUpsellActive()) {
                val item =
                    menu.add(Menu.NONE, R.string.TXT_FINALIZE_ORDER, Menu.NONE, if (!isUpsellContinueMode()) R.string.MY_DEALS_SUBMIT_ORDER else title)
                item.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT
                )
                finalizeMenuItem = item
                return true
            }
        }
        val item = menu.add(Menu.NONE, R.string.MY_DEALS_SUBMIT_ORDER, Menu.NONE, if (!isUpsellContinueMode()) R.string.MY_DEALS_SUBMIT_ORDER else title)
        item.setShowAsAction(
            MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT
        )
        finalizeMenuItem = item
        return true
    }

    /*
     * onNewIntent
     */
    override fun onNewIntent(intent: Intent) {
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // started the screen.
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /*
     * onOptionsItemSelected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId ) {

            // Every item returns true, including ones that match no branch.
            android.R.id.home -> {
                onBackPressed()
            }
            R.string.TXT_FINALIZE_ORDER ->{
                onFinalizeClick();
            }
            R.string.MY_DEALS_SUBMIT_ORDER -> {
                onSubmitClick();
            }
            else -> {
            }
        }

        return true;
    }

        /*
     * onActivityResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Sets up address rows, clears one-time flags, and either finishes a tile step, reports no
     * upsell, resets the screen, or asks for the selection to be processed again; then fills the
     * address.
     */
    override fun onResume() {
        super.onResume()
        editAddressLayout?.let {
            // The address editor and the quantity header show only when the upsell did not start
            // from the drawer and workflow data exists.
            it.visibility =
                if (UpsellWorkflow.isFromDrawer(app.upsell4.UpsellManager.getInstance().upsellMode)
                        .not() && ProductJsonManager.hasWorkflowData()
                ) View.VISIBLE else View.GONE
            qtyTop?.visibility =
                if (UpsellWorkflow.isFromDrawer(app.upsell4.UpsellManager.getInstance().upsellMode)
                        .not() && ProductJsonManager.hasWorkflowData()
                ) View.VISIBLE else View.GONE
        }
        // These one-time flags are cleared on every resume once they have been set.
        if (MaskManager.getInstance().isMaskReady) {
            MaskManager.getInstance().isMaskReady = false
        }

        if (NordeVioCache.getInstance().loaded) {
            NordeVioCache.getInstance().loaded = false
        }

        if (DynamicItemManager.getInstance().synced) {
            DynamicItemManager.getInstance().synced = false
        }

        // The cart's price total is set to -1.0 before any new price request.
        Cart.getInstance().priceTotal = -1.0
        // A tile added to a prints order either finishes the step at once, if the upsell is done,
        // or reports no upsell and handles the result as a separate order; a tile of the deals
        // (no prints order to add it to) is priced as the other deals are.
        if (printType != null && printType == ProductType.TILE
            && (Cart.getInstance().isUpsellDone || UpsellManager.isUpsellOrderPending())) {
            if (Cart.getInstance().isUpsellDone) {
                onReset()
                this.finishUpsellStep()
            } else {
                UpsellManager.getInstance()
                    .notifyNoUpsell(object : UpsellManager.UpsellCallback {
                        override fun onResult(json: JSONObject) {
                            handleSeparateOrderResult(json)
                        }

                        override fun onRequestStart() {
                            onReset()
                        }
                    })
            }
        } else {
            // Nothing is requested while a retry is awaited or a nonce was just received; the
            // nonce flag is cleared here so the next resume proceeds.
            if (!awaitingRetry && !nonceReceived) {
                // With no pending upsell, the manager disabled, continue mode off, and a loading
                // dialog showing, the screen is reset instead of asking for a price.
                if (!upsellPending && !UpsellManager.getInstance().enabled && !isUpsellContinueMode()
                    && LoadingDialogs.isShowing()
                ) {
                    onReset()
                } else {
                    proceedAfterSelection(false)
                }
            }
            if (nonceReceived) {
                nonceReceived = false
            }
        }

        // Address
        val address: ShippingAddress? = Cart.getInstance().shippingAddress
        // The name is first plus last plus inmate, trimmed; the inmate text is not added when the
        // last name already ends with it. E.g. "Ann", "Lee", "123" gives "Ann Lee 123", last name
        // "Lee 123" gives "Ann Lee 123", and a null first name gives "Lee".
        if (address != null) {
            var fullName: String = ""
            if (address.firstName != null) {
                fullName = fullName + address.firstName
            }
            if (address.lastName != null) {
                fullName = fullName+ " " + address.lastName
            }
            if (address.inmate != null && address.lastName != null) {
                if (!address.lastName.trim().endsWith(address.inmate)) {
                    fullName = "$fullName ${address.inmate}"
                }
            } else if (address.inmate != null) {
                fullName = "$fullName ${address.inmate}"
            }
            fullName = fullName.trim();
            nameText.setText(fullName)
            addressText.setText(address.toOneLineAddressString())
        }
    }

    /**
     * Picks the button and menu wording in order: pending and enabled reads "continue"/"next";
     * otherwise outside continue mode reads "submit order". A free total then overrides both with
     * "submit order".
     */
    fun updateSubmitLabels() {
        if (upsellPending && UpsellManager.getInstance().enabled) {
            submitButton.setText(R.string.commmon_continue)
            continueButton.setText(R.string.commmon_continue)
            finalizeMenuItem.setTitle(R.string.TXT_NEXT)
        } else if (!isUpsellContinueMode()) {
            submitButton.setText(R.string.MY_DEALS_SUBMIT_ORDER)
            continueButton.setText(R.string.MY_DEALS_SUBMIT_ORDER)
            finalizeMenuItem.setTitle(R.string.MY_DEALS_SUBMIT_ORDER)
        }

        if (orderSummary != null && orderSummary.grandtotal < 0.001f
        ) {
            submitButton.setText(R.string.MY_DEALS_SUBMIT_ORDER)
            continueButton.setText(R.string.MY_DEALS_SUBMIT_ORDER)
            finalizeMenuItem.setTitle(R.string.MY_DEALS_SUBMIT_ORDER)
        }
    }

    /**
     * Shows the manufacturing row only when a name exists, adding a trailing colon like the
     * shipping label. A price that parses above 0.001 is formatted for the region; a lower value
     * is shown as raw text unless the text is exactly "0", which is formatted; an empty price is
     * set as is.
     */
    fun updateRushProcess() {
        try {
            if(TextUtils.isEmpty(orderSummary.manufactureName).not()){
                (rushProcessText.parent as View).setVisibility(View.VISIBLE)
                val manufactureName = orderSummary.manufactureName
                if (manufactureName != null && !manufactureName.endsWith(":")) {
                    rushProcessText.setText(orderSummary.manufactureName + ":")
                } else {
                    rushProcessText.setText(orderSummary.manufactureName)
                }
                if(TextUtils.isEmpty(orderSummary.manufacturePrice).not()){
                    val manufactureValue = TextHelper.stringToFloat(orderSummary.manufacturePrice)
                    if( manufactureValue > 0.001 ){
                        rushAmountText.setText(app.core3.LocaleHelper.getRegionPrice(manufactureValue))
                    } else{
                        if(orderSummary.manufacturePrice != "0"){
                            rushAmountText.setText(orderSummary.manufacturePrice)
                        }else{
                            rushAmountText.setText(app.core3.LocaleHelper.getRegionPrice(manufactureValue))
                        }

                    }
                }else{
                    rushAmountText.setText(orderSummary.manufacturePrice)
                }
            }else{
                (rushProcessText.parent as View).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws the whole cart from orderSummary: item rows, subtotal, tax, shipping, grand total,
     * discounts, promo area and upsell rows, then syncs the selection into Cart. It also turns the
     * submit controls back on.
     */
    fun rebuildCartItems() {
        try {
            val cartItemsDetail =
                findViewById<ViewGroup>(R.id.cart_items_datail)
            // Old item rows and their map go first, so items dropped from the response do not
            // remain.
            cartItemsDetail?.removeAllViews()
            cartItemLayouts.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val itemKeys = ArrayList<String>(orderSummary.items_map.keys)

        //sort tshirt items
        try {
            // When the first item is a T-shirt type, keys are ordered by item_sort. An empty map
            // or a missing item throws here and the keys keep map order.
            if (GarleVelHelper.isTShirtUpsellType(
                    orderSummary.items_map.get(itemKeys.get(0))!!.item_size_mainkey
                )
            ) {
                Collections.sort(itemKeys, ItemSortComparator())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        continueButton.isEnabled = true
        submitButton.isEnabled = true
        finalizeMenuItem.isEnabled = true
        for (i in itemKeys.indices) {
            val itemDetail = orderSummary.items_map.get(itemKeys[i])
            // Items with no count are skipped; items that were not upsold are skipped too unless
            // the status is 1 or 2 or the upsell came from the drawer or a deep link.
            if (itemDetail!!.item_count <= 0) {
                continue
            }
            if (!itemDetail.item_upsold
                && UpsellManager.getUpsellStatus() != 1 && UpsellManager.getUpsellStatus() != 2
                && !UpsellManager.isDrawerOrDeeplinkUpsell()
            ) {
                continue
            }
            val count = itemDetail.item_count
            val activity = itemDetail.item_size_mainkey
            val sizeTitle = itemDetail.item_caption
            val size = itemDetail.item_size
            val originalPrice = itemDetail.item_price_org
            val price: String
            // A price at or below 0.001 reads as the FREE string, which bindCartItemLayout
            // compares against to color it red.
            price = if (originalPrice <= 0.001f) {
                resources.getString(R.string.strFREE)
            } else {
                app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(originalPrice.toDouble())
            }
            val originalAmount = itemDetail.item_amout_org
            val amount: String
            amount = if (originalAmount <= 0.001f) {
                resources.getString(R.string.strFREE)
            } else {
                app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(originalAmount.toDouble())
            }
            // An existing row for this main key is rebound; otherwise a new row is inflated and
            // added.
            if (cartItemLayouts.containsKey(activity)) {
                val cartItemLayout = cartItemLayouts[activity]
                if (cartItemLayout != null) {
                    bindCartItemLayout(
                        cartItemLayout,
                        count,
                        activity,
                        sizeTitle,
                        size,
                        price,
                        amount
                    )
                }
            } else {
                val cartItemsDetail =
                    findViewById<ViewGroup>(R.id.cart_items_datail)
                val inflater = getSystemService(
                    LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                val upsellItem =
                    inflater.inflate(
                        R.layout.common_upsell_cart_item_linearlayout,
                        null
                    ) as LinearLayout
                cartItemsDetail.addView(upsellItem)
                val outMetrics =
                    DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(outMetrics)
                val params =
                    upsellItem.layoutParams as LinearLayout.LayoutParams
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the top margin comes from the item
                // margin dimension.
                params.width = -1
                params.height = -2
                params.topMargin = resources
                    .getDimension(R.dimen.shopping_cart_item_margin).toInt()

                upsellItem.layoutParams = params
                bindCartItemLayout(
                    upsellItem,
                    count,
                    activity,
                    sizeTitle,
                    size,
                    price,
                    amount
                )
                cartItemLayouts[activity] = upsellItem
            }
        }
        //find and update price information
        val subtotal = orderSummary.subtotal
        // A subtotal at or below 0.0001 shows "free" in red; anything higher shows the regional
        // price in the normal color.
        if (subtotal <= 0.0001f) {
            val price = resources.getString(R.string.free)
            (findViewById<View>(R.id.lblSubtotal) as TextView).text = price
            (findViewById<View>(R.id.lblSubtotal) as TextView).setTextColor(
                ContextCompat.getColor(this, R.color.shopping_cart_red_text)
            )
        } else {
            val sPrice =
                app.core3.LocaleHelper.getRegionPrice(subtotal)
            (findViewById<View>(R.id.lblSubtotal) as TextView).text = sPrice
            (findViewById<View>(R.id.lblSubtotal) as TextView).setTextColor(
                ContextCompat.getColor(this, R.color.clr_order_primary_text)
            )
        }

        // In the US the tax row shows only for a non-zero tax; in France, Ireland and Italy a zero
        // tax hides it, and a non-zero tax leaves its visibility unchanged.
        if (LocaleHelper.isUS()) {
            if (orderSummary.tax.compareTo(0.0f) == 0) {
                findViewById<View>(R.id.lblTaxLinearLayout).visibility =
                    View.GONE
            } else {
                findViewById<View>(R.id.lblTaxLinearLayout).visibility =
                    View.VISIBLE
                val sa =
                    app.core3.LocaleHelper.getRegionPrice(orderSummary.tax)
                (findViewById<View>(R.id.lblTax) as TextView).text = sa
            }
        } else if (LocaleHelper.isFR() || LocaleHelper.isIE() || LocaleHelper.isIT()) {
            if (orderSummary.tax.compareTo(0.0f) == 0) {
                findViewById<View>(R.id.lblTaxLinearLayout).visibility =
                    View.GONE
            }
        }
        TaxRowUpdater.updateAddTax(
            findViewById<View>(R.id.lbl_add_tax) as ViewGroup,
            orderSummary.additionalTaxName,
            orderSummary.additionalTax
        )
        (findViewById<View>(R.id.lblGrandtotal) as TextView).text =
            app.core3.LocaleHelper.getRegionPrice(orderSummary.grandtotal)
        val shipping = orderSummary.shipping
        if (shipping <= 0.0001f) {
            val price = resources.getString(R.string.free)
            (findViewById<View>(R.id.lblShipping) as TextView).text = price
            (findViewById<View>(R.id.lblShipping) as TextView).setTextColor(
                resources.getColor(R.color.shopping_cart_red_text)
            )
        } else {
            (findViewById<View>(R.id.lblShipping) as TextView).text =
                app.core3.LocaleHelper.getRegionPrice(shipping)
            (findViewById<View>(R.id.lblShipping) as TextView).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.clr_order_primary_text
                )
            )
        }

        // When the original and final totals differ by less than 0.001, both the discount and
        // credits rows are hidden; e.g. 20.00 against 15.00 gives 5.00, so each row is then
        // decided by its own amount.
        if (orderSummary.grandtotolOrg - orderSummary.grandtotal < 0.001f) {
            findViewById<View>(R.id.layout_discount).visibility =
                View.GONE
            findViewById<View>(R.id.layout_credits).visibility =
                View.GONE
        } else {
            val mPromoDiscount = CartSummary.getDiscount(orderSummary)
            if (mPromoDiscount < 0.001f) {
                findViewById<View>(R.id.layout_discount).visibility =
                    View.GONE
            } else {
                findViewById<View>(R.id.layout_discount).visibility =
                    View.VISIBLE
                val titleDiscount =
                    findViewById<TextView>(R.id.titleDiscount)
                // The sale title replaces "Discounts" only when the sale experiment model exists,
                // the sale value is positive, and a title was sent.
                val containsSaleTitle =
                    FPABTestRepository.getABTestModel("select_sizes_sale_experiment") != null
                if (titleDiscount != null) {
                    if (containsSaleTitle && orderSummary.sale_8x10_discount_value > 0.0f && !TextUtils.isEmpty(
                            orderSummary.sale_8x10_discount_title
                        )
                    ) {
                        titleDiscount.text = orderSummary.sale_8x10_discount_title
                    } else {
                        titleDiscount.setText(R.string.TXT_DISCOUNTS)
                    }
                }

                // Posted to the main thread's queue, so the discount text is set after the current
                // layout work finishes.
                Handler().post(object : Runnable {
                    override fun run() {
                        val discountText =
                            "-" + app.core3.LocaleHelper.getRegionPrice(mPromoDiscount)
                        (findViewById<View>(R.id.lblDiscounttotal) as TextView).text =
                            discountText
                    }
                })
            }
            val creditDiscount = orderSummary.stored_credits_discount
            if (creditDiscount < 0.001f) {
                findViewById<View>(R.id.layout_credits).visibility =
                    View.GONE
            } else {
                findViewById<View>(R.id.layout_credits).visibility =
                    View.VISIBLE
                Handler().post(object : Runnable {
                    override fun run() {
                        (findViewById<View>(R.id.lblCreditstotal) as TextView).text =
                            "-" + app.core3.LocaleHelper.getRegionPrice(creditDiscount)
                    }
                })
            }
        }

        // A non-blank promo code is shown as is. A blank one shows the promo entry only when the
        // rules below allow it, and a null promo leaves the container unchanged.
        if (subtitleView != null && toolbarContainer != null) {
            val promo = Cart.getInstance().getPromoCode()
            if (promo != null) {
                val trimmedPromo = promo.trim()
                if (TextUtils.isEmpty(trimmedPromo).not()) {
                    subtitleView?.text = trimmedPromo
                    toolbarContainer?.visibility = View.VISIBLE
                } else {
                    // A free total hides the entry. Mc orders follow their own remote toggle.
                    // Otherwise the PCU toggle must be on, the last mode must come from the
                    // drawer, and the status ordinal must be 0 or 1; a frame order outside the
                    // deals workflow is refused.
                    val isPromoVisible = if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
                        false
                    } else {
                        val repository = McActivityRepository.getInstance()
                        GarleVelHelper.getCurrentWorkflow()
                        if (repository.isMcOrder()) {
                            RemoteConfig.getMcTogglePromoCode()
                        } else if (RemoteConfig.getPCUTogglePromoCode()) {
                            if (UpsellWorkflow.isFromDrawer(UpsellManager.getLastMode())) {
                                val upsellStatus =
                                    EnumOrdinalCodec.ordinal(UpsellManager.getUpsellStatus())
                                var upsellAllow = upsellStatus == 0 || upsellStatus == 1
                                if (orderSummary.isFrameOrder && !UpsellWorkflow.isDeals(
                                        GarleVelHelper.getCurrentWorkflow()
                                    )
                                ) {
                                    upsellAllow = false
                                }
                                upsellAllow
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    if(isPromoVisible){
                        toolbarContainer?.visibility  = View.VISIBLE
                        // The invite wording is used when the account has neither a referral
                        // invite code nor a previous order number.
                        subtitleView?.setText(
                            if (TextUtils.isEmpty(AccountManager.getRefInviteCode()) && TextUtils.isEmpty(
                                    AccountManager.getLastOrderNo()
                                )
                            ) R.string.str_shoppingcart_promo_invite_code else R.string.str_shoppingcart_promo_code
                        )
                    }else{
                        toolbarContainer?.visibility  = View.GONE
                    }
                }
            }

            if (toolbarSubtitle != null) {
                if (orderSummary != null) {
                    // Added the promotion description
                    val promoDesc = orderSummary.getPromoDesc()
                    if (!TextUtils.isEmpty(promoDesc)) {
                        toolbarSubtitle?.text = promoDesc
                        toolbarSubtitle?.visibility = View.VISIBLE
                    } else {
                        toolbarSubtitle?.visibility = View.GONE
                    }
                } else {
                    toolbarSubtitle?.visibility = View.GONE
                }
            }
        }

        //rebuild the upselling_items.
        try {
            // Group headers are removed first so addUpsellCell recreates them in the order of the
            // new response.
            if (orderSummary.upsellingsArray != null) {
                //remove groups
                val currentGroups = ArrayList<String?>(upsellGroupViews.keys)
                for (key in currentGroups) {
                    try {
                        if (upsellGroupViews.containsKey(key)) {
                            val groupView = upsellGroupViews[key]
                            if (groupView != null && groupView.parent != null) {
                                (groupView.parent as ViewGroup).removeView(
                                    groupView
                                )
                            }
                            upsellGroupViews.remove(key)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Starts as every existing row key; each cell drawn below removes its key, so only
                // rows missing from the new response are left to delete. E.g. rows {a,b} with
                // selectable cells {b,c} reattach b, create c and remove a.
                val currentViewKeys = ArrayList<String>(upsellItemViews.keys)
                //remove all the previously added upselling_items
                upsellRadioButtons.clear()
                groupUpsellLayout.removeAllViews()
                groupUpsellLayout.visibility = View.VISIBLE

                val inflater = LayoutInflater.from(this)
                val currentGroupViews = HashMap<String?, LinearLayout>()
                for (i in 0 until orderSummary.upsellingsArray.size) {
                    val cell = orderSummary.upsellingsArray[i]
                    // Unselectable cells are not drawn, so their old rows are removed below; cells
                    // neither grouped nor deals cells are also left out.
                    if (!cell.selectable) {
                        continue
                    }
                    if (cell.showInGroup) {
                        addGroupedUpsellCell(inflater, cell, currentGroupViews)
                        currentViewKeys.remove(cell.key)
                    } else if (cell.isGarleVelUpselling) {
                        addUpsellCell(cell)
                        currentViewKeys.remove(cell.key)
                    }
                }
                for (key in currentViewKeys) {
                    try {
                        if (upsellItemViews.containsKey(key)) {
                            val itemView = upsellItemViews[key]
                            if (itemView != null && itemView.parent != null) {
                                (itemView.parent as ViewGroup).removeView(
                                    itemView
                                )
                            }
                            upsellItemViews.remove(key)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } else {
                // With no upsell array every upsell view and map is cleared.
                upsellRadioButtons.clear()
                groupUpsellLayout.removeAllViews()
                upsellItemViews.clear()
                upsellLayout.removeAllViews()
            }
            // Runs after the views match the response, so Cart reflects exactly what is on screen.
            syncUpsellSelection()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Orders item keys by the item_sort of their summary items; a key not found in items_map
     * throws at the non-null assertion, which the caller catches.
     */
    inner class ItemSortComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            val item1: CartSummaryItem? = orderSummary.items_map.get(o1 as String?)
            val item2: CartSummaryItem? = orderSummary.items_map.get(o2 as String?)
            return item1!!.item_sort.compareTo(item2!!.item_sort)
        }
    }

    /**
     * Before leaving, decides whether the deals list opens or the data id is taken from the cart,
     * then always calls super.onBackPressed.
     */
    override fun onBackPressed() {
        if (GarleVelUpsellController.isDealsCheckoutFlow) {
            // In the deals checkout flow the list opens only for a BC upsell mode; with workflow
            // data the activity model's loop flag must also be true, and it counts as true when
            // there is no model.
            val routeToDeals: Boolean = if (ProductJsonManager.hasWorkflowData()) {
                var show = true
                val switchData = McActivityRepository.getInstance().getActivityModel(null)
                if (switchData != null) {
                    show = switchData.getShowMyDealBCLoop()
                }
                UpsellWorkflow.isFromBC(app.upsell4.UpsellManager.getInstance().upsellMode) && show

            } else {
                UpsellWorkflow.isFromBC(app.upsell4.UpsellManager.getInstance().upsellMode)
            }
            if (routeToDeals) {
                GarleVelHelper.getInstance().enabled = true
                GarleVelHelper.openGarleVelList(this, false)
            } else {
                GarleVelHelper.setDataIdFromCart()
            }
        } else {
            if (GarleVelHelper.hasNonStandardWorkflow() || UpsellWorkflow.isFromDeeplink(
                    GarleVelHelper.getCurrentWorkflow()
                )
            ) {
                val switchData = McActivityRepository.getInstance().getActivityModel(null)
                val deeplinkUrl =
                    DeepLinkManager.sharedController().getCurrentDeepLinkUrl()
                // Counts as a deep link promo when a model exists and the current deep link URL is
                // empty or equal to the model's URL; the deals flag is set only if the model also
                // allows the BC return.
                val isDeeplinkPromo =
                    switchData != null && (TextUtils.isEmpty(deeplinkUrl) || TextUtils.equals(
                        switchData.getDeepLinkUrl(),
                        deeplinkUrl
                    ))
                val toBackDeals = isDeeplinkPromo && switchData!!.getShowMyDealBC()
                if (toBackDeals) {
                    GarleVelHelper.getInstance().enabled = true
                } else {
                    GarleVelHelper.setDataIdFromCart()
                }
                GarleVelUpsellController.refreshGarleVel()
            } else {
                GarleVelHelper.setDataIdFromCart()
                GarleVelUpsellController.refreshGarleVel()
            }
        }
        super.onBackPressed()
    }

    override fun onPaymentLogged() {

    }

    /**
     * Submit handler: drops repeat clicks within 500 ms, requires a shipping choice, reports a
     * calendar redo event, and then routes a split order, the finalize path, or payment by upsell
     * status.
     */
    fun onSubmitClick() {
        if (System.currentTimeMillis() - lastSubmitClickTime < 500) {
            Logger.e("upsellshopping cart", "repeat button click")
            return
        }

        if (!this.isShippingSelected()) {
            showSelectServiceDialog()
            return
        }
        if (ProductType.CALENDAR == EnumLabelUtils.getProductType()){
            val event = RedoEvent()
            val eventTracker = AnalyticsHolder.listener
            if (eventTracker != null) {
                eventTracker.onEvent(event)
            }
        }
        lastSubmitClickTime = System.currentTimeMillis()

        if (orderSummary.split_order) {
            splitOrderPending = true
            GarleVelRouter.garleVelNoThanks(this)
        } else {
            // forceFinalize is true unless the order is pending with at least one selected upsell,
            // and even then it also needs no active series upsell. Not pending with no series
            // upsell goes to onFinalizeClick; pending with 2 selections, or a series upsell
            // active, falls through to the status switch.
            var forceFinalize = !(GarleVelHelper.isPendingOrder()
                    && app.upsell4.UpsellManager.getInstance().selectedUpsells.size > 0)
            forceFinalize = if (forceFinalize) !GarleVelHelper.isSeriesUpsellActive() else forceFinalize
            if (forceFinalize) {
                onFinalizeClick()
                return
            }

            // Same ordinals as startUpsellFlow, except that status 2 with the manager disabled
            // uses UPDATE_CART and starts the payment flow for any payment method.
            when (EnumOrdinalCodec.ordinal(UpsellManager.getUpsellStatus())) {
                0, 1 -> {
                    checkoutMode = CheckoutType.NORMAL
                    UpsellManager.getInstance().enabled = true
                    if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
                        submitCreditCardPayment()
                    } else {
                        openPaymentWithSummary()
                    }
                }
                2 -> {
                    autoProceed = true
                    if (orderSummary != null && orderSummary.grandtotal < 0.001f) {
                        checkoutMode = CheckoutType.UPSELL
                        submitCreditCardPayment()
                        return
                    }
                    if (UpsellManager.getInstance().enabled) {
                        checkoutMode = CheckoutType.UPSELL_ASK_PRICE
                        showCreditCardPage(false, true)
                    } else {
                        checkoutMode = CheckoutType.UPDATE_CART
                        startPaymentFlow(false)
                    }
                }
            }
        }
    }

    /**
     * Fills one cart row with its count, caption, optional size, unit price and line amount;
     * labels missing from the row are skipped, except the size label, which must exist.
     */
    fun bindCartItemLayout(
        linearLayout: LinearLayout,
        count: Int,
        sizeMainKey: String?,
        caption: String?,
        size: String?,
        price: String,
        amount: String
    ) {
        var tv: TextView? = linearLayout.findViewById<View>(R.id.lbCommonCount) as TextView?
        if (tv != null) {
            tv.text = count.toString()
        }
        tv =
            linearLayout.findViewById<View>(R.id.lblCommonSizeTitle) as TextView?
        if (tv != null) {
            tv.text = caption
            // Easel captions are set to 10dip in the German, Austrian, French, Italian, Spanish
            // and Belgian locales; other non-empty captions get their line count adjusted by
            // TextHelper.
            if (UpsellSizeCatalog.isEaselType(sizeMainKey)) {
                if (LocaleHelper.isDE() || LocaleHelper.isAT() || LocaleHelper.isFR() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isBE()) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f)
                }
            } else if (!TextUtils.isEmpty(caption)) {
                TextHelper.adjustMaxLine(tv, caption, false)
            }
        }
        val sizeLabel =
            linearLayout.findViewById<View>(R.id.lblCommonSize) as TextView
        // Size shows only when it is non-empty and the workflow is non-standard; the shared size
        // column header is set to match, so the last row bound decides it.
        val isSizeOnly = !TextUtils.isEmpty(size) && GarleVelHelper.hasNonStandardWorkflow()
        if (isSizeOnly) {
            sizeLabel.visibility = View.VISIBLE
            sizeColumn?.visibility = View.VISIBLE
            sizeLabel.text = size
        } else {
            sizeLabel.visibility = View.GONE
            sizeColumn?.visibility = View.GONE
        }
        tv = linearLayout.findViewById<View>(R.id.lblCommonPrice) as TextView?
        if (tv != null) {
            tv.text = price
            val redText = resources.getString(R.string.strFREE)
            // Red is chosen by a case-insensitive text match with the FREE string, which works
            // because rebuildCartItems passes that same resource string for free items.
            if (price.compareTo(redText, ignoreCase = true) == 0) {
                tv.setTextColor(resources.getColor(R.color.shopping_cart_red_text))
            } else {
                tv.setTextColor(resources.getColor(R.color.clr_order_primary_text))
            }
        }
        tv = linearLayout.findViewById<View>(R.id.lblCommonAmount) as TextView?
        if (tv != null) {
            tv.text = amount
            val redText = resources.getString(R.string.strFREE)
            if (price.compareTo(redText, ignoreCase = true) == 0) {
                tv.setTextColor(resources.getColor(R.color.shopping_cart_red_text))
            } else {
                tv.setTextColor(resources.getColor(R.color.clr_order_primary_text))
            }
        }
        linearLayout.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the cart's upsell ids from the checked radio buttons and checkboxes, sets "expship"
     * if any checked option is a shipping cell and "stdship" otherwise, and keeps results only for
     * keys that still have a view.
     */
    fun syncUpsellSelection() {
        Cart.getInstance().clearUpsellingIds()
        try {
            var hasShippingUpgraded = false
            //sync the selected
            for (key in upsellRadioButtons.keys) {
                val radioButton = upsellRadioButtons[key]
                if (radioButton != null) {
                    if (radioButton.isChecked()) {
                        Cart.getInstance().addUpsellingId(key)
                    }
                    val tag = radioButton.getTag()
                    if (tag is UpSellingCell) {
                        if (isShippingCell(tag) && radioButton.isChecked()) {
                            hasShippingUpgraded = true
                        }
                    }
                }
            }
            // Keys are copied before looping; each row's checkbox state decides, and the shipping
            // test uses the cell from orderSummary because rows carry only the key on their
            // checkbox.
            val itemViewKeys = ArrayList<String>(upsellItemViews.keys)
            for (key in itemViewKeys) {
                val upsellItemView = upsellItemViews[key]
                if (upsellItemView != null) {
                    val chkBox =
                        upsellItemView.findViewById<View>(R.id.chkUpsell) as CompoundButton
                    val upsellSelected = chkBox.isChecked()
                    if (upsellSelected) {
                        Cart.getInstance().addUpsellingId(key)
                    }
                    val item = orderSummary.getUpsellItem(key)
                    if (isShippingCell(item) && upsellSelected) {
                        hasShippingUpgraded = true
                    }
                }
            }
            if (hasShippingUpgraded) {
                Cart.getInstance().setShippingMethod("expship")
            } else {
                Cart.getInstance().setShippingMethod("stdship")
            }
            val currentSelectKeys = HashSet<String>()
            currentSelectKeys.addAll(upsellRadioButtons.keys)
            currentSelectKeys.addAll(upsellItemViews.keys)
            // Results for keys with no radio button or row are dropped, e.g. views {a,b} with
            // stored results {a,b,c} keep a and b.
            Cart.getInstance().retainUpsellingResults(currentSelectKeys)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds one checkbox row to its cell: text, price, colors, gift box, footer, checkbox state
     * and the change listener that enforces one choice per group. A null layout is ignored.
     */
    fun bindUpsellLayout(
        itemLayout: LinearLayout?,
        upsellCell: UpSellingCell
    ) {
        if (itemLayout == null) {
            return
        }
        // The cell is stored as the row tag for UpsellCheckToggleListener; only a row with an
        // upsell_relative view is filled.
        itemLayout.tag = upsellCell
        itemLayout.setOnClickListener(UpsellCheckToggleListener())
        val upsellRelative =
            itemLayout.findViewById<LinearLayout>(R.id.upsell_relative) as LinearLayout?
        if (upsellRelative != null) {
            val freeText = itemLayout
                .findViewById<View>(R.id.text_free_flag) as TextView
            freeText.visibility = if (upsellCell.isNew) View.VISIBLE else View.GONE
            val title =
                itemLayout.findViewById<View>(R.id.txtUpsellTitle) as TextView
            val description =
                itemLayout.findViewById<View>(R.id.txtUpsellDesc) as TextView
            // Image cells get an HTML title of up to three lines, an optional highlight background
            // and a 14sp description.
            if (TextUtils.equals(upsellCell.type, "image")) {
                title.text = Html.fromHtml(upsellCell.title)
                title.maxLines = 3
                //setting highlight color if there is one.
                if (!TextUtils.isEmpty(upsellCell.highlightColor)) {
                    upsellRelative.setBackgroundColor(
                        AppUtils.colorWithHexString(
                            upsellCell.highlightColor
                        )
                    )
                }
                //make the description smaller
                description.textSize = 14f
            } else {
                title.text = upsellCell.title
            }
            // Weight 1 with zero width makes the title take the space left beside the price.
            val titleLPs = title.layoutParams
            if (titleLPs is LinearLayout.LayoutParams) {
                titleLPs.weight = 1f
            }
            titleLPs.width = 0
            title.layoutParams = titleLPs
            description.text = upsellCell.discount
            val price = itemLayout
                .findViewById<View>(R.id.txtUpsellPrice) as TextView
            // Price text precedence: amountTxt; then for a finite price, "free" below 0.001, else
            // the price description plus the price, else the "only" format for shipping cells and
            // the "add" format for the rest; NaN or infinite prices hide the label.
            if (!TextUtils.isEmpty(upsellCell.amountTxt)) {
                price.text = upsellCell.amountTxt
                price.visibility = View.VISIBLE
            } else if (!java.lang.Float.isNaN(upsellCell.price) && !java.lang.Float.isInfinite(
                    upsellCell.price
                )
            ) {
                if (upsellCell.price < 0.001f) {
                    price.text = getString(R.string.free)
                } else {
                    if (!TextUtils.isEmpty(upsellCell.priceDescription)) {
                        price.text =
                            upsellCell.priceDescription + app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                                upsellCell.price.toDouble()
                            )
                    } else {
                        if (isShippingCell(upsellCell)) {
                            price.text = String.format(
                                getString(R.string.price_only),
                                app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                                    upsellCell.price.toDouble()
                                )
                            )
                        } else {
                            price.text = String.format(
                                getString(R.string.price_add),
                                app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                                    upsellCell.price.toDouble()
                                )
                            )
                        }
                    }
                }
            } else {
                price.visibility = View.INVISIBLE
            }
            if (!TextUtils.isEmpty(upsellCell.priceColor)) {
                price.setTextColor(
                    AppUtils.colorWithHexString(
                        upsellCell.priceColor
                    )
                )
            } else {
                price.setTextColor(defaultTextColor)
            }
            if (TextUtils.equals(
                    upsellCell.type,
                    "image"
                ) && upsellCell.thumbnail != null
            ) {
                // Posted so the gift box view is drawn after the container has been laid out.
                val giftBoxLayout =
                    itemLayout.findViewById<View>(R.id.gift_box_layout) as FrameLayout?
                if (giftBoxLayout != null) {
                    giftBoxLayout.post {
                        banner.upsell.UpsellBinder.updateGiftboxView(this, upsellCell, giftBoxLayout)
                    }
                }
            }
            val nameLayout =
                itemLayout.findViewById<View>(R.id.foot_name_layout) as LinearLayout
            val footName =
                itemLayout.findViewById<View>(R.id.txt_foot_name) as TextView
            if (TextUtils.isEmpty(upsellCell.groupFootName)) {
                nameLayout.visibility = View.GONE
            } else {
                nameLayout.visibility = View.VISIBLE
                footName.text = upsellCell.groupFootName
            }
            val checkBox =
                itemLayout.findViewById<View>(R.id.chkUpsell) as CompoundButton
            // The old listener is removed before setting the state, so binding a row never runs
            // the change handler and triggers a new price request.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = upsellCell.selected
            checkBox.tag = upsellCell.key
            // A disabled cell keeps its checkbox state but the checkbox stops taking clicks.
            checkBox.setClickable(upsellCell.enabled)
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                // Updates Cart for the toggled key, keeps shipping and the gift mailer setting in
                // step, clears other checked rows of the same group, syncs, and then either
                // disables controls or asks for a new price.
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    val tempBookTypeForGiftMailer = IxriTra.IxriTraType.RectangleCalendar
                    val upsellKey = buttonView.getTag().toString()
                    Cart.getInstance().setUpsellBoxChecked(upsellKey, isChecked)
                    val upSellingCell = orderSummary.getUpsellItem(upsellKey)
                    // Checking a shipping cell sets "expship" and may show the shipping alert;
                    // unchecking returns to "stdship".
                    if (isShippingCell(upSellingCell)) {
                        if (isChecked) {
                            Cart.getInstance().setShippingMethod("expship")
                            showShippingAlert(orderSummary.cartType)
                        } else {
                            Cart.getInstance().setShippingMethod("stdship")
                        }
                    }

                    //for gift mailer upsell
                    if (TextUtils.equals(
                            upsellKey,
                            "upgrade_giftmailer"
                        )
                    ) {
                        if (isChecked) {
                            BookManager.getInstance(tempBookTypeForGiftMailer)
                                .setGiftMailerEnabled(true)
                            BookManager.getInstance(tempBookTypeForGiftMailer)
                                .setGiftMailerUpsellingKey(upsellKey)
                        } else {
                            BookManager.getInstance(tempBookTypeForGiftMailer)
                                .setGiftMailerEnabled(false)
                            BookManager.getInstance(tempBookTypeForGiftMailer)
                                .setGiftMailerUpsellingKey(null)
                        }
                    }
                    //unchecked the upsellings in the same group
                    if (upSellingCell != null && !TextUtils.isEmpty(upSellingCell.group) && isChecked) {
                        val cells = orderSummary.getGroupedUpsellItems(upSellingCell.group)
                        for (cell in cells) {
                            if (cell.key != upsellKey && upsellItemViews.containsKey(cell.key)) {
                                val cellView = upsellItemViews[cell.key]
                                if (cellView != null) {
                                    val chkBox = cellView
                                        .findViewById<View>(R.id.chkUpsell) as CompoundButton
                                    chkBox.setOnCheckedChangeListener(null)
                                    chkBox.isChecked = false
                                    chkBox.setOnCheckedChangeListener(this)
                                    Cart.getInstance()
                                        .setUpsellBoxChecked(cell.key, false)
                                }
                            }
                        }
                    }
                    syncUpsellSelection()
                    // A null cell counts as needing a new price, so onStepFinished runs.
                    if (upSellingCell?.noNeedRecalculate == true) {
                        disableUpsellButtons()
                    } else {
                        onStepFinished()
                    }
                }
            })
            if (!TextUtils.isEmpty(upsellCell.descriptionColor)) {
                description.setTextColor(
                    AppUtils.colorWithHexString(
                        upsellCell.descriptionColor
                    )
                )
            } else {
                description.setTextColor(defaultTextColor)
            }
            // A description link opens a claim dialog for that URL; cells without a link leave any
            // earlier click listener on a reused row.
            if (!TextUtils.isEmpty(upsellCell.link)) {
                val link = upsellCell.link
                description.setOnClickListener(
                    LinkClickListener(
                        this,
                        link ?: ""
                    )
                )
            }
            val bottomLine = itemLayout.findViewById<View>(R.id.bottom_line)
            val groupedItems =
                orderSummary.getGroupedUpsellItems(upsellCell.group)
            // The bottom line shows only on the last cell of its group, found by indexOf, which
            // relies on the cell's equality.
            if (groupedItems != null && groupedItems.indexOf(upsellCell) == groupedItems.size - 1) {
                bottomLine?.visibility = View.VISIBLE
            } else {
                bottomLine?.visibility = View.GONE
            }
        }
        // Row clicks follow the cell's enabled flag, matching the checkbox.
        itemLayout.setClickable(upsellCell.enabled)
    }

    /**
     * Opens a cancelable PromoOverlayDialog that loads the given link.
     */
    class LinkClickListener(
        private val activity: UpsellShoppingCartActivity,
        private val link: String
    ) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val dialog = LinkClaimDialog(activity)
            dialog.setCancelable(true)
            dialog.show()
        }

        inner class LinkClaimDialog(activity: UpsellShoppingCartActivity) :
            PromoOverlayDialog(activity) {
            override fun getUrl(): String = link
        }
    }

    /**
     * Shows the expedited shipping notice only outside the US and only when cartType is 3; any
     * dialog error is printed.
     */
    fun showShippingAlert(cartType: Int) {
        Logger.d(
            "UpsellShoppingCartActivity",
            "showShippingAlert--->$cartType"
        )
        if (!LocaleHelper.isUS()) {
            if (cartType == 3) {
                try {
                    val builder =
                        AlertDialog.Builder(this)
                    val title: String? =
                        LocaleHelper.getString(R.string.DLG_TITLE_EX_SHIPPING_EASEL)
                    val message: String? =
                        LocaleHelper.getString(R.string.DLG_TEXT_EX_SHIPPING_EASEL)
                    builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                            R.string.TXT_OK,
                            DialogClickListener(2)
                        )
                    builder.show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Adds one grouped cell as a radio button plus a description row inside its group's container,
     * creating the container on the group's first cell in this redraw.
     */
    fun addGroupedUpsellCell(
        inflater: LayoutInflater,
        cell: UpSellingCell,
        currentGroupViews: HashMap<String?, LinearLayout>
    ) {
        // currentGroupViews is created fresh for each redraw, so containers are never reused
        // between redraws.
        var cellContainer =
            if (currentGroupViews.containsKey(cell.group)) currentGroupViews[cell.group] else null
        if (cellContainer == null) {
            cellContainer =
                inflater.inflate(R.layout.upsell_group_layout_view, null) as LinearLayout
            groupUpsellLayout.addView(cellContainer)
            if (!TextUtils.isEmpty(cell.groupName)) {
                val groupName = cellContainer
                    .findViewById<View>(R.id.tv_group) as TextView
                groupName.visibility = View.VISIBLE
                groupName.text = cell.groupName
            }
            currentGroupViews[cell.group] = cellContainer
        }
        val container = cellContainer
            .findViewById<View>(R.id.group_button_container) as ViewGroup
        val descContainer =
            cellContainer
                .findViewById<View>(R.id.group_desc_container) as ViewGroup
        // The state is set before the listener is attached, so the initial value does not run the
        // handler; the tag holds the cell for isShippingSelected and the handler.
        val radioButton = RadioButton(this)
        radioButton.setPadding(0, 0, ScreenUtils.dp2px(10f), 0)
        radioButton.setText(cell.discount)
        radioButton.setTag(cell)
        radioButton.setOnCheckedChangeListener(null)
        radioButton.isChecked = cell.selected
        radioButton.isClickable = cell.enabled
        upsellRadioButtons[cell.key] = radioButton
        // 32dp tall, with a 10dp left margin and 2dp above and below, centered vertically.
        val layoutParams = RadioGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ScreenUtils.dp2px(32f)
        )
        layoutParams.leftMargin = ScreenUtils.dp2px(10f)
        layoutParams.topMargin = ScreenUtils.dp2px(2f)
        layoutParams.bottomMargin = ScreenUtils.dp2px(2f)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        container.addView(radioButton, layoutParams)
        radioButton.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                // Same steps as the checkbox handler: update Cart, set the shipping method for the
                // "shipping" group, clear the other radio buttons of the group silently, sync,
                // then disable controls or ask for a new price.
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    val upsellCell = buttonView.tag as UpSellingCell
                    Cart.getInstance().setUpsellBoxChecked(upsellCell.key, isChecked)

                    //set shipping method
                    if ("shipping" == upsellCell.group) {
                        if (isChecked) {
                            Cart.getInstance().setShippingMethod("expship")
                            showShippingAlert(orderSummary.cartType)
                        } else {
                            Cart.getInstance().setShippingMethod("stdship")
                        }
                    }

                    if (!TextUtils.isEmpty(upsellCell.group) && isChecked) {
                        //cancel others in the same group
                        val cells = orderSummary.getGroupedUpsellItems(upsellCell.group)
                        for (tempCell in cells) {
                            if (tempCell.key != upsellCell.key && upsellRadioButtons.containsKey(
                                    tempCell.key
                                )
                            ) {
                                val radioButton = upsellRadioButtons[tempCell.key]
                                if (radioButton != null) {
                                    radioButton.setOnCheckedChangeListener(null)
                                    radioButton.isChecked = false
                                    radioButton.setOnCheckedChangeListener(this)
                                    Cart.getInstance()
                                        .setUpsellBoxChecked(tempCell.key, false)
                                }
                            }
                        }
                    }
                    syncUpsellSelection()
                    if (upsellCell.noNeedRecalculate) {
                        disableUpsellButtons()
                    } else {
                        onStepFinished()
                    }
                }
            })
        val layout =
            inflater.inflate(R.layout.upsell_radio_item_view, null)
        descContainer.addView(layout, RadioGroup.LayoutParams(-1, ScreenUtils.dp2px(36f)))
        // Clicking the description row clicks the radio button; a checked RadioButton stays
        // checked when clicked, so an option is only cleared by choosing another in its group.
        layout.setOnClickListener { v ->
            radioButton.performClick()
        }
        layout.isClickable = cell.enabled
        val txtDesc =
            layout.findViewById<View>(R.id.txtUpsellDesc) as TextView
        txtDesc.text = cell.title
        if (!TextUtils.isEmpty(cell.descriptionColor)) {
            try {
                txtDesc.setTextColor(ColorUtils.colorWithHexString(cell.descriptionColor))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        val txtValue =
            layout.findViewById<View>(R.id.txtUpsellPrice) as TextView
        // With showPrice off the price label is hidden and the method returns, skipping the price
        // color.
        if (!cell.showPrice) {
            txtValue.visibility = View.GONE
            return
        }
        // The description is the default text; amountTxt replaces it, NaN or infinite prices hide
        // the label, and the rest follows the same free, description, "only" and "add" order as
        // bindUpsellLayout.
        txtValue.text = cell.priceDescription
        if (!TextUtils.isEmpty(cell.amountTxt)) {
            txtValue.text = cell.amountTxt
        } else if (java.lang.Float.isNaN(cell.price) || java.lang.Float.isInfinite(
                cell.price
            )
        ) {
            txtValue.visibility = View.INVISIBLE
        } else if (cell.price < 0.001f) {
            txtValue.text = getString(R.string.free)
        } else {
            if (!TextUtils.isEmpty(cell.priceDescription)) {
                txtValue.text =
                    cell.priceDescription + app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                        cell.price.toDouble()
                    )
            } else {
                if (isShippingCell(cell)) {
                    txtValue.text = String.format(
                        getString(R.string.price_only),
                        app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                            cell.price.toDouble()
                        )
                    )
                } else {
                    txtValue.text = String.format(
                        getString(R.string.price_add),
                        app.core3.LocaleHelper.getRegionPrice_EffectiveInteger(
                            cell.price.toDouble()
                        )
                    )
                }
            }
        }
        // A bad color string is printed and the default color kept.
        if (!TextUtils.isEmpty(cell.priceColor)) {
            try {
                txtValue.setTextColor(ColorUtils.colorWithHexString(cell.priceColor))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
