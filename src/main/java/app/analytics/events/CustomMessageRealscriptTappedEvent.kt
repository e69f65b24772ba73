package app.analytics.events

class CustomMessageRealscriptTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageRealscriptTappedEvent>(
    name = "CustomMessage.Realscript.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageRealscriptTappedEvent,
) {
    /**
     * Realscript-tap event built with null parameters and null options.
     */
    constructor() : this(parameters = null, options = null)
}
