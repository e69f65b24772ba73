/*
 * Builds the analytics event of type "Calendars.CustomEvent.DialogCancel.Tapped", handing
 * properties, options and its own constructor to AnalyticsEvent.
 */
package app.analytics.events

class CalendarsCustomEventDialogCancelTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsCustomEventDialogCancelTappedEvent>(
    eventType = "Calendars.CustomEvent.DialogCancel.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CalendarsCustomEventDialogCancelTappedEvent,
) {
    /**
     * Convenience form that sends neither properties nor options, passing null for both.
     */
    constructor() : this(parameters = null, options = null)
}
