/*
 * Builds the analytics event of type "StorageBox.SelectBoxScreen.Displayed" by forwarding
 * properties and options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class StorageBoxSelectBoxScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxSelectBoxScreenDisplayedEvent>(
    eventType = "StorageBox.SelectBoxScreen.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxSelectBoxScreenDisplayedEvent,
) {
    /**
     * No-argument form for sending the event with nothing attached; properties and options are
     * both null.
     */
    constructor() : this(parameters = null, options = null)
}
