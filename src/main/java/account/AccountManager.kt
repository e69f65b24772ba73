/*
 * Holds the signed-in account as a server JSON object in `accountInfo`, keeps a copy in the app's
 * secure storage, and offers typed reads of its fields. Sign-in, account creation, social sign-in,
 * auto-login and invite calls post through ApiClient. On success each stores the response in
 * `accountInfo`, then calls saveAccountInfo, which persists it and pushes the session key, user
 * id, A/B results and SMS switches to other components. The same calls also run
 * syncAddressAndReferral and record auto-login preferences. Several getters reload the stored copy
 * through loadAccountInfo when `accountInfo` is null. The logout paths log a cart change and call
 * clearAccountData, which wipes the in-memory copy, the stored copy and many preference keys.
 */
package account

import android.content.Intent
import android.text.TextUtils
import app.analytics.tracking.LocaleHelper
import app.analytics.tracking.SessionManager2
import app.analytics.tracking.SizeTypesHelper
import app.analytics4.AttentiveManager
import app.analytics4.DynamicLayoutConsumer
import app.analytics4.PageSetup
import app.attentive.Validator
import app.attentive.UserIdentifiers
import app.chatgpt3.ChatRepository
import app.click.PromoBanner
import app.click.SweepstakesDrawer
import app.common.AppLog
import app.common.AppUtils
import app.common.MarketCollectTracker
import app.common.PreferenceStore
import app.common.RsaKeyUtils
import app.context.LoginState
import app.core.ApiClient
import app.core.MergeApiRequester
import app.core3.AppPreferences
import app.core3.AppState
import app.drawer.RestoreOrderManager
import app.solnonia.McDealsHelper
import app.log.AnalyticsEvents
import app.log.Logger
import app.garlevel.GarleVelHelper
import app.elrebex.CompatToast
import app.session2.ValueBroadcaster
import app.ui.SpecialEffectsUtils
import address.AddressCallbackRegistry
import address.AddressConfig
import address.AddressManager
import address.validation.ReferralStore
import app.router.DefaultPageRouter
import app.router.UsPageRouter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.AccessToken
import com.jallator.shippingaddress.entity.ShippingAddress
import com.jallator.shippingaddress.view.ShippingAddressManager
import com.google.api.client.util.Base64
import com.alnoro.jallator.Cart
import com.alnoro.jallator.DeepLinkManager
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.utilities.networking.IJallaTorService
import com.alnoro.jallator.workflow.pages.account.AccountSignInHelper
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoABHelper
import com.zalrolix.fpuk.R
import com.zalrolix.repository.AccountRepository
import com.zalrolix.repository.FPABTestRepository
import com.zalrolix.repository.GarleVelRepository
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager
import com.zalrolix.smsoptin.SMSTextOptInClickData
import com.zalrolix.smsoptin.SMSTextOptInDataItem
import sms.optin.SmsPoSwitchManager
import sms.optin.SmsTextOptInPoSwitch
import jalvafen.DeviceDataUtil
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.security.PublicKey
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

object AccountManager {
    /**
     * Application instance taken when this object is first initialized. saveAccountInfo,
     * loadAccountInfo and the Google Wallet address methods return early while it is null, and
     * broadcastResultOfUpdateAccountInfo dereferences it with !!.
     */
    @JvmField
    var app: PurpleRainApp? = PurpleRainApp.getLastInstance()
    /**
     * The current account as returned by the server; null means signed out for hasLogin. Writers
     * replace the whole object rather than merging into it, and saveAccountInfo reads this field
     * (not its argument) for the session key, names and SMS switches. Any code that installs a new
     * account must therefore assign it here first.
     */
    @JvmField
    var accountInfo: JSONObject? = null
    @JvmField
    var refInviteCode = ""

    /**
     * Loaded from "remain_reprint_count" (default 0) only in updateAccountInfo.
     * decreaseRemainReprintCount changes it in memory only, so the next successful update
     * overwrites any local decrements.
     */
    @JvmField
    var remainReprintCount = 0
    /**
     * Set only by setFailInfo. The tryLogin and tryAutoLogin error handlers write failReason
     * directly and leave this object as it was.
     */
    @JvmField
    var failLoginJson: JSONObject? = null
    /**
     * Last server error message. Error handlers set it, tryLogin and tryAutoLogin clear it to null
     * on success, and inviteAndEarnWithEmailSync resets it to an empty string before its request.
     */
    @JvmField
    var failReason: String? = null
    /**
     * These key names are mutable fields, and every read and write below goes through them.
     * Reassigning one at runtime changes which JSON member all of those methods use.
     */
    @JvmField
    var resultKey = "result"
    @JvmField
    var messageKey = "message"
    @JvmField
    var defaultValuesKey = "defaultValues"
    @JvmField
    var emailKey = "email"
    @JvmField
    var freeNumKey = "freeNum"
    @JvmField
    var defaultPhoneKey = "defaultPhone"
    @JvmField
    var defaultReferIdKey = "defaultReferId"
    @JvmField
    var lastOrderNoKey = "last_order_no"
    @JvmField
    var lastCartIdsKey = "last_cart_ids"
    /**
     * RSA public key cached after its first successful load in setAutoLoginSessionKey. If loading
     * fails it stays null, so the next call tries again.
     */
    @JvmField
    var publicKey: PublicKey? = null
    /**
     * Requires a non-null response, because the !! throws otherwise. optString yields an empty
     * string when the response has no message member.
     */
    fun setFailInfo(jsonObject: JSONObject?) {
        failLoginJson = jsonObject
        failReason = jsonObject!!.optString(messageKey)
    }

    /**
     * Inserts the free banners directly after the first item whose id equals "home", ignoring
     * case, and returns the same mutated list. Example: [a, HOME, b] with free banners f1, f2
     * becomes [a, HOME, f1, f2, b]. Without a "home" item indexID stays 0, so [a, b] becomes [a,
     * f1, f2, b]. The first insert uses index 1, so itemList needs at least one element whenever
     * free banners exist.
     */
    fun addFreePCUItemIfHave(itemList: ArrayList<PromoBanner>): ArrayList<PromoBanner> {
        val freeBannerList = freePCUDrawerItems
        if (freeBannerList == null || freeBannerList.size <= 0) {
            return itemList
        }
        var indexID = 0
        for (i in itemList.indices) {
            if ("home".equals(itemList[i].id, true)) {
                indexID = i
                break
            }
        }
        // Offsetting by i keeps the free banners in their original order.
        for (i in freeBannerList.indices) {
            itemList.add(indexID + 1 + i, freeBannerList[i])
        }
        return itemList
    }

    /**
     * One-shot guard for checkDuplicatedCartID. It is set before any test runs, and nothing in
     * this object sets it back to false.
     */
    @JvmField
    var cartIdChecked = false
    /**
     * Created on demand by getAddressBook.
     */
    @JvmField
    var addressBook: ShippingAddressFlow? = null

