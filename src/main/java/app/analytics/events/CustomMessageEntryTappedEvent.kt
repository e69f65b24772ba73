/*
 * Builds the analytics event of type "CustomMessage.Entry.Tapped", forwarding properties and
 * options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageEntryTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageEntryTappedEvent>(
    eventType = "CustomMessage.Entry.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageEntryTappedEvent,
) {
    /**
     * No-argument form that sends null properties and null options.
     */
    constructor() : this(parameters = null, options = null)
}
