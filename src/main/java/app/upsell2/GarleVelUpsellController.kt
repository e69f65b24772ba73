/*
 * Starts and steers the my deals (GarleVel) upsell flows around checkout, order confirmation, the
 * side drawer and deep links, and builds the cart JSON those flows send. Most entry points first
 * push shared singleton state: the pending-upsell flag, the item list from buildUpsellItems, the
 * cart reference and the upsell mode. They then register a GarleVelRouter status listener and
 * either open a screen or call garleVelBack at once when there are no deals. The listener is the
 * return path: back, no-thanks, checkout and product choices arrive through it and lead on to
 * payment, sign-in, shipping address, upload or order confirmation. Because that listener and the
 * upsell mode are global, startGarleVelCheckout saves the previous ones so its callbacks can put
 * them back.
 */
package app.upsell2

import account.AccountManager
import account.ApiUrls
import account.EnumLabelUtils
import account.ShippingAddressFlow
import address.AddressCallbackRegistry
import address.AddressManager
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.SizeTypesHelper
import app.cart.dynamic.DynamicItemManager
import helpers.UpsellTargets
import app.common.MarketCollectTracker
import app.common.UpsellResultHandler
import app.core.ApiClient
import app.core.CartUploader
import app.core3.AppState
import app.dispatch2.EnumOrdinalCodec
import app.identify.PornIdentifyManager
import app.log.AnalyticsEvents
import app.mask.MaskManager
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.ui.FragmentTransactions
import app.ui3.LoadingDialogs
import app.upsell.SerializableMarker
import app.upsell3.ProductJsonManager
import app.upsell3.UploadQueue
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import app.upsell4.UpsellEntryPoint
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import app.util6.AppUtils
import com.jallator.shippingaddress.entity.ShippingAddress
import com.alnoro.jallator.Cart
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.account.MyOrderDetailActivity
import com.alnoro.jallator.workflow.pages.account.SigninActivity
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager as UpsellOrderManager
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.common.MDCart
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.screens.garlevel.list.GarleVelListActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity
import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity
import app.holiday.HolidaySource
import solnovik.McActivityRepository
import org.json.JSONException
import org.json.JSONObject
import org.json.simple.JSONArray
import org.json.simple.parser.JSONParser
import org.json.simple.parser.ParseException
import payment.PaymentMethod
import nordevio.NordeVioCache
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPOutputStream

class GarleVelUpsellController {
    /**
     * Written by the listener callbacks below. It is set true on back and on checkout, and false
     * on no-thanks. There are two exceptions: the before-checkout no-thanks path sets it back to
     * true, and the post-purchase no-thanks keeps it true while a series upsell is active.
     */
    var needsReload = true
    var garleVelShown = false
    // Set by PhotoPickerFlowCallback: whether payment follows once My Deals closes.
    @JvmField var pendingPayment = false

