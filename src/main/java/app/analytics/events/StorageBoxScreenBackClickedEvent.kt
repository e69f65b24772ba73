/*
 * Builds the analytics event of type "StorageBox.StorageBoxScreenBack.Clicked" by forwarding
 * properties and options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class StorageBoxScreenBackClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxScreenBackClickedEvent>(
    eventType = "StorageBox.StorageBoxScreenBack.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxScreenBackClickedEvent,
) {
    /**
     * No-argument form for sending the event bare; properties and options are both null.
     */
    constructor() : this(parameters = null, options = null)
}
