/*
 * Sends analytics events for a product flow, reading all context from shared singletons such as
 * McActivityRepository, UpsellManager, AppSettings and PhotoEditState and holding no state of its
 * own. The amp* methods post named events through AnalyticsEvents, some gated on isDeeplink and
 * isMCWorkFlowForTrack, and most carry the JSON from buildActivityJson. The track* methods call
 * buildEventParams or buildBannerEventParams to pick either a flow-specific event name or the
 * caller's default, plus a source and a property map. They send through EventTracker only when
 * that name is non-empty. A few methods post a raw map straight to the trackEvents endpoint via
 * ApiClient.
 */
package solnovik

import android.text.TextUtils
import app.designer.AppSettings
import app.event.CarouselViewEvent
import app.event.DesignerViewEvent
import app.log.AnalyticsEvents
import app.log.Logger
import app.garlevel.GarleVelHelper
import app.photoedit.PhotoEditState
import app.skus.SkuCache
import app.toggle.EventTracker
import app.solnonia.McDealsHelper
import app.upsell.McProductType
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import apiclient.ApiClient
import apiclient.ApiObserver
import account.EnumLabelUtils
import com.viewpagerindicator.AnalyticsHolder
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import nordevio.NordeVioFlags
import org.json.JSONException
import org.json.JSONObject

object McMenuTracker {

    /**
     * Reports only when the screen was not reached by deep link, which is the opposite gate from
     * the McProduct events below. The label is set only for McMug. Every other type, including a
     * null productType, passes null to McABTracking.
     */
    fun ampTrackMcABHomeBannerClick(productType: McProductType?)
    {
        if(!McActivityRepository.getInstance().isDeeplink)
        {
            AnalyticsEvents.McABTracking(if(productType== McProductType.McMug) "McMug.Home.Click" else null)
        }
    }
    /**
     * Same gate and label rule as ampTrackMcABHomeBannerClick, but with the Displayed label. It is
     * static so that Java callers can reach it without the object instance.
     */
    @JvmStatic
    fun ampTrackMcABHomeDisplayed(productType: McProductType?)
    {
        if(!McActivityRepository.getInstance().isDeeplink)
        {
            AnalyticsEvents.McABTracking(if(productType== McProductType.McMug) "McMug.Home.Displayed" else null)
        }
    }

