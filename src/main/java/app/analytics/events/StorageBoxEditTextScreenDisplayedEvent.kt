/*
 * Builds the analytics event of type "StorageBox.EditTextScreen.Displayed" by forwarding
 * properties and options unchanged to AnalyticsEvent.
 */
package app.analytics.events

class StorageBoxEditTextScreenDisplayedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxEditTextScreenDisplayedEvent>(
    eventType = "StorageBox.EditTextScreen.Displayed",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxEditTextScreenDisplayedEvent,
) {
    /**
     * No-argument form for sending the event with nothing attached; properties and options are
     * both null.
     */
    constructor() : this(parameters = null, options = null)
}
