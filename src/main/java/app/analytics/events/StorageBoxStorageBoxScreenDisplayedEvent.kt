/*
 * Builds the analytics event of type "StorageBox.StorageBoxScreen.Displayed" by forwarding
 * properties and options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class StorageBoxStorageBoxScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxStorageBoxScreenDisplayedEvent>(
    eventType = "StorageBox.StorageBoxScreen.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxStorageBoxScreenDisplayedEvent,
) {
    /**
     * No-argument form for sending the event with nothing attached; properties and options are
     * both null.
     */
    constructor() : this(parameters = null, options = null)
}
