/*
 * Builds the analytics event of type "CustomMessage.Back.Tapped", forwarding properties and
 * options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageBackTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageBackTappedEvent>(
    eventType = "CustomMessage.Back.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageBackTappedEvent,
) {
    /**
     * No-argument form that sends null properties and null options.
     */
    constructor() : this(parameters = null, options = null)
}
