package app.analytics.events

class CustomMessageEntryTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageEntryTappedEvent>(
    name = "CustomMessage.Entry.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageEntryTappedEvent,
) {
    /**
     * Entry-tap event built with null parameters and null options.
     */
    constructor() : this(parameters = null, options = null)
}
