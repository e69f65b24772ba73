package app.analytics.events

class StorageBoxStorageBoxScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxStorageBoxScreenDisplayedEvent>(
    name = "StorageBox.StorageBoxScreen.Displayed",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxStorageBoxScreenDisplayedEvent,
) {
    /**
     * No-arg form for the storage-box screen display, with null parameters and options.
     */
    constructor() : this(parameters = null, options = null)
}
