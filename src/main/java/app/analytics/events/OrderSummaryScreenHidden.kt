package app.analytics.events

/**
 * Description: Fires when The Order Summary is dismissed.
 */
class OrderSummaryScreenHidden(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<OrderSummaryScreenHidden>(
    eventType = "OrderSummaryScreen.Hidden",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::OrderSummaryScreenHidden,
)