    /** Starts the regular my deals flow. */
    fun startGarleVelFlow(hostActivity: Activity, callback: SerializableMarker) {
        // Cart files are cleared only when a session is active and the current workflow counts as
        // before-checkout (isFromBC). Otherwise they are left as they are before the item list is
        // rebuilt below.
        if (FragmentTransactions.isSessionActive() && UpsellWorkflow.isFromBC(GarleVelHelper.getCurrentWorkflow())) {
            GarleVelHelper.clearCartFiles()
        }
        // The callback is stored on the shared order manager rather than used here; this method
        // never invokes it.
        UpsellOrderManager.getInstance().pendingCallback = callback
        val statusListener: GarleVelRouter.GarleVelStatusListener = object : GarleVelRouter.GarleVelStatusListener {
            // No-thanks goes to the order confirmation with a null source, so showOrderConfirm
            // never takes its PCA shortcut from here.
            override fun onNoThanks(activity: FragmentActivity) {
                getInstance().showOrderConfirm(activity, null)
            }

            override fun onGoFPUpsell(activity: Activity, pt: ProductType, holidaySource: HolidaySource, fromGarleVel: Boolean, upsellEntryPoint: UpsellEntryPoint) {
                gotoFPUpsell(activity, pt, holidaySource, fromGarleVel, upsellEntryPoint)
            }

            // Back uses the hostActivity captured when the flow started, not the screen that
            // reported back. It forwards the source, so a PCA source can open the confirmation
            // directly; the choice is ignored.
            override fun onGarleVelBack(upsellSource: GarleVelRouter.UpsellSource?, upsellChoice: GarleVelRouter.UpsellChoice?) {
                getInstance().showOrderConfirm(hostActivity, upsellSource)
            }

            // Before the address step, the current group and product type are copied onto the
            // order manager, so it holds the upsell being checked out.
            override fun onCheckOut(activity: FragmentActivity, isFrames: Boolean) {
                val um = UpsellOrderManager.getInstance()
                val curProductType = EnumLabelUtils.getProductType()
                um.setCurrentUpsell(UpsellManager.getInstance().getCurrentGroup(), curProductType)
                proceedToShippingAddress(activity, isFrames)
            }
        }
        // The normal deals mode is set on the order manager here. It is applied to UpsellManager
        // only later, and only when there are upsells to list.
        val workflow: UpsellWorkflow = UpsellWorkflow.NORMAL_DEALS
        UpsellOrderManager.getInstance().setWorkflowMode(workflow)
        UpsellOrderManager.setOrderPendingUpsell(true)
        // The deals id is the order manager's upsell order id, which may be empty;
        // showOrderConfirm treats an empty id as having no order to confirm.
        GarleVelHelper.setGarleVelId(UpsellOrderManager.getInstance().upsellOrderId)
        // buildUpsellItems can return null when neither cart holds usable items, and the result is
        // handed to restoreCartItems as it is.
        val items = buildUpsellItems()
        GarleVelHelper.restoreCartItems(items)
        GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid)
        GarleVelRouter.setGarleVelStatusListener(statusListener)
        UpsellManager.getInstance().setUpsellActive(true)
        val um = UpsellManager.getInstance()
        // With no upsells the list is not opened. garleVelBack is sent right away with no source or
        // choice.
        if (UpsellManager.getInstance().upsellItems.size > 0) {
            // The promo flag is raised and earlier selections are cleared before the list opens,
            // so no selection from an earlier visit is carried into the list.
            UpsellManager.getInstance().promoFlag = true
            UpsellManager.getInstance().selectedUpsells.clear()
            um.applyUpsellMode(workflow, false)
            val intent = Intent(hostActivity, GarleVelListActivity::class.java)
            // With CLEAR_TOP, if a list activity is already in the task, the screens above it are
            // closed, so the list is not stacked twice.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            hostActivity.startActivity(intent)
            hostActivity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        } else {
            GarleVelRouter.garleVelBack(null, null)
        }
    }

    /** Start my deals flow from before checkout or after cart */
    fun startGarleVelCheckout(hostActivity: Activity, summary: CartSummary?, isBeforeCheckout: Boolean) {

        // Snapshot of the global listener, current group, workflow and upsell listener, taken
        // before anything is changed. The callbacks below capture these locals and write them back
        // when the user returns, so the caller's flow resumes in its own mode.
        val oldGarleVelStatusListener = GarleVelRouter.getGarleVelStatusListener()
        val oldCurrentUpsell = UpsellManager.getInstance().getCurrentGroup()
        val oldWorkflow = GarleVelHelper.getCurrentWorkflow()
        val oldUpsellListener = UpsellManager.getInstance().listener

        // Same cart set-up as the normal flow, except that the deals id is not touched here.
        UpsellOrderManager.setOrderPendingUpsell(true)
        val items = buildUpsellItems()
        GarleVelHelper.restoreCartItems(items)
        // The cart reference is set only when isBeforeCheckout is false; before checkout, the
        // reference already stored stays.
        if (!isBeforeCheckout) {
            GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid)
        }

        // For a signed-in user, the order address is the flow's current address, falling back to
        // the cart's shipping address. With neither, or when signed out, no order address is set.
        if (AccountManager.hasLogin()) {
            var address = ShippingAddressFlow.getCurrentAddress()
            if (address == null) {
                address = Cart.getInstance().shippingAddress
            }
            if (address != null) {
                UpsellManager.getInstance().setOrder(address)
            }
        }
        val statusListener: GarleVelRouter.GarleVelStatusListener = object : GarleVelRouter.GarleVelStatusListener {
            override fun onGarleVelBack(upsellSource: GarleVelRouter.UpsellSource?, upsellChoice: GarleVelRouter.UpsellChoice?) {
                // Back always marks needsReload, whichever branch follows.
                needsReload = true
                if (isBeforeCheckout) {
                    // Before checkout with deals present, the saved mode and both listeners are
                    // restored and the upsell is reopened for editing from the cart. Without
                    // deals, the saved mode, group and listeners are restored and refreshGarleVel
                    // runs, which acts only in an active session.
                    if (GarleVelHelper.hasDeals()) {
                        val sessionWorkflow = oldWorkflow
                        val sessionListener = oldGarleVelStatusListener
                        val sessionUpsell = oldUpsellListener
                        // Unsupported workflows are dropped first, then the active data id is
                        // read. An empty id leaves currentDataId and the edit state unchanged.
                        ProductJsonManager.removeUnsupportedWorkflows()
                        val dataId = ProductJsonManager.getActiveDataId()
                        if (!TextUtils.isEmpty(dataId)) {
                            ProductJsonManager.currentDataId = dataId
                            ProductJsonManager.commitEdit(dataId)
                        }
                        UpsellManager.getInstance().upsellMode = sessionWorkflow
                        GarleVelRouter.setGarleVelStatusListener(sessionListener)
                        UpsellManager.getInstance().listener = sessionUpsell
                        UpsellManager.getInstance().editUpsellFromCart(hostActivity, true)
                    } else {
                        val workflow = oldWorkflow
                        val sessionProductGroup = oldCurrentUpsell
                        UpsellManager.getInstance().upsellMode = workflow
                        MDProductFactory.setCurrentUpsell(sessionProductGroup)
                        GarleVelRouter.setGarleVelStatusListener(oldGarleVelStatusListener)
                        UpsellManager.getInstance().listener = oldUpsellListener
                        refreshGarleVel()
                    }
                } else {
                    // After-cart back restores no saved state. It puts back the home fragment's
                    // photo picker listener and sets the personal note flag from hasTypeFiveItem.
                    SelectPhotoPicker.setPhotoPickerListener(HomeBaseFragment.pickerListener)
                    AddressCallbackRegistry.setPersonalNoteFlag(ProductJsonManager.hasTypeFiveItem())
                }
            }

            override fun onNoThanks(activity: FragmentActivity) {
                needsReload = false
                // After-cart needs two things at once: the stored BC info must mark after-cart,
                // and the current workflow must still be DEALS_AFTER_CART.
                val isAfterCart: Boolean = isAfterCartDeals && GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.DEALS_AFTER_CART
                if (isAfterCart) {
                    val cart = Cart.getInstance()
                    // The summary is required on this path. The cart's total is overwritten with
                    // its grand total before the payment choice.
                    cart.priceTotal = summary!!.grandtotal.toDouble()

                    val paypalActivity = hostActivity
                    if (AccountManager.hasLogin()) {
                        // A grand total under 0.001 counts as nothing to pay. For example, 0.0
                        // submits at once when the host is the shopping cart, with a blocking
                        // dialog on the list screen; 0.01 opens PaymentActivity with the summary.
                        // A zero total on any other host does nothing here.
                        if (summary.grandtotal < 0.001f) {
                            if (paypalActivity is ShoppingCartActivity) {
                                val dialog = ProgressDialog(activity)
                                dialog.setTitle(R.string.TXT_PAYPAL_SUBMITTING)
                                dialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
                                dialog.setCancelable(false)
                                dialog.show()
                                paypalActivity.submitCreditCardPayment()
                            }
                        } else {
                            val intent: Intent = Intent(paypalActivity, PaymentActivity::class.java)
                            intent.putExtra("OrderSummary", summary)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            paypalActivity.startActivity(intent)
                            paypalActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                        }
                    } else {
                        // Signed-out users go to sign-in on page 1, with the payment page as the
                        // forward target.
                        val bundle = Bundle()
                        bundle.putInt("SelectPage", 1)
                        val intent = Intent(paypalActivity, SigninActivity::class.java)
                        // The forward page is the class name without the package prefix. For
                        // example,
                        // "com.alnoro.jallator.workflow.pages.payment.PaymentActivity"
                        // becomes "workflow.pages.payment.PaymentActivity".
                        intent.putExtra("ForwardPage", PaymentActivity::class.java.getName().replace("com.alnoro.jallator.", ""))
                        intent.putExtras(bundle)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        paypalActivity.startActivity(intent)
                        paypalActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
                    }
                } else {
                    // Before-checkout no-thanks restores the saved mode and group and turns
                    // needsReload back to true. Both branches then start the upload progress.
                    if (isBeforeCheckout) {
                        needsReload = true
                        val workflow = oldWorkflow
                        UpsellManager.getInstance().upsellMode = workflow
                        val sessionProductGroup = oldCurrentUpsell
                        MDProductFactory.setCurrentUpsell(sessionProductGroup)
                    }
                    CartUploader.showUploadProgress(activity, true, true, false)
                }
            }

            override fun onGoFPUpsell(activity: Activity, pt: ProductType, holidaySource: HolidaySource, fromGarleVel: Boolean, upsellEntryPoint: UpsellEntryPoint) {
                gotoFPUpsell(activity, pt, holidaySource, fromGarleVel, upsellEntryPoint)
            }

            override fun onCheckOut(activity: FragmentActivity, isFrames: Boolean) {
                needsReload = true
                if (isBeforeCheckout) {
                    // The mode toggles. If the current workflow already is DEALS_BEFORE_CHECKOUT,
                    // the mode saved at start is restored; for example, a saved NORMAL_DEALS comes
                    // back. With any other current workflow, the mode becomes
                    // DEALS_BEFORE_CHECKOUT.
                    val mode: UpsellWorkflow?
                    if (GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.DEALS_BEFORE_CHECKOUT) {
                        mode = oldWorkflow
                    } else {
                        mode = UpsellWorkflow.DEALS_BEFORE_CHECKOUT
                    }
                    UpsellManager.getInstance().upsellMode = mode
                }

                // Frames go straight to upload; other products are first validated against the
                // cart's shipping address.
                if (isFrames) {
                    CartUploader.showUploadProgress(activity, true, true, false)
                } else {
                    CartUploader.validateBeforeShoppingCartForBC(activity, Cart.getInstance().shippingAddress)
                }
            }

            // Choosing a list item before checkout sets the mode to DEALS_BEFORE_CHECKOUT;
            // after-cart leaves the mode alone.
            override fun onClickGarleVelListItem() {
                if (isBeforeCheckout) {
                    UpsellManager.getInstance().upsellMode = UpsellWorkflow.DEALS_BEFORE_CHECKOUT
                }
            }
        }

        // Registered only after the old listener was saved above; from here on the router reports
        // to this flow.
        GarleVelRouter.setGarleVelStatusListener(statusListener)

        UpsellManager.getInstance().setUpsellActive(true)
        val um = UpsellManager.getInstance()
        // The BC info may be null, and loadGarleVel receives it either way. upsellItems is checked
        // afterwards to decide between opening the list and an immediate back.
        val beforeCheckoutInfo: JSONObject? =
            GarleVelRepository.getInstance().loadGarleVelBCInfo()
        um.loadGarleVel(beforeCheckoutInfo)

        if (UpsellManager.getInstance().upsellItems.size > 0) {
            val workflow: UpsellWorkflow
            // Stored info that marks after-cart selects DEALS_AFTER_CART; null or any other info
            // selects DEALS_BEFORE_CHECKOUT. Unlike the normal flow, the list opens without
            // CLEAR_TOP and without resetting the promo flag or selections.
            if (beforeCheckoutInfo != null && GarleVelRepository.getInstance().isAfterCartGarleVel(beforeCheckoutInfo)) {
                workflow = UpsellWorkflow.DEALS_AFTER_CART
                um.applyUpsellMode(workflow, false)
            } else {
                workflow = UpsellWorkflow.DEALS_BEFORE_CHECKOUT
                um.applyUpsellMode(workflow, false)
            }
            val garleVelListActivity = Intent(hostActivity, GarleVelListActivity::class.java)
            hostActivity.startActivity(garleVelListActivity)
            hostActivity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        } else {
            //no deals
            GarleVelRouter.garleVelBack(null, null)
        }
    }

    /** Prepares the deals before checkout flow. */
    fun startDealsBeforeCheckout() {
        // Does the same cart set-up as the other flows but opens no screen. It registers a
        // PhotoPickerFlowCallback bound to this controller and applies DEALS_BEFORE_CHECKOUT as
        // the mode.
        UpsellOrderManager.setOrderPendingUpsell(true)
        val items = buildUpsellItems()
        GarleVelHelper.restoreCartItems(items)
        val cartGuid = Cart.getInstance().cartGuid
        GarleVelHelper.setCartOrderRef(cartGuid)

        GarleVelRouter.setGarleVelStatusListener(PhotoPickerFlowCallback(this))
        UpsellManager.getInstance().setUpsellActive(true)
        var workflow: UpsellWorkflow = UpsellWorkflow.DEALS_BEFORE_CHECKOUT
        val um = UpsellManager.getInstance()
        um.applyUpsellMode(workflow, false)
    }

    /** Leaves my deals and shows the order confirmation when an order exists. */
    fun showOrderConfirm(d: Activity, b: GarleVelRouter.UpsellSource?) {
        // An empty upsell order id means there is no order to confirm. Pending upload tasks are
        // cancelled, the cart is cleared, the app's cart action handler is called and d is
        // finished, with no confirmation screen.
        if (TextUtils.isEmpty(UpsellOrderManager.getInstance().upsellOrderId)) {
            CartUploader.cancelAllTask()
            val list: List<Cart.OrderEntry?>? = Cart.orderList
            if (list != null && list.size > 0) {
                val order: Cart.OrderEntry? = list.get(0)
            }
            Cart.getInstance().clearCart()
            PurpleRainApp.getLastInstance().handleCartAction(5)
            d.finish()
            return
        }

        // A PCA source with at least one stored order skips the request. The order manager is
        // reset with no callback, and the first stored order is confirmed with the cart's shipping
        // method. With no stored order, it falls through to the path below.
        val isFromPcaFlow =
            if (b == GarleVelRouter.UpsellSource.PCA) true else false
        if (isFromPcaFlow) {
            val orderList = Cart.orderList
            if (orderList != null && orderList.size > 0) {
                UpsellOrderManager.getInstance().notifyNoUpsellAndReset(null)
                val order: Cart.OrderEntry? = orderList.get(0)
                OrderConfirmActivity.actionStart(d, order!!.response, order.summary, Cart.getInstance()
                    .shippingMethod, null, null, 0)
                return
            }
        }

        // The dialog goes on the last known activity when that activity's simple class name
        // differs from d's, compared ignoring case. With no last activity, the same name or any
        // exception, d is used.
        var useDialogContext = false
        try {
            useDialogContext = BaseActivity.getLastPossibleActivity() != null
                    && !BaseActivity.getLastPossibleActivity().javaClass.simpleName
                .equals(d.javaClass.simpleName, ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val dialogContext = (if (useDialogContext) BaseActivity.getLastPossibleActivity() else d)
        val progress = ProgressDialog(dialogContext)
        if (!progress.isShowing()) {
            progress.setTitle(R.string.TXT_PAYPAL_SUBMITTING)
            progress.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG))
            progress.setCancelable(false)
        }
        val rootActivity = d
        // On a true result, showUpsell is set, the promo flag is cleared, and the response is
        // turned into a summary and stored as a new order entry paid by 'cc'. A false result or a
        // JSON error adds nothing. Either way the dialog is closed, the first order in the list is
        // confirmed if there is one, and d is finished.
        val upsellCallback: UpsellOrderManager.UpsellCallback =
            object : UpsellOrderManager.UpsellCallback {
                override fun onResult(result: JSONObject) {
                    try {
                        if (result.getBoolean("result") == true) {
                            UpsellManager.getInstance().showUpsell = true
                            UpsellManager.getInstance().promoFlag = false
                            val summary = CartSummary()
                            try {
                                CartSummary.convertPayResponseToOrderInfo(result, summary)
                                val entry = Cart.OrderEntry()
                                entry.response = (result.toString())
                                entry.paymentType = ("cc")
                                entry.summary = (summary)
                                Cart.addOrder(entry)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (progress.isShowing()) {
                        progress.dismiss()
                    }
                    val orderList = Cart.orderList

                    if (orderList != null) {
                        if (orderList.size > 0) {
                            val order = orderList.get(0)
                            if (order != null) {
                                OrderConfirmActivity.actionStart(rootActivity, order.response, order.summary)
                            }
                        }
                    }

                    d.finish()
                }

                // The dialog is shown only once the request reports its start; a failure to show
                // it is printed and ignored.
                override fun onRequestStart() {
                    try {
                        progress.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // Here the reset carries the callback, unlike the empty-id and PCA paths, which reset
        // without one; the confirmation opens from onResult.
        UpsellOrderManager.getInstance()
            .notifyNoUpsellAndReset(upsellCallback)
    }

    fun openGarleVelFromCheckout(activity: Activity) {
        // Same item and cart-reference set-up as the other entry points; the deals id is left
        // unchanged.
        UpsellOrderManager.setOrderPendingUpsell(true)
        val items = buildUpsellItems()
        GarleVelHelper.restoreCartItems(items)
        val cartGuid = Cart.getInstance().cartGuid
        GarleVelHelper.setCartOrderRef(cartGuid)
        GarleVelRouter.setGarleVelStatusListener(object : GarleVelRouter.GarleVelStatusListener {
            override fun onGarleVelBack(upsellSource: GarleVelRouter.UpsellSource?, upsellChoice: GarleVelRouter.UpsellChoice?) {
                needsReload = true
                // Back leaves the deals flow through exitGarleVel(true) and restores the home
                // fragment's photo picker listener.
                GarleVelHelper.exitGarleVel(true)
                SelectPhotoPicker.setPhotoPickerListener(HomeBaseFragment.pickerListener)
            }

            override fun onNoThanks(activity: FragmentActivity) {
                // No-thanks keeps a reload pending only in the post-purchase before-checkout state
                // while a series upsell is active; in every other case it clears it.
                needsReload = if (isPostPcuBeforeCheckout) {
                    GarleVelHelper.isSeriesUpsellActive()
                } else {
                    false
                }
                CartUploader.showUploadProgress(activity, true)
            }

            override fun onGoFPUpsell(activity: Activity, pt: ProductType, holidaySource: HolidaySource, fromGarleVel: Boolean, upsellEntryPoint: UpsellEntryPoint) {
                gotoFPUpsell(activity, pt, holidaySource, fromGarleVel, upsellEntryPoint)
            }

            override fun onCheckOut(activity: FragmentActivity, isFrames: Boolean) {
                needsReload = true
                CartUploader.showUploadProgress(activity, true)
            }
        })
        UpsellManager.getInstance().setUpsellActive(true)
        // UpsellManager starts the post-purchase screen with this mode and the stored post-upsell
        // BC info, which may be null.
        val mode: UpsellWorkflow = UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT
        UpsellManager.getInstance()
            .startPostPurchaseUpsell(activity, mode, GarleVelRepository.getInstance().loadPostUpsellBCInfo())
    }

    companion object {
        /**
         * Created on the first getInstance call and reused afterwards, so the companion's calls
         * and the listeners share one needsReload and one pendingPayment.
         */
        private var instance: GarleVelUpsellController? = null
        @JvmStatic
        fun getInstance(): GarleVelUpsellController {
            if (instance == null) {
                instance = GarleVelUpsellController()
            }
            return instance!!
        }

        @JvmStatic
        fun refreshGarleVel() {
            // Refreshes deals data after upload only while a session is active; otherwise it does
            // nothing.
            if (FragmentTransactions.isSessionActive()) {
                GarleVelHelper.refreshAfterUpload()
            }
        }

        /**
         * Decides whether checkout should detour into deals, starts that flow if so, and returns
         * true only when one was started. Send-to-friend carts, and countries where the repository
         * does not show BC deals, get false. Branches are tried in order: post-upsell BC info
         * without a session; post-PCU state in a session; BC deals without a session; BC deals in
         * a session whose mode came from BC; then the deep-link case. The BC-deal branches also
         * need isIdentify() false and no prison address.
         */
        @JvmStatic
        fun shouldShowGarleVelBC(activity: FragmentActivity): Boolean {
            val cart: Cart = Cart.getInstance()
            if (!cart.isSendToFriend()) {
                // The cart must hold a shipping address here; a null one throws.
                val shipping: ShippingAddress = Cart.getInstance().shippingAddress!!
                if (GarleVelRepository.getInstance().isShowGarleVelBC(shipping.country)) {
                    if (hasPostUpsellBc && !FragmentTransactions.isSessionActive()) {
                        getInstance().openGarleVelFromCheckout(activity)
                    } else if (isPostPcuBeforeCheckout && FragmentTransactions.isSessionActive()) {
                        openGarleVelWithState(activity)
                    } else if (isBeforeCheckoutDeals && !FragmentTransactions.isSessionActive() && !PornIdentifyManager.isIdentify() && !shipping.isPrisonAddress) {
                        getInstance().startGarleVelCheckout(activity, null, false)
                    } else if (isBeforeCheckoutDeals && FragmentTransactions.isSessionActive() && UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && !PornIdentifyManager.isIdentify() && !shipping.isPrisonAddress) {
                        getInstance().startGarleVelCheckout(activity, null, false)
                    } else {
                        val model: McActivityModel? = McActivityRepository.getInstance().getModel(null)
                        val deepLinkURL: String? = DeepLinkManager.sharedController()
                            .getCurrentDeepLinkUrl()
                        // The deep-link case needs a stored model that allows My Deals BC and
                        // whose deep link matches the current one, where an empty current link
                        // also counts as a match. For example, a current link equal to the model's
                        // passes, while a different non-empty link returns false.
                        if (model == null || !(TextUtils.isEmpty(deepLinkURL) || TextUtils.equals(model.getDeepLinkUrl(), deepLinkURL)) || !model.getShowMyDealBC()) {
                            return false
                        }
                        // It also needs BC deals and a mode that came from a deep link. Only this
                        // branch starts the flow with isBeforeCheckout true, so its callbacks
                        // restore the saved state.
                        if (!isBeforeCheckoutDeals || !UpsellWorkflow.isFromDeeplink(UpsellManager.getInstance().upsellMode) || PornIdentifyManager.isIdentify() || shipping.isPrisonAddress) {
                            return false
                        }
                        getInstance().startGarleVelCheckout(activity, null, true)
                    }
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun resetUpsellState() {
            UpsellOrderManager.getInstance()
                .notifyNoUpsellAndReset(null)
            UpsellOrderManager.getInstance()
                .leaveUpsellMode()
            val upsellItems = UpsellOrderManager.getInstance()
                .upsellItems
            upsellItems?.clear()
            val repository = McActivityRepository.getInstance()
            repository.cachedModel = null
            repository.cachedData = null
            repository.isLoaded = false
            McActivityRepository.getInstance().clearState()
            val cartGuid = Cart.getInstance().cartGuid
            MarketCollectTracker.saveCartChange(cartGuid, 2)
        }

        /**
         * Turns cart contents into the item list the deals screens restore. An empty main cart
         * reuses the upload queue when deals exist. Otherwise MDCart items with quantity are used,
         * falling back to its snapshot, and null is returned when both are empty. A non-empty main
         * cart is copied and sorted before conversion. Either path can return an empty list when
         * every item is skipped.
         */
        fun buildUpsellItems(): ArrayList<GarleVelHelper.CartItemInfo>? {
            val items = ArrayList<GarleVelHelper.CartItemInfo>()
            val cartItemList: List<Cart.CartItem>? = Cart.getInstance().getItems()
            if (cartItemList == null || cartItemList.isEmpty()) {
                if (GarleVelHelper.hasDeals()) {
                    //reuse same upload queue
                    return UploadQueue.items
                }

                val cart: MDCart = MDCart.getInstance()
                var cartItems: List<MDCart.MDCartItem>? = cart.getItemsWithQuantity()
                // getItemsWithQuantity must not return null here; an empty list falls back to the
                // snapshot.
                if (cartItems!!.isEmpty()) {
                    cartItems = cart.getItemsSnapshot()
                }
                if (cartItems == null || cartItems.isEmpty()) {
                    return null
                }
                for (i in 0 until cartItems.size) {
                    val ci: MDCart.MDCartItem = cartItems.get(i)
                    // Sample photos are left out. Every other MDCart item copies its fields, with
                    // the preview going into productId and the upload time into previewUrl.
                    if (ci.samplePhoto) {
                        continue
                    }
                    val ii = GarleVelHelper.CartItemInfo()
                    ii.itemId = ci.itemId
                    ii.productId = ci.preview
                    ii.widthPx = ci.width
                    ii.heightPx = ci.height
                    ii.previewUrl = ci.uploadInfo.uploadTime
                    val uploadType = ci.source
                    if (uploadType != null) {
                        // The source is matched by its string form, so that name must exist in
                        // Source or valueOf throws; a missing source defaults to Local.
                        ii.source = Source.valueOf(uploadType.toString())
                    } else {
                        ii.source = Source.Local
                    }
                    ii.wdFace = ci.face
                    ii.faces = ci.faces
                    ii.cropX = ci.faceX
                    ii.cropY = ci.faceY
                    // Only MDCart items set fromCart and editable, taken from justForUpsell and
                    // justForPreview.
                    ii.fromCart = ci.justForUpsell
                    ii.editable = ci.justForPreview
                    items.add(ii)
                }
            } else {
                val cartItems = ArrayList<Cart.CartItem>()
                cartItems.addAll(cartItemList)
                // Items whose size map has more than one entry, or lacks the 4x6 main key, sort
                // ahead of the rest. Collections.sort is stable, so order within each group is
                // kept. For example, a map with only the 4x6 key and a null map both stay behind a
                // map with only 5x7 or one with 4x6 and 5x7.
                Collections.sort(cartItems, Comparator<Cart.CartItem> { o1, o2 ->
                    val m1: HashMap<String, String>? = o1.sizeFinishes
                    val m2: HashMap<String, String>? = o2.sizeFinishes
                    val v1 = (if ((m1 != null && (m1.size > 1 || !m1.containsKey(SizeTypesHelper.get4x6SizeMainKey())))) true else false)
                    val v2 = (if ((m2 != null && (m2.size > 1 || !m2.containsKey(SizeTypesHelper.get4x6SizeMainKey())))) true else false)
                    if (v1 && v2) {
                        0
                    } else if (v1) {
                        -1
                    } else if (v2) {
                        1
                    } else {
                        0
                    }
                })
                for (i in 0 until cartItems.size) {
                    val ci: Cart.CartItem = cartItems.get(i)
                    // PNG items are skipped. The rest copy image width and height, and the upload
                    // time into previewUrl when upload info exists. Only these items fill
                    // itemName, from the type id.
                    if (TextUtils.equals(ci.uniformTypeId, "image/png")) {
                        continue
                    }
                    val ii = GarleVelHelper.CartItemInfo()
                    ii.itemName = ci.uniformTypeId
                    ii.itemId = ci.itemId
                    ii.productId = ci.preview
                    ii.widthPx = ci.imageWidth
                    ii.heightPx = ci.imageHeight
                    ii.previewUrl = ci.uploadInfo?.uploadTime
                    val uploadType = ci.source
                    if (uploadType != null) {
                        ii.source = Source.valueOf(uploadType.toString())
                    } else {
                        ii.source = Source.Local
                    }
                    ii.wdFace = ci.face
                    ii.cropX = ci.faceX
                    ii.cropY = ci.faceY
                    ii.faces = ci.faces
                    items.add(ii)
                }
            }
            return items
        }

        /**
         * Rebuilds Cart items from the MDCart snapshot by round-tripping each item through its
         * full JSON, keeping snapshot order; an empty snapshot gives an empty list.
         */
        fun buildCartItemsFromJson(): ArrayList<Cart.CartItem> {
            val items = ArrayList<Cart.CartItem>()
            val cart: MDCart = MDCart.getInstance()
            val jsonArray: ArrayList<JSONObject> = ArrayList<JSONObject>()
            val cartItems: List<MDCart.MDCartItem> = cart.getItemsSnapshot()
            for (item: MDCart.MDCartItem in cartItems) {
                jsonArray.add(item.toJsonFull())
            }

            for (i in 0 until jsonArray.size) {
                val obj: JSONObject = jsonArray.get(i)
                val item = Cart.CartItem(obj)
                items.add(item)
            }
            return items
        }

        @JvmStatic
        fun startSyleNiaDeeplink(activity: Activity) {
            // Sets up the holiday card upsell for a deep link: PCU_FROM_DEEPLINK mode, a new
            // holiday card group and the deep-link holiday source. When signed in, the current
            // address also becomes the order address.
            UpsellManager.getInstance().setUpsellActive(true)
            val um = UpsellManager.getInstance()
            val mode: UpsellWorkflow = UpsellWorkflow.PCU_FROM_DEEPLINK
            um.applyUpsellMode(mode, false)
            val upsellManager = UpsellManager.getInstance()
            val curUpsell: MDProductFactory.ProductGroup = MDProductFactory.ProductGroup()
            curUpsell.productType = ProductType.HOLIDAY_CARD
            upsellManager.setUpsellProduct(curUpsell, ProductType.HOLIDAY_CARD)
            MDCardCacheManager.getInstance().setHolidaySource(HolidaySource.pcu_deeplink)

            if (AccountManager.hasLogin()) {
                val sa: ShippingAddress? = ShippingAddressFlow.getCurrentAddress()
                if (sa != null) {
                    UpsellManager.getInstance().setOrder(sa)
                }
            }
            // Only checkout does anything in this listener; back, no-thanks and product choices
            // are ignored. Checkout goes to the address step as a non-frames product.
            GarleVelRouter.setGarleVelStatusListener(object :
                GarleVelRouter.GarleVelStatusListener {
                override fun onGarleVelBack(upsellSource: GarleVelRouter.UpsellSource?, upsellChoice: GarleVelRouter.UpsellChoice?) {}
                override fun onNoThanks(activity: FragmentActivity) {}
                override fun onGoFPUpsell(activity: Activity, pt: ProductType, holidaySource: HolidaySource, fromGarleVel: Boolean, upsellEntryPoint: UpsellEntryPoint) {}
                override fun onCheckOut(activity: FragmentActivity, isFrames: Boolean) {
                    proceedToShippingAddress(activity, false)
                }
            })
            val intent: Intent = Intent(activity, MDSyleNiaActivity::class.java)
            // The screen is given LEFT_DRAWER as its entry point.
            intent.putExtra(
                "INTENT_PARAM_FROM", UpsellEntryPoint.LEFT_DRAWER
            )
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startDrawerUpsell(activity: StartActivity, jsonObj: JSONObject?, statusListener: GarleVelRouter.GarleVelStatusListener) {
            // Leaves any deals checkout flow first, then sets up the drawer upsell with the
            // caller's listener and a cleared deals id.
            UpsellOrderManager.removePCUDeeplinkFromNormalWorkflow()
            if (isDealsCheckoutFlow) {
                GarleVelHelper.exitGarleVel(true)
            }
            if (AccountManager.hasLogin()) {
                val sa: ShippingAddress? = ShippingAddressFlow.getCurrentAddress()
                if (sa != null) {
                    UpsellManager.getInstance().setOrder(sa)
                }
            }
            UpsellOrderManager.setOrderPendingUpsell(true)
            val um = UpsellOrderManager.getInstance()
            val mode: UpsellWorkflow = UpsellWorkflow.PCU_FROM_DRAWER_LIST
            um.setWorkflowMode(mode)
            GarleVelHelper.setGarleVelId(null)
            GarleVelRouter.setGarleVelStatusListener(statusListener)
            UpsellManager.getInstance().setUpsellActive(true)
            val upsellManager = UpsellManager.getInstance()
            val entryPoint: UpsellEntryPoint = UpsellEntryPoint.LEFT_DRAWER
            upsellManager.applyUpsellMode(mode, false)

            // Without JSON, a holiday card group is used. With JSON, the parsed group becomes
            // current; a null parse result is still stored before the method leaves through
            // garleVelBack.
            if (jsonObj == null) {
                val curUpsell: MDProductFactory.ProductGroup = MDProductFactory.ProductGroup()
                curUpsell.productType = ProductType.HOLIDAY_CARD
                UpsellManager.getInstance().setUpsellProduct(curUpsell, ProductType.HOLIDAY_CARD)
            } else {
                val curUpsell = UpsellManager.parseUpsellGroup(jsonObj)
                MDProductFactory.setCurrentUpsell(curUpsell)
                // An unparseable upsell leaves through garleVelBack before any screen opens.
                if (curUpsell == null) {
                    GarleVelRouter.garleVelBack(null, null)
                    return
                }
            }

            try {
                // lastProduct must be set; if it is null, the exception is caught below and no
                // screen opens.
                val type: ProductType = UpsellManager.lastProduct!!
                val intent: Intent
                // the target screen is chosen by the product's position in ProductType
                when (type.ordinal) {
                    4 -> {
                        MDCardCacheManager.getInstance().setHolidaySource(HolidaySource.drawer_sylenia)
                        if (MDCardCacheManager.getInstance().hasPCUShown()) {
                            intent = Intent(activity, MDSyleNiaActivity::class.java)
                            intent.putExtra(
                                "INTENT_PARAM_FROM",
                                entryPoint
                            )
                        } else {
                            intent = Intent(activity, MDFullScreenImageActivity::class.java)
                            intent.putExtra(
                                "INTENT_PARAM_FROM",
                                entryPoint
                            )
                            intent.putExtra("INTENT_PARAM_SRCEEN", 0)
                        }
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        activity.startActivity(intent)
                    }

                    41, 43 -> {
                        intent = Intent(activity, MDInkPCAActivity::class.java)
                        intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        activity.startActivity(intent)
                    }

                    else -> {
                        intent = Intent(activity, MDUpsellActivity::class.java)
                        intent.putExtra(
                            "INTENT_PARAM_PRODUCT",
                            UpsellManager.lastProduct
                        )
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        activity.startActivity(intent)
                    }
                }
                activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun gotoFPUpsell(
act: Activity, pt: ProductType, src: HolidaySource, fromGarleVel: Boolean, from: UpsellEntryPoint) {
            // Opens the product screen for a chosen deal. Holiday cards choose between SyleNia and
            // the full-screen image by whether the PCU was shown. Stamps set the prompt state and
            // open the ink-stamp screen. Instant books send a preview request instead of opening a
            // screen here, and any other type does nothing.
            if (pt == ProductType.HOLIDAY_CARD) {
                if (AccountManager.hasLogin()) {
                    val sa: ShippingAddress? = ShippingAddressFlow.getCurrentAddress()
                    if (sa != null) {
                        UpsellManager.getInstance().setOrder(sa)
                    }
                }

                MDCardCacheManager.getInstance().setHolidaySource(src)
                if (MDCardCacheManager.getInstance().hasPCUShown()) {
                    val intent = Intent(act, MDSyleNiaActivity::class.java)
                    intent.putExtra("INTENT_PARAM_FROM", from)
                    intent.putExtra("INTENT_PARAM_HAS_SCREEN_0", false)
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    act.startActivity(intent)
                } else {
                    val intent = Intent(act, FPFullScreenImageActivity::class.java)
                    intent.putExtra("INTENT_PARAM_FROM", from)
                    intent.putExtra("INTENT_PARAM_SRCEEN", 0)
                    intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    act.startActivity(intent)
                }
            } else if (pt == ProductType.STAMP) {
                HolidayChoiceManager.getInstance().promptState = src
                val intent = Intent(act, MDSelfSelbeDexActivity::class.java)
                intent.putExtra("INTENT_PARAM_FROM", from)
                intent.putExtra("INTENT_PARAM_HAS_SCREEN_0", false)
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", fromGarleVel)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                act.startActivity(intent)
            } else if (pt == ProductType.INSTANT_BOOK) {
                LoadingDialogs.showLoadingDialog(
                    LocaleHelper.getString(R.string.TXT_PAYPAL_SUBMITTING),
                    LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG),
                    false, act
                )
                // The SKU comes from the first product of the current group, which must exist; the
                // request also carries the cart guid.
                val prod = UpsellManager.getInstance().getCurrentGroup()!!.products.get(0)
                val cart: Cart = Cart.getInstance()
                val sku = prod.sku
                val root = org.json.simple.JSONObject()
                root.put("cart_id", cart.cartGuid)
                root.put("sku", sku)

                val gzippedRequest = ByteArrayOutputStream()

                val finalJsonPart = JSONArray()
                try {
                    val cartItems = cart.getItems()
                    val dchiFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val uploadDchiFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

                    for (ci in cartItems) {
                        val item = org.json.simple.JSONObject()
                        // Items only for upsell are skipped, and so are items for which
                        // fillItemJson leaves the size object empty.
                        if (ci.isJustForUpsell) {
                            continue
                        }
                        val sizeJsonObj = org.json.simple.JSONObject()

                        val printType = ProductType.NORMAL_PRINT
                        val isIdentify = PornIdentifyManager.isIdentify()
                        val isPrisonAddress = cart.isPrisonAddress()
                        cart.fillItemJson(printType, isIdentify, isPrisonAddress, ci, sizeJsonObj)
                        if (sizeJsonObj.size <= 0) {
                            continue
                        }
                        item.put("item_id", ci.itemId)
                        item.put("guid", ci.uploadInfo!!.guid)
                        item.put("mime_type", ci.uniformTypeId)
                        item.put("client_ori", ci.orientation)
                        // The stored upload time, written as yyyyMMddHHmmss, is reparsed and
                        // written as yyyy-MM-dd HH:mm:ss. Creation time comes from epoch
                        // milliseconds in the same output format. Both use the device's default
                        // time zone.
                        item.put(
                            "upload_time",
                            dchiFormat.format(uploadDchiFormat.parse(ci.uploadInfo!!.uploadTime))
                        )
                        item.put("create_time", dchiFormat.format(Date(ci.photoCreateTime)))
                        // The upload source is sent as its lowercased enum name; the upload info
                        // and its source must be present.
                        item.put("source", ci.uploadInfo!!.source!!.name.lowercase(Locale.getDefault()))

                        item.put("sizes", sizeJsonObj)
                        item.put("width", ci.imageWidth)
                        item.put("height", ci.imageHeight)
                        finalJsonPart.add(item)
                    }
                    root.put("items", finalJsonPart)

                    // The JSON is written as UTF-8 through gzip. Closing the writer in finally
                    // also closes the gzip stream, which writes the gzip trailer before the bytes
                    // are read below.
                    var writer: OutputStreamWriter? = null
                    try {
                        writer = OutputStreamWriter(
                            GZIPOutputStream(
                                gzippedRequest
                            ), StandardCharsets.UTF_8
                        )
                        org.json.simple.JSONObject.writeJSONString(root, writer)
                        writer.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        writer?.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val gzBa = gzippedRequest.toByteArray()
                ApiClient.getsInstance()
                val email: String = AccountManager.getEmail()!!

                val apiListener = UpsellResultHandler(act)
                // The multipart upload carries the gzipped body, the session key when there is
                // one, and the account email, which must be present. It also sends first_launch as
                // 1 or 0 from the app's initialized flag; UpsellResultHandler receives the reply.
                val methodNameQueryMap: HashMap<String, String> = ApiClient.getMethodNameQueryMap(ApiUrls.urlInstantPreviewInfo())
                val sessionKeyParam: HashMap<String, String> = HashMap<String, String>()
                ApiClient.addSessionKeyIfHave(sessionKeyParam)
                sessionKeyParam.put("email", email)
                sessionKeyParam.put(
                    "first_launch",
                    if ((PurpleRainApp.getLastInstance().initialized)) "1" else "0"
                )

                ApiClient.uploadMultipart(sessionKeyParam, gzBa, apiListener, methodNameQueryMap)
            }
        }

        /**
         * After selecting my deals, continue flow through shipping address selection
         */
        @JvmStatic
        fun proceedToShippingAddress(hostActivity: Activity, isFrames: Boolean) {
            // Continues an upsell checkout by status ordinal. Ordinals 1 and 2 verify the cart's
            // address, and other non-zero values do nothing. At 0, a ready product, frames or a
            // calendar with a shipping address goes straight to upload. Without an address, the
            // user picks one or signs in first; otherwise the address is verified.
            val upsellStatus = EnumOrdinalCodec.ordinal(UpsellOrderManager.getUpsellStatus())
            if (upsellStatus != 0) {
                if (upsellStatus == 1 || upsellStatus == 2) {
                    AccountManager.getAddressBook()
                        .verifyAddress(hostActivity, Cart.getInstance().shippingAddress)
                }
            } else {
                // The readiness checks are OR-ed together, and the address check applies to the
                // whole group. For example, a calendar with no shipping address does not upload
                // but goes on to address selection.
                if (((EnumLabelUtils.getProductType() == ProductType.MASK && MaskManager.getInstance().isMaskReady)
                            || (EnumLabelUtils.getProductType() == ProductType.NORDEVIO && NordeVioCache.getInstance().loaded)
                            || (EnumLabelUtils.getProductType() == ProductType.DYNAMIC && DynamicItemManager.getInstance().active)
                            || EnumLabelUtils.getProductType() == ProductType.CALENDAR
                            || BookManager.getInstance(IxriTra.IxriTraType.RectangleCalendar)
                        .autoSaveEnabled || isFrames)

                    && Cart.getInstance().shippingAddress != null
                ) {
                    CartUploader.showUploadProgress(hostActivity, true)
                    return
                }
                if (Cart.getInstance().shippingAddress == null) {
                    // Send-to-friend opens address management with a selection callback. Otherwise
                    // signed-in users get address selection, and signed-out users sign in on page
                    // 1 with ShippingAddressActivity as the forward page.
                    if (Cart.getInstance().isSendToFriend()) {
                        AddressManager.getInstance().openManageAddress(
                            hostActivity, null, false, false,
                            AccountManager.getAddressBook().createSelectionCallback(hostActivity, false)
                        )
                    } else {
                        if (AccountManager.hasLogin()) {
                            AccountManager.getAddressBook().showAddressSelection(hostActivity, false)
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("SelectPage", 1)
                            val intent =
                                Intent(hostActivity, SigninActivity::class.java)
                            intent.putExtra(
                                "ForwardPage",
                                "ShippingAddressActivity"
                            )
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            hostActivity.startActivity(intent)
                            hostActivity.overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.no_animation
                            )
                        }
                    }
                    // For series upsells, the address view is also logged as an analytics event
                    // after whichever screen was opened.
                    val curUpsell = UpsellManager.getInstance().currentUpsell
                    if (curUpsell != null && GarleVelHelper.isSeriesUpsellType(curUpsell.pcuName)) {
                        AnalyticsEvents.sendAmplitudeEvent("Frames.Address.View")
                    }
                } else {
                    AccountManager.getAddressBook().verifyAddress(hostActivity, Cart.getInstance().shippingAddress)
                }
            }
        }

        fun startFromOrderDetail(act: MyOrderDetailActivity, isFrames: Boolean) {
            // Starts editing an upsell from an order detail page in drawer-list mode, with
            // DefaultUpsellCallback as the listener. The cart reference is set only after
            // editUpsell has been called.
            if (AccountManager.hasLogin()) {
                val sa: ShippingAddress? = ShippingAddressFlow.getCurrentAddress()
                if (sa != null) {
                    UpsellManager.getInstance().setOrder(sa)
                }
            }
            GarleVelHelper.setGarleVelId(null)
            GarleVelRouter.setGarleVelStatusListener(DefaultUpsellCallback())
            UpsellManager.getInstance().setUpsellActive(true)
            val um = UpsellManager.getInstance()
            um.upsellMode = UpsellWorkflow.PCU_FROM_DRAWER_LIST
            um.editUpsell(act, false, true, isFrames)
            GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid)
        }

        fun launchTargetUpsell(activity: Activity, productType: ProductType?, orderid: String?, isFrames: Boolean, payMethod: PaymentMethod?) {
            // The target activity comes from UpsellTargets. isFrames is passed under the
            // FROM_GARLEVEL key, and a null product type, order id or payment method is put as a
            // null extra.
            val intent = Intent(activity, UpsellTargets.getTargetUpsellActivity())
            intent.putExtra("INTENT_PARAM_PRODUCT", productType)
            intent.putExtra("INTENT_PARAM_ORDER_ID", orderid)
            intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", isFrames)
            intent.putExtra("PayMethod", payMethod)
            activity.startActivity(intent)
        }

        /**
         * True in the post-PCU before-checkout state, or when the stored BC info and the current
         * workflow agree on before-checkout or on after-cart. startDrawerUpsell uses it to leave
         * deals first.
         */
        @JvmStatic val isDealsCheckoutFlow: Boolean
            get() = if (isPostPcuBeforeCheckout) {
                true
            } else if (isBeforeCheckoutDeals && GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.DEALS_BEFORE_CHECKOUT
            ) {
                true
            } else {
                isAfterCartDeals && GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.DEALS_AFTER_CART
            }

        val isPostPcuBeforeCheckout: Boolean
            get() = hasPostUpsellBc && GarleVelHelper.getCurrentWorkflow() == UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT
        /**
         * Both BC flags need stored BC info whose string is not empty and whose list array has at
         * least one entry; the repository's after-cart mark then decides between them. Each read
         * loads the info several times.
         */
        val isAfterCartDeals: Boolean
            get() = (GarleVelRepository.getInstance().loadGarleVelBCInfo() != null && !TextUtils.isEmpty(GarleVelRepository.getInstance().loadGarleVelBCInfo().toString())
                    && GarleVelRepository.getInstance().loadGarleVelBCInfo().optJSONArray("list") != null
                    && GarleVelRepository.getInstance().loadGarleVelBCInfo().optJSONArray("list").length() > 0
                    && GarleVelRepository.getInstance().isAfterCartGarleVel())
        val isBeforeCheckoutDeals: Boolean
            get() = (GarleVelRepository.getInstance().loadGarleVelBCInfo() != null && !TextUtils.isEmpty(GarleVelRepository.getInstance().loadGarleVelBCInfo().toString())
                    && GarleVelRepository.getInstance().loadGarleVelBCInfo().optJSONArray("list") != null
                    && GarleVelRepository.getInstance().loadGarleVelBCInfo().optJSONArray("list").length() > 0
                    && !GarleVelRepository.getInstance().isAfterCartGarleVel())

        /**
         * Post-upsell BC counts as present when its info exists and its string form is not empty.
         */
        val hasPostUpsellBc: Boolean
            get() = (GarleVelRepository.getInstance().loadPostUpsellBCInfo() != null && !TextUtils.isEmpty(GarleVelRepository.getInstance().loadPostUpsellBCInfo().toString()))

        @JvmStatic
        fun hasUpsellData(): Boolean {
            val session = FragmentTransactions.isSessionActive()
            if (!session) {
                return false
            }
            val productJsonMap = ProductJsonManager.productJsonMap
            return (productJsonMap != null && !productJsonMap.isEmpty())
        }

        /** Opens the my deals list. */
        @JvmStatic
        fun openGarleVelList(activity: Activity) {
            // Reopens the deals list inside an active session. The deals id is set from the upsell
            // order id, cart items and reference are restored and the promo flag is raised, and
            // the selection list ends up empty before the list opens.
            if (!FragmentTransactions.isSessionActive()) {
                return
            }
            UpsellOrderManager.setOrderPendingUpsell(true)
            val orderId = UpsellOrderManager.getInstance().upsellOrderId
            GarleVelHelper.setGarleVelId(orderId)
            val items = buildUpsellItems()
            GarleVelHelper.restoreCartItems(items)
            GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid)
            UpsellManager.getInstance()
                .addSelectedUpsell(UpsellManager.getInstance().currentUpsell)
            UpsellManager.getInstance().promoFlag = true
            UpsellManager.getInstance().selectedUpsells.clear()

            val intent: Intent = Intent(activity, GarleVelListActivity::class.java)
            intent.putExtra("show_back_", false)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
        }

        /** Opens the upsell template for the current state. */
        @JvmStatic
        fun openGarleVelWithState(activity: Activity) {
            // Same set-up as openGarleVelList, except that selections are cleared first and
            // GarleVelHelper opens the template instead of the list.
            if (!FragmentTransactions.isSessionActive()) {
                return
            }
            UpsellManager.getInstance().selectedUpsells.clear()
            UpsellOrderManager.setOrderPendingUpsell(true)
            val orderId = UpsellOrderManager.getInstance().upsellOrderId
            GarleVelHelper.setGarleVelId(orderId)
            val items = buildUpsellItems()
            GarleVelHelper.restoreCartItems(items)
            GarleVelHelper.setCartOrderRef(Cart.getInstance().cartGuid)

            GarleVelHelper.openUpsellTemplate(activity)
        }

        fun copyParsedJsonObject(
            targetRoot: org.json.simple.JSONObject,
            sourceRoot: JSONObject,
            fieldName: String
        ) {
            // Copies one object field from an org.json object into a json-simple root by reparsing
            // its text; a missing field or a parse error leaves the target unchanged.
            val fieldValue = sourceRoot.optJSONObject(fieldName)
            var parsedValue: org.json.simple.JSONObject? = null
            if (fieldValue != null) {
                val rawJson = fieldValue.toString()
                if (!TextUtils.isEmpty(rawJson)) {
                    try {
                        val parser: JSONParser = JSONParser()
                        parsedValue =
                            parser.parse(rawJson) as org.json.simple.JSONObject?
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }
            }

            if (parsedValue != null) {
                try {
                    targetRoot.put(fieldName, parsedValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun fillUpsellPayload(root: org.json.simple.JSONObject): Boolean {
            // Fills a deals payload. Upsell type entries are merged as strings into the root's
            // existing upsellType object, which must already be a json-simple object. An empty
            // cart sends the app back to the main launcher and returns false.
            val upsellTypeJson = GarleVelRepository.getInstance().getUpsellTypeJsonObject()
            if (upsellTypeJson != null) {
                val upsellTypeObj = root.get("upsellType") as org.json.simple.JSONObject
                val keys = upsellTypeJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    upsellTypeObj.put(key, upsellTypeJson.optString(key))
                }
                root.put("upsellType", upsellTypeObj)
            }

            val cartObj = GarleVelHelper.buildCartJson()
            // The cart counts as empty when it is null, has no items key, or its items text is
            // exactly [].
            if (cartObj == null || !cartObj.has("items") || cartObj.optString("items") == null ||
                cartObj.optString("items") == "[]"
            ) {
                AppUtils.launchMainLauncherActivity(AppState.getApplication())
                return false
            }

            val itemsJson = cartObj.optJSONArray("items").toString()
            val pcuOrders = UpsellManager.getInstance().upsellItems
            // pcu_order lists product type labels in upsellItems order; for example, two upsell
            // items give an array of two labels.
            val pcuTypesJson = org.json.JSONArray()
            for (item in pcuOrders) {
                pcuTypesJson.put(item.productType.label)
            }

            val pcuTypesJsonString = pcuTypesJson.toString()
            var itemsArray: JSONArray? = null
            var pcuTypesArray: JSONArray? = null
            try {
                itemsArray = JSONParser().parse(itemsJson) as JSONArray?
                pcuTypesArray = JSONParser().parse(pcuTypesJsonString) as JSONArray?
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // If the items fail to parse, none of these cart fields are written, but true is still
            // returned.
            if (itemsArray != null) {
                // cartVersion is fixed, the cart id comes from MDCart and promoOverlayLoggingInfo
                // starts empty. Calendars and photobooks are copied only when present and
                // parseable.
                root.put("cartVersion", "1.3")
                root.put("cartID", MDCart.getInstance().cartId)
                root.put("items", itemsArray)
                root.put("source", GarleVelHelper.getUpsellSource())
                root.put("pcu_order", pcuTypesArray)
                root.put("promoOverlayLoggingInfo", org.json.simple.JSONObject())
                copyParsedJsonObject(root, cartObj, "calendars")
                copyParsedJsonObject(root, cartObj, "photobooks")
            }

            return true
        }

        /**
         * Merges the current cart's items into the deals payload in root. It returns false,
         * leaving root untouched, when the cart is empty by the same test as fillUpsellPayload.
         */
        fun mergeCartItems(root: org.json.simple.JSONObject): Boolean {
            val cartObj = GarleVelHelper.buildCartJson()
            if (cartObj == null || !cartObj.has("items") || cartObj.optString("items") == null ||
                cartObj.optString("items") == "[]"
            ) {
                return false
            }

            // The cart id is replaced only when root already has an items array that is empty. A
            // missing array merges nothing, and only source is set.
            var isNeedUpdateGuid = false
            val dealItems = root.get("items") as JSONArray?
            if (dealItems == null || dealItems.size < 1) {
                isNeedUpdateGuid = true
            }

            val newItemsJson = cartObj.optJSONArray("items").toString()
            val existingItems = root.get("items") as JSONArray?
            val dealsItemIds = ArrayList<String?>()
            var existingPriceStr: String? = null

            // Collects the existing item ids and a finish to reuse. The first item whose sizes
            // yield a finish sets it: from 4x6 if present, else from the first locale size key
            // with a non-empty finish. Items without sizes are caught and skipped.
            if (existingItems != null && existingItems.size > 0) {
                for (i in 0 until existingItems.size) {
                    val item = existingItems.get(i) as org.json.simple.JSONObject
                    val itemId = "${item.get("itemID")}"
                    if (!TextUtils.isEmpty(itemId)) {
                        dealsItemIds.add(itemId)
                    }
                    try {
                        if (TextUtils.isEmpty(existingPriceStr)) {
                            val sizes = item.get("sizes") as org.json.simple.JSONObject
                            var priceItem = sizes.get("4x6") as org.json.simple.JSONObject?
                            if (priceItem == null) {
                                val possibleSizes = SizeTypesHelper.getSizeKeysForLocale()
                                for (sizeKey: String? in possibleSizes) {
                                    priceItem = sizes.get(sizeKey) as org.json.simple.JSONObject?
                                    if (priceItem != null) {
                                        existingPriceStr = "${priceItem.get("finish")}"
                                        if (!TextUtils.isEmpty(existingPriceStr)) {
                                            break
                                        }
                                    }
                                }
                            } else {
                                existingPriceStr = "${priceItem.get("finish")}"
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            var newItemsArray: JSONArray? = null
            try {
                newItemsArray = JSONParser().parse(newItemsJson) as JSONArray?
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            if (newItemsArray != null && newItemsArray.size > 0 && existingItems != null) {
                var i = 0
                while (i < newItemsArray.size) {
                    var isContain = false
                    val newItem = newItemsArray.get(i) as org.json.simple.JSONObject
                    // New items with a calendar id update every existing item with the same
                    // itemID: calendar id, h, w, eye centre, guid only if missing, and merged
                    // sizes. Other known ids merge sizes only. For example, existing sizes {a:1}
                    // and new sizes {a:2, b:3} become {a:2, b:3}.
                    if (newItem.containsKey("calendar_id") && !TextUtils.isEmpty("" + newItem.get("calendar_id"))) {
                        for (j in 0 until existingItems.size) {
                            val existingItem = existingItems.get(j) as org.json.simple.JSONObject
                            if (TextUtils.equals("" + existingItem.get("itemID"), "" + newItem.get("itemID"))) {
                                existingItem.put("calendar_id", newItem.get("calendar_id"))
                                existingItem.put("h", newItem.get("h"))
                                existingItem.put("w", newItem.get("w"))
                                existingItem.put("eyeCenterX", newItem.get("eyeCenterX"))
                                existingItem.put("eyeCenterY", newItem.get("eyeCenterY"))
                                val existingGuid = existingItem.get("guid")
                                if (existingGuid == null || TextUtils.isEmpty(existingGuid.toString())) {
                                    existingItem.put("guid", newItem.get("guid"))
                                }
                                val existingSizes = existingItem.get("sizes") as org.json.simple.JSONObject?
                                val newSizes = newItem.get("sizes") as org.json.simple.JSONObject?
                                val mergedSizes = org.json.simple.JSONObject()
                                if (existingSizes != null) mergedSizes.putAll(existingSizes)
                                if (newSizes != null) mergedSizes.putAll(newSizes)
                                if (mergedSizes.size > 0) existingItem.put("sizes", mergedSizes)
                                isContain = true
                            }
                        }
                    } else if (dealsItemIds.contains(newItem.get("itemID") as String?)) {
                        for (j in 0 until existingItems.size) {
                            val existingItem = existingItems.get(j) as org.json.simple.JSONObject
                            if (TextUtils.equals("" + existingItem.get("itemID"), "" + newItem.get("itemID"))) {
                                val existingSizes = existingItem.get("sizes") as org.json.simple.JSONObject?
                                val newSizes = newItem.get("sizes") as org.json.simple.JSONObject?
                                val mergedSizes = org.json.simple.JSONObject()
                                if (existingSizes != null) mergedSizes.putAll(existingSizes)
                                if (newSizes != null) mergedSizes.putAll(newSizes)
                                if (mergedSizes.size > 0) existingItem.put("sizes", mergedSizes)
                                isContain = true
                            }
                        }
                    }

                    // Unmatched items are appended. Their first size key starting with print_4x6cm
                    // gets the reused finish; with no reused finish, that entry keeps the value it
                    // came with.
                    if (!isContain) {
                        existingItems.add(newItem)
                        try {
                            val sizes = newItem.get("sizes") as org.json.simple.JSONObject?
                            if (sizes != null) {
                                for (sizeKey: Any? in sizes.keys) {
                                    if (sizeKey != null && sizeKey.toString().startsWith("print_4x6cm")) {
                                        val priceItem = sizes.get(sizeKey) as org.json.simple.JSONObject?
                                        if (priceItem != null && !TextUtils.isEmpty(existingPriceStr)) {
                                            priceItem.put("finish", existingPriceStr)
                                        }
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    i++
                }
            }

            if (existingItems != null) {
                root.put("items", existingItems)
                if (isNeedUpdateGuid) {
                    root.put("cartID", MDCart.getInstance().cartId)
                }
                copyParsedJsonObject(root, cartObj, "calendars")
                copyParsedJsonObject(root, cartObj, "photobooks")
            }

            // source is set whatever was merged.
            root.put("source", GarleVelHelper.getUpsellSource())
            return true
        }

        @JvmStatic
        fun isDealsEnabled(): Boolean {
            if (!FragmentTransactions.isSessionActive()) {
                return false
            }
            return GarleVelHelper.allProductsAreType5()
        }
    }
}
