/*
 * Builds the analytics event of type "Calendars.CustomEvent.Toggled" by forwarding properties and
 * options to AnalyticsEvent.
 */
package app.analytics.events

class CalendarsCustomEventToggledEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsCustomEventToggledEvent>(
    eventType = "Calendars.CustomEvent.Toggled",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CalendarsCustomEventToggledEvent,
) {
    /**
     * No-argument form; both properties and options go through as null.
     */
    constructor() : this(parameters = null, options = null)
}
