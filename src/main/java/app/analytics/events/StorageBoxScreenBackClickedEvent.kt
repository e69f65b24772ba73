package app.analytics.events

class StorageBoxScreenBackClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxScreenBackClickedEvent>(
    name = "StorageBox.StorageBoxScreenBack.Clicked",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxScreenBackClickedEvent,
) {
    /**
     * Back-click event; the no-arg form attaches no parameters or options.
     */
    constructor() : this(parameters = null, options = null)
}
