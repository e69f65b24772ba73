package app.analytics.events

/**
 * Both arguments are nullable; the no-arg constructor below passes null for each.
 */
class StorageBoxEditTextScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxEditTextScreenDisplayedEvent>(
    name = "StorageBox.EditTextScreen.Displayed",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxEditTextScreenDisplayedEvent,
) {
    constructor() : this(parameters = null, options = null)
}
