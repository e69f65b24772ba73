package app.analytics.events

/**
 * Description: Tapped an address in Manage Addresses Screen
 */
class AddressListShipToTap(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AddressListShipToTap>(
    eventType = "addressList.ShipTo.Tap",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AddressListShipToTap,
)
