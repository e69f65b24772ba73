/*
 * Builds the analytics event of type "CustomMessage.AddtoOrder.Tapped" by forwarding properties
 * and options to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageAddToOrderTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageAddToOrderTappedEvent>(
    eventType = "CustomMessage.AddtoOrder.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageAddToOrderTappedEvent,
) {
    /**
     * No-argument form; properties and options both go through as null.
     */
    constructor() : this(parameters = null, options = null)
}
