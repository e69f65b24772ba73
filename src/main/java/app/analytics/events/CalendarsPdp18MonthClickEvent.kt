package app.analytics.events

/**
 * Event named "Calendars.PDP.18Month.Click"; the no-arg form passes null for both arguments.
 */
class CalendarsPdp18MonthClickEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsPdp18MonthClickEvent>(
    name = "Calendars.PDP.18Month.Click",
    params = parameters,
    eventOptions = options,
    factory = ::CalendarsPdp18MonthClickEvent,
) {
    constructor() : this(parameters = null, options = null)
}
