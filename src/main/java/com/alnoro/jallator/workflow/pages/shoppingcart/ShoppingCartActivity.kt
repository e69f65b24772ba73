/*
 * Runs the shopping cart checkout screen on top of BasePaymentActivity. onCreate leaves for home
 * if the cart is empty with no pending deal order, fills in a missing shipping address, hosts
 * ShoppingCartFragment and posts a screen request with the photo count. The payment callbacks
 * share the submitting flag: onReset sets it and unregisters the promo overlay receiver,
 * onDataReceived and onStatusReceived clear it and register the receiver again, and onResume
 * registers it only while the flag is false. Back navigation in the deals checkout flow sends the
 * user to a GarleVel or upsell screen before the activity finishes.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart

import account.AccountManager
import account.ApiUrls
import account.ShippingAddressFlow
import address.AddressManager
import address.AddressCallbackRegistry
import address.AddressCallbackRegistry.AddressSourceName
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import app.analytics.tracking.ActivityMenus
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.SessionManager2
import app.analytics4.AmplitudeEvents
import app.analytics4.PageSetup
import app.common.AppLog
import app.common.MarketCollectTracker
import app.common.OrderDialogs
import app.core.ApiClient
import app.core.DeeplinkPromo
import app.core.PromoOverlayLogger
import app.core.PromoOverlayManager
import app.display.ScreenUtils
import app.log.AnalyticsEvents
import app.garlevel.GarleVelHelper
import app.elrebex.CompatToast
import app.ui.FragmentTransactions
import app.ui3.AnalyticsHelper
import app.ui3.LoadingDialogs
import app.upsell2.GarleVelUpsellController
import app.upsell3.ProductJsonManager
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import com.jallator.shippingaddress.view.ShippingAddressActivity
import com.alnoro.jallator.Cart
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager as UpsellOrderManager
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.common.MDCart
import com.zalrolix.fpuk.R
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import listeners.AddressSelectionListener
import solnovik.McActivityRepository
import org.json.JSONObject
import payment.PaymentMethod
import review.ReviewTracker

/**
 * Shopping cart checkout activity.
 */
@SuppressLint("DefaultLocale")
class ShoppingCartActivity : BasePaymentActivity() {

    /**
     * Created in onCreate and forwarded address, promo and new-intent updates; stays null when
     * onCreate leaves early for an empty cart, so callers check it first.
     */
    @JvmField
    var shoppingCartFragment: ShoppingCartFragment? = null

    /**
     * True from onReset until onDataReceived or onStatusReceived; while it is set, onResume does
     * not register the promo overlay receiver.
     */
    @JvmField
    var submitting = false

    /**
     * Ends a submission: clears the flag and restores the receiver, then for a logged-in user puts
     * the account's current address on the upsell order and lets the fragment redraw its address
     * before the base class handles the data.
     */
    override fun onDataReceived(json: JSONObject?, paymentMethod: PaymentMethod?) {
        submitting = false
        registerPromoOverlayReceiver()

        if (AccountManager.hasLogin()) {
            AccountManager.getAddressBook()
            val address = ShippingAddressFlow.getCurrentAddress()
            if (address != null) {
                UpsellManager.getInstance().setOrder(address)
            }

            if (shoppingCartFragment != null) {
                shoppingCartFragment!!.onAddressUpdated()
            }
        }
        super.onDataReceived(json, paymentMethod)
    }

    // Reset the cart and pass its id on to MDCart
    override fun onDuplicateOrder() {
        val cart = Cart.getInstance()
        cart.resetCart()
        MDCart.getInstance().setCartId(cart.cartGuid)
    }

    override fun onErrorDialogDismiss(dialog: ErrorDialogFragment?) {
        dialog!!.dismiss()
    }

