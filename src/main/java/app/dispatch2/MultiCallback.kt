/*
 * Serves several unrelated callback interfaces from one class, and each override casts target and
 * extra to the types its own call site supplies. A mismatched pair fails with a
 * ClassCastException. Only onImageResult reads kind, to choose among three image-load reactions.
 * onClientReady routes a Braintree-ready event by the runtime type of extra into Samsung Pay,
 * Google Pay, PayPal or card tokenization. The Samsung Pay route creates a second MultiCallback
 * whose onResult finishes the sheet and starts payment. apply is an RxJava mapper that turns a
 * template-fetch JSON response into a TemplateUpdate while refreshing fonts, badges, sentiments
 * and template priorities.
 */
package app.dispatch2

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.badge.BadgeManager
import app.badge.HeaderCache
import app.badge.ItemListTypeToken
import app.badge.SharedItems
import app.calendar.CalendarConfig
import app.calendar.CalendarTheme
import app.calendar2.MonthFontManager
import app.config.PreferencesManager
import app.config.ViewUtils
import app.designer.AppSettings
import app.imageloading.ValreBexImageListener
import app.imageloading2.ImageSize
import app.log.Logger
import app.paypal.PayPalFlowState
import app.seriesdetail.optStringMap
import app.transform.StringMapHelper
import app.upsell4.MDProductFactory
import cards.TokenizeResultHandler
import jalvafen.BraintreeClientCallback
import jalvafen.BraintreeClientHolder
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BuildCustomSheetPaymentInfoCallback
import com.braintreepayments.api.Card
import com.braintreepayments.api.GooglePayRequest
import com.braintreepayments.api.PayPalCheckoutRequest
import com.google.android.gms.wallet.TransactionInfo
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import com.zalrolix.calendar.mode.LayoutTemplateManager
import com.zalrolix.calendar.mode.TemplateUpdateConsumer
import com.zalrolix.common.MDCart
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.common.MDResourceHelper.ImageLoadCallback
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.ValreBexPCUActivity
import com.zalrolix.views.PhotoMaskDialog.OnResultListener
import com.zalrolix.views.quadavik.QuadaVik
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet
import googlepay.GooglePayDefaultState
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.Collections
import org.json.JSONObject
import flags.BaseFlag
import payment.card.CardInfo2
import io.reactivex.rxjava3.functions.Function
import samsungpay.OneShotTask
import samsungpay.SamsungPayHandler
import samsungpay.SamsungPayListenerAdapter

/**
 * Shared callback object; [kind] selects the behaviour where one interface
 * is served for several call sites, [target] and [extra] carry the captured values.
 */
