/*
 * Builds the analytics event of type "CustomMessage.Realscript.Tapped" by forwarding properties
 * and options to AnalyticsEvent.
 */
package app.analytics.events

class CustomMessageRealscriptTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageRealscriptTappedEvent>(
    eventType = "CustomMessage.Realscript.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CustomMessageRealscriptTappedEvent,
) {
    /**
     * No-argument form; properties and options both go through as null.
     */
    constructor() : this(parameters = null, options = null)
}
