/*
 * Builds the analytics event of type "Calendars.PDP.18Month.Click", forwarding properties and
 * options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class CalendarsPdp18MonthClickEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsPdp18MonthClickEvent>(
    eventType = "Calendars.PDP.18Month.Click",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CalendarsPdp18MonthClickEvent,
) {
    /**
     * No-argument form that sends null properties and null options.
     */
    constructor() : this(parameters = null, options = null)
}