    /**
     * Needs both checks: a deep link is present and isMCWorkFlowForTrack confirms that the link
     * belongs to this flow. isMCWorkFlowForTrack is evaluated first, so it runs even when
     * isDeeplink is false.
     */
    fun ampTrackMcMenuAddressSelectionScreenDisplayed()
    {
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink)
        {
           AnalyticsEvents.sendAmplitudeEvent("McProduct.AddressSelection.Screen.Displayed",buildActivityJson())
        }
    }
    /**
     * Has no gate, so it is sent in every state. The JSON payload still carries the current
     * activity name.
     */
    @JvmStatic
    fun ampTrackMcMenuBuyMorePODisplayed()
    {
        AnalyticsEvents.sendAmplitudeEvent("McProduct.BuyMore.PO.Displayed",buildActivityJson())

    }

    /**
     * The view event is built from UpsellManager's product name, SKU code and upsell source as
     * they stand at call time, so UpsellManager must already hold the chosen product.
     */
    fun ampTrackMcMenuCarouselView()
    {
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink)
        {
            val carouselViewEvent = CarouselViewEvent(UpsellManager.getProductName(), UpsellManager.getSkuCode(), UpsellManager.getUpsellSource())
            // The carousel event is delivered only when AnalyticsHolder.listener is non-null. The Amplitude event
            // below is sent either way.
            AnalyticsHolder.listener?.onEvent(carouselViewEvent)
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Carousel.View",buildActivityJson())
        }
    }

    /**
     * The two checks are independent, so one call can send both the canvas confirm event and the
     * McProduct one. When isDeeplinkDeluxe is true, the canvas event fires even outside the
     * tracked workflow.
     */
    fun ampTrackMcMenuConfirmView() {
        if(PhotoEditState.getInstance().isDeeplinkDeluxe)
        {
            AnalyticsEvents.mcCanvasConfirmView()
        }
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Confirm.Displayed",buildActivityJson())
        }
    }
    /**
     * Follows the same two-part pattern as ampTrackMcMenuConfirmView: an independent deluxe canvas
     * event, then the workflow-gated events. A single call may emit both.
     */
    @JvmStatic
    fun ampTrackMcMenuDesignView()
    {

        if(PhotoEditState.getInstance().isDeeplinkDeluxe)
        {
            AnalyticsEvents.mcCanvasDesignerView()
        }
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink)
        {
            val designerViewEvent = DesignerViewEvent(UpsellManager.getProductName(), UpsellManager.getSkuCode(), UpsellManager.getUpsellSource())
            // Skipped when AnalyticsHolder.listener is null. The Amplitude event is still sent.
            AnalyticsHolder.listener?.onEvent(designerViewEvent)
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Designer.View",buildActivityJson())
        }
    }

    /**
     * Gated on isDeeplink alone, without isMCWorkFlowForTrack. Any deep link reports a drawer
     * click, even one that does not match this flow.
     */
    fun ampTrackMcMenuDrawerClick()
    {
        if(McActivityRepository.getInstance().isDeeplink)
        {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Drawer.Click",buildActivityJson())
        }
    }

    /**
     * Like the drawer click, this checks only isDeeplink.
     */
    fun ampTrackMcMenuHomeBannerClick()
    {
        if(McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Home.Clicked",buildActivityJson())
        }
    }
    /**
     * Checks only isDeeplink, so the home display is counted for any deep link.
     */
    @JvmStatic
    fun ampTrackMcMenuHomeDisplayed()
    {
        if(McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Home.Displayed",buildActivityJson())
        }
    }
    /**
     * Unlike its neighbours, this sends no property JSON and has no gate, so the event carries no
     * activity name.
     */
    fun ampTrackMcMenuOrderPlaced()
    {
        AnalyticsEvents.sendAmplitudeEvent("McProduct.Order.Placed")
    }

    /**
     * Ungated. The activity name is attached whatever the entry path.
     */
    @JvmStatic
    fun ampTrackMcMenuPOClicked()
    {
        AnalyticsEvents.sendAmplitudeEvent("McProduct.PO.Clicked",buildActivityJson())
    }

    /**
     * Ungated, with the same payload as the PO click event.
     */
    @JvmStatic
    fun ampTrackMcMenuPODismissed()
    {
        AnalyticsEvents.sendAmplitudeEvent("McProduct.PO.Dismissed",buildActivityJson())
    }

    /**
     * Ungated, with the same payload as the other PO events.
     */
    @JvmStatic
    fun ampTrackMcMenuPODisplayed()
    {
        AnalyticsEvents.sendAmplitudeEvent("McProduct.PO.Displayed",buildActivityJson())
    }

    /**
     * Uses the same double gate as the confirm and address events.
     */
    fun ampTrackMcMenuPaymentDisplayed()
    {
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Payment.Displayed",buildActivityJson())
        }
    }

    /**
     * Double gated, like the payment event.
     */
    @JvmStatic
    fun ampTrackMcMenuPhotoAdded()
    {
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Photo.Added",buildActivityJson())
        }
    }

    /**
     * Uses the same split as the confirm and design views: the deluxe canvas event and the gated
     * size event can both fire in one call.
     */
    @JvmStatic
    fun ampTrackMcMenuSizeView()
    {
        if(PhotoEditState.getInstance().isDeeplinkDeluxe)
        {
            AnalyticsEvents.mcCanvasSizeView();
        }
        if(isMCWorkFlowForTrack && McActivityRepository.getInstance().isDeeplink) {
            AnalyticsEvents.sendAmplitudeEvent("McProduct.Size.View",buildActivityJson())
        }
    }

    /**
     * Ungated. The payload is the activity-name JSON.
     */
    @JvmStatic fun ampTrackShippingAlertDismissed()
    {
        AnalyticsEvents.sendAmplitudeEvent("Shipping.Alert.Dismissed",buildActivityJson())
    }

    /**
     * Ungated counterpart of the dismissal event.
     */
    @JvmStatic fun ampTrackShippingAlertDisplayed()
    {
        AnalyticsEvents.sendAmplitudeEvent("Shipping.Alert.Displayed",buildActivityJson())
    }
    /**
     * Returns a new object on each call, so callers never share or mutate one payload. With
     * org.json, putting a null value removes the key, so a null activityName yields an empty
     * object rather than a null entry. On JSONException the trace is printed and whatever was
     * built is still returned.
     */
    fun buildActivityJson() :JSONObject
    {
        val activityNameJson = JSONObject()
        try {
            activityNameJson.put("activity_name", McActivityRepository.getInstance().activityName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return  activityNameJson
    }
    /**
     * Deep-link entries get the flow name eventName and keep the default source. Other entries get
     * defaultEventName, and a source only for McDynamic when a designer is set. Unlike
     * buildEventParams, this does not consult isMCWorkFlowForTrack. Example: not a deep link,
     * McDynamic, designerId non-empty, defaultEventName "home_dynamic" gives eventName
     * "home_dynamic" with source designerName. The same inputs with defaultEventName null give a
     * null name, and the callers then send nothing.
     */
    fun buildBannerEventParams(productType: McProductType?, defaultEventName: String?, eventName: String?, eventProperties: HashMap<String, Any>?): EventParams
    {
        val hostScreen = McActivityRepository.getInstance()
        val settings = AppSettings.getInstance()
        val eventParams = EventParams()
        if (hostScreen.isDeeplink)
        {
            eventParams.eventName = eventName
        }
        else
        {
            if (productType == McProductType.McDynamic && !TextUtils.isEmpty(settings.designerId))
            {
                eventParams.source = settings.designerName
            }
            eventParams.eventName = defaultEventName
        }
        // A non-null caller map is used as is, so activity_name is written into the caller's own
        // map. A new map is created only when none was passed.
        var mutableParams = eventProperties ?: hashMapOf<String, Any>()
        val activity_name = hostScreen.activityName

        // activity_name is added only when it is non-empty, so a blank name never overwrites or
        // adds the key.
        if (!TextUtils.isEmpty(activity_name)) {
            mutableParams["activity_name"] = activity_name
        }
        eventParams.params = mutableParams
        return eventParams
    }

    /**
     * Picks the flow name when an enabled override is given or when the entry is a deep link that
     * isMCWorkFlowForTrack matches. Otherwise it picks defEventName. The caller's map is mutated
     * and returned as params, not copied. Example: override enabled with activityName "A" gives
     * eventName set to eventName and activity_name "A", even without a deep link. With no override
     * and no deep link, eventName is defEventName and no activity_name is added.
     */
    fun buildEventParams(defEventName: String?, eventName: String?, eventProperties: HashMap<String, Any>, override: ActivityOverride?): EventParams
    {
        val hostScreen = McActivityRepository.getInstance()
        val settings = AppSettings.getInstance()
        val upsellManager = UpsellManager.getInstance()
        val upsellMode = upsellManager.upsellMode
        val eventParams = EventParams()

        // Short-circuiting means override.enabled is read only for a non-null override, and
        // isMCWorkFlowForTrack is computed only when isDeeplink is true.
        if ((override != null && override.enabled) || (hostScreen.isDeeplink && isMCWorkFlowForTrack))
        {
            eventParams.eventName = eventName
            // The flow branch always clears source, so a designer name never travels with
            // flow-specific events.
            eventParams.source = ""
            // The override's name takes precedence over the repository's, so a caller can report a
            // different activity than the one McActivityRepository holds.
            if (override != null && override.enabled)
            {
                eventProperties["activity_name"] = override.activityName
            }
            else
            {
                eventProperties["activity_name"] = hostScreen.activityName
            }
            eventParams.params = eventProperties
        }
        else
        {
            // Here the source rule depends on whether the repository counts the current upsell
            // mode as a workflow, not on the product type used by buildBannerEventParams.
            val dealMode = hostScreen.isWorkflow(upsellMode)
            if (dealMode && !TextUtils.isEmpty(settings.designerId))
            {
                eventParams.source = settings.designerName
            }
            eventParams.eventName = defEventName
            eventParams.params = eventProperties
        }
        return eventParams
    }

    /**
     * Maps a product type to the banner-click event name. McCanvas, McDeal and any unlisted type
     * keep "click". Some pairs share a name, such as McPO and McPOGroupset. Every branch yields a
     * non-null literal.
     */
    fun getBannerClickEventName(productType: McProductType): String?
    {
        var eventName: String? = "click"
        when (productType)
        {
            McProductType.McCard -> eventName = "click_mccard"
            McProductType.McCardFathers -> eventName = "click_mccard_father"
            McProductType.McCardChristmas -> eventName = "click_mccard_christmas"
            McProductType.McFG -> eventName = "click_mcfg"
            McProductType.McPOGroupset, McProductType.McPO -> eventName = "click_mcpo"
            McProductType.McCanvas -> {
            }
            McProductType.McDynamicMCDreamy, McProductType.McDreamy -> eventName = "click_mcdreamy"
            McProductType.McMask -> eventName = "click_mcmask"
            McProductType.McDeal -> {
            }
            McProductType.McNordeVio -> eventName = "click_mcpopsocket"
            McProductType.McProduct -> eventName = "click_mcproduct"
            McProductType.McDynamic -> eventName = "click_dynamic"
            McProductType.McRib -> eventName = "click_mcrib"
            McProductType.McDeluxe -> eventName = "click_deluxe"
            McProductType.McGiftCard, McProductType.McGiftCardGroup -> eventName = "click_mcgiftcard"
            McProductType.McTiles -> eventName = "click_mctiles"
            McProductType.McBlanket -> eventName = "click_mcblanket"
            McProductType.McInk -> eventName = "click_mcink"
            McProductType.McShamrock -> eventName = "click_shamrock"
            McProductType.McBook -> eventName = "click_mcbooks"
            else -> {
            }
        }
        return eventName
    }

    /**
     * Same type grouping as getBannerClickEventName, with "click_normal_print_of_" names.
     * McCanvas, McDeal and unlisted types fall back to "CallToAction".
     */
    @JvmStatic
    fun getHomeClickEventName(productType: McProductType): String?
    {
        var eventName: String? = "CallToAction"
        when (productType)
        {
            McProductType.McCard -> eventName = "click_normal_print_of_mccard"
            McProductType.McCardFathers -> eventName = "click_normal_print_of_mccard_father"
            McProductType.McCardChristmas -> eventName = "click_normal_print_of_mccard_christmas"
            McProductType.McFG -> eventName = "click_normal_print_of_mcfg"
            McProductType.McPOGroupset, McProductType.McPO -> eventName = "click_normal_print_of_mcpo"
            McProductType.McCanvas -> {
            }
            McProductType.McDynamicMCDreamy, McProductType.McDreamy -> eventName = "click_normal_print_of_mcdreamy"
            McProductType.McMask -> eventName = "click_normal_print_of_mcmask"
            McProductType.McDeal -> {
            }
            McProductType.McNordeVio -> eventName = "click_normal_print_of_mcpopsocket"
            McProductType.McProduct -> eventName = "click_normal_print_of_mcproduct"
            McProductType.McDynamic -> eventName = "click_normal_print_of_dynamic"
            McProductType.McRib -> eventName = "click_normal_print_of_mcrib"
            McProductType.McDeluxe -> eventName = "click_normal_print_of_deluxe"
            McProductType.McGiftCard, McProductType.McGiftCardGroup -> eventName = "click_normal_print_of_mcgiftcard"
            McProductType.McTiles -> eventName = "click_normal_print_of_mctiles"
            McProductType.McBlanket -> eventName = "click_normal_print_of_mcblanket"
            McProductType.McInk -> eventName = "click_normal_print_of_mcink"
            McProductType.McShamrock -> eventName = "click_normal_print_of_shamrock"
            McProductType.McBook -> eventName = "click_normal_print_of_mcbooks"
            else -> {
            }
        }
        return eventName
    }

    /**
     * McCanvas, McDeal and unlisted types stay at "home". The gift card types map to
     * "home_claim_mcgiftcard" rather than following the plain "home_" + suffix form the others
     * use.
     */
    fun getScreenId(productType: McProductType): String?
    {
        var screenId   = "home"
        when (productType)
        {
            McProductType.McCard -> screenId = "home_mccard"
            McProductType.McCardFathers -> screenId = "home_mccard_father"
            McProductType.McCardChristmas -> screenId = "home_mccard_christmas"
            McProductType.McFG -> screenId = "home_mcfg"
            McProductType.McPOGroupset, McProductType.McPO -> screenId = "home_mcpo"
            McProductType.McCanvas -> {}
            McProductType.McDynamicMCDreamy, McProductType.McDreamy -> screenId = "home_mcdreamy"
            McProductType.McMask -> screenId = "home_mcmask"
            McProductType.McDeal -> {}
            McProductType.McNordeVio -> screenId = "home_mcpopsocket"
            McProductType.McProduct -> screenId = "home_mcproduct"
            McProductType.McDynamic -> screenId = "home_dynamic"
            McProductType.McRib -> screenId = "home_mcrib"
            McProductType.McDeluxe -> screenId = "home_deluxe"
            McProductType.McGiftCard, McProductType.McGiftCardGroup -> screenId = "home_claim_mcgiftcard"
            McProductType.McTiles -> screenId = "home_mctiles"
            McProductType.McBlanket -> screenId = "home_mcblanket"
            McProductType.McInk -> screenId = "home_mcink"
            McProductType.McShamrock -> screenId = "home_shamrock"
            McProductType.McBook -> screenId = "home_mcbooks"
            else -> {}
        }
        return screenId
    }

    /**
     * Recomputed on every read from the current deep-link URL, so the result follows whatever the
     * repository and UpsellManager hold at that moment.
     */
    val isMCWorkFlowForTrack: Boolean
        get() {
            val hostScreen = McActivityRepository.getInstance()
            val upsellManager = UpsellManager.getInstance()
            val upsellMode = upsellManager.upsellMode
            val deepLinkUrl = McActivityRepository.deepLinkUrl
            // A null or empty URL returns false without consulting the activity model or the
            // upsell mode.
            if (!TextUtils.isEmpty(deepLinkUrl))
            {
                // If no model is found, model?.deepLinkUrl is null and the case-insensitive equals
                // is false, so the result then rests on matchesUpsell alone. Example: a URL
                // differing from the model's only in letter case still counts as a match.
                val model = hostScreen.findActivityModel(null)
                if (deepLinkUrl.equals(model?.deepLinkUrl, ignoreCase = true) || hostScreen.matchesUpsell(upsellMode, deepLinkUrl))
                {
                    return true
                }
            }
            return false
        }

    /**
     * Ungated. It combines the fixed trigger label, the upsell source and the activity name into
     * one string through EventTracker.buildEventString, then sends it as an item_click in the
     * mc_product category.
     */
    fun newTrackMcMenuHomeBannerClick()
    {
        val deeplink_trigger = UpsellManager.getInstance().source
        val screen = McActivityRepository.getInstance().getActivityName()
        val combinedTrackingParam = EventTracker.buildEventString("deeplink_from_mcmenu", deeplink_trigger, screen, null)
        EventTracker.trackEventWithParams("item_click", "mc_product", combinedTrackingParam)
    }

    /**
     * Same combined parameter as the banner click, sent as item_view.
     */
    @JvmStatic
    fun newTrackMcMenuHomeView()
    {
        val deeplink_trigger = UpsellManager.getInstance().source
        val screen = McActivityRepository.getInstance().getActivityName()
        val combinedTrackingParam = EventTracker.buildEventString("deeplink_from_mcmenu", deeplink_trigger, screen, null)
        EventTracker.trackEventWithParams("item_view", "mc_product", combinedTrackingParam)
    }

    /**
     * Follows the pattern the screen-view trackers share: a fresh empty map and no override go
     * into buildEventParams. The event is dropped when the chosen name is empty, which outside the
     * tracked flow means a null or empty defEventName.
     */
    fun trackChangeLayoutView(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "change_layout_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Posts the given map unchanged as the request body. Callers must put the event name under
     * "event" and any activity_name themselves. Success with a body and any failure are only
     * logged.
     */
    @JvmStatic
    fun trackEvents(properties: HashMap<String, Any>)
    {
        ApiClient.request(ApiClient.getService(FPApiStores::class.java).trackEvents(properties), object : ApiObserver<JSONObject>()
        {
            override fun onFinish()
            {
            }

            override fun onSuccess(data: JSONObject?)
            {
                if (data != null)
                {
                    Logger.i("trackEvents success", data.toString())
                }
            }

            override fun onFailure(message: String?)
            {
                Logger.i("trackEvents failure", message)
            }
        })
    }

    /**
     * The event name travels inside the map under "event". activity_name is added only when
     * non-empty, and nothing checks isDeeplink.
     */
    @JvmStatic
    fun trackMCPoClose()
    {
        val properties = hashMapOf<String, Any>("event" to "close_mcproduct")
        val activity_name = McActivityRepository.getInstance().getActivityName()
        if (!TextUtils.isEmpty(activity_name))
        {
            properties.put("activity_name", activity_name)
        }
        trackEvents(properties)
    }

    /**
     * trackEventWithMap takes no source argument, so a designer source chosen by buildEventParams
     * is not sent with this event.
     */
    @JvmStatic
    fun trackMcMenuAddAnother(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "click_add_another_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithMap(eventParams.eventName, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Branches are tried in order and the first type-and-flag match wins. No match leaves
     * defEventName null. Then, outside the tracked flow, nothing is sent; inside it,
     * "create_address_mcproduct" is sent regardless. Example: type MASK with isMaskSkuActive false
     * gives null and so no event off-flow.
     */
    @JvmStatic
    fun trackMcMenuAddressView()
    {
        val defEventName: String?
        val type = EnumLabelUtils.getProductType()
        defEventName = if (type == ProductType.CANVAS_SHIP && PhotoEditState.getInstance().isDeeplinkDeluxe)
        {
            "create_address_deluxe"
        }
        else if (type == ProductType.MASK && SkuCache.getInstance().isMaskSkuActive)
        {
            "create_address_mcmask"
        }
        else if (type == ProductType.NORDEVIO && NordeVioFlags.getInstance().isNordeVioActive)
        {
            "create_address_mcpopsocket"
        }
        else if (type == ProductType.DYNAMIC && McActivityRepository.getInstance().isWorkflow(GarleVelHelper.getCurrentWorkflow()))
        {
            "create_address_dynamic"
        }
        else
        {
            null
        }
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "create_address_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * A null eventProperties gets a new map. A non-null one receives activity_name in place, so
     * the caller sees that key after the call.
     */
    fun trackMcMenuBannerClick(productType: McProductType?, defEventName: String?, eventProperties: HashMap<String, Any>?)
    {
        val eventParams = buildBannerEventParams(productType, defEventName, "click_mcproduct", eventProperties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithMap(eventParams.eventName, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Uses trackEventWithParamsMap, which, unlike trackEventWithMap, also carries the source
     * chosen by buildEventParams.
     */
    @JvmStatic
    fun trackMcMenuBuyMorePOAddAnotherClick(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "click_buymore_po_add_another", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithParamsMap(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Mirrors the add-another choice: same builder and sender, with the "nothanks" flow name.
     */
    @JvmStatic
    fun trackMcMenuBuyMorePONoThanksClick(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "click_buymore_po_nothanks", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithParamsMap(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Reported as a screen entry with source, unlike the two buy-more click events.
     */
    @JvmStatic
    fun trackMcMenuBuyMorePOShow(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "mcproduct_buymore_po_show", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Standard screen-entry pattern, with the depth flow name.
     */
    @JvmStatic
    fun trackMcMenuDesignDepthView(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "design_mcproduct_depth", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Standard screen-entry pattern, with the size flow name.
     */
    @JvmStatic
    fun trackMcMenuDesignSizeView(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "design_mcproduct_size", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Standard screen-entry pattern. The flow name is the base design event.
     */
    @JvmStatic
    fun trackMcMenuDesignView(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "design_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Uses the banner builder, so the flow name applies on any deep link, without the
     * isMCWorkFlowForTrack check. McDynamic can attach a designer source outside deep links.
     */
    fun trackMcMenuDrawerClick(productType: McProductType?, defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildBannerEventParams(productType, defEventName, "click_drawer_mcproduct", properties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Standard screen-entry pattern, with the finalize-order flow name.
     */
    fun trackMcMenuFinalizeOrder(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "mcproduct_finalize_order", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Banner builder plus trackEventWithMap, so any McDynamic designer source is computed but not
     * sent.
     */
    @JvmStatic
    fun trackMcMenuHomeClick(productType: McProductType?, defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildBannerEventParams(productType, defEventName, "click_normal_print_of_mcproduct", properties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithMap(eventParams.eventName, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Skips EventTracker and posts its own map, so the source from the builder is not sent.
     * homePageStatus is added only when non-empty.
     */
    fun trackMcMenuHomePainted(productType: McProductType?, defEventName: String?, homePageStatus: String?)
    {
        val trackEventName: String?

        trackEventName     = "home_mcproduct_painted"
        val properties = HashMap<String, Any>()
        val eventParams = buildBannerEventParams(productType, defEventName, trackEventName, properties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            // The map starts with "event" and may then take home_screen_status. putAll runs last,
            // so any same-named key in params overwrites those two. eventName is non-empty here,
            // as checked above.
            ApiClient.request(ApiClient.getService(FPApiStores::class.java).trackEvents(HashMap<String, Any>().apply {
                put("event", eventParams.eventName!!)
                if (!TextUtils.isEmpty(homePageStatus))
                {
                    put("home_screen_status", homePageStatus!!)
                }
                // The builder always sets params, so this check only skips putAll for an empty
                // map.
                if (eventParams.params != null && eventParams.params!!.size > 0)
                {
                    putAll(eventParams.params!!)
                }

            }), object : ApiObserver<JSONObject>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: JSONObject?)
                {
                    val json = data
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * trackEnterScreenWithCallback takes no source, so only the name and params are reported.
     */
    @JvmStatic
    fun trackMcMenuHomeView(productType: McProductType?, defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildBannerEventParams(productType, defEventName, "home_mcproduct", properties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreenWithCallback(eventParams.eventName, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * The override passes straight into buildEventParams. When it is enabled, the flow name and
     * the override's activityName are used even with no deep link.
     */
    fun trackMcMenuOrderSummary(defEventName: String?, override: ActivityOverride?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "mcproduct_order_summary", properties, override)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Unlike the other trackers, the default is "payment" rather than null, so off-flow a payment
     * event is always sent. For CANVAS_SHIP, isMcRib is checked before isMcRibDeluxe, so when both
     * are true the name is "payment_mcrib".
     */
    fun trackMcMenuPaymentView(type: ProductType?)
    {
        var eventName = "payment"
        if (type == ProductType.CANVAS_SHIP && McDealsHelper.isMcRib())
        {
            eventName = "payment_mcrib"
        }
        else if (type == ProductType.CANVAS_SHIP && McDealsHelper.isMcRibDeluxe())
        {
            eventName = "payment_deluxe"
        }
        else if (type == ProductType.MASK && McDealsHelper.isMcMask())
        {
            eventName = "payment_mcmask"
        }
        else if (type == ProductType.NORDEVIO && McDealsHelper.isMcNordeVio())
        {
            eventName = "payment_mcpopsocket"
        }
        else if (type == ProductType.DYNAMIC && McActivityRepository.getInstance().isWorkflow(GarleVelHelper.getCurrentWorkflow()))
        {
            eventName = "payment_dynamic"
        }
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(eventName, "payment_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Standard screen-entry pattern, with the template flow name.
     */
    fun trackMcMenuTemplateView(defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildEventParams(defEventName, "template_mcproduct", properties, null)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEnterScreen(eventParams.eventName, eventParams.source, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Same raw-map form as trackMCPoClose, with a different event value.
     */
    @JvmStatic
    fun trackMcPoClick()
    {
        val properties = hashMapOf<String, Any>("event" to "click_mcproduct_po")
        val activity_name = McActivityRepository.getInstance().getActivityName()
        if (!TextUtils.isEmpty(activity_name))
        {
            properties.put("activity_name", activity_name)
        }
        trackEvents(properties)
    }

    /**
     * Same raw-map form, reporting the PO view.
     */
    @JvmStatic
    fun trackMcPoView()
    {
        val properties = hashMapOf<String, Any>("event" to "home_mcproduct_po")
        val activity_name = McActivityRepository.getInstance().getActivityName()
        if (!TextUtils.isEmpty(activity_name))
        {
            properties.put("activity_name", activity_name)
        }
        trackEvents(properties)
    }

    /**
     * Banner builder with trackEventWithMap. The deep-link name is "click_normal_home" and the
     * source is not sent.
     */
    @JvmStatic
    fun trackNormalHomeClick(productType: McProductType?, defEventName: String?)
    {
        val properties = HashMap<String, Any>()
        val eventParams = buildBannerEventParams(productType, defEventName, "click_normal_home", properties)
        if (!TextUtils.isEmpty(eventParams.eventName))
        {
            EventTracker.trackEventWithMap(eventParams.eventName, eventParams.params, object : ApiObserver<Any?>()
            {
                override fun onFinish()
                {
                }

                override fun onSuccess(data: Any?)
                {
                    val json = data as JSONObject?
                }

                override fun onFailure(message: String?)
                {
                }
            })
        }
    }

    /**
     * Carries the builders' choice to the senders. A null or empty eventName is the signal that
     * suppresses sending.
     */
    class EventParams
    {
        var eventName: String? = null
        // Stays at this default in the deep-link branch of buildBannerEventParams.
        // buildEventParams sets it explicitly in both branches only when a designer applies or the
        // flow branch clears it.
        var source: String? = ""
        // Null until a builder runs. Both builders always assign it.
        var params: HashMap<String, Any>? = null
    }

    /**
     * Lets a caller force the flow branch of buildEventParams. activityName is read only when
     * enabled is true.
     */
    class ActivityOverride
    {
        var activityName = ""
        var enabled = false
    }
}