    /**
     * Picks the result code from the payment state: while awaitingAuth, KLARNA gives "KlarnaAuth"
     * and any method not listed gives "cc"; when not awaiting auth the code is "CC" for every
     * method.
     */
    override fun proceedWithPayment(unchecked: String?, authData: JSONObject?) {
        val code = if (awaitingAuth) when (paymentMethod) {
            PaymentMethod.PAYPAL -> {
                "PPAL"
            }
            PaymentMethod.CAB -> {
                "cab"
            }
            PaymentMethod.KLARNA -> {
                "KlarnaAuth"
            }
            PaymentMethod.SOFORT -> {
                "SofortAuth"
            }
            PaymentMethod.SEPA -> {
                "SEPAAuth"
            }
            else -> "cc"
        } else "CC"
        handlePaymentResult(authData, code, paymentMethod)
    }

    /**
     * Opens address management with the account's current address id, and AddressSelectionListener
     * gets the picked address; ShoppingCart is then recorded as the start source in
     * AddressCallbackRegistry.
     */
    fun selectAddress() {
        AccountManager.getAddressBook()
        val addressId = ShippingAddressFlow.getCurrentAddressId()
        AddressManager.getInstance().openManageAddress(this, addressId, true, true, AddressSelectionListener(
                this))
        AddressCallbackRegistry.setStartAddressSourceName(AddressSourceName.ShoppingCart)
    }