class MultiCallback(val kind: Int, val target: Any?, val extra: Any?) :
    Function<Any, Any>,
    BraintreeClientCallback,
    BuildCustomSheetPaymentInfoCallback,
    ImageLoadCallback,
    OnResultListener {

    /**
     * Expects target to be a DynamicFragment and extra a (Boolean) -> Unit. target_skus maps a
     * base SKU to its gift-box SKU. When ret is true, the product's SKU is looked up as a key;
     * when false, the map is inverted and looked up so the gift SKU leads back to the base. For
     * example, with {"A":"A_GIFT"}, sku "A" and true give "A_GIFT", and sku "A_GIFT" and false
     * give "A". A missing config or key leaves the current SKU unchanged.
     */
    override fun onResult2(ret: Boolean) {
        val fragment = target as DynamicFragment
        val callBack = extra as (Boolean) -> Unit
        val spec = fragment.screenConfig.configs.get("add_gift_box_po") ?: null
        var json = if (spec != null) {
            spec.json
        } else {
            null
        }
        var targetSkus: Map<String, String>? = null
        if (json != null) {
            targetSkus = json.optStringMap("target_skus")
        }
        // An absent config or absent "target_skus" becomes an empty map, so both lookups below
        // simply return null.
        if (targetSkus == null) {
            targetSkus = emptyMap()
        }
        val theme = fragment.productInfo.sku
        if (ret) {
            val nextSku = targetSkus.get(theme)
            nextSku?.let{
                AppSettings.getInstance().setCurrentSku(nextSku)
            }
        } else {
            val curSku = StringMapHelper.revertStringMap(targetSkus).get(theme) as String?
            curSku?.let{
                AppSettings.getInstance().setCurrentSku(curSku)
            }
        }
        // Runs in every case and only after any SKU change, so the listener already sees the
        // updated setting.
        callBack?.invoke(ret)
    }

    override fun onImageResult(s: String?, view: View?, bitmap: Bitmap?) {
        when (kind) {
            // Kind 10 shows the container and hides the spinner only for a non-null bitmap; on a
            // failed load both keep their previous visibility.
            10 -> {
                val view = target as ViewGroup
                val pb = extra as ProgressBar
                if (bitmap != null) {
                    view.visibility = View.VISIBLE
                    pb.visibility = View.GONE
                }
            }
            13 -> {
                // Kind 13 issues one 512x512 preview load per photo slot from 0 to photoCount - 1,
                // taking items from the cart's pending list. With "no_cover", slot i needs item i,
                // so the list must hold at least photoCount items or indexing throws. Otherwise
                // slot 5 reads index 4.
                val activity = target as ValreBexPCUActivity
                val product = extra as MDProductFactory.Product
                for (i in 0..activity.photoCount - 1) {
                    val items = Collections.unmodifiableList(
                        MDCart.getInstance().pendingItems
                    )
                    val item = if ("no_cover" == activity.assetKey) {
                        items[i] as MDCart.MDCartItem
                    } else {
                        // Without "no_cover" slot 4 shows the first item and slot 5 the fifth
                        if (i == 4) {
                            items[0] as MDCart.MDCartItem
                        } else if (i == 5) {
                            items[4] as MDCart.MDCartItem
                        } else {
                            items[i] as MDCart.MDCartItem
                        }
                    }
                    val resHelper = MDResourceHelper.getInstance()
                    // Each slot gets its own ValreBexImageListener carrying the activity, the slot
                    // index and the chosen item.
                    MDResourceHelper.loadIntoView(
                        null,
                        activity.displayOptions,
                        ValreBexImageListener(activity, i, item),
                        ImageSize(512, 512),
                        item.preview
                    )
                }
                // Runs once, after the loop has requested a load for every slot.
                MDBasePCUActivity.postChoice(product.type, "PAINTED")
            }
            else -> {
                // Any other kind shows the foreground view and passes the bitmap on even when it
                // is null, unlike kind 10.
                val quadaVik = target as QuadaVik
                val params = extra as QuadaVik.SlotViewParams
                quadaVik.foregroundView.visibility = View.VISIBLE
                QuadaVik.setLayoutBitmap(
                    quadaVik.foregroundLayout,
                    quadaVik.foregroundView,
                    params,
                    bitmap
                )
            }
        }
    }

    /**
     * Expects target to be a BraintreeClientHolder and extra a BaseFlag whose subtype picks the
     * route. Each branch uses the client held by the matching helper on the holder. A flag
     * matching none of the four types does nothing.
     */
    override fun onClientReady(client: BraintreeClient) {
        val bh = target as BraintreeClientHolder
        val flowState = extra as BaseFlag
        // The Samsung Pay route goes through two steps. This call builds the custom sheet info
        // with a new MultiCallback whose target is the helper and whose extra is the task. The
        // reply arrives in onResult below, which casts those two back and starts the payment.
        if (flowState is OneShotTask) {
            val payHelper = bh.threeDsHelper
            val payTask = flowState as OneShotTask
            payHelper.payClient
                .buildCustomSheetPaymentInfo(
                    MultiCallback(
                        9,
                        payHelper,
                        payTask
                    )
                )
        } else if (flowState is GooglePayDefaultState) {
            val googlePayHelper = bh.paymentHelper
            val defaultState = flowState as GooglePayDefaultState
            val payClient = googlePayHelper.googlePayClient
            val context = googlePayHelper.activity
            val request = GooglePayRequest()
            val transactionInfoBuilder = TransactionInfo.newBuilder()
            // The amount must be a BigDecimal. It passes through float before becoming text, so
            // 19.99 gives "19.99".
            val priceStr = "" + (defaultState.amount as BigDecimal).toFloat()
            transactionInfoBuilder.setTotalPrice(priceStr)
            transactionInfoBuilder.setTotalPriceStatus(3)
            transactionInfoBuilder.setCurrencyCode(defaultState.currencyCode as String)
            request.setTransactionInfo(transactionInfoBuilder.build())
            payClient.requestPayment(context, request)
        } else if (flowState is PayPalFlowState) {
            val paypalHelper = bh.deviceSessionHelper
            val paypalState = flowState as PayPalFlowState
            // Uses the same float-to-text amount conversion as Google Pay, with intent
            // "authorize".
            val paypalRequest =
                PayPalCheckoutRequest("" + (paypalState.amount as BigDecimal).toFloat())
            paypalRequest.setCurrencyCode(paypalState.currencyCode as String)
            paypalRequest.setIntent("authorize")
            val payLater = paypalState.flagged
            // Pay Later is set only when flagged; otherwise the request keeps its own default.
            if (payLater) {
                paypalRequest.setShouldOfferPayLater(payLater)
            }
            paypalHelper.payPalClient
                .tokenizePayPalAccount(paypalHelper.activity, paypalRequest)
        } else if (flowState is CardInfo2) {
            // Number and expiry are always copied. TextUtils.isEmpty treats null and "" alike, so
            // a missing CVV leaves the card's CVV unset instead of sending an empty value.
            val cardHelper = bh.cardHelper
            val cardInfo = flowState as CardInfo2
            val cardClient = cardHelper.cardClient
            val card = Card()
            card.setNumber(cardInfo.cardNumber)
            card.setExpirationDate(cardInfo.expiryDate)
            if (!TextUtils.isEmpty(cardInfo.cvv)) {
                card.setCvv(cardInfo.cvv)
            }
            cardClient.tokenize(
                card,
                TokenizeResultHandler(
                    cardHelper,
                    3
                )
            )
        }
    }

    /**
     * Expects target to be a TemplateUpdateConsumer and extra the locale string captured for the
     * request; arg is the fetched JSON or null. A null arg or a rejected response throws the
     * null-mapper NullPointerException. Any other exception inside the try is printed and
     * swallowed, and whatever retValue holds by then is returned with json set to root.
     */
    override fun apply(arg: Any): Any {
        val rect = target as com.zalrolix.calendar.mode.TemplateUpdateConsumer
        val locale = extra as String
        val root = arg as JSONObject?
        val retValue = LayoutTemplateManager.TemplateUpdate()
        val manager = rect.templateManager
        Logger.d("test update template", "template fetch result = $root")
        Logger.d(
            "test update template",
            "doUpdateTemplateSuccess_request  thread = " + Thread.currentThread().toString()
        )
        // Cleared before any check, so a null, rejected or failing response still ends the syncing
        // state.
        manager.syncing = false
        if (root != null) {
            var rejected = false
            try {
                if (root.optBoolean("result") && LayoutTemplateManager.matchesLocale(locale)) {
                    // Background and holiday info are read from the top-level object, not from
                    // "data".
                    CalendarConfig.saveBackgroundInfo(root)
                    CalendarConfig.saveHolidayInfo(root)
                    val fontMgr = MonthFontManager.getInstance()
                    val fontJson = root.optJSONObject("fonts")
                    val fontList = fontMgr.parseFontList(fontJson)
                    // Fonts are replaced and persisted only when parsing yields at least one font;
                    // an absent or empty list keeps the previous fonts and stored preference.
                    if (fontList != null && fontList.size > 0) {
                        fontMgr.fonts = fontList
                        val json = fontJson.toString()
                        if (TextUtils.isEmpty(json)) {
                            PreferencesManager.instance()
                                .remove("CAL_FontManagerForMonth_LastFontList")
                        } else {
                            PreferencesManager.instance()
                                .putString("CAL_FontManagerForMonth_LastFontList", json)
                        }
                    }
                    val updateList = ArrayList<String>()
                    // Every step below needs "data". Without it only fonts, background and
                    // holidays are applied, and the result carries just root.
                    val dataJson: JSONObject? = root.optJSONObject("data")
                    if (dataJson != null) {
                        // Cleared before rebuilding, so tracks missing from this response lose
                        // their cached entries.
                        manager.sentimentCache.clear()
                        val sentiments = dataJson!!.optJSONObject("candidates_status")
                        BadgeManager.updateBadgesInfo(dataJson!!.optJSONObject("badges"))
                        HeaderCache.loadHeaders(dataJson!!.optJSONObject("linked_themes_and_patterns"))
                        val items = SharedItems.items
                        // The category array is deserialized with Gson into CalendarTheme objects
                        // and published with postValue.
                        val categories = dataJson!!.optJSONArray("category")
                        if (categories != null) {
                            val itemListType: Type = ItemListTypeToken().type
                            val itemList =
                                GSONUtil.getGsonInstance().fromJson<List<CalendarTheme>>(categories.toString(), itemListType)
                            if (itemList != null) {
                                SharedItems.items.postValue(itemList)
                            }
                        }
                        // For each track id and sentiment name, the stored record is found or
                        // created, updated and written back, and only selectable ones enter the
                        // track's cache list. For example,
                        // {"t1":{"a":{"sort_index":0},"b":{"is_hidden":true,"sort_index":2}}}
                        // stores both records and caches t1 -> [a]. A track whose value is not an
                        // object gets no cache entry.
                        sentiments?.let {
                            for (track in it.keys()) {
                                val trackJson = it.optJSONObject(track)
                                if (trackJson != null) {
                                    val temp = ArrayList<LayoutTemplateManager.Sentiment>()
                                    for (sent in trackJson.keys()) {
                                        val sentJson = trackJson.optJSONObject(sent)
                                        if (sentJson != null) {
                                            // Holding manager.lock keeps each find-then-update
                                            // pair atomic against other code using the same lock.
                                            synchronized(manager.lock) {
                                                var senti = manager.database
                                                    .findSentiment(track, sent)
                                                if (senti == null) {
                                                    senti = LayoutTemplateManager.Sentiment()
                                                }
                                                senti!!.templateId = track
                                                senti.name = sent
                                                senti.selectable = !ViewUtils.optBoolean(sentJson, "is_hidden", false)
                                                senti.order = sentJson.optInt("sort_index", 0)
                                                // Default status comes only from sort_index 0. A
                                                // missing index also reads as 0, so several
                                                // sentiments can be default.
                                                senti.isDefault = senti.order == 0
                                                manager.database.updateSentiment(senti)
                                                if (senti.selectable) {
                                                    temp.add(senti)
                                                }
                                            }
                                        }
                                    }
                                    manager.sentimentCache.put(track, temp)
                                }
                            }
                        }
                        manager.templateCounts.clear()
                        val metas = ArrayList<LayoutTemplateManager.TemplateMeta>()
                        if (dataJson!!.optJSONArray("sorted") != null) {
                            val json = dataJson!!.optJSONArray("sorted")
                            var i = 0
                            while (i < json.length()) {
                                // A non-object entry yields null here, and the next line throws;
                                // the outer catch then skips every remaining step.
                                val singleJson = json.optJSONObject(i)
                                val tid = singleJson.optString("id")
                                // A missing sort_order becomes 999, and entries with an empty id
                                // are skipped. For example, {"id":"t7","sort_order":3} records
                                // count 3 and priority 3 for t7.
                                val cnt = singleJson.optInt("sort_order", 999)
                                if (!TextUtils.isEmpty(tid)) {
                                    val meta = LayoutTemplateManager.TemplateMeta()
                                    meta.templateId = tid
                                    meta.priority = cnt
                                    metas.add(meta)
                                    manager.templateCounts.put(tid, cnt)
                                }
                                ++i
                            }
                            if (metas.size > 0) {
                                // Priorities are pushed only to templates the manager already
                                // returns; unknown ids are skipped.
                                for (m in metas) {
                                    val template = LayoutTemplateManager.getInstance()
                                        .getTemplate(m.templateId)
                                    template?.priority = m.priority
                                }
                            }
                        }
                        // Both fields are set before the version check, so an early return still
                        // carries them. On that path json stays dataJson rather than root, and the
                        // later id lists stay unset.
                        retValue.json = dataJson
                        retValue.metas = metas

                        // Nothing more to apply when the stored library is already at least as new
                        if (!TextUtils.isEmpty(dataJson!!.optString("template_lib_ver"))) {
                            var newVer = 0
                            val serverVer = dataJson!!.getString("template_lib_ver")
                            try {
                                // Server "12" against stored "12" returns here, while stored "11"
                                // continues. A non-numeric value on either side throws, is
                                // printed, and processing continues as if the server were newer.
                                newVer = Integer.valueOf(serverVer)+0
                                val curVer =
                                    Integer.valueOf(
                                        PreferencesManager.instance()
                                            .getString(
                                                "template_lib_version",
                                                LayoutTemplateManager.getBaseTemplateLibVersion()
                                            )
                                    )
                                if (curVer >= newVer) {
                                    return retValue
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Added and modified entries merge by id. A later entry replaces an
                        // earlier one only when its slot differs. For example, added t1 with slot
                        // 2 and modified t1 with slot 3 keep slot 3; an equal slot keeps the added
                        // entry.
                        val mdUpdateList = HashMap<String, LayoutTemplateManager.TemplateMeta>()
                        if (dataJson!!.optJSONArray(LayoutTemplateManager.keyAdded) != null) {
                            val json = dataJson!!.optJSONArray(LayoutTemplateManager.keyAdded)
                            for (i in 0 until json.length()) {
                                val single = json.optJSONObject(i)
                                // Added entries need both id and slot present as strings, since
                                // optString with a null fallback returns null when the key is
                                // absent.
                                if (single != null && single.optString(LayoutTemplateManager.keyId, null) != null
                                    && single.optString(LayoutTemplateManager.keySlot, null) != null
                                ) {
                                    val tid = single.optString(LayoutTemplateManager.keyId)
                                    val meta = LayoutTemplateManager.parseLayoutMeta(single)
                                    if (!mdUpdateList.containsKey(tid)) {
                                        mdUpdateList.put(tid, meta)
                                    } else {
                                        val prev = mdUpdateList[tid]
                                        if (prev != null && prev.slot != meta.slot) {
                                            mdUpdateList.put(tid, meta)
                                        }
                                    }
                                }
                            }
                        }
                        if (dataJson!!.opt(LayoutTemplateManager.keyModified) != null) {
                            val json = dataJson!!.optJSONArray(LayoutTemplateManager.keyModified)
                            for (i in 0 until json.length()) {
                                val single = json.optJSONObject(i)
                                // Here the slot is checked with opt, so any non-null slot value is
                                // accepted, not only a string.
                                if (single != null && single.optString(LayoutTemplateManager.keyId, null) != null
                                    && single.opt(LayoutTemplateManager.keySlot) != null
                                ) {
                                    val tid = single.optString(LayoutTemplateManager.keyId)
                                    val meta = LayoutTemplateManager.parseLayoutMeta(single)
                                    if (!mdUpdateList.containsKey(tid)) {
                                        mdUpdateList.put(tid, meta)
                                    } else {
                                        val prev = mdUpdateList.get(tid)
                                        if (prev != null && prev.slot != meta.slot) {
                                            mdUpdateList.put(tid, meta)
                                        }
                                    }
                                }
                            }
                        }
                        // Deleted ids are collected into updateList without duplicates.
                        if (dataJson!!.optJSONArray(LayoutTemplateManager.keyDeleted) != null) {
                            val json = dataJson!!.optJSONArray(LayoutTemplateManager.keyDeleted)
                            for (i in 0 until json.length()) {
                                val single = json.optJSONObject(i)
                                if (single.optString(LayoutTemplateManager.keyId, null) != null) {
                                    val tid = single.optString(LayoutTemplateManager.keyId)
                                    if (!updateList.contains(tid)) {
                                        updateList.add(tid)
                                    }
                                }
                            }
                        }
                        // updateList holds only ids gathered from the deleted array.
                        retValue.addedIds = updateList
                        // metaById is filled only when "inc-package" is non-empty or at least one
                        // deleted id was found. Otherwise added and modified metadata is not
                        // attached.
                        if (!TextUtils.isEmpty(dataJson!!.optString("inc-package"))
                            || updateList.size > 0
                        ) {
                            retValue.metaById = mdUpdateList
                        }
                        // Both lists must come back as ArrayList; any other list type throws
                        // inside the try and is swallowed.
                        retValue.unhiddenIds = LayoutTemplateManager.getIdList(LayoutTemplateManager.keyUnhidden, dataJson) as ArrayList<String>
                        retValue.hiddenIds = LayoutTemplateManager.getIdList(LayoutTemplateManager.keyHidden, dataJson) as ArrayList<String>
                    }
                } else {
                    // Both "result" false and a locale that no longer matches end the stream with the
                    // error that a null mapper result gives.
                    rejected = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Thrown outside the try, so the catch above cannot swallow the rejection.
            if (rejected) {
                throw NullPointerException("The mapper function returned a null value.")
            }
            // On the normal path the full response replaces dataJson as the result's json.
            retValue.json = root
            return retValue
        }
        throw NullPointerException("The mapper function returned a null value.")
    }

    /**
     * Receives the built sheet info requested in onClientReady. Expects target to be a
     * SamsungPayHandler and extra the OneShotTask. A null builder forwards the exception to the
     * handler's callback. Otherwise order number and merchant country are cleared and the address
     * is hidden. A single amount box is added, and payment starts with a listener wrapping the
     * handler.
     */
    override fun onResult(cardInfo: CustomSheetPaymentInfo.Builder?, e: Exception?) {
        val payResult = target as SamsungPayHandler
        val payTask = extra as OneShotTask
        if (cardInfo != null) {
            cardInfo.setOrderNumber(null)
            cardInfo.setAddressInPaymentSheet(CustomSheetPaymentInfo.AddressInPaymentSheet.DO_NOT_SHOW)
            cardInfo.setMerchantCountryCode(null)
            val customSheet = CustomSheet()
            val amountBoxControl = AmountBoxControl("amountID", payTask.currencyCode as String?)
            // The amount goes BigDecimal to float to double, so 19.99 arrives as about
            // 19.989999771.
            amountBoxControl.setAmountTotal((payTask.amount as BigDecimal).toFloat().toDouble(), "_price_only_")
            amountBoxControl.setCurrencyCode(payTask.currencyCode as String)
            customSheet.addControl(amountBoxControl)
            cardInfo.setCustomSheet(customSheet)
            val paymentInfo = cardInfo.build()
            val paymentManager = payResult.payClient
            paymentManager.startSamsungPay(paymentInfo, SamsungPayListenerAdapter(payResult))
        } else {
            payResult.callback.onError(e)
        }
    }
}