    /**
     * getInt throws JSONException when "share_earn_num" is missing or not numeric; the exception
     * is caught, so the result stays 0.
     */
    @JvmStatic fun getEarnedFreedCount(): Int {
        var count = 0
        if (accountInfo != null) {
            try {
                count = accountInfo!!.getInt("share_earn_num")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return count
    }

    /**
     * requestUpdate sets this to true. broadcastResultOfUpdateAccountInfo resets it to false on
     * each success or failure broadcast.
     */
    @JvmField
    var isUpdatingAccountInfo = false

    /**
     * Reads the per-SKU count from the nested "free_num_multy" object. A missing object, missing
     * SKU or non-numeric value gives 0.
     */
    @JvmStatic fun getAppFreeCount(sku: String): Int {
        var count = 0
        if (accountInfo != null) {
            try {
                val freeNum = accountInfo!!.getJSONObject("free_num_multy")
                count = freeNum.getInt(sku)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return count
    }

    /**
     * Loads the stored account on first use, so this can answer before any network login in the
     * current process.
     */
    @JvmStatic fun isPolicyAccepted(): Boolean {
        if (accountInfo == null) {
            accountInfo = loadAccountInfo()
        }
        return null != accountInfo && AppUtils.optBoolean(accountInfo!!, "policy_accepted", false)
    }

    /**
     * The fallback comes from the selected size's freeOfferPrice, or -1 when no size is selected.
     * A numeric account "freeNum" overrides it. Example: no account and no selected size returns
     * -1; an account with freeNum 3 returns 3.
     */
    @JvmStatic fun getFreeCount(): Int {
        var count = SizeTypesHelper.sharedController().selectedSize?.freeOfferPrice ?: -1
        if (accountInfo != null) {
            try {
                count = accountInfo!!.getInt(freeNumKey)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return count
    }

    /**
     * Returns null when there is no account or no "sessionKey" member. Every exception is
     * swallowed, so callers only ever see a string or null.
     */
    @JvmStatic fun getSessionKey(): String? {
        var ret: String? = null
        try {
            if (accountInfo != null && accountInfo!!.has("sessionKey")) {
                ret = accountInfo!!.getString("sessionKey")
            }
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * Copies the "elv" object into a string map, using getString so non-string values come back as
     * their text. A null account throws at the !! inside the try and yields null. An empty "elv"
     * object also yields null, because names() returns null for an object with no members.
     */
    @JvmStatic val eLVInforamtions: HashMap<String, String>?
        get() {
            try {
                if (accountInfo!!.has("elv")) {
                    val elv = accountInfo!!.getJSONObject("elv")
                    val elvResp = HashMap<String, String>()
                    val array = elv.names()
                    for (i in 0 until array.length()) {
                        val key = array[i] as String
                        elvResp[key] = elv.getString(key)
                    }
                    return elvResp
                }
            } catch (e: Exception) {
            }
            return null
        }

    @JvmStatic fun getEmail(): String? {
        var email: String? = null
        if (accountInfo != null && !accountInfo!!.isNull(emailKey)) {
            try {
                email = accountInfo!!.getString(emailKey)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return email
    }

    /**
     * Returns an empty string rather than null when the account is missing or has no
     * "country_of_issuance".
     */
    @JvmStatic val cCCountry: String
        get() {
            try {
                if (accountInfo != null) {
                    return accountInfo!!.getString("country_of_issuance")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return ""
        }

    @JvmStatic fun getCCNumber(): String? {
        var ccNum: String? = null
        if (accountInfo != null) {
            try {
                ccNum = accountInfo!!.getString("cc_num")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ccNum
    }

    /**
     * Maps "email_verify_needed" to 1 and "email_verify_sent" to 2. Any other value, an empty
     * value or an absent member gives 0.
     */
    @JvmStatic val emailStatus: Int
        get() {
            if (accountInfo != null && !accountInfo!!.isNull("email_verify_status")) {
                val email_verify_status = accountInfo!!.optString("email_verify_status")
                if (!TextUtils.isEmpty(email_verify_status)) {
                    if ("email_verify_needed" == email_verify_status) {
                        return 1
                    } else if ("email_verify_sent" == email_verify_status) {
                        return 2
                    }
                }
            }
            return 0
        }

    @JvmStatic fun getCardType(): String? {
        var cardType: String? = null
        if (accountInfo != null) {
            try {
                cardType = accountInfo!!.getString("card_type")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return cardType
    }

    fun getLastPaymentType(): String? {
        var payment_type: String? = null
        if (accountInfo != null) {
            try {
                payment_type = accountInfo!!.getString("last_payment_type")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return payment_type
    }

    /**
     * Returns an empty string when the member is absent or null, so callers can test with isEmpty.
     * A read failure is reported through AppLog.sendExceptionToGA.
     */
    @JvmStatic fun getRechargeAgreementId(): String {
        if (accountInfo != null && !accountInfo!!.isNull("recharge_agreement_id")) {
            try {
                return accountInfo!!.getString("recharge_agreement_id")
            } catch (e: Exception) {
                AppLog.sendExceptionToGA(e)
            }
        }
        return ""
    }

    /**
     * True only when both "recharge_agreement_id" and "cc_num" exist and are non-empty. If either
     * member is missing, getString throws, the error is logged, and the result stays false.
     */
    @JvmStatic fun getRememberForUser(): Boolean {
        var bRet = false
        if (accountInfo != null) {
            try {
                val strAgreeId = accountInfo!!.getString("recharge_agreement_id")
                val strCardNum = accountInfo!!.getString("cc_num")
                bRet = !strAgreeId.isEmpty() && !strCardNum.isEmpty()
            } catch (e: Exception) {
                AppLog.sendExceptionToGA(e)
            }
        }
        return bRet
    }

    @JvmStatic fun getRememberSwitchValue(): Boolean {
        return if (accountInfo != null) {
            AppUtils.optBoolean(accountInfo!!, "remembered_for_user", false)
        } else false
    }

    @JvmStatic fun getBillingZipCode(): String {
        if (accountInfo != null && !accountInfo!!.isNull("billing_postal_code")) {
            try {
                return accountInfo!!.getString("billing_postal_code")
            } catch (e: Exception) {
                AppLog.sendExceptionToGA(e)
            }
        }
        return ""
    }

    val isTestCC: Boolean
        get() {
            if (accountInfo != null && !accountInfo!!.isNull("test_cc_num")) {
                try {
                    return accountInfo!!.getBoolean("test_cc_num")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return false
        }

    /**
     * Same rule as isVariationBaseline: a missing account, a missing "ab_test" object or a missing
     * test name all count as the baseline "A".
     */
    @JvmStatic fun isPopUpVariationBaseline(abtestName: String?): Boolean {
        if (accountInfo != null) {
            val abTestJson = accountInfo!!.optJSONObject("ab_test")
            if (abTestJson != null) {
                return abTestJson.optString(abtestName, "A") == "A"
            }
        }
        return true
    }

    /**
     * Returns true when the A/B test variation is the baseline "A" or unknown.
     */
    @JvmStatic fun isVariationBaseline(abtestName: String?): Boolean {
        // Example: with ab_test {"x":"B"}, "x" returns false and "y" returns true. If a test's
        // value is a nested object, optString returns its JSON text, which never equals "A", so
        // that test reads as non-baseline.
        if (accountInfo != null) {
            val abTestJson = accountInfo!!.optJSONObject("ab_test")
            if (abTestJson != null) {
                return abTestJson.optString(abtestName, "A") == "A"
            }
        }
        return true
    }

    val isPasskeyExist: Boolean
        get() = if (accountInfo != null && !accountInfo!!.isNull("passkey_exist")) {
            JsonUtil.optBoolean(accountInfo, "passkey_exist", false)
        } else {
            false
        }

    /**
     * Empty until updateAccountInfo copies "ref_invite_code"; clearAccountData sets it back to
     * empty.
     */
    @JvmStatic fun getRefInviteCode(): String {
        return refInviteCode
    }

    @JvmStatic fun getFreePhotoPrintedCount(): Int {
        var count = 0
        if (accountInfo != null) {
            try {
                count = accountInfo!!.getInt("free_photo_printed")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return count
    }

    @JvmStatic fun getRemainReprintCount(): Int {
        return remainReprintCount
    }

    val isPasswordExist: Boolean
        get() = if (accountInfo != null && !accountInfo!!.isNull("password_exist")) {
            JsonUtil.optBoolean(accountInfo, "password_exist", false)
        } else {
            false
        }

    /**
     * In-memory only; nothing here saves the new value.
     */
    @JvmStatic fun decreaseRemainReprintCount() {
        remainReprintCount--
    }

    @JvmStatic fun getAvatar(): String? {
        var avatar: String? = null
        if (accountInfo != null && !accountInfo!!.isNull("customer_avatar")) {
            try {
                avatar = accountInfo!!.getString("customer_avatar")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return avatar
    }

    @JvmStatic fun getInviteCode(): String? {
        var code: String? = null
        if (accountInfo != null) {
            try {
                code = accountInfo!!.getString("invite_code")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return code
    }

    /**
     * Returns a fresh empty object when the member is absent, so callers never get null. Changes
     * made to that fresh object are not kept in the account.
     */
    val inviteJson: JSONObject
        get() {
            if (accountInfo != null && accountInfo!!.optJSONObject("invite_earn_message") != null) {
                return accountInfo!!.optJSONObject("invite_earn_message")
            }
            return JSONObject()
        }

    /**
     * Null when there is no account, the member is absent or null, or the read fails.
     * saveAccountInfo only sends a user id to analytics when this is non-null.
     */
    @JvmStatic fun getBaseId(): String? {
        val baseId = if (accountInfo != null && !accountInfo!!.isNull("customer_base_id")) {
            try {
                accountInfo!!.getString("customer_base_id")
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
        } else {
            return null
        }
        return baseId
    }

    /**
     * Reads defaultValues.defaultReferId and returns an empty string when either level is missing.
     * syncAddressAndReferral treats that empty string the same as "-1" and "0".
     */
    @JvmStatic fun getShippingAccountRef(): String? {
        if (accountInfo != null && !accountInfo!!.isNull(defaultValuesKey)) {
            try {
                return accountInfo!!.getJSONObject(defaultValuesKey).getString(defaultReferIdKey)
            } catch (e: Exception) {
                AppLog.sendExceptionToGA(e)
            }
        }
        return ""
    }

    @JvmStatic val dateCreated: String?
        get() {
            if (accountInfo != null && !accountInfo!!.isNull("date_created")) {
                try {
                    return accountInfo!!.getString("date_created")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return null
        }

    @JvmStatic val accountFirstName: String?
        get() {
            if (accountInfo != null && !accountInfo!!.isNull("first_name")) {
                try {
                    return accountInfo!!.getString("first_name")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return null
        }

    @JvmStatic val accountLastName: String?
        get() {
            if (accountInfo != null && !accountInfo!!.isNull("last_name")) {
                try {
                    return accountInfo!!.getString("last_name")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return null
        }

    @JvmStatic val accountPhoneNumber: String?
        get() {
            if (accountInfo != null && !accountInfo!!.isNull(defaultValuesKey)) {
                try {
                    return accountInfo!!.getJSONObject(defaultValuesKey).getString(
                        defaultPhoneKey
                    )
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return null
        }

    /**
     * optString converts a non-string value to text. setAutoLoginSessionKey passes this value to
     * AppState as the auto-login customer id.
     */
    val extBaseId: String?
        get() = if (accountInfo != null && !accountInfo!!.isNull("ext_base_id")) {
            accountInfo!!.optString("ext_base_id")
        } else {
            null
        }

    /**
     * On the first call with no account in memory, this loads the stored copy and re-records its
     * session key for auto-login. Once accountInfo is set, it just returns true, even if that JSON
     * carries no session key.
     */
    @JvmStatic fun hasLogin(): Boolean {
        if (accountInfo == null) {
            accountInfo = loadAccountInfo()
            if (!TextUtils.isEmpty(getSessionKey())) {
                setAutoLoginSessionKey(getSessionKey())
            }
        }
        return null != accountInfo
    }

    /**
     * A non-empty "last_order_no" marks the user as returning; an absent or null member does not.
     */
    @JvmStatic val isReturningUser: Boolean
        get() = !TextUtils.isEmpty(getLastOrderNo())

    /**
     * Loads the stored account if needed. Returns true only for a positive "fp_purchase_count"; a
     * missing or non-numeric count stays 0 and gives false. The isUserBuyOn getters below follow
     * the same steps with their own count keys.
     */
    val isUserBuyOnFP: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("fp_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("fp_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }

    @JvmStatic val isUserBuyOnFcuk: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("fc_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("fc_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }

    @JvmStatic val isUserBuyOnInk: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("ink_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("ink_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }

    @JvmStatic val isUserBuyOnPT: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("pt_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("pt_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }
    @JvmStatic val isUserBuyOnPB: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("pb_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("pb_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }
    val isUserBuyOnGift: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var count = 0
            if (accountInfo != null && !accountInfo!!.isNull("gift_purchase_count")) {
                try {
                    count = accountInfo!!.getInt("gift_purchase_count")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return count > 0
        }
    /**
     * Inverse logic: true when "is_customer_pb" is absent, null, non-numeric or 0. Any other
     * integer, for example 2, gives false. isNewToPT below works the same way with
     * "is_customer_pt".
     */
    @JvmStatic val isNewToPB: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var is_customer_pb = 0
            if (accountInfo != null && !accountInfo!!.isNull("is_customer_pb")) {
                try {
                    is_customer_pb = accountInfo!!.getInt("is_customer_pb")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return 0 == is_customer_pb
        }
    @JvmStatic val isNewToPT: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            var is_customer_pt = 0
            if (accountInfo != null && !accountInfo!!.isNull("is_customer_pt")) {
                try {
                    is_customer_pt = accountInfo!!.getInt("is_customer_pt")
                } catch (e: Exception) {
                    AppLog.sendExceptionToGA(e)
                }
            }
            return 0 == is_customer_pt
        }
    /**
     * True unless the account flag is present and true. isNewToGift and isNewToFC below apply the
     * same rule to their own flags.
     */
    @JvmStatic val isNewToInkMyOrders: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            return !AppUtils.optBoolean(accountInfo, "is_real_customer_ink", false)
        }
    val isNewToGift: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            return !AppUtils.optBoolean(accountInfo, "is_customer_fg", false)
        }
    @JvmStatic val isNewToFC: Boolean
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            return !AppUtils.optBoolean(accountInfo, "is_customer_fc", false)
        }
    @JvmStatic val isGarleVelFromDrawerEnabled: Boolean
        get() = if (accountInfo != null) {
            AppUtils.optBoolean(accountInfo!!, "garlevel_drawer_enable", false)
        } else false

    // is show account notice on drawer
    fun showDrawerAccountNotice(): Boolean {
        return PreferenceStore.instance().getBoolean("is_first_see_drawer_account", true)
    }

    /**
     * clearAccountData removes this key, so the notice defaults back to true for the next account.
     */
    fun hasSeenDrawerAccount() {
        PreferenceStore.instance()
            .putBoolean("is_first_see_drawer_account", false)
    }

    /**
     * Looks up the preferred address for the current account email. If getEmail returns null, the
     * lookup is made with null.
     */
    @JvmStatic fun hasAddress(): Boolean {
        AddressManager.getInstance()
        val email = getEmail()
        ShippingAddressManager.getInstance()
        return AddressManager.findPreferredAddress(email) != null
    }

    /**
     * Changes only the in-memory account; the value is not persisted, and it is lost when the
     * stored copy is reloaded or replaced. Does nothing when no account is loaded.
     */
    @JvmStatic fun updateFreeCount(free: Int) {
        if (accountInfo == null) return
        try {
            accountInfo!!.put(freeNumKey, free)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * hasLogin may first load the stored account so there is an object to write into. Passing null
     * removes the member, because org.json's put drops a key whose value is null;
     * getShippingAccountRef then returns an empty string. The change is not saved.
     */
    @JvmStatic fun updateShippingAddress(defaultValues: JSONObject?) {
        if (hasLogin()) {
            try {
                accountInfo!!.put(defaultValuesKey, defaultValues)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic fun requestUpdate() {
        requestUpdate(null)
    }

    /**
     * With no account, this reports an error at once without sending anything. Otherwise it asks
     * MergeApiRequester for the "customer" data and passes the caller's callback through.
     */
    @JvmStatic fun requestUpdate(callback: ApiClient.ApiCallback?) {
        if (accountInfo == null) {
            if (callback != null) {
                callback.onError(null)
            }
            return
        }
        try {
            // This flag is cleared again only by broadcastResultOfUpdateAccountInfo.
            isUpdatingAccountInfo = true
            val apiList = ArrayList<String>()
            apiList.add("customer")
            MergeApiRequester.getInstance().requestMergeData(false, false, apiList, callback)
        } catch (e: Exception) {
            broadcastResultOfUpdateAccountInfo(false)
            AppLog.error(e.toString())
            callback?.onError(null)
        }
    }

    /**
     * Three outcomes. If result is true, the response becomes the account and is saved, synced and
     * broadcast as success. If result is false with error 3, the call returns quietly with no
     * broadcast. Any other false result, a null response, or a response without a boolean result
     * throws into the catch, which broadcasts failure.
     */
    @JvmStatic fun updateAccountInfo(accountInfo: JSONObject?) {
        try {
            if (null != accountInfo && accountInfo.getBoolean(resultKey)) {
                // keep the current sessionKey when the response carries none
                if (TextUtils.isEmpty(accountInfo.optString("sessionKey")) && !TextUtils.isEmpty(
                        getSessionKey()
                    )
                ) {
                    accountInfo.put("sessionKey", getSessionKey())
                }
                // The session key is copied in before the swap, so saveAccountInfo persists it and
                // keeps AppState and LoginState signed in.
                this.accountInfo = accountInfo
                remainReprintCount = accountInfo.optInt("remain_reprint_count", 0)
                refInviteCode = accountInfo.optString("ref_invite_code")
                SweepstakesDrawer.updateJson(accountInfo)
                // This must come after the field assignment above, because saveAccountInfo reads
                // the field rather than its argument for the session key, user id and SMS
                // switches.
                saveAccountInfo(accountInfo)
                syncAddressAndReferral()
                Logger.e("Account", "account info updated")
                broadcastResultOfUpdateAccountInfo(true)
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
                PageSetup.setUserAttributes()
            } else if (null != accountInfo && !accountInfo.getBoolean(resultKey)) {
                // Error code 3 is treated as "no change": nothing is thrown and no broadcast is
                // sent.
                if (3 != accountInfo.optInt("error")) {
                    throw Exception("Exception-getAccountInfo")
                }
            } else {
                throw Exception("Exception-getAccountInfo")
            }
        } catch (e: Exception) {
            broadcastResultOfUpdateAccountInfo(false)
            e.printStackTrace()
            AppLog.error(e.toString())
        }
    }

    /**
     * Only update account info when email matches with current account
     * @param accountInfo
     */
    @JvmStatic fun updateDirectly(accountInfo: JSONObject?) {
        // Requires both a current account and a response; otherwise this is a no-op.
        if (this.accountInfo == null || accountInfo == null) {
            return
        }
        try {
            // The emails are compared ignoring case. If the current account has no email, the !!
            // throws and the catch only logs it. Unlike updateAccountInfo, this path does not
            // check result, broadcast, refresh remainReprintCount or refInviteCode, or sync
            // addresses.
            if (getEmail()!!.equals(accountInfo.getString(emailKey), ignoreCase = true)) {
                if (TextUtils.isEmpty(accountInfo.optString("sessionKey")) && !TextUtils.isEmpty(
                        getSessionKey()
                    )
                ) {
                    accountInfo.put("sessionKey", getSessionKey())
                }
                this.accountInfo = accountInfo
                saveAccountInfo(accountInfo)
                Logger.e("Account", "account info updated")
                PageSetup.setUserAttributes()
            }
        } catch (e: Exception) {
            AppLog.error(e.toString())
        }
    }

    /**
     * Sends a local broadcast with action "refresh_remain_count" and a success flag. It also ends
     * the update started by requestUpdate by clearing isUpdatingAccountInfo.
     */
    fun broadcastResultOfUpdateAccountInfo(resultSuccess: Boolean) {
        isUpdatingAccountInfo = false
        val intent = Intent()
        intent.action = "refresh_remain_count"
        intent.putExtra("isGetAccountInfoSuccessfully", resultSuccess)
        LocalBroadcastManager.getInstance(app!!).sendBroadcast(intent)
    }

    fun onLoginSuccess() {
        NewPhotoABHelper.reset()
    }

    /**
     * Callback used by the login, create, reset-password and invite calls. onFailure receives the
     * server's error JSON.
     */
    interface AccountCallback {
        fun onSuccess(response: JSONObject?)
        fun onFailure(response: JSONObject?)
    }

    @JvmStatic fun setIsELVChargeback(isEnabled: Boolean) {
    }

    /**
     * Posts the email and password to the verify-account URL, adding the current session key when
     * one exists.
     */
    @JvmStatic fun tryLogin(mail: String?, password: String?, callback: AccountCallback?) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {

            override fun onSuccess(response: JSONObject?) {
                // Order matters here: accountInfo is assigned before saveAccountInfo, which reads
                // the field, and setAutoLoginSessionKey runs after both so it picks up the new
                // account's key and email.
                onLoginSuccess()
                accountInfo = response
                failReason = null

                GarleVelHelper.getInstance()
                GarleVelRepository.getInstance().clearGarleVelBCInfo()
                GarleVelHelper.getInstance()
                GarleVelRepository.getInstance().clearPostUpsellBCrInfo()

                saveAccountInfo(response)
                syncAddressAndReferral()
                setAutoLoginSessionKey(getSessionKey())
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
                PageSetup.setUserAttributes()
                if (null != callback) {
                    callback.onSuccess(response)
                }
            }

            override fun onError(response: JSONObject?) {
                // Only the in-memory account is dropped; the stored copy is untouched, so a later
                // hasLogin can load it again. A null error response throws at the !!.
                accountInfo = null
                failReason = response!!.optString(messageKey)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlAccountVerify())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["email"] = mail
        params["password"] = password
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * A successful reset changes no account state; only the caller is told. An error records the
     * message through setFailInfo.
     */
    @JvmStatic fun tryResetPassword(mail: String?, callback: AccountCallback?) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {

            override fun onSuccess(response: JSONObject?) {
                if (null != callback) {
                    callback.onSuccess(response)
                }
            }

            override fun onError(response: JSONObject?) {
                setFailInfo(response)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlForgetPasword())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["email"] = mail
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * Posts names, email and password to the create-account URL. The invite code and link are
     * added only when non-empty. Unlike tryLogin, success does not clear failReason.
     */
    @JvmStatic fun tryCreateAccount(
        mail: String?,
        password: String?,
        firstName: String?,
        lastName: String?,
        inviteCode: String?,
        inviteLink: String?,
        callback: AccountCallback?
    ) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {

            override fun onSuccess(response: JSONObject?) {
                onLoginSuccess()
                accountInfo = response
                // Stores -1 under "payment_remeber_pay_method", the same value
                // clearLocalInstanceInfo writes on sign-out.
                PreferenceStore.instance()
                    .putInt(-1, "payment_remeber_pay_method")
                // This runs before saveAccountInfo, which is fine here because
                // syncAddressAndReferral reads only the in-memory field assigned just above.
                syncAddressAndReferral()
                saveAccountInfo(response)
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
                PageSetup.setUserAttributes()
                setAutoLoginSessionKey(getSessionKey())
                if (null != callback) {
                    callback.onSuccess(response)
                }
            }

            override fun onError(response: JSONObject?) {
                setFailInfo(response)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlAccountCreate())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["first_name"] = firstName
        params["last_name"] = lastName
        params["email"] = mail
        params["password"] = password
        if (!TextUtils.isEmpty(inviteCode)) {
            params["invite_code"] = inviteCode
        }
        if (!TextUtils.isEmpty(inviteLink)) {
            params["invite_link"] = inviteLink
        }
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    @JvmStatic fun onUpdateSuccess(response: JSONObject?) {
        updateAccountInfo(response)
    }

    @JvmStatic fun onUpdateFailed(response: JSONObject?) {
        broadcastResultOfUpdateAccountInfo(false)
    }

    /**
     * Uses the same create-account URL as tryCreateAccount, but sends Facebook identity fields
     * instead of a password. Null name, email or id values are sent as empty strings.
     */
    @JvmStatic fun tryLoginUsingFacebookToken(
        facebookId: String?,
        email: String?,
        firstName: String?,
        lastName: String?,
        inviteCode: String?,
        inviteLink: String?,
        callback: AccountCallback?
    ) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {
            override fun onSuccess(response: JSONObject?) {
                onLoginSuccess()
                accountInfo = response
                saveAccountInfo(response)
                syncAddressAndReferral()
                setAutoLoginSessionKey(getSessionKey())
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
                PageSetup.setUserAttributes()
                if (null != callback) {
                    callback.onSuccess(response)
                }
            }

            override fun onError(response: JSONObject?) {
                setFailInfo(response)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlAccountCreate())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        // When there is no current Facebook access token, the !! throws, the token becomes an
        // empty string, and the request is still sent.
        var token: String
        try {
            token = AccessToken.getCurrentAccessToken()!!.token
        } catch (e: Exception) {
            e.printStackTrace()
            token = ""
        }
        params["first_name"] = firstName ?: ""
        params["last_name"] = lastName ?: ""
        params["email"] = email ?: ""
        params["facebook_id"] = facebookId ?: ""
        params["facebook_token"] = token
        if (!TextUtils.isEmpty(inviteCode)) {
            params["invite_code"] = inviteCode
        }
        if (!TextUtils.isEmpty(inviteLink)) {
            params["invite_link"] = inviteLink
        }
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * Uses the create-account URL with a Google token; the success and error handling match the
     * Facebook path.
     */
    @JvmStatic fun tryLoginUsingGoogleSignToken(
        email: String?,
        firstName: String?,
        lastName: String?,
        googleToken: String?,
        inviteCode: String?,
        inviteLink: String?,
        callback: AccountCallback?
    ) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {
            override fun onSuccess(response: JSONObject?) {
                onLoginSuccess()
                accountInfo = response
                saveAccountInfo(response)
                syncAddressAndReferral()
                setAutoLoginSessionKey(getSessionKey())
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
                PageSetup.setUserAttributes()
                if (null != callback) {
                    callback.onSuccess(response)
                }
            }

            override fun onError(response: JSONObject?) {
                setFailInfo(response)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlAccountCreate())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["first_name"] = firstName ?: ""
        params["last_name"] = lastName ?: ""
        params["email"] = email ?: ""
        // Unlike the name and email fields, a null googleToken is not replaced with an empty
        // string.
        params["google_token"] = googleToken
        if (!TextUtils.isEmpty(inviteCode)) {
            params["invite_code"] = inviteCode
        }
        if (!TextUtils.isEmpty(inviteLink)) {
            params["invite_link"] = inviteLink
        }
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * Exchanges an install/client id and an email token for a session through the
     * generate-session-key URL, sending them as "from" and "key".
     */
    fun tryAutoLogin(clientId: String?, emailToken: String?, callback: AccountCallback?) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {
            override fun onSuccess(response: JSONObject?) {
                onLoginSuccess()
                accountInfo = response
                failReason = null
                saveAccountInfo(response)
                syncAddressAndReferral()
                setAutoLoginSessionKey(getSessionKey())
                // Here the caller is told before the cart photo count is reset.
                // PageSetup.setUserAttributes is not called on this path.
                if (null != callback) {
                    callback.onSuccess(response)
                }
                if (!TextUtils.isEmpty(getLastOrderNo())) {
                    Cart.getInstance().setInitialPhotoCount(-1)
                }
            }

            override fun onError(response: JSONObject?) {
                accountInfo = null
                failReason = response!!.optString(messageKey)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlGenerateSessionKey())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["from"] = clientId
        params["key"] = emailToken
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * Brings the address module in line with the current account. It first sets the user details,
     * then resolves a referral id and records whether this is a new user, and finally asks for the
     * account's address list.
     */
    fun syncAddressAndReferral() {
        // Set account info to AddressManager
        setAddressUserInfo()
        val referralCode = DeepLinkManager.sharedController().referralCode
        var referralId = getShippingAccountRef()
        AddressManager.getInstance()
        val referrals = ReferralStore.getKnownFromListALL()
        var find = false
        // Only an unset referral ("", "-1" or "0") is resolved from the deep link. An existing id
        // such as "42" is kept and saved as is.
        if (TextUtils.isEmpty(referralId) || "-1" == referralId || "0" == referralId) {
            if (!TextUtils.isEmpty(referralCode) && referrals != null) {
                // Labels are compared both with the raw code and with '+' turned into spaces.
                // Example: a code "Word+Two" matches a label "word two"; the matching entry's code
                // then becomes the referral id.
                val referralOther = referralCode!!.replace("+", " ")
                for (i in referrals.indices) {
                    val name = referrals[i].label
                    if (name.compareTo(
                            referralCode,
                            ignoreCase = true
                        ) == 0 || name.compareTo(referralOther, ignoreCase = true) == 0
                    ) {
                        referralId = referrals[i].code
                        find = true
                        break
                    }
                }
            }
            // With no match, or no deep-link code, the id falls back to "-1", which marks the user
            // as new below.
            if (!find) {
                referralId = "-1"
            }
        }
        if (referralId == null || "-1" == referralId || "0" == referralId) {
            AddressConfig.setIsNewUser(true)
        } else {
            AddressConfig.setIsNewUser(false)
            ReferralStore.saveReferral(referralId)
            ReferralStore.setAmplitudeUserProperty(referralId)
        }
        // This is requested even when getEmail returns null.
        AddressManager.requestAddressList(getEmail())
    }

    /**
     * Signs out locally. With resetAccounInfo true it first tells the server; it then drops the
     * account from memory and storage, clears auto-login, and removes many per-user preference
     * keys and caches.
     */
    fun clearAccountData(resetAccounInfo: Boolean) {
        UpsellManager.getInstance().leaveUpsellMode()
        // The logout request has to go out before accountInfo is cleared, because
        // sendLogoutToServer needs the current session key.
        if (resetAccounInfo) {
            sendLogoutToServer()
        }

        val cardNumber = PaymentDialogActivity.savedCardNumber
        // The email is read before the account is cleared, because the per-email preference key
        // below is built from it.
        val email = getEmail()
        accountInfo = null
        ChatRepository.warmUp()
        AnalyticsEvents.resetUser()
        refInviteCode = ""
        // Passing null removes the stored JSON. saveAccountInfo then pushes a null session key to
        // AppState and ValueBroadcaster and sets LoginState to signed out.
        saveAccountInfo(null)
        FPABTestRepository.setIsReady(false)
        clearLocalInstanceInfo()
        removeAutoLoginSessionKey()
        val sweepstakesDrawer = SweepstakesDrawer
        SweepstakesDrawer.needsUpdate = true
        sweepstakesDrawer.updateJson(null)
        // AccountSignInHelper.logoutByUser runs only when GoogleAPIProvider reports no sign-in
        // status.
        if (!GoogleAPIProvider.getSignStatus()) {
            AccountSignInHelper.logoutByUser(BaseActivity.getLastPossibleActivity())
        }

        DeviceDataUtil.clearBrainTreeCorrelationId()
        PreferenceStore.instance().remove("select_matte_finish")
        PreferenceStore.instance().remove("homeBanner")
        PreferenceStore.instance().remove("banners_on_order_page")
        PreferenceStore.instance().remove("banners_on_contact_page")
        Cart.getInstance().clearUpsellingState()
        Cart.getInstance().screenIndex = 1
        PreferenceStore.instance().remove("MarketCollect_ScreenIndex")
        //remove current garlevel listItems
        MDCardCacheManager.clearCardItems()
        MDCardCacheManager.getInstance().clearLastClicked()
        val rewardsByStatus = RewardsManager.getInstance().rewardsByStatus
        if (rewardsByStatus != null) rewardsByStatus.clear()
        // remove kept account and password when signing out
        PreferenceStore.instance()
            .remove("Sign_page_show_password")
        PreferenceStore.instance().remove("Sign_page_name")
        PreferenceStore.instance().remove("Sign_page_password")
        PreferenceStore.instance().remove("pament_upgrade_shipping")
        PreferenceStore.instance().remove("latest_pay_method")
        // The key is the email followed by a fixed suffix. If there was no email, Kotlin's
        // nullable string concatenation produces a key that starts with "null".
        val keyCraftyOriginalSelect: String =
            email + "crafty_original_select_data"
        PreferenceStore.instance().remove(keyCraftyOriginalSelect)
        // That experiment's promo code is itself used as a preference key, so that entry is
        // removed by the code's value.
        val abtestData: FPABTestRepository.ABTestModel? =
            FPABTestRepository.getABTestModel("select_sizes_sale_experiment")
        if (null != abtestData && !TextUtils.isEmpty(abtestData.promo_code)) {
            PreferenceStore.instance().remove(abtestData.promo_code!!)
        }
        // garleVel
        PreferenceStore.instance().remove("is_first_see_drawer_garlevel")
        PreferenceStore.instance()
            .remove("is_drawer_garlevel_clicked")
        PreferenceStore.instance()
            .remove("is_drawer_reward_clicked")
        // clear red dot flags in drawer
        PreferenceStore.instance()
            .remove("key_seen_in_drawer_reward")
        PreferenceStore.instance()
            .remove("key_seen_in_drawer_pb")
        PreferenceStore.instance()
            .remove("key_seen_in_drawer_fp")
        PreferenceStore.instance()
            .remove("key_seen_in_drawer_ink")
        PreferenceStore.instance()
            .remove("key_seen_in_drawer_gift")
        PreferenceStore.instance().remove("key_seen_in_drawer_fc")
        PreferenceStore.instance()
            .remove("is_first_see_drawer_account")
        PreferenceStore.instance()
            .remove("mystery_gift_seen_in_drawer")
        // clear status of menu item was clicked
        PreferenceStore.instance()
            .remove("mystery_gift_click_drawer")
        PreferenceStore.instance()
            .remove("RefreshGarleVelListRank")

        // Clear smsPOSwitch
        SmsPoSwitchManager.smsTextPOSwitch = SmsTextOptInPoSwitch("OFF", "OFF", "OFF")
        SMSTextOptInDataItem("", "", "", "", emptyList<SMSTextOptInClickData>(), "", "")
        AppPreferences.instance().remove("session_count")
        // Reset Attentive user identifiers to the visitor id only
        val attentiveManager = AttentiveManager.getInstance()
        // Replaces the identifier set with one that keeps only the existing visitor id and clears
        // every other identifier. This runs only when the manager has a config.
        val identifierStore = attentiveManager.config
        if (identifierStore != null) {
            val visitorId = identifierStore.identifiers.visitorId
            Validator.verifyNotNull(visitorId, "visitorId")
            val userIdentifiers = UserIdentifiers()
            userIdentifiers.visitorId = visitorId
            userIdentifiers.clientUserId = null
            userIdentifiers.phone = null
            userIdentifiers.email = null
            userIdentifiers.sessionId = null
            userIdentifiers.keyId = null
            userIdentifiers.customIdentifiers = Collections.emptyMap()
            identifierStore.identifiers = userIdentifiers
        }
        // Marks the user as unidentified whether or not a config was present.
        attentiveManager.isIdentified = false
        AppPreferences.instance().remove("session_count")

        UpsellManager.getInstance()
        PreferenceStore.instance().putBoolean(
            "show_my_deals_from_deeplink",
            false
        )
        NewPhotoABHelper.reset()
    }

    /**
     * Overwrites the shipping and payment fields with empty strings instead of removing them. The
     * reference and remembered pay method are set to -1.
     */
    @JvmStatic fun clearLocalInstanceInfo() {
        PreferenceStore.instance().putString("shippingaddress_first_name", "")
        PreferenceStore.instance().putString("shippingaddress_last_name", "")
        PreferenceStore.instance().putString("shippingaddress_address_line1", "")
        PreferenceStore.instance().putString("shippingaddress_address_via", "")
        PreferenceStore.instance().putString("shippingaddress_address_numerocivico", "")
        PreferenceStore.instance().putString("shippingaddress_address_line2", "")
        PreferenceStore.instance().putString("shippingaddress_city", "")
        PreferenceStore.instance().putString("shippingaddress_county", "")
        PreferenceStore.instance().putString("shippingaddress_state", "")
        PreferenceStore.instance().putInt(-1, "shippingaddress_reference")
        PreferenceStore.instance().putString("shippingaddress_zipcode", "")
        PreferenceStore.instance().putString("shippingaddress_phone", "")
        PreferenceStore.instance().putInt(-1, "payment_remeber_pay_method")
        PreferenceStore.instance().putString("payment_credit_number", "")
        PreferenceStore.instance().putString(
            "payment_credit_expiration_date",
            ""
        )
        PreferenceStore.instance().putString("referralOther", "")
    }

    /**
     * Logs cart change code 21 before signing out. The account is cleared only if hasLogin, which
     * may first load the stored copy, finds one.
     */
    @JvmStatic fun logoutByUserByLocale() {
        MarketCollectTracker.getInstance()
        MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 21)
        if (hasLogin()) {
            clearAccountData(true)
        }
    }

    /**
     * The session key is saved as "expired_sessionkey" before clearAccountData removes it from
     * memory. The cart change code here is 11.
     */
    @JvmStatic fun logoutByUser() {
        if (!TextUtils.isEmpty(getSessionKey())) {
            PreferenceStore.instance()
                .putString("expired_sessionkey", getSessionKey())
        }
        MarketCollectTracker.getInstance()
        MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 11)
        clearAccountData(true)
    }

    /**
     * Same as logoutByUser, but passes false to clearAccountData, so no logout request is sent to
     * the server.
     */
    fun logoutByDeleteUser() {
        if (!TextUtils.isEmpty(getSessionKey())) {
            PreferenceStore.instance()
                .putString("expired_sessionkey", getSessionKey())
        }
        MarketCollectTracker.getInstance()
        MarketCollectTracker.saveCartChange(
            Cart.getInstance().cartGuid,
            11
        )
        clearAccountData(false)
    }

    /**
     * Logs cart change code 3 and still sends the logout request, using the key that is about to
     * be cleared.
     */
    fun logoutBySessionExpired() {
        if (!TextUtils.isEmpty(getSessionKey())) {
            PreferenceStore.instance()
                .putString("expired_sessionkey", getSessionKey())
        }
        MarketCollectTracker.getInstance()
        MarketCollectTracker.saveCartChange(Cart.getInstance().cartGuid, 3)
        clearAccountData(true)
    }

    /**
     * getAddressBook ensures a ShippingAddressFlow exists before its current address is read and
     * put on the cart. Any failure is only reported through AppLog.sendExceptionToGA.
     */
    @JvmStatic fun setPreSelectedAddress() {
        // set default shipping address
        try {
            getAddressBook()
            val current = ShippingAddressFlow.getCurrentAddress()
            Cart.getInstance().setShippingAddress(current)
        } catch (e: Exception) {
            AppLog.sendExceptionToGA(e)
        }
    }

    @JvmStatic fun isValidPassword(password: String?): Boolean {
        return true
    }

    /**
     * Posts the invitee as "email" and the sender as "target". On success the response replaces
     * the account, keeping the old session key when the response has none.
     */
    fun inviteAndEarnWithEmail(to: String?, from: String?, callback: AccountCallback?) {
        ApiClient.getsInstance()
        val apiCallback = object : ApiClient.ApiCallback() {

            override fun onSuccess(response: JSONObject?) {
                // keep the current sessionKey when the response carries none
                try {
                    if (TextUtils.isEmpty(response?.optString("sessionKey")) && !TextUtils.isEmpty(
                            getSessionKey()
                        )
                    ) {
                        response!!.put("sessionKey", getSessionKey())
                    }
                    // If adding the session key throws JSONException, the account is not replaced
                    // and callback.onSuccess is never called.
                    accountInfo = response
                    saveAccountInfo(response)
                    if (null != callback) {
                        callback.onSuccess(response)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(response: JSONObject?) {
                setFailInfo(response)
                if (null != callback) {
                    callback.onFailure(response)
                }
            }
        }
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlInviteAndEarn())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["email"] = to
        params["target"] = from
        ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
    }

    /**
     * Blocking version of inviteAndEarnWithEmail: Call.execute runs on the calling thread, so that
     * thread waits for the network.
     */
    @JvmStatic fun inviteAndEarnWithEmailSync(to: String?, from: String?) {
        // Starting from an empty string means the caller can read failReason afterwards; it stays
        // empty on success or when a failed response has no message.
        failReason = ""
        ApiClient.getsInstance()
        val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlInviteAndEarn())
        val params = HashMap<String, String?>()
        ApiClient.addSessionKeyIfHave(params)
        params["email"] = to
        params["target"] = from
        var response: JSONObject?
        try {
            // Goes through a separate apiclient.ApiClient service of the OldAPI_Normal server type
            // instead of ApiClient.postRequest2.
            val call: Call<JSONObject>? = apiclient.ApiClient.getService(
                apiclient.ApiClient.ServerType.OldAPI_Normal,
                IJallaTorService::class.java
            ).postRequest(methodNameQueryMap, params)
            // A null call or any thrown exception is replaced by DynamicLayoutConsumer's fallback
            // response, which then goes through the normal result check.
            response = if (call != null) {
                call.execute().body()
            } else {
                DynamicLayoutConsumer.handleJsonException()
            }
        } catch (e: Exception) {
            response = DynamicLayoutConsumer.handleJsonException()
        }
        // Only a response whose "result" is true replaces and saves the account. A body that
        // execute returns as null leaves both the account and failReason unchanged.
        if (response != null && response.optBoolean("result")) {

            // keep the current sessionKey when the response carries none
            try {
                if (TextUtils.isEmpty(response.optString("sessionKey")) && !TextUtils.isEmpty(
                        getSessionKey()
                    )
                ) {
                    response.put("sessionKey", getSessionKey())
                }
                accountInfo = response
                saveAccountInfo(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            if (null != response) {
                failReason = response.optString("message")
            }
        }
    }

    /**
     * Case-insensitive match of the current cart guid against the account's "last_cart_ids".
     * Example: ["AB12","cd34"] with guid "ab12" returns true. An empty list returns false.
     */
    fun isDuplicatedCartID(): Boolean {
        val cartIDs = getLastCartIDs()
        if (cartIDs != null && cartIDs.size > 0) {
            val currentCartId = Cart.getInstance().cartGuid
            for (lastCartId in cartIDs) {
                if (currentCartId.equals(lastCartId, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Runs its check once. If the user is signed in and the current cart id was already used, it
     * logs cart change code 4 and asks the app to perform cart action 1.
     */
    fun checkDuplicatedCartID() {
        if (cartIdChecked) return
        cartIdChecked = true
        if (!hasLogin()) {
            return
        }
        if (!isDuplicatedCartID()) {
            return
        }
        try {
            MarketCollectTracker.getInstance()
            MarketCollectTracker.saveCartChange(
                Cart.getInstance().cartGuid,
                4
            )
            PurpleRainApp.getLastInstance()
                .handleCartAction(1)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even when the cart handling throws, but only once the early returns above have
            // been passed.
            RestoreOrderManager.setCheckoutClicked(false)
        }
    }

    @JvmStatic fun getFailReason(): String? {
        return failReason
    }

    @JvmStatic fun getFailLoginJson(): JSONObject? {
        return failLoginJson
    }

    /**
     * Stores the address as JSON text under "gwaddr" in the same secure item as the account JSON,
     * or removes it when address is null. clearAccountData does not remove this entry.
     */
    @JvmStatic fun rememberGoogleWalletAddress(address: JSONObject?) {
        if (app == null) return
        val secStorage = PurpleRainApp.getLastInstance().findItem("secure_AccountInfo")
        if (address == null) {
            if (secStorage.contains("gwaddr")) {
                secStorage.remove2("gwaddr")
            }
        } else {
            secStorage.putString2("gwaddr", address.toString())
        }
    }

    /**
     * The address that rememberGoogleWalletAddress stored, for the account's email; null when none
     * is stored or it can't be read.
     */
    @JvmStatic fun getGoogleWalletAddress(): ShippingAddress? {
        // ShippingAddress.obtain receives getEmail(), which is null when no account is loaded. Any
        // read or parse failure returns null.
        if (app == null) return null
        val secStorage = PurpleRainApp.getLastInstance().findItem("secure_AccountInfo")
        return try {
            val json = secStorage.getString("gwaddr", "")
            if (TextUtils.isEmpty(json)) null else ShippingAddress.obtain(getEmail(), JSONObject(json))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Without a session key there is nothing to end on the server, so no request is made.
     * Exceptions while building or posting the request are only logged.
     */
    fun sendLogoutToServer() {
        if (TextUtils.isEmpty(getSessionKey())) {
            //No need to send
            return
        }
        try {
            ApiClient.getsInstance()
            val apiCallback = object : ApiClient.ApiCallback() {

                override fun onSuccess(response: JSONObject?) {
                    Logger.d("Logout", response!!.toString())
                }

                // Shows the server's message as a toast; a null error response throws at the !!.
                override fun onError(response: JSONObject?) {
                    CompatToast.makeText(app, response!!.optString("message"), 0).show()
                    Logger.d("Logout", response.toString())
                }
            }
            val methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlLogout())
            val params = HashMap<String, String?>()
            ApiClient.addSessionKeyIfHave(params)
            ApiClient.postRequest2(methodNameQueryMap, params, apiCallback)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.error(e.toString())
        }
    }

    @JvmStatic fun getLastOrderNo(): String? {
        var lastOrderNo: String? = null
        if (accountInfo != null && !accountInfo!!.isNull(lastOrderNoKey)) {
            try {
                lastOrderNo = accountInfo!!.getString(lastOrderNoKey)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return lastOrderNo
    }

    /**
     * Returns an empty list, never null, when the account or the member is missing. Each array
     * entry is read as a string.
     */
    fun getLastCartIDs(): ArrayList<String> {
        val lastCartIds = ArrayList<String>()
        if (accountInfo != null && !accountInfo!!.isNull(lastCartIdsKey)) {
            try {
                val arrayLastCartIds = accountInfo!!.optJSONArray(lastCartIdsKey)
                for (i in 0 until arrayLastCartIds.length()) {
                    val cartId: String = arrayLastCartIds.getString(i)
                    lastCartIds.add(cartId)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return lastCartIds
    }

    /**
     * Loads the stored account if needed. Builds a PromoBanner from each "free_pcu_items" entry
     * and marks it hidden. Returns a new list on every call, empty when there are none.
     */
    val freePCUDrawerItems: List<PromoBanner>
        get() {
            if (accountInfo == null) {
                accountInfo = loadAccountInfo()
            }
            val freeItems: MutableList<PromoBanner> = ArrayList<PromoBanner>()
            if (accountInfo != null) {
                val freeBannerItems =
                    accountInfo!!.optJSONArray("free_pcu_items")
                if (freeBannerItems != null && freeBannerItems.length() > 0) {
                    for (i in 0 until freeBannerItems.length()) {
                        val freeBanner =
                            PromoBanner.loadFromJson(freeBannerItems.optJSONObject(i))
                        freeBanner.hidden = true
                        freeItems.add(freeBanner)
                    }
                }
            }
            return freeItems
        }

    /**
     * Records what a later auto-login needs in the "pref_autologin" preferences: the session key,
     * install id, country, language when known, and the account email encrypted when possible.
     * Nothing is written for an empty session key.
     */
    fun setAutoLoginSessionKey(sessionKey: String?) {
        if (!TextUtils.isEmpty(sessionKey)) {
            val autologin_editor =
                PurpleRainApp.getLastInstance().getSharedPreferences("pref_autologin", 0).edit()
            autologin_editor.putString(
                "autologin_sessionkey",
                sessionKey
            )
            autologin_editor.putString(
                "client_id",
                ApiUrls.getInstallID()
            )
            autologin_editor.putString(
                "country",
                LocaleHelper.getCountry()
            )
            if (!TextUtils.isEmpty(SessionManager2.sharedManager().getLanguage())) {
                autologin_editor.putString(
                    "launguage",
                    SessionManager2.sharedManager().getLanguage()
                )
            }
            // The email is RSA-encrypted with the public key from the raw resource and then
            // Base64-encoded. If the key cannot be loaded or encryption fails, the email is left
            // out and the other values are still saved.
            if (!TextUtils.isEmpty(getEmail())) {
                val email = getEmail()
                if (publicKey == null) {
                    val rawStream =
                        PurpleRainApp.getLastInstance().getResources().openRawResource(R.raw.sec_key)
                    try {
                        publicKey = RsaKeyUtils.loadPublicKey(rawStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                var encryEmail: String? = null
                if (publicKey != null) {
                    try {
                        encryEmail = Base64.encodeBase64String(
                            RsaKeyUtils.encryptData(
                                email!!.toByteArray(), publicKey
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        encryEmail = null
                    }
                }
                if (!TextUtils.isEmpty(encryEmail)) {
                    autologin_editor.putString(
                        "email",
                        encryEmail
                    )
                }
            }
            // commit writes synchronously, so the values are on disk before AppState receives the
            // customer id.
            autologin_editor.commit()
            AppState.setAutoLoginCustomerId(extBaseId)
        }
    }

    /**
     * Removes only the session key. The client id, country, language and encrypted email stay in
     * the preferences.
     */
    fun removeAutoLoginSessionKey() {
        val autologin_editor =
            PurpleRainApp.getLastInstance().getSharedPreferences("pref_autologin", 0).edit()
        autologin_editor.remove("autologin_sessionkey")
        autologin_editor.commit()
        AppState.removeAutoLoginCustomerId()
    }

    /**
     * Each value is written only when it differs from the stored one, and an empty language is
     * skipped. The "launguage" key must match the one setAutoLoginSessionKey writes.
     */
    @JvmStatic fun setAutoLoginCountry(country: String, language: String?) {
        val preAutologin =
            PurpleRainApp.getLastInstance().getSharedPreferences("pref_autologin", 0)
        if (country != preAutologin.getString("country", "")) {
            val autologin_editor = preAutologin.edit()
            autologin_editor.putString("country", country)
            autologin_editor.commit()
        }
        if (!TextUtils.isEmpty(language) && language != preAutologin.getString("launguage", "")) {
            val autologin_editor = preAutologin.edit()
            autologin_editor.putString("launguage", language)
            autologin_editor.commit()
        }
    }

    /**
     * Writes the install id only when it differs from the stored "client_id".
     */
    @JvmStatic fun setAutoLoginInstallId(installId: String) {
        val preAutologin =
            PurpleRainApp.getLastInstance().getSharedPreferences("pref_autologin", 0)
        if (installId != preAutologin.getString("client_id", "")) {
            val autologin_editor = preAutologin.edit()
            autologin_editor.putString("client_id", installId)
            autologin_editor.commit()
        }
    }

    @JvmStatic fun getAddressBook(): ShippingAddressFlow {
        if (addressBook == null) {
            addressBook = ShippingAddressFlow()
        }
        return addressBook!!
    }

    /**
     * Rebuilds the address module's user config from the current account's names and email. The
     * page router depends on whether the locale is the US.
     */
    fun setAddressUserInfo() {
        // && binds tighter than ||: rebuild when there is no config, or when a non-null email
        // differs from the configured one. Example: an existing config with email a@x and an
        // account email b@x rebuilds it; a null account email with an existing config does not.
        if (AddressManager.getInstance().config == null || getEmail() != null && getEmail() != AddressConfig.getUserEmail()) {
            val info = AddressConfig.ConfigData()
            val firstName = accountFirstName
            val lastName = accountLastName
            val email = getEmail()
            info.firstName = firstName
            info.lastName = lastName
            info.email = email
            info.workflow =
                if (LocaleHelper.isUS()) UsPageRouter() else DefaultPageRouter()
            AddressManager.getInstance().config = AddressConfig(info)
            // The last-edited and externally selected address ids belong to the previous user, so
            // they are reset along with the config.
            AddressCallbackRegistry.setLastEditAddress(null)
            AddressCallbackRegistry.setOutsideSelectAddressId(null)
        }
    }

    /**
     * Persists the account (or removes it for null) and then spreads it to other components:
     * analytics user id, session key holders, login state, the account repository, A/B test
     * properties and the SMS opt-in switches.
     */
    @JvmStatic fun saveAccountInfo(jsonObject: JSONObject?) {
        if (app == null) return
        val secStorage = PurpleRainApp.getLastInstance().findItem("secure_AccountInfo")
        if (jsonObject == null) {
            if (secStorage.contains("json")) {
                secStorage.remove2("json")
            }
        } else {
            secStorage.putString2("json", jsonObject.toString())
        }
        // From here on, values come from the accountInfo field, not from jsonObject. Callers
        // assign the field first so the two agree.
        if (getBaseId() != null) {
            AnalyticsEvents.setUserId(getBaseId())
        }
        AppState.setSessionKey(getSessionKey())
        val lastLoginSessionKey = ValueBroadcaster.currentValue
        ValueBroadcaster.setValue(getSessionKey())

        // remove kept account and password from the sign page
        PreferenceStore.instance().remove("Sign_page_name")
        PreferenceStore.instance().remove("Sign_page_password")
        PreferenceStore.instance().remove("pament_upgrade_shipping")
        GarleVelHelper.getInstance()
        val sessionKey = getSessionKey()
        val firstName = accountFirstName
        val email = getEmail()
        val lastName = accountLastName
        // The login state is true only when a non-empty session key exists, not merely when
        // account JSON is present.
        LoginState.setHasLogin(!TextUtils.isEmpty(sessionKey))
        AccountRepository.getInstance()
            .setUserInfo(sessionKey, null, firstName, email, lastName)
        // Device data is requested 5000 ms later on the main thread, and only when an account is
        // being saved, not on sign-out.
        if (jsonObject != null) {
            PurpleRainApp.getLastInstance().postMainDelayed(Runnable {
                DeviceDataUtil.requestDeviceDataAtLaunch(null)
            }, 5000L)
        }
        if (jsonObject != null) {
            // report the server side ab_test results as user properties
            val abTestJson = jsonObject.optJSONObject("ab_test")
            if (null != abTestJson) {
                // Each A/B test becomes a user property named "ABTest." plus the test name. A
                // string value is used as is; a nested object contributes its "ab_result".
                // Example: {"checkout":"B","promo":{"ab_result":"A"}} sets ABTest.checkout=B and
                // ABTest.promo=A. Other value types are skipped.
                val keys: Iterator<*> = abTestJson.keys()
                while (keys.hasNext()) {
                    val keyName = keys.next() as String
                    val abTestResult = abTestJson.opt(keyName)
                    if (abTestResult is String) {
                        val abTestEventType =
                            SpecialEffectsUtils.concatStrings("ABTest.", keyName)
                        AnalyticsEvents.setUserProperty(abTestEventType, abTestResult)
                    } else if (abTestResult is JSONObject) {
                        val abTestEventType =
                            SpecialEffectsUtils.concatStrings("ABTest.", keyName)
                        AnalyticsEvents.setUserProperty(
                            abTestEventType,
                            abTestResult.optString("ab_result")
                        )
                    }
                }
            }
        }
        // update the SMS opt-in switches from the account info
        val accountJson = accountInfo
        // With no account in memory, the switches are only logged and keep their current values.
        // An account without "sms_po" resets all three switches to "OFF" (the else branch below).
        try {
            if (accountJson == null) {
                Logger.i(SmsPoSwitchManager.TAG, " updateJson sms_text = false")
            } else if (accountJson.has("sms_po")) {
                // Each switch defaults to "OFF" when its member is missing. Observers of the live
                // data are notified only on this branch.
                val smsPOJSONObject = accountJson.optJSONObject("sms_po")
                val tag = SmsPoSwitchManager.TAG
                Logger.i(tag, " updateJson sms_text = " + smsPOJSONObject)
                if (smsPOJSONObject?.optJSONObject("po_switch") != null) {
                    Logger.i(tag, " updateJson sms_switch = " + smsPOJSONObject.optJSONObject("po_switch"))
                    val switchObject = smsPOJSONObject.optJSONObject("po_switch")
                    val switchHome = switchObject.optString("sms_po_switch_home", "OFF")
                    val switchGarleVel = switchObject.optString("sms_po_switch_garlevel_bc", "OFF")
                    val switchDrawer = switchObject.optString("sms_po_switch_drawer", "OFF")
                    SmsPoSwitchManager.smsTextPOSwitch =
                        SmsTextOptInPoSwitch(switchHome, switchGarleVel, switchDrawer)
                } else {
                    Logger.i(tag, " updateJson po_switch = false")
                }
                if (smsPOJSONObject?.optString("po_url") != null) {
                    smsPOJSONObject.optString("po_url")
                }
                SmsPoSwitchManager.smsPoSwitchLiveData.postValue(SmsPoSwitchManager.smsTextPOSwitch)
            } else {
                SmsPoSwitchManager.smsTextPOSwitch = SmsTextOptInPoSwitch("OFF", "OFF", "OFF")
                SMSTextOptInDataItem("", "", "", "", emptyList<SMSTextOptInClickData>(), "", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AnalyticsEvents.setUserType(getEmail())
    }

    /**
     * Returns null when app is null, nothing is stored, or the stored text does not parse; an
     * empty stored string makes the JSONObject constructor throw.
     */
    fun loadAccountInfo(): JSONObject? {
        if (app == null) {
            return null
        }
        var jsonObject: JSONObject? = null
        val secStorage = PurpleRainApp.getLastInstance().findItem("secure_AccountInfo")
        try {
            val accountJson = secStorage.getString("json", "")
            jsonObject = JSONObject(accountJson)
        } catch (e: Exception) {
        }
        return jsonObject
    }

    /**
     * Loads the stored account if needed, then hands it to SweepstakesDrawer; a null account is
     * passed through as null.
     */
    fun loadSweepstakesDrawerInfo() {
        if (accountInfo == null) {
            accountInfo = loadAccountInfo()
        }
        SweepstakesDrawer.updateJson(accountInfo)
    }

    /**
     * Only a "holiday_card_enable" value of exactly 1 returns true. An absent, null or non-numeric
     * value, or any other number, returns false.
     */
    fun shouldShowSyleNia(): Boolean {
        if (accountInfo == null) {
            accountInfo = loadAccountInfo()
        }
        var enable = 0
        if (accountInfo != null && !accountInfo!!.isNull("holiday_card_enable")) {
            try {
                enable = accountInfo!!.getInt("holiday_card_enable")
            } catch (e: Exception) {
                AppLog.sendExceptionToGA(e)
            }
        }
        return 1 == enable
    }

    /**
     * Whether the user has a free magnet, taking an active deep link's
     * "magnet_activity_switch" parameter into account.
     *
     * @return true for having free magnet false otherwise
     */
    @JvmStatic fun hasFreeMagnet(): Boolean {
        // Without a loaded account there is no free magnet, whatever the deep link says.
        var hasFreePhoto = false
        if (accountInfo == null) {
            return false
        }
        // With no active deep link URL, the three account flags decide. Any flag that is present
        // and true gives true, and an account with none of the three flags also gives true. If the
        // flags are present and all false, the result is false.
        if (DeepLinkManager.sharedController().activeDeepLink == null || TextUtils.isEmpty(
                DeepLinkManager.sharedController().activeDeepLink.url
            )
        ) {
            if (accountInfo!!.has("has_free_magnet")) {
                if (AppUtils.optBoolean(accountInfo!!, "has_free_magnet", true)) {
                    hasFreePhoto = true
                }
            }
            if (accountInfo!!.has("has_free_ship_magnet")) {
                if (AppUtils.optBoolean(accountInfo!!, "has_free_ship_magnet", true)) {
                    hasFreePhoto = true
                }
            }
            if (accountInfo!!.has("has_deeplink_free_magnet")) {
                if (AppUtils.optBoolean(accountInfo!!, "has_deeplink_free_magnet", true)) {
                    hasFreePhoto = true
                }
            }
            if (!accountInfo!!.has("has_free_magnet") && !accountInfo!!.has("has_free_ship_magnet") && !accountInfo!!.has(
                    "has_deeplink_free_magnet"
                )
            ) {
                hasFreePhoto = true
            }
        } else {
            DeepLinkManager.sharedController()
            // With an active deep link, its "magnet_activity_switch" parameter names the account
            // flag to check. Example: a link with magnet_activity_switch=has_free_magnet returns
            // true when that member is true. A true McDealsHelper.isMcMagnetBday also gives true.
            val params = DeepLinkManager.urlGetParameters(
                DeepLinkManager.sharedController().activeDeepLink.url
            )
            if (params.containsKey("magnet_activity_switch")) {
                val keyName = params["magnet_activity_switch"]
                if (accountInfo!!.has(keyName)) {
                    if (AppUtils.optBoolean(accountInfo!!, keyName, true)) {
                        hasFreePhoto = true
                    }
                }
            }
            if (McDealsHelper.isMcMagnetBday()) {
                hasFreePhoto = true
            }
        }
        return hasFreePhoto
    }

    /**
     * Whether the user has free free PT magnets.
     */
    fun hasMcPtFreeFreeMagnet(): Boolean {
        return JsonUtil.optBoolean(accountInfo, "has_mciapt_free_magnet", false)
    }

    /**
     * Whether the user has free free PB magnets.
     */
    fun hasMcPbFreeFreeMagnet(): Boolean {
        return JsonUtil.optBoolean(accountInfo, "has_mcpb_free_magnet", false)
    }

    /**
     * Whether the user has free free magnets.
     */
    fun hasFreeFreeMagnet(): Boolean {
        // Without a loaded account this returns false before the flag is read.
        if (accountInfo == null) {
            return false
        }
        return JsonUtil.optBoolean(accountInfo, "has_free_free_magnet", false)
    }

    /**
     * @return true if a holiday card order was placed this year, or else false
     */
    fun hasPlacedSyleNiaOrderThisYear(): Boolean {
        // False when the member is absent or null; otherwise the flag's value as read by
        // AppUtils.optBoolean.
        var result = false
        if (accountInfo != null && !accountInfo!!.isNull("is_holiday_card_ordered_this_year")) {
            result = AppUtils.optBoolean(accountInfo!!, "is_holiday_card_ordered_this_year", false)
        }
        return result
    }

}
