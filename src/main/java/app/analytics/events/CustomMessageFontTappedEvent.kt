/*
 * Builds the analytics event of type "CustomMessage.Font.Tapped", forwarding properties and
 * options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageFontTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageFontTappedEvent>(
    eventType = "CustomMessage.Font.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageFontTappedEvent,
) {
    /**
     * No-argument form that sends null properties and null options.
     */
    constructor() : this(parameters = null, options = null)
}
