package app.analytics.events

/**
 * Select-box screen display event; the no-arg constructor passes null for both arguments.
 */
class StorageBoxSelectBoxScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxSelectBoxScreenDisplayedEvent>(
    name = "StorageBox.SelectBoxScreen.Displayed",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxSelectBoxScreenDisplayedEvent,
) {
    constructor() : this(parameters = null, options = null)
}
