/*
 * Sends app analytics to the Amplitude SDK through one singleton whose public flags are shared by
 * every method. Most event helpers build a JSONObject of properties, print and swallow any
 * JSONException, then pass the result to sendAmplitudeEvent, which drops it while trackingEnabled
 * is false. init must run before appLaunched: both are gated on firstLaunch, and appLaunched
 * clears it. init also sets sdkInitialized, which setUserProperty and setDeviceId wait for. Launch
 * options are merged into launchOptions by updateLaunchOptionsProperty and read once by
 * logAppLaunchOptions, and the order helpers share appendOrderDetails to turn a CartOrder into
 * event properties.
 */
package app.log

import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import app.core3.AppPreferences
import app.core3.AppState
import apiclient.ApiClient
import apiclient.ApiObserver
import com.amplitude.api.Amplitude
import com.amplitude.api.Revenue
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.viewpagerindicator.AnalyticsHolder
import org.json.JSONException
import org.json.JSONObject

object AnalyticsEvents {

    /**
     * Nothing in this object writes this field; it is set from outside and read back through
     * getLastActivityName.
     */
    @JvmField
    var lastActivityName: String? = null

    /**
     * Like lastActivityName, this is written elsewhere and only read here through
     * getThisActivityName.
     */
    @JvmField
    var thisActivityName: String? = null

    /**
     * Master switch checked by sendAmplitudeEvent, setUserProperty, sendUserProperty, logRevenue,
     * appLaunched and init. setUserId and setDeviceId do not read it.
     */
    @JvmField
    var trackingEnabled = true

    /**
     * Stays true until appLaunched sends its event with tracking on. init also requires it, so any
     * init call made after that point returns without doing anything.
     */
    @JvmField
    var firstLaunch = true

    /**
     * Set only at the end of init and never cleared here. Until then, setUserProperty and
     * setDeviceId return early, and setUserType does not save its once-per-token flag.
     */
    @JvmField
    var sdkInitialized = false

    /**
     * Only changes the switch. Events already queued in the SDK and flags such as firstLaunch are
     * left as they are, so turning tracking off only stops later calls.
     */
    @JvmStatic
    fun setAmplitudeTrackOpen(open: Boolean) {
        trackingEnabled = open
    }

    @JvmStatic
    fun getLastActivityName(): String? {
        return lastActivityName
    }

    @JvmStatic
    fun getThisActivityName(): String? {
        return thisActivityName
    }

    /**
     * Together with the overload below, this is the path for every event logged by name in this
     * object. Revenue goes through logRevenue instead.
     */
    @JvmStatic
    fun sendAmplitudeEvent(eventName: String) {
        if (!trackingEnabled) return
        Amplitude.getInstance().logEvent(eventName)
    }

    @JvmStatic
    fun sendAmplitudeEvent(eventName: String, properties: JSONObject?) {
        if (!trackingEnabled) return
        Amplitude.getInstance().logEvent(eventName, properties)
    }

