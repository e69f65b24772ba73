package app.analytics.events

class CustomMessageBackTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageBackTappedEvent>(
    name = "CustomMessage.Back.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageBackTappedEvent,
) {
    /**
     * Builds the back-tap event without parameters or options, both null.
     */
    constructor() : this(parameters = null, options = null)
}
