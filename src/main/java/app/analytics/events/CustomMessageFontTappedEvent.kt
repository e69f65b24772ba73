package app.analytics.events

class CustomMessageFontTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CustomMessageFontTappedEvent>(
    name = "CustomMessage.Font.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CustomMessageFontTappedEvent,
) {
    /**
     * No-arg form: font-tap event, both arguments null.
     */
    constructor() : this(parameters = null, options = null)
}
