package app.analytics.events

class CalendarsCustomEventDialogCancelTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CalendarsCustomEventDialogCancelTappedEvent>(
    name = "Calendars.CustomEvent.DialogCancel.Tapped",
    params = parameters,
    eventOptions = options,
    factory = ::CalendarsCustomEventDialogCancelTappedEvent,
) {
    /**
     * Convenience form for an event carrying no parameters and no options.
     */
    constructor() : this(parameters = null, options = null)
}
