package app.analytics.events

/**
 * Description: Tapped Edit icon in Manage Addresses Screen
 */
class AddressListEditTap(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AddressListEditTap>(
    eventType = "addressList.Edit.Tap",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AddressListEditTap,
)
