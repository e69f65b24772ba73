package app.analytics.events

/**
 * Custom-event toggle event; construct with no arguments when nothing extra is attached.
 */
class CalendarsCustomEventToggledEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsCustomEventToggledEvent>(
    name = "Calendars.CustomEvent.Toggled",
    params = parameters,
    eventOptions = options,
    factory = ::CalendarsCustomEventToggledEvent,
) {
    constructor() : this(parameters = null, options = null)
}
