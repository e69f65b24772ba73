package app.analytics.events

class CustomMessageDesignTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageDesignTappedEvent>(
    name = "CustomMessage.Design.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageDesignTappedEvent,
) {
    /**
     * No-arg form: design-tap event with null parameters and null options.
     */
    constructor() : this(parameters = null, options = null)
}