    @JvmStatic
    fun setUserProperty(name: String?, value: String?) {
        // A null name or value drops the property silently, so one null field in sendUserProperty
        // does not stop the other two.
        if (!trackingEnabled || name == null || value == null) return
        if (!sdkInitialized) {
            return
        }

        // Builds a one-key object per call, so each property set here becomes its own identify
        // call in the SDK.
        val userPropertiesJson = JSONObject()
        try {
            userPropertiesJson.put(name, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Logs an identify event with the user property; nothing is sent when it is filtered out.
        Amplitude.getInstance().setUserProperties(userPropertiesJson)
    }

    @JvmStatic
    fun setUserId(userId: String?) {
        // Not gated on trackingEnabled or sdkInitialized. resetUser relies on passing null here to
        // clear the id.
        Amplitude.getInstance().setUserId(userId)
    }

    /**
     * Sets the device id.
     */
    @JvmStatic
    fun setDeviceId(deviceId: String?) {
        // Calls made before init finishes are dropped, not queued, so the device id must be set
        // again after init to take effect.
        if (!sdkInitialized) return
        Amplitude.getInstance().setDeviceId(deviceId)
    }

    @JvmStatic
    fun resetUser() {
        setUserId(null)
    }

    /**
     * Fetches the user type for the given token and stores it as the "UserGroup"
     * user property, once per token.
     */
    @JvmStatic
    fun setUserType(accessToken: String?) {
        // A null or empty token does nothing and makes no request.
        if (TextUtils.isEmpty(accessToken)) return
        // The preference key embeds the token, so each distinct token is fetched once. For
        // example, token "abc" uses key "user_type_saved_for_abc" and a new token starts a new
        // fetch.
        val key = "user_type_saved_for_" + accessToken
        // Once the flag for this token is stored, later calls return before any network request.
        if (AppPreferences.instance().storage.contains(key)) return
        ApiClient.request(
                ApiClient.getService(FPApiStores::class.java)!!.getUserType(
                        accessToken),
                object : ApiObserver<JSONObject>() {
                    override fun onFinish() {}
                    override fun onSuccess(obj: JSONObject) {
                        val result = obj as JSONObject
                        // A null or missing "data" field ends the callback without setting the
                        // property or storing the flag.
                        if (!result.isNull("data")) {
                            try {
                                // getInt throws JSONException when "user_type" is missing or not
                                // numeric; the catch below then skips both the property and the
                                // flag.
                                val type = result.getJSONObject("data")
                                        .getInt("user_type")
                                // Only 1, 2 and 3 have their own labels; any other integer, such
                                // as 0 or 7, is reported as "Organic".
                                val typeString = when (type) {
                                    1 -> "Registered"
                                    2 -> "Free"
                                    3 -> "Paid"
                                    else -> "Organic"
                                }

                                AnalyticsEvents.setUserProperty("UserGroup", typeString)
                                // The flag is written only after a parsed response. Failures, a
                                // null "data" or a bad payload leave the token to be fetched again
                                // on the next call. It is not written when setUserProperty
                                // returned early because tracking was off or the SDK was not
                                // initialized, so the property is retried on the next call.
                                if (trackingEnabled && sdkInitialized) {
                                    AppPreferences.instance().putBoolean(key, true)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }
                    }

                    // Failures are ignored, and because no flag is stored, the next call with the
                    // same token requests again.
                    override fun onFailure(message: String?) {}
                })
    }

    /**
     * Merged launch data written by updateLaunchOptionsProperty and read by logAppLaunchOptions.
     * Every value in it is stored as a string, because both methods copy entries with optString.
     */
    @JvmField
    var launchOptions: JSONObject? = null

    /**
     * Makes logAppLaunchOptions one-shot for the life of the process; nothing here resets it.
     */
    @JvmField
    var launchOptionsLogged = false

    /**
     * Logs the "App.LaunchedBy" event once, with the option name, the extra values
     * and the stored launch options.
     *
     * @param optionName launch option name
     * @param extra      extra values to send with the event
     */
    @JvmStatic
    fun logAppLaunchOptions(optionName: String?, extra: JSONObject?) {
        // Later calls are ignored even if the first one sent nothing because tracking was off.
        if (launchOptionsLogged) return

        // Set flag to avoid repeated calls
        launchOptionsLogged = true

        // Stays null if copying extra throws, in which case the event is sent with null
        // properties.
        var p: JSONObject? = null
        try {
            // Copy the supplied extra values.
            p = if (extra != null) {
                // Re-parsing the text gives a separate object, so the puts below do not change the
                // caller's extra.
                JSONObject(extra.toString())
            } else {
                JSONObject()
            }
            // A null optionName removes the key, because JSONObject.put with a null value drops
            // the mapping.
            p.put("OptionName", optionName)

            // Add the stored launch options.
            launchOptions?.let {
                if (it.length() > 0) {
                    val length = it.names().length()
                    for (i in 0 until length) {
                        val name = it.names().getString(i)
                        // optString turns every value into text; a stored number 3 is sent as "3".
                        p.put(name, it.optString(name))
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Log the event with all it's user-properties.
        sendAmplitudeEvent("App.LaunchedBy", p)
    }

    /**
     * Merges the stored launch options with the extra values and stores the result.
     * OptionName is only set when it is missing or when the option is "Ads".
     *
     * @param optionName launch option name
     * @param extra      extra values to merge
     */
    @JvmStatic
    fun updateLaunchOptionsProperty(optionName: String?, extra: JSONObject?) {
        // Builds a fresh object in three steps: stored options first, then extra, which overwrites
        // on equal keys, then the OptionName rule.
        val jo = JSONObject()
        try {
            launchOptions?.let {
                if (it.length() > 0) {
                    val length = it.names().length()
                    for (i in 0 until length) {
                        val name = it.names().getString(i)
                        jo.put(name, it.optString(name))
                    }
                }
            }
            // An "OptionName" inside extra counts as already present for the check below.
            extra?.let {
                if (it.length() > 0) {
                    val length = it.names().length()
                    for (i in 0 until length) {
                        val name = it.names().getString(i)
                        jo.put(name, it.optString(name))
                    }
                }
            }

            // OptionName is overwritten only when absent or when optionName is "Ads" in any letter
            // case. Stored {"OptionName":"Push"} with optionName "Link" keeps "Push"; with "ads"
            // it becomes "ads".
            if (!jo.has("OptionName")
                    || "Ads".equals(optionName, ignoreCase = true)) {
                jo.put("OptionName", optionName)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Always replaces the stored object, even after an exception, so a failure part-way stores
        // only the entries copied so far.
        launchOptions = jo
    }

    /**
     * Not read or written anywhere in this object.
     */
    @JvmField
    var firstLaunchInOrder = false

    @JvmStatic
    fun appLaunched(isFirst: Boolean, cartId: String?) {
        // When tracking is off, firstLaunch stays true, so a later call with tracking on can still
        // send App.Launched and init can still run.
        if (!trackingEnabled || !firstLaunch) return
        firstLaunch = false
        val data = JSONObject()
        try {
            data.put("FirstLaunchOnDevice", isFirst)
            // A null cartId leaves the key out instead of sending a null.
            data.put("CurrentOrder.CartID", cartId)
            // The standby bucket API needs Android P (API 28). Any error from the service lookup
            // is swallowed and only omits "AppStandbyBucket".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    val usageStatsManager = AppState.getApplication().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                    val appStandby = usageStatsManager.appStandbyBucket
                    data.put("AppStandbyBucket", appStandby)
                } catch (e: Throwable) {
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("App.Launched", data)
    }

    /**
     * Logs a revenue event with the given price and properties.
     */
    @JvmStatic
    fun logRevenue(price: Float, properties: JSONObject?) {
        if (!trackingEnabled) return
        // Every revenue entry has quantity 1. Converting the Float to Double keeps the float's
        // binary value, so 19.99f is logged as 19.989999771118164.
        val revenue = Revenue().setPrice(price.toDouble()).setQuantity(1).setEventProperties(properties)
        Amplitude.getInstance().logRevenueV2(revenue)
    }

    @JvmStatic
    fun init(apiKey: String?, context: Context?, application: Application?, userId: String?) {
        // Gated on firstLaunch as well, so it must run before appLaunched; otherwise the SDK is
        // never initialized and sdkInitialized stays false.
        if (!trackingEnabled || !firstLaunch) return
        // The two branches differ only in the user id: an empty or null userId initializes the SDK
        // with null.
        if (!TextUtils.isEmpty(userId)) {
            val instance = Amplitude.getInstance()
            instance.initialize(context, apiKey, userId)
            instance.enableForegroundTracking(application!!)
        } else {
            val instance = Amplitude.getInstance()
            instance.initialize(context, apiKey, null)
            instance.enableForegroundTracking(application!!)
        }
        sdkInitialized = true
        // 30 * 60 * 1000 is 1,800,000 ms, a 30-minute session timeout; the product fits in Int
        // before the widening to Long.
        Amplitude.getInstance().setSessionTimeoutMillis((30 * 60 * 1000).toLong())
        // Lifecycle callbacks are registered after initialization, so SessionTracker starts
        // working with the SDK already set up.
        application!!.registerActivityLifecycleCallbacks(SessionTracker())
        // The listener is optional; when it is null, this step is skipped.
        AnalyticsHolder.listener?.initialize(application)
    }

    /**
     * photosTotal is recomputed by photoSelectionPhotosConfirmed from the eight source counts, so
     * any value set by the caller is overwritten.
     */
    class PhotoCounts {
        @JvmField var photosTotal = 0
        @JvmField var localPhotos = 0
        @JvmField var facebookPhotos = 0
        @JvmField var googlePhotos = 0
        @JvmField var instagramPhotos = 0
        @JvmField var dropboxPhotos = 0
        @JvmField var jallaTorPhotos = 0
        @JvmField var googleDrivePhotos = 0
        @JvmField var oneDrivePhotos = 0
    }

    /**
     * Plain holder read by appendOrderDetails; the two maps may be null and are then skipped.
     */
    class CartOrder {
        @JvmField var shippingSpeed: String? = null
        @JvmField var promoCode: String? = null
        @JvmField var paymentMethod: String? = null
        @JvmField var currency: String? = null
        @JvmField var subtotal = 0f
        @JvmField var shippingPrice = 0f
        @JvmField var totalPrice = 0f
        @JvmField var boolProperties: HashMap<String, Boolean>? = null
        @JvmField var intProperties: HashMap<String, Int>? = null
    }

    /**
     * Logs the "PhotoSelection.PhotosConfirmed" event.
     */
    @JvmStatic
    fun photoSelectionPhotosConfirmed(photoCounts: PhotoCounts, workflow: String?) {
        val data = JSONObject()
        try {
            // Writes the sum back into the caller's object. With local 3 and Google 2, photosTotal
            // becomes 5.
            photoCounts.photosTotal = photoCounts.localPhotos + photoCounts.googlePhotos + photoCounts.facebookPhotos + photoCounts.instagramPhotos +
                    photoCounts.dropboxPhotos + photoCounts.jallaTorPhotos + photoCounts.googleDrivePhotos + photoCounts.oneDrivePhotos
            data.put("workflow", workflow)
            // The total is always sent, even 0, while each source count below is sent only when it
            // is non-zero.
            data.put("NumOfPhotosSelected.Total", photoCounts.photosTotal)
            if (photoCounts.localPhotos != 0) data.put("NumOfPhotosSelected.LocalPhotos", photoCounts.localPhotos)
            if (photoCounts.googlePhotos != 0) data.put("NumOfPhotosSelected.GooglePhotos", photoCounts.googlePhotos)
            if (photoCounts.facebookPhotos != 0) data.put("NumOfPhotosSelected.Facebook", photoCounts.facebookPhotos)
            if (photoCounts.instagramPhotos != 0) data.put("NumOfPhotosSelected.Instagram", photoCounts.instagramPhotos)
            if (photoCounts.dropboxPhotos != 0) data.put("NumOfPhotosSelected.Dropbox", photoCounts.dropboxPhotos)
            if (photoCounts.jallaTorPhotos != 0) data.put("NumOfPhotosSelected.JallaTor", photoCounts.jallaTorPhotos)
            if (photoCounts.googleDrivePhotos != 0) data.put("NumOfPhotosSelected.GoogleDrive", photoCounts.googleDrivePhotos)
            if (photoCounts.oneDrivePhotos != 0) data.put("NumOfPhotosSelected.OneDrive", photoCounts.oneDrivePhotos)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PhotoSelection.PhotosConfirmed", data)
    }

    @JvmStatic
    fun checkOutScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("CheckOut.Screen.Displayed", data)
    }

    @JvmStatic
    fun checkOutScreenAlternatePaymentButtonTapped(paymentType: String?) {
        val data = JSONObject()
        try {
            data.put("AlternatePaymentType", paymentType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("CheckOut.Screen.AlternatePaymentButton.Tapped", data)
    }

    @JvmStatic
    fun checkOutScreenConfirmOrderButtonTapped(buttonName: String?) {
        val data = JSONObject()
        try {
            data.put("ButtonName", buttonName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("CheckOut.Screen.ConfirmOrderButton.Tapped", data)
    }

    @JvmStatic
    fun checkOutPaymentRequested(cart: CartOrder) {
        val data = JSONObject()
        try {
            appendOrderDetails(cart, data)
            data.put("CurrentOrder.Status", "Requested")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("CheckOut.Payment.Requested", data)
    }

    @JvmStatic
    fun checkOutPaymentReceivedSuccess(cart: CartOrder, orderId: String?, firstOrder: Boolean) {
        // Passes 0 and false, so the event carries no "premadebook_num".
        checkOutPaymentReceivedSuccess(cart, orderId, firstOrder, 0, false)
    }

    /**
     * Declared to throw JSONException, and every caller shown wraps it in try/catch. Text fields
     * are skipped when null or empty, but the three prices are always written, even when 0.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun appendOrderDetails(cart: CartOrder, data: JSONObject) {
        if (!TextUtils.isEmpty(cart.shippingSpeed)) {
            data.put("CurrentOrder.ShippingSpeed", cart.shippingSpeed)
        }
        if (!TextUtils.isEmpty(cart.promoCode)) {
            data.put("CurrentOrder.PromoCode", cart.promoCode)
        }
        if (!TextUtils.isEmpty(cart.paymentMethod)) {
            data.put("CurrentOrder.PaymentMethod", cart.paymentMethod)
        }
        if (!TextUtils.isEmpty(cart.currency)) {
            data.put("CurrentOrder.Currency", cart.currency)
        }
        data.put("CurrentOrder.Subtotal", cart.subtotal)
        data.put("CurrentOrder.ShippingPrice", cart.shippingPrice)
        data.put("CurrentOrder.TotalPrice", cart.totalPrice)
        // The two maps are written last, so a key in them that matches a CurrentOrder field, such
        // as "CurrentOrder.Subtotal", replaces that value.
        if (cart.boolProperties != null) {
            for ((key, value) in cart.boolProperties!!) data.put(key, value)
        }
        if (cart.intProperties != null) {
            for ((key, value) in cart.intProperties!!) data.put(key, value)
        }
    }

    @JvmStatic
    fun checkOutPaymentReceivedSuccess(cart: CartOrder, orderId: String?,
                                       firstOrder: Boolean,
                                       premadeBooksNumber: Int, hasPremadeBook: Boolean) {
        val data = JSONObject()
        try {
            // Order matters: revenue is logged after the order details, ID and first-order flag
            // are added but before "CurrentOrder.Status" is set.
            appendOrderDetails(cart, data)
            data.put("CurrentOrder.ID", orderId)
            data.put("CurrentOrder.FirstOrder", firstOrder)
            if (hasPremadeBook) {
                // premadeBooksNumber is sent only when hasPremadeBook is true, so a count with the
                // flag false is dropped.
                data.put("premadebook_num", premadeBooksNumber)
            }
            logRevenue(cart.totalPrice, data)
            data.put("CurrentOrder.Status", "Success")
        } catch (e: Exception) {
            val params = HashMap<String, Any>()
            val mapdata = "AmpRevenueExceptionLog"
            params["event"] = mapdata
            // A null exception message is sent as an empty string.
            params["Exception"] = e.message?:""
            ApiClient.request(
                    ApiClient.getService(FPApiStores::class.java).trackEvents(params) , object : ApiObserver<JSONObject>() {
                override fun onFinish() {
                }

                override fun onFailure(message: String?) {}

                override fun onSuccess(obj: JSONObject) {
                }
            })
        }
        // Runs whether or not the try finished, so after a failure the event goes out with
        // whatever properties were added before the exception.
        sendAmplitudeEvent("CheckOut.Payment.Received.Success", data)
    }

    @JvmStatic
    fun checkOutPaymentFailure(cart: CartOrder?, source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
            // With a null cart, only Source and the "Fail" status are sent.
            if (cart != null) {
                appendOrderDetails(cart, data)
            }
            data.put("CurrentOrder.Status", "Fail")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("CheckOut.Payment.Received.Failure", data)
    }

    @JvmStatic
    fun checkOutPaymentCancel() {
        sendAmplitudeEvent("CheckOut.Payment.Cancel")
    }

    @JvmStatic
    fun printCustomizationScreenBackButtonTapped() {
        sendAmplitudeEvent("PrintCustomization.Screen.BackButton.Tapped")
    }

    @JvmStatic
    fun orderSummaryScreenCopyButtonTapped() {
        sendAmplitudeEvent("OrderSummary.Screen.CopyButton.Tapped")
    }

    @JvmStatic
    fun orderSummaryScreenDoneButtonTapped() {
        sendAmplitudeEvent("OrderSummary.Screen.DoneButton.Tapped")
    }

    /**
     * Sends three separate identify calls; a null argument skips only its own property.
     */
    @JvmStatic
    fun sendUserProperty(countryCode: String?, userType: String?, language: String?) {
        if (!trackingEnabled) return
        setUserProperty("CountryCode", countryCode)
        setUserProperty("UserType", userType)
        setUserProperty("LanguageCode", language)
    }

    @JvmStatic
    fun accountLogInLogInReceivedSuccess(source: String?) {
        // The login type is set before the event, so both share the session in which the login
        // happened.
        setUserProperty("LoginType", source)
        sendAmplitudeEvent("AccountLogIn.LogIn.Received.Success")
    }

    @JvmStatic
    fun accountLogInScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("AccountLogIn.Screen.Displayed", data)
    }

    @JvmStatic
    fun accountLogInScreenHidden() {
        sendAmplitudeEvent("AccountLogIn.Screen.Hidden")
    }

    @JvmStatic
    fun accountLogInLogInRequested() {
        sendAmplitudeEvent("AccountLogIn.LogIn.Requested")
    }

    @JvmStatic
    fun accountLogInLogInReceivedFailure() {
        sendAmplitudeEvent("AccountLogIn.LogIn.Received.Failure")
    }

    @JvmStatic
    fun accountLogInScreenLogInButtonTapped() {
        sendAmplitudeEvent("AccountLogIn.Screen.LogInButton.Tapped")
    }

    @JvmStatic
    fun accountLogInScreenCancelButtonTapped() {
        sendAmplitudeEvent("AccountLogIn.Screen.CancelButton.Tapped")
    }

    @JvmStatic
    fun accountLogInScreenCreateAnAccountButtonTapped() {
        sendAmplitudeEvent("AccountLogIn.Screen.CreateAnAccountButton.Tapped")
    }

    @JvmStatic
    fun accountSignUpSignUpReceivedSuccessful() {
        // Sign-up always records "Manual" as the login type, unlike login, which takes it from the
        // caller.
        setUserProperty("LoginType", "Manual")
        sendAmplitudeEvent("AccountSignUp.SignUp.Received.Successful")
    }

    @JvmStatic
    fun accountSignUpScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("AccountSignUp.Screen.Displayed", data)
    }

    @JvmStatic
    fun accountSignUpScreenHidden() {
        sendAmplitudeEvent("AccountSignUp.Screen.Hidden")
    }

    @JvmStatic
    fun accountSignUpSignUpRequested() {
        sendAmplitudeEvent("AccountSignUp.SignUp.Requested")
    }

    @JvmStatic
    fun accountSignUpSignUpReceivedFailure() {
        sendAmplitudeEvent("AccountSignUp.SignUp.Received.Failure")
    }

    @JvmStatic
    fun accountSignUpScreenSignUpButtonTapped() {
        sendAmplitudeEvent("AccountSignUp.Screen.SignUpButton.Tapped")
    }

    @JvmStatic
    fun accountSignUpScreenCancelButtonTapped() {
        sendAmplitudeEvent("AccountSignUp.Screen.CancelButton.Tapped")
    }

    @JvmStatic
    fun accountSignUpScreenLogInButtonTapped() {
        sendAmplitudeEvent("AccountSignUp.Screen.LogInButton.Tapped")
    }

    @JvmStatic
    fun addressScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("AddressSelection.Screen.Displayed", data)
    }

    @JvmStatic
    fun addressScreenHidden() {
        sendAmplitudeEvent("AddressSelection.Screen.Hidden")
    }

    @JvmStatic
    fun addressSelectionScreenBackButtonTapped() {
        sendAmplitudeEvent("AddressSelection.Screen.BackButton.Tapped")
    }

    @JvmStatic
    fun addressScreenSubmissionRequested() {
        val data = JSONObject()
        try {
            data.put("AddressOrigin", "UserEntered")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("AddressSelection.Submission.Requested", data)
    }

    @JvmStatic
    fun addressScreenSubmissionReceivedFailure() {
        sendAmplitudeEvent("AddressSelection.Submission.Received.Failure")
    }

    @JvmStatic
    fun addressScreenSubmissionReceivedSuccess() {
        sendAmplitudeEvent("AddressSelection.Submission.Received.Success")
    }

    @JvmStatic
    fun addressScreenNextButtonTapped() {
        sendAmplitudeEvent("AddressSelection.Screen.NextButton.Tapped")
    }

    @JvmStatic
    fun addressScreenPrisonAddressDisplayed() {
        sendAmplitudeEvent("AddressSelection.PrisonAddressUpdateInfo.Screen.Displayed")
    }

    @JvmStatic
    fun addressScreenPrisonAddressShipToTapped() {
        sendAmplitudeEvent("AddressSelection.PrisonAddressUpdateInfo.ShipToThisAddressButton.Tapped")
    }

    @JvmStatic
    fun addressScreenPrisonAddressContinueTapped() {
        sendAmplitudeEvent("AddressSelection.PrisonAddressUpdateInfo.Continue.Tapped")
    }

    @JvmStatic
    fun addressScreenShipToThisAddressButtonTapped() {
        sendAmplitudeEvent("AddressSelection.Screen.ShipToThisAddressButton.Tapped")
    }

    @JvmStatic
    fun addressScreenPrisonAddressGuaranteeOverlayDisplayed() {
        sendAmplitudeEvent("AddressSelection.PrisonAddressUpdateInfo.GuaranteeOverlay.Displayed")
    }

    @JvmStatic
    fun homeScreenDisplayed() {
        sendAmplitudeEvent("Home.Screen.Displayed")
    }

    @JvmStatic
    fun homeScreenButtonTapped(buttonName: String?) {
        val data = JSONObject()
        try {
            data.put("ButtonName", buttonName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("Home.Screen.Button.Tapped", data)
    }

    @JvmStatic
    fun homeBeginDlg() {
        sendAmplitudeEvent("Home.Screen.Button.Begin.Dlg")
    }

    @JvmStatic
    fun homeScreenHidden() {
        sendAmplitudeEvent("Home.Screen.Hidden")
    }

    @JvmStatic
    fun shoppingCartScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("ShoppingCart.Screen.Displayed", data)
    }

    @JvmStatic
    fun shoppingCartScreenHidden() {
        sendAmplitudeEvent("ShoppingCart.Screen.Hidden")
    }

    @JvmStatic
    fun shoppingCartScreenNextButtonTapped() {
        sendAmplitudeEvent("ShoppingCart.Screen.NextButton.Tapped")
    }

    @JvmStatic
    fun shoppingCartScreenContinueButtonTapped(quantityToggleOn: Boolean) {
        val data = JSONObject()
        try {
            // The boolean is sent as the text "On" or "Off", not as a JSON boolean.
            data.put("QuantityToggleStatus", if (quantityToggleOn) "On" else "Off")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("ShoppingCart.Screen.ContinueButton.Tapped", data)
    }

    @JvmStatic
    fun shoppingCartScreenPrisonToggleTapped(prisonToggleOn: Boolean) {
        val data = JSONObject()
        try {
            data.put("Status", if (prisonToggleOn) "On" else "Off")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("ShoppingCart.Screen.PrisonToggle.Tapped", data)
    }

    @JvmStatic
    fun shoppingCartScreenPrisonToggleDisplayed() {
        sendAmplitudeEvent("ShoppingCart.Screen.PrisonToggle.Displayed")
    }

    @JvmStatic
    fun shoppingCartScreenCartConfirmed(cart: CartOrder) {
        val data = JSONObject()
        try {
            appendOrderDetails(cart, data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("ShoppingCart.CartConfirmed", data)
    }

    @JvmStatic
    fun printCustomizationScreenDisplayed(source: String?) {
        val data = JSONObject()
        try {
            data.put("Source", source)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PrintCustomization.Screen.Displayed", data)
    }

    @JvmStatic
    fun printCustomizationScreenHidden() {
        sendAmplitudeEvent("PrintCustomization.Screen.Hidden")
    }

    @JvmStatic
    fun printCustomizationScreenContinueButtonTapped() {
        sendAmplitudeEvent("PrintCustomization.Screen.ContinueButton.Tapped")
    }

    @JvmStatic
    fun printCustomizationCustomizationConfirmed(customization: HashMap<String, Int>?, cartId: String?) {
        val data = JSONObject()
        try {
            // Each map entry becomes a top-level property. CurrentOrder.CartID is written last, so
            // a map key of the same name is replaced.
            for ((key, value) in customization!!) data.put(key, value)
            data.put("CurrentOrder.CartID", cartId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PrintCustomization.CustomizationConfirmed", data)
    }

    @JvmStatic
    fun PADrawerrTapped() {
        sendAmplitudeEvent("PA.Drawer.Click")
    }

    @JvmStatic
    fun framesPDPViewed(frameCategoryName: String?, frameName: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("frame_category", frameCategoryName)
            jsonObject.put("frame_name", frameName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("Frames.PDP.View", jsonObject)
    }

    @JvmStatic
    fun framesPurchase(productId: String?, frameName: String?, source: String?, productQuantity: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("product_id", productId)
            jsonObject.put("frame_name", frameName)
            jsonObject.put("source", source)
            // The quantity is passed and sent as a string, not a number.
            jsonObject.put("product_quantity", productQuantity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("Frames.Purchase", jsonObject)
    }

    @JvmStatic
    fun retroDesignDisplayed() {
        sendAmplitudeEvent("PrintCustomization.Retro.Displayed")
    }

    @JvmStatic
    fun prisonRestrictionsScreenDisplayed() {
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.Screen.Displayed")
    }

    @JvmStatic
    fun prisonRestrictionsProhibitedPrintSizeRemoved() {
        val data = JSONObject()
        try {
            // This method and the next send the same event name and differ only in the "Reason"
            // text.
            data.put("Reason", "Prohibited Print Size")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.Removed", data)
    }

    @JvmStatic
    fun prisonRestrictionsProhibitedContentRemoved() {
        val data = JSONObject()
        try {
            data.put("Reason", "Prohibited Content")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.Removed", data)
    }

    @JvmStatic
    fun prisonRestrictionsRulesContinueButtonTapped() {
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.Rules.ContinueButton.Tapped")
    }

    @JvmStatic
    fun prisonRestrictionsRulesDisplayed() {
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.Rules.Displayed")
    }

    @JvmStatic
    fun prisonRestrictionsRulesLearnMoreTapped() {
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.LearnMore.Tapped")
    }

    @JvmStatic
    fun prisonRestrictionsClickedRestrictedContinue(allRestrictedContentRemoved: Boolean) {
        val data = JSONObject()
        try {
            // The property key contains spaces and must match exactly where events are queried.
            data.put("All Restricted Content Removed", allRestrictedContentRemoved)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PrisonRestrictions.RestrictedImages.ContinueButton.Tapped", data)
    }

    @JvmStatic
    fun prisonRestrictionsImageChecksStart() {
        sendAmplitudeEvent("PrisonRestrictions.ImageChecks.Start")
    }

    @JvmStatic
    fun PCAHidden() {
        sendAmplitudeEvent("PCA.Hidden")
    }

    @JvmStatic
    fun PCADisplayed(from: String?, to: String?) {
        val data = JSONObject()
        try {
            // from goes into "PCA.Type" and to into "PCA.Type.Variation".
            data.put("PCA.Type", from)
            data.put("PCA.Type.Variation", to)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("PCA.Displayed", data)
    }

    @JvmStatic
    fun PCAGetOurNewFreeAppButtonTapped() {
        sendAmplitudeEvent("PCA.GetOurNewFreeAppButton.Tapped")
    }

    @JvmStatic
    fun PCANoThanksButtonTapped() {
        sendAmplitudeEvent("PCA.NoThanksButton.Tapped")
    }

    @JvmStatic
    fun mcCanvasOrderPlaced() {
        sendAmplitudeEvent("McCanvas.Order.Placed")
    }

    @JvmStatic
    fun mcCanvasDrawerClick() {
        sendAmplitudeEvent("McCanvas.Drawer.Click")
    }

    @JvmStatic
    fun mcCanvasHomeClick(from: String?) {
        val data = JSONObject()
        try {
            data.put("From", from)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        sendAmplitudeEvent("McCanvas.Home.Click", data)
    }

    @JvmStatic
    fun mcCanvasSizeView() {
        sendAmplitudeEvent("McCanvas.Size.View")
    }

    @JvmStatic
    fun mcCanvasConfirmView() {
        sendAmplitudeEvent("McCanvas.Confirm.View")
    }

    @JvmStatic
    fun mcCanvasDesignerView() {
        sendAmplitudeEvent("McCanvas.Designer.View")
    }

    @JvmStatic
    fun ShoppingCartRemoveButtonTapped() {
        sendAmplitudeEvent("ShoppingCart.RemoveButton.Tapped")
    }

    @JvmStatic
    fun ShoppingCartQuantityUpTapped() {
        sendAmplitudeEvent("ShoppingCart.QuantityUp.Tapped")
    }

    @JvmStatic
    fun ShoppingCartQuantityDownTapped() {
        sendAmplitudeEvent("ShoppingCart.QuantityDown.Tapped")
    }

    @JvmStatic
    fun ShoppingCartEditButtonTapped() {
        sendAmplitudeEvent("ShoppingCart.EditButton.Tapped")
    }

    @JvmStatic
    fun pbPCADisplayed() {
        sendAmplitudeEvent("PBPCA.Displayed")
    }

    @JvmStatic
    fun McABTracking(value: String?) {
        // The value itself becomes the event name; null or empty values log nothing.
        if (!TextUtils.isEmpty(value)) {
            sendAmplitudeEvent(value!!)
        }
    }

    @JvmStatic
    fun deeplinkDetected(value: JSONObject?) {
        // The JSON is passed through unchanged and may be null.
        sendAmplitudeEvent("Deeplink.Detected", value)
    }

    @JvmStatic
    fun orderSummaryScreenDisplayed() {
        AnalyticsEvents.sendAmplitudeEvent("OrderSummary.Screen.Displayed")
    }

    @JvmStatic
    fun orderSummaryScreenHidden() {
        AnalyticsEvents.sendAmplitudeEvent("OrderSummary.Screen.Hidden")
    }

    @JvmStatic
    fun photoSelectionScreenDisplayed(source: String?, workflow: String?) {
        val properties = JSONObject()
        try {
            properties.put("Source", source)
            // workflow is the same key used by the other photo-selection events, so they can be
            // grouped by workflow.
            properties.put("workflow", workflow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("PhotoSelection.Screen.Displayed", properties)
    }

    @JvmStatic
    fun photoSelectionScreenHidden(workflow: String?) {
        val data = JSONObject()
        try {
            data.put("workflow", workflow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("PhotoSelection.Screen.Hidden", data)
    }

    @JvmStatic
    fun orderSummaryScreenAppButtonTapped(appname: String?) {
        val properties = JSONObject()
        try {
            properties.put("AppName", appname)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("OrderSummary.Screen.AppButton.Tapped", properties)
    }

    @JvmStatic
    fun photoSelectionScreenNextButtonTapped(workflow: String?) {
        val properties = JSONObject()
        try {
            properties.put("workflow", workflow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("PhotoSelection.Screen.NextButton.Tapped", properties)
    }

    @JvmStatic
    fun photoSelectionScreenHomeButtonTapped(workflow: String?) {
        val properties = JSONObject()
        try {
            properties.put("workflow", workflow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("PhotoSelection.Screen.HomeButton.Tapped", properties)
    }

    @JvmStatic
    fun mcPhotoSelectionScreenDisplayed(source: String?, workflow: String?) {
        val properties = JSONObject()
        try {
            properties.put("Source", source)
            properties.put("workflow", workflow)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("McProduct.PhotoSelection.Screen.Displayed", properties)
    }

    @JvmStatic
    fun smsOverlayDisplayed(from: String?) {
        val data = JSONObject()
        try {
            // A null from removes the key, so the event is then sent with empty properties.
            data.put("From", from)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsEvents.sendAmplitudeEvent("SMS.Overlay.Displayed", data)
    }
}