    /**
     * Starts a submission: shows the loading dialog, sets submitting and drops the promo overlay
     * receiver so no overlay opens over the payment; onDataReceived or onStatusReceived undo both
     * flag and receiver.
     */
    public override fun onReset() {
        ScreenUtils.hideSoftKeyboard(this)
        LoadingDialogs.showLoadingDialog(LocaleHelper.getString(R.string.TXT_PAYPAL_SUBMITTING),
                LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG), false, this)
        submitting = true
        unRegisterPromoOverlayReceiver()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int,
                                         data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Outside the deals checkout flow this only refreshes GarleVel state, sets the personal note
     * flag and finishes; inside it, one GarleVel or upsell screen is opened first, chosen by
     * address type, upsell mode and stored data.
     */
    override fun onBackPressed() {
        if (GarleVelUpsellController.isDealsCheckoutFlow) {
            if (!Cart.getInstance().isPrisonAddress()) {
                var isFromBC = false
                // With workflow data, the activity model can switch the BC loop off. With no
                // model, showGarleVelL stays true and only the upsell mode decides.
                if (ProductJsonManager.hasWorkflowData()) {
                    var showGarleVelL = true
                    val data: McActivityModel? = McActivityRepository.getInstance().getActivityModel(null)
                    if (data != null) showGarleVelL = data.showMyDealBCLoop
                    isFromBC = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && showGarleVelL
                } else {
                    isFromBC = UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)
                }

                // When isFromBC is true the upsell mode check is true as well, so this branch
                // turns on GarleVelHelper.hasDeals; with deals, a cart with no address or an
                // address whose country shows BC opens the list, and any other country opens the
                // finish screen.
                if (isFromBC) {
                    if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && !GarleVelHelper.hasDeals()) {
                        GarleVelHelper.openGarleVelFinish(this)
                    } else {
                        if (Cart.getInstance().shippingAddress == null || GarleVelRepository.getInstance().isShowGarleVelBC(Cart.getInstance().shippingAddress!!.country)) {
                            GarleVelHelper.openGarleVelList(this, false)
                        } else {
                            GarleVelHelper.openGarleVelFinish(this)
                        }
                    }
                } else {
                    // With a previous data id, it becomes the current one and sync is turned on
                    // before its product info and pending state are applied, so editUpsellFromCart
                    // opens on that data; with none, the list screen opens instead.
                    val precedentDataId = ProductJsonManager.getLastDataId()
                    if (TextUtils.isEmpty(precedentDataId)) {
                        GarleVelHelper.openGarleVelList(this, false)
                    } else {
                        ProductJsonManager.currentDataId = precedentDataId
                        ProductJsonManager.syncEnabled = true
                        ProductJsonManager.applyProductInfo(precedentDataId)
                        ProductJsonManager.applyPendingState(precedentDataId)

                        UpsellManager.getInstance().editUpsellFromCart(this, true)
                    }
                }
            } else {
                //  230511_skip_shipping_address_screen test
                if (FPABTestRepository.isVariationB("230511_skip_shipping_address_screen")) {
                    // Variation B of this test: if the address config does not validate,
                    // ShippingAddressActivity is started with this class name as contextTag and
                    // CLEAR_TOP, with an Unknown source; separately, when no ad banner is shown,
                    // the ad content and ad callback are cleared.
                    val addrBook = AccountManager.getAddressBook()
                    AnalyticsHelper.logEvent("GarleVel.AddressSelection.Displayed", AnalyticsHelper.buildCommonProperties())

                    val isValid = AddressManager.getInstance().validateConfig(this, addrBook.createSelectionCallback(this, true))
                    if (!isValid) {
                        AddressCallbackRegistry.setStartAddressSourceName(AddressSourceName.Unknown)
                        val contextTag = javaClass.toString()
                        val intent = Intent(this, ShippingAddressActivity::class.java)
                        intent.putExtra("contextTag", contextTag)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                    if (!addrBook.showAdBannerIfEligible(this)) {
                        AddressCallbackRegistry.setADContent(null)
                        AddressManager.setAdCallback(this, null)
                    }
                } else {
                    // Outside variation B a prison address goes straight to the finish screen.
                    GarleVelHelper.openGarleVelFinish(this)
                }
            }
        }
        GarleVelUpsellController.refreshGarleVel()
        AddressCallbackRegistry.setPersonalNoteFlag(ProductJsonManager.hasTypeFiveItem())
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shoppingcart)
        SessionManager2.sharedManager().applyLocale()
        ActivityMenus.CommonSetActionbarIcon(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.shopping_cart)

        GarleVelHelper.cachePreLoadList()
        // True means the screen goes on. Example: two items with total counts 0 and 0 and no
        // pending deal order give count 0, so a toast shows and the activity returns home before
        // the fragment exists; an exception while counting lets the screen go on and is reported.
        var checkForEmpty = true
        try {
            var count = 0
            for (item in Cart.getInstance().getItems()) {
                count += item.getTotalCount()
            }
            // An empty cart may still go on when deals are pending
            if (count <= 0 && !GarleVelHelper.isPendingOrder()) {
                CompatToast.makeText(this, R.string.TXT_SHOPPING_CART_EMPTY, Toast.LENGTH_LONG).show()
                checkForEmpty = false
            }
        } catch (e: Exception) {
            AppLog.sendExceptionToGA(e)
            checkForEmpty = true
        }
        if (!checkForEmpty) {
            OrderDialogs.goHome(this)
            return
        }

        var approved = true
        // A missing or invalid cart address falls back to the account's current one. Only when
        // there is none does the user pick one, on the address screens over this screen, whose
        // listener (AddressSelectionListener) takes the address into the cart.
        if (Cart.getInstance().shippingAddress == null || !Cart.getInstance().shippingAddress!!.isValid) {
            AccountManager.getAddressBook()
            val address = ShippingAddressFlow.getCurrentAddress()
            if (address == null) {
                AccountManager.getAddressBook().showAddressSelection(this, true)
            } else {
                Cart.getInstance().setShippingAddress(address)
            }
        }

        if (!approved) {
            finish()
            return
        }
        DeeplinkPromo.hackFake1stLaunchPromoCode()
        UpsellOrderManager.removePCUDeeplinkFromNormalWorkflow()
        // The fragment fills R.id.frag; it is only made after the empty-cart and address checks
        // pass.
        shoppingCartFragment = ShoppingCartFragment()
        val manager = supportFragmentManager
        val transaction = FragmentTransactions.beginTransaction(manager, manager)
        transaction.replace(R.id.frag, shoppingCartFragment!!, null)
        transaction.commit()

        // Posts the screen request without a response callback: the session key if there is one,
        // utm_link only when a valid utm is not empty, and photo_quantity from the cart count; a
        // count of 3 is sent as "3".
        MarketCollectTracker.trackScreen(2)
        val api = ApiClient.getsInstance()
        val totalCount = Cart.getInstance().getCount()
        val method = ApiUrls.urlGetSelectPhotoNumbers()
        val url = ApiClient.getMethodNameQueryMap(method)
        val params = HashMap<String, String>()
        ApiClient.addSessionKeyIfHave(params)

        // Add the utm link when there is one
        val validUtm = DeepLinkManager.getValidUtm()
        if (!TextUtils.isEmpty(validUtm)) {
            params["utm_link"] = validUtm
        }

        params["photo_quantity"] = "$totalCount"
        params["screen_name"] = "shopping_cart"
        ApiClient.postRequest2(url, params, null)

        ApiClient.trackScreenEvent("enter_screen", "shoppingcart", null, null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The item is added with id 10001, which onOptionsItemSelected matches to open the help
        // sheet.
        val item = menu!!.add(0, 10001, 0, null)
        item.setIcon(R.drawable.ic_help_livechat)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    /**
     * The activity is reused with a new intent, so the existing fragment rebuilds its views and
     * listeners and disables both buttons, takes the stored card number, and reloads; nothing
     * happens to the fragment when it was never created.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        BaseActivity.setLastActivityName(javaClass.getName())
        setIntent(intent)
        val fragment = shoppingCartFragment
        if (fragment != null) {
            fragment.fromNewIntent = true
            fragment.initViews(fragment.view)
            fragment.initListeners(fragment.view)
            fragment.primaryButton.setEnabled(false)
            fragment.secondaryButton.setEnabled(false)
            fragment.ccNumber = AccountManager.getCCNumber()
            fragment.reload()
            ReviewTracker.reset()
        }
    }

    /**
     * Home runs the back routing, which already finishes the activity; the help item opens the
     * sheet but still returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            finish()
            return true
        } else if (item.itemId == 10001) {
            showHelpSheet(supportFragmentManager)
        }
        return false
    }

    /**
     * Pairs with the registration in onResume, so the receiver is only live while the screen is in
     * front.
     */
    override fun onPause() {
        unRegisterPromoOverlayReceiver()
        super.onPause()
    }

    override fun onPaymentFinished() {}
    override fun onPaymentLogged() {}

    override fun onPaymentNetworkError() {
    }

    override fun onPostUpsellLoaded() {}

    /**
     * Writes TrackedShoppingCart as "true" only when the overlay log is null or lacks that field,
     * so later resumes keep the first value; errors while reading or writing the log do not stop
     * the resume.
     */
    public override fun onResume() {
        try {
            var shoppingCart: String? = null
            val log = PromoOverlayLogger.getInstance().overlayLog
            if (log != null) {
                try {
                    shoppingCart = if (log.has("TrackedShoppingCart")) log.optString("TrackedShoppingCart") else null
                } catch (ignored: Exception) {
                }
            }
            if (shoppingCart == null) {
                PromoOverlayLogger.getInstance().putLogField("TrackedShoppingCart", "true")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The overlay is asked to show before the receiver is registered, and the receiver is
        // skipped during a submission.
        PromoOverlayManager.getInstance().showWhenReady(this)

        if (!submitting) {
            registerPromoOverlayReceiver()
        }

        super.onResume()
    }

    override fun onSessionExpired() {}

    // A promo code applied from the dialog changes the cart's price.
    override fun onStepFinished() {
        shoppingCartFragment?.onStepFinished()
    }

    /**
     * Paired with the hidden event sent from onStop.
     */
    public override fun onStart() {
        super.onStart()
        AmplitudeEvents.getInstance()
        AnalyticsEvents.shoppingCartScreenDisplayed(AmplitudeEvents.getSource())
    }

    public override fun onStop() {
        super.onStop()
        AnalyticsEvents.shoppingCartScreenHidden()
    }

    /**
     * Ends a submission the same way onDataReceived does, clearing the flag and registering the
     * receiver before the base class handles the status.
     */
    public override fun onStatusReceived(response: JSONObject?,
                                         isCAB: Boolean, noLog: Boolean) {
        submitting = false
        registerPromoOverlayReceiver()
        super.onStatusReceived(response, isCAB, noLog)
    }

    override fun onUpsellSkipped() {}

    public override fun startAuthFlow(response: JSONObject?) {}
    override fun refreshPaymentUi() {}
}
