/*
 * Builds the analytics event of type "CustomMessage.Design.Tapped" by forwarding properties and
 * options to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageDesignTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageDesignTappedEvent>(
    eventType = "CustomMessage.Design.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageDesignTappedEvent,
) {
    /**
     * No-argument form; properties and options both go through as null.
     */
    constructor() : this(parameters = null, options = null)
}
