package app.analytics.events

/**
 * Description: Tapped Add a new address in Manage Addresses Screen
 */
class AddressListAddTap(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AddressListAddTap>(
    eventType = "addressList.Add.Tap",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AddressListAddTap,
)
