package app.analytics.events

/**
 * Event name spells "AddtoOrder" with a lowercase t, unlike the class name.
 */
class CustomMessageAddToOrderTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageAddToOrderTappedEvent>(
    name = "CustomMessage.AddtoOrder.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageAddToOrderTappedEvent,
) {
    constructor() : this(parameters = null, options = null)
}
