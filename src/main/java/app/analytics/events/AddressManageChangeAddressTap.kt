package app.analytics.events

/**
 * Description: Tapped restore address button in Manage Addresses Screen
 */
class AddressManageChangeAddressTap(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<AddressManageChangeAddressTap>(
    eventType = "addressManage.ChangeAddress.Tap",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::AddressManageChangeAddressTap,
)
