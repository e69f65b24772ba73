package app.analytics.events

/**
 * Description: Tapped select address button in Manage Addresses Screen
 */
class AddressManageShipToTap(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AddressManageShipToTap>(
    eventType = "addressManage.ShipTo.Tap",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AddressManageShipToTap,
)
